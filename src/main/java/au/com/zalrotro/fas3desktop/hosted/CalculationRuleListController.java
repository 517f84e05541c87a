/*
 * Lists the calculation rules of one account in a sortable, filterable, multi-select table, and
 * exports them to PDF or CSV. loadPage requires an accountIdentifier parameter and looks up the
 * account through ZalrotroAPI. displayPageE then copies that account's rules into
 * transactionObservableList, which feeds the table through a FilteredList and then a SortedList.
 * Double-clicks, the add action and the navigation links open other pages and pass the account
 * identifier as a parameter. Deleting sends the selected rule identifiers to the API on a
 * background thread, and the rows are removed on the JavaFX thread once the call returns.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractController;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Account.AccountCalculationRule;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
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

public class CalculationRuleListController extends ZalrotroAbstractController
  implements ZalrotroPDFWrapperNewPageCallback {

  @FXML
  protected Hyperlink usersName;

  @FXML
  protected Hyperlink businessName;

  @FXML
  protected Hyperlink editlink;

  @FXML
  private TableView<AccountCalculationRule> accountTable;

  @FXML
  private TableColumn accountName;

  @FXML
  private TableColumn calculationRuleIdentifier;

  @FXML
  private TableColumn calculationRuleName;

  /**
   * Set by loadPage. displayPageE, the navigation methods, the account column and the PDF and CSV
   * naming all read it.
   */
  private Account account = null;

  /**
   * Backing list that holds every rule of the account. filteredItems and sortedList are views over
   * it, and the shown code changes contents only through this list (clear, setAll, removeAll).
   */
  protected ObservableList<AccountCalculationRule> transactionObservableList;

  protected FilteredList<AccountCalculationRule> filteredItems;

  protected SortedList<AccountCalculationRule> sortedList;

  protected Business business;

  /**
   * Holds the last text passed to a search, so repeating the same text does not rebuild the filter
   * predicate.
   */
  protected String lastSearchTextStr;

  @Override
  public void initialize() {
    super.initialize();

    // Each row handles its own double-click. On a row holding a rule it opens that rule's edit
    // page. On an empty row below the data it opens the edit page with no rule identifier.
    accountTable.setRowFactory(tv -> {
      TableRow<AccountCalculationRule> row = new TableRow<>();
      row.setOnMouseClicked(event -> {
        if (event.getClickCount() == 2) {
          if (!row.isEmpty()) {
            AccountCalculationRule cr = row.getItem();
            if (cr != null) {
              try {
                gotoCalculationRuleEdit(cr.getCalculationRuleIdentifier());
              } catch (Exception e) {
                handleError(e);
              }
            } else {
              handleError("Error, could not get calculation rule.");
            }
          } else {
            addCalculationRule();
          }
        }
      });
      return row;
    });

    // Multiple selection lets deleteSelectedRules remove several rules in one API call.
    accountTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    // The rules listed are the page's account's, so each row shows its name.
    accountName.setCellValueFactory(c -> new ReadOnlyObjectWrapper<String>(getAccountName()));
    // The chain order matters: raw list, then a filter that starts by accepting everything, then a
    // sort bound to the table's comparator. Clicking a column header therefore re-sorts only the
    // rows the filter lets through, and the table never sees the raw list.
    transactionObservableList = FXCollections.observableArrayList();
    filteredItems = new FilteredList<>(transactionObservableList, p -> true);
    sortedList = new SortedList<>(filteredItems);
    sortedList.comparatorProperty().bind(accountTable.comparatorProperty());
    accountTable.setItems(sortedList);
  }

  @FXML
  protected void addCalculationRule() {
    try {
      gotoCalculationRuleEdit(null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * Both branches open the same page. A null or empty identifier sends only accountIdentifier; any
   * other value also adds calculationRuleIdentifier to the parameters.
   */
  protected void gotoCalculationRuleEdit(String calculationRuleIdentifier) {
    try {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("accountIdentifier",account.getAccountIdentifier());
      if ((calculationRuleIdentifier == null) || calculationRuleIdentifier.isEmpty()) {
        sceneController.displayPage("CalculationRuleEdit.fxml", params);
      } else {
        params.put("calculationRuleIdentifier",calculationRuleIdentifier);
        sceneController.displayPage("CalculationRuleEdit.fxml", params);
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

  @FXML
  public void gotoAccountList() {
    try {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("accountIdentifier",account.getAccountIdentifier());
      sceneController.displayPage("AccountList.fxml", params);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoAccountEdit() {
    try {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("accountIdentifier",account.getAccountIdentifier());
      sceneController.displayPage("AccountEdit.fxml", params);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();

    if (sceneController == null) {
      throw new Exception("Scene controller is required");
    }

    this.usersName.setText(sceneController.getFASIdentityFullName());
    if (business == null) {
      this.businessName.setText("Business master file info is missing");
    } else {
      this.businessName.setText(business.getBusinessPreferredName());
    }

    // The link text falls back to "Edit account" when there is no account, or when its name is
    // null or empty.
    String accountName = null;
    if (account != null) {
      accountName = account.getAccountName();
    }
    if ((accountName == null) || accountName.isEmpty()) {
      accountName = "Edit account";
    }
    this.editlink.setText(accountName);

    ObservableList<AccountCalculationRule> tol = null;
    if (account != null) {
      // Rules are read by index from 0 to getCalculationRuleCount()-1 into a fresh list. The table
      // shows them in the account's order until a column sort is applied.
      ArrayList<AccountCalculationRule> crs = new ArrayList<AccountCalculationRule>();
      for (int i = 0; i < account.getCalculationRuleCount(); ++i) {
        AccountCalculationRule cr = account.getAccountCalculationRule(i);
        crs.add(cr);
      }
      tol = FXCollections.observableList(crs);
    }
    // The existing list is updated with clear or setAll rather than replaced. This keeps the
    // filtered and sorted views attached, along with any filter predicate already set.
    if (tol == null) {
      transactionObservableList.clear();
    } else {
      transactionObservableList.setAll(tol);
    }
  }

  @Override
  public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
    super.loadPage(sceneController, params);

    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }

    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

    Business b = zalrotroAPI.getBusiness();
    business = b;
    // The account identifier is mandatory. A null map, a missing key or an empty value all fail
    // the load with the same message. An identifier whose transaction or account is null fails
    // with "account not found".
    if (params == null) {
      throw new Exception("account identifier is required");
    }
    String accountIdentifier = params.get("accountIdentifier");
    if ((accountIdentifier == null) || accountIdentifier.isEmpty()) {
      throw new Exception("account identifier is required");
    }
    Transaction t = zalrotroAPI.getAccountTransaction(accountIdentifier);
    if (t == null) {
      throw new Exception("account not found");
    }
    account = t.getAccount();
    if (account == null) {
      throw new Exception("account not found");
    }
  }

  @FXML
  public void deleteSelectedRules() {
    handleUpdate("Deleting...");
    try {
      // The selection is copied first because the selection model's live list changes as rows are
      // removed. The copy is still needed on the background thread and for removeAll.
      ObservableList<AccountCalculationRule> selectedRules = FXCollections.observableArrayList(accountTable.getSelectionModel().getSelectedItems());
      if ((selectedRules == null) || selectedRules.isEmpty()) {
        handleError("Error, there are no selected rules to delete.");
        return;
      }
      if (account == null) {
        throw new Exception("Error, no account displayed");
      }
      String accountIdentifier = account.getAccountIdentifier();
      if ((accountIdentifier == null) || accountIdentifier.isEmpty()) {
        throw new Exception("Error, no account displayed");
      }
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI == null) {
        throw new Exception("Error, zalrotro api is null");
      }
      // The API call runs off the JavaFX thread, and every later UI change, success or error, is
      // posted back with Platform.runLater. The checks above run before the thread starts, so
      // their failures reach handleError directly.
      new Thread(() -> {
        // Identifiers are joined with commas and no spaces; for example, rules r1 and r2 give
        // "r1,r2".
        String ruleCsv = "";
        String prefix = "";
        for (AccountCalculationRule t : selectedRules) {
          ruleCsv += prefix+t.getCalculationRuleIdentifier();
          prefix=",";
        }
        try {
          zalrotroAPI.deleteSelectedCalculationRules(accountIdentifier,ruleCsv);
          Platform.runLater(() -> {
            // Rows are removed locally only after the API call returns without an exception, so a
            // failed delete leaves the table unchanged.
            transactionObservableList.removeAll(selectedRules);
            handleSuccess("Deleted");
          });
        } catch (Exception e) {
          Platform.runLater(() -> {
            handleError(e);
          });
        }
      }).start();
    } catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * Returns null when no account is loaded. The PDF and CSV naming substitute "Account" in that
   * case, while the table's account column shows an empty cell.
   */
  protected String getAccountName() {
    if (account == null) {
      return null;
    }
    return account.getAccountName();
  }

  protected String getPdfHeading() {
    int filteredsize = filteredItems.size();
    int allsize = transactionObservableList.size();
    String name = getAccountName();
    if (name == null) {
      name = "Account";
    }
    return name+" calculation rule list "+business.getBusinessLegalName();
  }

  /**
   * Spaces in the account name become underscores, and the legal name goes through fileSafeString.
   * For example, "Petty Cash" gives "Petty_Cash_calculation_rule_list_" followed by the converted
   * legal name. The CSV export reuses this name.
   */
  protected String getPdfFileName() {
    String name = getAccountName();
    if (name == null) {
      name = "Account";
    }
    return name.replace(' ','_')+"_calculation_rule_list_"+sceneController.fileSafeString(business.getBusinessLegalName());
  }

  /**
   * Both columns share the same left position and width. Column 0, in bold, carries only the
   * heading; column 1 carries the header and one line per rule name. Rows come from
   * transactionObservableList, so the PDF holds every rule in load order regardless of the current
   * filter or sort.
   */
  public void pdfCurrentPage(boolean includeBlanks) throws Exception {
    ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
    gpw.addPDPage();
    gpw.setColumns(2);
    gpw.setColumnLeftPosAndWidthMM(0,20,180);
    gpw.setColumnLeftPosAndWidthMM(1,20,180);
    gpw.setColumnFont(0,gpw.muliBoldFont);
    gpw.setColumnFont(1,gpw.muliLightFont);
    gpw.prepareString(0,getPdfHeading(),true);
    gpw.drawStrings(10.0);

    drawPDFColumnHeadings(gpw);
    // The callback is registered after the first page's headings are drawn, so newPDFPageAdded
    // adds them only to pages created later.
    gpw.setAddPageCallback(this);

    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

    zalrotroAPI.getZalrotroTrnXBRLProvision();
    for (AccountCalculationRule t : transactionObservableList) {
      gpw.prepareString(1,t.getCalculationRuleName(),true);
      gpw.drawStrings(5.0);
    }
    gpw.addFooter();

    // A null file means no output file was chosen, and the export stops before saving.
    File outputfile = sceneController.writeOpenPdfFile(this.getPdfFileName());
    if (outputfile == null) {
      throw new Exception("Error, no output file selected");
    }
    gpw.savePdfReport(outputfile);
    sceneController.desktopOpen(outputfile);
  }

  /**
   * Switches column 1 to bold just for the header line and then back to light, so rule rows drawn
   * afterwards stay light, including rows after a page break.
   */
  private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
    gpw.setColumnFont(1,gpw.muliBoldFont);
    gpw.prepareString(1,calculationRuleName.getText(),true);
    gpw.drawStrings(5.0);
    gpw.setColumnFont(1,gpw.muliLightFont);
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

  /**
   * Writes a header row from the identifier and name column titles, then one identifier and name
   * per rule from the unfiltered list. The same array is reused for every row. The writer is
   * flushed and closed in finally even if a write fails.
   */
  @Override
  public void csvCurrentPage() {
    try {
      String saveFileName = this.getPdfFileName();
      File file = sceneController.writeOpenCsvFile(saveFileName);

      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      zalrotroAPI.getZalrotroTrnXBRLProvision();

      FileWriter fileWriter = new FileWriter(file);
      CSVWriter w = new CSVWriter(fileWriter);
      try {
        String nextLine[] = new String[12];
        nextLine[0] = calculationRuleIdentifier.getText();
        nextLine[1] = calculationRuleName.getText();
        w.writeNext(nextLine);
        for (AccountCalculationRule t : transactionObservableList) {
          nextLine[0] = t.getCalculationRuleIdentifier();
          nextLine[1] = t.getCalculationRuleName();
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
   * Search for the text in the list.
   *
   * @return true if any results are found, otherwise false.
   */
  @Override
  public boolean searchForText(String searchTextStr) {
    // The filter is rebuilt only when the text differs from the last search, counting null as a
    // value. For example, null after "abc" rebuilds it, but "abc" twice does not; the second call
    // just reports whether the current filter shows any rows.
    if ((searchTextStr == null && lastSearchTextStr != null) ||
      (searchTextStr != null && lastSearchTextStr == null) ||
      (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
      lastSearchTextStr  = searchTextStr;
      updateFilter(searchTextStr);
    }
    return !filteredItems.isEmpty();
  }
  /**
   * Search for the text in the list.
   *
   * @return true if any results are found, otherwise false.
   */
  @Override
  public boolean searchForTextBack(String searchTextStr) {
    // Same check as searchForText. Both directions share lastSearchTextStr and the same filter, so
    // searching back never moves through results.
    if ((searchTextStr == null && lastSearchTextStr != null) ||
      (searchTextStr != null && lastSearchTextStr == null) ||
      (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
      lastSearchTextStr = searchTextStr;
      updateFilter(searchTextStr);
    }
    return !filteredItems.isEmpty();
  }

  /**
   * Update the filter on the list. Adjust the filter predicate when the text
   * field is changed.
   *
   * @param newValue The new filter search value.
   */
  public void updateFilter(String newValue) {
    // The predicate captures newValue and tests the rule name only, as a case-insensitive
    // substring; for example, "tax" matches "Payroll Tax". Identifiers are not searched, and a
    // rule with a null name matches only a null or empty search.
    filteredItems.setPredicate(cr -> {
      if (cr == null) {
        return false;
      }
      // If filter text is empty, display all rules.
      if ((newValue == null) || newValue.isEmpty()) {
        return true;
      }

      String lowerCase = newValue.toLowerCase();

      String test = cr.getCalculationRuleName();
      if (test != null) {
        test = test.toLowerCase();
        if (test.contains(lowerCase)) {
          return true;
        }
      }

      // not found
      return false;
    });

    // The counts are taken after the predicate is applied. For example, 3 shown of 10 gives
    // "Results are filtered, 3 results displayed of 10". No warning is raised when nothing is
    // hidden.
    int filteredsize = filteredItems.size();
    int allsize = transactionObservableList.size();
    if (filteredsize < allsize) {
      handleWarning("Results are filtered, "+filteredsize+" results displayed of "+allsize);
    }
  }
}
