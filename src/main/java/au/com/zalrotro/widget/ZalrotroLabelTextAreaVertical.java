package au.com.zalrotro.widget;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;

/**
 * Text area of several lines with its description above it.
 */
public class ZalrotroLabelTextAreaVertical extends ZalrotroLabelText
{
	public ZalrotroLabelTextAreaVertical() throws Exception
	{
		super();
		verticalLayout = true;
	}

	@Override
	protected TextInputControl createTextControl()
	{
		TextArea ta = new TextArea();
		ta.setWrapText(true);
		ta.setPrefRowCount(4);
		return ta;
	}

	/**
	 * The text and the description stack, so each has the full width.
	 */
	@Override
	public Double getPDFValueWidthRatio()
	{
		return 1.0;
	}
}
