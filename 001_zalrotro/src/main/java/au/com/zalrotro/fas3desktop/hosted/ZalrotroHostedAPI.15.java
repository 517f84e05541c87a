package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Hosted implementation of the API. TPAR and counterparty TPAR data is fetched from and deleted
 * through the SOAP service, with short-lived local caching. Import data is kept only in memory,
 * and every tax return operation throws.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {

    protected String businessIdentifier;

    /**
     * Maximum age, in seconds, of lastUpdateIdentifierTime for any cached TPAR data to be reused.
     */
    protected int goodForSeconds = 60;

    /**
     * Update identifier of the held TPAR document. -1 until a TPAR document has been loaded.
     */
    protected int tparUpdateIdentifier = -1;

    protected LastUpdateIdentifier lastUpdateIdentifier = null;

    protected LocalDateTime lastUpdateIdentifierTime = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;

    /**
     * Keys are either a TPAR number, which holds that TPAR's counterparty list, or
     * "tparIdentifier_counterpartyIdentifier", which holds a single counterparty TPAR.
     */
    protected HashMap<String, CachedData> cache_zalrotroTrnXBRLCounterpartyTPAR = new HashMap<String, CachedData>();

    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLCounterpartyTPAR
    // ****************************************************************************************************

    /** Return a list of counterparty TPAR transactions.
     *
     * Note: this is usually cached locally, so does not allow total isolation between attached machines.
     *
     * @param tparNumber The unique identifier of an Enterprise that is reporting payments to counterparties for supplies such as building, cleaning, courier, freight, IT, security and/or exploration to counterparty businesses.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartyTPARTransactionList(String tparNumber) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get counterparty TPARs");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot get counterparty TPARs");
        }
        if (tparNumber == null || (tparNumber.isEmpty())) {
            throw new Exception("TPAR number not set, cannot get counterparty TPARs");
        }
        // A cache hit still has to pass the freshness checks below. An entry that fails them is
        // removed before the server is asked.
        CachedData cachedData = cache_zalrotroTrnXBRLCounterpartyTPAR.get(tparNumber);
        if ((cachedData != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            // check if this can be currently good or not
            LocalDateTime now = LocalDateTime.now();
            // A cached copy is reused only while all three hold: less than goodForSeconds have
            // passed since lastUpdateIdentifierTime, the business master file update identifier is
            // above zero, and it equals the identifier stored with this entry. With the default of
            // 60 and a time of 10:00:00, reuse stops at 10:01:00 whatever the identifiers say.
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if (updateId != null) {
                    int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                    // updateId is unboxed for the comparison, which is why the null check above
                    // comes first.
                    if ((lui > 0) && (lui == updateId)) {
                        return cachedData.getZalrotroTrnXBRL();
                    }
                }
            }
            // remove from cache as cannot currently be trusted
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparNumber);
        }

        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty_tpar");
        // action
        md.setAction("Get");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR identifier
        md.setPropTPARNumber(tparNumber);

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        // Without the status document there is no result code to judge, so the call fails before
        // anything is cached.
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        // Only the exact, case-sensitive code "OK" counts as success. Anything else, including a
        // missing code, ends in an exception.
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the request was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {
            // find the data document in amongst the rest of the response
            Document datadoc = response.getDocumentByHref("data.xml");
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            if (datadoc == null) {
                // An OK response without a data document means there are no counterparty TPARs, so
                // an empty list is built instead of failing.
                gx.initCounterpartyTPARList();
            } else {
                gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            }
            // sets up to check against
            setLastUpdateIdentifier(gx);
            // place into cache
            CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
            // The stored identifier comes from the same document just passed to
            // setLastUpdateIdentifier. The entry stays usable only until the business-wide
            // identifier moves away from this value.
            cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
            cache_zalrotroTrnXBRLCounterpartyTPAR.put(tparNumber,cd);
            return gx;
        }
        // The error message prefers code and description together, then the code alone, then the
        // description alone, and finally a generic message when the server gave neither.
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, get failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, get failed with no result code");
    }

    /** Return a single counterparty TPAR.
     *
     * Note: this is usually cached locally, so does not allow total isolation between attached machines.
     *
     * @param tparIdentifier The unique identifier of an employer that is reporting payments to contractors for supplies such as building, cleaning, courier, freight, IT, security and/or exploration.
     * @param counterpartyTPARIdentifier A reference to a business that the TPAR business has paid in the reporting year.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartyTPAR(String tparIdentifier, String counterpartyTPARIdentifier) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get counterparty TPAR");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot get counterparty TPAR");
        }
        if (counterpartyTPARIdentifier == null || (counterpartyTPARIdentifier.isEmpty())) {
            throw new Exception("Counterparty TPAR identifier not set, cannot get counterparty TPAR");
        }
        if (tparIdentifier == null || (tparIdentifier.isEmpty())) {
            throw new Exception("TPAR identifier not set, cannot get counterparty TPAR");
        }
        // Single counterparty entries share the map with list entries. Here "T1" and "C9" make the
        // key "T1_C9", while the list for "T1" is stored under "T1" alone.
        String key = tparIdentifier + "_" + counterpartyTPARIdentifier;
        CachedData cachedData = cache_zalrotroTrnXBRLCounterpartyTPAR.get(key);
        // If a cached entry fails any freshness test, both it and the list entry for the same TPAR
        // are removed before the request. A later list call then fetches again.
        if ((cachedData != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            // check if this can be currently good or not
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if (updateId != null) {
                    int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                    if ((lui > 0) && (lui == updateId)) {
                        return cachedData.getZalrotroTrnXBRL();
                    }
                }
            }
            // remove from cache as cannot currently be trusted
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(key);
            // as re-setting cache on TPAR number
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparIdentifier);
        }

        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty_tpar");
        // action
        md.setAction("Get");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR identifier
        md.setPropTPARNumber(tparIdentifier);
        // property - counterparty TPAR identifier
        md.setPropCounterpartyTPARNumber(counterpartyTPARIdentifier);

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the request was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {
            // find the data document in amongst the rest of the response
            Document datadoc = response.getDocumentByHref("data.xml");
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            if (datadoc == null) {
                // A missing data document is handled as for the list call: an empty counterparty
                // TPAR list is built and cached under the single key.
                gx.initCounterpartyTPARList();
            } else {
                gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            }
            // sets up to check against
            setLastUpdateIdentifier(gx);
            // place into cache
            CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
            cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
            cache_zalrotroTrnXBRLCounterpartyTPAR.put(key,cd);
            return gx;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, get failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, get failed with no result code");
    }

    /** Save a single counterparty TPAR document.
     *
     * @param zalrotroTrnXBRL The counterparty TPAR document.
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // now build the transaction to upload
        Document savedoc = zalrotroTrnXBRL.buildDocument();

        // The saved document comes back from the server as XBRL and is checked before being
        // returned.
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterpartyTPAR.xml",savedoc);

        if (result == null) {
            throw new Exception("Error, unable to save counterparty TPAR");
        }
        // need to check that this has come back as a counterparty TPAR
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save counterparty TPAR - business");
        }
        // A save counts as successful only if the returned document holds a business with a first
        // transaction.
        Transaction t = b.getTransaction(0);
        if (t == null) {
            throw new Exception("Error, unable to save counterparty TPAR - transaction");
        }

        return result;
    }

    /** Delete the selected counterparty TPARs of a TPAR.
     *
     * @param tparIdentifier The unique identifier of an employer that is reporting payments to contractors for supplies such as building, cleaning, courier, freight, IT, security and/or exploration.
     * @param selectedCounterpartyTPARIdentitifers A set of references to businesses that the TPAR business has paid in the reporting year.
     */
    @Override
    public void deleteSelectedCounterpartyTPARs(String tparIdentifier, Set<String> selectedCounterpartyTPARIdentitifers) throws Exception {
        // The empty-selection check comes before the identity checks, so that message wins when
        // several conditions fail.
        if ((selectedCounterpartyTPARIdentitifers == null) || (selectedCounterpartyTPARIdentitifers.size() == 0)) {
            throw new Exception("No counterparty TPARs selected, cannot delete counterparty TPARs");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete counterparty TPARs");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot delete counterparty TPARs");
        }
        // get a CSV list
        StringBuilder csvlist = new StringBuilder();
        // The identifiers are joined with commas: {"C1","C2"} is sent as "C1,C2". The order
        // follows the iteration order of the given Set.
        String prefix = "";
        for (String cti : selectedCounterpartyTPARIdentitifers) {
            csvlist.append(prefix);
            csvlist.append(cti);
            prefix = ",";
        }
        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty_tpar");
        // action
        md.setAction("Delete");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR number
        md.setPropTPARNumber(tparIdentifier);
        // property - counterparty TPAR numbers
        md.setPropCounterpartyTPARNumber(csvlist.toString());

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the delete was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {

            // now delete out of the cache, these TPARs
            for (String ti : selectedCounterpartyTPARIdentitifers) {
                // Each selected single entry, keyed "tparIdentifier_counterparty", is removed
                // together with the list entry for the TPAR. The next read of either goes to the
                // server.
                cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparIdentifier + "_" + ti);
            }
            // as re-setting counterparty TPARs
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparIdentifier);

            return;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, delete failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, delete failed with no result code");
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLCounterpartyTPAR
    // ****************************************************************************************************

    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLTPAR
    // ****************************************************************************************************


    /** Retrieve the TPARs document from the server, using the cached copy while it is still current.
     *
     * @return ZalrotroTrnXBRL The TPAR document.
     * @throws Exception In the event of any errors.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTPAR() throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get TPARs");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot get TPARs");
        }
        // check the cache, how old it is and what the update identifiers are
        if ((zalrotroTrnXBRLTPAR != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            // check if this can be currently good or not
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                // tparUpdateIdentifier starts at -1, and lui must be above zero. A document loaded
                // before any positive update identifier is known is never served from the held
                // copy.
                if ((lui > 0) && (lui == tparUpdateIdentifier)) {
                    return zalrotroTrnXBRLTPAR;
                }
            }
        }
        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/tpar");
        // action
        md.setAction("Get");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the request was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {

            // find the data document in amongst the rest of the response
            Document datadoc = response.getDocumentByHref("data.xml");
            zalrotroTrnXBRLTPAR = new ZalrotroTrnXBRL();
            if (datadoc == null) {
                // A successful response without a data document gives an empty TPAR list, which is
                // still held and its update identifier recorded.
                zalrotroTrnXBRLTPAR.initTPARList();
            } else {
                zalrotroTrnXBRLTPAR.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            }
            setLastUpdateIdentifier(zalrotroTrnXBRLTPAR);
            // The held TPAR document is tied to this identifier. The freshness check above
            // compares the business-wide identifier against it.
            tparUpdateIdentifier = zalrotroTrnXBRLTPAR.getBusinessMasterFileUpdateIdentifier();
            return zalrotroTrnXBRLTPAR;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, get failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, get failed with no result code");
    }

    /** Save a single TPAR document.
     *
     * @param zalrotroTrnXBRL The TPAR document.
     */
    @Override
    public ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // A null document is rejected before building, unlike saveCounterpartyTPAR, which goes
        // straight to buildDocument.
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }

        // now build the transaction to upload
        Document savedoc = zalrotroTrnXBRL.buildDocument();

        // As with counterparty TPARs, the returned document must carry a business and a first
        // transaction to count as saved.
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("tpar.xml",savedoc);

        if (result == null) {
            throw new Exception("Error, unable to save TPAR");
        }
        // need to check that this has come back as a TPAR
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save TPAR - business");
        }
        Transaction t = b.getTransaction(0);
        if (t == null) {
            throw new Exception("Error, unable to save TPAR - transaction");
        }

        return result;
    }

    /** Delete the selected TPARs.
     *
     * @param selectedTPARIdentitifers The identifiers of the TPARs to delete.
     */
    @Override
    public void deleteSelectedTPARs(Set<String> selectedTPARIdentitifers) throws Exception {
        // At least one TPAR must be selected. The identifiers are sent as a single comma-separated
        // TPAR number.
        if ((selectedTPARIdentitifers == null) || (selectedTPARIdentitifers.size() == 0)) {
            throw new Exception("Error, no TPAR selected to delete");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete TPAR(s)");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot delete TPAR(s)");
        }
        // get a CSV list
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        // The list cache entry for each TPAR is removed while the CSV is built, before the request
        // is sent. A failed delete therefore still forces those lists to be fetched again.
        for (String ti : selectedTPARIdentitifers) {
            csvlist.append(prefix);
            csvlist.append(ti);
            prefix = ",";

            // need to remove these counterparty TPAR transactions in (the cache)
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(ti);
        }

        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/tpar");
        // action
        md.setAction("Delete");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR number
        md.setPropTPARNumber(csvlist.toString());

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the delete was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {
            // clear the cache, to make sure that this does not come back
            cache_zalrotroTrnXBRLCounterpartyTPAR = new HashMap<String, CachedData>();

            // On success the held TPAR document is pruned in place rather than reloaded.
            // tparUpdateIdentifier is left unchanged, so the pruned copy can still be returned by
            // loadZalrotroTrnXBRLTPAR while the identifiers match. With no business to prune, the
            // copy is dropped so the next load goes to the server.
            if (zalrotroTrnXBRLTPAR != null) {
                Business b = zalrotroTrnXBRLTPAR.getBusiness();
                if (b != null) {
                    b.deleteTPARTransactions(selectedTPARIdentitifers);
                } else {
                    zalrotroTrnXBRLTPAR = null;
                }
            }

            return;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, delete failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, delete failed with no result code");
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLTPAR
    // ****************************************************************************************************

    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLImportData
    // ****************************************************************************************************

    /** Retrieve the currently loaded import data.
     *
     * @return ZalrotroTrnXBRL The import data document held in memory.
     * @throws Exception In the event of any errors.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLImportData() throws Exception {

        // returns an empty list for now
        if (zalrotroTrnXBRLImportData != null) {
            // Import data lives only in this object. The first call creates an empty list, and
            // later calls return that same instance, so saves and deletes last only as long as
            // this API object.
            return zalrotroTrnXBRLImportData;
        }

        zalrotroTrnXBRLImportData = new ZalrotroTrnXBRL();

        zalrotroTrnXBRLImportData.initImportDataList();

        return zalrotroTrnXBRLImportData;
    }

    /** Merge import data into the import data held in memory.
     *
     * @param zalrotroTrnXBRL The import data document.
     */
    @Override
    public ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }

        // The target list is created empty on first use, so a null here is not expected from the
        // in-memory loader.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLImportData();
        if (gx == null) {
            throw new Exception("Error, cannot load import data, cannot save");
        }

        Business gxb = gx.getBusiness();
        if (gxb == null) {
            throw new Exception("Error, cannot load import data, cannot save");
        }

        // The incoming document must carry a business, since its transactions are what gets
        // merged.
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            throw new Exception("Error, cannot save import data no import data found");
        }

        // uuid as transaction number if not existing
        ArrayList<Transaction> acts = b.getTransactionArrayList();
        // Transactions without a number get a UUID here. This changes the caller's transactions,
        // and it must happen before matching below, which looks them up by number.
        for (Transaction t : acts) {
            String tn = t.getTransactionNumber();
            if ((tn != null) && (!tn.isEmpty())) {
                continue;
            }
            t.assignUUIDToTransactionNumber();
        }

        // now have a complete list of generated transactions to save
        // or overwrite existing ones
        ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
        for (Transaction t : acts) {
            String tn = t.getTransactionNumber();
            // A transaction whose number already exists overwrites the held one. Otherwise a blank
            // transaction is added and filled, so saving the same numbers twice does not duplicate
            // them.
            Transaction gxt = gxb.getTransactionByTransactionNumber(tn);
            if (gxt == null) {
                gxt = gxb.addBlankTransaction();
            }
            // A fresh document per transaction lets the appended transaction become the document
            // element that loadDocumentElementOverwrite reads.
            Document acdoc = docBuilder.newDocument();
            t.appendToElement(acdoc);
            gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
            resulttrns.add(gxt);
        }

        // not saving to file or to database now
        return gx;
    }

    /** The selected import data is to be deleted from the loaded import data list.
     *
     * @param selectedImportDataIdentifiers A list of import data identifiers to be deleted.
     */
    @Override
    public void deleteSelectedImportData(Set<String> selectedImportDataIdentifiers) throws Exception {
        // An empty or null selection is a silent no-op here, whereas the TPAR and counterparty
        // deletes throw for the same input.
        if ((selectedImportDataIdentifiers == null) || (selectedImportDataIdentifiers.size() == 0)) {
            return;
        }

        ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLImportData();
        if (accs == null) {
            throw new Exception("Error, cannot delete import data, unable to load the import data list");
        }

        // Each identifier is removed from the held list one at a time. Nothing is sent to the
        // server.
        for (String ai : selectedImportDataIdentifiers) {
            accs.deleteImportData(ai);
        }
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLImportData
    // ****************************************************************************************************


    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLTaxReturn
    // ****************************************************************************************************

    /** Tax returns are not supported for a hosted business.
     *
     * @throws Exception Always.
     */
    @Override
    public Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception {
        // Each tax return method throws unconditionally, so callers must not reach them for a
        // hosted business.
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param taxReturnNumber A unique id of the tax return required.
     * @throws Exception Always.
     */
    @Override
    public Document getTaxReturnDocument(String taxReturnNumber) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param taxReturnNumber A unique id of the tax return required.
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL getTaxReturn(String taxReturnNumber) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param zalrotroTrnXBRL The business tax return document.
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL saveTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param taxReturnNumber An existing identifier of the tax return to be deleted.
     * @throws Exception Always.
     */
    @Override
    public void deleteTaxReturn(String taxReturnNumber) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business, so they cannot be lodged.
     *
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL lodgeTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String agentLicenseIdentifier, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name, boolean testOnly) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLTaxReturn
    // ****************************************************************************************************

}
