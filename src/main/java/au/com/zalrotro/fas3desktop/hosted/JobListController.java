/*
 * Lists the business's jobs in a table and lets the user open, add, delete, filter and export
 * them. loadPage fetches the business and the jobs XBRL, and displayPageE copies the business's
 * transactions into transactionObservableList. That list feeds filteredItems, which feeds
 * sortedList, whose comparator is bound to the table's column sorting. searchForText and
 * searchForTextBack change the filter predicate, and the PDF export walks sortedList so it matches
 * what is on screen, while the CSV export writes the whole unfiltered list. Selected jobs are
 * deleted on a worker thread and then removed from the source list on the JavaFX thread.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Job;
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
 * As the PDF wrapper's new-page callback, the controller can redraw the column heading at the top
 * of every added page.
 */
public class JobListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

  @FXML
  protected Hyperlink usersName;

  @FXML
  protected Hyperlink businessName;

  @FXML
  protected Hyperlink editlink;

  @FXML
  protected Label newarrow;

  @FXML
  protected TableView jobTable;

  @FXML
  protected TableColumn jobNameCol;

  /**
   * Set by loadPage and read by displayPageE, which needs its business to be present.
   */
  protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
  /**
   * The source list that the filtered and sorted views are built on, so rows are added and removed
   * only here.
   */
  protected ObservableList<Transaction> transactionObservableList;
  protected FilteredList<Transaction> filteredItems;
  protected SortedList<Transaction> sortedList;
  protected Business business;

  @Override
  public void initialize() {
    super.initialize();
    // add mouse click row factory
    jobTable.setRowFactory(tableView -> {
      TableRow<Transaction> row = new TableRow<>();
      row.setOnMouseClicked(event -> {
        // A single click only selects rows and a double click acts, which leaves multi-selection
        // for batch deletion.
        if (event.getClickCount() == 2) {
          if (!row.isEmpty()) {
            Transaction transaction = row.getItem();
            if (transaction != null) {
              Job job = transaction.getJob();
              if (job != null) {
                try {
                  // goto edit page
                  gotoJobEdit(job.getJobIdentifier());
                  HashMap<String, String> params = new HashMap<>();
                  params.put("jobIdentifier", job.getJobIdentifier());
                  this.sceneController.displayPage("JobEdit.fxml", params);
                } catch (Exception ex) {
                  handleError(ex);
                }
              } else {
                handleError("Error, could not get job.");
              }
            } else {
              handleError("Error, could not get job transaction.");
            }
          } else {
            // A double click on an empty row below the last job opens a blank edit page for a new
            // job.
            addJob();
          }
        }
      });
      return row;
    });

    // set selection mode for batch edits
    jobTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    // set filtering
    transactionObservableList = FXCollections.observableArrayList();
    // The predicate starts by accepting every item, so all jobs show until a search is run.
    filteredItems = new FilteredList<>(this.transactionObservableList, item -> true);
    sortedList = new SortedList<>(filteredItems);
    // Binding the comparator lets column-header sorting reorder the sorted view while the source
    // list keeps its order, and the table has to show sortedList for this to work.
    sortedList.comparatorProperty().bind(jobTable.comparatorProperty());
    jobTable.setItems(sortedList);
  }

  // ------------------------------------------------------------
  // views
  // ------------------------------------------------------------

  @FXML
  protected void gotoJobNew() {
    gotoJobEdit(null);
  }

  @FXML
  protected void gotoJobEdit() {
    if (params != null) {
      gotoJobEdit(params.get("jobIdentifier"));
    } else {
      gotoJobEdit(null);
    }
  }
  
  protected void gotoJobEdit(String jobIdentifier) {
    try {      
      // A null or empty identifier opens the edit page with no params, which it treats as a new
      // job.
      if ((jobIdentifier != null) && !jobIdentifier.isEmpty()) {
        HashMap<String, String> params = new HashMap<>();
        params.put("jobIdentifier", jobIdentifier);
        this.sceneController.displayPage("JobEdit.fxml", params);
      } else {
        this.sceneController.displayPage("JobEdit.fxml", null);
      }
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // views top menu integration
  // ------------------------------------------------------------

  @FXML
  public void gotoBusinessMenu() {
    try {
      this.sceneController.displayPage("BusinessMenu.fxml", null);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // display page
  // ------------------------------------------------------------

  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();
    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }
    // setup user and business details
    this.usersName.setText(this.sceneController.getFASIdentityFullName());
    if (this.business == null) {
      this.businessName.setText("Business master file info is missing");
    } else {
      this.businessName.setText(this.business.getBusinessPreferredName());
    }
    String jobName = null;
    String jobIdentifier = null;
    if (this.params != null) {
      // The breadcrumb shows the job named by the page params, looked up among the loaded
      // transactions, and falls back to "Edit job" when it cannot be found or has no name.
      jobIdentifier = this.params.get("jobIdentifier");
      if (this.zalrotroTrnXBRL != null) {
        if ((jobIdentifier != null) && !jobIdentifier.isEmpty()) {
          if (this.zalrotroTrnXBRL != null) {
            Transaction dt = this.zalrotroTrnXBRL.getJobTransaction(jobIdentifier);
            if (dt != null) {
              jobName = dt.getJobName();
            }
          }
        }
      }
    }
    if ((jobName == null) || jobName.isEmpty()) {
      jobName = "Edit job";
    }
    if ((jobIdentifier == null) || jobIdentifier.isEmpty()) {
      // Setting managed to false as well as hiding the link means the link and arrow take no space
      // in the layout.
      this.editlink.setVisible(false);
      this.editlink.setManaged(false);
      this.newarrow.setVisible(false);
      this.newarrow.setManaged(false);
    } else {
      this.editlink.setText(jobName);
      this.editlink.setVisible(true);
      this.editlink.setManaged(true);
      this.newarrow.setVisible(true);
      this.newarrow.setManaged(true);
    }
    // load data
    ObservableList<Transaction> tol = null;
    if (this.zalrotroTrnXBRL != null) {
      ArrayList<Transaction> tal = this.zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
      if (tal != null) {
        // setAll below copies these elements into the existing source list, so the filtered and
        // sorted views keep the same source.
        tol = FXCollections.observableList(tal);
      }
    }
    if (tol == null) {
      // Without loaded data the table is emptied rather than left showing the previous rows.
      this.transactionObservableList.clear();
    } else {
      this.transactionObservableList.setAll(tol);
    }
  }

  // ------------------------------------------------------------
  // load page
  // ------------------------------------------------------------

  @Override
  public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
    super.loadPage(sceneController, params);
    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }
    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
    // get business master file details from api
    this.business = zalrotroAPI.getBusiness();
    // get job Zalrotro transaction from api
    this.zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLJob();
  }

  // ------------------------------------------------------------
  // delete job methods
  // ------------------------------------------------------------

  @FXML
  public void deleteSelectedJobs() {
    handleUpdate("Deleting...");
    try {
      // The selection is copied on the JavaFX thread before the worker starts, because the live
      // selection list changes once rows are removed.
      ObservableList<Transaction> selectedJobTransactions = FXCollections.observableArrayList(jobTable.getSelectionModel().getSelectedItems());
      if ((selectedJobTransactions == null) || selectedJobTransactions.isEmpty()) {
        handleError("Error, there are no selected jobs to delete.");
        return;
      }
      // get api
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI == null) {
        throw new Exception("Error, zalrotro api is null");
      }
      // run the deletion in a separate thread, so as not to affect the user interface
      new Thread(() -> {
        // get job identifiers to delete
        Set<String> identifiers = new HashSet<>();
        for (Transaction t : selectedJobTransactions) {
          // Collecting into a set means two selected rows with the same job identifier make one
          // delete request.
          identifiers.add(t.getJobIdentifier());
        }
        try {
          zalrotroAPI.deleteSelectedJobs(identifiers);
          Platform.runLater(() -> {
            // delete selected items on list
            this.transactionObservableList.removeAll(selectedJobTransactions);
            // show an information alert
            handleSuccess("Deleted");
          });
        } catch (Exception ex) {
          Platform.runLater(() -> {
            handleError(ex);
          });
        }
      }).start();
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // add job method
  // ------------------------------------------------------------

  @FXML
  public void addJob() {
    try {
      this.sceneController.displayPage("JobEdit.fxml", null);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // pdf printing
  // ------------------------------------------------------------

  protected String getPdfHeading() {
    int filteredsize = filteredItems.size();
    int allsize = transactionObservableList.size();
    // A filter is mentioned only when it hides rows, so 3 shown of 10 gives "..., filter: <text>
    // (displaying 3 of 10)".
    if (filteredsize < allsize) {
      return "Job list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
    }
    return "Job list " + business.getBusinessLegalName();
  }

  protected String getPdfFileName() {
    return "Job_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
  }

  public void pdfCurrentPage(boolean includeBlanks) throws Exception {
    ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
    gpw.addPDPage();
    gpw.setColumns(2);
    // Both columns cover the same horizontal span, so the heading and the job names differ only in
    // font.
    gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
    gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
    // Column 0 is the heading column
    gpw.setColumnFont(0, gpw.muliBoldFont);
    // Column 1 is the job name column
    gpw.setColumnFont(1, gpw.muliLightFont);
    // set the heading at the top of the page
    gpw.prepareString(0, getPdfHeading(), true);
    gpw.drawStrings(10.0);
    // draw headings
    drawPDFColumnHeadings(gpw);
    // set the new page interface so that the column headings will be added to new pages
    // repeating the column headings  
    gpw.setAddPageCallback(this);
    // draw transactions
    for (Transaction t : sortedList) {
      gpw.prepareString(1, t.getJobName(), true);
      gpw.drawStrings(5.0);
    }
    // add the footer
    gpw.addFooter();
    // get the output file and open
    File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
    // When no output file comes back, for example because the file dialog was cancelled, nothing
    // is saved and an error is raised.
    if (outputfile != null) {
      gpw.savePdfReport(outputfile);
      sceneController.desktopOpen(outputfile);
    } else {
      throw new Exception("Error, no output file selected");
    }
  }

  private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
    // adding column headings
    // 1. set the column font
    gpw.setColumnFont(1, gpw.muliBoldFont);
    // 2. set the column text by preparing the string
    gpw.prepareString(1, jobNameCol.getText(), true);
    // 3. draw the string
    gpw.drawStrings(5.0);
    // 4. reset the column font for the rows
    gpw.setColumnFont(1, gpw.muliLightFont);
  }

  @Override
  public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
    drawPDFColumnHeadings(gpw);
  }

  @Override
  public void pdfCurrentPage() {
    try {
      pdfCurrentPage(false);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  @Override
  public void pdfCurrentPageWithBlanks() {
    try {
      pdfCurrentPage(true);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // csv printing
  // ------------------------------------------------------------

  @Override
  public void csvCurrentPage() {
    try {
      // The CSV reuses the PDF base file name.
      String saveFileName = getPdfFileName();
      File file = sceneController.writeOpenCsvFile(saveFileName);
      FileWriter fileWriter = new FileWriter(file);
      CSVWriter w = new CSVWriter(fileWriter);

      try {
        // One array is reused for every row, and its first two entries are overwritten before each
        // write.
        String[] nextLine = new String[12];
        nextLine[0] = "Job ID";
        nextLine[1] = jobNameCol.getText();
        w.writeNext(nextLine);
        // The export covers every loaded job, whatever the current filter or sort order.
        for (Transaction t : transactionObservableList) {
          nextLine[0] = t.getJobIdentifier();
          nextLine[1] = t.getJobName();
          w.writeNext(nextLine);
        }
      } finally {
        // The finally block flushes and closes the writer even if writing a row throws.
        w.flush();
        w.close();
      }

      sceneController.desktopOpen(file);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // filter methods
  // ------------------------------------------------------------

  protected String lastSearchTextStr;

  @Override
  public boolean searchForText(String searchTextStr) {
    // The predicate is rebuilt only when the text actually changes, with null compared safely, so
    // searching "roof" twice filters once. The result says whether any job matches.
    if (((searchTextStr == null) && (lastSearchTextStr != null))
            || ((searchTextStr != null) && (lastSearchTextStr == null))
            || ((lastSearchTextStr != null) && (searchTextStr != null) && !lastSearchTextStr.equals(searchTextStr))) {
      lastSearchTextStr = searchTextStr;
      updateFilter(searchTextStr);
    }
    return !filteredItems.isEmpty();
  }

  @Override
  public boolean searchForTextBack(String searchTextStr) {
    // Searching backwards filters exactly like searching forwards, because a filter has no
    // direction.
    if (((searchTextStr == null) && (lastSearchTextStr != null))
            || ((searchTextStr != null) && (lastSearchTextStr == null))
            || ((lastSearchTextStr != null) && (searchTextStr != null) && !lastSearchTextStr.equals(searchTextStr))) {
      lastSearchTextStr = searchTextStr;
      updateFilter(searchTextStr);
    }
    return !filteredItems.isEmpty();
  }

  public void updateFilter(String newValue) {
    // Null transactions are always hidden, and an empty filter shows everything. Otherwise the
    // match is a case-insensitive substring of the job name, so "Roof" matches "roofing repair",
    // and a job with no name is hidden.
    filteredItems.setPredicate((transaction) -> {
      if (transaction == null) {
        return false;
      }
      // if filter text is empty, display all jobs
      if (newValue == null || newValue.isEmpty()) {
        return true;
      }
      Job job = transaction.getJob();
      if (job != null) {
        String lowerCaseFilter = newValue.toLowerCase();
        String test = job.getJobName();
        if (test != null) {
          test = test.toLowerCase();
          if (test.contains(lowerCaseFilter)) {
            return true;
          }
        }
      }
      return false;
    });
    int filteredsize = filteredItems.size();
    int allsize = transactionObservableList.size();
    // A warning appears only when the filter hides at least one job.
    if (filteredsize < allsize) {
      handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
    }
  }

}
