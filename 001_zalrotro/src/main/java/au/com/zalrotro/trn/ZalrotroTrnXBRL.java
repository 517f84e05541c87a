package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.function.Predicate;
import org.w3c.dom.Document;

/**
 * Root gx:zalrotro of a business file and of the service's answers: the businesses, the update
 * counters of the hosted lists and, in an order answer, the sales order.
 */
public class ZalrotroTrnXBRL extends ZalrotroFXMLBranchElement {

	public ZalrotroTrnXBRL() throws Exception {
		this("http://www.zalrotro.com.au/", "zalrotro", null, null, null);
	}

	public ZalrotroTrnXBRL(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public ZalrotroTrnXBRL(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("zalrotroTrnXBRL.fxml");
	}

	/**
	 * The first business, null when there is none.
	 */
	public Business getBusiness() {
		return getFirst("business");
	}

	/**
	 * The first business, added when there is none.
	 */
	public Business initBusiness() throws Exception {
		return getOrAdd("business");
	}

	public Business getBusinessByFileName(String businessFileName) {
		if(businessFileName == null)
			return null;
		for(Business b : getBusinessArrayList()) {
			if(businessFileName.equals(b.getBusinessFileName()))
				return b;
		}
		return null;
	}

	/**
	 * The same document as buildDocument: gx:zalrotro with the gx prefix declared, ready to be
	 * signed and sent.
	 */
	public Document buildSignableDocument() throws Exception {
		return buildDocument();
	}

	public ArrayList<Transaction> getTransactionArrayList() {
		Business b = getBusiness();
		return b == null ? new ArrayList<Transaction>() : b.getTransactionArrayList();
	}

	public Transaction addBlankTransaction() throws Exception {
		return initBusiness().addBlankTransaction();
	}

	/**
	 * Adds a copy of the transaction to the first business.
	 */
	public Transaction addTransaction(Transaction transaction) throws Exception {
		Document d = transaction.buildDocument();
		Transaction t = addBlankTransaction();
		t.loadDocumentElement(d, d.getDocumentElement());
		return t;
	}

	/**
	 * A new transaction holding a new batch.
	 */
	public Batch addBlankBatch() throws Exception {
		return addBlankTransaction().getOrAdd("batch");
	}

	public BusinessMasterFile getBusinessMasterFile() {
		Business b = getBusiness();
		return b == null ? null : b.getBusinessMasterFile();
	}

	public ActivityStatementList getActivityStatementList() {
		Business b = getBusiness();
		return b == null ? null : b.getActivityStatementList();
	}

	public ActivityStatement getActivityStatement() {
		Business b = getBusiness();
		return b == null ? null : b.getActivityStatement();
	}

	public DocumentLayout getDocumentLayout() {
		Business b = getBusiness();
		return b == null ? null : b.getDocumentLayout();
	}

	public TaxService getTaxService(String taxServiceIdentifier) {
		Business b = getBusiness();
		return b == null ? null : b.getTaxServiceByIdentifier(taxServiceIdentifier);
	}

	public Transaction getAccountTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getAccountTransaction(id);
	}

	public Transaction getProvisionTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getProvisionTransaction(id);
	}

	public Transaction getCounterpartyTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getCounterpartyTransaction(id);
	}

	public Transaction getBatchTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getBatchTransaction(id);
	}

	public Transaction getDivisionTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getDivisionTransaction(id);
	}

	public Transaction getJobTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getJobTransaction(id);
	}

	public Transaction getLeaveTypeTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getLeaveTypeTransaction(id);
	}

	public Transaction getHomeOfficeTransaction(String id) {
		Business b = getBusiness();
		return b == null ? null : b.getHomeOfficeTransaction(id);
	}

	public ArrayList<Transaction> getTransactionArrayListByBatch(String batchIdentifier) {
		Business b = getBusiness();
		return b == null ? new ArrayList<Transaction>() : b.getTransactionArrayListByBatch(batchIdentifier);
	}

	public ArrayList<Transaction> getTransactionArrayListByCounterparty(String counterpartyIdentifier) {
		Business b = getBusiness();
		return b == null ? new ArrayList<Transaction>() : b.getTransactionArrayListByCounterparty(counterpartyIdentifier);
	}

	/**
	 * The TPAR of the file with the number of tpar, null when there is none.
	 */
	public TPAR getTPAR(TPAR tpar) {
		Business b = getBusiness();
		if(b == null || tpar == null)
			return null;
		Transaction t = b.getTPARTransaction(tpar.getTPARNumber());
		return t == null ? null : t.getTPAR();
	}

	public TPAR getFirstTPAR() {
		for(Transaction t : getTransactionArrayList()) {
			if(t.getTPAR() != null)
				return t.getTPAR();
		}
		return null;
	}

	public SuperContribution getFirstSuperContribution() {
		for(Transaction t : getTransactionArrayList()) {
			if(t.getSuperContribution() != null)
				return t.getSuperContribution();
		}
		return null;
	}

	/**
	 * An empty activity statement file: a business with one transaction whose line holds an
	 * activity statement.
	 */
	public void initActivityStatement() throws Exception {
		if(getActivityStatement() == null)
			addBlankTransaction().addBlankTransactionLine().getOrAdd("activityStatement");
	}

	public void initActivityStatementList() throws Exception {
		initBusiness().initActivityStatementList();
	}

	// A list file keeps its records as transactions of the business; an empty list is a
	// business without transactions.

	public void initAccountList() throws Exception {
		initBusiness();
	}

	public void initProvisionList() throws Exception {
		initBusiness();
	}

	public void initCounterpartyList() throws Exception {
		initBusiness();
	}

	public void initCounterpartySuperContributionList() throws Exception {
		initBusiness();
	}

	public void initCounterpartyTPARList() throws Exception {
		initBusiness();
	}

	public void initSuperContributionList() throws Exception {
		initBusiness();
	}

	public void initSuperContributionPayeeList() throws Exception {
		initBusiness();
	}

	public void initTPARList() throws Exception {
		initBusiness();
	}

	public void initImportDataList() throws Exception {
		initBusiness();
	}

	public void initHomeOfficeList() throws Exception {
		initBusiness();
	}

	private void removeTransactions(Predicate<Transaction> test) {
		Business b = getBusiness();
		if(b == null)
			return;
		for(Transaction t : b.getTransactionArrayList()) {
			if(test.test(t))
				b.remove("transaction", t);
		}
	}

	private static boolean is(String id, String value) {
		return id != null && id.equals(value);
	}

	public void deleteAccount(String accountIdentifier) {
		removeTransactions(t -> is(accountIdentifier, t.getAccountIdentifier()));
	}

	public void deleteProvision(String provisionIdentifier) {
		removeTransactions(t -> is(provisionIdentifier, t.getProvisionIdentifier()));
	}

	public void deleteCounterparty(String counterpartyIdentifier) {
		removeTransactions(t -> is(counterpartyIdentifier, t.getCounterpartyIdentifier()));
	}

	public void deleteBatch(String batchIdentifier) {
		removeTransactions(t -> is(batchIdentifier, t.getBatchIdentifier()));
	}

	public void deleteDivision(String divisionIdentifier) {
		removeTransactions(t -> is(divisionIdentifier, t.getDivisionIdentifier()));
	}

	public void deleteJob(String jobIdentifier) {
		removeTransactions(t -> is(jobIdentifier, t.getJobIdentifier()));
	}

	public void deleteLeaveType(String leaveIdentifier) {
		removeTransactions(t -> is(leaveIdentifier, t.getLeaveIdentifier()));
	}

	public void deleteHomeOffice(String homeOfficeIdentifier) {
		removeTransactions(t -> is(homeOfficeIdentifier, t.getHomeOfficeIdentifier()));
	}

	public void deleteImportData(String importDataIdentifier) {
		removeTransactions(t -> importDataIdentifier != null && t.getImportDataTransactionLine(importDataIdentifier) != null);
	}

	/**
	 * Removes the transactions given, and any with one of their transaction numbers.
	 */
	public void deleteTransactions(HashSet<Transaction> transactions) {
		Set<String> numbers = new HashSet<String>();
		for(Transaction t : transactions) {
			if(t.getTransactionNumber() != null)
				numbers.add(t.getTransactionNumber());
		}
		removeTransactions(t -> transactions.contains(t) || numbers.contains(t.getTransactionNumber()));
	}

	public void deleteTransactionsByTransactionNumbers(Set<String> transactionNumbers) {
		removeTransactions(t -> transactionNumbers.contains(t.getTransactionNumber()));
	}

	/**
	 * Removes the transactions dated before the date (undated ones stay).
	 */
	public void deleteTransactionsPriorToDate(LocalDate date) {
		removeTransactions(t -> t.getTransactionDateAsDate() != null && t.getTransactionDateAsDate().isBefore(date));
	}

	private boolean usesLine(Predicate<TransactionLine> test) {
		for(Transaction t : getTransactionArrayList()) {
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				if(test.test(t.getTransactionLine(i)))
					return true;
			}
		}
		return false;
	}

	/**
	 * True when a transaction (of any status, so that cancelled ones can still be restored) has
	 * a line on the account.
	 */
	public boolean usesAccountIdentifier(String accountIdentifier) {
		return usesLine(tl -> is(accountIdentifier, tl.getAccountIdentifier()));
	}

	public boolean usesProvisionIdentifier(String provisionIdentifier) {
		return usesLine(tl -> is(provisionIdentifier, tl.getProvisionIdentifier()));
	}

	public boolean usesHomeOfficeIdentifier(String homeOfficeIdentifier) {
		return usesLine(tl -> is(homeOfficeIdentifier, tl.getHomeOfficeIdentifier()));
	}

	public boolean usesCounterpartyIdentifier(String counterpartyIdentifier) {
		for(Transaction t : getTransactionArrayList()) {
			if(is(counterpartyIdentifier, t.getCounterpartyIdentifier()))
				return true;
		}
		return false;
	}

	public boolean usesBatchIdentifier(String batchIdentifier) {
		for(Transaction t : getTransactionArrayList()) {
			if(is(batchIdentifier, t.getBatchIdentifier()))
				return true;
		}
		return false;
	}

	public LastUpdateIdentifier getLastUpdateIdentifier() {
		return getFirst("lastUpdateIdentifier");
	}
	public int getTransactionUpdateIdentifier() {
		return toInt(getChildValue("transactionUpdateIdentifier"));
	}

	public int getTransactionPreviousUpdateIdentifier() {
		return toInt(getChildValue("transactionPreviousUpdateIdentifier"));
	}

	public int getBusinessMasterFileUpdateIdentifier() {
		return toInt(getChildValue("businessMasterFileUpdateIdentifier"));
	}

	public int getBusinessMasterFilePreviousUpdateIdentifier() {
		return toInt(getChildValue("businessMasterFilePreviousUpdateIdentifier"));
	}

	public int getCounterpartyUpdateIdentifier() {
		return toInt(getChildValue("counterpartyUpdateIdentifier"));
	}

	public int getCounterpartyPreviousUpdateIdentifier() {
		return toInt(getChildValue("counterpartyPreviousUpdateIdentifier"));
	}

	public int getAccountUpdateIdentifier() {
		return toInt(getChildValue("accountUpdateIdentifier"));
	}

	public int getAccountPreviousUpdateIdentifier() {
		return toInt(getChildValue("accountPreviousUpdateIdentifier"));
	}

	public int getProvisionUpdateIdentifier() {
		return toInt(getChildValue("provisionUpdateIdentifier"));
	}

	public int getProvisionPreviousUpdateIdentifier() {
		return toInt(getChildValue("provisionPreviousUpdateIdentifier"));
	}

	public int getDivisionUpdateIdentifier() {
		return toInt(getChildValue("divisionUpdateIdentifier"));
	}

	public int getDivisionPreviousUpdateIdentifier() {
		return toInt(getChildValue("divisionPreviousUpdateIdentifier"));
	}

	public int getJobUpdateIdentifier() {
		return toInt(getChildValue("jobUpdateIdentifier"));
	}

	public int getJobPreviousUpdateIdentifier() {
		return toInt(getChildValue("jobPreviousUpdateIdentifier"));
	}

	public int getActivityStatementUpdateIdentifier() {
		return toInt(getChildValue("activityStatementUpdateIdentifier"));
	}

	/**
	 * The value as a date (yyyy-MM-dd, a longer date-time is cut to its date); null when blank
	 * or not a date.
	 */
	static LocalDate toDate(String value) {
		if(value == null || value.length() < 10)
			return null;
		try {
			return LocalDate.parse(value.substring(0, 10));
		}
		catch(DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * The value as a date-time (ISO, with or without an offset; a date alone is its start);
	 * null when blank or not a date-time.
	 */
	static LocalDateTime toDateTime(String value) {
		if(value == null || value.isEmpty())
			return null;
		try {
			if(value.length() == 10)
				return LocalDate.parse(value).atStartOfDay();
			return LocalDateTime.parse(value);
		}
		catch(DateTimeParseException e) {
			try {
				return OffsetDateTime.parse(value).toLocalDateTime();
			}
			catch(DateTimeParseException e2) {
				return null;
			}
		}
	}

	/**
	 * The value as a number ("," and "$" ignored); null when blank or not a number.
	 */
	static Double toDouble(String value) {
		if(value == null)
			return null;
		String v = value.replace(",", "").replace("$", "").trim();
		if(v.isEmpty())
			return null;
		try {
			return Double.valueOf(v);
		}
		catch(NumberFormatException e) {
			return null;
		}
	}

	static Integer toInteger(String value) {
		if(value == null || value.trim().isEmpty())
			return null;
		try {
			return Integer.valueOf(value.trim());
		}
		catch(NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The value as an update counter, 0 when blank or not a number.
	 */
	static int toInt(String value) {
		Integer i = toInteger(value);
		return i == null ? 0 : i;
	}

	/**
	 * The number written as it is stored: plain decimal, no exponent.
	 */
	static String formatAmount(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	static Double add(Double total, Double value) {
		if(value == null)
			return total;
		return total == null ? value : total + value;
	}

	/**
	 * The non-blank parts joined with the separator.
	 */
	static String join(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for(String p : parts) {
			if(p == null || p.trim().isEmpty())
				continue;
			if(sb.length() > 0)
				sb.append(separator);
			sb.append(p.trim());
		}
		return sb.toString();
	}

	/**
	 * The sum of the leaves named one of names anywhere below the element, null when there are
	 * none.
	 */
	static Double sumLeaves(ZalrotroElement element, String... names) {
		Set<String> nameSet = new HashSet<String>(Arrays.asList(names));
		Double total = null;
		if(!(element instanceof ZalrotroFXMLBranchElement))
			return null;
		for(ZalrotroElementChildList gecl : ((ZalrotroFXMLBranchElement)element).getChildren()) {
			for(ZalrotroElement child : gecl.getChildren()) {
				if(child instanceof ZalrotroFXMLBranchElement)
					total = add(total, sumLeaves(child, names));
				else if(nameSet.contains(gecl.getName()))
					total = add(total, toDouble(child.getZalrotroElementValue()));
			}
		}
		return total;
	}

	/**
	 * The items of the lists named name anywhere below the element.
	 */
	static List<ZalrotroElement> findAll(ZalrotroElement element, String name) {
		List<ZalrotroElement> result = new ArrayList<ZalrotroElement>();
		if(!(element instanceof ZalrotroFXMLBranchElement))
			return result;
		for(ZalrotroElementChildList gecl : ((ZalrotroFXMLBranchElement)element).getChildren()) {
			for(ZalrotroElement child : gecl.getChildren()) {
				if(name.equals(gecl.getName()))
					result.add(child);
				else
					result.addAll(findAll(child, name));
			}
		}
		return result;
	}

	public Business addBusiness() throws Exception {
		return add("business");
	}

	public ArrayList<Business> getBusinessArrayList() {
		return getArrayList("business");
	}

	public SalesOrder getSalesOrder() {
		return getFirst("salesOrder");
	}
}
