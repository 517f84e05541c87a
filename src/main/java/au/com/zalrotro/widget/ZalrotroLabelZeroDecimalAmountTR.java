package au.com.zalrotro.widget;

/**
 * Whole-dollar amount field of a tax return form.
 */
public class ZalrotroLabelZeroDecimalAmountTR extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelZeroDecimalAmountTR() throws Exception
	{
		super(0, false);
	}
}
