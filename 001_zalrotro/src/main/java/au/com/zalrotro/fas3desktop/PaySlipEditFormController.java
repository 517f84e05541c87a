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
 * Controller for the payslip edit form. It holds the pay period, provision and STP detail fields,
 * and it recalculates totals when they change unless updates are turned off.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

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

    @FXML
    protected ZalrotroLabelLabel payOTE;

    @FXML
    protected ZalrotroLabelLabel mtdOTE;

    @FXML
    protected ZalrotroLabelLabel paySuper;

    @FXML
    protected ZalrotroLabelLabel mtdSuper;

    protected PaySlipPAYGWithholdingLineVBox inbPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox lhPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox ftPAYGWithholdingLine;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineB;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineD;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineN;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineO;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineP;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineR;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineS;

    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineT;

    protected PaySlipPAYGWithholdingLineVBox iaaPAYGWithholdingLine;

    protected PaySlipSuperLineVBox paySlipSuperLine;

    @FXML
    protected EventItemsVBox payeeeventitemsvbox;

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

    //Amounts for the current payslip
    protected HashMap<String, Double> paySlipTotals = new HashMap<>();
    protected HashMap<String, Double> otherAllowancesTotals = new HashMap<>();

    //Year to date and month to date amounts
    protected HashMap<String, Double> ytdTotals = null;
    protected HashMap<String, Double> mtdTotals = null;
    protected HashMap<String, Double> otherAllowancesYTDTotals = new HashMap<>();
    
    protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<>();
    
    protected HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals = new HashMap<>();
    protected String lumpSumACodeYTD = null;
	
    protected String whmCountryCode = null;
    protected String feiCountryCode = null;
    protected String iaaCountryCode = null;

    protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<>();

    protected PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;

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
    
    protected Double savedYTDOTEAmount = 0.0;
    protected Double savedPaySlipOTEAmount = 0.0;
    protected Double savedYTDSGCSuperAmount = 0.0;
    protected Double savedPaySlipSGCSuperAmount = 0.0;
	
    /**
     * Always two decimals with no grouping, so 1234.5 formats as "1234.50" and 0.5 as "0.50".
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    protected Double paySlipApplyLeaveQuantity = 0.0;
    protected Integer withholdingInt;

    /**
     * True means super is calculated automatically. The super override combo sets it to false.
     */
    protected boolean dosupercalc = true;

    /**
     * True means PAYG withholding is calculated automatically. The tax override combo sets it to
     * false.
     */
    protected boolean dotaxcalc = true;

    @FXML
    protected ZalrotroLabelBlankYesCombo overrideTaxCalculation;

    @FXML
    protected ZalrotroLabelBlankYesCombo overrideSuperCalculation;

    /**
     * While false, listener-driven recalculation and mirroring are suppressed; set through
     * setDoUpdates.
     */
    protected boolean doupdates = true;

    /**
     * Reset to true on every setTransaction call.
     */
    protected boolean firstcalc = true;

    @FXML
    protected Label grosspaylabel;

    @FXML
    protected Label netpaylabel;

    /**
     * Two-digit day, abbreviated month name and four-digit year, separated by spaces.
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

    /**
     * Every listener checks doupdates, so loading values with updates off does not start
     * recalculations partway through. Widgets tested for null may be absent from the layout, so
     * their listeners are simply not attached.
     */
    public void initialize() {
        super.initialize();
        // A start date change recalculates the pay frequency and copies the date into the STP
        // StartD label. With doupdates false, neither follows the field.
        transactionPaySlipStartDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (doupdates) {
                    calculatePayFrequency();
                    StartD.setZalrotroElementValue(transactionPaySlipStartDate.getZalrotroElementValue());
                }
            }
        });
        // The same as the start date, but the end date is mirrored into EndD.
        transactionPaySlipEndDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (doupdates) {
                    calculatePayFrequency();
                    EndD.setZalrotroElementValue(transactionPaySlipEndDate.getZalrotroElementValue());
                }
            }
        });
        transactionPayFrequency.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                if (doupdates) {
                    calculateTotals();
                }
            }
        });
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
        // Only the exact string "true" turns the override on; null, blank or any other value
        // counts as off. Enabling or disabling the PAYGW line boxes runs even when doupdates is
        // false, so loading a transaction still sets whether they can be edited.
        overrideTaxCalculation.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                String value = overrideTaxCalculation.getZalrotroElementValue();
                if (value != null && value.equals("true")) {
                    dotaxcalc = false;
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
                    // Totals are recalculated only when the override is switched off, so values
                    // typed in while it was on are replaced by calculated ones. Switching it on
                    // keeps the current figures and does not recalculate.
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            }
        });
        // Same pattern as the tax override, but it acts on the single super line. That line may be
        // null, so it is checked before use.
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
        // Edits to the super line drive a recalculation only while the super override is on. While
        // dosupercalc is true the line holds calculated values, and its own changes do not start
        // another calculation.
        if (paySlipSuperLine != null) {
            paySlipSuperLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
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
                        updateTransactionPaySlipNormalRate();
                    }
                }
            });
        }
    }

    /**
     * The counterparty change is passed on only while doupdates is true and a listener is
     * registered; otherwise it is dropped.
     */
    public void fireCounterpartyChangeListener(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String,String> newValue) {
        if (doupdates) {
            if (counterpartyChangeListener != null) {
                counterpartyChangeListener.changed(observable, oldValue, newValue);
            }
        }
    }

    /**
     * Totals are recalculated before the outer listener is called, so it sees figures for the new
     * date. With doupdates false, neither happens.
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
     * The super fund combo is filled from the same counterpartyIdValues list that the parent
     * builds for the counterparty.
     */
    public void setCounterpartyList(List<Transaction> counterpartyObservableList) {
        super.setCounterpartyList(counterpartyObservableList);
        transactionPaySlipSuperFund.setItems(counterpartyIdValues);
    }

    public void setDoUpdates(boolean doupdates) {
        this.doupdates = doupdates;
    }

    protected BusinessMasterFile businessMasterFile;

    public void setBusinessMasterFile(BusinessMasterFile businessMasterFile) {
        this.businessMasterFile = businessMasterFile;
    }

    /**
     * Each new transaction gets a fresh first-calculation state. The cached counterparty is
     * cleared so a previous transaction's counterparty is not reused.
     */
    @Override
    public void setTransaction(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
        firstcalc = true;
        cachedCounterpartyTransaction = null;
        setTransactionElementInner(transaction, batchTransaction, blanklineifnull);
    }

    /**
     * A null tpd clears every provision field. overrideSuperCalculation is not set here in either
     * branch.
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
            // Clearing the tax override sets dotaxcalc back to true through its listener.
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
     * With no error display, exceptions only go to stderr, and a null exception does nothing. With
     * a display, a null exception calls displayError(null), and a non-null one is printed and its
     * message shown.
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
     * Messages fall back to stderr when no error display is set.
     */
    protected void handleError(String message) {
        if (errorDisplay != null) {
            errorDisplay.displayError(message);
        }
        else {
            System.err.println(message);
        }
    }
}
