/*
 * Hides typed characters; prints nothing to the PDF.
 */
package au.com.zalrotro.widget;

import javafx.scene.control.PasswordField;
import javafx.scene.control.TextInputControl;

/**
 * Text field whose characters are hidden. Passwords are never printed.
 */
public class ZalrotroLabelPassword extends ZalrotroLabelText
{
	public ZalrotroLabelPassword() throws Exception
	{
		super();
	}

	@Override
	protected TextInputControl createTextControl()
	{
		return new PasswordField();
	}

	@Override
	public String getPDFValue()
	{
		return null;
	}

	@Override
	public boolean hasSearchText(String searchText)
	{
		// Only the description is searched, never the password; searchText must already be lower
		// case, since only the description is lowered.
		String val = getZalrotroElementDescription();
		return val != null && val.toLowerCase().contains(searchText);
	}
}
