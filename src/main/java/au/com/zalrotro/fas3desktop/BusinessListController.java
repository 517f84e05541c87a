/*
 * JavaFX page controller that lists the user's businesses from the index summary held by the scene
 * controller, in a sortable, filterable table. loadPage registers the controller, closes the API
 * connection and reads the index into index_business_array_list. displayPageE and updatePage then
 * call displayIndex, which keeps one entry per business identifier and, on the FX thread, replaces
 * the table's backing list. The table shows fileListTableItems through a FilteredList that the
 * search methods narrow and a SortedList that follows the column sort. Double-clicking a row opens
 * that business on one of two pages, chosen by how many files are cached for it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Timestamp columns hold UTC text at millisecond precision and are shown in the local zone, while
 * the ledger column holds a plain ISO date.
 */
public class BusinessListController extends ZalrotroAbstractController {

    @FXML
    protected Labeled usersName;

    @FXML
    protected Label downloadsdir;

    @FXML
    protected Label downloadsdesc;

    protected Profile profile = null;

    @FXML
    protected CheckBox overwrite;

    @FXML
    protected TableView<Business> fileListTable;

    @FXML
    protected TableColumn newestMessageTime;

    @FXML
    protected TableColumn oldestUserAction;

    @FXML
    protected TableColumn oldestAccountantAction;

    @FXML
    protected TableColumn oldestReviewerAction;

    @FXML
    protected TableColumn oldestSupportAction;

    @FXML
    protected TableColumn ledgerEndDate;

    @FXML
    protected TableColumn businessPreferredName;

    /**
     * Backing list for the table; both wrappers below follow its changes, so rows are replaced
     * here and not in the TableView.
     */
    protected ObservableList<Business> fileListTableItems;
    protected HashMap<String, Business> fileListTableHashMap;

    protected FilteredList<Business> filteredItems;
    protected SortedList<Business> sortedList;

    /**
     * Namespace-aware XML parser built in initialize; it stays null if the factory throws, because
     * that error is only reported.
     */
    protected DocumentBuilder dBuilder;

    /**
     * Parses stored timestamps with a literal Z suffix; the parsed value carries no zone, so
     * callers attach UTC themselves.
     */
    protected DateTimeFormatter formatter;
    protected DateTimeFormatter displayFormatter;
    protected DateTimeFormatter displayDateFormatter;
    protected ZoneId zoneId;

    protected boolean firstLoad = true;

    @FXML
    protected Button refreshFilesListButton;

    /**
     * Last text given to updateFilter, or null once the search is reset.
     */
    protected String searchText = null;

    /**
     * The formatters exist before FXML calls initialize; zoneId is read once here, so a system
     * zone change after construction is not reflected in the table.
     */
    public BusinessListController() {
        formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        displayFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm");
        displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
        zoneId = ZoneId.systemDefault();
    }

    public void initialize() {

        super.initialize();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            handleError(e);
        }

        // A double-click on a row that holds a business opens it; clicks on empty filler rows are
        // ignored.
        fileListTable.setRowFactory(tv -> {
            TableRow<Business> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    Business rf = row.getItem();
                    if(rf != null){
                        openFile(rf);
                    }else{
                        handleError("Error, could not get business file.");                        
                    }
                }
            });
            return row;
        });
        
        // Cells are reused while scrolling, so each update sets the text afresh. An empty or
        // unparseable value shows a blank, not the raw string. For example, in a UTC+10 zone a
        // stored 23:30 UTC becomes 09:30 on the following day.
        newestMessageTime.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {

            @Override
            public TableCell call(final TableColumn<Business, String> param) {
                final TableCell<Business, String> cell = new TableCell<Business, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        // Clear any graphic left from the cell's previous use.
                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if(item == null || item.isEmpty()){
                                setText(null);
                            }else{
                                try{
                                    // UTC timestamp shown in the local time zone
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                }catch(Exception e){
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Same UTC-to-local conversion and blank-on-failure rule as the newest message column.
        oldestUserAction.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {

            @Override
            public TableCell call(final TableColumn<Business, String> param) {
                final TableCell<Business, String> cell = new TableCell<Business, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if(item == null || item.isEmpty()){
                                setText(null);
                            }else{
                                try{
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                }catch(Exception e){
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Same conversion as the other action columns.
        oldestAccountantAction.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {

            @Override
            public TableCell call(final TableColumn<Business, String> param) {
                final TableCell<Business, String> cell = new TableCell<Business, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if(item == null || item.isEmpty()){
                                setText(null);
                            }else{
                                try{
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                }catch(Exception e){
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Same conversion as the other action columns.
        oldestReviewerAction.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {

            @Override
            public TableCell call(final TableColumn<Business, String> param) {
                final TableCell<Business, String> cell = new TableCell<Business, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if(item == null || item.isEmpty()){
                                setText(null);
                            }else{
                                try{
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);   
                                    setText(ldt.format(displayFormatter));
                                }catch(Exception e){
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Same conversion as the other action columns.
        oldestSupportAction.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {

            @Override
            public TableCell call(final TableColumn<Business, String> param) {
                final TableCell<Business, String> cell = new TableCell<Business, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if(item == null || item.isEmpty()){
                                setText(null);
                            }else{
                                try{
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);   
                                    setText(ldt.format(displayFormatter));
                                }catch(Exception e){
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // The ledger end is a calendar date in yyyy-MM-dd form, so no zone shift is applied; text
        // in any other form shows as blank.
        ledgerEndDate.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {

            @Override
            public TableCell call(final TableColumn<Business, String> param) {
                final TableCell<Business, String> cell = new TableCell<Business, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            if(item == null || item.isEmpty()){
                                setText(null);
                            }else{
                                try{
                                    LocalDate ld = LocalDate.parse(item);   
                                    setText(ld.format(displayDateFormatter));
                                }catch(Exception e){
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Several rows can be selected at once.
        fileListTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        fileListTableHashMap = new HashMap<String, Business>();

        fileListTableItems = FXCollections.observableArrayList();
        // 1. Wrap the ObservableList in a FilteredList (initially display all data).
        filteredItems = new FilteredList<>(fileListTableItems, p -> true);

        // 2. Wrap the FilteredList in a SortedList. 
        sortedList = new SortedList<>(filteredItems);

        // 3. Bind the SortedList comparator to the TableView comparator.
        sortedList.comparatorProperty().bind(fileListTable.comparatorProperty());
        fileListTable.setItems(sortedList);

        // Default order: preferred name ascending, then newest message first within the same name,
        // so businesses that share a name list their most recent activity at the top.
        newestMessageTime.setSortType(TableColumn.SortType.DESCENDING);
        fileListTable.getSortOrder().setAll(businessPreferredName, newestMessageTime);

    }

    /**
     * Checks the business and its identifier, then delegates; every failure goes to handleError
     * instead of reaching the row click handler.
     */
    protected void openFile(Business business) {
        try {
            
            if(business == null){
                throw new Exception("Error, selected business is null cannot open");
            }

            String bi = business.getBusinessIdentifier();
            if(bi == null || bi.isEmpty()){
                throw new Exception("Error, business identifier is null cannot open");
            }
            openLocalFile(bi);

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the cached download for the identifier, then picks the page from the file count:
     * exactly one file goes to the business menu, while zero or several go to the message list.
     */
    protected void openLocalFile(String businessIdentifier) throws Exception {
        sceneController.openDownloadFileByIdentifier(businessIdentifier);
        int fileCount = sceneController.downloadFileCount(businessIdentifier);
        if(fileCount == 1){
            sceneController.displayPage("BusinessMenu.fxml", null);
        }else{
            sceneController.displayPage("BusinessMessageList.fxml", null);
        }
    }

    /**
     * True only for six exact version strings; null, empty or any other text gives false.
     */
    protected boolean checkIndexVersion(String version) {
        if (version != null && !version.isEmpty()) {
            if (version.equals("3.0.1.24")) {
                return true;
            }
            if (version.equals("3.0.1.23")) {
                return true;
            }
            if (version.equals("3.0.1.22")) {
                return true;
            }
            if (version.equals("3.0.32")) {
                return true;
            }
            if (version.equals("3.0.31")) {
                return true;
            }
            if (version.equals("3.0.30")) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Identifier to the first non-empty file name seen for it; rebuilt on every
     * getDisplayIndexFile call.
     */
    protected HashMap<String, String> index_max_files = new HashMap<String, String>();
    /**
     * Businesses read from the index by loadIndexFile; may contain several entries per identifier.
     */
    protected ArrayList<Business> index_business_array_list;
    
    /**
     * Builds a new list without changing the source. Example: [A:f1, A:f2, B:f3] gives [A:f1,
     * B:f3]. An entry with a null or empty file name does not claim its identifier, so [A:"",
     * A:f2] shows both entries. A null list gives an empty result.
     */
    protected ArrayList<Business> getDisplayIndexFile() throws Exception {

        ArrayList<Business> displayBusinesses = new ArrayList<Business>();
        index_max_files = new HashMap<String, String>();

        // Keep only the first listed file for each business identifier
        
        if(index_business_array_list != null){
            // A null identifier is grouped too, since HashMap accepts a null key.
            for(Business ab: index_business_array_list){
                String bi = ab.getBusinessIdentifier();
                String fn = index_max_files.get(bi);
                if(fn == null || fn.isEmpty()){
                    fn = ab.getBusinessFileName();
                    index_max_files.put(bi, fn);
                    displayBusinesses.add(ab);
                }
            }
        }

        return displayBusinesses;
    }

    /**
     * A missing summary is replaced by an empty one, so a failed or absent index yields whatever
     * an empty summary lists, not an exception here.
     */
    protected void loadIndexFile() throws Exception {
        ZalrotroTrnXBRL indexXBRL = sceneController.getIndexBusinessMasterFileSummary();
        if(indexXBRL == null){
            indexXBRL = new ZalrotroTrnXBRL();
        }
        index_business_array_list = indexXBRL.getBusinessArrayList();
    }

    /**
     * De-duplication runs on the calling thread; only the table update and the download request
     * are posted to the FX thread, in that order.
     */
    protected void displayIndex() throws Exception {
        ArrayList<Business> bs = getDisplayIndexFile();
        Platform.runLater(() -> {
            fileListTableItems.setAll(bs);
            // An empty list is reported through handleError as guidance on creating a business.
            if (bs.size() <= 0) {
                handleError("You don't have any businesses listed. To create one click F -> New. (the F logo at the top left)");
            }
            sceneController.downloadNewFiles();
        });
    }

    /**
     * Fills the user's name and the table; the cache path label is updated only when the downloads
     * directory can be located, otherwise it keeps its previous text.
     */
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        displayIndex();

        File dir = sceneController.locateDownloadsDirectory();
        if (dir != null) {
            downloadsdir.setText(" These files are cached in: " + dir.getAbsolutePath());
        }
    }

    /**
     * A scene controller is mandatory; an index load failure is reported but does not stop the
     * page from loading, leaving the previous or null business list.
     */
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        this.sceneController.setBusinessListController(this);
        this.sceneController.closeZalrotroAPI();
        
        try{
            loadIndexFile();
        }catch(Exception e){
            handleError(e);
        }
    }

    /**
     * Re-reads the index before redisplaying, so businesses added since loadPage appear.
     */
    public void updatePage() {
        try {
            loadIndexFile();
            displayIndex(); 
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Export is not offered on this page; the lock timeout is still restarted, and any failure
     * doing so is ignored.
     */
    public void pdfCurrentPage() {
        handleError("Saving PDF file not supported on this page");
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as pdfCurrentPage: reports the export as unsupported and restarts the lock timeout.
     */
    public void pdfCurrentPageWithBlanks() {
        handleError("Saving PDF file not supported on this page");
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports that CSV export is unsupported and restarts the lock timeout, ignoring any failure.
     */
    public void csvCurrentPage() {
        handleError("Saving csv file not supported on this page");
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empty or null text shows every row. Otherwise the text is lower-cased once, so matchFilter
     * always receives lower-case input. For example, typing "Acme" filters with "acme".
     */
    protected void updateFilter(String newValue) {
        searchText = newValue;
        if (newValue == null || newValue.isEmpty()) {
            filteredItems.setPredicate(p -> true);
        } else {
            filteredItems.setPredicate(p -> true);
            String lowerCaseValue = newValue.toLowerCase();
            filteredItems.setPredicate(rf -> rf.matchFilter(lowerCaseValue));
        }
    }

    /**
     * Shows all rows again and forgets the stored search text.
     */
    public void resetSearch() {
        searchText = null;
        filteredItems.setPredicate(p -> true);
    }

    /**
     * Filters rather than steps through matches, and returns whether any row is left visible. An
     * empty search therefore returns true whenever the table has rows.
     */
    public boolean searchForText(String searchTextStr) {
        updateFilter(searchTextStr);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
        if (filteredItems.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Searching backward gives the same result, since filtering has no position to move back from.
     */
    public boolean searchForTextBack(String searchTextStr) {
        return searchForText(searchTextStr);
    }

    /**
     * Injected from FXML; no cell factory is set for it here.
     */
    @FXML
    protected TableColumn businessFileName;

}
