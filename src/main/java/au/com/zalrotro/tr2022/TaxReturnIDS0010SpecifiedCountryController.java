/*
 * Controller for the specified-country pane. initialize creates a namespace-aware DOM builder.
 * setModel clears the nested panes, loads the model element through a fresh document into this
 * pane, and then builds one SpecifiedDealings pane per SpecifiedDealings child, each loaded from
 * its own document. addSpecifiedDealings, also callable from the layout, adds at most three panes.
 * Each pane comes with a delete button that removes it and lowers specifieddealingscount, and that
 * count must match the number of pairs in specifieddealingsvbox for the limit to work.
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
    protected VBox specifieddealingsvbox;

    /**
     * Counts pane/button pairs in specifieddealingsvbox; it ranges from 0 to 3.
     */
    protected int specifieddealingscount=0;

    /**
     * Left null if building the factory fails, because the exception is only printed.
     */
    private DocumentBuilder dBuilder;

    @FXML
    private Button deleteButton;

    /**
     * setSingleChangeListener overwrites this single reference.
     */
    protected ChangeListener<String> changeListener=null;

    public void initialize() {

        super.initialize();

        try {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();

        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    public void setModel(ZalrotroElement fc) throws Exception {

        // Clearing the list and zeroing the count together let a repeated setModel rebuild from
        // scratch instead of appending to earlier panes.
        specifieddealingsvbox.getChildren().clear();
        specifieddealingscount=0;

        // With a null model the section is left with no nested panes.
        if (fc!=null) {

            Document doc = dBuilder.newDocument();
            fc.appendToElement(doc);
            loadZalrotroXBRL(doc,doc.getDocumentElement());

            // Only child elements named SpecifiedDealings are turned into panes.
            List<ZalrotroElement> ges = fc.getChildElementSet("SpecifiedDealings");
            for (ZalrotroElement ge : ges) {

                TaxReturnIDS0010SpecifiedDealings sw = addSpecifiedDealings();

                // Each dealings element gets its own new document so that it becomes the document
                // element passed to loadZalrotroXBRL.
                doc = dBuilder.newDocument();
                ge.appendToElement(doc);

                sw.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());

            }

        }

    }

    @FXML
    protected TaxReturnIDS0010SpecifiedDealings addSpecifiedDealings() {

        // The limit of three: a fourth call returns null and adds nothing.
        if (specifieddealingscount>=3)
            return null;

        try {

            TaxReturnIDS0010SpecifiedDealings sw = new TaxReturnIDS0010SpecifiedDealings();
            // The nested controller is initialised explicitly here, before the pane joins the
            // list.
            sw.getZalrotroController().initialize();

            // Adding the pane and then its button keeps each pane directly followed by its own
            // delete button.
            specifieddealingsvbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete specified dealings");
            specifieddealingsvbox.getChildren().add(b);
            specifieddealingscount++;

            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {

                    // The handler holds onto this pane and this button, so one click removes only
                    // this pair and reopens one slot.
                    specifieddealingsvbox.getChildren().remove(sw);
                    specifieddealingsvbox.getChildren().remove(b);
                    specifieddealingscount--;

                }
            });

            return sw;

        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        this.changeListener=changeListener;

    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        deleteButton.addEventHandler(ActionEvent.ACTION,deleteListener);

    }

}
