package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.FBTObligation;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Controller for the FBT obligation form of an activity statement. The FBT amounts are not worked
 * out from the transactions, so they are entered here; every change is passed on to the parent so
 * that it can update the statement summary.
 */
public class FBTObligationController extends ZalrotroBranchController {

	@FXML
	private Label error_message;

	@FXML
	private Label page_heading;

	@FXML
	private ZalrotroLabelZeroDecimalPositiveNumber FringeBenefitsTax_Payable_Amount;

	@FXML
	private ZalrotroLabelZeroDecimalPositiveNumber FringeBenefitsTax_ClaimableCredits_Amount;

	private FBTObligation fbtObligation = null;
	private ChangeListener<FBTObligation> changeListener = null;
	private String status;

	public FBTObligationController() {
	}

	@Override
	public void initialize() {
		super.initialize();
		ChangeListener<String> textListener = (observable, oldValue, newValue) -> {
			updateTotals();
			if (changeListener != null) changeListener.changed(null, fbtObligation, fbtObligation);
		};
		FringeBenefitsTax_Payable_Amount.setSingleChangeListener(textListener);
		FringeBenefitsTax_ClaimableCredits_Amount.setSingleChangeListener(textListener);
	}

	public void setSingleChangeListener(ChangeListener<FBTObligation> changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * The amounts themselves are loaded into the fields by element name with the statement.
	 */
	public void setFBTObligationModel(FBTObligation fbtObligation) {
		this.fbtObligation = fbtObligation;
	}

	/**
	 * Read by updateTotals; "lodge_complete" leaves the loaded values as they are.
	 */
	public void setDocumentStatus(String status) {
		this.status = status;
	}

	/**
	 * Both FBT amounts are entered, so there is no amount to derive from the others, lodged or not.
	 */
	public void updateTotals() {
		if (status != null && status.equals("lodge_complete")) return;
	}

	/**
	 * Null, empty or unparsable text becomes 0.0, so the getters never return null.
	 */
	private Double convertToDouble(String value) {
		if (value == null || value.isEmpty()) {
			return 0.0;
		}
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0.0;
		}
	}

	public Double getFringeBenefitsTax_Payable_Amount() {
		return convertToDouble(FringeBenefitsTax_Payable_Amount.getZalrotroElementValue());
	}

	public Double getFringeBenefitsTax_ClaimableCredits_Amount() {
		return convertToDouble(FringeBenefitsTax_ClaimableCredits_Amount.getZalrotroElementValue());
	}
}
