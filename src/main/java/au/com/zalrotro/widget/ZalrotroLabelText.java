package au.com.zalrotro.widget;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;

/**
 * Label pane holding a text field. Subclasses check what is typed in validateEdit, check the whole
 * text when the field loses focus in validateFinal, and mark a loaded value in validateFriendly.
 */
public class ZalrotroLabelText extends ZalrotroLabelAbstractPane
{
	protected TextInputControl zalrotroText;

	/**
	 * The text last passed on to the change listener.
	 */
	protected String lastValidatedValue = null;

	public ZalrotroLabelText() throws Exception
	{
		super();
		zalrotroText = createTextControl();
		zalrotroText.getStyleClass().add("zalrotroPaneText");
		getChildren().add(zalrotroText);
		zalrotroText.textProperty().addListener((observable, oldValue, newValue) -> validateEdit(observable, oldValue, newValue));
		zalrotroText.focusedProperty().addListener((observable, oldValue, newValue) -> validateFinal(observable, oldValue, newValue));
	}

	protected TextInputControl createTextControl()
	{
		return new TextField();
	}

	@Override
	public Control getControl()
	{
		return zalrotroText;
	}

	/**
	 * Passes each new text on to the change listener.
	 */
	protected void validateEdit(ObservableValue<? extends String> observable, String oldValue, String newValue)
	{
		if ((lastValidatedValue == null && newValue != null) || (lastValidatedValue != null && !lastValidatedValue.equals(newValue)))
		{
			lastValidatedValue = newValue;
			if (changeListener != null)
			{
				changeListener.changed(observable, oldValue, newValue);
			}
		}
	}

	/**
	 * Called when the field gains (newValue true) or loses (false) the focus.
	 */
	protected void validateFinal(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
	{
	}

	/**
	 * Marks the field after a load; null arguments stand for a focus loss.
	 */
	protected void validateFriendly(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
	{
	}

	public void addTextChangeListener(ChangeListener<String> changeListener)
	{
		zalrotroText.textProperty().addListener(changeListener);
	}

	public boolean zalrotroTextIsFocused()
	{
		return zalrotroText.isFocused();
	}

	public String getText()
	{
		return zalrotroText.getText();
	}

	public void setText(String text)
	{
		zalrotroText.setText(text == null ? "" : text);
	}

	/**
	 * The text, or null when the field is empty.
	 */
	@Override
	public String getZalrotroElementValue()
	{
		String text = zalrotroText.getText();
		if (text == null || text.isEmpty())
			return null;
		return text;
	}

	/**
	 * Ignored while an immutable value is set.
	 */
	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() != null)
			return;
		setText(zalrotroElementValue);
	}

	/**
	 * The value as a number, or null when it is empty or not a number.
	 */
	public Double getDouble()
	{
		String str = getZalrotroElementValue();
		if (str == null || str.isEmpty())
			return null;
		try
		{
			return Double.parseDouble(str.replace(",", ""));
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}

	@Override
	public Double getFontSize()
	{
		return zalrotroText.getFont().getSize();
	}

	@Override
	public void disableZalrotroXBRL()
	{
		zalrotroText.setEditable(false);
		zalrotroText.setDisable(true);
	}

	@Override
	public void enableZalrotroXBRL()
	{
		zalrotroText.setEditable(true);
		zalrotroText.setDisable(false);
	}
}
