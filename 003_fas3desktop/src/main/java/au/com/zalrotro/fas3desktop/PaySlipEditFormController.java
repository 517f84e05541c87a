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
import javafx.util.Pair;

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

}
