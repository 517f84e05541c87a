package au.com.zalrotro.widget;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

/**
 * Base of the controllers of a label above a combo; the view injects zalrotroCombo.
 */
public abstract class ZalrotroLabelComboAbstractController extends ZalrotroLabelAbstractController
{
	@FXML protected ComboBox zalrotroCombo;

	/**
	 * Selects the item whose key is id; null clears the selection.
	 */
	public abstract void setComboId(String id);

	@Override
	public boolean getDisableZalrotroXBRL()
	{
		return zalrotroCombo.isDisabled();
	}

	@Override
	public void disableZalrotroXBRL()
	{
		zalrotroCombo.setDisable(true);
	}

	@Override
	public void enableZalrotroXBRL()
	{
		zalrotroCombo.setDisable(false);
	}

	/**
	 * Any status other than null or "ok" marks the combo.
	 */
	public void setErrorDisplay(String status)
	{
		if (status == null || status.equals("ok"))
		{
			zalrotroCombo.getStyleClass().removeAll("error_background");
		}
		else if (!zalrotroCombo.getStyleClass().contains("error_background"))
		{
			zalrotroCombo.getStyleClass().add("error_background");
		}
	}
}
