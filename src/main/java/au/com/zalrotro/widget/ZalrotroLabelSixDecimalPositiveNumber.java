package au.com.zalrotro.widget;

/**
 * Non-negative number field with six decimals.
 */
public class ZalrotroLabelSixDecimalPositiveNumber extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelSixDecimalPositiveNumber() throws Exception
	{
		super(6, true);
	}
}
