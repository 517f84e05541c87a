package au.com.zalrotro.widget;

/**
 * Number field with 2 decimals whose label stands above the field.
 */
public abstract class ZalrotroLabelTwoDecimalNumberVerticalAbstract extends ZalrotroLabelZeroDecimalNumber
{
	protected ZalrotroLabelTwoDecimalNumberVerticalAbstract(boolean positiveOnly, boolean reverse) throws Exception
	{
		super(2, positiveOnly);
		this.reverse = reverse;
		this.verticalLayout = true;
	}
}
