package au.com.zalrotro.tr2023;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

import org.w3c.dom.Document;

/**
 * Controller of the non-resident foreign income schedule (2023 on). The schedule carries the
 * taxpayer's TFN, which comes from the business master file.
 */
public class TaxReturnNRFI00022023Controller extends ZalrotroBranchController
{
	private NRFI0002_2023 nrfi0002;

	@FXML private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

	private ErrorDisplay errorDisplay;

	public TaxReturnNRFI00022023Controller(ErrorDisplay errorDisplay)
	{
		this.errorDisplay = errorDisplay;
	}

	/**
	 * Fields are cleared first, so a null model leaves the form empty.
	 */
	public void setModel(NRFI0002_2023 nrfi0002) throws Exception
	{
		this.nrfi0002 = nrfi0002;

		clearZalrotroXBRL();

		if (nrfi0002 != null)
		{
			Document doc = nrfi0002.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}

	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		if (businessMasterFile == null)
		{
			Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(null);
		}
		else
		{
			Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
		}
	}

	public void setProfileDetails(Profile profileXBRL)
	{
	}
}
