/*
 * Fills the foreign income form from a ZalrotroElement model and keeps up to five lump sum in
 * arrears panes in the flow pane fp1. initialize() prepares the DOM builder that setModel later
 * relies on, so it must run before setModel. setModel clears the existing panes and fields, loads
 * the model's own values, then adds one pane per matching child. Deleting a pane and the add limit
 * share the count_FEINPSLumpSumArrearsPayment counter.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;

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

/**
 * Controller for the foreign income box: copies a ZalrotroElement model into its fields and keeps
 * one titled pane per FEINPSLumpSumArrearsPayment child in fp1.
 */
public class TaxReturnINCDTLS0001ForeignIncomeController extends ZalrotroBranchController {
    @FXML
    private Button deleteButton;

    @FXML protected ZalrotroFlowPane fp1;

    protected ChangeListener<String> changeListener = null;
    protected EventHandler<ActionEvent> deleteListener = null;
    private ErrorDisplay errorDisplay;
    protected ZalrotroElement incdtls0001ForeignIncome;
    /**
     * A fresh empty Document is made from this builder each time an element is converted for
     * loadZalrotroXBRL. If creating the builder fails in initialize, this stays null.
     */
    protected DocumentBuilder dBuilder;
    public TaxReturnINCDTLS0001ForeignIncomeController(ErrorDisplay errorDisplay) {
        super();
        this.errorDisplay = errorDisplay;
    }
    @Override
    public void initialize() {
        super.initialize();
        // Errors here go to errorDisplay instead of propagating, so initialize itself never throws
        // from this block.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true); // never forget this!
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
        }
    }

    /**
     * A null model clears the panes and fields and loads nothing.
     */
    public void setModel(ZalrotroElement incdtls0001ForeignIncome) throws Exception {
        this.incdtls0001ForeignIncome = incdtls0001ForeignIncome;

        // Matching panes are gathered first and removed afterwards, because removing from the
        // children list while iterating over it would break the loop. Other children of fp1 are
        // kept.
        ArrayList<Node> remove = new ArrayList<>();
        for (Node n : fp1.getChildren()) {
            if (n instanceof TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentTitledPane) {
                remove.add(n);
            }
        }
        fp1.getChildren().removeAll(remove);
        // The counter is reset together with the removal, so the five-pane limit starts again from
        // zero for the new model.
        count_FEINPSLumpSumArrearsPayment = 0;

        // Fields are cleared before loading, so values left over from a previous model do not
        // survive when the new model lacks them.
        clearZalrotroXBRL();

        //other data elements
        if (incdtls0001ForeignIncome != null) {
            // The model is copied into a fresh document so its root element can be read by
            // loadZalrotroXBRL.
            Document doc = dBuilder.newDocument();
            incdtls0001ForeignIncome.appendToElement(doc);
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        //fp1
        if (incdtls0001ForeignIncome != null){
            // Each FEINPSLumpSumArrearsPayment child gets its own pane and its own document. For
            // example, three children produce three panes and leave the count at 3.
            List<ZalrotroElement> ges = incdtls0001ForeignIncome.getChildElementSet("FEINPSLumpSumArrearsPayment");
            for (ZalrotroElement ge : ges){
                TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentTitledPane sw = addFEINPSLumpSumArrearsPayment();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        this.changeListener = changeListener;
    }
    /**
     * addEventHandler accumulates handlers, so calling this twice makes both run on one click.
     * deleteButton is injected by the FXML load, so this must be called after that load.
     */
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        this.deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

    //fp1
    //FEINPSLumpSumArrearsPayment
    protected int count_FEINPSLumpSumArrearsPayment = 0;
    /**
     * Exposed to the FXML loader as well as called from setModel. It returns the new pane, or null
     * after showing an error.
     */
    @FXML protected TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentTitledPane addFEINPSLumpSumArrearsPayment(){
        try{
            // Adds are allowed while the count is 0 to 4. For example, with five panes present the
            // count is 5, 5>4 throws, and the message is shown instead of a sixth pane being
            // added.
            if (count_FEINPSLumpSumArrearsPayment>4)
                throw new Exception("Maximum 5 non-payment summary lump sum in arrears payments");

            TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentTitledPane sw = new TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            // The delete handler captures this pane, removes it from fp1 and decrements the count,
            // which frees one slot under the limit.
            sw.addDeleteListener(new javafx.event.EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                    count_FEINPSLumpSumArrearsPayment--;
                }
            });

            fp1.getChildren().add(sw);
            count_FEINPSLumpSumArrearsPayment++;
            return sw;
        }catch(Exception e){
            errorDisplay.displayError(e.getMessage());
        }
        return null;
    }
}
