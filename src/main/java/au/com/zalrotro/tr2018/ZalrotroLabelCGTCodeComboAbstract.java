package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

/**
 * Base of the CGT exemption or rollover code pickers: each year's subclass loads the shared view
 * taxReturnIITR0005CGTCodeCombo.fxml and sets its own code list in setDefaultItems.
 */
public abstract class ZalrotroLabelCGTCodeComboAbstract extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelCGTCodeComboAbstract() throws Exception
	{
		super();
	}

	@Override
	public abstract void setDefaultItems();
}
