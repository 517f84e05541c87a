package au.com.zalrotro.widget;

/**
 * Number field with 8 decimals, label above, that shows the value with its sign turned round
 * (a stored -7.5 shows as 7.5) and stores what is typed the same way.
 */
public class ZalrotroLabelEightDecimalNumberReverseVertical extends ZalrotroLabelEightDecimalNumberVerticalAbstract
{
	public ZalrotroLabelEightDecimalNumberReverseVertical() throws Exception
	{
		super(false, true);
	}
}
