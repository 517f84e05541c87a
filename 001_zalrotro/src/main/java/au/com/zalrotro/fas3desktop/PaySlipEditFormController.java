/*
 * Backs the form for editing one pay slip. It loads a stored pay-slip Transaction into JavaFX
 * widgets, recomputes withholding, super and net pay as inputs change, and rebuilds a block of
 * year-to-date reporting boxes. Loading goes setTransaction, then setTransactionElementInner,
 * which clears every container and copies the header, provision details and pay slip details. It
 * then sorts each stored line into earnings, timesheet, leave, withholding or super boxes and
 * finally reads the saved payee reporting data. Edits reach calculateTotals through change
 * listeners; a reentrancy flag guards it while it totals rows by classification into paySlipTotals
 * and then runs calculatePAYGWithholding, calculateSuper, calculateLeave and updateYTDTotals in
 * that order. The shared flags doupdates, dotaxcalc and dosupercalc decide whether listeners
 * recalculate at all and whether withholding and super lines are computed and locked or left for
 * manual entry.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.TransactionProvisionDetails;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroAbstractVBox;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import au.com.zalrotro.trn.TransactionPaySlipDetail;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.PEE0003Allowance;
import au.com.zalrotro.trn.PEE0003Deduction;
import au.com.zalrotro.trn.PEE0003EmploymentTerminationPayment;
import au.com.zalrotro.trn.PEE0003IncomeFringeBenefitsReportable;
import au.com.zalrotro.trn.PEE0003IndividualNonBusiness;
import au.com.zalrotro.trn.PEE0003JointPetroleumDevelopmentAreaPayment;
import au.com.zalrotro.trn.PEE0003LabourHireArrangementPayment;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0003PaymentToForeignResident;
import au.com.zalrotro.trn.PEE0003PayrollPeriod;
import au.com.zalrotro.trn.PEE0003RemunerationPAYGW;
import au.com.zalrotro.trn.PEE0003SpecifiedByRegulationPayment;
import au.com.zalrotro.trn.PEE0003SuperannuationContribution;
import au.com.zalrotro.trn.PEE0003UnusedAnnualOrLongServiceLeavePayment;
import au.com.zalrotro.trn.PEE0003VoluntaryAgreement;
import au.com.zalrotro.trn.PEE0003WorkingHolidayMaker;
import org.w3c.dom.Document;
import javafx.collections.ObservableList;
import au.com.zalrotro.trn.Counterparty;
import java.util.Map;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.w3c.dom.Element;
import java.time.Month;
import javafx.util.Pair;

/**
 * Keeps one lazily created box per withholding category in the *PAYGWithholdingLine fields and one
 * SGC line in paySlipSuperLine. The remove methods only detach a box from its container and never
 * null the field, so the same object, with its provision list and listener, returns on the next
 * add. Every row or line built here registers a change listener that calls calculateTotals only
 * while doupdates is true, which is the single route by which an edit anywhere in the form reaches
 * the totals.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

    /**
     * Timesheet rows live here as PaySlipTimeSheetLineEditVBox children. calculateTotalsNotBlocked
     * sums their quantities only to print the hours on the gross pay label, and addTimeSheetLine
     * reads the row with the latest start date to prefill a new row.
     */
    @FXML
    protected VBox timesheetlinevboxes;

    /**
     * The chosen scale code selects the coefficient tables in get_a_b, get_hecs_a_b and
     * get_sfss_a_b. The combo can be absent from the layout, so its listener and setters check it
     * for null. updateCounterpartyDetailsTFND writes it from the employee's latest TFN declaration
     * through setTransactionProvisionScaleCode.
     */
    @FXML
    protected ZalrotroLabelProvisionScaleCombo transactionProvisionScaleCode;

    /**
     * Holds "weekly", "fortnightly", "monthly" or "quarterly" as written by calculatePayFrequency.
     * calculatePAYGWByScale treats null as "weekly", and any other text also ends up on the weekly
     * path because none of its frequency branches match it.
     */
    @FXML
    protected ZalrotroLabelPayFrequencyCombo transactionPayFrequency;

    /**
     * Text amount that calculatePAYGWByScale rounds to whole dollars and converts into a per-pay
     * reduction, but only for scales 2, 5, 6 and 7. It is filled from the TFN declaration when an
     * offset is claimed and cleared otherwise.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber transactionTaxOffset;

    /**
     * Only the exact text "true" adds the get_hecs_a_b component to the weekly withholding; null,
     * blank or any other value adds nothing.
     */
    @FXML
    protected ZalrotroLabelBlankYesNoCombo transactionHECS;

    /**
     * Only "true" adds the get_sfss_a_b component. That table has rows only for early pay dates
     * and returns null for later ones, in which case nothing is added even when this is set.
     */
    @FXML
    protected ZalrotroLabelBlankYesNoCombo transactionSFSS;

    /**
     * Changing either pay slip date re-derives the pay frequency and mirrors the date into the
     * read-only StartD or EndD label, but only while doupdates is on, so programmatic loading
     * leaves both alone.
     */
    @FXML
    protected ZalrotroLabelDate transactionPaySlipStartDate;

    @FXML
    protected ZalrotroLabelDate transactionPaySlipEndDate;

    /**
     * The roster start date and days in roster are loaded, cleared, locked and copied from the
     * counterparty, but no calculation in this controller reads them.
     */
    @FXML
    protected ZalrotroLabelDate transactionPaySlipRosterStartDate;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber transactionPaySlipDaysInRoster;

    /**
     * Job title, agreement, normal rate, annual salary, super fund and member number come either
     * from the saved pay slip detail in setTransactionPaySlipDetail or from the counterparty's
     * payroll settings in updateCounterpartyPayrollDetails, whichever ran last.
     */
    @FXML
    protected ZalrotroLabelText transactionPaySlipJobTitle;

    @FXML
    protected ZalrotroLabelText transactionPaySlipAgreement;

    /**
     * Stored with six decimals. Its listener pushes the parsed rate into every existing earnings
     * row through updateTransactionPaySlipNormalRate, and addTransactionLine gives each new row
     * the value current at that moment.
     */
    @FXML
    protected ZalrotroLabelSixDecimalPositiveNumber transactionPaySlipNormalRate;

    @FXML
    protected ZalrotroLabelTwoDecimalPositiveNumber transactionPaySlipAnnualSalary;

    /**
     * Its item list is the same counterparty identifier list the counterparty combo uses,
     * installed by setCounterpartyList, so a super fund is chosen among counterparties.
     */
    @FXML
    protected ZalrotroLabelComboAutocomplete transactionPaySlipSuperFund;

    @FXML
    protected ZalrotroLabelText transactionPaySlipMemberNumber;

    /**
     * Shows this pay slip's OTE, written with format2dp at the end of every full calculation and
     * read back by calculate_initial_ote_and_sgc_amounts.
     */
    @FXML
    protected ZalrotroLabelLabel payOTE;

    /**
     * Shows mtdOTEAmount plus paySlipOTEAmount, so it includes this pay slip;
     * calculate_initial_ote_and_sgc_amounts subtracts payOTE from it again to recover the part
     * from other pay slips.
     */
    @FXML
    protected ZalrotroLabelLabel mtdOTE;

    /**
     * Shows paySlipSGCSuperAmount as a positive figure, or "0.00" when that amount is null or
     * zero.
     */
    @FXML
    protected ZalrotroLabelLabel paySuper;

    /**
     * Shows mtdSGCSuperAmount plus paySlipSGCSuperAmount, falling back to whichever one is
     * non-null and to "0.00" when both are null.
     */
    @FXML
    protected ZalrotroLabelLabel mtdSuper;

    /**
     * The individual non-business line is managed by setINBPAYGWithholdingLine instead of an
     * add/remove pair. Hiding it calls unlinkTransactionLine and removes it from paygwlinevboxes,
     * but the object stays here and is re-attached by the next visible call.
     */
    protected PaySlipPAYGWithholdingLineVBox inbPAYGWithholdingLine;

    /**
     * Each category field below starts null, is created the first time its add method runs, and
     * afterwards is only attached or detached, never replaced, so its provision list and change
     * listener persist from one pay slip to the next.
     */
    protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox lhPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox ftPAYGWithholdingLine;

    /**
     * One line per ETP code letter B, D, N, O, P, R, S and T. Each is tied to the
     * "PAYG_ETP_<code>" classification unless its add method receives an explicit provision
     * identifier, which then takes precedence.
     */
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineB;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineD;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineN;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineO;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineP;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineR;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineS;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineT;

    /**
     * The IAA line is looked up under the generic "PAYGW" classification, and since that lookup
     * ignores income type it shares its provision with any other "PAYGW" lookup.
     */
    protected PaySlipPAYGWithholdingLineVBox iaaPAYGWithholdingLine;

    /**
     * The single SGC super line. addSuperSGCLine keeps it at index 0 of superlinevboxes so
     * additional super rows always follow it. It stays null until the first addSuperSGCLine call,
     * which is why initialize, the override listener and several setters check it before use.
     */
    protected PaySlipSuperLineVBox paySlipSuperLine;

    /**
     * Receives the EventItems of the saved payee, or null to empty it when there is no payee or no
     * transaction.
     */
    @FXML
    protected EventItemsVBox payeeeventitemsvbox;

    /**
     * Filled by loading a DOM document built from the saved payee and cleared before every load,
     * so one pay slip's payee data never stays on screen after switching to another.
     */
    @FXML
    protected ZalrotroVBox stpdetails;

    /**
     * The payee identity labels from here down to CountryC are written only by
     * updateCounterpartyDetailsTFNDSTP from the latest TFN declaration, and all of them are set to
     * null when there is none.
     */
    @FXML
    protected ZalrotroLabelLabel TaxFileNumberId;

    @FXML
    protected ZalrotroLabelLabel AustralianBusinessNumberId;

    @FXML
    protected ZalrotroLabelLabel EmploymentPayrollNumberId;

    @FXML
    protected ZalrotroLabelLabel FamilyNameT;

    @FXML
    protected ZalrotroLabelLabel GivenNameT;

    @FXML
    protected ZalrotroLabelLabel OtherGivenNameT;

    @FXML
    protected ZalrotroLabelDateLabel BirthDate;

    @FXML
    protected ZalrotroLabelLabel BirthM;

    @FXML
    protected ZalrotroLabelLabel BirthY;

    @FXML
    protected ZalrotroLabelLabel Line1T;

    @FXML
    protected ZalrotroLabelLabel Line2T;

    @FXML
    protected ZalrotroLabelLabel LocalityNameT;

    @FXML
    protected ZalrotroLabelLabel StateOrTerritoryC;

    @FXML
    protected ZalrotroLabelLabel PostcodeT;

    @FXML
    protected ZalrotroLabelCountryLabel CountryC;

    /**
     * Telephone and e-mail come from the counterparty record in updateCounterpartyPayrollDetails
     * rather than from the TFN declaration like the labels above.
     */
    @FXML
    protected ZalrotroLabelLabel TelephoneMinimalN;

    @FXML
    protected ZalrotroLabelLabel ElectronicMailAddressT;

    /**
     * StartD and EndD mirror the pay slip period. The date listeners, the batch defaults, the
     * saved payroll period in setSTPPayee and updateYTDTotals all write them, and the last writer
     * wins.
     */
    @FXML
    protected ZalrotroLabelDateLabel StartD;

    @FXML
    protected ZalrotroLabelDateLabel EndD;

    /**
     * setTransactionElementInner writes "false" here whenever the value is still null after
     * loading, so a pay slip never reports an empty final-event flag.
     */
    @FXML
    protected ZalrotroLabelNoYesCombo PayrollEventFinalI;

    /**
     * Employment start and end dates come from the counterparty in
     * updateCounterpartyPayrollDetails and are cleared when no counterparty is chosen.
     */
    @FXML
    protected ZalrotroLabelDateLabel EmploymentStartD;

    @FXML
    protected ZalrotroLabelDateLabel EmploymentEndD;

    /**
     * Holds the reporting boxes built by setSTPPayee and rebuilt by updateYTDTotals.
     * updateYTDTotals clears it first and re-adds boxes in a fixed order, and the three collection
     * boxes are re-attached whenever their get...CollectionVBox method is next called.
     */
    @FXML
    protected VBox earningsamountsvbox;

    /**
     * The three collection boxes may come from the layout or be created on demand by
     * getETPCollectionVBox, getAllowanceCollectionVBox and getDeductionCollectionVBox. They
     * outlive each clearing of earningsamountsvbox and are re-attached when needed again.
     */
    @FXML
    protected ZalrotroVBox etpamountsvbox = null;

    @FXML
    protected ZalrotroVBox allowancecollectionvbox = null;

    @FXML
    protected ZalrotroVBox deductioncollectionvbox = null;

    /**
     * Every withholding line is a child here. A full calculation adds their amounts to net pay,
     * and the tax override enables or disables each child that is a ZalrotroAbstractVBox.
     */
    @FXML
    protected VBox paygwlinevboxes;

    /**
     * Holds the SGC line first, then any additional super or fringe benefit rows.
     * setTransactionLines and clearZalrotroXBRL empty it before rows are rebuilt.
     */
    @FXML
    protected VBox superlinevboxes;

    /**
     * Leave rows, when the layout provides this container; every use checks it for null first.
     */
    @FXML
    protected VBox leavelinevboxes;

    //Amounts for the current payslip
    protected HashMap<String, Double> paySlipTotals = new HashMap<>();
    /**
     * paySlipTotals maps a classification name to this pay slip's signed total and is replaced by
     * a fresh map on every full calculation; gross classifications add line amounts and tax
     * classifications subtract provision amounts. otherAllowancesTotals keys "other" allowance
     * amounts by provision description so updateYTDTotals can report each one separately.
     */
    protected HashMap<String, Double> otherAllowancesTotals = new HashMap<>();

    //Year to date and month to date amounts
    protected HashMap<String, Double> ytdTotals = null;
    /**
     * ytdTotals holds totals from other pay slips and is set to null at every load until
     * updateYTDTotals with arguments supplies a map. While it is null,
     * getCombinedPaySlipAndOtherTotal returns this pay slip's figures alone.
     */
    protected HashMap<String, Double> mtdTotals = null;
    /**
     * Other-allowance totals from other pay slips, keyed by provision description like
     * otherAllowancesTotals, so updateYTDTotals can join the two maps per allowance.
     */
    protected HashMap<String, Double> otherAllowancesYTDTotals = new HashMap<>();
    
    /**
     * Keys have the form "<ISO date>_<ETP code>", matching the keys etpUpdateYTDTotalsHelper looks
     * for and the keys updateYTDTotals uses to find cached ETP boxes.
     */
    protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<>();
    
    protected HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals = new HashMap<>();
    /**
     * Copied into the leave payment box's LumpSumAC field by updateYTDTotals, but only when that
     * box has no code of its own.
     */
    protected String lumpSumACodeYTD = null;
	
    /**
     * Stored by updateYTDTotals with arguments along with the other YTD inputs.
     */
    protected String whmCountryCode = null;
    protected String feiCountryCode = null;
    protected String iaaCountryCode = null;

    /**
     * Caches ETP boxes under the same "<date>_<code>" key, so repeated rebuilds refresh one box
     * per payment instead of adding duplicates. setSTPPayee seeds it from the saved payee data.
     */
    protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<>();

    /**
     * Set from the saved payee in setSTPPayee and reused by updateYTDTotals, so a saved LumpSumAC
     * code survives a rebuild; setTransactionElementInner resets it to null before each load.
     */
    protected PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;

    /**
     * Published by calculateTotalsNotBlocked: the taxable gross and the running total of the last
     * full calculation.
     */
    protected Double paygwTaxableAmount = 0.0;
    protected Double totalAmount = 0.0;

    /**
     * The YTD and MTD amounts exclude this pay slip, while paySlipOTEAmount is this pay slip's
     * OTE, so each display adds the two parts. The SGC amounts follow the same split;
     * paySlipSGCSuperAmount is kept as a positive figure while the SGC line stores its negative.
     */
    protected Double ytdOTEAmount = 0.0;
    protected Double mtdOTEAmount = 0.0;
    protected Double paySlipOTEAmount = 0.0;
    protected Double mtdSGCSuperAmount = 0.0;
    protected Double mtdAwardSuperAmount = 0.0;
    protected Double paySlipSGCSuperAmount = 0.0;
    protected Double paySlipAwardSuperAmount = 0.0;
    protected Double ytdSGCSuperAmount = 0.0;
    
    /**
     * The saved* values are amounts stored with the transaction; subtracting the saved pay slip
     * part from a saved YTD total gives the share from other pay slips. A saved YTD OTE of 10000
     * with a saved pay slip OTE of 1000 leaves ytdOTEAmount at 9000, so re-editing this pay slip
     * to 1200 reports 10200.
     */
    protected Double savedYTDOTEAmount = 0.0;
    protected Double savedPaySlipOTEAmount = 0.0;
    protected Double savedYTDSGCSuperAmount = 0.0;
    protected Double savedPaySlipSGCSuperAmount = 0.0;
	
    /**
     * Pattern "#0.00" gives at least one integer digit, exactly two decimals and no grouping
     * separators, so 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    /**
     * Total quantity of rows whose account applies leave, republished at each full calculation.
     */
    protected Double paySlipApplyLeaveQuantity = 0.0;
    protected Integer withholdingInt;

    /**
     * True means calculateSuper computes the SGC amount and the SGC line is locked; false means
     * the amount typed into the line is read back instead.
     */
    protected boolean dosupercalc = true;

    /**
     * True means withholding amounts are computed and the lines locked; false makes every
     * calculatePAYG_* method return before it writes an amount, leaving typed values in place.
     */
    protected boolean dotaxcalc = true;

    /**
     * "true" in either override combo turns the matching calculation off; any other value,
     * including null, turns it on.
     */
    @FXML
    protected ZalrotroLabelBlankYesCombo overrideTaxCalculation;

    @FXML
    protected ZalrotroLabelBlankYesCombo overrideSuperCalculation;

    /**
     * When false, every value listener skips recalculation. setBatchTransactionElement and
     * clearZalrotroXBRL switch it off while they write many fields and switch it back on only if
     * it was on before they started.
     */
    protected boolean doupdates = true;

    /**
     * Set by setTransaction so the first full calculation after a load refreshes counterparty and
     * TFN details. calculateTotalsNotBlocked clears it, and updateYTDTotals runs one more
     * calculateTotals if it is still set when called on its own.
     */
    protected boolean firstcalc = true;

    /**
     * Shows total pay and taxable gross, with timesheet hours appended by a full calculation when
     * any timesheet row has a quantity.
     */
    @FXML
    protected Label grosspaylabel;

    @FXML
    protected Label netpaylabel;

    /**
     * Used only to format pay dates inside the error messages of the coefficient table methods.
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

    /**
     * Wires the listeners that turn user edits into recalculation. Every value listener checks
     * doupdates; the two override listeners always update their flag and lock state, and
     * recalculate only when the override is cleared.
     */
    public void initialize() {
        super.initialize();
        transactionPaySlipStartDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // Skipped while fields are filled programmatically, so loading dates neither
                // recomputes the frequency nor rewrites the labels.
                if (doupdates) {
                    calculatePayFrequency();
                    StartD.setZalrotroElementValue(transactionPaySlipStartDate.getZalrotroElementValue());
                }
            }
        });
        transactionPaySlipEndDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (doupdates) {
                    calculatePayFrequency();
                    EndD.setZalrotroElementValue(transactionPaySlipEndDate.getZalrotroElementValue());
                }
            }
        });
        // A new frequency changes how calculatePAYGWByScale scales earnings and the result back,
        // so totals are recomputed.
        transactionPayFrequency.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                if (doupdates) {
                    calculateTotals();
                }
            }
        });
        // These four inputs are optional in the layout, hence the null checks; each one feeds
        // calculatePAYGWByScale, so any change recalculates.
        if (transactionProvisionScaleCode != null) {
            transactionProvisionScaleCode.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
                @Override
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }
        if (transactionHECS != null) {
            transactionHECS.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
                @Override
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }
        if (transactionSFSS != null) {
            transactionSFSS.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
                @Override
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }
        if (transactionTaxOffset != null) {
            transactionTaxOffset.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }
        // Turning the override on unlocks every withholding line and sets dotaxcalc false without
        // recalculating, so amounts the user types are kept. Turning it off locks the lines again
        // and recalculates when doupdates allows, which overwrites those amounts.
        overrideTaxCalculation.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                String value = overrideTaxCalculation.getZalrotroElementValue();
                if (value != null && value.equals("true")) {
                    dotaxcalc = false;
                    // Only children that are ZalrotroAbstractVBox instances change lock state;
                    // other nodes in the container are skipped.
                    for (Node node : paygwlinevboxes.getChildren()) {
                        if (node instanceof ZalrotroAbstractVBox) {
                            ((ZalrotroAbstractVBox) node).enableZalrotroXBRL();
                        }
                    }
                }
                else {
                    dotaxcalc = true;
                    for (Node node : paygwlinevboxes.getChildren()) {
                        if (node instanceof ZalrotroAbstractVBox) {
                            ((ZalrotroAbstractVBox) node).disableZalrotroXBRL();
                        }
                    }
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            }
        });
        // The same pattern for super: on unlocks the SGC line for manual entry without
        // recalculating; off locks it and recalculates so calculateSuper writes the amount again.
        overrideSuperCalculation.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                String value = overrideSuperCalculation.getZalrotroElementValue();
                if (value != null && value.equals("true")) {
                    dosupercalc = false;
                    if (paySlipSuperLine != null) {
                        paySlipSuperLine.enableZalrotroXBRL();
                    }
                }
                else {
                    dosupercalc = true;
                    if (paySlipSuperLine != null) {
                        paySlipSuperLine.disableZalrotroXBRL();
                    }
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            }
        });
        // Attached only when the SGC line already exists at this point; an SGC line created later
        // gets its own listener inside addSuperSGCLine.
        if (paySlipSuperLine != null) {
            paySlipSuperLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                    // In automatic mode calculateSuper writes this line itself, so only manual
                    // edits made with the override on trigger a recalculation from here.
                    if (doupdates && !dosupercalc) {
                        calculateTotals();
                    }
                }
            });
        }
        if (transactionPaySlipNormalRate != null) {
            transactionPaySlipNormalRate.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (doupdates) {
                        // Pushes the newly typed rate into the existing earnings rows; new rows
                        // pick it up in addTransactionLine.
                        updateTransactionPaySlipNormalRate();
                    }
                }
            });
        }
    }

    /**
     * Forwards to counterpartyChangeListener only while updates are on. calculateTotalsNotBlocked
     * calls it with three nulls on the first calculation after a load so the selected
     * counterparty's details are fetched again.
     */
    public void fireCounterpartyChangeListener(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String,String> newValue) {
        if (doupdates) {
            if (counterpartyChangeListener != null) {
                counterpartyChangeListener.changed(observable, oldValue, newValue);
            }
        }
    }

    /**
     * Recalculates before forwarding, because the pay date selects the coefficient tables and the
     * super rate used in the totals.
     */
    public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        if (doupdates) {
            calculateTotals();
            if (transactionDateChangeListener != null) {
                transactionDateChangeListener.changed(observable, oldValue, newValue);
            }
        }
    }

    /**
     * After the parent fills counterpartyIdValues, the super fund combo is given that same
     * identifier list.
     */
    public void setCounterpartyList(List<Transaction> counterpartyObservableList) {
        super.setCounterpartyList(counterpartyObservableList);
        transactionPaySlipSuperFund.setItems(counterpartyIdValues);
    }

    /**
     * Callers turn updates off around bulk changes; nothing here recalculates when they are turned
     * back on.
     */
    public void setDoUpdates(boolean doupdates) {
        this.doupdates = doupdates;
    }

    protected BusinessMasterFile businessMasterFile;

    public void setBusinessMasterFile(BusinessMasterFile businessMasterFile) {
        this.businessMasterFile = businessMasterFile;
    }

    /**
     * Resets firstcalc and the cached counterparty before loading, so the first calculation after
     * this load fetches fresh counterparty details instead of reusing those of the previous pay
     * slip.
     */
    @Override
    public void setTransaction(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
        firstcalc = true;
        cachedCounterpartyTransaction = null;
        setTransactionElementInner(transaction, batchTransaction, blanklineifnull);
    }

    /**
     * Null clears every withholding input; otherwise each stored value is copied across. The
     * override value written here is read again at the end of setTransactionElementInner, which is
     * what finally sets dotaxcalc and the line locks.
     */
    protected void setTransactionProvisionDetails(TransactionProvisionDetails tpd) {
        if (tpd == null) {
            if (transactionProvisionScaleCode != null) {
                transactionProvisionScaleCode.setZalrotroElementValue(null);
            }
            transactionPayFrequency.setZalrotroElementValue(null);
            if (transactionHECS != null) {
                transactionHECS.setZalrotroElementValue(null);
            }
            if (transactionSFSS != null) {
                transactionSFSS.setZalrotroElementValue(null);
            }
            if (transactionTaxOffset != null) {
                transactionTaxOffset.setZalrotroElementValue(null);
            }
            overrideTaxCalculation.setZalrotroElementValue(null);
        }
        else {
            if (transactionProvisionScaleCode != null) {
                transactionProvisionScaleCode.setZalrotroElementValue(tpd.getTransactionProvisionScaleCode());
            }
            transactionPayFrequency.setZalrotroElementValue(tpd.getTransactionPayFrequency());
            if (transactionHECS != null) {
                transactionHECS.setZalrotroElementValue(tpd.getTransactionHECS());
            }
            if (transactionSFSS != null) {
                transactionSFSS.setZalrotroElementValue(tpd.getTransactionSFSS());
            }
            if (transactionTaxOffset != null) {
                transactionTaxOffset.setZalrotroElementValue(tpd.getTransactionTaxOffset());
            }
            String value = tpd.getOverrideTaxCalculation();
            overrideTaxCalculation.setZalrotroElementValue(value);
        }
    }

    protected Transaction cachedCounterpartyTransaction;

    protected SBRDocumentTFND0004 cachedTFND;

    protected ErrorDisplay errorDisplay;

    public void setErrorDisplay(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * With no ErrorDisplay the exception is only printed. With one, a null exception passes null
     * to displayError and a real one is printed and its message passed on.
     */
    protected void handleError(Exception e) {
        if (errorDisplay == null) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        else {
            if (e == null) {
                errorDisplay.displayError(null);
            }
            else {
                e.printStackTrace();
                errorDisplay.displayError(e.getMessage());
            }
        }
    }

    /**
     * Without an ErrorDisplay a null message prints the text "null" to standard error, since
     * println writes a null string that way.
     */
    protected void handleError(String message) {
        if (errorDisplay != null) {
            errorDisplay.displayError(message);
        }
        else {
            System.err.println(message);
        }
    }

    // Fills the pay slip fields from the given detail, or clears them when it is null.
    protected void setTransactionPaySlipDetail(TransactionPaySlipDetail tpsd) {
        // Besides clearing the fields, the null branch puts super back into automatic mode and
        // zeroes the MTD and YTD running amounts, so nothing from the previous pay slip reaches
        // calculateSuper.
        if (tpsd == null) {
            transactionPaySlipStartDate.setZalrotroElementValue(null);
            transactionPaySlipEndDate.setZalrotroElementValue(null);
            transactionPaySlipJobTitle.setZalrotroElementValue(null);
            transactionPaySlipAgreement.setZalrotroElementValue(null);
            transactionPaySlipNormalRate.setZalrotroElementValue(null);
            transactionPaySlipAnnualSalary.setZalrotroElementValue(null);
            transactionPaySlipSuperFund.setZalrotroElementValue(null);
            transactionPaySlipMemberNumber.setZalrotroElementValue(null);
            transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
            transactionPaySlipDaysInRoster.setZalrotroElementValue(null);
            overrideSuperCalculation.setZalrotroElementValue(null);
            dosupercalc = true;
            if (paySlipSuperLine != null) {
                paySlipSuperLine.disableZalrotroXBRL();
            }
            mtdOTE.setZalrotroElementValue(null);
            payOTE.setZalrotroElementValue(null);
            mtdSuper.setZalrotroElementValue(null);
            paySuper.setZalrotroElementValue(null);
            mtdOTEAmount = 0.0d;
            mtdSGCSuperAmount = 0.0d;
            mtdAwardSuperAmount = 0.0d;
            ytdOTEAmount = 0.0d;
        } else {
            transactionPaySlipStartDate.setZalrotroElementValue(tpsd.getTransactionPaySlipStartDate());
            transactionPaySlipEndDate.setZalrotroElementValue(tpsd.getTransactionPaySlipEndDate());
            transactionPaySlipJobTitle.setZalrotroElementValue(tpsd.getTransactionPaySlipJobTitle());
            transactionPaySlipAgreement.setZalrotroElementValue(tpsd.getTransactionPaySlipAgreement());
            transactionPaySlipNormalRate.setZalrotroElementValue(tpsd.getTransactionPaySlipNormalRate());
            transactionPaySlipAnnualSalary.setZalrotroElementValue(tpsd.getTransactionPaySlipAnnualSalary());
            transactionPaySlipSuperFund.setZalrotroElementValue(tpsd.getTransactionPaySlipSuperFund());
            transactionPaySlipMemberNumber.setZalrotroElementValue(tpsd.getTransactionPaySlipMemberNumber());
            transactionPaySlipRosterStartDate.setZalrotroElementValue(tpsd.getTransactionPaySlipRosterStartDate());
            transactionPaySlipDaysInRoster.setZalrotroElementValue(tpsd.getTransactionPaySlipDaysInRoster());
            // The saved override decides dosupercalc here, before setTransactionLines creates the
            // SGC line, so addSuperSGCLine already knows whether to lock it.
            String value = tpsd.getOverrideSuperCalculation();
            overrideSuperCalculation.setZalrotroElementValue(value);
            if (value != null && value.equals("true")) {
                dosupercalc = false;
                if (paySlipSuperLine != null) {
                    paySlipSuperLine.enableZalrotroXBRL();
                }
            } else {
                dosupercalc = true;
                if (paySlipSuperLine != null) {
                    paySlipSuperLine.disableZalrotroXBRL();
                }
            }
            mtdOTE.setZalrotroElementValue(tpsd.getMtdOTE());
            payOTE.setZalrotroElementValue(tpsd.getPayOTE());
            mtdSuper.setZalrotroElementValue(tpsd.getMtdSuper());
            paySuper.setZalrotroElementValue(tpsd.getPaySuper());
            // Each saved figure is parsed on its own; empty or unparseable text leaves the amount
            // at 0 instead of failing the load. A saved mtdOTE of "abc" therefore gives 0.0.
            mtdOTEAmount = 0.0d;
            String tmp = tpsd.getMtdOTE();
            if (tmp!= null && !tmp.isEmpty()) {
                try {
                    mtdOTEAmount = Double.parseDouble(tmp);
                } catch (Exception e) {
                    mtdOTEAmount = 0.0d;
                }
            }
            // The award MTD amount is always reset to 0 here; only the saved mtdSuper text feeds
            // mtdSGCSuperAmount.
            mtdSGCSuperAmount = 0d;
            mtdAwardSuperAmount = 0d;
            tmp = tpsd.getMtdSuper();
            if (tmp!= null && !tmp.isEmpty()) {
                try {
                    mtdSGCSuperAmount = Double.parseDouble(tmp);
                } catch (Exception e) {
                    mtdSGCSuperAmount = 0.0d;
                }
            }
            // The YTD OTE from the saved detail may be replaced later in the same load, when
            // setSTPPayee finds a saved contribution section.
            ytdOTEAmount = 0d;
            tmp = tpsd.getYtdOTE();
            if (tmp!= null && !tmp.isEmpty()) {
                try {
                    ytdOTEAmount = Double.parseDouble(tmp);
                } catch (Exception e) {
                    ytdOTEAmount = 0.0d;
                }
            }

        }
    }
	
	protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

	/**
	 * Rebuilds the line containers from a stored transaction. Every withholding and super line is
	 * detached and the earnings and super containers emptied first. Each stored line is then
	 * classified and routed to one or more boxes, and finally the per-category totals are written
	 * into the withholding and SGC lines.
	 */
	protected void setTransactionLines(Transaction transaction) throws Exception {
		setINBPAYGWithholdingLine(false, null, null, null);
		removeWHMPAYGWithholdingLine();
		removeSWPPAYGWithholdingLine();
		removeVAPAYGWithholdingLine();
		removeLHPAYGWithholdingLine();
		removeSPECPAYGWithholdingLine();
		removeJPDAPAYGWithholdingLine();
		removeFRPAYGWithholdingLine();
		removeETPPAYGWithholdingLineB();
		removeETPPAYGWithholdingLineD();
		removeETPPAYGWithholdingLineN();
		removeETPPAYGWithholdingLineO();
		removeETPPAYGWithholdingLineP();
		removeETPPAYGWithholdingLineR();
		removeETPPAYGWithholdingLineS();
		removeETPPAYGWithholdingLineT();
		removeJPDAFPAYGWithholdingLine();
		removeFTPAYGWithholdingLine();
		removeIAAPAYGWithholdingLine();
		superlinevboxes.getChildren().clear();
		transactionlinevboxes.getChildren().clear();
		removeSuperSGCLine();
		int count = transaction.getTransactionLineCount();
		TransactionLine paygwTransactionLine = null; 
		// paygwAmount stays null until a matching line is found, and null later means the
		// individual non-business line is left hidden; the other categories start at 0 because
		// their lines are only created when a match adds them.
		Double paygwAmount = null;
		Double whmPAYGWAmount = 0d;
		Double iaaPAYGWAmount = 0d;
		Double swpPAYGWAmount = 0d;
		Double vaPAYGWAmount = 0d;
		Double lhPAYGWAmount = 0d;
		Double specPAYGWAmount = 0d;
		Double jpdaPAYGWAmount = 0d;
		Double frPAYGWAmount = 0d;
		Double etpPAYGWAmountB = 0d;
		Double etpPAYGWAmountD = 0d;
		Double etpPAYGWAmountN = 0d;
		Double etpPAYGWAmountO = 0d;
		Double etpPAYGWAmountP = 0d;
		Double etpPAYGWAmountR = 0d;
		Double etpPAYGWAmountS = 0d;
		Double etpPAYGWAmountT = 0d;
		Double jpdafPAYGWAmount = 0d;
		Double ftPAYGWAmount = 0d;
		Double sgcAmount = 0d;
		for (int i=0; i<count; i++) {
			TransactionLine tl = transaction.getTransactionLine(i);
			// A missing provision amount counts as 0 so the SGC sum below never meets null.
			Double amount = tl.getAmountAsDouble();
			Double provisionAmount = tl.getProvisionAmountAsDouble();
			if (provisionAmount == null) {
				provisionAmount = 0d;
			}
			Provision p = tl.getProvision();
			// Every line starts as "earnings". An account payment deduction type of "time" makes
			// it a timesheet row, a provision with a closing amount or closing quantity makes it a
			// leave row, and a matching tax classification replaces either with the classification
			// name.
			String lineType = "earnings";
			Account a = tl.getAccount();
			if (a != null) {
				String ai = a.getAccountIdentifier();
				if ((ai != null) && (!ai.isEmpty())) {
					String atype = getAccountPaymentDeductionTypeByAccountIdentifier(ai);
					if ((atype != null) && (!atype.isEmpty())) {
						if (atype.equals("time")) {
							lineType = atype;
						}
					}
				}
			}
			if (p != null) {
				// A closing amount, or failing that a closing quantity, marks the line as leave
				// before its classification is checked.
				String ca = tl.getProvisionClosingAmountString();
				if ((ca != null) && (!ca.isEmpty())) {
					lineType = "leave";
				} else {
					String cq = tl.getProvisionClosingQuantityString();
					if ((cq != null) && (!cq.isEmpty())) {
						lineType = "leave";
					}
				}
				String pid = p.getProvisionIdentifier();
				if (pid != null) {
					String taxPSClassification = null;
					String incomeType = null;
					String countryCode = null;
					// Classification, income type and country code all come from the provision's
					// own transaction. When that transaction cannot be found the classification
					// stays null and the line gets no withholding or super handling.
					Transaction provisionTransaction = getProvisionTransactionById(pid);
					if (provisionTransaction != null) {
						taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
						incomeType = provisionTransaction.getProvisionIncomeType();
						countryCode = provisionTransaction.getProvisionCountryCode();
					}
					if (taxPSClassification != null) {
						// Matches the named classification and also generic "PAYGW" lines whose
						// income type is blank, "NA", "SAW" or "CHP". This check stands apart from
						// the chain below. When several lines match, their amounts add up but the
						// last one is the line linked; lines of -150 and -20 give a paygwAmount of
						// -170 linked to the second line.
						if (taxPSClassification.equals("PAYG_Individual_Non_Business") || (taxPSClassification.equals("PAYGW") && ((incomeType == null) || (incomeType.isEmpty()) || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP")))) {
							lineType = taxPSClassification;
							paygwAmount = addDouble(paygwAmount, amount);
							paygwTransactionLine = tl;
						}
						// The rest is one if-else chain, so each line lands in at most one of
						// these categories; generic "PAYGW" lines are told apart by their income
						// type.
						if (taxPSClassification.equals("PAYG_Working_Holiday") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("WHM"))) {
							lineType = taxPSClassification;
							whmPAYGWAmount = whmPAYGWAmount + amount;
							// A failure while adding a box is printed and the loop moves on, so
							// one bad line does not stop the rest of the pay slip from loading.
							try {
								addWHMPAYGWithholdingLine(tl, "WHM",null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("IAA")) {
							lineType = taxPSClassification;
							iaaPAYGWAmount = iaaPAYGWAmount + amount;
							try {
								addIAAPAYGWithholdingLine(tl, incomeType, countryCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("SWP")) {
							lineType = taxPSClassification;
							swpPAYGWAmount = swpPAYGWAmount + amount;
							try {
								addSWPPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Voluntary_Agreement") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("VOL"))) {
							lineType = taxPSClassification;
							vaPAYGWAmount = vaPAYGWAmount + amount;
							try {
								addVAPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Labour_Hire") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("LAB"))) {
							lineType = taxPSClassification;
							lhPAYGWAmount = lhPAYGWAmount + amount;
							try {
								addLHPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Specified") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("OSP"))) {
							lineType = taxPSClassification;
							specPAYGWAmount = specPAYGWAmount + amount;
							try {
								addSPECPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_JPDA") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("JPD"))) {
							lineType = taxPSClassification;
							jpdaPAYGWAmount = jpdaPAYGWAmount + amount;
							try {
								addJPDAPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Foreign_Resident") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("FEI"))) {
							lineType = taxPSClassification;
							frPAYGWAmount = frPAYGWAmount + amount;
							try {
								addFRPAYGWithholdingLine(tl, incomeType, countryCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_B")) {
							lineType = taxPSClassification;
							etpPAYGWAmountB = etpPAYGWAmountB + amount;
							try {
								addETPPAYGWithholdingLineB(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_D")) {
							lineType = taxPSClassification;
							etpPAYGWAmountD = etpPAYGWAmountD + amount;
							try {
								addETPPAYGWithholdingLineD(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_N")) {
							lineType = taxPSClassification;
							etpPAYGWAmountN = etpPAYGWAmountN + amount;
							try {
								addETPPAYGWithholdingLineN(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_O")) {
							lineType = taxPSClassification;
							etpPAYGWAmountO = etpPAYGWAmountO + amount;
							try {
								addETPPAYGWithholdingLineO(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_P")) {
							lineType = taxPSClassification;
							etpPAYGWAmountP = etpPAYGWAmountP + amount;
							try {
								addETPPAYGWithholdingLineP(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_R")) {
							lineType = taxPSClassification;
							etpPAYGWAmountR = etpPAYGWAmountR + amount;
							try {
								addETPPAYGWithholdingLineR(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_S")) {
							lineType = taxPSClassification;
							etpPAYGWAmountS = etpPAYGWAmountS + amount;
							try {
								addETPPAYGWithholdingLineS(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_T")) {
							lineType = taxPSClassification;
							etpPAYGWAmountT = etpPAYGWAmountT + amount;
							try {
								addETPPAYGWithholdingLineT(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_JPDA_Foreign_Withholding") || (taxPSClassification.equals("Foreign_Tax_Withheld") && (incomeType != null) && incomeType.equals("JPD"))) {
							lineType = taxPSClassification;
							jpdafPAYGWAmount = jpdafPAYGWAmount + amount;
							try {
								addJPDAFPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if ((taxPSClassification.equals("Foreign_Tax_Withheld") && 
								(((incomeType == null) || (incomeType.equals("FEI")) || (incomeType.equals("NA")))) || (taxPSClassification.equals("Foreign_Tax_Withheld") && ((incomeType != null) && (incomeType.equals("JPD")))))) {
							lineType = taxPSClassification;
							ftPAYGWAmount = ftPAYGWAmount + amount;
							try {
								addFTPAYGWithholdingLine(tl, incomeType, countryCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Superannuation_SGC_Contributions")) {
							lineType = taxPSClassification;
							sgcAmount = sgcAmount + provisionAmount;
							try {
								addSuperSGCLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Superannuation_Additional_Employer_Contributions")) {
							// Additional, voluntary and award super and both fringe benefit
							// classifications get identical treatment: a new additional-super row
							// linked to the line, carrying its account, its provision and its
							// provision amount as text.
							lineType = taxPSClassification;
							try {
								PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
								paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
								String ai = tl.getAccountIdentifier();
								paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
								paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
								paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Superannuation_Voluntary_Employer_Contributions")) {
							lineType = taxPSClassification;
							try {
								PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
								paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
								String ai = tl.getAccountIdentifier();
								paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
								paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
								paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Superannuation_Award_Contributions")) {
							lineType = taxPSClassification;
							try {
								PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
								paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
								String ai = tl.getAccountIdentifier();
								paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
								paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
								paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Fringe_Benefits_Reportable")) {
							lineType = taxPSClassification;
							try {
								PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
								paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
								String ai = tl.getAccountIdentifier();
								paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
								paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
								paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Fringe_Benefits_Reportable_Exempt")) {
							lineType = taxPSClassification;
							try {
								PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
								paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
								String ai = tl.getAccountIdentifier();
								paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
								paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
								paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// The stored line type overrides the routing above, but only for "earnings", "time"
			// and "leave". A line already put into a withholding or super box whose stored type is
			// "earnings" is therefore also added as an earnings row.
			String tlLineType = tl.getLineType();
			if ((tlLineType != null) && (!tlLineType.isEmpty())) {
				if (tlLineType.equals("earnings")) {	
					lineType = tlLineType;
				} else if (tlLineType.equals("time")) {
					lineType = tlLineType;
				} else if (tlLineType.equals("leave")) {
					lineType = tlLineType;
				}
			}
			// A line whose type ended as a classification name appears only in its withholding or
			// super box and is not added to these containers.
			if (lineType.equals("earnings")) {
				addTransactionLine(tl);
			} else if (lineType.equals("time")) {
				addTimeSheetLine(tl);
			} else if (lineType.equals("leave")) {
				addLeaveLine(tl);
			}
		}
		// The individual non-business line is shown only when a matching line was seen, with the
		// summed amount and the last matching line linked.
		if (paygwAmount != null) {
			setINBPAYGWithholdingLine(true, paygwTransactionLine, paygwAmount, null);
		}
		// A category field can still hold a box from an earlier pay slip although it was detached
		// above; it then just receives this pay slip's total, "0.00" when no line matched, and
		// stays out of view.
		if (whmPAYGWithholdingLine != null) {
			whmPAYGWithholdingLine.setAmount(formatTwoDp(whmPAYGWAmount));
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
		}
		if (vaPAYGWithholdingLine != null) {
			vaPAYGWithholdingLine.setAmount(formatTwoDp(vaPAYGWAmount));
		}
		if (lhPAYGWithholdingLine != null) {
			lhPAYGWithholdingLine.setAmount(formatTwoDp(lhPAYGWAmount));
		}
		if (specPAYGWithholdingLine != null) {
			specPAYGWithholdingLine.setAmount(formatTwoDp(specPAYGWAmount));
		}
		if (jpdaPAYGWithholdingLine != null) {
			jpdaPAYGWithholdingLine.setAmount(formatTwoDp(jpdaPAYGWAmount));
		}
		if (jpdafPAYGWithholdingLine != null) {
			jpdafPAYGWithholdingLine.setAmount(formatTwoDp(jpdafPAYGWAmount));
		}
		if (frPAYGWithholdingLine != null) {
			frPAYGWithholdingLine.setAmount(formatTwoDp(frPAYGWAmount));
		}
		if (etpPAYGWithholdingLineB != null) {
			etpPAYGWithholdingLineB.setAmount(formatTwoDp(etpPAYGWAmountB));
		}
		if (etpPAYGWithholdingLineD != null) {
			etpPAYGWithholdingLineD.setAmount(formatTwoDp(etpPAYGWAmountD));
		}
		if (etpPAYGWithholdingLineN != null) {
			etpPAYGWithholdingLineN.setAmount(formatTwoDp(etpPAYGWAmountN));
		}
		if (etpPAYGWithholdingLineO != null) {
			etpPAYGWithholdingLineO.setAmount(formatTwoDp(etpPAYGWAmountO));
		}
		if (etpPAYGWithholdingLineP != null) {
			etpPAYGWithholdingLineP.setAmount(formatTwoDp(etpPAYGWAmountP));
		}
		if (etpPAYGWithholdingLineR != null) {
			etpPAYGWithholdingLineR.setAmount(formatTwoDp(etpPAYGWAmountR));
		}
		if (etpPAYGWithholdingLineS != null) {
			etpPAYGWithholdingLineS.setAmount(formatTwoDp(etpPAYGWAmountS));
		}
		if (etpPAYGWithholdingLineT != null) {
			etpPAYGWithholdingLineT.setAmount(formatTwoDp(etpPAYGWAmountT));
		}
		if (ftPAYGWithholdingLine != null) {
			ftPAYGWithholdingLine.setAmount(formatTwoDp(ftPAYGWAmount));
		}
		if (iaaPAYGWithholdingLine != null) {
			iaaPAYGWithholdingLine.setAmount(formatTwoDp(iaaPAYGWAmount));
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
		}
		// The SGC line exists if an SGC line was found now or a previous load created it; either
		// way it receives the summed provision amount.
		if (paySlipSuperLine != null) {
			paySlipSuperLine.setProvisionAmount(formatTwoDp(sgcAmount));
		}

	}

	/**
	 * Shows the payee reporting data saved with the transaction. The whole payee is serialised
	 * into a DOM document and loaded into stpdetails, then one display box per saved remuneration
	 * section is added to earningsamountsvbox.
	 */
	protected void setSTPPayee(Transaction transaction) throws Exception {
		PEE0003Payee payee = transaction.getTransactionPayEventEmp();

		// Cleared first, so a pay slip without payee data does not keep the previous pay slip's
		// values.
		stpdetails.clearZalrotroXBRL();
		if (payee == null) {
			payeeeventitemsvbox.setEventItemsModel(null);
		} else {
			Document pdoc = dBuilder.newDocument();
			payee.appendToElement(pdoc);
			stpdetails.loadZalrotroXBRL(pdoc, pdoc.getDocumentElement());
			EventItems eventItems = payee.getPEE0003PayeeEventMessage();
			payeeeventitemsvbox.setEventItemsModel(eventItems);

		}//end if

		if (payee != null) {
			PEE0003RemunerationPAYGW remuneration = payee.getRemunerationIncomeTaxPayAsYouGoWithholding();
			if (remuneration != null) {
				PEE0003PayrollPeriod pp = remuneration.getPayrollPeriod();
				if (pp != null) {
					// The saved payroll period overwrites the start and end labels set earlier
					// from the pay slip dates.
					StartD.setZalrotroElementValue(pp.getStartD());
					EndD.setZalrotroElementValue(pp.getEndD());
				}//end if

				PEE0003IndividualNonBusiness inb = remuneration.getIndividualNonBusiness();
				if (inb != null) {
					PEE0003IndividualNonBusinessVBox inbVBox = new PEE0003IndividualNonBusinessVBox();
					inbVBox.setGrossA(inb.getGrossA());
					inbVBox.setCommunityDevelopmentEmploymentProjectA(inb.getCommunityDevelopmentEmploymentProjectA());
					inbVBox.setTaxWithheldA(inb.getTaxWithheldA());
					inbVBox.setExemptForeignEmploymentIncomeA(inb.getExemptForeignEmploymentIncomeA());
					earningsamountsvbox.getChildren().add(inbVBox);
				}//end if

				PEE0003VoluntaryAgreement va = remuneration.getVoluntaryAgreement();
				if (va != null) {
					PEE0003VoluntaryAgreementVBox vaVBox = new PEE0003VoluntaryAgreementVBox();
					vaVBox.setGrossA(va.getGrossA());
					vaVBox.setTaxWithheldA(va.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(vaVBox);
				}//end if

				PEE0003LabourHireArrangementPayment lh = remuneration.getLabourHireArrangementPayment();
				if (lh != null) {
					PEE0003LabourHireArrangementPaymentVBox lhVBox = new PEE0003LabourHireArrangementPaymentVBox();
					lhVBox.setGrossA(lh.getGrossA());
					lhVBox.setTaxWithheldA(lh.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(lhVBox);
				}//end if

				PEE0003SpecifiedByRegulationPayment sp = remuneration.getSpecifiedByRegulationPayment();
				if (sp != null) {
					PEE0003SpecifiedByRegulationPaymentVBox spVBox = new PEE0003SpecifiedByRegulationPaymentVBox();
					spVBox.setGrossA(sp.getGrossA());
					spVBox.setTaxWithheldA(sp.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(spVBox);
				}//end if

				PEE0003JointPetroleumDevelopmentAreaPayment jpda = remuneration.getJointPetroleumDevelopmentAreaPayment();
				if (jpda != null) {
					PEE0003JointPetroleumDevelopmentAreaPaymentVBox jpdaVBox = new PEE0003JointPetroleumDevelopmentAreaPaymentVBox();
					jpdaVBox.setA(jpda.getA());
					jpdaVBox.setForeignWithholdingA(jpda.getForeignWithholdingA());
					jpdaVBox.setTaxWithheldA(jpda.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(jpdaVBox);
				}//end if

				PEE0003WorkingHolidayMaker whm = remuneration.getWorkingHolidayMaker();
				if (whm != null) {
					PEE0003WorkingHolidayMakerVBox whVBox = new PEE0003WorkingHolidayMakerVBox();
					whVBox.setGrossA(whm.getGrossA());
					whVBox.setTaxWithheldA(whm.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(whVBox);
				}//end if

				PEE0003PaymentToForeignResident pfr = remuneration.getPaymentToForeignResident();
				if (pfr != null) {
					PEE0003PaymentToForeignResidentVBox pfrVBox = new PEE0003PaymentToForeignResidentVBox();
					pfrVBox.setGrossA(pfr.getGrossA());
					pfrVBox.setTaxWithheldA(pfr.getTaxWithheldA());
					pfrVBox.setForeignWithholdingA(pfr.getForeignWithholdingA());
					earningsamountsvbox.getChildren().add(pfrVBox);
				}//end if

				// Each saved ETP becomes a box in the ETP collection. Missing tax-free or taxable
				// amounts show "0.00", while tax withheld is copied exactly as stored, null
				// included.
				int ic = remuneration.getEmploymentTerminationPaymentCount();
				for (int i = 0; i < ic; i++) {
					ZalrotroVBox etpvbox = getETPCollectionVBox();
					PEE0003EmploymentTerminationPayment etp = remuneration.getEmploymentTerminationPayment(i);
					if (etp != null) {
						PEE0003EmploymentTerminationPaymentVBox etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
						String amountStr = etp.getSuperannuationTaxFreeComponentA();
						if (amountStr == null || amountStr.isEmpty()) {
							amountStr = "0.00";
						}//end if
						etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
						amountStr = etp.getSuperETPTaxableComponentTotalA();
						if (amountStr == null || amountStr.isEmpty()) {
							amountStr = "0.00";
						}//end if
						etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
						etpVBox.setTaxWithheldA(etp.getTaxWithheldA());
						etpVBox.setPaymentRecordPaymentEffectiveD(etp.getPaymentRecordPaymentEffectiveD());
						etpVBox.setTypeC(etp.getTypeC());
						String etpdate = etp.getPaymentRecordPaymentEffectiveD();
						// Caching under "<date>_<type>" lets updateYTDTotals and
						// etpUpdateYTDTotalsHelper find and refresh this same box later instead of
						// adding a second one.
						pee0003EmploymentTerminationPaymentVBoxList.put(etpdate + "_" + etp.getTypeC(), etpVBox);
						etpvbox.getChildren().add(etpVBox);
					}//end if
				}//end for			

				PEE0003UnusedAnnualOrLongServiceLeavePayment ul = remuneration.getUnusedAnnualOrLongServiceLeavePayment();
				if (ul != null) {
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = new PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox();
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAA(ul.getLumpSumAA());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAC(ul.getLumpSumAC());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumBA(ul.getLumpSumBA());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumDA(ul.getLumpSumDA());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumEA(ul.getLumpSumEA());
					earningsamountsvbox.getChildren().add(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox);
				}//end if

				// The collection getter is called once per item but returns the same container
				// each time, creating and attaching it only on first use.
				int ic2 = remuneration.getAllowanceCount();
				for (int i = 0; i < ic2; i++) {
					ZalrotroVBox acvbox = getAllowanceCollectionVBox();
					PEE0003Allowance all = remuneration.getAllowance(i);
					if (all != null) {
						PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
						allVBox.setIndividualNonBusinessEmploymentAllowancesA(all.getIndividualNonBusinessEmploymentAllowancesA());
						allVBox.setTypeC(all.getAllowanceTypeC());
						allVBox.setOtherAllowanceTypeDe(all.getOtherAllowanceTypeDe());
						acvbox.getChildren().add(allVBox);
					}//end if
				}//end for

				int ic3 = remuneration.getDeductionCount();
				for (int i = 0; i < ic3; i++) {
					ZalrotroVBox dedvbox = getDeductionCollectionVBox();
					PEE0003Deduction ded = remuneration.getDeduction(i);
					if (ded != null) {
						PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
						dedVBox.setTypeC(ded.getDeductionTypeC());
						dedVBox.setA(ded.getA());
						dedvbox.getChildren().add(dedVBox);
					}//end if
				}//end for

				// The contribution box is added even when the saved payee has no contribution
				// section; it then stays empty.
				PEE0003SuperannuationContribution sc = remuneration.getSuperannuationContribution();
				PEE0003SuperannuationContributionVBox secVBox = new PEE0003SuperannuationContributionVBox();
				// Reset first, so a payee without contribution data does not keep the previous pay
				// slip's saved totals.
				savedYTDOTEAmount = 0.0d;
				savedYTDSGCSuperAmount = 0.0d;
				if (sc != null) {
					// Ordinary time earnings amount reported in YTD terms.
					{
						// The saved figure is a YTD amount that includes this pay slip. With a
						// saved 5000 and a savedPaySlipOTEAmount of 800, ytdOTEAmount becomes
						// 4200. Double.parseDouble throws on malformed text, and that exception
						// ends the whole load.
						String savedYTDOTEAmountStr = sc.getOrdinaryTimeEarningsA();
						if (savedYTDOTEAmountStr != null) {
							savedYTDOTEAmount = Double.parseDouble(savedYTDOTEAmountStr);
						}

						// YTD amount without this pay slip's share.
						ytdOTEAmount = savedYTDOTEAmount - savedPaySlipOTEAmount;

						secVBox.setOrdinaryTimeEarningsA(savedYTDOTEAmountStr);
					}

					{
						// The same split for SGC super: a saved 600 with a
						// savedPaySlipSGCSuperAmount of 80 leaves ytdSGCSuperAmount at 520.
						String savedYTDSGCSuperAmountStr = sc.getEmployerContributionsSGA();
						if (savedYTDSGCSuperAmountStr != null) {
							savedYTDSGCSuperAmount = Double.parseDouble(savedYTDSGCSuperAmountStr);
						}

						// YTD amount without this pay slip's share.
						ytdSGCSuperAmount = savedYTDSGCSuperAmount - savedPaySlipSGCSuperAmount;

						secVBox.setEmployerContributionsSGA(savedYTDSGCSuperAmountStr);
					}

					secVBox.setEmployerReportableA(sc.getEmployerReportableA());
				}//end if
				earningsamountsvbox.getChildren().add(secVBox);

				PEE0003IncomeFringeBenefitsReportable rfb = remuneration.getIncomeFringeBenefitsReportable();
				if (rfb != null) {
					PEE0003IncomeFringeBenefitsReportableVBox rfbVBox = new PEE0003IncomeFringeBenefitsReportableVBox();
					rfbVBox.setTaxableIncomeFringeBenefitsReportableA(rfb.getTaxableIncomeFringeBenefitsReportableA());
					rfbVBox.setExemptIncomeFringeBenefitsReportableA(rfb.getExemptIncomeFringeBenefitsReportableA());
					earningsamountsvbox.getChildren().add(rfbVBox);
				}//end if
			}//end if
		}//end if

	}//end setSTPPayee

	public Transaction getBatchTransaction() {
		return this.batchTransaction;
	}

	/**
	 * Resets the form and loads one transaction, or prepares a blank pay slip when transaction is
	 * null. Order: clear the labels, errors and containers; copy header, provision details, pay
	 * slip details, lines and payee data; load the bank account; re-derive both override flags
	 * from their combos; default the final-event flag; then refresh only the labels.
	 */
	protected void setTransactionElementInner(Transaction transaction, Transaction batchtransaction, boolean blanklineifnull) throws Exception {
		// Clear the OTE and super display labels.
		mtdOTE.setZalrotroElementValue(null);
		mtdSuper.setZalrotroElementValue(null);
		payOTE.setZalrotroElementValue(null);
		paySuper.setZalrotroElementValue(null);

		// Forwards a null message before anything loads, the same call calculatePAYGWithholding
		// makes before its own work.
		handleError((String)null);
		// Dropped so setSTPPayee builds a fresh leave payment box from this transaction, or none
		// at all.
		pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;
		earningsamountsvbox.getChildren().clear();
		this.transactionlinevboxes.getChildren().clear();
		timesheetlinevboxes.getChildren().clear();
		if (leavelinevboxes != null) {
			leavelinevboxes.getChildren().clear();
		}//end if
		if (transactionbankaccountvboxes != null) {
			this.transactionbankaccountvboxes.getChildren().clear();
		}//end if
		clearAllowanceCollectionVBoxChildren();
		clearDeductionCollectionVBoxChildren();
		clearETPCollectionVBoxChildren();
		// Until the caller supplies other pay slips' totals again, every YTD figure is worked from
		// this pay slip alone.
		ytdTotals = null;

		this.transaction = transaction;
		this.batchTransaction = batchtransaction;
		// A new pay slip takes its pay date and period from the batch when there is one, or
		// today's date otherwise, and every pay slip input is cleared.
		if (transaction == null) {
			payeeeventitemsvbox.setEventItemsModel(null);
			PayrollEventFinalI.setZalrotroElementValue("false");
			transactionPayFrequency.setZalrotroElementValue(null);
			transactionPaySlipStartDate.setZalrotroElementValue(null);
			transactionPaySlipEndDate.setZalrotroElementValue(null);
			if (batchtransaction == null) {
				this.transactionDate.setLocalDate(LocalDate.now());
			} else {
				this.transactionDate.setZalrotroElementValue(batchtransaction.getBatchPaymentDate());
				this.transactionPaySlipStartDate.setZalrotroElementValue(batchtransaction.getBatchPeriodStart());
				this.transactionPaySlipEndDate.setZalrotroElementValue(batchtransaction.getBatchPeriodEnd());

				StartD.setZalrotroElementValue(batchtransaction.getBatchPeriodStart());
				EndD.setZalrotroElementValue(batchtransaction.getBatchPeriodEnd());

				// Derive the pay frequency from the batch period.
				calculatePayFrequency();
			}//end if
			this.transactionComment.setZalrotroElementValue(null);
			this.counterpartyComboBox.setZalrotroElementValue(null);

			if (this.transactionProvisionScaleCode != null) {
				this.transactionProvisionScaleCode.setZalrotroElementValue(null);
			}//end if
			if (this.transactionHECS != null) {
				this.transactionHECS.setZalrotroElementValue(null);
			}//end if
			if (this.transactionSFSS != null) {
				this.transactionSFSS.setZalrotroElementValue(null);
			}//end if
			if (this.transactionTaxOffset != null) {
				this.transactionTaxOffset.setZalrotroElementValue(null);
			}//end if
			this.overrideTaxCalculation.setZalrotroElementValue(null);
			this.transactionPaySlipJobTitle.setZalrotroElementValue(null);
			this.transactionPaySlipAgreement.setZalrotroElementValue(null);
			this.transactionPaySlipNormalRate.setZalrotroElementValue(null);
			this.transactionPaySlipAnnualSalary.setZalrotroElementValue(null);
			this.transactionPaySlipSuperFund.setZalrotroElementValue(null);
			this.transactionPaySlipMemberNumber.setZalrotroElementValue(null);
			this.overrideSuperCalculation.setZalrotroElementValue(null);
			this.transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
			this.transactionPaySlipDaysInRoster.setZalrotroElementValue(null);

			mtdOTE.setZalrotroElementValue(null);
			payOTE.setZalrotroElementValue(null);
			mtdSuper.setZalrotroElementValue(null);
			paySuper.setZalrotroElementValue(null);
			mtdOTEAmount = 0.0;
			mtdSGCSuperAmount = 0.0;
			mtdAwardSuperAmount = 0.0;
			ytdOTEAmount = 0.0;

			stpdetails.clearZalrotroXBRL();
			payeeeventitemsvbox.setEventItemsModel(null);
			this.superlinevboxes.getChildren().clear();
			// All withholding and super lines are detached, exactly as setTransactionLines does
			// before loading a real transaction.
			setINBPAYGWithholdingLine(false, null, null, null);
			removeWHMPAYGWithholdingLine();
			removeSWPPAYGWithholdingLine();
			removeVAPAYGWithholdingLine();
			removeLHPAYGWithholdingLine();
			removeSPECPAYGWithholdingLine();
			removeJPDAPAYGWithholdingLine();
			removeFRPAYGWithholdingLine();
			removeETPPAYGWithholdingLineB();
			removeETPPAYGWithholdingLineD();
			removeETPPAYGWithholdingLineN();
			removeETPPAYGWithholdingLineO();
			removeETPPAYGWithholdingLineP();
			removeETPPAYGWithholdingLineR();
			removeETPPAYGWithholdingLineS();
			removeETPPAYGWithholdingLineT();
			removeJPDAFPAYGWithholdingLine();
			removeFTPAYGWithholdingLine();
			removeIAAPAYGWithholdingLine();
			removeSuperSGCLine();
			// Null clears every payee identity label.
			updateCounterpartyDetailsTFNDSTP(null);
			// A blank earnings row is added only when the caller asks for one.
			if (blanklineifnull) {
				addTransactionLine(null);
			}//end if
		} else {
			String transactionDateString = transaction.getTransactionDate();
			this.transactionDate.setZalrotroElementValue(transactionDateString);
			this.transactionComment.setZalrotroElementValue(transaction.getTransactionComment());
			this.counterpartyComboBox.setZalrotroElementValue(transaction.getCounterpartyIdentifier());
			// The order matters. The pay slip detail sets dosupercalc before setTransactionLines
			// creates the SGC line, and setSTPPayee runs last so its boxes are added after the
			// lines are in place.
			setTransactionProvisionDetails(transaction.getTransactionProvisionDetails());
			setTransactionPaySlipDetail(transaction.getTransactionPaySlipDetail());
			setTransactionLines(transaction);
			setSTPPayee(transaction);
		}//end if

		// Runs for both branches, including a null transaction.
		setTransactionBankAccount(transaction);

		// The combos are the authority after loading, so both flags and the line locks are derived
		// from their values here, whatever the setters did along the way.
		String osc = overrideSuperCalculation.getZalrotroElementValue();
		if (osc != null && osc.equals("true")) {
			this.dosupercalc = false;
			if (paySlipSuperLine != null) {
				paySlipSuperLine.enableZalrotroXBRL();
			}//end if
		} else {
			this.dosupercalc = true;
			if (paySlipSuperLine != null) {
				paySlipSuperLine.disableZalrotroXBRL();
			}//end if
		}//end if

		// The same rule applies to tax: "true" stops the tax calculation and unlocks every PAYG
		// withholding box, and any other value locks them. Children that are not
		// ZalrotroAbstractVBox are left untouched.
		String otc = overrideTaxCalculation.getZalrotroElementValue();
		if (otc != null && otc.equals("true")) {
			this.dotaxcalc = false;
			for (Node node : paygwlinevboxes.getChildren()) {
				if (node instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox)node).enableZalrotroXBRL();
				}//end if
			}//end for
		} else {
			this.dotaxcalc = true;
			for (Node node : paygwlinevboxes.getChildren()) {
				if (node instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox)node).disableZalrotroXBRL();
				}//end if
			}//end for
		}//end if

		if (PayrollEventFinalI.getZalrotroElementValue() == null) {
			PayrollEventFinalI.setZalrotroElementValue("false");
		}//end if

		// Only the labels are refreshed, so saved withholding and super amounts are shown
		// unchanged until an edit triggers calculateTotals.
		calculateLabelTotalsOnly();
	}//end setTransactionElementInner


    /**
     * Add a transaction line to the view. If transactionLine is not null, then fill the line with its data;
     * otherwise, add a blank transaction line to the user interface.
     * @throws Exception
     */
    @Override
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        // Each earnings row is attached first, then receives the account and provision lists, is
        // filled from transactionLine when one is given, and finally gets the pay slip's current
        // normal rate.
        TransactionLineEditAbstractVBox tlv = new PaySlipEarningsLineEditVBox();
        transactionlinevboxes.getChildren().add(tlv);

        // Add account list.
        tlv.setAccountList(accountMap, accountIdValues);

        // Add provision list.
        tlv.setProvisionList(provisionMap, provisionIdValues);

        if (transactionLine != null) {
            tlv.setTransactionLine(transactionLine);
        }

        // The listener is added after the row is filled, and like every other row's listener it
        // recalculates only while doupdates is on.
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                if (doupdates) {
                    calculateTotals();
                }
            }
        });

        // Set normal rate of pay.
        String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
        // A blank rate leaves the row alone; unparseable text is printed and ignored. The false
        // argument here differs from the true passed by updateTransactionPaySlipNormalRate when
        // the field is edited.
        if (normalRateString != null && !normalRateString.isEmpty()) {
            Double d = null;
            try {
                d = Double.parseDouble(normalRateString);
                tlv.setNormalRate(d, false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tlv;
    }


    /**
     * Update the transactionPaySlipNormalRate.
     */
    public void updateTransactionPaySlipNormalRate() {

        // Set normal rate of pay.
        String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
        // Parsing happens before the loop, so an unparseable rate changes no row at all; only
        // TransactionLineEditAbstractVBox children receive the rate.
        if (normalRateString != null && !normalRateString.isEmpty()) {
            Double d = null;
            try {
                d = Double.parseDouble(normalRateString);

                ObservableList<Node> oln = transactionlinevboxes.getChildren();
                for (Node n : oln) {
                    if (n instanceof TransactionLineEditAbstractVBox tlv) {
                        tlv.setNormalRate(d, true);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Calculate PAYG Withholding for all income types.
     */
    public void calculatePAYGWithholding() throws Exception {


        //
        // Looking at Individual - Non-business first since most other payee types done off these figures.
        //

        Double total_gross = null;

        // Builds the individual non-business taxable gross from this pay slip only, passing null
        // so no YTD totals are mixed in. The classifications listed are combined through
        // addDouble, and when none of them exists inb_gross stays null, which later hides the
        // individual line.
        Double inb_gross = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Gross");

        // Add Taxable Employment Allowances
        Double inb_taxable_allowances = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable");
        inb_gross = addDouble(inb_gross, inb_taxable_allowances);

        // Add Earnings
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Gross"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Overtime"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Bonuses_and_Commissions"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Director_Fees"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Salary_Sacrifice_Superannuation"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Salary_Sacrifice_Other"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_U"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_P"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_W"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_A"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_C"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_O"));

        // Add other Taxable Allowances
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Meals"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Travel"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Tools"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Tasks"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Qualifications"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));

        // Deductions and the Community_Development_Employment_Project total are applied only when
        // some individual gross exists. A gross of 1000 with workplace giving of 20 and union fees
        // of 10 gives a total_gross of 970.
        if (inb_gross != null) {
            total_gross = addDouble(total_gross, inb_gross);

            // Deduct Non-Taxable Expense Items
            Double ded_work = getCombinedPaySlipAndOtherTotal(null, "Expense_Workplace_Giving");
            if (ded_work != null) {
                total_gross = addDouble(total_gross, -ded_work);
            }
            Double ded_union = getCombinedPaySlipAndOtherTotal(null, "Expense_Union_Or_Professional_Association_Fee");
            if (ded_union != null) {
                total_gross = addDouble(total_gross, -ded_union);
            }

            // Add Community Development Employment allowance.
            Double inb_cdep = getCombinedPaySlipAndOtherTotal(null, "Community_Development_Employment_Project");
            if (inb_cdep != null) {
                total_gross = addDouble(total_gross, inb_cdep);
            }

        }

        // Just make sure that we don't get PAYG Withheld for negative amounts.
        if (total_gross != null && total_gross < 0.0) {
            total_gross = 0.0;
        }

        // Get Lump Sums A, B, D and E.
        Double ls_a = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_A");
        Double ls_b = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_B");
        Double ls_d = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_D");
        Double ls_e = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_E");

        // Set default value of alreadyChargedPAYGW, which we'll use to work out the PAYGW for some other items.
        Integer alreadyChargedPAYGW = 0;
        Integer tmp = 0;

        // Calculate PAYGWithheld for standard non-business wages, using scale where necessary.
        handleError((String) null);
        try {
            // Without lump sums the scale result is shown negated: a result of 150 puts -150.00 on
            // the line and adds 150 to alreadyChargedPAYGW. A null result hides the line when
            // there is no gross and otherwise shows it without a computed amount. With lump sums
            // the line is given a fixed amount instead.
            if (ls_a == null && ls_b == null && ls_d == null && ls_e == null) {
                tmp = calculatePAYG_Individual_Non_Business(total_gross, 0);
                if (tmp != null) {
                    setINBPAYGWithholdingLine(true, null, -tmp.doubleValue(), null);
                    alreadyChargedPAYGW += tmp.intValue();
                }
                else {
                    if (total_gross == null) {
                        setINBPAYGWithholdingLine(false, null, null, null);
                    }
                    else {
                        setINBPAYGWithholdingLine(true, null, null, null);
                    }
                }
            }
            else {
                setINBPAYGWithholdingLine(true, null, -999999999.00, null);
            }
        }
        catch (Exception e) {
            handleError(e);
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Calculate PAYGW for Working Holiday Maker
        Double whm_gross = getCombinedPaySlipAndOtherTotal(null, "Working_Holiday_Maker_Gross");
        // Working holiday maker withholding is computed by its own YTD bracket method; a null
        // gross removes that line.
        calculatePAYG_Working_Holiday(whm_gross, null, null, null);

        // Calculate PAYG for voluntary agreements.
        Double va_gross = getCombinedPaySlipAndOtherTotal(null, "Voluntary_Agreement_Gross");
        // The voluntary agreement, specified, JPDA, foreign resident and foreign tax methods each
        // remove their line when their gross is null and otherwise make sure the line exists
        // before checking dotaxcalc.
        calculatePAYG_Voluntary_Agreement(va_gross);

        // Calculate PAYG for labour hire arrangements.
        Double lh_gross = getCombinedPaySlipAndOtherTotal(null, "Labour_Hire_Arrangement_Payment_Gross");

        // Labour hire withholding is worked on the labour hire gross plus the individual gross,
        // less what the individual line already took. With an individual gross of 1000 withheld at
        // 150, a labour hire gross of 500 and a scale result of 400 on 1500, the labour hire line
        // shows -250.00.
        try {
            if (lh_gross == null) {
                calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
            }
            else {
                if (inb_gross == null) {
                    tmp = calculatePAYG_Labour_Hire(lh_gross, alreadyChargedPAYGW);
                } else {
                    tmp = calculatePAYG_Labour_Hire(lh_gross + inb_gross, alreadyChargedPAYGW);
                }

                if (tmp != null) {
                    alreadyChargedPAYGW += tmp.intValue();
                }
            }
        }
        catch (Exception e) {
            handleError(e);
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Calculate PAYG Withholding for Specified by Regulation payments.
        Double spec_gross = getCombinedPaySlipAndOtherTotal(null, "Specified_By_Regulation_Payment_Gross");
        calculatePAYG_Specified(spec_gross);

        // Calculate PAYG Withholding and Foreign Withholding for JPDAs
        Double jpda_gross = getCombinedPaySlipAndOtherTotal(null, "JPDA_Gross");
        calculatePAYG_JPDA(jpda_gross);
        calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

        // Calculate Foreign Resident PAYG Withholding and Foreign Tax Withheld.
        Double fr_gross = getCombinedPaySlipAndOtherTotal(null, "Foreign_Resident_Gross");
        calculatePAYG_Foreign_Resident(fr_gross, null, null);
        calculateForeign_Tax_Withheld(fr_gross, null, null);

        // Calculate ETP B Lump Sum PAYG Withheld.
        Double etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_B");
        Double etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_B");
        Double etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_B(null, null);
        } else {
            calculatePAYG_ETP_B(etp_total, null);
        }

        // Calculate ETP D Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_D");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_D");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_D(null, null);
        } else {
            calculatePAYG_ETP_D(etp_total, null);
        }

        // Calculate ETP N Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_N");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_N");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_N(null, null);
        } else {
            calculatePAYG_ETP_N(etp_total, null);
        }


        // Calculate ETP O Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_O");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_O");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_O(null, null);
        } else {
            calculatePAYG_ETP_O(etp_total, null);
        }


        // Calculate ETP P Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_P");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_P");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_P(null, null);
        } else {
            calculatePAYG_ETP_P(etp_total, null);
        }


        // Calculate ETP R Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_R");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_R");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_R(null, null);
        } else {
            calculatePAYG_ETP_R(etp_total, null);
        }

        // Calculate ETP S Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_S");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_S");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_S(null, null);
        } else {
            calculatePAYG_ETP_S(etp_total, null);
        }

        // Calculate ETP T Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_T");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_T");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_T(null, null);
        } else {
            calculatePAYG_ETP_T(etp_total, null);
        }
    }


    /**
     * Traverse the provisionObservableList and return the provision classification given a provisionIdentifier.
     * @param provisionIdentifier the identifier to look for.
     * @return the provision classification if found, otherwise null if not found.
     */
    public String getTaxPSClassificationByProvisionIdentifier(String provisionIdentifier) {
        // A linear scan where the first provision with a matching identifier wins; a null
        // identifier never matches because equals(null) is false for every string.
        if (provisionObservableList == null) {
            return null;
        }

        for (Transaction pt : provisionObservableList) {
            String ptProvisionIdentifier = pt.getProvisionIdentifier();
            if (ptProvisionIdentifier != null) {
                if (ptProvisionIdentifier.equals(provisionIdentifier)) {
                    return pt.getProvisionTaxPSClassification();
                }
            }
        }

        return null;
    }


    /**
     * Traverse the accountObservableList and return the account payment deduction type given an accountIdentifier.
     * @param accountIdentifier the identifier to look for.
     * @return the account payment deduction type if found, otherwise null if not found.
     */
    public String getAccountPaymentDeductionTypeByAccountIdentifier(String accountIdentifier) {
        // Blank identifiers return null at once. Otherwise the first account with that identifier
        // decides, and a type of "time" is what setTransactionLines looks for to make a timesheet
        // row.
        if (accountObservableList == null || accountIdentifier == null || accountIdentifier.isEmpty()) {
            return null;
        }

        for (Transaction at : accountObservableList) {
            String atAccountIdentifier = at.getAccountIdentifier();
            if (atAccountIdentifier != null) {
                if (atAccountIdentifier.equals(accountIdentifier)) {
                    return at.getAccountPaymentDeductionType();
                }
            }
        }

        return null;
    }


    /**
     * Traverse the accountObservableList and return the first matching expense account identifier given a default provisionIdentifier.
     * @param defaultProvisionIdentifier the identifier to match.
     * @return the account identifier if found, otherwise null if not found.
     */
    public String getExpenseAccountIdentifierByDefaultProvision(String defaultProvisionIdentifier) {
        if (accountObservableList == null) {
            return null;
        }

        // Only accounts classified "expense" are considered, so an account of another class
        // pointing at the same default provision is skipped.
        for (Transaction at : accountObservableList) {
            String accClass = at.getAccountClassificationReference();
            if (accClass != null && accClass.equals("expense")) {
                String atDefaultProvisionIdentifier = at.getAccountDefaultProvisionIdentifier();
                if (atDefaultProvisionIdentifier != null) {
                    if (atDefaultProvisionIdentifier.equals(defaultProvisionIdentifier)) {
                        return at.getAccountIdentifier();
                    }
                }
            }
        }

        return null;
    }


    /**
     * Traverse the provisionObservableList and return the account and provision identifiers given a PS classification.
     * @param psClassification the provision classification to look for.
     * @return the first matching account and provision pair if found, otherwise null if not found.
     */
    public Pair<String, String> getAccountProvisionByPSClassification(String psClassification) {
        if (provisionObservableList == null) {
            return null;
        }

        // Keeps scanning when a matching provision has no identifier or no expense account, so the
        // result is the first provision of that classification that has both.
        for (Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification != null) {
                if (ptPSClassification.equals(psClassification)) {
                    // Get Provision Identifier
                    String provisionIdentifier = pt.getProvisionIdentifier();
                    if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
                        // Use Provision Identifier to get Account Identifier
                        String accountIdentifier = getExpenseAccountIdentifierByDefaultProvision(provisionIdentifier);
                        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
                            return new Pair<>(accountIdentifier, provisionIdentifier);
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Traverse the provisionObservableList and return the provision identifier given a psClassification.
     * @param psClassification the provision PS classification.
     * @param incomeType the income type field (not used for matching).
     * @param countryCode the country code (not used for matching).
     * @return the first matching provision identifier if found, otherwise null if not found.
     */
    public String getProvisionIdentifierByPSClassification(String psClassification, String incomeType, String countryCode) {
        if (provisionObservableList == null) {
            return null;
        }

        // incomeType and countryCode take no part in the match, so every request for "PAYGW",
        // whether for IAA, SWP or the individual fallback, receives the first PAYGW provision in
        // the list.
        for (Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification != null) {
                if (ptPSClassification.equals(psClassification)) {
                    // Get Provision Identifier
                    return pt.getProvisionIdentifier();
                }
            }
        }

        return null;
    }


    /**
     * Set line to show how much the PAYG withholding for standard individual non-business incomes came to.
     * @param visible should the line be set to visible or not.
     * @param tl transaction line to link (if null, a default provision identifier is used).
     * @param amount Amount to set the line to. If null, the transaction line's amount is used, or the amount is cleared.
     * @param incomeType the income type used to look up the provision.
     * @throws Exception
     */
    public void setINBPAYGWithholdingLine(boolean visible, TransactionLine tl, Double amount, String incomeType) throws Exception {

        // Hiding keeps the object in the field; a later visible call re-attaches the same box with
        // its listener intact.
        if (visible == false) {
            if (inbPAYGWithholdingLine == null) {
                return;
            }

            // Need to remove it.
            inbPAYGWithholdingLine.unlinkTransactionLine();
            if (paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().remove(inbPAYGWithholdingLine);
            }

            return;
        }

        // Created and attached once; later visible calls only re-attach it when it was detached,
        // so the container never holds two copies.
        if (inbPAYGWithholdingLine == null) {
            inbPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
            inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
            inbPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
            paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
        }
        else if (!paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
            paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
        }

        // Set transaction line if provided.
        if (tl != null) {
            inbPAYGWithholdingLine.setTransactionLine(tl);
            inbPAYGWithholdingLine.setProvisionIdentifier(tl.getProvisionIdentifier());
            if (dotaxcalc == true) {
                if (amount == null) {
                    inbPAYGWithholdingLine.setAmount(tl.getAmountString());
                }
                else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        }
        else {
            // Set default provision identifier.
            String pi = getProvisionIdentifierByPSClassification("PAYG_Individual_Non_Business", incomeType, null);
            if (pi == null || pi.isEmpty()) {       // No Individual Non-Business provision, so fall back to the general PAYGW provision.
                pi = getProvisionIdentifierByPSClassification("PAYGW", incomeType, null);
            }
            inbPAYGWithholdingLine.setProvisionIdentifier(pi);
            // Without a linked line, automatic mode writes the given amount or clears the field
            // when it is null; manual mode leaves whatever the user typed.
            if (dotaxcalc == true) {
                if (amount == null) {
                    inbPAYGWithholdingLine.setAmount(null);
                }
                else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        }


        // Disable XBRL field once calculated.
        if (dotaxcalc == true) {
            inbPAYGWithholdingLine.disableZalrotroXBRL();
        }
        else {
            inbPAYGWithholdingLine.enableZalrotroXBRL();
        }

    }


    /**
     * Calculates the PAYG Withholding for individual non-business incomes.
     * @param paygwTaxableAmount the taxable PAYGW (gross): combining employment and other payments as required.
     * @param alreadyChargedPAYGW the amount of PAYGW already charged, deducted from the result.
     * @throws Exception
     */
    public Integer calculatePAYG_Individual_Non_Business(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {

        // Returns null both for a null taxable amount and in manual mode, which
        // calculatePAYGWithholding treats as nothing computed.
        if (paygwTaxableAmount == null) {
            return null;
        }

        if (dotaxcalc == false) {
            return null;
        }

        Integer paygwAmount = null;
        if (paygwTaxableAmount != null) {
            try {
                // The try only rethrows, so scale errors reach calculatePAYGWithholding unchanged
                // and are reported there.
                paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
            } catch (Exception e) {
                throw e;
            }

            // A supplied already-charged amount is subtracted even when the scale found no table,
            // in which case the result is its negative; passing 0 leaves the scale result as is.
            if (alreadyChargedPAYGW != null) {
                if (paygwAmount == null) {
                    paygwAmount = 0;
                }
                paygwAmount = paygwAmount - alreadyChargedPAYGW;
            }

        }

        return paygwAmount;
    }

	public Integer calculatePAYG_Labour_Hire(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {
		// A null taxable amount removes the line and returns 0, not null. Otherwise the line is
		// made to exist before the manual-mode check, so it stays visible for typing when the
		// override is on.
		if (paygwTaxableAmount == null) {
			removeLHPAYGWithholdingLine();
			return 0;
		}
		addLHPAYGWithholdingLine();

		if (!dotaxcalc) return null;
		
		Integer paygwAmount = null;
		if (paygwTaxableAmount != null) {
			try {
				paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
			} catch (Exception e) {
				lhPAYGWithholdingLine.setAmount("-999999999.00");
				throw e;
			}
			if (alreadyChargedPAYGW != null) {
				paygwAmount = paygwAmount - alreadyChargedPAYGW;
			}
		}
		if (paygwAmount != null) {
			// Stored negated like the other withholding lines: a net result of 250 writes
			// "-250.00" and returns 250 so the caller can add it to the amount already charged.
			lhPAYGWithholdingLine.setAmount(formatTwoDp(-(double) paygwAmount));
			return paygwAmount;
		}
		lhPAYGWithholdingLine.setAmount("0.00");
		return 0;
	}

	/**
	 * Read straight from the combos and passed into calculatePAYGWByScale, which tests HECS and
	 * SFSS for the exact text "true".
	 */
	protected String getHECSValue() {
		return transactionHECS.getZalrotroElementValue();
	}
	
	protected String getSFSSValue() {
		return transactionSFSS.getZalrotroElementValue();
	}

	/**
	 * The offset text is handed over unparsed; calculatePAYGWByScale converts it only for the
	 * scales that take an offset.
	 */
	protected String getTransactionTaxOffsetValue() {
		return transactionTaxOffset.getZalrotroElementValue();
	}

	/**
	 * Convenience form that reads scale, pay date, frequency, HECS, SFSS and offset from the form.
	 * Medicare children and surcharge tier are passed as null, so those two adjustments never
	 * apply on this path.
	 */
	public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
		String taxScale = this.transactionProvisionScaleCode.getZalrotroElementValue();
		LocalDate payDay = this.transactionDate.getLocalDate();
		String payFrequency = this.transactionPayFrequency.getZalrotroElementValue();
		return calculatePAYGWByScale(paygwTaxableAmount, taxScale, payDay, payFrequency, getHECSValue(), getSFSSValue(), getTransactionTaxOffsetValue(), null, null);
	}

	public Integer calculatePAYGWByScale(Double paygwTaxableAmount, String taxScale, LocalDate payDay, String payFrequency,
			String hecs, String sfss, String offsetAmountStr, String medicareReductionChildren, String surchargeTier) throws Exception {
		// Null frequency means weekly. paygwTaxableAmount must not be null here, since Math.floor
		// unboxes it.
		if (payFrequency == null) payFrequency = "weekly";

		// x is the weekly-equivalent earnings with cents dropped plus 0.99. Weekly 1000.40 gives
		// 1000.99; fortnightly 2000.50 gives 1000 and then 1000.99; monthly 4333.00 gives
		// floor(4333*3/13) = 999 and then 999.99; quarterly 13000 gives 1000.99.
		Double x = Math.floor(paygwTaxableAmount) + 0.99;
		if (payFrequency.equals("fortnightly")) {
			x = (Math.floor(paygwTaxableAmount) / (double) 2) + 0.99;
		} else {
			if (payFrequency.equals("monthly")) {
				//amounts ending in 33 cents get the missing penny added
				if ((paygwTaxableAmount * 100) % 100 == 33) {
					x = Math.floor(((paygwTaxableAmount + .01) * (double) 3) / (double) 13) + 0.99;
				} else {
					x = Math.floor((paygwTaxableAmount * (double) 3) / (double) 13) + 0.99;
				}
			} else {
				if (payFrequency.equals("quarterly")) {
					x = Math.floor(paygwTaxableAmount / (double) 13) + 0.99;
				}
			}
		}
		// The integer part of x picks the coefficient band, and weekly withholding is a*x - b.
		// With the pair {0.345, 61.9132}, x = 1000.99 gives 345.34 - 61.91 = 283.43, later rounded
		// to 283.
		Double[] a_b = get_a_b(taxScale, payDay, x.intValue());
		if (a_b != null) {
			Double weeklyWithholding = (a_b[0] * x) - a_b[1];
			// HECS and SFSS components use the same banding by x and the same a*x - b form, and
			// are added before any rounding.
			if ((hecs != null) && (hecs.equals("true"))) {
				Double[] hecs_a_b = get_hecs_a_b(taxScale, payDay, x.intValue());
				if (hecs_a_b != null) {
					Double hecsAmount = (hecs_a_b[0] * x) - hecs_a_b[1];
					weeklyWithholding += hecsAmount;
				}
			}
			if ((sfss != null) && (sfss.equals("true"))) {
				Double[] sfss_a_b = get_sfss_a_b(taxScale, payDay, x.intValue());
				if (sfss_a_b != null) {
					Double sfssAmount = (sfss_a_b[0] * x) - sfss_a_b[1];
					weeklyWithholding += sfssAmount;
				}
			}
			// taxScale cannot be null at this point, because get_a_b returns null for a null scale
			// and the method would already have returned null.
			if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7"))) {
				if ((medicareReductionChildren != null) && (!medicareReductionChildren.isEmpty())) {
					// "A" counts as ten children; any other non-numeric text becomes -1, which
					// skips the whole adjustment.
					int children = 0;
					if (medicareReductionChildren.equals("A")) {
						children = 10;
					} else {
						try {
							children = Integer.parseInt(medicareReductionChildren);
						} catch (Exception e) {
							children = -1;
						}
					}
					if (children >= 0) {
						Double weeklyLevyAdjDouble = 0.0;
						// The yearly threshold grows by 3533 per child and is rounded to a weekly
						// figure; the shade-out point is that weekly figure times 0.1 divided by
						// 0.08, floored. With no children 38474/52 is 739.88, so the weekly
						// threshold is 740.
						int fullYearThreshold = 38474 + (3533 * children);
						Double weeklyThresholdDouble = fullYearThreshold / 52.0;
						int weeklyThreshold = (int) Math.round(weeklyThresholdDouble);
						Double shadeOutPointDouble = ((double) weeklyThreshold * 0.1) / 0.08;
						int shadeOutPoint = (int) Math.floor(shadeOutPointDouble);
						// The two formula sets differ only in their rates and lower bounds. A band
						// that yields a zero or negative adjustment, such as x below 739.88 in the
						// first set, changes nothing, because only positive rounded adjustments
						// are subtracted.
						if (!(taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7"))) {
							if (x < 924.00) {
								weeklyLevyAdjDouble = (x - 739.88) * 0.05;
							} else if (x < weeklyThreshold) {
								weeklyLevyAdjDouble = x * 0.01;
							} else if (x < shadeOutPoint) {
								weeklyLevyAdjDouble = ((double) weeklyThreshold * 0.01) - ((x - (double) weeklyThreshold) * 0.04);
							}
						} else {
							//Medicare Levy Reduction calculation for taxscale2 and taxscale7
							if (x < 548.00) {
								weeklyLevyAdjDouble = (x - 438.48) * 0.1;
							} else if (x < weeklyThreshold) {
								weeklyLevyAdjDouble = x * 0.02;
							} else if (x < shadeOutPoint) {
								weeklyLevyAdjDouble = ((double) weeklyThreshold * 0.02) - ((x - (double) weeklyThreshold) * 0.08);
							}
						}
						int weeklyLevyAdj = (int)Math.round(weeklyLevyAdjDouble);
						if (weeklyLevyAdj > 0) {
							weeklyWithholding = weeklyWithholding - weeklyLevyAdj;
						}
					}
				}
			}
			if ((surchargeTier != null) && (!surchargeTier.isEmpty())) {
				//Medicare Levy Surcharge adjustment by tier
				if (surchargeTier.equals("1")) {
					// Each tier subtracts a rounded fraction of x: tier 1 takes 1%, tier 2 1.5%
					// and tier 3 2%, so x = 1000.99 on tier 1 removes 10. Other tier texts change
					// nothing.
					int adj = (int)Math.round(x * 0.01);
					if (adj > 0) {
						weeklyWithholding = weeklyWithholding - adj;
					}
				} else if (surchargeTier.equals("2")) {
					int adj = (int)Math.round(x * 0.015);
					if (adj > 0) {
						weeklyWithholding = weeklyWithholding - adj;
					}
				} else if (surchargeTier.equals("3")) {
					int adj = (int)Math.round(x * 0.02);
					if (adj > 0) {
						weeklyWithholding = weeklyWithholding - adj;
					}
				}
			}
			// The weekly figure is rounded once and then scaled back to the pay period. A weekly
			// 283 becomes 566 fortnightly, round(283*13/3) = 1226 monthly, and 3679 quarterly.
			Integer result = (int)Math.round(weeklyWithholding);
			if (payFrequency.equals("fortnightly")) {
				result = result * 2;
			} else if (payFrequency.equals("monthly")) {
				result = (int) Math.round((result * (double) 13) / (double) 3);
			} else if (payFrequency.equals("quarterly")) {
				result = (int)Math.round(result * (double) 13);
			}
			//Scales 2, 5, 6 and 7 have the tax offset deducted
			if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale5") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7"))) {
				// The offset is rounded to whole dollars and a fixed fraction of it is taken per
				// period: an offset of 1000 removes 19 weekly, 38 fortnightly, 83 monthly or 250
				// quarterly. Malformed offset text makes parseDouble throw, and the exception
				// reaches the caller.
				if ((offsetAmountStr != null) && (!offsetAmountStr.isEmpty())) {
					Double offsetAmount = Double.parseDouble(offsetAmountStr);
					if (offsetAmount != null) {
						long longOffsetAmount = Math.round(offsetAmount);
						if (longOffsetAmount > 0) {
							Long offsetReduction = Math.round(longOffsetAmount * 0.019);
							if (payFrequency.equals("fortnightly")) {
								offsetReduction = Math.round(longOffsetAmount * 0.038);
							} else if (payFrequency.equals("monthly")) {
								offsetReduction = Math.round(longOffsetAmount * 0.083);
							} else if (payFrequency.equals("quarterly")) {
								offsetReduction = Math.round(longOffsetAmount * 0.25);
							}
							//the offset never takes the PAYGW amount calculated below zero
							if (offsetReduction.intValue() > result) {
								result = 0;
							} else {
								result = result - offsetReduction.intValue();
							}
						}
					}
				}
			}
			return result;
		}
		// Null means no coefficient table applied for this scale and pay date; the individual
		// calculation then leaves the amount empty.
		return null;
	}

	/**
	 * Daily variant: the day's amount times five is treated as a weekly amount, and the rounded
	 * weekly result is divided by five and rounded again. 200 a day gives x = 1000.99; a weekly
	 * result of 283 becomes 56.6, returned as 57. No HECS, SFSS, Medicare or offset step applies
	 * here.
	 */
	public Integer calculatePAYGWByScaleDaily(Double paygwTaxableAmount, String taxScale, LocalDate payDay) throws Exception {
		Double x = (paygwTaxableAmount * (double) 5) + 0.99;
		Double[] a_b = get_a_b(taxScale, payDay, x.intValue());
		if (a_b != null) {
			Double weeklyWithholding = (a_b[0] * x) - a_b[1];
			Integer result = (int) Math.round(weeklyWithholding);
			Double withholding = result / (double) 5;
			return (int) Math.round(withholding);
		}
		return null;
	}

	/**
	 * The overload without a transaction line, used from calculatePAYG_Working_Holiday on every
	 * calculation.
	 */
	public void addWHMPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
		this.addWHMPAYGWithholdingLine(null, incomeType, countryCode);
	}
	
	/**
	 * Creates and attaches the WHM line once; later calls re-link the transaction line when given,
	 * re-attach the box, and look its provision up again. incomeType and countryCode are passed on
	 * but ignored by the lookup, so the first "PAYG_Working_Holiday" provision is always chosen.
	 */
	public void addWHMPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if (whmPAYGWithholdingLine == null) {
			whmPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
			if (tl != null) whmPAYGWithholdingLine.setTransactionLine(tl);
			whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
			whmPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
				@Override
				public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue,
						TransactionLine newValue) {
					if (doupdates) calculateTotals();
				}
			});
			String pi = getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
			whmPAYGWithholdingLine.setProvisionIdentifier(pi);
			paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
		} else {
			if (tl != null) whmPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
			whmPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Detaching keeps the box in the field, so its provision and listener survive until the next
	 * add re-attaches it.
	 */
	public void removeWHMPAYGWithholdingLine() {
		if (whmPAYGWithholdingLine == null) return;
		whmPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(whmPAYGWithholdingLine);
		}
	}

	/**
	 * Builds a detached withholding line with the provision lists, the usual doupdates-guarded
	 * listener and the given provision; the caller decides where and when to attach it.
	 */
	public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String provisionIdentifier) throws Exception {
		PaySlipPAYGWithholdingLineVBox paygwLine = new PaySlipPAYGWithholdingLineVBox();
		paygwLine.setProvisionList(provisionMap, provisionIdValues);
		paygwLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
			@Override
			public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
				if (doupdates) calculateTotals();
			}
		});
		paygwLine.setProvisionIdentifier(provisionIdentifier);
		return paygwLine;
	}
	
	/**
	 * Resolves the first provision of the classification and delegates; income type and country do
	 * not affect which provision is found.
	 */
	public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String psClassification, String incomeType, String countryCode) throws Exception {
		String pi = getProvisionIdentifierByPSClassification(psClassification, incomeType, countryCode);
		return preparePAYGWithholdingLine(pi);
	}
	
	/**
	 * Overload without a transaction line, called by calculatePAYG_Voluntary_Agreement on each
	 * calculation.
	 */
	public void addVAPAYGWithholdingLine() throws Exception {
		this.addVAPAYGWithholdingLine(null);
	}

	/**
	 * The same add pattern as the WHM line: create once, then on later calls re-link when a line
	 * is given, re-attach when detached, and refresh the provision.
	 */
	public void addVAPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (vaPAYGWithholdingLine == null) {
			vaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Voluntary_Agreement", null, null);
			if (tl != null) vaPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
		} else {
			if (tl != null) vaPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Voluntary_Agreement", null, null);
			vaPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Unlinks and detaches the voluntary agreement line but keeps the object for reuse.
	 */
	public void removeVAPAYGWithholdingLine() {
		if (vaPAYGWithholdingLine == null) return;
		vaPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(vaPAYGWithholdingLine);
		}
	}

	/**
	 * Called without a line by calculatePAYG_Labour_Hire on every calculation that has labour hire
	 * income.
	 */
	public void addLHPAYGWithholdingLine() throws Exception {
		this.addLHPAYGWithholdingLine(null);
	}

	/**
	 * Because the labour hire calculation calls this on every run, the provision is looked up
	 * again each time after the line's first creation.
	 */
	public void addLHPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (lhPAYGWithholdingLine == null) {
			lhPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Labour_Hire", null, null);
			if (tl != null) lhPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
		} else {
			if (tl != null) lhPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Labour_Hire", null, null);
			lhPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Also called by calculatePAYG_Labour_Hire when there is no labour hire gross.
	 */
	public void removeLHPAYGWithholdingLine() {
		if (lhPAYGWithholdingLine == null) return;
		lhPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(lhPAYGWithholdingLine);
		}
	}

	/**
	 * Called without a line by calculatePAYG_Specified.
	 */
	public void addSPECPAYGWithholdingLine() throws Exception {
		this.addSPECPAYGWithholdingLine(null);
	}

	/**
	 * Specified payments use the "PAYG_Specified" classification for their provision.
	 */
	public void addSPECPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (specPAYGWithholdingLine == null) {
			specPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Specified", null, null);
			if (tl != null) specPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
		} else {
			if (tl != null) specPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Specified", null, null);
			specPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Unlinks and detaches the specified payment line while keeping the object.
	 */
	public void removeSPECPAYGWithholdingLine() {
		if (specPAYGWithholdingLine == null) return;
		specPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(specPAYGWithholdingLine);
		}
	}

	/**
	 * Called without a line by calculatePAYG_JPDA.
	 */
	public void addJPDAPAYGWithholdingLine() throws Exception {
		this.addJPDAPAYGWithholdingLine(null);
	}

	/**
	 * JPDA withholding uses the "PAYG_JPDA" classification; its foreign withholding has a separate
	 * line.
	 */
	public void addJPDAPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (jpdaPAYGWithholdingLine == null) {
			jpdaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_JPDA", null, null);
			if (tl != null) jpdaPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
		} else {
			if (tl != null) jpdaPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_JPDA", null, null);
			jpdaPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Unlinks and detaches the JPDA line while keeping the object.
	 */
	public void removeJPDAPAYGWithholdingLine() {
		if (jpdaPAYGWithholdingLine == null) return;
		jpdaPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(jpdaPAYGWithholdingLine);
		}
	}

	/**
	 * Called with null income type and country by calculatePAYG_Foreign_Resident.
	 */
	public void addFRPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
		this.addFRPAYGWithholdingLine(null, incomeType, countryCode);
	}

	/**
	 * Foreign resident withholding uses "PAYG_Foreign_Resident"; income type and country reach the
	 * lookup but do not change its result.
	 */
	public void addFRPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if (frPAYGWithholdingLine == null) {
			frPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Foreign_Resident", incomeType, countryCode);
			if (tl != null) frPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
		} else {
			if (tl != null) frPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Foreign_Resident", incomeType, countryCode);
			frPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Unlinks and detaches the foreign resident line while keeping the object.
	 */
	public void removeFRPAYGWithholdingLine() {
		if (frPAYGWithholdingLine == null) return;
		frPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(frPAYGWithholdingLine);
		}
	}

	/**
	 * Overload without a transaction line.
	 */
	public void addIAAPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
		this.addIAAPAYGWithholdingLine(null, incomeType, countryCode);
	}

	/**
	 * Uses the generic "PAYGW" classification; since the lookup ignores income type, the IAA line
	 * gets the same provision as any other "PAYGW" lookup.
	 */
	public void addIAAPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if (iaaPAYGWithholdingLine == null) {
			iaaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYGW", incomeType, countryCode);
			if (tl != null) iaaPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
		} else {
			if (tl != null) iaaPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYGW", incomeType, countryCode);
			iaaPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Unlinks and detaches the IAA line while keeping the object.
	 */
	public void removeIAAPAYGWithholdingLine() {
		if (iaaPAYGWithholdingLine == null) return;
		iaaPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(iaaPAYGWithholdingLine);
		}
	}

    /**
     * Add an ETP PAYGW line for "B"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineB(TransactionLine tl, String provisionIdentifier) throws Exception {
        // A given provision identifier wins over the classification lookup, both when the box is
        // created and when it is reused. calculatePAYG_ETP_B passes null and so gets the first
        // "PAYG_ETP_B" provision, while setTransactionLines passes the saved line's provision.
        if (etpPAYGWithholdingLineB == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineB = this.preparePAYGWithholdingLine("PAYG_ETP_B", null, null);
            } else {
                etpPAYGWithholdingLineB = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_B", null, null);
            }
            etpPAYGWithholdingLineB.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line B
     */
    public void removeETPPAYGWithholdingLineB() {
        // Detaches without clearing the field, so the box keeps its last provision until the next
        // add sets it again.
        if (etpPAYGWithholdingLineB == null) {
            return;
        }
        etpPAYGWithholdingLineB.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineB);
        }
    }

    /**
     * Add an ETP PAYGW line for "D"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineD(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same provision rule as for code B, using "PAYG_ETP_D" when no identifier is given.
        if (etpPAYGWithholdingLineD == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineD = this.preparePAYGWithholdingLine("PAYG_ETP_D", null, null);
            } else {
                etpPAYGWithholdingLineD = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_D", null, null);
            }
            etpPAYGWithholdingLineD.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line D
     */
    public void removeETPPAYGWithholdingLineD() {
        // Detaches the code D line and keeps it for reuse.
        if (etpPAYGWithholdingLineD == null) {
            return;
        }
        etpPAYGWithholdingLineD.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineD);
        }
    }

    /**
     * Add an ETP PAYGW line for "N"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineN(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same provision rule as for code B, using "PAYG_ETP_N".
        if (etpPAYGWithholdingLineN == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine("PAYG_ETP_N", null, null);
            } else {
                etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineN.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineN.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_N", null, null);
            }
            etpPAYGWithholdingLineN.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line N
     */
    public void removeETPPAYGWithholdingLineN() {
        // Detaches the code N line and keeps it for reuse.
        if (etpPAYGWithholdingLineN == null) {
            return;
        }
        etpPAYGWithholdingLineN.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineN);
        }
    }

    /**
     * Add an ETP PAYGW line for "O"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineO(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same provision rule as for code B, using "PAYG_ETP_O".
        if (etpPAYGWithholdingLineO == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine("PAYG_ETP_O", null, null);
            } else {
                etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineO.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineO.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_O", null, null);
            }
            etpPAYGWithholdingLineO.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line O
     */
    public void removeETPPAYGWithholdingLineO() {
        // Detaches the code O line and keeps it for reuse.
        if (etpPAYGWithholdingLineO == null) {
            return;
        }
        etpPAYGWithholdingLineO.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineO);
        }
    }

    /**
     * Add an ETP PAYGW line for "P"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineP(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same provision rule as for code B, using "PAYG_ETP_P".
        if (etpPAYGWithholdingLineP == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine("PAYG_ETP_P", null, null);
            } else {
                etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineP.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineP.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_P", null, null);
            }
            etpPAYGWithholdingLineP.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line P
     */
    public void removeETPPAYGWithholdingLineP() {
        // Detaches the code P line and keeps it for reuse.
        if (etpPAYGWithholdingLineP == null) {
            return;
        }
        etpPAYGWithholdingLineP.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineP);
        }
    }

    /**
     * Add an ETP PAYGW line for "R"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineR(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same provision rule as for code B, using "PAYG_ETP_R".
        if (etpPAYGWithholdingLineR == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine("PAYG_ETP_R", null, null);
            } else {
                etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineR.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineR.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_R", null, null);
            }
            etpPAYGWithholdingLineR.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line R
     */
    public void removeETPPAYGWithholdingLineR() {
        // Detaches the code R line and keeps it for reuse.
        if (etpPAYGWithholdingLineR == null) {
            return;
        }
        etpPAYGWithholdingLineR.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineR);
        }
    }

    /**
     * Add an ETP PAYGW line for "S"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineS(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same provision rule as for code B, using "PAYG_ETP_S".
        if (etpPAYGWithholdingLineS == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine("PAYG_ETP_S", null, null);
            } else {
                etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineS.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineS.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_S", null, null);
            }
            etpPAYGWithholdingLineS.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line S
     */
    public void removeETPPAYGWithholdingLineS() {
        // Detaches the code S line and keeps it for reuse.
        if (etpPAYGWithholdingLineS == null) {
            return;
        }
        etpPAYGWithholdingLineS.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineS);
        }
    }

    /**
     * Add an ETP PAYGW line for "T"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineT(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same provision rule as for code B, using "PAYG_ETP_T".
        if (etpPAYGWithholdingLineT == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine("PAYG_ETP_T", null, null);
            } else {
                etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineT.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineT.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_T", null, null);
            }
            etpPAYGWithholdingLineT.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line T
     */
    public void removeETPPAYGWithholdingLineT() {
        // Detaches the code T line and keeps it for reuse.
        if (etpPAYGWithholdingLineT == null) {
            return;
        }
        etpPAYGWithholdingLineT.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineT);
        }
    }

    /**
     * Add an JPDAF PAYGW line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addJPDAFPAYGWithholdingLine() throws Exception {
        // Overload without a line, used by calculatePAYG_JPDA_Foreign_Withholding.
        this.addJPDAFPAYGWithholdingLine(null);
    }

    /**
     * Add an JPDAF PAYGW line
     * @param tl Optional transaction line to link
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addJPDAFPAYGWithholdingLine(TransactionLine tl) throws Exception {
        // Foreign withholding on JPDA income has its own line under
        // "PAYG_JPDA_Foreign_Withholding", separate from the JPDA withholding line.
        if (jpdafPAYGWithholdingLine == null) {
            jpdafPAYGWithholdingLine = this.preparePAYGWithholdingLine("PAYG_JPDA_Foreign_Withholding", null, null);
            if (tl != null) {
                jpdafPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
        } else {
            if (tl != null) {
                jpdafPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
            }
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_JPDA_Foreign_Withholding", null, null);
            jpdafPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }

    /**
     * Remove JPDAF PAYGW line
     */
    public void removeJPDAFPAYGWithholdingLine() {
        // Detaches the JPDA foreign withholding line and keeps it for reuse.
        if (jpdafPAYGWithholdingLine == null) {
            return;
        }
        jpdafPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine)) {
            paygwlinevboxes.getChildren().remove(jpdafPAYGWithholdingLine);
        }
    }

    /**
     * Add an FT PAYGW line
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addFTPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        // Overload without a line, used by calculateForeign_Tax_Withheld.
        this.addFTPAYGWithholdingLine(null, incomeType, countryCode);
    }

    /**
     * Add an FT PAYGW line
     * @param tl Optional transaction line to link
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addFTPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        // The foreign tax line is looked up under "Foreign_Tax_Withheld"; income type and country
        // are passed but do not affect the match.
        if (ftPAYGWithholdingLine == null) {
            ftPAYGWithholdingLine = this.preparePAYGWithholdingLine("Foreign_Tax_Withheld", incomeType, countryCode);
            if (tl != null) {
                ftPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
        } else {
            if (tl != null) {
                ftPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
            }
            String pi = this.getProvisionIdentifierByPSClassification("Foreign_Tax_Withheld", incomeType, countryCode);
            ftPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }

    /**
     * Remove foreign tax withheld PAYGW line
     */
    public void removeFTPAYGWithholdingLine() {
        // Detaches the foreign tax line and keeps it for reuse.
        if (ftPAYGWithholdingLine == null) {
            return;
        }
        ftPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine)) {
            paygwlinevboxes.getChildren().remove(ftPAYGWithholdingLine);
        }
    }

    /**
     * Calculate and apply PAYG for working holiday
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param incomeType Income type
     * @param countryCode Country code
     * @param paygwCalc Pre-determined PAYG, or null to have it calculated automatically based on paygwTaxableAmount
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_Working_Holiday(Double paygwTaxableAmount, String incomeType, String countryCode, Double paygwCalc) throws Exception {

        // A null gross means no WHM income on this pay slip, so the line is removed and nothing
        // else happens.
        if (paygwTaxableAmount == null) {
            this.removeWHMPAYGWithholdingLine();
            return;
        }

        // The line exists before the manual-mode check, so the user can type an amount when the
        // override is on.
        this.addWHMPAYGWithholdingLine(incomeType, countryCode); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        // Calculate tax owing
        if ((paygwCalc == null) && (paygwTaxableAmount != null)) {
            // Reads the "WHM,Gross" key from this pay slip and from ytdTotals combined, with a
            // missing total counting as 0. The tax recorded outside this pay slip comes from
            // ytdTotals only, also defaulting to 0.
            Double ytdGross = this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Gross");
            if (ytdGross == null) {
                ytdGross = 0d;
            }
            Double ytdTaxExPaySlip = null;
            if (ytdTotals != null) {
                ytdTaxExPaySlip = ytdTotals.get("WHM,PAYGW"); // Withholding already recorded outside this pay slip
            }
            if (ytdTaxExPaySlip == null) {
                ytdTaxExPaySlip = 0d;
            }
            // Tax on the whole YTD gross uses brackets at 37000, 87000 and 180000 with 15%, 32.5%,
            // 37% and 45%. A YTD gross of 40000 gives 5550 + 3000*0.325 = 6525, and with 6000
            // already recorded this pay slip withholds 525. The >= 37001 test keeps a gross of
            // 37000.50 on the flat 15%.
            Double ytdTax = ytdGross * 0.15; // Start with the tax inc the first bracket
            if (ytdGross >= 180001) {
                ytdTax = 5550d + (87000d - 37000d) * 0.325 + (180000d - 87000d) * 0.37 + (ytdGross - 180000d) * 0.45;
            } else if (ytdGross >= 87001) {
                ytdTax = 5550d + (87000d - 37000d) * 0.325 + (ytdGross - 87000d) * 0.37;
            } else if (ytdGross >= 37001) {
                ytdTax = 5550d + (ytdGross - 37000d) * 0.325;
            } // Default is just 15% flat
            paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip); // Round down to dollar always
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding or tax refund, so it is negative relative to the taxable amount
            whmPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            whmPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for Voluntary Agreement
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_Voluntary_Agreement(Double paygwTaxableAmount) throws Exception {

        // A null gross removes the voluntary agreement line; otherwise the line is made to exist
        // before the manual-mode check, so it remains available for typing.
        if (paygwTaxableAmount == null) {
            this.removeVAPAYGWithholdingLine();
            return;
        }

        this.addVAPAYGWithholdingLine(); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            vaPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            vaPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for Foreign Residents
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_Foreign_Resident(Double paygwTaxableAmount, String incomeType, String countryCode) throws Exception {

        // A null gross removes the foreign resident line; otherwise the line is ensured before the
        // manual-mode check.
        if (paygwTaxableAmount == null) {
            this.removeFRPAYGWithholdingLine();
            return;
        }

        this.addFRPAYGWithholdingLine(incomeType, countryCode); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            frPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            frPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for foreign tax withheld
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculateForeign_Tax_Withheld(Double paygwTaxableAmount, String incomeType, String countryCode) throws Exception {

        // A null gross removes the foreign tax line; otherwise the line is ensured before the
        // manual-mode check.
        if (paygwTaxableAmount == null) {
            this.removeFTPAYGWithholdingLine();
            return;
        }

        this.addFTPAYGWithholdingLine(incomeType, countryCode); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            ftPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            ftPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for ETP B
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param provisionIdentifier The provision identifier to use
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_ETP_B(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {

        // A null total removes the code B line; otherwise the line is ensured with the given or
        // classification provision before the manual-mode check.
        if (paygwTaxableAmount == null) {
            this.removeETPPAYGWithholdingLineB();
            return;
        }

        this.addETPPAYGWithholdingLineB(null, provisionIdentifier); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            etpPAYGWithholdingLineB.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineB.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for ETP D
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param provisionIdentifier The provision identifier to use for the transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_ETP_D(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {

        // A null total removes the code D line; otherwise the line is ensured before the
        // manual-mode check.
        if (paygwTaxableAmount == null) {
            this.removeETPPAYGWithholdingLineD();
            return;
        }

        this.addETPPAYGWithholdingLineD(null, provisionIdentifier); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            etpPAYGWithholdingLineD.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineD.setAmount("0.00");
        }
    }
    
    /**
     * Follows the same remove, ensure and manual-mode order as the other ETP methods, for code N.
     */
    public void calculatePAYG_ETP_N(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineN();
            return;
        }
        addETPPAYGWithholdingLineN(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineN.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineN.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for code O.
     */
    public void calculatePAYG_ETP_O(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineO();
            return;
        }
        addETPPAYGWithholdingLineO(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineO.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineO.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for code P.
     */
    public void calculatePAYG_ETP_P(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineP();
            return;
        }
        addETPPAYGWithholdingLineP(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineP.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineP.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for code R.
     */
    public void calculatePAYG_ETP_R(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineR();
            return;
        }
        addETPPAYGWithholdingLineR(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineR.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineR.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for code S.
     */
    public void calculatePAYG_ETP_S(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineS();
            return;
        }
        addETPPAYGWithholdingLineS(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineS.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineS.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for code T.
     */
    public void calculatePAYG_ETP_T(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineT();
            return;
        }
        addETPPAYGWithholdingLineT(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineT.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineT.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for the specified payment line.
     */
    public void calculatePAYG_Specified(Double paygwTaxableAmount) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeSPECPAYGWithholdingLine();
            return;
        }
        addSPECPAYGWithholdingLine();
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            specPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            specPAYGWithholdingLine.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for the JPDA line.
     */
    public void calculatePAYG_JPDA(Double paygwTaxableAmount) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeJPDAPAYGWithholdingLine();
            return;
        }
        addJPDAPAYGWithholdingLine();
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            jpdaPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            jpdaPAYGWithholdingLine.setAmount("0.00");
        }
    }
    
    /**
     * Same remove, ensure and manual-mode order, for the JPDA foreign withholding line; it is
     * called with the same JPDA gross as calculatePAYG_JPDA.
     */
    public void calculatePAYG_JPDA_Foreign_Withholding(Double paygwTaxableAmount) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeJPDAFPAYGWithholdingLine();
            return;
        }
        addJPDAFPAYGWithholdingLine();
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            jpdafPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            jpdafPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Used by calculateSuper on every calculation to make sure the SGC line exists and is locked
     * or unlocked to match dosupercalc.
     */
    public void addSuperSGCLine() throws Exception {
        this.addSuperSGCLine(null);
    }

    public void addSuperSGCLine(TransactionLine tl) throws Exception {
        // Without a transaction line, the account and provision come from the SGC contributions classification
        if (paySlipSuperLine == null) {
            // Created once, given both lists and the doupdates-guarded listener, and inserted at
            // index 0; on later calls it is only re-inserted at the top when it was detached.
            paySlipSuperLine = new PaySlipSuperLineVBox();
            paySlipSuperLine.setProvisionList(provisionMap, provisionIdValues);
            paySlipSuperLine.setAccountList(accountMap, accountIdValues);
            paySlipSuperLine.setSingleChangeListener(
                    new ChangeListener<TransactionLine>() {

                        @Override
                        public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                            if (doupdates) {
                                calculateTotals();
                            }
                        }
            });
            superlinevboxes.getChildren().add(0, paySlipSuperLine);
        } else {
            if (!superlinevboxes.getChildren().contains(paySlipSuperLine)) {
                superlinevboxes.getChildren().add(0, paySlipSuperLine);
            }
        }
        // A linked line supplies account and provision; otherwise the first SGC provision that has
        // an expense account is used, and both are cleared when none exists.
        if (tl != null) {
            paySlipSuperLine.setTransactionLine(tl);
        } else {
            Pair<String, String> ap = getAccountProvisionByPSClassification("Superannuation_SGC_Contributions");
            if (ap != null) {
                String pi = ap.getValue();
                String ai = ap.getKey();
                paySlipSuperLine.setProvisionIdentifier(pi);
                paySlipSuperLine.setAccountIdentifier(ai);
            } else {
                paySlipSuperLine.setProvisionIdentifier(null);
                paySlipSuperLine.setAccountIdentifier(null);
            }
        }
        // Locked in automatic mode so only calculateSuper writes the amount; unlocked in manual
        // mode so the user can type it.
        if (dosupercalc) {
            paySlipSuperLine.disableZalrotroXBRL();
        } else {
            paySlipSuperLine.enableZalrotroXBRL();
        }
    }

    /**
     * Unlinks and detaches the SGC line while keeping the field, so calculateSuper can re-add the
     * same object.
     */
    public void removeSuperSGCLine() {
        if (paySlipSuperLine == null) return;
        paySlipSuperLine.unlinkTransactionLine();
        if (superlinevboxes.getChildren().contains(paySlipSuperLine)) {
            superlinevboxes.getChildren().remove(paySlipSuperLine);
        }
    }

    /**
     * Overload without a transaction line, behind the add button.
     */
    public PaySlipAdditionalSuperLineVBox addAdditionalSuperLine() throws Exception {
        return this.addAdditionalSuperLine(null);
    }

    /**
     * Always builds a new row and appends it after the SGC line; rows disappear only through
     * deleteSelectedLines or when the container is cleared.
     */
    public PaySlipAdditionalSuperLineVBox addAdditionalSuperLine(TransactionLine tl) throws Exception {
        PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = new PaySlipAdditionalSuperLineVBox();
        if (tl != null) {
            paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
        }
        paySlipAdditionalSuperLineVBox.setProvisionList(provisionMap, provisionIdValues);
        paySlipAdditionalSuperLineVBox.setAccountList(accountMap, accountIdValues);
        paySlipAdditionalSuperLineVBox.setSingleChangeListener(
            new ChangeListener<TransactionLine>() {

                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
        });
        superlinevboxes.getChildren().add(paySlipAdditionalSuperLineVBox);
        return paySlipAdditionalSuperLineVBox;
    }
    
    
    /**
     * Handler for the add button; a failure is only printed and no row is added.
     */
    @FXML
    public void addAdditionalSuperOrReportableFBLine() {
        try {
            addAdditionalSuperLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes sure the SGC line exists, then in automatic mode computes this pay slip's SGC so the
     * month's super matches the rate on the month's OTE; in manual mode it reads the typed amount
     * instead. Either way paySuper and mtdSuper are refreshed at the end.
     */
    public void calculateSuper() {
        try {
            addSuperSGCLine();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // The month's OTE including this pay slip: an MTD of 2000 plus 1000 here gives 3000.
        Double totalOTE = mtdOTEAmount + paySlipOTEAmount;
        if (dosupercalc) {
            LocalDate payday = getTransactionLocalDate();
            // When the month's OTE is under 450 and the pay day is missing or before the first
            // rate change, the result is the negative of the super already paid this month,
            // bringing the month's total to zero.
            if ((totalOTE < 450.0) && ((payday == null) || (payday.isBefore(LocalDate.of(2022,7,1))))) { 
               paySlipSGCSuperAmount = -mtdSGCSuperAmount;
            } else {
                // Otherwise the rate is chosen by pay-day band and applied to the month's OTE,
                // less MTD super, rounded to cents. OTE of 3000 at 11% with 200 already paid gives
                // 130.00.
                if ((payday != null) && (!payday.isBefore(LocalDate.of(2021,7,1)))) {
                    if (payday.isBefore(LocalDate.of(2022,7,1))) {
                        // do 10% for 21-22
                        paySlipSGCSuperAmount = (Math.round(((0.1 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else if (payday.isBefore(LocalDate.of(2023,7,1))) {
                        // do 10.5% for 22-23
                        paySlipSGCSuperAmount = (Math.round(((0.105 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else if (payday.isBefore(LocalDate.of(2024,7,1))) {
                        // do 11% for 23-24
                        paySlipSGCSuperAmount = (Math.round(((0.11 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else if (payday.isBefore(LocalDate.of(2025,7,1))) {
                        // do 11.5% for 24-25
                        paySlipSGCSuperAmount = (Math.round(((0.115 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else {
                        // do 12% from 25-26
                        paySlipSGCSuperAmount = (Math.round(((0.12 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    }
                } else {
                   // do 9.5% before 21-22 or without a pay date
                  paySlipSGCSuperAmount = (Math.round(((0.095 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                }
                // Award super from this pay slip, as read from paySlipTotals, comes off the SGC
                // amount, which cannot go below zero. A result that is exactly zero is left as is.
                if ((paySlipAwardSuperAmount != null) && (paySlipSGCSuperAmount != 0.0)) {
                    paySlipSGCSuperAmount = paySlipSGCSuperAmount - paySlipAwardSuperAmount;
                    if (paySlipSGCSuperAmount < 0.0) {
                        paySlipSGCSuperAmount = 0.0;
                    }
                }
            }
            // Results from -1.00 up to just under 0.05 become 0, so 0.04 and -0.50 both end as 0
            // while -1.50 and 0.05 are kept.
            if ((paySlipSGCSuperAmount < 0.05) && (paySlipSGCSuperAmount >= -1.0)) {
                paySlipSGCSuperAmount = 0.0;
            }
            // The line stores the negative of the displayed amount, in line with the other
            // provision amounts on pay slip lines.
            paySlipSuperLine.setProvisionAmount(formatTwoDp(-paySlipSGCSuperAmount));
        } else {
            // Manual mode: the typed provision amount is read back and negated to a positive
            // figure for display and the MTD total.
            paySlipSGCSuperAmount = paySlipSuperLine.getProvisionAmount();
            if ((paySlipSGCSuperAmount != null) && (paySlipSGCSuperAmount != 0.0)) {
                paySlipSGCSuperAmount = -paySlipSGCSuperAmount;
            }
        }
        // Null or zero shows "0.00"; any other amount is formatted to two decimals.
        if ((paySlipSGCSuperAmount != null) && (paySlipSGCSuperAmount != 0.0)) {
            paySuper.setZalrotroElementValue(formatTwoDp(paySlipSGCSuperAmount));
        } else {
            paySuper.setZalrotroElementValue("0.00");
        }
        updateMTDSGCSuperAmount();
    }

    /**
     * Refreshes only the gross and net labels from rows already on screen; no withholding, super
     * or leave line is computed or changed, so a freshly loaded pay slip shows its saved figures.
     * It ignores timesheet hours and writes none of the shared total fields.
     */
    public void calculateLabelTotalsOnly() {
        // This is static, lines are not calculated or changed
        Double thisPaygwTaxableAmount = 0.0;
        Double thisTotalAmount = 0.0;
        Double taxableGross = 0.0;
        Double taxablePayAndOther = 0.0;
        Double netPayment = 0.0;
        ObservableList<Node> oln = transactionlinevboxes.getChildren();
        for (Node n : oln) {
            if (n instanceof TransactionLineEditAbstractVBox tlv) {
                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();
                if (amount == null) amount = 0.0;
                if (provisionAmount == null) provisionAmount = 0.0;
                thisTotalAmount = thisTotalAmount + amount;
                Transaction provisionTransaction = tlv.getProvisionTransaction();
                provisionTransaction = this.getProvisionTransaction(provisionTransaction);
                if (provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if ((grossPSClassification != null) && (amount != null)) {
                        if ((grossPSClassification.equals("Gross")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Gross")) ||
                            (grossPSClassification.equals("Overtime")) ||
                            (grossPSClassification.equals("Bonuses_and_Commissions")) ||
                            (grossPSClassification.equals("Director_Fees")) ||
                            (grossPSClassification.equals("Paid_Leave_U")) ||
                            (grossPSClassification.equals("Paid_Leave_P")) ||
                            (grossPSClassification.equals("Paid_Leave_W")) ||
                            (grossPSClassification.equals("Paid_Leave_A")) ||
                            (grossPSClassification.equals("Paid_Leave_C")) ||
                            (grossPSClassification.equals("Paid_Leave_O")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable"))                         
                            ) {
                            thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;   
                        }
                    }
                }
            }
        }
        taxableGross = thisPaygwTaxableAmount;
        taxablePayAndOther = thisTotalAmount;

        grosspaylabel.setText('$' + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ")");

        // Net pay here adds only withholding lines to the earnings total; super and leave rows are
        // left out, as in the full calculation's net figure.
        ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
        for (Node n : oln2) {
            if (n instanceof TransactionLineEditAbstractVBox tlv) {
                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();
                if (amount != null) {
                    thisTotalAmount = thisTotalAmount + amount;
                }
            }
        }
        netPayment = thisTotalAmount;
        netpaylabel.setText('$' + formatTwoDp(netPayment) + " Net pay");
    }
    
    /**
     * calculateTotals writes amounts into lines whose listeners call calculateTotals again; this
     * flag makes those nested calls return at once.
     */
    private boolean blockCalcTotalsRecursion = false;
    
    @Override
    public void calculateTotals() {
        // The flag is cleared in finally, so an exception cannot leave recalculation switched off;
        // exceptions are printed, not rethrown to the listener.
        if (blockCalcTotalsRecursion) return;
        blockCalcTotalsRecursion = true;
        try {
            calculateTotalsNotBlocked();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            blockCalcTotalsRecursion = false;
        }
    }

    /**
     * Set when a selected counterparty has no usable TFN declaration, and re-reported on each full
     * calculation so the warning stays up while the pay slip is edited.
     */
    protected boolean tfnWarning = false;

    protected void calculateTotalsNotBlocked() throws Exception {
        // On the first calculation after a load, a cached counterparty is reapplied together with
        // its TFN declaration; without a cache, a selected counterparty makes the counterparty
        // listener fire so its details are fetched.
        if(firstcalc) {
            if (cachedCounterpartyTransaction != null) {
                updateCounterpartyDetails(cachedCounterpartyTransaction);
                Counterparty c = cachedCounterpartyTransaction.getCounterparty();
                if(cachedTFND != null && c != null) {
                    updateCounterpartyDetailsTFNDSTP(cachedTFND);
                    updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
                }

                // The cached TFN declaration is dropped once applied, so later calculations do not
                // apply it again.
                cachedTFND = null;
            } else {
                String ci = counterpartyComboBox.getZalrotroElementValue();

                if (ci != null && !ci.isEmpty()) {
                    fireCounterpartyChangeListener(null, null, null);
                }
            }

            firstcalc = false;
        }

        if (transaction == null) {
            if(tfnWarning)
                handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
        } else if (tfnWarning){
            handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
        }

        // Do totals for normal wage lines
        HashMap<String, Double> thisPaySlipTotals = new HashMap<String, Double>();
        HashMap<String, Double> thisOtherAllowancesTotals = new HashMap<String, Double>();
        Double thisPaygwTaxableAmount = 0.0;
        Double thisTotalAmount = 0.0;
        Double thisPaySlipOTEAmount = 0.0;
        Double thisPaySlipApplyLeaveQuantity = 0.0;

        HashMap<String, Double> takenQuantities = new HashMap<String, Double>();
        HashMap<String, Double> takenAmounts = new HashMap<String, Double>();

        Double hoursQty = null;

        // Timesheet quantities only feed the hours on the gross pay label and take no part in pay
        // or tax.
        if(timesheetlinevboxes != null) {
            ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
            for (Node n : tsoln) {
                if (n instanceof PaySlipTimeSheetLineEditVBox) {
                    PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox) n;

                    hoursQty = addDouble(hoursQty, tsl.getQuantity());
                }
            }
        }

        // First pass over the earnings rows: amounts go into the total, gross amounts are sorted
        // by classification, provision amounts are subtracted under tax classifications, leave
        // taken is collected per category, and OTE and leave-applying quantities are added from
        // the account flags.
        ObservableList<Node> oln = transactionlinevboxes.getChildren();
        for (Node n : oln) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();

                if (amount == null)
                    amount = 0.0;

                if (provisionAmount == null)
                    provisionAmount = 0.0;

                Double quantity = tlv.getQuantity();
                thisTotalAmount += amount;

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if (provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                        // These gross classifications count as taxable; calculateLabelTotalsOnly
                        // uses the same names for its label.
                        if (grossPSClassification.equals("Individual_Non_Business_Gross")
                                || grossPSClassification.equals("Gross")
                                || grossPSClassification.equals("Overtime")
                                || grossPSClassification.equals("Bonuses_and_Commissions")
                                || grossPSClassification.equals("Director_Fees")
                                || grossPSClassification.equals("Paid_Leave_U")
                                || grossPSClassification.equals("Paid_Leave_P")
                                || grossPSClassification.equals("Paid_Leave_W")
                                || grossPSClassification.equals("Paid_Leave_A")
                                || grossPSClassification.equals("Paid_Leave_C")
                                || grossPSClassification.equals("Paid_Leave_O")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND")) {
                            thisPaygwTaxableAmount += amount;
                        } else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
                            Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
                            if (allAmount == null)
                                allAmount = 0.0;

                            allAmount += amount;

                            thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
                        } else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
                            thisPaygwTaxableAmount += amount;
                            Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
                            if (allAmount == null)
                                allAmount = 0.0;

                            allAmount += amount;

                            thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
                        }

                        // Every gross classification, taxable or not, also gets a total under its
                        // own name in paySlipTotals.
                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if (total == null)
                            total = 0.0;

                        total += amount;

                        thisPaySlipTotals.put(grossPSClassification, total);
                    }

                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    // A provision amount of 150 under "PAYGW" makes that total -150.
                    if (taxPSClassification != null && provisionAmount != null) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);

                        if (total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }

                    String cat = provisionTransaction.getProvisionLeaveCategory();

                    // Leave taken is kept per category for calculateLeave, with quantities and
                    // provision amounts in separate maps; a null quantity is simply skipped.
                    if (cat != null && !cat.isEmpty()) {
                        if(quantity != null) {
                            Double total = takenQuantities.get(cat);

                            if (total == null)
                                total = quantity;
                            else
                                total += quantity;

                            takenQuantities.put(cat, total);
                        }

                        if(provisionAmount != null) {
                            Double total = takenAmounts.get(cat);

                            if (total == null)
                                total = provisionAmount;
                            else
                                total += provisionAmount;

                            takenAmounts.put(cat, total);
                        }
                    }
                }

                Transaction accountTransaction = tlv.getAccountTransaction();

                if (accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();

                    // Only accounts flagged "true" for super count towards OTE.
                    if (superApplies != null && superApplies.equals("true")) {
                        thisPaySlipOTEAmount += amount;
                    }

                    if(quantity != null) {
                        String leaveApplies = accountTransaction.getAccountApplyLeave();

                        if (leaveApplies != null && leaveApplies.equals("true")) {
                            thisPaySlipApplyLeaveQuantity += quantity;
                        }
                    }
                }
            }
        }

        Double taxablePayAndOther = thisTotalAmount;
        Double taxableGross = thisPaygwTaxableAmount;

        // Hours are shown as h:mm with minutes truncated: 7.5 gives "7:30" and -1.25 gives
        // "-1:15".
        if(hoursQty != null) {
            String hoursStr = null;

            if(hoursQty < 0) {
                hoursQty = -hoursQty;

                Integer hours = hoursQty.intValue();
                Double minutesD = hoursQty * 60.0 - (hours.doubleValue() * 60.0);
                Integer minutes = minutesD.intValue();
                hoursStr = "-" + hours + ":" + minutes;
                if(minutes < 10)
                    hoursStr = "-" + hours + ":0" + minutes;
            } else {
                Integer hours = hoursQty.intValue();
                Double minutesD = hoursQty * 60.0 - (hours.doubleValue() * 60.0);
                Integer minutes = minutesD.intValue();
                hoursStr = hours + ":" + minutes;
                if(minutes < 10)
                    hoursStr = hours + ":0" + minutes;
            }

            grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ", timesheet hours: " + hoursStr + ")");
        } else {
            grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ")");
        }

        // Published before calculatePAYGWithholding, because that method reads paySlipTotals
        // through getCombinedPaySlipAndOtherTotal.
        paySlipTotals = thisPaySlipTotals;
        otherAllowancesTotals = thisOtherAllowancesTotals;
        paygwTaxableAmount = thisPaygwTaxableAmount;
        totalAmount = thisTotalAmount;
        paySlipOTEAmount = thisPaySlipOTEAmount;
        paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;

        calculatePAYGWithholding();

        // Add the PAYG withholding lines to the totals

        ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
        for(Node n : oln2) {
            if(n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;

                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();

                if(amount != null)
                    thisTotalAmount += amount;

                Double quantity = tlv.getQuantity();

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if(provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if(total == null)
                            total = 0.0;

                        total += amount;

                        thisPaySlipTotals.put(grossPSClassification, total);
                    }

                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    if(taxPSClassification != null && provisionAmount != null) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);
                        if(total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }
                }

                Transaction accountTransaction = tlv.getAccountTransaction();

                if(accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();

                    if(superApplies != null && superApplies.equals("true")) {
                        thisPaySlipOTEAmount += amount;
                    }

                    String leaveApplies = accountTransaction.getAccountApplyLeave();

                    if(leaveApplies != null && leaveApplies.equals("true")) {
                        thisPaySlipApplyLeaveQuantity += quantity;
                    }
                }
            }
        }

        // Net pay is earnings plus withholding lines; super and leave rows added to the total
        // afterwards are not part of this figure.
        Double netPayment = thisTotalAmount;

        netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");

        // A failed bank account split is printed and the bank rows are cleared rather than left
        // with an outdated split.
        if (transactionbankaccountvboxes != null) {
            try {
                calculateTransactionBankAccount(netPayment);
            } catch (Exception e) {
                e.printStackTrace();

                transactionbankaccountvboxes.getChildren().clear();
            }
        }

        // Publish the totals so the super and leave calculations below see them

        paySlipTotals = thisPaySlipTotals;
        otherAllowancesTotals = thisOtherAllowancesTotals;
        paygwTaxableAmount = thisPaygwTaxableAmount;
        totalAmount = thisTotalAmount;
        paySlipOTEAmount = thisPaySlipOTEAmount;
        paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;

        ObservableList<Node> oln3 = superlinevboxes.getChildren();

        // Add award super contributions to the pay slip totals before the super calculation

        for(Node n : oln3) {
            if(n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;

                Double provisionAmount = tlv.getProvisionAmount();

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if(provisionTransaction != null) {
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    // Only award contributions are counted in this pass, so calculateSuper can
                    // deduct them from the SGC amount.
                    if(taxPSClassification != null && provisionAmount != null && taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);
                        if(total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }
                }
            }
        }

        // Null when there is no award line; calculateSuper checks for that before deducting.
        paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");

        // Runs after the award totals are known and before the remaining super rows are summed, so
        // the SGC amount it writes is included below.
        calculateSuper();

        // Add the remaining super line amounts to the pay slip totals

        for(Node n : oln3) {
            if(n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;

                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();

                if(amount != null)
                    thisTotalAmount += amount;

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if(provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if(total == null)
                            total = 0.0;

                        total += amount;

                        thisPaySlipTotals.put(grossPSClassification, total);
                    }

                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    // Award contributions are skipped in this pass because the first pass already
                    // counted them.
                    if(taxPSClassification != null && provisionAmount != null && !taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);
                        if(total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }
                }
            }
        }

        // Receives the leave taken on this pay slip and runs before the leave rows are summed.
        calculateLeave(takenQuantities, takenAmounts);

        if(leavelinevboxes != null) {
            ObservableList<Node> oln4 = leavelinevboxes.getChildren();
            for (Node n : oln4) {
                if (n instanceof TransactionLineEditAbstractVBox) {
                    TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

                    Double amount = tlv.getAmount();
                    Double provisionAmount = tlv.getProvisionAmount();

                    if (amount != null)
                        thisTotalAmount += amount;

                    Transaction provisionTransaction = tlv.getProvisionTransaction();

                    provisionTransaction = getProvisionTransaction(provisionTransaction);

                    if (provisionTransaction != null) {
                        String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                        if (grossPSClassification != null && amount != null) {
                            Double total = thisPaySlipTotals.get(grossPSClassification);
                            if (total == null)
                                total = 0.0;

                            total += amount;

                            thisPaySlipTotals.put(grossPSClassification, total);
                        }

                        String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                        if (taxPSClassification != null && provisionAmount != null) {
                            Double total = thisPaySlipTotals.get(taxPSClassification);
                            if (total == null)
                                total = 0.0;

                            // Tax amounts are kept as negatives
                            total -= provisionAmount;

                            thisPaySlipTotals.put(taxPSClassification, total);
                        }
                    }
                }
            }
        }

        payOTE.setZalrotroElementValue(format2dp.format(thisPaySlipOTEAmount));

        // The final publish includes the super and leave rows; the OTE and leave quantity
        // published earlier stay as they were.
        paySlipTotals = thisPaySlipTotals;
        otherAllowancesTotals = thisOtherAllowancesTotals;
        paygwTaxableAmount = thisPaygwTaxableAmount;
        totalAmount = thisTotalAmount;

        // The MTD OTE label is refreshed before the reporting boxes are rebuilt from the new
        // totals.
        updateMTDOTEAmount();
        updateYTDTotals();
    }

    /**
     * Does nothing here; it receives the leave quantities and provision amounts taken per leave
     * category during a full calculation.
     */
    protected void calculateLeave(HashMap<String, Double> takenQuantities, HashMap<String, Double> takenAmounts) throws Exception {

    }

    /**
     * Null-tolerant addition: null and 5 give 5, 2 and 3 give 5, and two nulls give null.
     */
    protected Double getDoubleTotal(Double number1, Double number2) {
        if(number1 == null)
            return number2;
        else if(number2 == null)
            return number1;

        return number1 + number2;
    }

    /**
     * Adds a classification's pay slip total to the same key in otherTotals. With 100 here and 900
     * there it returns 1000; with only one present it returns that one; with neither it returns
     * null, which callers treat as absent.
     */
    protected Double getCombinedPaySlipAndOtherTotal(HashMap<String, Double> otherTotals, String field) {
        Double total = paySlipTotals.get(field);

        if(otherTotals == null)
            return total;

        if(total == null)
            return otherTotals.get(field);

        Double otherTotal = otherTotals.get(field);

        if(otherTotal == null)
            return total;

        return total + otherTotal;
    }

    /**
     * Replaces the YTD OTE from other pay slips without redrawing anything.
     */
    public void updateYTDOTEAmount(Double ytdOTEAmount) {
        this.ytdOTEAmount = ytdOTEAmount;
    }

    /**
     * Stores the MTD OTE from other pay slips and refreshes the label when doupdate is true.
     */
    public void updateMTDOTEAmount(Double mtdOTEAmount, boolean doupdate) {
        this.mtdOTEAmount = mtdOTEAmount;

        if(doupdate)
            updateMTDOTEAmount();
    }

    /**
     * Shows MTD plus this pay slip, so 2000 and 1000 give "3000.00"; both values are unboxed, so
     * neither may be null.
     */
    public void updateMTDOTEAmount() {
        Double total = mtdOTEAmount + paySlipOTEAmount;

        mtdOTE.setZalrotroElementValue(format2dp.format(total));
    }

    /**
     * Stores MTD SGC and award super from other pay slips and refreshes the label when doupdate is
     * true.
     */
    public void updateMTDSGCSuperAmount(Double mtdSGCSuperAmount, Double mtdAwardSuperAmount, boolean doupdate) {
        this.mtdSGCSuperAmount = mtdSGCSuperAmount;
        this.mtdAwardSuperAmount = mtdAwardSuperAmount;

        if(doupdate)
            updateMTDSGCSuperAmount();
    }

    /**
     * Either amount may be null; the label shows the sum, whichever one exists, or "0.00" when
     * both are null.
     */
    public void updateMTDSGCSuperAmount() {
        if(paySlipSGCSuperAmount == null && mtdSGCSuperAmount == null) {
            mtdSuper.setZalrotroElementValue("0.00");
        } else if(paySlipSGCSuperAmount == null) {
            mtdSuper.setZalrotroElementValue(format2dp.format(mtdSGCSuperAmount));
        } else if(mtdSGCSuperAmount == null) {
            mtdSuper.setZalrotroElementValue(format2dp.format(paySlipSGCSuperAmount));
        } else {
            Double total = mtdSGCSuperAmount + paySlipSGCSuperAmount;

            mtdSuper.setZalrotroElementValue(format2dp.format(total));
        }
    }

    /**
     * Null stays null so callers can leave a reporting field empty instead of writing "0.00".
     */
    protected String formatTwoDp(Double amount) {
        if(amount == null)
            return null;

        return format2dp.format(amount);
    }

    /**
     * Keeps references to the caller's maps rather than copies, then rebuilds the reporting boxes
     * when doupdate is true.
     */
    public void updateYTDTotals(HashMap<String, Double> ytdTotals, HashMap<String, Double> otherAllowanceTotals, HashMap<String, ETPValues> etpValuesList, HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals, String lumpSumACode, String whmCountryCode, boolean doupdate) throws Exception {
        this.ytdTotals = ytdTotals;
        otherAllowancesYTDTotals = otherAllowanceTotals;
        etpYTDValuesList = etpValuesList;
        this.ytdLumpSumETotals = ytdLumpSumETotals;
        lumpSumACodeYTD = lumpSumACode;
        this.whmCountryCode = whmCountryCode;

        if(doupdate)
            updateYTDTotals();
    }
	/**
	 * Adds a box for this pay slip's own ETP of the given code when the YTD list has no entry for
	 * this date and code. Nothing is added when the tax-free, taxable and tax totals are all null
	 * or zero. A null date string produces keys such as "null_B".
	 */
	protected void etpUpdateYTDTotalsHelper(String transactionDateStr, String etp_code) throws Exception {

		if (etpYTDValuesList == null || etpYTDValuesList.size() == 0 || !etpYTDValuesList.keySet().contains(transactionDateStr+"_"+etp_code)) {

			// Get combined totals for this ETP code
			Double etp_tf = getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Tax_Free_Component_"+etp_code);
			Double etp_taxed = getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Taxable_Component_"+etp_code);
			Double etp_tax = getCombinedPaySlipAndOtherTotal(null,"PAYG_ETP_"+etp_code);

			// Check if any non null and non zero
			if ((etp_tf != null && etp_tf != 0d) || 
			   (etp_taxed != null && etp_taxed != 0d) ||
			   (etp_tax != null && etp_tax != 0d)) {

				PEE0003EmploymentTerminationPaymentVBox etpVBox = null;
				// Reuses a box cached under the same key, or creates and caches one.
				etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(transactionDateStr+'_'+etp_code);
				if (etpVBox == null) {
					etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
					pee0003EmploymentTerminationPaymentVBoxList.put(transactionDateStr+'_'+etp_code, etpVBox);
				}

				// Create non skeletal pee0003
				String amountStr = null;

				// Handle tax free amount
				amountStr = formatTwoDp(etp_tf);
				if (amountStr == null || amountStr.isEmpty()) amountStr = "0.00";
				etpVBox.setSuperannuationTaxFreeComponentA(amountStr);

				// Handle taxed amount
				amountStr = formatTwoDp(etp_taxed);
				if (amountStr == null || amountStr.isEmpty()) amountStr = "0.00";
				etpVBox.setSuperETPTaxableComponentTotalA(amountStr);

				// Handle tax
				amountStr = formatTwoDp(etp_tax);
				// Tax is left null when absent, whereas both components fall back to "0.00".
				etpVBox.setTaxWithheldA(amountStr);

				// Handle payment effective date
				etpVBox.setPaymentRecordPaymentEffectiveD(transactionDateStr);

				// Handle etp type
				etpVBox.setTypeC(etp_code);

				// Get ETP collection vbox
				ZalrotroVBox theetpamountsvbox = getETPCollectionVBox();

				// Add etpvbox unless already in collection vbox
				if (!theetpamountsvbox.getChildren().contains(etpVBox)) theetpamountsvbox.getChildren().add(etpVBox);

			}
		}

	}

	/**
	 * Never returns null: the box is created with its element name on first use and re-attached
	 * whenever earningsamountsvbox has been cleared.
	 */
	public ZalrotroVBox getETPCollectionVBox() throws Exception {

		if (etpamountsvbox == null) {
			etpamountsvbox = new ZalrotroVBox();
			((ZalrotroVBox)etpamountsvbox).setZalrotroElementName("EmploymentTerminationPaymentCollection");
			((ZalrotroVBox)etpamountsvbox).setZalrotroElementDescription("EmploymentTerminationPaymentCollection");
			((ZalrotroVBox)etpamountsvbox).setZalrotroElementNamespace("http://www.zalrotro.com.au/");
			earningsamountsvbox.getChildren().add(etpamountsvbox);
		} else if (!earningsamountsvbox.getChildren().contains(etpamountsvbox)) {
			earningsamountsvbox.getChildren().add(etpamountsvbox);
		}
		return etpamountsvbox;
	}

	/**
	 * Only empties the children; the box itself is kept for the next rebuild.
	 */
	public void clearETPCollectionVBoxChildren() {
		if (etpamountsvbox == null) return;
		etpamountsvbox.getChildren().clear();
	}


	/**
	 * Same lazy create-and-reattach rule as the ETP collection, for allowances.
	 */
	public ZalrotroVBox getAllowanceCollectionVBox() throws Exception {

		if (allowancecollectionvbox == null) {
			allowancecollectionvbox = new ZalrotroVBox();
			((ZalrotroVBox)allowancecollectionvbox).setZalrotroElementName("AllowanceCollection");
			((ZalrotroVBox)allowancecollectionvbox).setZalrotroElementDescription("AllowanceCollection");
			((ZalrotroVBox)allowancecollectionvbox).setZalrotroElementNamespace("http://www.zalrotro.com.au/");
			earningsamountsvbox.getChildren().add(allowancecollectionvbox);
		} else if (!earningsamountsvbox.getChildren().contains(allowancecollectionvbox)) {
			earningsamountsvbox.getChildren().add(allowancecollectionvbox);
		}
		return allowancecollectionvbox;
	}

	/**
	 * Empties the allowance collection but keeps the box.
	 */
	public void clearAllowanceCollectionVBoxChildren() {
		if (allowancecollectionvbox == null) return;
		allowancecollectionvbox.getChildren().clear();
	}

	/**
	 * Same lazy create-and-reattach rule, for deductions.
	 */
	public ZalrotroVBox getDeductionCollectionVBox() throws Exception {

		if (deductioncollectionvbox == null) {
			deductioncollectionvbox = new ZalrotroVBox();
			((ZalrotroVBox)deductioncollectionvbox).setZalrotroElementName("DeductionCollection");
			((ZalrotroVBox)deductioncollectionvbox).setZalrotroElementDescription("DeductionCollection");
			((ZalrotroVBox)deductioncollectionvbox).setZalrotroElementNamespace("http://www.zalrotro.com.au/");
			earningsamountsvbox.getChildren().add(deductioncollectionvbox);
		} else if (!earningsamountsvbox.getChildren().contains(deductioncollectionvbox)) {
			earningsamountsvbox.getChildren().add(deductioncollectionvbox);
		}
		return deductioncollectionvbox;
	}

	/**
	 * Empties the deduction collection but keeps the box.
	 */
	public void clearDeductionCollectionVBoxChildren() {
		if (deductioncollectionvbox == null) return;
		deductioncollectionvbox.getChildren().clear();
	}

    
    /**
     * Updates the pay slip year to date totals line by line.
     * 
     * @throws Exception if an error occurs
     */
    public void updateYTDTotals() throws Exception {

        // Clear the earnings totals VBox
        earningsamountsvbox.getChildren().clear();
        // Rebuilds every reporting box from this pay slip plus ytdTotals. The individual,
        // agreement, labour hire, regulation, JPDA, WHM and foreign resident boxes each appear
        // only when a figure is non-zero; ETPs, leave lump sums, allowances, deductions, the super
        // box and fringe benefits follow in that order.
        clearAllowanceCollectionVBoxChildren();
        clearDeductionCollectionVBoxChildren();
        clearETPCollectionVBoxChildren();

        // Update the pay slip start and end dates
        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());

        // Update the Individual, non-business totals fields
        Double inb_gross = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Gross");
        // The YTD gross list adds salary sacrifice and paid leave but leaves out the plain taxable
        // other allowance and the Community_Development_Employment_Project total, which has its
        // own field.
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Gross"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Overtime"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Bonuses_and_Commissions"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Director_Fees"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Salary_Sacrifice_Superannuation"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Salary_Sacrifice_Other"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_U"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_P"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_W"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_A"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_C"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_O"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Meals"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Travel"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Tools"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Tasks"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Qualifications"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
                    
        // Withholding totals are negative as stored and combine the named individual
        // classification with generic "PAYGW".
        Double inb_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Individual_Non_Business");
        inb_tax = addDouble(inb_tax, getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYGW"));

        Double inb_cdep = getCombinedPaySlipAndOtherTotal(ytdTotals, "Community_Development_Employment_Project");
        Double inb_efor = getCombinedPaySlipAndOtherTotal(ytdTotals, "Exempt_Foreign_Employment_Income");
        // A box is added when any of the four figures is non-zero; null figures then leave their
        // fields empty.
        if ( ((inb_gross != null) && (inb_gross.doubleValue() != 0.0)) ||
        	 ((inb_tax != null) && (inb_tax.doubleValue() != 0.0)) || 
        	 ((inb_cdep != null) && (inb_cdep.doubleValue() != 0.0)) ||
        	 ((inb_efor != null) && (inb_efor.doubleValue() != 0.0)) ) {
        		PEE0003IndividualNonBusinessVBox inbVBox = new PEE0003IndividualNonBusinessVBox();
                inbVBox.setGrossA(formatTwoDp(inb_gross));
                inbVBox.setCommunityDevelopmentEmploymentProjectA(formatTwoDp(inb_cdep));
                inbVBox.setTaxWithheldA(formatTwoDp(inb_tax));
                inbVBox.setExemptForeignEmploymentIncomeA(formatTwoDp(inb_efor));
                earningsamountsvbox.getChildren().add(inbVBox);
        }
        

        // Update the Voluntary agreement totals fields

        Double volagree = getCombinedPaySlipAndOtherTotal(ytdTotals, "Voluntary_Agreement_Gross");
        Double va_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Voluntary_Agreement");
        if ( ((volagree != null) && (volagree.doubleValue() != 0.0)) || ((va_tax != null) && (va_tax.doubleValue() != 0.0)) ) {
	        		PEE0003VoluntaryAgreementVBox vaVBox = new PEE0003VoluntaryAgreementVBox();
	                vaVBox.setGrossA(formatTwoDp(volagree));
	                vaVBox.setTaxWithheldA(formatTwoDp(va_tax));
	                earningsamountsvbox.getChildren().add(vaVBox);
        }
            
        // Update the Labour hire arrangement payment totals fields

        Double lh = getCombinedPaySlipAndOtherTotal(ytdTotals, "Labour_Hire_Arrangement_Payment_Gross");
        Double lh_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Labour_Hire");
        if ( ((lh != null) && (lh.doubleValue() != 0.0)) || ((lh_tax != null) && (lh_tax.doubleValue() != 0.0)) ) {
	        		PEE0003LabourHireArrangementPaymentVBox lhVBox = new PEE0003LabourHireArrangementPaymentVBox();
	                lhVBox.setGrossA(formatTwoDp(lh));
	                lhVBox.setTaxWithheldA(formatTwoDp(lh_tax));
	                earningsamountsvbox.getChildren().add(lhVBox);
        }
            
        // Update the Specified by regulation payment totals fields

        Double sp = getCombinedPaySlipAndOtherTotal(ytdTotals, "Specified_By_Regulation_Payment_Gross");
        Double sp_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Specified");
        if ( ((sp != null) && (sp.doubleValue() != 0.0)) || ((sp_tax != null) && (sp_tax.doubleValue() != 0.0)) ) {
	        		PEE0003SpecifiedByRegulationPaymentVBox spVBox = new PEE0003SpecifiedByRegulationPaymentVBox();
	                spVBox.setGrossA(formatTwoDp(sp));
	                spVBox.setTaxWithheldA(formatTwoDp(sp_tax));
	                earningsamountsvbox.getChildren().add(spVBox);
        }
            
        // Update the Joint petroleum development area payment totals fields

        Double jpda = getCombinedPaySlipAndOtherTotal(ytdTotals, "JPDA_Gross");
        Double jpda_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_JPDA");
        Double jpda_fort = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_JPDA_Foreign_Withholding");
        // The JPDA box needs a non-zero gross or tax; foreign withholding alone does not create
        // it.
        if ( ((jpda != null) && (jpda.doubleValue() != 0.0)) || ((jpda_tax != null) && (jpda_tax.doubleValue() != 0.0)) ) {
	        		PEE0003JointPetroleumDevelopmentAreaPaymentVBox jpdaVBox = new PEE0003JointPetroleumDevelopmentAreaPaymentVBox();
	                jpdaVBox.setA(formatTwoDp(jpda));
	                jpdaVBox.setForeignWithholdingA(formatTwoDp(jpda_fort));
	                jpdaVBox.setTaxWithheldA(formatTwoDp(jpda_tax));
	                earningsamountsvbox.getChildren().add(jpdaVBox);
        }
            
        // Update the Working holiday maker payment totals fields

        Double wh = getCombinedPaySlipAndOtherTotal(ytdTotals, "Working_Holiday_Maker_Gross");
        Double wh_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Working_Holiday");
        if ( ((wh != null) && (wh.doubleValue() != 0.0)) || ((wh_tax != null) && (wh_tax.doubleValue() != 0.0)) ) {
        		PEE0003WorkingHolidayMakerVBox whVBox = new PEE0003WorkingHolidayMakerVBox();
                whVBox.setGrossA(formatTwoDp(wh));
                whVBox.setTaxWithheldA(formatTwoDp(wh_tax));
                earningsamountsvbox.getChildren().add(whVBox);
        }
            
        // Update the Payment to foreign resident payment totals fields

        Double fr = getCombinedPaySlipAndOtherTotal(ytdTotals, "Foreign_Resident_Gross");
        Double fr_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Foreign_Resident");
        Double fr_off = getCombinedPaySlipAndOtherTotal(ytdTotals, "Foreign_Tax_Withheld");
        // The foreign resident box, unlike JPDA, also appears when only foreign tax withheld is
        // non-zero.
        if ( ((fr != null) && (fr.doubleValue() != 0.0)) || ((fr_off != null) && (fr_off.doubleValue() != 0.0)) || ((fr_tax != null) && (fr_tax.doubleValue() != 0.0)) ) {
        			PEE0003PaymentToForeignResidentVBox frVBox = new PEE0003PaymentToForeignResidentVBox();
                    frVBox.setGrossA(formatTwoDp(fr));
                    frVBox.setForeignWithholdingA(formatTwoDp(fr_off));
                    frVBox.setTaxWithheldA(formatTwoDp(fr_tax));
                    earningsamountsvbox.getChildren().add(frVBox);
        }
        
        // The pay date as an ISO string, used to match ETP keys and dates; it stays null without a
        // pay date.
        LocalDate ld = getTransactionLocalDate();
        String transactionDateStr = null;
        if (ld != null) {
        	transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        
        // ETP Special Calculation
        if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
        	for (String etpKeyValue: etpYTDValuesList.keySet()) {
        		ETPValues etpT = etpYTDValuesList.get(etpKeyValue);
        		Double etp_tf = etpT.getSuperannuation_Employment_Termination_Tax_Free_Component();
        		Double etp_taxed = etpT.getSuperannuation_Employment_Termination_Taxable_Component();
        		Double etp_tax = etpT.getPAYG_ETP();
        		String etp_code = etpT.getCode();
        		String etpDateString = etpT.getDate();

        		if (((etp_tf != null) && (etp_tf.doubleValue() != 0.0)) ||
        			((etp_taxed != null) && (etp_taxed.doubleValue() != 0.0)) ||
        			((etp_tax != null) && (etp_tax.doubleValue() != 0.0))) {
        			if ((transactionDateStr != null) && (transactionDateStr.equals(etpDateString))) {
        				// The ETP falls on this transaction's date, so add this pay slip's ETP amounts

        				Double this_etp_tf = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_" + etp_code);
                		Double this_etp_taxed = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_" + etp_code);
                		Double this_etp_tax = getCombinedPaySlipAndOtherTotal(null, "PAYG_ETP_" + etp_code);

                		Double total_etp_tf = getDoubleTotal(etp_tf, this_etp_tf);
                		Double total_etp_taxed = getDoubleTotal(etp_taxed, this_etp_taxed);
                		Double total_etp_tax = getDoubleTotal(etp_tax, this_etp_tax);

                    		if (((total_etp_tf != null) && (total_etp_tf.doubleValue() != 0.0)) || 
                    			((total_etp_taxed != null) && (total_etp_taxed.doubleValue() != 0.0)) || 
                    			((total_etp_tax != null) && (total_etp_tax.doubleValue() != 0.0)) 
                    			) {
                    	                
                    	                PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
                    					if (etpVBox == null) {
                    						etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
                    						pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
                    					}
                    	                String amountStr = formatTwoDp(total_etp_tf);
                    	                if ((amountStr == null) || (amountStr.isEmpty())) {
                    	                	amountStr = "0.00";
                    	                }
                    	                etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
                    	                amountStr = formatTwoDp(total_etp_taxed);
                    	                if ((amountStr == null) || (amountStr.isEmpty())) {
                    	                	amountStr = "0.00";
                    	                }
                    	                etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
                    	                etpVBox.setTaxWithheldA(formatTwoDp(total_etp_tax));
                    					etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
                    					etpVBox.setTypeC(etp_code);
                    					ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
                    					if (etpCollectionVBox == null) {
                    						throw new Exception("Error, unable to create ETP collection vbox.");
                    					} else {
                    						if (!etpCollectionVBox.getChildren().contains(etpVBox)) {
                    							etpCollectionVBox.getChildren().add(etpVBox);
                    						}
                    					}
                    	            }
                    
        			} else {
        				// ETPs on other dates are shown with their YTD amounts alone.
        				PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
        				if (etpVBox == null) {
        					etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
        					pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
        				}
        				String amountStr = formatTwoDp(etp_tf);
        				if ((amountStr == null) || (amountStr.isEmpty())) {
        	                amountStr = "0.00";
        	            }
        				etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
        				amountStr = formatTwoDp(etp_taxed);
        				if ((amountStr == null) || (amountStr.isEmpty())) {
        	                amountStr = "0.00";
        	            }
        				etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
        				etpVBox.setTaxWithheldA(formatTwoDp(etp_tax));
        				etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
        				etpVBox.setTypeC(etp_code);
        				ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
        				if (etpCollectionVBox == null) {
        					throw new Exception("Error, unable to create ETP collection vbox.");
        				} else {
        					if (!etpCollectionVBox.getChildren().contains(etpVBox)) {
        						etpCollectionVBox.getChildren().add(etpVBox);
        					}
        				}
        			}
        		}
        	}
        	
        }
        
        // Then this pay slip's own ETPs are added for each code that has no YTD entry on this
        // date.
        etpUpdateYTDTotalsHelper(transactionDateStr, "B");
        etpUpdateYTDTotalsHelper(transactionDateStr, "D");
        etpUpdateYTDTotalsHelper(transactionDateStr, "N");
        etpUpdateYTDTotalsHelper(transactionDateStr, "O");
        etpUpdateYTDTotalsHelper(transactionDateStr, "P");
        etpUpdateYTDTotalsHelper(transactionDateStr, "R");
        etpUpdateYTDTotalsHelper(transactionDateStr, "S");
        etpUpdateYTDTotalsHelper(transactionDateStr, "T");
        

        // Unused annual and long service leave fields
        Double ls_a = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_A");
        Double ls_b = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_B");
        Double ls_d = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_D");
        Double ls_e = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_E");

        // The leave payment box appears when any lump sum is non-zero.
        if (((ls_a != null) && (ls_a.doubleValue() != 0.0)) ||
        	((ls_b != null) && (ls_b.doubleValue() != 0.0)) ||
        	((ls_d != null) && (ls_d.doubleValue() != 0.0)) ||
        	((ls_e != null) && (ls_e.doubleValue() != 0.0))
        		) {
        		
        	// The saved box is reused so its LumpSumAC code survives; a new one is created only
        	// when none exists.
        	if (pee0003UnusedAnnualOrLongServiceLeavePaymentVBox == null) {
        		pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = new PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox();
        	}

        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAA(formatTwoDp(ls_a));
        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumBA(formatTwoDp(ls_b));
        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumDA(formatTwoDp(ls_d));
        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumEA(formatTwoDp(ls_e));

        	String tmp = pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.getLumpSumAC();
        	if (((tmp == null) || (tmp.isEmpty()))) {
        		if ((lumpSumACodeYTD != null) && (!lumpSumACodeYTD.isEmpty())) {
        			pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAC(lumpSumACodeYTD);
        		}
        	}
            
            earningsamountsvbox.getChildren().add(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox);
        }
        

        // Update the Allowances earned / reported fields
        // Car allowance
        Double all_gross_Car = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Car"), 
        		getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        if ((all_gross_Car != null) && (all_gross_Car.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Car));
                allVBox.setTypeC("Car");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }

        // Transport
        Double all_gross_Transport = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Transport");
        if ((all_gross_Transport != null) && (all_gross_Transport.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Transport));
                allVBox.setTypeC("Transport");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }
        // Laundry allowance
        Double all_gross_Laundry = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Laundry"),
        		getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        if ((all_gross_Laundry != null) && (all_gross_Laundry.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Laundry));
                allVBox.setTypeC("Laundry");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }
        // Meals allowance
        Double all_gross_Meals = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Meals");
        if ((all_gross_Meals != null) && (all_gross_Meals.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Meals));
                allVBox.setTypeC("Meals");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }
        // Travel allowance
        Double all_gross_Travel = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Travel");
        if ((all_gross_Travel != null) && (all_gross_Travel.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Travel));
                allVBox.setTypeC("Travel");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }

        // Other allowances

        Double all_gross_Other = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other");
        Double all_gross_Other_Taxable = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable");
        all_gross_Other = addDouble(all_gross_Other, all_gross_Other_Taxable);
        
    	// Other allowances are listed per description only when some combined other-allowance
    	// total exists.
    	if (all_gross_Other != null) {

    		// Display YTD and pay slip totals for other allowances
        if (otherAllowancesYTDTotals != null) {
            // Descriptions with YTD totals show YTD plus this pay slip's amount for the same
            // description, so 300 YTD and 50 now give 350.
            for (Map.Entry<String, Double> entry: otherAllowancesYTDTotals.entrySet()) {
                Double total = entry.getValue();
                if (total != null) {
                    PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                    String key = entry.getKey();
                    if ((otherAllowancesTotals != null) && (key != null)) {
                        Double paySlipAmount = otherAllowancesTotals.get(key);
                        if (paySlipAmount != null) {
                            total += paySlipAmount;
                        }
                    }
                    allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(total));
                    allVBox.setTypeC("Other");
                    allVBox.setOtherAllowanceTypeDe(key);
                    ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                    allcollection.getChildren().add(allVBox);
                }
            }
        }

        // Display only the pay slip totals for other allowances except where there are YTD totals for the same allowance
        if (otherAllowancesTotals != null) {
            // Descriptions found only on this pay slip are added here; those already shown above
            // are skipped.
            for (Map.Entry<String, Double> entry: otherAllowancesTotals.entrySet()) {
                String key = entry.getKey();
                Double ytdAmount = null;
                if ((otherAllowancesYTDTotals != null) && (key != null)) {
                    ytdAmount = otherAllowancesYTDTotals.get(key);
                }
                Double paySlipAmount = entry.getValue();
                if ((ytdAmount == null) && (paySlipAmount != null)) {
                    PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                    allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(paySlipAmount));
                    allVBox.setTypeC("Other");
                    allVBox.setOtherAllowanceTypeDe(key);
                    ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                    allcollection.getChildren().add(allVBox);
                }
            }
        }

    	}


        // Update the deductions earned / reported fields
        // Workplace giving amount
        Double ded_work = getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Workplace_Giving");
        if ((ded_work != null) && (ded_work.doubleValue() != 0.0)) {
        		PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            	dedVBox.setTypeC("Workplace Giving");
                dedVBox.setA(formatTwoDp(-ded_work));
                ZalrotroVBox dedcollection = getDeductionCollectionVBox();
                dedcollection.getChildren().add(dedVBox);
        }

        // Union fees amount
        Double ded_union = getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Union_Or_Professional_Association_Fee");
        if ((ded_union != null) && (ded_union.doubleValue() != 0.0)) {
        		PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            	dedVBox.setTypeC("Fees");
                dedVBox.setA(formatTwoDp(-ded_union));
                ZalrotroVBox dedcollection = getDeductionCollectionVBox();
                dedcollection.getChildren().add(dedVBox);
        }
            

        // -------------------------------------------------------------------------------------
        // Superannuation Income Reporting
        
        // Reportable employer superannuation contributions amount
        Double repsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Additional_Employer_Contributions");
        Double emervolsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Voluntary_Employer_Contributions");
        repsup = addDouble(repsup, emervolsup);
            
        // Ordinary time earnings amount
    			PEE0003SuperannuationContributionVBox secVBox = new PEE0003SuperannuationContributionVBox();
    			// OTE reported is the YTD from other pay slips plus this pay slip's OTE.
    			secVBox.setOrdinaryTimeEarningsA(format2dp.format(ytdOTEAmount + paySlipOTEAmount));

		   	 	// SGC and award contributions are reported together; a null total leaves the field
		   	 	// empty.
		   	 	Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_SGC_Contributions");
		        	Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Award_Contributions");
		        	sgcsup = addDouble(sgcsup, awardsup);
		        	if (sgcsup == null) {
                secVBox.setEmployerContributionsSGA(null);
		        	} else {
                secVBox.setEmployerContributionsSGA(format2dp.format(sgcsup));
		        	}
                secVBox.setEmployerReportableA(formatTwoDp(repsup));
                earningsamountsvbox.getChildren().add(secVBox);
        

        // -------------------------------------------------------------------------------------
        // Fringe Benefits Tax Reporting

        // The taxable fringe benefits reportable amount
        Double rfb = getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable");

        // The exempt fringe benefits reportable amount
        Double rfb_exempt = getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable_Exempt");
        
        if (((rfb != null) && (rfb.doubleValue() != 0.0)) || ((rfb_exempt != null) && (rfb_exempt.doubleValue() != 0.0))) {
	        	PEE0003IncomeFringeBenefitsReportableVBox rfbVBox = new PEE0003IncomeFringeBenefitsReportableVBox();
	            rfbVBox.setTaxableIncomeFringeBenefitsReportableA(formatTwoDp(rfb));
	            rfbVBox.setExemptIncomeFringeBenefitsReportableA(formatTwoDp(rfb_exempt));
	            earningsamountsvbox.getChildren().add(rfbVBox);
        }
        
	// If still set, firstcalc is cleared and one full calculation runs, which calls back into this
	// method with the flag already false.
	if (firstcalc) {
		firstcalc = false;
		calculateTotals();
	}
    }

    /**
     * Leave lines routed here by setTransactionLines therefore get no row in this form.
     */
    public void addLeaveLine(TransactionLine transactionLine) throws Exception {
        // Do Nothing
    }

    /**
     * With no transaction line, the new row copies the row with the latest start date, moved one
     * day later, including its quantity and account; a row on one day from 9:00 to 17:00 gives a
     * new row on the next day from 9:00 to 17:00.
     */
    public void addTimeSheetLine(TransactionLine transactionLine) throws Exception {
        PaySlipTimeSheetLineEditVBox tlv = new PaySlipTimeSheetLineEditVBox();
        tlv.setAccountList(accountMap, accountIdValues);
        tlv.setProvisionList(provisionMap, provisionIdValues);
        if (transactionLine == null) {
            LocalDateTime startDateTime = null;
            LocalDate startDate = null;
            LocalTime startTime = null;
            LocalDateTime endDateTime = null;
            Double quantity = null;
            String accountId = null;
            for (Node n : timesheetlinevboxes.getChildren()) {
                if (n instanceof PaySlipTimeSheetLineEditVBox tsl) {
                    LocalDate lineDate = tsl.getStartDate();
                    if (lineDate != null) {
                        // Only strictly later dates replace the candidate, so among rows on the
                        // same date the first one is copied.
                        if (startDate == null || lineDate.isAfter(startDate)) {
                            startDateTime = tsl.getStartDateTime();
                            startDate = tsl.getStartDate();
                            startTime = tsl.getStartTime();
                            endDateTime = tsl.getEndDateTime();
                            quantity = tsl.getQuantity();
                            accountId = tsl.getAccountIdentifier();
                        }
                    }
                }
            }
            if (startDateTime != null) {
                startDateTime = startDateTime.plusDays(1);
                if (endDateTime != null) {
                    endDateTime = endDateTime.plusDays(1);
                }
                tlv.setStartEndDateTime(startDateTime, endDateTime);
                try {
                    tlv.setQuantity(quantity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (accountId != null) {
                    try {
                        tlv.setAccountIdentifier(accountId);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            tlv.setTransactionLine(transactionLine);
        }
        timesheetlinevboxes.getChildren().add(tlv);
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                if (doupdates) {
                    calculateTotals();
                }
            }
        });

        // A new or loaded row triggers a recalculation straight away, unless updates are off.
        if (doupdates) {
            calculateTotals();
        }
    }

    /**
     * Null-safe setter, since the scale combo is optional in the layout.
     */
    protected void setTransactionProvisionScaleCode(String value) {
        if (transactionProvisionScaleCode != null) {
            transactionProvisionScaleCode.setZalrotroElementValue(value);
        }
    }

    /**
     * The default bank payment reference for a wage payment.
     */
    @Override
    protected String getDefaultPaymentReference(String counterpartyName) {
        return "Wages - " + counterpartyName;
    }

    /**
     * Identifies this form's transactions as pay slips.
     */
    @Override
    public String getTransactionType() {
        return "pay_slip";
    }

    /**
     * Caches the counterparty even while updates are off, so the first full calculation can still
     * apply it.
     */
    @Override
    public void updateCounterpartyDetails(Transaction counterpartyTransaction) {
        cachedCounterpartyTransaction = counterpartyTransaction;
        if (!doupdates) {
            return;
        }
        if (counterpartyTransaction == null) {
            updateCounterpartyDetailsCounterparty((Counterparty) null);
            return;
        }
        updateCounterpartyDetailsCounterparty(counterpartyTransaction.getCounterparty());
    }

    /**
     * After the parent's handling, fills payroll fields, STP labels and tax settings from the
     * latest TFN declaration, or clears them all for null.
     */
    @Override
    protected void updateCounterpartyDetailsCounterparty(Counterparty c) {
        super.updateCounterpartyDetailsCounterparty(c);
        if (c == null) {
            updateCounterpartyPayrollDetails(null);
            updateCounterpartyDetailsTFNDSTP(null);
            updateCounterpartyDetailsTFND(null, c);
        } else {
            SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
            updateCounterpartyPayrollDetails(c);
            updateCounterpartyDetailsTFNDSTP(tfnd);
            updateCounterpartyDetailsTFND(tfnd, c);
        }
    }

    /**
     * Null clears every payroll field; otherwise each is copied from the counterparty record.
     */
    protected void updateCounterpartyPayrollDetails(Counterparty c) {
        if (c == null) {
            transactionPaySlipJobTitle.setText(null);
            transactionPaySlipAgreement.setText(null);
            transactionPaySlipNormalRate.setText(null);
            transactionPaySlipAnnualSalary.setText(null);
            transactionPaySlipSuperFund.setZalrotroElementValue(null);
            transactionPaySlipMemberNumber.setText(null);
            ElectronicMailAddressT.setZalrotroElementValue(null);
            TelephoneMinimalN.setZalrotroElementValue(null);
            EmploymentStartD.setZalrotroElementValue(null);
            EmploymentEndD.setZalrotroElementValue(null);
            AustralianBusinessNumberId.setZalrotroElementValue(null);
            transactionPaySlipDaysInRoster.setZalrotroElementValue(null);
            transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
        } else {
            transactionPaySlipJobTitle.setText(c.getCounterpartyJobTitle());
            transactionPaySlipAgreement.setText(c.getCounterpartyAgreement());
            transactionPaySlipNormalRate.setText(c.getCounterpartyNormalRate());
            transactionPaySlipAnnualSalary.setText(c.getCounterpartyAnnualSalary());
            transactionPaySlipSuperFund.setZalrotroElementValue(c.getSuperProductCounterparty());
            transactionPaySlipMemberNumber.setText(c.getCounterpartyMemberNumber());
            ElectronicMailAddressT.setZalrotroElementValue(c.getCounterpartyEmailAddress());
            TelephoneMinimalN.setZalrotroElementValue(c.getCounterpartyTelephone());
            EmploymentStartD.setZalrotroElementValue(c.getCounterpartyStartDate());
            EmploymentEndD.setZalrotroElementValue(c.getCounterpartyEndDate());
            AustralianBusinessNumberId.setZalrotroElementValue(c.getCounterpartyABN());
            transactionPaySlipDaysInRoster.setZalrotroElementValue(c.getCounterpartyDaysInRoster());
            transactionPaySlipRosterStartDate.setZalrotroElementValue(c.getCounterpartyFirstFullRosterStartDate());
        }
    }

    /**
     * Chooses the tax scale and withholding inputs from a TFN declaration. Without one, a selected
     * counterparty raises a warning and the scale falls back to "ato_taxscale4_res"; the warning
     * flag is reset at the start of every call.
     */
    protected void updateCounterpartyDetailsTFND(SBRDocumentTFND0004 tfnd, Counterparty c) {
        cachedTFND = tfnd;
        tfnWarning = false;
        if (tfnd == null) {
            if (c != null) {
                handleError("Please enter a TFN declaration for the employee in Setup -> Counterparties");
                tfnWarning = true;
            }
            setTransactionProvisionScaleCode("ato_taxscale4_res");
            transactionTaxOffset.setZalrotroElementValue(null);
            transactionHECS.setZalrotroElementValue(null);
            transactionSFSS.setZalrotroElementValue(null);
        } else {
            handleError((String)null);
            String residencyCode = tfnd.getResidencyTaxPurposesPersonStatusC();
            String tfn = tfnd.getTFND0004Payee().getTaxFileNumberId();
            String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
            // Exemption codes 0, 1, 3 and 4 replace the TFN with that digit repeated nine times,
            // so the checks below see that form.
            if (tfnExemptionCode != null && !tfnExemptionCode.isEmpty()) {
                if (tfnExemptionCode.equals("0")) {
                    tfn = "000000000";
                } else if (tfnExemptionCode.equals("1")) {
                    tfn = "111111111";
                } else if (tfnExemptionCode.equals("3")) {
                    tfn = "333333333";
                } else if (tfnExemptionCode.equals("4")) {
                    tfn = "444444444";
                }
            }
            String claimTaxFreeThreshold = tfnd.getTaxOffsetClaimTaxFreeThresholdI();
            String seniorAndPensionerOffsetClaim = tfnd.getSeniorsAndPensionersTaxOffset();
            String seniorAndPensionerOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType();
            String medicareLevyExemption = tfnd.getMedicareLevyExemption();
            // Seniors offset claims are checked first and win over residency.
            if (seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals("true") && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals("single")) {
                setTransactionProvisionScaleCode("ato_seniors_single");
            } else if (seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals("true") && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals("member-of-a-couple")) {
                setTransactionProvisionScaleCode("ato_seniors_couple");
            } else if (seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals("true") && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals("illness-separated")) {
                setTransactionProvisionScaleCode("ato_seniors_illness_separated");
            } else if (residencyCode != null && residencyCode.equals("Resident")) {
                // Residents whose TFN is missing or one of the listed values, with no exemption
                // code or code 0, get "ato_taxscale4_res". Otherwise claiming the threshold picks
                // scale 6 for Medicare code "H", 5 for "F" and 2 for anything else, and not
                // claiming picks scale 1.
                if ((tfn == null || tfn.equals("000000000") || tfn.equals("987654321")) && (tfnExemptionCode == null || tfnExemptionCode.equals("0"))) {
                    setTransactionProvisionScaleCode("ato_taxscale4_res");
                } else if (claimTaxFreeThreshold != null && claimTaxFreeThreshold.equals("true")) {
                    if (medicareLevyExemption != null && medicareLevyExemption.equals("H")) {
                        setTransactionProvisionScaleCode("ato_taxscale6");
                    } else if (medicareLevyExemption != null && medicareLevyExemption.equals("F")) {
                        setTransactionProvisionScaleCode("ato_taxscale5");
                    } else {
                        setTransactionProvisionScaleCode("ato_taxscale2");
                    }
                } else {
                    setTransactionProvisionScaleCode("ato_taxscale1");
                }
            } else if (residencyCode != null && residencyCode.equals("Non-Resident")) {
                // Non-residents get "ato_taxscale4_forres" under the same missing-TFN test, and
                // scale 3 otherwise.
                if ((tfn == null || tfn.equals("000000000") || tfn.equals("987654321")) && (tfnExemptionCode == null || tfnExemptionCode.equals("0"))) {
                    setTransactionProvisionScaleCode("ato_taxscale4_forres");
                } else {
                    setTransactionProvisionScaleCode("ato_taxscale3");
                }
            } else if (residencyCode != null && residencyCode.equals("Working Holiday Maker")) {
                // Working holiday makers use the same H, F and default mapping as residents
                // claiming the threshold.
                if (medicareLevyExemption != null && medicareLevyExemption.equals("H")) {
                    setTransactionProvisionScaleCode("ato_taxscale6");
                } else if (medicareLevyExemption != null && medicareLevyExemption.equals("F")) {
                    setTransactionProvisionScaleCode("ato_taxscale5");
                } else {
                    setTransactionProvisionScaleCode("ato_taxscale2");
                }
            } else {
                // Any other residency is treated like a missing declaration for the scale, but the
                // offset and loan flags below are still copied.
                if (c != null) {
                    handleError("Please enter a TFN declaration for the employee in Setup -> Counterparties");
                    tfnWarning = true;
                }
                setTransactionProvisionScaleCode("ato_taxscale4_res");
            }
            String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
            String taxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
            // The offset amount is copied only when the declaration claims it; otherwise the field
            // is cleared.
            if (claimTaxOffset != null && claimTaxOffset.equals("true")) {
                transactionTaxOffset.setZalrotroElementValue(taxOffsetAmount);
            } else {
                transactionTaxOffset.setZalrotroElementValue(null);
            }
            String hecs = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
            if (hecs != null && hecs.equals("true")) {
                transactionHECS.setZalrotroElementValue("true");
            } else {
                transactionHECS.setZalrotroElementValue(null);
            }
            String sfss = tfnd.getStudentLoanStudentFinancialSupplementSchemeI();
            if (sfss != null && sfss.equals("true")) {
                transactionSFSS.setZalrotroElementValue("true");
            } else {
                transactionSFSS.setZalrotroElementValue(null);
            }
        }
    }
    
    /**
     * Fills the STP payee labels. Exemption codes replace the TFN as in
     * updateCounterpartyDetailsTFND, the payroll number falls back to the counterparty identifier,
     * and a full birth date clears the month and year while a missing one fills them.
     */
    protected void updateCounterpartyDetailsTFNDSTP(SBRDocumentTFND0004 tfnd) {
        if (tfnd == null) {
            TaxFileNumberId.setText(null);
            EmploymentPayrollNumberId.setText(null);
            FamilyNameT.setText(null);
            GivenNameT.setText(null);
            OtherGivenNameT.setText(null);
            BirthDate.setZalrotroElementValue(null);
            BirthM.setZalrotroElementValue(null);
            BirthY.setZalrotroElementValue(null);
            Line1T.setText(null);
            Line2T.setText(null);
            LocalityNameT.setText(null);
            StateOrTerritoryC.setText(null);
            PostcodeT.setText(null);
            CountryC.setZalrotroElementValue(null);
        } else {
            String tfn = tfnd.getTaxFileNumberId();
            String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
            if (tfnExemptionCode != null && !tfnExemptionCode.isEmpty()) {
                if (tfnExemptionCode.equals("0")) {
                    tfn = "000000000";
                } else if (tfnExemptionCode.equals("1")) {
                    tfn = "111111111";
                } else if (tfnExemptionCode.equals("3")) {
                    tfn = "333333333";
                } else if (tfnExemptionCode.equals("4")) {
                    tfn = "444444444";
                } 
            } 
            TaxFileNumberId.setText(tfn);
            String id = tfnd.getEmploymentPayrollNumberId();
            if (id == null || id.isEmpty()) {
                id = counterpartyComboBox.getZalrotroElementValue();
            }
            EmploymentPayrollNumberId.setText(id);
            FamilyNameT.setText(tfnd.getFamilyNameT());
            GivenNameT.setText(tfnd.getGivenNameT());
            OtherGivenNameT.setText(tfnd.getOtherGivenNameT());
            String dob = tfnd.getPayeeBirthDate();
            if (dob != null && !dob.isEmpty()) {
                BirthDate.setZalrotroElementValue(dob);
                BirthM.setZalrotroElementValue(null);
                BirthY.setZalrotroElementValue(null);
            } else {
                BirthDate.setZalrotroElementValue(null);
                BirthM.setZalrotroElementValue(tfnd.getPayeeBirthM());
                BirthY.setZalrotroElementValue(tfnd.getPayeeBirthY());
            }
            Line1T.setText(tfnd.getLine1T());
            Line2T.setText(tfnd.getLine2T());
            LocalityNameT.setText(tfnd.getLocalityNameT());
            StateOrTerritoryC.setText(tfnd.getStateOrTerritoryC());
            PostcodeT.setText(tfnd.getPostcodeT());
            CountryC.setZalrotroElementValue(tfnd.getCountryC());
        }
    }

    /**
     * Counts the days between the dates without the end day, so dates 13 days apart give
     * fortnightly. 0 to 9 is weekly, 10 to 20 fortnightly, 21 to 55 monthly and 56 or more
     * quarterly; a missing date leaves the frequency unchanged.
     */
    protected void calculatePayFrequency() {
        LocalDate startDate = transactionPaySlipStartDate.getLocalDate();
        LocalDate endDate = transactionPaySlipEndDate.getLocalDate();
        if (startDate != null && endDate != null) {
            long daysDiff = ChronoUnit.DAYS.between(startDate, endDate);
            if (daysDiff >= 56) {
                transactionPayFrequency.setZalrotroElementValue("quarterly");
            } else if (daysDiff >= 21) {
                transactionPayFrequency.setZalrotroElementValue("monthly");
            } else if (daysDiff >= 10) {
                transactionPayFrequency.setZalrotroElementValue("fortnightly");
            } else {
                transactionPayFrequency.setZalrotroElementValue("weekly");
            }
        }
    }

    /**
     * Fills the dates from the batch only when both are empty and a batch is given.
     */
    @Override
    public void defaultStartAndEndDate(Transaction batchTransaction) {
        String testEnd = transactionPaySlipEndDate.getZalrotroElementValue();
        String testStart = transactionPaySlipStartDate.getZalrotroElementValue();
        if ((testEnd == null || testEnd.isEmpty()) && (testStart == null || testStart.isEmpty())) {
            if (batchTransaction != null) {
                transactionPaySlipEndDate.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
                EndD.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
                transactionPaySlipStartDate.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
                StartD.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
                calculatePayFrequency();
            }
        }
    }

    /**
     * Applies batch defaults to a new pay slip with updates off. The pay date always comes from
     * the batch, each pay slip date only when empty, and the frequency is recomputed only when a
     * date was filled and no frequency is set. Existing transactions are left alone.
     */
    protected void setBatchTransactionElement(Transaction batchTransaction) {
        boolean reenableupdates = false;
        if (doupdates) {
            doupdates = false;
            reenableupdates = true;
        }
        if (batchTransaction == null) {
            if (transaction == null) {
                String adate = transactionDate.getZalrotroElementValue();
                if (adate == null || adate.isEmpty()) {
                    transactionDate.setLocalDate(LocalDate.now());
                }
            }
        } else {
            if (transaction == null) {
                transactionDate.setZalrotroElementValue(batchTransaction.getBatchPaymentDate());
                boolean changed = false;
                String value = transactionPaySlipStartDate.getZalrotroElementValue();
                if (value != null && !value.isEmpty()) {
                    StartD.setZalrotroElementValue(value);
                } else {
                    transactionPaySlipStartDate.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
                    StartD.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
                    changed = true;
                }
                value = transactionPaySlipEndDate.getZalrotroElementValue();
                if (value != null && !value.isEmpty()) {
                    EndD.setZalrotroElementValue(value);
                } else {
                    transactionPaySlipEndDate.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
                    EndD.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
                    changed = true;
                }
                if (changed) {
                    value = transactionPayFrequency.getZalrotroElementValue();
                    if (value == null || value.isEmpty()) {
                        calculatePayFrequency();
                    }
                }
            }
        }
        if (reenableupdates) {
            doupdates = true;
        }
    }

    /*
     * Tax-scale lookup: returns the {a, b} coefficient pair for the given scale, pay date and gross amount.
     * Returns null when the scale or pay date is null, or when some scales have no table for an early pay date.
     */
    private Double[] get_a_b(String taxScale, LocalDate payDate, int gross) throws Exception {
    	// Bands are tested from the highest threshold down and the first one the gross exceeds
    	// supplies {a, b}. Against thresholds 3111, 1957, 932, a gross of 1000 fails the first two
    	// and takes the pair for above 932.
    	if(taxScale == null || payDate == null)
    		return null;

        // Pay dates are compared with compareTo, so on a cut-off day itself the later table
        // applies.
        LocalDate date20170701 = LocalDate.parse("2017-07-01");
        LocalDate date20180701 = LocalDate.parse("2018-07-01");
        LocalDate date20201013 = LocalDate.parse("2020-10-13");
        LocalDate date20220701 = LocalDate.parse("2022-07-01");
        LocalDate date20230701 = LocalDate.parse("2023-07-01");

    	//2017 Jul, 2023 Jun
    	if(taxScale.equals("ato_taxscale1")) {
            // For scales 1, 2 and 7 an early pay date throws, whereas the other scales return
            // null; a pay date after the last table throws for every scale.
            if(payDate.compareTo(date20170701) < 0) {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));			
            }else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3111)
	                return new Double[] {0.47, 350.0639};
	            if(gross > 1323)
	                return new Double[] {0.39, 101.1408};
	            if(gross > 932)
	                return new Double[] {0.345, 41.6024};
	            if(gross > 361)
	                return new Double[] {0.3477, 44.1189};
	            if(gross > 66)
	                return new Double[] {0.2337, 2.9035};
	            if(gross > -1)
	                return new Double[] {0.19, 0.19};        	
            }else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3111)
	                return new Double[] {0.47, 352.7888};
	            if(gross > 1380)
	                return new Double[] {0.39, 103.8657};
	            if(gross > 932)
	                return new Double[] {0.345, 41.7311};
	            if(gross > 361)
	                return new Double[] {0.3477, 44.2476};
	            if(gross > 72)
	                return new Double[] {0.2342, 3.213};
	            if(gross > -1)
	                return new Double[] {0.19, 0.19};                		
            }else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3111)
	                return new Double[] {0.47, 398.9324};
	            if(gross > 1957)
	                return new Double[] {0.39, 150.0093};
	            if(gross > 932)
	                return new Double[] {0.345, 61.9132};
	            if(gross > 515)
	                return new Double[] {0.3477, 64.4297};
	            if(gross > 371)
	                return new Double[] {0.219, -1.9003};
	            if(gross > 88)
	                return new Double[] {0.2348, 3.9639};
	            if(gross > -1)
	                return new Double[] {0.19, 0.19};                		
            }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));			
            }
    	}else if(taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) {
            if(payDate.compareTo(date20170701) < 0) {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));			
            }else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 711)
	                return new Double[] {0.3477, 165.4435};
	            if(gross > 512)
	               return new Double[] {0.21, 67.4646};
	            if(gross > 410)
	               return new Double[] {0.29, 109.1077};
	            if(gross > 355)
	               return new Double[] {0.19, 67.4635};
	            if(gross > -1)
	               return new Double[] {0.0, 0.0};                				
            }else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 711)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 528)
	               return new Double[] {0.21, 67.4635};
	            if(gross > 422)
	               return new Double[] {0.29, 109.7327};
	            if(gross > 355)
	               return new Double[] {0.19, 67.4635};
	            if(gross > -1)
	               return new Double[] {0.0, 0.0};                				
            	
            }else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 865)
	                return new Double[] {0.3477, 186.2119};
	            if(gross > 721)
	               return new Double[] {0.219, 74.8369};
	            if(gross > 548)
	               return new Double[] {0.21, 68.3465};
	            if(gross > 438)
	               return new Double[] {0.29, 112.1942};
	            if(gross > 359)
	               return new Double[] {0.19, 68.3462};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};            	
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 

    	}else if(taxScale.equals("ato_taxscale3")) {
            // Scale 3 returns null for early pay dates, giving no computed withholding.
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20201013) < 0) {
    		
	            if(gross > 3461)
	                return new Double[] {0.45, 354.8077};
	            if(gross > 1730)
	                return new Double[] {0.37, 77.8846};
	            if(gross > 1)
	                return new Double[] {0.325, 0.325};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.45, 380.7692};
	            if(gross > 2307)
	                return new Double[] {0.37, 103.8462};
	            if(gross > 1)
	                return new Double[] {0.325, 0.325};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	}                		
    	}else if(taxScale.equals("ato_taxscale4_res")) {
            // Both scale 4 variants apply one rate to any band above 1 with b at zero.
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 1)
	                return new Double[] {0.47, 0.0};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_taxscale4_forres")) {
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 1)
	                return new Double[] {0.45, 0.0};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_taxscale5")) {
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.45, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.37, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.325, 161.9808};
	            if(gross > 711)
	                return new Double[] {0.3277, 165.4423};
	            if(gross > 355)
	                return new Double[] {0.19, 67.4635};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.45, 563.5192};
	            if(gross > 2307)
	                return new Double[] {0.37, 286.5962};
	            if(gross > 1282)
	                return new Double[] {0.325, 182.75};
	            if(gross > 865)
	                return new Double[] {0.3277, 186.2115};
	            if(gross > 721)
	                return new Double[] {0.199, 74.8365};
	            if(gross > 359)
	                return new Double[] {0.19, 68.3462};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_taxscale6")) {
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.46, 516.7887};
	            if(gross > 1730)
	                return new Double[] {0.38, 239.8656};
	            if(gross > 1282)
	                return new Double[] {0.335, 161.981};
	            if(gross > 891)
	                return new Double[] {0.3377, 165.4423};
	            if(gross > 713)
	                return new Double[] {0.3777, 201.1048};
	            if(gross > 711)
	                return new Double[] {0.3277, 165.4423};
	            if(gross > 355)
	                return new Double[] {0.19, 67.4635};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.46, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.38, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.335, 182.7504};
	            if(gross > 924)
	                return new Double[] {0.3377, 186.2119};
	            if(gross > 865)
	                return new Double[] {0.3777, 223.2058};
	            if(gross > 739)
	                return new Double[] {0.249, 111.8308};
	            if(gross > 721)
	                return new Double[] {0.199, 74.8365};
	            if(gross > 359)
	                return new Double[] {0.19, 68.3462};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	
    	}else if(taxScale.equals("ato_seniors_single")) {
            if(payDate.compareTo(date20170701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 963)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 823)
	                return new Double[] {0.4727, 285.9207};
	            if(gross > 711)
	                return new Double[] {0.5527, 351.7745};
	            if(gross > 658)
	                return new Double[] {0.415, 253.7957};
	            if(gross > 620)
	                return new Double[] {0.315, 187.9418};
	            if(gross > 580)
	                return new Double[] {0.19, 110.3481};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 963)
	                return new Double[] {0.3477, 165.4431};
	            if(gross > 835)
	                return new Double[] {0.4727, 285.9214};
	            if(gross > 711)
	                return new Double[] {0.5527, 352.763};
	            if(gross > 668)
	                return new Double[] {0.415, 254.7841};
	            if(gross > 620)
	                return new Double[] {0.315, 187.9418};
	            if(gross > 580)
	                return new Double[] {0.19, 110.3481};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 989)
	                return new Double[] {0.3477, 186.2115};
	            if(gross > 865)
	                return new Double[] {0.4727, 309.9183};
	            if(gross > 721)
	                return new Double[] {0.424, 267.8817};
	            if(gross > 693)
	                return new Double[] {0.415, 261.3913};
	            if(gross > 646)
	                return new Double[] {0.315, 192.0529};
	            if(gross > 585)
	                return new Double[] {0.19, 111.2308};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_seniors_couple")) {
            if(payDate.compareTo(date20170701) < 0) {
            	return null;
        	}else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 823)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 803)
	                return new Double[] {0.4727, 231.2962};
	            if(gross > 711)
	                return new Double[] {0.5527, 331.7529};
	            if(gross > 658)
	                return new Double[] {0.415, 233.744};
	            if(gross > 557)
	                return new Double[] {0.315, 167.9202};
	            if(gross > 517)
	                return new Double[] {0.19, 98.2712};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 835)
	                return new Double[] {0.3477, 165.4431};
	            if(gross > 803)
	                return new Double[] {0.4277, 232.2846};
	            if(gross > 711)
	                return new Double[] {0.5527, 332.7413};
	            if(gross > 668)
	                return new Double[] {0.415, 234.7625};
	            if(gross > 557)
	                return new Double[] {0.315, 167.9202};
	            if(gross > 517)
	                return new Double[] {0.19, 98.2712};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 865)
	                return new Double[] {0.3477, 186.2115};
	            if(gross > 829)
	                return new Double[] {0.299, 144.175};
	            if(gross > 721)
	                return new Double[] {0.424, 247.8577};
	            if(gross > 693)
	                return new Double[] {0.415, 241.3673};
	            if(gross > 583)
	                return new Double[] {0.315, 172.0288};
	            if(gross > 521)
	                return new Double[] {0.19, 99.1538};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	}             		
    	}else if(taxScale.equals("ato_seniors_illness_separated")) {
            if(payDate.compareTo(date20170701) < 0) {
            	return null;
        	}else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 915)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 823)
	                return new Double[] {0.4727, 279.863};
	            if(gross > 711)
	                return new Double[] {0.5527, 345.7168};
	            if(gross > 658)
	                return new Double[] {0.415, 247.738};
	            if(gross > 601)
	                return new Double[] {0.315, 181.8841};
	            if(gross > 561)
	                return new Double[] {0.19, 106.6942};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 915)
	                return new Double[] {0.3477, 165.4431};
	            if(gross > 835)
	                return new Double[] {0.4727, 279.8638};
	            if(gross > 711)
	                return new Double[] {0.5527, 346.7053};
	            if(gross > 668)
	                return new Double[] {0.415, 248.7264};
	            if(gross > 601)
	                return new Double[] {0.315, 181.8841};
	            if(gross > 561)
	                return new Double[] {0.19, 106.6942};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
	        }else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 941)
	                return new Double[] {0.3477, 186.2115};
	            if(gross > 865)
	                return new Double[] {0.4727, 303.8606};
	            if(gross > 721)
	                return new Double[] {0.424, 261.824};
	            if(gross > 693)
	                return new Double[] {0.415, 255.3337};
	            if(gross > 627)
	                return new Double[] {0.315, 185.9952};
	            if(gross > 566)
	                return new Double[] {0.19, 107.5769};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	}
    	}
    	// An unknown scale code ends here and throws, which calculatePAYGWithholding reports
    	// through handleError.
    	throw new Exception("Error, tax scale unknwon");               		

    }

	private Double[] get_hecs_a_b(String taxScale, LocalDate payDate, int gross) throws Exception {
		
		// Scale 1 has its own thresholds and every other scale shares the second set. b is always
		// 0, so the component is rate times x: x = 1000.99 at 0.04 adds 40.04.
		if (taxScale == null) {
			return null;
		}
		
		LocalDate date20170701 = LocalDate.parse("2017-07-01");
		LocalDate date20180701 = LocalDate.parse("2018-07-01");
		LocalDate date20190701 = LocalDate.parse("2019-07-01");
		LocalDate date20200701 = LocalDate.parse("2020-07-01");
		LocalDate date20210701 = LocalDate.parse("2021-07-01");
		LocalDate date20220701 = LocalDate.parse("2022-07-01");
		LocalDate date20230701 = LocalDate.parse("2023-07-01");
		
		if (taxScale.equals("ato_taxscale1")) {
			
			// payDate is non-null here, because get_a_b already returned a table for the same
			// arguments.
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, not supported
				throw new Exception("Error, help repayment not implemented for " + payDate.format(this.displayDateFormatter));
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				// check pay ranges
				if (gross > 1645) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross > 1522) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross > 1351) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross > 1266) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross > 1142) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross > 1038) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross > 969) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross > 846) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross > 724) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d}; 
				}
				
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 1711) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross > 1584) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross > 1408) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross > 1320) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross > 1192) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross > 1084) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross > 1013) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross > 886) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross > 760) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross > 649) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else if (payDate.compareTo(date20200701)<0) {
				// payment is in 2019-20 financial year
				if (gross >= 2237) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2091) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 1953) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1822) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1699) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1583) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1474) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1371) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1273) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1181) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1095) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1013) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 936) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 863) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 794) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 729) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 668) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 532) {
					return new Double[] {0.01, 0.0d}; 
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d}; 
				}
				
			} else if (payDate.compareTo(date20210701)<0) {
				// payment is in 2020-21 financial year
				if (gross >= 2279) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2130) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 1990) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1855) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1732) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1615) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1503) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1398) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1299) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1206) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1118) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1035) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 956) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 882) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 813) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 747) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 685) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 546) {
					return new Double[] {0.01, 0.0d}; 
				} else {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else if (payDate.compareTo(date20220701)<0) {
				// payment is in 2021-22 financial year
				if (gross >= 2301) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2151) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 2010) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1874) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1750) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1631) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1519) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1413) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1313) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1219) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1130) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1046) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 967) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 893) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 822) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 756) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 693) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 554) {
					return new Double[] {0.01, 0.0d}; 
				} else {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else if (payDate.compareTo(date20230701)<0) {
				// payment is in 2022-23 financial year
				if (gross >= 2377) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2223) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 2077) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1940) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1810) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1688) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1573) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1464) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1361) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1264) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1173) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1086) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 1005) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 928) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 856) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 788) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 723) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 580) {
					return new Double[] {0.01, 0.0d}; 
				} else {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else {
				throw new Exception("Error, help repayment tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			}
			
		} else {
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, return null
				return null;
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				if (gross > 1995) {
					return new Double[] {0.08, 0.0d};
				} else if (gross > 1872) {
					return new Double[] {0.075, 0.0d};
				} else if (gross > 1701) {
					return new Double[] {0.07, 0.0d};
				} else if (gross > 1616) {
					return new Double[] {0.065, 0.0d};
				} else if (gross > 1492) {
					return new Double[] {0.06, 0.0d};
				} else if (gross > 1388) {
					return new Double[] {0.055, 0.0d};
				} else if (gross > 1319) {
					return new Double[] {0.05, 0.0d};
				} else if (gross > 1196) {
					return new Double[] {0.045, 0.0d};
				} else if (gross > 1074) {
					return new Double[] {0.04, 0.0d};
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 2061) {
					return new Double[] {0.08, 0.0d};
				} else if (gross > 1934) {
					return new Double[] {0.075, 0.0d};
				} else if (gross > 1758) {
					return new Double[] {0.07, 0.0d};
				} else if (gross > 1670) {
					return new Double[] {0.065, 0.0d};
				} else if (gross > 1542) {
					return new Double[] {0.06, 0.0d};
				} else if (gross > 1434) {
					return new Double[] {0.055, 0.0d};
				} else if (gross > 1363) {
					return new Double[] {0.05, 0.0d};
				} else if (gross > 1236) {
					return new Double[] {0.045, 0.0d};
				} else if (gross > 1110) {
					return new Double[] {0.04, 0.0d};
				} else if (gross > 999) {
					return new Double[] {0.02, 0.0d};
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20200701)<0) {
				// payment is in 2019-20 financial year
				if (gross >= 2587) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2441) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2303) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2172) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2049) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 1933) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1824) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1721) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1623) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1531) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1445) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1363) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1286) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1213) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1144) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1079) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1018) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 882) {
					return new Double[] {0.01, 0.0d};
				} else if (gross >= -1) {
					return new Double[] {0.0d, 0.0d};
				}
				
			} else if (payDate.compareTo(date20210701)<0) {
				// payment is in 2020-21 financial year
				if (gross >= 2629) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2480) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2340) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2205) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2082) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 1965) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1853) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1748) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1649) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1556) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1468) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1385) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1306) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1232) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1163) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1097) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1035) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 896) {
					return new Double[] {0.01, 0.0d};
				} else {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20220701)<0) {
				// payment is in 2021-22 financial year
				if (gross >= 2651) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2501) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2360) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2224) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2100) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 1981) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1869) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1763) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1663) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1569) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1480) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1396) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1317) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1243) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1172) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1106) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1043) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 904) {
					return new Double[] {0.01, 0.0d};
				} else {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20230701)<0) {
				// payment is in 2022-23 financial year
				if (gross >= 2727) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2573) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2427) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2290) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2160) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 2038) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1923) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1814) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1711) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1614) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1523) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1436) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1355) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1278) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1206) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1138) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1073) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 930) {
					return new Double[] {0.01, 0.0d};
				} else {
					return new Double[] {0.0d, 0.0d};
				}
			} else {
				throw new Exception("Error, help repayment tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			}
		}
		
		// Reached when a negative gross matches no band in the tables that use strict comparisons;
		// no HECS is then added.
		return null;
	} 

	/**
	 * Rows exist only for two early years; later pay dates return null, so nothing is added, and
	 * earlier ones throw.
	 */
	private Double[] get_sfss_a_b(String taxScale, LocalDate payDate, int gross) throws Exception {
		
		if (taxScale == null) {
			return null;
		}
		
		LocalDate date20170701 = LocalDate.parse("2017-07-01");
		LocalDate date20180701 = LocalDate.parse("2018-07-01");
		LocalDate date20190701 = LocalDate.parse("2019-07-01");
		
		if (taxScale.equals("ato_taxscale1")) {
			
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, not supported
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				if (gross > 1522) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 969) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 724) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					return new Double[] {0.0, 0.0};
				}
				
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 1408) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 886) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 649) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					return new Double[] {0.0, 0.0};
				}
				
			} else {
				// payment is after the 2018-19 financial year
				return null;
			}
			
		} else {
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, not supported
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				if (gross > 1872) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 1319) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 1074) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					return new Double[] {0.0, 0.0};
				}
				
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 1758) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 1236) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 999) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					return new Double[] {0.0, 0.0};
				}
			} else {
				return null;
			}
		}
		return null;
		
	}

	/**
	 * Pushes the new provision lists into every row and into each withholding line held in a
	 * field, whether attached or not.
	 */
	@Override
	public void setProvisionList(List<Transaction> provisionObservableList) {
		super.setProvisionList(provisionObservableList);
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		if (leavelinevboxes != null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox) n).setProvisionList(provisionMap, provisionIdValues);
				}
			}
		}
		if (inbPAYGWithholdingLine != null) {
			inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (whmPAYGWithholdingLine != null) {
			whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (vaPAYGWithholdingLine != null) {
			vaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (lhPAYGWithholdingLine != null) {
			lhPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (specPAYGWithholdingLine != null) {
			specPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdaPAYGWithholdingLine != null) {
			jpdaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdafPAYGWithholdingLine != null) {
			jpdafPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (frPAYGWithholdingLine != null) {
			frPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (ftPAYGWithholdingLine != null) {
			ftPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineB != null) {
			etpPAYGWithholdingLineB.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineD != null) {
			etpPAYGWithholdingLineD.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineN != null) {
			etpPAYGWithholdingLineN.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineO != null) {
			etpPAYGWithholdingLineO.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineP != null) {
			etpPAYGWithholdingLineP.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineR != null) {
			etpPAYGWithholdingLineR.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineS != null) {
			etpPAYGWithholdingLineS.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineT != null) {
			etpPAYGWithholdingLineT.setProvisionList(provisionMap, provisionIdValues);
		}
		if (iaaPAYGWithholdingLine != null) {
			iaaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
	}

	/**
	 * Account lists go to super, earnings, leave and timesheet rows; withholding lines do not
	 * receive one.
	 */
	@Override
	public void setAccountList(List<Transaction> accountObservableList) {
		super.setAccountList(accountObservableList);
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
			}
		}
		if (leavelinevboxes != null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
				}
			}
		}
		for (Node n : timesheetlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
			}
		}
	}

	/**
	 * Updates are off while clearing, so removing rows triggers no recalculation; they are
	 * restored only if they were on before.
	 */
	@Override
	public void clearZalrotroXBRL() {
		boolean reenableupdates = false;
		if(doupdates) {
			doupdates=false;
			reenableupdates = true;
		}
		transactionlinevboxes.getChildren().clear();

		timesheetlinevboxes.getChildren().clear();

		superlinevboxes.getChildren().clear();

		if (leavelinevboxes != null) {
			leavelinevboxes.getChildren().clear();
		}

		if (paySlipSuperLine != null) {
			paySlipSuperLine.clearZalrotroXBRL();
		}

		super.clearZalrotroXBRL();
		if(reenableupdates) {
			doupdates=true;
		}
	}

	/**
	 * Splits label values into parts. With payOTE "1000.00" and mtdOTE "3000.00", paySlipOTEAmount
	 * is 1000 and mtdOTEAmount 2000; with savedYTDOTEAmount 12000 the YTD from other pay slips is
	 * 11000. Super follows the same steps, and malformed text throws NumberFormatException.
	 */
	protected void calculate_initial_ote_and_sgc_amounts() {
		// calculate the paySlipOTEAmount
		String payOTEStr = payOTE.getZalrotroElementValue();
		if (payOTEStr != null && !payOTEStr.isEmpty()) {
			paySlipOTEAmount = Double.parseDouble(payOTEStr);
		} else {
			paySlipOTEAmount = 0.0D;
		}
		savedPaySlipOTEAmount = paySlipOTEAmount;

		// get any MTD OTE amount minus the payslip OTE amount - if any
		String mtdOTEStr = mtdOTE.getZalrotroElementValue();
		if (mtdOTEStr != null && !mtdOTEStr.isEmpty()) {
			mtdOTEAmount = Double.parseDouble(mtdOTEStr) - paySlipOTEAmount;
		} else {
			mtdOTEAmount = 0.0;
		}
		// ytd amount is the saved ytd amount minus the saved pay slip amount
		ytdOTEAmount = (savedYTDOTEAmount - savedPaySlipOTEAmount);

		// calculate the paySlip SGC Super Amount
		String paySGCSuperStr = paySuper.getZalrotroElementValue();
		if (paySGCSuperStr != null && !paySGCSuperStr.isEmpty()) {
			paySlipSGCSuperAmount = Double.parseDouble(paySGCSuperStr);
		} else {
			paySlipSGCSuperAmount = 0.0D;
		}
		savedPaySlipSGCSuperAmount = paySlipSGCSuperAmount;

		// get any MTD SGC super amount minus the payslip SGC super amount - if any
		String mtdSGCSuperStr = mtdSuper.getZalrotroElementValue();
		if (mtdSGCSuperStr != null && !mtdSGCSuperStr.isEmpty()) {
			mtdSGCSuperAmount = Double.parseDouble(mtdSGCSuperStr) - paySlipSGCSuperAmount;
		} else {
			mtdSGCSuperAmount = 0.0;
		}
		// ytd amount is the saved ytd amount minus the saved pay slip amount
		ytdSGCSuperAmount = (savedYTDSGCSuperAmount - savedPaySlipSGCSuperAmount);
	}

	/**
	 * Always throws; this form is filled through setTransaction instead.
	 */
	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		throw new Exception("Pay slip edit do not use load xbrl");
	}

	/**
	 * Collects selected rows first and removes them afterwards, so no list is changed while it is
	 * iterated. Only additional super rows are candidates in the super box, so the SGC line cannot
	 * be deleted here; one recalculation runs if anything was removed.
	 */
	public void deleteSelectedLines() {
		boolean changed = false;
		ArrayList<Node> removeList = new ArrayList<>();
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for (Node n : oln) {
			if (!(n instanceof PaySlipEarningsLineEditVBox)) {
				continue;
			}
			PaySlipEarningsLineEditVBox el = (PaySlipEarningsLineEditVBox) n;
			if (el.getSelectValue()) {
				removeList.add(n);
				changed = true;
			}
		}
		if (changed) {
			transactionlinevboxes.getChildren().removeAll(removeList);
		}

		boolean changed2 = false;
		ArrayList<Node> removeList2 = new ArrayList<>();
		ObservableList<Node> oln2 = timesheetlinevboxes.getChildren();
		for (Node n : oln2) {
			if (!(n instanceof PaySlipTimeSheetLineEditVBox)) {
				continue;
			}
			PaySlipTimeSheetLineEditVBox el = (PaySlipTimeSheetLineEditVBox) n;
			if (el.getSelectValue()) {
				removeList2.add(n);
				changed2 = true;
			}
		}
		if (changed2) {
			timesheetlinevboxes.getChildren().removeAll(removeList2);
		}

		boolean changed3 = false;
		ArrayList<Node> removeList3 = new ArrayList<>();
		ObservableList<Node> oln3 = superlinevboxes.getChildren();
		for (Node n : oln3) {
			if (!(n instanceof PaySlipAdditionalSuperLineVBox)) {
				continue;
			}
			PaySlipAdditionalSuperLineVBox el = (PaySlipAdditionalSuperLineVBox) n;
			if (el.getSelectValue()) {
				removeList3.add(n);
				changed3 = true;
			}
		}
		if (changed3) {
			superlinevboxes.getChildren().removeAll(removeList3);
		}

		if (changed || changed2 || changed3) {
			calculateTotals();
		}
	}

	/**
	 * Accumulates one ETP's YTD components. Each add ignores null and starts from 0 on the first
	 * value, so adding 100, null and 50 gives 150; a component never added stays null.
	 */
	public static class ETPValues {

		Double etp_tf = null;
		Double etp_taxed = null;
		Double etp_tax = null;

		String etp_code = null;

		String date = null;
		String incomeType = null;

		String countryCode = null;

		public Double getSuperannuation_Employment_Termination_Tax_Free_Component() {
			return etp_tf;
		}

		public void addSuperannuation_Employment_Termination_Tax_Free_Component(Double add) {
			if (add == null) {
				return;
			}
			if (etp_tf == null) {
				etp_tf = 0.0;
			}
			etp_tf += add;
		}

		public Double getSuperannuation_Employment_Termination_Taxable_Component() {
			return etp_taxed;
		}

		public void addSuperannuation_Employment_Termination_Taxable_Component(Double add) {
			if (add == null) {
				return;
			}
			if (etp_taxed == null) {
				etp_taxed = 0.0;
			}
			etp_taxed += add;
		}

		public Double getPAYG_ETP() {
			return etp_tax;
		}

		public void addPAYG_ETP(Double add) {
			if (add == null) {
				return;
			}
			if (etp_tax == null) {
				etp_tax = 0.0;
			}
			etp_tax += add;
		}

		public String getCode() {
			return etp_code;
		}

		public void setCode(String etp_code) {
			this.etp_code = etp_code;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getIncomeType() {
			return incomeType;
		}

		public void setIncomeType(String incomeType) {
			this.incomeType = incomeType;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public String getCountryCode() {
			return countryCode;
		}
	}

	/**
	 * After the parent enables everything, calculated fields are locked again, withholding lines
	 * follow dotaxcalc, and the SGC line is locked in automatic mode.
	 */
	@Override
	public void enableZalrotroXBRL() {
		super.enableZalrotroXBRL();

		if(transactionProvisionScaleCode!=null) {
			transactionProvisionScaleCode.disableZalrotroXBRL();
		}
		
		transactionPayFrequency.disableZalrotroXBRL();

		if(transactionHECS!=null) {
			transactionHECS.disableZalrotroXBRL();
		}
		if(transactionSFSS!=null) {
			transactionSFSS.disableZalrotroXBRL();
		}

		if(transactionTaxOffset!=null) {
			transactionTaxOffset.disableZalrotroXBRL();
		}

		transactionPaySlipRosterStartDate.disableZalrotroXBRL();
		transactionPaySlipDaysInRoster.disableZalrotroXBRL();
		transactionPaySlipJobTitle.disableZalrotroXBRL();
		transactionPaySlipAgreement.disableZalrotroXBRL();
		transactionPaySlipNormalRate.disableZalrotroXBRL();
		transactionPaySlipAnnualSalary.disableZalrotroXBRL();
		transactionPaySlipSuperFund.disableZalrotroXBRL();
		transactionPaySlipMemberNumber.disableZalrotroXBRL();

		// the PAYG withholding lines are only editable when the tax is not calculated
		if (dotaxcalc) {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).disableZalrotroXBRL();
				}
			}
		} else {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).enableZalrotroXBRL();
				}
			}
		}

		if (dosupercalc && paySlipSuperLine != null) {
			paySlipSuperLine.disableZalrotroXBRL();
		}
	}

	/**
	 * Stops at the first changed element: the parent's rows, then withholding lines, then super
	 * lines.
	 */
	@Override
	public boolean basChanged(Set lodgedActivityStatements) {
		if (super.basChanged(lodgedActivityStatements) == true) {
			return true;
		}

		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).basChanged(lodgedActivityStatements) == true) {
					return true;
				}
			}
		}

		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).basChanged(lodgedActivityStatements) == true) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same short-circuit order as basChanged.
	 */
	@Override
	public boolean tparChanged() {
		if (super.tparChanged() == true) {
			return true;
		}

		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).tparChanged() == true) {
					return true;
				}
			}
		}

		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).tparChanged() == true) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same short-circuit order as basChanged.
	 */
	@Override
	public boolean superContributionChanged() {
		if (super.superContributionChanged() == true) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).superContributionChanged() == true) {
					return true;
				}
			}
		}

		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).superContributionChanged() == true) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean allLinesHaveAccount() {
		// The parent's rows are checked first, and any row without an account makes the result
		// false at once.
		if (super.allLinesHaveAccount() == false) {
			return false;
		}
		// only the super lines are checked here, the PAYG withholding lines are not
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).hasAccount() == false) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public Set<String> getReconciliationNumberSet() {
		// The set removes duplicates, and blank reconciliation numbers are skipped.
		HashSet<String> result = new HashSet<String>();

		result.addAll(super.getReconciliationNumberSet());
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				String rn = ((TransactionLineEditAbstractVBox) n).getReconciliationNumber();
				if (rn != null && !rn.isEmpty()) {
					result.add(rn);
				}
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				String rn = ((TransactionLineEditAbstractVBox) n).getReconciliationNumber();
				if (rn != null && !rn.isEmpty()) {
					result.add(rn);
				}
			}
		}
		return result;
	}

	@Override
	public void clearReconciliationNumbers() throws Exception {
		// Clears on the parent's rows, then on withholding and super lines.
		super.clearReconciliationNumbers();
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
			}
		}
	}

	@Override
	public void clearProvisionReconciliationNumbers() throws Exception {
		// Clears provision reconciliation numbers on the parent's rows, then on withholding and
		// super lines.
		super.clearProvisionReconciliationNumbers();
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
	}

	@Override
	public void clearAllReconciliationNumbers() throws Exception {
		// Clears both kinds of numbers on every line group.
		super.clearAllReconciliationNumbers();
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
	}

	/**
	 * Read by updateYTDTotals to set StartD.
	 */
	public LocalDate getPaySlipStartDate() {
		return transactionPaySlipStartDate.getLocalDate();
	}

	public LocalDate getPaySlipEndDate() {
		return transactionPaySlipEndDate.getLocalDate();
	}

	public String getPaySlipFrequency() {
		return transactionPayFrequency.getZalrotroElementValue();
	}

	// Compares calculated withholding against expected tax table amounts and prints each result
	public void testWithholdingAmounts() throws Exception {
		// Checks calculatePAYGWByScale against expected amounts for one fixed pay date, printing
		// matches to standard output and mismatches to standard error. HashMap iteration order is
		// unspecified, so results print in no set order.
		LocalDate ld = LocalDate.of(2020, Month.OCTOBER,13);
		// Scale 1, weekly: gross amount -> expected withholding
		HashMap<Double,Integer> t1ata2019 = new HashMap<Double,Integer>();
		t1ata2019.put(87.00D,17);
		t1ata2019.put(88.00D,17);
		t1ata2019.put(116.00D,24);
		t1ata2019.put(117.00D,24);
		t1ata2019.put(249.00D,55);
		t1ata2019.put(250.00D,55);
		t1ata2019.put(358.00D,80);
		t1ata2019.put(359.00D,81);
		t1ata2019.put(370.00D,83);
		t1ata2019.put(371.00D,83);
		t1ata2019.put(437.00D,98);
		t1ata2019.put(438.00D,98);
		t1ata2019.put(514.00D,115);
		t1ata2019.put(515.00D,115);
		t1ata2019.put(547.00D,126);
		t1ata2019.put(548.00D,126);
		t1ata2019.put(720.00D,186);
		t1ata2019.put(721.00D,187);
		t1ata2019.put(738.00D,193);
		t1ata2019.put(739.00D,193);
		t1ata2019.put(864.00D,236);
		t1ata2019.put(865.00D,237);
		t1ata2019.put(923.00D,257);
		t1ata2019.put(924.00D,257);
		t1ata2019.put(931.00D,260);
		t1ata2019.put(932.00D,260);
		t1ata2019.put(1281.00D,380);
		t1ata2019.put(1282.00D,381);
		t1ata2019.put(1844.00D,575);
		t1ata2019.put(1845.00D,575);
		t1ata2019.put(1956.00D,613);
		t1ata2019.put(1957.00D,614);
		t1ata2019.put(2119.00D,677);
		t1ata2019.put(2120.00D,677);
		t1ata2019.put(2306.00D,750);
		t1ata2019.put(2307.00D,750);
		t1ata2019.put(2490.00D,821);
		t1ata2019.put(2491.00D,822);
		t1ata2019.put(2652.00D,885);
		t1ata2019.put(2653.00D,885);
		t1ata2019.put(2736.00D,917);
		t1ata2019.put(2737.00D,918);
		t1ata2019.put(2898.00D,981);
		t1ata2019.put(2899.00D,981);
		t1ata2019.put(2913.00D,986);
		t1ata2019.put(2914.00D,987);
		t1ata2019.put(3111.00D,1064);
		t1ata2019.put(3461.00D,1228);
		
		// Weekly scale 1 with no HECS, SFSS, offset, Medicare children or surcharge tier.
		for (Double g : t1ata2019.keySet()) {
			Integer tt = t1ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale1",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println(	"1. Gross " + g + " tax " + ct);
			} else {
				System.err.println("1. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 2, weekly
		HashMap<Double,Integer> t2ata2019 = new HashMap<Double,Integer>();
		t2ata2019.put(87.00D,0);
		t2ata2019.put(88.00D,0);
		t2ata2019.put(116.00D,0);
		t2ata2019.put(117.00D,0);
		t2ata2019.put(249.00D,0);
		t2ata2019.put(250.00D,0);
		t2ata2019.put(358.00D,0);
		t2ata2019.put(359.00D  ,0);
		t2ata2019.put(370.00D  ,2);
		t2ata2019.put(371.00D  ,2);
		t2ata2019.put(437.00D  ,15);
		t2ata2019.put(438.00D  ,15);
		t2ata2019.put(514.00D  ,37);
		t2ata2019.put(515.00D  ,37);
		t2ata2019.put(547.00D  ,47);
		t2ata2019.put(548.00D  ,47);
		t2ata2019.put(720.00D  ,83);
		t2ata2019.put(721.00D  ,83);
		t2ata2019.put(738.00D  ,87);
		t2ata2019.put(739.00D  ,87);
		t2ata2019.put(864.00D  ,115);
		t2ata2019.put(865.00D  ,115);
		t2ata2019.put(923.00D  ,135);
		t2ata2019.put(924.00D  ,135);
		t2ata2019.put(931.00D,138);
		t2ata2019.put(932.00D,138);
		t2ata2019.put(1281.00D,260);
		t2ata2019.put(1282.00D,260);
		t2ata2019.put(1844.00D,454);
		t2ata2019.put(1845.00D,454);
		t2ata2019.put(1956.00D,492);
		t2ata2019.put(1957.00D,493);
		t2ata2019.put(2119.00D,549);
		t2ata2019.put(2120.00D,549);
		t2ata2019.put(2306.00D,613);
		t2ata2019.put(2307.00D,614);
		t2ata2019.put(2490.00D,685);
		t2ata2019.put(2491.00D,685);
		t2ata2019.put(2652.00D,748);
		t2ata2019.put(2653.00D,748);
		t2ata2019.put(2736.00D,781);
		t2ata2019.put(2737.00D,781);
		t2ata2019.put(2898.00D,844);
		t2ata2019.put(2899.00D,844);
		t2ata2019.put(2913.00D,850);
		t2ata2019.put(2914.00D,850);
		t2ata2019.put(3111.00D,927);
		t2ata2019.put(3461.00D,1064);

		for (Double g : t2ata2019.keySet()) {
			Integer tt = t2ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale2",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("2. Gross " + g + " tax " + ct);
			} else {
				System.err.println("2. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 3, weekly
		HashMap<Double,Integer> t3ata2019 = new HashMap<Double,Integer>();
		t3ata2019.put(87.00D,28);
		t3ata2019.put(88.00D,29);
		t3ata2019.put(116.00D,38);
		t3ata2019.put(117.00D,38);
		t3ata2019.put(249.00D,81);
		t3ata2019.put(250.00D,81);
		t3ata2019.put(358.00D,116);
		t3ata2019.put(359.00D,117);
		t3ata2019.put(370.00D,120);
		t3ata2019.put(371.00D,121);
		t3ata2019.put(437.00D,142);
		t3ata2019.put(438.00D,142);
		t3ata2019.put(514.00D,167);
		t3ata2019.put(515.00D,167);
		t3ata2019.put(547.00D,178);
		t3ata2019.put(548.00D,178);
		t3ata2019.put(720.00D,234);
		t3ata2019.put(721.00D,234);
		t3ata2019.put(738.00D,240);
		t3ata2019.put(739.00D,240);
		t3ata2019.put(864.00D,281);
		t3ata2019.put(865.00D,281);
		t3ata2019.put(923.00D,300);
		t3ata2019.put(924.00D,300);
		t3ata2019.put(931.00D,303);
		t3ata2019.put(932.00D,303);
		t3ata2019.put(1281.00D,416);
		t3ata2019.put(1282.00D,417);
		t3ata2019.put(1844.00D,599);
		t3ata2019.put(1845.00D,600);
		t3ata2019.put(1956.00D,636);
		t3ata2019.put(1957.00D,636);
		t3ata2019.put(2119.00D,689);
		t3ata2019.put(2120.00D,689);
		t3ata2019.put(2306.00D,749);
		t3ata2019.put(2307.00D,750);
		t3ata2019.put(2490.00D,818);
		t3ata2019.put(2491.00D,818);
		t3ata2019.put(2652.00D,878);
		t3ata2019.put(2653.00D,878);
		t3ata2019.put(2736.00D,909);
		t3ata2019.put(2737.00D,909);
		t3ata2019.put(2898.00D,969);
		t3ata2019.put(2899.00D,969);
		t3ata2019.put(2913.00D,974);
		t3ata2019.put(2914.00D,975);
		t3ata2019.put(3111.00D,1048);
		t3ata2019.put(3461.00D,1177);
		

		for (Double g : t3ata2019.keySet()) {
			Integer tt = t3ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale3",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("3. Gross " + g + " tax " + ct);
			} else {
				System.err.println("3. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 5, weekly
		HashMap<Double,Integer> t5ata2019 = new HashMap<Double,Integer>();
		t5ata2019.put(87.00D,0);
		t5ata2019.put(88.00D,0);
		t5ata2019.put(116.00D,0);
		t5ata2019.put(117.00D,0);
		t5ata2019.put(249.00D,0);
		t5ata2019.put(250.00D,0);
		t5ata2019.put(358.00D,0);
		t5ata2019.put(359.00D,0);
		t5ata2019.put(370.00D,2);
		t5ata2019.put(371.00D,2);
		t5ata2019.put(437.00D,15);
		t5ata2019.put(438.00D,15);
		t5ata2019.put(514.00D,30);
		t5ata2019.put(515.00D,30);
		t5ata2019.put(547.00D,36);
		t5ata2019.put(548.00D,36);
		t5ata2019.put(720.00D,69);
		t5ata2019.put(721.00D,69);
		t5ata2019.put(738.00D,72);
		t5ata2019.put(739.00D,72);
		t5ata2019.put(864.00D,97);
		t5ata2019.put(865.00D,98);
		t5ata2019.put(923.00D,117);
		t5ata2019.put(924.00D,117);
		t5ata2019.put(931.00D,119);
		t5ata2019.put(932.00D,120);
		t5ata2019.put(1281.00D,234);
		t5ata2019.put(1282.00D,234);
		t5ata2019.put(1844.00D,417);
		t5ata2019.put(1845.00D,417);
		t5ata2019.put(1956.00D,453);
		t5ata2019.put(1957.00D,454);
		t5ata2019.put(2119.00D,506);
		t5ata2019.put(2120.00D,507);
		t5ata2019.put(2306.00D,567);
		t5ata2019.put(2307.00D,567);
		t5ata2019.put(2490.00D,635);
		t5ata2019.put(2491.00D,635);
		t5ata2019.put(2652.00D,695);
		t5ata2019.put(2653.00D,695);
		t5ata2019.put(2736.00D,726);
		t5ata2019.put(2737.00D,726);
		t5ata2019.put(2898.00D,786);
		t5ata2019.put(2899.00D,786);
		t5ata2019.put(2913.00D,792);
		t5ata2019.put(2914.00D,792);
		t5ata2019.put(3111.00D,865);
		t5ata2019.put(3461.00D,994);
		
		for (Double g : t5ata2019.keySet()) {
			Integer tt = t5ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale5",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println(	"5. Gross " + g + " tax " + ct);
			} else {
				System.err.println("5. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}
		
		// Scale 6, weekly
		HashMap<Double,Integer> t6ata2019 = new HashMap<Double,Integer>();
		t6ata2019.put(87.00D,0);
		t6ata2019.put(88.00D,0);
		t6ata2019.put(116.00D,0);
		t6ata2019.put(117.00D,0);
		t6ata2019.put(249.00D,0);
		t6ata2019.put(250.00D,0);
		t6ata2019.put(358.00D,0);
		t6ata2019.put(359.00D,0);
		t6ata2019.put(370.00D,2);
		t6ata2019.put(371.00D,2);
		t6ata2019.put(437.00D,15);
		t6ata2019.put(438.00D,15);
		t6ata2019.put(514.00D,30);
		t6ata2019.put(515.00D,30);
		t6ata2019.put(547.00D,36);
		t6ata2019.put(548.00D,36);
		t6ata2019.put(720.00D,69);
		t6ata2019.put(721.00D,69);
		t6ata2019.put(738.00D,72);
		t6ata2019.put(739.00D,72);
		t6ata2019.put(864.00D,104);
		t6ata2019.put(865.00D,104);
		t6ata2019.put(923.00D,126);
		t6ata2019.put(924.00D,126);
		t6ata2019.put(931.00D,129);
		t6ata2019.put(932.00D,129);
		t6ata2019.put(1281.00D,247);
		t6ata2019.put(1282.00D,247);
		t6ata2019.put(1844.00D,435);
		t6ata2019.put(1845.00D,436);
		t6ata2019.put(1956.00D,473);
		t6ata2019.put(1957.00D,473);
		t6ata2019.put(2119.00D,527);
		t6ata2019.put(2120.00D,528);
		t6ata2019.put(2306.00D,590);
		t6ata2019.put(2307.00D,590);
		t6ata2019.put(2490.00D,660);
		t6ata2019.put(2491.00D,660);
		t6ata2019.put(2652.00D,722);
		t6ata2019.put(2653.00D,722);
		t6ata2019.put(2736.00D,753);
		t6ata2019.put(2737.00D,754);
		t6ata2019.put(2898.00D,815);
		t6ata2019.put(2899.00D,815);
		t6ata2019.put(2913.00D,821);
		t6ata2019.put(2914.00D,821);
		t6ata2019.put(3111.00D,896);
		t6ata2019.put(3461.00D,1029);
		

		for (Double g : t6ata2019.keySet()) {
			Integer tt = t6ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale6",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("6. Gross " + g + " tax " + ct);
			} else {
				System.err.println("6. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 2, monthly
		HashMap<Double,Integer> t2mata2019 = new HashMap<Double,Integer>();
		t2mata2019.put(377.00D,   0);
		t2mata2019.put(381.33D,   0);
		t2mata2019.put(502.67D,   0);
		t2mata2019.put(507.00D,   0);
		t2mata2019.put(1079.00D,  0);
		t2mata2019.put(1083.33D,  0);
		t2mata2019.put(1551.33D,  0);
		t2mata2019.put(1555.67D,  0);
		t2mata2019.put(1603.33D,  9);
		t2mata2019.put(1607.67D,  9);
		t2mata2019.put(1893.67D,  65);
		t2mata2019.put(1898.00D,  65);
		t2mata2019.put(2227.33D,  160);
		t2mata2019.put(2231.67D,  160);
		t2mata2019.put(2370.33D,  204);
		t2mata2019.put(2374.67D,  204);
		t2mata2019.put(3120.00D,  360);
		t2mata2019.put(3124.33D,  360);
		t2mata2019.put(3198.00D,  377);
		t2mata2019.put(3202.33D,  377);
		t2mata2019.put(3744.00D,  498);
		t2mata2019.put(3748.33D,  498);
		t2mata2019.put(3999.67D,  585);
		t2mata2019.put(4004.00D,  585);
		t2mata2019.put(4034.33D,  598);
		t2mata2019.put(4038.67D,  598);
		t2mata2019.put(5551.00D,  1127);
		t2mata2019.put(5555.33D,  1127);
		t2mata2019.put(7990.67D,  1967);
		t2mata2019.put(7995.00D,  1967);
		t2mata2019.put(8476.00D,  2132);
		t2mata2019.put(8480.33D,  2136);
		t2mata2019.put(9182.33D,  2379);
		t2mata2019.put(9186.67D,  2379);
		t2mata2019.put(9992.67D,  2656);
		t2mata2019.put(9997.00D,  2661);
		t2mata2019.put(10790.00D, 2968);
		t2mata2019.put(10794.33D, 2968);
		t2mata2019.put(11492.00D, 3241);
		t2mata2019.put(11496.33D, 3241);
		t2mata2019.put(11856.00D, 3384);
		t2mata2019.put(11860.33D, 3384);
		t2mata2019.put(12558.00D, 3657);
		t2mata2019.put(12562.33D, 3657);
		t2mata2019.put(12623.00D, 3683);
		t2mata2019.put(12627.33D, 3683);
		t2mata2019.put(13481.00D, 4017);
		t2mata2019.put(14997.67D, 4611);
		
		// Monthly amounts, many of whose keys end in 33 or 67 cents.
		for (Double g : t2mata2019.keySet()) {
			Integer tt = t2mata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale2",ld,"monthly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println(	"2M. Gross " + g + " tax " + ct);
			} else {
				System.err.println("2M. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		// Scale 2, weekly, with HECS
		HashMap<Double,Integer> t2hecata2019 = new HashMap<Double,Integer>();
		t2hecata2019.put(87.00D,  0);
		t2hecata2019.put(88.00D,  0);
		t2hecata2019.put(116.00D, 0);
		t2hecata2019.put(117.00D, 0);
		t2hecata2019.put(249.00D, 0);
		t2hecata2019.put(250.00D, 0);
		t2hecata2019.put(358.00D, 0);
		t2hecata2019.put(359.00D, 0);
		t2hecata2019.put(370.00D, 2);
		t2hecata2019.put(371.00D, 2);
		t2hecata2019.put(437.00D, 15);
		t2hecata2019.put(438.00D, 15);
		t2hecata2019.put(514.00D, 37);
		t2hecata2019.put(515.00D, 37);
		t2hecata2019.put(545.00D, 46);
		t2hecata2019.put(546.00D, 46);
		t2hecata2019.put(547.00D, 47);
		t2hecata2019.put(548.00D, 47);
		t2hecata2019.put(684.00D, 76);
		t2hecata2019.put(685.00D, 76);
		t2hecata2019.put(720.00D, 83);
		t2hecata2019.put(721.00D, 83);
		t2hecata2019.put(739.00D, 87);
		t2hecata2019.put(740.00D, 87);
		t2hecata2019.put(746.00D, 89);
		t2hecata2019.put(747.00D, 89);
		t2hecata2019.put(812.00D, 103);
		t2hecata2019.put(813.00D, 103);
		t2hecata2019.put(864.00D, 115);
		t2hecata2019.put(865.00D, 115);
		t2hecata2019.put(881.00D, 120);
		t2hecata2019.put(882.00D, 121);
		t2hecata2019.put(895.00D, 125);
		t2hecata2019.put(896.00D, 135);
		t2hecata2019.put(923.00D, 144);
		t2hecata2019.put(924.00D, 145);
		t2hecata2019.put(931.00D, 147);
		t2hecata2019.put(932.00D, 148);
		t2hecata2019.put(955.00D, 156);
		t2hecata2019.put(956.00D, 156);
		t2hecata2019.put(1034.00D, 184);
		t2hecata2019.put(1035.00D, 195);
		t2hecata2019.put(1097.00D, 223);
		t2hecata2019.put(1117.00D, 230);
		t2hecata2019.put(1118.00D, 231);
		t2hecata2019.put(1162.00D, 247);
		t2hecata2019.put(1163.00D, 253);
		t2hecata2019.put(1165.00D, 254);
		t2hecata2019.put(1205.00D, 269);
		t2hecata2019.put(1206.00D, 270);
		t2hecata2019.put(1232.00D, 286);
		t2hecata2019.put(1281.00D, 304);
		t2hecata2019.put(1282.00D, 305);
		t2hecata2019.put(1298.00D, 311);
		t2hecata2019.put(1299.00D, 311);
		t2hecata2019.put(1305.00D, 314);
		t2hecata2019.put(1306.00D, 320);
		t2hecata2019.put(1384.00D, 350);
		t2hecata2019.put(1385.00D, 358);
		t2hecata2019.put(1397.00D, 362);
		t2hecata2019.put(1398.00D, 363);
		t2hecata2019.put(1467.00D, 390);
		t2hecata2019.put(1468.00D, 398);
		t2hecata2019.put(1502.00D, 411);
		t2hecata2019.put(1503.00D, 411);
		t2hecata2019.put(1555.00D, 432);
		t2hecata2019.put(1556.00D, 440);
		t2hecata2019.put(1614.00D, 463);
		t2hecata2019.put(1615.00D, 464);
		t2hecata2019.put(1648.00D, 477);
		t2hecata2019.put(1649.00D, 485);
		t2hecata2019.put(1731.00D, 519);
		t2hecata2019.put(1732.00D, 519);
		t2hecata2019.put(1747.00D, 525);
		t2hecata2019.put(1748.00D, 534);
		t2hecata2019.put(1844.00D, 574);
		t2hecata2019.put(1845.00D, 574);
		t2hecata2019.put(1852.00D, 577);
		t2hecata2019.put(1853.00D, 587);
		t2hecata2019.put(1854.00D, 587);
		t2hecata2019.put(1855.00D, 587);
		t2hecata2019.put(1956.00D, 629);
		t2hecata2019.put(1957.00D, 630);
		t2hecata2019.put(1964.00D, 633);
		t2hecata2019.put(1965.00D, 643);
		t2hecata2019.put(1989.00D, 653);
		t2hecata2019.put(1990.00D, 653);
		t2hecata2019.put(2081.00D, 692);
		t2hecata2019.put(2082.00D, 703);
		t2hecata2019.put(2119.00D, 718);
		t2hecata2019.put(2120.00D, 719);
		t2hecata2019.put(2129.00D, 722);
		t2hecata2019.put(2130.00D, 723);
		t2hecata2019.put(2204.00D, 754);
		t2hecata2019.put(2205.00D, 766);
		t2hecata2019.put(2278.00D, 797);
		t2hecata2019.put(2279.00D, 798);
		t2hecata2019.put(2306.00D, 809);
		t2hecata2019.put(2307.00D, 810);
		t2hecata2019.put(2339.00D, 825);
		t2hecata2019.put(2340.00D, 837);
		t2hecata2019.put(2479.00D, 904);
		t2hecata2019.put(2480.00D, 917);
		t2hecata2019.put(2490.00D, 922);
		t2hecata2019.put(2491.00D, 922);
		t2hecata2019.put(2628.00D, 988);
		t2hecata2019.put(2629.00D, 1002);
		t2hecata2019.put(2652.00D, 1013);
		t2hecata2019.put(2653.00D, 1014);
		t2hecata2019.put(2736.00D, 1055);
		t2hecata2019.put(2737.00D, 1055);
		t2hecata2019.put(2898.00D, 1134);
		t2hecata2019.put(2899.00D, 1134);
		t2hecata2019.put(2913.00D, 1141);
		t2hecata2019.put(2914.00D, 1142);
		
		for (Double g : t2hecata2019.keySet()) {
			Integer tt = t2hecata2019.get(g);
			// The fifth argument "true" switches on the HECS component.
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale2",ld,"weekly","true",null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("2H. Gross " + g + " tax " + ct);
			} else {
				System.err.println("2H. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

	}

	// Adds an SWP PAYG withholding line without a source transaction line
    public void addSWPPAYGWithholdingLine() throws Exception {
    	// Overload without a transaction line.
    	addSWPPAYGWithholdingLine(null);
    }

	/**
	 * Same add pattern as the other categories; the "SWP" income type reaches the lookup but is
	 * ignored, so the first "PAYGW" provision is used.
	 */
	public void addSWPPAYGWithholdingLine(TransactionLine tl) throws Exception {

		if (swpPAYGWithholdingLine == null) {
			swpPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox() ;
			if (tl != null) {
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
			swpPAYGWithholdingLine
					.setSingleChangeListener(new ChangeListener<TransactionLine>() {
						@Override
						public void changed(ObservableValue<? extends TransactionLine> observable,
								TransactionLine oldValue, TransactionLine newValue) {
							if (doupdates) {
								calculateTotals();
							}
						}
					});

			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
			paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);
		} else {
			if (tl != null) {
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			if(!paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);
			}

			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * Unlinks and detaches the SWP line while keeping the object for the next add.
	 */
	public void removeSWPPAYGWithholdingLine() {
		if (swpPAYGWithholdingLine == null) {
			return ;
		}
		
		swpPAYGWithholdingLine.unlinkTransactionLine();
		
		if (paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(swpPAYGWithholdingLine);
		}
	}
}//end PaySlipEditFormController
