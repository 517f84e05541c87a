/*
 * Computes the claimable cents-per-km amount as business kilometres times 0.85, formatted to two
 * decimals, and clears the field when no kilometres are given.
 */
package au.com.zalrotro.tr2024;

public class TaxReturnDDCTNS0001_2024CarController extends au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023CarController
{
	protected void calculateCentsPerKmAmount()
	{
		Double d = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
		if (d != null)
		{
			// For example, 5000 km gives 4250.0 before format2dp formats it.
			d = d * 0.85d;
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(d));
		}
		else
		{
			IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
		}
	}
}
