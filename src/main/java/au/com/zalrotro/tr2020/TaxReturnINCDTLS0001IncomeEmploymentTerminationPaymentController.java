/*
 * Shows one employment termination payment element in a JavaFX pane. setModel runs
 * clearZalrotroXBRL, then serializes the given ZalrotroElement into a new DOM document and passes
 * its root element to the inherited loadZalrotroXBRL. initialize must run first, because it
 * creates the namespace-aware DocumentBuilder that setModel uses. A failure there is shown through
 * errorDisplay and leaves dBuilder null.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001IncomeEmploymentTerminationPaymentController extends ZalrotroBranchController {

    @FXML
    private Button deleteButton;

    @FXML
    protected ZalrotroFlowPane fp2;

    protected ChangeListener<String> changeListener = null;
    protected EventHandler<ActionEvent> deleteListener = null;
    private NumberFormat format2dp = new DecimalFormat("#0.00");

    private ErrorDisplay errorDisplay;
    protected ZalrotroElement incdtls0001EmploymentTerminationPayment;

    protected DocumentBuilder dBuilder;

    public TaxReturnINCDTLS0001IncomeEmploymentTerminationPaymentController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    public void initialize() {
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
        }
    }

    /**
     * A null element skips loading, so only clearZalrotroXBRL and expandTitlePanes run; a non-null
     * element needs dBuilder, so it fails with NullPointerException if initialize failed.
     */
    public void setModel(ZalrotroElement incdtls0001EmploymentTerminationPayment) throws Exception {
        this.incdtls0001EmploymentTerminationPayment = incdtls0001EmploymentTerminationPayment;
        clearZalrotroXBRL();
        if (incdtls0001EmploymentTerminationPayment != null) {
            Document doc = dBuilder.newDocument();
            incdtls0001EmploymentTerminationPayment.appendToElement(doc);
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        expandTitlePanes();
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Each call adds another handler to the delete button, and all registered handlers run on one
     * click.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

    /**
     * Null-tolerant sum: addDouble(null, 4.0) gives 4.0, addDouble(1.5, 4.0) gives 5.5, and two
     * nulls give null.
     */
    public Double addDouble(Double d1, Double d2) {
        if (d1 == null) return d2;
        if (d2 == null) return d1;
        return d1 + d2;
    }
}
