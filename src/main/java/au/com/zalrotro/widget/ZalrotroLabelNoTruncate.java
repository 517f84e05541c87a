package au.com.zalrotro.widget;

import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.Region;

/**
 * Label that wraps its text and grows in height instead of cutting the text off.
 */
public class ZalrotroLabelNoTruncate extends Label
{
	public ZalrotroLabelNoTruncate()
	{
		this(null);
	}

	public ZalrotroLabelNoTruncate(String text)
	{
		super(text);
		setWrapText(true);
		setTextOverrun(OverrunStyle.CLIP);
		setMinHeight(Region.USE_PREF_SIZE);
	}
}
