package au.com.zalrotro.widget;

import java.time.LocalTime;

import javafx.beans.value.ObservableValue;

/**
 * Text field for a time of day or a duration, written as hours and minutes with optional seconds:
 * "7:30", "22:00", "0:45:30". The value is that text. Typing that cannot become such a time is
 * refused and the field is marked in error.
 */
public class ZalrotroLabelTime extends ZalrotroLabelText implements ZalrotroLabelTimeInterface
{
	public ZalrotroLabelTime() throws Exception
	{
		super();
	}

	@Override
	protected void validateEdit(ObservableValue<? extends String> observable, String oldValue, String newValue)
	{
		if (newValue != null && !newValue.matches("^[0-9]{0,3}(:[0-9]{0,2}(:[0-9]{0,2})?)?$"))
		{
			setText(oldValue);
			setErrorDisplay("error");
			return;
		}
		setErrorDisplay(null);
		super.validateEdit(observable, oldValue, newValue);
	}

	@Override
	protected void validateFinal(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
	{
		if (newValue == null || !newValue)
		{
			Integer secs = getSeconds();
			String text = getText();
			if (text != null && !text.isEmpty() && secs == null)
				setErrorDisplay("error");
			else
				setErrorDisplay(null);
		}
	}

	/**
	 * The time in the field in seconds, or null when it is empty or no time; minutes and seconds
	 * must be below 60.
	 */
	protected Integer getSeconds()
	{
		String text = getText();
		if (text == null || !text.matches("^[0-9]{1,3}(:[0-9]{1,2}(:[0-9]{1,2})?)?$"))
			return null;
		String[] parts = text.split(":");
		int h = Integer.parseInt(parts[0]);
		int m = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		int s = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
		if (m > 59 || s > 59)
			return null;
		return h * 3600 + m * 60 + s;
	}

	public void setTimeBySeconds(Integer seconds)
	{
		if (seconds == null)
		{
			setText(null);
			return;
		}
		int secs = seconds.intValue();
		String sign = secs < 0 ? "-" : "";
		secs = Math.abs(secs);
		String text = sign + (secs / 3600) + ":" + String.format("%02d", (secs % 3600) / 60);
		if (secs % 60 != 0)
			text = text + ":" + String.format("%02d", secs % 60);
		setText(text);
	}

	/**
	 * Example: 7.5 hours shows as "7:30".
	 */
	public void setTimeByHours(Double hours)
	{
		setTimeBySeconds(hours == null ? null : (int)Math.round(hours * 3600));
	}

	/**
	 * The time in the field in hours, e.g. 1.5 for "1:30"; null when it is empty or no time.
	 */
	public Double getHoursQuantity()
	{
		Integer secs = getSeconds();
		return secs == null ? null : secs / 3600.0;
	}

	/**
	 * The time of day in the field; null when it is empty, no time or 24 hours or more.
	 */
	public LocalTime getLocalTime()
	{
		Integer secs = getSeconds();
		if (secs == null || secs >= 86400)
			return null;
		return LocalTime.ofSecondOfDay(secs);
	}

	public void setLocalTime(LocalTime localTime)
	{
		setTimeBySeconds(localTime == null ? null : localTime.toSecondOfDay());
	}

	@Override
	public void validateInput() throws Exception
	{
		String text = getText();
		if (text != null && !text.isEmpty() && getSeconds() == null)
		{
			setErrorDisplay("error");
			throw new Exception("Error, " + getZalrotroElementDescription() + " is not a valid time");
		}
	}
}
