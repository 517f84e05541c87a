/*
 * Shows the business's tax services in a sortable table and lets the user open, create or delete
 * one, or export the list to PDF or CSV. loadPage must run before displayPageE: loadPage fetches
 * the business and the tax-service XBRL from the API, and displayPageE copies that XBRL's tax
 * services into taxServiceObservableList. That list feeds filteredItems, which feeds sortedList,
 * which is what the table shows, so a change to the base list (such as a delete) appears in the
 * table with no further calls. Opening a service goes through gotoTaxServiceEdit, which picks the
 * target page from the service's status.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

/**
 * Implements the PDF new-page callback so the column headings are drawn again on each page the PDF
 * wrapper adds.
 */
public class TaxationServicesListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

    /* Variables we need to populate */
    protected ObservableList<TaxService>
        taxServiceObservableList; // The list of taxServices for our table view

    /* We need to filter and sort our observable list */
    protected FilteredList<TaxService> filteredItems;
    /**
     * Sorted view over filteredItems whose comparator follows the table's column sort; this, not
     * the base list, is the table's item list.
     */
    protected SortedList<TaxService> sortedList;
    /**
     * Set in loadPage. The PDF heading and the PDF and CSV file names read its legal name, so
     * exports need it set.
     */
    protected Business business;

    /* Get the main controls for the page */
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;

    /* Load controls for the bottom of the page */
    @FXML protected Hyperlink editlink;
    /**
     * Shown and hidden together with editlink, and laid out only when visible.
     */
    @FXML protected Label newarrow;

    /* The list of tax services and their details */
    @FXML protected TableView taxationServicesTable;
    @FXML protected TableColumn taxServiceYear;
    @FXML protected TableColumn taxServiceStatus;

    /**
     * Set in loadPage; displayPageE reads its business's tax services, and the table is emptied
     * when it is null.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null; // We will use this with the Tax Service list

    @Override
    public void initialize() {
        super.initialize();
        // Add a handler so that a double click on a row opens that tax service, or a new one on an empty row
        taxationServicesTable.setRowFactory(tv -> {
            TableRow<TaxService> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Only double clicks act; single clicks are left to the table's normal selection.
                if (event.getClickCount() == 2) {
                    // Empty rows fill the space past the last item, so a double click on blank
                    // table space starts a new tax service.
                    if(!row.isEmpty()) {
                        // Maybe user wants to edit a tax service...
                        TaxService taxService = row.getItem();
                        if (taxService != null) {
                            try {
                                // Launch the tax service display for this tax service
                                gotoTaxServiceEdit(taxService.getTaxServiceIdentifier());
                            } catch (Exception e) {
                                handleError(e);
                            }
                        } else {
                            handleError("Error, could not get taxation service.");
                        }
                    } else {
                        // User may want to add a new one...
                        gotoTaxServiceNew();
                    }
                }
            });
            return row ;
        });

        // Bind our observable lists to the table views
        taxServiceObservableList = FXCollections.observableArrayList();
        // The predicate accepts every item, so the filtered view holds the whole list.
        filteredItems =  new FilteredList<>(taxServiceObservableList, p -> true);
        sortedList = new SortedList<>(filteredItems);
        // Binding to the table's comparator makes a click on a column header re-sort sortedList.
        // The cast is needed because the TableView is declared without a type.
        sortedList.comparatorProperty().bind((ObservableValue<? extends Comparator<? super TaxService>>) taxationServicesTable.comparatorProperty());
        taxationServicesTable.setItems(sortedList);
        // Sorts by year when the page first shows.
        taxationServicesTable.getSortOrder().setAll(taxServiceYear);
    }

    @FXML public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        if (sceneController == null) {
            throw new Exception ("Scene controller is required");
        }

        // Populate our users name
        usersName.setText(sceneController.getFASIdentityFullName());

        // Populate our business details.
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        String taxServiceIdentifier = null;

        if (params != null) {
            taxServiceIdentifier = params.get("taxServiceIdentifier");
        }

        // A non-empty taxServiceIdentifier parameter shows the edit link and arrow; a null or
        // empty one hides them, and setManaged(false) also frees the space they would take in the
        // layout.
        if (taxServiceIdentifier != null && !taxServiceIdentifier.isEmpty()) {
            // Show the edit button, we are not creating a new one
            editlink.setVisible(true);
            editlink.setManaged(true);
            newarrow.setVisible(true);
            newarrow.setManaged(true);
        } else {
            // Hide the edit button, we are creating a new tax service
            editlink.setVisible(false);
            editlink.setManaged(false);
            newarrow.setVisible(false);
            newarrow.setManaged(false);
        }

        // Walks XBRL, then business, then tax service list, stopping at the first null; tol stays
        // null in any of those cases.
        ObservableList<TaxService> tol = null;
        if (zalrotroTrnXBRL != null) {
            ArrayList<TaxService> tal = null;
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b != null) {
                tal = b.getTaxServiceArrayList();
            }
            if (tal != null) {
                // The observable list is backed by the business's ArrayList rather than a copy of
                // it.
                tol = FXCollections.observableList(tal);
            }
        }
        if (tol == null) {
            taxServiceObservableList.clear();
        } else {
            // setAll fills the list the filtered and sorted views are built on, so the table
            // updates; clear empties it when no services were found.
            taxServiceObservableList.setAll(tol);
        }

    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception ("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        this.business = zalrotroAPI.getBusiness();

        // Both values come from the same API object, so the business label and the table rows are
        // fetched together on each page load.
        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxServiceConst();
    }

    @FXML
    public void deleteSelectedTaxService() {

        // Shows the busy status first; each path below ends in handleSuccess or handleError.
        handleUpdate("Deleting...");

        try {
            TaxService selectedTaxService = (TaxService) taxationServicesTable.getSelectionModel().getSelectedItem();

            if (selectedTaxService == null) {
                // We do not have a selected tax service to delete
                handleError("Error, there is no selected tax service to delete.");
                return;
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            if (zalrotroAPI == null) {
                throw new Exception("Error, zalrotro api is null");
            }
            String taxServiceIdentifier = selectedTaxService.getTaxServiceIdentifier();
            if (taxServiceIdentifier == null || taxServiceIdentifier.isEmpty()) {
                throw new Exception("Error, no selected tax service");
            }

            // The API delete runs off the FX thread. Its results come back through
            // Platform.runLater because the observable list and status messages may only be
            // changed on the FX thread.
            new Thread(() -> {
                try {

                    zalrotroAPI.deleteTaxService(taxServiceIdentifier);

                    Platform.runLater(() -> {
                        // Remove from our table
                        taxServiceObservableList.remove(selectedTaxService);
                        // Back to normal user
                        handleSuccess("Deleted");
                    });
                } catch (Exception e1) {
                    Platform.runLater(() -> {
                        handleError(e1);
                    });
                }
            }).start();

            // Runs as soon as the thread starts, not after the delete finishes.
            sceneController.restartLockTimeout();

        } catch (Exception e) {
            // Catches the missing-API and missing-identifier cases thrown above. Failures from the
            // delete itself are reported by the thread.
            handleError(e);
        }

    }

    /**
     * Passes null so gotoTaxServiceEdit takes its new-service branch.
     */
    @FXML
    protected void gotoTaxServiceNew() { gotoTaxServiceEdit(null); }

    /**
     * Uses the identifier this page was opened with; with no params it opens a new tax service.
     */
    @FXML
    protected void gotoTaxServiceEdit() {
        if (params != null) {
            gotoTaxServiceEdit(params.get("taxServiceIdentifier"));
        } else {
            gotoTaxServiceEdit(null);
        }
    }

    /**
     * Status "open" or "closed" leads to the message list page; any other status, or a service
     * that cannot be found through the API, opens the edit page with the identifier; a null or
     * empty identifier opens the edit page with no params.
     */
    protected void gotoTaxServiceEdit(String taxServiceIdentifier) {
        try {
            // Go to the page for the selected tax service
            if (taxServiceIdentifier != null && !taxServiceIdentifier.isEmpty()) {

                // The page to bring up depends on the status of the tax service

                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    // Fetches the XBRL again through the API rather than reading the
                    // zalrotroTrnXBRL field.
                    ZalrotroTrnXBRL zalrotroXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxServiceConst();
                    if (zalrotroXBRL != null) {
                        Business b = zalrotroXBRL.getBusiness();
                        if (b != null) {
                            TaxService ts = b.getTaxServiceByIdentifier(taxServiceIdentifier);
                            if (ts != null) {
                                Map<String,String> params = new HashMap<>();
                                params.put("taxServiceIdentifier", taxServiceIdentifier);
                                String status = ts.getTaxServiceStatus();
                                if (status != null
                                        && !status.isEmpty()
                                        && (status.equals("open") || status.equals("closed"))
                                   ) {
                                    // Show the tax service message list page
                                    sceneController.displayPage("TaxationServicesMessageList.fxml", params);
                                    // Returns so the fallback display further down does not run as
                                    // well.
                                    return;
                                } else {
                                    // Default to showing the tax service edit page
                                    sceneController.displayPage("TaxationServices.fxml", params);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Backup plan for showing the edit page
                HashMap<String,String> params = new HashMap<>();
                params.put("taxServiceIdentifier", taxServiceIdentifier);
                sceneController.displayPage("TaxationServices.fxml", params);
            } else {
                // Create a new tax service.
                sceneController.displayPage("TaxationServices.fxml", null);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    protected String getPdfHeading() {
        // Create a 1 line PDF heading from the page title and the business legal name
        int displayedNumber = filteredItems.size();
        int totalNumber = taxServiceObservableList.size();
        return "Tax service list " + business.getBusinessLegalName();
    }

    protected String getPdfFileName() {
        // Create a file name for this pdf based on the title of the page and the owning entity we are dealing with
        String name = "Tax_service_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
        return name;
    }


    /**
     * Builds the report in order: heading in column 0, column headings, one row per tax service in
     * columns 2 and 3, footer; then asks for a file, saves and opens it. Rows come from
     * taxServiceObservableList, so they follow load order, not the table's current sort.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();
        // Columns 0 and 1 each span 180 mm from 20 mm for full-width text; columns 2 and 3 sit
        // side by side, 40 mm each, starting at 20 mm and 60 mm.
        gpw.setColumns(4);
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(3, 60.0, 40.0);
        gpw.setColumnFont(0,gpw.muliBoldFont);
        gpw.setColumnFont(1,gpw.muliLightFont);
        gpw.setColumnFont(2,gpw.muliLightFont);
        gpw.setColumnFont(3,gpw.muliLightFont);
        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);
        // Headings for page one are drawn here, before the callback is registered; later pages get
        // theirs through newPDFPageAdded.
        drawPDFColumnHeadings(gpw);
        // Ask to be notified of new pages so we can also add headers to those pages.
        gpw.setAddPageCallback(this);

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL zalrotroTrnXBRLTaxServiceConst = zalrotroAPI.getZalrotroTrnXBRLProvisionConst();

        for (TaxService t : taxServiceObservableList) {
            gpw.prepareString(2,t.getTaxServiceYear(),true);
            gpw.prepareString(3,t.getTaxServiceStatus(),true);
            gpw.drawStrings(5.0);
        }

        gpw.addFooter();

        // Save the current page
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // A null file means none was chosen; throwing skips the save and reaches handleError in
        // the calling wrapper.
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Switches columns 2 and 3 to bold for the heading row, which uses the table's column
     * captions, then back to light so the data rows that follow are not bold.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2,gpw.muliBoldFont);
        gpw.setColumnFont(3,gpw.muliBoldFont);
        gpw.prepareString(2,taxServiceYear.getText(),true);
        gpw.prepareString(3,taxServiceStatus.getText(),true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2,gpw.muliLightFont);
        gpw.setColumnFont(3,gpw.muliLightFont);
    }

    /**
     * Called by the wrapper each time it starts a new page while rows are being drawn.
     */
    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

    /**
     * Both PDF entry points report any failure through handleError instead of throwing.
     */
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
     * Writes a header row, then one row per tax service with identifier, year and status, using
     * the same base file name as the PDF. The three-element array is reused for every row because
     * writeNext writes the line out before the array is overwritten.
     */
    @Override
    public void csvCurrentPage() {
        try {
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLProvisionConst();

            // Prepare to loop through our data
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w  = new CSVWriter(fileWriter);
            try {
                String[] nextLine = new String[3];
                nextLine[0] = "Tax service identifier";
                nextLine[1] = taxServiceYear.getText();
                nextLine[2] = taxServiceStatus.getText();
                w.writeNext(nextLine);

                // Loop through the data
                for (TaxService t : taxServiceObservableList) {
                    nextLine[0] = t.getTaxServiceIdentifier();
                    nextLine[1] = t.getTaxServiceYear();
                    nextLine[2] = t.getTaxServiceStatus();
                    w.writeNext(nextLine);
                }
            } finally {
                // Close our writer
                w.flush();
                // Closing in finally releases the file even if a row fails; closing the CSVWriter
                // also closes fileWriter.
                w.close();
            }

            // The file is opened only after the writer has been closed.
            sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }

}
