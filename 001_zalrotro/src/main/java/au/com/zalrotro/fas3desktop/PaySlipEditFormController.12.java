package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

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
    protected ZalrotroLabelDateLabel EmploymentStartD;

    @FXML
    protected ZalrotroLabelDateLabel EmploymentEndD;

    protected boolean doupdates = true;
    protected Transaction cachedCounterpartyTransaction;
    protected SBRDocumentTFND0004 cachedTFND;

    public void addLeaveLine(TransactionLine transactionLine) throws Exception {
        // Do Nothing
    }

    /**
     * With a null line, the new row copies the latest-dated existing row moved forward one day, so
     * a run of daily entries can be added one click at a time. Rows without a start date are
     * skipped, and if no row has a date the new row is left blank.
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
                        // Only a strictly later date replaces the pick, so among rows sharing the
                        // latest date the first one in the list is copied.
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
                // The start and end move by the same one day, so the copied shift keeps its
                // length. For example, 9:00 to 17:00 on the 3rd becomes 9:00 to 17:00 on the 4th.
                startDateTime = startDateTime.plusDays(1);
                if (endDateTime != null) {
                    endDateTime = endDateTime.plusDays(1);
                }
                tlv.setStartEndDateTime(startDateTime, endDateTime);
                // A failure to copy the quantity or account is printed and skipped, so the new row
                // is still added with its dates.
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
        // The row is added before the listener is attached, so adding it does not fire
        // calculateTotals through the listener. The totals are worked out once below instead.
        timesheetlinevboxes.getChildren().add(tlv);
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                // Edits made while doupdates is off do not recalculate the totals.
                if (doupdates) {
                    calculateTotals();
                }
            }
        });

        if (doupdates) {
            calculateTotals();
        }
    }

    protected void setTransactionProvisionScaleCode(String value) {
        if (transactionProvisionScaleCode != null) {
            transactionProvisionScaleCode.setZalrotroElementValue(value);
        }
    }

    @Override
    protected String getDefaultPaymentReference(String counterpartyName) {
        return "Wages - " + counterpartyName;
    }

    @Override
    public String getTransactionType() {
        return "pay_slip";
    }

    @Override
    public void updateCounterpartyDetails(Transaction counterpartyTransaction) {
        // The transaction is cached before the doupdates check, so the latest counterparty is
        // still kept while updates are suspended.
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

    @Override
    protected void updateCounterpartyDetailsCounterparty(Counterparty c) {
        // The base class fields are filled first, and then the payroll, STP and tax scale fields,
        // all from the same counterparty.
        super.updateCounterpartyDetailsCounterparty(c);
        if (c == null) {
            updateCounterpartyPayrollDetails(null);
            updateCounterpartyDetailsTFNDSTP(null);
            // Here c is null, so no "enter a TFN declaration" warning is raised. The scale only
            // falls back to the resident no-TFN default.
            updateCounterpartyDetailsTFND(null, c);
        } else {
            SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
            updateCounterpartyPayrollDetails(c);
            updateCounterpartyDetailsTFNDSTP(tfnd);
            updateCounterpartyDetailsTFND(tfnd, c);
        }
    }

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

    protected boolean tfnWarning = false;

    protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

    protected void updateCounterpartyDetailsTFND(SBRDocumentTFND0004 tfnd, Counterparty c) {
        cachedTFND = tfnd;
        // The warning flag is cleared on every call, so it only reflects the counterparty just
        // loaded.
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
            // An exemption code replaces the entered TFN with that code's repeated digit, for
            // example code 3 gives "333333333". Any other code keeps the entered TFN.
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
            // A seniors and pensioners offset claim is checked before residency, so it decides the
            // scale whatever the residency code is.
            if (seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals("true") && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals("single")) {
                setTransactionProvisionScaleCode("ato_seniors_single");
            } else if (seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals("true") && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals("member-of-a-couple")) {
                setTransactionProvisionScaleCode("ato_seniors_couple");
            } else if (seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals("true") && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals("illness-separated")) {
                setTransactionProvisionScaleCode("ato_seniors_illness_separated");
            } else if (residencyCode != null && residencyCode.equals("Resident")) {
                // The no-TFN scale is used only when the exemption code is null or "0". An empty
                // exemption code does not count as absent here and falls through to the threshold
                // check.
                if ((tfn == null || tfn.equals("000000000") || tfn.equals("987654321")) && (tfnExemptionCode == null || tfnExemptionCode.equals("0"))) {
                    setTransactionProvisionScaleCode("ato_taxscale4_res");
                } else if (claimTaxFreeThreshold != null && claimTaxFreeThreshold.equals("true")) {
                    // A Medicare levy code of "H" or "F" picks its own scale ahead of the plain
                    // tax-free-threshold scale.
                    if (medicareLevyExemption != null && medicareLevyExemption.equals("H")) {
                        setTransactionProvisionScaleCode("ato_taxscale6");
                    } else if (medicareLevyExemption != null && medicareLevyExemption.equals("F")) {
                        setTransactionProvisionScaleCode("ato_taxscale5");
                    } else {
                        setTransactionProvisionScaleCode("ato_taxscale2");
                    }
                } else {
                    // A resident with a TFN who does not claim the tax-free threshold gets scale
                    // 1.
                    setTransactionProvisionScaleCode("ato_taxscale1");
                }
            } else if (residencyCode != null && residencyCode.equals("Non-Resident")) {
                if ((tfn == null || tfn.equals("000000000") || tfn.equals("987654321")) && (tfnExemptionCode == null || tfnExemptionCode.equals("0"))) {
                    setTransactionProvisionScaleCode("ato_taxscale4_forres");
                } else {
                    setTransactionProvisionScaleCode("ato_taxscale3");
                }
            } else if (residencyCode != null && residencyCode.equals("Working Holiday Maker")) {
                // Working holiday makers ignore the TFN and the tax-free threshold claim; only the
                // Medicare levy code picks the scale.
                if (medicareLevyExemption != null && medicareLevyExemption.equals("H")) {
                    setTransactionProvisionScaleCode("ato_taxscale6");
                } else if (medicareLevyExemption != null && medicareLevyExemption.equals("F")) {
                    setTransactionProvisionScaleCode("ato_taxscale5");
                } else {
                    setTransactionProvisionScaleCode("ato_taxscale2");
                }
            } else {
                // An unknown or missing residency code is handled like a missing declaration, but
                // only while a counterparty is loaded.
                if (c != null) {
                    handleError("Please enter a TFN declaration for the employee in Setup -> Counterparties");
                    tfnWarning = true;
                }
                setTransactionProvisionScaleCode("ato_taxscale4_res");
            }
            String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
            String taxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
            // The offset amount is shown only when the claim flag is exactly "true". Otherwise the
            // field is blanked, even if an amount was declared.
            if (claimTaxOffset != null && claimTaxOffset.equals("true")) {
                transactionTaxOffset.setZalrotroElementValue(taxOffsetAmount);
            } else {
                transactionTaxOffset.setZalrotroElementValue(null);
            }
            String hecs = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
            // HECS and SFSS are set to "true" or left blank, never to "false".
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
            // The same exemption-code substitution as the tax scale logic, so the displayed TFN
            // matches the one the scale was chosen from.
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
            // With no payroll number on the declaration, the selected counterparty's value from
            // the combo is used instead.
            if (id == null || id.isEmpty()) {
                id = counterpartyComboBox.getZalrotroElementValue();
            }
            EmploymentPayrollNumberId.setText(id);
            FamilyNameT.setText(tfnd.getFamilyNameT());
            GivenNameT.setText(tfnd.getGivenNameT());
            OtherGivenNameT.setText(tfnd.getOtherGivenNameT());
            String dob = tfnd.getPayeeBirthDate();
            // A full birth date and a month/year pair are never shown together; whichever is set,
            // the other is cleared.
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
     * The pay frequency is left unchanged unless both dates are set. DAYS.between does not count
     * the end day. For example, 1st to 7th is 6 days (weekly), 1st to 14th is 13 days
     * (fortnightly), and 1st to 31st is 30 days (monthly).
     */
    protected void calculatePayFrequency() {
        LocalDate startDate = transactionPaySlipStartDate.getLocalDate();
        LocalDate endDate = transactionPaySlipEndDate.getLocalDate();
        if (startDate != null && endDate != null) {
            long daysDiff = ChronoUnit.DAYS.between(startDate, endDate);
            // The thresholds must stay in descending order, because the first match wins. An end
            // date before the start gives a negative count and falls to weekly.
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

    @Override
    public void defaultStartAndEndDate(Transaction batchTransaction) {
        String testEnd = transactionPaySlipEndDate.getZalrotroElementValue();
        String testStart = transactionPaySlipStartDate.getZalrotroElementValue();
        // The batch period is applied only when both dates are empty. One date entered by hand
        // blocks the default for both.
        if ((testEnd == null || testEnd.isEmpty()) && (testStart == null || testStart.isEmpty())) {
            if (batchTransaction != null) {
                transactionPaySlipEndDate.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
                // The StartD and EndD labels mirror the pay slip dates, so each pair is set
                // together.
                EndD.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
                transactionPaySlipStartDate.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
                StartD.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
                calculatePayFrequency();
            }
        }
    }

    protected void setBatchTransactionElement(Transaction batchTransaction) {
        // Updates are switched back on only if this call switched them off, so a caller that
        // already suspended them keeps them suspended.
        boolean reenableupdates = false;
        if (doupdates) {
            doupdates = false;
            reenableupdates = true;
        }
        if (batchTransaction == null) {
            // A transaction that is already loaded keeps its own date. Only a new one gets today's
            // date as the default.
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
                // Dates the user already entered are kept and only copied to the labels. Empty
                // ones take the batch period.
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
                    // The frequency is worked out only when a date was filled from the batch and
                    // no frequency has been chosen, so a chosen frequency is never overwritten.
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
}
