/*
 * Lists the businesses from the index summary that the scene controller supplies, and opens a
 * business file when its row is double-clicked. loadPage and updatePage fetch the raw list through
 * loadIndexFile. displayIndex reduces it to one row per business identifier, recording each
 * identifier's file name in index_max_files. It then replaces the table items on the FX thread and
 * starts new-file downloads. The table shows a SortedList over a FilteredList over
 * fileListTableItems, so search changes only the filter predicate and column clicks change only
 * the comparator. initialize must run before any display or search, because it creates these
 * lists.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;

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
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class BusinessListController extends ZalrotroAbstractController {

    @FXML
    protected Label usersName;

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
     * Backing list for the table, changed only through setAll in displayIndex; filteredItems wraps
     * it and sortedList wraps filteredItems, so rows keep their load order here whatever the view
     * shows.
     */
    protected ObservableList<Business> fileListTableItems;

    protected HashMap<String, Business> fileListTableHashMap;

    protected FilteredList<Business> filteredItems;
    protected SortedList<Business> sortedList;

    /**
     * Built in initialize with namespace awareness; if the factory fails it stays null and the
     * error is reported.
     */
    protected DocumentBuilder dBuilder;

    /**
     * Reads stored timestamps with millisecond precision and a literal trailing Z; the Z is
     * matched as text, not as a zone, so cells add the UTC offset themselves.
     */
    protected DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    protected DateTimeFormatter displayFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm");
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
    /**
     * Captured once when the controller is created, so a later change to the system default zone
     * does not affect displayed times.
     */
    protected ZoneId zoneId = ZoneId.systemDefault();

    protected boolean firstLoad = true;

    @FXML
    protected Button refreshFilesListButton;

    /**
     * Holds the last search term, or null after resetSearch; it is only stored and is not read by
     * the filtering itself.
     */
    protected String searchText = null;

    @FXML
    protected TableColumn businessFileName;

    /**
     * Maps each business identifier to the file name of the first index entry kept for it;
     * getDisplayIndexFile rebuilds it, and openFile(Business) consults it before the row's own
     * file name.
     */
    protected HashMap<String, String> index_max_files = new HashMap<String, String>();
    /**
     * Raw business list from the last loadIndexFile call, which may hold several entries for the
     * same identifier.
     */
    protected ArrayList<Business> index_business_array_list;

    public BusinessListController() {

    }

    @Override
    public void initialize() {
        super.initialize();

        // A parser setup failure is reported but does not stop initialization, so the table, cell
        // factories and lists below are still configured.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            handleError(e);
        }

        // Each row opens its business on a double-click; single clicks and clicks on empty filler
        // rows keep the default selection behaviour.
        fileListTable.setRowFactory(tv -> {
            TableRow<Business> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    Business rf = row.getItem();
                    if (rf != null) {
                        openFile(rf);
                    } else {
                        handleError("Error, could not get business file.");
                    }
                }
            });
            return row;
        });

        // Shows a stored UTC timestamp string in local time; an empty cell, a null or empty
        // string, or text that fails to parse all leave the cell blank instead of raising an
        // error.
        newestMessageTime.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {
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
                            if ((item == null) || (item.isEmpty())) {
                                setText(null);
                            } else {
                                try {
                                    // The parsed value carries no zone, so atOffset(UTC) marks it
                                    // as UTC and atZoneSameInstant shifts it to the local zone;
                                    // for example, a stored 10:00 with a UTC+10 default zone
                                    // displays as 20:00.
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                } catch (Exception e) {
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
                            if ((item == null) || (item.isEmpty())) {
                                setText(null);
                            } else {
                                try {
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                } catch (Exception e) {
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
                            if ((item == null) || (item.isEmpty())) {
                                setText(null);
                            } else {
                                try {
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                } catch (Exception e) {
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
                            if ((item == null) || (item.isEmpty())) {
                                setText(null);
                            } else {
                                try {
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                } catch (Exception e) {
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
                            if ((item == null) || (item.isEmpty())) {
                                setText(null);
                            } else {
                                try {
                                    ZonedDateTime ldt = LocalDateTime.parse(item, formatter).atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId);
                                    setText(ldt.format(displayFormatter));
                                } catch (Exception e) {
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        // Ledger end dates are parsed as ISO year-month-day dates and shown without a time;
        // because they have no time of day, no zone shift is applied.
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
                            if ((item == null) || (item.isEmpty())) {
                                setText(null);
                            } else {
                                try {
                                    LocalDate ld = LocalDate.parse(item);
                                    setText(ld.format(displayDateFormatter));
                                } catch (Exception e) {
                                    setText(null);
                                }
                            }
                        }
                    }
                };
                return cell;
            }
        });

        fileListTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        fileListTableHashMap = new HashMap<>();
        fileListTableItems = FXCollections.observableArrayList();
        // The always-true predicate shows every item until a search replaces it.
        filteredItems = new FilteredList<>(fileListTableItems, p -> true);
        sortedList = new SortedList<>(filteredItems);
        // Binding the comparator lets column header clicks re-sort the view while
        // fileListTableItems keeps its load order.
        sortedList.comparatorProperty().bind(fileListTable.comparatorProperty());
        fileListTable.setItems(sortedList);

        // Initial order is by preferred name, then newest message first among rows with the same
        // name.
        newestMessageTime.setSortType(TableColumn.SortType.DESCENDING);
        fileListTable.getSortOrder().setAll(new TableColumn[]{businessPreferredName, newestMessageTime});

    }

    /**
     * Prefers the file name recorded for the identifier in index_max_files, so a row that is a
     * later duplicate opens the file of the first entry kept for its identifier. If that attempt
     * throws, the trace is printed and the row's own file name is tried. A null business, a
     * missing identifier, or a missing file name on both paths ends in handleError.
     */
    protected void openFile(Business business) {
        try {
            if (business == null) {
                throw new Exception("Error, selected business is null cannot open");
            }
            String bi = business.getBusinessIdentifier();
            if ((bi == null) || (bi.isEmpty())) {
                throw new Exception("Error, business identifier is null cannot open");
            }
            String fn = index_max_files.get(bi);
            // This inner catch keeps a failure on the indexed file from skipping the fallback to
            // the row's own file name.
            try {
                if ((fn != null) && (!fn.isEmpty())) {
                    openFile(fn);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fn = business.getBusinessFileName();
            if ((fn != null) && (!fn.isEmpty())) {
                openFile(fn);
                return;
            }
            throw new Exception("Error, business file name is null cannot open");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The message list page is displayed only if opening the file did not throw.
     */
    protected void openFile(String fn) throws Exception {
        sceneController.openZalrotroFileAPI(fn);
        sceneController.displayPage("BusinessMessageList.fxml", null);
    }

    /**
     * Accepts only the six exact version strings listed; null or empty gives false, and any other
     * string, including a near match, is rejected.
     */
    protected boolean checkIndexVersion(String version) {
        if ((version == null) || (version.isEmpty())) {
            return false;
        }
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

    /**
     * Keeps the first entry per identifier whose file name is non-empty. For example, [A(id1,f1),
     * B(id1,f2), C(id2,f3)] yields rows A and C with map id1→f1 and id2→f3. If an entry's file
     * name is null or empty, a later entry with the same identifier replaces the map value and is
     * also shown. A null raw list gives an empty result and an empty map.
     */
    protected ArrayList<Business> getDisplayIndexFile() throws Exception {

        ArrayList<Business> displayBusinesses = new ArrayList<Business>();

        // A fresh map is assigned on each call, so identifiers from an earlier load do not survive
        // a reload.
        index_max_files = new HashMap<String, String>();

        String fn, bi;

        if (index_business_array_list != null) {
            for (Business ab : index_business_array_list) {
                bi = ab.getBusinessIdentifier();
                fn = index_max_files.get(bi);
                if ((fn != null) && (!fn.isEmpty())) {
                    continue;
                }
                fn = ab.getBusinessFileName();
                index_max_files.put(bi, fn);
                displayBusinesses.add(ab);
            }
        }

        return displayBusinesses;
    }

    protected void loadIndexFile() throws Exception {
        // When no summary is available, an empty ZalrotroTrnXBRL stands in so the business list is
        // read from it instead of failing here.
        ZalrotroTrnXBRL indexXBRL = sceneController.getIndexBusinessMasterFileSummary();
        if (indexXBRL == null) indexXBRL = new ZalrotroTrnXBRL();
        index_business_array_list = indexXBRL.getBusinessArrayList();
    }

    /**
     * The list is computed on the calling thread; setAll and downloadNewFiles are posted to the FX
     * thread in that order, so the table is filled before downloads start.
     */
    protected void displayIndex() throws Exception {
        final ArrayList<Business> bs = getDisplayIndexFile();

        Platform.runLater(() -> {
            fileListTableItems.setAll(bs);
            sceneController.downloadNewFiles();
        });
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        usersName.setText(sceneController.getFASIdentityFullName());
        displayIndex();
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        this.sceneController.setBusinessListController(this);
        this.sceneController.closeZalrotroAPI();
        try {
            loadIndexFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the raw list and redisplays it; unlike loadPage, a failure here is reported to the
     * user.
     */
    public void updatePage() {
        try {
            loadIndexFile();
            displayIndex();
        } catch (Exception e) {
            handleError(e);
        }

    }

    @Override
    public void pdfCurrentPage() {
        handleError("Saving PDF file not supported on this page");
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        handleError("Saving PDF file not supported on this page");
    }

    @Override
    public void csvCurrentPage() {
        handleError("Saving csv file not supported on this page");
    }

    /**
     * The term is lowercased once before the predicate is built, and every Business is tested with
     * that lowercased value; a null or empty term shows all rows.
     */
    protected void updateFilter(String newValue) {
        searchText = newValue;
        if ((newValue != null) && (!newValue.isEmpty())) {
            filteredItems.setPredicate(p -> true);
            String lowerCaseValue = newValue.toLowerCase();
            filteredItems.setPredicate(rf -> rf.matchFilter(lowerCaseValue));
        } else {
            filteredItems.setPredicate(p -> true);
        }
    }

    @Override
    public void resetSearch() {
        searchText = null;
        filteredItems.setPredicate(p -> true);
    }

    /**
     * Returns true when at least one row passes the new filter, judged by the filtered list's size
     * and not by any selection.
     */
    @Override
    public boolean searchForText(final String searchTextStr) {
        updateFilter(searchTextStr);
        if (filteredItems.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Filtering has no direction, so searching backwards is the same as searching forwards.
     */
    @Override
    public boolean searchForTextBack(final String searchTextStr) {
        return searchForText(searchTextStr);
    }

}
