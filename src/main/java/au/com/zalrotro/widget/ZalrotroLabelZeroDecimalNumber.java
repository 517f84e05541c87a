package au.com.zalrotro.widget;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.beans.value.ObservableValue;

/**
 * Text field for a number with a fixed count of decimals; also the base of the other number
 * fields. Typing that cannot become such a number is refused and the field is marked in error; on
 * focus loss the text is written with exactly that many decimals. A positive field refuses a minus
 * sign, and a reverse field shows the value with its sign turned round.
 */
public class ZalrotroLabelZeroDecimalNumber extends ZalrotroLabelText
{
	protected int decimals = 0;
	protected boolean positiveOnly = false;
	protected boolean reverse = false;

	public ZalrotroLabelZeroDecimalNumber() throws Exception
	{
		this(0, false);
	}

	protected ZalrotroLabelZeroDecimalNumber(int decimals, boolean positiveOnly) throws Exception
	{
		super();
		this.decimals = decimals;
		this.positiveOnly = positiveOnly;
	}

	/**
	 * What may stand in the field while typing, e.g. "-12.", "1,234.5" for two decimals.
	 */
	protected String getEditPattern()
	{
		String sign = positiveOnly ? "" : "-?";
		if (decimals == 0)
			return "^" + sign + "[0-9,]*$";
		return "^" + sign + "[0-9,]*(\\.[0-9]{0," + decimals + "})?$";
	}

	/**
	 * The number in text, or null for an empty text. Commas are allowed as thousands separators.
	 *
	 * @throws NumberFormatException when the text is no number, has more decimals than allowed or
	 *                               is negative in a positive field.
	 */
	protected BigDecimal parseNumber(String text) throws NumberFormatException
	{
		if (text == null)
			return null;
		String s = text.replace(",", "").trim();
		if (s.isEmpty())
			return null;
		BigDecimal bd = new BigDecimal(s);
		if (bd.scale() > decimals)
		{
			BigDecimal scaled = bd.setScale(decimals, RoundingMode.HALF_UP);
			if (scaled.compareTo(bd) != 0)
				throw new NumberFormatException("Too many decimals: " + text);
			bd = scaled;
		}
		if (positiveOnly && bd.signum() < 0)
			throw new NumberFormatException("Negative number: " + text);
		return bd;
	}

	protected String formatNumber(BigDecimal bd)
	{
		if (bd == null)
			return null;
		return bd.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * True when text is empty or a number this field takes.
	 */
	protected boolean isValidNumber(String text)
	{
		try
		{
			parseNumber(text);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	@Override
	protected void validateEdit(ObservableValue<? extends String> observable, String oldValue, String newValue)
	{
		if (newValue != null && !newValue.matches(getEditPattern()))
		{
			// refused: the old text comes back and the field shows the error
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
			String text = getText();
			try
			{
				BigDecimal bd = parseNumber(text);
				if (bd != null)
					setText(formatNumber(bd));
				setErrorDisplay(null);
			}
			catch (NumberFormatException nfe)
			{
				setErrorDisplay("error");
			}
		}
	}

	@Override
	protected void validateFriendly(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
	{
		if (newValue == null || !newValue)
		{
			setErrorDisplay(isValidNumber(getText()) ? null : "error");
		}
	}

	/**
	 * The number with its decimals, or null when the field is empty or holds no valid number.
	 */
	@Override
	public String getZalrotroElementValue()
	{
		try
		{
			BigDecimal bd = parseNumber(getText());
			if (bd == null)
				return null;
			return formatNumber(reverse ? bd.negate() : bd);
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}

	/**
	 * The value is rounded to the field's decimals. A value that is no number, or a negative one in
	 * a positive field, is refused: the field is emptied and marked in error.
	 */
	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() != null)
			return;
		BigDecimal bd = null;
		try
		{
			String s = zalrotroElementValue == null ? "" : zalrotroElementValue.replace(",", "").trim();
			if (!s.isEmpty())
			{
				bd = new BigDecimal(s);
				if (reverse)
					bd = bd.negate();
				if (positiveOnly && bd.signum() < 0)
					throw new NumberFormatException("Negative number: " + zalrotroElementValue);
			}
		}
		catch (NumberFormatException nfe)
		{
			setText(null);
			setErrorDisplay("error");
			return;
		}
		setText(formatNumber(bd));
		setErrorDisplay(null);
	}

	public void setZalrotroElementValueDouble(Double value)
	{
		if (value == null)
			setZalrotroElementValue(null);
		else
			setZalrotroElementValue(formatNumber(BigDecimal.valueOf(value)));
	}

	@Override
	public Double getDouble()
	{
		String val = getZalrotroElementValue();
		if (val == null)
			return null;
		return Double.parseDouble(val);
	}

	@Override
	public String getPDFValueAlignment()
	{
		return "right";
	}

	@Override
	public void validateInput() throws Exception
	{
		if (!isValidNumber(getText()))
		{
			setErrorDisplay("error");
			String d = getZalrotroElementDescription();
			throw new Exception("Error, " + (d == null ? getZalrotroElementName() : d) + " is not a valid " + (positiveOnly ? "positive " : "") + "number");
		}
	}
}
