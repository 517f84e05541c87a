/*
 * Fills the family trust election form from an FTER0002 model. The model's document goes into the
 * branch widgets, and two repeated sets become row panes: each Trustee in trusteevbox and each
 * InterposedEntity in interposedentityvbox, every row followed by its own Delete button.
 * initialize has to run before setModel, since it creates the namespace-aware DocumentBuilder that
 * gives each repeated element its own document. The tax file number label is filled from the
 * business master file, and the return details are stored as fields.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.FTER0002;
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
 * Controller of the family trust election: loads the model into the widgets and adds one pane
 * per trustee and per interposed entity.
 */
public class TaxReturnFTER0002Controller extends ZalrotroBranchController
{
	/**
	 * Created in initialize. If that fails it stays null, and setModel throws on the first Trustee
	 * or InterposedEntity element.
	 */
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private FTER0002 fter0002;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected VBox trusteevbox;
	@FXML
	protected VBox interposedentityvbox;

	/**
	 * Filled only by setTaxReturnDetails, so all five are null before that call.
	 */
	protected String type;
	protected String status;
	protected String year;
	protected LocalDate startDate;
	protected LocalDate endDate;

	public TaxReturnFTER0002Controller(ErrorDisplay errorDisplay)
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
	public void setModel(FTER0002 fter0002) throws Exception
	{
		this.fter0002 = fter0002;

		// Both row boxes are emptied before the null check. A null model therefore leaves the form
		// blank with no rows, and reloading never adds to old rows.
		clearZalrotroXBRL();
		trusteevbox.getChildren().clear();
		interposedentityvbox.getChildren().clear();

		if (fter0002 != null)
		{
			Document doc = fter0002.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			// Trustee rows are added before interposed entity rows, and each set goes to its own
			// box. A null list adds no rows for that set.
			List<ZalrotroElement> ges = fter0002.getChildElementSet("Trustee");
			if (ges != null)
			{
				for (ZalrotroElement ge : ges)
				{
					TaxReturnFTER0002TrusteeVBox row = addTrustee();
					// A fresh document per element makes that element its root, which is what the
					// row controller loads.
					Document rowDoc = dBuilder.newDocument();
					ge.appendToElement(rowDoc);
					row.getZalrotroController().loadZalrotroXBRL(rowDoc, rowDoc.getDocumentElement());
				}
			}

			List<ZalrotroElement> ges1 = fter0002.getChildElementSet("InterposedEntity");
			if (ges1 != null)
			{
				for (ZalrotroElement ge : ges1)
				{
					// For example, one Trustee and two InterposedEntity elements give trusteevbox
					// two children (row, Delete) and interposedentityvbox four.
					TaxReturnFTER0002InterposedEntityVBox row = addInterposedEntity();
					Document rowDoc = dBuilder.newDocument();
					ge.appendToElement(rowDoc);
					row.getZalrotroController().loadZalrotroXBRL(rowDoc, rowDoc.getDocumentElement());
				}
			}
		}
	}

	protected FTER0002 getModel()
	{
		return fter0002;
	}

	/**
	 * Adds an empty Trustee row with its delete button at the end of trusteevbox.
	 */
	@FXML
	protected TaxReturnFTER0002TrusteeVBox addTrustee()
	{
		try
		{
			TaxReturnFTER0002TrusteeVBox row = new TaxReturnFTER0002TrusteeVBox();
			row.getZalrotroController().initialize();
			Button b = new Button();
			b.setText("Delete");
			trusteevbox.getChildren().addAll(row, b);
			// The lambda holds this row and this button, so each Delete removes only its own pair
			// and leaves the others untouched.
			b.addEventHandler(ActionEvent.ACTION, actionEvent -> trusteevbox.getChildren().removeAll(row, b));
			return row;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			// The error is shown on errorDisplay and null is returned in place of a row.
			return null;
		}
	}

	/**
	 * Adds an empty InterposedEntity row with its delete button at the end of interposedentityvbox.
	 */
	@FXML
	protected TaxReturnFTER0002InterposedEntityVBox addInterposedEntity()
	{
		try
		{
			TaxReturnFTER0002InterposedEntityVBox row = new TaxReturnFTER0002InterposedEntityVBox();
			row.getZalrotroController().initialize();
			Button b = new Button();
			b.setText("Delete");
			interposedentityvbox.getChildren().addAll(row, b);
			// Same pairing as for trustees, but removal happens from interposedentityvbox.
			b.addEventHandler(ActionEvent.ACTION, actionEvent -> interposedentityvbox.getChildren().removeAll(row, b));
			return row;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			// Returns null after reporting the error, just as addTrustee does.
			return null;
		}
	}

	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		// With a null master file the label keeps whatever value it already had.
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
		// All five values are overwritten on every call.
		this.type = type;
		this.status = status;
		this.year = year;
		this.startDate = startDate;
		this.endDate = endDate;
	}
}
