/*
 * Points the receive-money editor at payroll summary pages and account type, both given by the
 * same string.
 */
package au.com.zalrotro.fas3desktop.hosted;

public class PayrollSummaryTransactionSalesController extends TransactionEditReceiveMoneyController {

   public PayrollSummaryTransactionSalesController() throws Exception {
      super();
   }
   
   @Override
   protected String getFXMLPrefix() {
      return "PayrollSummary";
   }
   
   @Override
   protected String getAccountType() {
      return "PayrollSummary";
   }
}
