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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PaySlipEditFormController extends TransactionEditFormController {

	/**
	 * Running totals for ETP amounts plus descriptive fields. A total stays null until its first
	 * non-null add, so null means nothing was added, while 0.0 means amounts summing to zero were
	 * added.
	 */
	public static class ETPValues {

		Double etp_tf = null;
		Double etp_taxed = null;
		Double etp_tax = null;
		String etp_code = null;
		String date = null;
		String incomeType = null;
		String countryCode = null;

		public Double getSuperannuation_Employment_Termination_Tax_Free_Component(){
			return etp_tf;
		}

		public void addSuperannuation_Employment_Termination_Tax_Free_Component(Double add){
			// A null add is ignored and leaves the total null if nothing was added before.
			if (add == null) return;
			if (etp_tf == null) etp_tf = 0.d;
			etp_tf += add;
		}

		public Double getSuperannuation_Employment_Termination_Taxable_Component(){
			return etp_taxed;
		}

		public void addSuperannuation_Employment_Termination_Taxable_Component(Double add){
			if (add == null) return;
			if (etp_taxed == null) etp_taxed = 0.d;
			etp_taxed += add;
		}

		public Double getPAYG_ETP(){
			return etp_tax;
		}

		public void addPAYG_ETP(Double add){
			if (add == null) return;
			if (etp_tax == null) etp_tax = 0.d;
			etp_tax += add;
		}

		public String getCode(){
			return etp_code;
		}

		public void setCode (String etp_code) {
			this.etp_code=etp_code;
		}

		public String getDate(){
			return date;
		}

		public void setDate (String date) {
			this.date=date;
		}

		public String getIncomeType() {
			return incomeType;
		}

		public void setIncomeType(String incomeType) {
			this.incomeType=incomeType;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode=countryCode;
		}

		public String getCountryCode() { return countryCode; }

	}


	@Override
	public void setProvisionList (List<Transaction> provisionObservableList) {
		// The superclass call comes first; the provision map and id values handed to each line
		// below are read after it returns.
		super.setProvisionList(provisionObservableList);
		// superlinevboxes and transactionlinevboxes are used without a null check, so they must be
		// injected. leavelinevboxes and each withholding line may be absent.
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setProvisionList(provisionMap, provisionIdValues);
			}
		}
		if (leavelinevboxes!=null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox)n).setProvisionList(provisionMap, provisionIdValues);
				}
			}
		}
		if (inbPAYGWithholdingLine!=null) {
			inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (whmPAYGWithholdingLine!=null) {
			whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine!=null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (vaPAYGWithholdingLine!=null) {
			vaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (lhPAYGWithholdingLine!=null) {
			lhPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (specPAYGWithholdingLine!=null) {
			specPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdaPAYGWithholdingLine!=null) {
			jpdaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (jpdafPAYGWithholdingLine!=null) {
			jpdafPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (frPAYGWithholdingLine!=null) {
			frPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (ftPAYGWithholdingLine!=null) {
			ftPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineB!=null) {
			etpPAYGWithholdingLineB.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineD!=null) {
			etpPAYGWithholdingLineD.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineN!=null) {
			etpPAYGWithholdingLineN.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineO!=null) {
			etpPAYGWithholdingLineO.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineP!=null) {
			etpPAYGWithholdingLineP.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineR!=null) {
			etpPAYGWithholdingLineR.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineS!=null) {
			etpPAYGWithholdingLineS.setProvisionList(provisionMap, provisionIdValues);
		}
		if (etpPAYGWithholdingLineT!=null) {
			etpPAYGWithholdingLineT.setProvisionList(provisionMap, provisionIdValues);
		}
		if (iaaPAYGWithholdingLine!=null) {
			iaaPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
		if (swpPAYGWithholdingLine!=null) {
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
		}
	}

	@Override
	public void setAccountList (List<Transaction> accountObservableList) {
		// The superclass call comes first; the account map and id values handed to each line below
		// are read after it returns.
		super.setAccountList(accountObservableList);
		for (Node n : superlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
			}
		}
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
			}
		}
		if (leavelinevboxes!=null) {
			for (Node n : leavelinevboxes.getChildren()) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
				}
			}
		}
		// timesheetlinevboxes is used without a null check, so it must be injected.
		for (Node n : timesheetlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				((TransactionLineEditAbstractVBox)n).setAccountList(accountMap, accountIdValues);
			}
		}
	}

	@Override
	public void clearZalrotroXBRL () {
		// Turns doupdates off while the children are cleared. It is turned back on only if it was
		// on at entry, so a caller that already had updates off keeps them off.
		boolean reenableupdates = false;
		if (doupdates) {
			doupdates = false;
			reenableupdates = true;
		}
		transactionlinevboxes.getChildren().clear();
		timesheetlinevboxes.getChildren().clear();
		superlinevboxes.getChildren().clear();
		if (leavelinevboxes!=null) {
			leavelinevboxes.getChildren().clear();
		}
		if (paySlipSuperLine!=null) {
			paySlipSuperLine.clearZalrotroXBRL();
		}
		// The superclass clear runs while updates are still suspended.
		super.clearZalrotroXBRL();
		if (reenableupdates) {
			doupdates = true;
		}
	} // end of clearZalrotroXBRL

	/**
	 * Returns the two SFSS rates for a pay date and whole-dollar gross; the second rate is always
	 * 0. Null is returned for a null scale, a pay date on or after 2019-07-01, or a negative
	 * gross. payDate must not be null once taxScale is set.
	 */
	private Double[] get_sfss_a_b (String taxScale, LocalDate payDate, int gross) throws Exception {
		if (taxScale==null) {
			return null;
		}
		// scale 1 A is 4%, 3%, 2%
		// scale 2 A is 4%, 3%, 2%
		LocalDate dt20170701 = LocalDate.parse("2017-07-01");
		LocalDate dt20180701 = LocalDate.parse("2018-07-01");
		LocalDate dt20190701 = LocalDate.parse("2019-07-01");

		// Any scale other than "ato_taxscale1" falls to the else branch and uses its higher
		// thresholds.
		if (taxScale.equals("ato_taxscale1")) {
			// Pay dates before 2017-07-01 throw instead of returning null, so callers must handle
			// the exception.
			if (payDate.compareTo(dt20170701) < 0) {
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(displayDateFormatter));
			}
			else if (payDate.compareTo(dt20180701) < 0) {
				// Thresholds are strictly greater-than and checked from highest down. For example,
				// gross 1000 in 2017-18 gives 0.03 here but 0.0 on the other scale, where 1000 is
				// not above 1074.
				if (gross>1522) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>969) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>724) {
					return new Double[]{0.02d, 0.d};
				}
				// Reached only for gross 0 or more; a negative gross drops through to the final
				// null.
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else if (payDate.compareTo(dt20190701) < 0) {
				if (gross>1408) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>886) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>649) {
					return new Double[]{0.02d, 0.d};
				}
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else {
				return null;
			}
		}
		else {
			if (payDate.compareTo(dt20170701) < 0) {
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(displayDateFormatter));
			}
			else if (payDate.compareTo(dt20180701) < 0) {
				if (gross>1872) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>1319) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>1074) {
					return new Double[]{0.02d, 0.d};
				}
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else if (payDate.compareTo(dt20190701) < 0) {
				if (gross>1758) {
					return new Double[]{0.04d, 0.d};
				}
				if (gross>1236) {
					return new Double[]{0.03d, 0.d};
				}
				if (gross>999) {
					return new Double[]{0.02d, 0.d};
				}
				if (gross>-1) {
					return new Double[]{0.0d, 0.d};
				}
			}
			else {
				return null;
			}
		}

		return null;

	}

	/**
	 * Removes the selected earnings, timesheet and additional super lines. Totals are recalculated
	 * once, and only if something was removed.
	 */
	public void deleteSelectedLines () {
		boolean changed = false;
		ArrayList<Node> removeList = new ArrayList<>();
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		// Nodes are collected first and removed after the loop, because removing from an
		// ObservableList while iterating it throws ConcurrentModificationException.
		for (Node n : oln) {
			// Only PaySlipEarningsLineEditVBox children are checked here; other node types in this
			// box are never removed.
			if (n instanceof PaySlipEarningsLineEditVBox el) {
				if (el.getSelectValue()) {
					removeList.add(n);
					changed = true;
				}
			}
		}
		if (changed) {
			transactionlinevboxes.getChildren().removeAll(removeList);
		}
		boolean changed2 = false;
		ArrayList<Node> removeList2 = new ArrayList<>();
		ObservableList<Node> oln2 = timesheetlinevboxes.getChildren();
		for (Node n : oln2) {
			if (n instanceof PaySlipTimeSheetLineEditVBox el) {
				if (el.getSelectValue()) {
					removeList2.add(n);
					changed2 = true;
				}
			}
		}
		if (changed2) {
			timesheetlinevboxes.getChildren().removeAll(removeList2);
		}
		boolean changed3 = false;
		ArrayList<Node> removeList3 = new ArrayList<>();
		ObservableList<Node> oln3 = superlinevboxes.getChildren();
		for (Node n : oln3) {
			if (n instanceof PaySlipAdditionalSuperLineVBox el) {
				if (el.getSelectValue()) {
					removeList3.add(n);
					changed3 = true;
				}
			}
		}
		if (changed3) {
			superlinevboxes.getChildren().removeAll(removeList3);
		}
		if (changed || changed2 || changed3) {
			calculateTotals();
		}
	}

	protected Double ytdOTEAmount = 0.d;
	protected Double mtdOTEAmount = 0.d;
	protected Double paySlipOTEAmount = 0.d;
	protected Double mtdSGCSuperAmount = 0.d;
	protected Double paySlipSGCSuperAmount = 0.d;
	protected Double ytdSGCSuperAmount = 0.d;

	protected Double savedYTDOTEAmount = 0.d;
	protected Double savedPaySlipOTEAmount = 0.d;
	protected Double savedYTDSGCSuperAmount = 0.d;
	protected Double savedPaySlipSGCSuperAmount = 0.d;

	/**
	 * Splits each displayed pay and month-to-date figure into this slip's share and the remainder.
	 * Empty or null labels count as 0.
	 */
	protected void calculate_initial_ote_and_sgc_amounts() {
		String payOTEStr = payOTE.getZalrotroElementValue();
		if (payOTEStr!=null && !payOTEStr.isEmpty()) {
			// Double.parseDouble throws NumberFormatException if the label holds non-numeric text.
			paySlipOTEAmount = Double.parseDouble(payOTEStr);
		}
		else {
			paySlipOTEAmount = 0.d;
		}
		// Must be set before the YTD line below, which subtracts this saved slip amount.
		savedPaySlipOTEAmount = paySlipOTEAmount;
		String mtdOTEStr = mtdOTE.getZalrotroElementValue();
		if (mtdOTEStr!=null && !mtdOTEStr.isEmpty()) {
			// Holds month-to-date OTE without this slip's amount. For example, mtdOTE 5000 and
			// payOTE 1200 give 3800.
			mtdOTEAmount = Double.parseDouble(mtdOTEStr) - paySlipOTEAmount;
		}
		else {
			mtdOTEAmount = 0.d;
		}
		// savedYTDOTEAmount is not set in this method, so it must already hold the year-to-date
		// figure including this slip.
		ytdOTEAmount = savedYTDOTEAmount - savedPaySlipOTEAmount;

		String paySGCSuperStr = paySuper.getZalrotroElementValue();
		if (paySGCSuperStr!=null && !paySGCSuperStr.isEmpty()) {
			paySlipSGCSuperAmount = Double.parseDouble(paySGCSuperStr);
		}
		else {
			paySlipSGCSuperAmount = 0.d;
		}
		savedPaySlipSGCSuperAmount = paySlipSGCSuperAmount;
		String mtdSGCSuperStr = mtdSuper.getZalrotroElementValue();
		if (mtdSGCSuperStr!=null && !mtdSGCSuperStr.isEmpty()) {
			mtdSGCSuperAmount = Double.parseDouble(mtdSGCSuperStr) - paySlipSGCSuperAmount;
		}
		else {
			mtdSGCSuperAmount = 0.d;
		}
		// As with OTE, relies on savedYTDSGCSuperAmount already being set;
		// savedPaySlipSGCSuperAmount was just set above.
		ytdSGCSuperAmount = savedYTDSGCSuperAmount - savedPaySlipSGCSuperAmount;
	}

	protected boolean dosupercalc = true;
	protected boolean dotaxcalc = true;
	protected boolean doupdates = true;

	protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		// Always throws; pay slip edit forms are not loaded through this path.
		throw new Exception("Pay slip edit do not use load xbrl");
	}

	@Override
	public void enableZalrotroXBRL() {
		// The superclass enables every field first; the header fields below are then made
		// read-only again.
		super.enableZalrotroXBRL();
		if (transactionProvisionScaleCode!=null) {
			transactionProvisionScaleCode.disableZalrotroXBRL();
		}
		transactionPayFrequency.disableZalrotroXBRL();
		if (transactionHECS!=null) {
			transactionHECS.disableZalrotroXBRL();
		}
		if (transactionSFSS!=null) {
			transactionSFSS.disableZalrotroXBRL();
		}
		if (transactionTaxOffset!=null) {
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

		// When tax is calculated, the PAYG withholding lines are read-only; otherwise they are
		// editable.
		if (dotaxcalc) {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).disableZalrotroXBRL();
				}
			}
		}
		else {
			for (Node n : paygwlinevboxes.getChildren()) {
				if (n instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox) n).enableZalrotroXBRL();
				}
			}
		}
		// The super line is left enabled when dosupercalc is off or the line is absent.
		if (dosupercalc && paySlipSuperLine!=null) {
			paySlipSuperLine.disableZalrotroXBRL();
		}
	}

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

	protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

	@Override
	public boolean basChanged(Set lodgedActivityStatements) {
		// Stops at the first change found. Only PAYG withholding and super line boxes are checked
		// beyond the superclass.
		if (super.basChanged(lodgedActivityStatements)) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).basChanged(lodgedActivityStatements)) {
				return true;
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).basChanged(lodgedActivityStatements)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean tparChanged() {
		if (super.tparChanged()) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).tparChanged()) {
				return true;
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).tparChanged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean superContributionChanged() {
		if (super.superContributionChanged()) {
			return true;
		}
		for (Node n : paygwlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).superContributionChanged()) {
				return true;
			}
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && ((TransactionLineEditAbstractVBox)n).superContributionChanged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean allLinesHaveAccount() {
		// Besides the superclass check, every additional super line must also have an account.
		if (!super.allLinesHaveAccount()) {
			return false;
		}
		for (Node n : superlinevboxes.getChildren()) {
			if ((n instanceof TransactionLineEditAbstractVBox) && !((TransactionLineEditAbstractVBox)n).hasAccount()) {
				return false;
			}
		}
		return true;
	}
}
