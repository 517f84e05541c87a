package au.com.zalrotro.widget;

import java.util.Locale;

/**
 * Read-only country: the value is the ISO 3166 two-letter code (e.g. "au"), the text shown is the
 * country's English name in capitals (e.g. "AUSTRALIA"). An unknown code is shown as it is.
 */
public class ZalrotroLabelCountryLabel extends ZalrotroLabelLabel
{
	protected String code = null;

	public ZalrotroLabelCountryLabel() throws Exception
	{
		super();
	}

	@Override
	public String getZalrotroElementValue()
	{
		return code;
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() != null)
			return;
		code = (zalrotroElementValue == null || zalrotroElementValue.isEmpty()) ? null : zalrotroElementValue;
		zalrotroText.setText(getCountryName(code));
	}

	public static String getCountryName(String code)
	{
		if (code == null)
			return null;
		String name = new Locale("", code.toUpperCase()).getDisplayCountry(Locale.ENGLISH);
		if (name == null || name.isEmpty() || name.equalsIgnoreCase(code))
			return code;
		return name.toUpperCase();
	}

	@Override
	public String getPDFValue()
	{
		return zalrotroText.getText();
	}
}
