/*
 * Runs the page for editing one pay slip inside a payroll batch. Loading reads an optional
 * transaction and batch by the identifiers in the page parameters. Display hands the account,
 * provision and counterparty lists to the embedded pay slip form, then totals the employee's
 * earlier posted pay slips for the financial year and the month and pushes those figures into the
 * form. Saving first checks linked activity statements, super contributions, TPAR entries and
 * batch status. It then turns the form into an XML document, attaches it to a matching or new
 * batch, sends it through the API and reloads the page from the result. The
 * lastCounterpartyIdentifier, lastTransactionDate and lastTransactionNumber fields cache the key
 * of the last total calculation, and load, save and clear reset them so the next display
 * recalculates.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.OutgoingMailServer;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0003RemunerationPAYGW;
import au.com.zalrotro.trn.PEE0003UnusedAnnualOrLongServiceLeavePayment;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.TransactionPaySlipDetail;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Page controller that joins a PaySlipEditFormController to the batch, account and provision data
 * held by the API. It implements ErrorDisplay so that errors raised inside the form reach this
 * page's handleError. It holds the page state between loadPage, displayPageE and the save or clear
 * handlers, and all of them read and write the same transaction, batch and identifier fields. Most
 * handlers catch their own exceptions and report them, so a failed action leaves the page showing
 * as it was.
 */
public class BatchPaySlipEditController extends ZalrotroFormController implements ErrorDisplay {

    // controller for the pay slip form, injected from the fxml file
    @FXML
    protected PaySlipEditFormController paySlipController;
    
    @FXML
    protected Hyperlink usersName; // Menu and title value
    
    @FXML
    protected Hyperlink businessName; // Menu and title name
    
    @FXML
    protected Hyperlink navBarBatchName; // Menu and title name

    /**
     * The pay slip being edited, which loadTransaction takes as the first transaction of
     * transactionXBRL's business. It is null for a new pay slip and after copyToNewTransactionE,
     * and in that case the next save inserts a new transaction.
     */
    protected Transaction transaction; // optional
    /**
     * Batch record taken from batchTransaction. It is null when no batch identifier was given or
     * the batch could not be loaded, and displayPageE then shows "New batch" in the navigation
     * bar.
     */
    protected Batch batch; // optional
    /**
     * Read from the page parameters on load. When it is empty at save time,
     * saveTransactionBuildXBRL fills it with the identifier from getOrCreateBatch, and later saves
     * on this page reuse that batch.
     */
    protected String batchIdentifier;
    /**
     * Number of the loaded transaction, overwritten by loadTransaction from the transaction
     * itself. When it is non-empty, the save document carries it, so the API updates that
     * transaction instead of creating one.
     */
    protected String transactionNumber;
    /**
     * Wrapper the transaction came from. pdfTransaction treats a null value as a pay slip that has
     * not yet been saved.
     */
    protected ZalrotroTrnXBRL transactionXBRL; // connected to page
    protected ZalrotroTrnXBRL batchXBRL; // connected to page
    protected Business business; // connected to page always set
    
    /**
     * Namespace-aware factory, so the gx-prefixed elements created with createElementNS in
     * buildZalrotroXBRL keep their namespace.
     */
    protected DocumentBuilderFactory docFactory;
    /**
     * One builder serves this controller for every save and result document. A failure to create
     * it in the constructor stops the controller from being built.
     */
    protected DocumentBuilder docBuilder;
	
    @FXML
    protected Button addTransactionLineButton;

    @FXML
    protected Button addTimeSheetLineButton;
    
    @FXML
    protected Button addAdditionalSuperOrReportableFBLineButton;
    
    @FXML
    protected Button deleteSelectedLinesButton;
    
    @FXML
    protected Button postTransactionButton;
    
    @FXML
    protected Button clearTransactionButton;
    
    /**
     * These three values together form the cache key that calculateCounterpartyYTDTotals compares
     * before it queries again. The counterparty alone also decides whether the counterparty
     * details are fetched again.
     */
    protected String lastCounterpartyIdentifier = null; // set to null when any change happens to cause a refresh
    protected String lastTransactionDate = null;  // both conditions have to be met, if anything changes set both to null
    protected String lastTransactionNumber = null; // both counterparty and transactionDate has to be the same to not
                                                  // do a re-calculate

    protected ZalrotroTrnXBRL accountXBRL;
    /**
     * Refreshed from the API on every loadTransaction. displayCodes passes them to the form, and
     * displayPageE uses them to name the account or provision link.
     */
    protected ZalrotroTrnXBRL provisionXBRL;
    protected ZalrotroTrnXBRL counterpartyXBRL;

    /**
     * First transaction of the loaded batch document. displayPageE reads its batch status to
     * decide whether the form recalculates totals and stays editable.
     */
    protected Transaction batchTransaction;
    
    /**
     * The email fields exist only in some page layouts. displayPageE fills them only when all four
     * are injected and a saved transaction is loaded.
     */
    @FXML protected ZalrotroLabelText email_to;
    @FXML protected ZalrotroLabelText email_from;
    @FXML protected ZalrotroLabelText email_subject;
    @FXML protected ZalrotroLabelTextAreaVertical email_message;

    /**
     * Builds the namespace-aware document builder once, so every later save can create documents
     * without setting it up again. A parser configuration failure is thrown to whoever creates the
     * controller.
     */
    public BatchPaySlipEditController() throws java.lang.Exception {
        super();

        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }
    
    @Override
    public void initialize() {
        // The listeners below are wired only when the form controller was injected. Layouts
        // without it get neither error routing nor recalculation.
        super.initialize();

        if (paySlipController != null) {
            paySlipController.setErrorDisplay(this);

            // Changing either the employee or the payment date in the form recalculates with
            // doupdate true. The method itself returns early when the cached key still matches, so
            // repeated events with the same values cost no query.
            paySlipController.setCounterpartyChangeListener(new ChangeListener<Pair<String, String>>() {
                @Override
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    calculateCounterpartyYTDTotals(true);
                }
            });
            
            paySlipController.setTransactionDateChangeListener(new ChangeListener<LocalDate>() {
                @Override
                public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                    calculateCounterpartyYTDTotals(true);
                }
            });

            // The form writes its transaction element in this namespace, matching the gx elements
            // built in buildZalrotroXBRL.
            paySlipController.setZalrotroElementNamespace("http://www.zalrotro.com.au/");
            paySlipController.setZalrotroElementName("transaction");
        }
    }
    
    
    /**
     * The most recent year-to-date query result and the posted transactions it counted.
     * counterpartyYTDTransactions stays null until a calculation gets past the data checks and
     * finds a payment date.
     */
    protected ZalrotroTrnXBRL lastYTDTrnXBRL = null;
    protected ArrayList<Transaction> counterpartyYTDTransactions = null;
    /**
     * Income type and country values copied from the counterparty record each time the selected
     * counterparty changes. All four are set to null when there is no counterparty transaction or
     * it has no counterparty.
     */
    protected String counterpartyIncomeTypeDefault;
    protected String counterpartyIncomeTypeOverride;
    protected String counterpartyCountryDefault;
    protected String counterpartyCountryOverride;
    @FXML
    protected Hyperlink accountNameLink;
    /**
     * Classification reference of the account named in the parameters, set in displayPageE.
     * gotoAccountTypeReport uses it to choose between the cost of goods sold, goods sold and
     * inventory pages.
     */
    protected String accountType;
    @FXML
    protected Label accountTypePrefix;
    @FXML
    protected Hyperlink accountTypeLink;
    
    /**
     * Collects the employee's posted pay slips from 1 July of the current financial year up to the
     * payment date and sums them into maps and running amounts for the form. Gross classifications
     * add line amounts, tax classifications subtract provision amounts, and accounts flagged to
     * apply super feed the OTE totals. It returns without pushing anything when the API,
     * counterparty or date is missing, when the cached key is unchanged, or when the YTD,
     * provision or account data is unavailable. Any exception goes to handleError.
     */
    public void calculateCounterpartyYTDTotals(boolean doupdate) {
        String thisCounterpartyIdentifier = null;
        String thisTransactionDate = null;
        
        thisCounterpartyIdentifier = paySlipController.getCounterpartyIdentifier();
        thisTransactionDate = paySlipController.getTransactionDateString();
        LocalDate thisTransactionDateDate = paySlipController.getTransactionLocalDate();

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // No API means no file is open. The method returns before touching the cache, so the next
        // call with a file open still recalculates.
        if (zalrotroAPI == null) return;
        
        // Both values are needed to select the pay slips. Returning here leaves the cache
        // untouched, so once both are entered the next change runs a full calculation.
        if ((thisCounterpartyIdentifier == null) || (thisTransactionDate == null)) return;
        String thisTransactionNumber = null;
        if (transaction != null) {
            thisTransactionNumber = transaction.getTransactionNumber();
        }
        
        
        try {
            
            // Counterparty details are fetched only when the employee differs from the cached one,
            // so a change to the date alone skips this lookup. updateCounterpartyDetails is called
            // even when ct is null, which gives the form a chance to clear the old details.
            if ((lastCounterpartyIdentifier == null) || (!thisCounterpartyIdentifier.equals(lastCounterpartyIdentifier))) {
                Transaction ct = zalrotroAPI.getCounterpartyTransaction(thisCounterpartyIdentifier);
                if (ct == null) {
                    counterpartyIncomeTypeDefault = null;
                    counterpartyIncomeTypeOverride = null;
                    counterpartyCountryDefault = null;
                    counterpartyCountryOverride = null;
                } else {
                    Counterparty c = ct.getCounterparty();
                    if (c == null) {
                        counterpartyIncomeTypeDefault = null;
                        counterpartyIncomeTypeOverride = null;
                        counterpartyCountryDefault = null;
                        counterpartyCountryOverride = null;
                    } else {
                        counterpartyIncomeTypeDefault = c.getCounterpartyIncomeTypeDefault();
                        counterpartyIncomeTypeOverride = c.getCounterpartyIncomeTypeOverride();
                        counterpartyCountryDefault = c.getCounterpartyCountryDefault();
                        counterpartyCountryOverride = c.getCounterpartyCountryOverride();
                    }
                }
                paySlipController.updateCounterpartyDetails(ct);
            }
                
            // Skips the calculation when the counterparty, the date string and the transaction
            // number all match the cached values, and two null numbers count as a match. For
            // example, picking the same employee again on a new pay slip with the date unchanged
            // finds all three equal and returns without a query.
            if ((lastCounterpartyIdentifier != null) && (thisCounterpartyIdentifier.equals(lastCounterpartyIdentifier))
                    && (lastTransactionDate != null) && (thisTransactionDate.equals(lastTransactionDate))
                    && ((((thisTransactionNumber == null) && (lastTransactionNumber == null)))
                    || ((thisTransactionNumber != null) && (thisTransactionNumber.equals(lastTransactionNumber)))))
                    {
                return;
            }
            // The key is stored before the queries below, so if a query returns null the same key
            // is treated as done. Nothing reruns until a value changes or a load, save or clear
            // resets the cache.
            lastCounterpartyIdentifier = thisCounterpartyIdentifier;
            lastTransactionDate = thisTransactionDate;
            lastTransactionNumber = thisTransactionNumber;
            
            // Cleared before querying, so an early return below leaves null rather than the list
            // counted for a previous employee.
            counterpartyYTDTransactions = null;
            
            lastYTDTrnXBRL = zalrotroAPI.getYTDTransactionsByCounterparty(thisCounterpartyIdentifier, thisTransactionDateDate);
            if (lastYTDTrnXBRL == null) return;
            ZalrotroTrnXBRL provisionTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
            if (provisionTrnXBRL == null) return;
            ZalrotroTrnXBRL accountTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
            if (accountTrnXBRL == null) return;
            
            
            ArrayList<Transaction> allCT = lastYTDTrnXBRL.getTransactionArrayListByCounterparty(thisCounterpartyIdentifier);
            // The date is read again as a LocalDate. When it is null, no totals are pushed and
            // counterpartyYTDTransactions stays null.
            LocalDate paymentDate = paySlipController.getTransactionLocalDate();
            if (paymentDate != null) {
                // The financial year starts on 1 July. A payment in March of year Y has a month
                // value of 3, below 7, so startYear drops to Y-1 and the range starts on 1 July of
                // Y-1. A payment in August of year Y keeps startYear at Y.
                int startYear = paymentDate.getYear();
                if (paymentDate.getMonthValue() < 7) {
                    startYear--;
                }
                LocalDate startOfFYDate = LocalDate.parse("" + startYear + "-07-01");
                
                // First day of the payment month. Lines dated on or after it also count toward the
                // month-to-date OTE and super amounts.
                LocalDate startOfMonthDate = paymentDate.withDayOfMonth(1);

                // OTE amounts add line amounts on accounts that apply super. The super amounts
                // subtract provision amounts, so a provision amount of -50 adds 50.
                Double ytdOTEAmount = 0.0;
                Double mtdOTEAmount = 0.0;
                Double mtdSGCSuperAmount = 0.0;
                Double mtdAwardSuperAmount = 0.0;
                Double ytdSGCSuperAmount = 0.0;
                Double ytdAwardSuperAmount = 0.0;
                // The totals map is keyed by classification and mixes gross classifications
                // (amount added) with tax classifications (provision amount subtracted).
                // Allowances are keyed by provision description. ETP values are keyed by
                // transaction date plus "_" plus the code letter.
                HashMap<String, Double> totals = new HashMap<>();
                HashMap<String, Double> otherAllowancesTotals = new HashMap<>();
                HashMap<String, PaySlipEditFormController.ETPValues> etpValuesList = new HashMap<>();
                // Overwritten by each counted transaction that has a lump sum line and the nested
                // leave payment data, so the last such transaction in list order decides the
                // value.
                String lumpSumACode = null;
                
                counterpartyYTDTransactions = new ArrayList<>();
                
                for(Transaction t : allCT) {

                    String status = t.getTransactionStatus();
                    if (status != null) {
                        // Only posted transactions count. The pay slip being edited is left out by
                        // its number, so saving and reloading it does not count it twice. A new
                        // pay slip has a null number and leaves out nothing.
                        if ((status.equals("posted")) && ((thisTransactionNumber == null) || (!thisTransactionNumber.equals(t.getTransactionNumber())))) {
                            String tDateString = t.getTransactionDate();
                            LocalDate tDate = t.getTransactionDateAsDate(); 
                            // A transaction whose date cannot be read is skipped entirely.
                            if (tDate == null) continue;

                            // The range includes both ends: the first day of the financial year
                            // and the payment date itself.
                            if (tDate.isBefore(startOfFYDate)) continue;
                            if (tDate.isAfter(paymentDate)) continue;
                            // Same-day pay slips are ordered by batch identifier. One without a
                            // batch identifier is skipped. When the edited transaction has a batch
                            // identifier, any same-day one whose identifier sorts after it by
                            // String.compareTo is skipped. The comparison is lexical, so "10"
                            // sorts before "9". When the edited transaction is null or has no
                            // batch identifier, every same-day pay slip that has one is counted.
                            if (tDate.equals(paymentDate)) { // only include transactions earlier in same day
                                String tBatchIdentifier = t.getBatchIdentifier();
                                String paySlipBatchIdentifier = null;
                                if (transaction != null) {
                                    paySlipBatchIdentifier = transaction.getBatchIdentifier();
                                }
                                if ((tBatchIdentifier == null) || ((paySlipBatchIdentifier != null) && (tBatchIdentifier.compareTo(paySlipBatchIdentifier) > 0))) continue;
                            }
                            
                            // Added to the list before its lines are read, so a transaction counts
                            // as included even if none of its lines match a classification.
                            counterpartyYTDTransactions.add(t);
                            
                            boolean hasLumpSum = false;
                            
                            int lineCount = t.getTransactionLineCount();
                            for(int i = 0;i < lineCount;i++) {
                                TransactionLine tl = t.getTransactionLine(i);

                                // The line amount feeds the gross side and the OTE totals, while
                                // the provision amount feeds the tax side. Either may be null, and
                                // each null skips only its own branch.
                                Double amount = tl.getAmountAsDouble();
                                Double provisionAmount = tl.getProvisionAmountAsDouble();
                                
                                // The classification comes from the provision record in the
                                // provision list, looked up by identifier, not from the line.
                                // Lines with no provision, or with an identifier missing from that
                                // list, skip classification but still reach the OTE check below.
                                Provision p = tl.getProvision();
                                if (p != null) {
                                    String pi = p.getProvisionIdentifier();
                                    Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
                                    if (provisionTransaction != null) {
                                        String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                                        // The line amount is added under its gross classification
                                        // in totals first, and the branches below then split
                                        // certain classifications out further.
                                        if ((grossPSClassification != null) && (amount != null)) {
                                            Double total = totals.get(grossPSClassification);
                                            if (total == null) {
                                                total = 0.0;
                                            }
                                            total += amount;
                                            totals.put(grossPSClassification, total);
                                            
                                            // Other allowances are also totalled per provision
                                            // description, or per provision identifier when the
                                            // description is empty. Two provisions with the same
                                            // description therefore share one entry.
                                            if ((grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other"))
                                                    || (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable"))) {

                                                String key = provisionTransaction.getProvisionDescription();
                                                if ((key == null) || (key.isEmpty())) {
                                                    key = pi;
                                                }

                                                Double allowanceTotal = otherAllowancesTotals.get(key);
                                                if (allowanceTotal == null) {
                                                    allowanceTotal = 0.0;
                                                }
                                                allowanceTotal += amount;
                                                otherAllowancesTotals.put(key, allowanceTotal);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_B")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_B");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_B", etpValues);
                                                    etpValues.setCode("B");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_D")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_D");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_D", etpValues);
                                                    etpValues.setCode("D");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_N")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_N");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_N", etpValues);
                                                    etpValues.setCode("N");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_O")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_O");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_O", etpValues);
                                                    etpValues.setCode("O");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_P")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_P");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_P", etpValues);
                                                    etpValues.setCode("P");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_R")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_R");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_R", etpValues);
                                                    etpValues.setCode("R");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_S")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_S");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_S", etpValues);
                                                    etpValues.setCode("S");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_T")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_T");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_T", etpValues);
                                                    etpValues.setCode("T");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_B")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_B");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_B", etpValues);
                                                    etpValues.setCode("B");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_D")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_D");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_D", etpValues);
                                                    etpValues.setCode("D");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_N")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_N");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_N", etpValues);
                                                    etpValues.setCode("N");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_O")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_O");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_O", etpValues);
                                                    etpValues.setCode("O");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_P")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_P");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_P", etpValues);
                                                    etpValues.setCode("P");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_R")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_R");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_R", etpValues);
                                                    etpValues.setCode("R");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_S")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_S");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_S", etpValues);
                                                    etpValues.setCode("S");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_T")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_T");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_T", etpValues);
                                                    etpValues.setCode("T");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);

                                            } else if ((grossPSClassification.equals("Lump_Sum_A"))
                                                || (grossPSClassification.equals("Lump_Sum_B"))
                                                || (grossPSClassification.equals("Lump_Sum_D"))
                                                || (grossPSClassification.equals("Lump_Sum_E"))) {
                                                hasLumpSum = true;
                                            }
                                        }
                                        
                                        // On the tax side the provision amount is subtracted under
                                        // its tax classification. The same totals map holds both
                                        // sides, so a key used by both sides nets the two.
                                        String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                                        if ((taxPSClassification != null) && (provisionAmount != null)) {
                                            Double total = totals.get(taxPSClassification);
                                            if (total == null) {
                                                total = 0.0;
                                            }
                                            total -= provisionAmount;
                                            totals.put(taxPSClassification, total);
                                            
                                            // SGC lines lower only the SGC figures. Award lines
                                            // lower both the SGC and the award figures, so the SGC
                                            // figure includes award contributions. For example, an
                                            // SGC provision of -100 and an award provision of -20
                                            // give an SGC total of 120 and an award total of 20.
                                            if (taxPSClassification.equals("Superannuation_SGC_Contributions")) {
                                                ytdSGCSuperAmount -= provisionAmount;
                                                // Only lines dated in the payment's month reach the
                                                // month-to-date figures, because earlier dates in
                                                // the range fall before startOfMonthDate.
                                                if (!tDate.isBefore(startOfMonthDate)) {
                                                    mtdSGCSuperAmount -= provisionAmount;
                                                }
                                                
                                            } else if (taxPSClassification.equals("Superannuation_Award_Contributions")) {
                                                ytdSGCSuperAmount -= provisionAmount;
                                                ytdAwardSuperAmount -= provisionAmount;
                                                if (!tDate.isBefore(startOfMonthDate)) {
                                                    mtdSGCSuperAmount -= provisionAmount;
                                                    mtdAwardSuperAmount -= provisionAmount;
                                                }
                                                
                                            } else if ((taxPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other"))
                                                    || (taxPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable"))) {

                                                String key = provisionTransaction.getProvisionDescription();
                                                if ((key == null) || (key.isEmpty())) {
                                                    key = pi;
                                                }

                                                Double allowanceTotal = otherAllowancesTotals.get(key);
                                                if (allowanceTotal == null) {
                                                    allowanceTotal = 0.0;
                                                }
                                                allowanceTotal -= provisionAmount;
                                                otherAllowancesTotals.put(key, allowanceTotal);

                                            } else if (taxPSClassification.equals("PAYG_ETP_B")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_B");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_B", etpValues);
                                                    etpValues.setCode("B");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            } else if (taxPSClassification.equals("PAYG_ETP_D")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_D");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_D", etpValues);
                                                    etpValues.setCode("D");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            } else if (taxPSClassification.equals("PAYG_ETP_N")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_N");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_N", etpValues);
                                                    etpValues.setCode("N");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            } else if (taxPSClassification.equals("PAYG_ETP_O")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_O");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_O", etpValues);
                                                    etpValues.setCode("O");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            } else if (taxPSClassification.equals("PAYG_ETP_P")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_P");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_P", etpValues);
                                                    etpValues.setCode("P");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            } else if (taxPSClassification.equals("PAYG_ETP_R")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_R");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_R", etpValues);
                                                    etpValues.setCode("R");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            } else if (taxPSClassification.equals("PAYG_ETP_S")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_S");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_S", etpValues);
                                                    etpValues.setCode("S");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            } else if (taxPSClassification.equals("PAYG_ETP_T")) {
                                                PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_T");
                                                if (etpValues == null) {
                                                    etpValues = new PaySlipEditFormController.ETPValues();
                                                    etpValuesList.put(tDateString + "_T", etpValues);
                                                    etpValues.setCode("T");
                                                    etpValues.setDate(tDateString);
                                                }
                                                etpValues.addPAYG_ETP(-provisionAmount);

                                            }
                                        }
                                    }
                                }
                                
                                // OTE is decided per line by the account's apply-super flag, which
                                // must be exactly "true". This check is separate from the
                                // provision branch, so one line can count in both the totals and
                                // the OTE amounts.
                                Account a = tl.getAccount();
                                if (a != null) {
                                    String ai = a.getAccountIdentifier();
                                    Transaction accountTransaction = accountTrnXBRL.getAccountTransaction(ai);
                                    if (accountTransaction != null) {
                                        String applySuper = accountTransaction.getAccountApplySuper();
                                        if ((applySuper != null) && (applySuper.equals("true"))) {
                                            if (amount != null) {
                                                ytdOTEAmount += amount;
                                                if (!tDate.isBefore(startOfMonthDate)) {
                                                    mtdOTEAmount += amount;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // Reads the lump sum code from the transaction's payee data. A missing
                            // link anywhere in the chain leaves the previous value in place.
                            if (hasLumpSum) {
                                PEE0003Payee p = t.getTransactionPayEventEmp();
                                if (p != null) {
                                    PEE0003RemunerationPAYGW r = p.getRemunerationIncomeTaxPayAsYouGoWithholding();
                                    if (r != null) {
                                        PEE0003UnusedAnnualOrLongServiceLeavePayment lsptd = r.getUnusedAnnualOrLongServiceLeavePayment();
                                        if (lsptd != null) {
                                            lumpSumACode = lsptd.getLumpSumAC();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                // The doupdate flag is true when the form's listeners trigger this method and
                // false when it runs from displayPageE. The OTE and super year-to-date amounts are
                // pushed without the flag.
                paySlipController.updateYTDOTEAmount(ytdOTEAmount);
                paySlipController.updateYTDSGCSuperAmount(ytdSGCSuperAmount, ytdAwardSuperAmount);
                // All maps are pushed even when empty, so an employee with no earlier pay slips
                // gets zero totals rather than figures left over from the previous selection.
                paySlipController.updateYTDTotals(totals, otherAllowancesTotals, etpValuesList, null, lumpSumACode, null, doupdate);
                paySlipController.updateMTDOTEAmount(mtdOTEAmount, doupdate);
                paySlipController.updateMTDSGCSuperAmount(mtdSGCSuperAmount, mtdAwardSuperAmount, doupdate);
            }
        } catch(java.lang.Exception e) {
            // Errors are reported after the cache key has already been stored, so the same key
            // does not retry until something changes.
            handleError(e);
        }
        
    }
    
        
    @FXML
    public void gotoBusinessMenu() {

        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    /**
     * Passes the current parameter map unchanged, which keeps the batch and any filters.
     */
    @FXML
    public void gotoBatchList() {
        try {
            sceneController.displayPage("BatchList.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoTransactionsTablePaySlips() {
        try {
            sceneController.displayPage("TransactionsTablePaySlips.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Requires a batch. The shared parameter map is changed in place: the current transaction
     * number is put in when known and removed otherwise, so the batch page opens on this pay slip
     * or on none. The map must already exist here.
     */
    @FXML
    public void gotoBatchEdit() {
        
        try {
            if ((batchIdentifier == null) || (batchIdentifier.isEmpty())) {
                throw new java.lang.Exception("Error, batch not selected cannot go to batch edit");
            }

            if ((transactionNumber != null) && ((!transactionNumber.isEmpty()))) {
                params.put("transactionNumber", transactionNumber);
            } else {
                params.remove("transactionNumber");
            }
            
            sceneController.displayPage("BatchEdit.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    /**
     * Same checks and parameter handling as gotoBatchEdit, including the same error text, but it
     * opens the batch transaction list.
     */
    @FXML
    public void gotoBatchTransactions() {
        
        try {
            if ((batchIdentifier == null) || (batchIdentifier.isEmpty())) {
                throw new java.lang.Exception("Error, batch not selected cannot go to batch edit");
            }

            if ((transactionNumber != null) && ((!transactionNumber.isEmpty()))) {
                params.put("transactionNumber", transactionNumber);
            } else {
                params.remove("transactionNumber");
            }
            
            sceneController.displayPage("BatchTransactions.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Creates a parameter map only when none exists, copying the batch identifier into it. An
     * existing map is used as it is. The transaction number is added when known but never removed.
     */
    @FXML
    public void gotoTrashTransactions() {

        try {
            if (params == null) {
                params = new HashMap<>();
                
                if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())) {
                    params.put("batchIdentifier", batchIdentifier);
                }
            }
            
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }

            sceneController.displayPage("TransactionsTableTrash.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    
    
    /**
     * Builds a gx:zalrotro root with one gx:business child that the form fills with the transaction.
     * It throws if the pane or its controller is not set.
     */
    public Document buildZalrotroXBRL() throws java.lang.Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new java.lang.Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new java.lang.Exception("Error, unable to build xbrl document, controller not set");
        }

        // A new document is built on each call. The form appends the transaction under businessEl,
        // and saveTransactionBuildXBRL later reads the first transaction back from it.
        Document resultDoc = docBuilder.newDocument();

        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        
        paySlipController.buildZalrotroXBRLTransactionPart(resultDoc, businessEl);

        return resultDoc;
    }    
    
    
    /**
     * Gives the form its pick lists, using null for any list that was not loaded so the form does
     * not keep an earlier file's codes. displayPageE calls it while form updates are suspended.
     */
    protected void displayCodes() {
        if (accountXBRL == null) {
            paySlipController.setAccountList(null);
        } else {
            paySlipController.setAccountList(accountXBRL.getTransactionArrayList());
        }
        
        if (provisionXBRL == null) {
            paySlipController.setProvisionList(null);
        } else {
            paySlipController.setProvisionList(provisionXBRL.getTransactionArrayList());
        }
        
        if (counterpartyXBRL == null) {
            paySlipController.setCounterpartyList(null);
        } else {
            paySlipController.setCounterpartyList(counterpartyXBRL.getTransactionArrayList());
        }
    }
    
    /**
     * Fills the header, then the pay slip form, then the email fields, then the account links. The
     * form part runs in a fixed order: suspend updates, set the lists and master file, set the
     * transaction, recalculate or lock, then resume updates. Resuming last keeps the form from
     * reacting to the values being loaded.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        // The business name link gets a fixed message when no business was loaded. The form part
        // below still reads business directly.
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }
        
        // Shows "New batch" without a batch, otherwise the batch comment, or "Batch edit" when the
        // comment is empty.
        if (navBarBatchName != null) {
            if (batch == null) {
                navBarBatchName.setText("New batch");
            } else {
                String batchComment = batch.getBatchComment();
                if ((batchComment == null) || (batchComment.isEmpty())) {
                    batchComment = "Batch edit";
                }
                navBarBatchName.setText(batchComment);
            }
        }

        if (paySlipController != null) {
            paySlipController.setDoUpdates(false); // suspend updates while the form is being filled
            displayCodes();
            
            paySlipController.setBusinessMasterFile(business.getBusinessMasterFile());
            // Both the transaction and the batch transaction may be null, which gives an empty pay
            // slip outside any loaded batch.
            paySlipController.setTransaction(transaction, batchTransaction, true);
            
            // Totals are recalculated and XBRL editing stays on when there is no batch
            // transaction, or when its status is empty, created or amended. Any other batch status
            // disables the form's XBRL editing and skips the calculation.
            boolean recalc = true;
            if (batchTransaction != null) {
                String status = batchTransaction.getBatchStatus();
                if ((status != null) && (!status.isEmpty())
                        && (!status.equals("created")) && (!status.equals("amended"))) {
                    recalc = false;
                }
            }
            
            if (recalc) {
                // doupdate is false here because the call comes from the page display rather than
                // from the form's listeners.
                calculateCounterpartyYTDTotals(false);
                paySlipController.enableZalrotroXBRL();
            } else {
                paySlipController.disableZalrotroXBRL();
            }
            
            paySlipController.setDoUpdates(true);
        }

        // The email section is filled only when the layout has all four fields and a saved
        // transaction is loaded. Otherwise the fields keep whatever they held.
        if ((email_to != null) && (email_from != null) && (email_message != null) && (email_subject != null) && (transaction != null)) {
            setupEmail(transaction);
        }
            
        // update the hyper links for Select Account and Account Type
        String accountIdentifier = null;
        String provisionIdentifier = null;
        // The parameters may name an account or a provision for the link back to a report. The
        // account takes priority, and with neither the link text is left unchanged.
        if (params != null) {
            accountIdentifier = params.get("accountIdentifier");
            provisionIdentifier = params.get("provisionIdentifier");
        }

        // Reset on every display and set only when the account is found, so a stale type cannot
        // choose the report page after the parameters change.
        accountType = null;
        if ((accountIdentifier != null) && (!accountIdentifier.isEmpty())) {
            String accountName = null;
            if (accountXBRL != null) {
                Transaction at = accountXBRL.getAccountTransaction(accountIdentifier);
                if (at != null) {
                    accountName = at.getAccountName();
                    accountType = at.getAccountClassificationReference();
                }
            }
            
            // A fallback label is used when the account is not found or has no name.
            if ((accountName == null) || (accountName.isEmpty())) {
                accountName = "Account transactions";
            }
            accountNameLink.setText(accountName);
        
        } else if ((provisionIdentifier != null) && (!provisionIdentifier.isEmpty())) {
            String provisionName = null;
            if (provisionXBRL != null) {
                Transaction at = provisionXBRL.getProvisionTransaction(provisionIdentifier);
                if (at != null) {
                    provisionName = at.getProvisionName();
                }
            }
            
            // A fallback label is used when the provision is not found or has no name.
            if ((provisionName == null) || (provisionName.isEmpty())) {
                provisionName = "Tax code transactions";
            }
            accountNameLink.setText(provisionName);
        }
       
        
        // Only the three inventory-related account types show the type prefix and link, each with
        // its own label. Any other value hides both, and setManaged(false) also removes them from
        // the layout, so no gap is left.
        if ((accountType != null) && (accountType.equals("cogs"))) {
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
            if (accountTypeLink != null) {
                accountTypeLink.setText("Cost of goods sold");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            
        } else if ((accountType != null) && (accountType.equals("salesofinventory"))) {
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
            if (accountTypeLink != null) {
                accountTypeLink.setText("Sales of inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            
        } else if ((accountType != null) && (accountType.equals("inventory"))) {
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
            if (accountTypeLink != null) {
                accountTypeLink.setText("Inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            
        } else {
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(false);
                accountTypePrefix.setVisible(false);                    
            }
            if (accountTypeLink != null) {
                accountTypeLink.setManaged(false);
                accountTypeLink.setVisible(false);
            }
        }
    }    
        
    /**
     * Resets the total cache, reads the business and the batch and transaction identifiers,
     * fetches the matching documents, and hands them to loadTransaction. Empty identifiers are
     * treated as absent, so no lookup runs for them.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        
        lastCounterpartyIdentifier = null; // make sure we recalc totals when displayed
        lastTransactionDate = null;
        lastTransactionNumber = null;

        // super.loadPage is expected to store the scene controller, and nothing below can run
        // without the API it provides.
        if (this.sceneController == null) {
            throw new java.lang.Exception("Scene controller is required");
        }
        
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();

        
        batchIdentifier = null;
        transactionNumber = null;
        if (params != null) {
            batchIdentifier = params.get("batchIdentifier");
            transactionNumber = params.get("transactionNumber");
        }

        // These locals shadow the fields of the same name. loadTransaction copies them into the
        // fields.
        ZalrotroTrnXBRL transactionXBRL = null;
        if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
            transactionXBRL = zalrotroAPI.getTransaction(transactionNumber);
        }

        ZalrotroTrnXBRL batchXBRL = null;
        if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())) {
            batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
        }

        loadTransaction(transactionXBRL, batchXBRL);
    }
    

    /**
     * Sets batchXBRL, batch, batchTransaction, transactionXBRL, transaction and transactionNumber
     * from the two documents, taking the first transaction of each business. It suspends form
     * updates and reloads the three code lists. displayPageE has to follow, because that is where
     * updates are switched back on. The batchIdentifier field is not changed here.
     */
    protected void loadTransaction(ZalrotroTrnXBRL transactionXBRL, ZalrotroTrnXBRL batchXBRL) throws java.lang.Exception {
        
        this.batchXBRL = batchXBRL;
        this.batchTransaction = null;
        if (batchXBRL == null) {
            this.batch = null;
        } else {
            Business abusiness = null;
            if (batchXBRL != null) {
                abusiness = batchXBRL.getBusiness();
            }
            if (abusiness != null) {
                batchTransaction = abusiness.getTransaction(0);
            }

            this.batch = null;
            if (batchTransaction != null) {
                batch = batchTransaction.getBatch();
            }
        }    
        
        this.transactionXBRL = transactionXBRL;
        this.transaction = null;
        // Cleared first and set only from a loaded transaction, so a null document leads the next
        // save to insert.
        this.transactionNumber = null;
        
        if (transactionXBRL != null) {
            Business tbusiness = null;
            if (transactionXBRL != null) {
                tbusiness = transactionXBRL.getBusiness();
            }
            if (tbusiness != null) {
                transaction = tbusiness.getTransaction(0);
            }
            if (transaction != null) {
                transactionNumber = transaction.getTransactionNumber();
            }
        }
        
        
        if (paySlipController != null) {
            // Updates stay off until displayPageE calls setDoUpdates(true). Without that call the
            // form would not react to edits.
            paySlipController.setDoUpdates(false);
        }
        
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // The three lists are fetched again on each load, so codes added since the page opened are
        // shown after a save or clear.
        accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
        provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
        counterpartyXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
    }
    
    /**
     * Adds a time sheet line with no preset values. Failures are shown through handleError.
     */
    @FXML
    private void addTimeSheetLine() {
        try {
            paySlipController.addTimeSheetLine(null);
        } catch (java.lang.Exception e) {
            handleError(e);
        }
    }    
    
    /**
     * These two handlers pass the action to the form without catching errors.
     */
    @FXML
    public void deleteSelectedLines() {
        paySlipController.deleteSelectedLines();
    }
    
    @FXML
    public void addAdditionalSuperOrReportableFBLine() {
        paySlipController.addAdditionalSuperOrReportableFBLine();
    }

    /**
     * Validation runs first with the target status "posted". Any failed check throws before
     * anything is saved.
     */
    @FXML
    public void saveTransaction() {
        try {
            validateTransactionE("posted");
            saveTransaction("posted");        
            handleSuccess("Saved");
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Returns the identifier of a batch with status created, the same payment date, the same
     * period end and a matching type. The period start is not compared, and the first match in
     * list order wins. When none matches, it creates and saves a new batch. Each missing piece in
     * the saved result throws the same error.
     */
    protected String getOrCreateBatch(LocalDate payDate, LocalDate startDate, LocalDate endDate, String type) throws java.lang.Exception {
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        
        // try and find an existing batch period that matches the period dates
        ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getZalrotroTrnXBRLBatch();
        if (batchXBRL != null) {
            Business bus = batchXBRL.getBusiness();
            if (bus != null) {
                for(int i = 0;i < bus.getTransactionCount();i++) {
                    Transaction bt = bus.getTransaction(i);
                    if (bt != null) {
                        String status = bt.getBatchStatus();
                        if ((status != null) && (status.equals("created"))) {
                            LocalDate bPayDate = bt.getBatchPaymentDateAsDate();
                            if ((bPayDate != null) && (bPayDate.equals(payDate))) {
                                LocalDate bEndDate = bt.getBatchPeriodEndAsDate();
                                if ((bEndDate != null) && (bEndDate.equals(endDate))) {
                                    String bType = bt.getBatchType();
                                    // Null and empty types count as the same, so a request with no
                                    // type matches a batch whose type is "" but not a batch with
                                    // any type set.
                                    if ( (((bType == null) || (bType.isEmpty())) && ((type == null) || (type.isEmpty())))
                                            || ((bType != null) && (bType.equals(type)))) {
                                        return bt.getBatchIdentifier();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
            
        // The new batch gets ISO-formatted dates and a comment using the display date format. Its
        // type is stored only when one was given.
        ZalrotroTrnXBRL newBatchXBRL = new ZalrotroTrnXBRL();
        newBatchXBRL.initBusiness();
        Batch b = newBatchXBRL.addBlankBatch();
        b.setBatchStatus("created");
        b.setBatchPaymentDate(payDate.format(DateTimeFormatter.ISO_DATE));
        b.setBatchPeriodStart(startDate.format(DateTimeFormatter.ISO_DATE));
        b.setBatchPeriodEnd(endDate.format(DateTimeFormatter.ISO_DATE));
        b.setBatchComment("Payroll for the period ended " + endDate.format(displayDateFormatter) + ", paid on " + payDate.format(displayDateFormatter));
        if ((type != null) && (!type.isEmpty())) {
            b.setBatchType(type);
        }
        
        // The identifier the API assigns is read back from the first transaction of the result,
        // and the caller stores it.
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(newBatchXBRL);
        
        if (resultXBRL == null) {
            throw new java.lang.Exception("Error, unable to create batch");
        }
        
        Business resBus = resultXBRL.getBusiness();
        if (resBus == null) {
            throw new java.lang.Exception("Error, unable to create batch");
        }
        
        Transaction resTrn = resBus.getTransaction(0);
        if (resTrn == null) {
            throw new java.lang.Exception("Error, unable to create batch");
        }
        
        String resBI = resTrn.getBatchIdentifier();
        if ((resBI == null) || (resBI.isEmpty())) {
            throw new java.lang.Exception("Error, unable to create batch");
        }
        
        return resBI;
    }
    
    /**
     * Overridable protected hook. Returning null here means batches found or created from this
     * page carry no type.
     */
    protected String getNewBatchType() {
        return null;
    }
    /**
     * Builds the form's document, loads it into a fresh wrapper, and sets the status and the
     * "pay_slip" type on the first transaction. It requires the payment date, the pay slip detail
     * and both period dates. If the form produced no transaction, the wrapper is returned without
     * these steps.
     */
    public ZalrotroTrnXBRL saveTransactionBuildXBRL(String newStatus) throws java.lang.Exception {
        Document saveDoc = buildZalrotroXBRL();

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

        Business b  = gx.getBusiness();
        Transaction saveTransaction = null;
        if (b != null) {
            saveTransaction = b.getTransaction(0);
        }
        
        if (saveTransaction != null) {
            saveTransaction.setTransactionStatus(newStatus);
            saveTransaction.setTransactionType("pay_slip");
            
            // set the batch
            LocalDate payDate = saveTransaction.getTransactionDateAsDate();
            if (payDate == null) {
                throw new java.lang.Exception("Error, cannot save pay slip without transaction date");
            }
            TransactionPaySlipDetail psd = saveTransaction.getTransactionPaySlipDetail();
            if (psd == null) {
                throw new java.lang.Exception("Error, pay slip details missing");
            }
            LocalDate startDate = psd.getTransactionPaySlipStartDateAsDate();
            if (startDate == null) {
                throw new java.lang.Exception("Error, cannot save pay slip without pay period start date");
            }
            LocalDate endDate = psd.getTransactionPaySlipEndDateAsDate();
            if (endDate == null) {
                throw new java.lang.Exception("Error, cannot save pay slip without pay period end date");
            }
            
            
            // Only the first save without a batch looks one up or creates one. The field keeps the
            // result, so later saves stay in that batch even if the dates change.
            if ((batchIdentifier == null) || (batchIdentifier.isEmpty())) {
                batchIdentifier = getOrCreateBatch(payDate, startDate, endDate, getNewBatchType());
            }
            
            if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())) {
                saveTransaction.setBatchIdentifier(batchIdentifier);
            }
            
            /* When we are updating the transaction we need to set the transaction number to perform the update */
            /* otherwise it does the insert and creates a new transaction */
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                saveTransaction.setTransactionNumber(transactionNumber);
            }             
            
        }
        
        return gx;
    }
    
    /**
     * Saves with the given status, reloads the page from the API result while keeping the current
     * batch document, and redisplays. The cache is cleared after displayPageE. The redisplay
     * therefore recalculates only if the key changed, which happens when a new pay slip gets its
     * number, and the next display always recalculates.
     */
    public void saveTransaction(String newStatus) throws java.lang.Exception {
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            // A null API is reported as no file opened, and nothing is built.
            throw new java.lang.Exception("Error, file not opened");
        }
        ZalrotroTrnXBRL gx = saveTransactionBuildXBRL(newStatus);
        
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTransaction(gx);
        if (resultXBRL == null) {
            throw new java.lang.Exception("Error, saved but no result returned");
        }
        
        Document resultDoc = docBuilder.newDocument();
        resultXBRL.appendToElement(resultDoc);
        
        // batchXBRL is the document loaded earlier. A batch created during this save is reflected
        // in batch and batchTransaction only after the page is loaded again.
        loadTransaction(resultXBRL, batchXBRL);
        displayPageE();
        
        lastCounterpartyIdentifier = null; // make sure we recalc totals when redisplayed
        lastTransactionDate = null;
        lastTransactionNumber = null;
    }

    @FXML
    protected void addTransactionLine() {
        try {
            // Adds a blank transaction line. The stack trace is printed before the error is shown.
            paySlipController.addTransactionLine(null);
        } catch(java.lang.Exception e) {
            e.printStackTrace();
            handleError(e);
        }
    }    

    /**
     * Detaches the form from the saved transaction so the next save inserts a copy. The links to
     * the activity statement, TPAR and super contribution are cleared so the copy does not claim
     * them. The line values and batchIdentifier stay, so the copy goes into the same batch.
     */
    public void copyToNewTransactionE() throws java.lang.Exception {
        transaction = null;
        transactionNumber = null;
        paySlipController.setActivityStatementNumber(null);
        paySlipController.setTPARNumber(null);
        paySlipController.setCounterpartySuperContributionIdentifier(null);
        paySlipController.unlinkTransactionElement();
        paySlipController.requestFocus();
    }
    
    @FXML
    protected void copyToNewTransaction() {
        try {
            copyToNewTransactionE();
            handleSuccess("New transaction");
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }    
            
    /**
     * Checks the saved transaction's lines for activity statements that can no longer be changed
     * and passes their numbers to the form, which decides what to delete. An empty set is passed
     * as null. When no transaction is loaded, null is passed as well.
     */
    @FXML
    protected void deleteSelectedTransactionLines() {
        try {
            if (transaction != null) {
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                HashSet ass = new HashSet<String>();

                for(int i = 0;i < transaction.getTransactionLineCount();i++) {
                    TransactionLine tl = transaction.getTransactionLine(i);
                    String asNumber = tl.getActivityStatementNumber();
                    if ((asNumber != null) && (!asNumber.isEmpty())) {
                        ZalrotroTrnXBRL asTrn = null;
                        try {
                            // A failed lookup is treated as a deleted statement, which does not
                            // block the deletion.
                            asTrn = zalrotroAPI.getActivityStatement(asNumber);
                        } catch(java.lang.Exception e) {
                            // if the activity statement is deleted, continue with update
                        }
                        if (asTrn != null) {
                            ActivityStatement as = asTrn.getActivityStatement();
                            if (as != null) {
                                // A statement locks its lines when its status is non-null and is
                                // not one of created, list, prefill or prelodge in progress or
                                // complete. A null status does not lock.
                                String status = as.getSBRDocumentStatus();
                                // activity statements that are not set to one of these statuses cannot be changed
                                if ((status != null) && ((!status.equals("created"))
                                        && (!status.equals("list_complete")) && (!status.equals("list_in_progress"))
                                        && (!status.equals("prefill_complete")) && (!status.equals("prefill_in_progress"))
                                        && (!status.equals("prelodge_complete")) && (!status.equals("prelodge_in_progress")))) {
                                    // This statement cannot be changed
                                    ass.add(asNumber);                                    
                                }
                            }
                        }                    
                    }
                }
                if (ass.size() == 0) {
                    paySlipController.deleteSelectedTransactionLines(null);
                } else {
                    paySlipController.deleteSelectedTransactionLines(ass);
                }
            } else {
                paySlipController.deleteSelectedTransactionLines(null);
            }
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }    
    
    /**
     * Starts a new pay slip in the same batch. The transaction number is dropped from the
     * parameters and the page is reloaded with no transaction. The parameter map must exist here.
     */
    @FXML
    public void clearTransaction() {
        try {
            
            params.remove("transactionNumber");
            
            loadTransaction(null, batchXBRL);
            displayPageE();

            handleSuccess("New transaction");
            
            // Cleared after displayPageE, so the next display recalculates for whatever employee
            // and date are entered.
            lastCounterpartyIdentifier = null; // make sure we recalc totals when redisplayed
            lastTransactionDate = null;
            lastTransactionNumber = null;
        } catch(java.lang.Exception e) {
            handleError(e);
        }        
    }
        
    
    /**
     * Uses the saved transaction's lines. With a status change, any line on a locked activity
     * statement returns true at once, whatever was edited. Otherwise the locked statement numbers
     * go to the form's basChanged, which decides whether edits touch them. With no transaction or
     * no API it returns false.
     */
    protected boolean lodgedActivityStatementIsChanged(boolean statusChange) {
        if (transaction == null) return false;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) return false;

        HashSet ass = new HashSet<>();
        for(int i = 0;i < transaction.getTransactionLineCount();i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String asNumber = tl.getActivityStatementNumber();
            if ((asNumber != null) && (!asNumber.isEmpty())) {
                ZalrotroTrnXBRL asTrn = null;
                try {
                    // A failed lookup counts as a deleted statement and does not lock the line.
                    asTrn = zalrotroAPI.getActivityStatement(asNumber);
                } catch(java.lang.Exception e) {
                    // if the activity statement is deleted, continue with update
                }
                if (asTrn != null) {
                    ActivityStatement as = asTrn.getActivityStatement();
                    if (as != null) {                        
                        String status = as.getSBRDocumentStatus();
                        // activity statements that are not set to one of these statuses cannot be changed
                        if ((status != null) && ((!status.equals("created"))
                                && (!status.equals("list_complete")) && (!status.equals("list_in_progress"))
                                && (!status.equals("prefill_complete")) && (!status.equals("prefill_in_progress"))
                                && (!status.equals("prelodge_complete")) && (!status.equals("prelodge_in_progress")))) {
                            // This statement cannot be changed
                            if (statusChange) {
                                return true;
                            } else {
                                ass.add(asNumber);                                    
                            }
                        }
                    }
                }                    
            }
        }
        
        return paySlipController.basChanged(ass);
    }
    
    /**
     * Unlike the activity statement check, no status is looked up. With a status change, any line
     * carrying a TPAR number blocks the save. Otherwise the decision is left to the form's
     * tparChanged.
     */
    protected boolean anyTPARIsChanged(boolean statusChange) {
        if (transaction == null) return false;
        
        for(int i = 0;i < transaction.getTransactionLineCount();i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String tparNumber = tl.getCounterpartyTPARNumber();
            if ((tparNumber != null) && (!tparNumber.isEmpty())) {
                if (statusChange) {
                    return true; // we can't check they went to Tax Office, if it changes status then abort
                }
            }
        }
        return paySlipController.tparChanged();
    }
    
    /**
     * Same pattern as anyTPARIsChanged, using the super contribution identifier on each line and
     * the form's superContributionChanged.
     */
    protected boolean anySuperContributionIsChanged(boolean statusChange) {
        if (transaction == null) return false;

        for(int i = 0;i < transaction.getTransactionLineCount();i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String cscIdentifier = tl.getCounterpartySuperContributionIdentifier();
            if ((cscIdentifier != null) && (!cscIdentifier.isEmpty())) {
                if (statusChange) {
                    return true; // we can't check they went to Super Fund, if it changes status then abort
                }
            }
        }

        return paySlipController.superContributionChanged();
    }
        
    
    /**
     * Checks up to two batches: the saved transaction's own batch, then the page's batchIdentifier
     * if it differs. A batch locks when its status is non-null and neither created nor amended.
     * For example, a transaction in a created batch viewed from a page whose batch has any other
     * status is locked. Lookup failures count as a deleted batch.
     */
    protected boolean transactionBatchIsLocked() {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) return false;
        
        String trBi = null;
        if (transaction != null) {
            Batch b = transaction.getBatch();
            if (b != null) {
                trBi = b.getBatchIdentifier();
                if ((trBi != null) && (!trBi.isEmpty())) {
                    
                    Transaction bt = null;
                    try {
                        bt = zalrotroAPI.getBatchTransaction(trBi);
                    } catch(java.lang.Exception e) {
                        // if the batch is deleted, continue with update
                    }
                    if (bt != null) {
                        String status = bt.getBatchStatus();
                        if ((status != null) && (!status.equals("created")) && (!status.equals("amended"))) {
                            return true;
                        }
                    }
                }
            }
        }
        
        // Comparing with trBi avoids fetching the same batch twice when the page batch is also the
        // transaction's batch.
        if ((batchIdentifier != null) && (!batchIdentifier.isEmpty()) && (!batchIdentifier.equals(trBi))) {

            Transaction bt = null;
            try {
                bt = zalrotroAPI.getBatchTransaction(batchIdentifier);
            } catch(java.lang.Exception e) {
                // if the batch is deleted, continue with update
            }
            if (bt != null) {
                String status = bt.getBatchStatus();
                if ((status != null) && (!status.equals("created")) && (!status.equals("amended"))) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Checks the employee, the payment date, the period end and the period start in that order,
     * then the four lock checks. A status change is any change of a saved transaction's status, or
     * a saved transaction with no status being posted. A new pay slip never counts as a status
     * change.
     */
    protected void validateTransactionE(String newPostingStatus) throws java.lang.Exception {
        String ci = paySlipController.getCounterpartyIdentifier();
        if ((ci == null) || (ci.isEmpty())) {
            throw new java.lang.Exception("Error, the pay slip needs a counterparty (employee) selected");
        }
        
        LocalDate transactionDate = paySlipController.getTransactionLocalDate();
        if (transactionDate == null) {
            throw new java.lang.Exception("Error, the pay slip needs a transaction date");
        }
        
        LocalDate endDate = paySlipController.getPaySlipEndDate();
        if (endDate == null) {
             throw new java.lang.Exception("Error, the pay slip needs a Pay period end date");
        }
        
        LocalDate startDate = paySlipController.getPaySlipStartDate();
        if (startDate == null) {
             throw new java.lang.Exception("Error, the pay slip needs a Pay period start date");
        }
        
        boolean statusChange = false;
        if (transaction != null) {
            String status = transaction.getTransactionStatus();
            // For example, a posted pay slip being cancelled compares "posted" with "cancelled",
            // so statusChange becomes true. Saving that same pay slip as posted again leaves
            // statusChange false.
            if (((status == null) && ("posted".equals(newPostingStatus))) || ((status != null) && (!status.equals(newPostingStatus)))) {
                statusChange = true;
            }
        }

        
        
        
        // The checks run in this order, and the first failing one sets the error message.
        if (lodgedActivityStatementIsChanged(statusChange)) {
            throw new java.lang.Exception("Error, this transaction is on a lodged Activity Statement and cannot be changed");
        }
        
        if (anySuperContributionIsChanged(statusChange)) {
            throw new java.lang.Exception("Error, this transaction is on a lodged Superannuation contribution and cannot be changed");
        }
        
        if (anyTPARIsChanged(statusChange)) {
            throw new java.lang.Exception("Error, this transaction is on a lodged Taxable Payment Annual Report (TPAR) and cannot be changed");
        }
        
        if (transactionBatchIsLocked()) {
            throw new java.lang.Exception("Error, this transaction is on a locked Batch and cannot be changed");
        }
        
    }    
    
    /**
     * Same flow as saving, but with the status "cancelled". The year-to-date totals count only
     * posted pay slips, so a cancelled one drops out of later totals.
     */
    @FXML
    protected void cancelTransaction() {
        try {
            validateTransactionE("cancelled");
            saveTransaction("cancelled");        
            handleSuccess("Cancelled");
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }    

    
    /**
     * Requires a saved transaction. The file name is built from a prefix chosen by transaction
     * type plus the business preferred name with ". ", spaces and dots turned into underscores.
     * The API writes the PDF to that file, and it is then opened on the desktop.
     */
    @FXML
    protected void pdfTransaction() {
        try {
            if (transactionXBRL == null) {
                throw new java.lang.Exception("Error, save transaction first");
            }
            
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new java.lang.Exception("Error, unable to get transaction");
            }
            
            String tt = transaction.getTransactionType();
            if (tt == null) {
                throw new java.lang.Exception("Error, unable to get transaction type");
            }
            String reportName = business.getBusinessPreferredName();

            switch (tt) {
                case "sales_invoice":
                    reportName = "Tax_Invoice_";
                    break;
		case "sales_credit":
                    reportName = "Credit_Note_";
                    break;
		case "cash_received":
                    reportName = "Cash_Received_from_";
                    break;

		case "purchase_invoice":
                    reportName = "Purchase_Invoice_from_";
                    break;
		case "purchase_credit":
                    reportName = "Purchase_Credit_from_";
                    break;
		case "cash_payment":
                    reportName = "Cash_Payment_from_";
                    break;

		case "general_journal":
                    reportName = "General_Journal_";
                    break;
		case "reconciliation":
                    reportName = "Reconciliation_Balance_";
                    break;
		case "pay_slip":
                    reportName = "Pay_slip_";
                    break;
            }

            // For example, a pay slip for a business named "Alpha. Beta Gamma." gives
            // "Pay_slip_Alpha_Beta_Gamma_" after the three replacements.
            reportName += business.getBusinessPreferredName().replace(". ", "_").replace(" ", "_").replace(".", "_").trim();
            
            File file = sceneController.writeOpenPdfFile(reportName);

            zalrotroAPI.getTransactionPDF(transaction, file);
            
            this.sceneController.desktopOpen(file);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }
   

    /**
     * Callback from the form through ErrorDisplay, so form errors use this page's error display.
     */
    @Override
    public void displayError(String message) {
        handleError(message);
    }

    
    /**
     * Default report prefix used by the three goto methods that take no arguments.
     */
    protected String getFXMLPrefix() {
        return "IncomeAndExpenditure";
    }

    /**
     * Builds a new map copying the report filter keys from the current parameters. A key missing
     * from the current map is copied as a null value. The current transaction number is added and
     * the page for the given prefix is opened.
     */
    public void gotoIncomeAndExpenditure(String fxmlPrefix) {
        
        try {
            HashMap<String, String> params = new HashMap<>();
            
            if (this.params != null) {
                params.put("fromDate", this.params.get("fromDate"));
                params.put("toDate", this.params.get("toDate"));
                params.put("counterpartyIdentifier", this.params.get("counterpartyIdentifier"));
                params.put("filterProvisionIdentifier", this.params.get("filterProvisionIdentifier"));
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
                params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
                params.put("searchText", this.params.get("searchText"));
                params.put("accountType", this.params.get("accountType"));
            }
            
            String transactionNumber = this.transactionNumber;
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
                        
            sceneController.displayPage(fxmlPrefix + ".fxml", params);
            
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }    

    /**
     * Copies the same filters except accountType, then picks the page suffix from the accountType
     * field. It throws when the account is not one of the three inventory-related types.
     */
    public void gotoAccountTypeReport(String fxmlPrefix) {
        
        try {
            HashMap<String, String> params = new HashMap<>();
            
            if (this.params != null) {
                params.put("fromDate", this.params.get("fromDate"));
                params.put("toDate", this.params.get("toDate"));
                params.put("counterpartyIdentifier", this.params.get("counterpartyIdentifier"));
                params.put("filterProvisionIdentifier", this.params.get("filterProvisionIdentifier"));
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
                params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
                params.put("searchText", this.params.get("searchText"));
            }
            
            String transactionNumber = this.transactionNumber;
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
                        
            if ((accountType != null) && (accountType.equals("cogs"))) {
                sceneController.displayPage(fxmlPrefix + "CostOfGoodsSold.fxml", params);
                
            } else if ((accountType != null) && (accountType.equals("salesofinventory"))) {
                sceneController.displayPage(fxmlPrefix + "GoodsSold.fxml", params);
                
            } else if ((accountType != null) && (accountType.equals("inventory"))) {
                sceneController.displayPage(fxmlPrefix + "Inventory.fxml", params);
                
            } else {
                throw new java.lang.Exception("Error, account type not set. Account not a cost of goods sold/inventory account");
            }
                       
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }    
    
    /**
     * Needs an account or a provision identifier from the current parameters, and the account
     * takes priority. The provision filter is carried only with an account, and the account filter
     * only with a provision, so each detail page gets the filter for the other dimension.
     */
    public void gotoIncomeAndExpenditureAccountDetail(String fxmlPrefix) {
        
        try {
            
            String accountIdentifier = this.params.get("accountIdentifier");
            String provisionIdentifier = this.params.get("provisionIdentifier");
            if (((accountIdentifier == null) || (accountIdentifier.isEmpty()))&&((provisionIdentifier == null) || (provisionIdentifier.isEmpty()))) {
                throw new java.lang.Exception("Error, account identifier or provision identifier is required");
            }
            
            HashMap<String, String> params = new HashMap<>();
            
            if (this.params != null) {
                params.put("fromDate", this.params.get("fromDate"));
                params.put("toDate", this.params.get("toDate"));
                params.put("counterpartyIdentifier", this.params.get("counterpartyIdentifier"));

                if ((accountIdentifier != null) && (!accountIdentifier.isEmpty())) {
                    params.put("accountIdentifier", accountIdentifier);
                    params.put("filterProvisionIdentifier", this.params.get("filterProvisionIdentifier"));
                }
                
                if ((provisionIdentifier != null) && (!provisionIdentifier.isEmpty())) {
                    params.put("provisionIdentifier", provisionIdentifier);
                    params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
                }
                
                params.put("searchText", this.params.get("searchText"));
            }
            String transactionNumber = this.transactionNumber;
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
                        
            if ((accountIdentifier != null) && (!accountIdentifier.isEmpty())) {
                sceneController.displayPage(fxmlPrefix + "AccountDetail.fxml", params);
            } else if ((provisionIdentifier != null) && (!provisionIdentifier.isEmpty())) {
                sceneController.displayPage(fxmlPrefix + "ProvisionDetail.fxml", params);
            }
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }    
    
    // Income and Expenditure
    
    public void gotoIncomeAndExpenditure() {
        // The three methods in each group below open the same three page kinds for one fixed
        // report prefix.
        gotoIncomeAndExpenditure(getFXMLPrefix());
    }
    
    public void gotoAccountTypeReport() {
        gotoAccountTypeReport(getFXMLPrefix());
    }
    
    public void gotoIncomeAndExpenditureAccountDetail() {
        gotoIncomeAndExpenditureAccountDetail(getFXMLPrefix());
    }
    
    // Profit and Loss
    
    public void gotoProfitAndLoss() {
        // Profit and loss versions of the report navigation.
        gotoIncomeAndExpenditure("ProfitAndLoss");
    }
    
    public void gotoProfitAndLossAccountTypeReport() {
        gotoAccountTypeReport("ProfitAndLoss");
    }
    
    public void gotoProfitAndLossAccountDetail() {
        gotoIncomeAndExpenditureAccountDetail("ProfitAndLoss");
    }
        
    // Payroll Summary
    
    public void gotoPayrollSummary() {
        // Payroll summary versions of the report navigation.
        gotoIncomeAndExpenditure("PayrollSummary");
    }
    
    public void gotoPayrollSummaryAccountTypeReport() {
        gotoAccountTypeReport("PayrollSummary");
    }
    
    public void gotoPayrollSummaryAccountDetail() {
        gotoIncomeAndExpenditureAccountDetail("PayrollSummary");
    }
            
    // Balance Sheet
    
    public void gotoBalanceSheet() {
        // Balance sheet versions of the report navigation.
        gotoIncomeAndExpenditure("BalanceSheet");
    }
    
    public void gotoBalanceSheetAccountTypeReport() {
        gotoAccountTypeReport("BalanceSheet");
    }
    
    public void gotoBalanceSheetAccountDetail() {
        gotoIncomeAndExpenditureAccountDetail("BalanceSheet");
    }
            

    @FXML
    public void gotoActivityStatementList() {

        try {
            // Passes the current parameters unchanged to the activity statement list.
            sceneController.displayPage("ActivityStatementList.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoActivityStatementTransactions() {
        
        try {
            sceneController.displayPage("TransactionsLineTableActivityStatement.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }
    

    /**
     * Opens the single pay slip editor for the saved transaction. The STP2 layout is chosen unless
     * the batch record is found and its type is not exactly "STP2". For example, a batch with an
     * empty type opens the plain page, while a transaction with no batch identifier opens the STP2
     * page.
     */
    @FXML
    protected void gotoPaySlipEdit() {
        try {
            if (transaction == null) {
                throw new java.lang.Exception("Error, transaction not saved you need to save first before going to the email page");
            }
            
            HashMap<String, String> params = new HashMap<>();

            boolean stp2batch = true;
            
            String batchIdentifier = transaction.getBatchIdentifier();
            if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())) {
                params.put("batchIdentifier", batchIdentifier);

                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
                // The batch document returned here is used directly. When the batch transaction is
                // not found, the STP2 default stays.
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
                if (bt != null) {
                    String type = bt.getBatchType();
                    if ((type == null) || (type.isEmpty()) || (!type.equals("STP2"))) {
                        stp2batch = false;
                    }
                }                
            }
        
            String transactionNumber = transaction.getTransactionNumber();
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
            
            if (stp2batch) {
                sceneController.displayPage("TransactionEditPaySlipSTP2.fxml", params);
            } else {
                sceneController.displayPage("TransactionEditPaySlip.fxml", params);
            }
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    /**
     * Same choice as gotoPaySlipEdit, but it opens the batch pay slip editor variants.
     */
    @FXML
    protected void gotoBatchPaySlipEdit() {
        try {
            if (transaction == null) {
                throw new java.lang.Exception("Error, transaction not saved you need to save first before going to the email page");
            }
            
            HashMap<String, String> params = new HashMap<>();

            boolean stp2batch = true;
            
            String batchIdentifier = transaction.getBatchIdentifier();
            if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())) {
                params.put("batchIdentifier", batchIdentifier);

                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
                if (bt != null) {
                    String type = bt.getBatchType();
                    if ((type == null) || (type.isEmpty()) || (!type.equals("STP2"))) {
                        stp2batch = false;
                    }
                }                
            }
        
            String transactionNumber = transaction.getTransactionNumber();
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
            
            if (stp2batch) {
                sceneController.displayPage("BatchPaySlipEditSTP2.fxml", params);
            } else {
                sceneController.displayPage("BatchPaySlipEdit.fxml", params);
            }
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    /**
     * Always opens the STP2 email page, passing whichever of the batch identifier and transaction
     * number the saved transaction has.
     */
    @FXML
    protected void gotoPaySlipEmail() {
        try {
            if (transaction == null) {
                throw new java.lang.Exception("Error, transaction not saved you need to save first before going to the email page");
            }
            
            HashMap<String, String> params = new HashMap<>();

            String batchIdentifier = transaction.getBatchIdentifier();
            if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())) {
                params.put("batchIdentifier", batchIdentifier);
            }
        
            String transactionNumber = transaction.getTransactionNumber();
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
            
            sceneController.displayPage("TransactionEmailPaySlipSTP2.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    /**
     * Same as gotoPaySlipEmail, but it opens the batch email page.
     */
    @FXML
    protected void gotoBatchPaySlipEmail() {
        try {
            if (transaction == null) {
                throw new java.lang.Exception("Error, transaction not saved you need to save first before going to the email page");
            }
            
            HashMap<String, String> params = new HashMap<>();

            String batchIdentifier = transaction.getBatchIdentifier();
            if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())) {
                params.put("batchIdentifier", batchIdentifier);
            }
        
            String transactionNumber = transaction.getTransactionNumber();
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
            
            sceneController.displayPage("BatchPaySlipEmailSTP2.fxml", params);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Fills the recipient from the counterparty's email, greets by the counterparty's name or
     * "Employee", prefixes the subject with the business trading name or legal name, and takes the
     * sender and signature from the outgoing mail profile. Lookup failures are reported but do not
     * stop the remaining fields from being filled.
     */
    protected void setupEmail(Transaction transaction) {
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        String addressee = "Employee";
        
        // The recipient and sender are cleared first, so a transaction whose counterparty or
        // profile is missing does not keep the previous address.
        email_to.setText(null);
        try {
            if (transaction != null) {
                String ci = transaction.getCounterpartyIdentifier();
                if (ci != null) {
                    Transaction ct = zalrotroAPI.getCounterpartyTransaction(ci);
                    if (ct != null) {
                        Counterparty c = ct.getCounterparty();
                        if (c != null) {
                            String email = c.getCounterpartyEmailAddress();
                            email_to.setText(email);

                            addressee = c.getAnyCounterpartyName();
                            if ((addressee == null) || (addressee.isEmpty())) {
                                addressee = "Employee";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            handleError(e);
        }

        String message = "Dear " + addressee + ",\nPlease find attached a copy of your pay slip.";
        String subject = "Pay slip";
        
        BusinessMasterFile bmf = null;
        try {
            bmf = zalrotroAPI.getBusinessMasterFile();
        } catch(java.lang.Exception e) {
            // A master file failure is only printed, and the subject stays as the plain "Pay
            // slip".
            e.printStackTrace();
        }
        if (bmf != null) {
            String name = bmf.getBusinessTradingName();
            if ((name == null) || (name.isEmpty())) {
                name = bmf.getBusinessLegalName();
            }
            subject = name + " - " + subject;
        }

        email_message.setZalrotroElementValue(message);
        email_subject.setZalrotroElementValue(subject);
        
        email_from.setZalrotroElementValue(null);
        
        try {
            // The signature, when present, is added on a new line after the message, replacing the
            // message set above.
            Profile p = this.sceneController.getOutgoingMailServer();
            if (p != null) {
                OutgoingMailServer oms = p.getOutgoingMailServer();
                if (oms != null) {
                    email_from.setZalrotroElementValue(oms.getOutgoingMailFromEmailAddress());
                    String sig = oms.getOutgoingMailSignature();
                    if ((sig != null) && (!sig.isEmpty())) {
                        email_message.setZalrotroElementValue(message + "\n" + sig);
                    }
                }
            }
            
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Requires the recipient, sender, subject and a loaded transaction, but the message may be
     * empty. The API creates the PDF without a target file, and it is attached under a name made
     * from the transaction date. The sender address is passed twice to sendEmailFile.
     */
    @FXML
    protected void sendEmail() {
        try {
            String to = email_to.getZalrotroElementValue();
            if ((to == null) || (to.isEmpty())) {
                throw new java.lang.Exception("Error, to email is required");
            }
            
            String from = email_from.getZalrotroElementValue();
            if ((from == null) || (from.isEmpty())) {
                throw new java.lang.Exception("Error, from email is required");
            }
            
            String subject = email_subject.getZalrotroElementValue();
            if ((subject == null) || (subject.isEmpty())) {
                throw new java.lang.Exception("Error, email subject is required");
            }
            
            String message = email_message.getZalrotroElementValue();
            
            if (transaction == null) {
                throw new java.lang.Exception("Error, transaction is not set");
            }
            
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

            File file = zalrotroAPI.getTransactionPDF(transaction, null);
            if (file == null) {
                throw new java.lang.Exception("Error, transaction pdf file counld not be created");
            }
            String filename = "Pay_slip_" + transaction.getTransactionDate() + ".pdf";
            this.sceneController.sendEmailFile(to, from, from, subject, message, file, filename);
            handleSuccess("Email sent");
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

}
