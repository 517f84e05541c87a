package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnSMSF0012Controller;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Controller of the SMSF0013 return: the 2023 form's behaviour, under this year's controller type
 * that the later years extend.
 */
public class TaxReturnSMSF0013Controller extends TaxReturnSMSF0012Controller {

	public TaxReturnSMSF0013Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
}
