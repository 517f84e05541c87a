package au.com.zalrotro.widget;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;

/**
 * Check box beside its description. The value is "true" when ticked and null otherwise, as its
 * callers test; setting "true" ticks it, and null, "false" (older saved files) or any other value
 * clears the tick.
 */
public class ZalrotroLabelCheckbox extends ZalrotroLabelAbstractPane
{
	protected CheckBox zalrotroCheckbox;

	public ZalrotroLabelCheckbox() throws Exception
	{
		super();
		zalrotroCheckbox = new CheckBox();
		zalrotroCheckbox.getStyleClass().add("zalrotroPaneCheckbox");
		getChildren().add(zalrotroCheckbox);
		// the change listener gets "true" or null, with a null observable
		zalrotroCheckbox.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (changeListener != null)
				changeListener.changed(null, oldValue ? "true" : null, newValue ? "true" : null);
		});
	}

	@Override
	public Control getControl()
	{
		return zalrotroCheckbox;
	}

	@Override
	public String getZalrotroElementValue()
	{
		return zalrotroCheckbox.isSelected() ? "true" : null;
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() != null)
			return;
		zalrotroCheckbox.setSelected("true".equals(zalrotroElementValue));
	}

	@Override
	public String getPDFValue()
	{
		return zalrotroCheckbox.isSelected() ? "Yes" : "No";
	}

	@Override
	public boolean hasPDFValue()
	{
		return zalrotroCheckbox.isSelected();
	}

	@Override
	public Double getFontSize()
	{
		return zalrotroCheckbox.getFont().getSize();
	}
}
