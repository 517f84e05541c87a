/*
 * Changes only the car cents-per-kilometre rate for the 2021 education deductions screen, on top
 * of the base education controller.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001EducationController;

public class TaxReturnDDCTNS0001_2021EducationController extends TaxReturnDDCTNS0001EducationController {

	@Override
	protected void calculateCentsPerKmAmount() {
		Double numKms = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
		// A null count clears the claimable amount. For example, 1000 business kilometres gives
		// 720.0, which format2dp then turns into text.
		if (numKms != null) {
			// claimable at 72 cents per business kilometre
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(numKms.doubleValue() * 0.72));
		} else {
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
		}
	}
}
