/*
 * Fills the dividend and interest schedule form from a DIS0003 model. The model's whole document
 * is loaded into the branch widgets, and each Investor element becomes its own row pane with a
 * Delete button in investorvbox. initialize must run before setModel, because it builds the
 * namespace-aware DocumentBuilder that gives each repeated element a document of its own. Business
 * details fill the tax file number label, and return details are kept as plain fields.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DIS0003;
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
 * Controller of the dividend and interest schedule: loads the model into the widgets and adds
 * one pane per investor.
 */
public class TaxReturnDIS0003Controller extends ZalrotroBranchController
{
	/**
	 * Built in initialize. It stays null if that fails, and then any Investor element makes
	 * setModel throw.
	 */
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private DIS0003 dis0003;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected VBox investorvbox;

	/**
	 * Set only by setTaxReturnDetails, so all five are null until it is called.
	 */
	protected String type;
	protected String status;
	protected String year;
	protected LocalDate startDate;
	protected LocalDate endDate;

	public TaxReturnDIS0003Controller(ErrorDisplay errorDisplay)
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
	public void setModel(DIS0003 dis0003) throws Exception
	{
		this.dis0003 = dis0003;

		// Clearing comes before the null check. A null model therefore blanks the form and removes
		// every row, and calling setModel again does not stack rows on the old ones.
		clearZalrotroXBRL();
		investorvbox.getChildren().clear();

		if (dis0003 != null)
		{
			Document doc = dis0003.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			List<ZalrotroElement> ges = dis0003.getChildElementSet("Investor");
			if (ges != null)
			{
				for (ZalrotroElement ge : ges)
				{
					TaxReturnDIS0003Investor row = addInvestor();
					// Each element is appended into a fresh document so it becomes that document's
					// root, which the row controller then loads. For example, two Investor
					// elements leave investorvbox with four children: row, Delete, row, Delete.
					Document rowDoc = dBuilder.newDocument();
					ge.appendToElement(rowDoc);
					row.getZalrotroController().loadZalrotroXBRL(rowDoc, rowDoc.getDocumentElement());
				}
			}
		}
	}

	protected DIS0003 getModel()
	{
		return dis0003;
	}

	/**
	 * Adds an empty Investor row with its delete button at the end of investorvbox.
	 */
	@FXML
	protected TaxReturnDIS0003Investor addInvestor()
	{
		try
		{
			TaxReturnDIS0003Investor row = new TaxReturnDIS0003Investor();
			row.getZalrotroController().initialize();
			Button b = new Button();
			b.setText("Delete");
			investorvbox.getChildren().addAll(row, b);
			// The handler captures its own row and button, so pressing it removes just that pair
			// and leaves the other rows in order.
			b.addEventHandler(ActionEvent.ACTION, actionEvent -> investorvbox.getChildren().removeAll(row, b));
			return row;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			// On failure the error goes to errorDisplay and null is returned instead of a row.
			return null;
		}
	}

	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		// A null master file leaves the label's current value as it was rather than clearing it.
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
		// A later call replaces all five values together.
		this.type = type;
		this.status = status;
		this.year = year;
		this.startDate = startDate;
		this.endDate = endDate;
	}
}
