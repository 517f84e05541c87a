package au.com.zalrotro.widget;

/**
 * Non-negative number field with two decimals.
 */
public class ZalrotroLabelTwoDecimalPositiveNumber extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelTwoDecimalPositiveNumber() throws Exception
	{
		super(2, true);
	}
}
