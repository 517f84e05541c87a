/*
 * Keeps all TaxReturnPTR0008Controller behaviour except the model type. createModel returns a new
 * PTR0009 under the PTR0007 return type, and setModel accepts a PTR0009 and hands it to the
 * parent's setModel.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnPTR0008Controller;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnPTR0009Controller extends TaxReturnPTR0008Controller
{
	public TaxReturnPTR0009Controller(ErrorDisplay errDisp)
	{
		super(errDisp);
	}


	@Override
	protected PTR0007 createModel() throws Exception
	{
		return new PTR0009();
	}


	public void setModel(PTR0009 model) throws Exception
	{
		super.setModel(model);
	}
}
