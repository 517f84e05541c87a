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
import javafx.collections.ObservableList;
import au.com.zalrotro.trn.Counterparty;
import java.util.Map;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Set;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import java.util.HashSet;
import java.time.Month;
import javafx.util.Pair;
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

/**
 * Edit form for a pay slip transaction. The change listeners registered in initialize recalculate
 * totals as the user edits, and every one of them checks doupdates first.
 */
public class PaySlipEditFormController extends TransactionEditFormController
{
    @FXML
    protected VBox timesheetlinevboxes;

    @FXML
    protected ZalrotroLabelProvisionScaleCombo transactionProvisionScaleCode;

    @FXML
    protected ZalrotroLabelPayFrequencyCombo transactionPayFrequency;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber transactionTaxOffset;

    @FXML
    protected ZalrotroLabelBlankYesNoCombo transactionHECS;

    @FXML
    protected ZalrotroLabelBlankYesNoCombo transactionSFSS;

    @FXML
    protected ZalrotroLabelDate transactionPaySlipStartDate;

    @FXML
    protected ZalrotroLabelDate transactionPaySlipEndDate;

    @FXML
    protected ZalrotroLabelDate transactionPaySlipRosterStartDate;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber transactionPaySlipDaysInRoster;

    @FXML
    protected ZalrotroLabelText transactionPaySlipJobTitle;

    @FXML
    protected ZalrotroLabelText transactionPaySlipAgreement;

    @FXML
    protected ZalrotroLabelSixDecimalPositiveNumber transactionPaySlipNormalRate;

    @FXML
    protected ZalrotroLabelTwoDecimalPositiveNumber transactionPaySlipAnnualSalary;

    @FXML
    protected ZalrotroLabelComboAutocomplete transactionPaySlipSuperFund;

    @FXML
    protected ZalrotroLabelText transactionPaySlipMemberNumber;

    // Totals

    @FXML
    protected ZalrotroLabelLabel payOTE;

    @FXML
    protected ZalrotroLabelLabel mtdOTE;

    @FXML
    protected ZalrotroLabelLabel paySuper;

    @FXML
    protected ZalrotroLabelLabel mtdSuper;

    // PAYG Withholding Line Boxes

    protected PaySlipPAYGWithholdingLineVBox inbPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox lhPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox ftPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineB;
    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineD;
    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineN;
    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineO;
    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineP;
    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineR;
    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineS;
    protected PaySlipPAYGWithholdingLineVBox  etpPAYGWithholdingLineT;

    protected PaySlipPAYGWithholdingLineVBox iaaPAYGWithholdingLine;

    // Super Line Boxes

    protected PaySlipSuperLineVBox paySlipSuperLine;

    // Payee Events

    @FXML
    protected EventItemsVBox payeeeventitemsvbox;


    // STP Income Statement

    @FXML
    protected ZalrotroVBox stpdetails;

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

    @FXML
    protected ZalrotroLabelLabel TelephoneMinimalN;

    @FXML
    protected ZalrotroLabelLabel ElectronicMailAddressT;

    // Payment details

    @FXML
    protected ZalrotroLabelDateLabel StartD;

    @FXML
    protected ZalrotroLabelDateLabel EndD;

    @FXML
    protected ZalrotroLabelNoYesCombo PayrollEventFinalI;

    @FXML
    protected ZalrotroLabelDateLabel EmploymentStartD;

    @FXML
    protected ZalrotroLabelDateLabel EmploymentEndD;

    @FXML
    protected VBox earningsamountsvbox;

    @FXML
    protected ZalrotroVBox etpamountsvbox = null;

    @FXML
    protected ZalrotroVBox allowancecollectionvbox = null;

    @FXML
    protected ZalrotroVBox deductioncollectionvbox = null;

    @FXML
    protected VBox paygwlinevboxes;

    @FXML
    protected VBox superlinevboxes;

    @FXML
    protected VBox leavelinevboxes;

    // Total methods helpers

    protected HashMap<String, Double> paySlipTotals = new HashMap<String, Double>();
    protected HashMap<String, Double> otherAllowancesTotals = new HashMap<String, Double>();

    /**
     * These stay null until they are assigned.
     */
    protected HashMap<String, Double> ytdTotals = null;
    protected HashMap<String, Double> mtdTotals = null;

    protected HashMap<String, Double> otherAllowancesYTDTotals = new HashMap<String, Double>();

    protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<String, ETPValues>();

    protected HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals = new HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues>();
    protected String lumpSumACodeYTD = null;

    protected String whmCountryCode = null;
    protected String feiCountryCode = null;
    protected String iaaCountryCode = null;

    // ETP details

    protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<String, PEE0003EmploymentTerminationPaymentVBox>();
    protected PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;


    /**
     * Amounts are held as Double, so totals are subject to floating-point rounding. Displayed
     * values go through format2dp.
     */
    protected Double paygwTaxableAmount = 0.0;

    protected Double totalAmount = 0.0;
    protected Double ytdOTEAmount = 0.0;
    protected Double mtdOTEAmount = 0.0;
    protected Double paySlipOTEAmount = 0.0;
    protected Double mtdSGCSuperAmount = 0.0;
    protected Double mtdAwardSuperAmount = 0.0;
    protected Double paySlipSGCSuperAmount = 0.0;
    protected Double paySlipAwardSuperAmount = 0.0;
    protected Double ytdSGCSuperAmount = 0.0;
    protected Double ytdAwardSuperAmount = 0.0;

    /**
     * The saved amounts are held apart from the live amounts above, which change with each
     * recalculation.
     */
    protected Double savedYTDOTEAmount = 0.0;
    protected Double savedPaySlipOTEAmount = 0.0;
    protected Double savedYTDSGCSuperAmount= 0.0;
    protected Double savedPaySlipSGCSuperAmount= 0.0;

    /**
     * Always shows two decimals with at least one integer digit. For example, 5 becomes "5.00" and
     * 0.5 becomes "0.50".
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    protected Double paySlipApplyLeaveQuantity = 0.0;

    protected Integer withholdingInt;

    /**
     * When true the figures are calculated automatically. When false the user has overridden them
     * and the lines are editable.
     */
    protected boolean dosupercalc = true;
    protected boolean dotaxcalc = true;

    @FXML
    protected ZalrotroLabelBlankYesCombo overrideTaxCalculation;

    @FXML
    protected ZalrotroLabelBlankYesCombo overrideSuperCalculation;

    /**
     * When false, every listener in this form does nothing. When true, totals are recalculated on
     * each edit.
     */
    protected boolean doupdates = true;
    /**
     * Reset to true each time a transaction is set.
     */
    protected boolean firstcalc = true;

    @FXML
    protected Label grosspaylabel;

    @FXML
    protected Label netpaylabel;

    /**
     * Pattern is a two-digit day, abbreviated month name and four-digit year, using the default
     * locale.
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

    protected ErrorDisplay errorDisplay;

    /**
     * Cleared on every setTransaction call so a counterparty from an earlier transaction is never
     * reused.
     */
    protected Transaction cachedCounterpartyTransaction;

    protected SBRDocumentTFND0004 cachedTFND;

    public void setErrorDisplay(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * A null exception clears the error display. With no display attached, null is ignored and any
     * other exception only has its stack trace printed.
     */
    protected void handleError(Exception e) {
        if (errorDisplay == null ) {
            if (e == null) return; // null means clear error display
            e.printStackTrace();
        } else {
            if (e == null) {
                errorDisplay.displayError(null);
            } else {
                e.printStackTrace();
                errorDisplay.displayError(e.getMessage());
            }
        }

    }

    /**
     * Falls back to standard error when no error display has been attached, so the message is
     * never silently dropped.
     */
    protected void handleError(String message) {
        if (errorDisplay != null) {
            errorDisplay.displayError(message);
        } else {
            System.err.println(message);
        }
    }

    @Override
    public void initialize() {
        // The parent must initialize first so the shared transaction fields and listener hooks
        // exist before these listeners are attached.
        super.initialize();


        // A new start or end date can change the pay frequency, so it is recalculated first. The
        // date is then copied into the read-only STP payment period field.
        transactionPaySlipStartDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue)
            {
                if (doupdates) {
                    calculatePayFrequency();
                    StartD.setZalrotroElementValue(transactionPaySlipStartDate.getZalrotroElementValue());
                }
            }
        });
        transactionPaySlipEndDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue)
            {
                if (doupdates) {
                    calculatePayFrequency();
                    EndD.setZalrotroElementValue(transactionPaySlipEndDate.getZalrotroElementValue());
                }
            }
        });
        // Pay frequency and the provision settings below all feed the tax calculation, so any
        // change to them recalculates totals.
        transactionPayFrequency.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                if (doupdates) {
                    calculateTotals();
                }
            }
        });

        // The provision scale, HECS, SFSS and tax offset fields may be absent from the loaded
        // layout, so listeners are attached only when present. Pay frequency and the override
        // combos are used without a null check.
        if (transactionProvisionScaleCode != null) {
            transactionProvisionScaleCode.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }

        if (transactionHECS != null) {
            transactionHECS.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }

        if (transactionSFSS != null) {
            transactionSFSS.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }

        if (transactionTaxOffset != null) {
            transactionTaxOffset.setSingleChangeListener(new ChangeListener<String>() {
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
        }

        // When the tax calculation is overridden the PAYG withholding lines become editable
        overrideTaxCalculation.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                String value = overrideTaxCalculation.getZalrotroElementValue();
                if (value != null && value.equals("true")) {
                    dotaxcalc = false;
                    // Only children that are ZalrotroAbstractVBox are switched. Any other node in
                    // the container is left as it is.
                    for (Node node : paygwlinevboxes.getChildren()) {
                        if (node instanceof ZalrotroAbstractVBox) {
                            ((ZalrotroAbstractVBox) node).enableZalrotroXBRL();
                        }
                    }
                } else {
                    dotaxcalc = true;
                    for (Node node : paygwlinevboxes.getChildren()) {
                        if (node instanceof ZalrotroAbstractVBox) {
                            ((ZalrotroAbstractVBox) node).disableZalrotroXBRL();
                        }
                    }
                    // Totals are recalculated only when automatic calculation is restored. Turning
                    // the override on keeps whatever the lines currently hold, and the user then
                    // edits them.
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            }
        });

        // When the super calculation is overridden the super line becomes editable
        overrideSuperCalculation.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                String value = overrideSuperCalculation.getZalrotroElementValue();
                // Only the exact string "true" turns the override on, the same rule as the tax
                // override.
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
                    // As with tax, totals are recalculated only when switching back to automatic
                    // calculation.
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            }
        });

        // The super line is created outside FXML injection, so it may still be null here.
        if (paySlipSuperLine != null) {
            paySlipSuperLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue,
                                    TransactionLine newValue) {
                    if (doupdates) {
                        // Edits to the super line only drive a recalculation while the override is
                        // on. With automatic calculation, changes to this line are ignored here.
                        if (!dosupercalc) {
                            calculateTotals();
                        }
                    }
                }
            });
        }

        // A change to the normal rate is handled by its own update method rather than a full
        // totals recalculation.
        if (transactionPaySlipNormalRate != null) {
            transactionPaySlipNormalRate.setSingleChangeListener(new ChangeListener<String>() {
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (doupdates) {
                        updateTransactionPaySlipNormalRate();
                    }
                }
            });
        }
    }

    @Override
    public void fireCounterpartyChangeListener(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
        // Outside listeners are not notified while updates are suspended, for example while a
        // transaction is being loaded.
        if (doupdates) {
            if (counterpartyChangeListener != null) {
                counterpartyChangeListener.changed(observable, oldValue, newValue);
            }
        }
    }

    @Override
    public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        if (doupdates) {
            // Totals are recalculated before the outside listener is called, so it sees figures
            // for the new date.
            calculateTotals();
            if (transactionDateChangeListener != null) {
                transactionDateChangeListener.changed(observable,oldValue,newValue);
            }
        }
    }

    @Override
    public void setCounterpartyList(List<Transaction> counterpartyObservableList) {
        // The parent fills counterpartyIdValues, so the super fund combo must be given the list
        // only after that call. It then offers the same counterparties.
        super.setCounterpartyList(counterpartyObservableList);
        transactionPaySlipSuperFund.setItems(counterpartyIdValues);
    }

    /**
     * Passing false suppresses every recalculation and listener forwarding in this form until it
     * is set back to true.
     */
    public void setDoUpdates(boolean doupdates) {
        this.doupdates = doupdates;
    }

        public void setBusinessMasterFile(BusinessMasterFile businessMasterFile) {
        this.businessMasterFile = businessMasterFile;
    }
    protected BusinessMasterFile businessMasterFile;

    @Override
    public void setTransaction(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
        // Per-transaction state is reset before loading, so nothing computed or cached for the
        // previous transaction carries over.
        firstcalc = true;
        cachedCounterpartyTransaction = null;
        setTransactionElementInner(transaction, batchTransaction, blanklineifnull);
    }

    protected void setTransactionProvisionDetails(TransactionProvisionDetails tpd) {
        // A null argument blanks every provision field instead of leaving the previous
        // transaction's values in place. The super override is not touched by this method in
        // either case.
        if (tpd == null) {
            if (transactionProvisionScaleCode != null) transactionProvisionScaleCode.setZalrotroElementValue(null);
            transactionPayFrequency.setZalrotroElementValue(null);
            if (transactionHECS != null) transactionHECS.setZalrotroElementValue(null);
            if (transactionSFSS != null) transactionSFSS.setZalrotroElementValue(null);
            if (transactionTaxOffset != null) transactionTaxOffset.setZalrotroElementValue(null);
            overrideTaxCalculation.setZalrotroElementValue(null);
        } else {
            if (transactionProvisionScaleCode != null) transactionProvisionScaleCode.setZalrotroElementValue(tpd.getTransactionProvisionScaleCode());
            transactionPayFrequency.setZalrotroElementValue(tpd.getTransactionPayFrequency());
            if (transactionHECS != null) transactionHECS.setZalrotroElementValue(tpd.getTransactionHECS());
            if (transactionSFSS != null) transactionSFSS.setZalrotroElementValue(tpd.getTransactionSFSS());
            if (transactionTaxOffset != null) transactionTaxOffset.setZalrotroElementValue(tpd.getTransactionTaxOffset());
            String v = tpd.getOverrideTaxCalculation();
            overrideTaxCalculation.setZalrotroElementValue(v);
        }
    }

   

   
   
    /**
     * Loads a pay slip into the form, or clears every field and resets all running totals to 0.0
     * when tpsd is null, so no values carry over from a previous slip.
     */
    protected void setTransactionPaySlipDetail(TransactionPaySlipDetail tpsd){
        if(tpsd==null){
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
            // The super line may not be attached yet, so every call on it is guarded.
            if(paySlipSuperLine!=null) paySlipSuperLine.disableZalrotroXBRL();

            mtdOTE.setZalrotroElementValue(null);
            payOTE.setZalrotroElementValue(null);
            mtdSuper.setZalrotroElementValue(null);
            paySuper.setZalrotroElementValue(null);

           
            mtdOTEAmount = 0.0;
            mtdSGCSuperAmount = 0.0;
            mtdAwardSuperAmount = 0.0;
            ytdOTEAmount = 0.0;
            ytdSGCSuperAmount = 0.0;
            ytdAwardSuperAmount = 0.0;
        }else{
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

            
            String value = tpsd.getOverrideSuperCalculation();
            overrideSuperCalculation.setZalrotroElementValue(value);
            // Only the exact string "true" turns the override on; null, blank or any other
            // spelling keeps automatic super calculation and disables the super line.
            if(value!=null && value.equals("true")){
                dosupercalc = false;
                if(paySlipSuperLine!=null) paySlipSuperLine.enableZalrotroXBRL();
                
            }else{
                dosupercalc = true;
                if(paySlipSuperLine!=null) paySlipSuperLine.disableZalrotroXBRL();
            }
            
            // The labels show the stored strings unchanged; the numeric copies used for totals are
            // parsed separately below.
            mtdOTE.setZalrotroElementValue(tpsd.getMtdOTE());
            payOTE.setZalrotroElementValue(tpsd.getPayOTE());
            mtdSuper.setZalrotroElementValue(tpsd.getMtdSuper());
            paySuper.setZalrotroElementValue(tpsd.getPaySuper());

           
            // Each amount is reset before parsing, so a blank, missing or unparseable value leaves
            // 0.0 rather than the previous slip's figure or an exception. For example, "1250.50"
            // gives 1250.5 and "abc" gives 0.0.
            mtdOTEAmount = 0.0;
            String tmp = tpsd.getMtdOTE();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    mtdOTEAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    mtdOTEAmount = 0.0;
                }
            }
           

            // The whole month-to-date super figure goes into the SGC amount; the award amount is
            // always left at 0.0 here.
            mtdSGCSuperAmount = 0.0;
            mtdAwardSuperAmount = 0.0;
            tmp = tpsd.getMtdSuper();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    mtdSGCSuperAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    mtdSGCSuperAmount = 0.0;
                }
            }
           


            ytdOTEAmount = 0.0;
            tmp = tpsd.getYtdOTE();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    ytdOTEAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    ytdOTEAmount = 0.0;
                }
            }
           

            // Year-to-date super is likewise loaded entirely into the SGC amount, with the award
            // amount zeroed.
            ytdSGCSuperAmount = 0.0;
            ytdAwardSuperAmount = 0.0;
            tmp = tpsd.getYtdSuper();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    ytdSGCSuperAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    ytdSGCSuperAmount = 0.0;
                }
            }
            
        }
    }
    protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

    /**
     * Rebuilds the transaction lines of a pay slip: clears the withholding and super sections,
     * sorts each transaction line by its tax classification into the matching withholding,
     * super or earnings section, and then writes the totals into those sections.
     */
    protected void setTransactionLines(Transaction transaction) throws Exception {
        // Clears the individual non-business withholding line first. It is set again at the end
        // only if at least one matching line is found.
        setINBPAYGWithholdingLine(false, null, null,null);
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
        // Both line lists are emptied before rebuilding, so that calling this again for the same
        // or another transaction does not pile up stale rows.
        superlinevboxes.getChildren().clear();


        transactionlinevboxes.getChildren().clear();
        removeSuperSGCLine();
        int count = transaction.getTransactionLineCount();
        TransactionLine paygwTransactionLine = null;
        // Unlike the other totals, this one starts as null rather than zero, so the end of the
        // method can tell "no such line" apart from "lines summing to zero".
        Double paygwAmount = null;
        Double whmPAYGWAmount = (double) 0;
        Double iaaPAYGWAmount = (double) 0;
        Double swpPAYGWAmount = (double) 0;
        Double vaPAYGWAmount = (double) 0;
        Double lhPAYGWAmount = (double) 0;
        Double specPAYGWAmount = (double) 0;
        Double jpdaPAYGWAmount = (double) 0;
        Double frPAYGWAmount = (double) 0;
        Double etpPAYGWAmountB = (double) 0;
        Double etpPAYGWAmountD = (double) 0;
        Double etpPAYGWAmountN = (double) 0;
        Double etpPAYGWAmountO = (double) 0;
        Double etpPAYGWAmountP = (double) 0;
        Double etpPAYGWAmountR = (double) 0;
        Double etpPAYGWAmountS = (double) 0;
        Double etpPAYGWAmountT = (double) 0;
        Double jpdafPAYGWAmount = (double) 0;
        Double ftPAYGWAmount = (double) 0;
        // Holds the sum of provision amounts, not line amounts.
        Double sgcAmount = (double) 0;
        for (int i = 0; i < count; i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            Double amount = tl.getAmountAsDouble();
            // A missing provision amount counts as zero, so the super and fringe-benefit rows
            // below always get a number.
            Double provisionAmount = tl.getProvisionAmountAsDouble();
            if (provisionAmount == null) {
                provisionAmount = (double) 0;
            }
            Provision p = tl.getProvision();
            // Each line's section is decided in order of rising precedence: this default, then the
            // account type, then the provision's closing figures, then its tax classification, and
            // last the line's own stored type.
            String lineType = "earnings"; // time, earnings, leave or a tax classification
            Account a = tl.getAccount();
            if (a != null) {
                String ai = a.getAccountIdentifier();
                if (ai != null && !ai.isEmpty()) {
                    String atype = getAccountPaymentDeductionTypeByAccountIdentifier(ai);
                    if (atype != null && !atype.isEmpty()) {
                        // Only the "time" account type overrides the default. Any other payment or
                        // deduction type leaves the line as earnings.
                        if (atype.equals("time")) {
                            lineType = atype;
                        }
                    }
                }
            }
            if (p != null) {
                String ca = tl.getProvisionClosingAmountString();
                // A closing amount or closing quantity on the provision marks the line as leave. A
                // tax classification below still replaces this.
                if (ca != null && !ca.isEmpty()) {
                    lineType = "leave";
                } else {
                    String cq = tl.getProvisionClosingQuantityString();
                    if (cq != null && !cq.isEmpty()) {
                        lineType = "leave";
                    }
                }
                String pid = p.getProvisionIdentifier();
                // Without a provision identifier the line keeps the type worked out so far and
                // joins no withholding or super section.
                if (pid != null) {
                    String taxPSClassification = null;
                    String incomeType = null;
                    String countryCode = null;
                    Transaction provisionTransaction = getProvisionTransactionById(pid);
                    // If the provision transaction cannot be found, the classification stays null
                    // and the line is treated as untaxed.
                    if (provisionTransaction != null) {
                        taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                        incomeType = provisionTransaction.getProvisionIncomeType();
                        countryCode = provisionTransaction.getProvisionCountryCode();
                    }
                    if (taxPSClassification != null) {
                        // This is a separate if, not the head of the chain below. No value reaches
                        // both, since the chain needs PAYGW with a different income type. A PAYGW
                        // line with an income type that matches no branch (for example "XYZ")
                        // keeps its earlier type and lands in the earnings, time or leave list.
                        if ((taxPSClassification.equals("PAYG_Individual_Non_Business")) ||
                                (taxPSClassification.equals("PAYGW") && (incomeType == null || incomeType.isEmpty() || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP")))) {
                            lineType = taxPSClassification;
                            // All matching lines add into one total. paygwTransactionLine ends up
                            // as the last matching line in transaction order.
                            paygwAmount = addDouble(paygwAmount, amount);
                            paygwTransactionLine = tl;
                        }
                        // The chain is tried for every classified line. Old-style classification
                        // names and the generic PAYGW-plus-income-type form both map to the same
                        // section.
                        if (taxPSClassification.equals("PAYG_Working_Holiday") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("WHM")))) {
                            lineType = taxPSClassification;
                            // The amount is unboxed outside the try, so a line here must carry an
                            // amount. The total is added before the row is built and stays in the
                            // total even if building the row fails.
                            whmPAYGWAmount += amount;
                            try {
                                // Passes "WHM" explicitly, so a PAYG_Working_Holiday line with no
                                // income type gets the same label as a PAYGW/WHM one.
                                addWHMPAYGWithholdingLine(tl, "WHM", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("IAA"))) {
                            lineType = taxPSClassification;
                            iaaPAYGWAmount += amount;
                            try {
                                addIAAPAYGWithholdingLine(tl, incomeType, countryCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("SWP"))) {
                            lineType = taxPSClassification;
                            swpPAYGWAmount += amount;
                            try {
                                addSWPPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Voluntary_Agreement") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("VOL")))) {
                            lineType = taxPSClassification;
                            vaPAYGWAmount += amount;
                            try {
                                addVAPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Labour_Hire") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("LAB")))) {
                            lineType = taxPSClassification;
                            lhPAYGWAmount += amount;
                            try {
                                addLHPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Specified") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("OSP")))) {
                            lineType = taxPSClassification;
                            specPAYGWAmount += amount;
                            try {
                                addSPECPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_JPDA") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("JPD")))) {
                            lineType = taxPSClassification;
                            jpdaPAYGWAmount += amount;
                            try {
                                addJPDAPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Foreign_Resident") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("FEI")))) {
                            lineType = taxPSClassification;
                            frPAYGWAmount += amount;
                            try {
                                // Foreign-resident, foreign-tax and IAA rows also receive the
                                // income type and country code, which the other withholding rows
                                // do not.
                                addFRPAYGWithholdingLine(tl, incomeType, countryCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_B")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountB += amount;
                            try {
                                addETPPAYGWithholdingLineB(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_D")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountD += amount;
                            try {
                                addETPPAYGWithholdingLineD(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_N")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountN += amount;
                            try {
                                addETPPAYGWithholdingLineN(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_O")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountO += amount;
                            try {
                                addETPPAYGWithholdingLineO(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_P")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountP += amount;
                            try {
                                addETPPAYGWithholdingLineP(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_R")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountR += amount;
                            try {
                                addETPPAYGWithholdingLineR(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_S")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountS += amount;
                            try {
                                addETPPAYGWithholdingLineS(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_T")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountT += amount;
                            try {
                                addETPPAYGWithholdingLineT(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_JPDA_Foreign_Withholding") || (taxPSClassification.equals("Foreign_Tax_Withheld") && incomeType != null && incomeType.equals("JPD"))) {
                            lineType = taxPSClassification;
                            jpdafPAYGWAmount += amount;
                            try {
                                addJPDAFPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ((taxPSClassification.equals("Foreign_Tax_Withheld") && incomeType != null && incomeType.equals("FEI")) || (taxPSClassification.equals("Foreign_Tax_Withheld") && (incomeType == null || incomeType.equals("NA")))) {
                            lineType = taxPSClassification;
                            ftPAYGWAmount += amount;
                            try {
                                addFTPAYGWithholdingLine(tl, incomeType, countryCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Superannuation_SGC_Contributions")) {
                            lineType = taxPSClassification;
                            // SGC adds the provision amount rather than the line amount. For
                            // example, provision amounts 45.6 and 12.4 give 58.0.
                            sgcAmount = sgcAmount + provisionAmount;
                            try {
                                addSuperSGCLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Superannuation_Additional_Employer_Contributions")) {
                            lineType = taxPSClassification;
                            try {
                                // Additional, voluntary and award super, and both fringe-benefit
                                // classifications, each get their own row in the additional super
                                // list. Their amounts are not totalled.
                                PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
                                paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
                                String ai = tl.getAccountIdentifier();
                                paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
                                paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
                                // Built by string concatenation of a Double, so 12.5 becomes
                                // "12.5" and a missing amount becomes "0.0", not a two-decimal
                                // figure.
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
            // A type stored on the line itself wins over everything above, but only for the three
            // listed values. A classified withholding line stored as "earnings" is therefore shown
            // both in its withholding section and in the earnings list.
            String tlLineType = tl.getLineType();
            if (tlLineType != null && !tlLineType.isEmpty()) {
                if (tlLineType.equals("earnings")) {
                    lineType = tlLineType;
                } else if (tlLineType.equals("time")) {
                    lineType = tlLineType;
                } else if (tlLineType.equals("leave")) {
                    lineType = tlLineType;
                }
            }
            // Lines whose type is a tax classification match none of these and appear only in the
            // section they were routed to above.
            if (lineType.equals("earnings")) {
                addTransactionLine(tl);
            } else if (lineType.equals("time")) {
                addTimeSheetLine(tl);
            } else if (lineType.equals("leave")) {
                addLeaveLine(tl);
            }
        }
        // Only reached with a non-null total. The row shows the summed amount against the last
        // matching line, such as 300.0 + 150.0 → 450.0.
        if (paygwAmount != null) {
            setINBPAYGWithholdingLine(true, paygwTransactionLine, paygwAmount, null);
        }
        // Each total is written only when its section row exists. A section whose rows all failed
        // to build keeps no total even though the amount was summed. For example, WHM amounts
        // 100.5 and 20.25 write a total of 120.75.
        if(whmPAYGWithholdingLine != null) {
            whmPAYGWithholdingLine.setAmount(formatTwoDp(whmPAYGWAmount));
        }
        if(swpPAYGWithholdingLine != null) {
            swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
        }
        if(vaPAYGWithholdingLine != null) {
            vaPAYGWithholdingLine.setAmount(formatTwoDp(vaPAYGWAmount));
        }
        if(lhPAYGWithholdingLine != null) {
            lhPAYGWithholdingLine.setAmount(formatTwoDp(lhPAYGWAmount));
        }
        if(specPAYGWithholdingLine != null) {
            specPAYGWithholdingLine.setAmount(formatTwoDp(specPAYGWAmount));
        }
        if(jpdaPAYGWithholdingLine != null) {
            jpdaPAYGWithholdingLine.setAmount(formatTwoDp(jpdaPAYGWAmount));
        }
        if(jpdafPAYGWithholdingLine != null) {
            jpdafPAYGWithholdingLine.setAmount(formatTwoDp(jpdafPAYGWAmount));
        }
        if(frPAYGWithholdingLine != null) {
            frPAYGWithholdingLine.setAmount(formatTwoDp(frPAYGWAmount));
        }
        if(etpPAYGWithholdingLineB != null) {
            etpPAYGWithholdingLineB.setAmount(formatTwoDp(etpPAYGWAmountB));
        }
        if(etpPAYGWithholdingLineD != null) {
            etpPAYGWithholdingLineD.setAmount(formatTwoDp(etpPAYGWAmountD));
        }
        if(etpPAYGWithholdingLineN != null) {
            etpPAYGWithholdingLineN.setAmount(formatTwoDp(etpPAYGWAmountN));
        }
        if(etpPAYGWithholdingLineO != null) {
            etpPAYGWithholdingLineO.setAmount(formatTwoDp(etpPAYGWAmountO));
        }
        if(etpPAYGWithholdingLineP != null) {
            etpPAYGWithholdingLineP.setAmount(formatTwoDp(etpPAYGWAmountP));
        }
        if(etpPAYGWithholdingLineR != null) {
            etpPAYGWithholdingLineR.setAmount(formatTwoDp(etpPAYGWAmountR));
        }
        if(etpPAYGWithholdingLineS != null) {
            etpPAYGWithholdingLineS.setAmount(formatTwoDp(etpPAYGWAmountS));
        }
        if(etpPAYGWithholdingLineT != null) {
            etpPAYGWithholdingLineT.setAmount(formatTwoDp(etpPAYGWAmountT));
        }
        if(ftPAYGWithholdingLine != null) {
            ftPAYGWithholdingLine.setAmount(formatTwoDp(ftPAYGWAmount));
        }
        if(iaaPAYGWithholdingLine != null) {
            iaaPAYGWithholdingLine.setAmount(formatTwoDp(iaaPAYGWAmount));
        }
        if(swpPAYGWithholdingLine != null) {
            swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
        }
        // The SGC super row receives the sum of provision amounts gathered in the loop. It shows
        // zero when the row exists but every SGC line had no provision amount.
        if(paySlipSuperLine != null) {
            paySlipSuperLine.setProvisionAmount(formatTwoDp(sgcAmount));
        }
    }

	/**
	 * Shows the transaction's STP payee: the XBRL details, the event items, and one box per
	 * remuneration part appended to earningsamountsvbox. Allowances, deductions and ETPs go to
	 * their own collection boxes. The YTD amounts use whatever savedPaySlipOTEAmount and
	 * savedPaySlipSGCSuperAmount hold at call time. setTransactionElementInner calls this after
	 * the pay slip details and lines are set.
	 */
	protected void setSTPPayee(Transaction transaction) throws Exception {
		PEE0003Payee payee = transaction.getTransactionPayEventEmp();

		// Cleared before loading so that a null payee leaves no details from the previous slip.
		stpdetails.clearZalrotroXBRL();
		if (payee == null) {
			payeeeventitemsvbox.setEventItemsModel(null);
		} else {
			// The payee is serialised into a fresh DOM document, and the details panel is loaded
			// from its root element.
			Document pdoc = dBuilder.newDocument();
			payee.appendToElement(pdoc);
			stpdetails.loadZalrotroXBRL(pdoc, pdoc.getDocumentElement());
			EventItems eventItems = payee.getPEE0003PayeeEventMessage();
			payeeeventitemsvbox.setEventItemsModel(eventItems);

		}//end if

		// Every remuneration part is optional, and a missing part adds no box. Without a payroll
		// period, the StartD and EndD labels keep their earlier values.
		if (payee != null) {
			PEE0003RemunerationPAYGW remuneration = payee.getRemunerationIncomeTaxPayAsYouGoWithholding();
			if (remuneration != null) {
				PEE0003PayrollPeriod pp = remuneration.getPayrollPeriod();
				if (pp != null) {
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

				int ic = remuneration.getEmploymentTerminationPaymentCount();
				for (int i = 0; i < ic; i++) {
					ZalrotroVBox etpvbox = getETPCollectionVBox();
					PEE0003EmploymentTerminationPayment etp = remuneration.getEmploymentTerminationPayment(i);
					if (etp != null) {
						PEE0003EmploymentTerminationPaymentVBox etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
						String amountStr = etp.getSuperannuationTaxFreeComponentA();
						// A blank tax-free or taxable component is shown as 0.00. Tax withheld is
						// passed through without that default.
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
						// Keyed by effective date and type code joined with "_". When two payments
						// share a date and type, the map keeps only the later box, though both are
						// shown. A null date gives a key starting with "null".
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

				PEE0003SuperannuationContribution sc = remuneration.getSuperannuationContribution();
				// The contribution box is added even when the payee has no contribution, so the
				// earnings list always has a super section, empty in that case.
				PEE0003SuperannuationContributionVBox secVBox = new PEE0003SuperannuationContributionVBox();
				// Saved YTD amounts restart at zero for each payee, so a missing contribution or a
				// null OTE or SG value counts as 0. ytdOTEAmount and ytdSGCSuperAmount are only
				// recomputed inside the block below, when a contribution exists.
				savedYTDOTEAmount = 0.0d;
				savedYTDSGCSuperAmount = 0.0d;
				if (sc != null) {
					// Ordinary time earnings amount reported in YTD terms.
					{
						String savedYTDOTEAmountStr = sc.getOrdinaryTimeEarningsA();
						if (savedYTDOTEAmountStr != null) {
							// Only null is skipped here. Any other text must parse as a number, or
							// NumberFormatException leaves the method.
							savedYTDOTEAmount = Double.parseDouble(savedYTDOTEAmountStr);
						}

						// YTD amount without this pay slip's share.
						ytdOTEAmount = savedYTDOTEAmount - savedPaySlipOTEAmount;

						// ytdOTEAmount now holds the YTD figure without this slip. For example, a
						// saved YTD of 5000.00 less this slip's 1200.00 gives 3800.00. The box
						// still shows the saved YTD string as read, null included.
						secVBox.setOrdinaryTimeEarningsA(savedYTDOTEAmountStr);
					}

					{
						String savedYTDSGCSuperAmountStr = sc.getEmployerContributionsSGA();
						if (savedYTDSGCSuperAmountStr != null) {
							savedYTDSGCSuperAmount = Double.parseDouble(savedYTDSGCSuperAmountStr);
						}

						// YTD amount without this pay slip's share.
						ytdSGCSuperAmount = savedYTDSGCSuperAmount - savedPaySlipSGCSuperAmount;

						// The SG super figure is derived the same way: a saved YTD of 800.00 less
						// this slip's 114.00 leaves 686.00. The box shows the saved string
						// unchanged.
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

	protected void setTransactionElementInner(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
		// Blank the total labels first so figures from the previously shown transaction never stay
		// visible while the new one loads.
		mtdOTE.setZalrotroElementValue(null);
		mtdSuper.setZalrotroElementValue(null);
		payOTE.setZalrotroElementValue(null);
		paySuper.setZalrotroElementValue(null);
		
		handleError((String)null);
		
		if (status_message != null)
		{
			String status = null;
			
			if (transaction != null)
				status = transaction.getTransactionStatus();
									
			if (status != null && status.equals("cancelled"))
			{
				status_message.setText("This transaction is cancelled");
				status_message.setVisible(true);
				status_message.setManaged(true);
			}
			else
			{
				status_message.setText(null);
				status_message.setVisible(false);
				status_message.setManaged(false);
			}
		}
		
		// Its box was among the children cleared below, so the reference must not outlive them.
		pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;

		earningsamountsvbox.getChildren().clear();
		transactionlinevboxes.getChildren().clear();
		timesheetlinevboxes.getChildren().clear();
		// Only this container and the bank account one are checked for null. The others are
		// assumed to be injected.
		if (leavelinevboxes != null)
			leavelinevboxes.getChildren().clear();
		
		if (transactionbankaccountvboxes != null)
			transactionbankaccountvboxes.getChildren().clear(); 
		
		clearAllowanceCollectionVBoxChildren();
		clearDeductionCollectionVBoxChildren();
		clearETPCollectionVBoxChildren();
		
		ytdTotals = null;
		
		// Stored only after every container is emptied, so the rebuilt lines belong to this
		// transaction alone.
		this.transaction = transaction;
		
		this.batchTransaction = batchTransaction;
		
		if (transaction == null)
		{
			payeeeventitemsvbox.setEventItemsModel(null);
			PayrollEventFinalI.setZalrotroElementValue("false");
			transactionPayFrequency.setZalrotroElementValue(null);
			transactionPaySlipStartDate.setZalrotroElementValue(null);
			transactionPaySlipEndDate.setZalrotroElementValue(null);
			
			// A new pay slip with no batch is dated today. Inside a batch it takes the batch
			// payment date and period instead.
			if (batchTransaction == null)
				transactionDate.setLocalDate(LocalDate.now());
			else
			{
				transactionDate.setZalrotroElementValue(batchTransaction.getBatchPaymentDate());
				transactionPaySlipStartDate.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
				transactionPaySlipEndDate.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
				
				StartD.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
				EndD.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
				
				// Called only after the period dates have been filled in from the batch.
				calculatePayFrequency();
			}
			
			transactionComment.setZalrotroElementValue(null);
			if (documentNumber != null) documentNumber.setZalrotroElementValue(null);
			
			counterpartyComboBox.setZalrotroElementValue(null);
			
			if (transactionProvisionScaleCode != null)
				transactionProvisionScaleCode.setZalrotroElementValue(null);
			
			if (transactionHECS != null)
				transactionHECS.setZalrotroElementValue(null);
			if (transactionSFSS != null)
				transactionSFSS.setZalrotroElementValue(null);
			
			if (transactionTaxOffset != null)
				transactionTaxOffset.setZalrotroElementValue(null);
			
			overrideTaxCalculation.setZalrotroElementValue(null);
			
			transactionPaySlipJobTitle.setZalrotroElementValue(null);
			transactionPaySlipAgreement.setZalrotroElementValue(null);
			transactionPaySlipNormalRate.setZalrotroElementValue(null);
			transactionPaySlipAnnualSalary.setZalrotroElementValue(null);
				

			transactionPaySlipSuperFund.setZalrotroElementValue(null);
			transactionPaySlipMemberNumber.setZalrotroElementValue(null);
			overrideSuperCalculation.setZalrotroElementValue(null);
			transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
			transactionPaySlipDaysInRoster.setZalrotroElementValue(null);
			
			mtdOTE.setZalrotroElementValue(null);
			payOTE.setZalrotroElementValue(null);
			mtdSuper.setZalrotroElementValue(null);
			paySuper.setZalrotroElementValue(null);
			
			// Accumulators go back to zero only for a new pay slip. A loaded transaction does not
			// reset them here.
			mtdOTEAmount = 0.0;
			mtdSGCSuperAmount = 0.0;
			mtdAwardSuperAmount = 0.0;
			ytdOTEAmount = 0.0;
			ytdSGCSuperAmount = 0.0;
			
			stpdetails.clearZalrotroXBRL();
			
			payeeeventitemsvbox.setEventItemsModel(null);

			superlinevboxes.getChildren().clear();
			// Removes every PAYG withholding line and the SGC super line, so a blank pay slip
			// starts with none.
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
			
			updateCounterpartyDetailsTFNDSTP(null);
			
			// When requested, seeds one empty earnings line so the user has a row to type into.
			if (blanklineifnull)
				addTransactionLine(null);
		}
		else // transaction not null
		{
			String transactionDateString = transaction.getTransactionDate();
			
			transactionDate.setZalrotroElementValue(transactionDateString);
			transactionComment.setZalrotroElementValue(transaction.getTransactionComment());
			if (documentNumber != null) documentNumber.setZalrotroElementValue(transaction.getDocumentNumber());
			
			counterpartyComboBox.setZalrotroElementValue(transaction.getCounterpartyIdentifier());
	
			// Set up provision and payslip
			setTransactionProvisionDetails(transaction.getTransactionProvisionDetails());
			setTransactionPaySlipDetail(transaction.getTransactionPaySlipDetail());
			
			setTransactionLines(transaction);

			setSTPPayee(transaction);
		}
		
		// Runs for both new and loaded transactions. A null transaction is passed through as it
		// is.
		setTransactionBankAccount(transaction);
		
		// Read after the fields are loaded, so it reflects the transaction just set. Any value
		// other than "true", including null or blank, keeps automatic super calculation on and the
		// super line locked.
		String osc = overrideSuperCalculation.getZalrotroElementValue();
		
		if (osc != null && osc.equals("true"))
		{
			this.dosupercalc = false;
			if (paySlipSuperLine != null)
				paySlipSuperLine.enableZalrotroXBRL();
		}
		else
		{
			this.dosupercalc = true;
			if (paySlipSuperLine != null)
				paySlipSuperLine.disableZalrotroXBRL();
		}
		
		// Same rule for tax. Only ZalrotroAbstractVBox children of the withholding container are
		// toggled, and other nodes are skipped.
		String otc = overrideTaxCalculation.getZalrotroElementValue();
		
		if (otc != null && otc.equals("true"))
		{
			this.dotaxcalc = false;
			for (Node node : paygwlinevboxes.getChildren())
			{
				if (node instanceof ZalrotroAbstractVBox)
					((ZalrotroAbstractVBox)node).enableZalrotroXBRL();
			}
		}
		else
		{
			this.dotaxcalc = true;
			for (Node node : paygwlinevboxes.getChildren())
			{
				if (node instanceof ZalrotroAbstractVBox)
					((ZalrotroAbstractVBox)node).disableZalrotroXBRL();
			}
		}

		// The final-event indicator is never left null. It defaults to "false".
		if (PayrollEventFinalI.getZalrotroElementValue() == null)
			PayrollEventFinalI.setZalrotroElementValue("false");

		// Runs last, once the override flags and all lines are in place.
		calculateLabelTotalsOnly();
	}
	
	@Override
	public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception
	{		
		TransactionLineEditAbstractVBox tlv = new PaySlipEarningsLineEditVBox();
		
		// Attached to the container before the lists are set and the line is filled.
		transactionlinevboxes.getChildren().add(tlv);
	
		tlv.setAccountList(accountMap, accountIdValues);
		tlv.setProvisionList(provisionMap, provisionIdValues);
		
		if (transactionLine != null)
		{
			tlv.setTransactionLine(transactionLine);
		}
		
		// Edits to this line recalculate totals only while doupdates is true.
		tlv.setSingleChangeListener(
			new ChangeListener<TransactionLine>() {
				@Override
				public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {				
					if (doupdates)
						calculateTotals();
				}
			}
		);
		
		// A new line picks up the current normal rate. If the rate is unparseable, the error is
		// printed and the line is kept without a rate.
		String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
		
		if (normalRateString != null && ! normalRateString.isEmpty())
		{
			Double d = null;

			try {
				d = Double.parseDouble(normalRateString);
				tlv.setNormalRate(d, false);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		return tlv;
	}
	
	/**
	 * Pushes the normal rate to every existing earnings line. A null or empty rate leaves all
	 * lines unchanged. A parse failure happens before the loop, so no line is updated.
	 */
	public void updateTransactionPaySlipNormalRate()
	{
		String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
		
		if (normalRateString != null && ! normalRateString.isEmpty())
		{
			Double d = null;
			
			try
			{
				d = Double.parseDouble(normalRateString);
				ObservableList<Node> oln = transactionlinevboxes.getChildren();
				
				for (Node n : oln)
				{
					if (n instanceof TransactionLineEditAbstractVBox)
					{
						TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;
						tlv.setNormalRate(d, true);
					}
				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

    /**
     * Each category total is read separately; a null total means that category has no amount.
     * General income must run before labour hire, because labour hire subtracts the withholding
     * charged here.
     */
    public void calculatePAYGWithholding() throws Exception {
        Double total_gross = null;

        // 1 Individual Non-Business
        Double inb_gross = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Gross");
        Double inb_taxable_allowances = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable");
        inb_gross = addDouble(inb_gross, inb_taxable_allowances);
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

        // Deductions and community development payments only count when there is some general
        // income. Otherwise total_gross stays null.
        if (inb_gross != null) {
            total_gross = addDouble(total_gross, inb_gross);
            Double ded_work = getCombinedPaySlipAndOtherTotal(null, "Expense_Workplace_Giving");
            if (ded_work != null) total_gross = addDouble(total_gross, -ded_work);
            Double ded_union = getCombinedPaySlipAndOtherTotal(null, "Expense_Union_Or_Professional_Association_Fee");
            if (ded_union != null) total_gross = addDouble(total_gross, -ded_union);
            Double inb_cdep = getCombinedPaySlipAndOtherTotal(null, "Community_Development_Employment_Project");
            if (inb_cdep != null) total_gross = addDouble(total_gross, inb_cdep);
        }
        // Floors the result at zero. For example, a gross of 100 less workplace giving of 150
        // gives 0, not -50.
        if (total_gross != null) {
            if (total_gross < 0) total_gross = 0d;
        }

        Double ls_a = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_A");
        Double ls_b = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_B");
        Double ls_d = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_D");
        Double ls_e = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_E");
        // Running total of withholding already charged, so that a later step can subtract it.
        Integer alreadyChargedPAYGW = 0;

        Integer tmp = 0;
        // Clears any error left by an earlier run before recalculating.
        handleError((String)null); // clear
        try {
            // If any lump sum is present, the scale calculation is skipped and the general income
            // line shows -999999999.00 instead.
            if (ls_a == null && ls_b == null && ls_d == null && ls_e == null) {
                // Passing 0 rather than null makes a null scale result come back as 0. A null here
                // therefore only means there is no gross or the amount is entered by hand.
                tmp = calculatePAYG_Individual_Non_Business(total_gross, 0);
                if (tmp != null) {
                    // Withholding is stored as a negative amount on the line, while the positive
                    // amount is added to the running total.
                    setINBPAYGWithholdingLine(true, null, -tmp.doubleValue(), null);
                    alreadyChargedPAYGW += tmp;
                } else {
                    // With no general income the line is hidden. With income but no calculated
                    // amount, the line stays visible and its amount is left as is.
                    if (total_gross == null) {
                        setINBPAYGWithholdingLine(false, null, null, null);
                    } else {
                        setINBPAYGWithholdingLine(true, null, null, null);
                    }
                }
            } else {
                setINBPAYGWithholdingLine(true, null, -999999999.00d, null);
            }
        } catch (Exception e) {
            handleError(e);
            tmp = 999999999; // big error value
            // The error value is carried into the labour hire step, which subtracts it from its
            // own scale result.
            alreadyChargedPAYGW = 999999999;
        }

        // 2 Working Holiday Maker
        Double whm_gross = getCombinedPaySlipAndOtherTotal(null, "Working_Holiday_Maker_Gross");
        calculatePAYG_Working_Holiday(whm_gross, null, null, null);

        // 3 Voluntary Agreement
        Double va_gross = getCombinedPaySlipAndOtherTotal(null, "Voluntary_Agreement_Gross");
        calculatePAYG_Voluntary_Agreement(va_gross);

        // 4 L/H
        Double lh_gross = getCombinedPaySlipAndOtherTotal(null, "Labour_Hire_Arrangement_Payment_Gross");
        try {
            if (lh_gross == null) {
                // With no labour hire gross the labour hire line is removed, and the running total
                // is unchanged.
                calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
            } else {
                // Labour hire withholding is worked out on the labour hire gross plus inb_gross,
                // then reduced by what the general income line already withholds. So the labour
                // hire line holds only the extra amount that comes from combining the two. For
                // example, if the scale gives 150 on 1000 of general income and 300 on 1500
                // combined, the labour hire line gets 150. This uses inb_gross as summed, before
                // the deductions and the zero floor.
                if (inb_gross == null) {
                    tmp = calculatePAYG_Labour_Hire(lh_gross, alreadyChargedPAYGW);
                } else {
                    tmp = calculatePAYG_Labour_Hire((lh_gross + inb_gross), alreadyChargedPAYGW);
                }
                // A null result only occurs in manual mode.
                if (tmp != null) {
                    alreadyChargedPAYGW += tmp;
                }
            }
        } catch (Exception e) {
            handleError(e);
            tmp = 999999999; // big error value
            alreadyChargedPAYGW = 999999999;
        }

        // 5 By regulation
        Double spec_gross = getCombinedPaySlipAndOtherTotal(null, "Specified_By_Regulation_Payment_Gross");
        calculatePAYG_Specified(spec_gross);

        // 6 JPDA
        Double jpda_gross = getCombinedPaySlipAndOtherTotal(null, "JPDA_Gross");
        calculatePAYG_JPDA(jpda_gross);
        calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

        // 7 Foreign Resident
        Double fr_gross = getCombinedPaySlipAndOtherTotal(null, "Foreign_Resident_Gross");
        calculatePAYG_Foreign_Resident(fr_gross, null, null);
        calculateForeign_Tax_Withheld(fr_gross, null, null);

        // 8 ETP Summary B
        Double etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_B");
        Double etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_B");
        // Starts at zero so either component alone can be summed. It is passed only when at least
        // one component is present; when both are absent, null is passed instead.
        Double etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_B(null, null);
        } else {
            calculatePAYG_ETP_B(etp_total, null);
        }
        // 9 ETP Summary D
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_D");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_D");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_D(null, null);
        } else {
            calculatePAYG_ETP_D(etp_total, null);
        }
        // 10 ETP Summary N
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_N");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_N");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_N(null, null);
        } else {
            calculatePAYG_ETP_N(etp_total, null);
        }
        // 11 ETP Summary O
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_O");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_O");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_O(null, null);
        } else {
            calculatePAYG_ETP_O(etp_total, null);
        }
        // 12 ETP Summary P
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_P");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_P");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_P(null, null);
        } else {
            calculatePAYG_ETP_P(etp_total, null);
        }
        // 13 ETP Summary R
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_R");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_R");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_R(null, null);
        } else {
            calculatePAYG_ETP_R(etp_total, null);
        }
        // 14 ETP Summary S
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_S");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_S");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_S(null, null);
        } else {
            calculatePAYG_ETP_S(etp_total, null);
        }
        // 15 ETP Summary T
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_T");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_T");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_T(null, null);
        } else {
            calculatePAYG_ETP_T(etp_total, null);
        }
    }

    /**
     * Returns the classification of the first provision with a matching identifier. Returns null
     * if the list is null or nothing matches.
     */
    public String getTaxPSClassificationByProvisionIdentifier(String provisionIdentifier) {
        if (provisionObservableList == null) return null;

        for (Transaction pt: provisionObservableList) {
            String ptProvisionIdentifier = pt.getProvisionIdentifier();
            if (ptProvisionIdentifier != null && ptProvisionIdentifier.equals(provisionIdentifier)) {
                return pt.getProvisionTaxPSClassification();
            }
        }
        return null;
    }

    public String getAccountPaymentDeductionTypeByAccountIdentifier(String accountIdentifier) {
        if (accountObservableList == null) return null;
        // A null or empty identifier returns null without searching.
        if (accountIdentifier == null || accountIdentifier.isEmpty()) return null;

        for (Transaction at: accountObservableList) {
            String atAccountIdentifier = at.getAccountIdentifier();
            if (atAccountIdentifier != null && atAccountIdentifier.equals(accountIdentifier)) {
                return at.getAccountPaymentDeductionType();
            }
        }
        return null;
    }

    /**
     * Only accounts classed as "expense" are considered, and the first match wins.
     */
    public String getExpenseAccountIdentifierByDefaultProvision(String defaultProvisionIdentifier) {
        if (accountObservableList == null) return null;

        for (Transaction at: accountObservableList) {
            String accClass = at.getAccountClassificationReference();
            if (accClass == null) continue;
            if (!accClass.equals("expense")) continue; // expense account type only
            String atDefaultProvisionIdentifier = at.getAccountDefaultProvisionIdentifier();
            if (atDefaultProvisionIdentifier != null && atDefaultProvisionIdentifier.equals(defaultProvisionIdentifier)) {
                return at.getAccountIdentifier();
            }
        }
        return null;
    }

    /**
     * Returns the pair (account identifier, provision identifier). Provisions without an
     * identifier, or without an expense account defaulting to them, are skipped and the search
     * goes on.
     */
    public Pair<String, String> getAccountProvisionByPSClassification(String psClassification) {
        if (provisionObservableList == null) return null;

        for(Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification == null) continue;
            if (ptPSClassification.equals(psClassification)) {
                String provisionIdentifier = pt.getProvisionIdentifier();
                if (provisionIdentifier == null || provisionIdentifier.isEmpty()) continue;

                String accountIdentifier = getExpenseAccountIdentifierByDefaultProvision(provisionIdentifier);
                if (accountIdentifier == null || accountIdentifier.isEmpty()) continue;

                return new Pair<String, String>(accountIdentifier, provisionIdentifier);
            }
        }
        return null;
    }

    /**
     * incomeType and countryCode do not affect the result. The first provision with the
     * classification wins.
     */
    public String getProvisionIdentifierByPSClassification(String psClassification, String incomeType, String countryCode) {
        if (provisionObservableList == null) return null;

        for(Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification == null) continue;
            if (ptPSClassification.equals(psClassification)) {
                return pt.getProvisionIdentifier();
            }
        }
        return null;
    }

    // Use one line to hold all PAYGW for general income
    public void setINBPAYGWithholdingLine(boolean visible, TransactionLine tl, Double amount, String incomeType) throws Exception {
        // Hiding unlinks the line and removes it from the container but keeps the object, so a
        // later call can show it again.
        if (visible == false) {
            if(inbPAYGWithholdingLine == null) return;
            inbPAYGWithholdingLine.unlinkTransactionLine();
            if (paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().remove(inbPAYGWithholdingLine);
            }
            return;
        } else {
            // Created lazily on first show, with its provision choices and a listener for
            // recalculating totals.
            if(inbPAYGWithholdingLine == null) {
                inbPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
                inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
                inbPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                    @Override
                    public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                        if (doupdates) calculateTotals();
                    }
                });

                paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
            } else if (!paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
            }
        }

        // With a transaction line, the display binds to it. A null amount then shows the line's
        // stored amount.
        if (tl != null) {
            inbPAYGWithholdingLine.setTransactionLine(tl);
            inbPAYGWithholdingLine.setProvisionIdentifier(tl.getProvisionIdentifier());
            // Amounts are only written while they are calculated automatically.
            if (dotaxcalc) {
                if (amount == null) {
                    inbPAYGWithholdingLine.setAmount(tl.getAmountString());
                } else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        } else {
            // Without a transaction line, the provision is found by classification, falling back
            // to the PAYGW classification.
            String pi = getProvisionIdentifierByPSClassification("PAYG_Individual_Non_Business", incomeType, null);
            if (pi == null || pi.isEmpty()) {
                pi = getProvisionIdentifierByPSClassification("PAYGW", incomeType, null); // fallback
            }
            inbPAYGWithholdingLine.setProvisionIdentifier(pi);
            if (dotaxcalc) {
                if (amount == null) {
                    inbPAYGWithholdingLine.setAmount(null);
                } else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        }

        // Switched on every call so that a reused line follows the current mode.
        if (dotaxcalc) {
            inbPAYGWithholdingLine.disableZalrotroXBRL();
        } else {
            inbPAYGWithholdingLine.enableZalrotroXBRL();
        }
    }

    /**
     * Returns null when there is no taxable amount or the amount is entered by hand.
     */
    public Integer calculatePAYG_Individual_Non_Business(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {
        if (paygwTaxableAmount == null) return null;
        if (dotaxcalc == false) return null;
        Integer paygwAmount = null;

        if (paygwTaxableAmount != null) {
            try {
                paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
            } catch (Exception e) {
                throw e;
            }
            // When an amount already charged is given, a null scale result counts as 0. The result
            // can be negative.
            if (alreadyChargedPAYGW != null) {
                if (paygwAmount == null) paygwAmount = 0;
                paygwAmount -= alreadyChargedPAYGW;
            }
        }
        return paygwAmount;
    }

    /**
     * A null gross removes the line and returns 0, not null, so the caller's running total is
     * unchanged.
     */
    public Integer calculatePAYG_Labour_Hire(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {
        if (paygwTaxableAmount == null) {
            removeLHPAYGWithholdingLine();
            return 0;
        }
        // The line is added before the mode check, so it is shown even in manual mode, where its
        // amount is left alone.
        addLHPAYGWithholdingLine();
        if (dotaxcalc == false) return null;
        Integer paygwAmount = null;

        if (paygwTaxableAmount != null) {
            try {
                paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
            } catch (Exception e) {
                // Marks the line with the error value before the caller's catch reports the
                // exception.
                lhPAYGWithholdingLine.setAmount("-999999999.00");
                throw e;
            }
            if (alreadyChargedPAYGW != null) {
                paygwAmount -= alreadyChargedPAYGW;
            }
        }

        if (paygwAmount != null) {
            // The line shows the amount as negative, and the positive amount is returned for the
            // running total.
            lhPAYGWithholdingLine.setAmount(formatTwoDp(-paygwAmount.doubleValue()));
            return paygwAmount;
        } else {
            lhPAYGWithholdingLine.setAmount("0.00");
            return 0;
        }
    }

    protected String getHECSValue() {
        return transactionHECS.getZalrotroElementValue();
    }

    protected String getSFSSValue() {
        return transactionSFSS.getZalrotroElementValue();
    }

    protected String getTransactionTaxOffsetValue() {
        return transactionTaxOffset.getZalrotroElementValue();
    }

    /**
     * Reads the scale, pay date, pay frequency, HECS, SFSS and tax offset from the form. The last
     * two arguments are always null here.
     */
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
        String taxScale = this.transactionProvisionScaleCode.getZalrotroElementValue();
        LocalDate payDay = this.transactionDate.getLocalDate();
        String payFrequency = this.transactionPayFrequency.getZalrotroElementValue();

        return calculatePAYGWByScale(paygwTaxableAmount, taxScale, payDay, payFrequency, getHECSValue(), getSFSSValue(), getTransactionTaxOffsetValue(), null, null);
    }
    
    /**
     * Works out withholding for one pay from the weekly coefficient pair returned for the scale
     * and pay day. Returns null when no pair is found. The hecs and sfss flags count only when
     * exactly "true". Every string comparison is case-sensitive.
     */
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount, String taxScale, LocalDate payDay, String payFrequency,
            String hecs, String sfss, String offsetAmountStr, String medicareReductionChildren, String surchargeTier) throws Exception {
        
        // A null frequency is treated as weekly. Any unrecognised frequency also falls through
        // every branch below and is treated as weekly.
        if (payFrequency == null) {
            payFrequency = "weekly";
        }
        // Weekly earnings are cut to whole dollars and 99 cents is added, so 812.45 becomes
        // 812.99. The other frequencies overwrite x with their weekly equivalent. A null amount
        // fails here on unboxing.
        Double x = Math.floor(paygwTaxableAmount) + 0.99;
        
        if (payFrequency.equals("fortnightly")) {
            // The floor is taken before halving, so x can end in .49. For example, 1625.40 becomes
            // 1625 / 2 + 0.99 = 813.49.
            x = Math.floor(paygwTaxableAmount) / 2 + 0.99;
        } else if (payFrequency.equals("monthly")) {
            // When the cents part compares equal to 33, one cent is added before the amount is
            // scaled by 3/13. For example, 4333.33 is taken as 4333.34, and 13000.02/13 floors to
            // 1000, where 12999.99/13 would floor to 999.
            if ((paygwTaxableAmount * 100) % 100 == 33) {
                x = Math.floor((paygwTaxableAmount + 0.01) * 3/13) + 0.99;
            } else {
                x = Math.floor(paygwTaxableAmount * 3/13) + 0.99;
            }
        } else if (payFrequency.equals("quarterly")) {
            // Unlike the other branches, the quarterly amount is divided by 13 weeks before the
            // floor is taken.
            x = Math.floor(paygwTaxableAmount/13) + 0.99;
        }
        
        // The lookup key is the whole-dollar part of x. The coefficients themselves are applied to
        // the full x, including its cents.
        Double[] a_b = this.get_a_b(taxScale, payDay, x.intValue());
        if (a_b != null) {
            Double weeklyWithholding = a_b[0] * x - a_b[1];
            // The HECS and SFSS components use their own coefficient pairs. Each is added only
            // when its pair is found, and a missing pair adds nothing.
            if (hecs != null && hecs.equals("true")) {
                Double[] hecs_a_b = this.get_hecs_a_b(taxScale, payDay, x.intValue());
                if (hecs_a_b != null) {
                    Double hecsAmount = hecs_a_b[0] * x - hecs_a_b[1];
                    weeklyWithholding = weeklyWithholding + hecsAmount;
                }
            }
            if (sfss != null && sfss.equals("true")) {
                Double[] sfss_a_b = this.get_sfss_a_b(taxScale, payDay, x.intValue());
                if (sfss_a_b != null) {
                    Double sfssAmount = sfss_a_b[0] * x - sfss_a_b[1];
                    weeklyWithholding = weeklyWithholding + sfssAmount;
                }
            }
            // The Medicare reduction applies only to scales 2, 6 and 7. "A" counts as 10 children.
            // Text that does not parse, or a negative count, skips the reduction. Zero children
            // still uses the base threshold.
            if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7")) && medicareReductionChildren != null && !medicareReductionChildren.isEmpty()) {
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
                    /* Medicare levy reduction: applies when the weekly income is at or above the
                       lower threshold and below the shade-out point; the family threshold rises
                       with each dependant child. */
        
                    Double weeklyLevyAdjDouble = 0.00;
                    
                    // Worked example with 2 children: 38474 + 2 * 3533 = 45540 a year, 45540 / 52
                    // = 875.77, rounded to 876 a week. The shade-out point is then 876 * 0.1 /
                    // 0.08 = 1095. With 0 children the threshold is 740 and the shade-out point is
                    // 925.
                    int fullYearThreshold = 38474 + 3533 * children;
                    Double weeklyThresholdDouble = fullYearThreshold / 52.0;
                    int weeklyThreshold = (int)Math.round(weeklyThresholdDouble);
                    Double shadeOutPointDouble = weeklyThreshold * 0.1 / 0.08;
                    int shadeOutPoint = (int)Math.floor(shadeOutPointDouble);
                    
                    if (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) {
                        // Below 548 the result is negative when x is under 438.48. Such values are
                        // dropped by the positive check after rounding. At or above the shade-out
                        // point the adjustment stays 0.
                        if (x < 548.00) {
                            weeklyLevyAdjDouble = (x - 438.48) * 0.1;
                        } else if (x < weeklyThreshold) {
                            weeklyLevyAdjDouble = x * 0.02;
                        } else if (x < shadeOutPoint) {
                            weeklyLevyAdjDouble = (weeklyThreshold * 0.02) - ((x - weeklyThreshold) * 0.08);
                        }
                    } else {
                        // Scale 6 uses half the rates of scales 2 and 7, with its own fixed bounds
                        // of 924 and 739.88.
                        if (x < 924.00) {
                            weeklyLevyAdjDouble = (x - 739.88) * 0.05;
                        } else if (x < weeklyThreshold) {
                            weeklyLevyAdjDouble = x * 0.01;
                        } else if (x < shadeOutPoint) {
                            weeklyLevyAdjDouble = (weeklyThreshold * 0.01) - ((x - weeklyThreshold) * 0.04);
                        }
                    }
                    
                    // The reduction is rounded to whole dollars, and it is subtracted only when
                    // that rounded figure is positive.
                    int weeklyLevyAdj = (int)Math.round(weeklyLevyAdjDouble);
                    
                    if (weeklyLevyAdj > 0) {
                        weeklyWithholding = weeklyWithholding - weeklyLevyAdj;
                    }
                }
                    
            }
            // Tiers "1", "2" and "3" add 1%, 1.5% and 2% of x, rounded to whole dollars. Any other
            // value adds nothing. For example, x = 1000.99 at tier 2 adds 15.
            if (surchargeTier != null && !surchargeTier.isEmpty()) {
                if (surchargeTier.equals("1")) {
                    int adj = (int)Math.round(x * 0.01);
                    if (adj > 0) {
                        weeklyWithholding = weeklyWithholding + adj;
                    }
                } else if (surchargeTier.equals("2")) {
                    int adj = (int)Math.round(x * 0.015);
                    if (adj > 0) {
                        weeklyWithholding = weeklyWithholding + adj;
                    }
                } else if (surchargeTier.equals("3")) {
                    int adj = (int)Math.round(x * 0.02);
                    if (adj > 0) {
                        weeklyWithholding = weeklyWithholding + adj;
                    }
                }
            }
            // The weekly figure is rounded first, then scaled back to the pay period. For example,
            // a weekly 150 becomes 300 fortnightly, 650 monthly (150 * 13/3) or 1950 quarterly.
            Integer result = (int)Math.round(weeklyWithholding);
            if (payFrequency.equals("fortnightly")) {
                result = result * 2;
            } else if (payFrequency.equals("monthly")) {
                result = (int)Math.round(result * 13.0/3.0);
            } else if (payFrequency.equals("quarterly")){
                result = (int)Math.round(result * 13.0);
            }
            
            // This offset covers scales 2, 5, 6 and 7, a wider set than the Medicare step. It
            // applies to the per-period result after scaling, not to the weekly figure.
            // Non-numeric text makes parseDouble throw out of this method.
            if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale5") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7")) &&
                    offsetAmountStr != null && !offsetAmountStr.isEmpty()) {
                Double offsetAmount = Double.parseDouble(offsetAmountStr);
                if (offsetAmount != null) {
                    long longOffsetAmount = Math.round(offsetAmount);
                    if (longOffsetAmount > 0) {
                                // The per-period share of the annual offset is 1.9% weekly, 3.8%
                                // fortnightly, 8.3% monthly and 25% quarterly. For example, an
                                // offset of 445 gives 8 weekly (8.455) or 37 monthly (36.935).
                                Long offsetReduction = Math.round(longOffsetAmount * 0.019);
                                if (payFrequency.equals("fortnightly")) {
                                    offsetReduction = Math.round(longOffsetAmount * 0.038);
                                } else if (payFrequency.equals("monthly")) {
                                    offsetReduction = Math.round(longOffsetAmount * 0.083);
                                } else if (payFrequency.equals("quarterly")) {
                                    offsetReduction = Math.round(longOffsetAmount * 0.25);
                                }

                                // Withholding never goes below zero. An offset equal to or larger
                                // than the result gives 0.
                                if (offsetReduction.intValue() < result.intValue()) {
                                    result = result - offsetReduction.intValue();
                                } else {
                                    result = 0;
                                }
                    }
                }
            }
        
            return result;
        } else {
            return null;
        }
        
    }
    
    /**
     * Daily pay is scaled to a five-day week without taking a floor, so 160.50 becomes 803.49. The
     * weekly figure is rounded, divided by 5 and rounded again. None of the HECS, SFSS, Medicare,
     * surcharge or offset adjustments apply here.
     */
    public Integer calculatePAYGWByScaleDaily(Double paygwTaxableAmount, String taxScale, LocalDate payDay) throws Exception {
        Double x = paygwTaxableAmount * 5 + 0.99;
        
        Double[] a_b = this.get_a_b(taxScale, payDay, x.intValue());
        if (a_b != null) {
            Double weeklyWithholding = a_b[0] * x - a_b[1];
            Integer result = (int)Math.round(weeklyWithholding);
            Double withholding = result/5.0;
            return (int)Math.round(withholding);
        } else {
            return null;
        }
        
    }
  
    /**
     * Add PAYG withholding line for Working Holiday Maker
     * @param incomeType used to set default provsion identifier
     * @param countryCode used to set default provsion identifier
     * @throws Exception 
     */
    public void addWHMPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        this.addWHMPAYGWithholdingLine(null, incomeType, countryCode);
    }
    
    /**
     * Add PAYG withholding line for Working Holiday Maker
     * @param tl used to override default transaction line
     * @param incomeType used to set default provsion identifier
     * @param countryCode used to set default provsion identifier
     * @throws Exception 
     */
    public void addWHMPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        // This builds the box directly instead of through preparePAYGWithholdingLine. In this path
        // the transaction line is set before the listener is registered.
        if (whmPAYGWithholdingLine == null) {
            this.whmPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
            if (tl != null) {
                this.whmPAYGWithholdingLine.setTransactionLine(tl);
            }
            this.whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
            this.whmPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                    if (doupdates)
                        calculateTotals();
                }
            });
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
            this.whmPAYGWithholdingLine.setProvisionIdentifier(pi);
            paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.whmPAYGWithholdingLine.setTransactionLine(tl);
            }
            // A JavaFX parent rejects the same node twice, so the box is added only when it is not
            // already shown.
            if (!paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
            // The provision identifier is looked up again on every add, so a changed income type
            // or country code takes effect on a reused box.
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
            this.whmPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    /**
     * The transaction line is unlinked and the box detached, but the field keeps the box. A later
     * add therefore takes the reuse branch.
     */
    public void removeWHMPAYGWithholdingLine() {
        if (this.whmPAYGWithholdingLine == null) {
            return;
        }
        this.whmPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(whmPAYGWithholdingLine);
        
    }
    
    /**
     * Prepare a PAYGWithholding Line 
     * @param provisionIdentifier provision identifier of the line
     * @return PAYGW line
     * @throws Exception 
     */
    public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String provisionIdentifier) throws Exception {
        // The box is only built and configured here. Callers decide where, and whether, it joins
        // the container.
        PaySlipPAYGWithholdingLineVBox paygwLine = new PaySlipPAYGWithholdingLineVBox();
        paygwLine.setProvisionList(provisionMap, provisionIdValues);
        // Any change to the line's transaction line triggers a totals recalculation unless updates
        // are switched off.
        paygwLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                if (doupdates)
                    calculateTotals();
            }
        });
        paygwLine.setProvisionIdentifier(provisionIdentifier);
        return paygwLine;
    }
    
    /**
     * Prepare a PAYGWithholding Line 
     * @param psClassification classification to get provision identifier
     * @param incomeType used to get default provision identifier
     * @param countryCode used to get default provision identifier
     * @return PAYGW line
     * @throws Exception 
     */
    public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String psClassification, String incomeType, String countryCode) throws Exception {
        // The identifier is resolved from the classification, income type and country code. A null
        // income type or country code is passed on unchanged.
        String pi = this.getProvisionIdentifierByPSClassification(psClassification, incomeType, countryCode);
        return preparePAYGWithholdingLine(pi);
    }
    
    /**
     * Add PAYG Voluntary Agreement withholding line
     * @throws Exception 
     */
    public void addVAPAYGWithholdingLine() throws Exception {
        this.addVAPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG Voluntary Agreement withholding line
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addVAPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (vaPAYGWithholdingLine == null) {
            // Voluntary agreement lines take no income type or country code, so the lookup uses
            // nulls.
            this.vaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Voluntary_Agreement", null, null);
            if (tl != null) {
                this.vaPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.vaPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Voluntary_Agreement", null, null);
            this.vaPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeVAPAYGWithholdingLine() {
        if (vaPAYGWithholdingLine == null) {
            return;
        }
        this.vaPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(vaPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG labour hire withholding line
     * @throws Exception 
     */
    public void addLHPAYGWithholdingLine() throws Exception {
        this.addLHPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG labour hire withholding line
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addLHPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (lhPAYGWithholdingLine == null) {
            this.lhPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Labour_Hire", null, null);
            if (tl != null) {
                this.lhPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.lhPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Labour_Hire", null, null);
            this.lhPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeLHPAYGWithholdingLine() {
        if (lhPAYGWithholdingLine == null) {
            return;
        }
        this.lhPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(lhPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG withholding line specified
     * @throws Exception 
     */
    public void addSPECPAYGWithholdingLine() throws Exception {
        this.addSPECPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG withholding line specified
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addSPECPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (specPAYGWithholdingLine == null) {
            this.specPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Specified", null, null);
            if (tl != null) {
                this.specPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.specPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Specified", null, null);
            this.specPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeSPECPAYGWithholdingLine() {
        if (specPAYGWithholdingLine == null) {
            return;
        }
        this.specPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(specPAYGWithholdingLine);
        
    }
    
    
    /**
     * Add PAYG JPDA withholding line
     * @throws Exception 
     */
    public void addJPDAPAYGWithholdingLine() throws Exception {
        this.addJPDAPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG JPDA withholding line
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addJPDAPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (jpdaPAYGWithholdingLine == null) {
            this.jpdaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_JPDA", null, null);
            if (tl != null) {
                this.jpdaPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.jpdaPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_JPDA", null, null);
            this.jpdaPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeJPDAPAYGWithholdingLine() {
        if (jpdaPAYGWithholdingLine == null) {
            return;
        }
        this.jpdaPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(jpdaPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG Foreign Resident withholding line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addFRPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        this.addFRPAYGWithholdingLine(null, incomeType, countryCode);
    }
    
    /**
     * Add PAYG Foreign Resident withholding line
     * @param tl used to override default transaction line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addFRPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        if (frPAYGWithholdingLine == null) {
            this.frPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Foreign_Resident", incomeType, countryCode);
            if (tl != null) {
                this.frPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.frPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Foreign_Resident", incomeType, countryCode);
            this.frPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeFRPAYGWithholdingLine() {
        if (frPAYGWithholdingLine == null) {
            return;
        }
        this.frPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(frPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG IAA withholding line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addIAAPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        this.addIAAPAYGWithholdingLine(null, incomeType, countryCode);
    }
    
    /**
     * Add PAYG IAA withholding line
     * @param tl used to override default transaction line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addIAAPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        if (iaaPAYGWithholdingLine == null) {
            // IAA lines use the general "PAYGW" classification, narrowed by income type and
            // country code.
            this.iaaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYGW", incomeType, countryCode);
            if (tl != null) {
                this.iaaPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.iaaPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYGW", incomeType, countryCode);
            this.iaaPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeIAAPAYGWithholdingLine() {
        if (iaaPAYGWithholdingLine == null) {
            return;
        }
        this.iaaPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(iaaPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG line for ETP 
     * @param tl used to override default transaction line
     * @param provisionIdentifier used instead of the default provision identifier when not null
     * @throws Exception 
     */
    public void addETPPAYGWithholdingLineB(TransactionLine tl, String provisionIdentifier) throws Exception {
        // A non-null provision identifier bypasses the classification lookup, both when the box is
        // first created and when it is reused.
        if (etpPAYGWithholdingLineB == null) {
            if (provisionIdentifier == null) {
                this.etpPAYGWithholdingLineB = preparePAYGWithholdingLine("PAYG_ETP_B", null, null);
            } else {
                this.etpPAYGWithholdingLineB = preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                this.etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
        } else {
            if (tl != null) {
                this.etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB))
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
            // Without an explicit identifier, the default for "PAYG_ETP_B" is looked up again on
            // each reuse.
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_B", null, null);
            }
            this.etpPAYGWithholdingLineB.setProvisionIdentifier(provisionIdentifier);
        }
    }
    
    public void removeETPPAYGWithholdingLineB() {
        if (etpPAYGWithholdingLineB == null) {
            return;
        }
        this.etpPAYGWithholdingLineB.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB))
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineB);
        
    }
    
    /**
     * Add PAYG line for ETP 
     * @param tl used to override default transaction line
     * @param provisionIdentifier used instead of the default provision identifier when not null
     * @throws Exception 
     */
    public void addETPPAYGWithholdingLineD(TransactionLine tl, String provisionIdentifier) throws Exception {
        // This mirrors the B line, using the "PAYG_ETP_D" classification by default.
        if (etpPAYGWithholdingLineD == null) {
            if (provisionIdentifier == null) {
                this.etpPAYGWithholdingLineD = preparePAYGWithholdingLine("PAYG_ETP_D", null, null);
            } else {
                this.etpPAYGWithholdingLineD = preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                this.etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
        } else {
            if (tl != null) {
                this.etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD))
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_D", null, null);
            }
            this.etpPAYGWithholdingLineD.setProvisionIdentifier(provisionIdentifier);
        }
    }
	
	/**
	 * Remove methods detach the transaction line and take the box off the form, but leave the
	 * field set. A second call, or a call before any add, does nothing harmful.
	 */
	public void removeETPPAYGWithholdingLineD() {
		if(etpPAYGWithholdingLineD == null) return;
		etpPAYGWithholdingLineD.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineD);
	}		
	
	/**
	 * On first use, the line is prepared either from the given provision identifier or from its PS
	 * classification when none is given. On later calls, a non-null tl replaces the linked
	 * transaction line and a null tl keeps the old one. The box is re-added only if it is missing,
	 * so it is never shown twice. The provision identifier is also set again, falling back to the
	 * classification when none is given.
	 */
	public void addETPPAYGWithholdingLineN(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineN == null) {
			if(provisionIdentifier == null) {
				// Classification "PAYG_ETP_N" is passed with no income type or country code.
				this.etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine("PAYG_ETP_N", null, null);
			}
			else {
				this.etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineN.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineN.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_N", null, null);
			etpPAYGWithholdingLineN.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		

	public void removeETPPAYGWithholdingLineN() {
		if(etpPAYGWithholdingLineN == null) return;
		etpPAYGWithholdingLineN.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineN);
	}

	public void addETPPAYGWithholdingLineO(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineO == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine("PAYG_ETP_O", null, null);
			}
			else {
				this.etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineO.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineO.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_O", null, null);
			etpPAYGWithholdingLineO.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		
	
	public void removeETPPAYGWithholdingLineO() {
		if(etpPAYGWithholdingLineO == null) return;
		etpPAYGWithholdingLineO.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineO);
	}	
	
	public void addETPPAYGWithholdingLineP(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineP == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine("PAYG_ETP_P", null, null);
			}
			else {
				this.etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineP.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineP.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_P", null, null);
			etpPAYGWithholdingLineP.setProvisionIdentifier(provisionIdentifier);		
		}		
	}
	
	public void removeETPPAYGWithholdingLineP() {
		if(etpPAYGWithholdingLineP == null) return;
		etpPAYGWithholdingLineP.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineP);
	}	
	
	public void addETPPAYGWithholdingLineR(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineR == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine("PAYG_ETP_R", null, null);
			}
			else {
				this.etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineR.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineR.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_R", null, null);
			etpPAYGWithholdingLineR.setProvisionIdentifier(provisionIdentifier);		
		}
	}		

	public void removeETPPAYGWithholdingLineR() {
		if(etpPAYGWithholdingLineR == null) return;
		etpPAYGWithholdingLineR.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineR);
	}

	public void addETPPAYGWithholdingLineS(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineS == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine("PAYG_ETP_S", null, null);
			}
			else { 
				this.etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineS.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
		}
		else { 
			if(tl != null) etpPAYGWithholdingLineS.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_S", null, null);
			etpPAYGWithholdingLineS.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		
	
	public void removeETPPAYGWithholdingLineS() {
		if(etpPAYGWithholdingLineS == null) return;
		etpPAYGWithholdingLineS.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineS);
	}	
	
	public void addETPPAYGWithholdingLineT(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineT == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine("PAYG_ETP_T", null, null);
			}
			else {
				this.etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineT.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineT.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_T", null, null);
			etpPAYGWithholdingLineT.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		
	
	public void removeETPPAYGWithholdingLineT() {
		if(etpPAYGWithholdingLineT == null) return;
		etpPAYGWithholdingLineT.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineT);
	}

	public void addJPDAFPAYGWithholdingLine() throws Exception { this.addJPDAFPAYGWithholdingLine(null); }	
	/**
	 * Unlike the ETP lines, this line always takes its provision identifier from the
	 * classification, both when created and when reused.
	 */
	public void addJPDAFPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if(jpdafPAYGWithholdingLine == null) {
			this.jpdafPAYGWithholdingLine = this.preparePAYGWithholdingLine("PAYG_JPDA_Foreign_Withholding", null, null);
			if(tl != null) this.jpdafPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
		}
		else {
			if(tl != null) this.jpdafPAYGWithholdingLine.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine))
				paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
			String pi = this.getProvisionIdentifierByPSClassification("PAYG_JPDA_Foreign_Withholding", null, null);
			this.jpdafPAYGWithholdingLine.setProvisionIdentifier(pi);
		}		
	}		
	
	public void removeJPDAFPAYGWithholdingLine() {
		if(jpdafPAYGWithholdingLine == null) return;
		jpdafPAYGWithholdingLine.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine))
			paygwlinevboxes.getChildren().remove(jpdafPAYGWithholdingLine);
	}	
	
	public void addFTPAYGWithholdingLine(String incomeType, String countryCode) throws Exception { this.addFTPAYGWithholdingLine(null, incomeType, countryCode); }
	/**
	 * The income type and country code select the provision identifier. On reuse it is looked up
	 * again with the new values, so changing the country updates an existing line.
	 */
	public void addFTPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if(ftPAYGWithholdingLine == null) {
			this.ftPAYGWithholdingLine = this.preparePAYGWithholdingLine("Foreign_Tax_Withheld", incomeType, countryCode);
			if(tl != null) this.ftPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
		}
		else {
			if(tl != null) this.ftPAYGWithholdingLine.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine))
				paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
			String pi = this.getProvisionIdentifierByPSClassification("Foreign_Tax_Withheld", incomeType, countryCode);
			this.ftPAYGWithholdingLine.setProvisionIdentifier(pi);
		}		
	}		
	
	public void removeFTPAYGWithholdingLine() {
		if(ftPAYGWithholdingLine == null) return;
		ftPAYGWithholdingLine.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine))
			paygwlinevboxes.getChildren().remove(ftPAYGWithholdingLine);
	}	
	
	// calculatePAYG_Working_Holiday(paygwTaxableAmount,incomeType,countryCode,paygwCalc)
	// paygwTaxableAmount is a Double (paygw amount will not be calculated until that is an amount)
	// paygwCalc is a Double for the calculated amount;
	// if null, it is calculated from the year to date totals
	public void calculatePAYG_Working_Holiday(Double paygwTaxableAmount, String incomeType, String countryCode, Double paygwCalc) throws Exception {
		// A null taxable amount takes the line off the form, and nothing is calculated.
		if(paygwTaxableAmount == null) {
			this.removeWHMPAYGWithholdingLine();
			return;	// ignore
		}
		// The line is added before the dotaxcalc and paygwCalc checks. That way it appears even
		// when no figure is calculated here.
		this.addWHMPAYGWithholdingLine(incomeType, countryCode);	
		// With tax calculation off, the line is shown but its amount is left as it is.
		if(dotaxcalc == false) return;
		if(paygwCalc == null && paygwTaxableAmount != null) {
			// calc paygw if possible
			Double ytdGross = this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Gross");
			ytdGross = this.addDouble(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Overtime"));
			ytdGross = this.addDouble(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Bonuses_and_Commissions"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Director_Fees"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Salary_Sacrifice_Superannuation"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Salary_Sacrifice_Other"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_U"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_P"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_W"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_A"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_C"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_O"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Car_Taxable"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Meals"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Travel"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Tools"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Tasks"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Qualifications"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
			// If no component has a total, gross counts as zero, so the tax is zero minus whatever
			// has already been withheld.
			if(ytdGross == null) ytdGross = 0.0D;
			// YTD PAYG withheld is taken from the other totals only
			Double ytdTaxExPaySlip = null;
			if(ytdTotals != null) {
				ytdTaxExPaySlip = ytdTotals.get("WHM,PAYGW");
			}
			if(ytdTaxExPaySlip == null) ytdTaxExPaySlip = 0.0D;
			// The pay slip's transaction date picks the rate table. If the date is null, no figure
			// is calculated.
			LocalDate payDay = this.transactionDate.getLocalDate();
			if(payDay != null) {
				// this is when each tax rate changes/changed
				LocalDate date20180701 = LocalDate.parse("2018-07-01");
				LocalDate date20200701 = LocalDate.parse("2020-07-01");
				LocalDate date20240701 = LocalDate.parse("2024-07-01");
				LocalDate date20270701 = LocalDate.parse("2027-07-01"); // i/e FY 26-27
				// Pay dates before 2018-07-01, or on or after 2027-07-01, throw. By this point the
				// withholding line has already been added, so it stays on the form with its
				// previous amount.
				if(payDay.compareTo(date20180701) < 0) {
					throw new Exception("Error, WHM Tax not implemented for " + payDay.format(this.displayDateFormatter));	
				}
				else if (payDay.compareTo(date20200701) < 0) {
					// 	15% 		Up to $37,000
					//	32.5% 		$37,001 – 87,000
					//	37% 			$87,001 – $180,000
					//	45% 			$180,001 and over
					Double ytdTax = (ytdGross * 0.15D);
					if(ytdGross >= 180001.0D) {
						ytdTax = (56075.0D + ((ytdGross - 180000.0D) * 0.45D));
					}
					else if(ytdGross >= 87001.0D) {
						ytdTax = (22775.0D + ((ytdGross - 87000.0D) * 0.37D));
					}
					else if(ytdGross >= 37001.0D) {
						ytdTax = (5550.0D + ((ytdGross - 37000.0D) * 0.325D));
					}
					// the Math.floor() means we round down to the nearest dollar
					paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip);
				}
				else if (payDay.compareTo(date20240701) < 0) {
					// 15% 				Up to $45,000
					// 32.5% 		$45,001 – 120,000
					// 37% 				$120,001 – $180,000
					// 45% 				$180,001 and over	
					Double ytdTax = (ytdGross * 0.15D);
					if(ytdGross >= 180001.0D) {
						ytdTax = (53325.0D + ((ytdGross - 180000.0D) * 0.45D));
					}
					else if(ytdGross >= 120001.0D) {
						ytdTax = (31125.0D + ((ytdGross - 120000.0D) * 0.37D));
					}
					else if(ytdGross >= 45001.0D) {
						ytdTax = (6750.0D + ((ytdGross - 45000.0D) * 0.325D));
					}
					// the Math.floor() means we round down to the nearest dollar
					paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip);					
				}
				else if (payDay.compareTo(date20270701) < 0) {
					//  FY24-25 to FY26-27
					// 15% 				Up to $45,000
					// 30% 		$45,001 to $135,000
					// 37% 		$135,001 to $190,000   
					// 45%  $190,001 and over
					Double ytdTax = (ytdGross * 0.15D);
					// Each base is the tax on everything below the threshold. 45,000 at 15% is
					// 6,750, plus 90,000 at 30% is 33,750, plus 55,000 at 37% is 54,100. For
					// example, a YTD gross of 50,000 gives 6,750 + 5,000 × 0.3 = 8,250; with 8,000
					// already withheld, this slip holds floor(250) = 250 and shows -250.00.
					if(ytdGross >= 190001.0D) {
						ytdTax = (54100.0D + ((ytdGross - 190000.0D) * 0.45D));
					}
					else if(ytdGross >= 135001.0D) {
						ytdTax = (33750D + ((ytdGross - 135000.0D) * 0.37D));
					}
					else if(ytdGross >= 45001.0D) {
						ytdTax = (6750.0D + ((ytdGross - 45000.0D) * 0.3D));
					}
					// the Math.floor() means we round down to the nearest dollar
					paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip);						
				}
				else {
					throw new Exception("Error, WHM Tax not implemented for " + payDay.format(this.displayDateFormatter));
				}
			}
		}
		// The figure is negated before display, so withholding is entered as a negative amount; a
		// passed-in paygwCalc of 120 shows as -120.00. A null figure, which happens when there is
		// no transaction date, shows as 0.00 rather than leaving the previous amount.
		if(paygwCalc != null) {
			paygwCalc = - paygwCalc;
			this.whmPAYGWithholdingLine.setAmount(this.formatTwoDp(paygwCalc));
		}
		else {
			this.whmPAYGWithholdingLine.setAmount("0.00");
		}
	}		

	/**
	 * Every calculate method below follows one pattern: a null taxable amount removes that line,
	 * and any other value makes sure the line is shown.
	 */
	public void calculatePAYG_Voluntary_Agreement(Double paygwTaxableAmount) throws Exception {
		if (paygwTaxableAmount == null) {
			removeVAPAYGWithholdingLine();
		} else {
			addVAPAYGWithholdingLine();
			// Returns only after the line is added, so turning off tax calculation never hides a
			// line.
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				// Withholding is stored as a negative amount on the line.
				paygwCalc = -paygwCalc;
				vaPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
			} else {
				vaPAYGWithholdingLine.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_Specified(Double paygwTaxableAmount) throws Exception {
		if (paygwTaxableAmount == null) {
			removeSPECPAYGWithholdingLine();
		} else {
			addSPECPAYGWithholdingLine();
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				specPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
			} else {
				specPAYGWithholdingLine.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_JPDA(Double paygwTaxableAmount) throws Exception {
		if (paygwTaxableAmount == null) {
			removeJPDAPAYGWithholdingLine();
		} else {
			addJPDAPAYGWithholdingLine();
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				jpdaPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
			} else {
				jpdaPAYGWithholdingLine.setAmount("0.00");
			}
		}
	}
	/**
	 * Income type and country code only go to the line when it is added; they play no part in the
	 * amount.
	 */
	public void calculatePAYG_Foreign_Resident(Double paygwTaxableAmount, String incomeType, String countryCode) throws Exception {
		if (paygwTaxableAmount == null) {
			removeFRPAYGWithholdingLine();
		} else {
			addFRPAYGWithholdingLine(incomeType, countryCode);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				frPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
			} else {
				frPAYGWithholdingLine.setAmount("0.00");
			}
		}
	}
	public void calculateForeign_Tax_Withheld(Double paygwTaxableAmount, String incomeType, String countryCode) throws Exception {
		if (paygwTaxableAmount == null) {
			removeFTPAYGWithholdingLine();
		} else {
			addFTPAYGWithholdingLine(incomeType, countryCode);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				ftPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
			} else {
				ftPAYGWithholdingLine.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_B(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineB();
		} else {
			// The first argument is always null here; only the provision identifier is passed on.
			addETPPAYGWithholdingLineB(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineB.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineB.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_D(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineD();
		} else {
			addETPPAYGWithholdingLineD(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineD.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineD.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_N(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineN();
		} else {
			addETPPAYGWithholdingLineN(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineN.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineN.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_O(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineO();
		} else {
			addETPPAYGWithholdingLineO(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineO.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineO.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_P(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineP();
		} else {
			addETPPAYGWithholdingLineP(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineP.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineP.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_R(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineR();
		} else {
			addETPPAYGWithholdingLineR(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineR.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineR.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_S(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineS();
		} else {
			addETPPAYGWithholdingLineS(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineS.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineS.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_ETP_T(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
		if (paygwTaxableAmount == null) {
			removeETPPAYGWithholdingLineT();
		} else {
			addETPPAYGWithholdingLineT(null, provisionIdentifier);
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				etpPAYGWithholdingLineT.setAmount(formatTwoDp(paygwCalc));
			} else {
				etpPAYGWithholdingLineT.setAmount("0.00");
			}
		}
	}
	public void calculatePAYG_JPDA_Foreign_Withholding(Double paygwTaxableAmount) throws Exception {
		if (paygwTaxableAmount == null) {
			removeJPDAFPAYGWithholdingLine();
		} else {
			addJPDAFPAYGWithholdingLine();
			if (!dotaxcalc) return;
			Double paygwCalc = null;
			if (paygwTaxableAmount != null) paygwCalc = 999999999.00;
			if (paygwCalc != null) {
				paygwCalc = -paygwCalc;
				jpdafPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
			} else {
				jpdafPAYGWithholdingLine.setAmount("0.00");
			}
		}
	}

	public void addSuperSGCLine() throws Exception { addSuperSGCLine(null); }
	public void addSuperSGCLine(TransactionLine tl) throws Exception {
		// Made once and then reused. removeSuperSGCLine only detaches it, so a later call adds the
		// same object back.
		if (paySlipSuperLine == null) {
			paySlipSuperLine = new PaySlipSuperLineVBox();
			paySlipSuperLine.setProvisionList(provisionMap, provisionIdValues);			
			paySlipSuperLine.setAccountList(accountMap, accountIdValues);
			paySlipSuperLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
				@Override
				public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
					if (doupdates) calculateTotals();
				}
			});
			// Index 0 keeps the SGC line above the additional super lines, which are added at the
			// end.
			superlinevboxes.getChildren().add(0, paySlipSuperLine);
		} else if (!superlinevboxes.getChildren().contains(paySlipSuperLine)) {
			superlinevboxes.getChildren().add(0, paySlipSuperLine);
		}
		// An existing transaction line is loaded as it is. Otherwise account and provision come
		// from the Superannuation_SGC_Contributions classification, or are cleared if none is
		// found.
		if (tl != null) {
			paySlipSuperLine.setTransactionLine(tl);
		} else {
			Pair<String, String> ap = getAccountProvisionByPSClassification("Superannuation_SGC_Contributions");
			if (ap != null) {
				// The pair's key is the account identifier and its value is the provision
				// identifier.
				String pi = ap.getValue();
				String ai = ap.getKey();
				paySlipSuperLine.setProvisionIdentifier(pi);
				paySlipSuperLine.setAccountIdentifier(ai);
			} else {
				paySlipSuperLine.setProvisionIdentifier(null);
				paySlipSuperLine.setAccountIdentifier(null);
			}
		}
		// While dosupercalc is on, calculateSuper writes the amount onto this line, so its input
		// is disabled. It is enabled when the amount is read back from it instead.
		if (dosupercalc) { paySlipSuperLine.disableZalrotroXBRL(); } else { paySlipSuperLine.enableZalrotroXBRL(); }
	}
	public void removeSuperSGCLine() {
		if (paySlipSuperLine == null) return;
		// Unlinked before it leaves the box, so the kept object holds no stale line when it is
		// added again.
		paySlipSuperLine.unlinkTransactionLine();
		if (superlinevboxes.getChildren().contains(paySlipSuperLine)) superlinevboxes.getChildren().remove(paySlipSuperLine);
	}

	public PaySlipAdditionalSuperLineVBox addAdditionalSuperLine() throws Exception { return addAdditionalSuperLine(null); }
	public PaySlipAdditionalSuperLineVBox addAdditionalSuperLine(TransactionLine tl) throws Exception {
		PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = new PaySlipAdditionalSuperLineVBox();
		if (tl != null) paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
		paySlipAdditionalSuperLineVBox.setProvisionList(provisionMap, provisionIdValues);
		paySlipAdditionalSuperLineVBox.setAccountList(accountMap, accountIdValues);
		paySlipAdditionalSuperLineVBox.setSingleChangeListener(new ChangeListener<TransactionLine>() {
			@Override
			public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
				if (doupdates) calculateTotals();
			}
		});
		superlinevboxes.getChildren().add(paySlipAdditionalSuperLineVBox);
		return paySlipAdditionalSuperLineVBox;
	}
	@FXML
	public void addAdditionalSuperOrReportableFBLine() {
		// An FXML handler cannot throw checked exceptions, so the failure is only printed.
		try {
			addAdditionalSuperLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paydays on or after this date use the year-to-date QE basis. Earlier ones use month-to-date
	 * OTE.
	 */
	protected LocalDate paydaysuperstart = LocalDate.parse("2026-07-01");

	// Calculate superannuation depending on the payslip date and amount
	// before paydaysuperstart, from the month-to-date OTE, reduced by the super contributed so far that month:
	// a) before 1 July 2021, 9.5% (OTE)
	// b) before 1 July 2022, 10% (OTE), no super if the month's OTE is under 450
	// c) before 1 July 2023, 10.5% (OTE)
	// d) before 1 July 2024, 11% (OTE)
	// e) before 1 July 2025, 11.5% (OTE)
	// f) from 1 July 2025, 12% (OTE)
	// from paydaysuperstart, 12% of the year-to-date QE (capped), reduced by the
	// SGC super contributed so far that financial year
	public void calculateSuper() {
		// instantiates the superannuation amount line to be added to the payslip
		try { addSuperSGCLine(); } catch (Exception e) { e.printStackTrace(); return; }
		// if calculated, for sgc super see definitions above
		if (dosupercalc) {
			LocalDate payday = getTransactionLocalDate();
			// A null payday takes the year-to-date branch.
			if (payday != null && payday.isBefore(paydaysuperstart)) {  // payday is before paydaysuperstart, calculate based on the month-to-date OTE
				// For example, 3000 OTE earlier in the month plus 1000 this pay gives 4000.
				Double totalOTE = mtdOTEAmount+paySlipOTEAmount;
				// if this payday doesn't need to include superannuation
				if (totalOTE < 450 && (payday == null || payday.isBefore(LocalDate.of(2022, 7, 1)))) {
					// reverses the superannuation already calculated this month
					paySlipSGCSuperAmount = -mtdSGCSuperAmount;
				} else {
					if (payday == null || payday.isBefore(LocalDate.of(2021, 7, 1))) {	// a 9.5%, before 1 July 2021
						// Tops the month up to the rate and rounds to cents. For example, 4000 at
						// 11.5% is 460, and with 345 already paid this month the pay gets 115.00.
						paySlipSGCSuperAmount = Math.round(((totalOTE*.095)-mtdSGCSuperAmount)*100)/100.0;
					} else if (payday.isBefore(LocalDate.of(2022, 7, 1))) {	// b 10.0%, before 1 July 2022
						paySlipSGCSuperAmount = Math.round(((totalOTE*.10)-mtdSGCSuperAmount)*100)/100.0;
					} else if (payday.isBefore(LocalDate.of(2023, 7, 1))) {	// c 10.5%, before 1 July 2023
						paySlipSGCSuperAmount = Math.round(((totalOTE*.105)-mtdSGCSuperAmount)*100)/100.0;
					} else if (payday.isBefore(LocalDate.of(2024, 7, 1))) {	// d 11.0%, before 1 July 2024
						paySlipSGCSuperAmount = Math.round(((totalOTE*.11)-mtdSGCSuperAmount)*100)/100.0;
					} else if (payday.isBefore(LocalDate.of(2025, 7, 1))) {	// e 11.5%, before 1 July 2025
						paySlipSGCSuperAmount = Math.round(((totalOTE*.115)-mtdSGCSuperAmount)*100)/100.0;
					} else {	// f 12%, from 1 July 2025
						paySlipSGCSuperAmount = Math.round(((totalOTE*.12)-mtdSGCSuperAmount)*100)/100.0;
					}
				}
			} else {	// calculate based on the year-to-date QE,
						// subtract the SGC super paid this FY (less award super) from the required to be paid
				Double totalOTE = ytdOTEAmount+paySlipOTEAmount;
				System.out.println("Total OTE "+totalOTE+" YTD OTE "+ytdOTEAmount+" PAY OTE "+paySlipOTEAmount+" ytdsgc super amt "+ytdSGCSuperAmount);
				// For example, 300000 is capped to 270830, which gives 32499.60 at 12%.
				if (totalOTE > 270830) totalOTE = 270830.0; // hard coded earnings cap
				// Award super is taken out of the year-to-date SGC before subtracting. For
				// example, 50000 QE gives 6000; with 5000 SGC of which 200 is award, this pay gets
				// 6000 - 4800 = 1200.00.
				paySlipSGCSuperAmount = Math.round(((totalOTE*.12)-(ytdSGCSuperAmount-ytdAwardSuperAmount))*100)/100.0;
			}
			// Small results from -1 up to just under 0.05 become zero, so a few cents of rounding
			// drift is not booked. For example, 0.04 and -0.80 become 0.00, but -1.50 stays.
			if (paySlipSGCSuperAmount < 0.05 && paySlipSGCSuperAmount >= -1) paySlipSGCSuperAmount = 0.00;
			// Negated on the line, matching the sign flip applied when the amount is read back at
			// 386.
			paySlipSuperLine.setProvisionAmount(formatTwoDp(-paySlipSGCSuperAmount));
		} else {	// not calculated, takes the amount entered on the sgc super line
			// Can be null when nothing is entered; the null checks below handle that.
			paySlipSGCSuperAmount = paySlipSuperLine.getProvisionAmount();
			// Zero is not flipped, so it stays 0.0 rather than becoming -0.0.
			if (paySlipSGCSuperAmount != null && paySlipSGCSuperAmount != 0.0) paySlipSGCSuperAmount = -paySlipSGCSuperAmount; // and flip sign
		}
		// shows the super amount for this pay slip
		if (paySlipSGCSuperAmount != null && paySlipSGCSuperAmount != 0.00) {
			paySuper.setZalrotroElementValue(formatTwoDp(paySlipSGCSuperAmount));
		} else {
			paySuper.setZalrotroElementValue("0.00");
		}
		// if this pay-day is before paydaysuperstart
		// displays the OTE and superannuation this month and pay-day
		LocalDate payday = getTransactionLocalDate();
		// Recomputes the payday so the display follows the same rule as the calculation: a null
		// payday shows the QE layout.
		if (payday != null && payday.isBefore(paydaysuperstart)) {
			// this pay-day superannuation displays
			mtdOTE.setVisible(true);
			mtdOTE.setManaged(true);
			mtdSuper.setVisible(true);
			mtdSuper.setManaged(true);
			paySuper.setVisible(true);
			paySuper.setManaged(true);
			payOTE.setZalrotroElementValue("This pay Ordinary Time Earnings (OTE)");
		} else {
			// this pay-day QE super display, the contribution calculation base changes from OTE to QE
			mtdOTE.setVisible(false);
			mtdOTE.setManaged(false);
			mtdSuper.setVisible(false);
			mtdSuper.setManaged(false);
			paySuper.setVisible(false);
			paySuper.setManaged(false);
			payOTE.setZalrotroElementValue("This pay Qualifying Earnings (QE)");
		}
		updateMTDSGCSuperAmount();
	}
	
	// Errors for payslip only
	protected boolean tfnWarning = false;
	
	/**
	 * Refreshes only the gross and net pay labels from the transaction and PAYG withholding lines.
	 * It leaves the fields unchanged, shows no timesheet hours, and skips the withholding, super
	 * and leave calculations.
	 */
	public void calculateLabelTotalsOnly() {
		Double thisPaygwTaxableAmount = Double.valueOf(0.00);
		Double thisTotalAmount = Double.valueOf(0.00);
		Double thisPaySlipOTEAmount = Double.valueOf(0.00);
		// Calculate totals for transaction line boxes
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for(Node n : oln) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount == null) amount = Double.valueOf(0.00);
				if(provisionAmount == null) provisionAmount = Double.valueOf(0.00);
				thisTotalAmount += amount;
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if(grossPSClassification != null && amount != null) {
						// This list includes Other_Taxable, so the taxable figure here matches
						// calculateTotalsNotBlocked.
						if(grossPSClassification.equals("Gross") || grossPSClassification.equals("Individual_Non_Business_Gross") ||
							grossPSClassification.equals("Overtime") || grossPSClassification.equals("Bonuses_and_Commissions") ||
							grossPSClassification.equals("Director_Fees") || grossPSClassification.equals("Paid_Leave_U") || grossPSClassification.equals("Paid_Leave_P") ||
							grossPSClassification.equals("Paid_Leave_W") || grossPSClassification.equals("Paid_Leave_A") || grossPSClassification.equals("Paid_Leave_C") ||
							grossPSClassification.equals("Paid_Leave_O") || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable") ) {
							thisPaygwTaxableAmount += amount;
						}
					}
				}
			}
		}
		// Same label text as the full calculation, but without the timesheet hours part.
		Double taxablePayAndOther = thisTotalAmount;
		Double taxableGross = thisPaygwTaxableAmount;
		grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + 
			formatTwoDp(taxableGross) + ")");
		// Calculate totals for paygw line boxes
		ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
		for(Node n : oln2) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount != null)
					thisTotalAmount += amount;
			}
		}
		Double netPayment = thisTotalAmount;
		netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");
	}
	/**
	 * Guards against re-entry: a call made while a calculation is already running returns at once.
	 * The finally block resets the flag even when the calculation throws.
	 */
	private boolean blockCalcTotalsRecursion = false;
	@Override
	public void calculateTotals() {
		if(blockCalcTotalsRecursion) return;
		blockCalcTotalsRecursion = true;
		try {
			calculateTotalsNotBlocked();
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			blockCalcTotalsRecursion = false;
		}
	}
	protected void calculateTotalsNotBlocked() throws Exception {
		// Counterparty setup runs once, on the first calculation. cachedTFND is cleared after use,
		// so the TFN declaration is applied only once.
		if(firstcalc) {
			if(cachedCounterpartyTransaction != null) {
				updateCounterpartyDetails(cachedCounterpartyTransaction);
				Counterparty c = cachedCounterpartyTransaction.getCounterparty();
				if(cachedTFND != null && c != null) {
					updateCounterpartyDetailsTFNDSTP(cachedTFND);
					updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
				}
				cachedTFND = null;
			} else {
				// With no cached transaction, a counterparty already chosen in the combo box still
				// fires the change listener once, so its details load.
				String ci = counterpartyComboBox.getZalrotroElementValue();
				if(ci != null && !ci.isEmpty())
					fireCounterpartyChangeListener(null, null, null);
			}
			firstcalc = false;
		}
		if(transaction == null) {
			// The warning wording depends on whether the pay slip is new (no transaction yet) or
			// existing.
			if(tfnWarning) handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			
		} else {
			if(tfnWarning) handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
		}
		HashMap<String, Double> thisPaySlipTotals = new HashMap<>();
		HashMap<String, Double> thisOtherAllowancesTotals = new HashMap<>();
		Double thisPaygwTaxableAmount = Double.valueOf(0.00);
		Double thisTotalAmount = Double.valueOf(0.00);
		Double thisPaySlipOTEAmount = Double.valueOf(0.00);
		Double thisPaySlipApplyLeaveQuantity = 0.00;
		
		HashMap<String, Double> takenQuantities = new HashMap<>();
		HashMap<String, Double> takenAmounts = new HashMap<>();
		Double hoursQty = null;
		
		// hoursQty stays null when there are no timesheet line boxes, and then the hours text is
		// dropped from the label.
		if(timesheetlinevboxes != null) {
			ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
			for(Node n : tsoln) {
				if( n instanceof PaySlipTimeSheetLineEditVBox) {
					PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox)n;
					hoursQty = addDouble(hoursQty, tsl.getQuantity());
				}
			}
		}
		
		
		// Calculate totals for transaction line boxes
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for(Node n : oln) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				// A missing amount or provision counts as zero, so a blank line still adds to the
				// totals without failing.
				if(amount == null) amount = Double.valueOf(0.00);
				if(provisionAmount == null) provisionAmount = Double.valueOf(0.00);
				Double quantity = tlv.getQuantity();
				thisTotalAmount += amount;
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if(grossPSClassification != null && amount != null) {
						// Other_Taxable is left out of this list on purpose. The branch below puts
						// it in both the taxable amount and otherAllowancesTotals.
						if(grossPSClassification.equals("Individual_Non_Business_Gross") || grossPSClassification.equals("Gross") ||
								grossPSClassification.equals("Overtime") || grossPSClassification.equals("Bonuses_and_Commissions") ||
								grossPSClassification.equals("Director_Fees") || grossPSClassification.equals("Paid_Leave_U") || grossPSClassification.equals("Paid_Leave_P") ||
								grossPSClassification.equals("Paid_Leave_W") || grossPSClassification.equals("Paid_Leave_A") || grossPSClassification.equals("Paid_Leave_C") ||
								grossPSClassification.equals("Paid_Leave_O") || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND")) {
							thisPaygwTaxableAmount += amount;
						} else if(grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
							Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
							if(allAmount == null) allAmount = 0.00;
							allAmount += amount;
							thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
						} else if(grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
							thisPaygwTaxableAmount += amount;
							Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
							if(allAmount == null) allAmount = 0.00;
							allAmount += amount;
							thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
						}
						// Every gross classification is totalled here, whether or not it matched a
						// branch above.
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if(total == null)
							total = 0.00;
						total += amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						// Tax classifications hold withheld provisions, so they are subtracted and
						// their totals go negative.
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
					
					// Leave taken is summed per leave category and passed on to calculateLeave.
					String cat = provisionTransaction.getProvisionLeaveCategory();
					if(cat != null && !cat.isEmpty()) {
						if(quantity != null) {
							Double total = takenQuantities.get(cat);
							if(total == null)
								total = quantity;
							else
								total += quantity;
							takenQuantities.put(cat, total);
						}
						if(provisionAmount != null) {
							Double total = takenAmounts.get(cat);
							if(total == null)
								total = provisionAmount;
							else
								total += provisionAmount;
							takenAmounts.put(cat, total);
						}
					}
				}
				// Super OTE
				Transaction accountTransaction =  tlv.getAccountTransaction();
				if(accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					// The apply-super flag is stored as text, and only the exact string "true"
					// turns it on.
					if(superApplies != null && superApplies.equals("true")) {
						thisPaySlipOTEAmount += amount;
					}
					// Leave quantity
					if(quantity != null) {
						String leaveApplies = accountTransaction.getAccountApplyLeave();
						if(leaveApplies != null && leaveApplies.equals("true")) {
							thisPaySlipApplyLeaveQuantity += quantity;
						}
					}
				}
			}
		}
		
		Double taxablePayAndOther = thisTotalAmount;
		Double taxableGross = thisPaygwTaxableAmount;
		if(hoursQty != null) {
			String hoursStr = null;
			// Decimal hours are shown as h:mm, with minutes truncated. The sign is taken off first
			// so the truncation works on a positive value: -1.5 gives "-1:30", and 2.125 gives
			// "2:07" after zero padding.
			if(hoursQty < 0.00d) {
				hoursQty = -hoursQty;
				int hours = hoursQty.intValue();
				Double minutesD = (hoursQty * 60) - (hours * 60);
				int minutes = minutesD.intValue();
				hoursStr = "-" + hours + ":" + minutes;
				if(minutes < 10) {
					hoursStr = "-" + hours + ":0" + minutes;
				}
			} else {
				int hours = hoursQty.intValue();
				Double minutesD = (hoursQty * 60) - (hours * 60);
				int minutes = minutesD.intValue();
				hoursStr = hours + ":" + minutes;
				if(minutes < 10) {
					hoursStr = hours + ":0" + minutes;
				}
			}
			grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + 
				formatTwoDp(taxableGross) + ", timesheet hours: " + hoursStr + ")");
		} else {
			grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + 
				formatTwoDp(taxableGross) + ")");
		}
		// The fields are published before calculatePAYGWithholding, so anything reading them
		// during that call sees this pass's totals rather than the previous pass's.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancesTotals = thisOtherAllowancesTotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
		calculatePAYGWithholding();
		
		// Calculate totals for paygw line boxes
		ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
		for(Node n : oln2) {
			if( n instanceof TransactionLineEditAbstractVBox) {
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
					if(grossPSClassification != null && amount != null) {
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if(total == null)
							total = 0.00;
						total += amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
				}
				// Super OTE
				Transaction accountTransaction =  tlv.getAccountTransaction();
				if(accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					if(superApplies != null && superApplies.equals("true")) {
						thisPaySlipOTEAmount += amount;
					}
					// Leave quantity
					String leaveApplies = accountTransaction.getAccountApplyLeave();
					if(leaveApplies != null && leaveApplies.equals("true")) {
						thisPaySlipApplyLeaveQuantity += quantity;
					}
				}
			}
		}
		// Net pay covers only the transaction and PAYG withholding lines. thisTotalAmount keeps
		// growing with the super and leave lines, so totalAmount ends up larger than the net pay
		// shown.
		Double netPayment = thisTotalAmount;
		netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");
		
		if(transactionbankaccountvboxes != null) {
			try {
				calculateTransactionBankAccount(netPayment);
			} catch(Exception e) {
				e.printStackTrace();
				// If the bank account split fails, its boxes are cleared so they show no stale
				// split.
				transactionbankaccountvboxes.getChildren().clear();
			}
		}
		// Published again so the super calculation below sees totals that include the PAYG
		// withholding lines.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancesTotals = thisOtherAllowancesTotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
		// Super lines take two passes. This first pass subtracts only the
		// Superannuation_Award_Contributions provision amounts, so paySlipAwardSuperAmount is
		// ready before calculateSuper runs.
		ObservableList<Node> oln3 = superlinevboxes.getChildren();
		for(Node n : oln3) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double provisionAmount = tlv.getProvisionAmount();
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null && taxPSClassification.equals("Superannuation_Award_Contributions")) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
				}
			}
		}
		// Stays null when no line carries Superannuation_Award_Contributions. Provisions are
		// subtracted, so a 95.00 contribution gives -95.00.
		paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");
		calculateSuper();
		// This second pass runs after calculateSuper and adds the super line amounts. It skips
		// Superannuation_Award_Contributions because the first pass already subtracted them, and
		// repeating it would count them twice.
		for(Node n : oln3) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount != null)
					thisTotalAmount += amount;
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if(grossPSClassification != null && amount != null) {
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if(total == null)
							total = 0.00;
						total += amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null && !taxPSClassification.equals("Superannuation_Award_Contributions")) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
				}
			}
		}
		calculateLeave(takenQuantities, takenAmounts);
		if(leavelinevboxes != null) {
			ObservableList<Node> oln4 = leavelinevboxes.getChildren();
			for(Node n : oln4) {
				if( n instanceof TransactionLineEditAbstractVBox) {
					TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
					Double amount = tlv.getAmount();
					Double provisionAmount = tlv.getProvisionAmount();
					if(amount != null)
						thisTotalAmount += amount;
					Transaction provisionTransaction = tlv.getProvisionTransaction();
					provisionTransaction = getProvisionTransaction(provisionTransaction);
					if(provisionTransaction != null) {
						String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
						if(grossPSClassification != null && amount != null) {
							Double total = thisPaySlipTotals.get(grossPSClassification);
							if(total == null)
								total = 0.00;
							total += amount;
							thisPaySlipTotals.put(grossPSClassification, total);
						}
						String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
						if(taxPSClassification != null && provisionAmount != null) {
							Double total = thisPaySlipTotals.get(taxPSClassification);
							if(total == null)
								total = 0.00;
							total -= provisionAmount;
							thisPaySlipTotals.put(taxPSClassification, total);
						}
					}
				}
			}
		}
		// OTE counts only transaction and PAYG withholding lines whose account applies super.
		// Super and leave lines never add to it.
		payOTE.setZalrotroElementValue(format2dp.format(thisPaySlipOTEAmount));
		// paySlipOTEAmount and paySlipApplyLeaveQuantity are not reassigned here. They keep the
		// values published before the super pass.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancesTotals = thisOtherAllowancesTotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		// The MTD and YTD updates run last, after every field holds this pass's final totals.
		updateMTDOTEAmount();
		updateYTDTotals();
	}
	/**
	 * Does nothing here; subclasses supply the leave calculation from the taken quantities and
	 * amounts per category.
	 */
	protected void calculateLeave(HashMap<String, Double> takenQuantities, HashMap<String, Double> takenAmounts) throws Exception {
	}
	/**
	 * A null operand counts as absent rather than zero, and two nulls return null.
	 */
	protected Double getDoubleTotal(Double number1, Double number2) {
		if(number1 == null)
			return number2;
		if(number2 == null)
			return number1;
		return number1 + number2;
	}
	/**
	 * Adds the pay slip total for the field to the matching total in otherTotals. It returns null
	 * only when both are missing, and returns the pay slip total alone when otherTotals is null.
	 */
	protected Double getCombinedPaySlipAndOtherTotal(HashMap<String, Double> otherTotals, String field) {
		Double total = paySlipTotals.get(field);
		if(otherTotals == null)
			return total;
		if(total == null) {
			return otherTotals.get(field);
		} else {
			Double otherTotal = otherTotals.get(field);
			if(otherTotal == null)
				return total;
			return total + otherTotal;
		}
	}
	public void updateYTDOTEAmount(Double ytdOTEAmount) {
		this.ytdOTEAmount = ytdOTEAmount;
	}
	/**
	 * Passing false stores the value without recalculating, for callers that update later
	 * themselves.
	 */
	public void updateMTDOTEAmount(Double mtdOTEAmount, boolean doupdate) {
		this.mtdOTEAmount = mtdOTEAmount;
		if(doupdate)
			updateMTDOTEAmount();
	}

	/**
	 * Both amounts must be non-null, since unboxing a null Double throws NullPointerException.
	 */
	public void updateMTDOTEAmount() {
		Double total = mtdOTEAmount + paySlipOTEAmount;
		mtdOTE.setZalrotroElementValue(format2dp.format(total));
	}

	public void updateMTDSGCSuperAmount(Double mtdSGCSuperAmount, Double mtdAwardSuperAmount, boolean doupdate) {
		this.mtdSGCSuperAmount = mtdSGCSuperAmount;
		this.mtdAwardSuperAmount = mtdAwardSuperAmount;
		
		if (doupdate==true) {
			updateMTDSGCSuperAmount();
		}
	}

	/**
	 * Only the SGC amounts are summed; the award amount is stored but not shown. If either amount
	 * is null the other is shown alone, and if both are null "0.00" is shown.
	 */
	public void updateMTDSGCSuperAmount() {
		if (paySlipSGCSuperAmount==null&&mtdSGCSuperAmount==null) {
			mtdSuper.setZalrotroElementValue("0.00");
			return;
		}
		
		if (paySlipSGCSuperAmount==null) {
			mtdSuper.setZalrotroElementValue(format2dp.format(mtdSGCSuperAmount));
			return;
		}
		
		if (mtdSGCSuperAmount==null) {
			mtdSuper.setZalrotroElementValue(format2dp.format(paySlipSGCSuperAmount));
			return;
		}
		
		Double total = mtdSGCSuperAmount + paySlipSGCSuperAmount;
		mtdSuper.setZalrotroElementValue(format2dp.format(total));
	}

	/**
	 * Only stores the values; nothing on screen is refreshed.
	 */
	public void updateYTDSGCSuperAmount(Double ytdSGCSuperAmount, Double ytdAwardSuperAmount) {
		this.ytdSGCSuperAmount = ytdSGCSuperAmount;
		this.ytdAwardSuperAmount = ytdAwardSuperAmount;
	}
	
	/**
	 * Null passes through as null. 3.456 becomes "3.46" and 1234.5 becomes "1234.50", with no
	 * grouping separator.
	 */
	protected String formatTwoDp(Double amount) {
		if (amount==null) {
			return null;
		}
		return format2dp.format(amount);
	}
	
	/**
	 * Stores every argument, including nulls. With doupdate false, the display is not refreshed
	 * until updateYTDTotals() runs.
	 */
	public void updateYTDTotals(HashMap<String, Double> ytdTotals, HashMap<String, Double> otherAllowanceTotals, HashMap<String, ETPValues> etpValuesList, HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals, String lumpSumACode, String whmCountryCode, boolean doupdate) throws Exception {
		this.ytdTotals = ytdTotals;
		this.otherAllowancesYTDTotals = otherAllowanceTotals;
		this.etpYTDValuesList = etpValuesList;
		this.ytdLumpSumETotals = ytdLumpSumETotals;
		this.lumpSumACodeYTD = lumpSumACode;
		this.whmCountryCode = whmCountryCode;
		
		if (doupdate==true) {
			updateYTDTotals();
		}
	}
	
	protected void etpUpdateYTDTotalsHelper(String transactionDateStr, String etp_code) throws Exception {
		// A box is built only when no YTD ETP entry exists under the key date + "_" + code (for
		// example "D_R" for date "D" and code "R"). An empty or null YTD map counts as having no
		// entry.
		if (etpYTDValuesList==null||etpYTDValuesList.size()==0 || etpYTDValuesList.keySet().contains(transactionDateStr + "_" + etp_code)==false) {
			
			Double etp_tf = this.getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_" + etp_code);
			Double etp_taxed = this.getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_" + etp_code);
			Double etp_tax = this.getCombinedPaySlipAndOtherTotal(null, "PAYG_ETP_" + etp_code);
			
			// Skip codes whose tax-free, taxable and tax figures are all null or zero, so no empty
			// ETP rows are shown.
			if ((etp_tf!=null&&etp_tf!=0)||(etp_taxed!=null&&etp_taxed!=0)||(etp_tax!=null&&etp_tax!=0)) {
	
				PEE0003EmploymentTerminationPaymentVBox etpVBox = null;

				// Boxes are cached per key, so a repeated call refreshes the same box in place
				// instead of creating a second one.
				etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(transactionDateStr + "_" + etp_code);
				if (etpVBox==null) {
					etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
					pee0003EmploymentTerminationPaymentVBoxList.put(transactionDateStr + "_" + etp_code, etpVBox);
				}

				String amountStr = formatTwoDp(etp_tf);
				if (amountStr==null||amountStr.isEmpty()) {
					amountStr = "0.00";
				}
				etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
				
				amountStr = formatTwoDp(etp_taxed);
				if (amountStr==null||amountStr.isEmpty()) {
					amountStr = "0.00";
				}
				etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
				
				// Unlike the two components above, tax withheld is not defaulted and may be passed
				// as null.
				etpVBox.setTaxWithheldA(formatTwoDp(etp_tax));
				
				etpVBox.setPaymentRecordPaymentEffectiveD(transactionDateStr);
				
				etpVBox.setTypeC(etp_code);


				
				ZalrotroVBox theetpamountsvbox = getETPCollectionVBox();
				// JavaFX rejects a node added twice to the same children list, so add only when it
				// is absent.
				if (theetpamountsvbox.getChildren().contains(etpVBox)==false) {
					theetpamountsvbox.getChildren().add(etpVBox);
				}
			}
			
		}
	}
	
	
	/**
	 * Built on first use and re-attached to earningsamountsvbox if it was removed, so callers
	 * always get an attached box. earningsamountsvbox must already be injected.
	 */
	public ZalrotroVBox getETPCollectionVBox() throws Exception {
		
		if (etpamountsvbox==null) {
			etpamountsvbox = new ZalrotroVBox();
			etpamountsvbox.setZalrotroElementName("EmploymentTerminationPaymentCollection");
			etpamountsvbox.setZalrotroElementDescription("EmploymentTerminationPaymentCollection");
			etpamountsvbox.setZalrotroElementNamespace("http://www.zalrotro.com.au/");	
			earningsamountsvbox.getChildren().add(etpamountsvbox);
		} else {
			if (earningsamountsvbox.getChildren().contains(etpamountsvbox)==false) {
				earningsamountsvbox.getChildren().add(etpamountsvbox);
			}
		}
		return etpamountsvbox;
	}

	/**
	 * Empties the box but leaves it attached. Does nothing if the box was never built.
	 */
	public void clearETPCollectionVBoxChildren() {
		if (etpamountsvbox==null) {
			return;
		}
		etpamountsvbox.getChildren().clear();
	}

	public ZalrotroVBox getAllowanceCollectionVBox() throws Exception {
		
		if (allowancecollectionvbox==null) {
			allowancecollectionvbox = new ZalrotroVBox();
			allowancecollectionvbox.setZalrotroElementName("AllowanceCollection");
			allowancecollectionvbox.setZalrotroElementDescription("AllowanceCollection");
			allowancecollectionvbox.setZalrotroElementNamespace("http://www.zalrotro.com.au/");	
			earningsamountsvbox.getChildren().add(allowancecollectionvbox);
		} else {
			if (earningsamountsvbox.getChildren().contains(allowancecollectionvbox)==false) {
				earningsamountsvbox.getChildren().add(allowancecollectionvbox);
			}
		}
		return allowancecollectionvbox;
	}
	
	public void clearAllowanceCollectionVBoxChildren() {
		if (allowancecollectionvbox==null) {
			return;
		}
		allowancecollectionvbox.getChildren().clear();
	}

	public ZalrotroVBox getDeductionCollectionVBox() throws Exception {
		
		if (deductioncollectionvbox==null) {
			deductioncollectionvbox = new ZalrotroVBox();
			deductioncollectionvbox.setZalrotroElementName("DeductionCollection");
			deductioncollectionvbox.setZalrotroElementDescription("DeductionCollection");
			deductioncollectionvbox.setZalrotroElementNamespace("http://www.zalrotro.com.au/");	
			earningsamountsvbox.getChildren().add(deductioncollectionvbox);
		} else {
			if (earningsamountsvbox.getChildren().contains(deductioncollectionvbox)==false) {
				earningsamountsvbox.getChildren().add(deductioncollectionvbox);
			}
		}
		return deductioncollectionvbox;
	}
	
	public void clearDeductionCollectionVBoxChildren() {
		if (deductioncollectionvbox==null) {
			return;
		}
		deductioncollectionvbox.getChildren().clear();
	}

    /**
     * Rebuilds every summary box. The clears at the start stop repeated calls from adding the
     * boxes again.
     */
    public void updateYTDTotals() throws Exception {
        earningsamountsvbox.getChildren().clear();
        clearAllowanceCollectionVBoxChildren();
        clearDeductionCollectionVBoxChildren();
        clearETPCollectionVBoxChildren();
        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());
        // Individual non-business payments
        Double inb_gross=getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Gross");
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Gross"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Overtime"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Bonuses_and_Commissions"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Director_Fees"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Salary_Sacrifice_Superannuation"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Salary_Sacrifice_Other"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_U"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_P"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_W"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_A"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_C"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_O"));

        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Meals"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Travel"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Tools"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Tasks"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Qualifications"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));

        Double inb_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Individual_Non_Business");
        inb_tax=addDouble(inb_tax, getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYGW"));

        Double inb_cdep=getCombinedPaySlipAndOtherTotal(ytdTotals,"Community_Development_Employment_Project");
        Double inb_efor=getCombinedPaySlipAndOtherTotal(ytdTotals,"Exempt_Foreign_Employment_Income");
        // The null check must come before the zero comparison, because comparing a Double to 0.0
        // unboxes it and a null would throw. A group is shown only if at least one of its amounts
        // is non-null and non-zero.
        if ((inb_gross!=null&&inb_gross!=0.0)||(inb_tax!=null&&inb_tax!=0.0)||
                (inb_cdep!=null&&inb_cdep!=0.0)||(inb_efor!=null&&inb_efor!=0.0)) {
            PEE0003IndividualNonBusinessVBox inbVBox = new PEE0003IndividualNonBusinessVBox();
            inbVBox.setGrossA(formatTwoDp(inb_gross));
            inbVBox.setCommunityDevelopmentEmploymentProjectA(formatTwoDp(inb_cdep));
            inbVBox.setTaxWithheldA(formatTwoDp(inb_tax));
            inbVBox.setExemptForeignEmploymentIncomeA(formatTwoDp(inb_efor));
            earningsamountsvbox.getChildren().add(inbVBox);
        }
        // Voluntary agreement payments
        Double volagree=getCombinedPaySlipAndOtherTotal(ytdTotals,"Voluntary_Agreement_Gross");
        Double va_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Voluntary_Agreement");
        if ((volagree!=null&&volagree!=0.0)||(va_tax!=null&&va_tax!=0.0)) {
            PEE0003VoluntaryAgreementVBox vaVBox = new PEE0003VoluntaryAgreementVBox();
            vaVBox.setGrossA(formatTwoDp(volagree));
            vaVBox.setTaxWithheldA(formatTwoDp(va_tax));
            earningsamountsvbox.getChildren().add(vaVBox);
        }
        // Labour hire arrangement payments
        Double lh=getCombinedPaySlipAndOtherTotal(ytdTotals,"Labour_Hire_Arrangement_Payment_Gross");
        Double lh_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Labour_Hire");
        if ((lh!=null&&lh!=0.0)||(lh_tax!=null&&lh_tax!=0.0)) {
            PEE0003LabourHireArrangementPaymentVBox lhVBox = new PEE0003LabourHireArrangementPaymentVBox();
            lhVBox.setGrossA(formatTwoDp(lh));
            lhVBox.setTaxWithheldA(formatTwoDp(lh_tax));
            earningsamountsvbox.getChildren().add(lhVBox);
        }
        // Payments specified by regulation
        Double sp=getCombinedPaySlipAndOtherTotal(ytdTotals,"Specified_By_Regulation_Payment_Gross");
        Double sp_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Specified");
        if ((sp!=null&&sp!=0.0)||(sp_tax!=null&&sp_tax!=0.0)) {
            PEE0003SpecifiedByRegulationPaymentVBox spVBox = new PEE0003SpecifiedByRegulationPaymentVBox();
            spVBox.setGrossA(formatTwoDp(sp));
            spVBox.setTaxWithheldA(formatTwoDp(sp_tax));
            earningsamountsvbox.getChildren().add(spVBox);
        }
        //Joint Petroleum Development areas
        Double jpda=getCombinedPaySlipAndOtherTotal(ytdTotals,"JPDA_Gross");
        Double jpda_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_JPDA");
        Double jpda_fort=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_JPDA_Foreign_Withholding");
        if ((jpda!=null&&jpda!=0.0)||(jpda_tax!=null&&jpda_tax!=0.0)) {
            PEE0003JointPetroleumDevelopmentAreaPaymentVBox jpdaVBox = new PEE0003JointPetroleumDevelopmentAreaPaymentVBox();
            jpdaVBox.setA(formatTwoDp(jpda));
            jpdaVBox.setForeignWithholdingA(formatTwoDp(jpda_fort));
            jpdaVBox.setTaxWithheldA(formatTwoDp(jpda_tax));
            earningsamountsvbox.getChildren().add(jpdaVBox);
        }
        //Working Holiday Maker
        Double wh=getCombinedPaySlipAndOtherTotal(ytdTotals,"Working_Holiday_Maker_Gross");
        Double wh_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Working_Holiday");
        if ((wh!=null&&wh!=0.0)||(wh_tax!=null&&wh_tax!=0.0)) {
            PEE0003WorkingHolidayMakerVBox whVBox = new PEE0003WorkingHolidayMakerVBox();
            whVBox.setGrossA(formatTwoDp(wh));
            whVBox.setTaxWithheldA(formatTwoDp(wh_tax));
            earningsamountsvbox.getChildren().add(whVBox);
        }
        // Payments to foreign residents
        Double fr=getCombinedPaySlipAndOtherTotal(ytdTotals,"Foreign_Resident_Gross");
        Double fr_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Foreign_Resident");
        Double fr_off=getCombinedPaySlipAndOtherTotal(ytdTotals,"Foreign_Tax_Withheld");
        if ((fr!=null&&fr!=0.0)||(fr_off!=null&&fr_off!=0.0)||(fr_tax!=null&&fr_tax!=0.0)) {
            PEE0003PaymentToForeignResidentVBox frVBox = new PEE0003PaymentToForeignResidentVBox();
            frVBox.setGrossA(formatTwoDp(fr));
            frVBox.setForeignWithholdingA(formatTwoDp(fr_off));
            frVBox.setTaxWithheldA(formatTwoDp(fr_tax));
            earningsamountsvbox.getChildren().add(frVBox);
        }
        // The ISO form is compared as text with each ETP date, so the ETP dates must be in the
        // same yyyy-MM-dd form to match.
        LocalDate ld=getTransactionLocalDate();
        String transactionDateStr=null;
        if(ld!=null) {
            transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        // Each stored ETP gets a box if any of its tax-free, taxable or withheld amounts is
        // non-zero.
        if(etpYTDValuesList!=null && etpYTDValuesList.size()>0) {
            for(String etpKeyValue:etpYTDValuesList.keySet()) {
                ETPValues etpT=etpYTDValuesList.get(etpKeyValue);
                Double etp_tf = etpT.getSuperannuation_Employment_Termination_Tax_Free_Component();
                Double etp_taxed = etpT.getSuperannuation_Employment_Termination_Taxable_Component();
                Double etp_tax = etpT.getPAYG_ETP();
                String etp_code = etpT.getCode();
                String etpDateString = etpT.getDate();
                if ((etp_tf != null && etp_tf != 0.0) || (etp_taxed != null && etp_taxed != 0.0) || (etp_tax != null && etp_tax != 0.0)) {
                    // This pay slip's ETP amounts are added only when the ETP falls on this
                    // transaction's date. Otherwise the year-to-date figures are shown alone.
                    if (transactionDateStr!=null && transactionDateStr.equals(etpDateString)) {
                        // Same date as this transaction - add this pay slip's ETP amounts to the YTD amounts.
                        Double this_etp_tf=getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Tax_Free_Component_"+etp_code);
                        Double this_etp_taxed=getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Taxable_Component_"+etp_code);
                        Double this_etp_tax=getCombinedPaySlipAndOtherTotal(null,"PAYG_ETP_"+etp_code);
                        Double total_etp_tf=getDoubleTotal(etp_tf,this_etp_tf);
                        Double total_etp_taxed=getDoubleTotal(etp_taxed,this_etp_taxed);
                        Double total_etp_tax=getDoubleTotal(etp_tax,this_etp_tax);
                        if ((total_etp_tf != null && total_etp_tf != 0.0) || (total_etp_taxed != null && total_etp_taxed != 0.0) || (total_etp_tax != null && total_etp_tax != 0.0)) {
                            PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
                            if(etpVBox==null) {
                                etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
                                pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
                            }
                            String amountStr=formatTwoDp(total_etp_tf);
                            // Blank component amounts are shown as "0.00". The tax withheld amount
                            // is not defaulted and may stay blank.
                            if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                            etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
                            amountStr=formatTwoDp(total_etp_taxed);
                            if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                            etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
                            etpVBox.setTaxWithheldA(formatTwoDp(total_etp_tax));
                            etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
                            etpVBox.setTypeC(etp_code);
                            ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
                            if (etpCollectionVBox == null) {
                                // The method stops with an exception, not a silent skip, when
                                // there is no collection to show the ETP in.
                                throw new Exception("Error, unable to create ETP collection vbox.");
                            }
                            // Only add the box once.
                            if(!etpCollectionVBox.getChildren().contains(etpVBox)) {
                                etpCollectionVBox.getChildren().add(etpVBox);
                            }
                        }
                    } else {
                        PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
                        if(etpVBox==null) {
                            etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
                            pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
                        }
                        String amountStr=formatTwoDp(etp_tf);
                        if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                        etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
                        amountStr=formatTwoDp(etp_taxed);
                        if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                        etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
                        etpVBox.setTaxWithheldA(formatTwoDp(etp_tax));
                        etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
                        etpVBox.setTypeC(etp_code);
                        ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
                        if (etpCollectionVBox == null) {
                            throw new Exception("Error, unable to create ETP collection vbox.");
                        }
                        if(!etpCollectionVBox.getChildren().contains(etpVBox)) {
                            etpCollectionVBox.getChildren().add(etpVBox);
                        }
                    }
                }
            }
        }
        // The codes are handled in this fixed order with the transaction date, after the stored
        // ETP values have been placed.
        etpUpdateYTDTotalsHelper(transactionDateStr, "B");
        etpUpdateYTDTotalsHelper(transactionDateStr, "D");
        etpUpdateYTDTotalsHelper(transactionDateStr, "N");
        etpUpdateYTDTotalsHelper(transactionDateStr, "O");
        etpUpdateYTDTotalsHelper(transactionDateStr, "P");
        etpUpdateYTDTotalsHelper(transactionDateStr, "R");
        etpUpdateYTDTotalsHelper(transactionDateStr, "S");
        etpUpdateYTDTotalsHelper(transactionDateStr, "T");

        Double ls_a=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_A");
        Double ls_b=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_B");
        Double ls_d=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_D");
        Double ls_e=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_E");
        if ((ls_a!=null&&ls_a!=0.0)||(ls_b!=null&&ls_b!=0.0)||(ls_d!=null&&ls_d!=0.0)||(ls_e!=null&&ls_e!=0.0)) {
            // The existing box is reused, not replaced, so a code already on it is kept.
            if(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox==null) {
                pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = new PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox();
            }
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAA(formatTwoDp(ls_a));
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumBA(formatTwoDp(ls_b));
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumDA(formatTwoDp(ls_d));
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumEA(formatTwoDp(ls_e));
            String tmp=pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.getLumpSumAC();
            // The year-to-date code fills the lump sum A code only when the box has none, so it
            // never overwrites a code already set.
            if((tmp==null||tmp.isEmpty())&&lumpSumACodeYTD!=null&&!lumpSumACodeYTD.isEmpty()) {
                pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAC(lumpSumACodeYTD);
            }
            earningsamountsvbox.getChildren().add(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox);
        }

        // Car shows the non-taxable and taxable car totals together. The taxable part is also
        // counted in the gross total above.
        Double all_gross_Car = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Car"),
                getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        if (all_gross_Car!=null&&all_gross_Car!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Car));
            allVBox.setTypeC("Car");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Transport = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Transport");
        if (all_gross_Transport!=null&&all_gross_Transport!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Transport));
            allVBox.setTypeC("Transport");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        // Laundry combines its two totals the same way as Car.
        Double all_gross_Laundry = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Laundry"),
                getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        if (all_gross_Laundry!=null&&all_gross_Laundry!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Laundry));
            allVBox.setTypeC("Laundry");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Meals = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Meals");
        if (all_gross_Meals!=null&&all_gross_Meals!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Meals));
            allVBox.setTypeC("Meals");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Travel = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Travel");
        if (all_gross_Travel!=null&&all_gross_Travel!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Travel));
            allVBox.setTypeC("Travel");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Other = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other");
        Double all_gross_Other_Taxable = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable");
        all_gross_Other = addDouble(all_gross_Other,all_gross_Other_Taxable);
        if (all_gross_Other!=null) {// Has a value
            // Each year-to-date other allowance gets this pay slip's amount for the same
            // description added. For example, a year-to-date Uniform of 100.0 plus a pay slip
            // Uniform of 20.0 shows 120.00.
            if(otherAllowancesYTDTotals!=null) {
                for (Map.Entry<String, Double> entry : otherAllowancesYTDTotals.entrySet()) {
                    Double total = entry.getValue();
                    if(total!=null) {
                        PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                        String key = entry.getKey();
                        if (otherAllowancesTotals != null && key != null) {
                            Double paySlipAmount = otherAllowancesTotals.get(key);
                            if (paySlipAmount != null) {
                                // Both amounts are non-null here, so the unboxed sum cannot throw.
                                total = total + paySlipAmount;
                            }// Else no payslip amount to add
                        }// Else no payslip amount to add or empty key
                        allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(total));
                        allVBox.setTypeC("Other");
                        allVBox.setOtherAllowanceTypeDe(key);
                        ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                        allcollection.getChildren().add(allVBox);
                    }
                }
            }
            // Add any new ones that only exist on the payslip dialog
            if(otherAllowancesTotals!=null) {
                // Descriptions with no year-to-date entry are shown with the pay slip amount
                // alone. With a pay slip Phone of 15.0 and no year-to-date Phone, one box shows
                // 15.00. A description found in both maps is shown only once, from the loop above.
                for (Map.Entry<String, Double> entry : otherAllowancesTotals.entrySet()) {
                    String key=entry.getKey();
                    Double ytdAmount=null;
                    if(otherAllowancesYTDTotals!=null&&key!=null) {
                        ytdAmount = otherAllowancesYTDTotals.get(key);
                    }
                    Double paySlipAmount = entry.getValue();
                    if(ytdAmount==null&& paySlipAmount !=null) {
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

        // Individual non business employment deductions
        // Workplace giving
        Double ded_work = getCombinedPaySlipAndOtherTotal(ytdTotals,"Expense_Workplace_Giving");
        // Deductions are stored as negative amounts, for example -50.0, which is shown as 50.00.
        if (ded_work!=null&&ded_work!=0.0) { // Has a value
            PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            dedVBox.setTypeC("Workplace Giving");
            // Invert amount so it's a positive deduction amount.
            dedVBox.setA(formatTwoDp(-ded_work));
            ZalrotroVBox dedcollection = getDeductionCollectionVBox();
            dedcollection.getChildren().add(dedVBox);
        }

        // Union and association fees
        Double ded_union = getCombinedPaySlipAndOtherTotal(ytdTotals,"Expense_Union_Or_Professional_Association_Fee");
        if (ded_union!=null&&ded_union!=0.0) { // Has a value
            PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            dedVBox.setTypeC("Fees");
            // Invert amount so it's a positive deduction amount.
            dedVBox.setA(formatTwoDp(-ded_union));
            ZalrotroVBox dedcollection = getDeductionCollectionVBox();
            dedcollection.getChildren().add(dedVBox);
        }

        // Superannuation Contributions
        Double repsup=getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Additional_Employer_Contributions");
        Double emervolsup=getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Voluntary_Employer_Contributions");
        repsup=addDouble(repsup,emervolsup);
        // This box is always added, even when every superannuation amount is zero or empty.
        PEE0003SuperannuationContributionVBox secVBox = new PEE0003SuperannuationContributionVBox();
        // Ordinary time earnings: YTD amount plus this pay slip's amount
        secVBox.setOrdinaryTimeEarningsA(format2dp.format(ytdOTEAmount + paySlipOTEAmount));
        Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_SGC_Contributions");
        Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Award_Contributions");
        sgcsup = addDouble(sgcsup,awardsup);
        // With no SGC or award amount the field is left empty rather than shown as "0.00".
        if(sgcsup==null) {
            secVBox.setEmployerContributionsSGA(null);
        } else {
            secVBox.setEmployerContributionsSGA(format2dp.format(sgcsup));
        }
        secVBox.setEmployerReportableA(formatTwoDp(repsup));
        earningsamountsvbox.getChildren().add(secVBox);

        // Reportable fringe benefits amount
        Double rfb = getCombinedPaySlipAndOtherTotal(ytdTotals,"Fringe_Benefits_Reportable");
        Double rfb_exempt = getCombinedPaySlipAndOtherTotal(ytdTotals,"Fringe_Benefits_Reportable_Exempt");
        if(( rfb != null &&  rfb != 0.0) || ( rfb_exempt != null && rfb_exempt != 0.0)) {
            PEE0003IncomeFringeBenefitsReportableVBox rfbVBox = new PEE0003IncomeFringeBenefitsReportableVBox();
            rfbVBox.setTaxableIncomeFringeBenefitsReportableA(formatTwoDp(rfb));
            rfbVBox.setExemptIncomeFringeBenefitsReportableA(formatTwoDp(rfb_exempt));
            earningsamountsvbox.getChildren().add(rfbVBox);
        }

        // Later refreshes rebuild the boxes without calling calculateTotals again.
        if (firstcalc) {
            firstcalc=false;
            calculateTotals();
        }
    }
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="public functions">
	public void addLeaveLine( TransactionLine transactionLine ) throws Exception {
	}

	/**
	 * When adding a timesheetline ensure the date goes up: a new empty line
	 * defaults to the day after the latest existing line.
	 *
	 * @param transactionLine to add
	 * @throws Exception if an error occurs
	 */
	public void addTimeSheetLine( TransactionLine transactionLine ) throws Exception {

		PaySlipTimeSheetLineEditVBox tlv = new PaySlipTimeSheetLineEditVBox();
		tlv.setAccountList( accountMap, accountIdValues );
		tlv.setProvisionList( provisionMap, provisionIdValues );
		if ( transactionLine == null ) {
			LocalDateTime startDateTime = null, endDateTime = null;
			LocalDate startDate = null;
			LocalTime startTime = null;
			Double quantity = null;
			String accountId = null;

			// force new entry to have the next day as the defaults
			for ( Node n : timesheetlinevboxes.getChildren() ) {
				// Picks the line with the latest start date. Lines without a start date are
				// ignored, and on equal dates the first line found is kept because isAfter is
				// strict.
				if ( n instanceof PaySlipTimeSheetLineEditVBox tsl && tsl.getStartDate() != null && ( startDate == null || ( tsl.getStartDate() != null && tsl.getStartDate().isAfter( startDate ) ) ) ) {
					{
						startDateTime = tsl.getStartDateTime();
						startDate = tsl.getStartDate();
						startTime = tsl.getStartTime();
						endDateTime = tsl.getEndDateTime();

						quantity = tsl.getQuantity();
						accountId = tsl.getAccountIdentifier();
					}
				}
			}

			// With no dated line to copy from, the new line is left blank. Otherwise the start
			// moves forward one day, and the end moves only when the copied line had one.
			if ( startDateTime != null ) {
				startDateTime = startDateTime.plusDays( 1 );
				if ( endDateTime != null )
					endDateTime = endDateTime.plusDays( 1 );

				tlv.setStartEndDateTime( startDateTime, endDateTime );
				// A failure copying the quantity or account is printed and swallowed, so the new
				// line is still added with whatever was set.
				try {
					tlv.setQuantity( quantity );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				if ( accountId != null )
					try {
						tlv.setAccountIdentifier( accountId );
					} catch ( Exception e ) {
						e.printStackTrace();
					}
			}
		} else {
			tlv.setTransactionLine( transactionLine );
		}
		timesheetlinevboxes.getChildren().add( tlv );
		tlv.setSingleChangeListener( new ChangeListener<TransactionLine>() {
			@Override
			public void changed( ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue ) {
				if ( doupdates ) {
					calculateTotals();
				}
			}
		} );
		// Totals are recalculated when a line is added or edited, but not while doupdates is off,
		// for example during a bulk load.
		if ( doupdates ) {
			calculateTotals();
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="private functions">
	protected void setTransactionProvisionScaleCode( String value ) {
		// Forms whose layout lacks the scale combo leave this field null, so setting the scale
		// becomes a no-op.
		if ( transactionProvisionScaleCode != null ) {
			transactionProvisionScaleCode.setZalrotroElementValue( value );
		}
	}

	@Override
	protected String getDefaultPaymentReference( String counterpartyName ) {
		return "Wages - " + counterpartyName;
	}

	@Override
	public String getTransactionType() {
		return "pay_slip";
	}

	@Override
	public void updateCounterpartyDetails( Transaction counterpartyTransaction ) {
		cachedCounterpartyTransaction = counterpartyTransaction;
		// The transaction is cached before the doupdates check, so a call made while updates are
		// suspended is remembered even though the fields are not refreshed.
		if ( !doupdates ) return;

		if ( counterpartyTransaction == null ) {
			updateCounterpartyDetailsCounterparty( ( Counterparty ) null );
			return;
		}

		updateCounterpartyDetailsCounterparty( counterpartyTransaction.getCounterparty() );
	}

	@Override
	protected void updateCounterpartyDetailsCounterparty( Counterparty c ) {
		super.updateCounterpartyDetailsCounterparty( c );
		if ( c == null ) {
			updateCounterpartyPayrollDetails( null );
			updateCounterpartyDetailsTFNDSTP( null );
			// The counterparty is null here, so no missing-declaration warning is raised while the
			// fields are cleared.
			updateCounterpartyDetailsTFND( null, c );
		} else {
			// The same latest declaration drives both the STP identity fields and the tax-scale
			// choice.
			SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
			updateCounterpartyPayrollDetails( c );
			updateCounterpartyDetailsTFNDSTP( tfnd );
			updateCounterpartyDetailsTFND( tfnd, c );
		}
	}

	/**
	 * A null counterparty clears every payroll field; otherwise each field is copied from the
	 * counterparty.
	 */
	protected void updateCounterpartyPayrollDetails( Counterparty c ) {
		// set transaction payroll details
		if ( c == null ) {
			transactionPaySlipJobTitle.setText( null );
			transactionPaySlipAgreement.setText( null );
			transactionPaySlipNormalRate.setText( null );
			transactionPaySlipAnnualSalary.setText( null );
			transactionPaySlipSuperFund.setZalrotroElementValue( null );
			transactionPaySlipMemberNumber.setText( null );
			ElectronicMailAddressT.setZalrotroElementValue( null );
			TelephoneMinimalN.setZalrotroElementValue( null );
			EmploymentStartD.setZalrotroElementValue( null );
			EmploymentEndD.setZalrotroElementValue( null );
			AustralianBusinessNumberId.setZalrotroElementValue( null );
			transactionPaySlipDaysInRoster.setZalrotroElementValue( null );
			transactionPaySlipRosterStartDate.setZalrotroElementValue( null );
		} else {
			transactionPaySlipJobTitle.setText( c.getCounterpartyJobTitle() );
			transactionPaySlipAgreement.setText( c.getCounterpartyAgreement() );
			transactionPaySlipNormalRate.setText( c.getCounterpartyNormalRate() );
			transactionPaySlipAnnualSalary.setText( c.getCounterpartyAnnualSalary() );
			transactionPaySlipSuperFund.setZalrotroElementValue( c.getSuperProductCounterparty() );
			transactionPaySlipMemberNumber.setText( c.getCounterpartyMemberNumber() );
			ElectronicMailAddressT.setZalrotroElementValue( c.getCounterpartyEmailAddress() );
			TelephoneMinimalN.setZalrotroElementValue( c.getCounterpartyTelephone() );
			EmploymentStartD.setZalrotroElementValue( c.getCounterpartyStartDate() );
			EmploymentEndD.setZalrotroElementValue( c.getCounterpartyEndDate() );
			AustralianBusinessNumberId.setZalrotroElementValue( c.getCounterpartyABN() );
			transactionPaySlipDaysInRoster.setZalrotroElementValue( c.getCounterpartyDaysInRoster() );
			transactionPaySlipRosterStartDate.setZalrotroElementValue( c.getCounterpartyFirstFullRosterStartDate() );
		}
	}

	protected void updateCounterpartyDetailsTFND( SBRDocumentTFND0004 tfnd, Counterparty c ) {
		cachedTFND = tfnd;
		// Reset on every call, so the flag reflects only the counterparty most recently applied.
		tfnWarning = false;
		if ( tfnd == null ) {
			if ( c != null ) {
				handleError( "Please enter a TFN declaration for the employee in Setup -> Counterparties" );
				tfnWarning = true;
			}
			setTransactionProvisionScaleCode( "ato_taxscale4_res" );
			transactionTaxOffset.setZalrotroElementValue( null );
			transactionHECS.setZalrotroElementValue( null );
			transactionSFSS.setZalrotroElementValue( null );
		} else {
			// A usable declaration clears any earlier missing-declaration message.
			handleError( ( String ) null );
			String residencyCode = tfnd.getResidencyTaxPurposesPersonStatusC();
			String tfn = tfnd.getTFND0004Payee().getTaxFileNumberId();
			String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
			if ( tfnExemptionCode != null && !tfnExemptionCode.isEmpty() ) {
				// Exemption codes 0, 1, 3 and 4 replace the stored TFN with a repeated-digit
				// placeholder before the scale is chosen. Any other code keeps the stored TFN.
				if ( tfnExemptionCode.equals( "0" ) )
					tfn = "000000000";
				else if ( tfnExemptionCode.equals( "1" ) )
					tfn = "111111111";
				else if ( tfnExemptionCode.equals( "3" ) )
					tfn = "333333333";
				else if ( tfnExemptionCode.equals( "4" ) )
					tfn = "444444444";
			}

			String claimTaxFreeThreshold = tfnd.getTaxOffsetClaimTaxFreeThresholdI();
			String seniorAndPensionerOffsetClaim = tfnd.getSeniorsAndPensionersTaxOffset();
			String seniorAndPensionerOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType();
			String medicareLevyExemption = tfnd.getMedicareLevyExemption();

			// Seniors And Pensioners Rates
			// Single, Couple, Illness-Separated
			// each with half or full medicare levy exemption variants
			if ( seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals( "true" ) && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals( "single" ) ) {
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_seniors_single_h" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_seniors_single_f" );
				else
					setTransactionProvisionScaleCode( "ato_seniors_single" );
			} else if ( seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals( "true" ) && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals( "member-of-a-couple" ) ) {
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_seniors_couple_h" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_seniors_couple_f" );
				else
					setTransactionProvisionScaleCode( "ato_seniors_couple" );
			} else if ( seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals( "true" ) && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals( "illness-separated" ) ) {
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_seniors_illness_separated_h" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_seniors_illness_separated_f" );
				else
					setTransactionProvisionScaleCode( "ato_seniors_illness_separated" );
			}
			// Residents
			// if tfn not provided, emergency rate
			else if ( residencyCode != null && residencyCode.equals( "Resident" ) ) {
				// The emergency scale applies only when the TFN is missing or one of these two
				// placeholder values and the exemption code is null or "0". An empty exemption
				// code fails this test and drops through to the tax-free-threshold check.
				if ( ( tfn == null || tfn.equals( "000000000" ) || tfn.equals( "987654321" ) ) && ( tfnExemptionCode == null || tfnExemptionCode.equals( "0" ) ) )
					setTransactionProvisionScaleCode( "ato_taxscale4_res" );
				else if ( claimTaxFreeThreshold != null && claimTaxFreeThreshold.equals( "true" ) ) {
					if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
						setTransactionProvisionScaleCode( "ato_taxscale6" );
					else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
						setTransactionProvisionScaleCode( "ato_taxscale5" );
					else
						setTransactionProvisionScaleCode( "ato_taxscale2" );
				} else
					setTransactionProvisionScaleCode( "ato_taxscale1" );
			}
			// Foreign Residents
			// if tfn not provided, emergency rate
			else if ( residencyCode != null && residencyCode.equals( "Non-Resident" ) ) {
				if ( ( tfn == null || tfn.equals( "000000000" ) || tfn.equals( "987654321" ) ) && ( tfnExemptionCode == null || tfnExemptionCode.equals( "0" ) ) )
					setTransactionProvisionScaleCode( "ato_taxscale4_forres" );
				else
					setTransactionProvisionScaleCode( "ato_taxscale3" );
			}
			// Working Holiday Maker
			else if ( residencyCode != null && residencyCode.equals( "Working Holiday Maker" ) ) {
				// Working holiday makers take the same scales as residents claiming the tax-free
				// threshold, without checking the threshold claim.
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_taxscale6" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_taxscale5" );
				else
					setTransactionProvisionScaleCode( "ato_taxscale2" );
			}
			// if not set, always default to emergency rate
			else {
				// An unrecognised residency code is treated like a missing declaration: it shows
				// the warning and uses the resident emergency scale.
				if ( c != null ) {
					handleError( "Please enter a TFN declaration for the employee in Setup -> Counterparties" );
					tfnWarning = true;
				}
				setTransactionProvisionScaleCode( "ato_taxscale4_res" );
			}
			String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
			String taxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
			// The offset amount is copied only when the claim flag is exactly "true"; otherwise
			// the field is cleared.
			if ( claimTaxOffset != null && claimTaxOffset.equals( "true" ) ) {
				transactionTaxOffset.setZalrotroElementValue( taxOffsetAmount );
			} else {
				transactionTaxOffset.setZalrotroElementValue( null );
			}
			String hecs = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
			// HECS is set to "true" or blank, never "false". SFSS below follows the same rule.
			if ( hecs != null && hecs.equals( "true" ) ) {
				transactionHECS.setZalrotroElementValue( "true" );
			} else {
				transactionHECS.setZalrotroElementValue( null );
			}
			String sfss = tfnd.getStudentLoanStudentFinancialSupplementSchemeI();
			if ( sfss != null && sfss.equals( "true" ) ) {
				transactionSFSS.setZalrotroElementValue( "true" );
			} else {
				transactionSFSS.setZalrotroElementValue( null );
			}
		}
	}

	/**
	 * Fills the read-only STP identity labels from the declaration, clearing them all when it is
	 * null.
	 */
	protected void updateCounterpartyDetailsTFNDSTP( SBRDocumentTFND0004 tfnd ) {
		if ( tfnd == null ) {
			TaxFileNumberId.setText( null );
			EmploymentPayrollNumberId.setText( null );
			FamilyNameT.setText( null );
			GivenNameT.setText( null );
			OtherGivenNameT.setText( null );
			BirthDate.setZalrotroElementValue( null );
			BirthM.setZalrotroElementValue( null );
			BirthY.setZalrotroElementValue( null );
			Line1T.setText( null );
			Line2T.setText( null );
			LocalityNameT.setText( null );
			StateOrTerritoryC.setText( null );
			PostcodeT.setText( null );
			CountryC.setZalrotroElementValue( null );
		} else {
			String tfn = tfnd.getTaxFileNumberId();
			String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
			if ( tfnExemptionCode != null && !tfnExemptionCode.isEmpty() ) {
				if ( tfnExemptionCode.equals( "0" ) )
					tfn = "000000000";
				else if ( tfnExemptionCode.equals( "1" ) )
					tfn = "111111111";
				else if ( tfnExemptionCode.equals( "3" ) )
					tfn = "333333333";
				else if ( tfnExemptionCode.equals( "4" ) )
					tfn = "444444444";
			}
			TaxFileNumberId.setText( tfn );

			String id = tfnd.getEmploymentPayrollNumberId();
			// Falls back to the selected counterparty's value when the declaration has no payroll
			// id.
			if ( id == null || id.isEmpty() ) id = counterpartyComboBox.getZalrotroElementValue();
			EmploymentPayrollNumberId.setText( id );

			FamilyNameT.setText( tfnd.getFamilyNameT() );
			GivenNameT.setText( tfnd.getGivenNameT() );
			OtherGivenNameT.setText( tfnd.getOtherGivenNameT() );

			String dob = tfnd.getPayeeBirthDate();
			// A full birth date takes precedence, and month and year are shown only when it is
			// absent. The unused set is cleared so both are never shown together.
			if ( dob != null && !dob.isEmpty() ) {
				BirthDate.setZalrotroElementValue( dob );
				BirthM.setZalrotroElementValue( null );
				BirthY.setZalrotroElementValue( null );
			} else {
				BirthDate.setZalrotroElementValue( null );
				BirthM.setZalrotroElementValue( tfnd.getPayeeBirthM() );
				BirthY.setZalrotroElementValue( tfnd.getPayeeBirthY() );

			}

			Line1T.setText( tfnd.getLine1T() );
			Line2T.setText( tfnd.getLine2T() );
			LocalityNameT.setText( tfnd.getLocalityNameT() );
			StateOrTerritoryC.setText( tfnd.getStateOrTerritoryC() );
			PostcodeT.setText( tfnd.getPostcodeT() );
			CountryC.setZalrotroElementValue( tfnd.getCountryC() );
		}
	}

	/**
	 * Does nothing unless both period dates are set. The thresholds are 56 days for quarterly, 21
	 * for monthly and 10 for fortnightly.
	 */
	protected void calculatePayFrequency() {
		LocalDate startDate = transactionPaySlipStartDate.getLocalDate();
		LocalDate endDate = transactionPaySlipEndDate.getLocalDate();
		if ( startDate == null || endDate == null ) return;

		// DAYS.between excludes the end date, so 1 Jul to 14 Jul gives 13 and is fortnightly, 1
		// Jul to 7 Jul gives 6 and is weekly, and 1 Jul to 31 Jul gives 30 and is monthly. An end
		// before the start gives a negative count and falls through to weekly.
		long daysDiff = ChronoUnit.DAYS.between( startDate, endDate );
		if ( daysDiff >= 56 ) {    // at least 8 weeks is quarterly
			transactionPayFrequency.setZalrotroElementValue( "quarterly" );
		} else if ( daysDiff >= 21 ) {    // at least 3 weeks is monthly
			transactionPayFrequency.setZalrotroElementValue( "monthly" );
		} else if ( daysDiff >= 10 ) {    // at least 10 days is fortnightly
			transactionPayFrequency.setZalrotroElementValue( "fortnightly" );
		} else {
			transactionPayFrequency.setZalrotroElementValue( "weekly" );
		}
	}

	/**
	 * Defaults the pay slip period from the batch when both dates are empty
	 *
	 * @param batchTransaction parent batch of this pay slip
	 */
	@Override
	public void defaultStartAndEndDate( Transaction batchTransaction ) {
		String testEnd = transactionPaySlipEndDate.getZalrotroElementValue();
		String testStart = transactionPaySlipStartDate.getZalrotroElementValue();
		// Defaults only when both period dates are empty; if either is filled, nothing changes.
		// Unlike setBatchTransactionElement, this overwrites any pay frequency already chosen.
		if ( ( testEnd == null || testEnd.isEmpty() ) && ( testStart == null || testStart.isEmpty() ) && batchTransaction != null ) {
			transactionPaySlipEndDate.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
			EndD.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
			transactionPaySlipStartDate.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
			StartD.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
			calculatePayFrequency();
		}
	}

	/**
	 * Suspends change-driven updates while defaulting, and switches them back on only if this call
	 * turned them off. A caller that had already disabled them keeps them disabled.
	 */
	protected void setBatchTransactionElement( Transaction batchTransaction ) {
		// do this now before we default the start or end date
		boolean reenableupdates = false;
		if ( doupdates ) {
			doupdates = false;
			reenableupdates = true;
		}
		if ( batchTransaction == null ) {
			// A new transaction outside a batch gets today's date only if no date was entered. An
			// existing transaction is left alone.
			if ( transaction == null ) {
				String adate = transactionDate.getZalrotroElementValue();
				if ( adate == null || adate.isEmpty() ) {
					transactionDate.setLocalDate( LocalDate.now() );
				}
			}
		} else {
			// Batch values are applied only to a new transaction. The payment date is always taken
			// from the batch, but period dates are filled only where empty.
			if ( transaction == null ) {
				transactionDate.setZalrotroElementValue( batchTransaction.getBatchPaymentDate() );
				boolean changed = false;
				String value = transactionPaySlipStartDate.getZalrotroElementValue();
				if ( value == null || value.isEmpty() ) {
					transactionPaySlipStartDate.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
					StartD.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
					changed = true;
				} else {
					// The period labels mirror the period fields even when an existing value is
					// kept.
					StartD.setZalrotroElementValue( value );
				}
				value = transactionPaySlipEndDate.getZalrotroElementValue();
				if ( value == null || value.isEmpty() ) {
					transactionPaySlipEndDate.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
					EndD.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
					changed = true;
				} else {
					EndD.setZalrotroElementValue( value );
				}
				// Pay frequency is derived only when a period date was filled from the batch and
				// no frequency was already chosen.
				if ( changed ) {
					value = transactionPayFrequency.getZalrotroElementValue();
					if ( value == null || value.isEmpty() ) {
						calculatePayFrequency();
					}
				}
			}
		}
		if ( reenableupdates ) {
			doupdates = true;
		}
	}
	// </editor-fold>


    // Looks up the {a, b} coefficients for the tax scale, pay date and gross amount.
    // Returns null when an argument is null or, for some scales, when the pay date precedes their tables.
    private Double[] get_a_b (String taxScale, LocalDate payDate, int gross) throws  Exception {
        // This check must stay first. Several branch conditions below call payDate.compareTo
        // before any date branch is reached, and they rely on payDate not being null.
        if (taxScale == null || payDate == null)
            return (null);

    // Each constant is the first day of a period, and each period runs up to but not including the
    // next constant. compareTo(...) < 0 means strictly earlier, so a pay date of 2020-10-12 uses
    // the 2018 tables and 2020-10-13 uses the 2020 tables. The dates are parsed again on every
    // call.
    LocalDate date20170701 = LocalDate.parse("2017-07-01");
    LocalDate date20180701 = LocalDate.parse("2018-07-01");
    LocalDate date20201013 = LocalDate.parse("2020-10-13");
    LocalDate date20240701 = LocalDate.parse("2024-07-01");
    LocalDate date20260701 = LocalDate.parse("2026-07-01");
    LocalDate date20270701 = LocalDate.parse("2027-07-01");

    // Scale names are matched with a case-sensitive equals. Every table is tested from the highest
    // threshold down, and the first match returns, so the thresholds must stay in descending
    // order. Each return builds a new array, so a caller may change the one it gets without
    // affecting later lookups.
    if (taxScale.equals("ato_taxscale1")) {
        // Scale 1 throws for pay dates before 1st Jul 2017, whereas scales 3 to 6 return null for
        // their early dates. Callers must handle both outcomes.
        if ( payDate.compareTo(date20170701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates 1st Jul 2017 to 30th Jun 2018
            // Tables before 1st Jul 2026 on this scale use a strict ">", so a gross equal to a
            // threshold falls into the band below. For example, gross 3111 returns {0.39,
            // 101.1408}, and 3112 returns {0.47, 350.0639}.
            if (gross > 3111)
                return (new Double[]{0.47, 350.0639});
            if (gross > 1323)
                return (new Double[]{0.39, 101.1408});
            if (gross > 932)
                return (new Double[]{0.345, 41.6024});
            if (gross > 361)
                return (new Double[]{0.3477, 44.1189});
            if (gross > 66)
                return (new Double[]{0.2337, 2.9035});
            // Gross 0 and up always lands in some band here. Gross -1 fails "> -1", leaves the if
            // chain and reaches the exception at the end of the method.
            if (gross > -1)
                return (new Double[]{0.19, 0.19});
        } else if ( payDate.compareTo(date20201013) < 0 ) {                                                        // Tax Rates 1st Jul 2018 to 12th Oct 2020
            if (gross > 3111)
                return (new Double[]{0.47, 352.7888});
            if (gross > 1380)
                return (new Double[]{0.39, 103.8657});
            if (gross > 932)
                return (new Double[]{0.345, 41.7311});
            if (gross > 361)
                return (new Double[]{0.3477, 44.2476});
            if (gross > 72)
                return (new Double[]{0.2342, 3.2130});
            if (gross > -1)
                return (new Double[]{0.19, 0.19});
        }  else if ( payDate.compareTo(date20240701) < 0 ) {                                                        // Tax Rates 13th Oct 2020 to 30th Jun 2024
            if (gross > 3111)
                return (new Double[]{0.47, 398.9324});
            if (gross > 1957)
                return (new Double[]{0.39, 150.0093});
            if (gross > 932)
                return (new Double[]{0.345, 61.9132});
            if (gross > 515)
                return (new Double[]{0.3477, 64.4297});
            if (gross > 371)
                return (new Double[]{0.219, -1.9003});
            if (gross > 88)
                return (new Double[]{0.2348, 3.9639});
            if (gross > -1)
                return (new Double[]{0.19, 0.19});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                        // Tax Rates 01st Jul 2024 to 30th Jun 2026
            if (gross > 3303)
                return (new Double[]{0.47, 487.2587});
            if (gross > 2246)
                return (new Double[]{0.39, 222.951});
            if (gross > 932)
                return (new Double[]{0.32, 65.7202});
            if (gross > 515)
                return (new Double[]{0.3227, 68.2367});
            if (gross > 371)
                return (new Double[]{0.189, -0.6702});
            if (gross > 150)
                return (new Double[]{0.2117, 7.7550});
            if (gross > -1)
                return (new Double[]{0.16, 0.16});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates 01st Jul 2026 to 30th Jun 2027
            // From 1st Jul 2026 this scale tests with ">=", so a gross equal to a threshold moves
            // into the higher band. For example, gross 932 gets {0.3227, 68.2367} from the 2024
            // table above but {0.32, 71.6508} here.
            if (gross >= 3303)
                return (new Double[]{0.47, 493.1893});
            if (gross >= 2246)
                return (new Double[]{0.39, 228.8816});
            if (gross >= 932)
                return (new Double[]{0.32, 71.6508});
            if (gross >= 515)
                return (new Double[]{0.3227, 74.1674});
            if (gross >= 371)
                return (new Double[]{0.179, 0.1066});
            if (gross >= 188)
                return (new Double[]{0.2084, 11.0185});
            // Unlike the earlier periods of this scale, ">= -1" also matches gross -1 here. Only a
            // gross below -1 falls through.
            if (gross >= -1)
                return (new Double[]{0.15, 0.15});
        } else {
            // No scale has tables from 1st Jul 2027, and every scale throws for those dates.
            // Adding a period needs a new date constant and a new else-if ahead of the final else
            // in each scale.
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }

    } else if (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) {                             // Tax Rates 1st Jul 2017 to 30th Jun 2027
        if ( payDate.compareTo(date20170701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20180701) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 711)
                return (new Double[]{0.3477, 165.4435});
            if (gross > 512)
                return (new Double[]{0.21, 67.4646});
            if (gross > 410)
                return (new Double[]{0.29, 109.1077});
            if (gross > 355)
                return (new Double[]{0.19, 67.4635});
            // Gross from 0 to 355 returns {0.0, 0.0}. 355 itself is included because the test
            // above is strict.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.47, 516.7885});
            if (gross > 1730)
                return (new Double[]{0.39, 239.8654});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9808});
            if (gross > 711)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 528)
                return (new Double[]{0.21, 67.4635});
            if (gross > 422)
                return (new Double[]{0.29, 109.7327});
            if (gross > 355)
                return (new Double[]{0.19, 67.4635});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                        // Tax Rates 13th Oct 2020 to 30th Jun 2024
            if (gross > 3461)
                return (new Double[]{0.47, 563.5196});
            if (gross > 2307)
                return (new Double[]{0.39, 286.5965});
            if (gross > 1282)
                return (new Double[]{0.345, 182.7504});
            if (gross > 865)
                return (new Double[]{0.3477, 186.2119});
            if (gross > 721)
                return (new Double[]{0.219, 74.8369});
            if (gross > 548)
                return (new Double[]{0.21, 68.3465});
            if (gross > 438)
                return (new Double[]{0.29, 112.1942});
            if (gross > 359)
                return (new Double[]{0.19, 68.3462});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                        // Tax Rates 01st Jul 2024 to 30th Jun 2026
            // In this period scale 2 uses ">=", while scale 1 and scale 5 for the same dates use
            // ">". The boundary rule depends on both the scale and the period. For example, gross
            // 3653 returns {0.47, 650.6154} here.
            if (gross >= 3653)
                return (new Double[]{0.47, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.39, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.32, 176.5769});
            if (gross >= 865)
                return (new Double[]{0.3227, 180.0385});
            if (gross >= 721)
                return (new Double[]{0.189, 64.3365});
            if (gross >= 625)
                return (new Double[]{0.18, 57.8462});
            if (gross >= 500)
                return (new Double[]{0.26, 107.8462});
            if (gross >= 361)
                return (new Double[]{0.16, 57.8462});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.47, 655.7704});
            if (gross >= 2596)
                return (new Double[]{0.39, 363.4627});
            if (gross >= 1282)
                return (new Double[]{0.32, 181.7319});
            if (gross >= 865)
                return (new Double[]{0.3227, 185.1935});
            if (gross >= 721)
                return (new Double[]{0.179, 60.8377});
            if (gross >= 673)
                return (new Double[]{0.17, 54.3473});
            if (gross >= 538)
                return (new Double[]{0.25, 108.2135});
            if (gross >= 362)
                return (new Double[]{0.15, 54.3462});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }

    } else if (taxScale.equals("ato_taxscale3")) {                                                              // Tax Rates 1st Jul 2018 to 30th Jun 2027
        // Scale 3 has no 2017 table. Pay dates before 1st Jul 2018 return null rather than
        // throwing.
        if ( payDate.compareTo(date20180701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20201013) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.45, 354.8077});
            if (gross > 1730)
                return (new Double[]{0.37, 77.8846});
            // Before 1st Jul 2024, gross 1 fails "> 1", so both 0 and 1 return {0.0, 0.0}.
            if (gross > 1)
                return (new Double[]{0.325, 0.325});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        }  else if ( payDate.compareTo(date20240701) < 0 ) {                                                       // Tax Rates 13th Oct 2020 to 30th Jun 2024
            if (gross > 3461)
                return (new Double[]{0.45, 380.7692});
            if (gross > 2307)
                return (new Double[]{0.37, 103.8462});
            if (gross > 1)
                return (new Double[]{0.325, 0.325});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        }  else if ( payDate.compareTo(date20270701) < 0 ) {                                                       // Tax Rates 01st Jul 2024 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.45, 474.0385});
            if (gross >= 2596)
                return (new Double[]{0.37, 181.7308});
            if (gross >= 1)
                return (new Double[]{0.3, 0.3});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }

    } else if (taxScale.equals("ato_taxscale4_res")) {                                                         // Tax Rates 1st Jul 2018 to 30th Jun 2027
            // One pair serves every pay date from 1st Jul 2018 to 30th Jun 2027. Any gross of 1 or
            // more gets the same values, and gross 0 or -1 gets zeros.
            if ( payDate.compareTo(date20180701) < 0 ) {
                return (null);
            } else if ( payDate.compareTo(date20270701) < 0 ) {
                if (gross >= 1)
                    return (new Double[]{0.47, 0.0});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
            } else {
                throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
            }

    } else if (taxScale.equals("ato_taxscale4_forres")) {                                                       // Tax Rates 1st Jul 2018 to 30th Jun 2027
            // This works the same as ato_taxscale4_res but with 0.45: one pair for the whole span,
            // and zeros for gross 0 or -1.
            if ( payDate.compareTo(date20180701) < 0 ) {
                return (null);
            } else if ( payDate.compareTo(date20270701) < 0 ) {
                if (gross >= 1)
                    return (new Double[]{0.45, 0.0});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
            } else {
                throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
            }
    } else if (taxScale.equals("ato_taxscale5")) {                                                              // Tax Rates 01st Jul 2018 to 30th Jun 2027
            // Like scale 3, pay dates before 1st Jul 2018 return null.
            if ( payDate.compareTo(date20180701) < 0 ) {
                return (null);
            } else if ( payDate.compareTo(date20201013) < 0 ) {                                                       // Tax Rates 01st Jul 2018 to 12 Oct 2020
                if (gross > 3461)
                    return (new Double[]{0.45, 516.7885});
                if (gross > 1730)
                    return (new Double[]{0.37, 239.8654});
                if (gross > 1282)
                    return (new Double[]{0.325, 161.9808});
                if (gross > 711)
                    return (new Double[]{0.3277, 165.4423});
                if (gross > 355)
                    return (new Double[]{0.19, 67.4635});
                if (gross > -1)
                    return (new Double[]{0.0, 0.0});
            } else if ( payDate.compareTo(date20240701) < 0 ) {
                if (gross > 3461)                                                                                   // Tax Rates 13 Oct 2020 to June 2024
                    return (new Double[]{0.45, 563.5192});
                if (gross > 2307)
                    return (new Double[]{0.37, 286.5962});
                if (gross > 1282)
                    return (new Double[]{0.325, 182.75});
                if (gross > 865)
                    return (new Double[]{0.3277, 186.2115});
                if (gross > 721)
                    return (new Double[]{0.199, 74.8365});
                if (gross > 359)
                    return (new Double[]{0.19, 68.3462});
                if (gross > -1)
                    return (new Double[]{0.0, 0.0});
            } else if ( payDate.compareTo(date20260701) < 0 ) {
                // This period uses a strict ">" even though scale 2 uses ">=" for the same dates.
                // For example, gross 3653 returns {0.37, 358.3077} here, not the 0.45 band.
                if (gross > 3653)                                                                                 // Tax Rates 01 July 2024 to June 2026
                    return (new Double[]{0.45, 650.6154});
                if (gross > 2596)
                    return (new Double[]{0.37, 358.3077});
                if (gross > 1282)
                    return (new Double[]{0.3, 176.5769});
                if (gross > 865)
                    return (new Double[]{0.3027, 180.0385});
                if (gross > 721)
                    return (new Double[]{0.169, 64.3365});
                if (gross > 361)
                    return (new Double[]{0.16, 57.8462});
                if (gross > -1)
                    return (new Double[]{0.0, 0.0});
            } else if ( payDate.compareTo(date20270701) < 0 ) {
                // From 1st Jul 2026 the tests switch to ">=", so gross 3653 now returns {0.45,
                // 655.7692}.
                if (gross >= 3653)                                                                                  // Tax Rates 01 July 2026 to June 2027
                    return (new Double[]{0.45, 655.7692});
                if (gross >= 2596)
                    return (new Double[]{0.37, 363.4615});
                if (gross >= 1282)
                    return (new Double[]{0.3, 181.7308});
                if (gross >= 865)
                    return (new Double[]{0.3027, 185.1923});
                if (gross >= 721)
                    return (new Double[]{0.159, 60.8365});
                if (gross >= 362)
                    return (new Double[]{0.15, 54.3462});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
            } else {
                throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
            }

    } else if (taxScale.equals("ato_taxscale6")) {                                                              // Tax Rates 01st Jul 2018 to 30th Jun 2027
                // Pay dates before 1st Jul 2018 return null.
                if ( payDate.compareTo(date20180701) < 0 ) {
                    return (null);
                } else if ( payDate.compareTo(date20201013) < 0 ) {                                                       // Tax Rates 01st Jul 2018 to 12 Oct 2020
                    if (gross > 3461)
                        return (new Double[]{0.46, 516.7887});
                    if (gross > 1730)
                        return (new Double[]{0.38, 239.8656});
                    if (gross > 1282)
                        return (new Double[]{0.335, 161.981});
                    // The narrow bands below only work in this exact order. For example, gross 712
                    // returns {0.3277, 165.4423}, 714 returns {0.3777, 201.1048} and 892 returns
                    // {0.3377, 165.4423}.
                    if (gross > 891)
                        return (new Double[]{0.3377, 165.4423});
                    if (gross > 713)
                        return (new Double[]{0.3777, 201.1048});
                    if (gross > 711)
                        return (new Double[]{0.3277, 165.4423});
                    if (gross > 355)
                        return (new Double[]{0.19, 67.4635});
                    if (gross > -1)
                        return (new Double[]{0.0, 0.0});
                } else if ( payDate.compareTo(date20240701) < 0 ) {
                    if (gross > 3461)                                                                                   // Tax Rates 13 Oct 2020 to June 2024
                        return (new Double[]{0.46, 563.5196});
                    if (gross > 2307)
                        return (new Double[]{0.38, 286.5965});
                    if (gross > 1282)
                        return (new Double[]{0.335, 182.7504});
                    if (gross > 924)
                        return (new Double[]{0.3377, 186.2119});
                    if (gross > 865)
                        return (new Double[]{0.3777, 223.2058});
                    if (gross > 739)
                        return (new Double[]{0.249, 111.8308});
                    if (gross > 721)
                        return (new Double[]{0.199, 74.8365});
                    if (gross > 359)
                        return (new Double[]{0.19, 68.3462});
                    if (gross > -1)
                        return (new Double[]{0.0, 0.0});
                } else if ( payDate.compareTo(date20260701) < 0 ) {
                    if (gross >= 3653)                                                                                 // Tax Rates 01 July 2024 to June 2026
                        return (new Double[]{0.46, 650.6154});
                    if (gross >= 2596)
                        return (new Double[]{0.38, 358.3077});
                    if (gross >= 1282)
                        return (new Double[]{0.31, 176.5769});
                    // Bands here are also narrow and overlap in their values. For example, gross
                    // 1100 returns {0.3127, 180.0385} and gross 900 returns {0.3527, 222.1981}.
                    if (gross >= 1053)
                        return (new Double[]{0.3127, 180.0385});
                    if (gross >= 865)
                        return (new Double[]{0.3527, 222.1981});
                    if (gross >= 843)
                        return (new Double[]{0.219, 106.4962});
                    if (gross >= 721)
                        return (new Double[]{0.169, 64.3365});
                    if (gross >= 361)
                        return (new Double[]{0.16, 57.8462});
                    if (gross >= -1)
                        return (new Double[]{0.0, 0.0});
                } else if ( payDate.compareTo(date20270701) < 0 ) {
                    if (gross >= 3653)                                                                                  // Tax Rates 01 July 2026 to June 2027
                        return (new Double[]{0.46, 655.7692});
                    if (gross >= 2596)
                        return (new Double[]{0.38, 363.4615});
                    if (gross >= 1282)
                        return (new Double[]{0.31, 181.7308});
                    if (gross >= 1135)
                        return (new Double[]{0.3127, 185.1923});
                    if (gross >= 908)
                        return (new Double[]{0.3527, 230.6135});
                    if (gross >= 865)
                        return (new Double[]{0.3027, 185.1923});
                    if (gross >= 721)
                        return (new Double[]{0.159, 60.8365});
                    if (gross >= 362)
                        return (new Double[]{0.15, 54.3462});
                    if (gross >= -1)
                        return (new Double[]{0.0, 0.0});
                } else {
                    throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
                }

    // Before 1st Jul 2024 the _h and _f variants use the plain single table
    } else if (taxScale.equals("ato_seniors_single") || (payDate.compareTo(date20240701) < 0 && (taxScale.equals("ato_seniors_single_h") || taxScale.equals("ato_seniors_single_f")))) {         // Tax Rates Seniors, Single 1st Jul 2017 to 30th Jun 2027
        // The plain seniors tables return null before 1st Jul 2017 instead of throwing, unlike
        // scale 1.
        if ( payDate.compareTo(date20170701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates Seniors, Single 1st Jul 2017
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 963)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 823)
                return (new Double[]{0.4727, 285.9207});
            if (gross > 711)
                return (new Double[]{0.5527, 351.7745});
            if (gross > 658)
                return (new Double[]{0.415, 253.7957});
            if (gross > 620)
                return (new Double[]{0.315, 187.9418});
            if (gross > 580)
                return (new Double[]{0.19, 110.3481});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {                                                        // Tax Rates Seniors, Single 1st Jul 2018
                if (gross > 3461)
                        return (new Double[]{0.47, 516.7885});
                if (gross > 1730)
                        return (new Double[]{0.39, 239.8654});
                if (gross > 1282)
                        return (new Double[]{0.345, 161.9808});
                if (gross > 963)
                        return (new Double[]{0.3477, 165.4431});
                if (gross > 835)
                        return (new Double[]{0.4727, 285.9214});
                if (gross > 711)
                        return (new Double[]{0.5527, 352.763});
                if (gross > 668)
                        return (new Double[]{0.415, 254.7841});
                if (gross > 620)
                        return (new Double[]{0.315, 187.9418});
                if (gross > 580)
                        return (new Double[]{0.19, 110.3481});
                if (gross > -1)
                        return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                        // Tax Rates Seniors, Single 13th Oct 2020
                if (gross > 3461)
                        return (new Double[]{0.47, 563.5196});
                if (gross > 2307)
                        return (new Double[]{0.39, 286.5965});
                if (gross > 1282)
                        return (new Double[]{0.345, 182.7504});
                if (gross > 989)
                        return (new Double[]{0.3477, 186.2115});
                if (gross > 865)
                        return (new Double[]{0.4727, 309.9183});
                if (gross > 721)
                        return (new Double[]{0.424, 267.8817});
                if (gross > 693)
                        return (new Double[]{0.415, 261.3913});
                if (gross > 646)
                        return (new Double[]{0.315, 192.0529});
                if (gross > 585)
                        return (new Double[]{0.19, 111.2308});
                if (gross > -1)
                        return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors, Single 01st Jul 2024
                // The band tests here use ">=", but the last one uses "> -1". Gross -1 therefore
                // falls through to the end-of-method exception in this period, though the 2026
                // table below matches it.
                if (gross >= 3653)
                        return (new Double[]{0.47, 650.6154});
                if (gross >= 2596)
                        return (new Double[]{0.39, 358.3077});
                if (gross >= 1282)
                        return (new Double[]{0.32, 176.5769});
                if (gross >= 1014)
                        return (new Double[]{0.3227, 180.0385});
                if (gross >= 987)
                        return (new Double[]{0.4477, 306.863});
                if (gross >= 865)
                        return (new Double[]{0.5277, 385.8803});
                if (gross >= 790)
                        return (new Double[]{0.394, 270.1784});
                if (gross >= 721)
                        return (new Double[]{0.294, 191.1611});
                if (gross >= 671)
                        return (new Double[]{0.285, 184.6707});
                if (gross >= 629)
                        return (new Double[]{0.16, 100.7308});
                if (gross > -1)
                        return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Seniors, Single 01st Jul 2026
                if (gross >= 3653)
                    return (new Double[]{0.47, 655.7704});
                if (gross >= 2596)
                    return (new Double[]{0.39, 363.4627});
                if (gross >= 1282)
                    return (new Double[]{0.32, 181.7319});
                if (gross >= 1064)
                    return (new Double[]{0.3227, 185.1923});
                if (gross >= 1036)
                    return (new Double[]{0.4027, 270.3231});
                if (gross >= 865)
                    return (new Double[]{0.5277, 399.8279});
                if (gross >= 851)
                    return (new Double[]{0.384, 275.4721});
                if (gross >= 721)
                    return (new Double[]{0.284, 190.3413});
                if (gross >= 692)
                    return (new Double[]{0.275, 183.851});
                if (gross >= 648)
                    return (new Double[]{0.15, 97.2308});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_single_h") ) {                                                          // Tax Rates Seniors Single 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors Single 01st Jul 2024 to June 2026
            // The _h table adds bands around 1282, which the plain and _f tables lack. For
            // example, gross 1300 returns {0.35, 231.575} here, {0.32, 176.5769} from the plain
            // single table and {0.3, 176.5769} from the _f table.
            if (gross >= 3653)
                return (new Double[]{0.46, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.38, 358.3077});
            if (gross >= 1374)
                return (new Double[]{0.31, 176.5769});
            if (gross >= 1282)
                return (new Double[]{0.35, 231.575});
            if (gross >= 1099)
                return (new Double[]{0.3527, 235.0365});
            if (gross >= 1014)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 865)
                return (new Double[]{0.4277, 306.863});
            if (gross >= 721)
                return (new Double[]{0.294, 191.1611});
            if (gross >= 671)
                return (new Double[]{0.285, 184.6707});
            if (gross >= 629)
                return (new Double[]{0.16, 100.7308});
            // "> -1" here means gross -1 is not matched in this period, though ">= -1" in the 2026
            // table below does match it.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Seniors Single 01st Jul 2026 to June 2027
            if (gross >= 3653)
                return (new Double[]{0.46, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.38, 363.4615});
            if (gross >= 1481)
                return (new Double[]{0.31, 181.7308});
            if (gross >= 1282)
                return (new Double[]{0.35, 240.9837});
            if (gross >= 1185)
                return (new Double[]{0.3527, 244.4452});
            if (gross >= 1036)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 865)
                return (new Double[]{0.4277, 314.6971});
            if (gross >= 721)
                return (new Double[]{0.284, 190.3413});
            if (gross >= 692)
                return (new Double[]{0.275, 183.851});
            if (gross >= 648)
                return (new Double[]{0.15, 97.2308});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_single_f") ) {                                                          // Tax Rates Seniors Single 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors Single 01st Jul 2024 to June 2026
            // This table has no band starting at 1374 or 1099, so gross 1300 falls straight into
            // the 1282 band and returns {0.3, 176.5769}.
            if (gross >= 3653)
                return (new Double[]{0.45, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.37, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.3, 176.5769});
            if (gross >= 1014)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 865)
                return (new Double[]{0.4277, 306.863});
            if (gross >= 721)
                return (new Double[]{0.294, 191.1611});
            if (gross >= 671)
                return (new Double[]{0.285, 184.6707});
            if (gross >= 629)
                return (new Double[]{0.16, 100.7308});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates Seniors Single 01st Jul 2026 to June 2027
            if (gross >= 3653)
                return (new Double[]{0.45, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.37, 363.4615});
            if (gross >= 1282)
                return (new Double[]{0.3, 181.7308});
            if (gross >= 1036)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 865)
                return (new Double[]{0.4277, 314.6971});
            if (gross >= 721)
                return (new Double[]{0.284, 190.3413});
            if (gross >= 692)
                return (new Double[]{0.275, 183.851});
            if (gross >= 648)
                return (new Double[]{0.15, 97.2308});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    // Before 1st Jul 2024 the _h and _f variants use the plain couple table
    } else if (taxScale.equals("ato_seniors_couple") || (payDate.compareTo(date20240701) < 0 && (taxScale.equals("ato_seniors_couple_h") || taxScale.equals("ato_seniors_couple_f"))) ) {        // Tax Rates Seniors Couple 1st Jul 2017 to 30th Jun 2027
        // Pay dates before 1st Jul 2017 return null.
        if ( payDate.compareTo(date20170701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates Seniors Couple 1st Jul 2017
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 823)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 803)
                return (new Double[]{0.4727, 231.2962});
            if (gross > 711)
                return (new Double[]{0.5527, 331.7529});
            if (gross > 658)
                return (new Double[]{0.415, 233.744});
            if (gross > 557)
                return (new Double[]{0.315, 167.9202});
            if (gross > 517)
                return (new Double[]{0.19, 98.2712});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.47, 516.7885});
            if (gross > 1730)
                return (new Double[]{0.39, 239.8654});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9808});
            if (gross > 835)
                return (new Double[]{0.3477, 165.4431});
            if (gross > 803)
                return (new Double[]{0.4277, 232.2846});
            if (gross > 711)
                return (new Double[]{0.5527, 332.7413});
            if (gross > 668)
                return (new Double[]{0.415, 234.7625});
            if (gross > 557)
                return (new Double[]{0.315, 167.9202});
            if (gross > 517)
                return (new Double[]{0.19, 98.2712});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                         // Tax Rates Seniors Couple 13th Oct 2020 to 30th Jun 2024
            if (gross > 3461)
                return (new Double[]{0.47, 563.5196});
            if (gross > 2307)
                return (new Double[]{0.39, 286.5965});
            if (gross > 1282)
                return (new Double[]{0.345, 182.7504});
            if (gross > 865)
                return (new Double[]{0.3477, 186.2115});
            if (gross > 829)
                return (new Double[]{0.299, 144.175});
            if (gross > 721)
                return (new Double[]{0.424, 247.8577});
            if (gross > 693)
                return (new Double[]{0.415, 241.3673});
            if (gross > 583)
                return (new Double[]{0.315, 172.0288});
            if (gross > 521)
                return (new Double[]{0.19, 99.1538});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2026
            if (gross >= 3653)
                return (new Double[]{0.47, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.39, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.32, 176.5769});
            if (gross >= 987)
                return (new Double[]{0.3227, 180.0385});
            if (gross >= 865)
                return (new Double[]{0.4027, 259.0558});
            if (gross >= 842)
                return (new Double[]{0.269, 143.3538});
            if (gross >= 790)
                return (new Double[]{0.394, 248.6663});
            if (gross >= 721)
                return (new Double[]{0.294, 169.649});
            if (gross >= 596)
                return (new Double[]{0.285, 163.1587});
            if (gross >= 554)
                return (new Double[]{0.16, 88.6538});
            // Gross -1 fails this test and reaches the end-of-method exception, while the 2026
            // table below matches it.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Seniors Couple 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.47, 655.7704});
            if (gross >= 2596)
                return (new Double[]{0.39, 363.4627});
            if (gross >= 1282)
                return (new Double[]{0.32, 181.7319});
            if (gross >= 1064)
                return (new Double[]{0.3227, 185.1923});
            if (gross >= 865)
                return (new Double[]{0.4027, 270.3231});
            if (gross >= 858)
                return (new Double[]{0.259, 145.9673});
            if (gross >= 851)
                return (new Double[]{0.384, 253.3303});
            if (gross >= 721)
                return (new Double[]{0.284, 168.1995});
            if (gross >= 612)
                return (new Double[]{0.275, 161.7091});
            if (gross >= 567)
                return (new Double[]{0.15, 85.1538});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_couple_h") ) {                      // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                      // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2026
            if (gross >= 3653)
                return (new Double[]{0.46, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.38, 358.3077});
            // For example, gross 1300 returns {0.35, 231.575} here, while the couple _f table for
            // the same dates returns {0.3, 176.5769}.
            if (gross >= 1374)
                return (new Double[]{0.31, 176.5769});
            if (gross >= 1282)
                return (new Double[]{0.35, 231.575});
            if (gross >= 1099)
                return (new Double[]{0.3527, 235.0365});
            if (gross >= 865)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 842)
                return (new Double[]{0.169, 64.3365});
            if (gross >= 721)
                return (new Double[]{0.294, 169.649});
            if (gross >= 596)
                return (new Double[]{0.285, 163.1587});
            if (gross >= 554)
                return (new Double[]{0.16, 88.6538});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                      // Tax Rates Seniors Couple 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.46, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.38, 363.4615});
            if (gross >= 1481)
                return (new Double[]{0.31, 181.7308});
            if (gross >= 1282)
                return (new Double[]{0.35, 240.9837});
            if (gross >= 1185)
                return (new Double[]{0.3527, 244.4452});
            if (gross >= 865)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 858)
                return (new Double[]{0.159, 60.8365});
            if (gross >= 721)
                return (new Double[]{0.284, 168.1995});
            if (gross >= 612)
                return (new Double[]{0.275, 161.7091});
            if (gross >= 567)
                return (new Double[]{0.15, 85.1538});
            // This stays "> -1" in 2026 as well, whereas the couple _f table for the same period
            // matches gross -1.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_couple_f") ) {                             // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                             // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2026
            if (gross >= 3653)
                return (new Double[]{0.45, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.37, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.3, 176.5769});
            if (gross >= 865)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 842)
                return (new Double[]{0.169, 64.3365});
            if (gross >= 721)
                return (new Double[]{0.294, 169.649});
            if (gross >= 596)
                return (new Double[]{0.285, 163.1587});
            if (gross >= 554)
                return (new Double[]{0.16, 88.6538});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                             // Tax Rates Seniors Couple 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.45, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.37, 363.4615});
            if (gross >= 1282)
                return (new Double[]{0.3, 181.7308});
            if (gross >= 865)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 858)
                return (new Double[]{0.159, 60.8365});
            if (gross >= 721)
                return (new Double[]{0.284, 168.1995});
            if (gross >= 612)
                return (new Double[]{0.275, 161.7091});
            if (gross >= 567)
                return (new Double[]{0.15, 85.1538});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    // Before 1st Jul 2024 the _h and _f variants use the plain illness separated table
    } else if (taxScale.equals("ato_seniors_illness_separated") || (payDate.compareTo(date20240701) < 0 && (taxScale.equals("ato_seniors_illness_separated_h") || taxScale.equals("ato_seniors_illness_separated_f")))) {        // Tax Rates Illness Separated Seniors Couple 1st Jul 2017 to 30th Jun 2027
        // Pay dates before 1st Jul 2017 return null.
        if ( payDate.compareTo(date20170701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates Illness Separated Seniors Couple 1st Jul 2017
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 915)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 823)
                return (new Double[]{0.4727, 279.863});
            if (gross > 711)
                return (new Double[]{0.5527, 345.7168});
            if (gross > 658)
                return (new Double[]{0.415, 247.738});
            if (gross > 601)
                return (new Double[]{0.315, 181.8841});
            if (gross > 561)
                return (new Double[]{0.19, 106.6942});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 1st Jul 2018  to 12 Oct 2020
            if (gross > 3461)
                return (new Double[]{0.47, 516.7885});
            if (gross > 1730)
                return (new Double[]{0.39, 239.8654});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9808});
            if (gross > 915)
                return (new Double[]{0.3477, 165.4431});
            if (gross > 835)
                return (new Double[]{0.4727, 279.8638});
            if (gross > 711)
                return (new Double[]{0.5527, 346.7053});
            if (gross > 668)
                return (new Double[]{0.415, 248.7264});
            if (gross > 601)
                return (new Double[]{0.315, 181.8841});
            if (gross > 561)
                return (new Double[]{0.19, 106.6942});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 13 Oct 2020 to 30th June 2024
            if (gross > 3461)
                return (new Double[]{0.47, 563.5196});
            if (gross > 2307)
                return (new Double[]{0.39, 286.5965});
            if (gross > 1282)
                return (new Double[]{0.345, 182.7504});
            if (gross > 941)
                return (new Double[]{0.3477, 186.2115});
            if (gross > 865)
                return (new Double[]{0.4727, 303.8606});
            if (gross > 721)
                return (new Double[]{0.424, 261.824});
            if (gross > 693)
                return (new Double[]{0.415, 255.3337});
            if (gross > 627)
                return (new Double[]{0.315, 185.9952});
            if (gross > 566)
                return (new Double[]{0.19, 107.5769});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 01st Jul 2024 t0 30th June 2026
            if (gross >= 3653)
                return (new Double[]{0.47, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.39, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.32, 176.5769});
            if (gross >= 987)
                return (new Double[]{0.3227, 180.0385});
            if (gross >= 962)
                return (new Double[]{0.4027, 259.0558});
            if (gross >= 865)
                return (new Double[]{0.5277, 379.3731});
            if (gross >= 790)
                return (new Double[]{0.394, 263.6712});
            if (gross >= 721)
                return (new Double[]{0.294, 184.6538});
            if (gross >= 648)
                return (new Double[]{0.285, 178.1635});
            if (gross >= 606)
                return (new Double[]{0.16, 97.0769});
            // Unlike the seniors single and couple tables for this period, ">= -1" here also
            // matches gross -1.
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 01st Jul 2026 to 30th June 2027
            if (gross >= 3653)
                return (new Double[]{0.47, 655.7704});
            if (gross >= 2596)
                return (new Double[]{0.39, 363.4627});
            if (gross >= 1282)
                return (new Double[]{0.32, 181.7319});
            if (gross >= 1064)
                return (new Double[]{0.3227, 185.1923});
            if (gross >= 982)
                return (new Double[]{0.4027, 270.3231});
            if (gross >= 865)
                return (new Double[]{0.5277, 393.1284});
            if (gross >= 851)
                return (new Double[]{0.384, 268.7726});
            if (gross >= 721)
                return (new Double[]{0.284, 183.6418});
            if (gross >= 668)
                return (new Double[]{0.275, 177.1514});
            if (gross >= 623)
                return (new Double[]{0.15, 93.5769});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_illness_separated_h") ) {                                                          // Tax Rates Illness Separated Seniors 01st Jul 2024 to 30th June 2027
           if ( payDate.compareTo(date20240701) < 0 ) {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           } else if ( payDate.compareTo(date20260701) < 0 ) {                                                        // Tax Rates Illness Separated Seniors 01st Jul 2024 to 30th June 2026
               if (gross >= 3653)
                  return (new Double[]{0.46, 650.6154});
               if (gross >= 2596)
                  return (new Double[]{0.38, 358.3077});
               if (gross >= 1374)
                  return (new Double[]{0.31, 176.5769});
               if (gross >= 1282)
                  return (new Double[]{0.35, 231.575});
               if (gross >= 1099)
                  return (new Double[]{0.3527, 235.0365});
               // For example, gross 1000 returns {0.3027, 180.0385} here, while the plain illness
               // separated table returns {0.3227, 180.0385} for the same gross and dates.
               if (gross >= 962)
                  return (new Double[]{0.3027, 180.0385});
               if (gross >= 865)
                  return (new Double[]{0.4277, 300.3558});
               if (gross >= 721)
                  return (new Double[]{0.294, 184.6538});
               if (gross >= 648)
                  return (new Double[]{0.285, 178.1635});
               if (gross >= 606)
                  return (new Double[]{0.16, 97.0769});
               // Gross -1 falls through here but is matched by the 2026 _h table and by the _f
               // table for this period.
               if (gross > -1)
                  return (new Double[]{0.0, 0.0});
           } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates Illness Separated Seniors 01st Jul 2026 to 30th June 2027
               if (gross >= 3653)
                  return (new Double[]{0.46, 655.7692});
               if (gross >= 2596)
                  return (new Double[]{0.38, 363.4615});
               if (gross >= 1481)
                  return (new Double[]{0.31, 181.7308});
               if (gross >= 1282)
                  return (new Double[]{0.35, 240.9837});
               if (gross >= 1185)
                  return (new Double[]{0.3527, 244.4452});
               if (gross >= 982)
                  return (new Double[]{0.3027, 185.1923});
               if (gross >= 865)
                  return (new Double[]{0.4277, 307.9976});
               if (gross >= 721)
                  return (new Double[]{0.284, 183.6418});
               if (gross >= 668)
                  return (new Double[]{0.275, 177.1514});
               if (gross >= 623)
                  return (new Double[]{0.15, 93.5769});
               if (gross >= -1)
                  return (new Double[]{0.0, 0.0});
           } else {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           }
    } else if (taxScale.equals("ato_seniors_illness_separated_f") ) {                                                                                       // Tax Rates Illness Separated Seniors 01st Jul 2024 to 30th June 2027
           if ( payDate.compareTo(date20240701) < 0 ) {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           } else if ( payDate.compareTo(date20260701) < 0 ) {                                                                                                  // Tax Rates Illness Separated Seniors 01st Jul 2024 to June 2026
               if (gross >= 3653)
                  return (new Double[]{0.45, 650.6154});
               if (gross >= 2596)
                  return (new Double[]{0.37, 358.3077});
               if (gross >= 1282)
                  return (new Double[]{0.3, 176.5769});
               if (gross >= 962)
                  return (new Double[]{0.3027, 180.0385});
               if (gross >= 865)
                  return (new Double[]{0.4277, 300.3558});
               if (gross >= 721)
                  return (new Double[]{0.294, 184.6538});
               if (gross >= 648)
                  return (new Double[]{0.285, 178.1635});
               if (gross >= 606)
                  return (new Double[]{0.16, 97.0769});
               if (gross >= -1)
                  return (new Double[]{0.0, 0.0});
           } else if ( payDate.compareTo(date20270701) < 0 ) {
               if (gross >= 3653)                                                                                                                             // Tax Rates Illness Separated Seniors 01st Jul 2026 to June 2027
                  return (new Double[]{0.45, 655.7692});
               if (gross >= 2596)
                  return (new Double[]{0.37, 363.4615});
               if (gross >= 1282)
                  return (new Double[]{0.3, 181.7308});
               if (gross >= 982)
                  return (new Double[]{0.3027, 185.1923});
               if (gross >= 865)
                  return (new Double[]{0.4277, 307.9976});
               if (gross >= 721)
                  return (new Double[]{0.284, 183.6418});
               if (gross >= 668)
                  return (new Double[]{0.275, 177.1514});
               if (gross >= 623)
                  return (new Double[]{0.15, 93.5769});
               if (gross >= -1)
                  return (new Double[]{0.0, 0.0});
           } else {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           }
    }
   // Two cases end here: a scale string that matches no branch, and a matched scale and period
   // where the gross is below its lowest test, e.g. gross -2 on scale 1. Callers get the same
   // message for both and cannot tell them apart.
   throw  new Exception ("Error, tax scale unknwon");
    }

    /**
     * Returns the study loan repayment rate and base amount for the gross,
     * or null when no scale applies.
     */
    private Double [] get_hecs_a_b(String tax_scale_name, LocalDate pay_day, int total_gross) throws Exception {
        // Returns a new two-element array each call: index 0 is the repayment rate as a fraction
        // (0.08 means 8%) and index 1 is a base amount. The base is zero in every graduated table
        // and non-zero only in the three-band tables from 2025-09-24. Null comes back when the
        // scale name is null, when a scale other than ato_taxscale1 is asked for before
        // 2017-07-01, or when a negative gross misses every band of a pre-2020-07-01 table.
        // Callers must therefore handle null even for a known scale and date. Once the name is
        // non-null, pay_day must be non-null, or the first compareTo throws NullPointerException.
        if (tax_scale_name == null) {
            return null;
        }
        // Each date opens a range. Every test is "compareTo(...) < 0", meaning strictly before, so
        // a range includes its start day and excludes the next range's start day. For example,
        // 2018-06-30 uses the 2017-18 table and 2018-07-01 uses the 2018-19 table. The dates are
        // parsed again on every call.
        LocalDate scale_date_2022_07_01 = LocalDate.parse("2022-07-01");
        LocalDate scale_date_2023_07_01 = LocalDate.parse("2023-07-01");
        LocalDate scale_date_2024_07_01 = LocalDate.parse("2024-07-01");
        LocalDate scale_date_2025_07_01 = LocalDate.parse("2025-07-01");
        LocalDate scale_date_2025_09_24 = LocalDate.parse("2025-09-24");
        LocalDate scale_date_2026_07_01 = LocalDate.parse("2026-07-01");
        LocalDate scale_date_2027_07_01 = LocalDate.parse("2027-07-01");
        LocalDate scale_date_2019_07_01 = LocalDate.parse("2019-07-01");
        LocalDate scale_date_2018_07_01 = LocalDate.parse("2018-07-01");
        LocalDate scale_date_2017_07_01 = LocalDate.parse("2017-07-01");
        LocalDate scale_date_2021_07_01 = LocalDate.parse("2021-07-01");
        LocalDate scale_date_2020_07_01 = LocalDate.parse("2020-07-01");
        // The match is exact and case-sensitive. Every other non-null name, including one this
        // method does not recognise, takes the branch at 392 with its higher thresholds.
        if (tax_scale_name.equals("ato_taxscale1")) {
            // For this scale a pay day before 2017-07-01 throws, while any other scale name
            // returns null for the same date at 392.
            if (pay_day.compareTo(scale_date_2017_07_01) < 0) {
                throw new Exception("Error, help repayment not implemented for " + pay_day.format(displayDateFormatter));
            } else if (pay_day.compareTo(scale_date_2018_07_01) < 0) {
                // In this range and the next, bands use a strict ">", so a gross equal to a
                // threshold falls into the band below. Here 1645 gets 0.075 and 1646 gets 0.08.
                // From 2019-07-01 the tables use ">=" instead.
                if (total_gross > 1645) {
                    // Bands are tested from the highest threshold down and the first match wins. A
                    // new band must keep the thresholds in descending order, or the band above it
                    // will hide it.
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1522) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1351) {
                    return new Double [] { 0.07, 0.0 };
                } else if (total_gross > 1266) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1142) {
                    return new Double [] { 0.06, 0.0 };
                } else if (total_gross > 1038) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 969) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 846) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 724) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else if (pay_day.compareTo(scale_date_2019_07_01) < 0) {
                // Unlike 2017-18, this table has a 0.02 band: a gross from 650 to 760 inclusive
                // gets 2%, and 649 or less gets nothing.
                if (total_gross > 1711) {
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1584) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1408) {
                    return new Double [] { 0.070, 0.0 };
                } else if (total_gross > 1320) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1192) {
                    return new Double [] { 0.060, 0.0 };
                } else if (total_gross > 1084) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 1013) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 886) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 760) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > 649) {
                    return new Double [] { 0.02, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else {
                // Every pay day from 2019-07-01 reaches here. Days from 2020-07-01 take the nested
                // chain, and days from 2019-07-01 to 2020-06-30 drop to the table at 350.
                if (pay_day.compareTo(scale_date_2020_07_01) >= 0) {
                    if (pay_day.compareTo(scale_date_2021_07_01) < 0) {
                        // From here on, each table uses ">=" and ends in a plain else. Any gross
                        // below the lowest threshold, negatives included, gets a zero rate, so
                        // none of these tables returns null.
                        if (total_gross >= 2279) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2130) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 1990) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 1855) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1732) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1615) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1503) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1398) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1299) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1206) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1118) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1035) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 956) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 882) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 813) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 747) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 685) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 546) {
                            // This is the lowest paying band at 1%. 545 or less gets a zero rate.
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2022_07_01) < 0) {
                        if (total_gross >= 2301) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2151) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2010) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 1874) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1750) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1631) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1519) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1413) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1313) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1219) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1130) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1046) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 967) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 893) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 822) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 756) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 693) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 554) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2023_07_01) < 0) {
                        if (total_gross >= 2377) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2223) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2077) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 1940) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1810) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1688) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1573) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1464) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1361) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1264) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1173) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1086) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1005) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 928) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 856) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 788) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 723) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 580) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2024_07_01) < 0) {
                        if (total_gross >= 2557) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2393) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2237) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2091) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1953) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1822) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1699) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1583) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1474) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1371) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1273) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1181) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1095) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1013) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 936) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 863) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 794) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 641) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_07_01) < 0) {
                        if (total_gross >= 2720) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2546) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2382) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2228) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2082) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1944) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1814) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1692) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1576) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1467) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1364) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1267) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1175) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1089) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1008) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 931) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 858) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 696) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_09_24) < 0) {
                        if (total_gross >= 2817) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2638) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2469) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2309) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2158) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2016) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1883) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1756) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1637) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1524) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1418) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1318) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1224) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1135) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1051) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 971) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 896) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 729) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2026_07_01) < 0) {
                        // This table has three bands with base amounts. The top band charges a
                        // flat 10% of the whole gross with no base. Taken as rate × gross − base,
                        // the bands join up. At 938, 0.15 × 938 − 140.7692 ≈ −0.07, so repayment
                        // starts near zero. At 2053, 0.15 × 2053 − 140.7692 ≈ 167.18 and 0.17 ×
                        // 2053 − 181.8462 ≈ 167.16. At 2597, 0.17 × 2597 − 181.8462 ≈ 259.64,
                        // against 0.10 × 2597 = 259.70. Changing a threshold without its base
                        // breaks this join.
                        if (total_gross >= 2597) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2053) {
                            return new Double[]{0.17, 181.8462};
                        } else if (total_gross >= 938) {
                            return new Double[]{0.15, 140.7692};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2027_07_01) < 0) {
                        // This table has the same shape for the year from 2026-07-01. At 987, 0.15
                        // × 987 − 148.0615 ≈ −0.01. At 2144 both lower bands give about 173.5. At
                        // 2727, 0.17 × 2727 − 190.9527 ≈ 272.64, against 0.10 × 2727 = 272.70.
                        if (total_gross >= 2727) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2144) {
                            return new Double[]{0.17, 190.9527};
                        } else if (total_gross >= 987) {
                            return new Double[]{0.15, 148.0615};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else {
                        // There is no table for pay days from 2027-07-01, so this scale throws
                        // there. The scale at 703 throws the same way.
                        throw new Exception("Error, study loan repayment tax scale not implemented for " + pay_day.format(displayDateFormatter));
                    }
                } else {
                    // This is the table for pay days from 2019-07-01 to 2020-06-30, even though it
                    // sits after the later years. It uses ">=", but its last test is ">= -1" with
                    // no else: a gross of -1 gets a zero rate and anything lower returns null at
                    // the end.
                    if (total_gross >= 2237) {
                        return new Double[]{0.10, 0.0};
                    } else if (total_gross >= 2091) {
                        return new Double[]{0.095, 0.00};
                    } else if (total_gross >= 1953) {
                        return new Double[]{0.090, 0.00};
                    } else if (total_gross >= 1822) {
                        return new Double[]{0.085, 0.00};
                    } else if (total_gross >= 1699) {
                        return new Double[]{0.080, 0.00};
                    } else if (total_gross >= 1583) {
                        return new Double[]{0.075, 0.00};
                    } else if (total_gross >= 1474) {
                        return new Double[]{0.070, 0.00};
                    } else if (total_gross >= 1371) {
                        return new Double[]{0.065, 0.00};
                    } else if (total_gross >= 1273) {
                        return new Double[]{0.060, 0.00};
                    } else if (total_gross >= 1181) {
                        return new Double[]{0.055, 0.00};
                    } else if (total_gross >= 1095) {
                        return new Double[]{0.05, 0.00};
                    } else if (total_gross >= 1013) {
                        return new Double[]{0.045, 0.00};
                    } else if (total_gross >= 936) {
                        return new Double[]{0.040, 0.00};
                    } else if (total_gross >= 863) {
                        return new Double[]{0.035, 0.00};
                    } else if (total_gross >= 794) {
                        return new Double[]{0.030, 0.00};
                    } else if (total_gross >= 729) {
                        return new Double[]{0.025, 0.00};
                    } else if (total_gross >= 668) {
                        return new Double[]{0.020, 0.00};
                    } else if (total_gross >= 532) {
                        return new Double[]{0.010, 0.00};
                    } else if (total_gross >= -1) {
                        return new Double[]{0.0, 0.00};
                    }
                }
            }
        } else {
            // This branch covers every non-null scale name other than ato_taxscale1. It uses the
            // same date ranges with higher thresholds. Before 2017-07-01 it returns null instead
            // of throwing.
            if (pay_day.compareTo(scale_date_2017_07_01) < 0) {
                return null;
            } else if (pay_day.compareTo(scale_date_2018_07_01) < 0) {
                // The comparison is strict ">" again: a gross of exactly 1995 gets 0.075, not
                // 0.08.
                if (total_gross > 1995) {
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1872) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1701) {
                    return new Double [] { 0.07, 0.0 };
                } else if (total_gross > 1616) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1492) {
                    return new Double [] { 0.06, 0.0 };
                } else if (total_gross > 1388) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 1319) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 1196) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 1074) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else if (pay_day.compareTo(scale_date_2019_07_01) < 0) {
                // Bands are checked from the top down, first match wins, and the thresholds must
                // stay in descending order.
                if (total_gross > 2061) {
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1934) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1758) {
                    return new Double [] { 0.070, 0.0 };
                } else if (total_gross > 1670) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1542) {
                    return new Double [] { 0.060, 0.0 };
                } else if (total_gross > 1434) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 1363) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 1236) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 1110) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > 999) {
                    // This is the 0.02 band of this scale for 2018-19: a gross from 1000 to 1110
                    // inclusive gets 2%.
                    return new Double [] { 0.02, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else {
                // The split is the same as at 85. From 2020-07-01 the nested chain applies, and
                // 2019-07-01 to 2020-06-30 goes to the table at 706.
                if (pay_day.compareTo(scale_date_2020_07_01) >= 0) {
                    if (pay_day.compareTo(scale_date_2021_07_01) < 0) {
                        // Here and in the later tables, ">=" with a final else means every gross
                        // gets a rate and null is never returned.
                        if (total_gross >= 2629) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2480) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2340) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2205) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2082) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1965) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1853) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1748) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1649) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1556) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1468) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1385) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1306) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1232) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1163) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1097) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1035) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 896) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2022_07_01) < 0) {
                        if (total_gross >= 2651) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2501) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2360) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2224) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2100) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1981) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1869) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1763) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1663) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1569) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1480) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1396) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1317) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1243) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1172) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1106) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1043) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 904) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2023_07_01) < 0) {
                        if (total_gross >= 2727) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2573) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2427) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2290) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2160) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2038) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1923) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1814) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1711) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1614) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1523) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1436) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1355) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1278) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1206) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1138) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1073) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 930) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2024_07_01) < 0) {
                        if (total_gross >= 2907) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2743) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2587) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2441) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2303) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2172) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 2049) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1933) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1824) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1721) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1623) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1531) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1445) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1363) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1286) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1213) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1144) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 991) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_07_01) < 0) {
                        if (total_gross >= 3070) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2896) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2732) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2578) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2432) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2294) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 2164) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 2042) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1926) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1817) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1714) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1617) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1525) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1439) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1358) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1281) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1208) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 1046) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_09_24) < 0) {
                        if (total_gross >= 3167) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2988) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2819) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2659) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2508) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2366) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 2233) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 2106) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1987) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1874) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1768) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1668) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1574) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1485) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1401) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1321) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1246) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 1079) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2026_07_01) < 0) {
                        // This is the three-band table for this scale. The two lower thresholds
                        // sit 350 above those at 327 (1288 against 938, 2403 against 2053). The
                        // bases are higher by 0.15 × 350 = 52.5 (193.2692 against 140.7692) and by
                        // 0.17 × 350 = 59.5 (241.3462 against 181.8462), so rate × gross − base
                        // gives the same amounts 350 higher up. At 1288, 0.15 × 1288 − 193.2692 ≈
                        // −0.07. The top threshold is 3447, where 0.17 × 3447 − 241.3462 ≈ 344.64
                        // against 0.10 × 3447 = 344.70. The bases must change together with the
                        // thresholds.
                        if (total_gross >= 3447) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2403) {
                            return new Double[]{0.17, 241.3462};
                        } else if (total_gross >= 1288) {
                            return new Double[]{0.15, 193.2692};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2027_07_01) < 0) {
                        // The offsets against 337 are the same: 1337 against 987 and 2494 against
                        // 2144. The bases differ by 200.5615 − 148.0615 = 52.5 and 250.4527 −
                        // 190.9527 = 59.5. At 3577, 0.17 × 3577 − 250.4527 ≈ 357.64, against 0.10
                        // × 3577 = 357.70.
                        if (total_gross >= 3577) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2494) {
                            return new Double[]{0.17, 250.4527};
                        } else if (total_gross >= 1337) {
                            return new Double[]{0.15, 200.5615};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else {
                        // This throws a checked Exception for any pay day from 2027-07-01,
                        // whatever the scale name. A later table has to be added before such dates
                        // can be computed.
                        throw new Exception("Error, study loan repayment tax scale not implemented for " + pay_day.format(displayDateFormatter));
                    }
                } else {
                    // This is the 2019-07-01 to 2020-06-30 table for this scale. As at 350, the
                    // last test is ">= -1" with no else, so only a gross below -1 reaches the null
                    // return.
                    if (total_gross >= 2587) {
                        return new Double[]{0.10, 0.0};
                    } else if (total_gross >= 2441) {
                        return new Double[]{0.095, 0.00};
                    } else if (total_gross >= 2303) {
                        return new Double[]{0.090, 0.00};
                    } else if (total_gross >= 2172) {
                        return new Double[]{0.085, 0.00};
                    } else if (total_gross >= 2049) {
                        return new Double[]{0.080, 0.00};
                    } else if (total_gross >= 1933) {
                        return new Double[]{0.075, 0.00};
                    } else if (total_gross >= 1824) {
                        return new Double[]{0.070, 0.00};
                    } else if (total_gross >= 1721) {
                        return new Double[]{0.065, 0.00};
                    } else if (total_gross >= 1623) {
                        return new Double[]{0.060, 0.00};
                    } else if (total_gross >= 1531) {
                        return new Double[]{0.055, 0.00};
                    } else if (total_gross >= 1445) {
                        return new Double[]{0.05, 0.00};
                    } else if (total_gross >= 1363) {
                        return new Double[]{0.045, 0.00};
                    } else if (total_gross >= 1286) {
                        return new Double[]{0.040, 0.00};
                    } else if (total_gross >= 1213) {
                        return new Double[]{0.035, 0.00};
                    } else if (total_gross >= 1144) {
                        return new Double[]{0.030, 0.00};
                    } else if (total_gross >= 1079) {
                        return new Double[]{0.025, 0.00};
                    } else if (total_gross >= 1018) {
                        return new Double[]{0.020, 0.00};
                    } else if (total_gross >= 882) {
                        return new Double[]{0.010, 0.00};
                    } else if (total_gross >= -1) {
                        return new Double[]{0.0, 0.00};
                    }
                }
            }
        }
        // This is reached only when a negative gross misses every band of a table that ends in ">
        // -1" or ">= -1". In the 2017-18 and 2018-19 tables that means -1 or less, and in the
        // 2019-20 tables it means -2 or less. No date-based path ends here.
        return null;
    }

	/**
	 * Running totals for ETP amounts plus descriptive fields. A total stays null until its first
	 * non-null add, so null means nothing was added, while 0.0 means amounts summing to zero were
	 * added.
	 */
	public static class ETPValues {

		Double etp_tf = null;
		Double etp_taxed = null;
		Double etp_tax = null;
		String etp_code = null;
		String date = null;
		String incomeType = null;
		String countryCode = null;

		public Double getSuperannuation_Employment_Termination_Tax_Free_Component(){
			return etp_tf;
		}

		public void addSuperannuation_Employment_Termination_Tax_Free_Component(Double add){
			// A null add is ignored and leaves the total null if nothing was added before.
			if (add == null) return;
			if (etp_tf == null) etp_tf = 0.d;
			etp_tf += add;
		}

		public Double getSuperannuation_Employment_Termination_Taxable_Component(){
			return etp_taxed;
		}

		public void addSuperannuation_Employment_Termination_Taxable_Component(Double add){
			if (add == null) return;
			if (etp_taxed == null) etp_taxed = 0.d;
			etp_taxed += add;
		}

		public Double getPAYG_ETP(){
			return etp_tax;
		}

		public void addPAYG_ETP(Double add){
			if (add == null) return;
			if (etp_tax == null) etp_tax = 0.d;
			etp_tax += add;
		}

		public String getCode(){
			return etp_code;
		}

		public void setCode (String etp_code) {
			this.etp_code=etp_code;
		}

		public String getDate(){
			return date;
		}

		public void setDate (String date) {
			this.date=date;
		}

		public String getIncomeType() {
			return incomeType;
		}

		public void setIncomeType(String incomeType) {
			this.incomeType=incomeType;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode=countryCode;
		}

		public String getCountryCode() { return countryCode; }

	}


	@Override
	public void setProvisionList (List<Transaction> provisionObservableList) {
		// The superclass call comes first; the provision map and id values handed to each line
		// below are read after it returns.
		super.setProvisionList(provisionObservableList);
		// superlinevboxes and transactionlinevboxes are used without a null check, so they must be
		// injected. leavelinevboxes and each withholding line may be absent.
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		if (leavelinevboxes!=null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox)n).setProvisionList(provisionMap, provisionIdValues);
				}
			}
		}
		if (inbPAYGWithholdingLine!=null) {
			inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (whmPAYGWithholdingLine!=null) {
			whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine!=null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (vaPAYGWithholdingLine!=null) {
			vaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (lhPAYGWithholdingLine!=null) {
			lhPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (specPAYGWithholdingLine!=null) {
			specPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdaPAYGWithholdingLine!=null) {
			jpdaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdafPAYGWithholdingLine!=null) {
			jpdafPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (frPAYGWithholdingLine!=null) {
			frPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (ftPAYGWithholdingLine!=null) {
			ftPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineB!=null) {
			etpPAYGWithholdingLineB.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineD!=null) {
			etpPAYGWithholdingLineD.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineN!=null) {
			etpPAYGWithholdingLineN.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineO!=null) {
			etpPAYGWithholdingLineO.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineP!=null) {
			etpPAYGWithholdingLineP.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineR!=null) {
			etpPAYGWithholdingLineR.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineS!=null) {
			etpPAYGWithholdingLineS.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineT!=null) {
			etpPAYGWithholdingLineT.setProvisionList(provisionMap, provisionIdValues);
		}
		if (iaaPAYGWithholdingLine!=null) {
			iaaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine!=null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
	}

	@Override
	public void setAccountList (List<Transaction> accountObservableList) {
		// The superclass call comes first; the account map and id values handed to each line below
		// are read after it returns.
		super.setAccountList(accountObservableList);
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
			}
		}
		if (leavelinevboxes!=null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
				}
			}
		}
		// timesheetlinevboxes is used without a null check, so it must be injected.
		for (Node n : timesheetlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
			}
		}
	}

	@Override
	public void clearZalrotroXBRL () {
		// Turns doupdates off while the children are cleared. It is turned back on only if it was
		// on at entry, so a caller that already had updates off keeps them off.
		boolean reenableupdates = false;
		if (doupdates) {
			doupdates = false;
			reenableupdates = true;
		}
		transactionlinevboxes.getChildren().clear();
		timesheetlinevboxes.getChildren().clear();
		superlinevboxes.getChildren().clear();
		if (leavelinevboxes!=null) {
			leavelinevboxes.getChildren().clear();
		}
		if (paySlipSuperLine!=null) {
			paySlipSuperLine.clearZalrotroXBRL();
		}
		// The superclass clear runs while updates are still suspended.
		super.clearZalrotroXBRL();
		if (reenableupdates) {
			doupdates = true;
		}
	} // end of clearZalrotroXBRL

	/**
	 * Returns the two SFSS rates for a pay date and whole-dollar gross; the second rate is always
	 * 0. Null is returned for a null scale, a pay date on or after 2019-07-01, or a negative
	 * gross. payDate must not be null once taxScale is set.
	 */
	private Double[] get_sfss_a_b (String taxScale, LocalDate payDate, int gross) throws Exception {
		if (taxScale==null) {
			return null;
		}
		// scale 1 A is 4%, 3%, 2%
		// scale 2 A is 4%, 3%, 2%
		LocalDate dt20170701 = LocalDate.parse("2017-07-01");
		LocalDate dt20180701 = LocalDate.parse("2018-07-01");
		LocalDate dt20190701 = LocalDate.parse("2019-07-01");

		// Any scale other than "ato_taxscale1" falls to the else branch and uses its higher
		// thresholds.
		if (taxScale.equals("ato_taxscale1")) {
			// Pay dates before 2017-07-01 throw instead of returning null, so callers must handle
			// the exception.
			if (payDate.compareTo(dt20170701) < 0) {
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(displayDateFormatter));
			}
			else if (payDate.compareTo(dt20180701) < 0) {
				// Thresholds are strictly greater-than and checked from highest down. For example,
				// gross 1000 in 2017-18 gives 0.03 here but 0.0 on the other scale, where 1000 is
				// not above 1074.
				if (gross>1522) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>969) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>724) {
					return new Double[]{0.02d, 0.d};
				}
				// Reached only for gross 0 or more; a negative gross drops through to the final
				// null.
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else if (payDate.compareTo(dt20190701) < 0) {
				if (gross>1408) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>886) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>649) {
					return new Double[]{0.02d, 0.d};
				}
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else {
				return null;
			}
		}
		else {
			if (payDate.compareTo(dt20170701) < 0) {
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(displayDateFormatter));
			}
			else if (payDate.compareTo(dt20180701) < 0) {
				if (gross>1872) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>1319) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>1074) {
					return new Double[]{0.02d, 0.d};
				}
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else if (payDate.compareTo(dt20190701) < 0) {
				if (gross>1758) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>1236) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>999) {
					return new Double[]{0.02d, 0.d};
				}
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else {
				return null;
			}
		}

		return null;

	}

	/**
	 * Removes the selected earnings, timesheet and additional super lines. Totals are recalculated
	 * once, and only if something was removed.
	 */
	public void deleteSelectedLines () {
		boolean changed = false;
		ArrayList<Node> removeList = new ArrayList<>();
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		// Nodes are collected first and removed after the loop, because removing from an
		// ObservableList while iterating it throws ConcurrentModificationException.
		for (Node n : oln) {
			// Only PaySlipEarningsLineEditVBox children are checked here; other node types in this
			// box are never removed.
			if (n instanceof PaySlipEarningsLineEditVBox el) {
				if (el.getSelectValue()) {
					removeList.add(n);
					changed = true;
				}
			}
		}
		if (changed) {
			transactionlinevboxes.getChildren().removeAll(removeList);
		}
		boolean changed2 = false;
		ArrayList<Node> removeList2 = new ArrayList<>();
		ObservableList<Node> oln2 = timesheetlinevboxes.getChildren();
		for (Node n : oln2) {
			if (n instanceof PaySlipTimeSheetLineEditVBox el) {
				if (el.getSelectValue()) {
					removeList2.add(n);
					changed2 = true;
				}
			}
		}
		if (changed2) {
			timesheetlinevboxes.getChildren().removeAll(removeList2);
		}
		boolean changed3 = false;
		ArrayList<Node> removeList3 = new ArrayList<>();
		ObservableList<Node> oln3 = superlinevboxes.getChildren();
		for (Node n : oln3) {
			if (n instanceof PaySlipAdditionalSuperLineVBox el) {
				if (el.getSelectValue()) {
					removeList3.add(n);
					changed3 = true;
				}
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
	 * Splits each displayed pay and month-to-date figure into this slip's share and the remainder.
	 * Empty or null labels count as 0.
	 */
	protected void calculate_initial_ote_and_sgc_amounts() {
		String payOTEStr = payOTE.getZalrotroElementValue();
		if (payOTEStr!=null && !payOTEStr.isEmpty()) {
			// Double.parseDouble throws NumberFormatException if the label holds non-numeric text.
			paySlipOTEAmount = Double.parseDouble(payOTEStr);
		}
		else {
			paySlipOTEAmount = 0.d;
		}
		// Must be set before the YTD line below, which subtracts this saved slip amount.
		savedPaySlipOTEAmount = paySlipOTEAmount;
		String mtdOTEStr = mtdOTE.getZalrotroElementValue();
		if (mtdOTEStr!=null && !mtdOTEStr.isEmpty()) {
			// Holds month-to-date OTE without this slip's amount. For example, mtdOTE 5000 and
			// payOTE 1200 give 3800.
			mtdOTEAmount = Double.parseDouble(mtdOTEStr) - paySlipOTEAmount;
		}
		else {
			mtdOTEAmount = 0.d;
		}
		// savedYTDOTEAmount is not set in this method, so it must already hold the year-to-date
		// figure including this slip.
		ytdOTEAmount = savedYTDOTEAmount - savedPaySlipOTEAmount;

		String paySGCSuperStr = paySuper.getZalrotroElementValue();
		if (paySGCSuperStr!=null && !paySGCSuperStr.isEmpty()) {
			paySlipSGCSuperAmount = Double.parseDouble(paySGCSuperStr);
		}
		else {
			paySlipSGCSuperAmount = 0.d;
		}
		savedPaySlipSGCSuperAmount = paySlipSGCSuperAmount;
		String mtdSGCSuperStr = mtdSuper.getZalrotroElementValue();
		if (mtdSGCSuperStr!=null && !mtdSGCSuperStr.isEmpty()) {
			mtdSGCSuperAmount = Double.parseDouble(mtdSGCSuperStr) - paySlipSGCSuperAmount;
		}
		else {
			mtdSGCSuperAmount = 0.d;
		}
		// As with OTE, relies on savedYTDSGCSuperAmount already being set;
		// savedPaySlipSGCSuperAmount was just set above.
		ytdSGCSuperAmount = savedYTDSGCSuperAmount - savedPaySlipSGCSuperAmount;
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		// Always throws; pay slip edit forms are not loaded through this path.
		throw new Exception("Pay slip edit do not use load xbrl");
	}

	@Override
	public void enableZalrotroXBRL() {
		// The superclass enables every field first; the header fields below are then made
		// read-only again.
		super.enableZalrotroXBRL();
		if (transactionProvisionScaleCode!=null) {
			transactionProvisionScaleCode.disableZalrotroXBRL();
		}
		transactionPayFrequency.disableZalrotroXBRL();
		if (transactionHECS!=null) {
			transactionHECS.disableZalrotroXBRL();
		}
		if (transactionSFSS!=null) {
			transactionSFSS.disableZalrotroXBRL();
		}
		if (transactionTaxOffset!=null) {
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

		// When tax is calculated, the PAYG withholding lines are read-only; otherwise they are
		// editable.
		if (dotaxcalc) {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).disableZalrotroXBRL();
				}
			}
		}
		else {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).enableZalrotroXBRL();
				}
			}
		}
		// The super line is left enabled when dosupercalc is off or the line is absent.
		if (dosupercalc && paySlipSuperLine!=null) {
			paySlipSuperLine.disableZalrotroXBRL();
		}
	}

	@Override
	public boolean basChanged(Set lodgedActivityStatements) {
		// Stops at the first change found. Only PAYG withholding and super line boxes are checked
		// beyond the superclass.
		if (super.basChanged(lodgedActivityStatements)) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).basChanged(lodgedActivityStatements)) {
				return true;
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).basChanged(lodgedActivityStatements)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean tparChanged() {
		if (super.tparChanged()) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).tparChanged()) {
				return true;
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).tparChanged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean superContributionChanged() {
		if (super.superContributionChanged()) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).superContributionChanged()) {
				return true;
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).superContributionChanged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean allLinesHaveAccount() {
		// Besides the superclass check, every additional super line must also have an account.
		if (!super.allLinesHaveAccount()) {
			return false;
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && !((TransactionLineEditAbstractVBox)n).hasAccount()) {
				return false;
			}
		}
		return true;
	}


    @Override
    public Set<String> getReconciliationNumberSet() {

        // A HashSet merges duplicates, so a number used by both the base form and a line appears
        // once.
        HashSet<String> result = new HashSet<String>();
        result.addAll(super.getReconciliationNumberSet());

        // Children that are not TransactionLineEditAbstractVBox are skipped, and null or empty
        // numbers are never added.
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

        // Clears only the ordinary number on each line; provision numbers are kept.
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

        // Clears only provision numbers; ordinary numbers are kept.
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

        // Each line in both containers loses both its ordinary and its provision number.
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
     * These fields are set by FXML injection, so calling this before the form is loaded throws a
     * NullPointerException.
     */
    public LocalDate getPaySlipStartDate() {
       return this.transactionPaySlipStartDate.getLocalDate();
    }


    public LocalDate getPaySlipEndDate() {
        return this.transactionPaySlipEndDate.getLocalDate();
    }

    public String getPaySlipFrequency() {
        return this.transactionPayFrequency.getZalrotroElementValue();
    }


	// Self-test: compares calculated withholding amounts against expected tax table values
	// and prints matches to stdout and mismatches to stderr.
	public void testWithholdingAmounts() throws Exception {

		// Every call in this method uses this one pay date. The expectations below are checked
		// only against whatever the calculation produces for that date.
		LocalDate payDay = LocalDate.of(2026, Month.JULY, 1);
		
		// weekly tax scale 1
		HashMap<Double, Integer> scale1 = new HashMap<>();
		// Entries come in pairs of adjacent whole-dollar grosses. Where a pair's expected tax
		// differs by one, as with 116 at 17 and 117 at 18, the pair pins the exact dollar where
		// the rounded result steps up.
		scale1.put(116.0, 17);	scale1.put(117.0, 18);
		scale1.put(187.0, 28);	scale1.put(188.0, 28);
		scale1.put(249.0, 41);	scale1.put(250.0, 41);
		scale1.put(361.0, 64);	scale1.put(362.0, 65);
		scale1.put(370.0, 66);	scale1.put(371.0, 66);
		scale1.put(514.0, 92);	scale1.put(515.0, 92);
		scale1.put(537.0, 99);	scale1.put(538.0, 100);
		scale1.put(672.0, 143);	scale1.put(673.0, 143);
		scale1.put(720.0, 158);	scale1.put(721.0, 159);
		scale1.put(864.0, 205);	scale1.put(865.0, 205);
		scale1.put(907.0, 219);	scale1.put(908.0, 219);
		scale1.put(931.0, 227);	scale1.put(932.0, 227);
		scale1.put(1134.0, 292);	scale1.put(1135.0, 292);
		scale1.put(1281.0, 339);	scale1.put(1282.0, 339);
		scale1.put(1844.0, 519);	scale1.put(1845.0, 519);
		scale1.put(2119.0, 607);	scale1.put(2120.0, 607);
		scale1.put(2245.0, 647);	scale1.put(2246.0, 647);
		scale1.put(2490.0, 743);	scale1.put(2491.0, 743);
		scale1.put(2595.0, 784);	scale1.put(2596.0, 784);
		scale1.put(2652.0, 806);	scale1.put(2653.0, 806);
		scale1.put(2736.0, 839);	scale1.put(2737.0, 839);
		scale1.put(2898.0, 902);	scale1.put(2899.0, 902);
		scale1.put(3302.0, 1059);	scale1.put(3303.0, 1060);
		scale1.put(3652.0, 1224);	scale1.put(3653.0, 1224);

		
		// HashMap gives no iteration order, so the output lines are not sorted by gross. A
		// mismatch is reported only on stderr and does not stop the run or change any return
		// value. An exception from calculatePAYGWByScale ends the whole self-test.
		for(Double g : scale1.keySet()) {
			Integer tt = scale1.get(g);
			// Only the gross, scale name, pay date and period text vary between runs. The
			// remaining five arguments are passed as null, apart from the HECS runs.
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale1", payDay, "weekly", null, null, null, null, null);
			// ct may be null, in which case equals is false and the mismatch line shows "null" for
			// the calculated tax. tt is never null, because every key comes from the map's own
			// keySet.
			if(tt.equals(ct)) {
				System.out.println("1. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("1. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 2
		HashMap<Double, Integer> scale2 = new HashMap<>();
		scale2.put(116.0, 0);	scale2.put(117.0, 0);
		scale2.put(187.0, 0);	scale2.put(188.0, 0);
		scale2.put(249.0, 0);	scale2.put(250.0, 0);
		scale2.put(361.0, 0);	scale2.put(362.0, 0);
		scale2.put(370.0, 1);	scale2.put(371.0, 1);
		scale2.put(514.0, 23);	scale2.put(515.0, 23);
		scale2.put(537.0, 26);	scale2.put(538.0, 27);
		scale2.put(672.0, 60);	scale2.put(673.0, 60);
		scale2.put(720.0, 68);	scale2.put(721.0, 68);
		scale2.put(864.0, 94);	scale2.put(865.0, 94);
		scale2.put(907.0, 108);	scale2.put(908.0, 108);
		scale2.put(931.0, 116);	scale2.put(932.0, 116);
		scale2.put(1134.0, 181);	scale2.put(1135.0, 181);
		scale2.put(1281.0, 229);	scale2.put(1282.0, 229);
		scale2.put(1844.0, 409);	scale2.put(1845.0, 409);
		scale2.put(2119.0, 497);	scale2.put(2120.0, 497);
		scale2.put(2245.0, 537);	scale2.put(2246.0, 537);
		scale2.put(2490.0, 615);	scale2.put(2491.0, 616);
		scale2.put(2595.0, 649);	scale2.put(2596.0, 649);
		scale2.put(2652.0, 671);	scale2.put(2653.0, 672);
		scale2.put(2736.0, 704);	scale2.put(2737.0, 704);
		scale2.put(2898.0, 767);	scale2.put(2899.0, 768);
		scale2.put(3302.0, 925);	scale2.put(3303.0, 925);
		scale2.put(3652.0, 1061);	scale2.put(3653.0, 1062);

		for(Double g : scale2.keySet()) {
			Integer tt = scale2.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 3
		HashMap<Double, Integer> scale3 = new HashMap<>();
		scale3.put(116.0, 35);	scale3.put(117.0, 35);
		scale3.put(187.0, 56);	scale3.put(188.0, 56);
		scale3.put(249.0, 75);	scale3.put(250.0, 75);
		scale3.put(361.0, 108);	scale3.put(362.0, 109);
		scale3.put(370.0, 111);	scale3.put(371.0, 111);
		scale3.put(514.0, 154);	scale3.put(515.0, 154);
		scale3.put(537.0, 161);	scale3.put(538.0, 161);
		scale3.put(672.0, 202);	scale3.put(673.0, 202);
		scale3.put(720.0, 216);	scale3.put(721.0, 216);
		scale3.put(864.0, 259);	scale3.put(865.0, 259);
		scale3.put(907.0, 272);	scale3.put(908.0, 272);
		scale3.put(931.0, 279);	scale3.put(932.0, 280);
		scale3.put(1134.0, 340);	scale3.put(1135.0, 340);
		scale3.put(1281.0, 384);	scale3.put(1282.0, 385);
		scale3.put(1844.0, 553);	scale3.put(1845.0, 553);
		scale3.put(2119.0, 636);	scale3.put(2120.0, 636);
		scale3.put(2245.0, 673);	scale3.put(2246.0, 674);
		scale3.put(2490.0, 747);	scale3.put(2491.0, 747);
		scale3.put(2595.0, 778);	scale3.put(2596.0, 779);
		scale3.put(2652.0, 800);	scale3.put(2653.0, 800);
		scale3.put(2736.0, 831);	scale3.put(2737.0, 831);
		scale3.put(2898.0, 891);	scale3.put(2899.0, 891);
		scale3.put(3302.0, 1040);	scale3.put(3303.0, 1041);
		scale3.put(3652.0, 1170);	scale3.put(3653.0, 1170);
		
		for(Double g : scale3.keySet()) {
			Integer tt = scale3.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale3", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("3. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("3. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		// weekly tax scale 5
		HashMap<Double, Integer> scale5 = new HashMap<>();
		// Scale 5 expects the same amounts as scale 2 up to 538 (27) and less from 672 (47 against
		// 60).
		scale5.put(116.0, 0);	scale5.put(117.0, 0);
		scale5.put(187.0, 0);	scale5.put(188.0, 0);
		scale5.put(249.0, 0);	scale5.put(250.0, 0);
		scale5.put(361.0, 0);	scale5.put(362.0, 0);
		scale5.put(370.0, 1);	scale5.put(371.0, 1);
		scale5.put(514.0, 23);	scale5.put(515.0, 23);
		scale5.put(537.0, 26);	scale5.put(538.0, 27);
		scale5.put(672.0, 47);	scale5.put(673.0, 47);
		scale5.put(720.0, 54);	scale5.put(721.0, 54);
		scale5.put(864.0, 77);	scale5.put(865.0, 77);
		scale5.put(907.0, 90);	scale5.put(908.0, 90);
		scale5.put(931.0, 97);	scale5.put(932.0, 97);
		scale5.put(1134.0, 158);	scale5.put(1135.0, 159);
		scale5.put(1281.0, 203);	scale5.put(1282.0, 203);
		scale5.put(1844.0, 372);	scale5.put(1845.0, 372);
		scale5.put(2119.0, 454);	scale5.put(2120.0, 455);
		scale5.put(2245.0, 492);	scale5.put(2246.0, 492);
		scale5.put(2490.0, 566);	scale5.put(2491.0, 566);
		scale5.put(2595.0, 597);	scale5.put(2596.0, 597);
		scale5.put(2652.0, 618);	scale5.put(2653.0, 619);
		scale5.put(2736.0, 649);	scale5.put(2737.0, 650);
		scale5.put(2898.0, 709);	scale5.put(2899.0, 710);
		scale5.put(3302.0, 859);	scale5.put(3303.0, 859);
		scale5.put(3652.0, 988);	scale5.put(3653.0, 989);
		
		for(Double g : scale5.keySet()) {
			Integer tt = scale5.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale5", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("5. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("5. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 6
		HashMap<Double, Integer> scale6 = new HashMap<>();
		// Scale 6 expects the same amounts as scale 5 up to 908 (90) and a little more from 931
		// (98 against 97).
		scale6.put(116.0, 0);	scale6.put(117.0, 0);
		scale6.put(187.0, 0);	scale6.put(188.0, 0);
		scale6.put(249.0, 0);	scale6.put(250.0, 0);
		scale6.put(361.0, 0);	scale6.put(362.0, 0);
		scale6.put(370.0, 1);	scale6.put(371.0, 1);
		scale6.put(514.0, 23);	scale6.put(515.0, 23);
		scale6.put(537.0, 26);	scale6.put(538.0, 27);
		scale6.put(672.0, 47);	scale6.put(673.0, 47);
		scale6.put(720.0, 54);	scale6.put(721.0, 54);
		scale6.put(864.0, 77);	scale6.put(865.0, 77);
		scale6.put(907.0, 90);	scale6.put(908.0, 90);
		scale6.put(931.0, 98);	scale6.put(932.0, 98);
		scale6.put(1134.0, 170);	scale6.put(1135.0, 170);
		scale6.put(1281.0, 216);	scale6.put(1282.0, 216);
		scale6.put(1844.0, 390);	scale6.put(1845.0, 391);
		scale6.put(2119.0, 475);	scale6.put(2120.0, 476);
		scale6.put(2245.0, 515);	scale6.put(2246.0, 515);
		scale6.put(2490.0, 590);	scale6.put(2491.0, 591);
		scale6.put(2595.0, 623);	scale6.put(2596.0, 623);
		scale6.put(2652.0, 645);	scale6.put(2653.0, 645);
		scale6.put(2736.0, 677);	scale6.put(2737.0, 677);
		scale6.put(2898.0, 738);	scale6.put(2899.0, 739);
		scale6.put(3302.0, 892);	scale6.put(3303.0, 892);
		scale6.put(3652.0, 1025);	scale6.put(3653.0, 1025);
		
		for(Double g : scale6.keySet()) {
			Integer tt = scale6.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale6", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("6. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("6. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// monthly tax scale 2
		HashMap<Double, Integer> scale2M = new HashMap<>();
		// Each monthly gross is the matching weekly gross times 13/3, rounded to cents. For
		// example, 116 becomes 502.67 and 117 becomes 507.00, so every pair here is 4.33 apart.
		// The keys are doubles written as decimal literals, and get looks them up with the same
		// boxed values, so the lookups still hit.
		scale2M.put(502.67, 0);	scale2M.put(507.00, 0);
		scale2M.put(810.33, 0);	scale2M.put(814.67, 0);
		scale2M.put(1079.00, 0);	scale2M.put(1083.33, 0);
		scale2M.put(1564.33, 0);	scale2M.put(1568.67, 0);
		scale2M.put(1603.33, 4);	scale2M.put(1607.67, 4);
		scale2M.put(2227.33, 100);	scale2M.put(2231.67, 100);
		// The expected monthly tax is the weekly scale 2 amount times 13/3, rounded to a whole
		// number. For example, weekly 538 taxed 27 gives monthly 2331.33 taxed 117, and weekly 537
		// taxed 26 gives 2327.00 taxed 113 (112.67 rounded).
		scale2M.put(2327.00, 113);	scale2M.put(2331.33, 117);
		scale2M.put(2912.00, 260);	scale2M.put(2916.33, 260);
		scale2M.put(3120.00, 295);	scale2M.put(3124.33, 295);
		scale2M.put(3744.00, 407);	scale2M.put(3748.33, 407);
		scale2M.put(3930.33, 468);	scale2M.put(3934.67, 468);
		scale2M.put(4034.33, 503);	scale2M.put(4038.67, 503);
		scale2M.put(4914.00, 784);	scale2M.put(4918.33, 784);
		scale2M.put(5551.00, 992);	scale2M.put(5555.33, 992);
		scale2M.put(7990.67, 1772);	scale2M.put(7995.00, 1772);
		scale2M.put(9182.33, 2154);	scale2M.put(9186.67, 2154);
		scale2M.put(9728.33, 2327);	scale2M.put(9732.67, 2327);
		scale2M.put(10790.00, 2665);	scale2M.put(10794.33, 2669);
		scale2M.put(11245.00, 2812);	scale2M.put(11249.33, 2812);
		scale2M.put(11492.00, 2908);	scale2M.put(11496.33, 2912);
		scale2M.put(11856.00, 3051);	scale2M.put(11860.33, 3051);
		scale2M.put(12558.00, 3324);	scale2M.put(12562.33, 3328);
		scale2M.put(14308.67, 4008);	scale2M.put(14313.00, 4008);
		scale2M.put(15825.33, 4598);	scale2M.put(15829.67, 4602);
		
		for(Double g : scale2M.keySet()) {
			Integer tt = scale2M.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "monthly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2M. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2M. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// weekly tax scale 2 with HECS
		HashMap<Double, Integer> scale2H = new HashMap<>();
		// For grosses that also appear in the plain scale 2 table, these expectations are the same
		// up to 1282 (229) and higher from 1844 (485 against 409). The extra keys 986/987,
		// 1336/1337, 2143/2144, 2493/2494, 2598, 2727/2728 and 3576/3577 have no plain scale 2
		// counterpart. The keys 908/909 here replace the plain table's 907/908.
		scale2H.put(116.0, 0);	scale2H.put(117.0, 0);
		scale2H.put(187.0, 0);	scale2H.put(188.0, 0);
		scale2H.put(249.0, 0);	scale2H.put(250.0, 0);
		scale2H.put(361.0, 0);	scale2H.put(362.0, 0);
		scale2H.put(370.0, 1);	scale2H.put(371.0, 1);
		scale2H.put(514.0, 23);	scale2H.put(515.0, 23);
		scale2H.put(537.0, 26);	scale2H.put(538.0, 27);
		scale2H.put(672.0, 60);	scale2H.put(673.0, 60);
		scale2H.put(720.0, 68);	scale2H.put(721.0, 68);
		scale2H.put(864.0, 94);	scale2H.put(865.0, 94);
		scale2H.put(908.0, 108);	scale2H.put(909.0, 108);
		scale2H.put(931.0, 116);	scale2H.put(932.0, 116);
		scale2H.put(986.0, 133);	scale2H.put(987.0, 134);
		scale2H.put(1134.0, 181);	scale2H.put(1135.0, 181);
		scale2H.put(1281.0, 229);	scale2H.put(1282.0, 229);
		scale2H.put(1336.0, 246);	scale2H.put(1337.0, 247);
		scale2H.put(1844.0, 485);	scale2H.put(1845.0, 485);
		scale2H.put(2119.0, 614);	scale2H.put(2120.0, 615);
		scale2H.put(2143.0, 625);	scale2H.put(2144.0, 626);
		scale2H.put(2245.0, 673);	scale2H.put(2246.0, 674);
		scale2H.put(2491.0, 789);	scale2H.put(2493.0, 790); scale2H.put(2494.0, 790);
		scale2H.put(2595.0, 840);	scale2H.put(2596.0, 840);
		scale2H.put(2598.0, 842);
		scale2H.put(2652.0, 872);	scale2H.put(2653.0, 872);
		scale2H.put(2727.0, 914);	scale2H.put(2728.0, 914);
		scale2H.put(2737.0, 919);
		scale2H.put(2898.0, 1010);	scale2H.put(2899.0, 1010);
		scale2H.put(3302.0, 1236);	scale2H.put(3303.0, 1236);
		scale2H.put(3576.0, 1389);	scale2H.put(3577.0, 1390);
		scale2H.put(3652.0, 1427);	scale2H.put(3653.0, 1427);
		
		for(Double g : scale2H.keySet()) {
			Integer tt = scale2H.get(g);
			// The fifth argument is the string "true", not a boolean, for both HECS runs.
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "weekly", "true", null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2H. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2H. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 1 with HECS
		HashMap<Double, Integer> scale1H = new HashMap<>();
		// These match plain scale 1 up to 932 (227) and are higher from 1134 (314 against 292).
		scale1H.put(116.0, 17);	scale1H.put(117.0, 18);
		scale1H.put(187.0, 28);	scale1H.put(188.0, 28);
		scale1H.put(249.0, 41);	scale1H.put(250.0, 41);
		scale1H.put(361.0, 64);	scale1H.put(362.0, 65);
		scale1H.put(370.0, 66);	scale1H.put(371.0, 66);
		scale1H.put(514.0, 92);	scale1H.put(515.0, 92);
		scale1H.put(537.0, 99);	scale1H.put(538.0, 100);
		scale1H.put(672.0, 143);	scale1H.put(673.0, 143);
		scale1H.put(720.0, 158);	scale1H.put(721.0, 159);
		scale1H.put(864.0, 205);	scale1H.put(865.0, 205);
		scale1H.put(908.0, 219);	scale1H.put(909.0, 219);
		scale1H.put(931.0, 227);	scale1H.put(932.0, 227);
		scale1H.put(986.0, 244);	scale1H.put(987.0, 245);
		scale1H.put(1134.0, 314);	scale1H.put(1135.0, 314);
		scale1H.put(1281.0, 383);	scale1H.put(1282.0, 383);
		scale1H.put(1336.0, 409);	scale1H.put(1337.0, 409);
		scale1H.put(1844.0, 647);	scale1H.put(1845.0, 648);
		scale1H.put(2119.0, 777);	scale1H.put(2120.0, 777);
		scale1H.put(2143.0, 788);	scale1H.put(2144.0, 788);
		scale1H.put(2245.0, 838);	scale1H.put(2246.0, 838);
		scale1H.put(2491.0, 976);	scale1H.put(2493.0, 977); scale1H.put(2494.0, 977);
		scale1H.put(2595.0, 1034);	scale1H.put(2596.0, 1034);
		scale1H.put(2598.0, 1036);
		scale1H.put(2652.0, 1066);	scale1H.put(2653.0, 1066);
		scale1H.put(2727.0, 1108);	scale1H.put(2728.0, 1108);
		scale1H.put(2737.0, 1113);
		scale1H.put(2898.0, 1192);	scale1H.put(2899.0, 1192);
		scale1H.put(3302.0, 1390);	scale1H.put(3303.0, 1390);
		scale1H.put(3576.0, 1546);	scale1H.put(3577.0, 1546);
		scale1H.put(3652.0, 1589);	scale1H.put(3653.0, 1590);
		
		for(Double g : scale1H.keySet()) {
			Integer tt = scale1H.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale1", payDay, "weekly", "true", null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("1H. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("1H. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		
		// seniors weekly single
		HashMap<Double, Integer> scaleSenSingle = new HashMap<>();
		// The three plain seniors tables differ only below 1035. From 1035 upward they expect
		// identical amounts, and at 1281, 2595 and 3652 they equal weekly scale 2 (229, 649 and
		// 1061). Some grosses here appear singly rather than as a pair.
		scaleSenSingle.put(566.0, 0);	scaleSenSingle.put(567.0, 0);	scaleSenSingle.put(590.0, 0);	scaleSenSingle.put(611.0, 0);	scaleSenSingle.put(612.0, 0);
		scaleSenSingle.put(618.0, 0);	scaleSenSingle.put(622.0, 0);	scaleSenSingle.put(623.0, 0);	scaleSenSingle.put(636.0, 0);
		scaleSenSingle.put(647.0, 0);	scaleSenSingle.put(648.0, 0);
		scaleSenSingle.put(658.0, 2);	scaleSenSingle.put(667.0, 3);	scaleSenSingle.put(668.0, 3);	scaleSenSingle.put(680.0, 5);	scaleSenSingle.put(691.0, 7);	scaleSenSingle.put(692.0, 7);
		scaleSenSingle.put(706.0, 11);	scaleSenSingle.put(720.0, 14);	scaleSenSingle.put(721.0, 15);	scaleSenSingle.put(786.0, 33);
		scaleSenSingle.put(850.0, 51);	scaleSenSingle.put(851.0, 52);	scaleSenSingle.put(854.0, 53);	scaleSenSingle.put(857.0, 54);	scaleSenSingle.put(858.0, 54);
		scaleSenSingle.put(862.0, 56);	scaleSenSingle.put(864.0, 57);	scaleSenSingle.put(865.0, 57);	scaleSenSingle.put(924.0, 88);
		scaleSenSingle.put(981.0, 118);	scaleSenSingle.put(982.0, 119);
		scaleSenSingle.put(1009.0, 133);
		scaleSenSingle.put(1035.0, 147);	scaleSenSingle.put(1036.0, 147);
		scaleSenSingle.put(1050.0, 153);
		scaleSenSingle.put(1063.0, 158);	scaleSenSingle.put(1064.0, 158);
		scaleSenSingle.put(1124.0, 178);
		scaleSenSingle.put(1184.0, 197);	scaleSenSingle.put(1185.0, 198);
		scaleSenSingle.put(1234.0, 213);
		scaleSenSingle.put(1281.0, 229);	scaleSenSingle.put(1282.0, 229);
		scaleSenSingle.put(1382.0, 261);
		scaleSenSingle.put(1480.0, 292);	scaleSenSingle.put(1481.0, 293);
		scaleSenSingle.put(2038.0, 471);
		scaleSenSingle.put(2595.0, 649);	scaleSenSingle.put(2596.0, 649);
		scaleSenSingle.put(3124.0, 855);
		scaleSenSingle.put(3652.0, 1061);	scaleSenSingle.put(3653.0, 1062);
		
		for(Double g : scaleSenSingle.keySet()) {
			Integer tt = scaleSenSingle.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_single", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("SenSingle. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("SenSingle. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		
		// seniors weekly illness separated
		HashMap<Double, Integer> scaleSenSep = new HashMap<>();
		scaleSenSep.put(566.0, 0);	scaleSenSep.put(567.0, 0);	scaleSenSep.put(590.0, 0);	scaleSenSep.put(611.0, 0);	scaleSenSep.put(612.0, 0);
		scaleSenSep.put(618.0, 0);	scaleSenSep.put(622.0, 0);	scaleSenSep.put(623.0, 0);	scaleSenSep.put(636.0, 2);
		scaleSenSep.put(647.0, 4);	scaleSenSep.put(648.0, 4);
		scaleSenSep.put(658.0, 5);	scaleSenSep.put(667.0, 7);	scaleSenSep.put(668.0, 7);	scaleSenSep.put(680.0, 10);	scaleSenSep.put(691.0, 13);	scaleSenSep.put(692.0, 13);
		scaleSenSep.put(706.0, 17);	scaleSenSep.put(720.0, 21);	scaleSenSep.put(721.0, 21);	scaleSenSep.put(786.0, 40);
		scaleSenSep.put(850.0, 58);	scaleSenSep.put(851.0, 58);	scaleSenSep.put(854.0, 60);	scaleSenSep.put(857.0, 61);	scaleSenSep.put(858.0, 61);
		scaleSenSep.put(862.0, 63);	scaleSenSep.put(864.0, 63);	scaleSenSep.put(865.0, 64);	scaleSenSep.put(924.0, 95);
		scaleSenSep.put(981.0, 125);	scaleSenSep.put(982.0, 126);
		scaleSenSep.put(1009.0, 136);
		scaleSenSep.put(1035.0, 147);	scaleSenSep.put(1036.0, 147);
		scaleSenSep.put(1050.0, 153);
		scaleSenSep.put(1063.0, 158);	scaleSenSep.put(1064.0, 158);
		scaleSenSep.put(1124.0, 178);

		scaleSenSep.put(1184.0, 197);	scaleSenSep.put(1185.0, 198);
		scaleSenSep.put(1234.0, 213);
		scaleSenSep.put(1281.0, 229);	scaleSenSep.put(1282.0, 229);
		scaleSenSep.put(1382.0, 261);
		scaleSenSep.put(1480.0, 292);	scaleSenSep.put(1481.0, 293);
		scaleSenSep.put(2038.0, 471);
		scaleSenSep.put(2595.0, 649);	scaleSenSep.put(2596.0, 649);
		scaleSenSep.put(3124.0, 855);
		scaleSenSep.put(3652.0, 1061);	scaleSenSep.put(3653.0, 1062);
		
		for(Double g : scaleSenSep.keySet()) {
			Integer tt = scaleSenSep.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_illness_separated", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("SenSep. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("SenSep. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// seniors weekly couple
		HashMap<Double, Integer> scaleSenCouple = new HashMap<>();
		// The couple table starts withholding at 590 (3). Single starts at 658 and
		// illness-separated at 636.
		scaleSenCouple.put(566.0, 0);	scaleSenCouple.put(567.0, 0);	scaleSenCouple.put(590.0, 3);	scaleSenCouple.put(611.0, 7);	scaleSenCouple.put(612.0, 7);
		scaleSenCouple.put(618.0, 9);	scaleSenCouple.put(622.0, 10);	scaleSenCouple.put(623.0, 10);	scaleSenCouple.put(636.0, 13);
		scaleSenCouple.put(647.0, 16);	scaleSenCouple.put(648.0, 17);	scaleSenCouple.put(658.0, 20);	
		scaleSenCouple.put(667.0, 22);	scaleSenCouple.put(668.0, 22);	scaleSenCouple.put(680.0, 26);	
		scaleSenCouple.put(691.0, 29);	scaleSenCouple.put(692.0, 29);	scaleSenCouple.put(706.0, 33);	scaleSenCouple.put(720.0, 37);	scaleSenCouple.put(721.0, 37);
		scaleSenCouple.put(786.0, 55);	scaleSenCouple.put(850.0, 73);	scaleSenCouple.put(851.0, 74);	scaleSenCouple.put(854.0, 75);	scaleSenCouple.put(857.0, 76);	scaleSenCouple.put(858.0, 77);
		scaleSenCouple.put(862.0, 78);	scaleSenCouple.put(864.0, 78);	scaleSenCouple.put(865.0, 78);	scaleSenCouple.put(924.0, 102);	
		scaleSenCouple.put(981.0, 125);	scaleSenCouple.put(982.0, 126);	scaleSenCouple.put(1009.0, 136);	scaleSenCouple.put(1035.0, 147);	scaleSenCouple.put(1036.0, 147);
		scaleSenCouple.put(1050.0, 153);	scaleSenCouple.put(1063.0, 158);	scaleSenCouple.put(1064.0, 158);	scaleSenCouple.put(1124.0, 178);	scaleSenCouple.put(1184.0, 197);	scaleSenCouple.put(1185.0, 198);
		scaleSenCouple.put(1234.0, 213);
		scaleSenCouple.put(1281.0, 229);	scaleSenCouple.put(1282.0, 229);
		scaleSenCouple.put(1382.0, 261);
		scaleSenCouple.put(1480.0, 292);	scaleSenCouple.put(1481.0, 293);
		scaleSenCouple.put(2038.0, 471);
		scaleSenCouple.put(2595.0, 649);	scaleSenCouple.put(2596.0, 649);
		scaleSenCouple.put(3124.0, 855);
		scaleSenCouple.put(3652.0, 1061);	scaleSenCouple.put(3653.0, 1062);
		
		for(Double g : scaleSenCouple.keySet()) {
			Integer tt = scaleSenCouple.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_couple", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenCouple. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenCouple. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// fortnightly tax scale 2
		HashMap<Double, Integer> scaleTwoF = new HashMap<>();
		// The fortnightly grosses are twice the weekly ones, and the expected tax is exactly twice
		// the weekly scale 2 amount. For example, 1076 expects 54 against weekly 538 at 27, and
		// 7306 expects 2124 against weekly 3653 at 1062.
		scaleTwoF.put(232.0, 0);	scaleTwoF.put(234.0, 0);
		scaleTwoF.put(374.0, 0);	scaleTwoF.put(376.0, 0);
		scaleTwoF.put(498.0, 0);	scaleTwoF.put(500.0, 0);
		scaleTwoF.put(722.0, 0);	scaleTwoF.put(724.0, 0);
		scaleTwoF.put(740.0, 2);	scaleTwoF.put(742.0, 2);
		scaleTwoF.put(1028.0, 46);	scaleTwoF.put(1030.0, 46);
		scaleTwoF.put(1074.0, 52);	scaleTwoF.put(1076.0, 54);
		scaleTwoF.put(1344.0, 120);	scaleTwoF.put(1346.0, 120);
		scaleTwoF.put(1440.0, 136);	scaleTwoF.put(1442.0, 136);
		scaleTwoF.put(1728.0, 188);	scaleTwoF.put(1730.0, 188);
		scaleTwoF.put(1814.0, 216);	scaleTwoF.put(1816.0, 216);
		scaleTwoF.put(1862.0, 232);	scaleTwoF.put(1864.0, 232);
		scaleTwoF.put(2268.0, 362);	scaleTwoF.put(2270.0, 362);
		scaleTwoF.put(2562.0, 458);	scaleTwoF.put(2564.0, 458);
		scaleTwoF.put(3688.0, 818);	scaleTwoF.put(3690.0, 818);
		scaleTwoF.put(4238.0, 994);	scaleTwoF.put(4240.0, 994);
		scaleTwoF.put(4490.0, 1074);	scaleTwoF.put(4492.0, 1074);
		scaleTwoF.put(4980.0, 1230);	scaleTwoF.put(4982.0, 1232);
		scaleTwoF.put(5190.0, 1298);	scaleTwoF.put(5192.0, 1298);
		scaleTwoF.put(5304.0, 1342);	scaleTwoF.put(5306.0, 1344);
		scaleTwoF.put(5472.0, 1408);	scaleTwoF.put(5474.0, 1408);
		scaleTwoF.put(5796.0, 1534);	scaleTwoF.put(5798.0, 1536);
		scaleTwoF.put(6604.0, 1850);	scaleTwoF.put(6606.0, 1850);
		scaleTwoF.put(7304.0, 2122);	scaleTwoF.put(7306.0, 2124);
		
		for(Double g : scaleTwoF.keySet()) {
			Integer tt = scaleTwoF.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "fortnightly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2F. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2F. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		
		// seniors weekly single, "_f" table
		HashMap<Double, Integer> scaleSenSingleE = new HashMap<>();
		// At 1281, 2595 and 3652 the "_f" seniors expectations equal weekly scale 5 (203, 597 and
		// 988).
		scaleSenSingleE.put(566.0, 0);	scaleSenSingleE.put(567.0, 0);	scaleSenSingleE.put(590.0, 0);	scaleSenSingleE.put(611.0, 0);	scaleSenSingleE.put(612.0, 0);
		scaleSenSingleE.put(618.0, 0);	scaleSenSingleE.put(622.0, 0);	scaleSenSingleE.put(623.0, 0);	scaleSenSingleE.put(636.0, 0);
		scaleSenSingleE.put(647.0, 0);	scaleSenSingleE.put(648.0, 0);
		scaleSenSingleE.put(658.0, 2);	scaleSenSingleE.put(667.0, 3);	scaleSenSingleE.put(668.0, 3);	scaleSenSingleE.put(680.0, 5);	scaleSenSingleE.put(691.0, 7);	scaleSenSingleE.put(692.0, 7);
		scaleSenSingleE.put(706.0, 11);	scaleSenSingleE.put(720.0, 14);	scaleSenSingleE.put(721.0, 15);	scaleSenSingleE.put(786.0, 33);
		scaleSenSingleE.put(850.0, 51);	scaleSenSingleE.put(851.0, 52);	scaleSenSingleE.put(854.0, 52);	scaleSenSingleE.put(857.0, 53);	scaleSenSingleE.put(858.0, 54);
		scaleSenSingleE.put(862.0, 55);	scaleSenSingleE.put(864.0, 55);	scaleSenSingleE.put(865.0, 56);	scaleSenSingleE.put(924.0, 81);
		scaleSenSingleE.put(981.0, 105);	scaleSenSingleE.put(982.0, 106);
		scaleSenSingleE.put(1009.0, 117);
		scaleSenSingleE.put(1035.0, 128);	scaleSenSingleE.put(1036.0, 129);
		scaleSenSingleE.put(1050.0, 133);
		scaleSenSingleE.put(1063.0, 137);	scaleSenSingleE.put(1064.0, 137);
		scaleSenSingleE.put(1124.0, 155);
		scaleSenSingleE.put(1184.0, 174);	scaleSenSingleE.put(1185.0, 174);
		scaleSenSingleE.put(1234.0, 189);
		scaleSenSingleE.put(1281.0, 203);	scaleSenSingleE.put(1282.0, 203);
		scaleSenSingleE.put(1382.0, 233);
		scaleSenSingleE.put(1480.0, 263);	scaleSenSingleE.put(1481.0, 263);
		scaleSenSingleE.put(2038.0, 430);
		scaleSenSingleE.put(2595.0, 597);	scaleSenSingleE.put(2596.0, 597);
		scaleSenSingleE.put(3124.0, 793);
		scaleSenSingleE.put(3652.0, 988);	scaleSenSingleE.put(3653.0, 989);
		
		for(Double g : scaleSenSingleE.keySet()) {
			Integer tt = scaleSenSingleE.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_single_f", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSingleE. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSingleE. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		
		// seniors weekly illness separated, "_f" table
		HashMap<Double, Integer> scaleSenSepE = new HashMap<>();
		scaleSenSepE.put(566.0, 0);	scaleSenSepE.put(567.0, 0);	scaleSenSepE.put(590.0, 0);	scaleSenSepE.put(611.0, 0);	scaleSenSepE.put(612.0, 0);
		scaleSenSepE.put(618.0, 0);	scaleSenSepE.put(622.0, 0);	scaleSenSepE.put(623.0, 0);	scaleSenSepE.put(636.0, 2);
		scaleSenSepE.put(647.0, 4);	scaleSenSepE.put(648.0, 4);
		scaleSenSepE.put(658.0, 5);	scaleSenSepE.put(667.0, 7);	scaleSenSepE.put(668.0, 7);	scaleSenSepE.put(680.0, 10);	scaleSenSepE.put(691.0, 13);	scaleSenSepE.put(692.0, 13);
		scaleSenSepE.put(706.0, 17);	scaleSenSepE.put(720.0, 21);	scaleSenSepE.put(721.0, 21);	scaleSenSepE.put(786.0, 40);
		scaleSenSepE.put(850.0, 58);	scaleSenSepE.put(851.0, 58);	scaleSenSepE.put(854.0, 59);	scaleSenSepE.put(857.0, 60);	scaleSenSepE.put(858.0, 60);
		scaleSenSepE.put(862.0, 61);	scaleSenSepE.put(864.0, 62);	scaleSenSepE.put(865.0, 62);	scaleSenSepE.put(924.0, 88);
		scaleSenSepE.put(981.0, 112);	scaleSenSepE.put(982.0, 112);
		scaleSenSepE.put(1009.0, 121);
		scaleSenSepE.put(1035.0, 128);	scaleSenSepE.put(1036.0, 129);
		scaleSenSepE.put(1050.0, 133);
		scaleSenSepE.put(1063.0, 137);	scaleSenSepE.put(1064.0, 137);
		scaleSenSepE.put(1124.0, 155);

		scaleSenSepE.put(1184.0, 174);	scaleSenSepE.put(1185.0, 174);
		scaleSenSepE.put(1234.0, 189);
		scaleSenSepE.put(1281.0, 203);	scaleSenSepE.put(1282.0, 203);
		scaleSenSepE.put(1382.0, 233);
		scaleSenSepE.put(1480.0, 263);	scaleSenSepE.put(1481.0, 263);
		scaleSenSepE.put(2038.0, 430);
		scaleSenSepE.put(2595.0, 597);	scaleSenSepE.put(2596.0, 597);
		scaleSenSepE.put(3124.0, 793);
		scaleSenSepE.put(3652.0, 988);	scaleSenSepE.put(3653.0, 989);
		
		for(Double g : scaleSenSepE.keySet()) {
			Integer tt = scaleSenSepE.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_illness_separated_f", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSepE. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSepE. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// seniors weekly couple, "_f" table
		HashMap<Double, Integer> scaleSenCoupleE = new HashMap<>();
		scaleSenCoupleE.put(566.0, 0);	scaleSenCoupleE.put(567.0, 0);	scaleSenCoupleE.put(590.0, 3);	scaleSenCoupleE.put(611.0, 7);	scaleSenCoupleE.put(612.0, 7);
		scaleSenCoupleE.put(618.0, 9);	scaleSenCoupleE.put(622.0, 10);	scaleSenCoupleE.put(623.0, 10);	scaleSenCoupleE.put(636.0, 13);
		scaleSenCoupleE.put(647.0, 16);	scaleSenCoupleE.put(648.0, 17);	scaleSenCoupleE.put(658.0, 20);	
		scaleSenCoupleE.put(667.0, 22);	scaleSenCoupleE.put(668.0, 22);	scaleSenCoupleE.put(680.0, 26);	
		scaleSenCoupleE.put(691.0, 29);	scaleSenCoupleE.put(692.0, 29);	scaleSenCoupleE.put(706.0, 33);	scaleSenCoupleE.put(720.0, 37);	scaleSenCoupleE.put(721.0, 37);
		scaleSenCoupleE.put(786.0, 55);	scaleSenCoupleE.put(850.0, 73);	scaleSenCoupleE.put(851.0, 74);	scaleSenCoupleE.put(854.0, 75);	scaleSenCoupleE.put(857.0, 75);	scaleSenCoupleE.put(858.0, 76);
		scaleSenCoupleE.put(862.0, 76);	scaleSenCoupleE.put(864.0, 77);	scaleSenCoupleE.put(865.0, 77);	scaleSenCoupleE.put(924.0, 95);	
		scaleSenCoupleE.put(981.0, 112);	scaleSenCoupleE.put(982.0, 112);	scaleSenCoupleE.put(1009.0, 121);	scaleSenCoupleE.put(1035.0, 128);	scaleSenCoupleE.put(1036.0, 129);
		scaleSenCoupleE.put(1050.0, 133);	scaleSenCoupleE.put(1063.0, 137);	scaleSenCoupleE.put(1064.0, 137);	scaleSenCoupleE.put(1124.0, 155);	scaleSenCoupleE.put(1184.0, 174);	scaleSenCoupleE.put(1185.0, 174);
		scaleSenCoupleE.put(1234.0, 189);
		scaleSenCoupleE.put(1281.0, 203);	scaleSenCoupleE.put(1282.0, 203);
		scaleSenCoupleE.put(1382.0, 233);
		scaleSenCoupleE.put(1480.0, 263);	scaleSenCoupleE.put(1481.0, 263);
		scaleSenCoupleE.put(2038.0, 430);
		scaleSenCoupleE.put(2595.0, 597);	scaleSenCoupleE.put(2596.0, 597);
		scaleSenCoupleE.put(3124.0, 793);
		scaleSenCoupleE.put(3652.0, 988);	scaleSenCoupleE.put(3653.0, 989);
		
		for(Double g : scaleSenCoupleE.keySet()) {
			Integer tt = scaleSenCoupleE.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_couple_f", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenCoupleE. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenCoupleE. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		
		
		// seniors weekly single, "_h" table
		HashMap<Double, Integer> scaleSenSingleH = new HashMap<>();
		// At 2595 and 3652 the "_h" seniors expectations equal weekly scale 6 (623 and 1025).
		// Below 1234 they match the "_f" table.
		scaleSenSingleH.put(566.0, 0);	scaleSenSingleH.put(567.0, 0);	scaleSenSingleH.put(590.0, 0);	scaleSenSingleH.put(611.0, 0);	scaleSenSingleH.put(612.0, 0);
		scaleSenSingleH.put(618.0, 0);	scaleSenSingleH.put(622.0, 0);	scaleSenSingleH.put(623.0, 0);	scaleSenSingleH.put(636.0, 0);
		scaleSenSingleH.put(647.0, 0);	scaleSenSingleH.put(648.0, 0);
		scaleSenSingleH.put(658.0, 2);	scaleSenSingleH.put(667.0, 3);	scaleSenSingleH.put(668.0, 3);	scaleSenSingleH.put(680.0, 5);	scaleSenSingleH.put(691.0, 7);	scaleSenSingleH.put(692.0, 7);
		scaleSenSingleH.put(706.0, 11);	scaleSenSingleH.put(720.0, 14);	scaleSenSingleH.put(721.0, 15);	scaleSenSingleH.put(786.0, 33);
		scaleSenSingleH.put(850.0, 51);	scaleSenSingleH.put(851.0, 52);	scaleSenSingleH.put(854.0, 52);	scaleSenSingleH.put(857.0, 53);	scaleSenSingleH.put(858.0, 54);
		scaleSenSingleH.put(862.0, 55);	scaleSenSingleH.put(864.0, 55);	scaleSenSingleH.put(865.0, 56);	scaleSenSingleH.put(924.0, 81);
		scaleSenSingleH.put(981.0, 105);	scaleSenSingleH.put(982.0, 106);
		scaleSenSingleH.put(1009.0, 117);
		scaleSenSingleH.put(1035.0, 128);	scaleSenSingleH.put(1036.0, 129);
		scaleSenSingleH.put(1050.0, 133);
		scaleSenSingleH.put(1063.0, 137);	scaleSenSingleH.put(1064.0, 137);
		scaleSenSingleH.put(1124.0, 155);
		scaleSenSingleH.put(1184.0, 174);	scaleSenSingleH.put(1185.0, 174);
		scaleSenSingleH.put(1234.0, 191);
		scaleSenSingleH.put(1281.0, 208);	scaleSenSingleH.put(1282.0, 208);
		scaleSenSingleH.put(1382.0, 243);
		scaleSenSingleH.put(1480.0, 277);	scaleSenSingleH.put(1481.0, 278);
		scaleSenSingleH.put(2038.0, 450);
		scaleSenSingleH.put(2595.0, 623);	scaleSenSingleH.put(2596.0, 623);
		scaleSenSingleH.put(3124.0, 824);
		scaleSenSingleH.put(3652.0, 1025);	scaleSenSingleH.put(3653.0, 1025);
		
		for(Double g : scaleSenSingleH.keySet()) {
			Integer tt = scaleSenSingleH.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_single_h", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSingleH. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSingleH. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		
		// seniors weekly illness separated, "_h" table
		HashMap<Double, Integer> scaleSenSepH = new HashMap<>();
		scaleSenSepH.put(566.0, 0);	scaleSenSepH.put(567.0, 0);	scaleSenSepH.put(590.0, 0);	scaleSenSepH.put(611.0, 0);	scaleSenSepH.put(612.0, 0);
		scaleSenSepH.put(618.0, 0);	scaleSenSepH.put(622.0, 0);	scaleSenSepH.put(623.0, 0);	scaleSenSepH.put(636.0, 2);
		scaleSenSepH.put(647.0, 4);	scaleSenSepH.put(648.0, 4);
		scaleSenSepH.put(658.0, 5);	scaleSenSepH.put(667.0, 7);	scaleSenSepH.put(668.0, 7);	scaleSenSepH.put(680.0, 10);	scaleSenSepH.put(691.0, 13);	scaleSenSepH.put(692.0, 13);
		scaleSenSepH.put(706.0, 17);	scaleSenSepH.put(720.0, 21);	scaleSenSepH.put(721.0, 21);	scaleSenSepH.put(786.0, 40);
		scaleSenSepH.put(850.0, 58);	scaleSenSepH.put(851.0, 58);	scaleSenSepH.put(854.0, 59);	scaleSenSepH.put(857.0, 60);	scaleSenSepH.put(858.0, 60);
		scaleSenSepH.put(862.0, 61);	scaleSenSepH.put(864.0, 62);	scaleSenSepH.put(865.0, 62);	scaleSenSepH.put(924.0, 88);
		scaleSenSepH.put(981.0, 112);	scaleSenSepH.put(982.0, 112);
		scaleSenSepH.put(1009.0, 121);
		scaleSenSepH.put(1035.0, 128);	scaleSenSepH.put(1036.0, 129);
		scaleSenSepH.put(1050.0, 133);
		scaleSenSepH.put(1063.0, 137);	scaleSenSepH.put(1064.0, 137);
		scaleSenSepH.put(1124.0, 155);

		scaleSenSepH.put(1184.0, 174);	scaleSenSepH.put(1185.0, 174);
		scaleSenSepH.put(1234.0, 191);
		scaleSenSepH.put(1281.0, 208);	scaleSenSepH.put(1282.0, 208);
		scaleSenSepH.put(1382.0, 243);
		scaleSenSepH.put(1480.0, 277);	scaleSenSepH.put(1481.0, 278);
		scaleSenSepH.put(2038.0, 450);
		scaleSenSepH.put(2595.0, 623);	scaleSenSepH.put(2596.0, 623);
		scaleSenSepH.put(3124.0, 824);
		scaleSenSepH.put(3652.0, 1025);	scaleSenSepH.put(3653.0, 1025);
		
		for(Double g : scaleSenSepH.keySet()) {
			Integer tt = scaleSenSepH.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_illness_separated_h", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSepH. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSepH. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// seniors weekly couple, "_h" table
		HashMap<Double, Integer> scaleSenCoupleH = new HashMap<>();
		scaleSenCoupleH.put(566.0, 0);	scaleSenCoupleH.put(567.0, 0);	scaleSenCoupleH.put(590.0, 3);	scaleSenCoupleH.put(611.0, 7);	scaleSenCoupleH.put(612.0, 7);
		scaleSenCoupleH.put(618.0, 9);	scaleSenCoupleH.put(622.0, 10);	scaleSenCoupleH.put(623.0, 10);	scaleSenCoupleH.put(636.0, 13);
		scaleSenCoupleH.put(647.0, 16);	scaleSenCoupleH.put(648.0, 17);	scaleSenCoupleH.put(658.0, 20);	
		scaleSenCoupleH.put(667.0, 22);	scaleSenCoupleH.put(668.0, 22);	scaleSenCoupleH.put(680.0, 26);	
		scaleSenCoupleH.put(691.0, 29);	scaleSenCoupleH.put(692.0, 29);	scaleSenCoupleH.put(706.0, 33);	scaleSenCoupleH.put(720.0, 37);	scaleSenCoupleH.put(721.0, 37);
		scaleSenCoupleH.put(786.0, 55);	scaleSenCoupleH.put(850.0, 73);	scaleSenCoupleH.put(851.0, 74);	scaleSenCoupleH.put(854.0, 75);	scaleSenCoupleH.put(857.0, 75);	scaleSenCoupleH.put(858.0, 76);
		scaleSenCoupleH.put(862.0, 76);	scaleSenCoupleH.put(864.0, 77);	scaleSenCoupleH.put(865.0, 77);	scaleSenCoupleH.put(924.0, 95);	
		scaleSenCoupleH.put(981.0, 112);	scaleSenCoupleH.put(982.0, 112);	scaleSenCoupleH.put(1009.0, 121);	scaleSenCoupleH.put(1035.0, 128);	scaleSenCoupleH.put(1036.0, 129);
		scaleSenCoupleH.put(1050.0, 133);	scaleSenCoupleH.put(1063.0, 137);	scaleSenCoupleH.put(1064.0, 137);	scaleSenCoupleH.put(1124.0, 155);	scaleSenCoupleH.put(1184.0, 174);	scaleSenCoupleH.put(1185.0, 174);
		scaleSenCoupleH.put(1234.0, 191);
		scaleSenCoupleH.put(1281.0, 208);	scaleSenCoupleH.put(1282.0, 208);
		scaleSenCoupleH.put(1382.0, 243);
		scaleSenCoupleH.put(1480.0, 277);	scaleSenCoupleH.put(1481.0, 278);
		scaleSenCoupleH.put(2038.0, 450);
		scaleSenCoupleH.put(2595.0, 623);	scaleSenCoupleH.put(2596.0, 623);
		scaleSenCoupleH.put(3124.0, 824);
		scaleSenCoupleH.put(3652.0, 1025);	scaleSenCoupleH.put(3653.0, 1025);
		
		for(Double g : scaleSenCoupleH.keySet()) {
			Integer tt = scaleSenCoupleH.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_couple_h", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenCoupleH. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenCoupleH. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
	}
	
	
	/**
	 * Shows the withholding line without assigning it a transaction line. An existing line keeps
	 * whatever transaction line it already had.
	 */
	public void addSWPPAYGWithholdingLine() throws Exception {
		
		addSWPPAYGWithholdingLine(null);
		
	}
	
	/**
	 * Creates the withholding line box on the first call. Later calls reuse it and put it back
	 * into the container if it was removed. A null tl leaves the line's transaction line unchanged
	 * in both cases.
	 */
	public void addSWPPAYGWithholdingLine(TransactionLine tl) throws Exception {
		
		if(swpPAYGWithholdingLine == null) {
			
			swpPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
			
			// The transaction line is set before the change listener is attached. Loading it here
			// therefore cannot reach calculateTotals through that listener.
			if(tl != null) {
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			
			// The provision list is supplied only when the box is created. Later calls do not pass
			// it again.
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);

			// recalculate the totals whenever the line changes
			swpPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
				@Override
				public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
					// Checked on every change rather than when the listener is attached, so
					// toggling doupdates later takes effect immediately.
					if(doupdates) { calculateTotals(); };
				}		
			});
			
			// The provision identifier is looked up by the PAYGW/SWP classification, with null as
			// the third argument. The result is passed on as is, even if the lookup finds nothing.
			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
			
			// Added at the end of the container, after any children already there.
			paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);

		} else {
			// the one that already exists might have been removed - add it back.
			if(tl != null) {
				// The listener is attached at this point. If setting the line notifies it, totals
				// are recalculated unless doupdates is false.
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			// JavaFX rejects adding a node that is already a child of the same parent. The
			// contains check keeps repeated add calls from failing.
			if(!paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);
			}
			// Looked up again on every add, so the identifier follows any change in the provision
			// classification since the box was created.
			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
		
		
	}
	
	
	/**
	 * Hides the withholding line and detaches it from its transaction line, but keeps the box for
	 * reuse. Calling it when no line was ever added does nothing.
	 */
	public void removeSWPPAYGWithholdingLine() {

		if(swpPAYGWithholdingLine == null) {
			return;
		} else {
			// Unlinked before the box leaves the container, so a later add starts without a
			// transaction line unless one is passed in.
			swpPAYGWithholdingLine.unlinkTransactionLine();
			// Calling remove twice in a row is harmless. The second call unlinks again and finds
			// nothing to remove.
			if(paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().remove(swpPAYGWithholdingLine);
			}
		}
	}

}
