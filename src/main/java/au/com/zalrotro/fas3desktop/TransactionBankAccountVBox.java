/*
 * A VBox that loads TransactionBankAccount.fxml with itself as root and a
 * TransactionBankAccountController as its controller, then forwards each payment-line call to that
 * controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.CounterpartyPaymentInstruction;
import au.com.zalrotro.trn.TransactionBankAccount;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TransactionBankAccountVBox extends ZalrotroNCVBox {

    /**
     * Supplies a new controller for use when none is given.
     */
    public TransactionBankAccountVBox() throws Exception {
        this(new TransactionBankAccountController());
    }

    /**
     * The controller must be a TransactionBankAccountController, because every forwarding method
     * below casts to that type.
     */
    public TransactionBankAccountVBox(ZalrotroController controller) throws Exception {
        this.controller = controller;
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionBankAccount.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load, so the FXML's @FXML fields are injected into the
        // controller that getZalrotroController returns.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void setTransactionBankAccount (TransactionBankAccount tba) throws Exception {
        ((TransactionBankAccountController) controller).setTransactionBankAccount(tba);
    }

    public void setDefaultPaymentInstructions(CounterpartyPaymentInstruction cpi) throws Exception {
        ((TransactionBankAccountController) controller).setDefaultPaymentInstructions(cpi);
    }

    public void setAmount(Double amount) throws Exception {
        ((TransactionBankAccountController) controller).setAmount(amount);
    }

    public Double getAmount() {
        return ((TransactionBankAccountController) controller).getAmount();
    }

    public Double getRuleAmount() {
        return ((TransactionBankAccountController) controller).getRuleAmount();
    }

    public Double getRulePercent() {
        return ((TransactionBankAccountController) controller).getRulePercent();
    }

    public void setPaymentReference(String value) throws Exception {
        ((TransactionBankAccountController) controller).setPaymentReference(value);
    }

    public String getPaymentReference() {
        return ((TransactionBankAccountController) controller).getPaymentReference();
    }

}
