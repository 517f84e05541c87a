package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2025.TaxReturnCTR0016Controller;
import au.com.zalrotro.trn.CTR0017;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Controller for the CTR0017 form: the 2025 form's fields and calculations with the 2026 model.
 */
public class TaxReturnCTR0017Controller extends TaxReturnCTR0016Controller {

	public TaxReturnCTR0017Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}

	public void setModel(CTR0017 model) throws Exception {
		super.setModel(model);
	}
}
