package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hosted form of the API, where every read goes to the hosted SOAP endpoint. Results are kept in
 * four string-keyed caches. A cached entry is served only within goodForSeconds of
 * lastUpdateIdentifierTime, and only while the host's last transaction update identifier is
 * positive and equal to the one stored with the entry.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
	protected String businessIdentifier = null;
	/**
	 * Seconds after lastUpdateIdentifierTime during which cached entries may still be served. Once
	 * this passes, every call reads fresh even if nothing changed on the host.
	 */
	protected int goodForSeconds = 60;
	
	/**
	 * the last update identifier reported by the host, and when it was received
	 */
	protected LastUpdateIdentifier lastUpdateIdentifier = null;
	protected LocalDateTime lastUpdateIdentifierTime = null;

	/**
	 * transaction cache, key transaction number
	 */
	protected HashMap<String, CachedData> cache_transaction = new HashMap<String, CachedData>();
	/**
	 * transaction type/counterparty cache, keys from date, to date, transaction type, counterparty identifier
	 */
	protected HashMap<String, CachedData> cache_transaction_type_counterparty = new HashMap<String, CachedData>();
	/**
	 * account transactions cache, key account identifier plus range from and to
	 */
	protected HashMap<String, CachedData> zalrotroTrnXBRLAccountTransactionsDetail = new HashMap<String, CachedData>();
	/**
	 * provision reconciliation cache, key provision identifiers plus range from and to
	 */
	protected HashMap<String, CachedData> zalrotroTrnXBRLProvisionReconciliation = new HashMap<String, CachedData>();
	
	/**
	 * get transactions by type from the hosted server using cached data if available
	 * @param fromDate from date
	 * @param toDate to date
	 * @param transactionTypeSet the set of transaction type identifiers or null for any transaction type
	 * @param counterpartyIdentifierSet the set of counterparty identifiers or null for all counterparty identifiers
	 * @return the hosted connection XBRL result
	 * @throws Exception on invalid inputs
	 */
	protected ZalrotroTrnXBRL getTransactionsByTypeCache(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet,
			Set<String> counterpartyIdentifierSet) throws Exception {
		if(zalrotroFASKey==null) throw new Exception("FAS identity not opened cannot get transactions");
		if(businessIdentifier==null || businessIdentifier.isEmpty()) throw new Exception("Business identifier not set, cannot get transactions");
		if(toDate==null) throw new Exception("Error, to date is required");
		if(fromDate==null) throw new Exception("Error, from date is required");
		if(fromDate.isAfter(toDate)) throw new Exception("Error, start date is after end date");
		LocalDate plusOne = fromDate.plusYears(1);
		// Checked on the caller's dates before widening, so the span must be strictly under one
		// year: 2024-01-15 to 2025-01-15 is rejected. After widening the request can still cover
		// 13 whole months, e.g. 2024-01-15 to 2025-01-14 becomes 2024-01-01 to 2025-01-31.
		if(!plusOne.isAfter(toDate)) throw new Exception("Error, max one year of transactions");
		// widen to whole months
		fromDate = LocalDate.of(fromDate.getYear(), fromDate.getMonthValue(), 1);
		// Last day of toDate's month, leap years included: 2024-02-10 becomes 2024-02-29.
		toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1).plusMonths(1).minusDays(1);
		// Set iteration order decides the joined text, so equal sets iterated in a different order
		// give different keys and only cause a cache miss. A null set and an empty set both give
		// an empty part and share a key.
		String transactionType = "";
		String prefix = "";
		if(transactionTypeSet!=null) {
			for(String tt:transactionTypeSet) {
				transactionType = transactionType + prefix + tt;
				prefix = ",";
			}
		}
		String counterpartyIdentifier = "";
		prefix = "";
		if(counterpartyIdentifierSet!=null) {
			for(String ci:counterpartyIdentifierSet) {
				counterpartyIdentifier = counterpartyIdentifier + prefix + ci;
				prefix = ",";
			}
		}
		// The key is from_to_types_counterparties, e.g. 2024-01-01_2024-03-31_sale,purchase_.
		// Division filters are not part of it because they are applied afterwards on the cached
		// result.
		String key = fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" + transactionType + "_" + counterpartyIdentifier;
		CachedData cachedData = cache_transaction_type_counterparty.get(key);
		// validate cache
		if(cachedData!=null &&
				lastUpdateIdentifier!=null && 
				lastUpdateIdentifierTime!=null) {
			// within time scope
			
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				
				// Zero or negative identifiers never match, so a host that reports no update
				// identifier disables the cache.
				if(lastTransactionUpdateIdentifier>0 &&
						lastTransactionUpdateIdentifier==cacheupdateid) {
					return cachedData.getZalrotroTrnXBRL();
				}
			}
		}
		// read fresh from host
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.accounting.example/soap/agg_transactions");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(toDate);
		md.setPropMinTransactionDate(fromDate);
		// Only a non-null set sends a type filter. An empty set sends an empty type list, while an
		// empty counterparty set sends nothing.
		if(transactionTypeSet!=null) md.setPropTransactionType(transactionType);
		if(counterpartyIdentifierSet!=null && !counterpartyIdentifierSet.isEmpty()) md.setPropCounterpartyIdentifier(counterpartyIdentifier);
		// Only posted transactions are requested; the document builders below filter on posted
		// again.
		md.setPropTransactionStatus("posted");
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
		if(response==null) throw new Exception("Error, unable to get transactions list, request failed");
		response.parseResponse();
			
		// get request result
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc==null) throw new Exception("Error, unable to read response from server");
		// read result header
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
	
		// get success?
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Anything other than OK is turned into an exception, using the code and description when
		// present.
		if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
			if(datadoc==null) throw new Exception("Error, unable to get batch transactions, cannot read response from server");
			ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
			trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// last known next update identifier
			setLastUpdateIdentifier(trns);
			// update local cache
			// get updateIdentifier
			int updateid = trns.getTransactionUpdateIdentifier();
			// Results without a positive update identifier are returned but never cached.
			if(updateid>0) {
				CachedData cd = new CachedData(fromDate,toDate,trns,null,null,null,null,null,null);
				cd.setUpdateIdentifier(updateid);
				cache_transaction_type_counterparty.put(key, cd);

				// update local cache
				Business b = trns.getBusiness();
				if(b!=null) {
					for(int i=0;i<b.getTransactionCount();i++) {
						Transaction t = b.getTransaction(i);
						// Each transaction number points at the whole batch entry, not at a
						// single-transaction entry.
						cache_transaction.put(t.getTransactionNumber(), cd);
					}
				}
				
			}
			return trns;
		} else if(resultCode!=null && !resultCode.isEmpty()) {
			if(resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	/**
	 * get transactions by type as a document
	 * @param fromDate the from date
	 * @param toDate to date
	 * @param transactionTypeSet transaction types to request or null for all
	 * @param counterpartyIdentifierSet counterparty identifier set by internal UUID
	 * @param divisionIdentifierSet division identifier set by internal UUID
	 * @param noDivision transaction must have no divisions assigned
	 * @param hasDivision transaction must have one or more divisions assigned
	 * @return document of the posted transactions matching the criteria, or null if none
	 * @throws Exception on errors
	 */
	@Override
	public Document getTransactionsByTypeDocument(LocalDate fromDate, LocalDate toDate, 
			Set<String> transactionTypeSet, Set<String> counterpartyIdentifierSet, 
			Set<String> divisionIdentifierSet, boolean noDivision, boolean hasDivision) throws Exception {
		// The cached result covers whole months, so it can hold transactions outside the caller's
		// dates. This method still holds the caller's original dates, which line 189 uses to
		// filter by date, type, counterparty and division.
		ZalrotroTrnXBRL gx = getTransactionsByTypeCache(fromDate, toDate, transactionTypeSet, counterpartyIdentifierSet);
		if(gx==null) return null;
		Business b = gx.getBusiness();
		if(b==null) return null;
		ArrayList<Transaction> ts = b.getTransactionArrayList(fromDate, toDate, transactionTypeSet, counterpartyIdentifierSet, 
				divisionIdentifierSet, noDivision, hasDivision);
		if(ts==null) return null;
		Document doc = docBuilder.newDocument();
		Element xbrlEl = doc.createElementNS("http://www.trn.example/", "gx:zalrotro");
		// Declares the gx prefix explicitly so the prefix binding is present when the document is
		// serialised.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trn.example/");
		doc.appendChild(xbrlEl);
		Element businessEl = doc.createElementNS("http://www.trn.example/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			String status = t.getTransactionStatus();
			// only posted transactions
			if(status!=null && status.equals("posted")) t.appendToElement(doc, businessEl);
		}
		return doc;
	}

	/**
	 * get transactions by type for hosted connections
	 * @param fromDate from date
	 * @param toDate to date
	 * @param transactionTypeSet the set of transaction type identifiers or null for any transaction type
	 * @param counterpartyIdentifierSet the set of counterparty identifiers or null for all counterparty identifiers
	 * @param divisionIdentifierSet the set of division identifiers or null for all divisions
	 * @param noDivision no overlap with divisions
	 * @param hasDivision has overlap with one or more divisions
	 * @return the hosted connection XBRL result
	 * @throws Exception on invalid inputs
	 */
	@Override
	public ZalrotroTrnXBRL getTransactionsByType(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet,
			Set<String> counterpartyIdentifierSet, Set<String> divisionIdentifierSet, boolean noDivision,
			boolean hasDivision) throws Exception {
		// Going through a new Document means the result is a new ZalrotroTrnXBRL, not the instance
		// held in the cache.
		Document d = getTransactionsByTypeDocument(fromDate, toDate, transactionTypeSet, 
				counterpartyIdentifierSet, divisionIdentifierSet, 
				noDivision, hasDivision);
		if(d==null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(d, d.getDocumentElement());
		return gx;	
	}

	/**
	 * get a list of all of the transactions for a system account, entire list cached
	 * @param accountIdentifier the account's internal UUID
	 * @param filterText optional case insensitive text to filter for in narration and extended references
	 * @param fromDate the from date, optional
	 * @param toDate to date, optional
	 * @param counterpartyIdentifier optional counterparty UUID
	 * @param provisionIdentifier optional provision UUID
	 * @return the hosted connection XBRL result
	 * @throws Exception on invalid inputs and errors
	 */
	public ZalrotroTrnXBRL getTransactionLineListByAccountCache(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String provisionIdentifier) throws Exception {
		if(zalrotroFASKey==null) throw new Exception("FAS identity not opened cannot get account transactions");
		if(businessIdentifier==null || businessIdentifier.isEmpty()) throw new Exception("Business identifier not set, cannot get account transactions");
		if(accountIdentifier==null || accountIdentifier.isEmpty()) throw new Exception("Error, cannot get account transactions as account identifier is not set");
		// With no to date, defaults to the last day of the current month: today 2024-05-17 gives
		// 2024-05-31.
		if(toDate==null) {
			toDate = LocalDate.now();
			toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1);
			toDate = toDate.plusMonths(1);	
			toDate = toDate.withDayOfMonth(1);
			toDate = toDate.minusDays(1);			
		}
		// With no from date there is no lower bound; the key and the request both leave it out.
		if(fromDate!=null) fromDate = LocalDate.of(fromDate.getYear(), fromDate.getMonthValue(), 1);
		// Always widened to the end of its month, including a caller-supplied to date.
		toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1).plusMonths(1).minusDays(1);
		
		// get account transaction list from cache?
		String key = accountIdentifier + "_";
		if(fromDate!=null) key = key + fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		key = key + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		CachedData cachedData = zalrotroTrnXBRLAccountTransactionsDetail.get(key);
		// validate cache
		if(cachedData!=null &&
				lastUpdateIdentifier!=null && 
				lastUpdateIdentifierTime!=null) {
			// within time scope
			
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				
				if(lastTransactionUpdateIdentifier>0 &&
						lastTransactionUpdateIdentifier==cacheupdateid) {
					return cachedData.getZalrotroTrnXBRL();
				}
			}
		}
		// read fresh from host
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.accounting.example/soap/agg_transactions");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(toDate);
		if(fromDate!=null) md.setPropMinTransactionDate(fromDate);
		md.setPropAccountIdentifier(accountIdentifier);
		md.setPropTransactionStatus("posted");
		// load data
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
		if(response==null) throw new Exception("Error, unable to get account transactions, request failed");
		// parsed request
		response.parseResponse();
		// get request result
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc==null) throw new Exception("Error, unable to read response from server");
		// read result header
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
	
		// get success?
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
			if(datadoc==null) throw new Exception("Error, unable to get account transactions, cannot read response from server");
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// last known next update identifier
			setLastUpdateIdentifier(result);
			// update local cache
			// get updateIdentifier
			int updateid = result.getTransactionUpdateIdentifier();
			// Results without a positive update identifier are returned but never cached.
			if(updateid>0) {
				CachedData cd = new CachedData(fromDate,toDate,result,null,accountIdentifier,null,null,null,null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLAccountTransactionsDetail.put(key, cd);
			}
			return result;
		} else if(resultCode!=null && !resultCode.isEmpty()) {
			if(resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	/**
	 * get a list of all of the transactions for a system account as a document
	 * @param accountIdentifier the account's internal UUID
	 * @param filterText optional case insensitive text to filter for in narration and extended references
	 * @param fromDate the from date, optional
	 * @param toDate to date, optional
	 * @param counterpartyIdentifier optional counterparty UUID
	 * @param provisionIdentifier optional provision UUID
	 * @return the document, or null if not found
	 * @throws Exception on errors
	 */
	protected Document getTransactionLineListByAccountCacheDocument(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, 
			String counterpartyIdentifier, String provisionIdentifier) throws Exception {
		ZalrotroTrnXBRL xbrl = getTransactionLineListByAccountCache(accountIdentifier, filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier);
		if(xbrl==null) return null;
		Business b = xbrl.getBusiness();
		if(b==null) return null;
		// No filtering here beyond posted status; the caller's line filters are applied later.
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		Document doc = docBuilder.newDocument();
		Element xbrlEl = doc.createElementNS("http://www.trn.example/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trn.example/");
		doc.appendChild(xbrlEl);
		Element businessEl = doc.createElementNS("http://www.trn.example/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			String status = t.getTransactionStatus();
			// only posted transactions
			if(status!=null && status.equals("posted")) t.appendToElement(doc, businessEl);
		}
		return doc;
	}
	
	/**
	 * get account transaction line list
	 * @param accountIdentifier system account internal UUID
	 * @param filterText optional case insensitive text to filter for in narration and extended references
	 * @param fromDate from date
	 * @param toDate to date
	 * @param counterpartyIdentifier optional counterparty UUID
	 * @param provisionIdentifier optional provision UUID
	 * @param divisionIdentifier optional division UUID
	 * @param jobIdentifier optional job UUID
	 * @return the transaction line list
	 * @throws Exception on errors
	 */
	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
		// A null document or business gives null, not an empty list.
		Document d = getTransactionLineListByAccountCacheDocument(accountIdentifier, filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier);
		if(d==null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(d, d.getDocumentElement());
		Business b = gx.getBusiness();
		if(b==null) return null;
		// create lookup sets for the line filters
		Set<String> cis = null;
		// Unlike the other filters, an empty counterparty string still builds a one-element set.
		if(counterpartyIdentifier!=null) {
			cis = new HashSet<String>();
			cis.add(counterpartyIdentifier);
		} 
		Set<String> pis = null;
		if(provisionIdentifier!=null && !provisionIdentifier.isEmpty()) {
			pis = new HashSet<String>();
			pis.add(provisionIdentifier);
		} 
		Set<String> dis = null;
		if(divisionIdentifier!=null && !divisionIdentifier.isEmpty()) {
			dis = new HashSet<String>();
			dis.add(divisionIdentifier);
		} 
		Set<String> jis = null;
		if(jobIdentifier!=null && !jobIdentifier.isEmpty()) {
			jis = new HashSet<String>();
			jis.add(jobIdentifier);
		} 
		// Uses the caller's original dates, which may be null, not the month-widened ones used for
		// the cached request.
		return b.getTransactionLineArrayListByAccount(accountIdentifier, false, filterText, 
				fromDate, toDate, 
				cis, pis, dis, jis);
	}

	/**
	 * get a list of all of the transaction lines for a list of provisions, entire list cached
	 * @param provisionIdentifiers the provision identifier list
	 * @param fromDate the from date
	 * @param toDate the to date
	 * @return the provision transactions
	 * @throws Exception on invalid input and errors
	 */
	protected ZalrotroTrnXBRL getTransactionLineListByProvisionCache(Set<String> provisionIdentifiers, LocalDate fromDate, LocalDate toDate) throws Exception {
		if(zalrotroFASKey==null) throw new Exception("FAS identity not opened cannot get account transactions");
		if(businessIdentifier==null || businessIdentifier.isEmpty()) throw new Exception("Business identifier not set, cannot get provision reconciliation");
		if(provisionIdentifiers==null || provisionIdentifiers.size()==0) throw new Exception("Error, cannot get provision reconciliation as provision identifier set is zero");
		// With no to date, defaults to the last day of the current month.
		if(toDate==null) {
			toDate = LocalDate.now();
			toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1);
			toDate = toDate.plusMonths(1);	
			toDate = toDate.withDayOfMonth(1);
			toDate = toDate.minusDays(1);			
		}
		if(fromDate==null) fromDate = toDate.plusDays(1);
		if(fromDate!=null) fromDate = LocalDate.of(fromDate.getYear(), fromDate.getMonthValue(), 1);
		toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1).plusMonths(1).minusDays(1);
		// get provisions separated by a comma
		String piCsv = String.join(",", provisionIdentifiers);
		String key = piCsv + "_";
		if(fromDate!=null) key = key + fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		key = key + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		
		CachedData cachedData = zalrotroTrnXBRLProvisionReconciliation.get(key);
		// validate cache
		if(cachedData!=null &&
				lastUpdateIdentifier!=null && 
				lastUpdateIdentifierTime!=null) {
			// within time scope
			
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				
				if(lastTransactionUpdateIdentifier>0 &&
						lastTransactionUpdateIdentifier==cacheupdateid) {
					return cachedData.getZalrotroTrnXBRL();
				}
			}
		}
		// read fresh from host
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		// This request sets no posted status; the document builder keeps only posted transactions.
		md.setService("http://www.accounting.example/soap/provision_reconciliation");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(toDate);
		if(fromDate!=null) md.setPropMinTransactionDate(fromDate);
		md.setPropProvisionIdentifierCsv(piCsv);
		// load data
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
		if(response==null) throw new Exception("Error, unable to get provision reconciliation, request failed");
		// parsed request
		response.parseResponse();
		// get request result
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc==null) throw new Exception("Error, unable to read response from server");
		// read result header
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
	
		// get success?
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
			if(datadoc==null) throw new Exception("Error, unable to get provision reconciliation, cannot read response from server");
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// last known next update identifier
			setLastUpdateIdentifier(result);
			// update local cache
			// get updateIdentifier
			int updateid = result.getTransactionUpdateIdentifier();
			// Results without a positive update identifier are returned but never cached.
			if(updateid>0) {
				CachedData cd = new CachedData(fromDate,toDate,result,null,null,null,null,null,null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLProvisionReconciliation.put(key, cd);
			}
			return result;
		} else if(resultCode!=null && !resultCode.isEmpty()) {
			if(resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	/**
	 * get a list of all of the transaction lines for a list of provisions as a document
	 * @param provisionIdentifiers the provision identifier list
	 * @param fromDate the from date
	 * @param toDate the to date
	 * @return the provision transactions
	 * @throws Exception on invalid input and errors
	 */
	protected Document getTransactionLineListByProvisionCacheDocument(Set<String> provisionIdentifiers, LocalDate fromDate, LocalDate toDate) throws Exception {
		ZalrotroTrnXBRL xbrl = getTransactionLineListByProvisionCache(provisionIdentifiers, fromDate, toDate);
		if(xbrl==null) return null;
		Business b = xbrl.getBusiness();
		if(b==null) return null;
		// Returns every posted transaction in the cached result, with no date filtering beyond the
		// month-widened range already requested.
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		Document doc = docBuilder.newDocument();
		Element xbrlEl = doc.createElementNS("http://www.trn.example/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trn.example/");
		doc.appendChild(xbrlEl);
		Element businessEl = doc.createElementNS("http://www.trn.example/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			String status = t.getTransactionStatus();
			// only posted transactions
			if(status!=null && status.equals("posted")) t.appendToElement(doc, businessEl);
		}
		return doc;
	}
	
}
