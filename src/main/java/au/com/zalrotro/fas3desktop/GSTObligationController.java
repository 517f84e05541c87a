package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.GSTObligation;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Controller for the GST obligation form of an activity statement. The amounts are worked out
 * from the statement's transactions (TransactionsLineTableActivityStatementController) and loaded
 * into the labels by element name; this controller fills the heading and reads the amounts back as
 * numbers for the statement summary.
 */
public class GSTObligationController extends ZalrotroBranchController {

	@FXML
	private Label error_message;

	@FXML
	private Label page_heading;

	@FXML
	private ZalrotroLabelLabel GoodsAndServicesTax_Payable_Amount;

	@FXML
	private ZalrotroLabelLabel GoodsAndServicesTax_ClaimableCredits_Amount;

	@FXML
	private ZalrotroLabelLabel WineEqualisationTax_Liability_Amount;

	@FXML
	private ZalrotroLabelLabel WineEqualisationTax_ClaimableCredits_Amount;

	@FXML
	private ZalrotroLabelLabel LuxuryCarTax_Liability_Amount;

	@FXML
	private ZalrotroLabelLabel LuxuryCarTax_ClaimableCredits_Amount;

	@FXML
	private ZalrotroLabelLabel FuelTax_OverclaimedCredits_Amount;

	@FXML
	private ZalrotroLabelLabel FuelTax_ClaimableCredits_Amount;

	@FXML
	private ZalrotroLabelLabel GST_DeferredLiabilityOnImportDuty_Amount;

	private DateTimeFormatter outputDateFormatter;
	private GSTObligation gstObligation = null;
	private ChangeListener<GSTObligation> changeListener = null;
	private String status;

	public GSTObligationController() {
		outputDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
	}

	/**
	 * The GST amounts are labels filled from the statement's transactions, so nothing on this form
	 * changes them; the listener is kept for the parent as on the other obligation forms.
	 */
	public void setSingleChangeListener(ChangeListener<GSTObligation> changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * The heading is replaced only when both dates exist; otherwise the FXML text stays.
	 */
	public void setGSTObligationModel(GSTObligation gstObligation) {
		this.gstObligation = gstObligation;

		LocalDate startDate = gstObligation.getStartDateAsDate();
		LocalDate endDate = gstObligation.getEndDateAsDate();
		if (startDate != null && endDate != null) {
			page_heading.setText("GST obligation from " + startDate.format(outputDateFormatter) + " to " + endDate.format(outputDateFormatter));
		}
	}

	/**
	 * Kept like the other obligation forms; the GST form has no field that the status unlocks.
	 */
	public void setDocumentStatus(String status) {
		this.status = status;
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

	public Double getGoodsAndServicesTax_Payable_Amount() {
		return convertToDouble(GoodsAndServicesTax_Payable_Amount.getZalrotroElementValue());
	}

	public Double getGoodsAndServicesTax_ClaimableCredits_Amount() {
		return convertToDouble(GoodsAndServicesTax_ClaimableCredits_Amount.getZalrotroElementValue());
	}

	public Double getWineEqualisationTax_Liability_Amount() {
		return convertToDouble(WineEqualisationTax_Liability_Amount.getZalrotroElementValue());
	}

	public Double getWineEqualisationTax_ClaimableCredits_Amount() {
		return convertToDouble(WineEqualisationTax_ClaimableCredits_Amount.getZalrotroElementValue());
	}

	public Double getLuxuryCarTax_Liability_Amount() {
		return convertToDouble(LuxuryCarTax_Liability_Amount.getZalrotroElementValue());
	}

	public Double getLuxuryCarTax_ClaimableCredits_Amount() {
		return convertToDouble(LuxuryCarTax_ClaimableCredits_Amount.getZalrotroElementValue());
	}

	public Double getFuelTax_OverclaimedCredits_Amount() {
		return convertToDouble(FuelTax_OverclaimedCredits_Amount.getZalrotroElementValue());
	}

	public Double getFuelTax_ClaimableCredits_Amount() {
		return convertToDouble(FuelTax_ClaimableCredits_Amount.getZalrotroElementValue());
	}

	public Double getGST_DeferredLiabilityOnImportDuty_Amount() {
		return convertToDouble(GST_DeferredLiabilityOnImportDuty_Amount.getZalrotroElementValue());
	}
}
