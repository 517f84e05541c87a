package au.com.zalrotro.widget;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Read-only date and time: the value is a UTC time stamp as the program writes them
 * (2024-06-30T01:02:03.000Z), shown in local time as "30 Jun 2024 11:02". A value that does not
 * parse is shown as it is.
 */
public class ZalrotroLabelDateTimeLabel extends ZalrotroLabelLabel
{
	protected static final DateTimeFormatter utcDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	protected static final DateTimeFormatter displayFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm");

	protected String value = null;

	public ZalrotroLabelDateTimeLabel() throws Exception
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
		zalrotroText.setText(formatDisplay(value));
	}

	protected static String formatDisplay(String val)
	{
		if (val == null)
			return null;
		try
		{
			ZonedDateTime zdt = ZonedDateTime.parse(val);
			return zdt.withZoneSameInstant(ZoneId.systemDefault()).format(displayFormatter);
		}
		catch (DateTimeParseException dtpe)
		{
			return val;
		}
	}

	/**
	 * Sets the value to the current time.
	 */
	public void setDateTimeToNow()
	{
		setZalrotroElementValue(ZonedDateTime.now(ZoneOffset.UTC).format(utcDateTimeFormatter));
	}

	/**
	 * The text shown.
	 */
	public String getDisplayValue()
	{
		return zalrotroText.getText();
	}

	@Override
	public String getPDFValue()
	{
		return zalrotroText.getText();
	}
}
