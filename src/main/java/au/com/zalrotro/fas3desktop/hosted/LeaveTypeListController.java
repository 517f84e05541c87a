/*
 * Shows the current business's leave type transactions in a multi-select table, and lets the user
 * open, add, delete, filter and export them. loadPage fetches the business and the leave-type
 * ZalrotroTrnXBRL from the API. displayPageE relies on those fields: it fills the header links and
 * copies the transactions into transactionObservableList. initialize has already wrapped that list
 * in a FilteredList and then a SortedList that follows the table's sort order. Searches swap the
 * filter predicate, and deletes call the API on a background thread and then remove rows on the FX
 * thread. PDF output walks the filtered, sorted view, while CSV output walks the full unfiltered
 * list.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LeaveType;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

/**
 * Also serves as the PDF wrapper's new-page callback, so the column headings are drawn again on
 * every page the wrapper adds.
 */
public class LeaveTypeListController extends ZalrotroAbstractController  implements ZalrotroPDFWrapperNewPageCallback
{
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;
    @FXML protected Hyperlink editlink;
    @FXML protected Label newarrow;
    /**
     * Rows are Transaction objects, not LeaveType; the double-click handler and the filter reach
     * the leave type through getLeaveType.
     */
    @FXML private TableView<Transaction> leaveTypeTable;
    /**
     * The header texts of these columns are reused as the headings in the PDF export, and the name
     * column's text is also reused in the CSV export.
     */
    @FXML private TableColumn leaveIdentifierCol;
    @FXML private TableColumn leaveNameCol;
    @FXML private TableColumn leaveAccrualScaleCol;
    @FXML private TableColumn leaveAccrualRateCol;
    /**
     * Null until loadPage runs; while it stays null, displayPageE shows an empty table and no
     * edit-link title lookup is made.
     */
    private ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    /**
     * The only list edited directly; filteredItems and sortedList are views over it and update
     * when it changes.
     */
    private ObservableList<Transaction> transactionObservableList;
    protected FilteredList<Transaction> filteredItems;
    protected SortedList<Transaction> sortedList;

    /**
     * Set by loadPage; getPdfHeading and getPdfFileName read it without a null check.
     */
    protected Business business;   // Must be loaded
    /**
     * Holds the last text passed to the filter, so a repeated search with the same text skips
     * rebuilding the predicate; it is also printed in the PDF heading.
     */
    protected String lastSearchTextStr;

    public void initialize()
    {
        super.initialize();

        // Add a handler to handle double click on leaveType rows
        leaveTypeTable.setRowFactory(tableView -> {
            final TableRow<Transaction> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Single clicks are left to normal selection; only double clicks act.
                if (event.getClickCount() == 2)
                {
                    // The blank area below the last item is still made of empty TableRows, so a
                    // double click there takes the new-leave-type branch.
                    if (!row.isEmpty()) {
                        Transaction transaction = row.getItem();
                        if (transaction != null) {
                            LeaveType leaveType = transaction.getLeaveType();
                            if (leaveType != null)
                            {
                                try {
                                    // gotoLeaveTypeEdit catches its own exceptions, so this catch
                                    // mainly covers the getter calls made before it.
                                    gotoLeaveTypeEdit(leaveType.getLeaveIdentifier());
                                } catch (Exception e) {
                                    handleError(e);
                                }
                            }
                            else
                            {
                                handleError("Error, could not get leave type.");
                            }
                        }
                        else {
                            handleError("Error, could not get leave type - transaction.");
                        }
                    }
                    else
                    {
                        // No row present, create a new leaveType
                        addLeaveType();
                    }

                }
            });
            return row ;
        });

        // Multiple selection lets deleteSelectedLeaveTypes remove several leave types in one call.
        leaveTypeTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Process transactions
        transactionObservableList = FXCollections.observableArrayList();

        // Wrap observable list in a filter
        filteredItems = new FilteredList<>(transactionObservableList, item -> true);

        // Wrap filter in a sorted list
        sortedList = new SortedList<>(filteredItems);
        // Binding the comparator lets header clicks reorder sortedList, and with it the rows
        // shown, while transactionObservableList keeps its load order.
        sortedList.comparatorProperty().bind(leaveTypeTable.comparatorProperty());
        leaveTypeTable.setItems(sortedList);

        // Set default sort order by leave name
        leaveTypeTable.getSortOrder().setAll(leaveNameCol);

    }

    @FXML
    protected void gotoLeaveTypeNew() {
        // A null identifier makes gotoLeaveTypeEdit open the editor with no params, which is the
        // blank new-entry form.
        gotoLeaveTypeEdit(null);
    }

    @FXML
    protected void gotoLeaveTypeEdit() {
        // Reuses the leaveIdentifier this page was loaded with, so the header edit link returns to
        // the same leave type.
        if (params != null)
        {
            gotoLeaveTypeEdit(params.get("leaveIdentifier"));
        }
        else
        {
            gotoLeaveTypeEdit(null);
        }

    }

    protected void gotoLeaveTypeEdit(String leaveIdentifier) {
        try {
            // An empty identifier is treated like null, so both open the editor without
            // parameters.
            if (leaveIdentifier == null || leaveIdentifier.isEmpty())
            {
                sceneController.displayPage("LeaveTypeEdit.fxml", null);
            }
            else {
                // A fresh map for the next page; it shadows the page's own params field.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("leaveIdentifier", leaveIdentifier);
                sceneController.displayPage("LeaveTypeEdit.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }


    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    public void displayPageE() throws Exception
    {
        // The base class runs first, then the checks and fills below; sceneController must already
        // be set by loadPage.
        super.displayPageE();

        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        usersName.setText(sceneController.getFASIdentityFullName());

        // Display business name
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        String leaveTypeName = null;
        String leaveIdentifier = null;
        if (params != null)
        {
            leaveIdentifier = params.get("leaveIdentifier");
            // The title lookup needs a non-empty identifier and a loaded XBRL; otherwise
            // leaveTypeName stays null and falls back to the default below.
            if (leaveIdentifier != null && !leaveIdentifier.isEmpty() && zalrotroTrnXBRL != null)
            {
                Transaction leaveTypeTransaction = zalrotroTrnXBRL.getLeaveTypeTransaction(leaveIdentifier);
                if (leaveTypeTransaction != null)
                {
                    // Create title for editing
                    leaveTypeName = leaveTypeTransaction.getLeaveName();
                }
            }
        }
        if (leaveTypeName == null || leaveTypeName.isEmpty()) {
            // Default title for the edit link
            leaveTypeName = "Edit leave type";
        }
        // Without an identifier there is nothing to edit, so the link and its arrow are hidden and
        // unmanaged, taking no layout space.
        if (leaveIdentifier == null || leaveIdentifier.isEmpty())
        {
            editlink.setVisible(false);
            editlink.setManaged(false);
            newarrow.setVisible(false);
            newarrow.setManaged(false);
        }
        else
        {
            // There is a leaveIdentifier given, it is possible to edit it
            editlink.setText(leaveTypeName);
            editlink.setVisible(true);
            editlink.setManaged(true);
            newarrow.setVisible(true);
            newarrow.setManaged(true);
        }

        // Create list of leave type transactions
        ObservableList<Transaction> observableTransactions = null;

        if (zalrotroTrnXBRL != null) {
            // Load leaveType from transactions
            ArrayList<Transaction> transactions = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
            if (transactions != null) {
                // observableList wraps the business's ArrayList without copying, but setAll below
                // copies its elements, so later removals from the table list leave the business's
                // list untouched.
                observableTransactions = FXCollections.observableList(transactions);
            }
        }

        if (observableTransactions == null) {
            // Clearing on a missing source removes rows left over from an earlier display.
            transactionObservableList.clear();
        } else {
            transactionObservableList.setAll(observableTransactions);
        }

    }


    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
    {
        // The base class is expected to store sceneController; the check after it stops the page
        // from loading without one.
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        // Load the business
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        // Both fields are read later by displayPageE, and business is also read by the PDF and CSV
        // name builders.
        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLLeaveType();
    }

    @FXML
    public void deleteSelectedLeaveTypes()
    {
        // The status is shown before the work starts; the final success or error message replaces
        // it.
        handleUpdate("Deleting...");
        try {
            // Delete the selected leaveTypes, at least one row must be selected
            ObservableList<Transaction> selectedLeaveTypeTransactions = FXCollections.observableArrayList(leaveTypeTable.getSelectionModel().getSelectedItems());
            if (selectedLeaveTypeTransactions == null || selectedLeaveTypeTransactions.isEmpty())
            {
                // With nothing selected, the method reports an error and returns before any thread
                // starts.
                handleError("Error, there are no selected leaveTypes to delete.");
                return;
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null)
            {
                throw new Exception("Error, zalrotro api is null");
            }

            // The API delete runs off the FX thread so the window stays responsive during the
            // call.
            new Thread(() -> {
                // A set removes duplicate identifiers; for example, two selected rows with
                // identifier "A" send a single "A" to the API.
                Set<String> s = new HashSet<>();
                for (Transaction t:selectedLeaveTypeTransactions)
                {
                    s.add(t.getLeaveIdentifier());
                }
                try {
                    zalrotroAPI.deleteSelectedLeaveTypes(s);
                    // Changes to the table's list and status messages must run on the FX thread.
                    Platform.runLater(() -> {
                        // Removing from the backing list also drops the rows from filteredItems,
                        // sortedList and the table.
                        transactionObservableList.removeAll(selectedLeaveTypeTransactions);
                        handleSuccess("Deleted");
                    });
                } catch (Exception e1) {
                    // On failure the error is reported on the FX thread and the rows stay in the
                    // table.
                    Platform.runLater(() -> handleError(e1));
                }
            }).start();
        } catch (Exception e) {
            handleError(e);
        }

    }

    @FXML
    public void addLeaveType()
    {
        try {
            // Opens the editor with no params, the same as gotoLeaveTypeEdit(null).
            sceneController.displayPage("LeaveTypeEdit.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    protected String getPdfHeading()
    {
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        // The filter note is added only when rows are hidden; for example, with 12 of 40 shown and
        // search "sick", the heading ends with ", filter: sick (displaying 12 of 40)".
        if (filteredsize < allsize)
        {
            return "LeaveType list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        }
        return "LeaveType list " + business.getBusinessLegalName();
    }

    protected String getPdfFileName()
    {
        // The same base name is used for the CSV export.
        return "LeaveType_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }
    /**
     * Save current page with or without blanks
     *
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception
    {
        // The wrapper collects strings per column with prepareString, and each drawStrings call
        // writes them as one line and advances down the page.
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();

        // Column locations
        gpw.setColumns(6);
        // Columns 0 and 1 span the 180 mm text width for full-width lines; columns 2 to 5 are the
        // table columns at 20, 50, 80 and 120 mm, each 30 mm wide.
        gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
        gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
        gpw.setColumnLeftPosAndWidthMM(2, 20, 30);
        gpw.setColumnLeftPosAndWidthMM(3, 50, 30);
        gpw.setColumnLeftPosAndWidthMM(4, 80, 30);
        gpw.setColumnLeftPosAndWidthMM(5, 120, 30);

        // Column 0 carries the bold report heading; the data columns start light and are switched
        // to bold only while headings are drawn.
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);

        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);

        // The first page's headings are drawn directly, because the callback registered next fires
        // only for pages added after it.
        drawPDFColumnHeadings(gpw);

        // Print out the leave types, repeating the headings on each new page
        gpw.setAddPageCallback(this);

        // Iterating sortedList prints exactly the rows the table shows, filtered and in its
        // current sort order.
        for (Transaction lt:sortedList)
        {
            gpw.prepareString(2, lt.getLeaveIdentifier(), true);
            gpw.prepareString(3, lt.getLeaveName(), true);
            gpw.prepareString(4, lt.getLeaveAccrualScale(), true);
            gpw.prepareString(5, lt.getLeaveAccrualRate(), true);
            gpw.drawStrings(5.0);
        }

        gpw.addFooter();

        // If the user picks no file, the method aborts before saving and the error reaches
        // handleError in the no-argument wrappers.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }


    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception
    {
        // Switches to bold for the heading line only; the end of this method restores the light
        // font so following rows aren't bold.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);

        // Leave type heading
        gpw.prepareString(2, leaveIdentifierCol.getText(), true);
        gpw.prepareString(3, leaveNameCol.getText(), true);
        gpw.prepareString(4, leaveAccrualScaleCol.getText(), true);
        gpw.prepareString(5, leaveAccrualRateCol.getText(), true);
        gpw.drawStrings(5.0);

        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
    }

    /**
     * Called by the wrapper each time it starts a new page during the row loop.
     */
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception
    {
        drawPDFColumnHeadings(gpw);
    }

    @Override
    public void pdfCurrentPage()
    {
        try {
            // Exceptions from the export are shown through handleError instead of being thrown to
            // the caller.
            pdfCurrentPage(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks()
    {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            handleError(e);
        }
    }


    @Override
    public void csvCurrentPage()
    {
        try {
            // Do the save to csv file here
            String saveFileName = getPdfFileName();
            // The user chooses the destination CSV file, starting from the same base name as the
            // PDF export.
            File f = sceneController.writeOpenCsvFile(saveFileName);


            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.getZalrotroTrnXBRLProvision();
            {
                // Write the csv file
                FileWriter fileWriter = new FileWriter(f);
                // The header row is "LeaveType ID" plus the name column's header text, followed by
                // one identifier and name row per transaction.
                CSVWriter w = new CSVWriter(fileWriter);
                try {
                    // A single array is reused; writeNext writes each row out before the next loop
                    // pass overwrites it.
                    String [] nextLine = new String[12];
                    nextLine[0] = "LeaveType ID";
                    nextLine[1] = leaveNameCol.getText();
                    w.writeNext(nextLine);
                    // Unlike the PDF, this covers every loaded row in load order, ignoring the
                    // current filter and sort.
                    for (Transaction t : transactionObservableList)
                    {
                        nextLine[0] = t.getLeaveIdentifier();
                        nextLine[1] = t.getLeaveName();
                        w.writeNext(nextLine);
                    }
                } finally {
                    // The finally block flushes and closes the writer, and with it the FileWriter,
                    // even if writing a row throws.
                    w.flush();
                    w.close();
                }
            }
            sceneController.desktopOpen(f);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Filters the leaveType table by the search text
     *
     * @param searchTextStr
     * @return true if any leave type matches
     */
    public boolean searchForText(String searchTextStr)
    {
        // True exactly when the text changed, with null versus non-null counted as a change; for
        // example, "" after null rebuilds the filter, and "sick" after "sick" doesn't.
        if ((searchTextStr == null && lastSearchTextStr != null) || (searchTextStr != null && lastSearchTextStr == null) || ((lastSearchTextStr != null && searchTextStr != null) && (!lastSearchTextStr.equals(searchTextStr)))) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return (!filteredItems.isEmpty());
    }

    /**
     * Filters the leave type table by the search text
     *
     * @param searchTextStr
     * @return true if any leave type matches
     */
    public boolean searchForTextBack(String searchTextStr)
    {
        // Same logic as searchForText, working on the same filter and lastSearchTextStr.
        if ((searchTextStr == null && lastSearchTextStr != null) || (searchTextStr != null && lastSearchTextStr == null) || ((lastSearchTextStr != null && searchTextStr != null) && (!lastSearchTextStr.equals(searchTextStr)))) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return (!filteredItems.isEmpty());
    }

    public void updateFilter(String newValue) {
        // Replacing the predicate makes the FilteredList re-test every item right away.
        filteredItems.setPredicate(transaction -> {
            if (transaction == null) {
                return false;
            }
            // If filter text is empty, display all leave types.
            if (newValue == null || newValue.isEmpty()) {
                return true;
            }
            // Matching uses the name on the LeaveType object, while the table and exports use the
            // transaction's getLeaveName.
            LeaveType leaveType = transaction.getLeaveType();
            if (leaveType == null)
            {
                return false;
            }

            // Compare leaveType name
            String lowerCaseFilter = newValue.toLowerCase();
            String test = leaveType.getLeaveName();
            if (test != null) {
                test = test.toLowerCase();
                if (test.contains(lowerCaseFilter)) {
                    return true; // Filter matches leave name
                }
            }
            return false; // Does not match.
        });
        // The sizes are read after the new predicate is applied; no warning is shown when every
        // row passes.
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize)
        {
            handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
        }

    }

}
