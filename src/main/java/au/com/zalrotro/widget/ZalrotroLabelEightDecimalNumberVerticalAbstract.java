package au.com.zalrotro.widget;

/**
 * Number field with 8 decimals whose label stands above the field.
 */
public abstract class ZalrotroLabelEightDecimalNumberVerticalAbstract extends ZalrotroLabelZeroDecimalNumber
{
	protected ZalrotroLabelEightDecimalNumberVerticalAbstract(boolean positiveOnly, boolean reverse) throws Exception
	{
		super(8, positiveOnly);
		this.reverse = reverse;
		this.verticalLayout = true;
	}
}
