/*
 * Keeps all TaxReturnTRT0008Controller behaviour except the model type. createModel returns a new
 * TRT0009 under the TRT0007 return type, and setModel accepts a TRT0009 and hands it to the
 * parent's setModel.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnTRT0008Controller;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnTRT0009Controller extends TaxReturnTRT0008Controller
{
	public TaxReturnTRT0009Controller(ErrorDisplay errDisp)
	{
		super(errDisp);
	}


	@Override
	protected TRT0007 createModel() throws Exception
	{
		return new TRT0009();
	}


	public void setModel(TRT0009 model) throws Exception
	{
		super.setModel(model);
	}
}
