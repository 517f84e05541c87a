/*
 * Shows the counterparty transactions that belong to one TPAR, named by the "tparNumber" page
 * parameter, in a multi-select table with running totals, and exports that list to PDF or CSV.
 * loadPage fetches the business, then displayPageE fills the header links and calls updateReport.
 * updateReport loads transactions on a background thread and passes them back on the JavaFX thread
 * to setTPARObservableList, which filters, sorts and totals them. The table, the total label and
 * both exports all read transactionObservableList, so an export reflects the most recently loaded
 * list. Double-clicking a row opens its edit page, and deleting the selection reloads the list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

public class CounterpartyTPARListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;

    /**
     * Its rows are Transaction objects, but the editable record behind each row is the
     * CounterpartyTPAR reached through transaction.getCounterpartyTPAR().
     */
    @FXML private TableView counterpartyTPARTable;
    @FXML private Label totalLabel;

    @FXML private TableColumn payeeLegalOrganisationName;
    @FXML private TableColumn payeeIdentifiersAustralianBusinessNumberIdentifier;
    @FXML private TableColumn payeeIncomeBusinessPaymentGrossAmount;
    @FXML private TableColumn payeeGoodsAndServicesTaxLiabilityAmount;
    @FXML private TableColumn payeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount;
    @FXML private TableColumn payeeReportAmendmentIndicator;

    /**
     * Created in initialize() and bound to the table there, so initialize must run before any load
     * or export touches it.
     */
    private ObservableList<Transaction> transactionObservableList;

    /**
     * Whole dollars with grouping. With the HALF_UP mode set in the constructor, 1234.5 formats as
     * "$1,235" and 0.4 as "$0". The same format drives the table cells, the total label and the
     * PDF, but not the CSV.
     */
    protected DecimalFormat amountFormat = new DecimalFormat("$#,##0");

    protected Business business;

    public CounterpartyTPARListController() {
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    @Override public void initialize() {
        super.initialize();
        // Each row gets its own click handler. Only a double-click on a non-empty row opens the
        // edit page, and a transaction with no CounterpartyTPAR is reported as an error instead of
        // navigating.
        counterpartyTPARTable.setRowFactory( tv -> {
            TableRow<Transaction> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty()) ) {
                    Transaction transaction = row.getItem();
                    if(transaction != null) {
                        CounterpartyTPAR ct = transaction.getCounterpartyTPAR();
                        if(ct != null)
                            try {
                                gotoCounterpartyTPAREdit( ct);
                            } catch(Exception e) {
                                this.handleError(e);
                            }
                        else
                            this.handleError("Error, could not get counterparty TPAR.");
                    } else
                        this.handleError("Error, could not get counterparty TPAR transaction.");
                }
            });
            return row ;
        });

        // The three amount columns share one display rule: the Double is shown through
        // amountFormat, and an empty cell or a null value shows no text. Each column is set up
        // only if it was injected.
        if (payeeIncomeBusinessPaymentGrossAmount != null) {
            payeeIncomeBusinessPaymentGrossAmount.setCellFactory(
                    new Callback<TableColumn<Transaction, Double>, TableCell<Transaction, Double>>() {
                        @Override
                        public TableCell call(final TableColumn<Transaction, Double> param) {
                            final TableCell<Transaction, Double> cell = new TableCell<Transaction, Double>() {
                                @Override
                                public void updateItem(Double item, boolean empty) {
                                    super.updateItem(item, empty);
                                    // Cells are reused as the table scrolls, so the graphic and
                                    // text are reset on every update to stop old values from
                                    // showing in a recycled cell.
                                    setGraphic(null);
                                    if (!empty && item != null) {
                                        setText(amountFormat.format(item));
                                    } else {
                                        setText(null);
                                    }
                                }
                            };
                            return cell;
                        }
                    });
        }
        if (payeeGoodsAndServicesTaxLiabilityAmount != null) {
            payeeGoodsAndServicesTaxLiabilityAmount.setCellFactory(
                    new Callback<TableColumn<Transaction, Double>, TableCell<Transaction, Double>>() {
                        @Override
                        public TableCell call(final TableColumn<Transaction, Double> param) {
                            final TableCell<Transaction, Double> cell = new TableCell<Transaction, Double>() {
                                @Override
                                public void updateItem(Double item, boolean empty) {
                                    super.updateItem(item, empty);
                                    setGraphic(null);
                                    if (!empty && item != null) {
                                        setText(amountFormat.format(item));
                                    } else {
                                        setText(null);
                                    }
                                }
                            };
                            return cell;
                        }
                    });
        }
        if (payeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount != null) {
            payeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount.setCellFactory(
                    new Callback<TableColumn<Transaction, Double>, TableCell<Transaction, Double>>() {
                        @Override
                        public TableCell call(final TableColumn<Transaction, Double> param) {
                            final TableCell<Transaction, Double> cell = new TableCell<Transaction, Double>() {
                                @Override
                                public void updateItem(Double item, boolean empty) {
                                    super.updateItem(item, empty);
                                    setGraphic(null);
                                    if (!empty && item != null) {
                                        setText(amountFormat.format(item));
                                    } else {
                                        setText(null);
                                    }
                                }
                            };
                            return cell;
                        }
                    });
        }
        // Multiple selection lets deleteSelectedCounterpartyTPAR remove several counterparties in
        // one request.
        counterpartyTPARTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        transactionObservableList = FXCollections.observableArrayList();
        counterpartyTPARTable.setItems(transactionObservableList);
    }

    @FXML public void gotoBusinessMenu() {
        try { sceneController.displayPage("BusinessMenu.fxml", null); }
        catch(Exception e) { handleError(e); }
    }
    @FXML public void gotoTPARList() {
        try { sceneController.displayPage("TPARList.fxml", null); }
        catch(Exception e) { handleError(e); }
    }

    /**
     * Opens the edit page with the parent TPAR number and this counterparty's own number. Both
     * must be non-empty; otherwise the error goes to handleError and the page does not change.
     */
    protected void gotoCounterpartyTPAREdit(CounterpartyTPAR ct) {
        try{
            String tparNumber = this.params.get("tparNumber");
            if(tparNumber == null || tparNumber.isEmpty())
                throw new Exception("Error, cannot go to contribution edit page as TPAR is null");
            String counterpartyTPARNumber = ct.getCounterpartyTPARNumber();
            if(counterpartyTPARNumber == null || counterpartyTPARNumber.isEmpty())
                throw new Exception("Error, cannot go to contribution edit page as Counterparty TPAR is null");
            HashMap<String, String> params = new HashMap<>();
            params.put("tparNumber", tparNumber);
            params.put("counterpartyTPARNumber",  counterpartyTPARNumber);
            sceneController.displayPage("CounterpartyTPAREdit.fxml", params);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Goes back to the parent TPAR's edit page, which needs only the TPAR number.
     */
    @FXML protected void gotoLodge() {
        try {
            String tparNumber = this.params.get("tparNumber");
            if(tparNumber == null || tparNumber.isEmpty())
                throw new Exception("Error, cannot go to lodge page as TPAR is null");
            HashMap<String, String> params = new HashMap<>();
            params.put("tparNumber", tparNumber);
            sceneController.displayPage("TPAREdit.fxml", params);
        } catch(Exception e) {
            handleError(e);
        }
    }

    // null-tolerant addition, null only if both are null
    protected Double addDouble(Double d1, Double d2) {
        // Totals stay null when no row has that amount. For example, null then 5.0 then null gives
        // 5.0, while three nulls give null. The label and the PDF use a null total to leave that
        // figure out.
        if(d2 == null)
            return d1;
        if(d1 == null)
            return d2;
        return d1 + d2;
    }

    /**
     * Keeps only transactions whose TPAR number equals tparNumber. A null gx gives an empty list,
     * and a null tparNumber matches nothing, so the table empties and the label reads "There are
     * no amounts generated".
     */
    protected void setTPARObservableList(ZalrotroTrnXBRL gx, String tparNumber) {
        ArrayList<Transaction> result = new ArrayList<>();
        if (gx != null) {
            for (Transaction t : gx.getTransactionArrayList())
                if (t.getTPARNumber() != null && t.getTPARNumber().equals(tparNumber))
                    result.add(t);
        }
        setTPARObservableList(result);
    }

    /**
     * The null path clears the rows and returns before the totals are worked out, so totalLabel
     * keeps its earlier text. An empty list instead goes through the whole method and resets the
     * label.
     */
    protected void setTPARObservableList(ArrayList<Transaction> ctpars) {
        if(ctpars == null) {
            transactionObservableList.clear();
            return;
        }
        // Sorts the caller's list in place. Rows are ordered by TPAR end date, then by TPAR
        // date-time, and a row with no CounterpartyTPAR comes before all others.
        ctpars.sort( new Comparator<Transaction>() {
            @Override public int compare(Transaction t1, Transaction t2) {
                // prepare
                CounterpartyTPAR a1 = t1.getCounterpartyTPAR();
                CounterpartyTPAR a2 = t2.getCounterpartyTPAR();
                // check for nulls
                if(a1 == null && a2 != null)
                    return -1;
                if(a2 == null && a1 != null)
                    return 1;
                if(a2 == null && a1 == null)
                    return 0;
                // check end date, missing values first
                String endDate1 = a1.getTPAREndDate();
                String endDate2 = a2.getTPAREndDate();
                // An empty string counts as missing. For example, a row with end date "B" sorts
                // after one with end date "" or null, which in turn ties and falls through to the
                // date-time check.
                if((endDate1 != null && !endDate1.isEmpty()) && (endDate2 == null || endDate2.isEmpty()))
                    return 1;
                if((endDate2 != null && !endDate2.isEmpty()) && (endDate1 == null || endDate1.isEmpty()))
                    return -1;
                if(endDate1 != null && endDate2 != null) {
                    // End dates are compared ignoring case, whereas the date-time comparison below
                    // is case-sensitive.
                    int res = endDate1.compareToIgnoreCase(endDate2);
                    if (res != 0)
                        return res;
                }
                // check date time, missing values first
                String id1 = a1.getTPARDateTime();
                String id2 = a2.getTPARDateTime();
                if((id1 != null && !id1.isEmpty()) && (id2 == null || id2.isEmpty()))
                    return 1;
                if((id2 != null && !id2.isEmpty()) && (id1 == null || id1.isEmpty()))
                    return -1;
                if(id1 != null && id2 != null) {
                    int res = id1.compareTo(id2);
                    if (res != 0)
                        return res;
                }
                return 0; // equal, or a value is null
            }
        } );
        // The table is replaced in a single setAll, and the totals below are summed over that same
        // list, so the label always matches the rows shown.
        transactionObservableList.setAll(ctpars);
        Double totalGross = null;
        Double totalGST = null;
        Double totalTax = null;
        for(Transaction t : transactionObservableList) {
            Double tGross = t.getTPARPayeeIncomeBusinessPaymentGrossAmountAsDouble();
            Double tGST = t.getTPARPayeeGoodsAndServicesTaxLiabilityAmountAsDouble();
            Double tTax = t.getTPARPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmountAsDouble();
            totalGross = addDouble(totalGross, tGross);
            totalGST = addDouble(totalGST, tGST);
            totalTax = addDouble(totalTax, tTax);
        }
        StringBuilder total = new StringBuilder();
        // The gross total decides the whole message. If no row has a gross amount, the "no
        // amounts" text is shown even when GST or withholding totals exist. For example, gross
        // values 1000.4 and 200.6 give "Total Gross $1,201".
        if(totalGross == null)
            total.append("There are no amounts generated");
        else {
            total.append("Total Gross " + amountFormat.format(totalGross));
            if(totalGST != null)
                total.append(", GST " + amountFormat.format(totalGST));
            if(totalTax != null)
                total.append(", No ABN withholding " + amountFormat.format(totalTax));
        }
        totalLabel.setText(total.toString());
    }


    /**
     * Validation runs on the calling thread. The fetch runs on a new thread so the UI does not
     * block, and all control updates return through Platform.runLater because JavaFX controls must
     * be changed on the application thread.
     */
    protected void updateReport() {
        try {
            // The API is read before the thread starts, so the background task uses this reference
            // rather than going back to sceneController.
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if(params == null)
                throw new Exception("Error, TPAR identifier not set");
            String tparNumber = params.get("tparNumber");
            if(tparNumber == null)
                throw new Exception("Error, TPAR identifier not set");
            new Thread(() -> {
                try {
                    ZalrotroTrnXBRL counterpartyTPARXBRL = zalrotroAPI.getCounterpartyTPARTransactionList(tparNumber);
                    Platform.runLater(() -> {
                        try {
                            setTPARObservableList(counterpartyTPARXBRL, tparNumber);
                            this.handleSuccess("Loaded");
                        }
                        catch (Exception e2) {
                            this.handleError(e2);
                        }
                    });
                }
                catch (Exception e1) {
                    Platform.runLater(() -> this.handleError(e1));
                }
            }).start();
        } catch(Exception e) {
            this.handleError(e);
        }
    }

    /**
     * Relies on loadPage having already set business. A missing business shows a placeholder in
     * the header instead of failing.
     */
    @Override public void displayPageE() throws Exception {
        super.displayPageE();
        usersName.setText(sceneController.getFASIdentityFullName());
        if(business == null)
            businessName.setText("Business master file info is missing");
        else
            businessName.setText(business.getBusinessPreferredName());
        updateReport();
    }

    /**
     * Throws if sceneController is still null after the superclass call. The business fetched here
     * is read later by displayPageE and by the PDF and CSV file naming.
     */
    @Override public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if(this.sceneController == null)
            throw new Exception("Scene controller is required");
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
    }

    /**
     * Sends the distinct counterparty numbers of the selected rows to the API on a background
     * thread, then reloads the list. "Deleted" appears as soon as updateReport starts its own
     * asynchronous reload, before the new rows arrive.
     */
    @FXML protected void deleteSelectedCounterpartyTPAR() {
        try {
            this.handleUpdate("Deleting...");
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if(params == null)
                throw new Exception("Error, cannot delete, TPAR identifier not set");
            String tparNumber = params.get("tparNumber");
            if(tparNumber == null || tparNumber.isEmpty())
                throw new Exception("Error, cannot delete, TPAR identifier not set");
            ObservableList<Transaction> ctpars = counterpartyTPARTable.getSelectionModel().getSelectedItems();
            if(ctpars == null || ctpars.isEmpty())
                throw new Exception("Error, no counterparty TPARs selected to delete");
            // A set merges duplicate numbers and skips blank ones, so a selection that holds only
            // rows without a counterparty number fails before any request is sent.
            HashSet<String> tpars = new HashSet<>();
            for(Transaction t : ctpars) {
                String tparn = t.getCounterpartyTPARNumber() ;
                if (tparn != null && tparn.isEmpty() == false)
                    tpars.add(tparn);
            }
            if(tpars == null || tpars.isEmpty())
                throw new Exception("Error, no counterparty TPARs selected to delete");
            new Thread(() -> {
                try {
                    zalrotroAPI.deleteSelectedCounterpartyTPARs(tparNumber, tpars);
                    Platform.runLater(() -> {
                        updateReport();
                        this.handleUpdate("Deleted");
                    });
                }
                catch (Exception e1) {
                    Platform.runLater(() -> this.handleError(e1));
                }
            }).start();
        } catch(Exception e) {
            this.handleError(e);
        }
    }

    /**
     * Both names use the legal name of the business loaded in loadPage. The file name passes it
     * through fileSafeString first.
     */
    protected String getPdfHeading() { return "TPAR counterparty list " + business.getBusinessLegalName(); }
    protected String getPdfFileName() {
        return "TPAR_counterparty_list" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Builds the report on one wrapper. It first sets up the column layout, then draws the heading
     * and column headings, registers the new-page callback, and then writes one line per loaded
     * transaction followed by a totals line. The finished file is saved to a user-chosen path and
     * opened.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();
        // prep columns
        gpw.setColumns(8);
        // Columns 0 and 1 each span the full 20 to 200 mm width. Columns 2 to 7 tile that same
        // width: 20+45 ends at 65, then 65, 95, 125 and 155 each add 30, and 185+15 ends at 200.
        gpw.setColumnLeftPosAndWidthMM(0, 20,180);
        gpw.setColumnLeftPosAndWidthMM(1, 20,180);
        gpw.setColumnLeftPosAndWidthMM(2, 20,45);
        gpw.setColumnLeftPosAndWidthMM(3, 65,30);
        gpw.setColumnLeftPosAndWidthMM(4, 95,30);
        gpw.setColumnLeftPosAndWidthMM(5, 125,30);
        gpw.setColumnLeftPosAndWidthMM(6, 155,30);
        gpw.setColumnLeftPosAndWidthMM(7, 185,15);
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        // header
        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);
        // column headings
        drawPDFColumnHeadings(gpw);
        // set the heading callback
        gpw.setAddPageCallback(this);
        // print logic
        Double totalGross = null;
        Double totalGST = null;
        Double totalTax = null;
        for(Transaction t : transactionObservableList) {
            gpw.prepareString(2, t.getTPARPayeeLegalOrganisationName(), true);
            gpw.prepareString(3, t.getTPARPayeeIdentifiersAustralianBusinessNumberIdentifier(), true);
            Double tGross = t.getTPARPayeeIncomeBusinessPaymentGrossAmountAsDouble();
            // A null amount leaves that column unprepared, so the cell stays blank in the PDF
            // rather than showing "$0".
            if (tGross != null)
                gpw.prepareString(4, amountFormat.format(tGross), true, "right");
            Double tGST = t.getTPARPayeeGoodsAndServicesTaxLiabilityAmountAsDouble();
            if (tGST != null)
                gpw.prepareString(5, amountFormat.format(tGST), true, "right");
            Double tTax = t.getTPARPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmountAsDouble();
            if (tTax != null)
                gpw.prepareString(6, amountFormat.format(tTax), true, "right");
            gpw.prepareString(7, t.getTPARPayeeReportAmendmentIndicator(), true);
            gpw.drawStrings(5.0);
            totalGross = addDouble(totalGross, tGross);
            totalGST = addDouble(totalGST, tGST);
            totalTax = addDouble(totalTax, tTax);
        }
        // The totals line is drawn in bold. These fonts are not switched back because nothing is
        // drawn in those columns afterwards.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.prepareString(2, "Total", true);
        if (totalGross!= null)
            gpw.prepareString(4, amountFormat.format(totalGross), true, "right");
        if (totalGST != null)
            gpw.prepareString(5, amountFormat.format(totalGST), true, "right");
        if (totalTax != null)
            gpw.prepareString(6, amountFormat.format(totalTax), true, "right");
        gpw.drawStrings(5.0);
        gpw.addFooter();
        // save and show
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // The file is chosen only after the whole report is built. If no file is chosen, the
        // report is discarded and the error goes to the caller's handleError.
        if (outputfile == null)
            throw new Exception("Error, no output file selected");
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Uses the on-screen column header texts so the PDF headings match the table. Fonts switch to
     * bold for the heading line and back to light afterwards, because the data rows drawn next
     * rely on light fonts.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.prepareString(2, payeeLegalOrganisationName.getText(), true);
        gpw.prepareString(3, payeeIdentifiersAustralianBusinessNumberIdentifier.getText(), true);
        gpw.prepareString(4, payeeIncomeBusinessPaymentGrossAmount.getText(), true, "right");
        gpw.prepareString(5, payeeGoodsAndServicesTaxLiabilityAmount.getText(), true, "right");
        gpw.prepareString(6, payeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount.getText(), true, "right");
        gpw.prepareString(7, payeeReportAmendmentIndicator.getText(), true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
    }


    /**
     * Called by the wrapper when it starts a new page, so the column headings repeat at the top of
     * every page after the first.
     */
    @Override public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

    /**
     * The two public entry points differ only in the flag they pass, and each sends any failure to
     * handleError instead of throwing.
     */
    @Override public void pdfCurrentPage() {
        try { pdfCurrentPage(false); } catch(Exception e) { this.handleError(e); };
    }
    @Override public void pdfCurrentPageWithBlanks() {
        try { pdfCurrentPage(true); } catch(Exception e) { this.handleError(e); };
    }

    /**
     * Writes the same rows as the table, with a header line taken from the column titles. The CSV
     * file uses the same base name as the PDF.
     */
    @Override public void csvCurrentPage() {
        try {
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.getZalrotroTrnXBRLProvision();
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // header
                String[] nextLine = new String[6];
                nextLine[0] = payeeLegalOrganisationName.getText();
                nextLine[1] = payeeIdentifiersAustralianBusinessNumberIdentifier.getText();
                nextLine[2] = payeeIncomeBusinessPaymentGrossAmount.getText();
                nextLine[3] = payeeGoodsAndServicesTaxLiabilityAmount.getText();
                nextLine[4] = payeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount.getText();
                nextLine[5] = payeeReportAmendmentIndicator.getText();
                w.writeNext(nextLine);
                // rows
                for(Transaction t : transactionObservableList) {
                    nextLine[0] = t.getTPARPayeeLegalOrganisationName() ;
                    nextLine[1] = t.getTPARPayeeIdentifiersAustralianBusinessNumberIdentifier() ;
                    // Amounts are written as raw doubles, for example 1234.5, not formatted
                    // dollars. A null amount or indicator produces an empty cell.
                    nextLine[2] = Objects.toString(t.getTPARPayeeIncomeBusinessPaymentGrossAmountAsDouble(), "") ;
                    nextLine[3] = Objects.toString(t.getTPARPayeeGoodsAndServicesTaxLiabilityAmountAsDouble(), "");
                    nextLine[4] = Objects.toString(t.getTPARPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmountAsDouble(), "") ;
                    nextLine[5] = Objects.toString(t.getTPARPayeeReportAmendmentIndicator(), "");
                    w.writeNext(nextLine);
                }
            } finally {
                // Flushing and closing in finally closes the writer even if a row fails. The file
                // is opened afterwards only when every row has been written.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch(Exception e) {
            this.handleError(e);
        }
    }
}
