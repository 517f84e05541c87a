package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Pay slip form that shows month-to-date OTE and super, and lazily builds the ETP, allowance and
 * deduction collection boxes under the earnings box.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
	
	@FXML
	protected ZalrotroLabelLabel mtdOTE;

	@FXML
	protected ZalrotroLabelLabel mtdSuper;

	@FXML
	protected VBox earningsamountsvbox;
	
	@FXML
	protected ZalrotroVBox etpamountsvbox=null;

	@FXML
	protected ZalrotroVBox allowancecollectionvbox=null;

	@FXML
	protected ZalrotroVBox deductioncollectionvbox=null;
	
	protected HashMap<String, Double> ytdTotals = null;
	protected HashMap<String, Double> otherAllowancesYTDTotals = new HashMap<String, Double>();
	protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<String, ETPValues>();
	protected HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals = new HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues>();
	protected String lumpSumACodeYTD = null;
	protected String whmCountryCode = null;

	protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<String, PEE0003EmploymentTerminationPaymentVBox>();

	
	protected Double mtdOTEAmount = new Double(0.0);
	protected Double paySlipOTEAmount = new Double(0.0);

	protected Double mtdSGCSuperAmount = new Double(0.0);
	protected Double mtdAwardSuperAmount = new Double(0.0);

	protected Double paySlipSGCSuperAmount = new Double(0.0);
	
	protected Double ytdSGCSuperAmount = new Double(0.0);
	protected Double ytdAwardSuperAmount = new Double(0.0);

	protected NumberFormat format2dp = new DecimalFormat("#0.00");

	/**
	 * Both amounts must be non-null, since unboxing a null Double throws NullPointerException.
	 */
	public void updateMTDOTEAmount() {
		Double total = mtdOTEAmount + paySlipOTEAmount;
		mtdOTE.setZalrotroElementValue(format2dp.format(total));
	}

	public void updateMTDSGCSuperAmount(Double mtdSGCSuperAmount, Double mtdAwardSuperAmount, boolean doupdate) {
		this.mtdSGCSuperAmount = mtdSGCSuperAmount;
		this.mtdAwardSuperAmount = mtdAwardSuperAmount;
		
		if (doupdate==true) {
			updateMTDSGCSuperAmount();
		}
	}

	/**
	 * Only the SGC amounts are summed; the award amount is stored but not shown. If either amount
	 * is null the other is shown alone, and if both are null "0.00" is shown.
	 */
	public void updateMTDSGCSuperAmount() {
		if (paySlipSGCSuperAmount==null&&mtdSGCSuperAmount==null) {
			mtdSuper.setZalrotroElementValue("0.00");
			return;
		}
		
		if (paySlipSGCSuperAmount==null) {
			mtdSuper.setZalrotroElementValue(format2dp.format(mtdSGCSuperAmount));
			return;
		}
		
		if (mtdSGCSuperAmount==null) {
			mtdSuper.setZalrotroElementValue(format2dp.format(paySlipSGCSuperAmount));
			return;
		}
		
		Double total = mtdSGCSuperAmount + paySlipSGCSuperAmount;
		mtdSuper.setZalrotroElementValue(format2dp.format(total));
	}

	/**
	 * Only stores the values; nothing on screen is refreshed.
	 */
	public void updateYTDSGCSuperAmount(Double ytdSGCSuperAmount, Double ytdAwardSuperAmount) {
		this.ytdSGCSuperAmount = ytdSGCSuperAmount;
		this.ytdAwardSuperAmount = ytdAwardSuperAmount;
	}
	
	/**
	 * Null passes through as null. 3.456 becomes "3.46" and 1234.5 becomes "1234.50", with no
	 * grouping separator.
	 */
	protected String formatTwoDp(Double amount) {
		if (amount==null) {
			return null;
		}
		return format2dp.format(amount);
	}
	
	/**
	 * Stores every argument, including nulls. With doupdate false, the display is not refreshed
	 * until updateYTDTotals() runs.
	 */
	public void updateYTDTotals(HashMap<String, Double> ytdTotals, HashMap<String, Double> otherAllowanceTotals, HashMap<String, ETPValues> etpValuesList, HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals, String lumpSumACode, String whmCountryCode, boolean doupdate) throws Exception {
		this.ytdTotals = ytdTotals;
		this.otherAllowancesYTDTotals = otherAllowanceTotals;
		this.etpYTDValuesList = etpValuesList;
		this.ytdLumpSumETotals = ytdLumpSumETotals;
		this.lumpSumACodeYTD = lumpSumACode;
		this.whmCountryCode = whmCountryCode;
		
		if (doupdate==true) {
			updateYTDTotals();
		}
	}
	
	protected void etpUpdateYTDTotalsHelper(String transactionDateStr, String etp_code) throws Exception {
		// A box is built only when no YTD ETP entry exists under the key date + "_" + code (for
		// example "D_R" for date "D" and code "R"). An empty or null YTD map counts as having no
		// entry.
		if (etpYTDValuesList==null||etpYTDValuesList.size()==0 || etpYTDValuesList.keySet().contains(transactionDateStr + "_" + etp_code)==false) {
			
			Double etp_tf = this.getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_" + etp_code);
			Double etp_taxed = this.getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_" + etp_code);
			Double etp_tax = this.getCombinedPaySlipAndOtherTotal(null, "PAYG_ETP_" + etp_code);
			
			// Skip codes whose tax-free, taxable and tax figures are all null or zero, so no empty
			// ETP rows are shown.
			if ((etp_tf!=null&&etp_tf!=0)||(etp_taxed!=null&&etp_taxed!=0)||(etp_tax!=null&&etp_tax!=0)) {
	
				PEE0003EmploymentTerminationPaymentVBox etpVBox = null;

				// Boxes are cached per key, so a repeated call refreshes the same box in place
				// instead of creating a second one.
				etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(transactionDateStr + "_" + etp_code);
				if (etpVBox==null) {
					etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
					pee0003EmploymentTerminationPaymentVBoxList.put(transactionDateStr + "_" + etp_code, etpVBox);
				}

				String amountStr = formatTwoDp(etp_tf);
				if (amountStr==null||amountStr.isEmpty()) {
					amountStr = "0.00";
				}
				etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
				
				amountStr = formatTwoDp(etp_taxed);
				if (amountStr==null||amountStr.isEmpty()) {
					amountStr = "0.00";
				}
				etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
				
				// Unlike the two components above, tax withheld is not defaulted and may be passed
				// as null.
				etpVBox.setTaxWithheldA(formatTwoDp(etp_tax));
				
				etpVBox.setPaymentRecordPaymentEffectiveD(transactionDateStr);
				
				etpVBox.setTypeC(etp_code);


				
				ZalrotroVBox theetpamountsvbox = getETPCollectionVBox();
				// JavaFX rejects a node added twice to the same children list, so add only when it
				// is absent.
				if (theetpamountsvbox.getChildren().contains(etpVBox)==false) {
					theetpamountsvbox.getChildren().add(etpVBox);
				}
			}
			
		}
	}
	
	
	/**
	 * Built on first use and re-attached to earningsamountsvbox if it was removed, so callers
	 * always get an attached box. earningsamountsvbox must already be injected.
	 */
	public ZalrotroVBox getETPCollectionVBox() throws Exception {
		
		if (etpamountsvbox==null) {
			etpamountsvbox = new ZalrotroVBox();
			etpamountsvbox.setZalrotroElementName("EmploymentTerminationPaymentCollection");
			etpamountsvbox.setZalrotroElementDescription("EmploymentTerminationPaymentCollection");
			etpamountsvbox.setZalrotroElementNamespace("http://www.payroll-vendor.example/");	
			earningsamountsvbox.getChildren().add(etpamountsvbox);
		} else {
			if (earningsamountsvbox.getChildren().contains(etpamountsvbox)==false) {
				earningsamountsvbox.getChildren().add(etpamountsvbox);
			}
		}
		return etpamountsvbox;
	}

	/**
	 * Empties the box but leaves it attached. Does nothing if the box was never built.
	 */
	public void clearETPCollectionVBoxChildren() {
		if (etpamountsvbox==null) {
			return;
		}
		etpamountsvbox.getChildren().clear();
	}

	public ZalrotroVBox getAllowanceCollectionVBox() throws Exception {
		
		if (allowancecollectionvbox==null) {
			allowancecollectionvbox = new ZalrotroVBox();
			allowancecollectionvbox.setZalrotroElementName("AllowanceCollection");
			allowancecollectionvbox.setZalrotroElementDescription("AllowanceCollection");
			allowancecollectionvbox.setZalrotroElementNamespace("http://www.payroll-vendor.example/");	
			earningsamountsvbox.getChildren().add(allowancecollectionvbox);
		} else {
			if (earningsamountsvbox.getChildren().contains(allowancecollectionvbox)==false) {
				earningsamountsvbox.getChildren().add(allowancecollectionvbox);
			}
		}
		return allowancecollectionvbox;
	}
	
	public void clearAllowanceCollectionVBoxChildren() {
		if (allowancecollectionvbox==null) {
			return;
		}
		allowancecollectionvbox.getChildren().clear();
	}

	public ZalrotroVBox getDeductionCollectionVBox() throws Exception {
		
		if (deductioncollectionvbox==null) {
			deductioncollectionvbox = new ZalrotroVBox();
			deductioncollectionvbox.setZalrotroElementName("DeductionCollection");
			deductioncollectionvbox.setZalrotroElementDescription("DeductionCollection");
			deductioncollectionvbox.setZalrotroElementNamespace("http://www.payroll-vendor.example/");	
			earningsamountsvbox.getChildren().add(deductioncollectionvbox);
		} else {
			if (earningsamountsvbox.getChildren().contains(deductioncollectionvbox)==false) {
				earningsamountsvbox.getChildren().add(deductioncollectionvbox);
			}
		}
		return deductioncollectionvbox;
	}
	
	public void clearDeductionCollectionVBoxChildren() {
		if (deductioncollectionvbox==null) {
			return;
		}
		deductioncollectionvbox.getChildren().clear();
	}
	
}
