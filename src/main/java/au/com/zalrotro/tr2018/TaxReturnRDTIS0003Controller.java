package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller of the research and development tax incentive schedule: loads the model into the
 * widgets, adds one pane per group member and keeps the aggregated turnover in step.
 */
public class TaxReturnRDTIS0003Controller extends ZalrotroBranchController
{
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private RDTIS0003 rdtis0003;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_Turnover_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_AggregatedTurnover_Amount;
	@FXML
	protected VBox gmvbox;

	/**
	 * The error display shows any failure to build the XML document builder during initialize.
	 */
	public TaxReturnRDTIS0003Controller(ErrorDisplay errorDisplay)
	{
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize()
	{
		super.initialize();
		Income_Turnover_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateAggregatedTurnover());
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
	public void setModel(RDTIS0003 rdtis0003) throws Exception
	{
		this.rdtis0003 = rdtis0003;

		clearZalrotroXBRL();
		gmvbox.getChildren().clear();
		gmcount = 0;

		if (rdtis0003 != null)
		{
			Document doc = rdtis0003.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			List<ZalrotroElement> ges = rdtis0003.getChildElementSet("rdtis0003GM");
			if (ges != null)
			{
				for (ZalrotroElement ge : ges)
				{
					TaxReturnRDTIS0003GM row = addGM();
					Document rowDoc = dBuilder.newDocument();
					ge.appendToElement(rowDoc);
					row.getZalrotroController().loadZalrotroXBRL(rowDoc, rowDoc.getDocumentElement());
				}
			}
		}
	}

	protected RDTIS0003 getModel()
	{
		return rdtis0003;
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

	protected int gmcount = 0;

	/**
	 * Adds a group member pane with its delete button to gmvbox; any change inside it, and its
	 * deletion, recompute the aggregated turnover. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnRDTIS0003GM addGM()
	{
		try
		{
			final TaxReturnRDTIS0003GM sw = new TaxReturnRDTIS0003GM();
			sw.getZalrotroController().initialize();
			gmvbox.getChildren().add(sw);

			final Button b = new Button();
			b.setText("Delete group member");
			gmvbox.getChildren().add(b);
			gmcount++;

			b.addEventHandler(ActionEvent.ACTION, actionEvent -> {
				gmvbox.getChildren().remove(sw);
				gmvbox.getChildren().remove(b);
				gmcount--;
				calculateAggregatedTurnover();
			});

			sw.setSingleChangeListener((observable, oldValue, newValue) -> calculateAggregatedTurnover());

			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

	/**
	 * The aggregated turnover is the entity's own turnover plus that of each group member; blank
	 * when all of them are blank.
	 */
	protected void calculateAggregatedTurnover()
	{
		Double total = Income_Turnover_Amount.getDouble();
		for (Node n : gmvbox.getChildren())
		{
			if (n instanceof TaxReturnRDTIS0003GM)
			{
				Double d = ((TaxReturnRDTIS0003GM) n).getTurnover();
				if (d != null)
				{
					total = total == null ? d : total + d;
				}
			}
		}
		if (total == null)
		{
			Income_AggregatedTurnover_Amount.setZalrotroElementValue(null);
		}
		else
		{
			Income_AggregatedTurnover_Amount.setZalrotroElementValue("" + total.longValue());
		}
	}

}
