package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.FTER0002InterposedEntity;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.fxml.FXML;

import org.w3c.dom.Document;

/**
 * Controller of the interposed entity of the family trust election: loads the element given to
 * setModel into its widgets.
 */
public class TaxReturnFTER0002InterposedEntityController extends ZalrotroBranchController
{

	/**
	 * Clears the widgets and loads the element into them; a null element leaves them blank.
	 */
	public void setModel(FTER0002InterposedEntity model) throws Exception
	{
		clearZalrotroXBRL();
		if (model != null)
		{
			Document doc = model.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}
}
