package au.com.zalrotro.widget;

import javafx.scene.control.ScrollPane;

/**
 * The scroll pane at the root of a form; branch walks pass through to its content.
 */
public class ZalrotroScrollPane extends ScrollPane
{
	public ZalrotroScrollPane()
	{
		setFitToWidth(true);
	}
}
