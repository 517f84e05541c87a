/*
 * Backs an FXML loss-schedule form: it keeps three derived totals current as the user edits the
 * figures they depend on, and fills the form from a model. initialize must run after FXML has
 * injected the @FXML fields, because it dereferences them. It builds a namespace-aware DOM parser
 * and then attaches change listeners. Each listener recomputes one total from the current field
 * values using null-aware arithmetic, then writes it, clamped at zero and cut to a whole number,
 * into a result field. setModel clears the form and reloads it from the XML document the model
 * builds, and setBusinessDetails fills the identifier labels.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

@SuppressWarnings("restriction")
public class TaxReturnLS0006Controller extends ZalrotroBranchController
{
	/**
	 * Namespace-aware DOM parser built in initialize; it stays null if building it throws.
	 */
	private DocumentBuilder dBuilder;
	/**
	 * Model last passed to setModel; may be null.
	 */
	private LS0006 ls0006;
	/**
	 * Formats with at least one integer digit and exactly two decimals, so 5 becomes 5.00 and 0.5
	 * becomes 0.50.
	 */
	private NumberFormat format2dp = new DecimalFormat("#0.00");
	
	// accessed from FXML file
    @FXML
    private ZalrotroVBox ls0006VBox;
    /**
     * Tax file number label, written by setBusinessDetails through setZalrotroElementValue.
     */
    @FXML
    private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

    /**
     * Receives the message of any exception raised while the parser is built in initialize.
     */
    private ErrorDisplay errorDisplay;


	public TaxReturnLS0006Controller(ErrorDisplay errorDisplay) 
	{
		this.errorDisplay = errorDisplay;
	}

	
	public void initialize()
	{
    	super.initialize();
        try
        {
        	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        	// With namespace awareness on, the parser records element namespaces instead of
        	// treating prefixed names as plain text.
        	dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		}
	    catch (Exception e)
	    {
		 	// A parser failure is reported but not rethrown, so the listener wiring below still
		 	// runs and the totals keep working.
		 	e.printStackTrace();
            errorDisplay.displayError(e.getMessage());			
		}
        
        // The three groups are independent: each listener recomputes only the total for its own
        // group of inputs.
        calculateLossCarriedForwardInit();
        calculateCapitalCarriedForwardInit();
        calculateRecCarriedForwardInit();
        
	}

	/**
	 * Six inputs summed by calculateLossCarriedForward into the _ALL field below them.
	 */
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_Y0;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_Y0MINUS1;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_Y0MINUS2;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_Y0MINUS3;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_Y0MINUS4;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_Y0MINUS5P;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_Total_Amount_ALL;
	
	/**
	 * Six inputs summed by calculateCapitalCarriedForward into
	 * Capital_Losses_CarriedForward_Net_Amount_ALL.
	 */
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_Y0;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_Y0MINUS1_INSTANT;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_Y0MINUS2_INSTANT;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_Y0MINUS3_INSTANT;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_Y0MINUS4_INSTANT;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_Y0MINUS5P_INSTANT;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Capital_Losses_CarriedForward_Net_Amount_ALL;

	/**
	 * The first nine fields are the inputs of calculateRecCarriedForward; the last,
	 * Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount, holds its result.
	 */
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_BalanceOfTaxLossesBroughtForwardFromPriorYear_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Uplift_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_ForgivenDebtNet_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Incurred_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_ConversionOfExcessFrankingOffsets_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_ExemptIncomeNet_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Forgone_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_Total_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_TransferredOut_Amount;
	@FXML private ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount;


	/**
	 * Replaces the form's contents. Existing values are cleared first, so a null model, or a model
	 * whose buildDocument returns null, leaves the form empty. Otherwise the document's root
	 * element goes to the inherited loadZalrotroXBRL. Exceptions from buildDocument or loading
	 * propagate to the caller.
	 */
	public void setModel(LS0006 ls0006) throws Exception
	{
		this.ls0006 = ls0006;
		
		clearZalrotroXBRL();
		
		if (ls0006 != null)
		{
			Document doc = ls0006.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}

	/**
	 * Reads a field as a number, treating an empty field (null from getDouble) as 0.0; a field
	 * holding 12.5 yields 12.5.
	 */
	private Double getDouble(ZalrotroLabelText glt)
	{
		Double result = glt.getDouble();
		if (result == null)
		{
			return 0.0;
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * Adds a field to a running total where null means no value yet, not zero. An empty field
	 * leaves d as it is, and a null d takes the field's value. For example, null then 300 gives
	 * 300, and adding 200 then gives 500. The total stays null only while every field seen so far
	 * is empty.
	 */
	private Double addDouble(Double d, ZalrotroLabelText glt)
	{
		Double result = glt.getDouble();
		if (result == null)
		{
			return d;
		}
		else if (d == null)
		{
			return result;
		}
		else
		{
			return d + result;
		}
	}

	/**
	 * Follows the same null rules as addDouble but subtracts; with no running total yet the result
	 * is the negated field value, so null minus 150 gives -150.
	 */
	private Double subtractDouble(Double d, ZalrotroLabelText glt)
	{
		Double result = glt.getDouble();
		if (result == null)
		{
			return d;
		}
		else if (d == null)
		{
			return -result;
		}
		else
		{
			return d - result;
		}
	}

	/**
	 * Null-aware sum of two values; it returns null only when both are null.
	 */
	private Double addDouble(Double d, Double dd)
	{
		if (dd == null)
		{
			return d;
		}
		else if (d == null)
		{
			return dd;
		}
		else
		{
			return d + dd;
		}
	}
	
    /**
     * Hooks each of the six loss inputs so that any edit recomputes the loss total.
     */
    public void calculateLossCarriedForwardInit()
    {
    	Tax_Losses_CarriedForward_Total_Amount_Y0.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateLossCarriedForward());
    	Tax_Losses_CarriedForward_Total_Amount_Y0MINUS1.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateLossCarriedForward());
    	Tax_Losses_CarriedForward_Total_Amount_Y0MINUS2.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateLossCarriedForward());
    	Tax_Losses_CarriedForward_Total_Amount_Y0MINUS3.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateLossCarriedForward());
    	Tax_Losses_CarriedForward_Total_Amount_Y0MINUS4.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateLossCarriedForward());
    	Tax_Losses_CarriedForward_Total_Amount_Y0MINUS5P.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateLossCarriedForward());
    }

	/**
	 * Sums the six inputs with addDouble. If all are empty, the result field is cleared. Otherwise
	 * a negative sum is raised to 0, and the int part is written as text, so 1200.75 + 300 writes
	 * 1500. Sums beyond the int range become Integer.MAX_VALUE through the double-to-int
	 * conversion.
	 */
	private void calculateLossCarriedForward()
	{
    	Double total = null;
    	total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_Y0);
    	total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_Y0MINUS1);
    	total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_Y0MINUS2);
    	total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_Y0MINUS3);
    	total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_Y0MINUS4);
    	total = addDouble(total, Tax_Losses_CarriedForward_Total_Amount_Y0MINUS5P);
    	
    	if (total == null)
    	{
    		Tax_Losses_CarriedForward_Total_Amount_ALL.setZalrotroElementValue(null);
    	}
    	else
    	{
    		// Because this path only adds, a negative total arises only when some input itself
    		// reads as negative.
    		if (total < 0)
    		{
    			total = 0.0;
    		}
    		Tax_Losses_CarriedForward_Total_Amount_ALL.setZalrotroElementValue(""+total.intValue());
    	}
	}

    /**
     * Hooks the six capital loss inputs to calculateCapitalCarriedForward.
     */
    public void calculateCapitalCarriedForwardInit()
    {
    	Capital_Losses_CarriedForward_Net_Amount_Y0.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateCapitalCarriedForward());
    	Capital_Losses_CarriedForward_Net_Amount_Y0MINUS1_INSTANT.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateCapitalCarriedForward());
    	Capital_Losses_CarriedForward_Net_Amount_Y0MINUS2_INSTANT.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateCapitalCarriedForward());
    	Capital_Losses_CarriedForward_Net_Amount_Y0MINUS3_INSTANT.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateCapitalCarriedForward());
    	Capital_Losses_CarriedForward_Net_Amount_Y0MINUS4_INSTANT.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateCapitalCarriedForward());
    	Capital_Losses_CarriedForward_Net_Amount_Y0MINUS5P_INSTANT.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateCapitalCarriedForward());
    }

	/**
	 * Applies the same rules as calculateLossCarriedForward to the capital inputs: all empty
	 * clears the _ALL field, a negative sum shows as 0 and decimals are dropped.
	 */
	private void calculateCapitalCarriedForward()
	{
    	Double total = null;
    	total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_Y0);
    	total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_Y0MINUS1_INSTANT);
    	total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_Y0MINUS2_INSTANT);
    	total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_Y0MINUS3_INSTANT);
    	total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_Y0MINUS4_INSTANT);
    	total = addDouble(total, Capital_Losses_CarriedForward_Net_Amount_Y0MINUS5P_INSTANT);
    	
    	if (total == null)
    	{
    		Capital_Losses_CarriedForward_Net_Amount_ALL.setZalrotroElementValue(null);
    	}
    	else
    	{
    		if (total < 0)
    		{
    			total = 0.0;
    		}
    		Capital_Losses_CarriedForward_Net_Amount_ALL.setZalrotroElementValue(""+total.intValue());
    	}						
	}


    /**
     * Hooks all nine reconciliation inputs; the result field is not hooked, so writing it does not
     * trigger another calculation.
     */
    public void calculateRecCarriedForwardInit()
    {
    	Tax_Losses_BalanceOfTaxLossesBroughtForwardFromPriorYear_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_Uplift_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_ForgivenDebtNet_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_Incurred_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_ConversionOfExcessFrankingOffsets_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_ExemptIncomeNet_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_Forgone_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_Total_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    	Tax_Losses_TransferredOut_Amount.setSingleChangeListener((ObservableValue<? extends String> s, String s1, String s2) -> calculateRecCarriedForward());
    }

	/**
	 * Starts from the brought-forward balance. It adds uplift, incurred and franking conversion,
	 * and subtracts forgiven debt, exempt income, forgone, Tax_Losses_Total_Amount and transferred
	 * out. For example, balance 1000, incurred 500 and exempt income 200 give 1300. If only
	 * forgone 100 is filled, the total is -100, which is clamped, so the field shows 0 instead of
	 * being cleared.
	 */
	private void calculateRecCarriedForward()
	{
    	Double total = null;
    	total = addDouble(total, Tax_Losses_BalanceOfTaxLossesBroughtForwardFromPriorYear_Amount);
    	total = addDouble(total, Tax_Losses_Uplift_Amount);
    	total = subtractDouble(total, Tax_Losses_ForgivenDebtNet_Amount);
    	total = addDouble(total, Tax_Losses_Incurred_Amount);
    	total = addDouble(total, Tax_Losses_ConversionOfExcessFrankingOffsets_Amount);
    	total = subtractDouble(total, Tax_Losses_ExemptIncomeNet_Amount);
    	total = subtractDouble(total, Tax_Losses_Forgone_Amount);
    	total = subtractDouble(total, Tax_Losses_Total_Amount);
    	total = subtractDouble(total, Tax_Losses_TransferredOut_Amount);

    	if (total == null)
    	{
    		Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount.setZalrotroElementValue(null);
    	}
    	else
    	{
    		if (total < 0)
    		{
    			total = 0.0;
    		}
    		Tax_Losses_CarriedForward_LaterIncomeYearsTotal_Amount.setZalrotroElementValue(""+total.intValue());
    	}
    }

	
		
	/**
	 * ABN label; unlike the TFN label it is written with setText.
	 */
	@FXML private ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;

	/**
	 * Fills both identifier labels from the master file, or clears both when it is null.
	 */
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		if (businessMasterFile == null)
		{
			Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(null);
			Identifiers_AustralianBusinessNumber_Identifier.setText(null);
		}
		else
		{
			Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
			Identifiers_AustralianBusinessNumber_Identifier.setText(businessMasterFile.getBusinessABN());
		}
	}

	
	/**
	 * Has no body, so profile data does not change this form.
	 */
	public void setProfileDetails(Profile profileXBRL)
	{
	}

}
