package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hosted client that fetches and saves transactions through the SOAP service and keeps short-lived
 * caches that are checked against the last update identifier.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {

	protected String businessIdentifier;
	/**
	 * Seconds after lastUpdateIdentifierTime during which cached entries may still be used.
	 */
	protected int goodForSeconds = 60;
	protected LastUpdateIdentifier lastUpdateIdentifier = null;
	protected LocalDateTime lastUpdateIdentifierTime = null;
	
	protected HashMap<String, CachedData> cache_transaction_counterparty_ytd = new HashMap<String, CachedData>();
	protected HashMap<String, CachedData> cache_transaction_batch = new HashMap<String, CachedData>();
	/**
	 * Keyed by transaction number and filled by single fetches, saves, batch fetches and
	 * counterparty fetches, so an entry may hold more than one transaction.
	 */
	protected HashMap<String, CachedData> cache_transaction = new HashMap<String, CachedData>();
	
	@Override
	public InputStream getBusinessInvoice(String licenseIdentifier) throws Exception {
		// The key, profile and business identifier are all required before a request can be built.
		if (zalrotroFASKey == null) {
			throw new Exception("Cannot download pdf, profile certificate is not set");
		}
		if (profile == null) {
			throw new Exception("Cannot download pdf, profile is not set");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Cannot download pdf, business identifier is not set");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledger.example/soap/license_invoice");
		det.setAction("Get");
		det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropLicenseIdentifier(licenseIdentifier);
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", det);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			return response.getInputStreamByHref("license_invoice");
		}
		// Any result other than "OK" throws: code and description together, then code alone, then
		// description alone, then a generic message when both are empty.
		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");

	}
	
	@Override
	public Document getTransactionDocument(String transactionNumber) throws Exception {
		if (transactionNumber == null || transactionNumber.isEmpty()) {
			throw new Exception("Error, transaction number is required");
		}
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get transaction");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get transaction");
		}
		
		String key = transactionNumber;
		CachedData cachedData = cache_transaction.get(key);
		// a cached entry is used only while the last update identifier is fresh and still matches it
		if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
			LocalDateTime now = LocalDateTime.now();
			// The window is strict: with goodForSeconds at 60 and the identifier recorded at
			// 10:00:00, a lookup at 10:00:59 can use the cache but one at 10:01:00 cannot.
			if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int updateId = cachedData.getUpdateIdentifier();
				if (updateId > 0) {
					int lui = lastUpdateIdentifier.getTransactionUpdateIdentifier();
					if (lui > 0 && lui == updateId) {
                    	ZalrotroTrnXBRL trnx = cachedData.getZalrotroTrnXBRL();
                    	if (trnx != null) {
                    		Business b = trnx.getBusiness();
                    		if (b != null) {
	                    		// The entry may hold a whole batch or counterparty year registered
	                    		// under this number, so the transaction is looked up inside it and
	                    		// only that one is built into a document, whereas a fresh fetch
	                    		// returns the server document as received.
	                    		Transaction t = b.getTransactionByTransactionNumber(transactionNumber);
	                    		return t.buildDocument();
                    		}
                    	}
					}
				}
			}
			// Reached whenever the entry is expired, mismatched or unusable, so a stale entry is
			// dropped and the fetch below replaces it.
			cache_transaction.remove(key);
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();

		md.setService("http://www.ledger.example/soap/transaction");  
		md.setAction("Get");
		
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropTransactionNumber(transactionNumber);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to get transaction, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) { 
			Document datadoc = response.getDocumentByHref("data.xml");
			if (datadoc == null) {
				throw new Exception("Error, unable to get transaction, cannot read response from server");
			} 
			ZalrotroTrnXBRL trn = new ZalrotroTrnXBRL();
			trn.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// Done on every successful fetch, even when the response is not cached below.
			setLastUpdateIdentifier(trn);
			CachedData cd = new CachedData(null, null, trn, transactionNumber, null, null, null, null, null);
			int ui = trn.getTransactionUpdateIdentifier();
			// Responses without a positive update identifier are never cached, because the
			// freshness check treats zero or less as unusable.
			if (ui > 0) {
				cd.setUpdateIdentifier(ui);
				cache_transaction.put(key, cd);
			}
			Business b = trn.getBusiness();
			// The entry may already be cached at this point, yet the caller gets null when the
			// data holds no business.
			if (b == null) {
				return null;
			}
			return datadoc;
		} 
		// Same error order as for the invoice: code with description, code, description, then a
		// generic message.
		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	}

	@Override
	public ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot save transaction");
		}
		ZalrotroTrnXBRL result = saveTransaction(zalrotroTrnXBRL, zalrotroFASKey.newMessageDetails());
		if (result == null) {
			return null;
		}
		Business b = result.getBusiness();
		// A save the server accepted still fails here if the returned data holds no business or no
		// transactions, while a null result is passed back without error.
		if (b == null || b.getTransactionCount() < 1) {
			throw new Exception("Error, unable to save transaction - business");
		}
		for (int i = 0; i < b.getTransactionCount(); i++) {
			Transaction t = b.getTransaction(i);
			if (t != null) {
				String tn = t.getTransactionNumber();
				if (tn != null && !tn.isEmpty()) {
					// Every transaction number in the result maps to the same result object with
					// the result's update identifier; nothing is cached when that identifier is
					// not positive.
					CachedData cd = new CachedData(null, null, result, tn, null, null, null, null, null);
					int ui = result.getTransactionUpdateIdentifier();
					if (ui > 0) {
						cd.setUpdateIdentifier(ui);
						cache_transaction.put(tn, cd);
					}
				}
			}
		}
		return result;
	}

	protected ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL, MessageDetails md) throws Exception {
		if (zalrotroTrnXBRL == null) {
			throw new Exception("Error, nothing to save");
		}
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b == null) {
			throw new Exception("Error, cannot save transaction no transaction found");
		}
		// Rejects a business with no transactions before anything is sent.
		if (b.getTransactionCount() <= 0) {
			throw new Exception("Error, cannot save transaction, no transaction data found to save");
		}
		Document savedoc = zalrotroTrnXBRL.buildDocument();
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("transactions.xml", savedoc, md);
		return result;
	}


	@Override
	public ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot save transaction");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		// This path does not refresh cache_transaction, so cached entries for these transactions
		// stay until the update identifier moves on or the freshness window ends.
		md.setPropProcessingOption("TRANSACTIONLINE");
		ZalrotroTrnXBRL result = saveTransaction(zalrotroTrnXBRL, md);
		return result;
	}

	@Override
	public void deleteSelectedTransactions(Set<String> selectedTransactionNumbers) throws Exception {
        // Always throws; this class supports no permanent deletion.
        throw new Exception("Error, permanently deleting transactions in cloud version is not implemented");
	}
	

	protected ZalrotroTrnXBRL getFullYearTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get transactions");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get transactions");
		}
		if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
			throw new Exception("Error, counterparty is required");
		}
		if (transactionDate == null) {
			throw new Exception("Error, transaction date is required");
		}
    	LocalDate  minDate = financialYearStartDate(transactionDate);
    	LocalDate  maxDate = financialYearEndDate(transactionDate);

    	// Keyed by the year of the financial year end, so every date in one financial year shares
    	// an entry: counterparty C1 with a year end in year Y gives "cytd_C1_Y".
    	String key = "cytd_" + counterpartyIdentifier + "_" + maxDate.getYear();
    	CachedData cachedData = cache_transaction_counterparty_ytd.get(key);
    	// a cached entry is used only while the last update identifier is fresh and still matches it
    	if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
    		LocalDateTime now = LocalDateTime.now();
    		if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
    			int updateId = cachedData.getUpdateIdentifier();
    			if (updateId > 0) {
    				int lui = lastUpdateIdentifier.getTransactionUpdateIdentifier();
		    		if (lui > 0 && lui == updateId) {
		    			return cachedData.getZalrotroTrnXBRL();
		    		}
    			}
    		}
    		cache_transaction_counterparty_ytd.remove(key);
    	}

    	
		MessageDetails md = zalrotroFASKey.newMessageDetails();

		md.setService("http://www.ledger.example/soap/transaction");  
		md.setAction("Get");
		
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropCounterpartyIdentifier(counterpartyIdentifier);
		md.setPropMinTransactionDate(minDate);
		md.setPropMaxTransactionDate(maxDate);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to get transactions list, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
	 		if (datadoc == null) {
	 			throw new Exception("Error, unable to get counterparty transactions, cannot read response from server");
	 		} 
	 		ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
	 		trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			setLastUpdateIdentifier(trns);
			int ui = trns.getTransactionUpdateIdentifier();
			if (ui > 0) {
				// The same entry is registered under each returned transaction number, so
				// getTransactionDocument can answer those numbers from this fetch without another
				// request.
				CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, counterpartyIdentifier, null, null);
				cd.setUpdateIdentifier(ui);
				cache_transaction_counterparty_ytd.put(key, cd);
				Business b = trns.getBusiness();
				if (b != null) {
					for (int i = 0; i < b.getTransactionCount(); i++) {
						Transaction t = b.getTransaction(i);
						cache_transaction.put(t.getTransactionNumber(), cd);
					}
				}
			}
	 		return trns;
		} 

		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	}


	@Override
	public Document getYTDTransactionsByCounterpartyDocument(String counterpartyIdentifier, LocalDate transactionDate)
			throws Exception {
		ZalrotroTrnXBRL fullYearXBRL = getFullYearTransactionsByCounterparty(counterpartyIdentifier, transactionDate);
		if (fullYearXBRL == null) {
			return null;
		}
    	Business b = fullYearXBRL.getBusiness();
		if (b == null) {
			return null;
		}
    	LocalDate  minDate = financialYearStartDate(transactionDate);
		// The full financial year is fetched and cached, and the year-to-date slice from the year
		// start to transactionDate is cut locally, so different dates in one year reuse one fetch.
		Set<Transaction> ts = b.getCounterpartyTransactions(counterpartyIdentifier, minDate, transactionDate);
		Document document = docBuilder.newDocument();
   		Element xbrlEl = document.createElementNS("http://www.vendor.example/", "gx:zalrotro");
		// The explicit xmlns declaration puts the gx prefix on the root so it is written out when
		// the document is serialized.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.vendor.example/");
   		document.appendChild(xbrlEl);
   		Element businessEl = document.createElementNS("http://www.vendor.example/", "gx:business");
   		xbrlEl.appendChild(businessEl);
		for (Transaction t : ts) {
			String status = t.getTransactionStatus();
			// Only transactions with status "posted" are copied; with none, the result is a
			// document with an empty business element rather than null.
			if (status != null && status.equals("posted")) {
				t.appendToElement(document, businessEl);
			}
		}
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate)
			throws Exception {
		// Goes through the filtered document so the returned data holds only the posted
		// year-to-date transactions, not the cached full year.
		Document doc = getYTDTransactionsByCounterpartyDocument(counterpartyIdentifier, transactionDate);
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}
	

	/**
	 * Returns whatever the server holds for the batch, cached or fetched; the posted filter is
	 * applied by getTransactionsByBatchDocument.
	 */
	protected ZalrotroTrnXBRL getTransactionsByBatchCheckCache(String batchIdentifier) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get transactions");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get transactions");
		}
		if (batchIdentifier == null || batchIdentifier.isEmpty()) {
			throw new Exception("Error, counterparty is required");
		}

    	String key = batchIdentifier;
    	CachedData cachedData = cache_transaction_batch.get(key);
    	// a cached entry is used only while the last update identifier is fresh and still matches it
    	if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
    		LocalDateTime now = LocalDateTime.now();
    		if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
    			int updateId = cachedData.getUpdateIdentifier();
    			if (updateId > 0) {
    				int lui = lastUpdateIdentifier.getTransactionUpdateIdentifier();
		    		if (lui > 0 && lui == updateId) {
		    			return cachedData.getZalrotroTrnXBRL();
		    		}
    			}
    		}
    		cache_transaction_batch.remove(key);
    	}

		MessageDetails md = zalrotroFASKey.newMessageDetails();

		md.setService("http://www.ledger.example/soap/transaction");  
		md.setAction("Get");
		
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropBatchIdentifier(batchIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to get transactions list, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
	 		if (datadoc == null) {
	 			throw new Exception("Error, unable to get batch transactions, cannot read response from server");
	 		} 
	 		ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
	 		trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
	 		setLastUpdateIdentifier(trns);
			int updateId = trns.getTransactionUpdateIdentifier();
	 		if (updateId > 0) {
		        CachedData cd = new CachedData(null, null, trns, null, null, null, null, null, null);
		        cd.setUpdateIdentifier(updateId);
		        cd.setBatchIdentifier(batchIdentifier);
		        cache_transaction_batch.put(key, cd);
				Business b = trns.getBusiness();
				if (b != null) {
					for (int i = 0; i < b.getTransactionCount(); i++) {
						Transaction t = b.getTransaction(i);
						// Same sharing as for counterparty data: single-transaction lookups can be
						// served from this batch entry.
						cache_transaction.put(t.getTransactionNumber(), cd);
					}
				}
	       	}
	 		return trns;
		} 
		
		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	
	}


	@Override
	public Document getTransactionsByBatchDocument(String batchIdentifier) throws Exception {
		ZalrotroTrnXBRL xbrl = getTransactionsByBatchCheckCache(batchIdentifier);
		if (xbrl == null) {
			return null;
		}
    	Business b = xbrl.getBusiness();
		if (b == null) {
			return null;
		}
    	List<Transaction> ts = b.getTransactionArrayListByBatch(batchIdentifier);
		if (ts == null) {
			return null;
		}
   		Document document = docBuilder.newDocument();
   		Element xbrlEl = document.createElementNS("http://www.vendor.example/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.vendor.example/");
   		document.appendChild(xbrlEl);
   		Element businessEl = document.createElementNS("http://www.vendor.example/", "gx:business");
   		xbrlEl.appendChild(businessEl);
		for (Transaction t : ts) {
			String status = t.getTransactionStatus();
			// Same "posted" filter as for counterparty data; an empty list gives an empty business
			// element, and only a null list gives null.
			if (status != null && status.equals("posted")) {
				t.appendToElement(document, businessEl);
			}
		}
		return document;
	}


	@Override
	public ZalrotroTrnXBRL getTransactionsByBatch(String batchIdentifier) throws Exception {
		Document doc = getTransactionsByBatchDocument(batchIdentifier);
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}	
	

	
}
