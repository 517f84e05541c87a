/*
 * Shows the TFN declaration documents of one counterparty in a sortable, multi-select table and
 * lets the user open, add and delete them, or export them to PDF or CSV. loadPage reads the
 * counterpartyIdentifier parameter, fetches that counterparty's XBRL document through the API and
 * takes the counterparty from its first transaction. displayPageE then sorts the counterparty's
 * declarations newest first and places them in tfndObservableList, which feeds the table through
 * the FilteredList and SortedList built in initialize. Navigation methods hand
 * counterpartyIdentifier to other pages through the scene controller. Deletion runs on a worker
 * thread and removes rows on the FX thread afterwards, while the PDF and CSV exports walk
 * tfndObservableList directly.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Comparator;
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
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

/**
 * Controller for the counterparty TFN declaration list page; it is also the PDF wrapper's new-page
 * callback, so the column headings are redrawn whenever the wrapper reports an added page.
 */
public class CounterpartyTFNDListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

    public CounterpartyTFNDListController() throws Exception {
    }

    @FXML
    private Hyperlink usersName;

    @FXML
    private Hyperlink businessName;

    @FXML
    private Hyperlink navBarCounterpartyName;

    @FXML
    private TableView counterpartyTFNDTable;

    @FXML
    private TableColumn SBRDocumentStatus;

    @FXML
    private TableColumn SBRDocumentDateTime;

    @FXML
    private TableColumn TerminationC;

    @FXML
    private TableColumn ResidencyTaxPurposesPersonStatusC;

    @FXML
    private TableColumn PaymentBasisC;

    @FXML
    private TableColumn getTaxOffsetClaimTaxFreeThresholdI;

    @FXML
    private TableColumn IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;

    @FXML
    private TableColumn StudentLoanStudentFinancialSupplementSchemeI;

    /**
     * Identifier taken from the page parameters and passed on to every page opened from here and
     * to the delete call; it is null or empty when no counterparty was requested.
     */
    protected String counterpartyIdentifier;
    /**
     * Counterparty taken from the first transaction of counterpartyXBRL, or null when any step of
     * that lookup yields null; displayPageE refuses to show the page without it.
     */
    protected Counterparty counterparty;
    protected ZalrotroTrnXBRL counterpartyXBRL;
    protected Business business;

    /**
     * Source list that holds the declarations in the order set by displayPageE; deletion removes
     * items from it and both exports read it.
     */
    protected ObservableList<SBRDocumentTFND0004> tfndObservableList;
    /**
     * Views over tfndObservableList: the filter currently accepts every item, and the sorted view
     * follows the table's column sort.
     */
    protected FilteredList<SBRDocumentTFND0004> filteredItems;
    protected SortedList<SBRDocumentTFND0004> sortedList;

    @Override
    public void initialize() {
        super.initialize();

        /* Set a handler to manage double clicks (which open the TFN declaration) */
        counterpartyTFNDTable.setRowFactory( tv -> {
            // Each row gets its own click handler; a double click opens the declaration page with
            // both the counterparty and the declaration identifiers, while single clicks are
            // ignored.
            TableRow<SBRDocumentTFND0004> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2) {
                    // A double click on an empty row below the last declaration reports an error
                    // instead of navigating.
                    if (!row.isEmpty()) {
                        SBRDocumentTFND0004 sbrDocumentTFND004 = row.getItem();
                        if (sbrDocumentTFND004 != null) {
                            try {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("counterpartyIdentifier", counterpartyIdentifier);
                                params.put("tfnd0004Identifier", sbrDocumentTFND004.getTFND0004Identifier());
                                // A failure while loading the page is caught here and reported
                                // through handleError rather than escaping the event handler.
                                sceneController.displayPage("CounterpartyTFND.fxml", params);
                            } catch (Exception e) {
                                handleError(e);
                            }
                        } else {
                            handleError("Error, could not get TFN declaration.");
                        }
                    } else {
                        handleError("Error, no selected TFN declaration.");
                    }
                } /* Otherwise don't care */
            });
            return row ;
        });

        /* Set the multiple selection mode on the table */
        counterpartyTFNDTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        /* Set up the table with an observable list, which provides the filtering and sorting as well */
        tfndObservableList = FXCollections.observableArrayList();
        // The predicate accepts every item, so the table shows the whole source list until a
        // different predicate is set.
        filteredItems = new FilteredList<>(tfndObservableList, p -> true);

        /* Wrap in a sorted list, and allow the table's sorting to alter the list order */
        sortedList = new SortedList<>(filteredItems);
        // Binding to the table's comparator makes header clicks reorder only this view; when no
        // column is sorted the comparator is null and the view keeps the source order from
        // displayPageE.
        sortedList.comparatorProperty().bind(counterpartyTFNDTable.comparatorProperty());
        counterpartyTFNDTable.setItems(sortedList);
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
    public void gotoCounterpartyList() {
        try {
            sceneController.displayPage("CounterpartyList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyEdit() {
        try {
            // With an identifier the edit page opens for that counterparty; without one it opens
            // with no parameters at all.
            if (null != counterpartyIdentifier && !counterpartyIdentifier.isEmpty()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("counterpartyIdentifier", counterpartyIdentifier);
                sceneController.displayPage("CounterpartyEdit.fxml", params);
            } else {
                sceneController.displayPage("CounterpartyEdit.fxml", null);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyPayrollDetails() {
        try {
            // Without an identifier the thrown exception goes straight to handleError, so the
            // current page stays displayed.
            if (null == counterpartyIdentifier || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyPayrollDetails.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartySuperDetails() {
        try {
            if (null == counterpartyIdentifier || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartySuperDetails.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyTFND() {
        try {
            if (null == counterpartyIdentifier || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }

            // Only the counterparty identifier is passed, with no tfnd0004Identifier, unlike the
            // double-click path that opens an existing declaration.
            HashMap<String, String> params = new HashMap<>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyTFND.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    private void addCounterpartyTFND() {
        try {
            if (null == counterpartyIdentifier || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }

            // Same parameters as gotoCounterpartyTFND: the counterparty identifier alone, with no
            // declaration identifier.
            HashMap<String, String> params = new HashMap<>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyTFND.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Refreshes the header links and the table from the fields loadPage set, so loadPage must have
     * run first; with no counterparty it empties the table and throws, leaving the caller to
     * report the error.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        /* Set the user's name each page they go to */
        usersName.setText(sceneController.getFASIdentityFullName());

        /* Set the business name each page they go to */
        if (null == business) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        /* Load in the TFND from counterparty */
        if (counterparty != null) {
            ArrayList<SBRDocumentTFND0004> sbrDocumentTFND0004ArrayList =
                counterparty.getSBRDocumentTFND0004List();

            /* If there are no SBRDocumentTFND0004's  */
            if (null == sbrDocumentTFND0004ArrayList || sbrDocumentTFND0004ArrayList.size() == 0) {
                // A null or empty list still clears any rows left over from an earlier display.
                tfndObservableList.clear();
            } else {
                /* Sort them, by date descending and then identifier descending if the dates are the same */
                sbrDocumentTFND0004ArrayList.sort(new Comparator<SBRDocumentTFND0004>() {
                    @Override
                    public int compare(SBRDocumentTFND0004 t1, SBRDocumentTFND0004 t2) {
                        // Dates are compared as strings, so the order is lexical. A declaration
                        // with a date sorts ahead of one with a null or empty date; when both lack
                        // a date, or one is null and the other empty, no early return fires and
                        // the identifiers decide.
                        String mdate1 = t1.getSBRDocumentDateTimeString();
                        String mdate2 = t2.getSBRDocumentDateTimeString();
                
                        if ((null == mdate1 || mdate1.isEmpty()) && (mdate2 != null && !mdate2.isEmpty())) {
                            return 1;
                        } else if ((null == mdate2 || mdate2.isEmpty()) && (mdate1 != null &&!mdate1.isEmpty())) {
                            return -1;
                        } else if (null != mdate1 && null != mdate2) {
                            /* Otherwise both have values, do a case insensitive compare */
                            int res = mdate2.compareToIgnoreCase(mdate1);
                
                            /* If they do not equal, return the comparison */
                            if (res != 0) {
                                // Because mdate2 is the receiver, a later string gives a negative
                                // result and puts t1 first, turning the ascending string order
                                // into descending.
                                return res;
                            }
                        }                
                        /* Otherwise same thing, do the identifier */
                        String id1 = t1.getTFND0004Identifier();
                        String id2 = t2.getTFND0004Identifier();

                        // Identifiers follow the same rules but case-sensitively, and by
                        // characters rather than numbers: for t1 "7" and t2 "12",
                        // "12".compareTo("7") is '1' minus '7', which is -6, so "7" lands ahead of
                        // "12".
                        if ((null == id1 || id1.isEmpty()) && (id2 != null &&!id2.isEmpty())) {
                            return 1;
                        } else if ((null == id2 || id2.isEmpty()) && (id1 != null && !id1.isEmpty())) {
                            return -1;
                        } else if (null != id1 && null != id2) {
                            /* Otherwise both have values, do a case sensitive compare */
                            int res = id2.compareTo(id1);
                
                            /* If they do not equal, return the comparison */
                            if (res != 0) {
                                return res;
                            }
                        }
                        // Returning zero for equal keys keeps their prior relative order, because
                        // List.sort is stable.
                        return 0;
                    }
                });

                // setAll replaces the whole contents as one change, which the filtered and sorted
                // views, and so the table, pick up.
                tfndObservableList.setAll(sbrDocumentTFND0004ArrayList);
            }

            navBarCounterpartyName.setText(counterparty.getCounterpartyLegalName());
        } else {
            // Clearing first keeps rows from a previously shown counterparty off the table before
            // the error is raised.
            tfndObservableList.clear();
            navBarCounterpartyName.setText("Counterparty edit");
            throw new Exception("Error, requested counterparty not found");
        }
    }

    /**
     * Stores the business and resolves the requested counterparty; a missing or empty
     * counterpartyIdentifier parameter still succeeds here, with counterparty left null so that
     * displayPageE raises the error.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        // Everything below reaches the API through this.sceneController, so a null one stops the
        // load at once.
        if (null == this.sceneController) {
            throw new Exception("Scene controller is required");
        }

        /* Get the Zalrotro API from the main app */
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        /* Set up the business object */
        business = zalrotroAPI.getBusiness();

        /* Next look for the requested counterparty identifier */
        counterpartyIdentifier = null;

        // The identifier was reset just above, so a value from an earlier load cannot carry over
        // when params is null or lacks the key.
        if (null != params) {
            counterpartyIdentifier = params.get("counterpartyIdentifier");
        }

        /* If this update is for a particular counterparty  */
        if (null != counterpartyIdentifier && !counterpartyIdentifier.isEmpty()) {
            /* Load it */
            loadCounterparty(zalrotroAPI.getCounterparty(counterpartyIdentifier));
        } else {
            /* Otherwise there is no counterparty, load an empty one */
            loadCounterparty(null);
        }
    }

    /**
     * Walks the XBRL document to its business, then to transaction 0, then to that transaction's
     * counterparty. counterpartyXBRL keeps the loaded document even when no counterparty is found.
     */
    protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception {
        counterpartyXBRL = loadXBRL;
        Business pbusiness = null;
        if (null != counterpartyXBRL) {
            pbusiness = counterpartyXBRL.getBusiness();
        }

        /* Now pull the counterparty out of the first transaction, if there is one */
        Transaction transaction = null;
        if (null != pbusiness) {
            transaction = pbusiness.getTransaction(0);
        }

        // Cleared explicitly so a counterparty from an earlier load does not survive a lookup that
        // fails.
        counterparty = null;
        if (null != transaction) {
            counterparty = transaction.getCounterparty();
        }
    }

    /**
     * Deletes the selected declarations through the API on a worker thread. Every check runs
     * before the API call, so a single lodged declaration in the selection aborts the whole batch
     * and nothing is deleted.
     */
    @FXML
    protected void deleteSelectedCounterpartyTFNDs() {
        /* Show something is going on */
        handleUpdate("Deleting...");

        /* Get the selected items, copied on the FX thread before the selection can change */
        ObservableList<SBRDocumentTFND0004> tfnds =
            FXCollections.observableArrayList(counterpartyTFNDTable.<SBRDocumentTFND0004>getSelectionModel().getSelectedItems());

        /* Kick off the deletion in a new thread */
        new Thread(() -> {
            try {
                /* If there no items selected */
                if (null == tfnds || tfnds.isEmpty()) {
                    // The copied list is never null, so in practice the empty check is what
                    // rejects a delete with nothing selected.
                    throw new Exception("Error, there are no TFN declarations selected to delete");
                }

                /* Check through these TFNDs to ensure that none are marked as lodged, if so, this is an error */
                Set<String> tfndIdentifiers = new HashSet<>();
                // Identifiers go into a set, so an identifier that appears twice is sent only
                // once; an item whose status is "lodge_complete" throws before any identifier
                // reaches the API.
                for (SBRDocumentTFND0004 tfnd : tfnds) {
                    /* Check the SBR document status is not lodged */
                    String status = tfnd.getSBRDocumentStatus();
                    if (null != status && status.equals("lodge_complete")) {
                        throw new Exception("Error, one or more of the TFN Declarations is lodged, cannot delete");
                    }

                    /* Add this one to the list to be deleted */
                    tfndIdentifiers.add(tfnd.getTFND0004Identifier());
                }

                /* Need a valid counterparty to delete the documents from */
                if (null == counterparty) {
                    throw new Exception("Error, cannot delete, no counterparty selected");
                }

                /* Get an instance of the zalrotro api */
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

                /* Now attempt to delete the selected TFNDs */
                zalrotroAPI.deleteSelectedCounterpartyTFNDs(counterpartyIdentifier, tfndIdentifiers);

                /* Queue the removal be done, this cannot be actually done from this thread */
                Platform.runLater(() -> {
                    // Removing items from the source list updates the views bound to the table,
                    // which has to happen on the FX application thread; removeAll matches the
                    // copied items by equals.
                    try {
                        tfndObservableList.removeAll(tfnds);
                        handleSuccess("Deleted");
                    } catch (Exception e1) {
                        handleError(e1);
                    }
                });
            } catch (Exception e) {
                // Validation failures and API failures both end up here, and the table is left
                // unchanged.
                handleError(e);
            }
        }).start();
    }

    /**
     * Both names use the business legal name, so business must already have been set by loadPage.
     */
    protected String  getPdfHeading() {
        return "Counterparty TFND list " + business.getBusinessLegalName();
    }

    /**
     * The CSV export reuses this base name with a ".csv" suffix.
     */
    protected String getPdfFileName() {
        return "Counterparty_tfnd_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Create a pdf copy of the current view
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        // Builds the whole report in memory: the heading and column headings on the first page,
        // one row per declaration, then a footer, and only then asks the scene controller for the
        // output file.
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        /* First page */
        gpw.addPDPage();
        // Ten columns: column 0 holds the bold heading and columns 2 to 9 hold the eight
        // declaration fields.
        gpw.setColumns(10);

        /* Draw the column positions */
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);

        // Each pair is a left edge and a width in millimetres; columns 2 to 9 run from 20 to 200
        // without gaps, for example column 3 starts at 35 and is 35 wide, so it ends at 70 where
        // column 4 starts. Columns 0 and 1 span the full 20 to 200.
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 15.0);
        gpw.setColumnLeftPosAndWidthMM(3, 35.0, 35.0);
        gpw.setColumnLeftPosAndWidthMM(4, 70.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(5, 90.0, 30.0);
        gpw.setColumnLeftPosAndWidthMM(6, 120.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(7, 140.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(8, 160.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(9, 180.0, 20.0);

        /* Set up the column types */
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

        // The heading is drawn before the callback is registered, so it appears only on the first
        // page, while the column headings repeat on later pages.
        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);

        /* Draw the column headings */
        drawPDFColumnHeadings(gpw);

        /* Register callback for when adding pages */
        gpw.setAddPageCallback(this);
        
        // Rows come from tfndObservableList, so the report follows the date-descending load order
        // and ignores any sort or filter applied in the table.
        for (SBRDocumentTFND0004 t : tfndObservableList) {
            /* Top big line */
            gpw.prepareString(2, t.getSBRDocumentStatus(), true);
            gpw.prepareString(3, t.getPrettySBRDocumentDateTime(), true);
            gpw.prepareString(4, t.getTerminationC(), true);
            gpw.prepareString(5, t.getResidencyTaxPurposesPersonStatusC(), true);
            gpw.prepareString(6, t.getPaymentBasisC(), true);
            gpw.prepareString(7, t.getTaxOffsetClaimTaxFreeThresholdI(), true);
            gpw.prepareString(8, t.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI(), true);
            gpw.prepareString(9, t.getStudentLoanStudentFinancialSupplementSchemeI(), true);

            gpw.drawStrings(5.0);
        }

        gpw.addFooter();

        /* Get the output file and write the pdf to it */
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // The report is already built at this point, so cancelling the file choice discards that
        // work and ends in an error instead.
        if (null == outputfile) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);
    }

    /**
     * Draws one bold header row from the table column captions in columns 2 to 9, then sets those
     * columns back to the light font so the data rows that follow are not bold; both the first
     * page and every added page rely on that reset.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        /* Draw the column heading types as bold */
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);

        gpw.prepareString(2, SBRDocumentStatus.getText(), true);
        gpw.prepareString(3, SBRDocumentDateTime.getText(), true);
        gpw.prepareString(4, TerminationC.getText(), true);
        gpw.prepareString(5, ResidencyTaxPurposesPersonStatusC.getText(), true);
        gpw.prepareString(6, PaymentBasisC.getText(), true);
        gpw.prepareString(7, getTaxOffsetClaimTaxFreeThresholdI.getText(), true);
        gpw.prepareString(8, IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.getText(), true);
        gpw.prepareString(9, StudentLoanStudentFinancialSupplementSchemeI.getText(), true);

        gpw.drawStrings(5.0);

        /* Set back to normal font */
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);
    }

    /**
     * Reached through the callback registered in pdfCurrentPage, so each page the wrapper adds
     * starts with the column headings.
     */
    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }    
    
    /**
     * Create a pdf copy of the current view
     */
    @Override
    public void pdfCurrentPage() {
        try {
            pdfCurrentPage(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Create a pdf copy of the current view, including blanks
     */
    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Create CSV for import to excel
     */
    @Override
    public void csvCurrentPage() {
        // Writes a header row of column captions, then one row per declaration, with the same
        // eight fields as PDF columns 2 to 9.
        try {
            String saveFileName = getPdfFileName() + ".csv";

            File file = sceneController.writeOpenCsvFile(saveFileName);

            FileWriter fileWriter = new FileWriter(file);

            CSVWriter w = new CSVWriter(fileWriter);

            try {
                // A single array is reused for every row; writeNext writes it out before the next
                // iteration overwrites it.
                String nextLine[] = new String[8];

                nextLine[0] = SBRDocumentStatus.getText();
                nextLine[1] = SBRDocumentDateTime.getText();
                nextLine[2] = TerminationC.getText();
                nextLine[3] = ResidencyTaxPurposesPersonStatusC.getText();
                nextLine[4] = PaymentBasisC.getText();
                nextLine[5] = getTaxOffsetClaimTaxFreeThresholdI.getText();
                nextLine[6] = IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.getText();
                nextLine[7] = StudentLoanStudentFinancialSupplementSchemeI.getText();
                w.writeNext(nextLine);

                // Like the PDF, rows follow tfndObservableList rather than the table's sorted
                // view.
                for (SBRDocumentTFND0004 t : tfndObservableList) {
                    nextLine[0] = t.getSBRDocumentStatus();
                    nextLine[1] = t.getPrettySBRDocumentDateTime();
                    nextLine[2] = t.getTerminationC();
                    nextLine[3] = t.getResidencyTaxPurposesPersonStatusC();
                    nextLine[4] = t.getPaymentBasisC();
                    nextLine[5] = t.getTaxOffsetClaimTaxFreeThresholdI();
                    nextLine[6] = t.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
                    nextLine[7] = t.getStudentLoanStudentFinancialSupplementSchemeI();
                    w.writeNext(nextLine);
                }            
            } finally {
                // The finally block flushes and closes the writer, and the FileWriter under it,
                // even when a getter throws partway through.
                w.flush();
                w.close();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }
}
