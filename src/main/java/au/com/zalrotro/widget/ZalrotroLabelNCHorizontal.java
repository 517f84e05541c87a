package au.com.zalrotro.widget;

/**
 * Row of labelled controls that loads its own view with its controller.
 */
public class ZalrotroLabelNCHorizontal extends ZalrotroNCHBox
{
	public ZalrotroLabelNCHorizontal()
	{
		super();
	}
}
