/*
 * Loads an interposed entity election model into this form's widgets, then adds one trustee or
 * partner row per repeated element and loads that element into the row. initialize must run before
 * setModel, because it builds the namespace-aware document builder that setModel uses to give each
 * row its own document. Rows can also be added empty through addTrusteeOrPartner and removed
 * through their own delete button. setBusinessDetails fills the tax file number label, and
 * setTaxReturnDetails stores the return's type, status, year and period in fields.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller of the interposed entity election or revocation: loads the model into the widgets
 * and adds one pane per trustee or partner.
 */
public class TaxReturnIEE0003Controller extends ZalrotroBranchController
{
	/**
	 * Set only by initialize; it stays null if the builder could not be created.
	 */
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private IEE0003 iee0003;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected VBox trusteeorpartnervbox;

	protected String type;
	protected String status;
	protected String year;
	protected LocalDate startDate;
	protected LocalDate endDate;

	public TaxReturnIEE0003Controller(ErrorDisplay errorDisplay)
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
	public void setModel(IEE0003 iee0003) throws Exception
	{
		// Stored even when null, so getModel reflects the latest call.
		this.iee0003 = iee0003;

		// Both the widgets and the rows are cleared first, so nothing from an earlier model
		// survives, and a null model leaves a blank form with no rows.
		clearZalrotroXBRL();
		trusteeorpartnervbox.getChildren().clear();

		if (iee0003 != null)
		{
			Document doc = iee0003.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			// Each repeated element is copied into a fresh document, so the row controller loads
			// it as the root, apart from the rest of the return.
			List<ZalrotroElement> ges = iee0003.getChildElementSet("TrusteeOrPartner");
			if (ges != null)
			{
				for (ZalrotroElement ge : ges)
				{
					TaxReturnIEE0003TrusteeOrPartner row = addTrusteeOrPartner();
					Document rowDoc = dBuilder.newDocument();
					ge.appendToElement(rowDoc);
					row.getZalrotroController().loadZalrotroXBRL(rowDoc, rowDoc.getDocumentElement());
				}
			}
		}
	}

	protected IEE0003 getModel()
	{
		return iee0003;
	}

	/**
	 * Adds an empty TrusteeOrPartner row with its delete button at the end of trusteeorpartnervbox.
	 */
	@FXML
	protected TaxReturnIEE0003TrusteeOrPartner addTrusteeOrPartner()
	{
		try
		{
			TaxReturnIEE0003TrusteeOrPartner row = new TaxReturnIEE0003TrusteeOrPartner();
			// The row's controller is initialized before the row is shown or loaded.
			row.getZalrotroController().initialize();
			Button b = new Button();
			b.setText("Delete");
			// The row and its button are added and removed as a pair, so deleting drops the row's
			// widgets and data together.
			trusteeorpartnervbox.getChildren().addAll(row, b);
			b.addEventHandler(ActionEvent.ACTION, actionEvent -> trusteeorpartnervbox.getChildren().removeAll(row, b));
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

	public void setProfileDetails(Profile profileXBRL)
	{
	}

	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
		this.type = type;
		this.status = status;
		this.year = year;
		this.startDate = startDate;
		this.endDate = endDate;
	}
}
