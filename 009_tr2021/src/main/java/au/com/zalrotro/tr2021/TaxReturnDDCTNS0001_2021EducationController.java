/*
 * Sets the cents-per-km claimable amount to business kilometres times 0.72, formatted to two
 * decimals, or clears it when no kilometres are entered.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001EducationController;

public class TaxReturnDDCTNS0001_2021EducationController extends TaxReturnDDCTNS0001EducationController {
    protected void calculateCentsPerKmAmount() {
        Double d = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
        if (d != null) {
            // For example, 100 km gives 72.00.
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(d * 0.72));
        } else {
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
        }
    }
}
