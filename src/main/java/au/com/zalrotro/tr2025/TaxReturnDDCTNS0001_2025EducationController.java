/*
 * Education row controller for 2025 that recalculates the claimable cents-per-km amount from
 * business kilometres using a 0.88 multiplier.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024EducationController;

public class TaxReturnDDCTNS0001_2025EducationController extends TaxReturnDDCTNS0001_2024EducationController
{
    /**
     * Calculates the cents per km amount from the business kilometres.
     */
    protected void calculateCentsPerKmAmount()
    {
        Double d = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
        if (d != null)
        {
            // The kilometres are multiplied by 0.88 and formatted with format2dp, so 100 km gives
            // 88 before formatting; a null reading clears the amount instead.
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(d * 0.88));
        }
        else
        {
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
        }
    }

}
