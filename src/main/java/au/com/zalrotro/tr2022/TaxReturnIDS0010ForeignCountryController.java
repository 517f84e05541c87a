/*
 * Controller for the foreign-country pane. initialize prepares a namespace-aware DOM builder.
 * setModel writes the model element into a fresh document, loads it into this pane, and then adds
 * one nested ForeignDealings pane per ForeignDealings child, loading each from its own document.
 * addForeignDealings, which the layout can also call, allows at most three nested panes and pairs
 * each one with a delete button. That button removes the pane and frees a slot, and
 * activitycodecount must stay equal to the number of pane/button pairs in activitycodevbox for the
 * limit to hold.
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

public class TaxReturnIDS0010ForeignCountryController extends ZalrotroTitledPaneController {

    @FXML
    protected VBox activitycodevbox;

    /**
     * Number of dealings panes now in activitycodevbox, from 0 to 3; each pane and its delete
     * button count once.
     */
    protected int activitycodecount=0;

    /**
     * Stays null if the factory fails, since initialize only logs the exception.
     */
    protected DocumentBuilder dBuilder;

    @FXML
    protected Button deleteButton;

    /**
     * Replaced, not added to, by setSingleChangeListener.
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

        // Clearing the pane list and resetting the count together makes a reload start over:
        // loading a model with two dealings twice shows two panes, not four, and the limit of
        // three applies afresh.
        activitycodevbox.getChildren().clear();
        activitycodecount=0;

        // A null model leaves the section with no dealings panes.
        if (fc!=null) {

            Document doc = dBuilder.newDocument();
            fc.appendToElement(doc);
            loadZalrotroXBRL(doc,doc.getDocumentElement());

            // Only children named ForeignDealings become nested panes.
            List<ZalrotroElement> ges = fc.getChildElementSet("ForeignDealings");
            for (ZalrotroElement ge : ges) {

                TaxReturnIDS0010ForeignDealings sw = addForeignDealings();
                // A null return means the limit was reached or the pane could not be built; with
                // five ForeignDealings children, the first three are loaded and the last two are
                // skipped.
                if (sw==null)
                    continue;

                // Each dealings element gets its own new document so that it becomes the document
                // element passed to loadZalrotroXBRL.
                doc = dBuilder.newDocument();
                ge.appendToElement(doc);

                sw.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());

            }

        }

    }

    @FXML
    protected TaxReturnIDS0010ForeignDealings addForeignDealings() {

        if (activitycodecount>=3)
            return null;

        try {

            TaxReturnIDS0010ForeignDealings sw = new TaxReturnIDS0010ForeignDealings();
            // The nested pane's controller is initialised directly here before the pane is shown.
            sw.getZalrotroController().initialize();

            // The pane and then its button are added, so the list alternates pane and button.
            activitycodevbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete foreign dealings");
            activitycodevbox.getChildren().add(b);
            activitycodecount++;

            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {

                public void handle(ActionEvent actionEvent) {

                    // The handler holds onto this pane and this button, so it removes exactly this
                    // pair and frees one slot toward the limit.
                    activitycodevbox.getChildren().remove(sw);
                    activitycodevbox.getChildren().remove(b);
                    activitycodecount--;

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
