package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.IEE0003TrusteeOrPartner;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.fxml.FXML;

import org.w3c.dom.Document;

/**
 * Controller of one trustee or partner of the interposed entity election: loads the element
 * given to setModel into its widgets.
 */
public class TaxReturnIEE0003TrusteeOrPartnerController extends ZalrotroBranchController
{

	/**
	 * Clears the widgets and loads the element into them; a null element leaves them blank.
	 */
	public void setModel(IEE0003TrusteeOrPartner model) throws Exception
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
