package au.com.zalrotro.widget;

/**
 * Read-only value with its description above it.
 */
public class ZalrotroLabelLabelVertical extends ZalrotroLabelLabel
{
	public ZalrotroLabelLabelVertical() throws Exception
	{
		super();
		verticalLayout = true;
	}
}
