package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller of the consolidated group notification: loads the model into the widgets and adds
 * one pane per subsidiary member.
 */
public class TaxReturnCGNFT0002Controller extends ZalrotroBranchController
{
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private CGNFT0002 cgnft0002;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected VBox subsidiaryvbox;

	/**
	 * The error display shows any failure to build the XML document builder during initialize.
	 */
	public TaxReturnCGNFT0002Controller(ErrorDisplay errorDisplay)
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
	 * Replaces the model and loads it into the widgets, then one row per repeated element.
	 */
	public void setModel(CGNFT0002 cgnft0002) throws Exception
	{
		this.cgnft0002 = cgnft0002;

		clearZalrotroXBRL();
		subsidiaryvbox.getChildren().clear();

		if (cgnft0002 != null)
		{
			Document doc = cgnft0002.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			List<ZalrotroElement> ges = cgnft0002.getChildElementSet("Subsidiary");
			if (ges != null)
			{
				for (ZalrotroElement ge : ges)
				{
					TaxReturnCGNFT0002Subsidiary row = addSubsidiary();
					Document rowDoc = dBuilder.newDocument();
					ge.appendToElement(rowDoc);
					row.getZalrotroController().loadZalrotroXBRL(rowDoc, rowDoc.getDocumentElement());
				}
			}
		}
	}

	protected CGNFT0002 getModel()
	{
		return cgnft0002;
	}

	/**
	 * Adds an empty Subsidiary row with its delete button at the end of subsidiaryvbox.
	 */
	@FXML
	protected TaxReturnCGNFT0002Subsidiary addSubsidiary()
	{
		try
		{
			TaxReturnCGNFT0002Subsidiary row = new TaxReturnCGNFT0002Subsidiary();
			row.getZalrotroController().initialize();
			Button b = new Button();
			b.setText("Delete");
			subsidiaryvbox.getChildren().addAll(row, b);
			b.addEventHandler(ActionEvent.ACTION, actionEvent -> subsidiaryvbox.getChildren().removeAll(row, b));
			return row;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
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
