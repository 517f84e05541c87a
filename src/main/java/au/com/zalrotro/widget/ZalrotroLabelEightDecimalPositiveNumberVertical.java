package au.com.zalrotro.widget;

/**
 * Non-negative number field with 8 decimals, label above.
 */
public class ZalrotroLabelEightDecimalPositiveNumberVertical extends ZalrotroLabelEightDecimalNumberVerticalAbstract
{
	public ZalrotroLabelEightDecimalPositiveNumberVertical() throws Exception
	{
		super(true, false);
	}
}
