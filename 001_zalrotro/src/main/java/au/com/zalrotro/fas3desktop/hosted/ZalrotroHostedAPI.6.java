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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Hosted API adds caching of ZalrotroTrnXBRL where appropriate

public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
	protected String businessIdentifier;
	/**
	 * Seconds after lastUpdateIdentifierTime during which cached entries may be served. While
	 * either last-update field is null, no cached entry is ever used.
	 */
	protected int goodForSeconds = 60;
	protected LastUpdateIdentifier lastUpdateIdentifier = null;
	protected LocalDateTime lastUpdateIdentifierTime = null;

	/**
	 * Each cache is keyed by a string built from the request parameters of its method, and holds
	 * the parsed result with its update identifier.
	 */
	protected HashMap<String,CachedData> zalrotroTrnXBRLBankReconciliation = new HashMap<String,CachedData>();
	protected HashMap<String,CachedData> zalrotroTrnXBRLTransactionsDetail = new HashMap<String,CachedData>();
	
	@Override
	public ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get bank reconciliation transactions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get bank reconciliation transactions");
		}
		
		if(maxDate == null) {
			throw new Exception("Error, transaction max date is required");
		}
		
		// The dates are joined with no separator, max date first. The key is "br_", then ten
		// characters of max date, then, when given, ten of min date. A null min date gives a
		// shorter, distinct key.
		String key = "br_" + maxDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		if( minDate != null ) {
			key = key + minDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		}
		CachedData cachedData = zalrotroTrnXBRLBankReconciliation.get(key);
		// This is the only cache here that removes an entry failing the freshness test. The other
		// caches keep such entries until a fetch with a positive identifier overwrites them.
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			// A cached entry is served only while the last update identifier was recorded less
			// than goodForSeconds ago and its transaction update identifier is positive and equal
			// to the one stored with the entry; otherwise the server is asked again.
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int updateId = cachedData.getUpdateIdentifier();
				int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				if(lastARI > 0) {
					if(lastARI == updateId) {
						// Up to date so return these
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
			// no good as out of date - remove it
			zalrotroTrnXBRLBankReconciliation.remove(key);
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/cash_worksheet");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		if(minDate != null) {
			md.setPropMinTransactionDate(minDate);
		}
		if(maxDate != null) {
			md.setPropMaxTransactionDate(maxDate);
		}
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap",md);
		if(response == null) {
			throw new Exception("Error, unable to get bank reconciliation transactions list, request failed");
		}
		response.parseResponse();
		// Only res.xml is needed to decide success, and it is read before data.xml.
		Document resdoc = response.getDocumentByHref("res.xml");
		if( resdoc == null ) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		
		// "OK" is the only success code, and data.xml is read only then. Otherwise the code is
		// thrown with its description when both exist, then the description alone, then a generic
		// message.
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")){
			Document datadoc = response.getDocumentByHref("data.xml");
			if( datadoc == null ) {
				throw new Exception("Error, unable to get bank reconciliation transactions, cannot read response from server");
			}
			ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
			trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// Runs on the fresh result before it is cached.
			setLastUpdateIdentifier(trns);
			// cache the transactions
			int ctUpdateIdentifier = trns.getTransactionUpdateIdentifier();
			// Only positive identifiers are cached, matching the positive test at lookup. A
			// response without one is still returned but is fetched again next time.
			if(ctUpdateIdentifier > 0) {
				CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, null, null, null);
				cd.setUpdateIdentifier(ctUpdateIdentifier);
				zalrotroTrnXBRLBankReconciliation.put(key, cd);
			}
			return trns;
		}
			
		if(resultCode != null && !resultCode.isEmpty())	{
			if( resultDescription != null && !resultDescription.isEmpty() ) {
				throw new Exception(resultCode + " - " + resultDescription);
			}
			throw new Exception("Error, save failed with result code: " + resultCode);
			
		}
		
		if( resultDescription != null && !resultDescription.isEmpty() ) {
			throw new Exception(resultDescription);
		}
		
		throw new Exception("Error, save failed with no result code");
		
	}
	
	@Override
	public ZalrotroTrnXBRL getTransactionTypeStatusXBRL(
			LocalDate startDate,
			LocalDate endDate,
			String transactionType,
			String transactionStatus) throws Exception {

		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get account transactions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get account transactions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get account transactions");
		}
		
		if(endDate == null) {
			throw new Exception("Error, end date is required");
		}
		if(startDate == null) {
			throw new Exception("Error, start date is required");
		}

		if( startDate.isAfter(endDate) ) {
			throw new Exception("Error, start date is after end date");
		}
		
		// plusYears clamps the twenty-ninth of February to the twenty-eighth, so a leap-day start
		// allows an end up to the twenty-seventh of February of the next year.
		LocalDate plusOne = startDate.plusYears(1);
		
		// The end date must fall strictly before the same day one year after the start. A start on
		// the first of July allows an end up to the thirtieth of June of the following year, and
		// an equal start and end passes.
		if(! plusOne.isAfter(endDate) ) {
			throw new Exception("Error, max one year of transactions");
		}
		
		if(transactionType == null || transactionType.isEmpty() ) {
			throw new Exception("Get transactions, transaction type is required");
		}
		if(transactionStatus == null || transactionStatus.isEmpty() ) {
			throw new Exception("Get transactions, transaction status is required");
		}
		
		String key = startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" +
				endDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" +
				transactionType + "_" +
				transactionStatus;
		CachedData cachedData = zalrotroTrnXBRLTransactionsDetail.get(key);
		// This method never calls setLastUpdateIdentifier itself, so a hit here depends on the
		// last-update state left by one of the other requests.
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				if(lastTransactionUpdateIdentifier > 0) {
					if(lastTransactionUpdateIdentifier == cacheupdateid) {
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/agg_transactions");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(endDate);
		md.setPropMinTransactionDate(startDate);
		md.setPropTransactionType(transactionType);
		md.setPropTransactionStatus(transactionStatus);
		
		ZalrotroTrnXBRL result = sendDocumentToURLGetXBRL("https://api.hosted.example/soap",md);
		int updateid = result.getTransactionUpdateIdentifier();
		if(updateid > 0) {
			// The entry records both dates. The key also includes type and status, so each
			// combination is cached separately.
			CachedData cd = new CachedData(startDate, endDate, result, null, null, null, null, null,
					null);
			cd.setUpdateIdentifier(updateid);
			zalrotroTrnXBRLTransactionsDetail.put(key, cd);
		}
		return result;
		
	}

	protected HashMap<String,CachedData> zalrotroTrnXBRLAccountReconciliation = new HashMap<String,CachedData>();
	
	protected ZalrotroTrnXBRL getAccountReconciliationXBRLCache(
			String accountIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get account reconciliation");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get account reconciliation");
		}
		
		if(accountIdentifier == null || accountIdentifier.isEmpty()) {
			throw new Exception("Error, cannot get account reconciliation as account identifier is not set");
		}
		
		// The default end is the last day of the current month. On any day of a 30-day month, the
		// first of the month plus one month minus one day gives the 30th.
		if( endDate == null) {
			endDate = LocalDate.now();
			endDate = LocalDate.of(endDate.getYear(), endDate.getMonthValue(), 1);
			endDate = endDate.plusMonths(1);
			endDate = endDate.withDayOfMonth(1);
			endDate = endDate.minusDays(1);
			// the last day of the current month
		}
		
		if( startDate == null) {
			startDate = endDate.plusDays(1); // default start is the day after the end date
		}
		
		// The key is account, start and end joined by underscores. Start is never null at this
		// point because of the default above, so the key always has three parts.
		String key = accountIdentifier + "_";
		
		if(startDate != null) {
			key = key + startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		}
		
		key = key + endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		
		// possible cache exists
		CachedData cachedData = zalrotroTrnXBRLAccountReconciliation.get(key);
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				if(lastTransactionUpdateIdentifier > 0) {
					if(lastTransactionUpdateIdentifier == cacheupdateid) {
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
		}
		
		// Network request time
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/account_reconciliation"); // Get GX/XBRL
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(endDate);
		if(startDate != null) {
			md.setPropMinTransactionDate(startDate);
		}
		md.setPropAccountIdentifier(accountIdentifier);
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap",md);
		if(response == null) {
			throw new Exception("Error, unable to get account reconciliation, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if( resdoc == null ) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")){
			Document datadoc = response.getDocumentByHref("data.xml");
			if( datadoc == null ) {
				throw new Exception("Error, unable to get account reconciliation, cannot read response from server");
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			setLastUpdateIdentifier(result);
			int updateid = result.getTransactionUpdateIdentifier();
			if(updateid > 0) {
				// The account identifier is stored with the entry as well as in its key.
				CachedData cd = new CachedData(startDate, endDate, result, null, accountIdentifier, null, null,
						null, null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLAccountReconciliation.put(key, cd);
			}
			return result;
		}
			
		if(resultCode != null && !resultCode.isEmpty())	{
			if( resultDescription != null && !resultDescription.isEmpty() ) {
				throw new Exception(resultCode + " - " + resultDescription);
			}
			throw new Exception("Error, save failed with result code: " + resultCode);
			
		}
		
		if( resultDescription != null && !resultDescription.isEmpty() ) {
			throw new Exception(resultDescription);
		}
		
		throw new Exception("Error, save failed with no result code");
	}
	
	protected Document getAccountReconciliationXBRLDocument(
			String accountIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Returns null when there is no result, business or transaction list. Only the
		// transactions are carried into the new document.
		ZalrotroTrnXBRL gx = getAccountReconciliationXBRLCache(accountIdentifier,startDate,endDate);
		if(gx == null) {
			return null;
		}
		Business b = gx.getBusiness();
		if(b == null) {
			return null;
		}
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		if(ts == null) {
			return null;
		}
		Document document = docBuilder.newDocument();
		// The root gx:zalrotro holds one gx:business, into which each transaction appends itself in
		// list order.
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		// createElementNS gives the element its namespace but adds no xmlns attribute. The
		// declaration is set by hand so gx stays bound when the document is read back or written
		// out.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);
		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			t.appendToElement(document, businessEl);
		}
		return document;
	}
	
	
	

	@Override
	public ZalrotroTrnXBRL getAccountReconciliationXBRL(
			String accountIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Reloading the rebuilt document gives the caller a new ZalrotroTrnXBRL rather than the
		// instance held in the cache. A null from the document step passes straight through.
		Document doc = getAccountReconciliationXBRLDocument(accountIdentifier,startDate,endDate);
		if(doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}		
	
	protected HashMap<String,CachedData> zalrotroTrnXBRLProvisionReconciliation = new HashMap<String,CachedData>();

	protected ZalrotroTrnXBRL getProvisionReconciliationXBRLCache(
			String provisionIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get provision reconciliation");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get provision reconciliation");
		}

		if(provisionIdentifier == null || provisionIdentifier.isEmpty()) {
			throw new Exception("Error, cannot get provision reconciliation as provision identifier is not set");
		}
		
		// Same default as the account reconciliation: the last day of the current month.
		if( endDate == null) {
			endDate = LocalDate.now();
			endDate = LocalDate.of(endDate.getYear(), endDate.getMonthValue(), 1);
			endDate = endDate.plusMonths(1);
			endDate = endDate.withDayOfMonth(1);
			endDate = endDate.minusDays(1);
			// the last day of the current month
		}
		
		if( startDate == null) {
			startDate = endDate.plusDays(1); // default start is the day after the end date
		}
		
		// The key is provision, start and end joined by underscores. Start is always set here, so
		// the key has three parts and cannot collide with a two-part form.
		String key = provisionIdentifier + "_";
		
		if(startDate != null) {
			key = key + startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		}
		
		key = key + endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		
		// possible cache exists
		CachedData cachedData = zalrotroTrnXBRLProvisionReconciliation.get(key);
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				if(lastTransactionUpdateIdentifier > 0) {
					if(lastTransactionUpdateIdentifier == cacheupdateid) {
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
		}
		
		// Network request time
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/provision_reconciliation"); // Get GX/XBRL
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(endDate);
		if(startDate != null) {
			md.setPropMinTransactionDate(startDate);
		}
		md.setPropProvisionIdentifier(provisionIdentifier);
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap",md);
		if(response == null) {
			throw new Exception("Error, unable to get provision reconciliation, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if( resdoc == null ) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")){
			Document datadoc = response.getDocumentByHref("data.xml");
			if( datadoc == null ) {
				throw new Exception("Error, unable to get provision reconciliation, cannot read response from server");
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			setLastUpdateIdentifier(result);
			int updateid = result.getTransactionUpdateIdentifier();
			if(updateid > 0) {
				// The provision identifier is stored with the entry as well as in its key.
				CachedData cd = new CachedData(startDate, endDate, result, null, null, provisionIdentifier,
						null, null, null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLProvisionReconciliation.put(key, cd);
			}
			return result;
		}
			
		if(resultCode != null && !resultCode.isEmpty())	{
			if( resultDescription != null && !resultDescription.isEmpty() ) {
				throw new Exception(resultCode + " - " + resultDescription);
			}
			throw new Exception("Error, save failed with result code: " + resultCode);
		}
		
		if( resultDescription != null && !resultDescription.isEmpty() ) {
			throw new Exception(resultDescription);
		}
		
		throw new Exception("Error, save failed with no result code");
	}
	
	protected Document getProvisionReconciliationXBRLDocument(
			String provisionIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Mirrors the account reconciliation document: null when there is no result, business or
		// transaction list, otherwise one gx:business holding only the transactions.
		ZalrotroTrnXBRL gx = getProvisionReconciliationXBRLCache(provisionIdentifier,startDate,endDate);
		if(gx == null) {
			return null;
		}
		Business b = gx.getBusiness();
		if(b == null) {
			return null;
		}
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		if(ts == null) {
			return null;
		}
		Document document = docBuilder.newDocument();
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);
		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			t.appendToElement(document, businessEl);
		}
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(
			String provisionIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Returns a new object loaded from the rebuilt document, not the cached instance.
		Document doc = getProvisionReconciliationXBRLDocument(provisionIdentifier,startDate,endDate);
		if(doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}		
	
}
