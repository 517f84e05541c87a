/*
 * Wraps a ledger transaction element and answers most questions about it by following one chain of
 * child elements. Master records are reached through the first transaction line, while
 * counterparty, batch, division and leave type come from the transaction's own children; each step
 * returns null as soon as a link is missing. Totals, signed debit and credit sums, the shared
 * account or provision check, line numbering and lookups all walk the transaction lines in
 * document order. The pay event payee can be summed by fact name or written out as its own
 * document, and the whole transaction can be copied through a document. The nested pair class
 * joins one line to its transaction for line lists, reading and writing through both live
 * elements.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.UUID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A ledger transaction; master records (account, provision, job, home office, super and TPAR
 * records) are kept in its first line, counterparty, batch and division in the transaction.
 */
public class Transaction extends ZalrotroFXMLBranchElement {

	public Transaction() throws Exception {
		this("http://www.zalrotro.com.au/", "transaction", null, null, null);
	}

	public Transaction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, the loadChildren step is skipped, so the element starts without
	 * the children listed in transaction.fxml. The two shorter constructors always pass true.
	 */
	public Transaction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("transaction.fxml");
	}

	/**
	 * The first transaction line, null when there is none.
	 */
	public TransactionLine getFirstTransactionLine() {
		// Every accessor that goes through the first line depends on line order in the document,
		// so reordering the lines changes what these accessors return.
		return getFirst("transactionLine");
	}

	/**
	 * Reads only the first line's account, so accounts on later lines never show here, and a
	 * transaction without lines gives null. The accessors down to getActivityStatement follow the
	 * same first-line rule.
	 */
	public Account getAccount() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getAccount();
	}

	public Provision getProvision() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getProvision();
	}

	public Job getJob() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getJob();
	}

	public HomeOffice getHomeOffice() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getHomeOffice();
	}

	public CounterpartySuperContribution getCounterpartySuperContribution() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getCounterpartySuperContribution();
	}

	public SuperContribution getSuperContribution() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getSuperContribution();
	}

	public SuperContributionPayee getSuperContributionPayee() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getSuperContributionPayee();
	}

	public CounterpartyTPAR getCounterpartyTPAR() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getCounterpartyTPAR();
	}

	public TPAR getTPAR() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getTPAR();
	}

	public ActivityStatement getActivityStatement() {
		TransactionLine tl = getFirstTransactionLine();
		return tl == null ? null : tl.getActivityStatement();
	}

	/**
	 * Each account field getter adds a second null check on top of getAccount. A null result can
	 * therefore come from a missing first line, a missing account or the account's own value, and
	 * callers cannot tell these cases apart.
	 */
	public String getAccountIdentifier() {
		Account o = getAccount();
		return o == null ? null : o.getAccountIdentifier();
	}

	public String getAccountName() {
		Account o = getAccount();
		return o == null ? null : o.getAccountName();
	}

	public String getAccountClassificationReference() {
		Account o = getAccount();
		return o == null ? null : o.getAccountClassificationReference();
	}

	/**
	 * Fields without a typed getter on Account are read by child element name and come back as the
	 * stored text, with no conversion to a boolean or a number.
	 */
	public String getAccountActive() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("accountActive");
	}

	public String getAccountApplyLeave() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("applyLeave");
	}

	public String getAccountApplySuper() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("applySuper");
	}

	public String getAccountDefaultProvisionIdentifier() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("defaultProvisionIdentifier");
	}

	public String getAccountDescription() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("accountDescription");
	}

	public String getAccountNormalRateMultiplier() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("normalRateMultiplier");
	}

	public String getAccountPaymentDeductionType() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("paymentDeductionType");
	}

	/**
	 * The rate is raw text as well, so callers doing arithmetic must convert it themselves.
	 */
	public String getAccountRate() {
		Account o = getAccount();
		return o == null ? null : o.getChildValue("accountRate");
	}

	/**
	 * Provision fields follow the same first-line chain as the account fields, so a provision set
	 * only on a later line is not seen here.
	 */
	public String getProvisionIdentifier() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionIdentifier();
	}

	public String getProvisionName() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionName();
	}

	public String getProvisionClassificationReference() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionClassificationReference();
	}

	public String getProvisionGrossBASClassification() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionGrossBASClassification();
	}

	public String getProvisionGrossPSClassification() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionGrossPSClassification();
	}

	public String getProvisionIncomeType() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionIncomeType();
	}

	public String getProvisionLeaveCategory() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionLeaveCategory();
	}

	public String getProvisionTaxPSClassification() {
		Provision o = getProvision();
		return o == null ? null : o.getProvisionTaxPSClassification();
	}

	/**
	 * Like the raw account fields, these read the provision's child element by name and return the
	 * stored text unchanged.
	 */
	public String getProvisionActive() {
		Provision o = getProvision();
		return o == null ? null : o.getChildValue("provisionActive");
	}

	public String getProvisionCountryCode() {
		Provision o = getProvision();
		return o == null ? null : o.getChildValue("provisionCountryCode");
	}

	public String getProvisionDescription() {
		Provision o = getProvision();
		return o == null ? null : o.getChildValue("provisionDescription");
	}

	public String getProvisionPSType() {
		Provision o = getProvision();
		return o == null ? null : o.getChildValue("provisionPSType");
	}

	public String getProvisionPercentage() {
		Provision o = getProvision();
		return o == null ? null : o.getChildValue("provisionPercentage");
	}

	public String getProvisionSTPAdditionalInfo() {
		Provision o = getProvision();
		return o == null ? null : o.getChildValue("provisionSTPAdditionalInfo");
	}

	/**
	 * Batch fields come from the transaction's own batch child, not from a line, so every line of
	 * the transaction shares them.
	 */
	public String getBatchComment() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchComment();
	}

	public String getBatchIdentifier() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchIdentifier();
	}

	/**
	 * The payment and period dates come back here as stored text; the AsDate forms below give
	 * LocalDate values.
	 */
	public String getBatchPaymentDate() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchPaymentDate();
	}

	public String getBatchPeriodEnd() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchPeriodEnd();
	}

	public String getBatchPeriodStart() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchPeriodStart();
	}

	public String getBatchStatus() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchStatus();
	}

	public String getBatchType() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchType();
	}

	/**
	 * The date forms are converted by Batch itself; this method only adds the missing-batch case.
	 */
	public LocalDate getBatchPaymentDateAsDate() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchPaymentDateAsDate();
	}

	public LocalDate getBatchPeriodEndAsDate() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchPeriodEndAsDate();
	}

	public LocalDate getBatchPeriodStartAsDate() {
		Batch o = getBatch();
		return o == null ? null : o.getBatchPeriodStartAsDate();
	}

	/**
	 * Counterparty fields are read from the transaction-level counterparty child, not from a line.
	 */
	public String getCounterpartyABN() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getCounterpartyABN();
	}

	public String getCounterpartyEmailAddress() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getCounterpartyEmailAddress();
	}

	public String getCounterpartyLegalName() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getCounterpartyLegalName();
	}

	public String getCounterpartyTradingName() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getCounterpartyTradingName();
	}

	public String getCounterpartyFullPaymentInstructions() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getCounterpartyFullPaymentInstructions();
	}

	public CounterpartyPayrollDetails getCounterpartyPayrollDetails() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getCounterpartyPayrollDetails();
	}

	/**
	 * The choice of name is left to Counterparty. getCounterpartyAnyNameOrId below adds the
	 * identifier as a last resort.
	 */
	public String getAnyCounterpartyName() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getAnyCounterpartyName();
	}

	/**
	 * Only the document that Counterparty reports as its latest TFND0004 document is returned.
	 */
	public SBRDocumentTFND0004 getLatestSBRDocumentTFND0004() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getLatestSBRDocumentTFND0004();
	}

	public SuperProductDetails getSuperProductDetails() {
		Counterparty o = getCounterparty();
		return o == null ? null : o.getSuperProductDetails();
	}

	/**
	 * Super product fields pass two null checks: one for the counterparty and one for its super
	 * product details, and either may be missing.
	 */
	public String getCounterpartySuperProductUSI() {
		SuperProductDetails o = getSuperProductDetails();
		return o == null ? null : o.getSuperProductUSI();
	}

	public String getCounterpartySuperProductESA() {
		SuperProductDetails o = getSuperProductDetails();
		return o == null ? null : o.getSuperProductESA();
	}

	public String getCounterpartySuperProductEmployerIdentifier() {
		SuperProductDetails o = getSuperProductDetails();
		return o == null ? null : o.getSuperProductEmployerIdentifier();
	}

	public String getDivisionIdentifier() {
		Division o = getDivision();
		return o == null ? null : o.getDivisionIdentifier();
	}

	public String getDivisionName() {
		Division o = getDivision();
		return o == null ? null : o.getDivisionName();
	}

	/**
	 * Job and home office come from the first line, like the account.
	 */
	public String getJobIdentifier() {
		Job o = getJob();
		return o == null ? null : o.getJobIdentifier();
	}

	public String getJobName() {
		Job o = getJob();
		return o == null ? null : o.getJobName();
	}

	public String getHomeOfficeIdentifier() {
		HomeOffice o = getHomeOffice();
		return o == null ? null : o.getHomeOfficeIdentifier();
	}

	public String getHomeOfficeStartDate() {
		HomeOffice o = getHomeOffice();
		return o == null ? null : o.getChildValue("homeOfficeStartDate");
	}

	public String getHomeOfficeEndDate() {
		HomeOffice o = getHomeOffice();
		return o == null ? null : o.getChildValue("homeOfficeEndDate");
	}

	public Double getHomeOfficeApportionmentRate() {
		HomeOffice o = getHomeOffice();
		return o == null ? null : ZalrotroTrnXBRL.toDouble(o.getChildValue("homeOfficeApportionmentRate"));
	}

	/**
	 * Both address forms are built by HomeOffice itself; this method only guards against a missing
	 * home office.
	 */
	public String getHomeOfficeFullAddress() {
		HomeOffice o = getHomeOffice();
		return o == null ? null : o.getFullAddress();
	}

	public String getHomeOfficeFullAddressOneLine() {
		HomeOffice o = getHomeOffice();
		return o == null ? null : o.getFullAddressOneLine();
	}

	/**
	 * The identifier of the transaction's leave type, else of its counterparty's leave
	 * entitlement.
	 */
	public String getLeaveIdentifier() {
		// The leave type wins as soon as the element exists, even if its identifier is null. The
		// counterparty's entitlement is consulted only when there is no leave type at all.
		LeaveType o = getLeaveType();
		if(o != null)
			return o.getLeaveIdentifier();
		LeaveEntitlement le = getLeaveEntitlement();
		return le == null ? null : le.getLeaveIdentifier();
	}

	/**
	 * The other leave getters have no such fallback and read only the transaction's leave type.
	 */
	public String getLeaveName() {
		LeaveType o = getLeaveType();
		return o == null ? null : o.getLeaveName();
	}

	public String getLeaveCategory() {
		LeaveType o = getLeaveType();
		return o == null ? null : o.getLeaveCategory();
	}

	public String getLeaveAccrualRate() {
		LeaveType o = getLeaveType();
		return o == null ? null : o.getLeaveAccrualRate();
	}

	public String getLeaveAccrualScale() {
		LeaveType o = getLeaveType();
		return o == null ? null : o.getLeaveAccrualScale();
	}

	/**
	 * Super contribution fields come from the super contribution record on the first line.
	 */
	public String getSuperContributionDateTime() {
		SuperContribution o = getSuperContribution();
		return o == null ? null : o.getSuperContributionDateTime();
	}

	public String getSuperContributionEndDate() {
		SuperContribution o = getSuperContribution();
		return o == null ? null : o.getSuperContributionEndDate();
	}

	public String getSuperContributionStatus() {
		SuperContribution o = getSuperContribution();
		return o == null ? null : o.getSuperContributionStatus();
	}

	/**
	 * Read by child element name as stored text, unlike the neighbouring fields, which have typed
	 * getters on SuperContribution.
	 */
	public String getSuperContributionStartDate() {
		SuperContribution o = getSuperContribution();
		return o == null ? null : o.getChildValue("superContributionStartDate");
	}

	public String getCounterpartySuperContributionIdentifier() {
		CounterpartySuperContribution o = getCounterpartySuperContribution();
		return o == null ? null : o.getCounterpartySuperContributionIdentifier();
	}

	/**
	 * The error message is also read as raw child text, by the name errorMessage.
	 */
	public String getCounterpartySuperContributionErrorMessage() {
		CounterpartySuperContribution o = getCounterpartySuperContribution();
		return o == null ? null : o.getChildValue("errorMessage");
	}

	public String getCounterpartySuperContributionMemberIdentifier() {
		// Reaches the member details through the first line's counterparty super contribution,
		// using the private helper further down.
		SuperContributionMemberDetails o = getCounterpartySuperContributionMemberDetails();
		return o == null ? null : o.getSuperContributionMemberIdentifier();
	}

	/**
	 * The pay period dates come from the member contribution of the counterparty super
	 * contribution, not from the super contribution record, and are converted with toDate.
	 */
	public LocalDate getSuperContributionPayPeriodStartDateAsDate() {
		SuperContributionMemberContribution o = getCounterpartySuperContributionMemberContribution();
		return o == null ? null : ZalrotroTrnXBRL.toDate(o.getPayPeriodStartDate());
	}

	public LocalDate getSuperContributionPayPeriodEndDateAsDate() {
		SuperContributionMemberContribution o = getCounterpartySuperContributionMemberContribution();
		return o == null ? null : ZalrotroTrnXBRL.toDate(o.getPayPeriodEndDate());
	}

	/**
	 * Built on the string getter, so with no super contribution toDate is handed null.
	 */
	public LocalDate getSuperContributionStartDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getSuperContributionStartDate());
	}

	public LocalDate getSuperContributionEndDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getSuperContributionEndDate());
	}

	/**
	 * TPAR fields come from the TPAR record on the first line.
	 */
	public String getTPARDateTime() {
		TPAR o = getTPAR();
		return o == null ? null : o.getTPARDateTime();
	}

	public String getTPAREndDate() {
		TPAR o = getTPAR();
		return o == null ? null : o.getTPAREndDate();
	}

	/**
	 * The number of the TPAR, or for a payee line of a TPAR (counterparty TPAR) the number of the
	 * TPAR it belongs to.
	 */
	public String getTPARNumber() {
		// The TPAR record wins whenever it exists, even with an empty number. Only a line without
		// a TPAR falls back to the tparNumber child of the counterparty TPAR.
		TPAR o = getTPAR();
		if(o != null)
			return o.getTPARNumber();
		CounterpartyTPAR c = getCounterpartyTPAR();
		return c == null ? null : c.getChildValue("tparNumber");
	}

	public String getTPARStatus() {
		TPAR o = getTPAR();
		return o == null ? null : o.getTPARStatus();
	}

	public String getTPARStartDate() {
		TPAR o = getTPAR();
		return o == null ? null : o.getChildValue("tparStartDate");
	}

	/**
	 * These date conversions are done by TPAR, while getTPARStartDate above returns the raw child
	 * text.
	 */
	public LocalDate getTPARStartDateAsDate() {
		TPAR o = getTPAR();
		return o == null ? null : o.getTPARStartDateAsDate();
	}

	public LocalDate getTPAREndDateAsDate() {
		TPAR o = getTPAR();
		return o == null ? null : o.getTPAREndDateAsDate();
	}

	public String getTPARReportTargetFinancialYear() {
		TPAR o = getTPAR();
		return o == null ? null : o.getReportTargetFinancialYear();
	}

	/**
	 * Counterparty TPAR fields are read from the first transaction line, like the TPAR itself.
	 */
	public String getCounterpartyTPARNumber() {
		CounterpartyTPAR o = getCounterpartyTPAR();
		return o == null ? null : o.getCounterpartyTPARNumber();
	}

	public String getTPARPayeeIdentifiersAustralianBusinessNumberIdentifier() {
		CounterpartyTPAR o = getCounterpartyTPAR();
		return o == null ? null : o.getPayeeIdentifiersAustralianBusinessNumberIdentifier();
	}

	public String getTPARPayeeLegalOrganisationName() {
		CounterpartyTPAR o = getCounterpartyTPAR();
		return o == null ? null : o.getPayeeLegalOrganisationName();
	}

	public String getTPARPayeeReportAmendmentIndicator() {
		CounterpartyTPAR o = getCounterpartyTPAR();
		return o == null ? null : o.getPayeeReportAmendmentIndicator();
	}

	public Double getTPARPayeeGoodsAndServicesTaxLiabilityAmountAsDouble() {
		CounterpartyTPAR o = getCounterpartyTPAR();
		return o == null ? null : ZalrotroTrnXBRL.toDouble(o.getPayeeGoodsAndServicesTaxLiabilityAmount());
	}

	public Double getTPARPayeeIncomeBusinessPaymentGrossAmountAsDouble() {
		CounterpartyTPAR o = getCounterpartyTPAR();
		return o == null ? null : ZalrotroTrnXBRL.toDouble(o.getPayeeIncomeBusinessPaymentGrossAmount());
	}

	public Double getTPARPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmountAsDouble() {
		CounterpartyTPAR o = getCounterpartyTPAR();
		return o == null ? null : ZalrotroTrnXBRL.toDouble(o.getPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount());
	}

	public String getCounterpartyIdentifier() {
		Counterparty c = getCounterparty();
		return c == null ? null : c.getCounterpartyIdentifier();
	}

	public void setCounterpartyIdentifier(String counterpartyIdentifier) throws Exception {
		// Goes through getOrAdd rather than getCounterparty, so unlike the getters it does not
		// stop at a missing counterparty.
		Counterparty c = getOrAdd("counterparty");
		c.setCounterpartyIdentifier(counterpartyIdentifier);
	}

	/**
	 * Drops the transaction's counterparty.
	 */
	public void removeCounterparty() {
		// Does nothing when there is no counterparty. Only the counterparty that getCounterparty
		// returns is handed to remove.
		Counterparty c = getCounterparty();
		if(c != null)
			remove("counterparty", c);
	}

	public String getCounterpartyAnyNameOrId() {
		Counterparty c = getCounterparty();
		if(c == null)
			return null;
		// Falls back to the identifier only when the name is null; an empty name is returned as it
		// is. This differs from the phone lookup below, which also skips an empty telephone.
		String n = c.getAnyCounterpartyName();
		return n != null ? n : c.getCounterpartyIdentifier();
	}

	/**
	 * The telephone, else the mobile number of the counterparty.
	 */
	public String getCounterpartyAnyPhone() {
		Counterparty c = getCounterparty();
		if(c == null)
			return null;
		String p = c.getCounterpartyTelephone();
		// For example, telephone "" with mobile "0400" gives "0400". A null telephone also gives
		// the mobile, which may itself be null.
		return (p != null && !p.isEmpty()) ? p : c.getCounterpartyMobile();
	}

	public String getCounterpartyFullAddress() {
		Counterparty c = getCounterparty();
		if(c == null)
			return null;
		// No counterparty gives null, but a counterparty without an address gives an empty string,
		// so callers see two different empty results.
		Address a = c.getCounterpartyAddress();
		if(a == null)
			return "";
		return ZalrotroTrnXBRL.join("\n", a.getAddressLine1(), a.getAddressLine2(),
				ZalrotroTrnXBRL.join(" ", a.getAddressLocality(), a.getAddressState(), a.getAddressPostcode()),
				a.getAddressCountry());
	}

	/**
	 * True only when a counterparty exists and it reports payroll details.
	 */
	public boolean getHasCounterpartyPayrollDetails() {
		return getCounterpartyPayrollDetails() != null;
	}

	/**
	 * The three delete methods do nothing without a counterparty and leave the removal itself to
	 * Counterparty.
	 */
	public void deleteCounterpartyPayrollDetails() {
		Counterparty c = getCounterparty();
		if(c != null)
			c.deletePayrollDetails();
	}

	public void deleteCounterpartySuperDetails() {
		Counterparty c = getCounterparty();
		if(c != null)
			c.deleteSuperDetails();
	}

	public void deleteCounterpartySuperProductDetails() {
		Counterparty c = getCounterparty();
		if(c != null)
			c.deleteSuperProductDetails();
	}

	/**
	 * The leave entitlement of the transaction's counterparty (the first one it holds).
	 */
	public LeaveEntitlement getLeaveEntitlement() {
		Counterparty c = getCounterparty();
		if(c == null)
			return null;
		// Only the first entitlement in the counterparty's list is used; an empty list gives null.
		ArrayList<LeaveEntitlement> les = c.getLeaveEntitlementList();
		return les.isEmpty() ? null : les.get(0);
	}

	/**
	 * Both private helpers start from the first line's counterparty super contribution and return
	 * null when it is missing.
	 */
	private SuperContributionMemberDetails getCounterpartySuperContributionMemberDetails() {
		CounterpartySuperContribution csc = getCounterpartySuperContribution();
		return csc == null ? null : csc.getSuperContributionMemberDetails();
	}

	private SuperContributionMemberContribution getCounterpartySuperContributionMemberContribution() {
		CounterpartySuperContribution csc = getCounterpartySuperContribution();
		return csc == null ? null : csc.getSuperContributionMemberContribution();
	}

	/**
	 * Given and family name of the member the counterparty super contribution is for.
	 */
	public String getCounterpartySuperContributionMemberName() {
		// A missing level, either the member details or the name details, gives null. With both
		// present, the given and family names are joined by a space.
		SuperContributionMemberDetails md = getCounterpartySuperContributionMemberDetails();
		if(md == null)
			return null;
		TFND0004PersonNameDetailsCurrent n = md.getSuperContributionMemberNameDetails();
		if(n == null)
			return null;
		return ZalrotroTrnXBRL.join(" ", n.getGivenNameT(), n.getFamilyNameT());
	}

	/**
	 * The identifier of the super contribution: the transaction's own super contribution, else
	 * the one its counterparty super contribution belongs to.
	 */
	public String getSuperContributionIdentifier() {
		// Uses the same precedence as getLeaveIdentifier. An existing super contribution answers
		// even with a null identifier, and the counterparty super contribution is used only when
		// there is none.
		SuperContribution sc = getSuperContribution();
		if(sc != null)
			return sc.getSuperContributionIdentifier();
		CounterpartySuperContribution csc = getCounterpartySuperContribution();
		return csc == null ? null : csc.getSuperContributionIdentifier();
	}

	/**
	 * The identifier of the super fund payee: the transaction's own payee, else the payee of its
	 * counterparty super contribution.
	 */
	public String getSuperContributionPayeeIdentifier() {
		SuperContributionPayee scp = getSuperContributionPayee();
		if(scp != null)
			return scp.getSuperContributionPayeeIdentifier();
		CounterpartySuperContribution csc = getCounterpartySuperContribution();
		return csc == null ? null : csc.getSuperContributionPayeeIdentifier();
	}

	/**
	 * The batch and division setters use getOrAdd rather than the getFirst lookups the getters
	 * rely on, which return null for a missing child.
	 */
	public void setBatchIdentifier(String batchIdentifier) throws Exception {
		Batch b = getOrAdd("batch");
		b.setBatchIdentifier(batchIdentifier);
	}

	public void setBatchStatus(String batchStatus) throws Exception {
		Batch b = getOrAdd("batch");
		b.setBatchStatus(batchStatus);
	}

	public void setDivisionIdentifier(String divisionIdentifier) throws Exception {
		Division d = getOrAdd("division");
		d.setDivisionIdentifier(divisionIdentifier);
	}

	public ArrayList<TransactionBankAccount> getTransactionBankAccountList() {
		return getArrayList("transactionBankAccount");
	}

	/**
	 * Gives null for a null number, an unknown number or a transaction without lines, all through
	 * the -1 index.
	 */
	public TransactionLine getTransactionLineByLineNumber(String lineNumber) {
		int i = getTransactionLineIndexByLineNumber(lineNumber);
		return i < 0 ? null : getTransactionLine(i);
	}

	/**
	 * The index of the line with the line number, -1 when there is none.
	 */
	public int getTransactionLineIndexByLineNumber(String lineNumber) {
		if(lineNumber == null)
			return -1;
		// Compares whole strings, so "1" and "01" differ, and if two lines share a number the
		// first in document order is returned. The line count is read again on every pass of the
		// loop.
		for(int i = 0; i < getTransactionLineCount(); i++) {
			if(lineNumber.equals(getTransactionLine(i).getLineNumber()))
				return i;
		}
		return -1;
	}

	/**
	 * Numbers the lines without a line number, after the highest number in use.
	 */
	public void assignNumbersToTransactionLines() throws Exception {
		// Two passes are needed because the highest existing number must be known before any new
		// one is handed out; otherwise a new number could repeat one found on a later line.
		// Numbers that toInteger gives null for do not raise max. For example, lines numbered "2",
		// none, "5", "" end up as 2, 6, 5, 7.
		int max = 0;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine")) {
			Integer n = ZalrotroTrnXBRL.toInteger(tl.getLineNumber());
			if(n != null && n > max)
				max = n;
		}
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine")) {
			String ln = tl.getLineNumber();
			if(ln == null || ln.isEmpty())
				tl.setChildValue("lineNumber", Integer.toString(++max));
		}
	}

	/**
	 * The index must be one that get accepts for transactionLine. The pair refers to this
	 * transaction and that line, not to copies.
	 */
	public TransactionTransactionLine buildTransactionTranscationLine(int index) {
		return new TransactionTransactionLine(this, getTransactionLine(index));
	}

	/**
	 * One transaction-and-line pair for each line.
	 */
	public ArrayList<TransactionTransactionLine> getTransactionTransactionLineLineArrayList() {
		// Each pair shares this transaction, so a change made through one pair's transaction
		// setters is seen by every pair in the list.
		ArrayList<TransactionTransactionLine> result = new ArrayList<TransactionTransactionLine>();
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine"))
			result.add(new TransactionTransactionLine(this, tl));
		return result;
	}

	/**
	 * The line whose import data has the identifier, null when there is none.
	 */
	public TransactionLine getImportDataTransactionLine(String importDataIdentifier) {
		// Returns the first line whose import data identifier matches exactly. A null identifier
		// is refused up front, so equals is never called on null.
		if(importDataIdentifier == null)
			return null;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine")) {
			if(importDataIdentifier.equals(tl.getImportDataIdentifier()))
				return tl;
		}
		return null;
	}

	/**
	 * Skips lines without import data, so the first import data can come from any line, not
	 * necessarily the first one.
	 */
	private ImportData getFirstImportData() {
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine")) {
			if(tl.getImportData() != null)
				return tl.getImportData();
		}
		return null;
	}

	/**
	 * The getters below read fields of that first import data only; import data on later lines is
	 * not consulted.
	 */
	public String getFirstImportDataComment() {
		ImportData id = getFirstImportData();
		return id == null ? null : id.getImportDataComment();
	}

	public String getFirstImportDataCounterparty() {
		ImportData id = getFirstImportData();
		return id == null ? null : id.getImportDataCounterparty();
	}

	public String getFirstImportDataDivision() {
		ImportData id = getFirstImportData();
		return id == null ? null : id.getImportDataDivision();
	}

	public String getFirstImportDataTransactionType() {
		ImportData id = getFirstImportData();
		return id == null ? null : id.getImportDataTransactionType();
	}

	public LocalDate getFirstImportDataDateAsDate() {
		ImportData id = getFirstImportData();
		return id == null ? null : ZalrotroTrnXBRL.toDate(id.getImportDataDate());
	}

	/**
	 * The sum of the import amounts of the lines, null when no line carries one.
	 */
	public Double getTotalImportDataAmount() {
		// The running total starts as null and is passed to add with each amount. Only lines that
		// carry import data contribute.
		Double total = null;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine")) {
			ImportData id = tl.getImportData();
			if(id != null)
				total = ZalrotroTrnXBRL.add(total, id.getImportDataAmountAsDouble());
		}
		return total;
	}

	/**
	 * The sum of the line amounts, null when no line has one.
	 */
	public Double getTotalAmount() {
		// Follows the same pattern over every line's amount. getTotalProvisionAmount and
		// getTotalQuantity below repeat it for provision amount and quantity.
		Double total = null;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine"))
			total = ZalrotroTrnXBRL.add(total, tl.getAmountAsDouble());
		return total;
	}

	public Double getTotalProvisionAmount() {
		Double total = null;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine"))
			total = ZalrotroTrnXBRL.add(total, tl.getProvisionAmountAsDouble());
		return total;
	}

	public Double getTotalQuantity() {
		Double total = null;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine"))
			total = ZalrotroTrnXBRL.add(total, tl.getQuantityAsDouble());
		return total;
	}

	/**
	 * The balancing (bank) side of the lines: the negated sum of their debit amounts.
	 */
	public Double getCreditTotalAmount() {
		Double total = null;
		// The transaction type is read once and handed to each line, which uses it to work out its
		// debit amount. The null check before negating keeps a transaction with no amounts at
		// null. For example, debit amounts 100 and 50 give a total of 150, which is returned as
		// -150.
		String tt = getTransactionType();
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine"))
			total = ZalrotroTrnXBRL.add(total, tl.getDebitAmount(tt));
		return total == null ? null : -total;
	}

	/**
	 * The positive line amounts of a journal added up.
	 */
	public Double getTotalDebits() {
		return sumSigned(false, 1);
	}

	/**
	 * The negative line amounts of a journal added up, as a positive number.
	 */
	public Double getTotalCredits() {
		return sumSigned(false, -1);
	}

	/**
	 * The provision versions apply the same debit and credit split to the provision amounts
	 * instead of the line amounts.
	 */
	public Double getTotalProvisionDebits() {
		return sumSigned(true, 1);
	}

	public Double getTotalProvisionCredits() {
		return sumSigned(true, -1);
	}

	/**
	 * Unlike the totals above, the result starts at 0.0, so a transaction without lines gives 0.0
	 * rather than null. Multiplying by sign keeps only amounts on the chosen side and turns
	 * credits positive. For example, amounts 100, -40, -60 and 0 give debits of 100 and credits of
	 * 100, and the zero counts on neither side.
	 */
	private Double sumSigned(boolean provision, int sign) {
		double total = 0.0;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine")) {
			Double a = provision ? tl.getProvisionAmountAsDouble() : tl.getAmountAsDouble();
			if(a != null && a * sign > 0)
				total += a * sign;
		}
		return total;
	}

	/**
	 * The account identifier all lines share, null when no line has an account; throws when
	 * the lines name different accounts.
	 */
	public String getUniqueAccountIdentifierException() throws Exception {
		return unique(false, true);
	}

	/**
	 * The account identifier all lines share, null when they have none or differ.
	 */
	public String getUniqueAccountIdentifier() {
		// With raise false, unique returns null on a mismatch instead of throwing. The catch also
		// turns anything else raised inside unique into null.
		try {
			return unique(false, false);
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * These are the provision versions of the two account checks, with the same null and exception
	 * rules.
	 */
	public String getUniqueProvisionIdentifierException() throws Exception {
		return unique(true, true);
	}

	public String getUniqueProvisionIdentifier() {
		try {
			return unique(true, false);
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Lines with a null or empty identifier are skipped rather than counted as a difference. For
	 * example, "A1", "", "A1" gives "A1", while "A1", "B2" throws when raise is true and gives
	 * null otherwise.
	 */
	private String unique(boolean provision, boolean raise) throws Exception {
		String result = null;
		for(TransactionLine tl : this.<TransactionLine>getArrayList("transactionLine")) {
			String id = provision ? tl.getProvisionIdentifier() : tl.getAccountIdentifier();
			if(id == null || id.isEmpty())
				continue;
			if(result == null)
				result = id;
			else if(!result.equals(id)) {
				if(raise)
					throw new Exception("Error, multiple " + (provision ? "provisions" : "accounts"));
				return null;
			}
		}
		return result;
	}

	/**
	 * A copy of this transaction, made through a fresh document.
	 */
	public Transaction loadDocumentToNewTransaction() throws Exception {
		// The copy is made by building a document from this transaction with buildDocument and
		// loading its document element into a Transaction created with the default constructor.
		Document d = buildDocument();
		Transaction t = new Transaction();
		t.loadDocumentElement(d, d.getDocumentElement());
		return t;
	}

	/**
	 * Hands the payee and the given fact names to sumLeaves. Without a pay event payee, null is
	 * returned and sumLeaves is not called.
	 */
	private Double sumPayee(String... names) {
		PEE0003Payee p = getTransactionPayEventEmp();
		return p == null ? null : ZalrotroTrnXBRL.sumLeaves(p, names);
	}

	/**
	 * Gross pay is the sum that sumLeaves gives for the GrossA name.
	 */
	public Double getPEETotalGrossAmount() {
		return sumPayee("GrossA");
	}

	/**
	 * Tax is taken from the payee's own total rather than summed by name.
	 */
	public Double getPEETotalTaxAmount() {
		PEE0003Payee p = getTransactionPayEventEmp();
		return p == null ? null : p.getTotalTaxAmount();
	}

	public Double getPEETotalAllowanceAmount() {
		// Both allowance names are passed in one call, so their amounts end up in a single total;
		// the fringe benefit getter below does the same with three names.
		return sumPayee("IndividualNonBusinessEmploymentAllowancesA", "EmploymentAllowancesA");
	}

	public Double getPEEFringeBenefitsReportableAmount() {
		return sumPayee("TaxableIncomeFringeBenefitsReportableA", "ExemptIncomeFringeBenefitsReportableA", "FringeBenefitsReportableAmount");
	}

	/**
	 * The reportable super amount adds two sources: the payee facts named EmployerReportableA and
	 * the contributions of type R. The SG amount pairs EmployerContributionsSGA with type L in the
	 * same way.
	 */
	public Double getPEESuperReportableAmount() {
		return addPEE0004Super(sumPayee("EmployerReportableA"), "R");
	}

	public Double getPEESuperSGA() {
		return addPEE0004Super(sumPayee("EmployerContributionsSGA"), "L");
	}

	/**
	 * total plus the year-to-date amounts of the phase 2 super contributions of the entitlement
	 * type (L the super guarantee liability, R reportable employer contributions).
	 */
	private Double addPEE0004Super(Double total, String entitlementType) {
		// Without a payee or a payroll period, total is returned unchanged. For example, a total
		// of 500 with contributions L 200, R 50 and L 30, asked for L, gives 730.
		PEE0003Payee p = getTransactionPayEventEmp();
		PEE0004PayrollPeriod pp = p == null ? null : p.getPEE0004PayrollPeriod();
		if(pp == null)
			return total;
		for(int i = 0; i < pp.getPEE0004SuperannuationContributionCount(); i++) {
			PEE0004SuperannuationContribution sc = pp.getPEE0004SuperannuationContribution(i);
			// Calling equals on entitlementType means a contribution with a null type code is
			// simply skipped, and matching is by exact text.
			if(entitlementType.equals(sc.getEntitlementTypeCValue()))
				total = ZalrotroTrnXBRL.add(total, ZalrotroTrnXBRL.toDouble(sc.getEmployerContributionsYearToDateAValue()));
		}
		return total;
	}

	public Double getPEESalarySacrificeAmount() {
		PEE0003Payee p = getTransactionPayEventEmp();
		if(p == null)
			return null;
		Double total = null;
		// Each SalarySacrifice element found under the payee contributes the sum of its PaymentA
		// leaves. When none is found the loop never runs, so the result stays null rather than
		// zero.
		for(ZalrotroElement ss : ZalrotroTrnXBRL.findAll(p, "SalarySacrifice"))
			total = ZalrotroTrnXBRL.add(total, ZalrotroTrnXBRL.sumLeaves(ss, "PaymentA"));
		return total;
	}

	/**
	 * The payee's part of the pay event (PAYEVNTEMP), version 2018.
	 */
	public Document buildPEE0003EmpDocument() throws Exception {
		return buildPayEventEmpDocument("http://www.sbr.gov.au/ato/payevntemp/2018");
	}

	/**
	 * The payee's part of the pay event (PAYEVNTEMP), version 2020.
	 */
	public Document buildPEE0004EmpDocument() throws Exception {
		return buildPayEventEmpDocument("http://www.sbr.gov.au/ato/payevntemp/2020");
	}

	/**
	 * Throws rather than returning null when there is no pay event payee, naming the transaction
	 * number in the message.
	 */
	private Document buildPayEventEmpDocument(String tns) throws Exception {
		PEE0003Payee p = getTransactionPayEventEmp();
		if(p == null)
			throw new Exception("Error, transaction " + getTransactionNumber() + " has no pay event payee");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness matters because every element here is created with createElementNS
		// under the namespace the caller passes in.
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		Element root = d.createElementNS(tns, "tns:PAYEVNTEMP");
		// The tns prefix is declared on the root through the xmlns namespace, so the prefixed
		// names stay bound when the document is written out.
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:tns", tns);
		d.appendChild(root);
		Element payee = d.createElementNS(tns, "tns:Payee");
		root.appendChild(payee);
		// The payee writes its own facts under the Payee element, giving a PAYEVNTEMP root, then
		// Payee, then the facts.
		p.appendSBRFacts(d, payee);
		return d;
	}

	public TransactionLine addBlankTransactionLine() throws Exception {
		return add("transactionLine");
	}

	public void assignUUIDToTransactionNumber() throws Exception {
		// Replaces any number already set, unlike the identifier assignment in the tax service
		// request, which keeps an existing value.
		setChildValue("transactionNumber", UUID.randomUUID().toString());
	}

	public Batch getBatch() {
		return getFirst("batch");
	}

	public Counterparty getCounterparty() {
		return getFirst("counterparty");
	}

	public Division getDivision() {
		return getFirst("division");
	}

	public String getDocumentNumber() {
		return getChildValue("documentNumber");
	}

	public LeaveType getLeaveType() {
		return getFirst("leaveType");
	}

	public String getPayrollEventFinalI() {
		return getChildValue("payrollEventFinalI");
	}

	public String getTransactionComment() {
		return getChildValue("transactionComment");
	}

	public String getTransactionDate() {
		return getChildValue("transactionDate");
	}

	/**
	 * Converts the raw transactionDate text with toDate on every call. The reconciliation amount
	 * and max date below work the same way.
	 */
	public LocalDate getTransactionDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("transactionDate"));
	}

	public TransactionLine getTransactionLine(int i) {
		return get("transactionLine", i);
	}

	public int getTransactionLineCount() {
		return count("transactionLine");
	}

	public String getTransactionNumber() {
		return getChildValue("transactionNumber");
	}

	/**
	 * The payee is typed as PEE0003Payee, and both document builders as well as the payee sums
	 * read it through this getter.
	 */
	public PEE0003Payee getTransactionPayEventEmp() {
		return getFirst("transactionPayEventEmp");
	}

	public TransactionPaySlipDetail getTransactionPaySlipDetail() {
		return getFirst("transactionPaySlipDetail");
	}

	public TransactionProvisionDetails getTransactionProvisionDetails() {
		return getFirst("transactionProvisionDetails");
	}

	public String getTransactionReconciliationAmount() {
		return getChildValue("transactionReconciliationAmount");
	}

	public Double getTransactionReconciliationAmountAsDouble() {
		return ZalrotroTrnXBRL.toDouble(getChildValue("transactionReconciliationAmount"));
	}

	public LocalDate getTransactionReconciliationMaxDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("transactionReconciliationMaxDate"));
	}

	public String getTransactionReconciliationNumber() {
		return getChildValue("transactionReconciliationNumber");
	}

	public String getTransactionStatus() {
		return getChildValue("transactionStatus");
	}

	public String getTransactionType() {
		return getChildValue("transactionType");
	}

	public void setDocumentID(String value) throws Exception {
		setChildValue("documentID", value);
	}

	public void setTransactionComment(String value) throws Exception {
		setChildValue("transactionComment", value);
	}

	public void setTransactionDate(String value) throws Exception {
		setChildValue("transactionDate", value);
	}

	public void setTransactionNumber(String value) throws Exception {
		setChildValue("transactionNumber", value);
	}

	public void setTransactionReconciliationNumber(String value) throws Exception {
		setChildValue("transactionReconciliationNumber", value);
	}

	public void setTransactionStatus(String value) throws Exception {
		setChildValue("transactionStatus", value);
	}

	public void setTransactionType(String value) throws Exception {
		setChildValue("transactionType", value);
	}

	/**
	 * A transaction line together with the transaction that holds it, as the line lists show
	 * them.
	 */
	public static class TransactionTransactionLine {
		/**
		 * Both fields hold the live elements, not copies, so every getter reflects the current
		 * state and every setter writes straight into the transaction or the line.
		 */
		private final Transaction transaction;
		private final TransactionLine transactionLine;

		public TransactionTransactionLine(Transaction transaction, TransactionLine transactionLine) {
			this.transaction = transaction;
			this.transactionLine = transactionLine;
		}

		public Transaction getTransaction() {
			return transaction;
		}

		public TransactionLine getTransactionLine() {
			return transactionLine;
		}

		/**
		 * Transaction-level getters on the pair all read the shared transaction, so every pair
		 * from the same transaction returns the same values.
		 */
		public String getTransactionNumber() {
			return transaction.getTransactionNumber();
		}

		public String getTransactionType() {
			return transaction.getTransactionType();
		}

		/**
		 * Changes the type of the whole transaction, so all of its lines and their debit amounts
		 * are affected, not just this pair's line.
		 */
		public void setTransactionType(String transactionType) throws Exception {
			transaction.setTransactionType(transactionType);
		}

		public String getTransactionStatus() {
			return transaction.getTransactionStatus();
		}

		public String getTransactionDate() {
			return transaction.getTransactionDate();
		}

		public LocalDate getTransactionDateAsDate() {
			return transaction.getTransactionDateAsDate();
		}

		public String getTransactionComment() {
			return transaction.getTransactionComment();
		}

		/**
		 * The transaction comment followed by the line comment, each when present.
		 */
		public String getTransactionCommentLineComment() {
			// For example, transaction comment "Rent" with line comment "June" gives "Rent -
			// June".
			return ZalrotroTrnXBRL.join(" - ", transaction.getTransactionComment(), transactionLine.getLineCommentString());
		}

		public String getCounterpartyIdentifier() {
			return transaction.getCounterpartyIdentifier();
		}

		public void setCounterpartyIdentifier(String counterpartyIdentifier) throws Exception {
			transaction.setCounterpartyIdentifier(counterpartyIdentifier);
		}

		public TransactionPaySlipDetail getTransactionPaySlipDetail() {
			return transaction.getTransactionPaySlipDetail();
		}

		/**
		 * Line-level getters and setters act on this pair's line only.
		 */
		public String getLineNumber() {
			return transactionLine.getLineNumber();
		}

		public String getAccountIdentifier() {
			return transactionLine.getAccountIdentifier();
		}

		public void setAccountIdentifier(String accountIdentifier) throws Exception {
			transactionLine.setAccountIdentifier(accountIdentifier);
		}

		/**
		 * Removes the line's account by handing it to remove on the line, and leaves a line
		 * without an account alone. removeProvision below does the same for the provision.
		 */
		public void removeAccount() {
			Account a = transactionLine.getAccount();
			if(a != null)
				transactionLine.remove("account", a);
		}

		public String getProvisionIdentifier() {
			return transactionLine.getProvisionIdentifier();
		}

		public void setProvisionIdentifier(String provisionIdentifier) throws Exception {
			transactionLine.setProvisionIdentifier(provisionIdentifier);
		}

		public void removeProvision() {
			Provision p = transactionLine.getProvision();
			if(p != null)
				transactionLine.remove("provision", p);
		}

		public void setLineComment(String lineComment) throws Exception {
			transactionLine.setLineComment(lineComment);
		}

		public String getJobIdentifier() {
			return transactionLine.getJobIdentifier();
		}

		public String getHomeOfficeIdentifier() {
			return transactionLine.getHomeOfficeIdentifier();
		}

		public void setHomeOfficeIdentifier(String homeOfficeIdentifier) throws Exception {
			transactionLine.setHomeOfficeIdentifier(homeOfficeIdentifier);
		}

		public String getActivityStatementNumber() {
			return transactionLine.getActivityStatementNumber();
		}

		public void setActivityStatementNumber(String activityStatementNumber) throws Exception {
			transactionLine.setActivityStatementNumber(activityStatementNumber);
		}

		public String getCounterpartySuperContributionIdentifier() {
			return transactionLine.getCounterpartySuperContributionIdentifier();
		}

		public void setCounterpartySuperContributionIdentifier(String identifier) throws Exception {
			transactionLine.setCounterpartySuperContributionIdentifier(identifier);
		}

		public String getCounterpartyTPARNumber() {
			return transactionLine.getCounterpartyTPARNumber();
		}

		public void setCounterpartyTPARNumber(String counterpartyTPARNumber) throws Exception {
			transactionLine.setCounterpartyTPARNumber(counterpartyTPARNumber);
		}

		public Double getAmount() {
			return transactionLine.getAmountAsDouble();
		}

		/**
		 * The primitive and boxed overloads both pass straight to the line, so the line's own
		 * setAmount decides what a null Double means.
		 */
		public void setAmount(double amount) throws Exception {
			transactionLine.setAmount(amount);
		}

		public void setAmount(Double amount) throws Exception {
			transactionLine.setAmount(amount);
		}

		public Double getQuantity() {
			return transactionLine.getQuantityAsDouble();
		}

		public void setQuantity(Double quantity) throws Exception {
			transactionLine.setQuantity(quantity);
		}

		public Double getProvisionAmount() {
			return transactionLine.getProvisionAmountAsDouble();
		}

		public String getProvisionAmountString() {
			return transactionLine.getProvisionAmountString();
		}

		public void setProvisionAmount(double amount) throws Exception {
			transactionLine.setProvisionAmount(amount);
		}

		public void setProvisionAmount(Double amount) throws Exception {
			transactionLine.setProvisionAmount(amount);
		}

		/**
		 * The line works out each debit figure from the transaction's current type, which is read
		 * fresh on every call.
		 */
		public Double getDebitAmount() {
			return transactionLine.getDebitAmount(getTransactionType());
		}

		public Double getDebitNetAmount() {
			return transactionLine.getDebitNetAmount(getTransactionType());
		}

		public Double getDebitFullAmount() {
			return transactionLine.getDebitFullAmount(getTransactionType());
		}

		public Double getDebitQuantity() {
			return transactionLine.getDebitQuantity(getTransactionType());
		}

		public Double getDebitProvisionAmount() {
			return transactionLine.getDebitProvisionAmount(getTransactionType());
		}

		public Double getCreditProvisionAmount() {
			// The credit provision amount is the debit provision amount with its sign flipped;
			// null stays null.
			Double d = getDebitProvisionAmount();
			return d == null ? null : -d;
		}

		public String getReconciliationNumber() {
			return transactionLine.getReconciliationNumber();
		}

		public Double getReconciliationAmount() {
			return transactionLine.getReconciliationAmountAsDouble();
		}

		public String getProvisionReconciliationNumber() {
			return transactionLine.getProvisionReconciliationNumber();
		}

		public Double getProvisionReconciliationAmount() {
			return ZalrotroTrnXBRL.toDouble(transactionLine.getProvisionReconciliationAmount());
		}

		/**
		 * The reconciliation number and amount, e.g. "R12 150.00"; blank when not reconciled.
		 */
		public String getReconciliationDetailsAndAmount() {
			return details(getReconciliationNumber(), getReconciliationAmount());
		}

		public String getReconciliationDetailsAndCreditAmount() {
			Double a = getReconciliationAmount();
			// The credit form negates the amount before formatting, so number R12 with amount 150
			// gives "R12 -150.00".
			return details(getReconciliationNumber(), a == null ? null : -a);
		}

		public String getProvisionReconciliationDetailsAndAmount() {
			return details(getProvisionReconciliationNumber(), getProvisionReconciliationAmount());
		}

		public String getProvisionReconciliationDetailsAndCreditAmount() {
			Double a = getProvisionReconciliationAmount();
			return details(getProvisionReconciliationNumber(), a == null ? null : -a);
		}

		/**
		 * A blank number gives an empty string even when an amount exists, and a number without an
		 * amount is returned alone. The amount is formatted with two decimals in the default
		 * locale, so the decimal mark follows that locale.
		 */
		private static String details(String number, Double amount) {
			if(number == null || number.isEmpty())
				return "";
			if(amount == null)
				return number;
			return number + " " + String.format("%.2f", amount);
		}

		/**
		 * Both compare methods order pairs by reconciliation number, with blank numbers first.
		 */
		public int compareReconciliationNumber(TransactionTransactionLine other) {
			return compareNumbers(getReconciliationNumber(), other.getReconciliationNumber());
		}

		public int compareProvisionReconciliationNumber(TransactionTransactionLine other) {
			return compareNumbers(getProvisionReconciliationNumber(), other.getProvisionReconciliationNumber());
		}

		/**
		 * Blank numbers first, then numeric order where both are numbers, else text order.
		 */
		private static int compareNumbers(String a, String b) {
			// A blank sorts before a filled number, and two blanks are equal. "9" and "10" both
			// convert, so 9 sorts before 10. If either value does not convert to a Double, plain
			// string order is used, and there "10" would sort before "9".
			boolean ea = a == null || a.isEmpty();
			boolean eb = b == null || b.isEmpty();
			if(ea || eb)
				return ea == eb ? 0 : (ea ? -1 : 1);
			Double da = ZalrotroTrnXBRL.toDouble(a);
			Double db = ZalrotroTrnXBRL.toDouble(b);
			if(da != null && db != null)
				return da.compareTo(db);
			return a.compareTo(b);
		}

		public ImportData getImportData() {
			return transactionLine.getImportData();
		}

		public String getImportDataIdentifier() {
			return transactionLine.getImportDataIdentifier();
		}

		public String getImportDataAccount() {
			ImportData id = getImportData();
			return id == null ? null : id.getImportDataAccount();
		}

		public Double getImportDataAmount() {
			ImportData id = getImportData();
			return id == null ? null : ZalrotroTrnXBRL.toDouble(id.getImportDataAmount());
		}

		public String getImportDataComment() {
			ImportData id = getImportData();
			return id == null ? null : id.getImportDataComment();
		}

		public String getImportDataDate() {
			ImportData id = getImportData();
			return id == null ? null : id.getImportDataDate();
		}

		public String getImportDataJob() {
			ImportData id = getImportData();
			return id == null ? null : id.getImportDataJob();
		}

		public String getImportDataProvision() {
			ImportData id = getImportData();
			return id == null ? null : id.getImportDataProvision();
		}

		public Double getImportDataProvisionAmount() {
			ImportData id = getImportData();
			return id == null ? null : ZalrotroTrnXBRL.toDouble(id.getImportDataProvisionAmount());
		}

		public Double getImportDataQuantity() {
			ImportData id = getImportData();
			return id == null ? null : ZalrotroTrnXBRL.toDouble(id.getImportDataQuantity());
		}
	}
}
