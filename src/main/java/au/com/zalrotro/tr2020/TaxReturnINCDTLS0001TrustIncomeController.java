/*
 * Shows one trust income entry and keeps its net other non-primary production deduction equal to
 * the sum of two deduction fields. initialize creates the document builder that setModel needs,
 * and makes both deduction fields recompute the net whenever they change. setModel loads the
 * element's DOM copy and then recomputes, so a freshly loaded or cleared form also shows a
 * matching net. The parent form supplies the delete handler and may store a change listener.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller for one trust income entry of the income schedule. The trust's other non-primary
 * production deductions are totalled into the net amount.
 */
public class TaxReturnINCDTLS0001TrustIncomeController extends ZalrotroBranchController {

	@FXML private Button deleteButton;

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount;
	/**
	 * Written only by calculateDeductionTrustPartnershipOtherNonPrimaryProductionNet, from the two
	 * fields above.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount;

	protected ChangeListener<String> changeListener = null;

	protected ErrorDisplay errorDisplay;
	protected ZalrotroElement incdtls0001TrustIncome;
	protected DocumentBuilder dBuilder;

	public TaxReturnINCDTLS0001TrustIncomeController(ErrorDisplay errorDisplay)
	{
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize()
	{
		super.initialize();

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			errorDisplay.displayError(e.getMessage());
		}

		// The null checks let the controller run with a layout that omits either deduction field.
		// A missing field then adds nothing to the net.
		if (IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount != null)
			IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateDeductionTrustPartnershipOtherNonPrimaryProductionNet());
		if (IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount != null)
			IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateDeductionTrustPartnershipOtherNonPrimaryProductionNet());
	}

	public void setModel(ZalrotroElement incdtls0001TrustIncome) throws Exception
	{
		this.incdtls0001TrustIncome = incdtls0001TrustIncome;

		clearZalrotroXBRL();

		if (incdtls0001TrustIncome != null) {
			Document doc = dBuilder.newDocument();
			incdtls0001TrustIncome.appendToElement(doc);
			loadZalrotroXBRL(doc, doc.getDocumentElement());
		}
		// Runs after the clear and the load, so the net matches the loaded deductions, or is
		// cleared when the model is null.
		calculateDeductionTrustPartnershipOtherNonPrimaryProductionNet();
	}

	/**
	 * The two other non-primary production deductions of the trust are summed into the net amount;
	 * with neither entered the net amount is cleared.
	 */
	protected void calculateDeductionTrustPartnershipOtherNonPrimaryProductionNet()
	{
		// The total starts as null rather than 0, so "nothing entered" stays distinct from a zero
		// total. For example, 1200 and 300 give 1500.0, written as "1500"; 1200 with an empty
		// field gives "1200"; two empty fields clear the net.
		Double total = null;
		total = addDouble(total, IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount);
		total = addDouble(total, IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount);
		if (total == null)
			IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setZalrotroElementValue(null);
		else
			IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setZalrotroElementValue("" + total.intValue());
	}

	/**
	 * Adds while tolerating nulls. It returns d unchanged when the label is absent or holds no
	 * value, returns the label's value alone when d is null, and otherwise returns the sum. The
	 * result is null only when both inputs are empty.
	 */
	protected Double addDouble(Double d, ZalrotroLabelZeroDecimalPositiveNumber glt)
	{
		if (glt == null)
			return d;
		Double result = glt.getDouble();
		if (result == null)
			return d;
		if (d == null)
			return result;
		return d + result;
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		this.changeListener = changeListener;
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
