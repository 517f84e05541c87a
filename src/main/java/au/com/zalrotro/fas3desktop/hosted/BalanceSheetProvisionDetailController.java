/*
 * Shows transaction lines for a balance-sheet provision, grouped and sorted by provision
 * reconciliation number, with a division filter and a bulk division value added to the inherited
 * filters. From this view a user can split lines, reconcile the selected groups, or reconcile them
 * against a typed statement balance. loadReport fetches the lines through the API and records the
 * filters used. The navigation methods and the PDF heading later reuse those recorded filters.
 * updateSelectedAmount turns the current selection into totals, which updateTotalLabel displays
 * and postStatementReconcilation checks against the statement balance. setFromDate turns a from/to
 * pair into a whole-month count held in displayMonths, and getFromDate turns that count back into
 * a start date.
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
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * Builds on the income and expenditure provision screen and overrides its date defaults, FXML
 * prefix, report loading, selection totals and editor navigation for balance-sheet provisions.
 */
public class BalanceSheetProvisionDetailController extends IncomeAndExpenditureProvisionDetailController {

    /**
     * Division records filled by loadDivisionList. It stays null until then, and
     * displayDivisionList then offers empty combos.
     */
    protected List<Transaction> divisionList;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;
    @FXML
    protected ZalrotroLabelComboAutocomplete bulkDivisionIdentifier;
    /**
     * Division filter of the last loadReport call. It is forwarded to the sales, purchase and pay
     * slip editors and to the summary page, and is printed in the PDF heading.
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
     * Selection totals of group reconciliation amounts, counted once per reconciliation number,
     * sign-adjusted by multiplier and rounded to cents by updateSelectedAmount.
     */
    protected Double totalSelectedRecAmount = 0.0;
    /**
     * Must equal the entered statement balance, after rounding to cents, before
     * postStatementReconcilation will reconcile anything.
     */
    protected Double totalSelectedProvisionRecAmount = 0.0;
    /**
     * Source for division name lookups. While it is null, getDivisionNameOrId returns the
     * identifier unchanged.
     */
    protected ZalrotroTrnXBRL divisionXBRLConst;

    @Override
    protected String getBulkDivisionIdentifier() {
        // The bulk division control can be absent, so this returns null instead of dereferencing
        // it.
        if (bulkDivisionIdentifier == null) {
            return null;
        }
        return bulkDivisionIdentifier.getZalrotroElementValue();
    }

    @Override
    public void setupIncomeAndExpenditureTableSortOrder() {
        // Cell text depends on the sign of multiplier: a negative multiplier shows the credit form
        // of the line's reconciliation details and amount, any other value shows the plain form.
        reconciliationDetailsAndAmountColumn.setCellFactory(
                new Callback<TableColumn<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine>, TableCell<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine>>() {
                    @Override
                    public TableCell call(TableColumn<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine> param) {

                        TableCell<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine> cell = new TableCell<Transaction.TransactionTransactionLine, Transaction.TransactionTransactionLine>() {

                            @Override
                            public void updateItem(final Transaction.TransactionTransactionLine item, boolean empty) {
                                super.updateItem(item, empty);
                                setGraphic(null);
                                // Table cells are reused across rows, so empty or null items must
                                // clear the text, or an earlier row's value would stay visible.
                                if (empty) {
                                    setText(null);
                                } else if (item == null) {
                                    setText(null);
                                } else {
                                    if (multiplier < 0) {
                                        setText(item.getProvisionReconciliationDetailsAndCreditAmount());
                                    } else {
                                        setText(item.getProvisionReconciliationDetailsAndAmount());
                                    }
                                }

                            }
                        };

                        return cell;
                    }
                });


        // Sorting this column compares provision reconciliation numbers, so lines in the same
        // group sit together.
        // The cell and the comparator both read the row's line itself.
        reconciliationDetailsAndAmountColumn.setCellValueFactory(c -> new ReadOnlyObjectWrapper<Object>(((TableColumn.CellDataFeatures) c).getValue()));
        reconciliationDetailsAndAmountColumn.setComparator(new Comparator<Transaction.TransactionTransactionLine>() {
            @Override
            public int compare(Transaction.TransactionTransactionLine ttl1, Transaction.TransactionTransactionLine ttl2) {
                return ttl1.compareProvisionReconciliationNumber(ttl2);
            }
        });

        // Rows with equal reconciliation numbers are further ordered by date and then by
        // counterparty, but only when both columns exist in the loaded FXML.
        if (counterpartyNameColumn != null && dateColumn != null) {
            incomeAndExpenditure.getSortOrder().setAll(reconciliationDetailsAndAmountColumn, dateColumn, counterpartyNameColumn);
        } else {
            incomeAndExpenditure.getSortOrder().setAll(reconciliationDetailsAndAmountColumn);
        }
    }

    @Override
    protected void displayFromToDates() {
        // Stays true unless a toDate parameter parses. In that case the parameters drive both
        // dates.
        boolean defaultTheDates = true;
        LocalDate fromDate = null;
        LocalDate toDate = null;

        if (params != null) {
            String fromDateStr = params.get("fromDate");
            String toDateStr = params.get("toDate");
            // A fromDate parameter without a toDate is ignored. An unparseable date is printed and
            // the code falls through to the defaults.
            if (toDateStr != null && (!toDateStr.isEmpty())) {
                try {
                    toDate = LocalDate.parse(toDateStr);

                    if (fromDateStr != null && (!fromDateStr.isEmpty())) {
                        fromDate = LocalDate.parse(fromDateStr);
                    } else {
                        // A from date one day after the to date serves as the no-start marker.
                        // setFromDate then blanks displayMonths instead of counting months.
                        fromDate = toDate.plusDays(1);
                    }
                    defaultTheDates = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        if (defaultTheDates) {
            // Without a business master file both dates stay null, so the filters are cleared.
            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if (bmf != null) {
                toDate = bmf.getLedgerEndDateAsDate();
                if (toDate == null) {
                    toDate = LocalDate.now();
                }
                fromDate = toDate.plusDays(1);
            }
        }

        // setFromDate can move the start back to the first of its month, and it updates
        // displayMonths to match.
        setFromDate(fromDate, toDate);

        filterToDate.setLocalDate(toDate);
    }

    @Override
    protected String getFXMLPrefix() {
        return "BalanceSheet";
    }

    @Override
    protected void setBulkValues(Transaction saveTransaction, TransactionLine saveTransactionLine, boolean calcall) throws Exception {
        // A blank bulk field leaves the matching value on the transaction or line as it was.
        // Counterparty and division go to the transaction, account and provision to the line.
        String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
        String ai = bulkAccountIdentifier.getZalrotroElementValue();
        String pi = bulkProvisionIdentifier.getZalrotroElementValue();
        String di = bulkDivisionIdentifier.getZalrotroElementValue();

        // Throws only when all four bulk fields are blank and calcall is false. With calcall set,
        // the save continues even when nothing is applied.
        if ((!(ci != null && (!ci.isEmpty()) || (ai != null && (!ai.isEmpty())) || (pi != null && (!pi.isEmpty())) || (di != null && (!di.isEmpty()))))  && !calcall) {
            throw new Exception("Error you have not selected any values to apply");
        }

        if (ci != null && (!ci.isEmpty())) saveTransaction.setCounterpartyIdentifier(ci);
        if (di != null && (!di.isEmpty())) saveTransaction.setDivisionIdentifier(di);
        if (ai != null && (!ai.isEmpty())) saveTransactionLine.setAccountIdentifier(ai);
        if (pi != null && (!pi.isEmpty())) saveTransactionLine.setProvisionIdentifier(pi);

    }

    @Override
    public void loadDivisionList() throws Exception {
        // The division constant comes from the scene controller's API, so it must be present
        // first.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        divisionXBRLConst = zalrotroAPI.getZalrotroTrnXBRLDivisionConst();
        // When the API returns no division constant, divisionList keeps whatever it held before.
        if (divisionXBRLConst != null) {
            divisionList = divisionXBRLConst.getTransactionArrayList();
        }

    }

    @Override
    public void displayDivisionList() {
        // The current filter choice is read before setItems replaces the items and written back
        // afterwards, so reloading divisions keeps the selection.
        String currentval = filterDivisionIdentifier.getZalrotroElementValue();
        HashMap<String, Transaction> divisionMap = new HashMap<>();
        ObservableList<Pair<String, String>> divisionIdValues = FXCollections.observableArrayList();
        if (divisionList != null) {
            for (Transaction t : divisionList) {
                String id = t.getDivisionIdentifier();
                // Entries with a null or blank identifier are left out. Each kept entry pairs the
                // identifier with its display name.
                if (id != null && (!id.isEmpty())) {
                    divisionMap.put(id, t);
                    divisionIdValues.add(new Pair<>(id, t.getDivisionName()));
                }
            }
        }

        filterDivisionIdentifier.setItems(divisionIdValues);
        filterDivisionIdentifier.setZalrotroElementValue(currentval);

        // The bulk combo keeps its chosen id across the item swap in the same way. Both combos are
        // given the same list object.
        String bulkId = bulkDivisionIdentifier.getZalrotroElementValue();
        bulkDivisionIdentifier.setItems(divisionIdValues);
        bulkDivisionIdentifier.setComboId(bulkId);
    }

    /**
     * Returns null only for a null or empty identifier. Whenever the constant, the division record
     * or its name is missing, it falls back to the identifier itself.
     */
    protected String getDivisionNameOrId(String divisionIdentifier) {
        if (divisionIdentifier == null || (divisionIdentifier.isEmpty())) {
            return null;
        }

        if (divisionXBRLConst == null) {
            return divisionIdentifier;
        }

        Transaction t = divisionXBRLConst.getDivisionTransaction(divisionIdentifier);
        if (t == null) {
            return divisionIdentifier;
        }

        String result = t.getDivisionName();
        if (result == null || (result.isEmpty())) {
            return divisionIdentifier;
        }

        return result;
    }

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
     * Same as the single-provision form, but the API is queried for a set of provision
     * identifiers.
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
        super.disableFilters();
        filterDivisionIdentifier.disableZalrotroXBRL();
    }

    @Override
    protected void enableFilters() {
        super.enableFilters();
        filterDivisionIdentifier.enableZalrotroXBRL();
    }

    @Override
    protected String getFilterDivisionIdentifier() {
        return filterDivisionIdentifier.getZalrotroElementValue();
    }

    @Override
    public void setFromDate(LocalDate fromDate, LocalDate endDate) {
        // A missing start, or a start after the end such as the no-start marker, blanks the month
        // count and shows the raw from date.
        if (fromDate == null || fromDate.isAfter(endDate)) {
            if (displayMonths != null) {
                displayMonths.setZalrotroElementValue("");
            }
            if (filterFromDate != null) {
                filterFromDate.setLocalDate(fromDate);
            }
        } else {
            // Example: a start on the 15th of March and an end on the 31st of May of the same year
            // give 0*12 + 5 - 3 + 1 = 3 months.
            int months = ((endDate.getYear() - fromDate.getYear()) * 12) + endDate.getMonthValue() - fromDate.getMonthValue() + 1;
            // For that example, the end minus two months is the 31st of March, and the next line
            // moves it to the 1st, so the range covers whole months.
            fromDate = endDate.minusMonths(months - 1);
            fromDate = fromDate.withDayOfMonth(1);
            if (displayMonths != null) {
                displayMonths.setZalrotroElementValue("" + months);
            }
            if (filterFromDate != null) {
                filterFromDate.setLocalDate(fromDate);
            }
        }
    }

    @Override
    protected LocalDate getFromDate(LocalDate maxDate) {
        if (maxDate == null) {
            return null;
        }
        String dmStr = displayMonths.getZalrotroElementValue();
        Integer dm = 0;
        if (dmStr != null && (!dmStr.isEmpty())) {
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
        // A count of 1, or a negative count, gives the first of maxDate's own month.
        if (dm > 1) {
            return minDate.minusMonths(dm - 1);
        } else {
            return minDate;
        }

    }


    /**
     * Opens the general journal editor with the recorded filters so it can return to this report.
     * It forwards the provision identifier and the provision identifier set taken from this
     * screen's parameters.
     */
    protected void gotoGeneralJournalTransactionEdit(Transaction t) throws Exception {
        try {
            HashMap<String, String> params = new HashMap<>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterAccountIdentifier", lastAccountIdentifier);
            params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
            params.put("provisionIdentifierSet", this.params.get("provisionIdentifierSet"));
            params.put("searchText", lastSearchTextStr);

            sceneController.displayPage(getFXMLPrefix() + "TransactionGeneralJournal.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoEdit(Transaction t) {
        // A null transaction is reported and nothing opens.
        if (t == null) {
            handleError("Cannot edit transaction, as selected transaction is null");
            return;
        }
        try {
            String tt = t.getTransactionType();
            // General journals open this screen's own journal editor and return. Any other type,
            // or a failure while reading the type, falls through to the superclass routing.
            if (tt != null && tt.equals("general_journal")) {
                try {
                    gotoGeneralJournalTransactionEdit(t);
                } catch (Exception e) {
                    handleError(e);
                }
                return;
            }
        } catch (Exception e) {
            handleError(e);
        }
        super.gotoEdit(t);
    }

    @FXML
    protected void splitSelectedTransactions() {
        try {
            boolean hasselected = false;
            StringBuilder trsb = new StringBuilder();
            for (Transaction.TransactionTransactionLine ttl : incomeAndExpenditure.getSelectionModel().getSelectedItems()) {
                if (hasselected) {
                    trsb.append(",");
                }
                String tn = ttl.getTransactionNumber();
                if (tn != null && (!tn.isEmpty())) {
                    String tln = ttl.getLineNumber();
                    if (tln != null && (!tln.isEmpty())) {
                        trsb.append(tn + "|" + tln + "|" + tln);
                    } else {
                        trsb.append(tn);
                    }
                    hasselected = true;
                }
            }
            // A selection in which no row has a transaction number is reported as an error, and
            // nothing is sent to the API.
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


    @FXML
    protected void postReconcilation() {
        try {
            if (selectedRows == null || selectedRows.size() <= 0) {
                throw new Exception("Error, no transactions selected.");
            }
            StringBuilder rrsb = new StringBuilder();
            boolean hasselected = false;
            // A set, so a group with several selected lines is sent only once. The order of the
            // list follows the set, not the table.
            HashSet<String> recnos = new HashSet<String>();

            // Walks the full loaded list, not only the filtered rows, so selections hidden by a
            // filter are still included. selectedRows keys have the form
            // transactionNumber,lineNumber.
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

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.reconcile(rrsb.toString());

            updateReport();
            handleSuccess("Reconciliation saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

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

            // Both sides are rounded to cents before equals, which removes floating-point noise.
            // For example, 100.004 and 99.996 both become 100.0.
            bb = (double) Math.round(bb * 100) / 100;
            totalSelectedProvisionRecAmount = (double) Math.round(totalSelectedProvisionRecAmount * 100) / 100;

            if (totalSelectedProvisionRecAmount == null || (!totalSelectedProvisionRecAmount.equals(bb))) {
                throw new Exception("Error, selected transactions do not equal statement balance. Statement = " + bb + " , selected = " + totalSelectedProvisionRecAmount);
            }

            // A provision is needed because both journal lines are tagged with its identifier.
            if (provision == null) {
                throw new Exception("Error, provision is not set.");
            }

            String pi = provision.getProvisionIdentifier();
            if (pi == null || pi.isEmpty()) {
                throw new Exception("Error, provision identifier is not set.");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // A non-zero statement balance is carried over via a posted journal whose reconciliation joins the group
            if (!totalSelectedProvisionRecAmount.equals(0.0)) {
                // The balancing journal is built in a new, separate document holding one
                // transaction of two lines that cancel each other out.
                ZalrotroTrnXBRL stmx = new ZalrotroTrnXBRL();
                stmx.initBusiness();


                Transaction rect = stmx.addBlankTransaction();
                // The journal is dated at the last report's to date, so a report must have been
                // loaded first.
                if (lastToDate == null) {
                    throw new Exception("Error, no date set. Select a date first.");
                }
                rect.setTransactionDate(lastToDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
                rect.setTransactionType("general_journal");
                rect.setTransactionStatus("posted");

                String desc = statement_description.getZalrotroElementValue();
                // A blank description falls back to a fixed text, which is also used in the
                // closing line's comment.
                if (desc == null || (desc.isEmpty())) {
                    desc = "Statement balance";
                }

                // With a balance of 250 and a multiplier of 1, this first line carries -250 as
                // amount and provision amount, and the second line carries 250.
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

                // The save result is walked down to its first transaction and that transaction's
                // first line. Any missing level stops the process before anything is reconciled.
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

                TransactionLine saveTl = saveT.getFirstTransactionLine();
                if (saveTl == null) {
                    throw new Exception("Error, unable to save statement balance transaction line.");
                }

                // The reconciliation number read from the saved first line is appended, so the
                // journal is reconciled in the same call as the selected groups.
                String stmrec = saveTl.getProvisionReconciliationNumber();
                if (stmrec == null || (stmrec.isEmpty())) {
                    throw new Exception("Error, unable to get reconciliation reference for saved statement balance.");
                }

                rrsb.append(",");
                rrsb.append(stmrec);
            }

            // With a zero balance no journal is posted, and only the selected groups are
            // reconciled.
            zalrotroAPI.reconcile(rrsb.toString());

            updateReport();
            handleSuccess("Reconciliation saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void gotoIncomeAndExpenditure() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("filterAccountIdentifier", lastAccountIdentifier);
            params.put("searchText", lastSearchTextStr);

            if (this.params != null) {
                params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
                String transactionNumber = this.params.get("transactionNumber");
                if (transactionNumber != null && (!transactionNumber.isEmpty())) {
                    params.put("transactionNumber", transactionNumber);
                }
            }

            sceneController.displayPage(getFXMLPrefix() + ".fxml", params);

        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoSalesTransactionEdit(Transaction t) throws Exception {
        try {
            HashMap<String, String> params = new HashMap<>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("filterAccountIdentifier", lastAccountIdentifier);
            if (this.params != null) {
                params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
            }
            params.put("searchText", lastSearchTextStr);

            sceneController.displayPage(getFXMLPrefix() + "TransactionSales.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoPurchaseTransactionEdit(Transaction t) throws Exception {
        try {
            HashMap<String, String> params = new HashMap<>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("filterAccountIdentifier", lastAccountIdentifier);
            params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
            params.put("searchText", lastSearchTextStr);

            sceneController.displayPage(getFXMLPrefix() + "TransactionPurchases.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoPaySlipTransactionEdit(Transaction t) throws Exception {
        try {
            if (t == null) {
                throw new Exception("Error, for goto pay slip, transaction is required");
            }
            String batchIdentifier = t.getBatchIdentifier();
            if (batchIdentifier == null || (batchIdentifier.isEmpty())) {
                throw new Exception("Error, for goto pay slip, batch identifier is required");
            }
            // Stays true, which selects the STP2 editor, unless the batch record is found with a
            // type other than STP2. A missing batch or batch transaction therefore still leads to
            // the STP2 editor.
            boolean stp2 = true;
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
            if (batchXBRL != null) {
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
                if (bt != null) {
                    String batchType = bt.getBatchType();
                    if (batchType == null || (batchType.isEmpty()) || (!batchType.equals("STP2"))) {
                        stp2 = false;
                    }
                }
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("transactionNumber", t.getTransactionNumber());
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("filterAccountIdentifier", lastAccountIdentifier);
            params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
            params.put("searchText", lastSearchTextStr);

            if (stp2) {
                sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlipSTP2.fxml", params);
            } else {
                sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlip.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void displayParams() {
        super.displayParams();
        if (params != null) {
            filterDivisionIdentifier.setZalrotroElementValue(params.get("divisionIdentifier"));
        } else {
            filterDivisionIdentifier.setZalrotroElementValue(null);
        }
    }

    @Override
    protected void updateSelectedAmount() {
        if (suspendSelectionChange) {
            return;
        }
        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalRecAmount = 0.0;
        Double totalProvisionRecAmount = 0.0;

        boolean hasselected = false;
        boolean selection_visible = true;
        HashMap<String, Double> workings = new HashMap<>();
        HashMap<String, Double> pworkings = new HashMap<>();
        if (selectedRows != null) {
            for (Transaction.TransactionTransactionLine ttl : transactionLineObservableList) {
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if (selectedRows.contains(key)) {
                    totalAmount = addDouble(totalAmount, ttl.getDebitNetAmount());
                    totalProvisionAmount = addDouble(totalProvisionAmount, ttl.getDebitProvisionAmount());
                    hasselected = true;

                    // A selected line that is missing from filteredItems means part of the
                    // selection is hidden, which the total label then reports.
                    if (!filteredItems.contains(ttl)) {
                        selection_visible = false;
                    }
                    // Keyed by reconciliation number, so two selected lines of one group with a
                    // group amount of 40 add 40, not 80.
                    workings.put(ttl.getReconciliationNumber(), ttl.getReconciliationAmount());
                    pworkings.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
                }
            }
        }
        for (Double d : workings.values()) {
            totalRecAmount = addDouble(totalRecAmount, d);
        }
        for (Double d : pworkings.values()) {
            totalProvisionRecAmount = addDouble(totalProvisionRecAmount, d);
        }
        if (hasselected) {
            // multiplier sets the display sign and each total is rounded to cents. For example, a
            // sum of 12.346 with a multiplier of -1 becomes -12.35.
            totalSelectedAmount = Math.round(multiplier * totalAmount * 100.0) / 100.0;
            totalSelectedProvisionAmount = Math.round(multiplier * totalProvisionAmount * 100.0) / 100.0;
            totalSelectedRecAmount = Math.round(multiplier * totalRecAmount * 100.0) / 100.0;
            totalSelectedProvisionRecAmount = Math.round(multiplier * totalProvisionRecAmount * 100.0) / 100.0;
            // The count includes selected rows hidden by the filter.
            totalSelectedCount = selectedRows.size();
            this.selection_visible = selection_visible;
            updateTotalLabel();
        } else {
            totalSelectedAmount = 0.0;
            totalSelectedProvisionAmount = 0.0;
            totalSelectedRecAmount = 0.0;
            totalSelectedProvisionRecAmount = 0.0;
            totalSelectedCount = 0;
            this.selection_visible = selection_visible;
            updateTotalLabel();
        }
    }

    @Override
    protected void updateTotalLabel() {

        if (total_label == null) {
            return;
        }

        if (totalSelectedCount == 0) {
            total_label.setText("Total displayed tax amount: " + amountFormat.format(totalProvisionAmount) + ", total gross: " + amountFormat.format(totalAmount)
                    + ", net amount: " + amountFormat.format(totalAmount - totalProvisionAmount) + ", total quantity " + quantityFormat.format(totalQuantity) + ", No transactions/transaction lines selected");
        } else {
            if (selection_visible) {
                total_label.setText("Total displayed tax amount: " + amountFormat.format(totalProvisionAmount) + ", total gross: " + amountFormat.format(totalAmount)
                        + ", net amount: " + amountFormat.format(totalAmount - totalProvisionAmount) + ", total quantity " + quantityFormat.format(totalQuantity) + ", Total selected tax amount: " + amountFormat.format(totalSelectedProvisionAmount)
                        + " (rec group: " + amountFormat.format(totalSelectedProvisionRecAmount) + ")");
            } else {
                total_label.setText("Total displayed tax amount: " + amountFormat.format(totalProvisionAmount) + ", total gross: " + amountFormat.format(totalAmount)
                        + ", net amount: " + amountFormat.format(totalAmount - totalProvisionAmount) + ", total quantity " + quantityFormat.format(totalQuantity) + ", Total selected tax amount: " + amountFormat.format(totalSelectedProvisionAmount)
                        + " (rec group: " + amountFormat.format(totalSelectedProvisionRecAmount) + ") (some selections are filtered out)");
            }
        }

    }

    @Override
    protected String getReportName() {
        if (params != null) {
            String reportName = params.get("reportName");
            if (reportName != null && (!reportName.isEmpty())) {
                return reportName;
            }
        }
        if (provision != null) {
            return provision.getProvisionName() + " - reconciliation";
        }
        return "Tax code reconciliation report";
    }

    @Override
    protected String getPdfHeading() {
        String result = getPdfReportName() + " " + business.getBusinessLegalName();
        if (lastDivisionIdentifier != null && (!lastDivisionIdentifier.isEmpty())) {
            result = result + ", division: " + getDivisionNameOrId(lastDivisionIdentifier);
        }
        if (lastFromDate != null) {
            result = result + ", from: " + displayDateFormatter.format(lastFromDate);
        }
        if (lastToDate != null) {
            result = result + ", as at: " + displayDateFormatter.format(lastToDate);
        }
        if (lastSearchTextStr != null && (!lastSearchTextStr.isEmpty())) {
            result = result + ", filter: " + lastSearchTextStr;
        }
        if (lastCounterpartyIdentifier != null && (!lastCounterpartyIdentifier.isEmpty())) {
            result = result + ", counterparty: " + getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
        }
        if (lastAccountIdentifier != null && (!lastAccountIdentifier.isEmpty())) {
            result = result + ", account: " + getAccountNameOrId(lastAccountIdentifier);
        }

        return result;
    }


}
