/*
 * Edits one trustee of the return together with its list of non-resident period rows. setModel
 * loads the trustee's own fields from its XBRL document, then rebuilds the rows: one per
 * NonResidentPeriodDetails child element, each loaded from a fresh document to which that element
 * is appended. initialize must run before setModel, because the rows need the document builder it
 * creates. nonrescount tracks how many rows are in the box and caps them at four.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.FTER0003Trustee;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnFTER0003TrusteeController extends ZalrotroBranchController {
    private DocumentBuilder dBuilder;
    private FTER0003Trustee fter0003Trustee;
    private ErrorDisplay errorDisplay;
    @FXML private Button deleteButton;

    public TaxReturnFTER0003TrusteeController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }
    @Override
    public void initialize() {
        // If the builder cannot be created, the error is printed and shown, and dBuilder stays
        // null.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    public void setModel(FTER0003Trustee fter0003Trustee) throws Exception {
        this.fter0003Trustee = fter0003Trustee;
        clearZalrotroXBRL();

        if (fter0003Trustee != null) {
            Document doc = fter0003Trustee.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc,doc.getDocumentElement());
            }
        }
        // Old rows are removed and the count reset before reloading, so the count matches the box;
        // this runs even for a null trustee, which leaves no rows.
        nonresidentperioddetailsvbox.getChildren().clear();
        nonrescount= 0;
        if (fter0003Trustee != null) {
            List<ZalrotroElement> ges = fter0003Trustee.getChildElementSet("NonResidentPeriodDetails");
            // Elements past the fourth are skipped, because addNonResidentPeriodDetails reports
            // the limit and returns null for each of them.
            for (ZalrotroElement ge : ges) {
                TaxReturnFTER0003NonResidentPeriodDetails sw = addNonResidentPeriodDetails();
                // the limit was reached or the row could not be created; already reported
                if (sw == null) {
                    continue;
                }
                // Each row gets its own document, so its controller loads just that one element as
                // the root.
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);

                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }


    }
    /**
     * Number of rows now in nonresidentperioddetailsvbox; raised when a row is added and lowered
     * by that row's delete handler.
     */
    int nonrescount = 0;
    @FXML private VBox nonresidentperioddetailsvbox;
    @FXML
    private TaxReturnFTER0003NonResidentPeriodDetails addNonResidentPeriodDetails() {
        if (nonrescount > 3) {
            errorDisplay.displayError("Max 4 non resident periods.");
            return null;
        }
        try {
            TaxReturnFTER0003NonResidentPeriodDetails sw = new TaxReturnFTER0003NonResidentPeriodDetails(errorDisplay);
            sw.getZalrotroController().initialize();

            nonresidentperioddetailsvbox.getChildren().add(sw);
            // Counted only after the row is in the box, so a failure while building the row leaves
            // the count unchanged.
            nonrescount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removing this row lowers the count, making room for another row under the
                    // limit.
                    nonresidentperioddetailsvbox.getChildren().remove(sw);
                    nonrescount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener){
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
