/*
 * A trust-income controller that inherits its parent's behaviour, except that the net
 * non-primary-production deduction is recalculated only when its field exists.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001TrustIncomeController;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnINCDTLS0007TrustIncomeController extends TaxReturnINCDTLS0001TrustIncomeController {

	// Constructor //
	
	public TaxReturnINCDTLS0007TrustIncomeController(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
	
	@Override
	protected void calculateDeductionTrustPartnershipOtherNonPrimaryProductionNet() {
		// A null field makes the method return without running the inherited calculation.
		if (IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount == null) return;
		super.calculateDeductionTrustPartnershipOtherNonPrimaryProductionNet();
	}
	
}
