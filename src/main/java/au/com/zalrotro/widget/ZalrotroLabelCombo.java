/*
 * A combo of strings whose value is the chosen text. Every value change is forwarded to the single
 * change listener, and a held immutable value blocks the value setter.
 */
package au.com.zalrotro.widget;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;

/**
 * Combo of plain texts beside its description; the value is the chosen text.
 */
public class ZalrotroLabelCombo extends ZalrotroLabelAbstractPane
{
	protected ComboBox<String> zalrotroCombo;

	public ZalrotroLabelCombo() throws Exception
	{
		super();
		zalrotroCombo = new ComboBox<String>();
		zalrotroCombo.getStyleClass().add("zalrotroPaneCombo");
		getChildren().add(zalrotroCombo);
		// changeListener is read at each change, so a listener set later takes effect without
		// adding this one again.
		zalrotroCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (changeListener != null)
				changeListener.changed(observable, oldValue, newValue);
		});
	}

	@Override
	public Control getControl()
	{
		return zalrotroCombo;
	}

	public void setItems(ObservableList<String> ol)
	{
		zalrotroCombo.setItems(ol);
	}

	@Override
	public String getZalrotroElementValue()
	{
		return zalrotroCombo.getValue();
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		// setZalrotroElementImmutableValue clears the immutable value before calling here, so its
		// own value still gets through.
		if (getZalrotroElementImmutableValue() == null)
			zalrotroCombo.setValue(zalrotroElementValue);
	}
}
