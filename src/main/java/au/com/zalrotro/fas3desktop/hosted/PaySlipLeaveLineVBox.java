/*
 * Wraps a leave line's FXML view and its PaySlipLeaveLineController in a JavaFX VBox. It forwards
 * the leave-specific setters and getter to that controller, so the pay slip form can handle the
 * line as a single node.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.widget.ZalrotroController;

public class PaySlipLeaveLineVBox extends TransactionLineEditAbstractVBox {

    public PaySlipLeaveLineVBox() throws Exception {
        this(new PaySlipLeaveLineController());
    }

    /**
     * constructor with custom controller
     *
     * @param controller
     * @throws Exception
     */
    public PaySlipLeaveLineVBox(ZalrotroController controller) throws Exception {
        // Stored before loadFxml runs; the same controller is handed to the loader for the view.
        this.controller = controller;
        loadFxml(getClass().getResource("fxml/PaySlipLeaveLine.fxml"), this, controller);
    }

    /**
     * Each forwarding method casts the controller, so a custom controller must be a
     * PaySlipLeaveLineController or these calls throw ClassCastException.
     */
    public void setProvisionIdentifier(String provisionIdentifier) {
        ((PaySlipLeaveLineController) controller).setProvisionIdentifier(provisionIdentifier);
    }

    public void setProvisionAmount(String amountString) {
        ((PaySlipLeaveLineController) controller).setProvisionAmount(amountString);
    }

    public void setLineLeaveIdentifier(String value) {
        ((PaySlipLeaveLineController) controller).setLineLeaveIdentifier(value);
    }

    public String getLineLeaveIdentifier() {
        return ((PaySlipLeaveLineController) controller).getLineLeaveIdentifier();
    }

    public void setProvisionClosingAmount(String amountString) {
        ((PaySlipLeaveLineController) controller).setProvisionClosingAmount(amountString);
    }

    public void setProvisionClosingQuantity(String quantityString) {
        ((PaySlipLeaveLineController) controller).setProvisionClosingQuantity(quantityString);
    }

}
