/*
 * Reuses the receive-money transaction editor with both the FXML prefix and the account type set
 * to ProfitAndLoss. The purchases and general journal controllers extend it.
 */
package au.com.zalrotro.fas3desktop.hosted;

public class ProfitAndLossTransactionSalesController extends TransactionEditReceiveMoneyController {

    public ProfitAndLossTransactionSalesController() throws Exception {
    }

    @Override
    protected String getFXMLPrefix() {
        return "ProfitAndLoss";
    }

    @Override
    protected String getAccountType() {
        return "ProfitAndLoss";
    }
}
