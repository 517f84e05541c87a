/*
 * Shows a distribution-benefits return: setModel loads the whole model into the inherited XBRL
 * fields, then adds one statement box to statementofdistributionvbox for each
 * StatementOfDistributionToBeneficiary child of the model's RP element. The number of boxes shown
 * lives in distcount, which addStatementOfDistribution raises and each box's delete handler
 * lowers, and it is capped at 150. initialize must run before setModel, since it creates dBuilder,
 * which wraps each child element in its own document.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.DISTBENTRT0001RP;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnDISTBENTRT0001Controller extends ZalrotroBranchController {
    protected DocumentBuilder dBuilder;

    protected DISTBENTRT0001 distbentrt0001;

    /**
     * The error display is stored here rather than in initialize because initialize reports a
     * failed parser setup through it.
     */
    public TaxReturnDISTBENTRT0001Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness keeps the namespace of each element copied into documents that
            // dBuilder builds.
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    @FXML
    protected ZalrotroLabelLabel
            TaxFileNumberId;

    @FXML
    protected VBox statementofdistributionvbox;

    public void setBusinessDetails(BusinessMasterFile businessMasterFile){
        // A null master file leaves the TFN label as it was.
        if (businessMasterFile!=null) {
            TaxFileNumberId.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
        }
    }

    protected ErrorDisplay errorDisplay;

    public void setModel(DISTBENTRT0001 distbentrt0001) throws Exception {
        this.distbentrt0001=distbentrt0001;
        // Clearing the boxes and zeroing distcount together keeps the 150 limit counted against
        // the rows actually shown, and a null model ends with an empty list.
        statementofdistributionvbox.getChildren().clear();
        distcount = 0;
        clearZalrotroXBRL();
        if (distbentrt0001!=null) {
            Document doc = distbentrt0001.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        if (distbentrt0001!=null) {
            DISTBENTRT0001RP rp = distbentrt0001.getDISTBENTRT0001RP();
            if (rp != null) {
                List<ZalrotroElement> ges = rp.getChildElementSet("StatementOfDistributionToBeneficiary");
                for (ZalrotroElement ge : ges) {
                    TaxReturnDISTBENTRT0001StatementOfDistributionVBox sw = addStatementOfDistribution();
                    // A null box means the limit was reached and the error was already shown, so
                    // the remaining statements are not loaded.
                    if (sw == null) {
                        break;
                    }
                    // Each statement gets a fresh document, so its box loads only that element's
                    // subtree, read from the document root.
                    Document doc = dBuilder.newDocument();
                    ge.appendToElement(doc);
                    sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                }
            }
        }
        expandTitlePanes();
    }

    protected int distcount = 0;

    @FXML
    protected TaxReturnDISTBENTRT0001StatementOfDistributionVBox addStatementOfDistribution() {
        try {
            // The check runs before adding: with 150 boxes shown, distcount is 150, so the 151st
            // call throws, shows the max-150 message and returns null.
            if (distcount>149) {
                throw new Exception("Error, max 150 trust income information");
            }

            TaxReturnDISTBENTRT0001StatementOfDistributionVBox sw = new TaxReturnDISTBENTRT0001StatementOfDistributionVBox();
            sw.getZalrotroController().initialize();
            statementofdistributionvbox.getChildren().add(sw);
            distcount++;

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Decrementing here frees a slot, so after one of 150 rows is deleted another
                    // can be added.
                    statementofdistributionvbox.getChildren().remove(sw);
                    distcount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    public void setProfileDetails(Profile profileXBRL) {
    }
}
