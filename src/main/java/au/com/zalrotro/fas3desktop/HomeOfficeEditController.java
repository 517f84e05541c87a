/*
 * Edits one home office record and keeps a linked expense transaction in step with it. loadPage
 * fetches the business, its ledger dates, the account list, the home office and the transaction
 * linked to it; displayPageE then empties the form and fills it from them. Listeners on weekly
 * hours, total hours, both dates and weeks unused recompute each other and a calculated amount,
 * and a shared flag stops one update from echoing back through the other field's listener.
 * saveHomeOffice builds a document from the form, posts or cancels the linked transaction, stores
 * its number on the home office, saves the home office and redisplays the page.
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

public class HomeOfficeEditController extends ZalrotroFormController {
    @FXML
    private Hyperlink usersName;
    @FXML
    private Hyperlink businessName;
    
    @FXML
    private Label navBarHomeOfficeName;

    @FXML
    private ZalrotroLabelTwoDecimalPositiveNumber homeOfficeHoursUsagePerWeek;

    @FXML
    private ZalrotroLabelTwoDecimalPositiveNumber homeOfficeTotalHoursUsage;

    @FXML
    private ZalrotroLabelTwoDecimalPositiveAmountTR calculatedAmount;

    @FXML
    private ZalrotroLabelComboAutocompleteVertical expenseAccount;

    @FXML
    private ZalrotroLabelDate homeOfficeStartDate;

    @FXML
    private ZalrotroLabelDate homeOfficeEndDate;

    @FXML
    private ZalrotroLabelTwoDecimalPositiveNumber homeOfficeWeeksUnused;

    /**
     * Formats hours and amounts with at most two decimals, rounding half up and dropping trailing
     * zeros, so 7.125 shows as "7.13" and 10.0 as "10".
     */
    private DecimalFormat df;
    
    /**
     * Namespace-aware builder created in initialize; every document this controller builds, loads
     * or copies starts as one of its empty documents.
     */
    private DocumentBuilder dBuilder;
    
    /**
     * The home office as loaded by displayPageE, or null for a new record; saveHomeOffice reads
     * its full address for the transaction comment.
     */
    private HomeOffice homeOffice = null;
    /**
     * The linked transaction read from transactionXBRL in displayPageE. Its status decides whether
     * the amount and account are shown, and saveHomeOffice copies it so a save updates it instead
     * of starting a new one.
     */
    private Transaction transaction = null;
    
    protected Business business;
    protected LocalDate ledgerStartDate;
    protected LocalDate ledgerEndDate;
    protected ZalrotroTrnXBRL accountXBRL;
    /**
     * Set by loadPage and replaced by the save result, so the next displayPageE shows what was
     * stored.
     */
    protected ZalrotroTrnXBRL homeOfficeXBRL;
    protected ZalrotroTrnXBRL transactionXBRL;
    /**
     * loadPage declares a local variable of the same name, so only displayPageE and saveHomeOffice
     * set this field; after the first save it holds the generated identifier.
     */
    protected String homeOfficeIdentifier;
    protected String transactionNumber;

    public HomeOfficeEditController() throws Exception {
        super();
    }

    @Override
    public void initialize() {
        super.initialize();
        
        // A parser failure is reported but does not stop the listeners below from being attached.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            handleError(e);
        }
        
        df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // Editing the weekly hours recomputes the total, and editing the total recomputes the
        // weekly hours; the disableUpdates flag keeps the two from calling each other in a loop.
        homeOfficeHoursUsagePerWeek.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                updateTotalFromWeek();
            }
        });
        homeOfficeTotalHoursUsage.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                updateWeekFromTotal();
            }
        });
        // Changes to either date or to the weeks unused recompute the total from the weekly hours,
        // or the weekly hours from the total when no weekly hours are entered.
        homeOfficeStartDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable,
                    LocalDate oldValue, LocalDate newValue) {
                updateFromPeriod();
            }
        });
        homeOfficeEndDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable,
                    LocalDate oldValue, LocalDate newValue) {
                updateFromPeriod();
            }
        });
        homeOfficeWeeksUnused.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                updateFromPeriod();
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
            // With an identifier the list page receives it as a parameter; a new, unsaved home
            // office opens the list with no parameters.
            if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("homeOfficeIdentifier",homeOfficeIdentifier);
                sceneController.displayPage("HomeOfficeList.fxml", params);
            } else {
                sceneController.displayPage("HomeOfficeList.fxml", null);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }
    @FXML
    public void gotoHomeOfficeTransactions() {
        try {
            // The transaction pages need an identifier, which a new home office only gets when
            // first saved, so without one the thrown exception is shown through handleError.
            if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("homeOfficeIdentifier",homeOfficeIdentifier);
                sceneController.displayPage("TransactionsLineTableHomeOffice.fxml", params);
            } else {
                throw new Exception("Home office identifier not set. Save this page first");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }
    @FXML
    public void gotoHomeOfficeTransactionsSearch() {
        try {
            if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("homeOfficeIdentifier",homeOfficeIdentifier);
                sceneController.displayPage("TransactionsLineTableSearchHomeOffice.fxml", params);
            } else {
                throw new Exception("Home office identifier not set. Save this page first");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Wraps the form's fields in zalrotro, business, transaction and transactionLine elements.
     * saveHomeOffice reads the home office back through getBusiness().getTransaction(0). Throws if
     * the pane or its controller is missing.
     */
    public Document buildZalrotroXBRL()  throws Exception {
        ZalrotroPane gp = this.getZalrotroPane();
        if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");
        Document resultDoc = dBuilder.newDocument();
        Element xbrlEl = resultDoc.createElementNS( "http://www.zalrotro.com.au/" ,"gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS( "http://www.zalrotro.com.au/" ,"gx:business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS( "http://www.zalrotro.com.au/" ,"gx:transaction");
        businessEl.appendChild(transactionEl);
        Element transactionLineEl = resultDoc.createElementNS( "http://www.zalrotro.com.au/" ,"gx:transactionLine");
        transactionEl.appendChild(transactionLineEl);
        // The pane's controller adds the form's field values under the transactionLine element, so
        // the home office sits in the first transaction of the business.
        gc.buildZalrotroXBRL(resultDoc, transactionLineEl);
        return resultDoc;
    }

    /**
     * Clears the amount unless hours are positive, both dates are set, the end is before one year
     * after the start, and the start is not before the earliest threshold. The hourly rate is
     * picked by the band the end date falls in, and an end date past the last band clears the
     * amount.
     */
    private void updateAmount(Double totalHours) {
        if (totalHours <= 0) {
            calculatedAmount.setZalrotroElementValue(null);
            return;
        }
        LocalDate startDate = homeOfficeStartDate.getLocalDate();
        if (startDate == null) {
            calculatedAmount.setZalrotroElementValue(null);
            return;
        }
        LocalDate endDate = homeOfficeEndDate.getLocalDate();
        if (endDate == null) {
            calculatedAmount.setZalrotroElementValue(null);
            return;
        }
        // The end must be strictly before the start plus one year, so an end date landing exactly
        // on that anniversary clears the amount.
        LocalDate addOneYear = startDate.plusYears(1);
        if (!endDate.isBefore(addOneYear)) {
            calculatedAmount.setZalrotroElementValue(null);
            return;
        }
        // Each branch below that does not return overwrites this starting value.
        Double rate = 0.34;
        LocalDate july2027 = LocalDate.parse("2027-07-01");
        LocalDate july2026 = LocalDate.parse("2026-07-01");
        LocalDate july2025 = LocalDate.parse("2025-07-01");
        LocalDate july2024 = LocalDate.parse("2024-07-01");
        LocalDate july2022 = LocalDate.parse("2022-07-01");
        LocalDate july2018 = LocalDate.parse("2018-07-01");
        LocalDate july2014 = LocalDate.parse("2014-07-01");
        LocalDate july2010 = LocalDate.parse("2010-07-01");
        if (startDate.isBefore(july2010)) {
            calculatedAmount.setZalrotroElementValue(null);
            return;
        }
        // Bands are tested in ascending order, so the first threshold the end date is before wins;
        // only the end date picks the rate, while the start date is checked just against the
        // earliest threshold.
        if (endDate.isBefore(july2014)) {
            rate = 0.34;
        } else if (endDate.isBefore(july2018)) {
            rate = 0.45;
        } else if (endDate.isBefore(july2022)) {
            rate = 0.52;
        } else if (endDate.isBefore(july2024)) {
            rate = 0.67;
        } else if (endDate.isBefore(july2025)) {
            rate = 0.70;
        } else if (endDate.isBefore(july2026)) {
            rate = 0.70;
        } else if (endDate.isBefore(july2027)) {
            rate = 0.70;
        } else {
            calculatedAmount.setZalrotroElementValue(null);
            return;
        }
        // The unrounded hours are used, so 0.67 per hour over 120 hours gives 80.4, shown as
        // "80.4".
        Double amt = rate * totalHours;
        calculatedAmount.setZalrotroElementValue(df.format(amt));
    }
    
    /**
     * If weekly hours are missing or not positive but a total exists, the weekly figure is derived
     * from the total; otherwise the total is derived from the weekly hours, which reports an error
     * when they are missing.
     */
    private void updateFromPeriod() {
        Double weekHours = homeOfficeHoursUsagePerWeek.getDouble();
        if ((weekHours == null || weekHours <= 0) && homeOfficeTotalHoursUsage.getDouble() != null) {
            updateWeekFromTotal();
        } else {
            updateTotalFromWeek();
        }
    }
    
    /**
     * Re-entrancy guard shared by both update methods and displayPageE. Setting one field inside
     * an update fires the other field's listener, which returns at once while this is true; each
     * exit path resets it, or every later edit would be ignored.
     */
    private boolean disableUpdates = false;
    
    /**
     * Total hours are weekly hours times the weeks used in the period, after the period is clamped
     * to the ledger dates.
     */
    private void updateTotalFromWeek() {
        if (disableUpdates) return;
        disableUpdates = true;
        
        Double weekHours = homeOfficeHoursUsagePerWeek.getDouble();
        if (weekHours == null || weekHours <= 0) {
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, weekly hours is zero.");
            return;
        }
        LocalDate startDate = homeOfficeStartDate.getLocalDate();
        LocalDate endDate = homeOfficeEndDate.getLocalDate();
        // An end before the start is rejected; equal dates are allowed and count as one day.
        if (startDate == null || endDate == null || endDate.isBefore(startDate)) {
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, start and end dates not set.");
            return;
        }
        if (ledgerStartDate == null) {
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, the ledger start date is not set. Go to My Business Details and set the ledger start date.");
            return;
        } else {
            // The start date is pulled forward to the ledger start and written back to the field;
            // that field's listener returns at once because the guard is set.
            if (startDate.isBefore(ledgerStartDate)) {
                homeOfficeStartDate.setLocalDate(ledgerStartDate);
                startDate = ledgerStartDate;
            }
        }
        if (ledgerEndDate == null) {
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, the ledger end date is not set. Go to My Business Details and set the ledger end date.");
            return;
        } else {
            // Likewise the end date is pulled back to the ledger end and written back to its
            // field.
            if (endDate.isAfter(ledgerEndDate)) {
                homeOfficeEndDate.setLocalDate(ledgerEndDate);
                endDate = ledgerEndDate;
            }
        }
        // This compares the end date after it has been clamped to the ledger end date. Past this
        // date the weekly figure, total and amount are cleared and only total hours can be used.
        LocalDate feb2023 = LocalDate.parse("2023-02-28");
        if (endDate.isAfter(feb2023)) {
            homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, after 28 Feb 2023 you need to use document all hours used, i.e. enter total hours.");
            return;
        }
        
        // Both ends are counted, so equal dates give 1 day and dates 27 days apart give 28 days.
        long days = endDate.toEpochDay() - startDate.toEpochDay() + 1L;
        
        Double weeksUnused = homeOfficeWeeksUnused.getDouble();
        if (weeksUnused == null) {
            weeksUnused = 0.0D;
        }
        // Weeks used are days over seven less weeks unused; 28 days with 1.5 weeks unused gives
        // 2.5 weeks, and 2.5 weeks at 38 weekly hours gives a total of 95.
        Double weeksUsed = ((double) days) / 7.0D - weeksUnused;
        if (weeksUsed <= 0) {
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, weeks of usage is less than zero.");
            return;
        }
        Double totalHours = weeksUsed * weekHours;
        
        // The displayed total is rounded, but updateAmount receives the unrounded value, so the
        // amount may differ slightly from rate times the shown total.
        homeOfficeTotalHoursUsage.setZalrotroElementValue(df.format(totalHours));
        updateAmount(totalHours);
        disableUpdates = false;
    }
    
    /**
     * The inverse of updateTotalFromWeek: weekly hours are the total divided by the weeks used,
     * with the same date checks and ledger clamping.
     */
    private void updateWeekFromTotal() {
        if (disableUpdates) return;
        disableUpdates = true;
        
        Double totalHours = homeOfficeTotalHoursUsage.getDouble();
        if (totalHours == null || totalHours <= 0) {
            homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, total hours is zero");
            return;
        }
        LocalDate startDate = homeOfficeStartDate.getLocalDate();
        LocalDate endDate = homeOfficeEndDate.getLocalDate();
        if (startDate == null || endDate == null || endDate.isBefore(startDate)) {
            homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, start and end dates are not correct");
            return;
        }
        if (ledgerStartDate == null) {
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, the ledger start date is not set. Go to My Business Details and set the ledger start date.");
            return;
        } else {
            if (startDate.isBefore(ledgerStartDate)) {
                homeOfficeStartDate.setLocalDate(ledgerStartDate);
                startDate = ledgerStartDate;
            }
        }
        if (ledgerEndDate == null) {
            homeOfficeTotalHoursUsage.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, the ledger end date is not set. Go to My Business Details and set the ledger end date.");
            return;
        } else {
            if (endDate.isAfter(ledgerEndDate)) {
                homeOfficeEndDate.setLocalDate(ledgerEndDate);
                endDate = ledgerEndDate;
            }
        }
        // Past this date the total is the only input, so the weekly figure is cleared but the
        // amount is still calculated from the total, unlike updateTotalFromWeek, which clears
        // everything.
        LocalDate feb2023 = LocalDate.parse("2023-02-28");
        if (endDate.isAfter(feb2023)) {
            homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
            updateAmount(totalHours);
            disableUpdates = false;
            return;
        }
                
        long days = endDate.toEpochDay() - startDate.toEpochDay() + 1L;
        
        Double weeksUnused = homeOfficeWeeksUnused.getDouble();
        if (weeksUnused == null) {
            weeksUnused = 0.0D;
        }
        Double weeksUsed = ((double) days) / 7.0D - weeksUnused;
        if (weeksUsed <= 0) {
            homeOfficeHoursUsagePerWeek.setZalrotroElementValue(null);
            calculatedAmount.setZalrotroElementValue(null);
            disableUpdates = false;
            handleError("Error, weeks of usage is less than zero.");
            return;
        }
        // With 95 total hours over 2.5 weeks used, this gives 38 weekly hours.
        Double weekHours = totalHours / weeksUsed;
        
        homeOfficeHoursUsagePerWeek.setZalrotroElementValue(df.format(weekHours));
        // The amount is worked out from the entered total, not from the rounded weekly figure.
        updateAmount(totalHours);
        disableUpdates = false;
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController,
            Map<String, String> params) throws Exception {
        super.loadPage(sceneController,params);
        // The API, business and ledger dates all come through the scene controller set by the
        // super call.
        if (this.sceneController == null) throw new Exception("Scene controller is required");
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        
        business = zalrotroAPI.getBusiness();
        // The ledger dates are kept for clamping the home office dates during every hours update.
        ledgerStartDate = business.getLedgerStartDateAsDate();
        ledgerEndDate = business.getLedgerEndDateAsDate();
        accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccountConst();
        
        String homeOfficeIdentifier = null;
        if (params != null) {
            homeOfficeIdentifier = params.get("homeOfficeIdentifier");
        }
        // Transaction state is reset on each load so a transaction linked to a previously shown
        // home office is never reused.
        transactionNumber = null;
        transaction = null;
        transactionXBRL = null;
        // Follows home office document, business, first transaction, home office, transaction
        // number, then fetches that transaction; a null or empty link at any step leaves
        // transactionXBRL null.
        if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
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
            homeOfficeXBRL = null;
        }
    }

    /**
     * Fills the form from what loadPage fetched: names, account choices, the stored home office
     * fields, then the amount and account from the linked transaction.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        
        if (sceneController == null) throw new Exception("Scene controller is required");
        ZalrotroController gc = null;
        ZalrotroPane gp = this.getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        // The form is emptied before loading, so a new home office starts with blank fields. The
        // hours listeners stay quiet while the form is emptied and loaded, so the stored hours show
        // as saved.
        disableUpdates = true;
        if (gc != null) {
            gc.clearZalrotroXBRL();
        }
 
        usersName.setText(this.sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }
        // The current selection is read before the choices are replaced and set again afterwards;
        // only accounts with a non-empty identifier become choices, each shown with its name.
        if (accountXBRL != null) {
            List<Transaction> accountList = accountXBRL.getTransactionArrayList();
            String currentval = expenseAccount.getZalrotroElementValue();
            HashMap<String,Transaction> accountMap = new HashMap<String,Transaction>();
            ObservableList<Pair<String,String>> accountIdValues = FXCollections.observableArrayList();
            if (accountList != null) {
                for(Transaction t : accountList) {
                    String id = t.getAccountIdentifier();
                    if (id != null && !id.isEmpty()) {
                        accountMap.put(id, t);
                        accountIdValues.add(new Pair<String,String>(id,t.getAccountName()));
                    }
                }
            }
            expenseAccount.setItems(accountIdValues);
            expenseAccount.setZalrotroElementValue(currentval);
        } else {
            expenseAccount.setItems(null);
        }

        // The identifier comes from the page parameters first and is then replaced by the loaded
        // home office's own identifier when one exists.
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
        // The stored home office is written to a fresh document and loaded back into the pane's
        // controller, which fills the fields it knows.
        Document doc = null;
        if (homeOffice != null) {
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
            }
            catch (Exception e) {
                // If loading fails the form is emptied again before the exception is rethrown, so
                // no half-filled record is left on screen.
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                throw e;
            }
            finally {
                disableUpdates = false;
            }
        }
        disableUpdates = false;
        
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
        // The amount and account come only from a posted transaction's first line; a missing,
        // cancelled or status-less transaction leaves both blank.
        if (transaction == null || status == null || !status.equals("posted")) {
            calculatedAmount.setZalrotroElementValue(null);
            expenseAccount.setZalrotroElementValue(null);
        } else {
            TransactionLine tl = transaction.getFirstTransactionLine();
            String amountStr = null, accountId = null;
            if (tl != null) {
                amountStr = tl.getAmountString();
                accountId = tl.getAccountIdentifier();
            }
            calculatedAmount.setZalrotroElementValue(amountStr);
            expenseAccount.setZalrotroElementValue(accountId);
        }
        
        
    }

    /**
     * Saves the linked transaction first, because its number must be stored on the home office
     * before the home office itself is saved.
     */
    @FXML
    private void saveHomeOffice() {
        try {
            ZalrotroAPI zalrotroAPI  = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) throw new Exception("Error, file not opened");
            // The form is turned into a document and parsed into a fresh object model, so the save
            // works on the form's values, not on the loaded record.
            Document saveDoc = this.buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            Business b = gx.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    HomeOffice savedHomeOffice = t.getHomeOffice();
                    // An existing identifier is kept; a new record gets a UUID, which is stored in
                    // the field so the transaction line and later navigation use it.
                    if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
                        savedHomeOffice.setHomeOfficeIdentifier(homeOfficeIdentifier);
                    } else {
                        savedHomeOffice.assignUUIDToHomeOfficeIdentifier();
                        homeOfficeIdentifier = savedHomeOffice.getHomeOfficeIdentifier();
                    }
                }
            }
            boolean dotrsave = false;
            // The transaction to save starts blank; when a linked transaction exists its content
            // is copied in, so its number and other data carry over into the save.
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
            // A blank amount, account or end date means there is nothing to post, so a linked
            // transaction is cancelled unless already cancelled; a linked transaction with no
            // status is left alone, and with no linked transaction nothing is saved.
            if (amountString == null || amountString.isEmpty() ||
                accountIdentifierStr == null || accountIdentifierStr.isEmpty() ||
                endDateStr == null || endDateStr.isEmpty()) {
                if (transaction != null) {
                    String trstatus = transaction.getTransactionStatus();
                    if (trstatus != null && !trstatus.equals("cancelled")) {
                        modTransaction.setTransactionStatus("cancelled");
                        dotrsave = true;
                    }
                }
            } else {
                // Otherwise the transaction is posted as a cash payment dated on the end date,
                // with one line carrying the amount, the account, the total hours as quantity and
                // the home office identifier.
                modTransaction.setTransactionType("cash_payment");
                modTransaction.setTransactionStatus("posted");
                modTransaction.setTransactionComment("Home office heating lighting cooling and depreciation of furniture for: \n"
                        + (homeOffice != null ? homeOffice.getFullAddress() : ""));
                modTransaction.setTransactionDate(endDateStr);
                TransactionLine tl = modTransaction.getFirstTransactionLine();
                if (tl == null) {
                    tl = modTransaction.addBlankTransactionLine();
                }
                tl.setAmount(amountString);
                tl.setAccountIdentifier(accountIdentifierStr);
                tl.setQuantity(homeOfficeTotalHoursUsage.getDouble());
                tl.setHomeOfficeIdentifier(homeOfficeIdentifier);
                tl.setFullAmount(amountString);
                tl.setApportionmentMethod("direct");
                dotrsave = true;
            }
            String saveTrNumber = null;
            ZalrotroTrnXBRL trResult = null;
            if (dotrsave) {
                trResult = zalrotroAPI.saveTransaction(saveTransactionXBRL);
            }
            // The transaction number is read back from the save result, which for a new
            // transaction is the first place it appears.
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
                    HomeOffice savedHomeOffice = t.getHomeOffice();
                    // The number is only set when a transaction was saved; otherwise the home
                    // office keeps the number as built from the form.
                    if (saveTrNumber != null && !saveTrNumber.isEmpty()) {
                        savedHomeOffice.setHomeOfficeTransactionNumber(saveTrNumber);
                    }
                }
            }
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveHomeOffice(gx);            
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }
            // transactionXBRL becomes null when no transaction was saved, so the redisplay shows
            // the amount and account blank.
            this.homeOfficeXBRL = resultXBRL;
            this.transactionXBRL = trResult;
            this.displayPage();
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
        // Restart the lock timeout after the save attempt
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
                //NOTE ignore errors from restarting lock.
            }
        }
    }

}
