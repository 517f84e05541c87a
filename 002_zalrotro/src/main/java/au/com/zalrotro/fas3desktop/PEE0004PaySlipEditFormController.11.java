package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;

/**
 * Pay slip form that adds tax-treatment, termination-payment, income-type, allowance and
 * employment-date checks on top of the inherited pay slip form.
 */
public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {


    @FXML
    protected ZalrotroLabelLabel CessationTypeC;

    
    @FXML
    protected ZalrotroLabelDateLabel EmploymentStartD;

    @FXML
    protected ZalrotroLabelDateLabel EmploymentEndD;

    @FXML
    protected ZalrotroLabelTaxTreatmentLabel TaxTreatmentC;
    

    //all our remuneration controllers
    protected Map<String, PEE0004RemunerationController> remunerationContollers = new HashMap<>();

    protected Map<String, String> incomeTypesMap = ZalrotroLabelProvisionIncomeTypeCombo.getDefaultItemsMapSatic();

    /**
     * Runs every check and keeps collecting; none stops the others. Returns error code mapped to
     * its event item, and an empty map means nothing failed. Because the map is keyed by code,
     * each code appears at most once even when several rows fail the same rule.
     */
    protected Map<String, EventItem> otherValidations() throws Exception {
        Map<String, EventItem> errors = new HashMap<>();

        {
            //TFND validations...
            String taxTreatmentCode = TaxTreatmentC.getZalrotroElementValue();
            // "XXXXXX" counts as missing, the same as null or empty, so a placeholder code still
            // raises FAS1010.
            if (taxTreatmentCode == null || taxTreatmentCode.isEmpty() || taxTreatmentCode.equals("XXXXXX")) {
                EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                ev.setErrorCode("FAS1010");
                ev.setSeverityCode("Error");
                ev.setShortDescription("Tax treatment code is required, you probably need to enter the employee's TFN declaration");
                errors.put("FAS1010", ev);
            }
            String cessationCode = CessationTypeC.getZalrotroElementValue();
            Map<String, String> categories = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsMapSatic();
            Map<String, String> options = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsMapSatic();

            // A null code skips all the rules that depend on it; FAS1010 has already been reported
            // for that case. An empty code reaches these checks but matches none of the equals or
            // startsWith tests, so it adds nothing further.
            if (taxTreatmentCode != null) {
                if (taxTreatmentCode.equals("DBXXXX")) {
                    // A missing cessation code fails this rule, the same as any code other than
                    // "D".
                    if (cessationCode == null || !cessationCode.equals("D")) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1020");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code is DBXXXX (" + categories.get("D") + ", " + options.get("B") + "), cessation code must be D. Select the correct cessation code on the Counterparty Payroll details page, or fix the TFN declaration.");
                        errors.put("FAS1020", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                if (taxTreatmentCode.equals("DBXXXX")) {
                    boolean hascode = false;
                    // With no remuneration controllers, or none holding a matching ETP, hascode
                    // stays false and FAS1030 is raised.
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        Collection<PEE0004EmploymentTerminationPaymentController> etpControllers = r.getEtpControllers();
                        if (etpControllers != null) {
                            for (PEE0004EmploymentTerminationPaymentController etpController : etpControllers) {
                                String etpCode = etpController.getIncomeTaxPayAsYouGoWithholdingTypeC();
                                if (etpCode != null && (etpCode.equals("D") || etpCode.equals("B") || etpCode.equals("N") || etpCode.equals("T"))) {
                                    hascode = true;
                                    // Only leaves the inner loop. The outer loop keeps going, but
                                    // hascode can no longer go back to false.
                                    break;
                                }
                            }
                        }
                    }
                    if (!hascode) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1030");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code is DBXXXX (" + categories.get("D") + ", " + options.get("B") + "), an ETP with type D, B, N or T must be provided.");
                        errors.put("FAS1030", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                // Prefix tests are case-sensitive, so "vo..." does not match.
                if (taxTreatmentCode.startsWith("VO") || taxTreatmentCode.startsWith("VC")) {
                    boolean hasval = false;
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        String incType = r.getIncomeStreamTypeCode();
                        if (incType != null && incType.equals("VOL")) {
                            hasval = true;
                            break;
                        }
                    }
                    if (!hasval) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1040");
                        ev.setSeverityCode("Error");
                        // String concatenation prints "null" for any key missing from the
                        // category, option or income-type maps, so the message still builds.
                        ev.setShortDescription("If tax treatment code starts with VO or VC (" + categories.get("V") + ", " + options.get("O") + " / " + options.get("C") + "), an income type of " + incomeTypesMap.get("VOL") + " must be provided.");
                        errors.put("FAS1040", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                if (taxTreatmentCode.startsWith("HR") || taxTreatmentCode.startsWith("HU") || taxTreatmentCode.startsWith("HF")) {
                    boolean hasval = false;
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        String incType = r.getIncomeStreamTypeCode();
                        if (incType != null && incType.equals("WHM")) {
                            hasval = true;
                            break;
                        }
                    }
                    if (!hasval) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1050");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code starts with HR, HU or HF (" + categories.get("H") + ", " + options.get("R") + " / " + options.get("U") + " / " + options.get("F") + "), an income type of " + incomeTypesMap.get("WHM") + " must be provided.");
                        errors.put("FAS1050", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                if (taxTreatmentCode.startsWith("WP")) {
                    boolean hasval = false;
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        String incType = r.getIncomeStreamTypeCode();
                        if (incType != null && incType.equals("SWP")) {
                            hasval = true;
                            break;
                        }
                    }
                    if (!hasval) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1060");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code starts with WP (" + categories.get("W") + ", " + options.get("P") + "), an income type of " + incomeTypesMap.get("SWP") + " must be provided.");
                        errors.put("FAS1060", ev);
                    }
                }
            }
            //other allowance descriptions
            for (PEE0004RemunerationController r : remunerationContollers.values()) {
                Collection<PEE0004AllowanceOtherController> alls = r.getOtherAllowanceControllers();
                if (alls != null) {
                    // Every allowance with a blank description writes the same FAS1070 key. Only
                    // one entry is left however many rows fail.
                    for (PEE0004AllowanceOtherController allc : alls) {
                        String desc = allc.getOtherAllowanceTypeDe();
                        if (desc == null || desc.isEmpty()) {
                            EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                            ev.setErrorCode("FAS1070");
                            ev.setSeverityCode("Error");
                            ev.setShortDescription("A description is required for all Other allowances.");
                            errors.put("FAS1070", ev);
                        }
                    }
                }
            }

            //is date of transaction == batch payment date?
            {
                LocalDate trnDate = this.getTransactionLocalDate();
                Transaction bt = this.getBatchTransaction();
                // The date match is only enforced when the pay slip belongs to a batch
                // transaction.
                if (bt != null) {
                    LocalDate batchDate = bt.getBatchPaymentDateAsDate();
                    // A missing batch date or transaction date counts as a mismatch.
                    // LocalDate.equals compares the calendar date only.
                    if (batchDate == null || trnDate == null || !batchDate.equals(trnDate)) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1080");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("The pay slip transaction date must be the same as the batch payment date.");
                        errors.put("FAS1080", ev);
                    }
                }
            }
            //is employment start date set?
            {
                // Start date comes from the counterparty payroll details, so the message points
                // the user there rather than to this form.
                LocalDate startD = EmploymentStartD.getLocalDate();
                if (startD == null) {
                    EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                    ev.setErrorCode("FAS1090");
                    ev.setSeverityCode("Error");
                    ev.setShortDescription("The Employment start date must be provided. Enter on the Counterparty -> Payroll details page then update the pay slip.");
                    errors.put("FAS1090", ev);
                }
            }
            //is employment end date set?
            {
                LocalDate endD = EmploymentEndD.getLocalDate();
                // Same field as cessationCode above. It is read again so this block stands on its
                // own.
                String endR = CessationTypeC.getZalrotroElementValue();
                // End date and cessation type must be set together or left out together. For
                // example, an end date with a blank type gives FAS1100, and a type with no end
                // date gives FAS1110.
                if (endD != null) {
                    if (endR == null || endR.isEmpty()) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1100");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("The Cessation type must be provided when the Employment end date is provided. Enter on the Counterparty -> Payroll details page then update the pay slip.");
                        errors.put("FAS1100", ev);
                    }
                }
                if (endD == null) {
                    if (endR != null && !endR.isEmpty()) {
                        EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1110");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("The Employment end date must be provided when the Cessation type is provided. Enter on the Counterparty -> Payroll details page then update the pay slip.");
                        errors.put("FAS1110", ev);
                    }
                }
            }
        }

        return errors;
    }
}
