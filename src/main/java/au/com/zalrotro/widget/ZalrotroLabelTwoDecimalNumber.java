package au.com.zalrotro.widget;

/**
 * Number field with two decimals.
 */
public class ZalrotroLabelTwoDecimalNumber extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelTwoDecimalNumber() throws Exception
	{
		super(2, false);
	}
}
