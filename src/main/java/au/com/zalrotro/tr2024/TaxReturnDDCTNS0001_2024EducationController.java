/*
 * Replaces the 2023 cents-per-km rule: the claimable amount is business kilometres times 0.85,
 * passed through format2dp, so 100 km gives 85.0 before formatting; missing kilometres set the
 * amount to null.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023EducationController;

public class TaxReturnDDCTNS0001_2024EducationController extends TaxReturnDDCTNS0001_2023EducationController {

    @Override
    protected void calculateCentsPerKmAmount() {
        Double d = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
        if (d!=null) {
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(d * 0.85));
        } else {
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
        }
    }
}
