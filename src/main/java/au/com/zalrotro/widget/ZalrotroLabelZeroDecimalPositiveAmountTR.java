package au.com.zalrotro.widget;

/**
 * Non-negative whole-dollar amount field of a tax return form.
 */
public class ZalrotroLabelZeroDecimalPositiveAmountTR extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelZeroDecimalPositiveAmountTR() throws Exception
	{
		super(0, true);
	}
}
