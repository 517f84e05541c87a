/*
 * Shows a business's tax services in a table, opens one for editing or viewing, and deletes or
 * exports them. loadPage first fetches the business and the tax-service XBRL object from the API.
 * displayPageE then fills the header labels and copies that object's tax services into an
 * observable list. The list feeds a FilteredList and then a SortedList that is shown in the table.
 * Double-clicks navigate to another page according to the service's status, deletes run on a
 * background thread, and PDF and CSV exports read the same backing list.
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
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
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

/**
 * Implements the PDF new-page callback so the PDF wrapper can call back here to redraw the column
 * headings on each page it adds.
 */
public class TaxationServicesListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    protected Hyperlink editlink;

    @FXML
    protected Label newarrow;

    @FXML
    protected TableView taxationServicesTable;


    @FXML
    protected TableColumn taxServiceYear;

    @FXML
    protected TableColumn taxServiceStatus;


    /**
     * Set by loadPage from the API's tax-service XBRL object; displayPageE takes the table rows
     * from this object's business, not from the business field.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    /**
     * Backing list for the table: displayPageE clears or replaces it and delete removes from it.
     * PDF and CSV exports read it directly, so they follow this list's order and ignore the
     * table's filter and sort.
     */
    protected ObservableList<TaxService> taxServiceObservableList;
    protected FilteredList<TaxService> filteredItems;
    protected SortedList<TaxService> sortedList;

    /**
     * Supplies the header name and the PDF heading and file name; the export methods dereference
     * it, so it must be non-null before any export.
     */
    protected Business business;

    @Override
    public void initialize(){
        super.initialize();

        // give the table view a row factory
        taxationServicesTable.setRowFactory(tv -> {
            TableRow<TaxService> row =  new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2) {
                    if( ! row.isEmpty() ){
                        TaxService taxService = row.getItem();
                        if(taxService != null) {
                            try {
                                gotoTaxServiceEdit(taxService.getTaxServiceIdentifier());
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }  else {
                            handleError("Error, could not get taxation service.");
                        }
                    } else {
                        gotoTaxServiceNew();
                    }
                }
            });
            return row ;
        }) ;

        taxServiceObservableList = FXCollections.observableArrayList();

        // The predicate accepts every item, so all services show; a different predicate would hide
        // rows without changing the backing list.
        filteredItems = new FilteredList<TaxService>(taxServiceObservableList, p -> true);

        sortedList = new SortedList<TaxService>(filteredItems);
        // Binding to the table's comparator lets header clicks reorder this view while the backing
        // list keeps its order.
        sortedList.comparatorProperty().bind(taxationServicesTable.comparatorProperty());
        taxationServicesTable.setItems(sortedList);

        // Add sorting to the columns
        taxationServicesTable.getSortOrder().setAll(taxServiceYear);

    }


    @FXML
    public void gotoBusinessMenu(){
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e){
            handleError(e);
        }
    }

    /**
     * Depends on loadPage having set business and zalrotroTrnXBRL, so it must run after it.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        if (sceneController ==  null) {
            throw new Exception("Scene controller is required");
        }

        usersName.setText(sceneController.getFASIdentityFullName());

        if(business == null){
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        String taxServiceIdentifier = null;
        if (params != null)  {
            taxServiceIdentifier = params.get("taxServiceIdentifier");
        }

        // The edit link and arrow appear only when the page was opened with a non-empty
        // taxServiceIdentifier parameter; setManaged(false) also takes them out of layout, so they
        // leave no gap.
        if (taxServiceIdentifier != null && !taxServiceIdentifier.isEmpty())  {
            editlink.setVisible(true);
            editlink.setManaged(true);
            newarrow.setVisible(true);
            newarrow.setManaged(true);
        } else {
            editlink.setVisible(false);
            editlink.setManaged(false);
            newarrow.setVisible(false);
            newarrow.setManaged(false);
        }

        // tol stays null when the XBRL object, its business or its list is missing, and then the
        // table is emptied rather than left showing stale rows.
        ObservableList<TaxService> tol = null;
        if(zalrotroTrnXBRL != null){
            ArrayList<TaxService> tal = null;
            Business b = zalrotroTrnXBRL.getBusiness();
            if(b != null){
                tal = b.getTaxServiceArrayList();
            }

            if(tal != null) {
                // observableList wraps the business's ArrayList; setAll below then replaces the
                // table list's contents in one change.
                tol = FXCollections.observableList(tal);
            }
        }

        if(tol == null){
            taxServiceObservableList.clear();
        } else {
            taxServiceObservableList.setAll(tol);
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController,
                         Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        if (this.sceneController ==  null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        this.business = zalrotroAPI.getBusiness();

        this.zalrotroTrnXBRL =  zalrotroAPI.getZalrotroTrnXBRLTaxServiceConst();

    }

    @FXML
    public void deleteSelectedTaxService(){

        // The status message is shown before any check, so an early error message replaces it.
        this.handleUpdate("Deleting...");
        try {
            // The selected item is the same object that is held in the backing list, which lets
            // the later remove find it.
            final TaxService selectedTaxService = (TaxService) taxationServicesTable.getSelectionModel().getSelectedItem();
            if (selectedTaxService == null) {
                handleError("Error, there is no selected tax service to delete.");
                return;
            }

            final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if(zalrotroAPI == null){
                throw new Exception("Error, zalrotro api is null");
            }
            final String taxServiceIdentifier = selectedTaxService.getTaxServiceIdentifier();
            // A missing identifier throws into the outer catch, so the API is never called.
            if(taxServiceIdentifier == null || taxServiceIdentifier.isEmpty()){
                throw new Exception("Error, no selected tax service");
            }

            // we need to run on a background thread
            new Thread(() ->{
                try {
                    zalrotroAPI.deleteTaxService(taxServiceIdentifier);
                    Platform.runLater(() -> {
                        // Removing from the backing list updates the filtered and sorted views,
                        // and through them the table.
                        taxServiceObservableList.remove(selectedTaxService);
                        handleSuccess("Deleted");
                    });

                }catch (Exception e){
                    Platform.runLater(() -> { handleError(e); });
                }
            }).start();

            // Runs as soon as the thread starts, not when the deletion finishes.
            sceneController.restartLockTimeout();

        } catch (Exception e){
            handleError(e);
        }

    }

    @FXML
    protected void gotoTaxServiceNew(){
        // A null identifier makes gotoTaxServiceEdit open the blank TaxationServices page with no
        // parameters.
        gotoTaxServiceEdit(null);
    }

    @FXML
    protected void gotoTaxServiceEdit(){
        // Reopens the service this page was opened for, using the page's own parameters; without
        // parameters it acts like gotoTaxServiceNew.
        if (params != null)  {
            gotoTaxServiceEdit(params.get("taxServiceIdentifier"));
        } else {
            gotoTaxServiceEdit((String)null);
        }
    }

    /**
     * Looks the service up in a freshly fetched tax-service XBRL object. Status "open" or "closed"
     * goes to the message list page; any other status, such as null, empty or "draft", goes to the
     * edit page. If the API, XBRL object, business or service is missing, the edit page still
     * opens with the identifier. A null or empty identifier opens the blank edit page.
     */
    protected void gotoTaxServiceEdit(String taxServiceIdentifier){

        try {

            if (taxServiceIdentifier != null && ! taxServiceIdentifier.isEmpty()) {
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    ZalrotroTrnXBRL zalrotroXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxServiceConst();
                    if (zalrotroXBRL != null) {
                        Business b = zalrotroXBRL.getBusiness();
                        if (b != null) {

                            TaxService ts = b.getTaxServiceByIdentifier(taxServiceIdentifier);
                            if(ts != null) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("taxServiceIdentifier",taxServiceIdentifier);

                                // messages may come back
                                String status = ts.getTaxServiceStatus();
                                if(status == null || status.isEmpty() || ! (status.equals("open") || status.equals("closed")) ){
                                    sceneController.displayPage("TaxationServices.fxml", params);
                                } else {
                                    sceneController.displayPage("TaxationServicesMessageList.fxml", params);
                                }

                                return;
                            }

                        }



                    }
                }

                HashMap<String,String>params = new HashMap<>();
                params.put("taxServiceIdentifier",taxServiceIdentifier);
                sceneController.displayPage("TaxationServices.fxml", params);
                return;

            }

            sceneController.displayPage("TaxationServices.fxml", null);
        } catch (Exception e){
            handleError(e);
        }
    }

    /**
     * The heading is the fixed text followed by the business legal name.
     */
    protected String getPdfHeading(){
        long totalRecords = filteredItems.size();
        long totalItems = taxServiceObservableList.size();

        return "Tax service list " + business.getBusinessLegalName();
    }

    /**
     * The scene controller makes the legal name file-safe; csvCurrentPage also uses this name as
     * its base file name.
     */
    protected String getPdfFileName(){
        return "Tax_service_list_" + sceneController.fileSafeString( business.getBusinessLegalName() );

    }

    /**
     * Builds the whole report in memory, then asks for the output file. A null file throws, and
     * the pdfCurrentPage wrappers report that through handleError.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception{
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        gpw.addPDPage();
        // Column 0 holds the bold heading, 180 mm wide from 20 mm. Columns 2 and 3 sit side by
        // side at 20 mm and 60 mm, each 40 mm wide, for year and status.
        gpw.setColumns(4);

        gpw.setColumnLeftPosAndWidthMM(0,20,180);
        gpw.setColumnLeftPosAndWidthMM(1,20,180);
        gpw.setColumnLeftPosAndWidthMM(2,20,40);
        gpw.setColumnLeftPosAndWidthMM(3,60,40);

        gpw.setColumnFont(0,gpw.muliBoldFont);
        gpw.setColumnFont(1,gpw.muliLightFont);
        gpw.setColumnFont(2,gpw.muliLightFont);
        gpw.setColumnFont(3,gpw.muliLightFont);

        gpw.prepareString(0,this.getPdfHeading(),true);
        gpw.drawStrings(10.0);

        // The headings are drawn on the first page here. Registering this object as the callback
        // afterwards makes newPDFPageAdded repeat them on each page the wrapper adds.
        this.drawPDFColumnHeadings(gpw);
        gpw.setAddPageCallback(this);

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLProvisionConst();

        for(TaxService t : taxServiceObservableList){
            gpw.prepareString(2,t.getTaxServiceYear(),true);
            gpw.prepareString(3,t.getTaxServiceStatus(),true);
            gpw.drawStrings(5.0);
        }

        gpw.addFooter();

        File outputfile = sceneController.writeOpenPdfFile(this.getPdfFileName());

        if(outputfile == null){
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);

        sceneController.desktopOpen(outputfile);

    }

    /**
     * Switches columns 2 and 3 to bold for one heading row, then back to light so the data rows
     * that follow stay light. The heading text comes from the table column titles.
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


    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        this.drawPDFColumnHeadings(gpw);
    }

    @Override
    public void pdfCurrentPage(){
        try {
            this.pdfCurrentPage(false);
        } catch (Exception e){
            handleError(e);
        }
    }

    /**
     * Differs from pdfCurrentPage() only in passing true for includeBlanks.
     */
    @Override
    public void pdfCurrentPageWithBlanks(){
        try {
            this.pdfCurrentPage(true);
        } catch (Exception e){
            handleError(e);
        }
    }

    @Override
    public void csvCurrentPage(){
        try {

            String saveFileName = this.getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLProvisionConst();

            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);

            try {

                // One array is reused for every row; each writeNext writes it out before the next
                // row overwrites it.
                String[] nextLine = new String[3];

                // The header row is a fixed label for the identifier column followed by the
                // table's own column titles.
                nextLine[0] = "Tax service identifier";
                nextLine[1] = this.taxServiceYear.getText();
                nextLine[2] = this.taxServiceStatus.getText();

                w.writeNext(nextLine);

                for (TaxService t : taxServiceObservableList) {

                    nextLine[0] = t.getTaxServiceIdentifier();
                    nextLine[1] = t.getTaxServiceYear();
                    nextLine[2] = t.getTaxServiceStatus();

                    w.writeNext(nextLine);

                }

            } finally {
                // Flushing and closing in finally releases the file even if a row fails; the file
                // is opened for the user only after writing succeeds.
                w.flush();
                w.close();
            }

            sceneController.desktopOpen(file);

        } catch (Exception e){
            handleError(e);
        }
    }
}
