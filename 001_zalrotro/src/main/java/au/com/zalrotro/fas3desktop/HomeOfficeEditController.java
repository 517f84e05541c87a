/*
 * Drives a JavaFX form that edits one home-office record and the single expense transaction linked
 * to it. loadPage fetches the business, its ledger date range and the account list. When a
 * homeOfficeIdentifier parameter is given, it also fetches the stored record and its linked
 * transaction, and displayPageE then fills the form from these cached results. While the user
 * edits, listeners keep hours per week and total hours in step, clamp the dates to the ledger
 * range and derive the calculated amount from an hourly rate. saveHomeOffice rebuilds the form as
 * a document, saves or cancels the linked transaction first, stores the returned number on the
 * record, then saves the record and redisplays the page.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.HomeOffice;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocompleteVertical;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroPane;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Home Office Edit Form Controller.
 */
public class HomeOfficeEditController extends ZalrotroFormController {

  @FXML // fx:id="usersName"
  private Hyperlink usersName; // Value injected by FXMLLoader
  @FXML // fx:id="businessName"
  private Hyperlink businessName; // Value injected by FXMLLoader
  @FXML // fx:id="navBarHomeOfficeName"
  private Label navBarHomeOfficeName; // Value injected by FXMLLoader
  /**
   * Hours per week and total hours are two views of one figure, each recomputed from the other
   * through the dates and the unused weeks.
   */
  @FXML // fx:id="homeOfficeHoursUsagePerWeek"
  private ZalrotroLabelTwoDecimalPositiveNumber homeOfficeHoursUsagePerWeek; // Value injected by FXMLLoader
  @FXML // fx:id="homeOfficeTotalHoursUsage"
  private ZalrotroLabelTwoDecimalPositiveNumber homeOfficeTotalHoursUsage; // Value injected by FXMLLoader
  @FXML // fx:id="calculatedAmount"
  private ZalrotroLabelTwoDecimalPositiveAmountTR calculatedAmount; // Value injected by FXMLLoader
  @FXML // fx:id="expenseAccount"
  private ZalrotroLabelComboAutocompleteVertical expenseAccount; // Value injected by FXMLLoader
  @FXML // fx:id="homeOfficeStartDate"
  private ZalrotroLabelDate homeOfficeStartDate; // Value injected by FXMLLoader
  @FXML // fx:id="homeOfficeEndDate"
  private ZalrotroLabelDate homeOfficeEndDate; // Value injected by FXMLLoader
  @FXML // fx:id="homeOfficeWeeksUnused"
  private ZalrotroLabelTwoDecimalPositiveNumber homeOfficeWeeksUnused; // Value injected by FXMLLoader

  /**
   * Formats to at most two decimals with half-up rounding, e.g. 12.346 becomes 12.35 and 10.0
   * becomes 10; used for every derived hours and amount value.
   */
  private DecimalFormat df;

  /**
   * Namespace-aware builder created once in initialize and reused for every document this
   * controller makes; it stays null if creation failed, which handleError has already reported.
   */
  private DocumentBuilder dBuilder;

  /**
   * Record shown on screen, taken from homeOfficeXBRL in displayPageE; saveHomeOffice falls back
   * to it when the built document yields no transaction.
   */
  private HomeOffice homeOffice = null;
  /**
   * Linked transaction taken from transactionXBRL in displayPageE; saveHomeOffice copies its
   * content as the base of the updated or cancelled transaction.
   */
  private Transaction transaction = null;

  protected Business business;
  /**
   * Ledger range that bounds both date fields; when either end is null, the hours recalculation
   * clears its outputs instead of computing.
   */
  protected LocalDate ledgerStartDate;
  protected LocalDate ledgerEndDate;
  protected ZalrotroTrnXBRL accountXBRL; // The result of getZalrotroTrnXBRLAccount (may be null)
  protected ZalrotroTrnXBRL homeOfficeXBRL; // The result of getHomeOffice
  protected ZalrotroTrnXBRL transactionXBRL; // The result of getTransaction
  /**
   * Identifier of the record being edited, reset from the page params in displayPageE and given a
   * generated value on first save; null or empty means a new record.
   */
  protected String homeOfficeIdentifier;
  /**
   * Number of the transaction linked to the stored record, read from the record in loadPage and
   * used to fetch transactionXBRL.
   */
  protected String transactionNumber;

  public HomeOfficeEditController() throws Exception {
  }

  /**
   * Initialize the controller
   */
  @Override
  public void initialize() {
    // Superclass setup runs first; FXMLLoader calls initialize after injecting the widgets, so
    // they can be wired up below.
    super.initialize();

    try {
      // create a document builder factory
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Namespace awareness matters because the wrapper elements are created with createElementNS
      // and prefixed names.
      dbFactory.setNamespaceAware(true);
      dBuilder = dbFactory.newDocumentBuilder();
    } catch (Exception e) {
      handleError(e);
    }

    df = new DecimalFormat("#.##");
    df.setRoundingMode(RoundingMode.HALF_UP);

    // Editing hours per week recomputes the total, and editing the total recomputes hours per
    // week; the disableUpdates flag stops each recomputation from setting off the other listener
    // in turn.
    homeOfficeHoursUsagePerWeek.setSingleChangeListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        updateTotalFromWeek();
      }
    });

    homeOfficeTotalHoursUsage.setSingleChangeListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        updateWeekFromTotal();
      }
    });

    // Changing either date or the unused weeks treats hours per week as the fixed input and
    // recomputes the total and amount from it.
    homeOfficeStartDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
      @Override
      public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        updateTotalFromWeek();
      }
    });

    homeOfficeEndDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
      @Override
      public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        updateTotalFromWeek();
      }
    });

    homeOfficeWeeksUnused.setSingleChangeListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        updateTotalFromWeek();
      }
    });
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
  public void gotoHomeOfficeList() {
    try {
      // The current identifier, when there is one, is passed so the list page receives it as a
      // parameter.
      if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
        sceneController.displayPage("HomeOfficeList.fxml", null);
      } else {
        Map<String, String> params = new HashMap<>();
        params.put("homeOfficeIdentifier", homeOfficeIdentifier);
        sceneController.displayPage("HomeOfficeList.fxml", params);
      }
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoHomeOfficeTransactions() {
    try {
      // Transactions are listed per record, so an unsaved new record has nothing to show; the
      // thrown message reaches the user through handleError.
      if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
        throw new Exception("Home office identifier not set. Save this page first");
      }

      Map<String, String> params = new HashMap<>();
      params.put("homeOfficeIdentifier", homeOfficeIdentifier);
      sceneController.displayPage("TransactionsTableHomeOffice.fxml", params);
    } catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * Build Zalrotro XBRL
   */
  public Document buildZalrotroXBRL() throws Exception {
    // Both the pane and its controller must be set, because the controller writes the field
    // values; if either is missing, the build stops with an error.
    ZalrotroPane gp = getZalrotroPane();
    if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");
    ZalrotroController gc = gp.getZalrotroController();
    if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");

    // The wrapper elements zalrotro/business/transaction/transactionLine are what saveHomeOffice
    // reads back through getBusiness().getTransaction(0).getHomeOffice(). The form controller
    // writes its fields inside transactionLine.
    final Document resultDoc = dBuilder.newDocument();
    final Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
    resultDoc.appendChild(xbrlEl);
    final Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
    xbrlEl.appendChild(businessEl);
    final Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
    businessEl.appendChild(transactionEl);
    final Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
    transactionEl.appendChild(transactionLineEl);

    gc.buildZalrotroXBRL(resultDoc, transactionLineEl);
    return resultDoc;
  }

  /**
   * Update calculated amount
   */
  private void updateAmount(final Double totalHours) {
    // Zero or negative hours clear the amount; totalHours is unboxed here, and both callers pass a
    // positive product.
    if (totalHours <= 0) {
      calculatedAmount.setZalrotroElementValue(null);
      return;
    }

    // Callers clamp the start date field to the ledger start before calling, so the rate band
    // comes from the clamped date.
    LocalDate startDate = homeOfficeStartDate.getLocalDate();
    if (startDate == null) {
      calculatedAmount.setZalrotroElementValue(null);
      return;
    }
    // The hourly rate depends on the band the start date falls in: on or after the latest cutoff
    // gives 0.52, between the middle and latest cutoffs 0.45, between the earliest and middle
    // 0.34, and a date before the earliest cutoff clears the amount.
    Double rate = 0.52;
    LocalDate july2018 = LocalDate.parse("2018-07-01");
    if (startDate.isBefore(july2018)) {
      rate = 0.45;
      LocalDate july2014 = LocalDate.parse("2014-07-01");
      if (startDate.isBefore(july2014)) {
        LocalDate july2010 = LocalDate.parse("2010-07-01");
        if (startDate.isBefore(july2010)) {
          calculatedAmount.setZalrotroElementValue(null);
          return;
        }
        rate = 0.34;
      }
    }
    // Example: 520 total hours with a start date in the latest band gives 0.52 × 520 = 270.4,
    // shown as 270.4.
    Double amt = rate * totalHours;
    calculatedAmount.setZalrotroElementValue(df.format(amt));
  }

  /**
   * Flag to disable updating to prevent loops between the change listeners
   */
  private boolean disableUpdates = false;

  /**
   * Update total from week
   */
  private void updateTotalFromWeek() {
    // Returning early while the flag is set keeps the widget writes below, which fire the other
    // listeners, from recursing; every exit path must reset the flag, or later edits would be
    // ignored.
    if (disableUpdates) return;
    disableUpdates = true;

    Double weekHours = homeOfficeHoursUsagePerWeek.getDouble();
    // Without a positive weekly figure there is no total, so both derived fields are cleared.
    if (weekHours == null || weekHours <= 0) {
      homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }

    LocalDate startDate = homeOfficeStartDate.getLocalDate();
    LocalDate endDate = homeOfficeEndDate.getLocalDate();
    // An end date before the start date is treated like a missing date.
    if (startDate == null || endDate == null || endDate.isBefore(startDate)) {
      homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }

    // Fit start and end dates into the ledger dates
    if (ledgerStartDate == null) {
      homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }
    // Dates outside the ledger are pulled back to its bounds and written back to the date fields;
    // those writes fire the date listeners, which return at once because the flag is still set.
    if (startDate.isBefore(ledgerStartDate)) {
      homeOfficeStartDate.setLocalDate(ledgerStartDate);
      startDate = ledgerStartDate;
    }
    if (ledgerEndDate == null) {
      homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }
    if (endDate.isAfter(ledgerEndDate)) {
      homeOfficeEndDate.setLocalDate(ledgerEndDate);
      endDate = ledgerEndDate;
    }

    // The day count excludes the end date: a start and an end seven days apart give 7 days, which
    // is 1.0 week.
    long days = endDate.toEpochDay() - startDate.toEpochDay();

    Double weeksUnused = homeOfficeWeeksUnused.getDouble();
    if (weeksUnused == null) {
      weeksUnused = 0.0;
    }
    // Example: 70 days is 10 weeks; with 2 unused weeks and 5 hours per week, weeksUsed is 8 and
    // total hours is 40.
    Double weeksUsed = (days / 7.0) - weeksUnused;
    // If the unused weeks cover the whole period, nothing is derived and both outputs are cleared.
    if (weeksUsed <= 0) {
      homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }

    Double totalHours = weeksUsed * weekHours;
    homeOfficeTotalHoursUsage.setZalrotroElementValue(df.format(totalHours));
    // The amount uses the unrounded total, not the two-decimal text just shown.
    updateAmount(totalHours);
    disableUpdates = false;
  }

  /**
   * Update week from total
   */
  private void updateWeekFromTotal() {
    // Mirrors updateTotalFromWeek with total hours as the fixed input; it shares the same flag, so
    // its own write to hours per week does not call updateTotalFromWeek back.
    if (disableUpdates) return;
    disableUpdates = true;

    Double totalHours = homeOfficeTotalHoursUsage.getDouble();
    if (totalHours == null || totalHours <= 0) {
      homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }

    LocalDate startDate = homeOfficeStartDate.getLocalDate();
    LocalDate endDate = homeOfficeEndDate.getLocalDate();
    if (startDate == null || endDate == null || endDate.isBefore(startDate)) {
      homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }

    // Fit start and end dates into the ledger dates
    if (ledgerStartDate == null) {
      homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }
    if (startDate.isBefore(ledgerStartDate)) {
      homeOfficeStartDate.setLocalDate(ledgerStartDate);
      startDate = ledgerStartDate;
    }
    if (ledgerEndDate == null) {
      homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }
    if (endDate.isAfter(ledgerEndDate)) {
      homeOfficeEndDate.setLocalDate(ledgerEndDate);
      endDate = ledgerEndDate;
    }

    long days = endDate.toEpochDay() - startDate.toEpochDay();

    Double weeksUnused = homeOfficeWeeksUnused.getDouble();
    if (weeksUnused == null) {
      weeksUnused = 0.0;
    }
    Double weeksUsed = (days / 7.0) - weeksUnused;
    if (weeksUsed <= 0) {
      homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
      calculatedAmount.setZalrotroElementValue(null);
      disableUpdates = false;
      return;
    }

    // Example: 40 total hours over 8 used weeks gives 5 hours per week; the amount still comes
    // from the total.
    Double weekHours = totalHours / weeksUsed;
    homeOfficeHoursUsagePerWeek.setZalrotroElementValue(df.format(weekHours));
    updateAmount(totalHours);
    disableUpdates = false;
  }

  /**
   * Load Page
   */
  @Override
  public void loadPage(final FAS3Desktop.SceneController sceneController, final Map<String, String> params) throws Exception {
    // Fetches everything the page shows; displayPageE only reads these cached results, so it must
    // run after this call.
    super.loadPage(sceneController, params);

    // The superclass call is expected to store sceneController, which is checked here before any
    // API use.
    if (this.sceneController == null) throw new Exception("Scene controller is required");
    final ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
    business = zalrotroAPI.getBusiness();
    ledgerStartDate = business.getLedgerStartDateAsDate();
    ledgerEndDate = business.getLedgerEndDateAsDate();

    // Account list for the expense combo; it may be null, and displayPageE then empties the combo.
    accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();

    String homeOfficeIdentifier = null;
    if (params != null) {
      homeOfficeIdentifier = params.get("homeOfficeIdentifier");
    }
    // The transaction state is reset on every load, so a record without a linked transaction does
    // not show the previous one's values.
    transactionNumber = null;
    transaction = null;
    transactionXBRL = null;

    if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
      // Walks business, first transaction, then home office; if any step is null, transactionXBRL
      // stays null and the page shows no posted amount.
      homeOfficeXBRL = zalrotroAPI.getHomeOffice(homeOfficeIdentifier);
      HomeOffice ho = null;
      if (homeOfficeXBRL != null) {
        Business b = homeOfficeXBRL.getBusiness();
        if (b != null) {
          Transaction t = b.getTransaction(0);
          if (t != null) {
            ho = t.getHomeOffice();
            if (ho != null) {
              transactionNumber = ho.getHomeOfficeTransactionNumber();
              if (transactionNumber != null && !transactionNumber.isEmpty()) {
                transactionXBRL = zalrotroAPI.getTransaction(transactionNumber);
              }
            }
          }
        }
      }
    } else {
      // No identifier means a new record, so no stored data is shown.
      homeOfficeXBRL = null;
    }
  }

  /**
   * Display Page
   */
  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();

    if (this.sceneController == null) throw new Exception("Scene controller is required");

    ZalrotroController gc = null;
    ZalrotroPane gp = getZalrotroPane();
    if (gp != null) {
      gc = gp.getZalrotroController();
    }
    if (gc != null) {
      // The form is cleared before filling, so values from a previous record do not remain when
      // the new one lacks them.
      gc.clearZalrotroXBRL();
    }

    usersName.setText(this.sceneController.getFASIdentityFullName());
    if (business == null) {
      businessName.setText("Business master file info is missing");
    } else {
      businessName.setText(business.getBusinessPreferredName());
    }

    if (accountXBRL != null) {
      final List<Transaction> accountList = accountXBRL.getTransactionArrayList();
      // The current selection is read before the item list is replaced and set back afterwards;
      // accounts with no identifier are left out because the combo selects by id.
      String currentval = expenseAccount.getZalrotroElementValue();
      HashMap<String, Transaction> accountMap = new HashMap<>();
      ObservableList<Pair<String, String>> accountIdValues
                      = FXCollections.observableArrayList();
      if (accountList != null) {
        for (Transaction t : accountList) {
          String id = t.getAccountIdentifier();
          if (id != null && !id.isEmpty()) {
            accountMap.put(id, t);
            accountIdValues.add(new Pair<>(id, t.getAccountName()));
          }
        }
      }
      expenseAccount.setItems(accountIdValues);
      expenseAccount.setZalrotroElementValue(currentval);
    } else {
      expenseAccount.setItems(null);
    }

    // The field is reset from this page's params, then replaced by the stored record's own
    // identifier when one loads.
    homeOfficeIdentifier = null;
    if (params != null) {
      homeOfficeIdentifier = params.get("homeOfficeIdentifier");
    }
    if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
      navBarHomeOfficeName.setText("New home office");
    }

    homeOffice = null;
    if (homeOfficeXBRL != null) {
      Business b = homeOfficeXBRL.getBusiness();
      if (b != null) {
        Transaction t = b.getTransaction(0);
        if (t != null) {
          homeOffice = t.getHomeOffice();
        }
      }
    }

    Document doc = null;
    if (homeOffice != null) {
      // The record is written into a fresh document, which the form controller then reads field
      // values from.
      doc = dBuilder.newDocument();
      homeOffice.appendToElement(doc);
      homeOfficeIdentifier = homeOffice.getHomeOfficeIdentifier();
    }

    if (doc != null) {
      try {
        if (gc != null) {
          gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
        navBarHomeOfficeName.setText(homeOffice.getFullAddressOneLine());
      } catch (Exception e) {
        // On a load failure, the partly filled form is cleared before the error is passed on to
        // the caller.
        if (gc != null) {
          gc.clearZalrotroXBRL();
        }
        throw e;
      }
    }

    // Load transaction data
    transaction = null;
    String status = null;
    if (transactionXBRL != null) {
      Business b = transactionXBRL.getBusiness();
      if (b != null) {
        transaction = b.getTransaction(0);
        if (transaction != null) {
          status = transaction.getTransactionStatus();
        }
      }
    }

    // Runs after the record load, so a posted transaction's stored amount and account replace
    // whatever the form holds at this point; a missing or unposted transaction leaves both blank.
    if (transaction == null || status == null || !status.equals("posted")) {
      calculatedAmount.setZalrotroElementValue(null);
      expenseAccount.setZalrotroElementValue(null);
    } else {
      TransactionLine tl = transaction.getFirstTransactionLine();
      String amountStr = null;
      String accountId = null;
      if (tl != null) {
        amountStr = tl.getAmountString();
        accountId = tl.getAccountIdentifier();
      }
      calculatedAmount.setZalrotroElementValue(amountStr);
      expenseAccount.setZalrotroElementValue(accountId);
    }
  }

  /**
   * Save Home Office record
   */
  @FXML
  private void saveHomeOffice() {
    try {
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI == null) throw new Exception("Error, file not opened");

      // The form's current values are rebuilt as a document and parsed back into a
      // ZalrotroTrnXBRL, so the saved record reflects what the user sees.
      Document saveDoc = buildZalrotroXBRL();

      ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
      gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
      Business b = gx.getBusiness();
      HomeOffice saveHo = homeOffice;
      if (b != null) {
        Transaction t = b.getTransaction(0);
        if (t != null) {
          HomeOffice ho = t.getHomeOffice();
          saveHo = ho;
          // An existing record keeps its identifier; a new one gets a generated UUID, stored in
          // the field so the transaction line below and later navigation use it.
          if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
            ho.setHomeOfficeIdentifier(homeOfficeIdentifier);
          } else {
            // generate new uuid for the identifier
            ho.assignUUIDToHomeOfficeIdentifier();
            homeOfficeIdentifier = ho.getHomeOfficeIdentifier();
          }
        }
      }

      boolean dotrsave = false;
      // The transaction is saved in its own wrapper; when one is already linked, its content is
      // loaded into the blank transaction so the saved one starts from it.
      ZalrotroTrnXBRL saveTransactionXBRL = new ZalrotroTrnXBRL();
      Business saveTrnB = saveTransactionXBRL.addBusiness();
      Transaction modTransaction = saveTrnB.addBlankTransaction();
      if (transaction != null) {
        Document trnDoc = dBuilder.newDocument();
        transaction.appendToElement(trnDoc);
        modTransaction.loadDocumentElement(trnDoc, trnDoc.getDocumentElement());
      }
      String amountString = calculatedAmount.getZalrotroElementValue();
      String accountIdentifierStr = expenseAccount.getZalrotroElementValue();
      String endDateStr = homeOfficeEndDate.getZalrotroElementValue();
      // A posted payment is written only when amount, account and end date are all present; the
      // end date becomes the transaction date and total hours the line quantity.
      if (
        amountString != null && !amountString.isEmpty() && accountIdentifierStr != null && !accountIdentifierStr.isEmpty()
        && endDateStr != null && !endDateStr.isEmpty()
      ) {
        modTransaction.setTransactionType("cash_payment");
        modTransaction.setTransactionStatus("posted");
        modTransaction.setTransactionComment("Home office heating lighting cooling and depreciation of furniture for: \n" + saveHo.getFullAddress());
        modTransaction.setTransactionDate(endDateStr);
        TransactionLine tl = modTransaction.getFirstTransactionLine();
        // A copied transaction reuses its first line, while a blank one gets a new line.
        if (tl == null) tl = modTransaction.addBlankTransactionLine();
        tl.setAmount(amountString);
        tl.setAccountIdentifier(accountIdentifierStr);
        tl.setQuantity(homeOfficeTotalHoursUsage.getDouble());
        tl.setHomeOfficeIdentifier(homeOfficeIdentifier);
        tl.setFullAmount(amountString);
        tl.setApportionmentMethod("direct");
        dotrsave = true;
      } else {
        // With incomplete fields, an existing linked transaction that is not yet cancelled is
        // marked cancelled; with no linked transaction, nothing is saved.
        if (transaction != null) {
          String trstatus = transaction.getTransactionStatus();
          if (trstatus != null && !trstatus.equals("cancelled")) {
            modTransaction.setTransactionStatus("cancelled");
            dotrsave = true;
          }
        }
      }
      String saveTrNumber = null;
      ZalrotroTrnXBRL trResult = null;
      // The transaction is saved before the record so that the record can store the returned
      // number.
      if (dotrsave) {
        trResult = zalrotroAPI.saveTransaction(saveTransactionXBRL);
      }
      if (trResult != null) {
        Business tb = trResult.getBusiness();
        if (tb != null) {
          Transaction t = tb.getTransaction(0);
          if (t != null) {
            saveTrNumber = t.getTransactionNumber();
          }
        }
      }
      if (b != null) {
        Transaction t = b.getTransaction(0);
        if (t != null) {
          HomeOffice ho = t.getHomeOffice();
          // Whether the save posted or cancelled, only a non-empty returned number replaces the
          // record's link.
          if (saveTrNumber != null && !saveTrNumber.isEmpty()) {
            ho.setHomeOfficeTransactionNumber(saveTrNumber);
          }
        }
      }

      // On success, the cached results are replaced and the page is redisplayed from them;
      // transactionXBRL becomes null when no transaction was saved, so the amount and account then
      // show blank.
      ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveHomeOffice(gx);
      if (resultXBRL != null) {
        homeOfficeXBRL = resultXBRL;
        transactionXBRL = trResult;
        displayPage();
        handleSuccess("Saved");
      } else {
        throw new Exception("Error, saved but no result returned");
      }

    } catch(Exception e) {
      handleError(e);
    }
  }

}
