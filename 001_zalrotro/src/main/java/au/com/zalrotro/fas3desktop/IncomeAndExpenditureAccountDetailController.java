/*
 * Controller for a screen that lists the transaction lines of one account, filtered by date range,
 * counterparty, provision and search text, and lets the user total, export and bulk-edit them.
 * loadPage resolves the account from the params, sets the sign multiplier and loads the lookup
 * lists. displayPageE fills the filters and dates and then calls updateReport, which fetches lines
 * on a background thread and posts them through Platform.runLater into an observable list that is
 * wrapped by filtered and sorted lists bound to the table. Selections are kept as
 * "transactionNumber,lineNumber" keys in selectedRows so they survive reloads.
 * applySelectedOptions copies the selected transactions, validates each line against statement,
 * TPAR, super contribution and batch locks, applies the bulk values and saves everything in one
 * call.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * This is an account detail (income and expenditure transactions list) report screen.
 */
public class IncomeAndExpenditureAccountDetailController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

    /**
     * Set to the identity's full name in displayPageE.
     */
    @FXML
    protected Hyperlink usersName;
    /**
     * Shows the business preferred name, or a notice when loadPage found no business.
     */
    @FXML
    protected Hyperlink businessName;
    /**
     * Its items are sortedList. initialize switches it to multiple selection and attaches a
     * listener that keeps selectedRows and the selected totals in step. A double-click on a row
     * opens that row's transaction editor.
     */
    @FXML
    protected TableView<Transaction.TransactionTransactionLine> incomeAndExpenditure;
    /**
     * Cells format the LocalDate with displayDateFormatter. This is the primary sort key, and its
     * header text is reused as the PDF and CSV heading.
     */
    @FXML
    protected TableColumn dateColumn;
    /**
     * The cell ignores its bound value and looks up the legal name for the row's counterparty
     * identifier in counterpartyXBRL. It is the secondary sort key after date.
     */
    @FXML
    protected TableColumn counterpartyNameColumn;
    /**
     * Only the header text of this column is read here, for the PDF and CSV headings; its cells
     * keep the default rendering.
     */
    @FXML
    protected TableColumn detailCommentColumn;
    /**
     * Cells show the provision name found through the row's provision identifier, or blank when
     * the provision is unknown.
     */
    @FXML
    protected TableColumn provisionNameColumn;
    /**
     * Cells show the provision amount, sign-adjusted by multiplier and formatted with
     * amountFormat.
     */
    @FXML
    protected TableColumn provisionAmountColumn;
    /**
     * Cells show the net amount, sign-adjusted by multiplier and formatted with amountFormat.
     */
    @FXML
    protected TableColumn netAmountColumn;
    /**
     * Cells show multiplier times the quantity through plain string concatenation, not through
     * quantityFormat. For example, 3.0 shows as "-3.0" when multiplier is -1.
     */
    @FXML
    protected TableColumn quantityColumn;
    /**
     * Cells show the gross amount, sign-adjusted by multiplier and formatted with amountFormat.
     */
    @FXML
    protected TableColumn amountColumn;

    /**
     * Optional in the layout; every use checks for null, and getFromDate returns null when it is
     * absent.
     */
    @FXML
    protected ZalrotroLabelDate filterFromDate;
    /**
     * Required. Its disabled state also works as the busy flag for updateReportNonUser, which
     * refuses to start a second load while it is disabled.
     */
    @FXML
    protected ZalrotroLabelDate filterToDate;

    /**
     * Read only by searchForText to decide its result. applySelectedOptions declares a local
     * variable of the same name and does not use this field.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    /** Default date (time) formatting pattern, DD MMM YYYY */
    protected String pattern = "dd MMM yyyy";

    /** Default csv date (time) formatting pattern, YYYY-MM-DD */
    protected String csvpattern = "yyyy-MM-dd";

    /** Display date (time) formatter. */
    protected DateTimeFormatter displayDateFormatter;

    /** CSV date (time) formatter. */
    protected DateTimeFormatter csvDateFormatter;

    /** Business. */
    protected Business business;

    /** Amount format */
    protected DecimalFormat amountFormat;

    /** Quantity format */
    protected DecimalFormat quantityFormat;

    /** CSV amount format */
    protected DecimalFormat csvAmountFormat;

    /** List of counterparties transactions */
    protected ZalrotroTrnXBRL counterpartyXBRL;

    /** List of provision transactions */
    protected ZalrotroTrnXBRL provisionXBRL;

    /** List of account transactions */
    protected ZalrotroTrnXBRL accountXBRL;

    /** List of counterparty transactions */
    protected List<Transaction> counterpartyList;

    /** List of provision transactions */
    protected List<Transaction> provisionList;

    /** List of account transactions */
    protected List<Transaction> accountList;

    /** Filter by a specific counterparty option (null for all counterparties). */
    @FXML
    protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;

    /** Filter by a specific provision option (null for all provision). */
    @FXML
    protected ZalrotroLabelComboAutocomplete filterProvisionIdentifier;

    /** Last used search text */
    protected String lastSearchTextStr;

    /** Last used from date */
    protected LocalDate lastFromDate;

    /** Last used to date */
    protected LocalDate lastToDate;

    /** Last used couterparty */
    protected String lastCounterpartyIdentifier;

    /** Last used provision */
    protected String lastProvisionIdentifier;

    /** The list of results for the income and expenditure report. */
    protected ObservableList<Transaction.TransactionTransactionLine> transactionLineObservableList = null;

    /**
     * Its predicate passes every line, so it holds every loaded line. Totals, exports and
     * selection syncing iterate this list rather than sortedList, so they follow load order, not
     * the table's sort order.
     */
    protected FilteredList<Transaction.TransactionTransactionLine> filteredItems = null;
    /**
     * Its comparator is bound to the table's comparator in initialize, so clicking a column header
     * reorders this list and the table shows it directly.
     */
    protected SortedList<Transaction.TransactionTransactionLine> sortedList = null;

    /** The document builder used to copy transactions. */
    protected DocumentBuilder dBuilder;

    /** The total amount label */
    @FXML
    protected javafx.scene.control.Label total_label;

    /** Sign applied to displayed amounts (-1 for income, equity and liability accounts, 1 otherwise) */
    protected int multiplier = -1;

    /** The account associated with this transaction list. */
    protected Account account;

    /** Selected rows */
    protected HashSet<String> selectedRows = new HashSet<String>();

    /* Bulk selector controls */

    /** Counterparty identifier to apply */
    @FXML
    protected ZalrotroLabelComboAutocomplete bulkCounterpartyIdentifier;

    /** Account identifier to apply */
    @FXML
    protected ZalrotroLabelComboAutocomplete bulkAccountIdentifier;

    /** Provision identifier to apply */
    @FXML
    protected ZalrotroLabelComboAutocomplete bulkProvisionIdentifier;

    /** Whether or not to recalculate all the provision amounts */
    @FXML
    protected ZalrotroLabelBlankNoYesCombo calculateProvisionAmounts;

    /** The account name label */
    @FXML
    protected javafx.scene.control.Label accountNameLink;
    /** The prefix for the account type link (possibly empty) */
    @FXML
    protected javafx.scene.control.Label accountTypePrefix;
    /** The link to the account type report (possibly invisible) */
    @FXML
    protected Hyperlink accountTypeLink;
    /** The prefix for the transaction edit link (possibly empty) */
    @FXML
    protected javafx.scene.control.Label transactionEditPrefix;
    /** The link to the transaction to be edited if set (possibly invisible) */
    @FXML
    protected Hyperlink transactionEditLink;

    /**
     * Written by loadReport on the background thread and read by displayReport on the FX thread.
     * The handoff is ordered by the Platform.runLater call that follows the load.
     */
    protected List<Transaction.TransactionTransactionLine> reportTransactionLines;

    /**
     * Builds the display formats once per controller. amountFormat shows 1234.5 as "$1,234.50" and
     * -1234.5 as "-$1,234.50". quantityFormat shows 1000 as "1,000" and 2.5 as "2.5", with up to
     * six decimals. Both round half up.
     */
    public IncomeAndExpenditureAccountDetailController() {

        amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);

        quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);

        // The pattern gives a two-digit day, the abbreviated month name for the default locale,
        // and a four-digit year. It is used by the date cells and the PDF rows.
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
    }

    /**
     * Sets the sort order of the table.
     */
    protected void setupIncomeAndExpenditureTableSortOrder() {
        // Both columns are null-checked because a layout may omit them. setAll replaces any
        // earlier order, so calling this method twice does not stack sort keys.
        if (counterpartyNameColumn != null && dateColumn != null) {
            incomeAndExpenditure.getSortOrder().setAll(dateColumn, counterpartyNameColumn);
        } else if (dateColumn!= null) {
            incomeAndExpenditure.getSortOrder().setAll(dateColumn);
        }
    }

    /**
     * Sets up the row factory (double click to edit) and the sort order.
     */
    public void setupIncomeAndExpenditureTable() {
        // Each created row gets its own click handler. Single clicks fall through to normal
        // selection, and only a double click on a filled row opens the editor through gotoEdit.
        incomeAndExpenditure.setRowFactory(tv -> {
            TableRow<Transaction.TransactionTransactionLine> row = new TableRow<Transaction.TransactionTransactionLine>() {
            };
            row.setOnMouseClicked(event -> {
                if (event.getClickCount()==2 && !row.isEmpty()) {
                    Transaction.TransactionTransactionLine reportItem = row.getItem();
                    if (reportItem != null) {
                        Transaction t = reportItem.getTransaction();
                        if (t != null) {
                            gotoEdit(t);
                        }
                    }
                }
            });
            return row;
        });
        // initialize calls the sort order setup again right after this; since setAll replaces the
        // list, the repeat changes nothing.
        setupIncomeAndExpenditureTableSortOrder();
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            // No params are passed, so the menu page starts without any of this screen's filters.
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Returns true if the transaction line is on a lodged activity statement and the change would affect it
     */
    protected boolean lodgedActivityStatementIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception {

        // Returns true only when the line's activity statement is lodged or being lodged and the
        // proposed change touches the amount, the provision amount or the provision's gross BAS
        // classification. Each earlier exit treats the line as free to change.
        if (ttl == null) {
            return false;
        }

        /*
         * If the activity statement number is not set, then obviously the activity statement is not lodged.
         */
        String asn = ttl.getActivityStatementNumber();
        if (asn == null || asn.isEmpty()) {
            return false;
        }

        /*
         * Load the Activity statement that is linked to this transaction and get the lodgement status
         */
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // If the statement number does not resolve to a loadable statement, the line is treated as
        // not lodged.
        ZalrotroTrnXBRL asg = zalrotroAPI.getActivityStatement(asn);
        if (asg == null) {
            return false;
        }
        ActivityStatement as = asg.getActivityStatement();
        if (as == null) {
            return false;
        }

        /*
         * If SBR status is not either lodge_complete or lodge_in_progress then the activity statement is not lodged and
         * we can save it.
         */
        String status = as.getSBRDocumentStatus();

        // Only these two status values block changes; a null status or any other value counts as
        // unlodged.
        if (status == null || (! (status.equals("lodge_complete") || status.equals("lodge_in_progress")))) {
            return false;
        }

        // For a line with no provision, the only test is whether the new provision carries a real
        // gross BAS classification (not blank and not "NA"). Amount changes are not examined in
        // this branch, so changing the amount of a provision-less line passes.
        String ttlProvisionIdentifier = ttl.getProvisionIdentifier();
        if (ttlProvisionIdentifier == null || ttlProvisionIdentifier.isEmpty()) {
            if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
                /*
                 * The line had no provision, so it is only changed if the new provision is on the BAS
                 */
                Transaction pt = zalrotroAPI.getProvisionTransaction(provisionIdentifier);
                String basc = pt.getProvisionGrossBASClassification();
                if (basc != null && !basc.isEmpty() && !basc.equals("NA")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /*
         * The amount and the provision amount are not allowed to be changed while this is on the lodged activity
         * statement. Zero and null are treated as equal.
         */
        Double ta = ttl.getAmount();
        // && binds tighter than ||, so the test has three alternatives: the amount was cleared,
        // the amount was newly set, or both are set and differ. For example, old 0.0 and new null
        // is unchanged, old 100.0 and new 100.0 is unchanged, and old 100.0 and new 99.99 is
        // changed. Double.equals is an exact match with no tolerance.
        if (
                (amount == null || amount.equals(0.0)) &&           // the new amount is zero or null
                (ta != null && !ta.equals(0.0)) ||                  // and the old amount is neither zero nor null
                (amount != null && !amount.equals(0.0)) &&          // the new amount is neither zero nor null
                (ta == null || ta.equals(0.0)) ||                  // and the old amount is either zero or null
                (
                (ta != null && amount != null) &&                    // neither are null
                !ta.equals(amount)                                      // and they are not equal to each other
                )
            ) {
            return true;
        }
        // Same three-way test applied to the provision amount. Zero and null count as equal; any
        // other difference, however small, blocks the change.
        Double tpa = ttl.getProvisionAmount();
        if (
                (provisionAmount == null || provisionAmount.equals(0.0)) &&         // provision amount is zero or null
                (tpa != null && !tpa.equals(0.0)) ||                                // and the original provision amount is not zero or null
                (provisionAmount != null && !provisionAmount.equals(0.0)) &&        // provision amount is not zero or null
                (tpa == null || tpa.equals(0.0)) ||                                 // and the original provision amount is zero or null
                (
                (tpa != null && provisionAmount != null) &&                         // we know that the provision amount and original provision amount are not null
                !tpa.equals(provisionAmount)                                            // and the provision amount is not equal to the original provision amount
                )
            ) {
            return true;
        }

        /*
         * If the provision identifier is not set or not changed, the line is unchanged
         */
        if (provisionIdentifier == null || provisionIdentifier.isEmpty() || ttlProvisionIdentifier.equals(provisionIdentifier)) {
            return false;
        }

        /*
         * Load the provision transaction (we checked previously that the id was set and not blank)
         */
        Transaction ttlpt = zalrotroAPI.getProvisionTransaction(ttlProvisionIdentifier);

        // Getting here requires both the old and new provision identifiers to be set and
        // different, so both provision transactions are looked up.
        String ttlbasc = ttlpt.getProvisionGrossBASClassification();

        Transaction pt = zalrotroAPI.getProvisionTransaction(provisionIdentifier);

        String ptbasc = pt.getProvisionGrossBASClassification();

        // If the old provision is on the BAS, the change passes only when the new one has the
        // identical classification. If the old one is off the BAS (blank or "NA"), the change is
        // blocked only when the new one is on it. For example, old "NA" and new blank passes,
        // while old code C and new blank is blocked.
        if (ttlbasc != null && !ttlbasc.isEmpty() && !ttlbasc.equals("NA")) {          // the original provision identifier is on the BAS
            if (ttlbasc.equals(ptbasc)) {                                               // the original and the new provision identifier is on the same BAS
                return false;
            } else {                                                                    // the original and the new provision identifier are on different BAS reports
                return true;
            }
        } else {
            if (ptbasc != null && !ptbasc.isEmpty() && !ptbasc.equals("NA")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true if any TPAR will change
     */
    protected boolean anyTPARIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception {

        // Unlike the activity statement test, no lodgement status is looked up: the presence of a
        // TPAR number on the counterparty alone causes the payroll-style comparison.
        if (ttl == null) {
            return false;
        }

        /*
         * If the TPAR number is not set, then obviously the TPAR is not lodged.
         */
        String tparn = ttl.getCounterpartyTPARNumber();
        if (tparn == null || tparn.isEmpty()) {
            return false;
        }

        // Shares its comparison with the super contribution check, so both report a change under
        // the same amount and classification rules.
        return anyProvisionAmountIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount);
    }

    /**
     * Returns true if any super contribution will change
     */
    protected boolean anySuperContributionIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception {

        // Only lines whose counterparty has a super contribution identifier are checked; every
        // other line passes.
        if (ttl == null) {
            return false;
        }

        /*
         * If the super contribution is not set, then obviously the super contribution is not lodged.
         */
        String cscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
        if (cscIdentifier == null || cscIdentifier.isEmpty()) {
            return false;
        }

        return anyProvisionAmountIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount);
    }

    /**
     * Returns true if any provision amounts/payroll amounts will change
     */
    protected boolean anyProvisionAmountIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception {

        // ttl is dereferenced without a null check, so both callers test it first. The structure
        // matches the BAS check, but it compares the gross PS and tax PS classifications instead
        // of the BAS classification.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        String ttlProvisionIdentifier = ttl.getProvisionIdentifier();
        if (ttlProvisionIdentifier == null || ttlProvisionIdentifier.isEmpty()) {
            if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
                /*
                 * The line had no provision, so it is only changed if the new provision has a payroll classification
                 */
                Transaction pt = zalrotroAPI.getProvisionTransaction(provisionIdentifier);
                // A line without a provision counts as changed when the new provision has either a
                // real gross PS or a real tax PS classification. For example, gross "NA" with tax
                // blank returns false, and gross "NA" with tax set returns true.
                String grossc = pt.getProvisionGrossPSClassification();
                if (grossc == null || grossc.isEmpty() || grossc.equals("NA")) {
                    String taxc = pt.getProvisionTaxPSClassification();
                    if (taxc == null || taxc.isEmpty() || taxc.equals("NA")) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /*
         * The amount and the provision amount are not allowed to be changed. Zero and null are treated as equal.
         */
        Double ta = ttl.getAmount();
        // Same three-way amount test as the BAS check: cleared, newly set, or both set and
        // different. Zero and null are equal.
        if (
                (amount == null || amount.equals(0.0)) &&           // the new amount is zero or null
                (ta != null && !ta.equals(0.0)) ||                  // and the old amount is neither zero nor null
                (amount != null && !amount.equals(0.0)) &&          // the new amount is neither zero nor null
                (ta == null || ta.equals(0.0)) ||                  // and the old amount is either zero or null
                (
                (ta != null && amount != null) &&                    // neither are null
                !ta.equals(amount)                                      // and they are not equal to each other
                )
            ) {
            return true;
        }
        Double tpa = ttl.getProvisionAmount();
        if (
                (provisionAmount == null || provisionAmount.equals(0.0)) &&         // provision amount is zero or null
                (tpa != null && !tpa.equals(0.0)) ||                                // and the original provision amount is not zero or null
                (provisionAmount != null && !provisionAmount.equals(0.0)) &&        // provision amount is not zero or null
                (tpa == null || tpa.equals(0.0)) ||                                 // and the original provision amount is zero or null
                (
                (tpa != null && provisionAmount != null) &&                         // we know that the provision amount and original provision amount are not null
                !tpa.equals(provisionAmount)                                            // and the provision amount is not equal to the original provision amount
                )
            ) {
            return true;
        }

        /*
         * If the provision identifier is not set or not changed, the line is unchanged
         */
        if (provisionIdentifier == null || provisionIdentifier.isEmpty() || ttlProvisionIdentifier.equals(provisionIdentifier)) {
            return false;
        }

        /*
         * Load the provision transaction (we checked previously that the id was set and not blank)
         */
        Transaction ttlpt = zalrotroAPI.getProvisionTransaction(ttlProvisionIdentifier);

        // The gross classifications pass when both are blank or "NA". Otherwise any null, or any
        // difference between them, is a change. For example, old blank and new "NA" passes, and
        // old code A with new null is a change.
        String ttlbasc = ttlpt.getProvisionGrossPSClassification();

        Transaction pt = zalrotroAPI.getProvisionTransaction(provisionIdentifier);

        String ptbasc = pt.getProvisionGrossPSClassification();

        if ((ttlbasc == null || ttlbasc.isEmpty() || ttlbasc.equals("NA")) &&
            (ptbasc == null || ptbasc.isEmpty() || ptbasc.equals("NA"))
                ) {
            // ok, both are blank or NA
        } else {
            if (ttlbasc == null || ptbasc == null || !ttlbasc.equals(ptbasc)) {
                return true;
            }
        }

        // The tax classifications get the same test as the gross ones. Both pairs have to match
        // for the swap to pass.
        String ttltaxc = ttlpt.getProvisionTaxPSClassification();
        String pttaxc = pt.getProvisionTaxPSClassification();

        if ((ttltaxc == null || ttltaxc.isEmpty() || ttltaxc.equals("NA")) &&
                (pttaxc == null || pttaxc.isEmpty() || pttaxc.equals("NA"))
                ) {
            // ok, both are blank or NA
        } else {
            if (ttltaxc == null || pttaxc == null || !ttltaxc.equals(pttaxc)) {
                return true;
            }
        }

        // Reached only when the amounts are unchanged and both classification pairs match, so
        // swapping between equivalently classified provisions is allowed.
        return false;
    }

    /**
     * Returns true if the transaction line is on a locked batch
     */
    protected boolean transactionBatchIsLocked(Transaction.TransactionTransactionLine ttl) {

        // Walks line, then transaction, then batch, then identifier, and stops at the first null,
        // treating the line as unlocked. Only a batch that loads and has a non-null status other
        // than "created" counts as locked.
        String trBi = null;
        if (ttl != null) {
            Transaction t = ttl.getTransaction();
            if (t != null) {
                Batch b = t.getBatch();
                if (b != null) {
                    trBi = b.getBatchIdentifier();
                    if (trBi != null && !trBi.isEmpty()) {
                        Transaction bt = null;
                        try {
                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

                            bt = zalrotroAPI.getBatchTransaction(trBi);
                        } catch (Exception e) {
                            /*
                             * If the batch cannot be loaded, it is treated as not locked
                             */
                        }
                        if (bt != null) {

                            String status = bt.getBatchStatus();
                            // For example, status "created" returns false, any other non-null
                            // status returns true, and a null status returns false.
                            if (status != null && !status.equals("created")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Validates the current transactions
     */
    protected void validateTransactionTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception {

        /*
         * check for null
         */
        if (ttl == null) {
            // Checks run in a fixed order and the first failure throws. The lock checks come
            // before the field checks, so a locked line reports the lock even when its date or
            // counterparty is also missing.
            throw new Exception("Error, transaction line is null");
        }

        /*
         * If the transaction is on a lodged activity statement, we need to ensure that we do not
         * changed main details.
         */
        if (lodgedActivityStatementIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount)) {
            throw new Exception("Error, the line is on a lodged Activity Statment.");
        }

        /*
         * If the transaction is on a lodged TPAR, we need to ensure that we do not
         * changed main details.
         */
        if (anyTPARIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount)) {
            throw new Exception("Error, the line is on a TPAR.");
        }

        /*
         * If the transaction is on a lodged super contribution, we need to ensure that we do not
         * changed main details.
         */
        if (anySuperContributionIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount)) {
            throw new Exception("Error, the line is on a super contribution.");
        }

        /*
         * If the transaction is on a locked batch
         */
        if (transactionBatchIsLocked(ttl)) {
            throw new Exception("Error, you cannot modify the transaction as it is on an authorised or lodged Batch.");
        }

        /*
         * check for null
         */
        LocalDate ld = ttl.getTransactionDateAsDate();
        // The date, counterparty and account checks read the line as built by the caller. In
        // applySelectedOptions that means the copied transaction before the current line's bulk
        // values are applied.
        if (ld == null) {
            throw new Exception("Error, transaction date is blank or incorrect");
        }

        /*
         * check that counter party is set
         */
        String counterpartyIdentifier = ttl.getCounterpartyIdentifier();
        // Counterparty and account must both be non-empty on the line as built; a blank field
        // throws with a prompt for the user.
        if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
            throw new Exception("Error, the transaction does not have a counterparty, select a counterparty");
        }

        /*
         * check that account is set
         */
        String accountIdentifier = ttl.getAccountIdentifier();
        if (accountIdentifier == null || accountIdentifier.isEmpty()) {
            throw new Exception("Error a transaction line is missing an account");
        }

    }

    /**
     * Sets the bulk values into the selected transactions
     */
    protected void setBulkValues(Transaction saveTransaction, TransactionLine saveTransactionLine, boolean calcall) throws Exception {

        /*
         * check if any bulk values have been set
         */
        String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
        // The bulk combos are read again here rather than passed in. applySelectedOptions already
        // rejected the case where nothing is chosen and calcall is false, so the else branch is a
        // repeat of that guard.
        String ai = bulkAccountIdentifier.getZalrotroElementValue();
        String pi = bulkProvisionIdentifier.getZalrotroElementValue();

        /*
         * If any values have been selected
         */
        if (((ci != null && !ci.isEmpty()) ||
            (ai != null && !ai.isEmpty()) ||
            (pi != null && !pi.isEmpty())) ||
            calcall
            ) {

            // Counterparty is set on the whole transaction, while account and provision are set on
            // the single line. When several lines of one transaction are selected, the same
            // counterparty is written once per line.
            if (ci != null && !ci.isEmpty()) {
                saveTransaction.setCounterpartyIdentifier(ci);
            }
            if (ai != null && !ai.isEmpty()) {
                saveTransactionLine.setAccountIdentifier(ai);
            }
            if (pi != null && !pi.isEmpty()) {
                saveTransactionLine.setProvisionIdentifier(pi);
            }

        } else {
            throw new Exception("Error you have not selected any values to apply");
        }

    }

    /**
     * Code to run on the apply button click
     */
    @FXML
    public void applySelectedOptions() {

        // Flow: read the options, reject an empty selection or an empty choice, copy each affected
        // transaction once, validate and update each selected line in the copies, then save all
        // copies in one call and reload. An exception anywhere before the save means nothing is
        // saved.
        try {

            /*
             * Check if the calculate provision amounts has been selected
             */
            String calcProvisionAmounts = calculateProvisionAmounts.getZalrotroElementValue();
            boolean calcall = false;
            // The combo yields the string "true" only for a yes choice; blank, no, or any other
            // value leaves calcall false.
            if (calcProvisionAmounts != null && calcProvisionAmounts.equals("true")) {
                calcall = true;
            }

            /*
             * get all of the selected items
             */
            ObservableList<Transaction.TransactionTransactionLine> selectedtrns = incomeAndExpenditure.getSelectionModel().getSelectedItems();

            /*
             * We do nothing if no transactions selected
             */
            if (selectedtrns.isEmpty()) {
                // Checked before any lookup, so an empty selection costs no API work.
                throw new Exception("You have not selected any transactions");
            }

            /*
             * check if any bulk values have been set
             */
            String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
            String ai = bulkAccountIdentifier.getZalrotroElementValue();
            String pi = bulkProvisionIdentifier.getZalrotroElementValue();

            /*
             * If values have not been selected
             */
            if (
                    (
                    (ci == null || ci.isEmpty()) &&
                    (ai == null || ai.isEmpty()) &&
                    (pi == null || pi.isEmpty())
                    ) && (!calcall)
               ) {
                // Fails before the API is used. setBulkValues keeps the same rule per line.
                throw new Exception("Error you have not selected any values to apply");
            }

            /*
             * Right now, we know that we have to save something, so we get the zalrotroAPI
             */
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            /*
             * Get the percentage of the selected provision
             */
            Double pipercent = null;
            // Looked up once for the bulk provision and reused for every selected line. It stays
            // null when no bulk provision is chosen.
            if (pi != null && !pi.isEmpty()) {
                Transaction pt = zalrotroAPI.getProvisionTransaction(pi);
                Provision p = pt.getProvision();
                pipercent = p.getProvisionPercentageAsDouble();
            }

            ZalrotroTrnXBRL zalrotroTrnXBRL = null;
            // A fresh container for the copies. Each addBlankTransaction adds to it, and
            // saveTransactionLines sends it, so only transactions that have selected lines are
            // submitted.
            zalrotroTrnXBRL = new ZalrotroTrnXBRL();
            zalrotroTrnXBRL.initBusiness();
            Business business = zalrotroTrnXBRL.getBusiness();

            /*
             * Make a copy of all of the transactions
             */
            HashMap<String, Transaction> selectedTransactions = new HashMap<String, Transaction>();

            // Any exception thrown in this loop stops the whole batch before the save, so either
            // all selected lines are saved or none are.
            for (Transaction.TransactionTransactionLine ttl : selectedtrns) {

                Transaction t = ttl.getTransaction();

                String transactionNumber = t.getTransactionNumber();
                if (transactionNumber == null || transactionNumber.isEmpty()) {
                    throw new Exception("Error, transaction number not set on selected transaction");
                }

                /*
                 * We rebuild the transaction using the main transaction, as opposed to the transaction line, then
                 * we get the (correct, new) transaction line
                 */
                Document tdoc;

                Transaction saveTransaction;

                saveTransaction = selectedTransactions.get(t.getTransactionNumber());

                if (saveTransaction == null) {

                    // The copy is made by writing the transaction into a new DOM document and
                    // loading it into a blank transaction. The displayed transaction t is only
                    // read here; every later edit goes to saveTransaction.
                    tdoc = dBuilder.newDocument();

                    t.appendToElement(tdoc);

                    saveTransaction = business.addBlankTransaction();

                    saveTransaction.loadDocumentElement(tdoc, tdoc.getDocumentElement());

                    selectedTransactions.put(transactionNumber, saveTransaction);
                }

                /*
                 * using the current line number, get the correct transaction line for the new documents
                 */
                String lineNumber = ttl.getLineNumber();
                // The line number locates the same line inside the copy, since the displayed line
                // object is not the one being edited.
                if (lineNumber == null || lineNumber.isEmpty()) {
                    throw new Exception("Error, line number not set on selected transaction line");
                }

                // the copied transaction line, which is validated and updated
                TransactionLine saveTL = saveTransaction.getTransactionLineByLineNumber(lineNumber);

                if (saveTL == null) {
                    throw new Exception("Error, selected transaction line not found");
                }

                /*
                 * The current amount and provision amount of the line
                 */
                Double amt = saveTL.getAmountAsDouble();
                // Both amounts come from the copy, so for a second line of the same transaction
                // they reflect nothing but this line's own stored values.
                Double provAmt = saveTL.getProvisionAmountAsDouble();

                System.out.println("calcall = " + calcall);

                // Starts as the line's current provision. It is replaced by the bulk provision
                // when one is chosen, and the result is the provision identifier passed to
                // validation.
                String tlpi = saveTL.getProvisionIdentifier();

                /*
                 * If we are calculating provision amounts
                 */
                if (calcall) {

                    // In calculate mode, a validation or lookup failure is printed and stops the
                    // whole batch with a message naming the line.
                    try {

                        /*
                         * calculate the provision amount
                         */
                        Double percent = pipercent;

                        // The percentage comes from the bulk provision when one is chosen,
                        // otherwise from the line's own provision. With neither, percent stays the
                        // null pipercent.
                        if (pi != null && !pi.isEmpty()) {
                            tlpi = pi;
                        } else if (tlpi != null && !tlpi.isEmpty()){
                            Transaction pt = zalrotroAPI.getProvisionTransaction(tlpi);
                            Provision p = pt.getProvision();
                            percent = p.getProvisionPercentageAsDouble();
                        }

                        // A missing amount or a missing percentage gives a provision amount of
                        // 0.0. So in calculate mode, a line with no provision and no bulk
                        // provision has its provision amount zeroed.
                        if (amt == null || percent == null) {
                            provAmt = 0.0;
                        } else {
                            // The percentage is applied, rounded to whole cents, then scaled back.
                            // For example, 110.0 at 10 gives round(1100.0) = 1100, so 11.0, and
                            // 33.33 at 10 gives round(333.3) = 333, so 3.33. Math.round rounds
                            // halves upward, so -333.5 becomes -333.
                            provAmt = (double) (Math.round(amt * percent) / 100.0);
                        }

                        /*
                         * validate, then set the new provision amount
                         */
                        validateTransactionTransaction(saveTransaction.buildTransactionTranscationLine(saveTransaction.getTransactionLineIndexByLineNumber(saveTL.getLineNumber())), tlpi, amt, provAmt);

                        // Reached only when validation accepted the calculated amount with the
                        // effective provision.
                        System.out.println("Setting prov amt " + provAmt);
                        // This is set only after validation passes, using the provision identifier
                        // that will apply to the line.
                        saveTL.setProvisionAmount(provAmt);

                    } catch (Exception e) {

                        e.printStackTrace();
                        // The message names the line by the displayed transaction date and the
                        // displayed amount, followed by the validation message. The whole batch
                        // stops here.
                        throw new Exception("Error: Transaction line dated, " + ttl.getTransactionDate() + " for " + ttl.getAmount() + " cannot be modified: " + e.getMessage());

                    }

                } else {
                    // Without calculation, every line is validated with the provision it will
                    // have, the bulk one when chosen, so a bulk change of counterparty or account
                    // alone is validated too. The current amounts are passed in, so against a
                    // lodged statement only the provision swap is tested; a locked batch refuses
                    // any change.
                    if (pi != null && !pi.isEmpty()) {
                        tlpi = pi;
                    }
                    // The line is rebuilt from the copy at its index, so counterparty or account
                    // values already applied to an earlier line of the same transaction are in
                    // effect for this validation.
                    validateTransactionTransaction(saveTransaction.buildTransactionTranscationLine(saveTransaction.getTransactionLineIndexByLineNumber(saveTL.getLineNumber())), tlpi, amt, provAmt);
                }

                /*
                 * Set the bulk values (if any) into the correct documents and document elemenets
                 */
                setBulkValues(saveTransaction, saveTL, calcall);
            }

            /*
             * Save all the transaction lines at once.
             */
            zalrotroAPI.saveTransactionLines(zalrotroTrnXBRL);

            /*
             * Update each transaction in the list
             */
            updateReport();

        } catch (Exception e) {
            // Covers errors from validation, lookup and save. If the save succeeded, updateReport
            // has already cleared the selection and started a reload.
            handleError(e);
        }

    }

    /**
     * Prefix for every page this screen navigates to. For example, "IncomeAndExpenditure" plus
     * "TransactionSales.fxml" gives "IncomeAndExpenditureTransactionSales.fxml". Being protected,
     * it can be overridden to route to other pages.
     */
    protected String getFXMLPrefix() {
        return "IncomeAndExpenditure";
    }

    /**
     * Returns to the income and expenditure report.
     */
    public void gotoIncomeAndExpenditure() {
        // The dates are the values from the last successful load, not the current widget values.
        // "" + LocalDate gives an ISO string, or "null" when unset; displayFromToDates fails to
        // parse "null" and falls back to the ledger dates.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            /*
             * Set the selected date range
             */
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            /*
             * Set the selected filters
             */
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            /*
             * Set the last search text
             */
            params.put("searchText", lastSearchTextStr);
            // The account and any transaction number are passed through so the target page can
            // identify the same account and keep its transaction link.
            if (this.params != null) {
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                String transactionNumber = (String) this.params.get("transactionNumber");
                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }
            }
            String accountType = null;
            if (account != null) {
                accountType = account.getAccountClassificationReference();
            }
            // The classification is sent only when the account is known and the classification is
            // non-null.
            if (accountType != null) {
                params.put("accountType", accountType);
            }
            sceneController.displayPage(getFXMLPrefix() + ".fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Called from the GUI
     */
    public void gotoAccountTypeReport() {
        // Sends the same parameters as gotoIncomeAndExpenditure, but chooses the page by account
        // classification. Only the three classifications below lead anywhere; any other
        // classification is reported as an error.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            /*
             * Set the selected date range
             */
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            /*
             * Set the selected filters
             */
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            /*
             * Set the last search text
             */
            params.put("searchText", lastSearchTextStr);
            if (this.params != null) {
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                String transactionNumber = (String) this.params.get("transactionNumber");
                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }
            }
            String accountType = null;
            if (account != null) {
                accountType = account.getAccountClassificationReference();
            }
            // For example, "cogs" opens "IncomeAndExpenditureCostOfGoodsSold.fxml" with the
            // default prefix. These three classifications match the ones for which
            // displayPageSetupLinks shows the account type link.
            if (accountType != null && accountType.equals("cogs")) {
                sceneController.displayPage(getFXMLPrefix() + "CostOfGoodsSold.fxml", params);
            } else if (accountType != null && accountType.equals("salesofinventory")) {
                sceneController.displayPage(getFXMLPrefix() + "GoodsSold.fxml", params);
            } else if (accountType != null && accountType.equals("inventory")) {
                sceneController.displayPage(getFXMLPrefix() + "Inventory.fxml", params);
            } else {
                throw new Exception("Error, path report not set. Account not a cost of goods sold/inventory account");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /** goto sales transacion edit */
    protected void gotoSalesTransactionEdit(Transaction t) throws Exception {
        // A null transaction leaves out the transactionNumber key. this.params is read without a
        // null check here, unlike gotoIncomeAndExpenditure. Errors are handled inside, so the
        // declared exception is not raised from this body.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            /*
             * Set the selected filters
             */
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            /*
             * Set the last account identifier
             */
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            /*
             * Set the last search text
             */
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "TransactionSales.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /** goto purchase transacion edit */
    protected void gotoPurchaseTransactionEdit(Transaction t) throws Exception {
        // Mirrors gotoSalesTransactionEdit but opens the purchases page, with the same parameters
        // and the same handling of a null transaction.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            /*
             * Set the selected filters
             */
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            /*
             * Set the last account identifier
             */
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            /*
             * Set the last search text
             */
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "TransactionPurchases.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /** goto pay slip transacion edit */
    protected void gotoPaySlipTransactionEdit(Transaction t) throws Exception {
        // Needs both the transaction and its batch identifier, because the batch type decides
        // which pay slip editor opens.
        try {
            if (t == null) {
                throw  new Exception("Error, for goto pay slip, transaction is required");
            }
            String batchIdentifier = t.getBatchIdentifier();
            if (batchIdentifier == null || batchIdentifier.isEmpty()) {
                throw  new Exception("Error, for goto pay slip, batch identifier is required");
            }
            // STP2 unless the batch is found with another batch type
            boolean stp2 = true;
            // If the batch or its batch transaction cannot be found, stp2 stays true and the STP2
            // editor opens.
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
            if (batchXBRL != null) {
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
                if (bt != null) {
                    String batchType = bt.getBatchType();
                    // Only a batch type of exactly "STP2" keeps the STP2 editor; a blank or any
                    // other value switches to the plain pay slip page.
                    if (batchType == null || batchType.isEmpty() || !batchType.equals("STP2")) {
                        stp2 = false;
                    }
                }
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("transactionNumber", t.getTransactionNumber());
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            /*
             * Set the selected filters
             */
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            /*
             * Set the last account identifier
             */
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            /*
             * Set the last search text
             */
            params.put("searchText", lastSearchTextStr);
            // Both pages receive the same parameters; only the page name differs.
            if (stp2) {
                sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlipSTP2.fxml", params);
            } else {
                sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlip.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Goto edit the transaction, using a transaction.
     */
    protected void gotoEdit(Transaction t) {
        // Routes by transaction type: four sales-side types, four purchase-side types and the pay
        // slip type. A null or unlisted type does nothing and shows no message.
        if (t == null) {
            handleError("Cannot edit transaction, as selected transaction is null");
            return;
        }
        try {
            String tt = t.getTransactionType();
            if (tt != null) {
                if (tt.equals("sales_invoice") || tt.equals("sales_credit") || tt.equals("cash_received") || tt.equals("sales_quote")) {
                    try {
                        gotoSalesTransactionEdit(t);
                    } catch (Exception e) {
                        handleError(e);
                    }
                } else if (tt.equals("purchase_invoice") || tt.equals("purchase_credit") || tt.equals("purchase_quote") || tt.equals("cash_payment")) {
                    try {
                        gotoPurchaseTransactionEdit(t);
                    } catch (Exception e) {
                        handleError(e);
                    }
                } else if (tt.equals("pay_slip")) {
                    try {
                        gotoPaySlipTransactionEdit(t);
                    } catch (Exception e) {
                        handleError(e);
                    }
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the transaction given in the params for editing.
     */
    public void gotoIncomeAndExpenditureTransactionEdit() {
        // Reads the transaction number from the page params, loads that transaction through the
        // API and opens it with gotoEdit.
        try {

            if (params == null) {
                throw new Exception("Error, transaction number not set");
            }

            String transactionNumber = (String) params.get("transactionNumber");
            if (transactionNumber == null || transactionNumber.isEmpty()) {
                throw new Exception("Error, no transaction selected");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ZalrotroTrnXBRL tx = zalrotroAPI.getTransaction(transactionNumber);
            if (tx == null) {
                throw new Exception("Error, transaction not found");
            }
            Business b = tx.getBusiness();
            if (b == null) {
                throw new Exception("Error, transaction not found");
            }
            // The first transaction of the returned business is taken as the requested one.
            Transaction t = b.getTransaction(0);
            if (t == null) {
                throw new Exception("Error, transaction not found");
            }
            gotoEdit(t);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * This code is run on the first startup only.
     */
    @Override public void initialize() {
        // The namespace-aware builder is created once and used by applySelectedOptions to copy
        // transactions. If creating it fails, the error is reported and setup continues with
        // dBuilder left null.
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            handleError(e);
        }

        // Each cell factory is installed only when its column exists in the loaded layout.
        if (counterpartyNameColumn != null) {
            counterpartyNameColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // The bound item is ignored. The row's line is read by index from
                                // the table's items, which is sortedList, so the lookup follows
                                // the current sort. The name is looked up again on every cell
                                // update.
                                Transaction.TransactionTransactionLine ttl = (Transaction.TransactionTransactionLine) getTableView().getItems().get(getIndex());
                                String id = ttl.getCounterpartyIdentifier();
                                boolean isset = false;
                                if (id != null) {
                                    try {
                                        Transaction ct = getCounterpartyTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getCounterpartyLegalName());
                                            isset = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A missing identifier, an unknown counterparty or a lookup
                                // exception all leave the cell blank.
                                if (!isset) {
                                    setText(null);
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if (dateColumn != null) {
            dateColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, LocalDate>, TableCell<Transaction.TransactionTransactionLine, LocalDate>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, LocalDate> param) {
                    final TableCell<Transaction.TransactionTransactionLine, LocalDate> cell = new TableCell<Transaction.TransactionTransactionLine, LocalDate>() {
                        @Override
                        public void updateItem(LocalDate item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                if (item == null) {
                                    setText(null);
                                } else {

                                    // An empty cell and a null date both render as blank text.
                                    setText(displayDateFormatter.format(item));
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (amountColumn != null) {
            amountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                // The sign is applied only for display; the stored value keeps its
                                // sign. For example, with multiplier -1 a stored -250.0 shows as
                                // "$250.00".
                                setText(amountFormat.format(multiplier * item));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (netAmountColumn != null) {
            netAmountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                setText(amountFormat.format(multiplier * item));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (provisionAmountColumn != null) {
            provisionAmountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                setText(amountFormat.format(multiplier * item));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (quantityColumn != null) {
            quantityColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                // Plain concatenation, so 2.0 with multiplier 1 shows "2.0" with
                                // no thousands separator.
                                setText("" + multiplier * item);
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (provisionNameColumn != null) {
            provisionNameColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Provision>, TableCell<Transaction.TransactionTransactionLine, Provision>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Provision> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Same index-based lookup as the counterparty cell. The provision
                                // name is fetched from provisionXBRL on each update, and a blank
                                // cell results when it cannot be found.
                                Transaction.TransactionTransactionLine ttl = (Transaction.TransactionTransactionLine) getTableView().getItems().get(getIndex());
                                String id = ttl.getProvisionIdentifier();
                                boolean isset = false;
                                if (id != null) {
                                    try {
                                        Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getProvisionName());
                                            isset = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!isset) {
                                    setText(null);
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        // Multiple selection is needed for bulk apply. The listener recomputes the selected keys
        // and then the selected totals, and both steps are skipped while suspendSelectionChange is
        // set.
        incomeAndExpenditure.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        incomeAndExpenditure.getSelectionModel().getSelectedItems().addListener(new ListChangeListener() {
            @Override
            public void onChanged(Change change) {
                updateSelectedRows();
                updateSelectedAmount();
            }
        });

        /*
         * Wrap the ObservableList in a FilteredList (initially display all data) - this is the list of in scope items
         */
        transactionLineObservableList = FXCollections.observableArrayList();

        // The predicate passes every line, so the filtered view equals the loaded list.
        filteredItems = new FilteredList<>(transactionLineObservableList, p -> true);

        /*
         * Wrap the FilteredList in a SortedList.
         */
        sortedList = new SortedList<>(filteredItems);

        /*
         * Bind the SortedList comparator to the TableView comparator.
         */
        sortedList.comparatorProperty().bind(incomeAndExpenditure.comparatorProperty());

        // show the sorted list in the table
        incomeAndExpenditure.setItems(sortedList);

        // setupIncomeAndExpenditureTable already sets the sort order, so the next call repeats it
        // with the same result.
        setupIncomeAndExpenditureTable();
        setupIncomeAndExpenditureTableSortOrder();
    }

    /**
     * Defaults to 1 and flips to -1 for the listed income, equity and liability classifications.
     * For example, "income" gives -1, and any other classification or a null account gives 1.
     * loadPage calls this after the account is set, which replaces the field's initial -1.
     */
    protected void setMultiplier() {
        multiplier = 1;

        if (account != null) {
            String classification = account.getAccountClassificationReference();

            if (classification != null && (classification.equals("income") || classification.equals("netincome") ||
                    classification.equals("totalincome") || classification.equals("salesofinventory") ||
                    classification.equals("equity") || classification.equals("liability") ||
                    classification.equals("totalliability") ||  classification.equals("totalequity"))) {

                multiplier = -1;
            }
        }
    }

    /**
     * Loads the counterparty list (used as a lookup for the counterparty names).
     */
    public void loadCounterpartyList() throws Exception {
        // If the API returns null, counterpartyList keeps its previous value. The provision and
        // account loaders reset their list to null first.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        counterpartyXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
        if (counterpartyXBRL != null) {
            counterpartyList = counterpartyXBRL.getTransactionArrayList();
        }
    }

    /**
     * Gets the counterparty transaction, given an identifier.
     * @param counterpartyIdentifier
     * @return Counterparty transaction
     */
    protected Transaction getCounterpartyTransaction(String counterpartyIdentifier) {
        // Returns null until loadCounterpartyList has stored a container.
        if (counterpartyXBRL == null) {
            return null;
        }
        return counterpartyXBRL.getCounterpartyTransaction(counterpartyIdentifier);
    }

    /**
     * Displays the list of counterparty identifiers (with legal names to the right).
     */
    public void displayCounterpartyList() {

        // The current filter choice is read before the items are replaced and then set back, so
        // reloading the lists keeps the user's filter.
        String currentval = filterCounterpartyIdentifier.getZalrotroElementValue();

        HashMap<String, Transaction> counterpartyMap = new HashMap<String, Transaction>();

        ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections.observableArrayList();

        if (counterpartyList != null) {
            for (Transaction t: counterpartyList) {
                String id = t.getCounterpartyIdentifier();
                if (id != null && !id.isEmpty()) {
                    counterpartyMap.put(id, t);
                    // Identifiers that are null or empty are skipped. The same pair list,
                    // identifier then legal name, feeds both the filter combo and the bulk combo.
                    counterpartyIdValues.add(new Pair(id, t.getCounterpartyLegalName()));
                }
            }
        }

        filterCounterpartyIdentifier.setItems(counterpartyIdValues);
        filterCounterpartyIdentifier.setZalrotroElementValue(currentval);

        // The bulk choice is preserved through setComboId rather than setZalrotroElementValue.
        String bulkId = bulkCounterpartyIdentifier.getZalrotroElementValue();
        bulkCounterpartyIdentifier.setItems(counterpartyIdValues);
        bulkCounterpartyIdentifier.setComboId(bulkId);
    }

    /**
     * Loads the provision list (used as a lookup for the provision names).
     */
    public void loadProvisionList() throws Exception {
        // Clearing the list first means a null container from the API leaves no stale provisions.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        provisionList = null;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
        if (provisionXBRL != null) {
            provisionList = provisionXBRL.getTransactionArrayList();
        }
    }

    /**
     * Gets the provision transaction, given an identifier.
     * @param provisionIdentifier
     * @return Provision transaction
     */
    public Transaction getProvisionTransaction(String provisionIdentifier) {
        // Returns null until loadProvisionList has stored a container.
        if (provisionXBRL == null) {
            return null;
        }
        return provisionXBRL.getProvisionTransaction(provisionIdentifier);
    }

    /**
     * Displays the list of provision identifiers (with provision names to the right).
     */
    public void displayProvisionList() {

        // The filter combo is optional, while the bulk provision combo is required and used
        // without a null check.
        String currentval = null;
        if (filterProvisionIdentifier != null) {
            currentval = filterProvisionIdentifier.getZalrotroElementValue();
        }

        HashMap<String, Transaction> provisionMap = new HashMap<String, Transaction>();

        ObservableList<Pair<String, String>> provisionIdValues = FXCollections.observableArrayList();

        if (provisionList != null) {
            for (Transaction t: provisionList) {
                String id = t.getProvisionIdentifier();
                if (id != null && !id.isEmpty()) {
                    provisionMap.put(id, t);
                    provisionIdValues.add(new Pair(id, t.getProvisionName()));
                }
            }
        }

        if (filterProvisionIdentifier != null) {
            filterProvisionIdentifier.setItems(provisionIdValues);
            filterProvisionIdentifier.setZalrotroElementValue(currentval);
        }

        String bulkId = bulkProvisionIdentifier.getZalrotroElementValue();
        bulkProvisionIdentifier.setItems(provisionIdValues);
        bulkProvisionIdentifier.setComboId(bulkId);

    }

    /**
     * Loads the account list (used as a lookup for the account names).
     */
    public void loadAccountList() throws Exception {
        // Clearing the list first means a null container leaves no stale accounts.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        accountList = null;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
        if (accountXBRL != null) {
            accountList = accountXBRL.getTransactionArrayList();
        }
    }

    /**
     * Gets the account transaction, given an identifier.
     * @param accountIdentifier
     * @return Account transaction
     */
    public Transaction getAccountTransaction(String accountIdentifier) {
        // Returns null until loadAccountList has stored a container.
        if (accountXBRL == null) {
            return null;
        }
        return accountXBRL.getAccountTransaction(accountIdentifier);
    }

    /**
     * Displays the list of account identifiers (with account names to the right).
     */
    public void displayAccountList() {

        // Only the bulk account combo is filled; this screen has no account filter, since the
        // account is fixed by the page params.
        HashMap<String, Transaction> accountMap = new HashMap<String, Transaction>();

        ObservableList<Pair<String, String>> accountIdValues = FXCollections.observableArrayList();

        if (accountList != null) {
            for (Transaction t: accountList) {
                String id = t.getAccountIdentifier();
                if (id != null && !id.isEmpty()) {
                    accountMap.put(id, t);
                    accountIdValues.add(new Pair(id, t.getAccountName()));
                }
            }
        }

        String bulkId = bulkAccountIdentifier.getZalrotroElementValue();
        bulkAccountIdentifier.setItems(accountIdValues);
        bulkAccountIdentifier.setComboId(bulkId);

    }

    /**
     * Empty here, but called in both the load and display sequences next to the other lists, so
     * overriding the load and display pair adds a list to both.
     */
    public void loadDivisionList() throws Exception {
    }

    public void displayDivisionList() {
    }

    public void loadJobList() throws Exception {
    }

    public void displayJobList() {
    }

    /**
     * Runs on the report's background thread. The loads run on the calling thread and the display
     * methods are posted to the FX thread. A failing load skips all the displays and posts the
     * error instead.
     */
    protected void updateFilters() {

        /*
         * Load the filter lists (in the background), then display them
         */
        try {

            loadCounterpartyList();
            loadProvisionList();
            loadAccountList();
            loadDivisionList();
            loadJobList();

            // Controls are touched only on the FX thread, so every display call is posted together
            // after all the loads have finished.
            Platform.runLater(() -> {
                displayCounterpartyList();
                displayProvisionList();
                displayAccountList();
                displayDivisionList();
                displayJobList();
            });

        } catch(Exception e) {
            Platform.runLater(() -> {
                handleError(e);
            });
        }

    }

    /**
     * Runs on the background thread. The filter values are recorded only after the fetch succeeds,
     * so if the fetch throws, navigation and export keep the previous values.
     */
    protected void loadReport(String accountIdentifier, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        reportTransactionLines = zalrotroAPI.getTransactionLineListByAccount(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
    }

    /**
     * Runs on the FX thread. It replaces the list contents, reselects lines whose keys are in
     * selectedRows, redraws, and recomputes both totals.
     */
    protected void displayReport() throws Exception {
        transactionLineObservableList.setAll(reportTransactionLines);

        /*
         * Select any rows that need a selection
         */
        suspendSelectionChange = true;
        // Selection changes are suspended while rows are reselected one at a time. Otherwise the
        // listener's updateSelectedRows would drop the keys of lines not yet reselected.
        if (selectedRows != null) {

            for (Transaction.TransactionTransactionLine itemTTL: transactionLineObservableList) {

                // For example, transaction number 17 with line number 2 gives the key "17,2".
                String key = itemTTL.getTransactionNumber() + "," + itemTTL.getLineNumber();

                if (selectedRows.contains(key)) {

                    incomeAndExpenditure.getSelectionModel().select(itemTTL);
                }

            }

        }
        suspendSelectionChange = false;

        // Forces the cells to re-run their name lookups against the lists that were just reloaded.
        incomeAndExpenditure.refresh();

        // Called after the suspension ends so that the totals use the final selection state.
        updateSelectedAmount();
        updateTotalAmount();

    }

    /**
     * The from-date and provision filters are optional and null-checked; the to-date and
     * counterparty filters are required.
     */
    protected void disableFilters() {
        if (filterFromDate != null) {
            filterFromDate.disableZalrotroXBRL();
        }
        filterToDate.disableZalrotroXBRL();
        filterCounterpartyIdentifier.disableZalrotroXBRL();
        if (filterProvisionIdentifier != null) {
            filterProvisionIdentifier.disableZalrotroXBRL();
        }
    }

    protected void enableFilters() {
        if (filterFromDate != null) {
            filterFromDate.enableZalrotroXBRL();
        }
        filterToDate.enableZalrotroXBRL();
        filterCounterpartyIdentifier.enableZalrotroXBRL();
        if (filterProvisionIdentifier != null) {
            filterProvisionIdentifier.enableZalrotroXBRL();
        }
    }

    /**
     * Returns the identifier chosen in the counterparty filter, or whatever empty value the combo
     * holds when nothing is chosen.
     */
    protected String getFilterCounterpartyIdentifier() {
        return filterCounterpartyIdentifier.getZalrotroElementValue();
    }

    protected String getFilterProvisionIdentifier() {
        if (filterProvisionIdentifier == null) {
            return null;
        }
        String filterProvisionIdentifierCB = filterProvisionIdentifier.getZalrotroElementValue();
        return filterProvisionIdentifierCB;
    }

    /**
     * null means no division filter is passed to the query.
     */
    protected String getFilterDivisionIdentifier() {
        return null;
    }

    /**
     * null means no job filter is passed to the query.
     */
    protected String getFilterJobIdentifier() {
        return null;
    }

    /**
     * An empty from date defaults to the first day of the month of maxDate, or of the current
     * month when maxDate is also null. For example, a to date on the 20th of a month gives the 1st
     * of that month.
     */
    protected LocalDate getFromDate(LocalDate maxDate) {
        if (filterFromDate == null) {
            return null;
        }
        LocalDate fromDate = filterFromDate.getLocalDate();
        if (fromDate == null) {
            if (maxDate == null) {
                maxDate = LocalDate.now();
            }
            fromDate = maxDate.withDayOfMonth(1);
        }
        return fromDate;
    }

    /**
     * An empty to date becomes the last day of the current month: the first of the month, plus one
     * month, minus one day. In a 31-day month this gives the 31st.
     */
    protected LocalDate getToDate() {
        LocalDate toDate = filterToDate.getLocalDate();
        if (toDate == null) {
            toDate = LocalDate.now();
            toDate = toDate.withDayOfMonth(1);
            toDate = toDate.plusMonths(1);
            toDate = toDate.minusDays(1);
        }
        return toDate;
    }

    /**
     * Update the report (from the filters), clearing the selection.
     */
    @FXML
    protected void updateReport() {

        // A user-triggered refresh starts with no selection. updateReportNonUser keeps
        // selectedRows so that displayReport can restore the selection.
        clearSelection();

        updateReportNonUser();
    }

    /**
     * Update the report (from the filters).
     */
    protected void updateReportNonUser() {

        // account must already be set by loadPage; a blank identifier stops the refresh with an
        // error.
        try {

            String accountIdentifier = account.getAccountIdentifier();
            if (accountIdentifier == null || accountIdentifier.isEmpty()) {
                throw new Exception("Error account identifier is not set");
            }

            // A disabled to-date filter means a load is running, so a second request returns
            // without doing anything. enableFilters in the thread's finally block ends that state.
            if (filterToDate.getDisableZalrotroXBRL()) {
                return;
            }

            disableFilters();

            /*
             * Clear the report
             */
            transactionLineObservableList.clear();

            /*
             * Get the from, to and counterparty filter text.
             */
            LocalDate toDate = filterToDate.getLocalDate();

            // The to date is read without any default, and the from date is derived from it
            // through getFromDate.
            LocalDate fromDate = getFromDate(toDate);

            String counterpartyIdentifier = getFilterCounterpartyIdentifier();

            String divisionIdentifier = getFilterDivisionIdentifier();

            String jobIdentifier = getFilterJobIdentifier();

            String provisionIdentifier = getFilterProvisionIdentifier();

            /*
             * Get the search text.
             */
            String searchText = navbar.getSearchText();

            // Platform.runLater runs tasks in the order they are posted. The report is therefore
            // displayed before the refreshed filter lists, and both happen before the filters are
            // re-enabled.
            new Thread(
                () -> {
                    try {
                        loadReport(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);

                        Platform.runLater(() -> {
                            try {
                                displayReport();
                                handleSuccess("Loaded");
                            } catch (Exception e2) {
                                handleError(e2);
                            }
                        });

                        // Refreshes the lookup lists after each load. It catches its own errors,
                        // so a failure here does not trigger the outer handler.
                        updateFilters();

                    } catch (Exception e) {
                        Platform.runLater(() -> {
                            handleError(e);
                        });
                    } finally {
                        Platform.runLater(() -> {
                            enableFilters();
                        });
                    }
                }
            ).start();
        } catch(Exception e) {
            handleError(e);
        }
    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {
        // Backward search is handled exactly like forward search.
        return searchForText(searchTextStr);
    }

    @Override
    public boolean searchForText(String searchTextStr) {
        // The reload runs on a background thread and has not finished when this returns. The
        // result depends only on zalrotroTrnXBRL.
        updateReportNonUser();
        if (zalrotroTrnXBRL == null) {
            return false;
        }
        ArrayList<Transaction> ts = zalrotroTrnXBRL.getTransactionArrayList();
        if (ts == null || ts.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Hidden controls are also unmanaged so that they take up no layout space. The transaction
     * link is shown only when the params carry a transaction number.
     */
    protected void displayPageSetupLinks() {

        /*
         * set the transaction link if set
         */
        if (params == null || params.get("transactionNumber") == null) {
            if (transactionEditLink != null) {
                // hide the transaction link
                transactionEditLink.setManaged(false);
                transactionEditLink.setVisible(false);
            }
            if (transactionEditPrefix != null) {
                // hide the transaction prefix
                transactionEditPrefix.setManaged(false);
                transactionEditPrefix.setVisible(false);
            }
        } else {
            if (transactionEditLink != null) {
                // show the transaction link
                transactionEditLink.setManaged(true);
                transactionEditLink.setVisible(true);
            }
            if (transactionEditPrefix != null) {
                // show the transaction prefix
                transactionEditPrefix.setManaged(true);
                transactionEditPrefix.setVisible(true);
            }
        }

        if (accountNameLink != null) {
            String accountName = null;
            if (account != null) {
                accountName = account.getAccountName();
            }
            if (accountName == null || accountName.isEmpty()) {
                // The fallback title is used when the account is missing or has no name.
                accountName = "Account transactions report";
            }
            accountNameLink.setText(accountName);
        }

        String accountType = null;
        if (account != null) {
            accountType = account.getAccountClassificationReference();
        }

        /*
         * set the account link
         */
        if (accountType != null && accountType.equals("cogs")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Cost of goods sold");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else if (accountType != null && accountType.equals("salesofinventory")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Sales of inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else if (accountType != null && accountType.equals("inventory")) {
            if (accountTypeLink != null) {
                accountTypeLink.setText("Inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else {
            if (accountTypeLink != null) {
                accountTypeLink.setManaged(false);
                accountTypeLink.setVisible(false);
            }
            if (accountTypePrefix != null) {
                accountTypePrefix.setManaged(false);
                accountTypePrefix.setVisible(false);
            }
        }
    }

    /**
     * Sets the from date filter from the LocalDate.
     */
    public void setFromDate(LocalDate fromDate, LocalDate endDate) {
        // Only the from date is applied; the caller sets the to date separately. The check allows
        // for layouts without a from-date filter.
        if (filterFromDate != null) {
            filterFromDate.setLocalDate(fromDate);
        }
    }

    /**
     * Displays the "from"/"to" dates.
     */
    protected void displayFromToDates() {

        // The params dates are used only when both parse as ISO dates and the to date is not
        // before the from date. Otherwise the ledger start and end dates apply.
        boolean defaultTheDates = true;

        LocalDate fromDate = null;
        LocalDate toDate = null;

        if (params != null) {

            String fromDateStr = (String) params.get("fromDate");
            String toDateStr = (String) params.get("toDate");

            if (fromDateStr != null && !fromDateStr.isEmpty() && toDateStr != null && !toDateStr.isEmpty()) {
                try {
                    fromDate = LocalDate.parse(fromDateStr);
                    toDate = LocalDate.parse(toDateStr);
                    // Equal dates are accepted, so a single-day range is kept.
                    if (!toDate.isBefore(fromDate)) {
                        defaultTheDates = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (defaultTheDates) {
            // business must be set, which loadPage does. If the business master file is missing,
            // any parsed dates stay as they were, even a reversed range, and unparsed dates stay
            // null.
            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if (bmf != null) {
                fromDate = bmf.getLedgerStartDateAsDate();
                toDate = bmf.getLedgerEndDateAsDate();
            }
        }

        setFromDate(fromDate, toDate);

        filterToDate.setLocalDate(toDate);
    }

    /**
     * Set up the page when it is displayed.
     * @throws Exception on error
     */
    @Override public void displayPageE() throws Exception {
        // Order matters: the lists are filled before filter values are set so the combos have
        // items, and the dates and filters are set before updateReport reads them.
        super.displayPageE();

        /*
         * set the users name
         */
        usersName.setText(sceneController.getFASIdentityFullName());

        /*
         * set the business name
        */
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        displayPageSetupLinks();

        /*
         * Display the counterparties, provisions and accounts, into the filters.
         */
        displayCounterpartyList();
        displayProvisionList();
        displayAccountList();
        displayDivisionList();
        displayJobList();

        /*
         * sets the filter dates, from the params if valid, else from the ledger dates.
         */
        displayFromToDates();

        /*
         * Display any filter set based on the values sent into this page.
         */
        if (params != null) {
            // These filter values replace whatever displayCounterpartyList and
            // displayProvisionList restored.
            filterCounterpartyIdentifier.setZalrotroElementValue(params.get("counterpartyIdentifier"));
            if (filterProvisionIdentifier != null) {
                filterProvisionIdentifier.setZalrotroElementValue(params.get("provisionIdentifier"));
            }
        } else {
            // Without params both filters start cleared.
            filterCounterpartyIdentifier.setZalrotroElementValue(null);
            if (filterProvisionIdentifier != null) {
                filterProvisionIdentifier.setZalrotroElementValue(null);
            }
        }

        /*
         * set the search text
         */
        navbar.setSearchText(params.get("searchText"));

        /*
         * Display the report
         */
        updateReport();

    }

    /**
     * Set the key object information from the params map.
     */
    public void loadPageSetKeyField(Map<String, String> params) throws Exception {

        // The account is required; every exception here aborts loadPage before the multiplier or
        // the lists are set.
        String accountIdentifier = params.get("accountIdentifier");
        if (accountIdentifier == null || accountIdentifier.isEmpty()) {
            throw new Exception("Account identifier is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        Transaction at = zalrotroAPI.getAccountTransaction(params.get("accountIdentifier"));
        if (at == null) {
            throw new Exception("Account transaction not found");
        }
        account = at.getAccount();
        if (account == null) {
            throw new Exception("Account not found");
        }
    }

    /**
     * This code is run every time page is loaded.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {

        // Order matters: business and account first, then the multiplier (which reads the
        // account), then the lookup lists, which load synchronously on the calling thread.
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        if (params == null) {
            throw new Exception("Params are required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        // business is later read by displayFromToDates and by the PDF and CSV names.
        business = zalrotroAPI.getBusiness();

        loadPageSetKeyField(params);

        setMultiplier();

        loadCounterpartyList();
        loadProvisionList();
        loadAccountList();
        loadDivisionList();
        loadJobList();

        // A newly loaded page starts with no selected keys.
        clearSelection();
    }

    /**
     * Totals of the displayed lines, already sign-adjusted, written by updateTotalAmount and shown
     * by updateTotalLabel.
     */
    protected Double totalAmount = 0.0;
    protected Double totalProvisionAmount = 0.0;
    protected Double totalQuantity = 0.0;

    /**
     * False when at least one selected key belongs to a loaded line that is outside filteredItems.
     */
    protected boolean selection_visible = true;

    /**
     * Sign-adjusted and rounded to cents by updateSelectedAmount. totalSelectedCount is the number
     * of keys in selectedRows, which can include lines not currently loaded.
     */
    protected Double totalSelectedAmount = 0.0;
    protected Double totalSelectedProvisionAmount = 0.0;
    protected int totalSelectedCount = 0;

    /**
     * The displayed net amount is gross minus tax, for example gross 110 and tax 10 give
     * "$100.00". The label has three variants: no selection, visible selection, and selection
     * partly filtered out. The selected provision total is not shown.
     */
    protected void updateTotalLabel() {
        if (total_label == null) {
            return;
        }
        if (totalSelectedCount == 0) {
            total_label.setText("Total displayed net amount: " + amountFormat.format(totalAmount - totalProvisionAmount) +
                    ", total gross: " + amountFormat.format(totalAmount) +
                    ", total tax: " + amountFormat.format(totalProvisionAmount) +
                    ", total quantity " + quantityFormat.format(totalQuantity) +
                    ", No transactions/transaction lines selected");
            return;
        }
        if (selection_visible) {
            total_label.setText("Total displayed net amount: " + amountFormat.format(totalAmount - totalProvisionAmount) +
                    ", total gross: " + amountFormat.format(totalAmount) +
                    ", total tax: " + amountFormat.format(totalProvisionAmount) +
                    ", total quantity " + quantityFormat.format(totalQuantity) +
                    ", Total selected net amount: " + amountFormat.format(totalSelectedAmount));
        } else {
            total_label.setText("Total displayed net amount: " + amountFormat.format(totalAmount - totalProvisionAmount) +
                    ", total gross: " + amountFormat.format(totalAmount) +
                    ", total tax: " + amountFormat.format(totalProvisionAmount) +
                    ", total quantity " + quantityFormat.format(totalQuantity) +
                    ", Total selected net amount: " + amountFormat.format(totalSelectedAmount) + " (some selections are filtered out)");
        }
    }

    /**
     * Totals the displayed (filtered) lines.
     */
    protected void updateTotalAmount() {
        // Locals shadow the fields until the end. Nulls are skipped by addDouble, and the
        // multiplier is applied once to each sum. For example, with multiplier -1 the debits -100
        // and -50 sum to -150 and display as "$150.00".
        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;
        for (Transaction.TransactionTransactionLine ttl : filteredItems) {
            totalAmount = addDouble(totalAmount, ttl.getDebitAmount());
            totalProvisionAmount = addDouble(totalProvisionAmount, ttl.getDebitProvisionAmount());
            totalQuantity = addDouble(totalQuantity, ttl.getDebitQuantity());
        }
        totalAmount = multiplier * totalAmount;
        totalProvisionAmount = multiplier * totalProvisionAmount;
        totalQuantity = multiplier * totalQuantity;
        this.totalAmount = totalAmount;
        this.totalProvisionAmount = totalProvisionAmount;
        this.totalQuantity = totalQuantity;
        updateTotalLabel();
    }

    /**
     * Add two doubles together, handling nulls.
     */
    protected Double addDouble(Double d1, Double d2) {
        // Returns null only when both inputs are null. Every caller here starts its total at 0.0,
        // so totals never become null.
        if (d1 == null) {
            return d2;
        }
        if (d2 == null) {
            return d1;
        }
        return d1 + d2;
    }

    protected void updateSelectedAmount() {
        // Skipped during programmatic selection changes. The caller that made the change
        // recomputes afterwards.
        if (suspendSelectionChange) {
            return;
        }

        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;

        boolean hasselected = false;
        boolean selection_visible = true;

        if (selectedRows != null) {

            // Iterates every loaded line, not just the filtered ones, so a selected line hidden by
            // the filter still counts and clears the visibility flag.
            for (Transaction.TransactionTransactionLine itemTTL: transactionLineObservableList) {

                String key = itemTTL.getTransactionNumber() + "," + itemTTL.getLineNumber();

                if (selectedRows.contains(key)) {
                    // The selected total uses the net amount directly, while the displayed total
                    // is computed as gross minus tax.
                    totalAmount = addDouble(totalAmount, itemTTL.getDebitNetAmount());
                    totalProvisionAmount = addDouble(totalProvisionAmount, itemTTL.getDebitProvisionAmount());
                    hasselected = true;

                    if (!filteredItems.contains(itemTTL)) {
                        selection_visible = false;
                    }
                }
            }
        }
        if (hasselected) {
            // Rounds to cents after the sign. For example, a sum of -12.3456 with multiplier -1
            // gives round(1234.56) = 1235, which is 12.35.
            totalSelectedAmount = (double) (Math.round(multiplier * totalAmount * 100.0) / 100.0);
            totalSelectedProvisionAmount = (double) (Math.round(multiplier * totalProvisionAmount * 100.0) / 100.0);
            totalSelectedCount = selectedRows.size();
            this.selection_visible = selection_visible;
            updateTotalLabel();
        } else {
            totalSelectedAmount = 0.0;
            totalSelectedProvisionAmount = 0.0;
            totalSelectedCount = 0;
            this.selection_visible = selection_visible;
            updateTotalLabel();
        }
    }

    /**
     * Package-private flag set by displayReport and clearSelection around programmatic selection
     * changes, so that the listener does not rewrite selectedRows or the totals midway.
     */
    boolean suspendSelectionChange = false;

    @FXML
    protected void clearSelection() {
        // A new key set replaces the old one, and the table clear runs while suspended, so the
        // listener cannot rebuild keys from the selection as it is being cleared.
        suspendSelectionChange = true;
        selectedRows = new HashSet<String>();
        incomeAndExpenditure.getSelectionModel().clearSelection();
        suspendSelectionChange = false;
    }

    /**
     * Reconciles only lines in filteredItems: keys are added for selected lines and removed for
     * unselected ones. Keys of lines that are not loaded stay, which lets a later reload reselect
     * them.
     */
    protected void updateSelectedRows() {

        if (suspendSelectionChange) {
            return;
        }

        ObservableList<Transaction.TransactionTransactionLine> selectedItems = incomeAndExpenditure.getSelectionModel().getSelectedItems();

        for (Transaction.TransactionTransactionLine itemTTL: filteredItems) {
            if (selectedItems.contains(itemTTL)) {
                String key = itemTTL.getTransactionNumber() + "," + itemTTL.getLineNumber();
                if (!selectedRows.contains(key)) {
                    selectedRows.add(key);
                }
            } else {
                String key = itemTTL.getTransactionNumber() + "," + itemTTL.getLineNumber();
                if (selectedRows.contains(key)) {
                    selectedRows.remove(key);
                }
            }
        }
    }

    protected String getPdfHeading() {
        return "Transaction list " + business.getBusinessLegalName();
    }

    /**
     * The same string serves as the PDF heading, the PDF file name and the base of the CSV name.
     * fileSafeString is applied to the business legal name before use.
     */
    protected String getPdfFileName() {
        return "Transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Null is preserved, so callers can leave a column blank rather than print zero.
     */
    public Double multiplierAmount(Double amount) {
        if (amount == null) {
            return null;
        }
        return amount * multiplier;
    }

    /**
     * Ten columns in millimetres. Columns 0 and 1 span the full width for the heading and filter
     * lines, and columns 2 to 9 form the table. Each table column starts where the previous one
     * ends (20+24 = 44, 44+40 = 84, and so on), except that column 9 starts at 228 after column 8
     * ends at 226. Column 9 ends at 286, the same right edge as the full-width columns.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {

        /*
         * Create ZalrotroPDWrapper for the output file setup.
         */
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        /*
         * Create a landscape page.
         */
        gpw.addPDPageLandscape();

        /*
         * Config the fonts and columns and the page.
         */
        gpw.setColumns(10);

        gpw.setColumnLeftPosAndWidthMM(0, 20, 266);
        gpw.setColumnLeftPosAndWidthMM(1, 20, 266);
        gpw.setColumnLeftPosAndWidthMM(2, 20, 24);
        gpw.setColumnLeftPosAndWidthMM(3, 44, 40);
        gpw.setColumnLeftPosAndWidthMM(4,84, 50);
        gpw.setColumnLeftPosAndWidthMM(5,134, 26);
        gpw.setColumnLeftPosAndWidthMM(6,160, 20);
        gpw.setColumnLeftPosAndWidthMM(7,180, 26);
        gpw.setColumnLeftPosAndWidthMM(8,206, 20);
        gpw.setColumnLeftPosAndWidthMM(9,228, 58);

        // Column 0 (the heading) is bold and the rest are light; drawPDFColumnHeadings switches
        // columns 2 to 9 to bold and back.
        gpw.setColumnFont(0, gpw.muliBoldFont);

        gpw.setColumnFont(1, gpw.muliLightFont);

        gpw.setColumnFont(2, gpw.muliLightFont);

        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);

        /*
         * Set the heading and the search filter (if any)
         */
        gpw.prepareString(0, getPdfFileName(), true);
        // The title line is drawn alone before the optional filter line and the column headings.
        gpw.drawStrings(10.0);

        // The filter line appears only when the last load used search text.
        if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
            gpw.prepareString(1, "Filter: " + lastSearchTextStr, true);
            gpw.drawStrings(10.0);
        }

        /*
         * Draw the heading.
         */
        drawPDFColumnHeadings(gpw);

        /*
         * Set the call back.
         */
        gpw.setAddPageCallback(this);

        // These totals are separate from the screen totals. They are built from the same
        // filteredItems with the sign applied per line and a running sum of non-null values only.
        Double totalAmount = 0.0;
        Double totalNetAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;

        Double amt;

        // Rows follow filteredItems order, which is load order rather than the table's sort. A
        // missing date, counterparty, amount or provision leaves that column empty for the row.
        for (Transaction.TransactionTransactionLine ttl : filteredItems) {

            LocalDate d = ttl.getTransactionDateAsDate();

            if (d != null) {
                gpw.prepareString(2, displayDateFormatter.format(d), true);
            }

            String id = ttl.getCounterpartyIdentifier();
            if (id != null && !id.isEmpty()) {
                try {
                    Transaction ct = getCounterpartyTransaction(id);
                    if (ct != null) {
                        gpw.prepareString(3, ct.getCounterpartyLegalName(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            gpw.prepareString(4, ttl.getTransactionComment(), true);

            // Net amount goes to column 5, quantity to 6, gross to 7 and provision amount to 8,
            // matching the heading order.
            amt = multiplierAmount(ttl.getDebitNetAmount());
            if (amt != null) {
                totalNetAmount = addDouble(totalNetAmount, amt);
                gpw.prepareString(5, amountFormat.format(amt), true, "right");
            }

            amt = multiplierAmount(ttl.getDebitQuantity());
            if (amt != null) {
                totalQuantity = addDouble(totalQuantity, amt);
                gpw.prepareString(6, quantityFormat.format(amt), true, "right");
            }

            amt = multiplierAmount(ttl.getDebitAmount());
            if (amt != null) {
                totalAmount = addDouble(totalAmount, amt);
                gpw.prepareString(7, amountFormat.format(amt), true, "right");
            }

            amt = multiplierAmount(ttl.getDebitProvisionAmount());
            if (amt != null) {
                totalProvisionAmount = addDouble(totalProvisionAmount, amt);
                gpw.prepareString(8, amountFormat.format(amt), true, "right");
            }

            id = ttl.getProvisionIdentifier();
            if (id != null && !id.isEmpty()) {
                try {
                    Transaction pt = getProvisionTransaction(id);
                    if (pt != null) {
                        gpw.prepareString(9, pt.getProvisionName(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each row is drawn once all its columns are prepared.
            gpw.drawStrings(2.0);
        }

        /*
         * Output the totals
         */
        gpw.setColumnFont(2, gpw.muliBoldFont);
        // The totals row switches the numeric columns and the label column to bold; nothing is
        // drawn after it except the footer.
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.prepareString(2, "Totals", true);
        gpw.prepareString(5, amountFormat.format(totalNetAmount), true, "right");
        gpw.prepareString(6, quantityFormat.format(totalQuantity), true, "right");
        gpw.prepareString(7, amountFormat.format(totalAmount), true, "right");
        gpw.prepareString(8, amountFormat.format(totalProvisionAmount), true, "right");
        gpw.drawStrings();

        /*
         * Add the footer (last page only).
         */
        gpw.addFooter();

        /*
         * Choose an output file, save the PDF document to that file, then display it.
         */
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // A null file means no output file was chosen. The exception reaches the wrapper methods,
        // which report it.
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Used for the first page and by the new-page callback. Fonts go to bold for the headings and
     * back to light, so body rows after a page break stay light.
     */
    protected void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {

        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);

        // The heading text is taken from the table's own columns so the PDF labels match the
        // screen. Unlike the cell factory setup, every column must exist here.
        gpw.prepareString(2, dateColumn.getText(), true);
        gpw.prepareString(3, counterpartyNameColumn.getText(), true);
        gpw.prepareString(4, detailCommentColumn.getText(), true);
        gpw.prepareString(5, netAmountColumn.getText(), true, "right");
        gpw.prepareString(6, quantityColumn.getText(), true, "right");
        gpw.prepareString(7, amountColumn.getText(), true, "right");
        gpw.prepareString(8, provisionAmountColumn.getText(), true, "right");
        gpw.prepareString(9, provisionNameColumn.getText(), true);
        gpw.drawStrings(2.0);

        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);
    }

    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

    /**
     * The no-argument export entry points pass includeBlanks through and turn any exception into
     * an error message.
     */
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
        // The title gets the search text appended when there is one, then the whole name is passed
        // through fileSafeString.
        try {
            String title = getPdfFileName();
            if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
                title += "_Filter_" + lastSearchTextStr;
            }
            String saveFileName = sceneController.fileSafeString(title) + ".csv";
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // One array is reused for every row. Each slot is overwritten per row, and the
                // name slots are reset to "" first so that a failed lookup cannot leave the
                // previous row's value.
                String[] nextLine = new String[8];
                nextLine[0] = dateColumn.getText();
                nextLine[1] = counterpartyNameColumn.getText();
                nextLine[2] = detailCommentColumn.getText();
                nextLine[3] = netAmountColumn.getText();
                nextLine[4] = quantityColumn.getText();
                nextLine[5] = amountColumn.getText();
                nextLine[6] = provisionAmountColumn.getText();
                nextLine[7] = provisionNameColumn.getText();

                w.writeNext(nextLine);

                for (Transaction.TransactionTransactionLine ttl : filteredItems) {
                    // The stored date string is written as is, not reformatted with
                    // displayDateFormatter.
                    nextLine[0] = ttl.getTransactionDate();
                    nextLine[1] = "";
                    String id = ttl.getCounterpartyIdentifier();
                    if (id != null && !id.isEmpty()) {
                        try {
                            Transaction ct = getCounterpartyTransaction(id);
                            if (ct != null) {
                                nextLine[1] = ct.getCounterpartyLegalName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    nextLine[2] = ttl.getTransactionComment();

                    Double amt = multiplierAmount(ttl.getDebitNetAmount());
                    if (amt != null) {
                        // "" + Double uses Double.toString, with no currency sign or grouping. For
                        // example, 1234.5 gives "1234.5" and 10000000.0 gives "1.0E7".
                        nextLine[3] = "" + amt;
                    } else {
                        nextLine[3] = "";
                    }
                    amt = multiplierAmount(ttl.getDebitQuantity());
                    if (amt != null) {
                        nextLine[4] = "" + amt;
                    } else {
                        nextLine[4] = "";
                    }
                    amt = multiplierAmount(ttl.getDebitAmount());
                    if (amt != null) {
                        nextLine[5] = "" + amt;
                    } else {
                        nextLine[5] = "";
                    }
                    amt = multiplierAmount(ttl.getDebitProvisionAmount());
                    if (amt != null) {
                        nextLine[6] = "" + amt;
                    } else {
                        nextLine[6] = "";
                    }

                    nextLine[7] = "";
                    id = ttl.getProvisionIdentifier();
                    if (id != null && !id.isEmpty()) {
                        try {
                            Transaction pt = getProvisionTransaction(id);
                            if (pt != null) {
                                nextLine[7] = pt.getProvisionName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    w.writeNext(nextLine);
                }
            } finally {
                // The writer is flushed and closed even when a row throws, before the file is
                // opened.
                w.flush();
                w.close();
            }
            // Opens the written CSV with the desktop's default application.
            sceneController.desktopOpen(file);
        } catch (Exception e) {
        }
    }
}
