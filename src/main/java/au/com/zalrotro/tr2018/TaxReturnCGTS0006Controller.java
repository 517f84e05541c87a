package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller of the capital gains tax schedule: loads the model into the widgets.
 */
public class TaxReturnCGTS0006Controller extends ZalrotroBranchController
{
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private CGTS0006 cgts0006;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

	/**
	 * The error display shows any failure to build the XML document builder during initialize.
	 */
	public TaxReturnCGTS0006Controller(ErrorDisplay errorDisplay)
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
	public void setModel(CGTS0006 cgts0006) throws Exception
	{
		this.cgts0006 = cgts0006;

		clearZalrotroXBRL();

		if (cgts0006 != null)
		{
			Document doc = cgts0006.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}

	protected CGTS0006 getModel()
	{
		return cgts0006;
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
