package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.PSS0002;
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
 * Controller of the PAYG payment summary schedule: loads the model into the widgets and adds
 * one pane per payer.
 */
public class TaxReturnPSS0002Controller extends ZalrotroBranchController
{
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private PSS0002 pss0002;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected VBox payervbox;

	/**
	 * The error display shows any failure to build the XML document builder during initialize.
	 */
	public TaxReturnPSS0002Controller(ErrorDisplay errorDisplay)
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
	public void setModel(PSS0002 pss0002) throws Exception
	{
		this.pss0002 = pss0002;

		clearZalrotroXBRL();
		payervbox.getChildren().clear();

		if (pss0002 != null)
		{
			Document doc = pss0002.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			List<ZalrotroElement> ges = pss0002.getChildElementSet("Payer");
			if (ges != null)
			{
				for (ZalrotroElement ge : ges)
				{
					TaxReturnPSS0002Payer row = addPayer();
					Document rowDoc = dBuilder.newDocument();
					ge.appendToElement(rowDoc);
					row.getZalrotroController().loadZalrotroXBRL(rowDoc, rowDoc.getDocumentElement());
				}
			}
		}
	}

	protected PSS0002 getModel()
	{
		return pss0002;
	}

	/**
	 * Adds an empty Payer row with its delete button at the end of payervbox.
	 */
	@FXML
	protected TaxReturnPSS0002Payer addPayer()
	{
		try
		{
			TaxReturnPSS0002Payer row = new TaxReturnPSS0002Payer();
			row.getZalrotroController().initialize();
			Button b = new Button();
			b.setText("Delete");
			payervbox.getChildren().addAll(row, b);
			b.addEventHandler(ActionEvent.ACTION, actionEvent -> payervbox.getChildren().removeAll(row, b));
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
