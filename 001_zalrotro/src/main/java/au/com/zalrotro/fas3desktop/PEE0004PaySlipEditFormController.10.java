package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

	@FXML
	protected ZalrotroLabelLabel CessationTypeC;

	@FXML
	protected ZalrotroLabelTaxTreatmentLabel TaxTreatmentC;

	/**
	 * Only the values are read here, so the validations do not depend on the key strings or their
	 * order.
	 */
	protected Map<String, PEE0004RemunerationController> remunerationContollers = new HashMap<>();
	
	/**
	 * Used only to turn income type codes such as VOL, WHM and SWP into display text for the error
	 * messages.
	 */
	protected Map<String, String> incomeTypesMap = ZalrotroLabelProvisionIncomeTypeCombo.getDefaultItemsMapSatic();

	/*
	 * Checks the tax treatment code against the cessation code, the ETPs and the income types,
	 * and requires a description on every other allowance. Errors are keyed by error code.
	 */
	protected Map<String, EventItem> otherValidations() throws Exception{
		Map<String, EventItem> errors = new HashMap<>();
		String taxTreatmentCode = TaxTreatmentC.getZalrotroElementValue();
		
		// The placeholder XXXXXX counts as a missing tax treatment code, the same as null or
		// empty.
		if (taxTreatmentCode==null||taxTreatmentCode.isEmpty()||taxTreatmentCode.equals("XXXXXX")) {
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS1010");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("Tax treatment code is required, you probably need to enter the employee's TFN declaration");
			errors.put("FAS1010", ev);
		}

		
		String cessationCode = CessationTypeC.getZalrotroElementValue();
		Map<String, String> categories = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsMapSatic();
		Map<String, String> options = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsMapSatic();
		if (taxTreatmentCode!=null&&taxTreatmentCode.equals("DBXXXX")) {
			if (cessationCode==null||!cessationCode.equals("D")){
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1020");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code is DBXXXX ("+categories.get("D")+", "+options.get("B")+
						"), cessation code must be D. Select the correct cessation code on the Counterparty Payroll details page, or fix the TFN declaration.");
				errors.put("FAS1020", ev);

			}
		}
		
		// A DBXXXX code is checked separately against the cessation code and the ETPs, so both
		// FAS1020 and FAS1030 can be reported.
		if (taxTreatmentCode!=null&&taxTreatmentCode.equals("DBXXXX")) {
			boolean hascode = false;
			// If there are no remuneration controllers, or none has a D, B, N or T ETP, FAS1030 is
			// raised.
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				Collection<PEE0004EmploymentTerminationPaymentController> etpControllers = r.getEtpControllers();
				if (etpControllers!=null) {
					for (PEE0004EmploymentTerminationPaymentController etpController : etpControllers) {
						String etpCode = etpController.getIncomeTaxPayAsYouGoWithholdingTypeC();
						if (etpCode!=null) {
							if (etpCode.equals("D")||etpCode.equals("B")||etpCode.equals("N")||etpCode.equals("T")){
								hascode = true;
								// This break leaves only the ETP loop. The outer loop keeps going,
								// but hascode stays true once set.
								break;
							}
						}
					}
				}
			}
			if (!hascode) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1030");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code is DBXXXX ("+categories.get("D")+", "+options.get("B")+
						"), an ETP with type D, B, N or T must be provided.");
				errors.put("FAS1030", ev);
			}
		}

		// Only the first two characters are compared, so any VO or VC code such as VOXXXX needs a
		// VOL income stream.
		if (taxTreatmentCode!=null&&(taxTreatmentCode.startsWith("VO")||taxTreatmentCode.startsWith("VC"))) {
			boolean hasval = false;
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				String incType = r.getIncomeStreamTypeCode();
				if (incType!=null) {
					if (incType.equals("VOL")){
						hasval = true;
						break;
					}
				}
			}
			if (!hasval) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1040");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code starts with VO or VC ("+categories.get("V")+", "+options.get("O")+" / "+options.get("C")+
						"), an income type of "+incomeTypesMap.get("VOL")+" must be provided.");
				errors.put("FAS1040", ev);
			}
		}

		if (taxTreatmentCode!=null&&(taxTreatmentCode.startsWith("HR")||taxTreatmentCode.startsWith("HU")||taxTreatmentCode.startsWith("HF"))) {
			boolean hasval = false;
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				String incType = r.getIncomeStreamTypeCode();
				if (incType!=null) {
					if (incType.equals("WHM")){
						hasval = true;
						break;
					}
				}
			}
			if (!hasval) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1050");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code starts with HR, HU or HF ("+categories.get("H")+", "+options.get("R")+" / "+options.get("U")+" / "+options.get("F")+
						"), an income type of "+incomeTypesMap.get("WHM")+" must be provided.");
				errors.put("FAS1050", ev);
			}
		}

		if (taxTreatmentCode!=null&&(taxTreatmentCode.startsWith("WP"))) {
			boolean hasval = false;
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				String incType = r.getIncomeStreamTypeCode();
				if (incType!=null) {
					if (incType.equals("SWP")){
						hasval = true;
						break;
					}
				}
			}
			if (!hasval) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1060");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code starts with WP ("+categories.get("W")+", "+options.get("P")+
						"), an income type of "+incomeTypesMap.get("SWP")+" must be provided.");
				errors.put("FAS1060", ev);
			}
		}



		for (PEE0004RemunerationController r : remunerationContollers.values()) {
			Collection<PEE0004AllowanceOtherController> alls = r.getOtherAllowanceControllers();
			if(alls!=null){
				for(PEE0004AllowanceOtherController allc : alls){
					String desc = allc.getOtherAllowanceTypeDe();
					// A null description and an empty one both count as missing.
					if (desc==null||desc.isEmpty()) {
						EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
						ev.setErrorCode("FAS1070");
						ev.setSeverityCode("ERROR");
						ev.setShortDescription("A description is required for all Other allowances.");
						// Errors are keyed by code, so any number of undescribed Other allowances
						// still produce one FAS1070 entry; each new entry replaces the one before.
						errors.put("FAS1070", ev);
					}
				}
			}
		}

		// An empty map means every check passed.
		return errors;
	}



}
