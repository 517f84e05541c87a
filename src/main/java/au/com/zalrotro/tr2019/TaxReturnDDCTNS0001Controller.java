package au.com.zalrotro.tr2019;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import java.util.ArrayList;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller of the deductions schedule: loads the model into the widgets and adds deduction panes
 * of each kind to the flow pane fp1, each kind after its own anchor node.
 */
public class TaxReturnDDCTNS0001Controller extends ZalrotroBranchController
{
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	private DDCTNS0001 ddctns0001;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected ZalrotroFlowPane fp1;
	@FXML
	protected Node ddctns0001car;
	@FXML
	protected Node ddctns0001travel;
	@FXML
	protected Node ddctns0001clothing;
	@FXML
	protected Node ddctns0001education;
	@FXML
	protected Node ddctns0001otherwork;
	@FXML
	protected Node ddctns0001interest;
	@FXML
	protected Node ddctns0001donation;
	@FXML
	protected Node ddctns0001taxaffairs;
	@FXML
	protected Node ddctns0001personalsuper;
	@FXML
	protected Node ddctns0001projectpool;
	@FXML
	protected Node ddctns0001forest;
	@FXML
	protected Node ddctns0001other;

	public TaxReturnDDCTNS0001Controller(ErrorDisplay errorDisplay)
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
	 * Replaces the model and loads it into the widgets; the deduction panes added before are
	 * removed first, and one pane is added for each row of the model's lists, in list order.
	 */
	public void setModel(DDCTNS0001 ddctns0001) throws Exception
	{
		this.ddctns0001 = ddctns0001;

		clearZalrotroXBRL();

		ArrayList<Node> remove = new ArrayList<Node>();
		for (Node n : fp1.getChildren())
		{
			if (n.getClass().getSimpleName().startsWith("TaxReturnDDCTNS0001"))
			{
				remove.add(n);
			}
		}
		fp1.getChildren().removeAll(remove);

		if (ddctns0001 != null)
		{
			Document doc = ddctns0001.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("Car"))
				loadRow(addCar(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("Travel"))
				loadRow(addTravel(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("Clothing"))
				loadRow(addClothing(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("SelfEducation"))
				loadRow(addEducation(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("OtherWorkRelatedExpenses"))
				loadRow(addOtherWork(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("GiftsorDonations"))
				loadRow(addDonation(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("InterestDeductions"))
				loadRow(addInterest(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("CostofManagingTaxAffairs"))
				loadRow(addTaxAffairs(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("PersonalSuperContributions"))
				loadRow(addPersonalSuper(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("ProjectPool"))
				loadRow(addProjectPool(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("ForestryManagedInvestment"))
				loadRow(addForest(), ge);
			for (ZalrotroElement ge : ddctns0001.getChildElementSet("OtherDeductions"))
				loadRow(addOther(), ge);
		}
	}

	/**
	 * Loads one row element into its pane, from a document of its own whose root is that element.
	 */
	private void loadRow(ZalrotroTitledPane sw, ZalrotroElement ge) throws Exception
	{
		Document doc = dBuilder.newDocument();
		ge.appendToElement(doc);
		sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
	}

	/**
	 * Adds a Car pane after the ddctns0001car anchor and after any Car panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Car addCar()
	{
		try
		{
			final TaxReturnDDCTNS0001Car sw = new TaxReturnDDCTNS0001Car();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001car);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Car)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a Travel pane after the ddctns0001travel anchor and after any Travel panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Travel addTravel()
	{
		try
		{
			final TaxReturnDDCTNS0001Travel sw = new TaxReturnDDCTNS0001Travel();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001travel);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Travel)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a Clothing pane after the ddctns0001clothing anchor and after any Clothing panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Clothing addClothing()
	{
		try
		{
			final TaxReturnDDCTNS0001Clothing sw = new TaxReturnDDCTNS0001Clothing();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001clothing);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Clothing)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a Education pane after the ddctns0001education anchor and after any Education panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Education addEducation()
	{
		try
		{
			final TaxReturnDDCTNS0001Education sw = new TaxReturnDDCTNS0001Education();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001education);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Education)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a OtherWork pane after the ddctns0001otherwork anchor and after any OtherWork panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001OtherWork addOtherWork()
	{
		try
		{
			final TaxReturnDDCTNS0001OtherWork sw = new TaxReturnDDCTNS0001OtherWork();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001otherwork);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001OtherWork)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a Interest pane after the ddctns0001interest anchor and after any Interest panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Interest addInterest()
	{
		try
		{
			final TaxReturnDDCTNS0001Interest sw = new TaxReturnDDCTNS0001Interest();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001interest);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Interest)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a Donation pane after the ddctns0001donation anchor and after any Donation panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Donation addDonation()
	{
		try
		{
			final TaxReturnDDCTNS0001Donation sw = new TaxReturnDDCTNS0001Donation();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001donation);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Donation)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a TaxAffairs pane after the ddctns0001taxaffairs anchor and after any TaxAffairs panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001TaxAffairs addTaxAffairs()
	{
		try
		{
			final TaxReturnDDCTNS0001TaxAffairs sw = new TaxReturnDDCTNS0001TaxAffairs();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001taxaffairs);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001TaxAffairs)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a PersonalSuper pane after the ddctns0001personalsuper anchor and after any PersonalSuper panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001PersonalSuper addPersonalSuper()
	{
		try
		{
			final TaxReturnDDCTNS0001PersonalSuper sw = new TaxReturnDDCTNS0001PersonalSuper();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001personalsuper);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001PersonalSuper)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a ProjectPool pane after the ddctns0001projectpool anchor and after any ProjectPool panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001ProjectPool addProjectPool()
	{
		try
		{
			final TaxReturnDDCTNS0001ProjectPool sw = new TaxReturnDDCTNS0001ProjectPool();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001projectpool);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001ProjectPool)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a Forest pane after the ddctns0001forest anchor and after any Forest panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Forest addForest()
	{
		try
		{
			final TaxReturnDDCTNS0001Forest sw = new TaxReturnDDCTNS0001Forest();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001forest);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Forest)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * Adds a Other pane after the ddctns0001other anchor and after any Other panes already there, so panes
	 * appear in the order they were added. Returns null if creation fails.
	 */
	@FXML
	protected TaxReturnDDCTNS0001Other addOther()
	{
		try
		{
			final TaxReturnDDCTNS0001Other sw = new TaxReturnDDCTNS0001Other();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = fp1.getChildren();
			int index = children.indexOf(ddctns0001other);
			while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnDDCTNS0001Other)
			{
				index++;
			}
			children.add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent actionEvent)
				{
					fp1.getChildren().remove(sw);
				}
			});
			return sw;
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
	 * Profile details are not used by this schedule.
	 */
	public void setProfileDetails(Profile profileXBRL)
	{
	}
}
