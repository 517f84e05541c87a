/*
 * Adapts the receive-money transactions table to payments by overriding its hooks with
 * payable-side values: the edit form name, headings, transaction type and account type.
 * Transactions come from the API's accounts payable list for a date range, reached through the
 * scene controller.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.time.LocalDate;

public class TransactionsTablePayMoneyController extends TransactionsTableReceiveMoneyController {

    @Override
    protected String getTransactionEditFXMLName() {
        return "TransactionEditPayMoney";
    }

    @Override
    protected String getReportHeading() {
        return "Accounts payable";
    }

    @Override
    protected String getTransactionType() {
        return "cash_payment";
    }

    @Override
    protected ZalrotroTrnXBRL retrieveTransactions(LocalDate minDate, LocalDate maxDate) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getAccountsPayableTransactionList(minDate, maxDate);
        return zalrotroTrnXBRL;
    }

    @Override
    protected ZalrotroTrnXBRL retrieveQuotes(LocalDate minDate, LocalDate maxDate) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // Quotes here are purchase orders in draft or posted status within the date range.
        ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getTransactionTypeStatusXBRL(minDate, maxDate,
                "purchase_order", "draft,posted");
        return zalrotroTrnXBRL;
    }

    @Override
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = receivableRowObservableList.size();
        // The filter is named only when it hides rows, e.g. 3 shown of 10 adds "(displaying 3 of
        // 10)".
        if (filteredsize < allsize) {
            return "Accounts payable " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        }
        return "Accounts payable " + business.getBusinessLegalName();
    }

    @Override
    protected String getPdfFileName() {
        // The legal name goes through fileSafeString before it becomes part of the file name.
        return "Accounts_payable_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    @Override
    public boolean displayDebitsAsPositive() {
        // Returns false, so debits are not displayed as positive amounts.
        return false;
    }

    @Override
    protected String getAccountType() {
        return "purchasesworksheet";
    }
}
