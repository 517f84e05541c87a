package au.com.zalrotro.widget;

/**
 * Dollars-and-cents amount field of a tax return form.
 */
public class ZalrotroLabelTwoDecimalAmountTR extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelTwoDecimalAmountTR() throws Exception
	{
		super(2, false);
	}
}
