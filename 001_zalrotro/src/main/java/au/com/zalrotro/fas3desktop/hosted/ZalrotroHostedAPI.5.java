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
 * Hosted implementation that sends each request as a message built from zalrotroFASKey to the hosted
 * endpoint. It keeps per-range caches of results that stay valid while the server's transaction
 * update identifier is unchanged.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
    /**
     * Must be non-empty before any request. Every request method throws without it.
     */
    protected String businessIdentifier;

    // the time in seconds for which cached data stays good
    protected int goodForSeconds = 60;
    /**
     * The server's latest update identifier and when it was recorded. A cached entry is served
     * only while both are set and the entry's identifier equals this one.
     */
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;

    // cache for transaction documents
    protected HashMap<String, CachedData> cache_transaction = new HashMap<>();

    /**
     * Worksheet caches keyed by the date-range string built in each getter. Each kind has its own
     * map, so keys from different kinds never collide.
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountsReceivable = new HashMap<>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountsPayable = new HashMap<>();

    /**
     * Cancelled-transaction results keyed by date range and counterparty.
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLCancelled = new HashMap<>();

    /**
     * Reads lines for one provision out of the cached transaction document, then filters them in
     * memory. Returns null when there is no document or it has no business.
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvision(String provisionIdentifier, String filterText,
            LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        // Stays null for a null or empty provision identifier.
        Set<String> pis = null;
        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            pis = new HashSet<>();
            pis.add(provisionIdentifier);
        }

        // get the transaction lines for the given provision from cached data
        Document doc = getTransactionLineListByProvisionCacheDocument(pis, fromDate, toDate);
        if (doc == null) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());

        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }

        // Unlike the other filters, an empty counterparty identifier still makes a one-element
        // set. Only null leaves it unset.
        Set<String> cis = null;
        if (counterpartyIdentifier != null) {
            cis = new HashSet<>();
            cis.add(counterpartyIdentifier);
        }

        Set<String> ais = null;
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            ais = new HashSet<>();
            ais.add(accountIdentifier);
        }

        Set<String> dis = null;
        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            dis = new HashSet<>();
            dis.add(divisionIdentifier);
        }

        Set<String> jis = null;
        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            jis = new HashSet<>();
            jis.add(jobIdentifier);
        }

        return b.getTransactionLineArrayListByProvision(provisionIdentifier, false, filterText, fromDate, toDate, cis, ais, dis, jis);
    }

    /**
     * Fetches cancelled transactions for a closed date range, using the cache when it is still
     * current. Both dates are required because both form the cache key.
     */
    protected ZalrotroTrnXBRL getCancelledTransactionsCache(LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get pay slip transactions");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get pay slip transactions");
        }
        if (toDate == null) {
            throw new Exception("Error, transaction max date is required");
        }
        if (fromDate == null) {
            throw new Exception("Error, transaction min date is required");
        }

        // Key is "can_" followed by the two ISO dates (yyyy-MM-dd, 10 characters each) with no
        // separator. Then comes "_" and the counterparty when it is non-empty. Null and empty
        // counterparty therefore share one key.
        String key = "can_" + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        key += fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            key += "_" + counterpartyIdentifier;
        }

        CachedData cachedData = zalrotroTrnXBRLCancelled.get(key);

        // With no recorded update identifier, any entry is skipped without removal and a fresh
        // fetch replaces it.
        if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {

            // determine when the cache expires
            LocalDateTime now = LocalDateTime.now();
            // Age is measured from lastUpdateIdentifierTime, not from when this entry was stored.
            // With 60 seconds and a time of 10:00:00, hits are possible until just before
            // 10:01:00. At 10:01:00 isBefore is false and the entry is dropped.
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                // determine if the document has updated
                int updateId = cachedData.getUpdateIdentifier();
                int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                // A zero or negative identifier never counts as a match, so such entries are
                // always refetched.
                if (lastARI > 0 && lastARI == updateId) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }

            // remove from cache if out of date
            zalrotroTrnXBRLCancelled.remove(key);
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/transaction");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);

        if (fromDate != null) {
            md.setPropMinTransactionDate(fromDate);
        }

        if (toDate != null) {
            md.setPropMaxTransactionDate(toDate);
        }

        // Asks the server only for cancelled transactions. The document method below still filters
        // by status.
        md.setPropTransactionStatus("cancelled");

        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        }

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, request failed");
        }

        // Must run before getDocumentByHref, which reads the parts it splits out.
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // Only the exact code "OK" counts as success. Anything else falls through to the exception
        // block below.
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {

            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            // Records the server's current update identifier, which decides later cache hits for
            // every kind of data.
            setLastUpdateIdentifier(result);

            int updateid = result.getTransactionUpdateIdentifier();

            // Entries with identifier 0 or below are not stored, since the hit check could never
            // accept them.
            if (updateid > 0) {
                CachedData cd = new CachedData(fromDate, toDate, result, null, null, null, counterpartyIdentifier, null, null);
                cd.setUpdateIdentifier(updateid);
                zalrotroTrnXBRLCancelled.put(key, cd);
            }

            return result;
        }

        // The message carries the result code and description when present, with fixed text for
        // whichever is missing.
        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    /**
     * Builds a new document holding only transactions whose status is exactly "cancelled", under a
     * gx:zalrotro root with one gx:business child. Returns null when there is no business or the
     * list is null. An empty list gives an empty business element.
     */
    protected Document getCancelledTransactionsDocument(LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier) throws Exception {

        ZalrotroTrnXBRL gx = getCancelledTransactionsCache(fromDate, toDate, counterpartyIdentifier);
        if (gx == null) {
            return null;
        }

        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }

        Set<String> cis = null;
        if (counterpartyIdentifier != null) {
            cis = new HashSet<>();
            cis.add(counterpartyIdentifier);
        }

        // The counterparty set is built for any non-null identifier, including an empty one.
        ArrayList<Transaction> ts = b.getCancelledTransactions(fromDate, toDate, cis, null);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declares the gx prefix on the root so the prefixed names stay bound when the document is
        // written out.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            if (status != null && status.equals("cancelled")) {
                t.appendToElement(document, businessEl);
            }
        }

        return document;
    }

    /**
     * Loads the filtered document into a new ZalrotroTrnXBRL rather than returning the cached object
     * directly.
     */
    @Override
    public ZalrotroTrnXBRL getCancelledTransactions(LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier) throws Exception {

        Document doc = getCancelledTransactionsDocument(fromDate, toDate, counterpartyIdentifier);
        if (doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Submits reconcile CSV to the server. Throws on any result other than "OK".
     */
    @Override
    public void reconcile(String reconcileCsv) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot reconcile");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot reconcile");
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/reconcile");
        md.setAction("Submit");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropReconcileCsv(reconcileCsv);

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);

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
            // Replaces the transaction document cache after a successful submit, so later reads do
            // not use documents the change may have altered.
            cache_transaction = new HashMap<>();
            return;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, reconcile failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, reconcile failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    @Override
    public void split(String splitCsv) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot split");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot split");
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/split");
        md.setAction("Submit");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSplitCsv(splitCsv);

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);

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
            // Same reason as in reconcile: a successful split may alter cached transaction
            // documents.
            cache_transaction = new HashMap<>();
            return;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, split failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, split failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    /**
     * Receivable worksheet up to maxDate. minDate is optional and is left out of both the key and
     * the request when null.
     */
    @Override
    public ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get accounts receivable transactions");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get accounts receivable transactions");
        }

        if (maxDate == null) {
            throw new Exception("Error, transaction max date is required");
        }

        // Key is "ar_" followed by the ISO maxDate, and the ISO minDate when given.
        String key = "ar_" + maxDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (minDate != null) {
            key += minDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }

        CachedData cachedData = zalrotroTrnXBRLAccountsReceivable.get(key);

        if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {

            // determine when the cache expires
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                // determine if the document has updated
                int updateId = cachedData.getUpdateIdentifier();
                int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                if (lastARI > 0 && lastARI == updateId) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }

            // remove from cache if out of date
            zalrotroTrnXBRLAccountsReceivable.remove(key);
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/receivable_worksheet");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        if (minDate != null) {
            md.setPropMinTransactionDate(minDate);
        }
        if (maxDate != null) {
            md.setPropMaxTransactionDate(maxDate);
        }

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get accounts receivable transactions list, request failed");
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
                throw new Exception("Error, unable to get accounts receivable transactions, cannot read response from server");
            }

            ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
            trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(trns);

            int ctUpdateIdentifier = trns.getTransactionUpdateIdentifier();
            // Same rule as for cancelled transactions: only a positive identifier is cached.
            if (ctUpdateIdentifier > 0) {
                CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, null, null, null);
                cd.setUpdateIdentifier(ctUpdateIdentifier);
                zalrotroTrnXBRLAccountsReceivable.put(key, cd);
            }
            return trns;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    /**
     * Payable worksheet. It follows the receivable method step for step but uses its own service
     * and cache map.
     */
    @Override
    public ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get accounts payable transactions");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get accounts payable transactions");
        }

        if (maxDate == null) {
            throw new Exception("Error, transaction max date is required");
        }

        String key = "ar_" + maxDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (minDate != null) {
            key += minDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }

        // Looked up in the payable map only, so an equal key in the receivable map is not seen
        // here.
        CachedData cachedData = zalrotroTrnXBRLAccountsPayable.get(key);

        if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {

            // determine when the cache expires
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                // determine if the document has updated
                int updateId = cachedData.getUpdateIdentifier();
                int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                if (lastARI > 0 && lastARI == updateId) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }

            // remove from cache if out of date
            zalrotroTrnXBRLAccountsPayable.remove(key);
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/payable_worksheet");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        if (minDate != null) {
            md.setPropMinTransactionDate(minDate);
        }
        if (maxDate != null) {
            md.setPropMaxTransactionDate(maxDate);
        }

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get accounts payable transactions list, request failed");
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
                throw new Exception("Error, unable to get accounts payable transactions, cannot read response from server");
            }

            ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
            trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(trns);

            int ctUpdateIdentifier = trns.getTransactionUpdateIdentifier();
            if (ctUpdateIdentifier > 0) {
                CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, null, null, null);
                cd.setUpdateIdentifier(ctUpdateIdentifier);
                zalrotroTrnXBRLAccountsPayable.put(key, cd);
            }
            return trns;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

}
