package au.com.zalrotro.widget;

/**
 * Number field with 2 decimals, label above.
 */
public class ZalrotroLabelTwoDecimalNumberVertical extends ZalrotroLabelTwoDecimalNumberVerticalAbstract
{
	public ZalrotroLabelTwoDecimalNumberVertical() throws Exception
	{
		super(false, false);
	}
}
