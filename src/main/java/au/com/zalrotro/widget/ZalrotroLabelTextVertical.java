package au.com.zalrotro.widget;

/**
 * Text field with its description above it.
 */
public class ZalrotroLabelTextVertical extends ZalrotroLabelText
{
	public ZalrotroLabelTextVertical() throws Exception
	{
		super();
		verticalLayout = true;
	}
}
