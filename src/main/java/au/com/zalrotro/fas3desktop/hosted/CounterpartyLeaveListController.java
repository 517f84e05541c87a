/*
 * Shows one counterparty's leave entitlements in a table and exports the same rows to PDF or CSV.
 * loadPage must run first: it reads the counterparty identifier from the page parameters and
 * fetches that counterparty and the business's leave type transactions through the API.
 * displayPageE then fills the header links and calls setLeaveEntitlementObservableList, which
 * merges each leave type with the counterparty's own entitlement for it. The merged, sorted
 * leaveObservableList is the shared state that both exports loop over, and a double click on a
 * table row opens the entitlement page for that row's leave identifier.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LeaveEntitlement;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * The counterparty leave list controller lists the leave entitlements of a counterparty,
 * one row per leave type, and exports them to PDF or CSV.
 */
public class CounterpartyLeaveListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback
{
    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    @FXML
    protected Hyperlink navBarCounterpartyName;
    @FXML
    protected TableView leaveEntitlementTable;
    @FXML
    protected TableColumn leaveServiceStartDateCol;
    @FXML
    protected TableColumn leaveEntitlementDateCol;
    @FXML
    protected TableColumn leaveEntitlementHoursCol;
    @FXML
    protected TableColumn leaveEntitlementAmountCol;
    @FXML
    protected TableColumn leaveNameCol;

    /**
     * The counterparty whose entitlements are listed; loadPage sets it, and displayPageE throws if
     * it is still null.
     */
    protected Counterparty counterparty;
    /**
     * Identifier taken from the page parameters and passed on to each page this controller
     * navigates to; those navigation methods refuse to open a page when it is null or empty.
     */
    protected String counterpartyIdentifier;
    protected Business business;

    /**
     * Rows currently listed; setLeaveEntitlementObservableList replaces it on each display, and
     * the PDF and CSV exports iterate it in its stored order.
     */
    protected ObservableList<LeaveEntitlement> leaveObservableList;
    /**
     * The predicate accepts every item, so the filter never hides a row.
     */
    protected FilteredList<LeaveEntitlement> filteredItems;
    protected SortedList<LeaveEntitlement> sortedList;

    /**
     * Leave type transactions of the business as returned by the API; null when the API returns no
     * leave type document, in which case displayPageE uses an empty list instead.
     */
    protected ArrayList<Transaction> leaveTypeList;

    public CounterpartyLeaveListController() throws Exception
    {
        super();
    }

    /**
     * Sets up the leave entitlement table; a double click on a row opens that leave entitlement.
     */
    @Override
    public void initialize()
    {
        super.initialize();
        // Each row gets its own click handler, and only a double click acts. A click on an empty
        // filler row below the data reports an error instead of navigating.
        leaveEntitlementTable.setRowFactory(
            tv -> {
                TableRow<LeaveEntitlement> row = new TableRow<>();
                row.setOnMouseClicked(event -> {
                    if (event.getClickCount() == 2) {
                        if (!row.isEmpty()) {
                            LeaveEntitlement leaveEntitlement = row.getItem();
                            if (leaveEntitlement != null) {
                                try {
                                    gotoCounterpartyLeaveEntitlement(leaveEntitlement.getLeaveIdentifier());
                                } catch (Exception e) {
                                    handleError(e);
                                }
                            } else {
                                handleError("Error, could not get leave identifier.");
                            }
                        } else {
                            handleError("Error, no selected leave identifier.");
                        }
                    }
                }
                        );

                return row;
            }
            );

        // Several rows can be selected, but navigation only uses the row that was double-clicked.
        leaveEntitlementTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        leaveObservableList = FXCollections.observableArrayList();
        filteredItems = new FilteredList<>(leaveObservableList, p -> true);
        sortedList = new SortedList(filteredItems);
        // Binding to the table's comparator makes a click on a column header re-sort this view
        // without reordering the underlying list.
        sortedList.comparatorProperty().bind(leaveEntitlementTable.comparatorProperty());
        leaveEntitlementTable.setItems(sortedList);
    }

    @FXML
    public void gotoBusinessMenu()
    {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyList()
    {
        try {
            sceneController.displayPage("CounterpartyList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyEdit()
    {
        try {
            // A missing identifier is reported through handleError and the page is not opened.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, counterparty not selected");
            }
            HashMap<String, String> params = new HashMap();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyEdit.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyPayrollDetails()
    {
        try {
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, counterparty not selected");
            }
            HashMap<String, String> params = new HashMap();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyPayrollDetails.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the leave entitlement page of this counterparty for the given leave type.
     * @param leaveIdentifier the leave identifier
     */
    protected void gotoCounterpartyLeaveEntitlement(String leaveIdentifier)
    {
        try {
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }
            HashMap<String, String> params = new HashMap();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            params.put("leaveIdentifier", leaveIdentifier);
            sceneController.displayPage("CounterpartyLeaveEntitlement.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The set leave entitlement observable list transforms transactions into a list.
     * @param leaveTypeList the leave type list
     * @throws Exception if an error exists
     */
    protected void setLeaveEntitlementObservableList(List<Transaction> leaveTypeList) throws Exception
    {
        // Builds one row per leave type that has a non-empty leave identifier; transactions
        // without one are skipped. Name, category, accrual rate and scale come from the leave
        // type. Service start date, entitlement date, hours and amount come from the
        // counterparty's entitlement with the same identifier, and stay unset when the
        // counterparty has none.
        ArrayList<LeaveEntitlement> les = new ArrayList();
        for (Transaction t : leaveTypeList) {
            String li = t.getLeaveIdentifier();
            if (li != null && !li.isEmpty()) {
                LeaveEntitlement le = new LeaveEntitlement();
                le.setLeaveIdentifier(li);
                le.setLeaveName(t.getLeaveName());
                le.setLeaveCategory(t.getLeaveCategory());
                le.setLeaveAccrualRate(t.getLeaveAccrualRate());
                le.setLeaveAccrualScale(t.getLeaveAccrualScale());
                LeaveEntitlement cle = counterparty.getLeaveEntitlement(li);
                if (cle != null) {
                    le.setLeaveServiceStartDate(cle.getLeaveServiceStartDate());
                    le.setLeaveEntitlementDate(cle.getLeaveEntitlementDate());
                    le.setLeaveEntitlementHours(cle.getLeaveEntitlementHours());
                    le.setLeaveEntitlementAmount(cle.getLeaveEntitlementAmount());
                }
                les.add(le);
            }
        }
        if (les.size() == 0) {
            leaveEntitlementTable.getItems().clear();
            // leaveObservableList is empty when there are no rows, and the PDF and CSV exports loop
            // over it.
            leaveObservableList = FXCollections.observableArrayList();
        } else {

            // Sorts by leave name ignoring case, in descending order because name2 is compared
            // against name1: for "Annual" and "Sick", "sick".compareToIgnoreCase("annual") is
            // positive, so Sick comes first. Rows with a null or empty name go after named ones.
            // Ties fall back to the leave identifier, compared case-sensitively and also
            // descending, with blank identifiers last.
            Collections.sort(les, new Comparator<LeaveEntitlement>() {
                public int compare(LeaveEntitlement le1, LeaveEntitlement le2)
                {
                    String name1 = le1.getLeaveName();
                    String name2 = le2.getLeaveName();

                    if ((name1 == null || name1.isEmpty()) && name2 != null && (!name2.isEmpty())) {
                        return 1;
                    }
                    if ((name2 == null || name2.isEmpty()) && name1 != null && (!name1.isEmpty())) {
                        return -1;
                    }

                    // When both names are null, or one is empty and the other null, this step
                    // decides nothing and the identifier decides instead.
                    if ((name1 != null) && (name2 != null)) {
                        int res = name2.compareToIgnoreCase(name1);
                        if (res != 0) {
                            return res;
                        }
                    }

                    String id1 = le1.getLeaveIdentifier();
                    String id2 = le2.getLeaveIdentifier();

                    if ((id1 == null || id1.isEmpty()) && id2 != null && (!id2.isEmpty())) {
                        return 1;
                    }
                    if ((id2 == null || id2.isEmpty()) && id1 != null && (!id1.isEmpty())) {
                        return -1;
                    }

                    if ((id1 != null) && (id2 != null)) {
                        int r = id2.compareTo(id1);
                        if (r != 0) {
                            return r;
                        }
                    }

                    return 0;
                }
            });

            // The sorted list is wrapped and shown directly in the table, so the exports list rows
            // in the order the table first shows them.
            leaveObservableList = FXCollections.observableList(les);
            leaveEntitlementTable.setItems(leaveObservableList);
        }
    }

    /**
     * Displays the counterparty leave list.
     * @throws Exception if an error exists
     */
    @Override
    public void displayPageE() throws Exception
    {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());
        // A missing business only changes the header text, but a missing counterparty stops the
        // display.
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        if (counterparty == null) {
            throw new Exception("Error, requested counterparty not found");
        }

        // A null leave type list counts as empty, which leaves the table without rows.
        setLeaveEntitlementObservableList(leaveTypeList == null ? new ArrayList<Transaction>() : leaveTypeList);
    }

    /**
     * Loads the counterparty leave list.
     * @param sceneController the scene controller
     * @param params the list parameters
     * @throws Exception if an error exists
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
    {
        // Resets the leave types and the identifier before reading new ones. An absent or empty
        // identifier, or one the API cannot resolve to a transaction, throws.
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        this.business = zalrotroAPI.getBusiness();
        leaveTypeList = null;

        counterpartyIdentifier = null;
        if (params != null) {
            counterpartyIdentifier = params.get("counterpartyIdentifier");
        }
        if (counterpartyIdentifier != null && (!counterpartyIdentifier.isEmpty())) {
            Transaction t = zalrotroAPI.getCounterpartyTransaction(counterpartyIdentifier);
            if (t == null) {
                throw new Exception("Error, counterparty is not selected");
            }
            this.counterparty = t.getCounterparty();
            // Leave types are optional: without a leave type document, leaveTypeList stays null.
            ZalrotroTrnXBRL leaveTypeListX = zalrotroAPI.getZalrotroTrnXBRLLeaveType();
            if (leaveTypeListX != null) {
                leaveTypeList = leaveTypeListX.getTransactionArrayList();
            }
        } else {
            throw new Exception("Error, counterparty is not selected");
        }
    }

    /**
     * Heading of the PDF report.
     */
    protected String getPdfHeading()
    {
        // Uses the legal name, while the header link on the page shows the preferred name.
        return "Counterparty leave list " + business.getBusinessLegalName();
    }

    protected String getPdfFileName()
    {
        // The legal name goes through fileSafeString before it is used as a file name;
        // csvCurrentPage reuses this base name with a .csv suffix.
        return "Counterparty_leave_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Builds the whole document first (heading, column headings, one line per entry of
     * leaveObservableList, footer), then asks for an output file, saves the report and opens it.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception
    {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();

        // Seven column slots: 0 and 1 both span 180 mm from 20 mm, and slots 2 to 6 are 30 mm wide
        // at 20, 50, 80, 120 and 150 mm for name, service start date, entitlement date, hours and
        // amount.
        gpw.setColumns(7);
        gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
        gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
        gpw.setColumnLeftPosAndWidthMM(2, 20, 30);
        gpw.setColumnLeftPosAndWidthMM(3, 50, 30);
        gpw.setColumnLeftPosAndWidthMM(4, 80, 30);
        gpw.setColumnLeftPosAndWidthMM(5, 120, 30);
        gpw.setColumnLeftPosAndWidthMM(6, 150, 30);

        // The heading column is bold and the data columns light; drawPDFColumnHeadings switches
        // columns 2 to 6 to bold only for the heading line.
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

        // The callback is registered only after the first page's headings are drawn. From then on
        // each page the wrapper adds calls newPDFPageAdded, which repeats the headings.
        gpw.setAddPageCallback(this);

        // Rows follow the order of leaveObservableList; an empty list gives a report with only the
        // headings.
        for (LeaveEntitlement le : leaveObservableList) {
            gpw.prepareString(2, le.getLeaveName(), true);
            gpw.prepareString(3, le.getLeaveServiceStartDate(), true);
            gpw.prepareString(4, le.getLeaveEntitlementDate(), true);
            gpw.prepareString(5, le.getLeaveEntitlementHours(), true);
            gpw.prepareString(6, le.getLeaveEntitlementAmount(), true);

            gpw.drawStrings(5.0);
        }

        gpw.addFooter();

        // The file is chosen only after the document is built; a null result stops before anything
        // is saved.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Draws PDF columns
     * @param gpw the ZalrotroPDFWrapper
     * @throws Exception if an error exists
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception
    {
        // Columns 2 to 6 are bold for the heading line and reset to light once it is drawn, so
        // rows drawn afterwards, including on later pages, stay light. The labels come from the
        // table columns, so PDF headings match the table.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.prepareString(2, leaveNameCol.getText(), true);
        gpw.prepareString(3, leaveServiceStartDateCol.getText(), true);
        gpw.prepareString(4, leaveEntitlementDateCol.getText(), true);
        gpw.prepareString(5, leaveEntitlementHoursCol.getText(), true);
        gpw.prepareString(6, leaveEntitlementAmountCol.getText(), true);

        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
    }

    /**
     * Redraws the column headings on each newly added PDF page.
     * @param gpw the ZalrotroPDFWrapper
     * @throws Exception if an error exists
     */
    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception
    {
        drawPDFColumnHeadings(gpw);
    }

    /**
     * PDF current page.
     */
    @Override
    public void pdfCurrentPage()
    {
        try {
            // Both menu actions produce the same report; any failure goes to handleError.
            pdfCurrentPage(false);
        } catch (Exception e) {
            this.handleError(e);
        }
    }

    /**
     * PDF current page, requested with blanks.
     */
    @Override
    public void pdfCurrentPageWithBlanks()
    {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            this.handleError(e);
        }
    }

    /**
     * Creates a CSV file with the leave list information.
     */
    @Override
    public void csvCurrentPage()
    {
        try {
            //get the file to save
            String saveFileName = getPdfFileName() + ".csv";
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                //write category line headings
                String[] nextLine = new String[5];
                nextLine[0] = leaveNameCol.getText();
                nextLine[1] = leaveServiceStartDateCol.getText();
                nextLine[2] = leaveEntitlementDateCol.getText();
                nextLine[3] = leaveEntitlementHoursCol.getText();
                nextLine[4] = leaveEntitlementAmountCol.getText();
                w.writeNext(nextLine);

                //write rows
                for (LeaveEntitlement t : leaveObservableList) {
                    nextLine[0] = t.getLeaveName();
                    nextLine[1] = t.getLeaveServiceStartDate();
                    nextLine[2] = t.getLeaveEntitlementDate();
                    nextLine[3] = t.getLeaveEntitlementHours();
                    nextLine[4] = t.getLeaveEntitlementAmount();
                    w.writeNext(nextLine);
                }
            }
            finally {
                // Flushing and closing in finally releases the file even when a row fails; the
                // file is opened on the desktop only after a complete write.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch (Exception e) {
            this.handleError(e);
        }
    }
}
