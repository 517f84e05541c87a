/*
 * Changes only the car cents-per-kilometre rate for the 2023 education deductions screen and
 * inherits all other behaviour from the 2021 controller.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021EducationController;

public class TaxReturnDDCTNS0001_2023EducationController extends TaxReturnDDCTNS0001_2021EducationController {

	@Override
	protected void calculateCentsPerKmAmount() {
		Double numKms = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
		// When no kilometre count is entered, the claimable amount is cleared rather than left
		// stale; for example, 1000 km gives 780.0 before formatting.
		if (numKms != null) {
			// claimable at 78 cents per business kilometre
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(numKms.doubleValue() * 0.78));
		} else {
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
		}
	}
}
