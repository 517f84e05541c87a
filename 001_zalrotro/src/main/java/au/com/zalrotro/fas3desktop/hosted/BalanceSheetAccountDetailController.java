/*
 * Shows one balance-sheet account's transaction lines grouped by reconciliation, using the
 * profit-and-loss account detail screen as its base. The date range comes from the request params
 * or the ledger end date, and the months combo is kept in step with the from date through
 * setFromDate and getFromDate. Selected rows feed three actions: split, reconcile, and statement
 * reconciliation. Each action sends a comma-separated key string to the API and then reloads
 * through updateReport. Statement reconciliation first checks the selected total against the typed
 * statement balance. When that total is nonzero, it saves a balancing journal whose reconciliation
 * number is added to the batch.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroLabelBlankMonthsHistoryCombo;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.Transaction.TransactionTransactionLine;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumber;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashSet;

import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class BalanceSheetAccountDetailController extends ProfitAndLossAccountDetailController {

    @FXML
    protected TableColumn accountNameColumn;

    @FXML
    protected TableColumn reconciliationDetailsAndAmountColumn;

    @FXML
    protected ZalrotroLabelTwoDecimalNumber statement_balance;

    @FXML
    protected ZalrotroLabelText statement_description;

    @FXML
    protected ZalrotroLabelBlankMonthsHistoryCombo displayMonths;

    @Override
    public void setupIncomeAndExpenditureTableSortOrder() {
        reconciliationDetailsAndAmountColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, TransactionTransactionLine>, TableCell<TransactionTransactionLine, TransactionTransactionLine>>() {
            @Override
            public TableCell call(final TableColumn<TransactionTransactionLine, TransactionTransactionLine> param) {
                final TableCell<TransactionTransactionLine, TransactionTransactionLine> cell = new TableCell<TransactionTransactionLine, TransactionTransactionLine>() {

                    @Override
                    public void updateItem(TransactionTransactionLine item, boolean empty) {
                        super.updateItem(item, empty);
                        // Table cells are recycled, so the graphic and text are reset on every
                        // call. Without this, an empty or null row would keep the text of the item
                        // it showed before.
                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if (item == null) {
                                setText(null);
                            } else {
                                setText(item.getReconciliationDetailsAndAmount());
                            }
                        }
                    }
                }; // end of cell
                return cell;
            }
        });
        // Sorting on this column orders rows by reconciliation number through
        // compareReconciliationNumber, not by the text the cell displays.
        reconciliationDetailsAndAmountColumn.setComparator(new Comparator<TransactionTransactionLine>(){

            @Override
            public int compare(TransactionTransactionLine ttl1,
                               TransactionTransactionLine ttl2) {
                return ttl1.compareReconciliationNumber(ttl2);
            }

        });
        // Rows sort by reconciliation first, with date and counterparty as tie-breakers, but only
        // when both of those columns were injected from the FXML.
        if (counterpartyNameColumn != null && dateColumn != null) {
            incomeAndExpenditure.getSortOrder().setAll(new TableColumn[]{reconciliationDetailsAndAmountColumn, dateColumn,counterpartyNameColumn});
        } else {
            incomeAndExpenditure.getSortOrder().setAll(new TableColumn[]{reconciliationDetailsAndAmountColumn});
        }

    }
    /**
     * An explicit toDate param wins, and the fromDate param is optional. If parsing fails,
     * defaultTheDates stays true and the ledger defaults overwrite whatever was parsed. With no
     * master file, the dates keep whatever parsing produced, possibly null.
     */
    protected void displayFromToDates() {
        boolean defaultTheDates = true;
        LocalDate fromDate = null;
        LocalDate toDate = null;
        if (params != null) {
            String fromDateStr = params.get("fromDate");
            String toDateStr = params.get("toDate");
            if (toDateStr != null && !toDateStr.isEmpty()) {
                try {
                    toDate = LocalDate.parse(toDateStr);
                    if (fromDateStr != null && !fromDateStr.isEmpty()) {
                        fromDate = LocalDate.parse(fromDateStr);
                    } else {
                        // The day after the to date is later than the to date, so setFromDate
                        // reads it as an empty range and blanks the months combo.
                        fromDate = toDate.plusDays(1);
                    }
                    defaultTheDates = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (defaultTheDates) {
            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if (bmf != null) {
                // Uses the ledger end date, or today when the ledger has none. The from date is
                // again the following day, so the screen opens with a blank months range.
                toDate = bmf.getLedgerEndDateAsDate();
                if (toDate == null) {
                    toDate = LocalDate.now();
                }
                fromDate = toDate.plusDays(1);
            }
        }
        setFromDate(fromDate, toDate);
        // setFromDate never touches filterToDate, so the to date is set separately here.
        filterToDate.setLocalDate(toDate);
    }
    
	@Override
    protected String getFXMLPrefix() {
        return "BalanceSheet";
    }

    /**
     * No job list is loaded or shown here, and getFilterJobIdentifier supplies no job identifier.
     */
    @Override
    public void loadJobList() throws Exception {
    }

    @Override
    public void displayJobList() {

    }

    @Override
    protected String getFilterJobIdentifier() {
        return null;
    }
    
    /**
     * A null from date, or one after the end date, blanks the months combo and passes the from
     * date through unchanged. Otherwise the from date is widened to the first day of its month,
     * and the inclusive count of calendar months is shown in the combo.
     */
    public void setFromDate(LocalDate fromDate, LocalDate endDate) {
        if (fromDate == null || fromDate.isAfter(endDate)) {
            if (displayMonths != null) {
                displayMonths.setZalrotroElementValue("");
            }
            if (filterFromDate != null) {
                filterFromDate.setLocalDate(fromDate);
            }
        } else {
            // Counts calendar months inclusively across years. For example, a from date in
            // November and an end date in the following February give 1*12 + 2 - 11 + 1 = 4.
            int months = (endDate.getYear() - fromDate.getYear()) * 12 + endDate.getMonthValue() - fromDate.getMonthValue() + 1;
            // Stepping back months-1 from the end date and snapping to day 1 turns a mid-November
            // from date into 1 November.
            fromDate = endDate.minusMonths(months - 1);
            fromDate = fromDate.withDayOfMonth(1);

            if (displayMonths != null) {
                displayMonths.setZalrotroElementValue(months + "");
            }
            if (filterFromDate != null) {
                filterFromDate.setLocalDate(fromDate);
            }
        }
    }
    /**
     * Does the reverse of setFromDate by turning the combo's month count into a from date. A
     * blank, unparsable or zero value gives maxDate plus one day, which is an empty range. A value
     * of 1 gives the first of maxDate's month, and 3 with maxDate in June gives 1 April.
     */
    @Override
    protected LocalDate getFromDate(LocalDate maxDate) {
        // A null maxDate returns null before the combo is read.
        if (maxDate == null) {
            return null;
        }
        String dmStr = displayMonths.getZalrotroElementValue();
        Integer dm = 0;
        if (dmStr != null && !dmStr.isEmpty()) {
            try {
                dm = Integer.parseInt(dmStr);
            } catch (Exception e) {
                e.printStackTrace();
                dm = 0;
            }
        }

        if (dm == null || dm == 0) {
            return maxDate.plusDays(1);
        }
        LocalDate minDate = maxDate.withDayOfMonth(1);
        if (dm > 1) {
            return minDate.minusMonths(dm-1);
        }
        return minDate;
    }

    /**
     * Fetches this account's lines for the range, grouped by reconciliation. The filters are
     * recorded as the last used, so reloads and postStatementReconcilation can reuse them; the
     * journal date there comes from lastToDate.
     */
    protected void loadReport(String accountIdentifier, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // Get transaction lines in the date range
        reportTransactionLines = zalrotroAPI.getTransactionLineListByAccountReconciliation(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier; 
        lastProvisionIdentifier = provisionIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
        lastJobIdentifier = jobIdentifier;
    }

    /**
     * Works from the table's own selection, not from selectedRows. Each row becomes
     * transactionNumber or transactionNumber|lineNumber, and rows without a transaction number are
     * skipped.
     */
    @FXML
    protected void splitSelectedTransactions() {
        try {
            boolean hasselected = false;
            StringBuilder trsb = new StringBuilder();
            for (TransactionTransactionLine ttl: incomeAndExpenditure.getSelectionModel().getSelectedItems()) {
                if (hasselected) {
                    trsb.append(",");
                }
                String tn = ttl.getTransactionNumber();
                if (tn == null || tn.isEmpty()) {
                    continue;
                }
                String tln = ttl.getLineNumber();
                if (tln != null && !tln.isEmpty()) {
                    trsb.append(tn + "|" + tln);
                } else {
                    trsb.append(tn);
                }
                hasselected = true;
            }
            // If no row contributed a key, an exception is thrown and shown through handleError
            // instead of calling the API.
            if (!hasselected) {
                throw new Exception("Error, no transactions selected.");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.split(trsb.toString());
            updateReport();
            handleSuccess("Split saved");

        } catch (Exception e) {
            handleError(e);
        }
    }
    /**
     * selectedRows holds transactionNumber,lineNumber keys. Every listed line is scanned, and the
     * reconciliation numbers of the matching lines are what get reconciled.
     */
    @FXML
    protected void postReconcilation() {
        try {
            if (selectedRows == null || selectedRows.size() <= 0) {
                throw new Exception("Error, no transactions selected.");
            }
            StringBuilder rrsb = new StringBuilder();
            boolean hasselected = false;
            // The set drops duplicates, so several lines sharing one reconciliation number send it
            // only once. The order of the list is whatever order HashSet iteration gives.
            HashSet<String> recnos = new HashSet<String>();
            for (TransactionTransactionLine ttl: transactionLineObservableList) {
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if (selectedRows.contains(key)) {
                    recnos.add(ttl.getReconciliationNumber());
                }
            }
            for (String recno : recnos) {
                if (hasselected) {
                    rrsb.append(",");
                }
                rrsb.append(recno);
                hasselected = true;
            }
            // selectedRows can hold keys that match no line in the current list, so the set can
            // still be empty at this point.
            if (!hasselected) {
                throw new Exception("Error, no transactions selected.");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.reconcile(rrsb.toString());
            updateReport();
            handleSuccess("Reconciliation saved");

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Follows the same collection as postReconcilation, but first requires the selected total to
     * match the statement balance. When the total is nonzero, it also records a statement balance
     * journal that joins the batch.
     */
    @FXML
    protected void postStatementReconcilation() {
        try {
            if (selectedRows == null || selectedRows.size() <= 0) {
                throw new Exception("Error, no transactions selected.");
            }

            Double bb = statement_balance.getDouble();
            StringBuilder rrsb = new StringBuilder();
            boolean hasselected = false;
            HashSet<String> recnos = new HashSet<String>();
            for (TransactionTransactionLine ttl: transactionLineObservableList) {
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if (selectedRows.contains(key)) {
                    recnos.add(ttl.getReconciliationNumber());
                }
            }
            for (String recno : recnos) {
                if (hasselected) {
                    rrsb.append(",");
                }
                rrsb.append(recno);
                hasselected = true;
            }
            if (!hasselected) {
                throw new Exception("Error, no transactions selected.");
            }

            // validate selected transactions vs statement balance.
            bb = Math.round(bb*100.0)/100.0;
            // Both values are rounded to cents before the exact equals check, so floating-point
            // noise does not block a match. For example, 12.345 becomes Math.round(1234.5)/100 =
            // 12.35.
            totalSelectedAmount  = Math.round(totalSelectedAmount*100.0)/100.0;

            if (totalSelectedAmount == null || !totalSelectedAmount.equals(bb)) {
                throw new Exception("Error, selected transactions do not equal statement balance. Statement = " + bb + " , selected = " + totalSelectedAmount);
            }
            if (account == null) {
                throw new Exception("Error, account is not set.");
            }
            String ai = account.getAccountIdentifier();
            if (ai == null || ai.isEmpty()) {
                throw new Exception("Error, account identifier is not set.");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            // A zero total needs no balancing journal, and only the selected reconciliation
            // numbers are sent.
            if (!totalSelectedAmount.equals(0.0)) {
                // create the statement balance transaction
                ZalrotroTrnXBRL stmx = new ZalrotroTrnXBRL();
                stmx.initBusiness();
                Transaction rect = stmx.addBlankTransaction();
                if (lastToDate == null) {
                    throw new Exception("Error, no date set. Select a date first.");
                }
                // The journal is dated at the to date of the last loadReport, in yyyy-MM-dd form.
                rect.setTransactionDate(lastToDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
                rect.setTransactionType("general_journal");
                rect.setTransactionStatus("posted");

                String desc = statement_description.getZalrotroElementValue();
                if (desc == null || desc.isEmpty()) {
                    desc = "Statement balance";
                }
                TransactionLine tl = rect.addBlankTransactionLine();
                // Posts two lines on the same account with opposite signs, so the journal nets to
                // zero. With bb 250 and multiplier 1, the closing line is -250 and the second line
                // is +250.
                tl.setAmount(-bb*multiplier);
                tl.setLineComment("Closing: "+desc);
                tl.setAccountIdentifier(ai);

                tl = rect.addBlankTransactionLine();
                tl.setAmount(bb*multiplier);
                tl.setLineComment(desc);
                tl.setAccountIdentifier(ai);

                ZalrotroTrnXBRL savex = zalrotroAPI.saveTransaction(stmx);
                if (savex == null) {
                    throw new Exception("Error, unable to save statement balance transaction.");
                }
                Business saveb = savex.getBusiness();
                if (saveb == null) {
                    throw new Exception("Error, unable to save statement balance transaction.");
                }
                // The reconciliation number is read from the first line of the saved transaction,
                // the closing line, and added to the batch so it is reconciled along with the
                // selection.
                Transaction saveT = saveb.getTransaction(0);
                if (saveT == null) {
                    throw new Exception("Error, unable to save statement balance transaction.");
                }
                TransactionLine saveTl = saveT.getFirstTransactionLine();
                if (saveTl == null) {
                    throw new Exception("Error, unable to save statement balance transaction line.");
                }
                String stmrec = saveTl.getReconciliationNumber();
                if (stmrec == null || stmrec.isEmpty()) {
                    throw new Exception("Error, unable to get reconciliation reference for saved statement balance.");
                }
                rrsb.append(",");
                rrsb.append(stmrec);

            }
            zalrotroAPI.reconcile(rrsb.toString());
            updateReport();
            handleSuccess("Reconciliation saved");

        } catch (Exception e) {
            handleError(e);
        }
    }

}
