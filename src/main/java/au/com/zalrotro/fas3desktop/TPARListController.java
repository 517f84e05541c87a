/*
 * Shows the current business's TPAR records in a table and offers actions on them: delete the
 * selected records, generate new ones, export to PDF or CSV, and open a record's counterparty list
 * with a double-click. loadPage fetches the business, and displayPageE fills the name labels and
 * calls updateReport. updateReport loads the TPAR XBRL on a background thread and passes it to
 * setZalrotroTrnXBRL on the JavaFX thread, which sorts the rows and installs them. Background work
 * in delete and generate follows the same pattern: inputs are read on the JavaFX thread, the API
 * is called on a new thread, and results or errors come back through Platform.runLater. The PDF
 * and CSV exports both walk transactionObservableList, the list the table currently holds.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TPAR;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Implementing the new-page callback lets the PDF wrapper ask this controller to redraw the column
 * headings whenever a page is added.
 */
public class TPARListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;
    @FXML protected TableView tparTable;
    @FXML protected TableColumn ReportTargetFinancialYear;
    @FXML protected TableColumn TPARStartDateAsDateColumn;
    @FXML protected TableColumn TPAREndDateAsDateColumn;
    @FXML protected TableColumn TPARDateTime;
    @FXML protected TableColumn TPARStatus;
    @FXML protected CheckBox amendall;

    /**
     * The XBRL most recently applied by setZalrotroTrnXBRL.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
    /**
     * Backs the table. It is replaced on each successful load and read by both exports.
     */
    protected ObservableList<Transaction> transactionObservableList;
    protected String pattern = "dd MMM yyyy";
    /**
     * Formats as a two-digit day, a short month name in the default locale and a four-digit year;
     * used only for the on-screen date columns.
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern(pattern);

    /**
     * Set in loadPage. It is required by the PDF heading and the export file names, and shown as a
     * placeholder label when null.
     */
    protected Business business;

    /**
     * Sets up double-click navigation, date rendering for two columns, an empty initial list and
     * multi-row selection.
     */
    public void initialize() {
        super.initialize();

        // this is a lambda based row factory that enables double click of record to edit.
        tparTable.setRowFactory( tv -> {
            TableRow<Transaction> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Only a double-click on a row that holds an item navigates; single clicks still
                // just select the row.
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    Transaction transaction = row.getItem();
                    if (transaction != null) {
                        TPAR tpar = transaction.getTPAR();
                        if (tpar != null) {
                            try {
                                gotoCounterpartyTPARList(tpar);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handleError("Error, could not go to counterparty TPAR edit page.");
                            }
                        } else {
                            handleError("Error, could not get counterparty TPAR.");
                        }
                    } else {
                        handleError("Error, could not get counterparty TPAR transaction.");
                    }
                }
            });
            return row ;
        });

        // Cells are reused, so every update clears the graphic and sets the text; empty rows and
        // null dates show blank text.
        TPARStartDateAsDateColumn.setCellFactory(new Callback<TableColumn<Transaction, LocalDate>, TableCell<Transaction, LocalDate>>() {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param) {
                final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>() {
                    @Override
                    public void updateItem(LocalDate item, boolean empty) {
                        super.updateItem(item, empty);
                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if (item == null) {
                                setText(null);
                            } else {
                                setText(displayDateFormatter.format(item));
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Same rendering as the start date column, applied to the end date.
        TPAREndDateAsDateColumn.setCellFactory(new Callback<TableColumn<Transaction, LocalDate>, TableCell<Transaction, LocalDate>>() {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param) {
                final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>() {
                    @Override
                    public void updateItem(LocalDate item, boolean empty) {
                        super.updateItem(item, empty);
                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if (item == null) {
                                setText(null);
                            } else {
                                setText(displayDateFormatter.format(item));
                            }
                        }
                    }
                };
                return cell;
            }
        });
        // Starts with an empty list so the table has items before the first load. setZalrotroTrnXBRL
        // replaces this list.
        transactionObservableList = FXCollections.observableArrayList();
        tparTable.setItems(transactionObservableList);
        // Multiple selection is what lets deleteTPARs act on several rows at once.
        tparTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    }
    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }
    @FXML
    public void gotoTPARList() {
        try {
            sceneController.displayPage("TPARList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Only the TPAR number is passed, under the key tparNumber. Errors are shown here rather than
     * thrown to the caller.
     */
    protected void gotoCounterpartyTPARList(TPAR tpar) {
        try {
            if (tpar == null) {
                throw new Exception("Error, TPAR not set");
            }
            Map<String, String> params = new HashMap<>();
            params.put("tparNumber", tpar.getTPARNumber());
            sceneController.displayPage("CounterpartyTPARList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Needs loadPage to have run so that business is set. The table fills later, once the
     * background load started by updateReport finishes.
     */
    public void displayPageE() throws Exception {
        super.displayPageE();
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }
        updateReport();
    }

    /**
     * Touches table controls, so it must run on the JavaFX thread; updateReport ensures this
     * through Platform.runLater. A null XBRL or a missing business empties the current rows. A
     * successful load replaces them and unticks amendall.
     */
    protected void setZalrotroTrnXBRL(ZalrotroTrnXBRL zalrotroTrnXBRL) {
        this.zalrotroTrnXBRL = zalrotroTrnXBRL;
        if (zalrotroTrnXBRL == null) {
            tparTable.getItems().clear();
        } else {
            Business business = zalrotroTrnXBRL.getBusiness();
            if (business == null) {
                tparTable.getItems().clear();
            } else {
                ArrayList<Transaction> transactionArrayList = business.getTransactionArrayList();

                // order by TPAR end date, then TPAR date time; missing values sort first
                Comparator<Transaction> comp = new Comparator<Transaction>() {
                    public int compare(Transaction t1, Transaction t2) {
                        TPAR a1 = t1.getTPAR();
                        TPAR a2 = t2.getTPAR();
                        if (a1 == null && a2 != null) {
                            return -1;
                        }
                        if (a2 == null && a1 != null) {
                            return 1;
                        }
                        if (a2 == null && a1 == null) {
                            return 0;
                        }
                        String endDate1 = a1.getTPAREndDate();
                        String endDate2 = a2.getTPAREndDate();
                        if ((endDate1 == null || endDate1.isEmpty()) && (endDate2 != null && ! endDate2.isEmpty())) {
                            return -1;
                        }
                        if ((endDate2 == null || endDate2.isEmpty()) && (endDate1 != null && ! endDate1.isEmpty())) {
                            return 1;
                        }
                        // At this point both end dates are blank or both have text. Two blanks
                        // fall through to the date time, and texts are compared ignoring case.
                        if (endDate1 != null && endDate2 != null) {
                            int res = endDate1.compareToIgnoreCase(endDate2);
                            if (res != 0) {
                                return res;
                            }
                        }
                        String  id1 = a1.getTPARDateTime();
                        String  id2 = a2.getTPARDateTime();
                        if ((id1 == null || id1.isEmpty()) && (id2 != null && ! id2.isEmpty())) {
                            return -1;
                        }
                        if ((id2 == null || id2.isEmpty()) && (id1 != null && ! id1.isEmpty())) {
                            return 1;
                        }
                        if (id1 != null && id2 != null) {
                            // Date time text is compared with case counting, unlike the end date.
                            int res = id1.compareTo(id2);
                            if (res != 0) {
                                return res;
                            }
                        }
                        return 0;
                    }
                };
                // Sorts the business's own list in place, and FXCollections.observableList wraps
                // that same list rather than copying it.
                transactionArrayList.sort(comp);
                transactionObservableList = FXCollections.observableList(transactionArrayList);
                tparTable.setItems(transactionObservableList);
                amendall.setSelected(false);

            }
        }
    }

    /**
     * The fetch runs on a new thread so the UI stays responsive, and both the result and any error
     * are handed back through Platform.runLater. Each call starts its own thread, so when calls
     * overlap, the one that finishes last decides the rows shown.
     */
    protected void updateReport() {
        try {
            final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            Thread t = new Thread(() -> {
                try {
                    ZalrotroTrnXBRL threadZalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTPAR();
                    Platform.runLater(() -> setZalrotroTrnXBRL(threadZalrotroTrnXBRL));
                } catch (Exception e1) {
                    Platform.runLater(() -> handleError(e1));
                }
            });
            t.start();
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The business is fetched here, before displayPageE runs, so the labels and the PDF and
        // CSV names can use it.
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
    }

    @FXML
    protected void deleteTPARs() {
        handleWarning("Deleting...");
        try {
            // getSelectedItems is a live view of the selection, so the numbers are copied into a
            // set before the thread starts; the background code never reads the selection.
            final ObservableList<Transaction> tpars = tparTable.getSelectionModel().getSelectedItems();
            if (tpars.size() == 0) {
                throw new Exception("Error, no TPARs selected to delete");
            }
            for (Transaction t : tpars) {
                String status = t.getTPARStatus();
                if (status != null && status.equals("lodge_complete")) {
                    throw new Exception("TPAR is lodged, cannot delete");
                }
            }
            final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            Set<String> selectedTPARIdentitifers = new HashSet<>();
            for (Transaction t : tpars) {
                String ti = t.getTPARNumber();
                // Rows with a blank TPAR number are left out of the set, and duplicate numbers
                // collapse into one entry.
                if (ti != null && ! ti.isEmpty()) {
                    selectedTPARIdentitifers.add(ti);
                }
            }
            Thread t = new Thread(() -> {
                try {
                    zalrotroAPI.deleteSelectedTPARs(selectedTPARIdentitifers);
                    Platform.runLater(() -> {
                        updateReport();
                        handleSuccess("Deleted");
                    });
                } catch (Exception e1) {
                    Platform.runLater(() -> handleError(e1));
                }
            });
            t.start();
        } catch (Exception e) {
            handleError(e);
        }
    }


    @FXML
    protected void generateTPAR() {
        handleWarning("Generating...");
        final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        final boolean amendAll = amendall.isSelected();
        new Thread(() -> {
            try {
                BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
                if (bmf == null) {
                    throw new Exception("Error, business master file is null");
                }
                LocalDate startDate = bmf.getLedgerStartDateAsDate();
                if (startDate == null) {
                    throw new Exception("Error, ledger start date is null");
                }
                LocalDate endDate = bmf.getLedgerEndDateAsDate();
                if (endDate == null) {
                    throw new Exception("Error, ledger end date is null");
                }
                ZalrotroTrnXBRL tparXBRL = zalrotroAPI.generateTPAR(amendAll, startDate, endDate);
                if (tparXBRL == null) {
                    throw new Exception("Error, no TPARs generated");
                }
                Business b = tparXBRL.getBusiness();
                if (b == null) {
                    throw new Exception("Error, no TPARs generated");
                }
                // Only the first transaction of the result is used for navigation, and a result
                // without one counts as nothing generated.
                Transaction t = b.getTransaction(0);
                if (t == null) {
                    throw new Exception("Error, no TPARs generated");
                }
                TPAR tpar = t.getTPAR();
                if (tpar == null) {
                    throw new Exception("Error, no TPARs generated");
                }
                // Navigation changes the UI, so it is queued back onto the JavaFX thread.
                Platform.runLater(() -> {
                    try {
                        gotoCounterpartyTPARList(tpar);
                        handleSuccess("Gneerated");
                    } catch (Exception e1) {
                        handleError(e1);
                    }
                });
            } catch (Exception e) {
                Platform.runLater(() -> handleError(e));
            }
        }).start();
    }

    protected String getPdfHeading() {
        // Needs business to be set, which happens in loadPage.
        return "TPAR list " + business.getBusinessLegalName();
    }

    protected String getPdfFileName() {
        // The legal name goes through fileSafeString before it is used as a file name; CSV export
        // uses the same base name.
        return "TPAR_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        // Columns 0 and 1 both start at 20 mm and are 180 mm wide, for the heading. The data
        // columns run side by side: 20+35=55, 55+35=90, 90+35=125, 125+40=165 and 165+35=200, so
        // the table spans 20 to 200 mm.
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();

        gpw.setColumns(7);
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 35);
        gpw.setColumnLeftPosAndWidthMM(3, 55.0, 35);
        gpw.setColumnLeftPosAndWidthMM(4, 90.0, 35);
        gpw.setColumnLeftPosAndWidthMM(5, 125.0, 40);
        gpw.setColumnLeftPosAndWidthMM(6, 165.0, 35);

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
        // Registered after the first page's headings are drawn by hand, so the callback covers
        // only pages added while rows are drawn.
        gpw.setAddPageCallback(this);

        for (Transaction t : transactionObservableList) {
            gpw.prepareString(2, t.getTPARReportTargetFinancialYear(), true);
            // Dates are printed as the transaction's raw strings, not through displayDateFormatter
            // as on screen.
            gpw.prepareString(3, t.getTPARStartDate(), true);
            gpw.prepareString(4, t.getTPAREndDate(), true);
            gpw.prepareString(5, t.getTPARDateTime(), true);
            gpw.prepareString(6, t.getTPARStatus(), true);
            gpw.drawStrings(5.0);
        }
        gpw.addFooter();
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // If no file is chosen, an error is thrown after the layout is built and nothing is saved;
        // otherwise the saved file is opened.
        if (outputfile == null) throw new Exception("Error, no output file selected");
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        // draw column headings
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.prepareString(2, ReportTargetFinancialYear.getText(), true);
        gpw.prepareString(3, TPARStartDateAsDateColumn.getText(), true);
        gpw.prepareString(4, TPAREndDateAsDateColumn.getText(), true);
        gpw.prepareString(5, TPARDateTime.getText(), true);
        gpw.prepareString(6, TPARStatus.getText(), true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
    }
    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        // Repeats the column headings at the top of each added page.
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
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.getZalrotroTrnXBRLProvision();

            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // A single five-slot array is filled and written again for each row, one slot per
                // table column.
                String[] nextLine = new String[5];

                nextLine[0] = ReportTargetFinancialYear.getText();
                nextLine[1] = TPARStartDateAsDateColumn.getText();
                nextLine[2] = TPAREndDateAsDateColumn.getText();
                nextLine[3] = TPARDateTime.getText();
                nextLine[4] = TPARStatus.getText();
                w.writeNext(nextLine);

                for (Transaction t : transactionObservableList) {
                    nextLine[0] = t.getTPARReportTargetFinancialYear();
                    nextLine[1] = t.getTPARStartDate();
                    nextLine[2] = t.getTPAREndDate();
                    nextLine[3] = t.getTPARDateTime();
                    nextLine[4] = t.getTPARStatus();
                    w.writeNext(nextLine);
                }
            } finally {
                // The finally block flushes and closes the writer even if writing a row fails.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }

}
