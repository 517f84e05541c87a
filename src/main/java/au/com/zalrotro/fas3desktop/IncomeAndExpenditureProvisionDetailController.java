/*
 * Builds a report of the transaction lines booked against one provision, narrowed by date range,
 * counterparty, account, division, job and search text, and exports the filtered rows to PDF or
 * CSV. loadPageSetKeyField must run first: it resolves the provision that setMultiplier,
 * getReportName and updateReportNonUser read. updateReportNonUser reads every filter control on
 * the JavaFX thread, runs loadReport on a worker thread, and hands display and error reporting
 * back through Platform.runLater. loadReport records the filters it used in the last* fields, and
 * each navigation method copies them into the parameter map of the page it opens. The PDF and CSV
 * exports walk filteredItems and pass each amount and quantity through multiplierAmount, whose
 * sign comes from setMultiplier.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * Specialises the inherited account detail report so that the fixed key is a provision and the
 * account becomes a free filter.
 */
public class IncomeAndExpenditureProvisionDetailController extends IncomeAndExpenditureAccountDetailController {

    /**
     * Raw-typed column whose cells are filled by the factory set in initialize; its header text
     * also heads the last CSV column.
     */
    @FXML protected TableColumn accountNameColumn;

    /**
     * Resolved by loadPageSetKeyField; null until then, and updateReportNonUser and setMultiplier
     * depend on it.
     */
    protected Provision provision;
    /**
     * Written only by loadReport after a successful API call, and sent as the
     * filterAccountIdentifier parameter by each goto method.
     */
    protected String lastAccountIdentifier;


    @FXML protected Label provisionNameLink;
    /**
     * Items come from displayAccountList; displayPageE restores its value from the incoming page
     * parameters.
     */
    @FXML protected ZalrotroLabelComboAutocomplete filterAccountIdentifier;

    /**
     * Stays null unless the page was opened with a provisionIdentifierSet parameter; when
     * non-null, updateReportNonUser calls the set overload of loadReport.
     */
    protected Set<String> provisionIdentifierSet;

    @Override
    public void gotoIncomeAndExpenditure() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterAccountIdentifier", lastAccountIdentifier);
            params.put("searchText", lastSearchTextStr);
            // The provision and transaction number come from this page's own parameters; a missing
            // or empty transaction number is left out of the map.
            if (this.params != null) {
                params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
                String transactionNumber = this.params.get("transactionNumber");
                if (transactionNumber != null && !transactionNumber.isEmpty())
                    params.put("transactionNumber", transactionNumber);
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
            if (t == null) throw new Exception("Error, for goto pay slip, transaction is required");
            String batchIdentifier = t.getBatchIdentifier();
            if (batchIdentifier == null || batchIdentifier.isEmpty())
                throw new Exception("Error, for goto pay slip, batch identifier is required");
            // Starts as true and is cleared only when the batch and its batch transaction are both
            // found and its type is not exactly "STP2". If no batch is found, the STP2 page opens;
            // a type of "" opens the plain page.
            boolean stp2 = true;
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
            if (batchXBRL != null) {
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
                if (bt != null) {
                    String batchType = bt.getBatchType();
                    // equals alone would reject null-free non-matches; the null check must come
                    // first so a null batch type does not throw.
                    if (batchType == null || batchType.isEmpty() || !batchType.equals("STP2"))
                        stp2 = false;
                }
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("transactionNumber", t.getTransactionNumber());
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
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
    public void initialize() {
        // The inherited setup runs first; the account column factory below then replaces any
        // factory it installed.
        super.initialize();

        if (accountNameColumn != null) {
            // The cell ignores the item value it is given and instead resolves an account name
            // from the row's account identifier.
            accountNameColumn.setCellFactory(
                    new Callback<TableColumn<Transaction.TransactionTransactionLine, Account>, TableCell< Transaction.TransactionTransactionLine, Account>>() {
                        @Override
                        public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Account> param) {
                            TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell< Transaction.TransactionTransactionLine, String>() {

                                @Override
                                public void updateItem(String item, boolean empty) {
                                    super.updateItem(item, empty);
                                    setGraphic(null);
                                    if (empty) {
                                        setText(null);
                                    } else {
                                        // Reads the row's line object directly from the table
                                        // items by index, since the column's cell value is not
                                        // used.
                                        Transaction.TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                        String id = ttl.getAccountIdentifier();
                                        boolean isset = false;
                                        if (id != null) {
                                            try {
                                                // The account lookup uses accountXBRLConst, so names
                                                // appear only after loadAccountList has run.
                                                Transaction ct = getAccountTransaction(id);
                                                if (ct != null) {
                                                    setText(ct.getAccountName());
                                                    isset = true;
                                                }
                                            } catch (Exception e) {
                                                // A failed lookup is logged and the cell falls back
                                                // to empty text through the isset check below.
                                                e.printStackTrace();
                                            }
                                        }
                                        // a line with no account (a tax line) shows no account name
                                        if (!isset) {
                                            setText(null);
                                        }
                                    }
                                }
                            };
                            return cell;
                        }
                    });
        }

    }


    @Override
    protected void setMultiplier() {
        multiplier = 1;
        if (provision != null) {
            String classification = provision.getProvisionClassificationReference();
            if (classification != null && (classification.equals("income") || classification.equals("netincome") || classification.equals("totalincome") ||
                    classification.equals("equity") || classification.equals("totalequity")))
                multiplier = -1;
        }
    }

    @Override
    public void loadAccountList() throws Exception {
        if (sceneController == null) throw new Exception("Scene controller is required");
        accountList = null;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        accountXBRLConst = zalrotroAPI.getZalrotroTrnXBRLAccount();
        if (accountXBRLConst != null) {
            accountList = accountXBRLConst.getTransactionArrayList();
        }
    }

    @Override
    public Transaction getAccountTransaction(String accountIdentifier) {
        if (accountXBRLConst == null) return null;
        return accountXBRLConst.getAccountTransaction(accountIdentifier);
    }

    @Override
    public void displayAccountList() {
        String currentval = filterAccountIdentifier.getZalrotroElementValue();
        HashMap<String, Transaction> accountMap = new HashMap<>();
        ObservableList<Pair<String, String>> accountIdValues = FXCollections.observableArrayList();
        if (accountList != null) {
            for (Transaction t : accountList) {
                String id = t.getAccountIdentifier();
                if (id != null && !id.isEmpty()) {
                    accountMap.put(id, t);
                    accountIdValues.add(new Pair<>(id, t.getAccountName()));
                }
            }
        }
        filterAccountIdentifier.setItems(accountIdValues);
        filterAccountIdentifier.setZalrotroElementValue(currentval);

        String bulkId = bulkAccountIdentifier.getZalrotroElementValue();
        bulkAccountIdentifier.setItems(accountIdValues);
        bulkAccountIdentifier.setComboId(bulkId);
    }

    @Override
    public void loadProvisionList() throws Exception {
        if (sceneController == null) throw new Exception("Scene controller is required");
        provisionList = null;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        provisionXBRLConst = zalrotroAPI.getZalrotroTrnXBRLProvision();
        if (provisionXBRLConst != null) {
            provisionList = provisionXBRLConst.getTransactionArrayList();
        }
    }


    @Override
    public Transaction getProvisionTransaction(String provisionIdentifier) {
        if (provisionXBRLConst == null) return null;
        return provisionXBRLConst.getProvisionTransaction(provisionIdentifier);
    }

    @Override
    public void displayProvisionList() {
        HashMap<String, Transaction> provisionMap = new HashMap<>();
        ObservableList<Pair<String, String>> provisionIdValues = FXCollections.observableArrayList();
        if (provisionList != null) {
            for (Transaction t : provisionList) {
                String id = t.getProvisionIdentifier();
                if (id != null && !id.isEmpty()) {
                    provisionMap.put(id, t);
                    provisionIdValues.add(new Pair<>(id, t.getProvisionName()));
                }
            }
        }
        String bulkId = bulkProvisionIdentifier.getZalrotroElementValue();
        bulkProvisionIdentifier.setItems(provisionIdValues);
        bulkProvisionIdentifier.setComboId(bulkId);
    }


    @Override
    protected void loadReport(String provisionIdentifier, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        reportTransactionLines = zalrotroAPI.getTransactionLineListByProvision(provisionIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, accountIdentifier, divisionIdentifier, jobIdentifier);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastAccountIdentifier = accountIdentifier;
    }

    /**
     * Always throws; for a page keyed by a provision set, the message reaches handleError on the
     * JavaFX thread and no rows are loaded.
     */
    protected void loadReport(Set<String> provisionIdentifierSet, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        throw new Exception("Error, transactions by provision set not implemented for locally stored business files");
    }


    /**
     * Reads the live combo value; lastAccountIdentifier holds the value from the last completed
     * load.
     */
    protected String getFilterAccountIdentifier() {
        return filterAccountIdentifier.getZalrotroElementValue();
    }


    @Override
    protected void updateReportNonUser() {
        try {
            String provisionIdentifier = provision.getProvisionIdentifier();
            if (provisionIdentifier == null || provisionIdentifier.isEmpty())
                throw new Exception("Error provision identifier is not set");
            // Returns when the to-date control is disabled, before the filters are disabled or the
            // list is cleared, so the current rows stay visible.
            if (filterToDate.getDisableZalrotroXBRL()) return;
            disableFilters();
            // Cleared before loading so that earlier rows are not shown beside the new filter
            // values while the worker runs.
            transactionLineObservableList.clear();
            LocalDate toDate = filterToDate.getLocalDate();
            LocalDate fromDate = getFromDate(toDate);
            String counterpartyIdentifier = getFilterCounterpartyIdentifier();
            String divisionIdentifier = getFilterDivisionIdentifier();
            String jobIdentifier = getFilterJobIdentifier();
            String accountIdentifier = getFilterAccountIdentifier();
            String searchText = navbar.getSearchText();
            new Thread(() -> {
                try {
                    if (provisionIdentifierSet != null) {
                        loadReport(provisionIdentifierSet, searchText, fromDate, toDate, counterpartyIdentifier, accountIdentifier, divisionIdentifier, jobIdentifier);
                    } else {
                        loadReport(provisionIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, accountIdentifier, divisionIdentifier, jobIdentifier);
                    }
                    // displayReport and the success message are queued to the JavaFX thread.
                    // updateFilters then runs directly on the worker thread, after the display has
                    // been queued.
                    Platform.runLater(() -> {
                        try {
                            displayReport();
                            handleSuccess("Loaded");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });
                    updateFilters();
                } catch (Exception e1) {
                    Platform.runLater(() -> {
                        handleError(e1);
                    });
                } finally {
                    // Queued in finally, so the filters are enabled again after a successful load
                    // and after a failed one.
                    Platform.runLater(() -> {
                        enableFilters();
                    });
                }
            }).start();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * A non-empty reportName parameter takes precedence, then the provision's name; the fixed text
     * is used only when both are missing.
     */
    protected String getReportName() {
        if (params != null) {
            String reportName = params.get("reportName");
            if (reportName != null && !reportName.isEmpty()) {
                return reportName;
            }
        }
        if (provision != null) {
            return provision.getProvisionName();
        }
        return "Tax code transactions report";
    }

    @Override
    public void displayPageE() throws Exception {
        if (params != null) {
            filterAccountIdentifier.setZalrotroElementValue(params.get("filterAccountIdentifier"));
        } else {
            filterAccountIdentifier.setZalrotroElementValue(null);
        }
        super.displayPageE();
        if (provisionNameLink != null) {
            provisionNameLink.setText(getReportName());
        }
    }

    @Override
    public void loadPageSetKeyField(Map<String, String> params) throws Exception {
        provisionIdentifierSet = null;
        String provisionIdentifier = params.get("provisionIdentifier");
        if (provisionIdentifier == null || provisionIdentifier.isEmpty()) {
            provisionIdentifier = null;
            String pis = params.get("provisionIdentifierSet");
            if (pis == null || pis.isEmpty()) throw new Exception("Provision identifier is required");
            String piss[] = pis.split(",");
            if (piss == null || piss.length <= 0) throw new Exception("Provision identifier is required");
            provisionIdentifierSet = new HashSet<>();
            for (String p : piss) {
                if (provisionIdentifier == null)
                    provisionIdentifier = p;
                provisionIdentifierSet.add(p);
            }
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // Looked up through the API rather than the cached provision list, so this works before
        // loadProvisionList has run.
        Transaction at = zalrotroAPI.getProvisionTransaction(provisionIdentifier);
        if (at == null) throw new Exception("Tax code transaction not found");
        provision = at.getProvision();
        if (provision == null) throw new Exception("Tax code not found");
    }

    @Override
    protected void updateTotalLabel() {
        if (total_label == null) return;
        if (totalSelectedCount == 0) {
            total_label.setText("Total displayed tax amount: " + amountFormat.format(totalProvisionAmount) +
                    ", total gross: " + amountFormat.format(totalAmount) +
                    ", net amount: " + amountFormat.format(totalAmount.doubleValue() - totalProvisionAmount.doubleValue()) +
                    ", total quantity " + quantityFormat.format(totalQuantity) + ", No transactions/transaction lines selected");
            return;
        }

        if (selection_visible) {
            total_label.setText("Total displayed tax amount: " + amountFormat.format(totalProvisionAmount) +
                    ", total gross: " + amountFormat.format(totalAmount) +
                    ", net amount: " + amountFormat.format(totalAmount.doubleValue() - totalProvisionAmount.doubleValue()) +
                    ", total quantity " + quantityFormat.format(totalQuantity) + ", Total selected tax amount: " + amountFormat.format(totalSelectedProvisionAmount));
        } else {
            total_label.setText("Total displayed tax amount: " + amountFormat.format(totalProvisionAmount) +
                    ", total gross: " + amountFormat.format(totalAmount) +
                    ", net amount: " + amountFormat.format(totalAmount.doubleValue() - totalProvisionAmount.doubleValue()) +
                    ", total quantity " + quantityFormat.format(totalQuantity) + ", Total selected tax amount: " + amountFormat.format(totalSelectedProvisionAmount) + " (some selections are filtered out)");
        }

    }

    @Override
    protected String getPdfHeading() {
        return getReportName() + " " + business.getBusinessLegalName();
    }

    @Override
    protected String getPdfFileName() {
        return getReportName().replace(' ', '_') + "_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    @Override
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPageLandscape();
        gpw.setColumns(10);
        // Columns 0 and 1 span the full 266 mm for the title and filter lines. Columns 2 to 9 tile
        // the row from left to right: for example, column 2 starts at 20 with width 24 and ends at
        // 44, where column 3 begins.
        gpw.setColumnLeftPosAndWidthMM(0, 20, 266);
        gpw.setColumnLeftPosAndWidthMM(1, 20, 266);
        gpw.setColumnLeftPosAndWidthMM(2, 20, 24);
        gpw.setColumnLeftPosAndWidthMM(3, 44, 40);
        gpw.setColumnLeftPosAndWidthMM(4, 84, 50);
        gpw.setColumnLeftPosAndWidthMM(5, 134, 26);
        gpw.setColumnLeftPosAndWidthMM(6, 160, 20);
        gpw.setColumnLeftPosAndWidthMM(7, 180, 26);
        gpw.setColumnLeftPosAndWidthMM(8, 206, 20);
        gpw.setColumnLeftPosAndWidthMM(9, 228, 58);
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);

        // The title line prints the file-name form of the report name, with underscores, rather
        // than getPdfHeading.
        gpw.prepareString(0, getPdfFileName(), true);
        gpw.drawStrings(10.0);
        if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
            gpw.prepareString(1, "Filter: " + lastSearchTextStr, true);
            gpw.drawStrings(10.0);
        }
        drawPDFColumnHeadings(gpw);
        // Registered after the first headings are drawn, so each page the wrapper adds later
        // redraws the headings through newPDFPageAdded.
        gpw.setAddPageCallback(this);

        Double totalAmount = 0.0;
        Double totalNetAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;
        // A null date, an empty counterparty or a failed lookup leaves that cell blank for the
        // row; lookup exceptions are only logged.
        for (Transaction.TransactionTransactionLine ttl : filteredItems) {
            LocalDate d = ttl.getTransactionDateAsDate();
            if (d != null) {
                gpw.prepareString(2, displayDateFormatter.format(d), true);
            }
            String id;
            id = ttl.getCounterpartyIdentifier();
            if (id != null && !id.isEmpty()) {
                try {
                    Transaction ct = getCounterpartyTransaction(id);
                    if (ct != null) {
                        gpw.prepareString(3, ct.getCounterpartyLegalName(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            gpw.prepareString(4, ttl.getTransactionComment(), true);
            Double amt;

            // Each value goes through multiplierAmount, so the printed figures and totals follow
            // the provision's sign. A null result is neither printed nor added to its total.
            amt = multiplierAmount(ttl.getDebitProvisionAmount());
            if (amt != null) {
                totalProvisionAmount = addDouble(totalProvisionAmount, amt);
                gpw.prepareString(5, amountFormat.format(amt), true, "right");
            }
            Double qty;
            qty = multiplierAmount(ttl.getDebitQuantity());
            if (qty != null) {
                totalQuantity = addDouble(totalQuantity, qty);
                gpw.prepareString(6, quantityFormat.format(qty), true, "right");
            }
            amt = multiplierAmount(ttl.getDebitAmount());
            if (amt != null) {
                totalAmount = addDouble(totalAmount, amt);
                gpw.prepareString(7, amountFormat.format(amt), true, "right");
            }
            amt = multiplierAmount(ttl.getDebitNetAmount());
            if (amt != null) {
                totalNetAmount = addDouble(totalNetAmount, amt);
                gpw.prepareString(8, amountFormat.format(amt), true, "right");
            }

            id = ttl.getAccountIdentifier();
            if (id != null && !id.isEmpty()) {
                try {
                    Transaction pt = getAccountTransaction(id);
                    if (pt != null) {
                        gpw.prepareString(9, pt.getAccountName(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            gpw.drawStrings(2.0);
        }
        // The totals row is drawn with the summed columns switched to bold; the date column
        // carries the "Totals" caption.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.prepareString(2, "Totals", true);
        gpw.prepareString(5, amountFormat.format(totalProvisionAmount), true, "right");
        gpw.prepareString(6, quantityFormat.format(totalQuantity), true, "right");
        gpw.prepareString(7, amountFormat.format(totalAmount), true, "right");
        gpw.prepareString(8, amountFormat.format(totalNetAmount), true, "right");
        gpw.drawStrings();
        gpw.addFooter();
        // The user picks the output file; a null result aborts the export with an exception before
        // anything is saved.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) throw new Exception("Error, no output file selected");
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    @Override
    protected void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);
        gpw.prepareString(2, dateColumn.getText(), true);
        gpw.prepareString(3, counterpartyNameColumn.getText(), true);
        gpw.prepareString(4, detailCommentColumn.getText(), true);
        gpw.prepareString(5, provisionAmountColumn.getText(), true, "right");
        gpw.prepareString(6, quantityColumn.getText(), true, "right");
        gpw.prepareString(7, amountColumn.getText(), true, "right");
        gpw.prepareString(8, netAmountColumn.getText(), true, "right");
        gpw.prepareString(9, provisionNameColumn.getText(), true);
        gpw.drawStrings(2.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);
    }

    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }


    @Override
    public void pdfCurrentPage() {
        try {
            pdfCurrentPage(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void csvCurrentPage() {
        try {
            String title = getPdfFileName();
            if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
                title += "_Filter_" + lastSearchTextStr;
            }
            String saveFileName = sceneController.fileSafeString(title) + ".csv";
            File file = sceneController.writeOpenCsvFile(saveFileName);
            // The writer is flushed and closed in finally, so the file is closed even if a row
            // fails; it is opened on the desktop only after that.
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // One array is reused for every row, so each cell must be set on every pass.
                String nextLine[] = new String[8];

                nextLine[0] = dateColumn.getText();
                nextLine[1] = counterpartyNameColumn.getText();
                nextLine[2] = detailCommentColumn.getText();
                nextLine[3] = provisionAmountColumn.getText();
                nextLine[4] = quantityColumn.getText();
                nextLine[5] = amountColumn.getText();
                nextLine[6] = netAmountColumn.getText();
                nextLine[7] = accountNameColumn.getText();

                w.writeNext(nextLine);

                for (Transaction.TransactionTransactionLine ttl : filteredItems) {
                    nextLine[0] = ttl.getTransactionDate();
                    // Reset before the lookup; otherwise a row with no counterparty would carry
                    // over the previous row's name.
                    nextLine[1] = "";
                    String id;
                    id = ttl.getCounterpartyIdentifier();
                    if (id != null && !id.isEmpty()) {
                        try {
                            Transaction ct = getCounterpartyTransaction(id);
                            if (ct != null) {
                                nextLine[1] = ct.getCounterpartyLegalName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    nextLine[2] = ttl.getTransactionComment();
                    Double amt;

                    amt = multiplierAmount(ttl.getDebitProvisionAmount());
                    if (amt != null) {
                        nextLine[3] = "" + amt;
                    } else
                        nextLine[3] = "";
                    Double qty;
                    qty = multiplierAmount(ttl.getDebitQuantity());
                    if (qty != null) {
                        nextLine[4] = "" + qty;
                    } else
                        nextLine[4] = "";
                    amt = multiplierAmount(ttl.getDebitAmount());
                    if (amt != null) {
                        nextLine[5] = "" + amt;
                    } else
                        nextLine[5] = "";
                    amt = multiplierAmount(ttl.getDebitNetAmount());
                    if (amt != null) {
                        nextLine[6] = "" + amt;
                    } else
                        nextLine[6] = "";

                    // Reset for the same reason as the counterparty cell, because the account
                    // lookup may leave it unset.
                    nextLine[7] = "";

                    id = ttl.getAccountIdentifier();
                    if (id != null && !id.isEmpty()) {
                        try {
                            Transaction pt = getAccountTransaction(id);
                            if (pt != null) {
                                nextLine[7] = pt.getAccountName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    w.writeNext(nextLine);
                }
            } finally {
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch (Exception e) {
        }
    }


}
