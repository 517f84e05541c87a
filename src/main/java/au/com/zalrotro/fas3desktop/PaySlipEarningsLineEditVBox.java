/*
 * Loads the earnings-line FXML into a line box whose default controller is the earnings line
 * controller, so time fields and non-earnings accounts are left out unless another controller is
 * passed.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

public class PaySlipEarningsLineEditVBox extends TransactionLineEditAbstractVBox {

    public PaySlipEarningsLineEditVBox() throws Exception {
        this(new PaySlipEarningsLineEditController());
    }
    public PaySlipEarningsLineEditVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/PaySlipEarningsLineEdit.fxml"), this, controller);
    }
}
