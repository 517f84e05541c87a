/*
 * Recomputes the claimable cents-per-km amount for 2025 from the business kilometres field.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024CarController;

public class TaxReturnDDCTNS0001_2025CarController extends TaxReturnDDCTNS0001_2024CarController {

	protected void calculateCentsPerKmAmount() {
		Double value = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
		if (value != null) {
			// Kilometres times 0.88, passed through format2dp; 100 km gives 88.0 before
			// formatting.
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(value.doubleValue() * 0.88));
		}
		else {
			// With no kilometres value the claimable amount is cleared.
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
		}
	}
}
