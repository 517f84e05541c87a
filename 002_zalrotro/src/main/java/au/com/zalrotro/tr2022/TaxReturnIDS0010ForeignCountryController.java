/*
 * Drives a titled pane for one foreign-country element and the foreign-dealings sub-panes stacked
 * in its VBox, up to three of them. setModel loads the country's own fields through the inherited
 * loadZalrotroXBRL. It then adds one sub-pane per ForeignDealings child through addForeignDealings
 * and loads each from its own DOM document. activitycodecount tracks how many sub-panes the VBox
 * holds: adding raises it and each sub-pane's delete button lowers it. initialize must run before
 * setModel, since it builds the DocumentBuilder that setModel uses.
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
    private VBox activitycodevbox;
    private int activitycodecount=0;
    private DocumentBuilder dBuilder;
    @FXML
    private Button deleteButton;
    protected ChangeListener<String> changeListener = null;


    /**
     * Runs the parent setup first, then creates the namespace-aware builder; if creation fails the
     * error is only printed and dBuilder stays null.
     */
    public void initialize() {
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setModel(ZalrotroElement fc) throws Exception {
        // Clearing and zeroing together keep the count equal to the number of sub-panes, so a
        // reload does not stack old ones on the new; a null element leaves the pane empty.
        activitycodevbox.getChildren().clear();
        activitycodecount=0;
        if (fc!=null) {
            Document doc = dBuilder.newDocument();
            fc.appendToElement(doc);
            loadZalrotroXBRL(doc, doc.getDocumentElement());

            List<ZalrotroElement> ges = fc.getChildElementSet("ForeignDealings");

            for (ZalrotroElement ge : ges) {
                // With five ForeignDealings children, the first three get sub-panes and the last
                // two get null here and are skipped.
                TaxReturnIDS0010ForeignDealings sw = addForeignDealings();
                if (sw == null) {
                    continue;
                }
                // Each child goes into a fresh Document so the root element read back is that
                // child's, not the country's.
                doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
    }


    @FXML
    private TaxReturnIDS0010ForeignDealings addForeignDealings() {
        // Caps the list at three sub-panes; the caller gets null at the cap or if building a
        // sub-pane throws.
        if (activitycodecount >= 3) {
            return null;
        }
        try {
            TaxReturnIDS0010ForeignDealings sw = new TaxReturnIDS0010ForeignDealings();
            sw.getZalrotroController().initialize();
            activitycodevbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete foreign dealings");
            activitycodevbox.getChildren().add(b);
            activitycodecount++;

            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removes the sub-pane and its own button, then frees a slot so another can be
                    // added.
                    activitycodevbox.getChildren().remove(sw);
                    activitycodevbox.getChildren().remove(b);
                    activitycodecount--;
                }

            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        // Replaces any earlier listener rather than adding to it.
        this.changeListener = changeListener;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
