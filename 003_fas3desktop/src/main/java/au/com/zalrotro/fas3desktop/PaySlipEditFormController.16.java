package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * Adds pay slip dates, a pay frequency and two containers of line boxes to the base transaction
 * form. Each reconciliation method covers the base form and then every line box in both
 * containers.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

    @FXML
    protected ZalrotroLabelPayFrequencyCombo transactionPayFrequency;
   @FXML
    protected ZalrotroLabelDate transactionPaySlipStartDate;
   @FXML
    protected ZalrotroLabelDate transactionPaySlipEndDate;
    @FXML
    protected VBox paygwlinevboxes;
    @FXML
    protected VBox superlinevboxes;


    @Override
    public Set<String> getReconciliationNumberSet() {

        // A HashSet merges duplicates, so a number used by both the base form and a line appears
        // once.
        HashSet<String> result = new HashSet<String>();
        result.addAll(super.getReconciliationNumberSet());

        // Children that are not TransactionLineEditAbstractVBox are skipped, and null or empty
        // numbers are never added.
        for (Node n : paygwlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                String rn = ((TransactionLineEditAbstractVBox) n).getReconciliationNumber();
                if (rn != null && !rn.isEmpty()) {
                    result.add(rn);
                }
            }
        }
        for (Node n : superlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                String rn = ((TransactionLineEditAbstractVBox) n).getReconciliationNumber();
                if (rn != null && !rn.isEmpty()) {
                    result.add(rn);
                }
            }
        }

        return result;
    }

    @Override
    public void clearReconciliationNumbers() throws Exception {

        // Clears only the ordinary number on each line; provision numbers are kept.
        super.clearReconciliationNumbers();

        for (Node n : paygwlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
            }
        }
        for (Node n : superlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
            }
        }

    }

    @Override
    public void clearProvisionReconciliationNumbers() throws Exception {

        // Clears only provision numbers; ordinary numbers are kept.
        super.clearProvisionReconciliationNumbers();

        for (Node n : paygwlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
            }
        }
        for (Node n : superlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
            }
        }
    }

    @Override
    public void clearAllReconciliationNumbers() throws Exception {

        // Each line in both containers loses both its ordinary and its provision number.
        super.clearAllReconciliationNumbers();

        for (Node n : paygwlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
                ((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
            }
        }
        for (Node n : superlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
                ((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
            }
        }

    }

    /**
     * These fields are set by FXML injection, so calling this before the form is loaded throws a
     * NullPointerException.
     */
    public LocalDate getPaySlipStartDate() {
       return this.transactionPaySlipStartDate.getLocalDate();
    }


    public LocalDate getPaySlipEndDate() {
        return this.transactionPaySlipEndDate.getLocalDate();
    }

    public String getPaySlipFrequency() {
        return this.transactionPayFrequency.getZalrotroElementValue();
    }

}
