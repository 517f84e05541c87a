/*
 * Adapts the inherited education deduction controller to a 2023 cents-per-kilometre rate.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021EducationController;

public class TaxReturnDDCTNS0001_2023EducationController extends TaxReturnDDCTNS0001_2021EducationController
{

	protected void calculateCentsPerKmAmount()
	{
		Double d = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();

		// For example, 1000 business kilometres gives 780 before formatting; with no kilometres
		// entered, the claimable amount is cleared rather than left stale.
		if (d != null)
		{
			// 78 cents per business kilometre
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount
					.setZalrotroElementValue(format2dp.format(d * 0.78));
		}
		else
		{
			// delete result
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
		}
	}
	
}
