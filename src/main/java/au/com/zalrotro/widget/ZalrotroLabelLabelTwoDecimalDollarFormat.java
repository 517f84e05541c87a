package au.com.zalrotro.widget;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Read-only amount shown in dollars, e.g. the value "1234.5" shows as "$1,234.50". The value
 * stays as it was given; text that is no number is shown as it is.
 */
public class ZalrotroLabelLabelTwoDecimalDollarFormat extends ZalrotroLabelLabel
{
	protected String value = null;

	public ZalrotroLabelLabelTwoDecimalDollarFormat() throws Exception
	{
		super();
	}

	@Override
	public String getZalrotroElementValue()
	{
		return value;
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() != null)
			return;
		value = (zalrotroElementValue == null || zalrotroElementValue.isEmpty()) ? null : zalrotroElementValue;
		zalrotroText.setText(format(value));
	}

	protected static String format(String val)
	{
		if (val == null)
			return null;
		try
		{
			BigDecimal bd = new BigDecimal(val.replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP);
			DecimalFormat df = new DecimalFormat("$#,##0.00;-$#,##0.00");
			return df.format(bd);
		}
		catch (NumberFormatException nfe)
		{
			return val;
		}
	}

	@Override
	public String getPDFValue()
	{
		return zalrotroText.getText();
	}

	@Override
	public String getPDFValueAlignment()
	{
		return "right";
	}
}
