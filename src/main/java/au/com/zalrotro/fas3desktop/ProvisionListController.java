/*
 * Lists the business's provisions, each held as a transaction, in a table that can be sorted,
 * filtered and multi-selected, and exports them as PDF or CSV. loadPage fetches the provision
 * XBRL, and displayPageE copies its transactions into transactionObservableList. That list feeds
 * filteredItems, which feeds sortedList, and sortedList is what the table shows, so search,
 * sorting and deletes all act through this one chain. Double-clicking a row, or calling
 * gotoProvisionEdit, opens the edit page for that provision or for a new one. Deleting runs on a
 * background thread, and the table is updated back on the JavaFX application thread.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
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
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

public class ProvisionListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

    @FXML
    private Hyperlink usersName;

    @FXML
    private Hyperlink businessName;

    @FXML
    private TableView provisionTable;

    @FXML
    private TableColumn provisionName;

    @FXML
    private TableColumn provisionPercentage;

    @FXML
    private TableColumn provisionDescription;

    @FXML
    private TableColumn provisionGrossBASClassification;

    protected Provision provision;
    protected String provisionIdentifier;

    /**
     * This is the base list. filteredItems and sortedList are views over it, so it must be changed
     * in place and never replaced by a new object.
     */
    private ObservableList<Transaction> transactionObservableList;
    protected FilteredList<Transaction> filteredItems;
    protected SortedList<Transaction> sortedList;

    protected ZalrotroAPI zalrotroAPI;
    protected Business business;
    protected ZalrotroTrnXBRL zalrotroTrnXBRL;

    /**
     * The text of the last filter applied. It lets an unchanged search skip refiltering, and it is
     * shown in the PDF heading.
     */
    protected String lastSearchTextStr;

    @Override
    public void initialize() {

        super.initialize();

        provisionTable.setRowFactory(tv -> {
            TableRow<Transaction> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // On a double-click, a filled row opens its provision through the first
                // transaction line, and an empty row opens a blank form.
                if (event.getClickCount() == 2) { // double click on row
                    if (!row.isEmpty()) {
                        Transaction transaction = row.getItem();
                        if (transaction != null) {
                            TransactionLine line = transaction.getFirstTransactionLine();
                            if (line != null) {
                                Provision p = line.getProvision();
                                if (p != null) {
                                    try {
                                        gotoProvisionEdit(p.getProvisionIdentifier());
                                    } catch (Exception e) {
                                        handleError(e);
                                    }
                                } else {
                                    handleError("Error, could not get provision.");
                                }
                            } else {
                                handleError("Error, could not get provision transaction line.");
                            }
                        } else {
                            handleError("Error, could not get provision transaction.");
                        }
                    } else {
                        gotoProvisionEdit(null);
                    }
                }
            });
            return row;
        });

        // allow multiple row select
        provisionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        transactionObservableList = FXCollections.observableArrayList();
        // The starting predicate accepts every transaction, so the table shows everything until a
        // search is made.
        filteredItems = new FilteredList<>(transactionObservableList, p -> true);
        sortedList = new SortedList<>(filteredItems);
        // Binding to the table's comparator means clicking a column header re-sorts sortedList,
        // which is why the table is given sortedList and not the base list.
        sortedList.comparatorProperty().bind(provisionTable.comparatorProperty());
        provisionTable.setItems(sortedList);
        // The table opens sorted by provision name.
        provisionTable.getSortOrder().setAll(provisionName);

    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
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

        ObservableList<Transaction> tol = null;

        if (zalrotroTrnXBRL != null) {
            ArrayList<Transaction> tal = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
            // setAll below replaces the contents but keeps the same list object, so the filtered
            // and sorted views stay attached to it.
            if (tal != null) tol = FXCollections.observableList(tal);
        }

        if (tol == null) {
            // Without a loaded XBRL, or without a transaction list, the table is emptied.
            transactionObservableList.clear();
        } else {
            transactionObservableList.setAll(tol);
        }

    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        business = zalrotroAPI.getBusiness();

        // This is only fetched here; displayPageE reads it when filling the table.
        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();

    }

    @FXML
    public void deleteSelectedProvisions() {

        handleUpdate("Deleting...");

        // The selection is read and copied on the JavaFX application thread before the background thread starts
        ObservableList<Transaction> selectedItems = provisionTable.getSelectionModel().getSelectedItems();
        // The selection is copied into its own list so that later changes to the selection do not
        // alter the set the thread deletes.
        final ObservableList<Transaction> selectedCopy = selectedItems == null ? null : FXCollections.observableArrayList( selectedItems );

        // run this in the background thread to avoid pausing the JavaFX application thread will FX runs on
        new Thread(() -> {

            try {

                ObservableList<Transaction> selectedProvisionTransactions = selectedCopy;
                if ( selectedProvisionTransactions == null || selectedProvisionTransactions.isEmpty()) {
                    Platform.runLater(() -> handleError( "Error, there are no selected tax codes to delete." ));
                    return;
                }

                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if( zalrotroAPI == null ) throw new Exception( "Error, zalrotro api is null" );

                // The identifiers go into a set, so two selected rows with the same provision
                // identifier are sent once.
                Set<String> s = new HashSet<>();
                for( Transaction t : selectedProvisionTransactions ) {
                    s.add( t.getProvisionIdentifier() );
                }

                zalrotroAPI.deleteSelectedProvisions( s );

                // Rows are removed only after the API call returns without error. Removing from
                // the base list also updates the filtered and sorted views, and it must run on the
                // JavaFX application thread because it changes the table.
                Platform.runLater(() -> {
                    transactionObservableList.removeAll( selectedProvisionTransactions );

                    handleSuccess("Deleted");
                });

            } catch( Exception e ) {

                // we set this on the JavaFX application thread as we are updating the GUI
                Platform.runLater(() -> handleError(e));

            }

        }).start();

    }

    @FXML
    public void gotoProvisionEdit() {
        gotoProvisionEdit( null );
    }

    /**
     * A null or empty identifier opens a blank form. Otherwise the identifier is passed under
     * "provisionIdentifier", the key ProvisionEditController.loadPage reads.
     */
    public void gotoProvisionEdit( String provisionIdentifier ) {
        try {
            if( provisionIdentifier == null || provisionIdentifier.isEmpty() ) {
                sceneController.displayPage("ProvisionEdit.fxml", null);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put( "provisionIdentifier", provisionIdentifier );
                sceneController.displayPage("ProvisionEdit.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    protected String getPdfHeading() {

        // Example: with filter "rent" showing 3 of 10 rows, the heading ends ", filter: rent
        // (displaying 3 of 10)". With no rows hidden, only the business name follows "Tax code
        // list".
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            return "Tax code list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        }

        return "Tax code list " + business.getBusinessLegalName();

    }

    protected String getPdfFileName() {
        return "Tax_code_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    public void pdfCurrentPage( boolean includeBlanks ) throws Exception {
        // create a new pdf wrapper
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        // create the first page
        gpw.addPDPage();

        // Columns 0 and 1 both span 20–200 mm for full-width text, with column 0 bold for the
        // heading. Columns 2–5 sit side by side: 20–70, 70–100, 100–160 and 160–200 mm.
        gpw.setColumns( 6 );

        gpw.setColumnLeftPosAndWidthMM( 0, 20.0, 180.0 );
        gpw.setColumnLeftPosAndWidthMM( 1, 20.0, 180.0 );
        gpw.setColumnLeftPosAndWidthMM( 2, 20.0, 50.0 );
        gpw.setColumnLeftPosAndWidthMM( 3, 70.0, 30.0 );
        gpw.setColumnLeftPosAndWidthMM( 4, 100.0, 60.0 );
        gpw.setColumnLeftPosAndWidthMM( 5, 160.0, 40.0 );

        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);

        gpw.prepareString( 0, getPdfHeading(), true );
        gpw.drawStrings( 10.0d );

        drawPDFColumnHeadings( gpw );

        // grab a reference to our new lined page listener that will deal with adding new pages to the pdf
        gpw.setAddPageCallback(this);

        // draw each provision row
        for( Transaction t : sortedList ) {

            gpw.prepareString( 2, t.getProvisionName(), true );
            gpw.prepareString( 3, t.getProvisionPercentage(), true );
            gpw.prepareString( 4, t.getProvisionDescription(), true );
            gpw.prepareString( 5, t.getProvisionGrossBASClassification(), true );

            gpw.drawStrings( 5d );

        }

        gpw.addFooter();

        // ask where to save the pdf
        File outputfile = sceneController.writeOpenPdfFile( getPdfFileName() );
        if( outputfile == null ) throw new Exception( "Error, no output file selected" );

        gpw.savePdfReport( outputfile );

    }

    /**
     * Columns 2–5 switch to bold for the heading row and back to light afterwards. If they were
     * not reset, the data rows drawn after it would be bold too.
     */
    private void drawPDFColumnHeadings( ZalrotroPDFWrapper gpw ) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);

        gpw.prepareString( 2, provisionName.getText(), true );
        gpw.prepareString( 3, provisionPercentage.getText(), true );
        gpw.prepareString( 4, provisionDescription.getText(), true );
        gpw.prepareString( 5, provisionGrossBASClassification.getText(), true );

        gpw.drawStrings( 5d );

        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
    }

    @Override
    public void newPDFPageAdded( ZalrotroPDFWrapper gpw ) throws Exception {
        drawPDFColumnHeadings( gpw );
    }

    @Override
    public void pdfCurrentPage() {
        try {
            pdfCurrentPage( false );
        } catch( Exception e ) {
            handleError( e );
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage( true );
        } catch( Exception e ) {
            handleError( e );
        }
    }

    @Override
    public void csvCurrentPage() {

        try {

            // ask where to save the csv
            String saveFileName = getPdfFileName() + ".csv";
            File file = sceneController.writeOpenCsvFile( saveFileName );

            // Unlike the PDF, the CSV writes every transaction in the base list, whatever the
            // filter, with 11 columns per row.
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {

                String[] nextLine;

                // One array is reused for every row. This works because each row sets all 11
                // entries before writeNext writes it.
                nextLine = new String[11];

                nextLine[0] = "Provision ID";
                nextLine[1] = provisionName.getText();
                nextLine[2] = provisionPercentage.getText();
                nextLine[3] = provisionDescription.getText();
                nextLine[4] = provisionGrossBASClassification.getText();
                nextLine[5] = "Active";
                nextLine[6] = "Classification";
                nextLine[7] = "Leave category";
                nextLine[8] = "Income statement type";
                nextLine[9] = "Income statement gross classification";
                nextLine[10] = "Income statement tax classification";

                w.writeNext( nextLine );

                // write each provision row
                for( Transaction t : transactionObservableList ) {

                    nextLine[0] = t.getProvisionIdentifier();
                    nextLine[1] = t.getProvisionName();
                    nextLine[2] = t.getProvisionPercentage();
                    nextLine[3] = t.getProvisionDescription();
                    nextLine[4] = t.getProvisionGrossBASClassification();
                    nextLine[5] = t.getProvisionActive();
                    nextLine[6] = t.getProvisionClassificationReference();
                    nextLine[7] = t.getProvisionLeaveCategory();
                    nextLine[8] = t.getProvisionPSType();
                    nextLine[9] = t.getProvisionGrossPSClassification();
                    nextLine[10] = t.getProvisionTaxPSClassification();

                    w.writeNext( nextLine );

                }

            } finally {

                // Flushing and closing in finally writes out the buffered rows and releases the
                // file even if a row fails.
                w.flush();
                w.close();

            }

        } catch( Exception e ) {
            handleError( e );
        }


    }

    @Override
    public boolean searchForText(String searchTextStr) {

        // The condition is true only when the search text has changed, with null handled on both
        // sides: "a" to "b", null to "a" and "a" to null refilter, while "a" to "a" or null to
        // null does not. The result reports whether any row still matches.
        if (
                (searchTextStr==null && lastSearchTextStr!=null) ||
                        (searchTextStr!=null && lastSearchTextStr==null ) ||
                        (lastSearchTextStr!=null && searchTextStr!=null && !lastSearchTextStr.equals( searchTextStr )) ) {

            lastSearchTextStr = searchTextStr;
            updateFilter( searchTextStr );
        }

        return ! filteredItems.isEmpty();

    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {

        // This is the same check as searchForText, so searching backwards only refilters the table
        // and does not move through the results.
        if (
                (searchTextStr==null && lastSearchTextStr!=null) ||
                        (searchTextStr!=null && lastSearchTextStr==null ) ||
                        (lastSearchTextStr!=null && searchTextStr!=null && !lastSearchTextStr.equals( searchTextStr )) ) {

            lastSearchTextStr = searchTextStr;
            updateFilter( searchTextStr );
        }

        return ! filteredItems.isEmpty();

    }

    public void updateFilter(String newValue) {

        // The predicate keeps a row when its provision name contains the text, ignoring case:
        // "leave" matches "Annual Leave". Null or empty text shows every row. When filtering, a
        // transaction with no provision or no name is hidden.
        filteredItems.setPredicate(transaction -> {

            if (transaction == null) return false;

            // If filter text is empty, display all provisions.
            if (newValue == null || newValue.isEmpty()) return true;

            Provision transactionProvision = transaction.getProvision();
            if (transactionProvision != null) {

                // Compare the provision name with the filter text.
                String lowerCase = newValue.toLowerCase();

                String test = transactionProvision.getProvisionName();
                if (test != null) {
                    test = test.toLowerCase();
                    if (test.contains(lowerCase)) return true;
                }

            }

            return false;

        });

        // The warning appears only when the filter hides at least one row, for example "Results
        // are filtered, 3 results displayed of 10".
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if( filteredsize < allsize ) {
            handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize );
        }

    }


}
