/*
 * Builds and shows an income and expenditure report for the current business. loadPage fetches the
 * business, counterparties, provisions and accounts. updateReport reads the date, counterparty and
 * provision filters and fetches account and provision totals on a background thread.
 * buildReportLineHashMap, addTotalLines and a fixed-order sort turn those totals into ReportLine
 * rows, which go to the table on the FX thread. Double-clicks and links open account, provision,
 * inventory or transaction pages, and each carries the last used filters in a parameter map. The
 * rows last shown can also be exported as PDF or CSV, in table order.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;
import javafx.util.Pair;

/**
 * The controller is also the PDF wrapper's new-page callback, so every page added while the report
 * is drawn gets the column headings again through newPDFPageAdded.
 */
public class IncomeAndExpenditureController extends ZalrotroAbstractController
        implements ZalrotroPDFWrapperNewPageCallback {
    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    @FXML
    protected TableView incomeAndExpenditure;
    @FXML
    protected TableColumn nameColumn;
    @FXML
    protected TableColumn netColumn;
    @FXML
    protected TableColumn quantityColumn;
    @FXML
    protected TableColumn grossColumn;
    @FXML
    protected TableColumn provisionAmountsColumn;
    @FXML
    protected ZalrotroLabelDate filterFromDate;
    @FXML
    protected ZalrotroLabelDate filterToDate;
    /**
     * searchForText reads this: when it is null or holds no transactions, that method returns
     * false.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
    /**
     * displayReport sets this as a wrapper over reportLines, and the table, the PDF export and the
     * CSV export all read it. Exports therefore follow the sorted table order and only hold what
     * was last displayed.
     */
    protected ObservableList<ReportLine> reportLineObservableList;

    protected String pattern = "dd MMM yyyy";
    protected String csvpattern = "yyyy-MM-dd";
    protected DateTimeFormatter displayDateFormatter;
    protected DateTimeFormatter csvDateFormatter;
    protected Business business;
    protected DecimalFormat amountFormat;
    protected DecimalFormat quantityFormat;
    protected DecimalFormat csvAmountFormat;
    /**
     * loadCounterpartyList fills this, either from loadPage or on the updateFilters background
     * thread, and displayCounterpartyList later reads it on the FX thread.
     */
    protected List<Transaction> counterpartyList;
    /**
     * loadProvisionList resets and refills this, and displayProvisionList turns it into the
     * provision filter choices.
     */
    protected List<Transaction> provisionList;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterProvisionIdentifier;
    @FXML
    protected Label transactionsPrefix;
    @FXML
    protected Hyperlink transactionsLink;
    @FXML
    protected Label transactionEditPrefix;
    @FXML
    protected Hyperlink transactionEditLink;
    @FXML
    protected Label accountTypePrefix;
    @FXML
    protected Hyperlink accountTypeLink;

    /**
     * These five values are the filters of the last successful load. loadReport sets them only
     * after the totals have been fetched and the lines built, so a failed load keeps the previous
     * values. The goto methods copy them into the next page's parameters so that page opens with
     * the same filters.
     */
    protected String lastSearchTextStr;
    protected LocalDate lastFromDate;
    protected LocalDate lastToDate;
    protected String lastCounterpartyIdentifier;
    protected String lastProvisionIdentifier;

    /**
     * getAccount looks up accounts in accountXBRL, and buildReportLineHashMap uses getAccount to
     * classify each transaction line. provisionXBRL backs getProvision and getProvisionName in the
     * same way.
     */
    protected ZalrotroTrnXBRL accountXBRL;
    protected ZalrotroTrnXBRL provisionXBRL;
    /**
     * loadReport builds this on the background thread, and displayReport later wraps it on the FX
     * thread.
     */
    protected ArrayList<ReportLine> reportLines;

    /**
     * Installs a row factory that marks header and total rows with the "totalRow" style class and
     * turns a double-click on a row into navigation to the matching detail page.
     */
    public void setupIncomeAndExpenditureTable() {
        incomeAndExpenditure.setRowFactory(tv -> {
            TableRow<ReportLine> row = new TableRow<ReportLine>() {
                @Override
                protected final void updateItem(ReportLine reportLine, boolean empty) {
                    // The base updateItem must run first so the row's item and empty state are
                    // current before the style is chosen.
                    super.updateItem(reportLine, empty);
                    // Table rows are reused for different items as the table scrolls. The style
                    // class is therefore cleared on every update before it is decided again;
                    // otherwise a total row's style would stay on a plain line drawn into the same
                    // row later.
                    getStyleClass().removeAll("totalRow");
                    if (reportLine != null) {
                        String rc = reportLine.getClassification();

                        // These classifications are the top-level headers and totals that
                        // addTotalLines creates, such as "totalincome" or "netcashpaid".
                        if (rc != null && (rc.equals("incomeheader") || rc.equals("totalincome")
                                || rc.equals("expenseheader") || rc.equals("totalexpense") || rc.equals("netincome")
                                || rc.equals("totalasset") || rc.equals("totalliability") || rc.equals("totalequity")
                                || rc.equals("totalequityincrease") || rc.equals("totaldistribution")
                                || rc.equals("assetheader") || rc.equals("liabilityheader") || rc.equals("equityheader")
                                || rc.equals("netcashpaid") || rc.equals("distributionheader"))) {
                            getStyleClass().add("totalRow");
                        } else if (rc != null && rc.equals("expense")) {
                            String subrc = reportLine.getSubClassification();

                            if (subrc != null && (subrc.equals("earningsheader") || subrc.equals("earningstotal")
                                    || subrc.equals("timeheader") || subrc.equals("timetotal")
                                    || subrc.equals("taxtotal") || subrc.equals("taxheader")
                                    || subrc.equals("deductiontotal") || subrc.equals("deductionheader")
                                    || subrc.equals("leaveheader") || subrc.equals("leavetotal")
                                    || subrc.equals("otherheader") || subrc.equals("othertotal"))) {
                                getStyleClass().add("totalRow");
                            }
                        } else {
                            getStyleClass().remove("totalRow");
                        }
                    }
                }
            };
            row.setOnMouseClicked(event -> {
                // Only a double-click on a row that holds an item navigates; single clicks only
                // select.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ReportLine reportItem = row.getItem();

                    if (reportItem != null) {
                        // The aggregate inventory-related rows are compared by identity with the
                        // fields set in buildReportLineHashMap. They are built without an Account,
                        // so they have no account identifier, and they open their own pages
                        // instead of an account detail page.
                        if (reportItem == cogsrl) {
                            gotoCostOfGoodsSold();
                        } else if (reportItem == gsrl) {
                            gotoGoodsSold();
                        } else if (reportItem == inventoryrl) {
                            gotoInventory();
                        } else {
                            // Account rows take priority. Rows without an account fall back to
                            // getProvisionIdentifier, which gives a value only for a row built
                            // with a provision or one holding exactly one provision line. Header
                            // and total rows usually give neither, so nothing happens for them.
                            String ai = reportItem.getAccountIdentifier();

                            if (ai != null && !ai.isEmpty()) {
                                gotoIncomeAndExpenditureAccountDetail(ai);
                            } else {
                                String pi = reportItem.getProvisionIdentifier();

                                if (pi != null && !pi.isEmpty()) {
                                    gotoIncomeAndExpenditureProvisionDetail(pi);
                                }
                            }
                        }
                    }
                }
            });

            return row;
        });
    }

    /**
     * Every page name is built from this prefix: for example "IncomeAndExpenditure" +
     * "AccountDetail.fxml" gives "IncomeAndExpenditureAccountDetail.fxml". A subclass can override
     * it to reuse all the navigation below with its own pages.
     */
    protected String getFXMLPrefix() {
        return "IncomeAndExpenditure";
    }

    /**
     * Opens the account detail page with the last used filters. Any exception, including the one
     * for a missing account, goes to handleError, so the caller never sees it.
     */
    public void gotoIncomeAndExpenditureAccountDetail(String ai) {
        try {
            if (ai == null || ai.isEmpty()) {
                throw new Exception("Error, account not selected");
            }

            HashMap<String, String> params = new HashMap<String, String>();

            if (this.params != null) {
                // Preserved parameters...

                String paramsai = this.params.get("accountIdentifier");

                // A transaction selection is carried over only when the page is asked to show the
                // same account it came from. Returning to that account keeps the selected
                // transaction, while moving to another account starts with none.
                if (paramsai != null && paramsai.equals(ai)) {
                    // Preserve transaction detail...

                    params.put("transactionNumber", this.params.get("transactionNumber"));
                }
            }

            if (lastFromDate != null) {
                // The date is added through string concatenation, which gives the ISO yyyy-MM-dd
                // form. setUpDateFilters later reads that form back with LocalDate.parse. The from
                // date is optional because some layouts have no from-date control.
                params.put("fromDate", "" + lastFromDate);
            }

            params.put("toDate", "" + lastToDate);
            // The counterparty goes under "counterpartyIdentifier" and the provision filter under
            // "filterProvisionIdentifier". displayPageE reads back these keys, while
            // "provisionIdentifier" is kept for a drill-down target.
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("accountIdentifier", ai);
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "AccountDetail.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The same as the account detail navigation but for a provision. It also forwards the current
     * "filterAccountIdentifier", and it does not pass the provision filter, because the target
     * provision is given directly.
     */
    public void gotoIncomeAndExpenditureProvisionDetail(String pi) {
        try {
            if (pi == null || pi.isEmpty()) {
                throw new Exception("Error, provision not selected");
            }
            HashMap<String, String> params = new HashMap<String, String>();

            if (this.params != null) {
                // Preserved parameters...

                String paramspi = this.params.get("provisionIdentifier");

                // The transaction selection survives only when the same provision is reopened.
                if (paramspi != null && paramspi.equals(pi)) {
                    // Preserve transaction detail...

                    params.put("transactionNumber", this.params.get("transactionNumber"));
                }

                // The value is copied even when the current parameters have no such key; the entry
                // then holds null.
                params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
            }

            if (lastFromDate != null) {
                params.put("fromDate", "" + lastFromDate);
            }

            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("provisionIdentifier", pi);
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "ProvisionDetail.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the cost of goods sold page. The transaction, provision and account selection are kept
     * only when the current page already shows that view, which is the case where "accountType" is
     * "cogs", so coming back from one of its detail pages restores the earlier state.
     */
    public void gotoCostOfGoodsSold() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();

            if (this.params != null) {
                // Preserved parameters...

                String accountType = this.params.get("accountType");

                if (accountType != null && accountType.equals("cogs")) {
                    // Preserve transaction detail...

                    params.put("transactionNumber", this.params.get("transactionNumber"));
                    params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
                    params.put("accountIdentifier", this.params.get("accountIdentifier"));
                }

                params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
            }

            if (lastFromDate != null) {
                params.put("fromDate", "" + lastFromDate);
            }

            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "CostOfGoodsSold.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Same pattern as gotoCostOfGoodsSold, with "salesofinventory" as the account type whose
     * selection is kept.
     */
    public void gotoGoodsSold() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();

            if (this.params != null) {
                // Preserved parameters...

                String accountType = this.params.get("accountType");

                if (accountType != null && accountType.equals("salesofinventory")) {
                    // Preserve transaction detail...

                    params.put("transactionNumber", this.params.get("transactionNumber"));
                    params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
                    params.put("accountIdentifier", this.params.get("accountIdentifier"));
                }

                params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
            }

            if (lastFromDate != null) {
                params.put("fromDate", "" + lastFromDate);
            }

            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "GoodsSold.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Same pattern as gotoCostOfGoodsSold, with "inventory" as the account type whose selection is
     * kept.
     */
    public void gotoInventory() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();

            if (this.params != null) {
                // Preserved parameters...

                String accountType = this.params.get("accountType");

                if (accountType != null && accountType.equals("inventory")) {
                    // Preserve transaction detail...

                    params.put("transactionNumber", this.params.get("transactionNumber"));
                    params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
                    params.put("accountIdentifier", this.params.get("accountIdentifier"));
                }

                params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
            }

            if (lastFromDate != null) {
                params.put("fromDate", "" + lastFromDate);
            }

            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "Inventory.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Handler for the account type link. It maps the "accountType" parameter to one of three
     * pages. displayPageSetupLinks also labels other types, such as "bankreconciliation", but for
     * those this handler reports "path not set" through handleError.
     */
    @FXML
    public void gotoAccountTypeReport() {
        try {
            if (params == null) {
                throw new Exception("Error, account type not set");
            }

            String path = params.get("accountType");

            if (path != null && path.equals("cogs")) {
                gotoCostOfGoodsSold();
            } else if (path != null && path.equals("salesofinventory")) {
                gotoGoodsSold();
            } else if (path != null && path.equals("inventory")) {
                gotoInventory();
            } else {
                throw new Exception("Error, path not set");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Goes back to the transactions page that the current parameters name. A provision identifier
     * takes precedence over an account identifier, in line with the way displayPageSetupLinks
     * labels the transactions link.
     */
    public void gotoIncomeAndExpenditureTransactions() {
        try {
            if (params == null) {
                throw new Exception("Error, no parameters specified");
            }

            String pi = params.get("provisionIdentifier");

            if (pi != null && !pi.isEmpty()) {
                gotoIncomeAndExpenditureProvisionDetail(pi);
            } else {
                String ai = params.get("accountIdentifier");
                if (ai == null || ai.isEmpty()) {
                    throw new Exception("No account selected");
                }
                gotoIncomeAndExpenditureAccountDetail(ai);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the right edit page for the selected transaction. It loads the transaction by number,
     * reads the first transaction of the returned business and dispatches on its type. Sales-type
     * and purchase-type transactions and pay slips each have their own page. A type that matches
     * none of these, or a null type, leaves the page unchanged without an error.
     */
    public void gotoIncomeAndExpenditureTransactionEdit() {
        try {
            if (params == null) {
                throw new Exception("Error, no parameters specified");
            }

            String transactionNumber = params.get("transactionNumber");

            if (transactionNumber == null || transactionNumber.isEmpty()) {
                throw new Exception("Error, no transaction selected");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ZalrotroTrnXBRL tx = zalrotroAPI.getTransaction(transactionNumber);

            if (tx == null) {
                throw new Exception("Error, transaction not found");
            }

            Business b = tx.getBusiness();

            if (b == null) {
                throw new Exception("Error, transaction not found");
            }

            // Index 0 is read because fetching a single transaction is taken to return one
            // transaction in the business.
            Transaction t = b.getTransaction(0);

            if (t == null) {
                throw new Exception("Error, transaction not found");
            }

            String tt = t.getTransactionType();

            if (tt != null) {
                if (tt.equals("sales_invoice") || tt.equals("sales_credit") || tt.equals("cash_received")
                        || tt.equals("sales_quote")) {
                    try {
                        gotoSalesTransactionEdit();
                    } catch (Exception e) {
                        handleError(e);
                    }
                } else if (tt.equals("purchase_invoice") || tt.equals("purchase_credit") || tt.equals("purchase_quote")
                        || tt.equals("cash_payment")) {
                    try {
                        gotoPurchaseTransactionEdit();
                    } catch (Exception e) {
                        handleError(e);
                    }
                } else if (tt.equals("pay_slip")) {
                    try {
                        gotoPaySlipTransactionEdit();
                    } catch (Exception e) {
                        handleError(e);
                    }
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the sales transaction editor. Unlike the detail navigation, each filter is added only
     * when it is not null, so a missing filter becomes an absent key and not a null value.
     */
    protected void gotoSalesTransactionEdit() {
        try {
            if (this.params == null) {
                throw new Exception("Error, no parameters specified");
            }

            // This local map shadows the inherited params field, which is why the incoming values
            // are read through this.params.
            HashMap<String, String> params = new HashMap<String, String>();
            if (lastCounterpartyIdentifier != null) {
                params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            }

            if (lastFromDate != null) {
                params.put("fromDate", "" + lastFromDate);
            }

            if (lastToDate != null) {
                params.put("toDate", "" + lastToDate);
            }

            if (lastSearchTextStr != null) {
                params.put("searchText", lastSearchTextStr);
            }

            String transactionNumber = this.params.get("transactionNumber");

            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }

            sceneController.displayPage(getFXMLPrefix() + "TransactionSales.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Mirrors gotoSalesTransactionEdit for purchase transactions and their editor page.
     */
    protected void gotoPurchaseTransactionEdit() {
        try {
            if (this.params == null) {
                throw new Exception("Error, no parameters specified");
            }

            HashMap<String, String> params = new HashMap<String, String>();
            if (lastCounterpartyIdentifier != null) {
                params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            }

            if (lastFromDate != null) {
                params.put("fromDate", "" + lastFromDate);
            }

            if (lastToDate != null) {
                params.put("toDate", "" + lastToDate);
            }

            if (lastSearchTextStr != null) {
                params.put("searchText", lastSearchTextStr);
            }

            String transactionNumber = this.params.get("transactionNumber");

            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }

            sceneController.displayPage(getFXMLPrefix() + "TransactionPurchases.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens a pay slip editor. It reloads the transaction and its batch to choose between two
     * pages. Every lookup failure raises an exception that the method catches itself and passes to
     * handleError.
     */
    protected void gotoPaySlipTransactionEdit() throws Exception {
        try {
            if (this.params == null) {
                throw new Exception("Error, for goto pay slip, transaction is required");
            }

            String transactionNumber = this.params.get("transactionNumber");

            if (transactionNumber == null || transactionNumber.isEmpty()) {
                throw new Exception("Error, for goto pay slip, transaction is required");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ZalrotroTrnXBRL tx = zalrotroAPI.getTransaction(transactionNumber);

            if (tx == null) {
                throw new Exception("Error, for goto pay slip, transaction is required");
            }

            Business b = tx.getBusiness();

            if (b == null) {
                throw new Exception("Error, for goto pay slip, transaction is required");
            }

            Transaction t = b.getTransaction(0);

            if (t == null) {
                throw new Exception("Error, for goto pay slip, transaction is required");
            }

            String batchIdentifier = t.getBatchIdentifier();

            if (batchIdentifier == null || batchIdentifier.isEmpty()) {
                throw new Exception("Error, for goto pay slip, batch identifier is required");
            }

            // The STP2 page is the default. stp2 becomes false only when the batch and its batch
            // transaction are both found and the batch type is anything other than "STP2". For
            // example, a batch transaction with no batch type chooses the plain pay slip page,
            // while a batch that cannot be loaded keeps the STP2 page.
            boolean stp2 = true;

            ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);

            if (batchXBRL != null) {
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);

                if (bt != null) {
                    String batchType = bt.getBatchType();

                    if (batchType == null || batchType.isEmpty() || !batchType.equals("STP2")) {
                        stp2 = false;
                    }
                }
            }

            HashMap<String, String> params = new HashMap<String, String>();

            // The number is taken from the loaded transaction and not copied from the incoming
            // parameters.
            params.put("transactionNumber", t.getTransactionNumber());

            if (lastFromDate != null) {
                params.put("fromDate", "" + lastFromDate);
            }
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            // The account comes from the current page's parameters, so the editor can return to
            // the account it was opened from.
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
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

    /**
     * Wires the table once the FXML fields are injected. Sorting is turned off on every column
     * because the row order carries the header, line and total structure built by
     * buildReportLines; sorting by amount would scatter totals among lines. The net column is
     * checked for null because some layouts leave it out.
     */
    @Override
    public void initialize() {
        super.initialize();

        setupIncomeAndExpenditureTable();

        nameColumn.setSortable(false);
        if (netColumn != null) {
            netColumn.setSortable(false);
        }
        quantityColumn.setSortable(false);
        grossColumn.setSortable(false);
        provisionAmountsColumn.setSortable(false);

        // Name cells draw a Text node whose wrapping width is bound to the column width, so long
        // names wrap onto more lines. The computed preferred height lets the row grow to fit them.
        // The text is bound to the cell's item, so the cell follows whatever name the row holds.
        nameColumn.setCellFactory(tc -> {
            TableCell<ReportLine, String> cell = new TableCell<ReportLine, String>();
            Text text = new Text();
            cell.setGraphic(text);
            cell.setPrefHeight(Control.USE_COMPUTED_SIZE);
            text.wrappingWidthProperty().bind(nameColumn.widthProperty());
            text.textProperty().bind(cell.itemProperty());

            return cell;
        });
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Fetches the counterparty list through the scene controller's API. A null result leaves the
     * previous list in place. This runs from loadPage and on the updateFilters background thread,
     * so it must not touch any control.
     */
    public void loadCounterpartyList() throws Exception {
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        ZalrotroTrnXBRL cx = zalrotroAPI.getZalrotroTrnXBRLCounterparty();

        if (cx != null) {
            counterpartyList = cx.getTransactionArrayList();
        }
    }

    /**
     * Rebuilds the counterparty filter choices as (identifier, legal name) pairs and skips entries
     * that have no identifier. The current value is read before the items are replaced and set
     * again afterwards, so the user's choice is kept.
     */
    public void displayCounterpartyList() {
        String currentval = filterCounterpartyIdentifier.getZalrotroElementValue();

        HashMap<String, Transaction> counterpartyMap = new HashMap<String, Transaction>();

        ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections.<Pair<String, String>>observableArrayList();

        if (counterpartyList != null) {
            for (Transaction t : counterpartyList) {
                String id = t.getCounterpartyIdentifier();

                if (id != null && !id.isEmpty()) {
                    counterpartyMap.put(id, t);
                    counterpartyIdValues.add(new Pair<String, String>(id, t.getCounterpartyLegalName()));
                }
            }
        }

        filterCounterpartyIdentifier.setItems(counterpartyIdValues);
        filterCounterpartyIdentifier.setZalrotroElementValue(currentval);
    }

    /**
     * Empty here. updateFilters still calls these four division and job hooks, on the background
     * thread and then the FX thread, so a subclass can fill them in.
     */
    public void loadDivisionList() throws Exception {
    }

    public void displayDivisionList() {
    }

    public void loadJobList() throws Exception {
    }

    public void displayJobList() {
    }

    protected String getFilterCounterpartyIdentifier() {
        return filterCounterpartyIdentifier.getZalrotroElementValue();
    }

    protected String getFilterProvisionIdentifier() { return filterProvisionIdentifier.getZalrotroElementValue(); }

    /**
     * Null means no division filter is applied when loadReport asks for totals; the job filter
     * below works the same way.
     */
    protected String getFilterDivisionIdentifier() {
        return null;
    }

    protected String getFilterJobIdentifier() {
        return null;
    }

    /**
     * Reloads the account chart used by getAccount. updateReport calls this before every report
     * load, so new or reclassified accounts are picked up.
     */
    public void loadAccountList() throws Exception {
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
    }

    /**
     * Gives the account for an identifier, or null when the identifier is empty, the accounts are
     * not loaded, or the account is unknown. Callers treat null as "skip this line".
     */
    protected Account getAccount(String accountIdentifier) {
        if (accountIdentifier == null || accountIdentifier.isEmpty()) {
            return null;
        }

        if (accountXBRL == null) {
            return null;
        }

        Transaction t = accountXBRL.getAccountTransaction(accountIdentifier);

        if (t == null) {
            return null;
        }

        return t.getAccount();
    }

    /**
     * The list is cleared first, so a null result from the API leaves no stale provisions behind.
     * This differs from loadCounterpartyList, which keeps its old list in that case.
     */
    public void loadProvisionList() throws Exception {
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        provisionList = null;

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();

        if (provisionXBRL != null) {
            provisionList = provisionXBRL.getTransactionArrayList();
        }
    }

    /**
     * Same rebuild as displayCounterpartyList, with pairs of provision identifier and provision
     * name, and with the current filter value restored after the items change.
     */
    public void displayProvisionList() {
        String currentval = filterProvisionIdentifier.getZalrotroElementValue();

        HashMap<String, Transaction> provisionMap = new HashMap<String, Transaction>();

        ObservableList<Pair<String, String>> provisionIdValues = FXCollections.<Pair<String, String>>observableArrayList();

        if (provisionList != null) {
            for (Transaction t : provisionList) {
                String id = t.getProvisionIdentifier();

                if (id != null && !id.isEmpty()) {
                    provisionMap.put(id, t);
                    provisionIdValues.add(new Pair<>(id, t.getProvisionName()));
                }
            }
        }

        filterProvisionIdentifier.setItems(provisionIdValues);
        filterProvisionIdentifier.setZalrotroElementValue(currentval);
    }

    /**
     * Returns null for an empty identifier, provisions that are not loaded, or an unknown
     * provision. displayPageSetupLinks then falls back to a fixed label.
     */
    protected String getProvisionName(String provisionIdentifier) {
        if (provisionIdentifier == null || provisionIdentifier.isEmpty()) {
            return null;
        }

        if (provisionXBRL == null) {
            return null;
        }

        Transaction t = provisionXBRL.getProvisionTransaction(provisionIdentifier);

        if (t == null) {
            return null;
        }

        return t.getProvisionName();
    }

    /**
     * Gives the master Provision record. buildReportLineHashMap uses it to check that a line's
     * provision exists and to read its classification.
     */
    protected Provision getProvision(String provisionIdentifier) {
        if (provisionIdentifier == null || provisionIdentifier.isEmpty()) {
            return null;
        }

        if (provisionXBRL == null) {
            return null;
        }

        Transaction t = provisionXBRL.getProvisionTransaction(provisionIdentifier);

        if (t == null) {
            return null;
        }

        return t.getProvision();
    }

    /**
     * Refreshes the filter lists without blocking the UI. Loading runs on a new thread, and the
     * display calls are queued with Platform.runLater because controls may only be changed on the
     * FX thread. If any load fails, none of the display calls run and the error is reported on the
     * FX thread.
     */
    protected void updateFilters() {
        new Thread(() -> {
            try {
                loadDivisionList();
                loadCounterpartyList();
                loadProvisionList();
                loadJobList();

                Platform.runLater(() -> {
                    displayCounterpartyList();
                    displayDivisionList();
                    displayProvisionList();
                    displayJobList();
                });
            } catch (Exception e) {
                Platform.runLater(() -> {
                    handleError(e);
                });
            }
        }).start();
    }

    /**
     * Runs on the background thread started by updateReport. It fetches totals per account and
     * provision for the filters, builds the sorted lines, and only then records the filters as the
     * last used ones.
     */
    protected void loadReport(String filterText, LocalDate fromDate, LocalDate toDate,
                              String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier,
                              String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        List<Transaction> summaryTransaction = zalrotroAPI.getAccountProvisionTotals(
                filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier,
                jobIdentifier);

        reportLines = buildReportLines(summaryTransaction);

        lastSearchTextStr = filterText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
    }

    /**
     * Must run on the FX thread. FXCollections.observableList wraps reportLines without copying
     * it, so the table shows exactly the list that loadReport built.
     */
    protected void displayReport() throws Exception {
        reportLineObservableList = FXCollections.<ReportLine>observableList(reportLines);

        incomeAndExpenditure.setItems(reportLineObservableList);

        // The refresh makes existing rows run updateItem again, so the total-row styling is worked
        // out for the new items.
        incomeAndExpenditure.refresh();
    }

    /**
     * Reloads after the user changes something. The transaction number is dropped first, so the
     * transaction edit link hides and no stale selection is passed to later pages.
     */
    @FXML
    protected void updateReportUser() {
        if (params != null) {
            params.remove("transactionNumber");
        }
        displayPageSetupLinks();
        updateReport();
    }

    /**
     * The to-date control's disabled state doubles as the "load in progress" flag that
     * updateReport checks. The from-date control is optional in some layouts.
     */
    protected void disableFilters() {
        if (filterFromDate != null) {
            filterFromDate.disableZalrotroXBRL();
        }
        filterToDate.disableZalrotroXBRL();
        filterCounterpartyIdentifier.disableZalrotroXBRL();
        filterProvisionIdentifier.disableZalrotroXBRL();
    }

    protected void enableFilters() {
        if (filterFromDate != null) {
            filterFromDate.enableZalrotroXBRL();
        }
        filterToDate.enableZalrotroXBRL();
        filterCounterpartyIdentifier.enableZalrotroXBRL();
        filterProvisionIdentifier.enableZalrotroXBRL();
    }

    /**
     * Reloads the report. The filters are disabled while a load runs and re-enabled in a finally
     * block, so a second call during a load returns at the first check without doing anything.
     * Each value is read from the controls on the FX thread before the worker thread starts,
     * because controls must not be read from the worker.
     */
    protected void updateReport() {
        try {
            if (filterToDate.getDisableZalrotroXBRL()) {
                return;
            }

            disableFilters();
            // The old rows are removed at once, so the table is empty while the new report loads
            // and stays empty if loading fails.
            incomeAndExpenditure.getItems().clear();

            LocalDate fromDate = null;

            if (filterFromDate != null) {
                fromDate = filterFromDate.getLocalDate();
            }

            LocalDate toDate = filterToDate.getLocalDate();

            String counterpartyIdentifier = getFilterCounterpartyIdentifier();

            String provisionIdentifier = getFilterProvisionIdentifier();

            String divisionIdentifier = getFilterDivisionIdentifier();

            String jobIdentifier = getFilterJobIdentifier();

            String searchText = navbar.getSearchText();

            // The lambda needs an effectively final copy, because fromDate is assigned twice
            // above.
            LocalDate finalFromDate = fromDate;
            new Thread(() -> {
                try {
                    // Accounts are reloaded before the report, because buildReportLineHashMap
                    // classifies every transaction line through getAccount.
                    loadAccountList();

                    loadReport(searchText, finalFromDate, toDate,
                            counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);

                    Platform.runLater(() -> {
                        try {
                            displayReport();
                            handleSuccess("Loaded");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });

                    // The filter lists are refreshed on yet another thread after the display has
                    // been queued, so a slow list load does not hold back the report.
                    updateFilters();
                } catch (Exception e1) {
                    Platform.runLater(() -> {
                        handleError(e1);
                    });
                } finally {
                    // Queued whether the load succeeded or failed. Without it the filters would
                    // stay disabled, and every later updateReport would return at the first check.
                    Platform.runLater(() -> {
                        enableFilters();
                    });
                }
            }).start();
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {
        return searchForText(searchTextStr);
    }

    /**
     * The refresh runs in the background, so the return value reflects zalrotroTrnXBRL at call time,
     * not the new report.
     */
    @Override
    public boolean searchForText(String searchTextStr) {
        // This starts the asynchronous reload with the current search text from the navigation
        // bar, and it also drops any selected transaction.
        updateReportUser();

        if (zalrotroTrnXBRL == null) {
            return false;
        }

        ArrayList<Transaction> ts = zalrotroTrnXBRL.getTransactionArrayList();

        if (ts == null || ts.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows or hides the navigation links that depend on the parameters. Each hidden control also
     * stops being managed, so it takes no layout space. Every control is checked for null because
     * some layouts leave some of these links out.
     */
    protected void displayPageSetupLinks() {
        if (params == null || params.get("transactionNumber") == null) {
            if (transactionEditLink != null) {
                transactionEditLink.setManaged(false);
                transactionEditLink.setVisible(false);
            }
            if (transactionEditPrefix != null) {
                transactionEditPrefix.setManaged(false);
                transactionEditPrefix.setVisible(false);
            }
        } else {
            if (transactionEditLink != null) {
                transactionEditLink.setManaged(true);
                transactionEditLink.setVisible(true);
            }
            if (transactionEditPrefix != null) {
                transactionEditPrefix.setManaged(true);
                transactionEditPrefix.setVisible(true);
            }
        }

        String provisionIdentifier = null;
        String accountIdentifier = null;

        if (params != null) {
            provisionIdentifier = params.get("provisionIdentifier");
            accountIdentifier = params.get("accountIdentifier");
        }

        if (params == null || ((accountIdentifier == null || accountIdentifier.isEmpty())
                && (provisionIdentifier == null || provisionIdentifier.isEmpty()))) {
            if (transactionsLink != null) {
                transactionsLink.setManaged(false);
                transactionsLink.setVisible(false);
            }
            if (transactionsPrefix != null) {
                transactionsPrefix.setManaged(false);
                transactionsPrefix.setVisible(false);
            }
        } else {
            if (transactionsLink != null) {
                // A provision identifier wins over an account identifier for the link text,
                // matching gotoIncomeAndExpenditureTransactions. A provision with no known name
                // gets the fixed label "Provision transactions".
                if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
                    String name = getProvisionName(provisionIdentifier);
                    if (name == null || name.isEmpty()) {
                        name = "Provision transactions";
                    }
                    transactionsLink.setText(name);
                } else {
                    // When the account cannot be found, the link keeps whatever text it had before
                    // but is still shown.
                    if (params.get("accountIdentifier") != null) {
                        Account a = getAccount(params.get("accountIdentifier"));

                        if (a != null) {
                            String name = a.getAccountName();
                            if (name == null || name.isEmpty()) {
                                name = "Account transactions";
                            }
                            transactionsLink.setText(name);
                        }
                    }
                }

                transactionsLink.setManaged(true);
                transactionsLink.setVisible(true);
            }
            if (transactionsPrefix != null) {
                transactionsPrefix.setManaged(true);
                transactionsPrefix.setVisible(true);
            }
        }

        String path = null;

        if (params != null) {
            path = params.get("accountType");
        }

        // Each known account type gets its own label on the account type link. Any other value, or
        // a missing one, hides both the link and its prefix.
        if (path != null && path.equals("cogs")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Cost of goods sold");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else if (path != null && path.equals("salesofinventory")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Sales of inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else if (path != null && path.equals("inventory")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else if (path != null && path.equals("bankreconciliation")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Bank reconciliation");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else if (path != null && path.equals("salesworksheet")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Sales worksheet");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else if (path != null && path.equals("purchasesworksheet")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Purchases worksheet");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else {
            if (accountTypeLink != null) {
                accountTypeLink.setManaged(false);
                accountTypeLink.setVisible(false);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(false);
                accountTypePrefix.setVisible(false);
            }
        }
    }

    /**
     * Does nothing in layouts that have no from-date control.
     */
    public void setFromDate(LocalDate date, LocalDate endDate) {
        if (filterFromDate != null) {
            filterFromDate.setLocalDate(date);
        }
    }

    public void setToDate(LocalDate date) {
        if (filterToDate != null) {
            filterToDate.setLocalDate(date);
        }
    }

    /**
     * Sets the date filters. Dates from the parameters are used only when both are present, both
     * parse, and the to date is not before the from date; equal dates are allowed. Otherwise the
     * ledger start and end dates from the business master file are used, and if those are missing
     * or reversed the current month is used.
     */
    protected void setUpDateFilters() {
        boolean defaultTheDates = true;

        LocalDate fromDate = null;
        LocalDate toDate = null;

        if (params != null) {
            String fromDateStr = params.get("fromDate");
            String toDateStr = params.get("toDate");

            if (fromDateStr != null && !fromDateStr.isEmpty() && toDateStr != null && !toDateStr.isEmpty()) {
                try {
                    fromDate = LocalDate.parse(fromDateStr);
                    toDate = LocalDate.parse(toDateStr);

                    if (!toDate.isBefore(fromDate)) {
                        defaultTheDates = false;
                    }
                } catch (Exception e) {
                    // A date that cannot be parsed is only printed, and the code falls through to
                    // the defaults.
                    e.printStackTrace();
                }
            }
        }

        if (defaultTheDates) {
            BusinessMasterFile bmf = business == null ? null : business.getBusinessMasterFile();

            if (bmf != null) {
                fromDate = bmf.getLedgerStartDateAsDate();
                toDate = bmf.getLedgerEndDateAsDate();
            }

            if (toDate == null || fromDate == null || toDate.isBefore(fromDate)) { // No usable ledger dates, so use the current month.
                // For example, on the 14th of a 30-day month, withDayOfMonth(1) gives the 1st,
                // plusMonths(1) the 1st of the next month, and minusDays(1) the 30th, the last day
                // of the current month; this also handles month lengths and leap years.
                toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
                fromDate = LocalDate.now().withDayOfMonth(1);
            }
        }

        setToDate(toDate);
        setFromDate(fromDate, toDate);
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        displayPageSetupLinks();

        setUpDateFilters();
        displayCounterpartyList();
        displayProvisionList();

        if (params != null) {
            // The counterparty and provision filters come back from the same keys the goto methods
            // write. With no parameters both filters are cleared.
            filterCounterpartyIdentifier.setZalrotroElementValue(params.get("counterpartyIdentifier"));
            filterProvisionIdentifier.setZalrotroElementValue(params.get("filterProvisionIdentifier"));
        } else {
            filterCounterpartyIdentifier.setZalrotroElementValue(null);
            filterProvisionIdentifier.setZalrotroElementValue(null);
        }

        if (params != null) {
            navbar.setSearchText(params.get("searchText"));
        }

        updateReport();
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        } else {
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

            business = zalrotroAPI.getBusiness();

            loadCounterpartyList();
            loadProvisionList();
            loadAccountList();
        }
    }

    /**
     * Adds one line's amounts to a per-sub-class total kept in the given map under mainclass + "_"
     * + subclass, for example "expense_earnings". The first call for a key also stores a header
     * line under that key plus "_header". The header only carries a name and is never added to
     * later. Null amounts or quantities leave the total unchanged, because addAmount and
     * addQuantity treat null as absent.
     */
    protected ReportLine getOrAddReportLine(HashMap<String, ReportLine> existingReportLines,
                                            String mainclass, String classheading, String classtotaldesc, String subclass, Double amt, Double qty,
                                            ReportLine rl) throws Exception {

        String key = mainclass + "_" + subclass;

        ReportLine reportLine = existingReportLines.get(key);

        if (reportLine == null) {
            ReportLine headerReportLine = new ReportLine(true);
            headerReportLine.setClassification(mainclass);
            headerReportLine.setSubClassification(subclass + "header");
            headerReportLine.setName(classheading);
            headerReportLine.setDisplayProvisionAmounts(false);
            existingReportLines.put(key + "_header", headerReportLine);

            reportLine = new ReportLine(true);
            reportLine.setClassification(mainclass);
            reportLine.setSubClassification(subclass + "total");
            reportLine.setName(classtotaldesc);
            reportLine.setDisplayProvisionAmounts(false);
            existingReportLines.put(key, reportLine);
        }

        reportLine.addAmount(amt);
        reportLine.addQuantity(qty);

        // The source line's provision summaries are merged into the total, with "cash_payment"
        // always passed as the transaction type for these already summed lines.
        reportLine.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
        reportLine.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
        reportLine.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

        return reportLine;
    }

    /**
     * Adds the header and total lines to the map built by buildReportLineHashMap. It sums gross
     * amounts, quantities and provision summaries into totals for income, expense, asset,
     * liability and equity, adds expense sub-totals by sub-class, and derives net income and net
     * cash from those totals. The sort in buildReportLines then places each line under its header.
     */
    public void addTotalLines(HashMap<String, ReportLine> reportLineHashMap) throws Exception {
        ReportLine incomeHeader = new ReportLine(null, true);
        incomeHeader.setClassification("incomeheader");
        incomeHeader.setName("Income");

        ReportLine totalIncome = new ReportLine(true);
        totalIncome.setClassification("totalincome");
        totalIncome.setSubClassification("totalincome");
        totalIncome.setName("Total income");
        totalIncome.setDisplayProvisionAmounts(false);

        ReportLine expenseHeader = new ReportLine(null, true);
        expenseHeader.setClassification("expenseheader");
        expenseHeader.setName("Expenditure");

        ReportLine totalExpense = new ReportLine(true);
        totalExpense.setClassification("totalexpense");
        totalExpense.setSubClassification("totalexpense");
        totalExpense.setName("Total expenditure");
        totalExpense.setDisplayProvisionAmounts(false);

        ReportLine netIncome = new ReportLine(true);
        netIncome.setClassification("netincome");
        netIncome.setSubClassification("netincome");
        netIncome.setName("Net income");
        netIncome.setDisplayProvisionAmounts(false);

        ReportLine assetHeader = new ReportLine(null, true);
        assetHeader.setClassification("assetheader");
        assetHeader.setName("Asset increase/(decrease)");

        ReportLine totalAsset = new ReportLine(true);
        totalAsset.setClassification("totalasset");
        totalAsset.setSubClassification("totalasset");
        totalAsset.setName("Net asset increase/(decrease)");
        totalAsset.setDisplayProvisionAmounts(false);

        ReportLine liabilityHeader = new ReportLine(null, true);
        liabilityHeader.setClassification("liabilityheader");
        liabilityHeader.setName("Liability increase/(decrease)");

        ReportLine totalLiability = new ReportLine(true);
        totalLiability.setClassification("totalliability");
        totalLiability.setSubClassification("totalliability");
        totalLiability.setName("Net liability increase/(decrease)");
        totalLiability.setDisplayProvisionAmounts(false);

        ReportLine equityHeader = new ReportLine(null, true);
        equityHeader.setClassification("equityheader");
        equityHeader.setName("Equity increase/(decrease)");

        ReportLine totalEquity = new ReportLine(true);
        totalEquity.setClassification("totalequity");
        totalEquity.setSubClassification("totalequity");
        totalEquity.setName("Net equity increase/(decrease)");
        totalEquity.setDisplayProvisionAmounts(false);

        ReportLine netCashPaid = new ReportLine(true);
        netCashPaid.setClassification("netcashpaid");
        netCashPaid.setSubClassification("netcashpaid");
        netCashPaid.setName("Net cash received/(paid)");
        netCashPaid.setDisplayProvisionAmounts(false);

        HashMap<String, ReportLine> subctotals = new HashMap<String, ReportLine>();

        // Only lines that existed before this call are summed. Sub-totals go into a separate map
        // and are merged after the loop, because adding to the map while iterating over its values
        // would throw ConcurrentModificationException.
        for (ReportLine rl : reportLineHashMap.values()) {
            String classification = rl.getClassification();

            if (classification != null && classification.equals("income")) {
                Double amt = rl.getGrossAsDouble();
                if (amt != null) {
                    totalIncome.addAmount(amt);
                }
                Double qty = rl.getQuantityAsDouble();
                if (qty != null) {
                    totalIncome.addQuantity(qty);
                }

                totalIncome.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalIncome.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalIncome.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
            } else if (classification != null && classification.equals("expense")) {
                Double amt = rl.getGrossAsDouble();
                if (amt != null) {
                    totalExpense.addAmount(amt);
                }
                Double qty = rl.getQuantityAsDouble();
                if (qty != null) {
                    totalExpense.addQuantity(qty);
                }

                totalExpense.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalExpense.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalExpense.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

                // An empty sub-class counts as "other". A sub-class outside the six named ones
                // still counts in total expenditure but gets no sub-total of its own.
                String subc = rl.getSubClassification();
                if (subc == null || subc.isEmpty()) {
                    subc = "other";
                }
                if (subc.equals("earnings")) {
                    getOrAddReportLine(subctotals, "expense", "Expenditure - earnings",
                            "Total expenditure - earnings", "earnings", amt, qty, rl);
                } else if (subc.equals("time")) {
                    getOrAddReportLine(subctotals, "expense", "Expenditure - time", "Total expenditure - time", "time",
                            amt, qty, rl);
                } else if (subc.equals("deduction")) {
                    getOrAddReportLine(subctotals, "expense", "Expenditure - deduction",
                            "Total expenditure - deduction", "deduction", amt, qty, rl);
                } else if (subc.equals("tax")) {
                    getOrAddReportLine(subctotals, "expense", "Expenditure - tax", "Total expenditure - tax", "tax",
                            amt, qty, rl);
                } else if (subc.equals("leave")) {
                    getOrAddReportLine(subctotals, "expense", "Expenditure - leave", "Total expenditure - leave",
                            "leave", amt, qty, rl);
                } else if (subc.equals("other")) {
                    getOrAddReportLine(subctotals, "expense", "Expenditure - other", "Total expenditure - other",
                            "other", amt, qty, rl);
                }
            } else if (classification != null && classification.equals("asset")) {
                Double amt = rl.getGrossAsDouble();
                if (amt != null) {
                    totalAsset.addAmount(amt);
                }
                Double qty = rl.getQuantityAsDouble();
                if (qty != null) {
                    totalAsset.addQuantity(qty);
                }

                totalAsset.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalAsset.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalAsset.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
            } else if (classification != null && classification.equals("liability")) {
                Double amt = rl.getGrossAsDouble();
                if (amt != null) {
                    totalLiability.addAmount(amt);
                }
                Double qty = rl.getQuantityAsDouble();
                if (qty != null) {
                    totalLiability.addQuantity(qty);
                }

                totalLiability.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalLiability.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalLiability.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
            } else if (classification != null
                    && (classification.equals("equity") || classification.equals("distribution"))) {
                Double tmp = rl.getGrossAsDouble();
                if (tmp != null) {
                    totalEquity.addAmount(tmp);
                }
                tmp = rl.getQuantityAsDouble();
                if (tmp != null) {
                    totalEquity.addQuantity(tmp);
                }

                totalEquity.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalEquity.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalEquity.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
            }
        }

        reportLineHashMap.putAll(subctotals);

        reportLineHashMap.put("incomeheader", incomeHeader);
        reportLineHashMap.put("totalincome", totalIncome);
        reportLineHashMap.put("expenseheader", expenseHeader);
        reportLineHashMap.put("totalexpense", totalExpense);

        // Net income is the plain sum of the two totals, because amounts are kept with the signs
        // they were read with and are only flipped when displayed. For example, totalIncome
        // -1000.00 and totalExpense 400.00 give netIncome -600.00, which getReportGrossAsDouble
        // negates to 600.00 for a "netincome" line.
        Double tmp = totalIncome.getGrossAsDouble();

        if (tmp != null) {
            netIncome.addAmount(tmp);
        }

        tmp = totalIncome.getQuantityAsDouble();

        if (tmp != null) {
            netIncome.addQuantity(tmp);
        }

        netIncome.addTransactionLinesDeductTax("cash_payment", totalIncome.getTransactionLinesDeductTax());
        netIncome.addTransactionLinesAddTax("cash_payment", totalIncome.getTransactionLinesAddTax());
        netIncome.addTransactionLinesIgnoreTax("cash_payment", totalIncome.getTransactionLinesIgnoreTax());

        tmp = totalExpense.getGrossAsDouble();

        if (tmp != null) {
            netIncome.addAmount(tmp);
        }

        tmp = totalExpense.getQuantityAsDouble();

        if (tmp != null) {
            netIncome.addQuantity(tmp);
        }

        netIncome.addTransactionLinesDeductTax("cash_payment", totalExpense.getTransactionLinesDeductTax());
        netIncome.addTransactionLinesAddTax("cash_payment", totalExpense.getTransactionLinesAddTax());
        netIncome.addTransactionLinesIgnoreTax("cash_payment", totalExpense.getTransactionLinesIgnoreTax());

        reportLineHashMap.put("netincome", netIncome);

        // Asset, liability and equity sections are added only when they hold something, while
        // income, expenditure and net income are always present, even for an empty period.
        if (totalAsset.hasValue()) {
            reportLineHashMap.put("assetheader", assetHeader);
            reportLineHashMap.put("totalasset", totalAsset);
        }

        if (totalLiability.hasValue()) {
            reportLineHashMap.put("liabilityheader", liabilityHeader);
            reportLineHashMap.put("totalliability", totalLiability);
        }

        if (totalEquity.hasValue()) {
            reportLineHashMap.put("equityheader", equityHeader);
            reportLineHashMap.put("totalequity", totalEquity);
        }

        // Net cash adds net income to the asset, liability and equity totals, whether or not those
        // sections were added to the map. For example, net income -600.00 plus an asset total of
        // 250.00 gives -350.00, which getReportNetAsDouble shows as 350.00.
        tmp = netIncome.getGrossAsDouble();

        if (tmp != null) {
            netCashPaid.addAmount(tmp);
        }

        tmp = netIncome.getQuantityAsDouble();

        if (tmp != null) {
            netCashPaid.addQuantity(tmp);
        }

        tmp = totalAsset.getGrossAsDouble();

        if (tmp != null) {
            netCashPaid.addAmount(tmp);
        }

        tmp = totalAsset.getQuantityAsDouble();

        if (tmp != null) {
            netCashPaid.addQuantity(tmp);
        }

        tmp = totalLiability.getGrossAsDouble();

        if (tmp != null) {
            netCashPaid.addAmount(tmp);
        }

        tmp = totalLiability.getQuantityAsDouble();

        if (tmp != null) {
            netCashPaid.addQuantity(tmp);
        }

        tmp = totalEquity.getGrossAsDouble();

        if (tmp != null) {
            netCashPaid.addAmount(tmp);
        }

        tmp = totalEquity.getQuantityAsDouble();

        if (tmp != null) {
            netCashPaid.addQuantity(tmp);
        }

        reportLineHashMap.put("netcashpaid", netCashPaid);
    }

    /**
     * These are the single aggregate rows for cost of goods sold, sales of inventory and
     * inventory. buildReportLineHashMap resets them on every build, and the row click handler
     * compares rows against them by identity. They are written on the load thread and read later
     * on the FX thread.
     */
    protected ReportLine cogsrl = null;
    protected ReportLine gsrl = null;
    protected ReportLine inventoryrl = null;

    /**
     * Turns transaction lines into report lines. A line with an account is summed by account
     * identifier. Lines of the three inventory-related classifications are folded into one shared
     * row each. A line with no account but a known provision is summed under "p_" + the provision
     * identifier. Lines whose account or provision is not in the loaded lists are skipped.
     */
    public HashMap<String, ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
        HashMap<String, ReportLine> reportLineHashMap = new HashMap<String, ReportLine>();

        cogsrl = null;
        gsrl = null;
        inventoryrl = null;

        for (Transaction transaction : transactions) {
            String tt = transaction.getTransactionType();

            for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
                TransactionLine tl = transaction.getTransactionLine(i);

                Account ta = tl.getAccount();

                String ai = null;

                if (ta != null) {
                    ai = ta.getAccountIdentifier();
                }

                if (ai != null && !ai.isEmpty()) {
                    ReportLine rl = null;

                    Account aa = getAccount(ai);

                    if (aa != null) {
                        String classificationOne = aa.getAccountClassificationReference();

                        // An account with no classification is reported as a liability.
                        if (classificationOne == null || classificationOne.isEmpty()) {
                            classificationOne = "liability";
                        }

                        // All cost of goods sold accounts share one row, stored under the
                        // identifier of the first such account met. For example, lines on two such
                        // accounts A and B both go into the row keyed A, and B gets no key of its
                        // own. The sales-of-inventory and inventory rows work the same way.
                        if (classificationOne.equals("cogs")) {
                            if (cogsrl == null) {
                                cogsrl = new ReportLine("expense", null, "Cost of goods sold", true);
                                cogsrl.setSubClassification("other");
                                reportLineHashMap.put(ai, cogsrl);
                            }

                            rl = cogsrl;
                        } else if (classificationOne.equals("salesofinventory")) {
                            if (gsrl == null) {
                                gsrl = new ReportLine("income", null, "Income from sales of inventory", true);
                                gsrl.setSubClassification("other");
                                reportLineHashMap.put(ai, gsrl);
                            }

                            rl = gsrl;
                        } else if (classificationOne.equals("inventory")) {
                            if (inventoryrl == null) {
                                inventoryrl = new ReportLine("asset", null, "Inventory", true);
                                reportLineHashMap.put(ai, inventoryrl);
                            }

                            rl = inventoryrl;
                        } else {
                            rl = reportLineHashMap.get(ai);
                        }

                        // The first line for an account sets the starting amount and quantity;
                        // later lines add to them. The shared inventory-related rows are created
                        // above, so they skip this branch and take no sub-class from the payment
                        // deduction type.
                        if (rl == null) {
                            rl = new ReportLine(aa, true);

                            reportLineHashMap.put(ai, rl);

                            // Just need the debit of the first one...
                            rl.setAmount(tl.getDebitAmount(tt));
                            rl.setQuantity(tl.getDebitQuantity(tt));
                            rl.setClassification(classificationOne);

                            // The account's payment deduction type becomes the row's sub-class,
                            // which decides its expense sub-total. "receivable" maps to "earnings"
                            // and "payable" to "deduction". Other values pass through unchanged,
                            // and an empty type becomes "other".
                            String c2 = aa.getPaymentDeductionType();
                            if (c2 != null && !c2.isEmpty()) {
                                if (c2.equals("receivable")) {
                                    c2 = "earnings";
                                } else if (c2.equals("payable")) {
                                    c2 = "deduction";
                                }

                            } else {
                                c2 = "other";
                            }
                            rl.setSubClassification(c2);

                        } else {
                            rl.addAmount(tl.getDebitAmount(tt));
                            rl.addQuantity(tl.getDebitQuantity(tt));
                        }
                        // Each account line also records its provision portion as a deduction, so
                        // getNetAsDouble on this row subtracts it from the gross.
                        rl.addTransactionLineDeductTax(tt, tl, null);
                        Provision p = tl.getProvision();

                        if (p != null) {
                            String pi = p.getProvisionIdentifier(); // This line is not a deduction, it adds to the
                            // provision line, so it is added with tax.

                            if (pi != null && !pi.isEmpty()) {
                                Provision pmaster = getProvision(pi);

                                if (pmaster != null) {
                                    // The same "p_" key is shared with the provision-only branch
                                    // below, and whichever branch first sees a provision creates
                                    // its line. Created here, the line has no amount, is not
                                    // treated as an account, and gathers add-tax summaries only.
                                    ReportLine prl = reportLineHashMap.get("p_" + pi);

                                    if (prl == null) {
                                        prl = new ReportLine(null, false);

                                        reportLineHashMap.put("p_" + pi, prl);
                                        prl.setClassification(pmaster.getProvisionClassificationReference());
                                    }

                                    prl.addTransactionLineAddTax(tt, tl, null);
                                }
                            }
                        }
                    }
                } else {
                    // A line with no account counts only if it names a provision that is in the
                    // loaded provision list.
                    Provision p = tl.getProvision();

                    if (p != null) {
                        String pi = p.getProvisionIdentifier();

                        if (pi != null && !pi.isEmpty()) {
                            Provision pmaster = getProvision(pi);

                            if (pmaster != null) {
                                ReportLine rl = reportLineHashMap.get("p_" + pi);

                                if (rl == null) {
                                    rl = new ReportLine(null, true);

                                    reportLineHashMap.put("p_" + pi, rl);

                                    // Just need the debit of the first one...
                                    rl.setAmount(tl.getDebitAmount(tt));
                                    rl.setClassification(pmaster.getProvisionClassificationReference());
                                } else {
                                    rl.addAmount(tl.getDebitAmount(tt));
                                }

                                // Provision-only lines record their summary as ignore-tax, so the
                                // provision shows in the provision amounts column without being
                                // added to or taken from the net.
                                rl.addTransactionLineIgnoreTax(tt, tl, "ai");
                            }
                        }
                    }
                }
            }
        }

        return reportLineHashMap;
    }

    /**
     * Orders two lines by sub-class in the fixed sequence time, earnings, deduction, tax, leave,
     * other, each as header, lines, then total. A line with a sub-class comes before one without.
     * For example, "earningsheader" against "tax" passes the three time checks and returns -1 at
     * the earnings header check. Two sub-classes outside the list, or two equal ones, give 0,
     * leaving the order to the caller.
     */
    public int compareSubClassification(ReportLine rl1, ReportLine rl2) {
        String rl1subc = rl1.getSubClassification();
        String rl2subc = rl2.getSubClassification();

        if (rl1subc != null) {
            if (rl2subc == null) {
                return -1;
            }
            if (rl1subc.equals("timeheader") && !rl2subc.equals("timeheader")) {
                return -1;
            }
            if (!rl1subc.equals("timeheader") && rl2subc.equals("timeheader")) {
                return 1;
            }
            if (rl1subc.equals("time") && !rl2subc.equals("time")) {
                return -1;
            }
            if (!rl1subc.equals("time") && rl2subc.equals("time")) {
                return 1;
            }
            if (rl1subc.equals("timetotal") && !rl2subc.equals("timetotal")) {
                return -1;
            }
            if (!rl1subc.equals("timetotal") && rl2subc.equals("timetotal")) {
                return 1;
            }
            if (rl1subc.equals("earningsheader") && !rl2subc.equals("earningsheader")) {
                return -1;
            }
            if (!rl1subc.equals("earningsheader") && rl2subc.equals("earningsheader")) {
                return 1;
            }
            if (rl1subc.equals("earnings") && !rl2subc.equals("earnings")) {
                return -1;
            }
            if (!rl1subc.equals("earnings") && rl2subc.equals("earnings")) {
                return 1;
            }
            if (rl1subc.equals("earningstotal") && !rl2subc.equals("earningstotal")) {
                return -1;
            }
            if (!rl1subc.equals("earningstotal") && rl2subc.equals("earningstotal")) {
                return 1;
            }
            if (rl1subc.equals("deductionheader") && !rl2subc.equals("deductionheader")) {
                return -1;
            }
            if (!rl1subc.equals("deductionheader") && rl2subc.equals("deductionheader")) {
                return 1;
            }
            if (rl1subc.equals("deduction") && !rl2subc.equals("deduction")) {
                return -1;
            }
            if (!rl1subc.equals("deduction") && rl2subc.equals("deduction")) {
                return 1;
            }
            if (rl1subc.equals("deductiontotal") && !rl2subc.equals("deductiontotal")) {
                return -1;
            }
            if (!rl1subc.equals("deductiontotal") && rl2subc.equals("deductiontotal")) {
                return 1;
            }
            if (rl1subc.equals("taxheader") && !rl2subc.equals("taxheader")) {
                return -1;
            }
            if (!rl1subc.equals("taxheader") && rl2subc.equals("taxheader")) {
                return 1;
            }
            if (rl1subc.equals("tax") && !rl2subc.equals("tax")) {
                return -1;
            }
            if (!rl1subc.equals("tax") && rl2subc.equals("tax")) {
                return 1;
            }
            if (rl1subc.equals("taxtotal") && !rl2subc.equals("taxtotal")) {
                return -1;
            }
            if (!rl1subc.equals("taxtotal") && rl2subc.equals("taxtotal")) {
                return 1;
            }
            if (rl1subc.equals("leaveheader") && !rl2subc.equals("leaveheader")) {
                return -1;
            }
            if (!rl1subc.equals("leaveheader") && rl2subc.equals("leaveheader")) {
                return 1;
            }
            if (rl1subc.equals("leave") && !rl2subc.equals("leave")) {
                return -1;
            }
            if (!rl1subc.equals("leave") && rl2subc.equals("leave")) {
                return 1;
            }
            if (rl1subc.equals("leavetotal") && !rl2subc.equals("leavetotal")) {
                return -1;
            }
            if (!rl1subc.equals("leavetotal") && rl2subc.equals("leavetotal")) {
                return 1;
            }
            if (rl1subc.equals("otherheader") && !rl2subc.equals("otherheader")) {
                return -1;
            }
            if (!rl1subc.equals("otherheader") && rl2subc.equals("otherheader")) {
                return 1;
            }
            if (rl1subc.equals("other") && !rl2subc.equals("other")) {
                return -1;
            }
            if (!rl1subc.equals("other") && rl2subc.equals("other")) {
                return 1;
            }
            if (rl1subc.equals("othertotal") && !rl2subc.equals("othertotal")) {
                return -1;
            }
            if (!rl1subc.equals("othertotal") && rl2subc.equals("othertotal")) {
                return 1;
            }
        } else if (rl2subc != null) {
            return 1;
        }

        return 0;
    }

    /**
     * Builds the lines and their totals and sorts them into report order. The order is income
     * header, income lines, total, then expenditure, net income, and the asset, liability and
     * equity sections. Lines within the same section are ordered by sub-class and then by name.
     * Classes outside the named ones sort alphabetically by class name after the known sections.
     */
    public ArrayList<ReportLine> buildReportLines(List<Transaction> transactions) throws Exception {
        HashMap<String, ReportLine> reportLineHashMap = buildReportLineHashMap(transactions);

        addTotalLines(reportLineHashMap);

        ArrayList<ReportLine> rlal = new ArrayList<ReportLine>();

        rlal.addAll(reportLineHashMap.values());

        rlal.sort(new Comparator<ReportLine>() {
            @Override
            public int compare(ReportLine rl1, ReportLine rl2) {
                String rl1class = rl1.getClassification();
                String rl2class = rl2.getClassification();

                if (rl1class != null) {
                    if (rl2class == null) {
                        return -1;
                    }

                    if (rl1class.equals("incomeheader") && !rl2class.equals("incomeheader")) {
                        return -1;
                    }
                    if (!rl1class.equals("incomeheader") && rl2class.equals("incomeheader")) {
                        return 1;
                    }
                    if (rl1class.equals("income") && !rl2class.equals("income")) {
                        return -1;
                    }
                    if (!rl1class.equals("income") && rl2class.equals("income")) {
                        return 1;
                    }
                    if (rl1class.equals("income") && rl2class.equals("income")) {
                        int subres = compareSubClassification(rl1, rl2);

                        if (subres != 0) {
                            return subres;
                        }
                    } else {
                        if (rl1class.equals("totalincome") && !rl2class.equals("totalincome")) {
                            return -1;
                        }
                        if (!rl1class.equals("totalincome") && rl2class.equals("totalincome")) {
                            return 1;
                        }
                        if (rl1class.equals("expenseheader") && !rl2class.equals("expenseheader")) {
                            return -1;
                        }
                        if (!rl1class.equals("expenseheader") && rl2class.equals("expenseheader")) {
                            return 1;
                        }
                        if (rl1class.equals("expense") && !rl2class.equals("expense")) {
                            return -1;
                        }
                        if (!rl1class.equals("expense") && rl2class.equals("expense")) {
                            return 1;
                        }
                        if (rl1class.equals("expense") && rl2class.equals("expense")) {
                            int subres = compareSubClassification(rl1, rl2);

                            if (subres != 0) {
                                return subres;
                            }
                        } else {
                            if (rl1class.equals("totalexpense") && !rl2class.equals("totalexpense")) {
                                return -1;
                            }
                            if (!rl1class.equals("totalexpense") && rl2class.equals("totalexpense")) {
                                return 1;
                            }
                            if (rl1class.equals("netincome") && !rl2class.equals("netincome")) {
                                return -1;
                            }
                            if (!rl1class.equals("netincome") && rl2class.equals("netincome")) {
                                return 1;
                            }
                            if (rl1class.equals("assetheader") && !rl2class.equals("assetheader")) {
                                return -1;
                            }
                            if (!rl1class.equals("assetheader") && rl2class.equals("assetheader")) {
                                return 1;
                            }
                            if (rl1class.equals("asset") && !rl2class.equals("asset")) {
                                return -1;
                            }
                            if (!rl1class.equals("asset") && rl2class.equals("asset")) {
                                return 1;
                            }
                            if (rl1class.equals("asset") && rl2class.equals("asset")) {
                                int subres = compareSubClassification(rl1, rl2);

                                if (subres != 0) {
                                    return subres;
                                }
                            } else {
                                if (rl1class.equals("totalasset") && !rl2class.equals("totalasset")) {
                                    return -1;
                                }
                                if (!rl1class.equals("totalasset") && rl2class.equals("totalasset")) {
                                    return 1;
                                }
                                if (rl1class.equals("liabilityheader") && !rl2class.equals("liabilityheader")) {
                                    return -1;
                                }
                                if (!rl1class.equals("liabilityheader") && rl2class.equals("liabilityheader")) {
                                    return 1;
                                }
                                if (rl1class.equals("liability") && !rl2class.equals("liability")) {
                                    return -1;
                                }
                                if (!rl1class.equals("liability") && rl2class.equals("liability")) {
                                    return 1;
                                }
                                if (rl1class.equals("liability") && rl2class.equals("liability")) {
                                    int subres = compareSubClassification(rl1, rl2);

                                    if (subres != 0) {
                                        return subres;
                                    }
                                } else {
                                    if (rl1class.equals("totalliability") && !rl2class.equals("totalliability")) {
                                        return -1;
                                    }
                                    if (!rl1class.equals("totalliability") && rl2class.equals("totalliability")) {
                                        return 1;
                                    }
                                    if (rl1class.equals("netassets") && !rl2class.equals("netassets")) {
                                        return -1;
                                    }
                                    if (!rl1class.equals("netassets") && rl2class.equals("netassets")) {
                                        return 1;
                                    }
                                    if (rl1class.equals("distributionheader") && !rl2class.equals("distributionheader")) {
                                        return -1;
                                    }
                                    if (!rl1class.equals("distributionheader") && rl2class.equals("distributionheader")) {
                                        return 1;
                                    }
                                    if (rl1class.equals("totaldistribution") && !rl2class.equals("totaldistribution")) {
                                        return -1;
                                    }
                                    if (!rl1class.equals("totaldistribution") && rl2class.equals("totaldistribution")) {
                                        return 1;
                                    }
                                    if (rl1class.equals("equityheader") && !rl2class.equals("equityheader")) {
                                        return -1;
                                    }
                                    if (!rl1class.equals("equityheader") && rl2class.equals("equityheader")) {
                                        return 1;
                                    }
                                    if (rl1class.equals("retainedearnings") && !rl2class.equals("retainedearnings")) {
                                        return -1;
                                    }
                                    if (!rl1class.equals("retainedearnings") && rl2class.equals("retainedearnings")) {
                                        return 1;
                                    }
                                    if ((rl1class.equals("equity") || rl1class.equals("distribution"))
                                            && (!rl2class.equals("equity") && !rl2class.equals("distribution"))) {
                                        return -1;
                                    }
                                    if ((!rl1class.equals("equity") && !rl1class.equals("distribution"))
                                            && (rl2class.equals("equity") || rl2class.equals("distribution"))) {
                                        return 1;
                                    }
                                    if ((!rl1class.equals("equity") && !rl1class.equals("distribution"))
                                            && (rl2class.equals("equity") || rl2class.equals("distribution"))) {
                                        int subres = compareSubClassification(rl1, rl2);

                                        if (subres != 0) {
                                            return subres;
                                        }
                                    } else {
                                        if (rl1class.equals("totalequity") && !rl2class.equals("totalequity")) {
                                            return -1;
                                        }
                                        if (!rl1class.equals("totalequity") && rl2class.equals("totalequity")) {
                                            return 1;
                                        }
                                        if (rl1class.equals("totalequityincrease")
                                                && !rl2class.equals("totalequityincrease")) {
                                            return -1;
                                        }
                                        if (!rl1class.equals("totalequityincrease")
                                                && rl2class.equals("totalequityincrease")) {
                                            return 1;
                                        }
                                        if (!rl1class.equals(rl2class)) {
                                            return rl1class.compareTo(rl2class);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (rl2class != null) {
                    return 1;
                }

                // Ties are broken by name. getName falls back to "Unknown", so it always returns
                // text.
                return rl1.getName().compareTo(rl2.getName());
            }
        });

        return rlal;
    }

    /**
     * Formats money for display, for example 1234.5 as "$1,234.50"; with the default negative
     * pattern, -1234.5 becomes "-$1,234.50".
     */
    protected NumberFormat formatTwoDpDollars = new DecimalFormat("$#,##0.00");

    /**
     * One table row, which can be an account line, a provision line or a header or total line.
     * amount and quantity are running sums of the debit values read from transaction lines. Each
     * of the three maps holds one summary TransactionLine per provision identifier, and the map a
     * line sits in decides whether its provision amount comes off the net, adds to it, or is only
     * listed. Getters prefixed "Report" flip the sign for income, liability and equity classes.
     */
    public class ReportLine {
        String classification;
        String subClassification;
        String name;
        Account account;
        Double amount;
        Double quantity;
        boolean treatasaccount = false;

        /**
         * These maps are keyed by provision identifier, so repeated lines for one provision merge
         * into a single summary entry with summed gross and provision amounts.
         */
        HashMap<String, TransactionLine> linesdeducttax = new HashMap<String, TransactionLine>();
        HashMap<String, TransactionLine> linesaddtax = new HashMap<String, TransactionLine>();
        HashMap<String, TransactionLine> linesignoretax = new HashMap<String, TransactionLine>();

        Provision provision = null;

        Set<String> provisionIdentifiers = new HashSet<String>();
        /**
         * Header and total lines turn this off, so their provision amounts column stays empty.
         */
        boolean displayProvisionAmounts = true;

        public ReportLine(Account account, Provision provision, boolean treatasaccount) {
            this.account = account;
            this.provision = provision;
            this.treatasaccount = treatasaccount;
        }

        public void addProvisionIdentifier(String value) {
            provisionIdentifiers.add(value);
        }

        public ReportLine(Account account, boolean treatasaccount) {
            this.account = account;
            this.treatasaccount = treatasaccount;
        }

        public ReportLine(String classification, String subClassification, String name, boolean treatasaccount) {
            this.classification = classification;
            this.subClassification = subClassification;
            this.name = name;
            this.treatasaccount = treatasaccount;
        }

        public ReportLine(boolean treatasaccount) {
            this.treatasaccount = treatasaccount;
        }

        public void setDisplayProvisionAmounts(boolean displayProvisionAmounts) {
            this.displayProvisionAmounts = displayProvisionAmounts;
        }

        /**
         * True once any amount, quantity or provision summary has been recorded; addTotalLines
         * uses it to leave out empty balance sections.
         */
        public boolean hasValue() {
            if (amount != null) {
                return true;
            }

            if (quantity != null) {
                return true;
            }

            if (linesdeducttax.size() > 0) {
                return true;
            }

            if (linesaddtax.size() > 0) {
                return true;
            }

            if (linesignoretax.size() > 0) {
                return true;
            }

            return false;
        }

        public String getAccountName() {
            if (account == null) {
                return "Unknown";
            }

            return account.getAccountName();
        }

        public String getAccountIdentifier() {
            if (account == null) {
                return null;
            }

            return account.getAccountIdentifier();
        }

        public boolean getTreatAsAccount() {
            return treatasaccount;
        }

        public Set<String> getProvisionIdentifiers() {
            return provisionIdentifiers;
        }

        /**
         * Returns the provision a row stands for, which the row click handler uses to open the
         * provision detail page.
         */
        public String getProvisionIdentifier() {
            if (provision != null) { // For things that are provisions only...
                return provision.getProvisionIdentifier();
            }

            if ((linesdeducttax.size() + linesaddtax.size() + linesignoretax.size()) != 1) {
                return null;
            }

            // Only one line is held, so the first provision found is the one.

            for (TransactionLine tl : linesdeducttax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    return p.getProvisionIdentifier();
                }
            }

            for (TransactionLine tl : linesaddtax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    return p.getProvisionIdentifier();
                }
            }

            for (TransactionLine tl : linesignoretax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    return p.getProvisionIdentifier();
                }
            }

            return null;
        }

        /**
         * Works out the label shown in the name column, using the first non-empty source found.
         */
        public String getName() {
            if (name != null && !name.isEmpty()) { // A report line can set its own name for display in the table.
                return name;
            }

            if (account != null) { // Lines built from an account take the account's name.
                String acName = account.getAccountName();
                if (acName != null && !acName.isEmpty()) {
                    return acName;
                }
            }

            for (TransactionLine tl : linesdeducttax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    String pn = p.getProvisionName();
                    if (pn != null && !pn.isEmpty()) {
                        return pn;
                    }
                }
            }

            for (TransactionLine tl : linesaddtax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    String pn = p.getProvisionName();
                    if (pn != null && !pn.isEmpty()) {
                        return pn;
                    }
                }
            }

            for (TransactionLine tl : linesignoretax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    String pn = p.getProvisionName();
                    if (pn != null && !pn.isEmpty()) {
                        return pn;
                    }
                }
            }

            return "Unknown";
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        /**
         * Adds two values, treating null as absent: addDouble(null, 5.0) gives 5.0, and only two
         * nulls give null. A zero total therefore still differs from "no data".
         */
        private Double addDouble(Double d, Double dd) {
            if (d == null) {
                return dd;
            }
            if (dd == null) {
                return d;
            }
            return dd + d;
        }

        /**
         * Works out d - dd with null as absent. For example, subtractDouble(null, 3.0) gives -3.0
         * and subtractDouble(5.0, null) gives 5.0.
         */
        private Double subtractDouble(Double d, Double dd) {
            if (d == null) {
                if (dd == null) {
                    return null;
                }
                return -dd;
            }

            if (dd == null) {
                return d;
            }

            return d - dd;
        }

        public void addAmount(Double amount) {
            this.amount = addDouble(this.amount, amount);
        }

        public void setQuantity(Double quantity) {
            this.quantity = quantity;
        }

        public void addQuantity(Double quantity) {
            this.quantity = addDouble(this.quantity, quantity);
        }

        public String getQuantity() {
            Double result = getQuantityAsDouble();
            if (result == null) {
                return null;
            }

            return result.toString();
        }

        /**
         * Rounds to six decimal places to hide binary fractions from summing; for example, 0.1 +
         * 0.2, held as 0.30000000000000004, comes back as 0.3.
         */
        public Double getQuantityAsDouble() {
            if (quantity == null) {
                return null;
            }

            return ((double) Math.round(quantity * 1000000.0d)) / 1000000.0d;
        }

        /**
         * Flips the sign for the credit-side classes so they read as positive when they hold
         * credits, for example a quantity of -3.0 on an income line reports as 3.0.
         */
        public Double getReportQuantityAsDouble() {
            Double qty = getQuantityAsDouble();

            if (qty == null) {
                return null;
            }

            if (classification != null && (classification.equals("income") || classification.equals("netincome")
                    || classification.equals("totalincome") || classification.equals("equity")
                    || classification.equals("retainedearnings") || classification.equals("liability")
                    || classification.equals("totalliability") || classification.equals("totalequity")
                    || classification.equals("equityincrease") || classification.equals("totalequityincrease"))) {
                qty = -qty;
            }

            return qty;
        }

        public String getReportQuantity() {
            Double qty = getReportQuantityAsDouble();
            if (qty == null) {
                return null;
            }

            return qty.toString();
        }

        /**
         * This is the unsigned gross, formatted; the report columns use getReportGross, which
         * applies the sign flip.
         */
        public String getGross() {
            Double result = getGrossAsDouble();

            if (result == null) {
                return null;
            } else {
                return formatTwoDpDollars.format(result);
            }
        }

        public Double getGrossAsDouble() {
            return amount;
        }

        /**
         * The same classes are negated as for the report quantity. Unlike getReportNetAsDouble,
         * "netcashpaid" is not negated here.
         */
        public Double getReportGrossAsDouble() {
            Double net = getGrossAsDouble();
            if (net == null) {
                return null;
            }

            if (classification != null && (classification.equals("income") || classification.equals("netincome")
                    || classification.equals("totalincome") || classification.equals("equity")
                    || classification.equals("retainedearnings") || classification.equals("liability")
                    || classification.equals("totalliability") || classification.equals("totalequity")
                    || classification.equals("equityincrease") || classification.equals("totalequityincrease"))) {
                net = -net;
            }

            return net;
        }

        public String getReportGross() {
            Double net = getReportGrossAsDouble();
            if (net == null) {
                return null;
            } else {
                return formatTwoDpDollars.format(net);
            }
        }

        /**
         * Negates the net for the credit-side classes and for "netcashpaid", so for example a net
         * cash amount of -350.00 displays as $350.00.
         */
        public Double getReportNetAsDouble() {
            Double net = getNetAsDouble();

            if (net == null) {
                return null;
            }

            if (classification != null && (classification.equals("income") || classification.equals("netincome")
                    || classification.equals("totalincome") || classification.equals("equity")
                    || classification.equals("retainedearnings") || classification.equals("liability")
                    || classification.equals("totalliability") || classification.equals("netcashpaid")
                    || classification.equals("totalequity") || classification.equals("equityincrease")
                    || classification.equals("totalequityincrease"))) {
                net = -net;
            }

            return net;
        }

        public String getReportNet() {
            Double net = getReportNetAsDouble();
            if (net == null) {
                return null;
            } else {
                return formatTwoDpDollars.format(net);
            }
        }

        /**
         * The net starts from the summed amount, subtracts the deduct-tax provision amounts and
         * adds the add-tax ones; ignore-tax entries leave it unchanged. For example, amount 110.00
         * with one deduct-tax entry of 10.00 gives 100.00. With no amount and no entries the
         * result stays null.
         */
        public Double getNetAsDouble() {
            Double total = amount;

            for (TransactionLine tl : linesdeducttax.values()) {
                total = subtractDouble(total, tl.getProvisionAmountAsDouble());
            }
            for (TransactionLine tl : linesaddtax.values()) {
                total = addDouble(total, tl.getProvisionAmountAsDouble());
            }

            return total;
        }

        /**
         * The provision total uses the opposite signs to getNetAsDouble: deduct-tax entries add
         * and add-tax entries subtract. For example, one deduct-tax entry of 10.00 and one add-tax
         * entry of 4.00 give 6.00.
         */
        public Double getProvisionAmountAsDouble() {
            Double total = null;

            for (TransactionLine tl : linesdeducttax.values()) {
                total = addDouble(total, tl.getProvisionAmountAsDouble());
            }

            for (TransactionLine tl : linesaddtax.values()) {
                total = subtractDouble(total, tl.getProvisionAmountAsDouble());
            }

            return total;
        }

        public String getProvisionAmount() {
            Double tax = getProvisionAmountAsDouble();

            if (tax == null) {
                return null;
            } else {
                return formatTwoDpDollars.format(tax);
            }
        }

        /**
         * Lines that have no account and are not treated as accounts show their provision total,
         * unless their sub-class is one of the listed summary names, in which case they show the
         * report net. All other lines show the report net. The two variants below choose in the
         * same way.
         */
        public String getBalanceSheetNet() {
            if (account == null && !treatasaccount) {
                if (subClassification != null && (subClassification.equals("cash")
                        || subClassification.equals("accountsreceivable") || subClassification.equals("accountspayable")
                        || subClassification.equals("totalasset") || subClassification.equals("totalliability")
                        || subClassification.equals("netassets") || subClassification.equals("retainedearnings")
                        || subClassification.equals("totalequity"))) {
                    return getReportNet();
                } else {
                    return getProvisionAmount();
                }
            } else {
                return getReportNet();
            }
        }

        public Double getBalanceSheetNetAsDouble() {
            if (account == null && !treatasaccount) {
                if (subClassification != null && (subClassification.equals("cash")
                        || subClassification.equals("accountsreceivable") || subClassification.equals("accountspayable")
                        || subClassification.equals("totalasset") || subClassification.equals("totalliability")
                        || subClassification.equals("netassets") || subClassification.equals("retainedearnings")
                        || subClassification.equals("totalequity"))) {
                    return getNetAsDouble();
                } else {
                    return getProvisionAmountAsDouble();
                }
            } else {
                return getNetAsDouble();
            }
        }

        public Double getBalanceSheetGrossAsDouble() {
            if (account == null && !treatasaccount) {
                if (subClassification != null && (subClassification.equals("cash")
                        || subClassification.equals("accountsreceivable") || subClassification.equals("accountspayable")
                        || subClassification.equals("totalasset") || subClassification.equals("totalliability")
                        || subClassification.equals("netassets") || subClassification.equals("retainedearnings")
                        || subClassification.equals("totalequity"))) {
                    return getGrossAsDouble();
                } else {
                    return getProvisionAmountAsDouble();
                }
            } else {
                return getGrossAsDouble();
            }
        }

        public void setClassification(String classification) {
            this.classification = classification;
        }

        public String getClassification() {
            return classification;
        }

        public void setSubClassification(String subClassification) {
            this.subClassification = subClassification;
        }

        public String getSubClassification() {
            return subClassification;
        }

        /**
         * Adds one transaction line's provision and gross amounts to the deduct-tax summary for
         * its provision. A line with no provision identifier is ignored. A new summary line gets a
         * fresh Provision that copies only the identifier and name, so the source line is not
         * changed.
         */
        public void addTransactionLineDeductTax(String tt, TransactionLine tl, String accountIdentifier)
                throws Exception {
            Provision addP = tl.getProvision();
            String pi = null;

            if (addP != null) {
                pi = addP.getProvisionIdentifier();
            }

            if (pi != null && !pi.isEmpty()) {
                TransactionLine ttl = linesdeducttax.get(pi);

                if (ttl == null) {
                    ttl = new TransactionLine();
                    Provision tp = ttl.getOrAddProvision();

                    tp.setProvisionIdentifier(pi);
                    tp.setProvisionName(addP.getProvisionName());
                }

                // Both sums use addDouble, so the first line's values simply become the starting
                // totals.
                ttl.setProvisionAmount(addDouble(ttl.getProvisionAmountAsDouble(), tl.getDebitProvisionAmount(tt)));
                ttl.setAmount(addDouble(ttl.getAmountAsDouble(), tl.getDebitAmount(tt)));
                linesdeducttax.put(pi, ttl);
            }
        }

        /**
         * Same merge as addTransactionLineDeductTax, into the add-tax map.
         */
        public void addTransactionLineAddTax(String tt, TransactionLine tl, String accountIdentifier)
                throws Exception {
            Provision addP = tl.getProvision();
            String pi = null;

            if (addP != null) {
                pi = addP.getProvisionIdentifier();
            }

            if (pi != null && !pi.isEmpty()) {
                TransactionLine ttl = linesaddtax.get(pi);

                if (ttl == null) {
                    ttl = new TransactionLine();
                    Provision tp = ttl.getOrAddProvision();

                    tp.setProvisionIdentifier(pi);
                    tp.setProvisionName(addP.getProvisionName());
                }

                ttl.setProvisionAmount(addDouble(ttl.getProvisionAmountAsDouble(), tl.getDebitProvisionAmount(tt)));
                ttl.setAmount(addDouble(ttl.getAmountAsDouble(), tl.getDebitAmount(tt)));
                linesaddtax.put(pi, ttl);
            }
        }

        /**
         * Same merge as addTransactionLineDeductTax, into the ignore-tax map, which feeds the
         * provision amounts column and no sum.
         */
        public void addTransactionLineIgnoreTax(String tt, TransactionLine tl, String accountIdentifier)
                throws Exception {
            Provision addP = tl.getProvision();
            String pi = null;

            if (addP != null) {
                pi = addP.getProvisionIdentifier();
            }

            if (pi != null && !pi.isEmpty()) {
                TransactionLine ttl = linesignoretax.get(pi);

                if (ttl == null) {
                    ttl = new TransactionLine();
                    Provision tp = ttl.getOrAddProvision();

                    tp.setProvisionIdentifier(pi);
                    tp.setProvisionName(addP.getProvisionName());
                }

                ttl.setProvisionAmount(addDouble(ttl.getProvisionAmountAsDouble(), tl.getDebitProvisionAmount(tt)));
                ttl.setAmount(addDouble(ttl.getAmountAsDouble(), tl.getDebitAmount(tt)));
                linesignoretax.put(pi, ttl);
            }
        }

        public Collection<TransactionLine> getTransactionLinesDeductTax() {
            return linesdeducttax.values();
        }

        public Collection<TransactionLine> getTransactionLinesAddTax() {
            return linesaddtax.values();
        }

        public Collection<TransactionLine> getTransactionLinesIgnoreTax() {
            return linesignoretax.values();
        }

        /**
         * Merges summary lines from another row, as addTotalLines and getOrAddReportLine do. Each
         * incoming summary is already summed per provision, so the target still ends with one
         * entry per provision identifier.
         */
        public void addTransactionLinesDeductTax(String tt, Collection<TransactionLine> addLines) throws Exception {
            for (TransactionLine tl : addLines) {
                addTransactionLineDeductTax(tt, tl, tl.getAccountIdentifier());
            }
        }

        public void addTransactionLinesAddTax(String tt, Collection<TransactionLine> addLines) throws Exception {
            for (TransactionLine tl : addLines) {
                addTransactionLineAddTax(tt, tl, tl.getAccountIdentifier());
            }
        }

        public void addTransactionLinesIgnoreTax(String tt, Collection<TransactionLine> addLines) throws Exception {
            for (TransactionLine tl : addLines) {
                addTransactionLineIgnoreTax(tt, tl, tl.getAccountIdentifier());
            }
        }

        /**
         * Lists each provision as "name: Gross: $x, Tax: $y", joined by a comma and a line break,
         * for example "A: Gross: $110.00, Tax: $10.00,\nB: Gross: $55.00, Tax: $5.00". Entries
         * with no provision amount are left out. A line without any entries gives an empty string,
         * while header and total lines give null.
         */
        public String getProvisionAmounts() {
            if (!displayProvisionAmounts) { // Header and total lines do not show the provision breakdown.
                return null;
            }

            StringBuilder sb = new StringBuilder();

            String prefix = "";
            for (TransactionLine tl : linesdeducttax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    Double ga = tl.getAmountAsDouble();
                    Double pa = tl.getProvisionAmountAsDouble();

                    if (pa != null) {
                        sb.append(prefix);
                        sb.append(p.getProvisionName());
                        sb.append(": Gross: ");
                        sb.append(formatTwoDpDollars.format(ga));
                        sb.append(", Tax: ");
                        sb.append(formatTwoDpDollars.format(pa));
                        prefix = ",\n";
                    }
                }
            }

            for (TransactionLine tl : linesaddtax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    Double ga = tl.getAmountAsDouble();
                    Double pa = tl.getProvisionAmountAsDouble();

                    if (pa != null) {
                        sb.append(prefix);
                        sb.append(p.getProvisionName());
                        sb.append(": Gross: ");
                        sb.append(formatTwoDpDollars.format(ga));
                        sb.append(", Tax: ");
                        sb.append(formatTwoDpDollars.format(pa));
                        prefix = ",\n";
                    }
                }
            }

            for (TransactionLine tl : linesignoretax.values()) {
                Provision p = tl.getProvision();

                if (p != null) {
                    Double ga = tl.getAmountAsDouble();
                    Double pa = tl.getProvisionAmountAsDouble();

                    if (pa != null) {
                        sb.append(prefix);
                        sb.append(p.getProvisionName());
                        sb.append(": Gross: ");
                        sb.append(formatTwoDpDollars.format(ga));
                        sb.append(", Tax: ");
                        sb.append(formatTwoDpDollars.format(pa));
                        prefix = ",\n";
                    }
                }
            }

            return sb.toString();
        }
    }

    /**
     * The heading is also reused as the CSV title.
     */
    protected String getPdfHeading() {
        return "Income and expenditure " + business.getBusinessLegalName();
    }

    /**
     * The base name offered when saving the PDF or CSV file, with the legal name passed through
     * fileSafeString.
     */
    protected String getPdfFileName() {
        return "Income_and_expenditure_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Draws the displayed report into a PDF and opens it. Columns 0 and 1 span the page for the
     * heading, and columns 2 to 6 hold name, net, quantity, gross and provision amounts. For
     * example, column 3 starts at 70 with width 24, so it ends at 94 and leaves a gap of 2 before
     * column 4 at 96.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        gpw.addPDPage();
        gpw.setColumns(7);
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 48.0);
        gpw.setColumnLeftPosAndWidthMM(3, 70.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(4, 96.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(5, 122.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(6, 150.0, 50.0);

        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);

        gpw.prepareString(0, getPdfHeading(), true);

        gpw.drawStrings(10.0);

        drawPDFColumnHeadings(gpw);

        // From here on, every page the wrapper adds calls newPDFPageAdded, which repeats the
        // column headings.
        gpw.setAddPageCallback(this);

        // This reads the rows last shown by displayReport, so the PDF has the same order and
        // filters as the table.
        for (ReportLine rl : reportLineObservableList) {
            String rlclass = rl.getClassification();

            String rlsubclass = rl.getSubClassification();

            // Header and total rows are drawn in bold, with the same tests the table's row styling
            // uses.
            if ((rlclass != null && (rlclass.equals("incomeheader") || rlclass.equals("totalincome")
                    || rlclass.equals("expenseheader") || rlclass.equals("totalexpense") || rlclass.equals("netincome")
                    || rlclass.equals("totalasset") || rlclass.equals("assetheader") || rlclass.equals("totalliability")
                    || rlclass.equals("liabilityheader") || rlclass.equals("totalequity")
                    || rlclass.equals("totaldistribution") || rlclass.equals("distributionheader")
                    || rlclass.equals("totalequityincrease") || rlclass.equals("equityheader")))
                    || (rlsubclass != null && (rlsubclass.equals("earningsheader") || rlsubclass.equals("earningstotal")
                    || rlsubclass.equals("timeheader") || rlsubclass.equals("timetotal")
                    || rlsubclass.equals("taxtotal") || rlsubclass.equals("taxheader")
                    || rlsubclass.equals("deductiontotal") || rlsubclass.equals("deductionheader")
                    || rlsubclass.equals("leaveheader") || rlsubclass.equals("leavetotal")
                    || rlsubclass.equals("otherheader") || rlsubclass.equals("othertotal")))) {
                gpw.setColumnFont(2, gpw.muliBoldFont);
                gpw.setColumnFont(3, gpw.muliBoldFont);
                gpw.setColumnFont(4, gpw.muliBoldFont);
                gpw.setColumnFont(5, gpw.muliBoldFont);
                gpw.setColumnFont(6, gpw.muliBoldFont);

                gpw.prepareString(2, rl.getName(), true);
                gpw.prepareString(3, rl.getReportNet(), true, "right");
                gpw.prepareString(4, rl.getQuantity(), true, "right");
                gpw.prepareString(5, rl.getReportGross(), true, "right");
                gpw.prepareString(6, rl.getProvisionAmounts(), true);

                if ((rlclass != null
                        && (rlclass.equals("totalincome") || rlclass.equals("totalexpense") || rlclass.equals("netincome")
                        || rlclass.equals("totalasset") || rlclass.equals("totalliability")
                        || rlclass.equals("totalequity") || rlclass.equals("totaldistribution")
                        || rlclass.equals("totalequityincrease")))
                        || (rlsubclass != null
                        && (rlsubclass.equals("earningstotal") || rlsubclass.equals("timetotal")
                        || rlsubclass.equals("taxtotal") || rlsubclass.equals("deductiontotal")
                        || rlsubclass.equals("leavetotal") || rlsubclass.equals("othertotal")))) {
                    gpw.drawStrings(12.0);
                } else {
                    gpw.drawStrings(2.0);
                }

                // The fonts go back to light so the next plain row is not drawn bold.
                gpw.setColumnFont(2, gpw.muliLightFont);
                gpw.setColumnFont(3, gpw.muliLightFont);
                gpw.setColumnFont(4, gpw.muliLightFont);
                gpw.setColumnFont(5, gpw.muliLightFont);
                gpw.setColumnFont(6, gpw.muliLightFont);
            } else {
                gpw.prepareString(2, rl.getName(), true);
                gpw.prepareString(3, rl.getReportNet(), true, "right");
                gpw.prepareString(4, rl.getReportQuantity(), true, "right");
                gpw.prepareString(5, rl.getReportGross(), true, "right");
                gpw.prepareString(6, rl.getProvisionAmounts(), true);

                gpw.drawStrings(5.0);
            }
        }

        gpw.addFooter();

        // If no output file comes back, the export ends with an error before anything is saved.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);

        sceneController.desktopOpen(outputfile);
    }

    /**
     * Draws the table column titles in bold and then restores the light fonts. Without a net
     * column, column 3 stays empty.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.prepareString(2, nameColumn.getText(), true);
        if (netColumn != null) {
            gpw.prepareString(3, netColumn.getText(), true, "right");
        }
        gpw.prepareString(4, quantityColumn.getText(), true, "right");
        gpw.prepareString(5, grossColumn.getText(), true, "right");
        gpw.prepareString(6, provisionAmountsColumn.getText(), true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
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

    /**
     * Writes the displayed rows to a CSV file and opens it. The first row holds the titles. Each
     * plain line then gives its classification, sub-classification, name, and its net, quantity,
     * gross and provision amounts as signed for the report. Header, total and net cash rows are
     * left out. The writer is flushed and closed in a finally block, so whatever was written
     * reaches the file even if a row fails.
     */
    @Override
    public void csvCurrentPage() {
        try {
            String nextLine[];
            String title = getPdfHeading() + " " + business.getBusinessLegalName();
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);

            CSVWriter w = new CSVWriter(fileWriter);

            try {
                if (netColumn != null) {
                    nextLine = new String[7];
                } else {
                    nextLine = new String[8];
                }

                nextLine[0] = "Account type";
                nextLine[1] = "Payment deduction type";
                nextLine[2] = nameColumn.getText();

                if (netColumn != null) {
                    nextLine[3] = netColumn.getText();
                    nextLine[4] = quantityColumn.getText();
                    nextLine[5] = grossColumn.getText();
                    nextLine[6] = provisionAmountsColumn.getText();
                } else {
                    nextLine[3] = quantityColumn.getText();
                    nextLine[4] = grossColumn.getText();
                    nextLine[5] = provisionAmountsColumn.getText();
                }

                w.writeNext(nextLine);
                // One array is reused for every row; writeNext writes its contents at the time of
                // the call, so overwriting it afterwards does not change rows already written.
                for (ReportLine rl : reportLineObservableList) {
                    String rlclass = rl.getClassification();

                    String rlsubclass = rl.getSubClassification();

                    if ((rlclass != null && (rlclass.equals("incomeheader") || rlclass.equals("totalincome")
                            || rlclass.equals("expenseheader") || rlclass.equals("totalexpense")
                            || rlclass.equals("netincome") || rlclass.equals("totalasset")
                            || rlclass.equals("assetheader") || rlclass.equals("totalliability")
                            || rlclass.equals("liabilityheader") || rlclass.equals("totalequity")
                            || rlclass.equals("totaldistribution") || rlclass.equals("distributionheader")
                            || rlclass.equals("equityheader")))
                            || (rlsubclass != null
                            && (rlsubclass.equals("earningsheader") || rlsubclass.equals("earningstotal")
                            || rlsubclass.equals("timeheader") || rlsubclass.equals("timetotal")
                            || rlsubclass.equals("taxtotal") || rlsubclass.equals("taxheader")
                            || rlsubclass.equals("deductiontotal") || rlsubclass.equals("deductionheader")
                            || rlsubclass.equals("leaveheader") || rlsubclass.equals("leavetotal")
                            || rlsubclass.equals("otherheader") || rlsubclass.equals("othertotal")
                            || rlsubclass.equals("netcashpaid")))) {
                        // Headers and totals are left out, the file holds raw data only.
                    } else {
                        nextLine[0] = rlclass;
                        nextLine[1] = rl.getSubClassification();
                        nextLine[2] = rl.getName();
                        if (netColumn != null) {
                            // Money columns are written unformatted, e.g. 1234.5 rather than
                            // $1,234.50, and a missing amount as an empty cell.
                            nextLine[3] = Objects.toString(rl.getReportNetAsDouble(), "");
                            // The quantity uses Double's own string form, for example "3.0", so it
                            // is unformatted like the money columns.
                            nextLine[4] = rl.getReportQuantity();
                            nextLine[5] = Objects.toString(rl.getReportGrossAsDouble(), "");
                            nextLine[6] = rl.getProvisionAmounts();
                        } else {
                            nextLine[3] = rl.getReportQuantity();
                            nextLine[4] = Objects.toString(rl.getReportGrossAsDouble(), "");
                            nextLine[5] = rl.getProvisionAmounts();
                        }
                        w.writeNext(nextLine);
                    }
                }
            } finally {
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }
}
