/*
 * Business element loaded from business.fxml that owns lists of transactions, tax returns,
 * business messages and tax services, plus a master file and other single children reached through
 * getFirst or getOrAdd. Master records live inside transactions and are found by linear scans that
 * return the first transaction whose key matches, so an earlier duplicate shadows later ones.
 * Ledger line queries go through the private lines helper, which applies status, date range,
 * identifier sets and a free-text filter in that order. Activity statement marking and the
 * counterparty super contribution and TPAR routines change marks on lines in place, while the
 * delete helpers first collect matching transactions and then remove them. Name and date getters
 * delegate to the master file and return null when it is absent.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A business: its master file, the transactions of one list file (ledger transactions, or the
 * transactions holding master records such as accounts, provisions or counterparties), tax
 * returns, messages and tax services.
 */
public class Business extends ZalrotroFXMLBranchElement {

	public Business() throws Exception {
		this("http://www.zalrotro.com.au/", "business", null, null, null);
	}

	public Business(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public Business(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("business.fxml");
	}

	/**
	 * Status strings compared with getTransactionStatus; any other status, null included, counts
	 * as neither, so such transactions drop out of every query that filters on status.
	 */
	static final String POSTED = "posted";
	static final String CANCELLED = "cancelled";

	/**
	 * The transaction a master record of the file is held in: the first whose key equals id.
	 */
	private Transaction findTransaction(Function<Transaction, String> key, String id) {
		// A null id matches nothing, rather than matching transactions whose key is also null.
		if(id == null)
			return null;
		for(Transaction t : getTransactionArrayList()) {
			// equals is called on the argument, so a null key from a transaction simply fails to
			// match.
			if(id.equals(key.apply(t)))
				return t;
		}
		return null;
	}

	private ArrayList<Transaction> findTransactions(Predicate<Transaction> test) {
		// Keeps the transactions in list order; when none pass, an empty list is returned, not
		// null.
		ArrayList<Transaction> result = new ArrayList<Transaction>();
		for(Transaction t : getTransactionArrayList()) {
			if(test.test(t))
				result.add(t);
		}
		return result;
	}

	private void removeTransactions(Predicate<Transaction> test) {
		// Iterates over the separate list that findTransactions builds, so removing children does
		// not disturb the iteration.
		for(Transaction t : findTransactions(test))
			remove("transaction", t);
	}

	public Transaction getAccountTransaction(String accountIdentifier) {
		return findTransaction(Transaction::getAccountIdentifier, accountIdentifier);
	}

	public Transaction getProvisionTransaction(String provisionIdentifier) {
		return findTransaction(Transaction::getProvisionIdentifier, provisionIdentifier);
	}

	public Transaction getCounterpartyTransaction(String counterpartyIdentifier) {
		return findTransaction(Transaction::getCounterpartyIdentifier, counterpartyIdentifier);
	}

	public Transaction getBatchTransaction(String batchIdentifier) {
		return findTransaction(Transaction::getBatchIdentifier, batchIdentifier);
	}

	public Transaction getDivisionTransaction(String divisionIdentifier) {
		return findTransaction(Transaction::getDivisionIdentifier, divisionIdentifier);
	}

	public Transaction getJobTransaction(String jobIdentifier) {
		return findTransaction(Transaction::getJobIdentifier, jobIdentifier);
	}

	public Transaction getLeaveTypeTransaction(String leaveIdentifier) {
		return findTransaction(Transaction::getLeaveIdentifier, leaveIdentifier);
	}

	public Transaction getHomeOfficeTransaction(String homeOfficeIdentifier) {
		return findTransaction(Transaction::getHomeOfficeIdentifier, homeOfficeIdentifier);
	}

	public Transaction getSuperContributionTransaction(String superContributionIdentifier) {
		// Transactions without a super contribution child give a null key, which never equals the
		// non-null id.
		return findTransaction(t -> t.getSuperContribution() == null ? null : t.getSuperContribution().getSuperContributionIdentifier(), superContributionIdentifier);
	}

	public Transaction getSuperContributionPayeeTransaction(String superContributionPayeeIdentifier) {
		return findTransaction(t -> t.getSuperContributionPayee() == null ? null : t.getSuperContributionPayee().getSuperContributionPayeeIdentifier(), superContributionPayeeIdentifier);
	}

	public Transaction getCounterpartySuperContributionTransaction(String counterpartySuperContributionIdentifier) {
		return findTransaction(Transaction::getCounterpartySuperContributionIdentifier, counterpartySuperContributionIdentifier);
	}

	public Transaction getTPARTransaction(String tparNumber) {
		return findTransaction(Transaction::getTPARNumber, tparNumber);
	}

	public Transaction getCounterpartyTPARTransaction(String counterpartyTPARNumber) {
		return findTransaction(Transaction::getCounterpartyTPARNumber, counterpartyTPARNumber);
	}

	public Transaction getTransactionByTransactionNumber(String transactionNumber) {
		return findTransaction(Transaction::getTransactionNumber, transactionNumber);
	}

	/**
	 * The transaction of the batch with the document ID, null when there is none.
	 */
	public Transaction getTransactionByBatchAndDocumentID(String batchIdentifier, String documentID) {
		if(batchIdentifier == null || documentID == null)
			return null;
		for(Transaction t : getTransactionArrayList()) {
			// Both the batch and the document ID must match, so the same document ID may appear in
			// other batches without clashing.
			if(batchIdentifier.equals(t.getBatchIdentifier()) && documentID.equals(t.getChildValue("documentID")))
				return t;
		}
		return null;
	}

	public ArrayList<Transaction> getTransactionArrayListByBatch(String batchIdentifier) {
		// The null check is inside the predicate, so a null batchIdentifier gives an empty list
		// rather than an exception.
		return findTransactions(t -> batchIdentifier != null && batchIdentifier.equals(t.getBatchIdentifier()));
	}

	public ArrayList<Transaction> getTransactionArrayListByCounterparty(String counterpartyIdentifier) {
		return findTransactions(t -> counterpartyIdentifier != null && counterpartyIdentifier.equals(t.getCounterpartyIdentifier()));
	}

	/**
	 * The transactions with a line holding the import data.
	 */
	public ArrayList<Transaction> getImportDataTransaction(String importDataIdentifier) {
		// A transaction is kept when any of its lines holds the import data, and it appears once
		// however many lines match.
		return findTransactions(t -> t.getImportDataTransactionLine(importDataIdentifier) != null);
	}

	/**
	 * The transactions of the counterparty dated from fromDate to toDate (both included), other
	 * than cancelled ones.
	 */
	public Set<Transaction> getCounterpartyTransactions(String counterpartyIdentifier, LocalDate fromDate, LocalDate toDate) {
		// The LinkedHashSet keeps the order of the transaction list. A null fromDate or toDate
		// leaves that end open, and an undated transaction passes only when both bounds are null.
		return new LinkedHashSet<Transaction>(findTransactions(t -> counterpartyIdentifier != null
				&& counterpartyIdentifier.equals(t.getCounterpartyIdentifier())
				&& !CANCELLED.equals(t.getTransactionStatus())
				&& inRange(t.getTransactionDateAsDate(), fromDate, toDate)));
	}

	/**
	 * The posted transactions dated from fromDate to toDate whose type, counterparty and
	 * division are in the sets given (a null set, or an empty counterparty set, does not
	 * filter); noDivision keeps the transactions without a division, hasDivision those with one.
	 */
	public ArrayList<Transaction> getTransactionArrayList(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypes, Set<String> counterpartyIdentifiers,
			Set<String> divisionIdentifiers, boolean noDivision, boolean hasDivision) {
		return findTransactions(t -> {
			// Status and date are checked first, so the identifier sets are consulted only for
			// posted transactions in range.
			if(!POSTED.equals(t.getTransactionStatus()) || !inRange(t.getTransactionDateAsDate(), fromDate, toDate))
				return false;
			String di = t.getDivisionIdentifier();
			// An empty division identifier counts as no division, the same as null.
			boolean divisionSet = di != null && !di.isEmpty();
			// With noDivision true and hasDivision false only transactions without a division
			// remain; with both false nothing remains; with both true the division presence does
			// not filter.
			if((divisionSet && !hasDivision) || (!divisionSet && !noDivision))
				return false;
			// Only the counterparty set treats an empty set as no filter; an empty
			// transactionTypes or divisionIdentifiers set keeps nothing, since in() treats only
			// null as no filter.
			return in(transactionTypes, t.getTransactionType())
					&& (counterpartyIdentifiers == null || counterpartyIdentifiers.isEmpty() || counterpartyIdentifiers.contains(t.getCounterpartyIdentifier()))
					&& in(divisionIdentifiers, di);
		});
	}

	/**
	 * The cancelled transactions dated from fromDate to toDate of the counterparties and
	 * divisions given (a null set does not filter).
	 */
	public ArrayList<Transaction> getCancelledTransactions(LocalDate fromDate, LocalDate toDate, Set<String> counterpartyIdentifiers, Set<String> divisionIdentifiers) {
		// Here an empty counterparty set keeps nothing, unlike in getTransactionArrayList, because
		// in() is used directly.
		return findTransactions(t -> CANCELLED.equals(t.getTransactionStatus())
				&& inRange(t.getTransactionDateAsDate(), fromDate, toDate)
				&& in(counterpartyIdentifiers, t.getCounterpartyIdentifier())
				&& in(divisionIdentifiers, t.getDivisionIdentifier()));
	}

	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineArrayListByAccount(String accountIdentifier, boolean includeCancelled, String filterText,
			LocalDate fromDate, LocalDate toDate, Set<String> counterpartyIdentifiers, Set<String> provisionIdentifiers, Set<String> divisionIdentifiers, Set<String> jobIdentifiers) {
		// The account must match exactly, and each line's provision is the extra identifier
		// checked against provisionIdentifiers.
		return lines(includeCancelled, filterText, fromDate, toDate, counterpartyIdentifiers, divisionIdentifiers, provisionIdentifiers, TransactionLine::getProvisionIdentifier, jobIdentifiers,
				(t, tl) -> accountIdentifier != null && accountIdentifier.equals(tl.getAccountIdentifier()));
	}

	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineArrayListByProvision(String provisionIdentifier, boolean includeCancelled, String filterText,
			LocalDate fromDate, LocalDate toDate, Set<String> counterpartyIdentifiers, Set<String> accountIdentifiers, Set<String> divisionIdentifiers, Set<String> jobIdentifiers) {
		// A null provision becomes a null set, which the test in the set overload turns into an
		// empty result.
		return getTransactionLineArrayListByProvision(provisionIdentifier == null ? null : Collections.singleton(provisionIdentifier), includeCancelled, filterText,
				fromDate, toDate, counterpartyIdentifiers, accountIdentifiers, divisionIdentifiers, jobIdentifiers);
	}

	/**
	 * The lines whose provision is one of provisionIdentifiers, filtered as
	 * getTransactionLineArrayListByAccount.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineArrayListByProvision(Set<String> provisionIdentifiers, boolean includeCancelled, String filterText,
			LocalDate fromDate, LocalDate toDate, Set<String> counterpartyIdentifiers, Set<String> accountIdentifiers, Set<String> divisionIdentifiers, Set<String> jobIdentifiers) {
		// Here each line's account identifier is the extra identifier, filtered by
		// accountIdentifiers.
		return lines(includeCancelled, filterText, fromDate, toDate, counterpartyIdentifiers, divisionIdentifiers, accountIdentifiers, TransactionLine::getAccountIdentifier, jobIdentifiers,
				(t, tl) -> provisionIdentifiers != null && provisionIdentifiers.contains(tl.getProvisionIdentifier()));
	}

	/**
	 * The lines marked with the home office (posted transactions).
	 */
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineArrayListByHomeOffice(String homeOfficeIdentifier) {
		// With every filter null and includeCancelled false, only the posted status limits the
		// result; no date range applies.
		return lines(false, null, null, null, null, null, null, null, null,
				(t, tl) -> homeOfficeIdentifier != null && homeOfficeIdentifier.equals(tl.getHomeOfficeIdentifier()));
	}

	/**
	 * The lines of posted (and, with includeCancelled, cancelled) transactions dated from
	 * fromDate to toDate that pass test and whose values each set given (counterparties,
	 * divisions, the other identifiers read by other, jobs) holds. A MatchingNames set does not
	 * filter: with filterText (case ignored), a line passes when its transaction comment, line
	 * comment, document or transaction number holds the text, or a MatchingNames set holds its
	 * value.
	 */
	private ArrayList<Transaction.TransactionTransactionLine> lines(boolean includeCancelled, String filterText, LocalDate fromDate, LocalDate toDate,
			Set<String> counterpartyIdentifiers, Set<String> divisionIdentifiers, Set<String> otherIdentifiers, Function<TransactionLine, String> other,
			Set<String> jobIdentifiers, BiPredicate<Transaction, TransactionLine> test) {
		ArrayList<Transaction.TransactionTransactionLine> result = new ArrayList<Transaction.TransactionTransactionLine>();
		// The text is lower-cased once here and compared with lower-cased values in contains; null
		// or empty text turns the text filter off.
		String filter = (filterText == null || filterText.isEmpty()) ? null : filterText.toLowerCase();
		for(Transaction t : getTransactionArrayList()) {
			String status = t.getTransactionStatus();
			// Cancelled transactions pass only with includeCancelled; any other non-posted status
			// is always skipped.
			if(!POSTED.equals(status) && !(includeCancelled && CANCELLED.equals(status)))
				continue;
			if(!inRange(t.getTransactionDateAsDate(), fromDate, toDate))
				continue;
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				if(!test.test(t, tl))
					continue;
				// other may be null, as in the home office query; the extra identifier is then
				// null and is checked against otherIdentifiers as null.
				String otherIdentifier = other == null ? null : other.apply(tl);
				// filters() passes null sets and MatchingNames sets, so only ordinary sets narrow
				// the result here; a MatchingNames set takes part only in the text check below.
				if(!(filters(counterpartyIdentifiers, t.getCounterpartyIdentifier()) && filters(divisionIdentifiers, t.getDivisionIdentifier())
						&& filters(otherIdentifiers, otherIdentifier) && filters(jobIdentifiers, tl.getJobIdentifier())))
					continue;
				// A line is dropped only when the text is in none of the four text fields and no
				// MatchingNames set holds the line's value. Example: filterText rent and a
				// MatchingNames counterparty set {C1} keep a line of counterparty C1 whose
				// comments lack rent, and also a line commented Rent whatever its counterparty.
				if(filter != null && !contains(filter, t.getTransactionComment(), tl.getLineCommentString(), t.getDocumentNumber(), t.getTransactionNumber())
						&& !names(counterpartyIdentifiers, t.getCounterpartyIdentifier()) && !names(divisionIdentifiers, t.getDivisionIdentifier())
						&& !names(otherIdentifiers, otherIdentifier) && !names(jobIdentifiers, tl.getJobIdentifier()))
					continue;
				// Each line is paired with its transaction, so a transaction with several matching
				// lines gives several entries.
				result.add(new Transaction.TransactionTransactionLine(t, tl));
			}
		}
		return result;
	}

	private static boolean contains(String filter, String... values) {
		// Values are lower-cased but filter is not, so the caller must pass it already
		// lower-cased, as lines does; null values are skipped.
		for(String v : values) {
			if(v != null && v.toLowerCase().contains(filter))
				return true;
		}
		return false;
	}

	/**
	 * Null means no filter; an empty set matches nothing.
	 */
	private static boolean in(Set<String> set, String value) {
		return set == null || set.contains(value);
	}

	/**
	 * A MatchingNames set never narrows here; it only takes part through names().
	 */
	private static boolean filters(Set<String> set, String value) {
		return set == null || set instanceof MatchingNames || set.contains(value);
	}

	/**
	 * True only for a MatchingNames set that holds the value; any other kind of set gives false.
	 */
	private static boolean names(Set<String> set, String value) {
		return set instanceof MatchingNames && set.contains(value);
	}

	/**
	 * The identifiers of the records whose name holds a search text: a line that one of them
	 * holds matches the text.
	 */
	public static class MatchingNames extends HashSet<String> {
	}

	/**
	 * Both bounds are inclusive and a null bound is open; a null date fails as soon as either
	 * bound is given. Example: with the 31st as toDate, a date on the 31st passes, since isAfter
	 * is false for equal dates.
	 */
	private static boolean inRange(LocalDate date, LocalDate fromDate, LocalDate toDate) {
		if(fromDate != null && (date == null || date.isBefore(fromDate)))
			return false;
		if(toDate != null && (date == null || date.isAfter(toDate)))
			return false;
		return true;
	}

	/**
	 * Marks the lines of the activity statement: lines of posted transactions dated from
	 * startDate to endDate whose provision is one of gstTaxes, and lines of posted pay slips
	 * dated from paySlipStartDate to paySlipEndDate whose provision is one of paygwTaxes, get
	 * activityStatementNumber unless they already carry the number of another statement (one
	 * not in activityStatementNumbers). Lines of the statement's numbers outside the criteria
	 * are unmarked. Returns the lines marked for the statement.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> markActivityStatement(String activityStatementNumber, Set<String> activityStatementNumbers,
			LocalDate startDate, LocalDate endDate, ArrayList<String> gstTaxes, LocalDate paySlipStartDate, LocalDate paySlipEndDate, ArrayList<String> paygwTaxes) throws Exception {
		// own holds every number this statement may take over: the given set plus
		// activityStatementNumber itself, so running the marking again for the same statement
		// reclaims its lines.
		Set<String> own = new HashSet<String>();
		if(activityStatementNumbers != null)
			own.addAll(activityStatementNumbers);
		own.add(activityStatementNumber);
		ArrayList<Transaction.TransactionTransactionLine> marked = new ArrayList<Transaction.TransactionTransactionLine>();
		for(Transaction t : getTransactionArrayList()) {
			// Status, date and pay slip type are read once per transaction and reused for each of
			// its lines.
			boolean posted = POSTED.equals(t.getTransactionStatus());
			LocalDate date = t.getTransactionDateAsDate();
			boolean paySlip = "pay_slip".equals(t.getTransactionType());
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				String asn = tl.getActivityStatementNumber();
				// Lines that carry a number not in own are skipped completely: they are neither
				// marked nor cleared.
				boolean free = asn == null || asn.isEmpty() || own.contains(asn);
				if(!free)
					continue;
				String pi = tl.getProvisionIdentifier();
				// The GST test needs both dates and the tax list; if any of them is null, no line
				// is marked through it.
				boolean gst = startDate != null && endDate != null && gstTaxes != null && gstTaxes.contains(pi) && inRange(date, startDate, endDate);
				// Only transactions of type pay_slip qualify here, and they are tested against
				// their own period, which may differ from the GST period.
				boolean paygw = paySlip && paySlipStartDate != null && paySlipEndDate != null && paygwTaxes != null && paygwTaxes.contains(pi) && inRange(date, paySlipStartDate, paySlipEndDate);
				// Example: a posted line whose provision is in gstTaxes, dated inside the period
				// and unmarked, gets the number and is returned; a line holding a number from own
				// but now outside the period, or in a cancelled transaction, has its number
				// cleared.
				if(posted && (gst || paygw)) {
					tl.setActivityStatementNumber(activityStatementNumber);
					marked.add(new Transaction.TransactionTransactionLine(t, tl));
				}
				else if(asn != null && !asn.isEmpty()) {
					// Only lines that carry a number from own reach this point, because the others
					// were skipped above; unmarked lines stay untouched.
					tl.setActivityStatementNumber(null);
				}
			}
		}
		// Holds only the lines marked in this call, in transaction and line order.
		return marked;
	}

	/**
	 * The lines marked with the activity statement number.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> getASTransactionTransactionLineArrayList(String activityStatementNumber) {
		ArrayList<Transaction.TransactionTransactionLine> result = new ArrayList<Transaction.TransactionTransactionLine>();
		for(Transaction.TransactionTransactionLine ttl : getASTransactionTransactionLineArrayList()) {
			if(ttl.getActivityStatementNumber().equals(activityStatementNumber))
				result.add(ttl);
		}
		return result;
	}

	/**
	 * The lines marked with any activity statement number.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> getASTransactionTransactionLineArrayList() {
		ArrayList<Transaction.TransactionTransactionLine> result = new ArrayList<Transaction.TransactionTransactionLine>();
		// Every transaction is scanned whatever its status, so lines of cancelled transactions
		// that still carry a number are included.
		for(Transaction t : getTransactionArrayList()) {
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				String asn = tl.getActivityStatementNumber();
				if(asn != null && !asn.isEmpty())
					result.add(new Transaction.TransactionTransactionLine(t, tl));
			}
		}
		return result;
	}

	/**
	 * The lines of posted transactions dated from startDate to endDate whose provision is one
	 * of provisionIdentifiers.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> getCounterpartySuperContributionTransactionLines(LocalDate startDate, LocalDate endDate, HashSet<String> provisionIdentifiers) {
		// Apart from the provisions and dates, no filter is applied: cancelled transactions are
		// left out and there is no text filter.
		return getTransactionLineArrayListByProvision(provisionIdentifiers, false, null, startDate, endDate, null, null, null, null);
	}

	public ArrayList<Transaction.TransactionTransactionLine> getCounterpartyTPARTransactionLines(LocalDate startDate, LocalDate endDate, HashSet<String> provisionIdentifiers) {
		return getTransactionLineArrayListByProvision(provisionIdentifiers, false, null, startDate, endDate, null, null, null, null);
	}

	/**
	 * The first transaction with a line marked with one of the counterparty super contribution
	 * identifiers.
	 */
	public Transaction getFirstTransactionCounterpartySuperContributionIdentifers(Set<String> counterpartySuperContributionIdentifiers) {
		// Checks the lines' marks, not the transaction's own identifier, and stops at the first
		// match in list order; the set must not be null, since contains is called on it.
		for(Transaction t : getTransactionArrayList()) {
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				if(counterpartySuperContributionIdentifiers.contains(t.getTransactionLine(i).getCounterpartySuperContributionIdentifier()))
					return t;
			}
		}
		return null;
	}

	/**
	 * Gives the stored copies of lines (of the transactions given) the counterparty TPAR number
	 * each given line now holds; stored lines are found by transaction and line number.
	 * previousCounterpartyTPARNumber is the number the lines held before (null for lines never
	 * reported), by which the caller groups them.
	 */
	public void setTransactionsCounterpartyTPARNumber(HashSet<Transaction> transactions, HashSet<TransactionLine> transactionLines, String previousCounterpartyTPARNumber) throws Exception {
		for(Transaction t : transactions) {
			// The given transactions are matched to stored ones by transaction number; one with no
			// stored match is skipped.
			Transaction stored = getTransactionByTransactionNumber(t.getTransactionNumber());
			if(stored == null)
				continue;
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				// Only lines in transactionLines are copied, and membership depends on the equals
				// and hashCode of TransactionLine.
				if(!transactionLines.contains(tl))
					continue;
				// Stored lines are matched by line number, and a number the stored transaction
				// lacks is skipped without error.
				TransactionLine storedLine = stored.getTransactionLineByLineNumber(tl.getLineNumber());
				if(storedLine != null)
					storedLine.setCounterpartyTPARNumber(tl.getCounterpartyTPARNumber());
			}
		}
	}

	/**
	 * Clears the counterparty super contribution marks of the lines.
	 */
	public void deleteCounterpartySuperContribution(HashSet<String> counterpartySuperContributionIdentifiers) throws Exception {
		for(Transaction t : getTransactionArrayList()) {
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				// Only the line marks are cleared; the transactions holding those identifiers stay
				// until deleteCounterpartySuperContributionTransaction removes them.
				if(counterpartySuperContributionIdentifiers.contains(tl.getCounterpartySuperContributionIdentifier()))
					tl.setCounterpartySuperContributionIdentifier(null);
			}
		}
	}

	/**
	 * Clears the counterparty TPAR marks of the lines.
	 */
	public void deleteCounterpartyTPAR(HashSet<String> counterpartyTPARNumbers) throws Exception {
		for(Transaction t : getTransactionArrayList()) {
			for(int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				// Only the line marks are cleared; the TPAR transactions themselves are removed by
				// deleteCounterpartyTPARTransaction.
				if(counterpartyTPARNumbers.contains(tl.getCounterpartyTPARNumber()))
					tl.setCounterpartyTPARNumber(null);
			}
		}
	}

	public void deleteCounterpartySuperContributionTransaction(HashSet<String> counterpartySuperContributionIdentifiers) {
		// Removes whole transactions by their own identifier; marks on other lines stay until
		// deleteCounterpartySuperContribution clears them.
		removeTransactions(t -> counterpartySuperContributionIdentifiers.contains(t.getCounterpartySuperContributionIdentifier()));
	}

	public void deleteCounterpartyTPARTransaction(HashSet<String> counterpartyTPARNumbers) {
		removeTransactions(t -> counterpartyTPARNumbers.contains(t.getCounterpartyTPARNumber()));
	}

	public void deleteSuperContributionTransactions(HashSet<String> superContributionIdentifiers) {
		// The null check skips transactions without a super contribution child.
		removeTransactions(t -> t.getSuperContribution() != null && superContributionIdentifiers.contains(t.getSuperContribution().getSuperContributionIdentifier()));
	}

	public void deleteSuperContributionPayeeTransactions(HashSet<String> superContributionPayeeIdentifiers) {
		removeTransactions(t -> t.getSuperContributionPayee() != null && superContributionPayeeIdentifiers.contains(t.getSuperContributionPayee().getSuperContributionPayeeIdentifier()));
	}

	public void deleteTPARTransactions(Set<String> tparNumbers) {
		removeTransactions(t -> tparNumbers.contains(t.getTPARNumber()));
	}

	public ArrayList<SuperContribution> getSuperContributionArrayList() {
		ArrayList<SuperContribution> result = new ArrayList<SuperContribution>();
		// Collected in transaction order, at most one per transaction.
		for(Transaction t : getTransactionArrayList()) {
			if(t.getSuperContribution() != null)
				result.add(t.getSuperContribution());
		}
		return result;
	}

	public ActivityStatement getActivityStatement() {
		// Returns the activity statement of the first transaction in list order that has one, or
		// null.
		for(Transaction t : getTransactionArrayList()) {
			if(t.getActivityStatement() != null)
				return t.getActivityStatement();
		}
		return null;
	}

	public ActivityStatementList initActivityStatementList() throws Exception {
		// Creates the list child on the first call and returns the existing one afterwards.
		return getOrAdd("activityStatementList");
	}

	public TaxReturn getTaxReturnByNumber(String taxReturnNumber) {
		if(taxReturnNumber == null)
			return null;
		for(TaxReturn t : getTaxReturnArrayList()) {
			// The number is compared as exact child text, with no numeric parsing.
			if(taxReturnNumber.equals(t.getChildValue("taxReturnNumber")))
				return t;
		}
		return null;
	}

	/**
	 * The highest tax return number in use, 0 when there is none.
	 */
	public int getMaxTaxReturnNumber() {
		int max = 0;
		for(TaxReturn t : getTaxReturnArrayList()) {
			// Numbers that toInteger turns into null are ignored; with numbers 3, 5 and a
			// non-numeric one, the result is 5.
			Integer n = ZalrotroTrnXBRL.toInteger(t.getChildValue("taxReturnNumber"));
			if(n != null && n > max)
				max = n;
		}
		return max;
	}

	public void deleteTaxReturn(String taxReturnNumber) {
		// Only the first return with that number is removed; an unknown or null number does
		// nothing.
		TaxReturn t = getTaxReturnByNumber(taxReturnNumber);
		if(t != null)
			remove("taxReturn", t);
	}

	public BusinessMessage getBusinessMessage(String businessMessageIdentifier) {
		if(businessMessageIdentifier == null)
			return null;
		for(BusinessMessage bm : getBusinessMessageArrayList()) {
			// The identifier is compared exactly; the summary entries read below are found the
			// same way.
			if(businessMessageIdentifier.equals(bm.getBusinessMessageIdentifier()))
				return bm;
		}
		return null;
	}

	public BusinessMessage getBusinessMessage(int i) {
		return get("businessMessage", i);
	}

	public void deleteBusinessMessage(String businessMessageIdentifier) {
		BusinessMessage bm = getBusinessMessage(businessMessageIdentifier);
		if(bm != null)
			remove("businessMessage", bm);
	}

	/**
	 * The times the business list shows, from the summary entries FAS3Desktop.copyBusinessMessageMaxMins
	 * keeps: "closed" holds the newest message time, "client", "accountant", "reviewer" and
	 * "support" the oldest time of each role. Null when there is no such entry.
	 */
	private String getSummaryMessageTime(String businessMessageIdentifier) {
		BusinessMessage bm = getBusinessMessage(businessMessageIdentifier);
		// Null both when the entry is missing and when it holds no time.
		return bm == null ? null : bm.getBusinessMessageTime();
	}

	public String getNewestMessageTime() {
		return getSummaryMessageTime("closed");
	}

	public String getOldestUserAction() {
		return getSummaryMessageTime("client");
	}

	public String getOldestAccountantAction() {
		return getSummaryMessageTime("accountant");
	}

	public String getOldestReviewerAction() {
		return getSummaryMessageTime("reviewer");
	}

	public String getOldestSupportAction() {
		return getSummaryMessageTime("support");
	}

	public TaxService getTaxServiceByIdentifier(String taxServiceIdentifier) {
		if(taxServiceIdentifier == null)
			return null;
		for(TaxService ts : getTaxServiceArrayList()) {
			// The first tax service with the identifier wins; later duplicates are never returned.
			if(taxServiceIdentifier.equals(ts.getTaxServiceIdentifier()))
				return ts;
		}
		return null;
	}

	public void deleteTaxService(String taxServiceIdentifier) {
		TaxService ts = getTaxServiceByIdentifier(taxServiceIdentifier);
		if(ts != null)
			remove("taxService", ts);
	}

	public DocumentLayout addDocumentLayout() throws Exception {
		return add("documentLayout");
	}

	public String getBusinessLegalName() {
		// Each master file delegate returns null when the businessMasterFile child is absent
		// instead of creating it; getOrAddBusinessMasterFile creates one.
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessLegalName();
	}

	public String getBusinessPreferredName() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessPreferredName();
	}

	public String getBusinessTradingName() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessTradingName();
	}

	public String getBusinessABN() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessABN();
	}

	public String getBusinessABNBranch() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessABNBranch();
	}

	public String getBusinessTFN() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessTFN();
	}

	public String getBusinessIdentifier() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessIdentifier();
	}

	public String getLedgerStartDate() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getLedgerStartDate();
	}

	public String getLedgerEndDate() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getLedgerEndDate();
	}

	public LocalDate getLedgerStartDateAsDate() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getLedgerStartDateAsDate();
	}

	public LocalDate getLedgerEndDateAsDate() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getLedgerEndDateAsDate();
	}

	public LocalDate getBusinessMasterFileLicenseExpiresAsDate() {
		BusinessMasterFile bmf = getBusinessMasterFile();
		return bmf == null ? null : bmf.getBusinessMasterFileLicenseExpiresAsDate();
	}

	/**
	 * True when the (lower-case) filter text is part of the business's names, ABN or file name.
	 */
	public boolean matchFilter(String filter) {
		if(filter == null || filter.isEmpty())
			return true;
		// Absent names are skipped, so a business with none of these values set matches only a
		// null or empty filter.
		return contains(filter, getBusinessLegalName(), getBusinessPreferredName(), getBusinessTradingName(), getBusinessABN(), getBusinessFileName());
	}

	/**
	 * Each add method appends a new blank child of that name and returns it; no identifier or
	 * number is set here.
	 */
	public BusinessMessage addBlankBusinessMessage() throws Exception {
		return add("businessMessage");
	}

	public TaxReturn addBlankTaxReturn() throws Exception {
		return add("taxReturn");
	}

	public Transaction addBlankTransaction() throws Exception {
		return add("transaction");
	}

	public TaxService addTaxService() throws Exception {
		return add("taxService");
	}

	public ActivityStatementList getActivityStatementList() {
		return getFirst("activityStatementList");
	}

	public String getBusinessFileName() {
		return getChildValue("businessFileName");
	}

	public BusinessMasterFile getBusinessMasterFile() {
		return getFirst("businessMasterFile");
	}

	public ArrayList<BusinessMessage> getBusinessMessageArrayList() {
		return getArrayList("businessMessage");
	}

	public int getBusinessMessageCount() {
		return count("businessMessage");
	}

	public DocumentLayout getDocumentLayout() {
		return getFirst("documentLayout");
	}

	/**
	 * Returns the existing master file or creates one, unlike getBusinessMasterFile, which may
	 * return null.
	 */
	public BusinessMasterFile getOrAddBusinessMasterFile() throws Exception {
		return getOrAdd("businessMasterFile");
	}

	public ZalrotroCertificateList getOrAddZalrotroCertificateList() throws Exception {
		return getOrAdd("zalrotroCertificateList");
	}

	public TaxReturn getTaxReturn(int i) {
		return get("taxReturn", i);
	}

	public ArrayList<TaxReturn> getTaxReturnArrayList() {
		return getArrayList("taxReturn");
	}

	public int getTaxReturnCount() {
		return count("taxReturn");
	}

	public TaxService getTaxService(int i) {
		return get("taxService", i);
	}

	public ArrayList<TaxService> getTaxServiceArrayList() {
		return getArrayList("taxService");
	}

	public Transaction getTransaction(int i) {
		return get("transaction", i);
	}

	/**
	 * Every scan in this class goes through this list, so its order sets the order of results and
	 * decides which duplicate a first-match lookup returns.
	 */
	public ArrayList<Transaction> getTransactionArrayList() {
		return getArrayList("transaction");
	}

	public int getTransactionCount() {
		return count("transaction");
	}

	public String getUpdateTime() {
		return getChildValue("updateTime");
	}

	public ZalrotroCertificateList getZalrotroCertificateList() {
		return getFirst("zalrotroCertificateList");
	}

	public void setBusinessFileName(String value) throws Exception {
		setChildValue("businessFileName", value);
	}

	public void setEntityType(String value) throws Exception {
		setChildValue("entityType", value);
	}

	public void setVersion(String value) throws Exception {
		setChildValue("version", value);
	}
}
