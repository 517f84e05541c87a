package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.widget.ZalrotroVBox;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class PaySlipEditFormController extends TransactionEditFormController {

	@FXML
	protected VBox earningsamountsvbox; 

	@FXML
	protected ZalrotroVBox etpamountsvbox = null;


	@FXML
	protected ZalrotroVBox allowancecollectionvbox = null;
	@FXML
	protected ZalrotroVBox deductioncollectionvbox = null;

	protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<String, ETPValues>();

	protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<String, PEE0003EmploymentTerminationPaymentVBox>();
	/**
	 * Builds or refreshes the ETP row for one date and code. When all three combined totals are
	 * null or zero, nothing is added.
	 */
	protected void etpUpdateYTDTotalsHelper(String transactionDateStr, String etp_code) throws Exception {

		// The key is transactionDateStr + "_" + etp_code, e.g. "D_C". If etpYTDValuesList already
		// holds that key, the whole update is skipped.
		if (etpYTDValuesList == null || etpYTDValuesList.size() == 0 || !etpYTDValuesList.keySet().contains(transactionDateStr+"_"+etp_code)) {

			// Get combined totals for this ETP code
			Double etp_tf = getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Tax_Free_Component_"+etp_code);
			Double etp_taxed = getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Taxable_Component_"+etp_code);
			Double etp_tax = getCombinedPaySlipAndOtherTotal(null,"PAYG_ETP_"+etp_code);

			// Check if any non null and non zero
			if ((etp_tf != null && etp_tf != 0d) || 
			   (etp_taxed != null && etp_taxed != 0d) ||
			   (etp_tax != null && etp_tax != 0d)) {

				PEE0003EmploymentTerminationPaymentVBox etpVBox = null;
				// Appending the char '_' to a String gives the same key as the check above.
				// Reusing the cached box means repeated calls update one node instead of adding
				// another.
				etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(transactionDateStr+'_'+etp_code);
				if (etpVBox == null) {
					etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
					pee0003EmploymentTerminationPaymentVBoxList.put(transactionDateStr+'_'+etp_code, etpVBox);
				}

				// Create non skeletal pee0003
				String amountStr = null;

				// Handle tax free amount
				amountStr = formatTwoDp(etp_tf);
				// The tax free and taxable amounts fall back to "0.00" when formatting gives null
				// or empty.
				if (amountStr == null || amountStr.isEmpty()) amountStr = "0.00";
				etpVBox.setSuperannuationTaxFreeComponentA(amountStr);

				// Handle taxed amount
				amountStr = formatTwoDp(etp_taxed);
				if (amountStr == null || amountStr.isEmpty()) amountStr = "0.00";
				etpVBox.setSuperETPTaxableComponentTotalA(amountStr);

				// Handle tax
				amountStr = formatTwoDp(etp_tax);
				etpVBox.setTaxWithheldA(amountStr);

				// Handle payment effective date
				etpVBox.setPaymentRecordPaymentEffectiveD(transactionDateStr);

				// Handle etp type
				etpVBox.setTypeC(etp_code);

				// Get ETP collection vbox
				ZalrotroVBox theetpamountsvbox = getETPCollectionVBox();

				// Add etpvbox unless already in collection vbox
				if (!theetpamountsvbox.getChildren().contains(etpVBox)) theetpamountsvbox.getChildren().add(etpVBox);

			}
		}

	}

	/**
	 * earningsamountsvbox must already be injected. The box is created lazily when FXML supplied
	 * none. The contains check reattaches a box that was removed, without adding it twice, since
	 * JavaFX rejects duplicate children.
	 */
	public ZalrotroVBox getETPCollectionVBox() throws Exception {

		if (etpamountsvbox == null) {
			etpamountsvbox = new ZalrotroVBox();
			((ZalrotroVBox)etpamountsvbox).setZalrotroElementName("EmploymentTerminationPaymentCollection");
			((ZalrotroVBox)etpamountsvbox).setZalrotroElementDescription("EmploymentTerminationPaymentCollection");
			((ZalrotroVBox)etpamountsvbox).setZalrotroElementNamespace("http://www.zalrotro.com.au/");
			earningsamountsvbox.getChildren().add(etpamountsvbox);
		} else if (!earningsamountsvbox.getChildren().contains(etpamountsvbox)) {
			earningsamountsvbox.getChildren().add(etpamountsvbox);
		}
		return etpamountsvbox;
	}

	/**
	 * A missing box is not created here. An existing box stays attached, with no children.
	 */
	public void clearETPCollectionVBoxChildren() {
		if (etpamountsvbox == null) return;
		etpamountsvbox.getChildren().clear();
	}


	/**
	 * Same lazy create-and-attach rule as the ETP collection, under the AllowanceCollection
	 * element name.
	 */
	public ZalrotroVBox getAllowanceCollectionVBox() throws Exception {

		if (allowancecollectionvbox == null) {
			allowancecollectionvbox = new ZalrotroVBox();
			((ZalrotroVBox)allowancecollectionvbox).setZalrotroElementName("AllowanceCollection");
			((ZalrotroVBox)allowancecollectionvbox).setZalrotroElementDescription("AllowanceCollection");
			((ZalrotroVBox)allowancecollectionvbox).setZalrotroElementNamespace("http://www.zalrotro.com.au/");
			earningsamountsvbox.getChildren().add(allowancecollectionvbox);
		} else if (!earningsamountsvbox.getChildren().contains(allowancecollectionvbox)) {
			earningsamountsvbox.getChildren().add(allowancecollectionvbox);
		}
		return allowancecollectionvbox;
	}

	public void clearAllowanceCollectionVBoxChildren() {
		if (allowancecollectionvbox == null) return;
		allowancecollectionvbox.getChildren().clear();
	}

	/**
	 * Same rule, under the DeductionCollection element name.
	 */
	public ZalrotroVBox getDeductionCollectionVBox() throws Exception {

		if (deductioncollectionvbox == null) {
			deductioncollectionvbox = new ZalrotroVBox();
			((ZalrotroVBox)deductioncollectionvbox).setZalrotroElementName("DeductionCollection");
			((ZalrotroVBox)deductioncollectionvbox).setZalrotroElementDescription("DeductionCollection");
			((ZalrotroVBox)deductioncollectionvbox).setZalrotroElementNamespace("http://www.zalrotro.com.au/");
			earningsamountsvbox.getChildren().add(deductioncollectionvbox);
		} else if (!earningsamountsvbox.getChildren().contains(deductioncollectionvbox)) {
			earningsamountsvbox.getChildren().add(deductioncollectionvbox);
		}
		return deductioncollectionvbox;
	}

	public void clearDeductionCollectionVBoxChildren() {
		if (deductioncollectionvbox == null) return;
		deductioncollectionvbox.getChildren().clear();
	}

}
