package au.com.zalrotro.widget;

import java.util.List;

import javafx.scene.Node;

/**
 * A label above one input control, loaded from a view whose controller holds the value. The
 * subclass creates the controller and loads the view into this box.
 */
public abstract class ZalrotroLabelAbstractVertical extends ZalrotroAbstractVBox
{
	public ZalrotroLabelAbstractVertical()
	{
		super();
	}

	@Override
	public boolean hasPDFValue()
	{
		String val = getPDFValue();
		return val != null && !val.isEmpty();
	}

	@Override
	public String getPDFLabelLetter()
	{
		return getZalrotroElementTRLabel();
	}

	@Override
	public List<Node> getPDFChildNodes()
	{
		return null;
	}

	@Override
	public Double getPDFFontSize()
	{
		ZalrotroController gc = getZalrotroController();
		if (gc instanceof ZalrotroLabelAbstractController)
		{
			Double res = ((ZalrotroLabelAbstractController)gc).getFontSize();
			if (res != null)
				return res;
		}
		return super.getPDFFontSize();
	}

	@Override
	public Double getPDFValueWidthRatio()
	{
		ZalrotroController gc = getZalrotroController();
		if (gc instanceof ZalrotroLabelAbstractController)
			return ((ZalrotroLabelAbstractController)gc).getPDFValueWidthRatio();
		return 1.0;
	}
}
