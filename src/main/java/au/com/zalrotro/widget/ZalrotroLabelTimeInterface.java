package au.com.zalrotro.widget;

import java.time.LocalTime;

import javafx.beans.value.ChangeListener;

/**
 * A control that holds a time of day or a duration in hours.
 */
public interface ZalrotroLabelTimeInterface
{
	LocalTime getLocalTime();

	void setLocalTime(LocalTime localTime);

	void setTimeBySeconds(Integer seconds);

	void setTimeByHours(Double hours);

	Double getHoursQuantity();

	void setText(String text);

	boolean zalrotroTextIsFocused();

	void setSingleChangeListener(ChangeListener<String> changeListener);
}
