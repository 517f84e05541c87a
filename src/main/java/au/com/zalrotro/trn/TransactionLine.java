package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.LocalDateTime;
import org.w3c.dom.Document;

/**
 * A line of a transaction: account, provision (tax) and amounts, and the marks that tie it to an
 * activity statement, super contribution, TPAR, home office or reconciliation.
 */
public class TransactionLine extends ZalrotroFXMLBranchElement {

	/**
	 * Uses the gx namespace and the element name transactionLine, with a null sbr identity, and
	 * loads the FXML children.
	 */
	public TransactionLine() throws Exception {
		this("http://www.zalrotro.com.au/", "transactionLine", null, null, null);
	}

	public TransactionLine(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, loadChildren is skipped, so the child lists from
	 * transactionLine.fxml are not declared at construction.
	 */
	public TransactionLine(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("transactionLine.fxml");
	}

	/**
	 * Stores the text exactly as given, without formatAmount; a bare null argument is ambiguous
	 * between this and the Double overload and needs a cast.
	 */
	public void setAmount(String value) throws Exception {
		setChildValue("amount", value);
	}

	/**
	 * A null Double is passed on as null rather than formatted; a non-null value is formatted like
	 * the primitive overload.
	 */
	public void setAmount(Double value) throws Exception {
		setChildValue("amount", value == null ? null : ZalrotroTrnXBRL.formatAmount(value));
	}

	public void setAmount(double value) throws Exception {
		setChildValue("amount", ZalrotroTrnXBRL.formatAmount(value));
	}

	public void setProvisionAmount(String value) throws Exception {
		setChildValue("provisionAmount", value);
	}

	public void setProvisionAmount(Double value) throws Exception {
		setChildValue("provisionAmount", value == null ? null : ZalrotroTrnXBRL.formatAmount(value));
	}

	public void setProvisionAmount(double value) throws Exception {
		setChildValue("provisionAmount", ZalrotroTrnXBRL.formatAmount(value));
	}

	/**
	 * Quantity has only numeric setters; unlike amount, there is no String overload.
	 */
	public void setQuantity(double value) throws Exception {
		setChildValue("quantity", ZalrotroTrnXBRL.formatAmount(value));
	}

	public void setQuantity(Double value) throws Exception {
		setChildValue("quantity", value == null ? null : ZalrotroTrnXBRL.formatAmount(value));
	}

	/**
	 * The getters and identifier accessors read through getFirst, so only the first account child
	 * is consulted.
	 */
	public Account addAccount() throws Exception {
		return add("account");
	}

	public Provision addProvision() throws Exception {
		return add("provision");
	}

	/**
	 * Returns null when the line has no account, rather than creating one.
	 */
	public String getAccountIdentifier() {
		Account a = getAccount();
		return a == null ? null : a.getAccountIdentifier();
	}

	/**
	 * Unlike the getter, this goes through getOrAddAccount rather than getAccount.
	 */
	public void setAccountIdentifier(String accountIdentifier) throws Exception {
		getOrAddAccount().setAccountIdentifier(accountIdentifier);
	}

	public String getProvisionIdentifier() {
		Provision p = getProvision();
		return p == null ? null : p.getProvisionIdentifier();
	}

	public void setProvisionIdentifier(String provisionIdentifier) throws Exception {
		getOrAddProvision().setProvisionIdentifier(provisionIdentifier);
	}

	public String getJobIdentifier() {
		Job j = getJob();
		return j == null ? null : j.getJobIdentifier();
	}

	/**
	 * Writes the jobIdentifier child of the job element directly through setChildValue.
	 */
	public void setJobIdentifier(String jobIdentifier) throws Exception {
		Job j = getOrAdd("job");
		j.setChildValue("jobIdentifier", jobIdentifier);
	}

	public String getImportDataIdentifier() {
		ImportData id = getImportData();
		return id == null ? null : id.getImportDataIdentifier();
	}

	/**
	 * Replaces the line's import data with a copy of importData; null removes it.
	 */
	public void setImportData(ImportData importData) throws Exception {
		// buildDocument serializes importData into a new document, so the line ends up with its
		// own element loaded from that document; later changes to the argument do not reach the
		// line.
		setImportData(importData == null ? null : importData.buildDocument());
	}

	/**
	 * Replaces the line's import data with the importData element of the document; null removes
	 * it.
	 */
	public void setImportData(Document importDataDocument) throws Exception {
		// getImportData returns only the first import data child, so only that one is removed.
		ImportData old = getImportData();
		if(old != null)
			remove("importData", old);
		// The old value is removed before this check, which is what makes a null document clear
		// the import data.
		if(importDataDocument == null)
			return;
		ImportData id = add("importData");
		// Loads in APPEND mode; loadDocumentElement returns without loading when the root's name
		// or namespace is not accepted, leaving the newly added element as add created it.
		id.loadDocumentElement(importDataDocument, importDataDocument.getDocumentElement());
	}

	/**
	 * The amount as a debit for a transaction of the type: receipts, sales invoices and purchase
	 * credits credit the line's account, so their amounts count negative; other types debit it.
	 */
	public Double getDebitAmount(String transactionType) {
		// Example: an amount of "250.00" gives -250.0 for cash_received and 250.0 for a type
		// isCreditType does not list; no amount gives null.
		return debit(transactionType, getAmountAsDouble());
	}

	/**
	 * The amount as a credit for a transaction of the type: the debit amount negated.
	 */
	public Double getCreditAmount(String transactionType) {
		// Example: amount "250.00" with sales_invoice gives a debit of -250.0, so this returns
		// 250.0.
		Double d = getDebitAmount(transactionType);
		return d == null ? null : -d;
	}

	/**
	 * The debit amount less the provision (tax) amount.
	 */
	public Double getDebitNetAmount(String transactionType) {
		// No amount gives null even if a provision amount is set, while a missing provision amount
		// counts as 0.0.
		Double amount = getAmountAsDouble();
		if(amount == null)
			return null;
		Double provisionAmount = getProvisionAmountAsDouble();
		// The provision is subtracted before the sign is applied. Example: amount 110, provision
		// 10, sales_invoice gives debit(100.0), so -100.0.
		return debit(transactionType, amount - (provisionAmount == null ? 0.0 : provisionAmount));
	}

	public Double getDebitProvisionAmount(String transactionType) {
		// Applies the same sign rule to the provision amount alone.
		return debit(transactionType, getProvisionAmountAsDouble());
	}

	public Double getDebitQuantity(String transactionType) {
		return debit(transactionType, getQuantityAsDouble());
	}

	public Double getDebitFullAmount(String transactionType) {
		return debit(transactionType, ZalrotroTrnXBRL.toDouble(getChildValue("fullAmount")));
	}

	/**
	 * A null value passes through as null; otherwise only the sign changes, for credit types.
	 */
	static Double debit(String transactionType, Double value) {
		if(value == null)
			return null;
		return isCreditType(transactionType) ? -value : value;
	}

	static boolean isCreditType(String transactionType) {
		// Matches the three literals exactly and case-sensitively; a null type or any other
		// string, such as "Cash_Received", counts as a debit type.
		return transactionType != null && (transactionType.equals("cash_received") || transactionType.equals("sales_invoice") || transactionType.equals("purchase_credit"));
	}

	public Double getCreditReconciliationAmountAsDouble() {
		// Negated regardless of transaction type, unlike the type-driven credit amount.
		Double d = getReconciliationAmountAsDouble();
		return d == null ? null : -d;
	}

	public CounterpartySuperContribution getCounterpartySuperContribution() {
		// Each of these getFirst getters returns only the first child of that name.
		return getFirst("counterpartySuperContribution");
	}

	/**
	 * These link getters are package-private, unlike the public counterparty super contribution
	 * getter above.
	 */
	SuperContribution getSuperContribution() {
		return getFirst("superContribution");
	}

	SuperContributionPayee getSuperContributionPayee() {
		return getFirst("superContributionPayee");
	}

	CounterpartyTPAR getCounterpartyTPAR() {
		return getFirst("counterpartyTPAR");
	}

	TPAR getTPAR() {
		return getFirst("tpar");
	}

	ActivityStatement getActivityStatement() {
		return getFirst("activityStatement");
	}

	public String getTPARNumber() {
		return getChildValue("tparNumber");
	}

	public void setTPARNumber(String value) throws Exception {
		setChildValue("tparNumber", value);
	}

	public Account getAccount() {
		return getFirst("account");
	}

	public String getActivityStatementNumber() {
		return getChildValue("activityStatementNumber");
	}

	public Double getAmountAsDouble() {
		return ZalrotroTrnXBRL.toDouble(getChildValue("amount"));
	}

	/**
	 * Raw stored text, unlike getAmountAsDouble, which parses it.
	 */
	public String getAmountString() {
		return getChildValue("amount");
	}

	public String getApportionmentMethodString() {
		return getChildValue("apportionmentMethod");
	}

	public String getCounterpartySuperContributionIdentifier() {
		return getChildValue("counterpartySuperContributionIdentifier");
	}

	public String getCounterpartyTPARNumber() {
		return getChildValue("counterpartyTPARNumber");
	}

	public LocalDateTime getEndDateTimeAsDateTime() {
		// Parsed from the stored text by ZalrotroTrnXBRL.toDateTime.
		return ZalrotroTrnXBRL.toDateTime(getChildValue("endDateTime"));
	}

	public String getFullAmountString() {
		return getChildValue("fullAmount");
	}

	public HomeOffice getHomeOffice() {
		return getFirst("homeOffice");
	}

	public String getHomeOfficeIdentifier() {
		return getChildValue("homeOfficeIdentifier");
	}

	public ImportData getImportData() {
		return getFirst("importData");
	}

	public String getInvoiceCommentString() {
		return getChildValue("invoiceComment");
	}

	public Job getJob() {
		return getFirst("job");
	}

	/**
	 * Reads the same lineComment child as getLineComment.
	 */
	public String getLineCommentString() {
		return getChildValue("lineComment");
	}

	public String getLineLeaveIdentifier() {
		return getChildValue("lineLeaveIdentifier");
	}

	public String getLineNumber() {
		return getChildValue("lineNumber");
	}

	public String getLineType() {
		return getChildValue("lineType");
	}

	/**
	 * The getOrAdd methods return the first child of that name through getOrAdd, whereas add is
	 * used by addAccount and addProvision.
	 */
	public Account getOrAddAccount() throws Exception {
		return getOrAdd("account");
	}

	public ImportData getOrAddImportData() throws Exception {
		return getOrAdd("importData");
	}

	public Provision getOrAddProvision() throws Exception {
		return getOrAdd("provision");
	}

	public SuperContribution getOrAddSuperContribution() throws Exception {
		return getOrAdd("superContribution");
	}

	public TPAR getOrAddTPAR() throws Exception {
		return getOrAdd("tpar");
	}

	public Provision getProvision() {
		return getFirst("provision");
	}

	public Double getProvisionAmountAsDouble() {
		return ZalrotroTrnXBRL.toDouble(getChildValue("provisionAmount"));
	}

	public String getProvisionAmountString() {
		return getChildValue("provisionAmount");
	}

	public String getProvisionClosingAmountString() {
		return getChildValue("provisionClosingAmount");
	}

	public String getProvisionClosingQuantityString() {
		return getChildValue("provisionClosingQuantity");
	}

	public String getProvisionQuantityString() {
		return getChildValue("provisionQuantity");
	}

	public String getProvisionReconciliationNumber() {
		return getChildValue("provisionReconciliationNumber");
	}

	public Double getQuantityAsDouble() {
		return ZalrotroTrnXBRL.toDouble(getChildValue("quantity"));
	}

	public String getQuantityString() {
		return getChildValue("quantity");
	}

	public String getReconciliationAmount() {
		return getChildValue("reconciliationAmount");
	}

	public Double getReconciliationAmountAsDouble() {
		return ZalrotroTrnXBRL.toDouble(getChildValue("reconciliationAmount"));
	}

	public LocalDate getReconciliationMaxDateAsDate() {
		// Parsed from the stored text by ZalrotroTrnXBRL.toDate.
		return ZalrotroTrnXBRL.toDate(getChildValue("reconciliationMaxDate"));
	}

	public String getReconciliationNumber() {
		return getChildValue("reconciliationNumber");
	}

	public LocalDateTime getStartDateTimeAsDateTime() {
		return ZalrotroTrnXBRL.toDateTime(getChildValue("startDateTime"));
	}

	public void setActivityStatementNumber(String value) throws Exception {
		setChildValue("activityStatementNumber", value);
	}

	public void setApportionmentMethod(String value) throws Exception {
		setChildValue("apportionmentMethod", value);
	}

	public void setCounterpartySuperContributionIdentifier(String value) throws Exception {
		setChildValue("counterpartySuperContributionIdentifier", value);
	}

	public void setFullAmount(String value) throws Exception {
		setChildValue("fullAmount", value);
	}

	public void setHomeOfficeIdentifier(String value) throws Exception {
		setChildValue("homeOfficeIdentifier", value);
	}

	public void setLineComment(String value) throws Exception {
		setChildValue("lineComment", value);
	}

	public void setLineLeaveIdentifier(String value) throws Exception {
		setChildValue("lineLeaveIdentifier", value);
	}

	public void setLineType(String value) throws Exception {
		setChildValue("lineType", value);
	}

	public void setProvisionClosingAmount(String value) throws Exception {
		setChildValue("provisionClosingAmount", value);
	}

	public void setProvisionClosingQuantity(String value) throws Exception {
		setChildValue("provisionClosingQuantity", value);
	}

	public void setProvisionQuantity(String value) throws Exception {
		setChildValue("provisionQuantity", value);
	}

	public void setProvisionReconciliationNumber(String value) throws Exception {
		setChildValue("provisionReconciliationNumber", value);
	}

	public void setReconciliationNumber(String value) throws Exception {
		setChildValue("reconciliationNumber", value);
	}

	public String getProvisionReconciliationAmount() {
		return getChildValue("provisionReconciliationAmount");
	}

	/**
	 * Same value as getLineCommentString.
	 */
	public String getLineComment() {
		return getChildValue("lineComment");
	}

	/**
	 * The reconciliation amount is set only as text; getReconciliationAmountAsDouble parses it
	 * back.
	 */
	public void setReconciliationAmount(String value) throws Exception {
		setChildValue("reconciliationAmount", value);
	}

	public void setCounterpartyTPARNumber(String value) throws Exception {
		setChildValue("counterpartyTPARNumber", value);
	}

	public CounterpartySuperContribution getOrAddCounterpartySuperContribution() throws Exception {
		return getOrAdd("counterpartySuperContribution");
	}

	public CounterpartyTPAR getOrAddCounterpartyTPAR() throws Exception {
		return getOrAdd("counterpartyTPAR");
	}

	public SuperContributionPayee getOrAddSuperContributionPayee() throws Exception {
		return getOrAdd("superContributionPayee");
	}

	public void setInvoiceComment(String value) throws Exception {
		setChildValue("invoiceComment", value);
	}
}
