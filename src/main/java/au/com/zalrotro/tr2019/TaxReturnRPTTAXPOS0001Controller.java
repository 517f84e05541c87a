package au.com.zalrotro.tr2019;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller of the reportable tax position schedule: loads the model into the widgets.
 */
public class TaxReturnRPTTAXPOS0001Controller extends ZalrotroBranchController
{
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private RPTTAXPOS0001 rpttaxpos0001;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

	/**
	 * The error display shows any failure to build the XML document builder during initialize.
	 */
	public TaxReturnRPTTAXPOS0001Controller(ErrorDisplay errorDisplay)
	{
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize()
	{
		super.initialize();
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Repeated elements are copied through namespace-aware documents, so their names keep the
			// namespace the row controllers match on.
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}

	/**
	 * Replaces the model and loads it into the widgets.
	 */
	public void setModel(RPTTAXPOS0001 rpttaxpos0001) throws Exception
	{
		this.rpttaxpos0001 = rpttaxpos0001;

		clearZalrotroXBRL();

		if (rpttaxpos0001 != null)
		{
			Document doc = rpttaxpos0001.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}

	protected RPTTAXPOS0001 getModel()
	{
		return rpttaxpos0001;
	}

	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		if (businessMasterFile != null)
		{
			Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
		}
	}

	/**
	 * Profile details are not used by this form.
	 */
	public void setProfileDetails(Profile profileXBRL)
	{
	}
}
