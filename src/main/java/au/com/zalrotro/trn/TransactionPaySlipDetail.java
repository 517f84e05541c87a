/*
 * Exposes a pay slip's details as read-only accessors over child lists declared in
 * transactionPaySlipDetail.fxml. Most getters return the stored text unparsed through
 * getChildValue, including the amounts, agreement, roster fields, override flag, super fund and
 * member number. Only the start and end dates also have typed getters, which parse the same
 * children through ZalrotroTrnXBRL.toDate.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;

public class TransactionPaySlipDetail extends ZalrotroFXMLBranchElement {

	public TransactionPaySlipDetail() throws Exception {
		// Uses the gx namespace and the element name transactionPaySlipDetail, with a null sbr
		// identity.
		this("http://www.zalrotro.com.au/", "transactionPaySlipDetail", null, null, null);
	}

	public TransactionPaySlipDetail(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, loadChildren is skipped and the child lists from the FXML layout
	 * are not declared at construction.
	 */
	public TransactionPaySlipDetail(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("transactionPaySlipDetail.fxml");
	}

	/**
	 * Month-to-date and year-to-date OTE and super values are returned as stored strings; callers
	 * parse them if they need numbers.
	 */
	public String getMtdOTE() {
		return getChildValue("mtdOTE");
	}

	public String getMtdSuper() {
		return getChildValue("mtdSuper");
	}

	public String getOverrideSuperCalculation() {
		return getChildValue("overrideSuperCalculation");
	}

	public String getPayOTE() {
		return getChildValue("payOTE");
	}

	public String getPaySuper() {
		return getChildValue("paySuper");
	}

	public String getTransactionPaySlipAgreement() {
		return getChildValue("transactionPaySlipAgreement");
	}

	public String getTransactionPaySlipAnnualSalary() {
		return getChildValue("transactionPaySlipAnnualSalary");
	}

	public String getTransactionPaySlipDaysInRoster() {
		return getChildValue("transactionPaySlipDaysInRoster");
	}

	/**
	 * Raw text of the end date; getTransactionPaySlipEndDateAsDate reads the same child as a
	 * LocalDate.
	 */
	public String getTransactionPaySlipEndDate() {
		return getChildValue("transactionPaySlipEndDate");
	}

	/**
	 * Converts the stored text with ZalrotroTrnXBRL.toDate.
	 */
	public LocalDate getTransactionPaySlipEndDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("transactionPaySlipEndDate"));
	}

	public String getTransactionPaySlipJobTitle() {
		return getChildValue("transactionPaySlipJobTitle");
	}

	public String getTransactionPaySlipMemberNumber() {
		return getChildValue("transactionPaySlipMemberNumber");
	}

	public String getTransactionPaySlipNormalRate() {
		return getChildValue("transactionPaySlipNormalRate");
	}

	public String getTransactionPaySlipRosterStartDate() {
		return getChildValue("transactionPaySlipRosterStartDate");
	}

	public String getTransactionPaySlipStartDate() {
		return getChildValue("transactionPaySlipStartDate");
	}

	public LocalDate getTransactionPaySlipStartDateAsDate() {
		// Reads the same child as getTransactionPaySlipStartDate, converted by
		// ZalrotroTrnXBRL.toDate.
		return ZalrotroTrnXBRL.toDate(getChildValue("transactionPaySlipStartDate"));
	}

	public String getTransactionPaySlipSuperFund() {
		return getChildValue("transactionPaySlipSuperFund");
	}

	public String getYtdOTE() {
		return getChildValue("ytdOTE");
	}

	public String getYtdSuper() {
		return getChildValue("ytdSuper");
	}
}
