package au.com.zalrotro.widget;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Read-only date: the value is an ISO date (2024-06-30), shown as "30 Jun 2024". A value that is
 * no ISO date is shown as it is.
 */
public class ZalrotroLabelDateLabel extends ZalrotroLabelLabel
{
	protected static final DateTimeFormatter displayFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

	protected String value = null;

	public ZalrotroLabelDateLabel() throws Exception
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
		LocalDate ld = getLocalDate();
		zalrotroText.setText(ld != null ? ld.format(displayFormatter) : value);
	}

	/**
	 * The date, or null when there is none or it is no ISO date.
	 */
	public LocalDate getLocalDate()
	{
		if (value == null)
			return null;
		try
		{
			return LocalDate.parse(value.length() > 10 ? value.substring(0, 10) : value);
		}
		catch (DateTimeParseException dtpe)
		{
			return null;
		}
	}

	public void setLocalDate(LocalDate localDate)
	{
		setZalrotroElementValue(localDate == null ? null : localDate.toString());
	}

	@Override
	public String getPDFValue()
	{
		return zalrotroText.getText();
	}
}
