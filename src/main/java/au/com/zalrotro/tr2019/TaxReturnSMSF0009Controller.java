package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnSMSF0008Controller;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Controller for the SMSF0009 form. It keeps the SMSF0008 form logic.
 */
public class TaxReturnSMSF0009Controller extends TaxReturnSMSF0008Controller
{
	public TaxReturnSMSF0009Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	public void setModel(SMSF0009 smsf0009) throws Exception
	{
		super.setModel(smsf0009);
	}
}
