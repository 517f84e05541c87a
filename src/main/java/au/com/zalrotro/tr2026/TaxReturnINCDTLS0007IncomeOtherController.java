/*
 * A tax-return income-other controller that reuses its parent's behaviour unchanged, passing the
 * error display straight through.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeOtherController;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnINCDTLS0007IncomeOtherController extends TaxReturnINCDTLS0001IncomeOtherController {

	// Constructor //
	
	public TaxReturnINCDTLS0007IncomeOtherController(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
	
}
