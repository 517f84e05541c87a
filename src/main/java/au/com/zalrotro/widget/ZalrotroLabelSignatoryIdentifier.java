package au.com.zalrotro.widget;

/**
 * Text field for the name of the person who signs a form; a PDF of the form prints a line to sign
 * on in its place.
 */
public class ZalrotroLabelSignatoryIdentifier extends ZalrotroLabelText
{
	public ZalrotroLabelSignatoryIdentifier() throws Exception
	{
		super();
	}
}
