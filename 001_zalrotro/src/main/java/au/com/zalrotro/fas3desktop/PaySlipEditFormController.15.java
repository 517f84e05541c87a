package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroAbstractVBox;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PaySlipEditFormController extends TransactionEditFormController {

	@FXML
	protected VBox timesheetlinevboxes;

	@FXML
	protected ZalrotroLabelProvisionScaleCombo transactionProvisionScaleCode;

	@FXML
	protected ZalrotroLabelPayFrequencyCombo transactionPayFrequency;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber transactionTaxOffset;

	@FXML
	protected ZalrotroLabelBlankYesNoCombo transactionHECS;

	@FXML
	protected ZalrotroLabelBlankYesNoCombo transactionSFSS;

	@FXML
	protected ZalrotroLabelDate transactionPaySlipStartDate;

	@FXML
	protected ZalrotroLabelDate transactionPaySlipEndDate;

	@FXML
	protected ZalrotroLabelDate transactionPaySlipRosterStartDate;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber transactionPaySlipDaysInRoster;

	@FXML
	protected ZalrotroLabelText transactionPaySlipJobTitle;

	@FXML
	protected ZalrotroLabelText transactionPaySlipAgreement;

	@FXML
	protected ZalrotroLabelSixDecimalPositiveNumber transactionPaySlipNormalRate;

	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber transactionPaySlipAnnualSalary;

	@FXML
	protected ZalrotroLabelComboAutocomplete transactionPaySlipSuperFund;

	@FXML
	protected ZalrotroLabelText transactionPaySlipMemberNumber;

	@FXML
	protected ZalrotroLabelLabel payOTE;

	@FXML
	protected ZalrotroLabelLabel mtdOTE;

	@FXML
	protected ZalrotroLabelLabel paySuper;

	@FXML
	protected ZalrotroLabelLabel mtdSuper;

	/**
	 * These lines are not injected from FXML and stay null until they are created, so every use of
	 * them is null-guarded.
	 */
	protected PaySlipPAYGWithholdingLineVBox inbPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox lhPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox ftPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineB;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineD;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineN;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineO;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineP;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineR;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineS;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineT;
	protected PaySlipPAYGWithholdingLineVBox iaaPAYGWithholdingLine;
	protected PaySlipSuperLineVBox paySlipSuperLine;

	@FXML
	protected VBox paygwlinevboxes;

	@FXML
	protected VBox superlinevboxes;

	@FXML
	protected VBox leavelinevboxes;

	protected Double ytdOTEAmount = 0.0;

	protected Double mtdOTEAmount = 0.0;

	protected Double paySlipOTEAmount = 0.0;

	protected Double mtdSGCSuperAmount = 0.0;

	protected Double paySlipSGCSuperAmount = 0.0;

	protected Double ytdSGCSuperAmount = 0.0;

	/**
	 * The saved values hold the year to date and pay slip amounts as loaded. The working ytd, mtd
	 * and pay slip fields are derived from them in calculate_initial_ote_and_sgc_amounts.
	 */
	protected Double savedYTDOTEAmount = 0.0;

	protected Double savedPaySlipOTEAmount = 0.0;

	protected Double savedYTDSGCSuperAmount = 0.0;

	protected Double savedPaySlipSGCSuperAmount = 0.0;

	/**
	 * When dosupercalc or dotaxcalc is true, the matching lines are calculated and
	 * enableZalrotroXBRL keeps them read-only. When doupdates is false, updates are suppressed while
	 * the form is rebuilt.
	 */
	protected boolean dosupercalc = true;
	protected boolean dotaxcalc = true;

	protected boolean doupdates = true;

	protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

	/**
	 * Passes the provision lookups built by the base class on to every line. For that reason the
	 * base call must come first. The leave container and the withholding line fields may be absent
	 * and are skipped when null.
	 */
	@Override
	public void setProvisionList(List<Transaction> provisionObservableList) {
		super.setProvisionList(provisionObservableList);
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		if (leavelinevboxes != null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox) n).setProvisionList(provisionMap, provisionIdValues);
				}
			}
		}
		if (inbPAYGWithholdingLine != null) {
			inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (whmPAYGWithholdingLine != null) {
			whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (vaPAYGWithholdingLine != null) {
			vaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (lhPAYGWithholdingLine != null) {
			lhPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (specPAYGWithholdingLine != null) {
			specPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdaPAYGWithholdingLine != null) {
			jpdaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdafPAYGWithholdingLine != null) {
			jpdafPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (frPAYGWithholdingLine != null) {
			frPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (ftPAYGWithholdingLine != null) {
			ftPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineB != null) {
			etpPAYGWithholdingLineB.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineD != null) {
			etpPAYGWithholdingLineD.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineN != null) {
			etpPAYGWithholdingLineN.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineO != null) {
			etpPAYGWithholdingLineO.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineP != null) {
			etpPAYGWithholdingLineP.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineR != null) {
			etpPAYGWithholdingLineR.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineS != null) {
			etpPAYGWithholdingLineS.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineT != null) {
			etpPAYGWithholdingLineT.setProvisionList(provisionMap, provisionIdValues);
		}
		if (iaaPAYGWithholdingLine != null) {
			iaaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
	}

	/**
	 * Passes the account lookups built by the base class to the earnings, super, leave and
	 * timesheet lines. It must run after the base call, for the same reason as setProvisionList.
	 */
	@Override
	public void setAccountList(List<Transaction> accountObservableList) {
		super.setAccountList(accountObservableList);
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
			}
		}
		if (leavelinevboxes != null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
				}
			}
		}
		for (Node n : timesheetlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).setAccountList(accountMap, accountIdValues);
			}
		}
	}

	/**
	 * Turns off updates while every line container is emptied, so removing lines does not trigger
	 * recalculation on a half-cleared form. Updates are turned back on only if this call turned
	 * them off, so a clear that is already running with updates off leaves them off.
	 */
	@Override
	public void clearZalrotroXBRL() {
		boolean reenableupdates = false;
		if(doupdates) {
			doupdates=false;
			reenableupdates = true;
		}
		transactionlinevboxes.getChildren().clear();

		timesheetlinevboxes.getChildren().clear();

		superlinevboxes.getChildren().clear();

		if (leavelinevboxes != null) {
			leavelinevboxes.getChildren().clear();
		}

		// The main super line is cleared in place rather than removed, because it lives in a field
		// and is not only a child of superlinevboxes.
		if (paySlipSuperLine != null) {
			paySlipSuperLine.clearZalrotroXBRL();
		}

		// The base clear runs while updates are still off.
		super.clearZalrotroXBRL();
		if(reenableupdates) {
			doupdates=true;
		}
	}

	/**
	 * Splits the OTE and SGC super totals into the part this pay slip contributes and the part
	 * from other pay slips, so a recalculation can add a new pay slip amount to a base that leaves
	 * out the old one. A blank label counts as zero, and text that is not a number makes
	 * Double.parseDouble throw NumberFormatException.
	 */
	protected void calculate_initial_ote_and_sgc_amounts() {
		// calculate the paySlipOTEAmount
		String payOTEStr = payOTE.getZalrotroElementValue();
		if (payOTEStr != null && !payOTEStr.isEmpty()) {
			paySlipOTEAmount = Double.parseDouble(payOTEStr);
		} else {
			paySlipOTEAmount = 0.0D;
		}
		// The saved pay slip amount is a snapshot of the value as loaded, so the year to date base
		// is still correct after paySlipOTEAmount is recalculated.
		savedPaySlipOTEAmount = paySlipOTEAmount;

		// get any MTD OTE amount minus the payslip OTE amount - if any
		String mtdOTEStr = mtdOTE.getZalrotroElementValue();
		if (mtdOTEStr != null && !mtdOTEStr.isEmpty()) {
			// For example, if the MTD label shows 5000.00 and this pay slip shows 1200.00, the
			// month to date base is 3800.00. The result can be negative if the label is below the
			// pay slip amount.
			mtdOTEAmount = Double.parseDouble(mtdOTEStr) - paySlipOTEAmount;
		} else {
			mtdOTEAmount = 0.0;
		}
		// ytd amount is the saved ytd amount minus the saved pay slip amount
		ytdOTEAmount = (savedYTDOTEAmount - savedPaySlipOTEAmount);

		// calculate the paySlip SGC Super Amount
		String paySGCSuperStr = paySuper.getZalrotroElementValue();
		if (paySGCSuperStr != null && !paySGCSuperStr.isEmpty()) {
			paySlipSGCSuperAmount = Double.parseDouble(paySGCSuperStr);
		} else {
			paySlipSGCSuperAmount = 0.0D;
		}
		// Snapshot taken for the same reason as savedPaySlipOTEAmount, before any recalculation
		// changes paySlipSGCSuperAmount.
		savedPaySlipSGCSuperAmount = paySlipSGCSuperAmount;

		// get any MTD SGC super amount minus the payslip SGC super amount - if any
		String mtdSGCSuperStr = mtdSuper.getZalrotroElementValue();
		if (mtdSGCSuperStr != null && !mtdSGCSuperStr.isEmpty()) {
			// For example, an MTD super of 600.00 with 144.00 on this pay slip leaves 456.00 from
			// other pay slips in the month.
			mtdSGCSuperAmount = Double.parseDouble(mtdSGCSuperStr) - paySlipSGCSuperAmount;
		} else {
			mtdSGCSuperAmount = 0.0;
		}
		// ytd amount is the saved ytd amount minus the saved pay slip amount
		ytdSGCSuperAmount = (savedYTDSGCSuperAmount - savedPaySlipSGCSuperAmount);
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		// This form is never filled from XBRL, so any call to load fails.
		throw new Exception("Pay slip edit do not use load xbrl");
	}

	/**
	 * Removes the selected earnings, timesheet and additional super lines. Other child types in
	 * each container are never removed. Lines are collected first and removed after the loop,
	 * because changing an ObservableList while iterating over it throws
	 * ConcurrentModificationException.
	 */
	public void deleteSelectedLines() {
		boolean changed = false;
		ArrayList<Node> removeList = new ArrayList<>();
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for (Node n : oln) {
			if (!(n instanceof PaySlipEarningsLineEditVBox)) {
				continue;
			}
			PaySlipEarningsLineEditVBox el = (PaySlipEarningsLineEditVBox) n;
			if (el.getSelectValue()) {
				removeList.add(n);
				changed = true;
			}
		}
		if (changed) {
			transactionlinevboxes.getChildren().removeAll(removeList);
		}

		boolean changed2 = false;
		ArrayList<Node> removeList2 = new ArrayList<>();
		ObservableList<Node> oln2 = timesheetlinevboxes.getChildren();
		for (Node n : oln2) {
			if (!(n instanceof PaySlipTimeSheetLineEditVBox)) {
				continue;
			}
			PaySlipTimeSheetLineEditVBox el = (PaySlipTimeSheetLineEditVBox) n;
			if (el.getSelectValue()) {
				removeList2.add(n);
				changed2 = true;
			}
		}
		if (changed2) {
			timesheetlinevboxes.getChildren().removeAll(removeList2);
		}

		boolean changed3 = false;
		ArrayList<Node> removeList3 = new ArrayList<>();
		ObservableList<Node> oln3 = superlinevboxes.getChildren();
		for (Node n : oln3) {
			if (!(n instanceof PaySlipAdditionalSuperLineVBox)) {
				continue;
			}
			PaySlipAdditionalSuperLineVBox el = (PaySlipAdditionalSuperLineVBox) n;
			if (el.getSelectValue()) {
				removeList3.add(n);
				changed3 = true;
			}
		}
		if (changed3) {
			superlinevboxes.getChildren().removeAll(removeList3);
		}

		// Totals are recalculated once, and only if at least one line was removed.
		if (changed || changed2 || changed3) {
			calculateTotals();
		}
	}

	/**
	 * Adds up the ETP amounts for one code. A null component means nothing has been added yet. A
	 * null argument is ignored, and the first non-null addition starts from 0.0.
	 */
	public static class ETPValues {

		Double etp_tf = null;
		Double etp_taxed = null;
		Double etp_tax = null;

		String etp_code = null;

		String date = null;
		String incomeType = null;

		String countryCode = null;

		public Double getSuperannuation_Employment_Termination_Tax_Free_Component() {
			return etp_tf;
		}

		public void addSuperannuation_Employment_Termination_Tax_Free_Component(Double add) {
			if (add == null) {
				return;
			}
			if (etp_tf == null) {
				etp_tf = 0.0;
			}
			etp_tf += add;
		}

		public Double getSuperannuation_Employment_Termination_Taxable_Component() {
			return etp_taxed;
		}

		public void addSuperannuation_Employment_Termination_Taxable_Component(Double add) {
			if (add == null) {
				return;
			}
			if (etp_taxed == null) {
				etp_taxed = 0.0;
			}
			etp_taxed += add;
		}

		public Double getPAYG_ETP() {
			return etp_tax;
		}

		public void addPAYG_ETP(Double add) {
			if (add == null) {
				return;
			}
			if (etp_tax == null) {
				etp_tax = 0.0;
			}
			etp_tax += add;
		}

		public String getCode() {
			return etp_code;
		}

		public void setCode(String etp_code) {
			this.etp_code = etp_code;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getIncomeType() {
			return incomeType;
		}

		public void setIncomeType(String incomeType) {
			this.incomeType = incomeType;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public String getCountryCode() {
			return countryCode;
		}
	}

	/**
	 * The base class enables every field. The pay slip header fields are then disabled again, so
	 * they stay read-only while lines are edited. Some header fields are optional in the layout
	 * and are null-checked.
	 */
	@Override
	public void enableZalrotroXBRL() {
		super.enableZalrotroXBRL();

		if(transactionProvisionScaleCode!=null) {
			transactionProvisionScaleCode.disableZalrotroXBRL();
		}
		
		transactionPayFrequency.disableZalrotroXBRL();

		if(transactionHECS!=null) {
			transactionHECS.disableZalrotroXBRL();
		}
		if(transactionSFSS!=null) {
			transactionSFSS.disableZalrotroXBRL();
		}

		if(transactionTaxOffset!=null) {
			transactionTaxOffset.disableZalrotroXBRL();
		}

		transactionPaySlipRosterStartDate.disableZalrotroXBRL();
		transactionPaySlipDaysInRoster.disableZalrotroXBRL();
		transactionPaySlipJobTitle.disableZalrotroXBRL();
		transactionPaySlipAgreement.disableZalrotroXBRL();
		transactionPaySlipNormalRate.disableZalrotroXBRL();
		transactionPaySlipAnnualSalary.disableZalrotroXBRL();
		transactionPaySlipSuperFund.disableZalrotroXBRL();
		transactionPaySlipMemberNumber.disableZalrotroXBRL();

		// the PAYG withholding lines are only editable when the tax is not calculated
		if (dotaxcalc) {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).disableZalrotroXBRL();
				}
			}
		} else {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).enableZalrotroXBRL();
				}
			}
		}

		// The main super line is only editable when super is not calculated.
		if (dosupercalc && paySlipSuperLine != null) {
			paySlipSuperLine.disableZalrotroXBRL();
		}
	}

	/**
	 * Returns true as soon as the base form or any PAYG withholding or super line reports a
	 * change. Lines of other types in these containers are not consulted.
	 */
	@Override
	public boolean basChanged(Set lodgedActivityStatements) {
		if (super.basChanged(lodgedActivityStatements) == true) {
			return true;
		}

		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).basChanged(lodgedActivityStatements) == true) {
					return true;
				}
			}
		}

		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).basChanged(lodgedActivityStatements) == true) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same order and short-circuit as basChanged, applied to the TPAR change check.
	 */
	@Override
	public boolean tparChanged() {
		if (super.tparChanged() == true) {
			return true;
		}

		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).tparChanged() == true) {
					return true;
				}
			}
		}

		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).tparChanged() == true) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same order and short-circuit as basChanged, applied to the super contribution change check.
	 */
	@Override
	public boolean superContributionChanged() {
		if (super.superContributionChanged() == true) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).superContributionChanged() == true) {
					return true;
				}
			}
		}

		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).superContributionChanged() == true) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean allLinesHaveAccount() {
		if (super.allLinesHaveAccount() == false) {
			return false;
		}
		// only the super lines are checked here, the PAYG withholding lines are not
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				if (((TransactionLineEditAbstractVBox) n).hasAccount() == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Combines the reconciliation numbers of the base lines, the withholding lines and the super
	 * lines. The set removes duplicates, and null or empty numbers are left out.
	 */
	@Override
	public Set<String> getReconciliationNumberSet() {
		HashSet<String> result = new HashSet<String>();

		result.addAll(super.getReconciliationNumberSet());
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				String rn = ((TransactionLineEditAbstractVBox) n).getReconciliationNumber();
				if (rn != null && !rn.isEmpty()) {
					result.add(rn);
				}
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				String rn = ((TransactionLineEditAbstractVBox) n).getReconciliationNumber();
				if (rn != null && !rn.isEmpty()) {
					result.add(rn);
				}
			}
		}
		return result;
	}

	@Override
	public void clearReconciliationNumbers() throws Exception {
		super.clearReconciliationNumbers();
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
			}
		}
	}

	@Override
	public void clearProvisionReconciliationNumbers() throws Exception {
		super.clearProvisionReconciliationNumbers();
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
	}

	/**
	 * Clears both the reconciliation number and the provision reconciliation number on each
	 * withholding and super line, after the base lines.
	 */
	@Override
	public void clearAllReconciliationNumbers() throws Exception {
		super.clearAllReconciliationNumbers();
		for (Node n : paygwlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox) n).clearReconciliationNumber();
				((TransactionLineEditAbstractVBox) n).clearProvisionReconciliationNumber();
			}
		}
	}

	public LocalDate getPaySlipStartDate() {
		return transactionPaySlipStartDate.getLocalDate();
	}

	public LocalDate getPaySlipEndDate() {
		return transactionPaySlipEndDate.getLocalDate();
	}

	/**
	 * Returns the raw value of the frequency combo.
	 */
	public String getPaySlipFrequency() {
		return transactionPayFrequency.getZalrotroElementValue();
	}
}
