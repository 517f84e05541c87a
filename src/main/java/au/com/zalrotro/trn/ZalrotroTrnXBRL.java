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
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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

	/**
	 * An empty activity statement list file: the list with an empty response, which the
	 * statements of a download or an import are merged into.
	 */
	public void initActivityStatementList() throws Exception {
		initBusiness().initActivityStatementList().getOrAdd("activityStatementListResponse");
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

	// The FAS version 2 export is read by the same element names as the program's own records:
	// its provision, account, counterparty, division, job, batch and transaction elements (in any
	// namespace) are taken as those records and kept as the list files keep them, each record a
	// transaction of the business.

	public void loadFasV2ProvisionList(Document doc) throws Exception {
		for(Document d : fasV2Records(doc, "provision"))
			addFasV2Record(d, true);
	}

	public void loadFasV2AccountList(Document doc) throws Exception {
		for(Document d : fasV2Records(doc, "account"))
			addFasV2Record(d, true);
	}

	/**
	 * The export's measurable accounts (accountMeasurable records, the children of an account),
	 * as accounts; an account already loaded is left out.
	 */
	public void loadFasV2AccountListMeasurable(Document doc) throws Exception {
		for(Document d : fasV2Records(doc, "accountMeasurable")) {
			d.renameNode(d.getDocumentElement(), "http://www.zalrotro.com.au/", "gx:account");
			String accountIdentifier = childText(d.getDocumentElement(), "accountIdentifier");
			if(accountIdentifier == null || getAccountTransaction(accountIdentifier) == null)
				addFasV2Record(d, true);
		}
	}

	public void loadFasV2CounterypartyList(Document doc) throws Exception {
		for(Document d : fasV2Records(doc, "counterparty"))
			addFasV2Record(d, false);
	}

	public void loadFasV2DivisionList(Document doc) throws Exception {
		for(Document d : fasV2Records(doc, "division"))
			addFasV2Record(d, false);
	}

	public void loadFasV2JobList(Document doc) throws Exception {
		for(Document d : fasV2Records(doc, "job"))
			addFasV2Record(d, true);
	}

	/**
	 * The batches paid within the ledger dates.
	 */
	public void loadFasV2Batches(Document doc, String ledgerStartDate, String ledgerEndDate) throws Exception {
		for(Document d : fasV2Records(doc, "batch")) {
			if(within(childText(d.getDocumentElement(), "batchPaymentDate"), ledgerStartDate, ledgerEndDate))
				addFasV2Record(d, false);
		}
	}

	/**
	 * The batches of the export's pay slips within the ledger dates (the pay slips that
	 * loadFasV2Transactions loads) that are not loaded yet.
	 */
	public void loadFasV2AddPaySlipBatches(Document doc, String ledgerStartDate, String ledgerEndDate) throws Exception {
		Set<String> loaded = new HashSet<String>();
		for(Transaction t : getTransactionArrayList()) {
			if(t.getTransactionLineCount() == 0 && t.getBatchIdentifier() != null)
				loaded.add(t.getBatchIdentifier());
		}
		List<Document> batches = fasV2Records(doc, "batch");
		for(Document td : fasV2Records(doc, "transaction")) {
			Element t = td.getDocumentElement();
			String batchIdentifier = childText(childElement(t, "batch"), "batchIdentifier");
			if(!"pay_slip".equals(childText(t, "transactionType")) || !within(childText(t, "transactionDate"), ledgerStartDate, ledgerEndDate)
					|| batchIdentifier == null || !loaded.add(batchIdentifier))
				continue;
			for(Document bd : batches) {
				if(batchIdentifier.equals(childText(bd.getDocumentElement(), "batchIdentifier")))
					addFasV2Record(bd, false);
			}
		}
	}

	/**
	 * The transactions dated within the ledger dates; pay slips only when includePaySlips.
	 */
	public void loadFasV2Transactions(Document doc, String ledgerStartDate, String ledgerEndDate, boolean includePaySlips) throws Exception {
		for(Document d : fasV2Records(doc, "transaction")) {
			Element t = d.getDocumentElement();
			if(!within(childText(t, "transactionDate"), ledgerStartDate, ledgerEndDate))
				continue;
			if(!includePaySlips && "pay_slip".equals(childText(t, "transactionType")))
				continue;
			addBlankTransaction().loadDocumentElement(d, t);
		}
	}

	/**
	 * A new transaction of the business holding the record, in its first line when inLine.
	 */
	private void addFasV2Record(Document d, boolean inLine) throws Exception {
		ZalrotroFXMLBranchElement holder = addBlankTransaction();
		if(inLine)
			holder = ((Transaction)holder).addBlankTransactionLine();
		ZalrotroElement record = holder.getOrAdd(localName(d.getDocumentElement()));
		record.loadDocumentElement(d, d.getDocumentElement());
	}

	/**
	 * The export's elements named name that are records of their own (not part of a transaction),
	 * each copied as the root of a new document and renamed into the gx namespace.
	 */
	private static List<Document> fasV2Records(Document doc, String name) throws Exception {
		List<Document> result = new ArrayList<Document>();
		NodeList nl = doc.getElementsByTagNameNS("*", name);
		for(int i = 0; i < nl.getLength(); i++) {
			Node parent = nl.item(i).getParentNode();
			while(parent != null && !"transaction".equals(localName(parent)))
				parent = parent.getParentNode();
			if(parent != null)
				continue;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document d = dbf.newDocumentBuilder().newDocument();
			d.appendChild(toGx(d, d.importNode(nl.item(i), true)));
			result.add(d);
		}
		return result;
	}

	private static Node toGx(Document d, Node n) {
		if(n.getNodeType() != Node.ELEMENT_NODE)
			return n;
		NodeList nl = n.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++)
			toGx(d, nl.item(i));
		return d.renameNode(n, "http://www.zalrotro.com.au/", "gx:" + localName(n));
	}

	private static Element childElement(Element e, String name) {
		for(Node c = e == null ? null : e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if(c.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(c)))
				return (Element)c;
		}
		return null;
	}

	private static String childText(Element e, String name) {
		Element c = childElement(e, name);
		return c == null ? null : c.getTextContent();
	}

	/**
	 * True when the date lies from start to end (both included).
	 */
	private static boolean within(String date, String start, String end) {
		LocalDate d = toDate(date);
		return d != null && !d.isBefore(toDate(start)) && !d.isAfter(toDate(end));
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
