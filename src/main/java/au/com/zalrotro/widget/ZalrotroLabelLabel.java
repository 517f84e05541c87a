/*
 * Shows the value as read-only text in a wrapping label. Every text change, from setText or
 * setZalrotroElementValue, is passed on to the inherited change listener.
 */
package au.com.zalrotro.widget;

import javafx.scene.control.Control;
import javafx.scene.control.Label;

/**
 * Label pane whose value is shown as read-only text beside the description.
 */
public class ZalrotroLabelLabel extends ZalrotroLabelAbstractPane
{
	protected Label zalrotroText;

	public ZalrotroLabelLabel() throws Exception
	{
		super();
		// This label wraps and grows in height, so long values are never cut off.
		zalrotroText = new ZalrotroLabelNoTruncate();
		zalrotroText.getStyleClass().add("zalrotroPaneText");
		getChildren().add(zalrotroText);
		zalrotroText.textProperty().addListener((observable, oldValue, newValue) -> {
			if (changeListener != null)
				changeListener.changed(observable, oldValue, newValue);
		});
	}

	@Override
	public Control getControl()
	{
		return zalrotroText;
	}

	public String getText()
	{
		return zalrotroText.getText();
	}

	public void setText(String text)
	{
		zalrotroText.setText(text);
	}

	/**
	 * The text, or null when there is none.
	 */
	@Override
	public String getZalrotroElementValue()
	{
		String text = zalrotroText.getText();
		// Empty text reads as null, so "" and null give the same element value.
		if (text == null || text.isEmpty())
			return null;
		return text;
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() != null)
			return;
		zalrotroText.setText(zalrotroElementValue);
	}

	@Override
	public Double getFontSize()
	{
		return zalrotroText.getFont().getSize();
	}
}
