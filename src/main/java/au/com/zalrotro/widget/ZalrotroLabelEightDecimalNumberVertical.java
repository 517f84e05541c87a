package au.com.zalrotro.widget;

/**
 * Number field with 8 decimals, label above.
 */
public class ZalrotroLabelEightDecimalNumberVertical extends ZalrotroLabelEightDecimalNumberVerticalAbstract
{
	public ZalrotroLabelEightDecimalNumberVertical() throws Exception
	{
		super(false, false);
	}
}
