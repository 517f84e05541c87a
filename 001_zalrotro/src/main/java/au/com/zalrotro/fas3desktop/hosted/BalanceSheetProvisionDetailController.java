/*
 * Backs the balance-sheet provision screen and reuses the inherited provision detail controller,
 * adding a division filter, a bulk division field and reconciliation actions. loadReport fetches
 * lines by provision reconciliation and stores the filters it used in the last* fields, which
 * gotoGeneralJournalTransactionEdit passes on to the journal scene. The date range is kept as a
 * month count in displayMonths: setFromDate turns a date pair into that count and getFromDate
 * turns it back into a start date. displayDivisionList offers whatever loadDivisionList last
 * stored, and offers nothing if no list was loaded. The reconcile actions gather reconciliation
 * numbers from the selected rows and send them to the API; the statement variant can first save a
 * balancing general journal and add its number to the list.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroLabelBlankMonthsHistoryCombo;
import au.com.zalrotro.fas3desktop.IncomeAndExpenditureProvisionDetailController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumber;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;
import javafx.util.Pair;

public class BalanceSheetProvisionDetailController extends IncomeAndExpenditureProvisionDetailController {

    /**
     * Division transactions from the API; stays null until loadDivisionList finds a division
     * document.
     */
    protected List<Transaction> divisionList;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;
    @FXML
    protected ZalrotroLabelComboAutocomplete bulkDivisionIdentifier;
    /**
     * Division filter of the most recent loadReport call, stored next to the inherited last*
     * filter fields.
     */
    protected String lastDivisionIdentifier;
    @FXML
    protected TableColumn reconciliationDetailsAndAmountColumn;
    @FXML
    protected ZalrotroLabelBlankMonthsHistoryCombo displayMonths;
    @FXML
    protected ZalrotroLabelTwoDecimalNumber statement_balance;
    @FXML
    protected ZalrotroLabelText statement_description;

    /**
     * Shows each row's reconciliation details-and-amount text in the reconciliation column and
     * sorts that column by reconciliation number. It then makes reconciliation the primary table
     * sort, followed by date and counterparty name.
     */
    public void setupIncomeAndExpenditureTableSortOrder() {

        reconciliationDetailsAndAmountColumn.setCellFactory( new Callback<TableColumn<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine>, TableCell<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine>>() {
            @Override
            public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine> param) {
                final TableCell<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine> cell = new TableCell<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine>() {

                    @Override
                    public void updateItem(Transaction.TransactionTransactionLine item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused across rows, so the graphic and text are cleared to
                        // stop a previous row's content from showing on empty or null rows.
                        setGraphic(null);

                        if (empty) {
                            setText(null);

                        } else {

                            if (item == null) {
                                setText(null);
                            } else {
                                setText(item.getProvisionReconciliationDetailsAndAmount());
                            }
                        }
                    }
                };
                return cell;
            }
        });

        reconciliationDetailsAndAmountColumn.setComparator(new Comparator<Transaction.TransactionTransactionLine>() {

            @Override
            public int compare(Transaction.TransactionTransactionLine ttl1, Transaction.TransactionTransactionLine ttl2) {
                // Sorts by reconciliation number rather than by the displayed text, so lines of
                // one reconciliation stay together.
                return ttl1.compareProvisionReconciliationNumber(ttl2);
            }

        });


        // The date and counterparty columns may be absent from the loaded layout; they are only
        // added to the sort order when both exist, which keeps nulls out of it.
        if (counterpartyNameColumn != null && dateColumn != null) {
            incomeAndExpenditure.getSortOrder().setAll(new TableColumn[]{reconciliationDetailsAndAmountColumn, dateColumn, counterpartyNameColumn});
        } else {
            incomeAndExpenditure.getSortOrder().setAll(new TableColumn[]{reconciliationDetailsAndAmountColumn});
        }

    }

    /**
     * Takes the range from the ISO "toDate"/"fromDate" page params when toDate is present, and
     * otherwise from the ledger end date or today. The result goes to setFromDate, which may move
     * the start back to the first of a month.
     */
    protected void displayFromToDates() {

        LocalDate fromDate = null;
        LocalDate toDate = null;
        boolean defaultTheDates = true;

        if (params != null) {
            String fromDateStr = params.get("fromDate");
            String toDateStr = params.get("toDate");

            if (toDateStr != null && !toDateStr.isEmpty()) {

                try {
                    toDate = LocalDate.parse(toDateStr);

                    if (fromDateStr != null && !fromDateStr.isEmpty()) {
                        fromDate = LocalDate.parse(fromDateStr);
                    } else {
                        // A start one day after the end counts as zero months, so setFromDate
                        // clears the months combo instead of computing a range.
                        fromDate = toDate.plusDays(1);
                    }

                    defaultTheDates = false;
                } catch (Exception e) {
                    // If either date fails to parse, defaultTheDates stays true and the ledger
                    // defaults below replace both values, as long as a master file exists.
                    e.printStackTrace();
                }
            }
        }

        if (defaultTheDates) {
            BusinessMasterFile bmf = business.getBusinessMasterFile();
            // Without a master file, the dates keep whatever values the params step left, which
            // may be null.
            if (bmf != null) {
                toDate = bmf.getLedgerEndDateAsDate();
                if (toDate == null) {
                    toDate = LocalDate.now();
                }
                fromDate = toDate.plusDays(1);
            }
        }

        setFromDate(fromDate, toDate);

        filterToDate.setLocalDate(toDate);
    }

    /**
     * Prefix for scene file names, as in getFXMLPrefix() + "TransactionGeneralJournal.fxml".
     */
    protected String getFXMLPrefix() {
        return "BalanceSheet";
    }

    /**
     * Each non-empty bulk field is copied over: counterparty and division go onto the transaction,
     * account and provision onto the line. If every field is empty, the call only succeeds when
     * calcall is true, and in that case nothing is changed.
     */
    protected void setBulkValues(Transaction saveTransaction, TransactionLine saveTransactionLine, boolean calcall) throws Exception {
        String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
        String ai = bulkAccountIdentifier.getZalrotroElementValue();
        String pi = bulkProvisionIdentifier.getZalrotroElementValue();
        String di = bulkDivisionIdentifier.getZalrotroElementValue();

        if ((ci != null && !ci.isEmpty())
                || (ai != null && !ai.isEmpty())
                || (pi != null && !pi.isEmpty())
                || (di != null && !di.isEmpty())
                || calcall) {

            if (ci != null && !ci.isEmpty()) {
                saveTransaction.setCounterpartyIdentifier(ci);
            }

            if (di != null && !di.isEmpty()) {
                saveTransaction.setDivisionIdentifier(di);
            }

            if (ai != null && !ai.isEmpty()) {
                saveTransactionLine.setAccountIdentifier(ai);
            }

            if (pi != null && !pi.isEmpty()) {
                saveTransactionLine.setProvisionIdentifier(pi);
            }

            return;
        }
        throw new Exception("Error you have not selected any values to apply");
    }

    @Override
    public void loadDivisionList() throws Exception {

        // The API comes from the scene controller, so loading cannot proceed without it.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL cx = zalrotroAPI.getZalrotroTrnXBRLDivision();
        // If the API returns no division document, the previously loaded list is kept.
        if (cx != null) {
            divisionList = cx.getTransactionArrayList();
        }
    }

    /**
     * Rebuilds both division combos from divisionList as identifier/name pairs and keeps each
     * combo's current selection. Divisions with a null or empty identifier are left out.
     */
    public void displayDivisionList() {

        // The value is read before setItems replaces the items, so it can be restored afterwards.
        String currentval = filterDivisionIdentifier.getZalrotroElementValue();

        HashMap<String, Transaction> divisionMap = new HashMap<>();
        ObservableList<Pair<String, String>> divisionIdValues = FXCollections.observableArrayList();
        if (divisionList != null) {
            for (Transaction t : divisionList) {
                String id = t.getDivisionIdentifier();
                if (id != null && !id.isEmpty()) {
                    divisionMap.put(id, t);
                    divisionIdValues.add(new Pair<String, String>(id, t.getDivisionName()));
                }
            }
        }
        filterDivisionIdentifier.setItems(divisionIdValues);
        filterDivisionIdentifier.setZalrotroElementValue(currentval);

        String bulkId = bulkDivisionIdentifier.getZalrotroElementValue();
        bulkDivisionIdentifier.setItems(divisionIdValues);
        // The bulk combo restores its selection through setComboId, while the filter combo uses
        // setZalrotroElementValue.
        bulkDivisionIdentifier.setComboId(bulkId);

    }

    /**
     * Loads lines for a single provision and records the filters used, except jobIdentifier, for
     * later navigation.
     */
    @Override
    protected void loadReport(String provisionIdentifier, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        reportTransactionLines = zalrotroAPI.getTransactionLineListByProvisionReconciliation(provisionIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, accountIdentifier, divisionIdentifier, jobIdentifier);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastAccountIdentifier = accountIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
    }

    /**
     * Set-of-provisions version of the single-provision loadReport, with the same filter
     * bookkeeping.
     */
    @Override
    protected void loadReport(Set<String> provisionIdentifierSet, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        reportTransactionLines = zalrotroAPI.getTransactionLineListByProvisionReconciliation(provisionIdentifierSet, searchText, fromDate, toDate, counterpartyIdentifier, accountIdentifier, divisionIdentifier, jobIdentifier);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastAccountIdentifier = accountIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
    }


    @Override
    protected void disableFilters() {
        // The inherited filters are locked first, then the division filter, so all filters are
        // locked together.
        super.disableFilters();
        filterDivisionIdentifier.disableZalrotroXBRL();
    }

    @Override
    protected void enableFilters() {
        // Unlocks the division filter along with the inherited filters.
        super.enableFilters();
        filterDivisionIdentifier.enableZalrotroXBRL();
    }

    protected String getFilterDivisionIdentifier() {
        return filterDivisionIdentifier.getZalrotroElementValue();
    }

    /**
     * Fills the months combo and the from-date field. A null start, or a start after the end,
     * clears the months and copies the start unchanged. Otherwise the inclusive calendar-month
     * count is computed and the start is moved back to day 1. For a March start and a June end in
     * the same year: 0*12 + (6-3) + 1 = 4 months, then end minus 3 months, set to day 1, gives
     * March 1.
     */
    public void setFromDate(LocalDate fromDate, LocalDate endDate) {
        if (fromDate == null || fromDate.isAfter(endDate)) {
            if (displayMonths != null) {
                displayMonths.setZalrotroElementValue("");
            }
            if (filterFromDate != null) {
                filterFromDate.setLocalDate(fromDate);
            }
         return;
        }

        // Only the year and month parts count here, so the day of the start date does not affect
        // the count.
        int months = ((endDate.getYear() - fromDate.getYear()) * 12) + (endDate.getMonthValue() - fromDate.getMonthValue()) + 1;

        fromDate = endDate.minusMonths(months - 1);
        fromDate = fromDate.withDayOfMonth(1);
        if (displayMonths != null) {
            displayMonths.setZalrotroElementValue("" + months);
        }

        if (filterFromDate != null) {
            filterFromDate.setLocalDate(fromDate);
        }
    }

    /**
     * Reverses setFromDate. A blank, unparsable or zero month count gives maxDate plus one day,
     * which is an empty range. A count of 1 gives the first of maxDate's month, and a count of n
     * goes back n-1 further months. For example, 3 months with a June maxDate gives April 1.
     */
    protected LocalDate getFromDate(LocalDate maxDate) {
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
        // Returning a start after maxDate matches the empty-range case that setFromDate uses.
        if (dm == null || dm == 0) {
            return maxDate.plusDays(1);
        }
        LocalDate minDate = maxDate.withDayOfMonth(1);
        if (dm > 1) {
            return minDate.minusMonths(dm - 1);
        } else {
            return minDate;
        }
    }

    /**
     * Opens the general journal scene with the transaction number, if there is one, and the last
     * report filters. String concatenation turns a null date into the text "null".
     */
    protected void gotoGeneralJournalTransactionEdit(Transaction t) throws Exception {

        // go to the transaction edit scene
        try {
            HashMap<String, String> params = new HashMap<>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate); // these are LocalDates, so putting in as a string
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterAccountIdentifier", lastAccountIdentifier);
            // The provision identifiers come from this page's own params, since the local map of
            // the same name hides the field here.
            params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
            params.put("provisionIdentifierSet", this.params.get("provisionIdentifierSet"));
            params.put("searchText", lastSearchTextStr);

            sceneController.displayPage(getFXMLPrefix() + "TransactionGeneralJournal.fxml", params);

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * General journal transactions open in the journal scene. All other types, or a case where
     * reading the type throws, go to the inherited editor.
     */
    protected void gotoEdit(Transaction t) {

        if (t == null) {
            handleError("Cannot edit transaction, as selected transaction is null");
            return;
        }

        try {
            String tt = t.getTransactionType();
            if (tt != null && tt.equals("general_journal")) {
                // General journals always go to the general journal scene
                try {
                    gotoGeneralJournalTransactionEdit(t);
                } catch (Exception e) {
                    handleError(e);
                }
                return;
            }
        } catch (Exception e) {
            // After an error is reported, execution still falls through to super.gotoEdit.
            handleError(e);
        }

        super.gotoEdit(t);
    }

    /**
     * Sends the selected table rows to the API split call as a comma-separated list, then reloads
     * the report. Each entry is the transaction number, or "number|line|line" when the row has a
     * line number. Rows without a transaction number are skipped.
     */
    @FXML
    protected void splitSelectedTransactions() {

        try {
            boolean hasselected = false;
            StringBuilder trsb = new StringBuilder();

            for (Transaction.TransactionTransactionLine ttl : incomeAndExpenditure.getSelectionModel()
                    .getSelectedItems()) {
                if (hasselected) {
                    trsb.append(",");
                }
                String tn = ttl.getTransactionNumber();
                if (tn == null || tn.isEmpty()) {
                    continue;
                }

                String tln = ttl.getLineNumber();
                if (tln == null || tln.isEmpty()) {
                    trsb.append(tn);
                } else {
                    trsb.append(tn + "|" + tln + "|" + tln);
                }

                hasselected = true;
            }

            // Fails when no selected row had a transaction number, so the API is never called with
            // an empty list.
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
     * Reconciles every reconciliation group that has at least one selected line. The numbers are
     * sent to the API as one comma-separated list and the report is reloaded.
     */
    @FXML
    protected void postReconcilation() {

        try {

            if (selectedRows == null || selectedRows.size() <= 0) {
                throw new Exception("Error, no transactions selected.");
            }

            StringBuilder rrsb = new StringBuilder();
            boolean hasselected = false;
            HashSet<String> recnos = new HashSet<String>();

            // Scans the full loaded list rather than the table selection, matching rows against
            // selectedRows by a "transactionNumber,lineNumber" key.
            for (Transaction.TransactionTransactionLine ttl : transactionLineObservableList) {
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if (selectedRows.contains(key)) {
                    // The set removes duplicates, so a reconciliation with several selected lines
                    // is sent only once.
                    recnos.add(ttl.getProvisionReconciliationNumber());
                }
            }

            // HashSet iteration order is unspecified, so the numbers may be sent in any order.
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

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.reconcile(rrsb.toString());

            updateReport();
            handleSuccess("Reconciliation saved");
        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * Works like postReconcilation, but the selected provision total must equal the statement
     * balance to the cent. A non-zero total first gets a balancing general journal, and its
     * reconciliation number is added to the list.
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

            for (Transaction.TransactionTransactionLine ttl : transactionLineObservableList) {
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if (selectedRows.contains(key)) {
                    recnos.add(ttl.getProvisionReconciliationNumber());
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

            // Both values are rounded to cents before Double.equals, so tiny floating differences
            // do not cause a mismatch; for example, 100.004 becomes 100.0.
            bb = Math.round(bb * 100.0) / 100.0;
            totalSelectedProvisionAmount = Math.round(totalSelectedProvisionAmount * 100.0) / 100.0;


            if (totalSelectedProvisionAmount == null || !totalSelectedProvisionAmount.equals(bb)) {
                throw new Exception("Error, selected transactions do not equal statement balance. Statement = " + bb + " , selected = " + totalSelectedProvisionAmount);
            }

            // The balancing journal needs the current provision's identifier, so both the
            // provision and its identifier are checked before anything is saved.
            if (provision == null) {
                throw new Exception("Error, provision is not set.");
            }
            String pi = provision.getProvisionIdentifier();
            if (pi == null || pi.isEmpty()) {
                throw new Exception("Error, provision identifier is not set.");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // At this point the total equals bb, so a zero check on either value gives the same
            // result.
            if (!totalSelectedProvisionAmount.equals(0.0)) {
                // if the statement balance is zero, then the balancing transaction will be zero, so don't bother with a statement balancing transaction.
                ZalrotroTrnXBRL stmx = new ZalrotroTrnXBRL();
                stmx.initBusiness();
                Transaction rect = stmx.addBlankTransaction();

                // The journal is dated at the last report's end date, so a report must have been
                // loaded with a to-date.
                if (lastToDate == null) {
                    throw new Exception("Error, no date set. Select a date first.");
                }

                rect.setTransactionDate(lastToDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
                rect.setTransactionType("general_journal");
                rect.setTransactionStatus("posted");

                String desc = statement_description.getZalrotroElementValue();
                if (desc == null || desc.isEmpty()) {
                    desc = "Statement balance";
                }

                // Two lines of opposite sign on the same provision, so the journal nets to zero.
                // With bb 250 and multiplier 1, the lines are -250 "Closing: desc" and +250 desc.
                TransactionLine tl = rect.addBlankTransactionLine();
                tl.setAmount(-bb * multiplier);
                tl.setProvisionAmount(-bb * multiplier);
                tl.setLineComment("Closing: " + desc);
                tl.setProvisionIdentifier(pi);

                tl = rect.addBlankTransactionLine();
                tl.setAmount(bb * multiplier);
                tl.setProvisionAmount(bb * multiplier);
                tl.setLineComment(desc);
                tl.setProvisionIdentifier(pi);

                // The journal is saved through the API and read back, because the reconciliation
                // number is taken from the saved copy; the one built here never sets one.
                ZalrotroTrnXBRL savex = zalrotroAPI.saveTransaction(stmx);
                if (savex == null) {
                    throw new Exception("Error, unable to save statement balance transaction.");
                }

                Business saveb = savex.getBusiness();
                if (saveb == null) {
                    throw new Exception("Error, unable to save statement balance transaction.");
                }

                Transaction saveT = saveb.getTransaction(0);
                if (saveT == null) {
                    throw new Exception("Error, unable to save statement balance transaction.");
                }

                // Only the first line's reconciliation number is used; both lines carry the same
                // provision.
                TransactionLine saveTl = saveT.getFirstTransactionLine();
                if (saveTl == null) {
                    throw new Exception("Error, unable to save statement balance transaction line.");
                }

                String stmrec = saveTl.getProvisionReconciliationNumber();
                if (stmrec == null || stmrec.isEmpty()) {
                    throw new Exception("Error, unable to get reconciliation reference for saved statement balance.");
                }

                // rrsb always has at least one number at this point, so a separator comes before
                // the added one.
                rrsb.append(",");
                rrsb.append(stmrec);
            }

            // A single call reconciles the selected groups, plus the balancing journal when one
            // was saved.
            zalrotroAPI.reconcile(rrsb.toString());

            updateReport();
            handleSuccess("Reconciliation saved");
        } catch (Exception e) {
            handleError(e);
        }

    }
}
