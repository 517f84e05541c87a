package au.com.zalrotro.widget;

/**
 * Non-negative dollars-and-cents amount field of a tax return form.
 */
public class ZalrotroLabelTwoDecimalPositiveAmountTR extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelTwoDecimalPositiveAmountTR() throws Exception
	{
		super(2, true);
	}
}
