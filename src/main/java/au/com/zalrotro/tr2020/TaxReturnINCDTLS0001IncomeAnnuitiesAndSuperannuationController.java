/*
 * Fills the annuities and superannuation form from a ZalrotroElement model and keeps up to five
 * SIS lump sum arrears panes in fp2. initialize() must run before setModel because it creates the
 * DOM builder that setModel uses. setModel removes the old panes, resets the shared counter,
 * clears the fields, loads the model, adds one pane per child and then expands the titled panes.
 * Pane delete handlers and addSISLumpSumArrearsPayment keep count_AnnuitiesAndSuperannuation in
 * step with fp2.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuationController extends ZalrotroBranchController {
    @FXML
    private Button deleteButton;

    @FXML
    protected ZalrotroFlowPane fp2;

    protected ChangeListener<String> changeListener = null;
    protected EventHandler<ActionEvent> deleteListener = null;
    private NumberFormat format2dp = new DecimalFormat("#0.00");
    private ErrorDisplay errorDisplay;
    protected ZalrotroElement incdtls0001AnnuitiesAndSuperannuation;
    /**
     * Used for a new empty Document each time an element is turned into XML for loadZalrotroXBRL.
     * It stays null if initialize fails to build it.
     */
    protected DocumentBuilder dBuilder;
    public TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuationController(ErrorDisplay errorDisplay) {
        super();
        this.errorDisplay = errorDisplay;
    }
    @Override
    public void initialize() {
        super.initialize();
        // Failures are shown through errorDisplay rather than thrown.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
        }
    }

    /**
     * Passing null removes the panes and clears the fields without loading anything.
     */
    public void setModel(ZalrotroElement incdtls0001AnnuitiesAndSuperannuation) throws Exception {
        this.incdtls0001AnnuitiesAndSuperannuation = incdtls0001AnnuitiesAndSuperannuation;

        // Collecting the panes before calling removeAll avoids changing fp2's child list during
        // iteration. Only SIS arrears panes are removed; other children stay.
        ArrayList<Node> remove = new ArrayList<>();
        for (Node n : fp2.getChildren()) {
            if (n instanceof TaxReturnINCDTLS0001SISLumpSumArrearsPaymentTitledPane) {
                remove.add(n);
            }
        }
        fp2.getChildren().removeAll(remove);
        count_AnnuitiesAndSuperannuation = 0;

        // Clearing first means fields absent from the new model do not keep the previous model's
        // values.
        clearZalrotroXBRL();

        //other data elements
        if (incdtls0001AnnuitiesAndSuperannuation != null) {
            Document doc = dBuilder.newDocument();
            incdtls0001AnnuitiesAndSuperannuation.appendToElement(doc);
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        //fp2
        if (incdtls0001AnnuitiesAndSuperannuation != null){
            // Each SISLumpSumArrearsPayment child is serialised into its own document and loaded
            // into a newly added pane. For example, two children give two panes and a count of 2.
            List<ZalrotroElement> ges = incdtls0001AnnuitiesAndSuperannuation.getChildElementSet("SISLumpSumArrearsPayment");
            for (ZalrotroElement ge : ges){
                TaxReturnINCDTLS0001SISLumpSumArrearsPaymentTitledPane sw = addSISLumpSumArrearsPayment();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        // Runs last, after every arrears pane has been added to fp2.
        expandTitlePanes();
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        this.changeListener = changeListener;
    }
    /**
     * Handlers accumulate, so each call adds another one to deleteButton. That button only exists
     * after the FXML load.
     */
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        this.deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
    /**
     * Null-tolerant sum: addDouble(null, 2.5) gives 2.5, addDouble(1.0, 2.5) gives 3.5, and two
     * nulls give null.
     */
    public Double addDouble(Double d1, Double d2){
        if (d1==null)
            return d2;
        else if (d2==null)
            return d1;
        else
            return d1+d2;
    }

    //fp2
    //SISLumpSumArrearsPayment
    protected int count_AnnuitiesAndSuperannuation = 0;
    /**
     * Exposed to the FXML loader and also used by setModel. It returns the new pane, or null after
     * showing the error.
     */
    @FXML
    protected TaxReturnINCDTLS0001SISLumpSumArrearsPaymentTitledPane addSISLumpSumArrearsPayment(){
        try {
            // The check passes while the count is 0 to 4, so at most five panes exist. At count 5
            // it throws and the message goes to errorDisplay.
            if (count_AnnuitiesAndSuperannuation>4)
                throw new Exception("Error, max 5 superannuation income stream lump sum in arrears payments");

            TaxReturnINCDTLS0001SISLumpSumArrearsPaymentTitledPane sw = new TaxReturnINCDTLS0001SISLumpSumArrearsPaymentTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            // Deleting a pane removes it from fp2 and lowers the count, so another pane can be
            // added afterwards.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp2.getChildren().remove(sw);
                    count_AnnuitiesAndSuperannuation--;
                }
            });

            fp2.getChildren().add(sw);
            count_AnnuitiesAndSuperannuation++;
            return sw;
        } catch (Exception e){
            errorDisplay.displayError(e.getMessage());
        }
        return null;
    }
}
