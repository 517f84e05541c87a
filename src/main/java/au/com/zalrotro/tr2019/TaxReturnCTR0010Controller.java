package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnCTR0009Controller;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Controller for the CTR0010 form. It keeps the CTR0009 form logic.
 */
public class TaxReturnCTR0010Controller extends TaxReturnCTR0009Controller
{
	public TaxReturnCTR0010Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	public void setModel(CTR0010 ctr0010) throws Exception
	{
		super.setModel(ctr0010);
	}
}
