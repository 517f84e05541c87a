package au.com.zalrotro.widget;

/**
 * VBox of a form part that loads its own view; its subclasses create the controller in
 * getZalrotroController() and load the view with it.
 */
public class ZalrotroNCVBox extends ZalrotroAbstractVBox
{
	public ZalrotroNCVBox()
	{
		super();
	}
}
