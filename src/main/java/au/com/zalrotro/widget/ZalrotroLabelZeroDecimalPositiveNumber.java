/*
 * Sets the shared number field base to zero decimals with the positive-only flag on.
 */
package au.com.zalrotro.widget;

/**
 * Whole non-negative number field.
 */
public class ZalrotroLabelZeroDecimalPositiveNumber extends ZalrotroLabelZeroDecimalNumber
{
	public ZalrotroLabelZeroDecimalPositiveNumber() throws Exception
	{
		super(0, true);
	}
}
