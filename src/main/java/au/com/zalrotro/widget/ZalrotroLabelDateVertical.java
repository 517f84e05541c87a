/*
 * Date picker laid out with its description above through the verticalLayout flag; popup, show and
 * focus calls go straight to the picker.
 */
package au.com.zalrotro.widget;

/**
 * Date picker with its description above it.
 */
public class ZalrotroLabelDateVertical extends ZalrotroLabelDate
{
	public ZalrotroLabelDateVertical() throws Exception
	{
		super();
		verticalLayout = true;
	}

	public boolean isShowing()
	{
		return zalrotroDate.isShowing();
	}

	public void show()
	{
		zalrotroDate.show();
	}

	@Override
	public void requestFocus()
	{
		zalrotroDate.requestFocus();
	}
}
