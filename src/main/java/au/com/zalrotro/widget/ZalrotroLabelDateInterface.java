/*
 * Lets callers read and write a LocalDate and register one date change listener.
 */
package au.com.zalrotro.widget;

import java.time.LocalDate;

import javafx.beans.value.ChangeListener;

/**
 * A control that holds a date.
 */
public interface ZalrotroLabelDateInterface
{
	LocalDate getLocalDate();

	void setLocalDate(LocalDate localDate);

	void setSingleDateChangeListener(ChangeListener<LocalDate> changeListener);
}
