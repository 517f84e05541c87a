/*
 * Computes the 2023 cents-per-kilometre car claim as business kilometres times 0.78, and clears
 * the amount when no kilometres are entered.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021CarController;

public class TaxReturnDDCTNS0001_2023CarController extends TaxReturnDDCTNS0001_2021CarController{
    @Override
    protected void calculateCentsPerKmAmount() {
        Double km = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
        // Example: 1000 km gives 1000 × 0.78 = 780, passed through format2dp. When getDouble
        // returns null, the claimable amount is set to null.
        if (km != null) IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(km * 0.78)); else IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
    }
}
