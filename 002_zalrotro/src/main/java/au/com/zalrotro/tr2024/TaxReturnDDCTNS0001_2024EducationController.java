/*
 * Changes only the car cents-per-kilometre rate for the 2024 education deductions screen and
 * inherits all other behaviour from the 2023 controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023EducationController;

public class TaxReturnDDCTNS0001_2024EducationController extends TaxReturnDDCTNS0001_2023EducationController {

	@Override
	protected void calculateCentsPerKmAmount() {
		Double numKms = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
		// When no kilometre count is entered, the claimable amount is cleared rather than left
		// stale; for example, 1000 km gives 850.0 before formatting.
		if (numKms != null) {
			// claimable at 85 cents per business kilometre
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(numKms.doubleValue() * 0.85));
		} else {
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
		}
	}
}
