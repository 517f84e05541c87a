/*
 * Drives the capital gains and losses schedule form. It fills the FXML-bound fields from a
 * CGLS0006 model and keeps five derived totals in step with their inputs. initialize must run
 * before setModel, because it creates the DOM builder that setModel uses to give each transfer and
 * joining-entity entry its own document. setModel loads the whole model document into this
 * controller, then rebuilds both repeating sections from the model's cgls0006TRFR and cgls0006JE
 * child elements, adding one sub-form and one delete button per element. Each total is recomputed
 * when one of its inputs changes, through listeners attached in initialize.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnCGLS0006Controller extends ZalrotroBranchController {

	/**
	 * Created in initialize and reused for every per-entry document built in setModel; stays null
	 * if the factory throws.
	 */
	private DocumentBuilder dBuilder;
	/**
	 * Model last passed to setModel; null is accepted and leaves both repeating sections empty.
	 */
	private CGLS0006 cgls0006;
	private NumberFormat format2dp = new DecimalFormat("#0.00");

	@FXML private ZalrotroVBox cgls0006VBox;

	/**
	 * Each entry in these boxes occupies two children: the sub-form, then its delete button.
	 */
	@FXML private VBox trfrvbox;
	@FXML private VBox jevbox;
	/**
	 * Counts of entries shown in each box: raised by addJE and addTRFR, lowered by the delete
	 * buttons, and set back to zero by setModel.
	 */
	private int jecount = 0;
	private int trfrcount = 0;

	@FXML private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

	/**
	 * Shows the message of any exception caught while creating the DOM builder or adding an entry,
	 * after its stack trace is printed.
	 */
	private ErrorDisplay errorDisplay;
	
	/**
	 * Inputs to calculateCarriedForward, whose result is written into
	 * Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount rather than typed.
	 */
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_BalanceOfTaxLossesBroughtForwardFromPriorYear_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Uplift_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_TransferredFromJoiningEntitiesUnderSubdivision707A_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_TransferredWithNilAvailableFractionApplied_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_ForgivenDebtNet_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Incurred_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_ConversionOfExcessFrankingOffsets_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_ExemptIncomeNet_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Forgone_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Total_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_TransferredOut_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount;
	/**
	 * Each _GRP and _TRFD pair is summed into the matching _TOT field by one of the four two-field
	 * calculations below.
	 */
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_GRP;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_TRFD;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_TOT;

	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Deducted_Amount_GRP;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Deducted_Amount_TRFD;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Deducted_Amount_TOT;

	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_AppliedNet_Amount_GRP;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_AppliedNet_Amount_TRFD;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_AppliedNet_Amount_TOT;
	
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_GRP;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_TRFD;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_TOT;
	
	/**
	 * initialize and the add methods report their failures through this display, so it must be
	 * supplied before either runs.
	 */
	public TaxReturnCGLS0006Controller(ErrorDisplay errorDisplay)
	{
		this.errorDisplay = errorDisplay;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is reported but not rethrown, so the listeners below are still attached.
			errorDisplay.displayError(e.getMessage());
		}
		
		// Each Init call only attaches listeners; no total is written until one of its inputs
		// changes.
		calculateCapitalLossCarriedInit();
		calculateCapitalLossDeductedInit();
		calculateTaxLossCarriedInit();
		calculateTaxLossDeductedInit();
		calculateCarriedForwardInit();
	}
	
	public void setModel(CGLS0006 cgls0006) throws Exception 
	{
		this.cgls0006 = cgls0006;
		// Runs on every call, including a null model, before anything is loaded.
		clearZalrotroXBRL();
		if(cgls0006!=null)
		{
			/* Populate the overall document. */
			Document doc = this.cgls0006.buildDocument();
			if(doc!=null)
				loadZalrotroXBRL(doc,doc.getDocumentElement());
		}
		
		// Both sections are emptied and rebuilt below, so the counts restart at zero.
		jecount = 0;
		trfrcount = 0;
		
		trfrvbox.getChildren().clear();
		if(cgls0006!=null)
		{
			/* Populate each transfer entry separately from its own document. */
			List<ZalrotroElement> ges = cgls0006.getChildElementSet("cgls0006TRFR");
			// Each element gets a fresh document, so the sub-form's controller sees that single
			// entry as the document root rather than the whole schedule.
			for(ZalrotroElement ge:ges)
			{
				TaxReturnCGLS0006TRFR sw = addTRFR();
				// dBuilder is set only by initialize, so initialize must have run before a model
				// with entries is loaded.
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
		
		jevbox.getChildren().clear();
		if(cgls0006!=null)
		{
			/* Populate each joining entity entry separately from its own document. */
			List<ZalrotroElement> ges = cgls0006.getChildElementSet("cgls0006JE");
			for(ZalrotroElement ge:ges)
			{
				TaxReturnCGLS0006JE sw = addJE();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}
	
	/**
	 * An empty field, whose value is null, counts as zero here.
	 */
	private Double getDouble(ZalrotroLabelText glt)
	{
		Double result = glt.getDouble();
		if(result==null)
		{
			return 0d;
		}
		return result;
	}

	/**
	 * Null-tolerant sum: an empty field leaves d unchanged, and a null d takes the field's value,
	 * so a running total stays null until some field holds a value; null, then an empty field,
	 * then 40 gives 40.
	 */
	private Double addDouble(Double d, ZalrotroLabelText glt)
	{
		Double result = glt.getDouble();
		if(result==null)
		{
			return d;
		}
		else if(d==null)
		{
			return result;
		}
		return d +result;
	}
	
	/**
	 * Same null rules as addDouble, except that with no prior total the field's value is negated;
	 * a first nonempty field of 300 gives -300.
	 */
	private Double subtractDouble(Double d, ZalrotroLabelText glt)
	{
		Double result = glt.getDouble();
		if(result==null)
		{
			return d;
		}
		else if(d==null)
		{
			return -result;
		}
		return d -result;
	}
	
	/**
	 * Adds two values that may be null; the result is null only when both are.
	 */
	private Double addDouble(Double d, Double dd)
	{
		if(dd==null)
		{
			return d;
		}
		else if(d==null)
		{
			return dd;
		}
		return d +dd;
	}
	
	/**
	 * Attaches the same recalculation to all eleven inputs, so the later-years total follows any
	 * edit to any of them.
	 */
	public void calculateCarriedForwardInit()
	{
		Tax_Losses_BalanceOfTaxLossesBroughtForwardFromPriorYear_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_Uplift_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_TransferredFromJoiningEntitiesUnderSubdivision707A_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_TransferredWithNilAvailableFractionApplied_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_ForgivenDebtNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_Incurred_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_ConversionOfExcessFrankingOffsets_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_ExemptIncomeNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_Forgone_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_Total_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
		Tax_Losses_TransferredOut_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateCarriedForward());
	}
	
	/**
	 * Adds the brought-forward, uplift, joining-entity transfer, incurred and franking-offset
	 * conversion amounts, and subtracts the six others. For example, 1000 brought forward, 500
	 * incurred and 2000 in Tax_Losses_Total_Amount give -500, which is written as 0.
	 */
	private void calculateCarriedForward()
	{
		Double total = null;
		total = addDouble(total, Tax_Losses_BalanceOfTaxLossesBroughtForwardFromPriorYear_Amount);
		total = addDouble(total, Tax_Losses_Uplift_Amount);
		total = addDouble(total, Tax_Losses_TransferredFromJoiningEntitiesUnderSubdivision707A_Amount);
		total = subtractDouble(total, Tax_Losses_TransferredWithNilAvailableFractionApplied_Amount);
		total = subtractDouble(total, Tax_Losses_ForgivenDebtNet_Amount);
		total = addDouble(total, Tax_Losses_Incurred_Amount);
		total = addDouble(total, Tax_Losses_ConversionOfExcessFrankingOffsets_Amount);
		total = subtractDouble(total, Tax_Losses_ExemptIncomeNet_Amount);
		total = subtractDouble(total, Tax_Losses_Forgone_Amount);
		total = subtractDouble(total, Tax_Losses_Total_Amount);
		total = subtractDouble(total, Tax_Losses_TransferredOut_Amount);
		// When all eleven inputs are empty, the result field is cleared instead of showing 0.
		if(total==null)
		{
			Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount.setZalrotroElementValue(null);
		}
		else 
		{
			if(total<0)
			{
				total = 0d;
			}
			// intValue truncates toward zero, so 1234.9 is written as "1234"; fractions are
			// dropped, not rounded.
			Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount.setZalrotroElementValue(""+total.intValue());
		}
	}
	
	/**
	 * Only GRP and TRFD trigger the recalculation; editing TOT directly starts none.
	 */
	public void calculateTaxLossCarriedInit()
	{
		Tax_Losses_CarriedForward_Total_Amount_GRP.setSingleChangeListener((observable, oldValue, newValue) -> calculateTaxLossCarried());
		Tax_Losses_CarriedForward_Total_Amount_TRFD.setSingleChangeListener((observable, oldValue, newValue) -> calculateTaxLossCarried());
	}
	
	/**
	 * Writes GRP plus TRFD into TOT, floored at zero; for example, 700 and 250 give "950", and two
	 * empty fields clear TOT.
	 */
	private void calculateTaxLossCarried()
	{
		Double total = null;
		total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_GRP);
		total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_TRFD);
		if(total==null)
		{
			Tax_Losses_CarriedForward_Total_Amount_TOT.setZalrotroElementValue(null);
		}
		else 
		{
			if(total<0)
			{
				total = 0d;
			}
			Tax_Losses_CarriedForward_Total_Amount_TOT.setZalrotroElementValue(""+total.intValue());
		}
	}
	
	public void calculateTaxLossDeductedInit()
	{
		Tax_Losses_Deducted_Amount_GRP.setSingleChangeListener((observable, oldValue, newValue) -> calculateTaxLossDeducted());
		Tax_Losses_Deducted_Amount_TRFD.setSingleChangeListener((observable, oldValue, newValue) -> calculateTaxLossDeducted());
	}
	
	/**
	 * Same rule for deducted tax losses; GRP 400 with an empty TRFD gives "400".
	 */
	private void calculateTaxLossDeducted()
	{
		Double total = null;
		total = addDouble(total, Tax_Losses_Deducted_Amount_GRP);
		total = addDouble(total, Tax_Losses_Deducted_Amount_TRFD);
		if(total==null)
		{
			Tax_Losses_Deducted_Amount_TOT.setZalrotroElementValue(null);
		}
		else 
		{
			if(total<0)
			{
				total = 0d;
			}
			Tax_Losses_Deducted_Amount_TOT.setZalrotroElementValue(""+total.intValue());
		}
	}

	public void calculateCapitalLossDeductedInit()
	{
		Capital_Losses_AppliedNet_Amount_GRP.setSingleChangeListener((observable, oldValue, newValue) -> calculateCapitalLossDeducted());
		Capital_Losses_AppliedNet_Amount_TRFD.setSingleChangeListener((observable, oldValue, newValue) -> calculateCapitalLossDeducted());
	}
	
	/**
	 * Same rule for net capital losses applied; an empty field adds nothing, and two empty fields
	 * clear TOT.
	 */
	private void calculateCapitalLossDeducted()
	{
		Double total = null;
		total = addDouble(total, Capital_Losses_AppliedNet_Amount_GRP);
		total = addDouble(total, Capital_Losses_AppliedNet_Amount_TRFD);
		if(total==null)
		{
			Capital_Losses_AppliedNet_Amount_TOT.setZalrotroElementValue(null);
		}
		else 
		{
			if(total<0)
			{
				total = 0d;
			}
			Capital_Losses_AppliedNet_Amount_TOT.setZalrotroElementValue(""+total.intValue());
		}
	}
	
	public void calculateCapitalLossCarriedInit()
	{
		Capital_Losses_CarriedForward_Net_Amount_GRP.setSingleChangeListener((observable, oldValue, newValue) -> calculateCapitalLossCarried());
		Capital_Losses_CarriedForward_Net_Amount_TRFD.setSingleChangeListener((observable, oldValue, newValue) -> calculateCapitalLossCarried());
	}
	
	/**
	 * Same rule for net capital losses carried forward; negative sums are written as "0".
	 */
	private void calculateCapitalLossCarried()
	{
		Double total = null;
		total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_GRP);
		total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_TRFD);
		if(total==null)
		{
			Capital_Losses_CarriedForward_Net_Amount_TOT.setZalrotroElementValue(null);
		}
		else 
		{
			if(total<0)
			{
				total = 0d;
			}
			Capital_Losses_CarriedForward_Net_Amount_TOT.setZalrotroElementValue(""+total.intValue());
		}
	}
	
	/**
	 * Builds one transfer sub-form, initializes its controller, and appends it together with a
	 * delete button. If the constructor or initialize throws, nothing has been added yet; the
	 * error is shown and null is returned.
	 */
	@FXML
	private TaxReturnCGLS0006TRFR addTRFR()
	{
		try {
			TaxReturnCGLS0006TRFR sw = new TaxReturnCGLS0006TRFR();
			sw.getZalrotroController().initialize();
			trfrvbox.getChildren().add(sw);
			Button b = new Button();
			b.setText("Delete transfer");
			trfrvbox.getChildren().add(b);
			trfrcount++;
			b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
	            @Override
	            public void handle(ActionEvent actionEvent) {
	            	trfrvbox.getChildren().remove(sw);
	            	trfrvbox.getChildren().remove(b);
	            	trfrcount--;
	            }
	        });
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Same as addTRFR, but uses the joining-entity box, its own sub-form type and jecount; the
	 * button carries the same label.
	 */
	@FXML
	private TaxReturnCGLS0006JE addJE()
	{
		try {
			TaxReturnCGLS0006JE sw = new TaxReturnCGLS0006JE();
			sw.getZalrotroController().initialize();
			jevbox.getChildren().add(sw);
			Button b = new Button();
			b.setText("Delete transfer");
			jevbox.getChildren().add(b);
			jecount++;
			b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
	            @Override
	            public void handle(ActionEvent actionEvent) {
	            	jevbox.getChildren().remove(sw);
	            	jevbox.getChildren().remove(b);
	            	jecount--;
	            }
	        });
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}
	
	/**
	 * A null master file leaves the identifier already shown unchanged.
	 */
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		if(businessMasterFile!=null)
		{
			Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
		}
	}
	
	/**
	 * Has no effect; the profile is ignored.
	 */
	public void setProfileDetails(Profile profileXBRL) {
	}
}
