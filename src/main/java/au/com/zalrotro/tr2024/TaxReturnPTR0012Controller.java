/*
 * Makes the inherited controller work with PTR0012. createModel supplies a new PTR0012, and
 * setModel takes one and hands it to the parent.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnPTR0012Controller extends au.com.zalrotro.tr2023.TaxReturnPTR0011Controller
{
	public TaxReturnPTR0012Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	@Override
	protected PTR0007 createModel() throws Exception
	{
		// The declared type stays PTR0007 so that the override matches, which needs PTR0012 to be
		// a PTR0007 subtype.
		return new PTR0012();
	}

	public void setModel(PTR0012 ptr0012) throws Exception
	{
		super.setModel(ptr0012);
	}
}
