/*
 * Runs a JavaFX page that lists the current business's batch transactions. From it the user can
 * open, create or delete batches, and export the list as PDF or CSV. loadPage caches the business
 * and the batch data from the API, and displayPageE copies that data's transaction list into
 * transactionObservableList. initialize wraps that list in a FilteredList, then in a SortedList
 * bound to the table's sort order, and gives the result to the table. Search methods only swap the
 * filter predicate. The PDF walks the sorted view, so it matches the screen, while the CSV writes
 * every loaded transaction.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/*
 * Batches controller lists batches for the page controller.
 */
public class BatchListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
    /**
     * Filled in displayPageE with the full name the scene controller reports.
     */
    @FXML
    private Hyperlink usersName;
    /**
     * Shows the business's preferred name, or a missing-data message when business is null.
     */
    @FXML
    private Hyperlink businessName;

    /**
     * Rows hold Transaction items; initialize sets its items to sortedList and allows multiple
     * selection for deleteSelectedBatches.
     */
    @FXML
    private TableView batchTable;
    /**
     * The column header texts are reused as the PDF and CSV headings, so renaming a header in the
     * FXML changes the exported files too.
     */
    @FXML
    private TableColumn batchPaymentDateAsDateColumn;
    @FXML
    private TableColumn batchPeriodStartAsDateColumn;
    @FXML
    private TableColumn batchPeriodEndAsDateColumn;
    @FXML
    private TableColumn batchCommentColumn;
    @FXML
    private TableColumn batchStatusColumn;
    /**
     * Shown only when the page params carry a non-empty batchIdentifier, because gotoBatchEdit()
     * forwards those params as they are.
     */
    @FXML
    protected Hyperlink batchEditLink;
    @FXML
    protected Label newBatchPrefix;


    // batch ZalrotroTrnXBRL data from the API
    private ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    // batch associated with the page
    protected Batch batch;

    // batch identifier associated with the page
    protected String batchIdentifier;

    private Transaction transaction;

    private Transaction batchTransaction;

    // all batch transactions
    private ObservableList<Transaction> transactionObservableList;
    // filtered ones
    protected FilteredList<Transaction> filteredItems;
    // current displayed ones
    protected SortedList<Transaction> sortedList;

    /**
     * Display pattern: day, abbreviated month name, four-digit year; ofPattern uses the default
     * locale, so the month text follows it. That affects the table, the PDF and what search text
     * can match.
     */
    private String pattern = "dd MMM yyyy";
    /**
     * Numeric year-month-day pattern for CSV, which sorts correctly as plain text.
     */
    private String csvpattern = "yyyy-MM-dd";
    private DateTimeFormatter displayDateFormatter =
            DateTimeFormatter.ofPattern(pattern);
    private DateTimeFormatter csvDateFormatter =
            DateTimeFormatter.ofPattern(csvpattern);

    /**
     * May be null; displayPageE shows a placeholder then.
     */
    protected Business business;

    /*
     * Last search text for filter.
     */
    protected String lastSearchTextStr;

    /*
     * Set up the batch table
     */
    @Override
    public void initialize() {

        super.initialize();

        // batch table row factory, double click opens a batch or creates a new one
        batchTable.setRowFactory( tv -> {
            TableRow<Transaction> row = new TableRow<>();
            // One handler per row object; JavaFX reuses rows, so the handler reads row.getItem()
            // at click time rather than capturing an item.
            row.setOnMouseClicked(event -> {
                // Single clicks are left to the selection model; only double clicks navigate.
                if (event.getClickCount() == 2) {
                    // A double click on an empty row below the data starts a new batch. A filled
                    // row opens that batch's transactions page.
                    if (!row.isEmpty()) {
                        Transaction transaction = row.getItem();
                        if (transaction != null) {
                            try {
                                gotoBatchTransactions(transaction);
                            } catch(Exception e) {
                                e.printStackTrace();
                                handleError("Error, could not edit batch.");
                            }
                        } else {
                            handleError("Error, could not get batch for edit.");
                        }
                    } else {
                        newBatch();
                    }
                }
            });
            return row ;
        });

        // The date formatter
        batchPaymentDateAsDateColumn.setCellFactory(new Callback<TableColumn<Transaction,LocalDate>, TableCell<Transaction,LocalDate>>() {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param) {
                final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>() {
                    @Override
                    public void updateItem( LocalDate item, boolean empty) {
                        super.updateItem(item, empty) ;
                        setGraphic(null) ;
                        if (empty) {
                            setText(null) ;
                        } else {
                            if (item == null) {
                                setText(null) ;
                            } else  {
                                setText(displayDateFormatter.format(item));
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // The date formatter
        batchPeriodStartAsDateColumn.setCellFactory(new Callback<TableColumn<Transaction,LocalDate>, TableCell<Transaction,LocalDate>>() {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param) {
                final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>() {
                    @Override
                    public void updateItem( LocalDate item, boolean empty) {
                        super.updateItem(item, empty) ;
                        setGraphic(null) ;
                        if (empty) {
                            setText(null) ;
                        } else {
                            if (item == null) {
                                setText(null) ;
                            } else {
                                setText(displayDateFormatter.format(item));
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // The date formatter
        batchPeriodEndAsDateColumn.setCellFactory(new Callback<TableColumn<Transaction,LocalDate>, TableCell<Transaction,LocalDate>>() {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param) {
                final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>() {
                    @Override
                    public void updateItem( LocalDate item, boolean empty) {
                        super.updateItem(item, empty) ;
                        setGraphic(null) ;
                        if (empty) {
                            setText(null) ;
                        } else {
                            if (item == null) {
                                setText(null) ;
                            } else {
                                setText(displayDateFormatter.format(item));
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Allow for multiple select
        batchTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Empty list
        transactionObservableList = FXCollections.observableArrayList();
        // Filtered list
        filteredItems = new FilteredList<>(transactionObservableList, p -> true);

        // sorted view over the filtered list
        sortedList = new SortedList<>(filteredItems);
        // Binding to the table's comparator makes header clicks re-sort this view, not the backing
        // list. The backing list keeps load order, which the CSV export relies on.
        sortedList.comparatorProperty().bind(batchTable.comparatorProperty());

        // this takes the sorted results
        batchTable.setItems(sortedList);

        // Sort by date, end date and comment
        batchPaymentDateAsDateColumn.setSortType(TableColumn.SortType.DESCENDING);
        batchPeriodEndAsDateColumn.setSortType(TableColumn.SortType.DESCENDING);
        batchCommentColumn.setSortType(TableColumn.SortType.DESCENDING);
        // Setting the sort order drives the bound comparator, so the table opens newest first.
        // Rows sort by payment date, ties by period end, then by comment, all descending.
        batchTable.getSortOrder().setAll(batchPaymentDateAsDateColumn, batchPeriodEndAsDateColumn, batchCommentColumn);

    }

    /*
     * Nav back
     */
    @FXML
    public void gotoBusinessMenu() {
        try {
            // Null params: the business menu gets no batch context.
            sceneController.displayPage("BusinessMenu.fxml",null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /*
     * Display the page - populates the Batch
     */
    @Override
    public void displayPageE() throws Exception {

        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        String bi = null;
        // params can be null, for example when gotoNewBatch navigated here with none.
        if (params != null) {
            bi = params.get("batchIdentifier");
        }

        // Setting managed to false as well as hiding the controls removes them from layout, so
        // they leave no empty gap.
        if (bi != null && !bi.isEmpty()) {
            batchEditLink.setManaged(true);
            batchEditLink.setVisible(true);
            newBatchPrefix.setManaged(true);
            newBatchPrefix.setVisible(true);
        } else {
            batchEditLink.setManaged(false);
            batchEditLink.setVisible(false);
            newBatchPrefix.setManaged(false);
            newBatchPrefix.setVisible(false);
        }

        // The business's transaction list is wrapped, then setAll copies its elements into
        // transactionObservableList. Keeping that same list object keeps the filter and sort chain
        // from initialize attached to the table.
        ObservableList<Transaction> tol = null;
        if (zalrotroTrnXBRL != null ) {
            ArrayList<Transaction> tal = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
            if (tal != null) {
                tol = FXCollections.observableList(tal);
            }
        }

        // Without data the table is cleared rather than left showing a previous display's rows.
        if (tol == null) {
            transactionObservableList.clear();
        } else {
            transactionObservableList.setAll(tol);
        }

    }


    /*
     * Load the page
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sc, Map<String,String> params) throws Exception {
        super.loadPage(sc,params);
        // Fails early when there is no scene controller, because the API lookup just below needs
        // it.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        // Caches the business and the batch data here; displayPageE only reads these fields and
        // fetches nothing itself.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLBatch();
    }



    /*
     * Goto new batch page
     */
    @FXML
    protected void gotoNewBatch() {
        try {
            // Null params open the edit page with no batch, as a new batch.
            sceneController.displayPage("BatchEdit.fxml",null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /*
     * Goto batch edit page
     */
    @FXML
    protected void gotoBatchEdit() {
        try {
            // Forwards this page's own params, so with a batchIdentifier present the edit page
            // opens that same batch.
            sceneController.displayPage("BatchEdit.fxml",params);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /*
     * Goto batch edit page
     */
    protected void gotoBatchEdit(Transaction batchTransaction) {
        // Builds a new param map holding only batchIdentifier, rather than reusing this page's
        // params.
        try  {
            if (batchTransaction == null) {
                sceneController.displayPage("BatchEdit.fxml",null);
            } else {
                HashMap<String,String> params = new HashMap<>();
                params.put("batchIdentifier",batchTransaction.getBatchIdentifier());
                sceneController.displayPage("BatchEdit.fxml",params);
            }
        } catch(Exception e) {
            handleError(e);
        }
    }

    /*
     * Goto batch transactions page
     */
    protected void gotoBatchTransactions(Transaction batchTransaction)  {
        // A null transaction falls back to the new-batch edit page. Otherwise the batch type picks
        // the page: "STP2" goes to the STP2 page, any other or null type to the generic one. All
        // navigation errors go to handleError here, not to the caller.
        try  {
            if (batchTransaction == null) {
                sceneController.displayPage("BatchEdit.fxml",null);
            } else {
                HashMap<String,String> params = new HashMap<>();
                params.put("batchIdentifier",batchTransaction.getBatchIdentifier());
                String type = batchTransaction.getBatchType();
                // The null check comes first, so a batch with no type reaches the generic page
                // instead of throwing.
                if (type != null && type.equals("STP2")) {
                    sceneController.displayPage("BatchTransactionsSTP2.fxml", params);
                } else {
                    sceneController.displayPage("BatchTransactions.fxml", params);
                }
            }
        } catch(Exception e)  {
            handleError(e);
        }
    }

    /*
     * Create new Batch edit transaction
     */
    @FXML
    public void newBatch() {
        // Null makes gotoBatchEdit open an empty edit page for a new batch.
        gotoBatchEdit(null);
    }


    /*
     * Delete selected batches
     */
    @FXML
    public void deleteSelectedBatches() {

        // The status shows at once on the FX thread, before the background work starts.
        handleUpdate("Deleting...");

        // Copies the selection into a new list before the thread starts. The worker then reads a
        // fixed snapshot, not the live selection, which can change while the call runs.
        ObservableList<Transaction> selectedBatchTransactions = FXCollections.observableArrayList(batchTable.getSelectionModel().getSelectedItems());
        new Thread(() -> {
                try {
                    // Even the empty-selection error is posted with runLater, because this code
                    // runs off the FX thread.
                    if (selectedBatchTransactions == null || selectedBatchTransactions.isEmpty()) {
                        Platform.runLater(() -> handleError("Error, there are no selected batches to delete."));
                        return;
                    }
                    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                    if (zalrotroAPI == null) {
                        throw new Exception("Error, API not set close and repoen software");
                    }

                    // A set sends each batch identifier once, even if two selected rows share one.
                    Set<String> ids = new HashSet<>();
                    for (Transaction t : selectedBatchTransactions) {
                        ids.add(t.getBatchIdentifier());
                    }

                    // The API call runs on this worker thread so the window stays responsive while
                    // it waits.
                    zalrotroAPI.deleteSelectedBatches(ids);

                    // The list changes on the FX thread, and only after the API call returned
                    // without an exception. Removing from the source list updates the filtered and
                    // sorted views and the table.
                    Platform.runLater(() -> {
                        transactionObservableList.removeAll(selectedBatchTransactions);
                        handleSuccess("Deleted");
                    });

                } catch (Exception e) {
                    // On failure the rows stay in the table and the error is shown on the FX
                    // thread.
                    Platform.runLater(() -> handleError(e));
                }
        }).start();
    }

    /**
     * Adds filter details only when rows are hidden. For example, filter "wages" showing 3 of 10
     * yields "Batch list <legal name>, filter: wages (displaying 3 of 10)".
     */
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            return "Batch list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        } else {
            return "Batch list " + business.getBusinessLegalName();
        }
    }

    protected String getPdfFileName() {
        // fileSafeString turns the legal name into a file-name part; the CSV export reuses this
        // name.
        return "Batch_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Builds the report on a wrapper with seven columns. Columns 0 and 1 span the page width for
     * title text, and columns 2 to 6 hold the five table fields.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {

        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();

        // column headings
        gpw.setColumns(7);

        // set column widths and locations
        gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
        gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
        // Columns 2 to 4 sit side by side: each is 28 mm wide, starting at 20, 48 and 76 mm.
        gpw.setColumnLeftPosAndWidthMM(2, 20, 28);
        gpw.setColumnLeftPosAndWidthMM(3, 48, 28);
        gpw.setColumnLeftPosAndWidthMM(4, 76, 28);
        gpw.setColumnLeftPosAndWidthMM(5, 104, 68);
        gpw.setColumnLeftPosAndWidthMM(6, 170, 30);

        // set column fonts
        gpw.setColumnFont(0,gpw.muliBoldFont);
        gpw.setColumnFont(1,gpw.muliLightFont);
        gpw.setColumnFont(2,gpw.muliLightFont);
        gpw.setColumnFont(3,gpw.muliLightFont);
        gpw.setColumnFont(4,gpw.muliLightFont);
        gpw.setColumnFont(5,gpw.muliLightFont);
        gpw.setColumnFont(6,gpw.muliLightFont);

        // Title
        gpw.prepareString(0,getPdfHeading(),true);
        gpw.drawStrings(10.0);

        // Column headings
        drawPDFColumnHeadings(gpw);

        // The first page's headings were drawn directly above. From here, pages the wrapper adds
        // while drawing rows get headings through newPDFPageAdded.
        gpw.setAddPageCallback(this);

        // Print the displayed batches
        for (Transaction t : this.sortedList) {

            gpw.prepareString(2,t.getBatchPaymentDateAsDate() == null ? "" : displayDateFormatter.format(t.getBatchPaymentDateAsDate() ) ,true);
            gpw.prepareString(3,t.getBatchPeriodStartAsDate() == null ? "" : displayDateFormatter.format(t.getBatchPeriodStartAsDate() ) ,true);
            gpw.prepareString(4,t.getBatchPeriodEndAsDate() == null ? "" : displayDateFormatter.format(t.getBatchPeriodEndAsDate() ) ,true);
            gpw.prepareString(5,t.getBatchComment(),true);
            gpw.prepareString(6,t.getBatchStatus(),true);
            gpw.drawStrings(5.0);

       }

        gpw.addFooter();

        // write the file
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // A null file aborts with an exception, which both no-argument PDF methods report through
        // handleError.
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Switches columns 2 to 6 to bold for the heading row, then back to light so the rows drawn
     * afterwards are not bold. Both the first page and newPDFPageAdded use it.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2,gpw.muliBoldFont);
        gpw.setColumnFont(3,gpw.muliBoldFont);
        gpw.setColumnFont(4,gpw.muliBoldFont);
        gpw.setColumnFont(5,gpw.muliBoldFont);
        gpw.setColumnFont(6,gpw.muliBoldFont);
        gpw.prepareString(2,batchPaymentDateAsDateColumn.getText(),true);
        gpw.prepareString(3,batchPeriodStartAsDateColumn.getText(),true);
        gpw.prepareString(4,batchPeriodEndAsDateColumn.getText(),true);
        gpw.prepareString(5,batchCommentColumn.getText(),true);
        gpw.prepareString(6,batchStatusColumn.getText(),true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2,gpw.muliLightFont);
        gpw.setColumnFont(3,gpw.muliLightFont);
        gpw.setColumnFont(4,gpw.muliLightFont);
        gpw.setColumnFont(5,gpw.muliLightFont);
        gpw.setColumnFont(6,gpw.muliLightFont);
    }

    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

    /*
     * Print a page
     */
    @Override
    public void pdfCurrentPage() {
        try {
            // Any exception, including the one for no chosen output file, is reported through
            // handleError.
            pdfCurrentPage(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /*
     * Print a page with blanks
     */
    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /*
     * Create a CSV File
     */
    @Override
    public void csvCurrentPage() {
        try {

            // Reuses the PDF base name for the CSV file.
            String saveFileName = getPdfFileName();

            File file = sceneController.writeOpenCsvFile(saveFileName);

            FileWriter fileWriter = new FileWriter(file);

            // The finally block below closes this writer, and closing an opencsv CSVWriter also
            // closes the FileWriter it wraps.
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // Header
                String[] nextLine = new String[5];
                nextLine[0] = batchPaymentDateAsDateColumn.getText();
                nextLine[1] = batchPeriodStartAsDateColumn.getText();
                nextLine[2] = batchPeriodEndAsDateColumn.getText();
                nextLine[3] = batchCommentColumn.getText();
                nextLine[4] = batchStatusColumn.getText();
                w.writeNext(nextLine);

                // Print all batches
                for (Transaction t : transactionObservableList) {

                    nextLine[0] = t.getBatchPaymentDateAsDate() == null ? "" : csvDateFormatter.format(t.getBatchPaymentDateAsDate() ) ;
                    nextLine[1] = t.getBatchPeriodStartAsDate() == null ? "" : csvDateFormatter.format(t.getBatchPeriodStartAsDate() ) ;
                    nextLine[2] = t.getBatchPeriodEndAsDate() == null ? "" : csvDateFormatter.format(t.getBatchPeriodEndAsDate() ) ;
                    nextLine[3] = t.getBatchComment();
                    nextLine[4] = t.getBatchStatus();
                    w.writeNext(nextLine);

                }
            } finally {
                // Flushing and closing in finally releases the file even if a row fails;
                // desktopOpen below runs only when all rows were written.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /*
     * Search forward
     */
    @Override
    public boolean searchForText(String searchTextStr) {

        // True when the text changed: one side is null and the other is not, or both are set and
        // differ. Repeating "abc" twice skips the second filter run.
        if ( ( searchTextStr == null && lastSearchTextStr != null) ||
             ( searchTextStr != null && lastSearchTextStr == null) ||
             ( lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr)) ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }

        // Reports whether any row is still visible after the filter.
        return !filteredItems.isEmpty();
    }

    /*
     * Search backwards
     */
    @Override
    public boolean searchForTextBack(String searchTextStr) {

        // Filtering has no direction, so this matches searchForText step for step.
        if ( ( searchTextStr == null && lastSearchTextStr != null) ||
             ( searchTextStr != null && lastSearchTextStr == null) ||
             ( lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr)) ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }

        return !filteredItems.isEmpty();
    }


    /*
     * Filter the browser when the newvalue changes
     */
    public void updateFilter(String newValue) {

        // no search text shows all batches
        if (newValue == null) {
            // Resetting to accept-all shows every loaded transaction again.
            filteredItems.setPredicate(p -> true);
            return;
        }

        newValue.toLowerCase();

        // Matches against the transaction's Batch, not the Transaction getters the table shows,
        // and hides rows whose Batch is null. A row passes on a case-insensitive substring of its
        // comment, formatted payment date or formatted period end. Period start is not searched,
        // so "mar" matches only when the comment or one of those two dates contains it.
        filteredItems.setPredicate(t ->  {
            Batch b = t.getBatch();
            if (b == null) {
                return false;
            }
            String batchComment = b.getBatchComment();
            if (batchComment != null && batchComment.toLowerCase().contains(newValue.toLowerCase())) {
                return true;
            }
            LocalDate paymentDate = b.getBatchPaymentDateAsDate();
            if (paymentDate != null) {
                String formattedDate = displayDateFormatter.format(paymentDate);
                if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(newValue.toLowerCase())) {
                    return true;
                }
            }
            LocalDate endDate = b.getBatchPeriodEndAsDate();
            if (endDate != null) {
                String formattedDate = displayDateFormatter.format(endDate);
                if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(newValue.toLowerCase())) {
                    return true;
                }
            }
            return false;
        });

        // FilteredList updates at once when the predicate changes, so these counts already reflect
        // the new filter; the warning appears only when rows are hidden.
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
        }
    }
}
