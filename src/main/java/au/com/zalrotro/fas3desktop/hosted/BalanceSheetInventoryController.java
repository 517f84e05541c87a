/*
 * Shows balance-sheet inventory as cumulative provision totals up to a single to date, reusing the
 * income and expenditure inventory screen. setUpDateFilters picks the to date from the params,
 * then the ledger end date, then the end of the current month, and passes it to setToDate.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.IAndEInventoryController;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.List;

import javafx.fxml.FXML;

public class BalanceSheetInventoryController extends IAndEInventoryController {

    @FXML
    protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;

    protected String lastDivisionIdentifier;

    @Override
    protected String getFXMLPrefix() {
        return "BalanceSheet";
    }

    protected void loadReport(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // The from date is passed as null so totals run from the start. lastFromDate is kept null
        // so later reloads repeat this.
        List<Transaction> summaryTransaction = zalrotroAPI.getAccountProvisionTotals(filterText, null, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        reportLines = buildReportLines(summaryTransaction);
        lastSearchTextStr = filterText;
        lastFromDate = null;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier; 
        lastProvisionIdentifier = provisionIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
    }



    @Override
    protected void setUpDateFilters() {
        boolean defaultTheDates = true;
        LocalDate toDate = null;
        if (params != null) {
            String toDateStr = params.get("toDate");
            if (toDateStr != null  && !toDateStr.isEmpty()) {
                try {
                    toDate = LocalDate.parse(toDateStr);
                    defaultTheDates = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (defaultTheDates) {
            // A null business is allowed here and falls through to the month-end default.
            BusinessMasterFile bmf = business == null ? null : business.getBusinessMasterFile();
            if (bmf != null) {
                toDate = bmf.getLedgerEndDateAsDate();
            }
            if (toDate == null) {
                // Finds the last day of the current month by taking the first, adding one month
                // and subtracting a day. For example, any day in a leap-year February gives the
                // 29th.
                toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
            }
        }

        setToDate(toDate);
    }

}
