/*
 * Wraps a DatePicker whose text goes through a converter: dates are shown as dd/MM/yyyy and read
 * as d/M/yyyy, while the element value moves in and out as an ISO string. Each change of the
 * picker's value reaches two listeners: the LocalDate listener set here and the inherited string
 * change listener. The setters do nothing while an immutable value is set.
 */
package au.com.zalrotro.widget;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.util.StringConverter;

/**
 * Date picker beside its description. The value is an ISO date (2024-06-30); the field shows and
 * reads day/month/year (30/06/2024). A value that is no ISO date is refused: the field is emptied
 * and marked in error.
 */
public class ZalrotroLabelDate extends ZalrotroLabelAbstractPane implements ZalrotroLabelDateInterface
{
	protected static final DateTimeFormatter displayFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * Single letters for day and month accept both "1/7/2024" and "01/07/2024", so typing need not
	 * pad with zeros.
	 */
	protected static final DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("d/M/yyyy");

	protected DatePicker zalrotroDate;

	/**
	 * Holds one listener only; each call to setSingleDateChangeListener replaces it, and null
	 * means none.
	 */
	protected ChangeListener<LocalDate> dateChangeListener = null;

	public ZalrotroLabelDate() throws Exception
	{
		super();
		zalrotroDate = new DatePicker();
		zalrotroDate.getStyleClass().add("zalrotroPaneDate");
		zalrotroDate.setConverter(new StringConverter<LocalDate>() {
			@Override
			public String toString(LocalDate date)
			{
				return date == null ? "" : date.format(displayFormatter);
			}

			@Override
			public LocalDate fromString(String string)
			{
				if (string == null || string.trim().isEmpty())
					return null;
				// A parse failure marks the field in error and returns the picker's current date,
				// so the last good date is kept rather than emptied; a good parse clears the mark.
				try
				{
					LocalDate ld = LocalDate.parse(string.trim(), inputFormatter);
					setErrorDisplay(null);
					return ld;
				}
				catch (DateTimeParseException dtpe)
				{
					setErrorDisplay("error");
					return zalrotroDate.getValue();
				}
			}
		});
		getChildren().add(zalrotroDate);
		// The date listener runs first; the string listener then gets ISO texts such as
		// "2024-06-30", with null for no date.
		zalrotroDate.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (dateChangeListener != null)
				dateChangeListener.changed(observable, oldValue, newValue);
			if (changeListener != null)
				changeListener.changed(observable, oldValue == null ? null : oldValue.toString(), newValue == null ? null : newValue.toString());
		});
	}

	@Override
	public Control getControl()
	{
		return zalrotroDate;
	}

	public void setSingleDateChangeListener(ChangeListener<LocalDate> changeListener)
	{
		this.dateChangeListener = changeListener;
	}

	public LocalDate getLocalDate()
	{
		return zalrotroDate.getValue();
	}

	public void setLocalDate(LocalDate localDate)
	{
		// Ignored while an immutable value is set; any error mark is cleared because the date
		// comes from code, not typing.
		if (getZalrotroElementImmutableValue() != null)
			return;
		zalrotroDate.setValue(localDate);
		setErrorDisplay(null);
	}

	/**
	 * The ISO date, or null when none is chosen.
	 */
	@Override
	public String getZalrotroElementValue()
	{
		LocalDate ld = zalrotroDate.getValue();
		return ld == null ? null : ld.toString();
	}

	/**
	 * Takes an ISO date; a time part after the date is ignored.
	 */
	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() != null)
			return;
		if (zalrotroElementValue == null || zalrotroElementValue.isEmpty())
		{
			zalrotroDate.setValue(null);
			setErrorDisplay(null);
			return;
		}
		try
		{
			// Only the first ten characters are parsed, so "2024-06-30T01:02:03.000Z" becomes
			// "2024-06-30"; a text like "30/06/2024" throws and empties the field.
			String s = zalrotroElementValue.length() > 10 ? zalrotroElementValue.substring(0, 10) : zalrotroElementValue;
			zalrotroDate.setValue(LocalDate.parse(s));
			setErrorDisplay(null);
		}
		catch (DateTimeParseException dtpe)
		{
			zalrotroDate.setValue(null);
			setErrorDisplay("error");
		}
	}

	@Override
	public String getPDFValue()
	{
		LocalDate ld = zalrotroDate.getValue();
		// The PDF shows the same day/month/year form as the field, e.g. 30/06/2024.
		return ld == null ? null : ld.format(displayFormatter);
	}

	@Override
	public Double getFontSize()
	{
		// The size comes from the picker's text editor, the part that displays the date.
		return zalrotroDate.getEditor().getFont().getSize();
	}
}
