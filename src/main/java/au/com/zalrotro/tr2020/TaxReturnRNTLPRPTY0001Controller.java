/*
 * Shows an RNTLPRPTY0001 model in a form and lets the user add and delete Property sub-panes.
 * setModel clears the form, loads the model's own XBRL document into it, then builds one sub-pane
 * for each child element named Property and feeds that pane a separate small document. initialize
 * must run before setModel, because the per-property documents come from the builder it creates.
 * The Double helpers add or subtract field values and treat a blank field as absent.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnRNTLPRPTY0001Controller extends ZalrotroBranchController  {

    /**
     * Created in initialize and stays null until then, or for good if creation fails, so setModel
     * cannot build child documents before a successful initialize.
     */
    protected DocumentBuilder dBuilder;

        protected RNTLPRPTY0001 rntlprpty0001;

    /**
     * Two decimal places with at least one integer digit and no grouping, so 5 becomes "5.00" and
     * 1234.567 becomes "1234.57".
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    @FXML protected VBox property;


    @FXML
    private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

    private ErrorDisplay errorDisplay;

    public TaxReturnRNTLPRPTY0001Controller(ErrorDisplay errorDisplay) {
        super();
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {

        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();

        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

    }


    public void setModel(RNTLPRPTY0001 rntlprpty0001) throws Exception {
        this.rntlprpty0001 = rntlprpty0001;

        // Clearing the fields and panes first means a null model leaves an empty form rather than
        // the previous model's data.
        clearZalrotroXBRL();

        property.getChildren().clear();

        if (rntlprpty0001 != null) {
            Document doc = rntlprpty0001.buildDocument();
            if (doc != null)
                 loadZalrotroXBRL(doc, doc.getDocumentElement());
        }

        if (rntlprpty0001 != null) {
            List<ZalrotroElement> ges = rntlprpty0001.getChildElementSet("Property");
            for (ZalrotroElement ge : ges) {
                ZalrotroPane sw = addProperty();
                // Each child gets its own fresh document, so its pane sees only that Property
                // element as the document root.
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        expandTitlePanes();
    }

    /**
     * A blank field counts as zero, so totals built from it never become null.
     */
    protected Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null)
            return 0d;
        return result;
    }


    /**
     * The result is null only when both sides are null: null plus a field holding 5 gives 5, and 3
     * plus a blank field gives 3.
     */
    protected Double addDouble(Double d, ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null)
            return d;
        if (d == null)
            return result;
        return d + result;
    }

    /**
     * A blank field returns d unchanged, and when d is null the field value is negated, so null
     * minus 5 gives -5.
     */
    protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null)
            return d;
        if (d == null)
            return  -result;
        return d - result;
    }


    protected Double addDouble(Double d, Double dd) {
        if (dd == null)
            return d;
        if (d == null)
            return dd;
        return d + dd;
    }


    @FXML
    protected TaxReturnRNTLPRPTY0001Property addProperty() {
        try {
            TaxReturnRNTLPRPTY0001Property sw = new TaxReturnRNTLPRPTY0001Property(errorDisplay);

            sw.getZalrotroController().initialize();
            // Deleting a pane removes it from the property box, so later reads of the box no
            // longer see it.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    property.getChildren().remove(sw);
                }
            });
            property.getChildren().add(sw);
            return sw;
        } catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


    /**
     * A null master file leaves the tax file number field as it was.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        if (businessMasterFile != null) {
            Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
        }
    }

    public void setProfileDetails(Profile profileXBRL) {
    }
}
