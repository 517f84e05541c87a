package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnSMSF0010Controller;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * The controller for the SMSF0011 return.
 * The SMSF0010 logic is used unchanged
 */
public class TaxReturnSMSF0011Controller extends TaxReturnSMSF0010Controller {

	public TaxReturnSMSF0011Controller(ErrorDisplay errorDisplay) {
		// There are no overrides, so all behaviour comes from TaxReturnSMSF0010Controller.
		super(errorDisplay);
	}


}
