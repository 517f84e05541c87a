/*
 * Controller for a titled pane that shows one model element plus a vertical list of child dealings
 * panes, each followed by its own delete button. initialize makes the DOM builder that setModel
 * needs, so it must run first. setModel clears the list, turns the element into a new DOM document
 * and loads it through the inherited loadZalrotroXBRL. It then does the same for each
 * SpecifiedDealings child, loading it into a newly added pane. A shared count tracks how many
 * panes are shown, and addSpecifiedDealings uses it to stop at three.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnIDS0010SpecifiedCountryController extends ZalrotroTitledPaneController {

    @FXML
    private VBox specifieddealingsvbox;
    /**
     * Each added pane raises this count and each delete click lowers it; setModel sets it back to
     * zero when it clears the box.
     */
    private int specifieddealingscount = 0;

    private DocumentBuilder dBuilder;

    @FXML
    private javafx.scene.control.Button deleteButton;

    protected ChangeListener<String> changeListener;

    public TaxReturnIDS0010SpecifiedCountryController() {

        changeListener = null;
    }


    @Override
    public void initialize() {
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            // If creating the builder fails, the error is only printed and dBuilder stays null.
            dBuilder = dbFactory.newDocumentBuilder();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setModel(ZalrotroElement fc) throws Exception {

        // Clearing the box and resetting the count first means a second call replaces the earlier
        // panes instead of adding to them.
        specifieddealingsvbox.getChildren().clear();
        specifieddealingscount = 0;

        if (fc != null) {
            // Each element gets its own new document, so the root passed to the loader is always
            // the element just appended.
            Document doc = dBuilder.newDocument();
            fc.appendToElement(doc);
            loadZalrotroXBRL(doc, doc.getDocumentElement());

            // An empty list adds no panes, which leaves only the parent's own fields loaded.
            List<ZalrotroElement> ges = fc.getChildElementSet("SpecifiedDealings");
            for (ZalrotroElement ge : ges) {
                TaxReturnIDS0010SpecifiedDealings sw = addSpecifiedDealings();
                doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }

        }
    }

    @FXML
    private TaxReturnIDS0010SpecifiedDealings addSpecifiedDealings() {
        // With three panes already shown, the method returns null and adds nothing.
        if (specifieddealingscount >= 3) {
            return null;
        }

        try {

            TaxReturnIDS0010SpecifiedDealings sw = new TaxReturnIDS0010SpecifiedDealings();
            // The pane's controller is initialized before the pane is shown and before setModel
            // loads data into it.
            sw.getZalrotroController().initialize();
            specifieddealingsvbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete specified dealings");
            // The button goes in directly after its pane, so each pane and its delete button sit
            // together in the box.
            specifieddealingsvbox.getChildren().add(b);
            specifieddealingscount++;

            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {

                @Override
                public void handle(final ActionEvent actionEvent) {
                    // The handler keeps a reference to this exact pane and button, so a click
                    // removes only that pair and frees one slot below the limit.
                    specifieddealingsvbox.getChildren().remove(sw);
                    specifieddealingsvbox.getChildren().remove(b);
                    specifieddealingscount--;
                }});

            return sw;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        this.changeListener = changeListener;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        this.deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
}
