/*
 * Lists the data source files that the API returns for the current business in a sortable,
 * filterable, multi-select table, and lets the user open, import, delete and export them. loadPage
 * fetches the business and the path list. displayPageE then wraps each path in a FileWrapper and
 * fills pathObservableList, which feeds filteredItems, then sortedItems, then the table. Search
 * calls replace the filter predicate, and the PDF heading reads the filter state and
 * lastSearchTextStr. The PDF export walks the sorted view, while the CSV export walks the full
 * backing list, and failures in UI actions are reported through handleError rather than thrown.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
 * Implements the new-page callback so that every page the wrapper adds during the list export gets
 * the column heading redrawn.
 */
public class ExportDataListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    @FXML
    protected TableView<FileWrapper> fileTable;
    /**
     * Backing list holding every FileWrapper; additions and removals here flow through
     * filteredItems and sortedItems to the table.
     */
    protected ObservableList<FileWrapper> pathObservableList;
    /**
     * Starts with an accept-all predicate, which updateFilter replaces.
     */
    protected FilteredList<FileWrapper> filteredItems;
    protected SortedList<FileWrapper> sortedItems;
    @FXML
    protected TableColumn fileNameColumn;

    protected ZalrotroFile zalrotroFile = null;
    /**
     * Filled by loadPage and read by displayPageE, so loadPage must run first; it is only filled
     * when pathObservableList already exists, which initialize ensures.
     */
    protected List<String> paths = null;
    protected String pattern = "dd MMM yyyy";
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
    protected DecimalFormat amountFormat;
    protected DecimalFormat quantityFormat;
    protected Business business;

    @Override
    public void initialize() {
        super.initialize();

        // With HALF_UP rounding, 0.125 shows as $0.13, where DecimalFormat's default HALF_EVEN
        // would give $0.12.
        amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);

        // Each row opens its file on a double-click; empty rows beyond the data are ignored, and
        // errors are reported instead of escaping the event handler.
        fileTable.setRowFactory(tv -> {
            TableRow<FileWrapper> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    FileWrapper fw = row.getItem();
                    if (fw != null) {
                        try {
                            openFile(fw.getName());
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                }
            });
            return row;
        });

        pathObservableList = FXCollections.observableArrayList();
        filteredItems = new FilteredList<>(pathObservableList, p -> true);
        sortedItems = new SortedList<>(filteredItems);
        // Binding the sorted view's comparator to the table's makes header-click sorting reorder
        // only sortedItems, leaving the backing list in insertion order so filtering and sorting
        // compose.
        sortedItems.comparatorProperty().bind(fileTable.comparatorProperty());
        fileTable.setItems(sortedItems);
        fileTable.getSortOrder().setAll(fileNameColumn);
        // Multiple selection lets deleteSelectedFiles remove several files in one API call.
        fileTable.getSelectionModel().setSelectionMode(
                SelectionMode.MULTIPLE
        );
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
     * Holds one data source path exactly as given; openFile and deleteSelectedFiles pass getName
     * back to the API unchanged.
     */
    public class FileWrapper {
        String name = null;
        FileWrapper(String path) {
            this.name = path;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Downloads a data source to a local file chosen through the scene controller and opens it on
     * the desktop. The API path drops one leading slash and any trailing .pgp, and the save name
     * is the part after the last slash: /reports/a.csv.pgp gives API path reports/a.csv and save
     * name a.csv. A name with no slash is used whole, since lastIndexOf returns -1 and the
     * increment gives 0.
     */
    public void openFile(String filename) {
        try {
            if (filename == null || filename.isEmpty()) throw new Exception("Error, cannot open null file.");
            int index = 0;
            if (filename.charAt(0) == '/') {
                index++;
            }
            if (filename.endsWith(".pgp")) {
                filename = filename.substring(index, filename.length() - 4);
            } else {
                filename = filename.substring(index, filename.length());
            }
            String saveFileName = filename;

            index = filename.lastIndexOf('/');
            if(++index<0) index=0;
            saveFileName = filename.substring(index, filename.length());

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            InputStream is = zalrotroAPI.getDataSourceInputStream(filename);
            // A null stream is treated as the source not being available.
            if (is == null) {
                throw new Exception("Error, cannot get " + filename);
            }
            try {
                File file = sceneController.writeOpenOtherFile(saveFileName);
                if(file == null) {
                    throw new Exception("Error, file not opened");
                }
                // Copies in 8 KB chunks until read returns -1; the inner finally closes the
                // output, and the outer finally closes the API stream even when file choice or
                // copying fails.
                FileOutputStream out = new FileOutputStream(file);
                if (out != null) {
                    try {
                        byte buffer[] = new byte[8192];
                        int bytesRead;
                        while ( (bytesRead = is.read(buffer)) != -1 ) {
                            out.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        out.flush();
                        out.close();
                    }
                }
                // Opened only after the output is closed, so the viewer sees the complete file.
                sceneController.desktopOpen(file);
            } finally {
                is.close();
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        usersName.setText(sceneController.getFASIdentityFullName());
        if(business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }
        if(pathObservableList != null) {
            pathObservableList.removeAll();
            ArrayList<FileWrapper> fwa = new ArrayList<>();
            if(paths != null && fileTable != null) {
                for(String p : paths) {
                    fwa.add(new FileWrapper(p));
                }
            }
            try {
                // setAll replaces the whole list, so rows from an earlier display do not remain.
                pathObservableList.setAll(fwa);
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    /**
     * Returns null here; the value is passed as the directory to both getDataSourceList and
     * importDataSource, so a subclass can override it to list and import elsewhere.
     */
    protected String getCurrentDirectory() {
        return null;
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if(this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        if(pathObservableList != null) {
            try {
                paths = zalrotroAPI.getDataSourceList(getCurrentDirectory());
            } catch (Exception e) {
                paths = new ArrayList<>();
            }
        }
    }

    @FXML
    private void deleteSelectedFiles() {
        try {
            handleWarning("Deleting...");
            ObservableList<FileWrapper> selectedFiles = fileTable.getSelectionModel().getSelectedItems();

            if(selectedFiles != null && selectedFiles.size() > 0) {
                ArrayList<String> ps = new ArrayList<>();
                for(FileWrapper fw : selectedFiles) {
                    ps.add(fw.getName());
                }
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                zalrotroAPI.deleteDataSources(ps);
                pathObservableList.removeAll(selectedFiles);
                handleSuccess("Deleted");
            } else {
                handleError("Error, there are no selected files to delete.");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    private void importFile() {
        try {
            handleWarning("Saving...");
            File f = sceneController.readOpenOtherFile(null);
            if (f != null) {
                InputStream is = new FileInputStream(f);
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                String currentDirectory = getCurrentDirectory();
                zalrotroAPI.importDataSource(f, getCurrentDirectory());
                pathObservableList.add(new FileWrapper(f.getName()));
                handleSuccess("Saved " + f.getName());
            } else {
                handleError("No file selected");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Adds the filter text and counts only while the filter hides rows, for example "filter: tax
     * (displaying 3 of 10)". Requires business to be set.
     */
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = pathObservableList.size();
        if(filteredsize < allsize) {
            return "Data source list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        } else {
            return "Data source list " + business.getBusinessLegalName();
        }
    }

    /**
     * Also serves as the CSV file name in csvCurrentPage.
     */
    protected String getPdfFileName() {
        return "Data_source_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * All three columns share a 20 mm left edge and a 180 mm width; column 0 carries the bold
     * heading and column 2 the light file names. The callback is registered only after the first
     * column heading is drawn, so that heading appears once on page one and newPDFPageAdded
     * supplies it on later pages. Rows follow sortedItems, matching the table's current filter and
     * sort.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();
        gpw.setColumns(3);
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 180.0);
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);

        drawPDFColumnHeadings(gpw);
        gpw.setAddPageCallback(this);

        for(FileWrapper fw : sortedItems) {
            gpw.prepareString(2, fw.getName(), true);
            gpw.drawStrings(5.0);
        }

        gpw.addFooter();

        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if(outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);

    }

    /**
     * Column 2 is bold only for the heading text and is set back to light afterwards, so names
     * drawn after it, including after a page break, stay light.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.prepareString(2, fileNameColumn.getText(), true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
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

    @Override
    public void csvCurrentPage() {
        try {
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                String[] nextLine = new String[1];
                nextLine[0] = fileNameColumn.getText();
                w.writeNext(nextLine);
                for(Object o : pathObservableList) {
                    FileWrapper fw = (FileWrapper) o;
                    nextLine[0] = fw.getName();
                    w.writeNext(nextLine);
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

    /**
     * Last filter text applied; null when no search has been made or the search was cleared.
     */
    protected String lastSearchTextStr;

    @Override
    public boolean searchForText(String searchTextStr) {
        if(
                (searchTextStr == null && lastSearchTextStr != null) ||
                (searchTextStr != null && lastSearchTextStr == null) ||
                (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))
                ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {
        if(
                (searchTextStr == null && lastSearchTextStr != null) ||
                (searchTextStr != null && lastSearchTextStr == null) ||
                (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))
                ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    /**
     * Matches a case-insensitive substring of the name, and a null name never matches; "TAX" keeps
     * tax_report.csv. When rows are hidden, a warning gives the counts, such as 3 results
     * displayed of 10.
     */
    public void updateFilter(String newValue) {
        // A cleared search (null) matches every file
        final String valueStr = newValue == null ? "" : newValue.toLowerCase();
        filteredItems.setPredicate(row -> {
            FileWrapper rowFiltered = row;
            String name = rowFiltered.getName();
            if (name != null && name.toLowerCase().contains(valueStr)) {
                return true;
            }
            return false;
        });
        int filteredsize = filteredItems.size();
        int allsize = pathObservableList.size();
        if(filteredsize < allsize) {
            handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
        }
    }

    @FXML
    protected void fullLedgerReport() {
        try {
            if(business == null) {
                throw new Exception("Error, business not set");
            }
            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if(bmf == null) {
                throw new Exception("Error, business master file not set");
            }
            LocalDate from = bmf.getLedgerStartDateAsDate();
            LocalDate to = bmf.getLedgerEndDateAsDate();
            if (from == null || to == null) {
                throw new Exception("Financial year start and end must be set on the My Business Details page");
            }
            File outputfile = sceneController.writeOpenPdfFile("Transaction_list_" + sceneController.fileSafeString(business.getBusinessLegalName()));
            if(outputfile == null) {
                throw new Exception("Error, no output file selected");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
            zalrotroAPI.fullLedgerReport(gpw, from, to);
            gpw.savePdfReport(outputfile);
            sceneController.desktopOpen(outputfile);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void exportTransactionsCsv() {
        try {
            if(business == null) {
                throw new Exception("Error, business not set");
            }
            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if(bmf == null) {
                throw new Exception("Error, business master file not set");
            }
            LocalDate from = bmf.getLedgerStartDateAsDate();
            LocalDate to = bmf.getLedgerEndDateAsDate();
            if (from == null || to == null) {
                throw new Exception("Financial year start and end must be set on the My Business Details page");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            String saveFileName = "Transactions_list_from_"+from.format(DateTimeFormatter.ISO_DATE)+"_to_"+to.format(DateTimeFormatter.ISO_DATE)+"_" + sceneController.fileSafeString(bmf.getBusinessLegalName());
            File file = sceneController.writeOpenCsvFile(saveFileName);
            zalrotroAPI.exportTransactionsCsv(file, from, to);
            sceneController.desktopOpen(file);
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

}
