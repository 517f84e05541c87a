/*
 * Computes the claimable cents-per-km amount from business kilometres, and clears the amount when
 * no kilometres are entered.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001CarController;

public class TaxReturnDDCTNS0001_2021CarController extends TaxReturnDDCTNS0001CarController {

    protected void calculateCentsPerKmAmount()
    {
        Double d = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
        if (d != null) {
            // The rate is 0.72 per km, so 1000 km gives 720 before format2dp formats it.
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(d * 0.72));
        } else {
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
        }
    }

}
