/*
 * Wraps the additional-super line FXML around a super-line edit controller and forwards provision,
 * account, amount, clearing and selection calls to it. Because it extends
 * TransactionLineEditAbstractVBox, it can be handled like any other transaction line box.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

public class PaySlipAdditionalSuperLineVBox extends TransactionLineEditAbstractVBox {

    public PaySlipAdditionalSuperLineVBox() throws Exception {
        this(new PaySlipSuperLineEditController());
    }
    public PaySlipAdditionalSuperLineVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/PaySlipAdditionalSuperLine.fxml"), this, controller);
    }

    public void setProvisionIdentifier(String provisionIdentifier) {
        ((PaySlipSuperLineEditController)controller).setProvisionIdentifier(provisionIdentifier);
    }

    /**
     * Overridden so the account goes to the super-line controller. Like every forwarder here it
     * casts, so a controller of another type throws ClassCastException.
     */
    @Override
    public void setAccountIdentifier(String accountIdentifier) {
        ((PaySlipSuperLineEditController)controller).setAccountIdentifier(accountIdentifier);
    }

    public void setProvisionAmount(String amountString) {
        ((PaySlipSuperLineEditController)controller).setProvisionAmount(amountString);
    }

    public void clearZalrotroXBRL() {
        ((PaySlipSuperLineEditController)controller).clearZalrotroXBRL();
    }

    /**
     * The selection state is read from the controller on each call; the box stores none.
     */
    @Override
    public boolean getSelectValue() {
        return ((PaySlipSuperLineEditController)controller).getSelectValue();
    }
}
