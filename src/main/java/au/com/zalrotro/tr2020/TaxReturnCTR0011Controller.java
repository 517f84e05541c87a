package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2019.TaxReturnCTR0010Controller;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Controller for the CTR0011 form. It keeps the CTR0010 form logic.
 */
public class TaxReturnCTR0011Controller extends TaxReturnCTR0010Controller
{
	public TaxReturnCTR0011Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	public void setModel(CTR0011 ctr0011) throws Exception
	{
		super.setModel(ctr0011);
	}
}
