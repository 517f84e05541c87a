package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hosted implementation that fetches batches and activity statements from a SOAP service for one
 * business identifier. It caches responses in memory, judged by update identifiers and a freshness
 * window.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {

    protected String businessIdentifier;
    /**
     * Number of seconds after the last update identifier was recorded during which cached data may
     * be reused.
     */
    protected int goodForSeconds = 60;
    /**
     * The -1 starting values never match, because a cache hit also requires the server identifier
     * to be positive.
     */
    protected int batchUpdateIdentifier = -1;
    protected int activityStatementUpdateIdentifier = -1;
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;
    /**
     * in cloud cached batch ZalrotroTrnXBRL
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBatchCloud = null;
    /**
     * in cloud cached activity statement list ZalrotroTrnXBRL
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementListCloud = null;
    /**
     * in cloud cached activity statement ZalrotroTrnXBRL
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLActivityStatementHashMapCloud = new HashMap<>();
    /**
     * in cloud cached AS transactions, key is the activity statement number
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLASTransactionsHashMap = new HashMap<>();

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBatch() throws Exception {
        // The key and business identifier are checked before any cache lookup, so a cached batch
        // is never returned without both.
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get counterparties");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get counterparties");
        }
        // The cached batch is reused only while the last update identifier is under goodForSeconds
        // old and its transaction update identifier is positive and equals batchUpdateIdentifier.
        // With the default 60, an identifier recorded at 10:00:00 allows reuse until just before
        // 10:01:00; anything else falls through to a fresh request.
        if (this.zalrotroTrnXBRLBatchCloud != null
                && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastBatchUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                if (lastBatchUpdateIdentifier > 0 && lastBatchUpdateIdentifier == batchUpdateIdentifier) {
                    return zalrotroTrnXBRLBatchCloud;
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/batch");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get batch list, request failed");

        }
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            // Result handling: "OK" returns the data. Any other non-empty code throws with the
            // code, plus the description when there is one. A missing code with a description
            // throws the description alone, and a response with neither code nor description
            // reaches the final throw.
            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                this.zalrotroTrnXBRLBatchCloud = new ZalrotroTrnXBRL();
                // An OK result with no data gives an empty business rather than an error, and that
                // empty batch is cached like any other.
                if (datadoc == null) {
                    this.zalrotroTrnXBRLBatchCloud.initBusiness();
                } else {
                    this.zalrotroTrnXBRLBatchCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                }
                setLastUpdateIdentifier(zalrotroTrnXBRLBatchCloud);
                batchUpdateIdentifier = this.zalrotroTrnXBRLBatchCloud.getTransactionUpdateIdentifier();
                return zalrotroTrnXBRLBatchCloud;
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }

    /**
     * Send saved zalrotroTrnXBRL to server
     * @param zalrotroTrnXBRL the copy of the document to save including business
     * @return ZalrotroTrnXBRL return result
     * @throws Exception if errors
     */
    @Override
    public ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // A null document is rejected, but a null result from the save is passed back as null
        // without touching the cache.
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("batch.xml", savedoc);
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save batch - business");
        }
        // update cached batch
        if (this.zalrotroTrnXBRLBatchCloud != null
                && this.batchUpdateIdentifier == result.getTransactionPreviousUpdateIdentifier()) {
            for (int i = 0; i < b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if (saveTransaction != null) {
                    String batchIdentifier = saveTransaction.getBatchIdentifier();
                    if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                        // An existing cached copy is deleted before a blank one is added, so a
                        // saved batch replaces its cached transaction rather than appearing twice.
                        Transaction cacheTransaction = this.zalrotroTrnXBRLBatchCloud.getBatchTransaction(batchIdentifier);
                        if (cacheTransaction != null) {
                            this.zalrotroTrnXBRLBatchCloud.deleteBatch(batchIdentifier);
                        }
                        Transaction newCacheTransaction = this.zalrotroTrnXBRLBatchCloud.addBlankTransaction();
                        // The saved transaction is written to a fresh document and read back into
                        // the new cached transaction, so the cache entry is loaded from the saved
                        // content.
                        Document doc = docBuilder.newDocument();
                        saveTransaction.appendToElement(doc);
                        newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
                    }
                }
            }
            // The cache now reflects this save, so batchUpdateIdentifier moves to the new
            // identifier and the next load can match it.
            this.batchUpdateIdentifier = result.getTransactionUpdateIdentifier();
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    @Override
    public void deleteSelectedBatches(Set<String> selectedBatchTransactions) throws Exception {
        // Batches cannot be deleted here, so this always throws.
        throw new Exception("Error, cannot delete batch in hosted business");
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatementList() throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("Key not opened cannot load activityStatementList.xml");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get activity statement list");
        }
        // The list is reused under the same rule as the batch, but it compares the provision
        // update identifier with activityStatementUpdateIdentifier.
        if (this.zalrotroTrnXBRLActivityStatementListCloud != null
                && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastProvisionUpdateIdentifier = lastUpdateIdentifier.getProvisionUpdateIdentifier();
                if (lastProvisionUpdateIdentifier > 0 && lastProvisionUpdateIdentifier == activityStatementUpdateIdentifier) {
                    return zalrotroTrnXBRLActivityStatementListCloud;
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/activity_statement_list");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get activity statement list, request failed");

        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                this.zalrotroTrnXBRLActivityStatementListCloud = new ZalrotroTrnXBRL();
                // An OK result with no data still yields an object holding an empty activity
                // statement list, so callers always get a list.
                if (datadoc == null) {
                    this.zalrotroTrnXBRLActivityStatementListCloud.initActivityStatementList();
                } else {
                    this.zalrotroTrnXBRLActivityStatementListCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                    ActivityStatementList asl = this.zalrotroTrnXBRLActivityStatementListCloud.getActivityStatementList();
                    // Data that parsed but carried no list is treated the same as no data.
                    if (asl == null) {
                        this.zalrotroTrnXBRLActivityStatementListCloud.initActivityStatementList();
                    }
                }
                setLastUpdateIdentifier(zalrotroTrnXBRLActivityStatementListCloud);
                activityStatementUpdateIdentifier = this.zalrotroTrnXBRLActivityStatementListCloud.getActivityStatementUpdateIdentifier();
                return zalrotroTrnXBRLActivityStatementListCloud;
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }

    /**
     * Saving the activity statement list is not supported here,
     * so just return null
     * @param zalrotroTrnXBRL the activity statement list
     * @return null
     * @throws Exception if errors
     */
    @Override
    public ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Always null, and nothing is sent.
        return null;
    }

    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatement(String activityStatementNumber) throws Exception {
        // The statement number is checked first because it is also the cache key.
        if (activityStatementNumber == null || activityStatementNumber.isEmpty()) {
            throw new Exception("AS number not set in get activity statement.");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("Key not opened cannot load activityStatement.xml");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get activity statement");
        }
        // check if data is in cache
        CachedData cachedData = zalrotroTrnXBRLActivityStatementHashMapCloud.get(activityStatementNumber);
        // Entries are keyed by activity statement number but checked against the single activity
        // statement update identifier. Any newer identifier therefore forces every cached
        // statement to be fetched again, and a cached entry without an identifier is never reused.
        if (cachedData != null
                && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if (updateId != null) {
                    int lastASTRN = lastUpdateIdentifier.getActivityStatementUpdateIdentifier();
                    if (lastASTRN > 0 && lastASTRN == updateId.intValue()) {
                        return cachedData.getZalrotroTrnXBRL();
                    }
                }
            }
        }
        // Get data from server

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/activity_statement");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(activityStatementNumber);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get activity statement, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                // Unlike the batch and list loads, an OK result without data is an error here.
                if (datadoc != null) {
                    ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatement = new ZalrotroTrnXBRL();
                    zalrotroTrnXBRLActivityStatement.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                    ActivityStatement as = zalrotroTrnXBRLActivityStatement.getActivityStatement();
                    // When the server returns data without an activity statement, a skeleton is
                    // built from the activity statement list. That may send a second request for
                    // the list, and if the list or skeleton is unavailable, the statement is
                    // returned without one.
                    if (as == null) {
                        ZalrotroTrnXBRL aslx = loadZalrotroTrnXBRLActivityStatementList();
                        if (aslx != null) {
                            ActivityStatementList asl = aslx.getActivityStatementList();
                            if (asl != null) {
                                datadoc = asl.generateSkeletonActivityStatement(activityStatementNumber);
                                if (datadoc != null) {
                                    zalrotroTrnXBRLActivityStatement.loadDocumentElementOverwrite(datadoc, datadoc.getDocumentElement());
                                }
                            }
                        }
                    }
                    // The identifier is read after any skeleton overwrite, so the cache entry
                    // records the identifier of the document actually returned.
                    int ui = zalrotroTrnXBRLActivityStatement.getActivityStatementUpdateIdentifier();
                    CachedData cd = new CachedData(null,null,  zalrotroTrnXBRLActivityStatement, null, null,
                            null, null, null, null);
                    cd.setUpdateIdentifier(ui);
                    zalrotroTrnXBRLActivityStatementHashMapCloud.put(activityStatementNumber, cd);
                    setLastUpdateIdentifier(zalrotroTrnXBRLActivityStatement);
                    return zalrotroTrnXBRLActivityStatement;
                }
                throw new Exception("Error, unable to get activity statement, cannot read response from server");
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }

    /**
     * Get the Activity Statement Transactions
     * @param activityStatementNumber the activity statement to get the transactions for
     * @return Document the activity statement transactions
     * @throws Exception if errors
     */
    protected Document getZalrotroTrnXBRLActivityStatementDocument(String activityStatementNumber) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLActivityStatement(activityStatementNumber);
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if (ts == null) {
            return null;
        }

        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.xbrl-vendor.example/", "gx:zalrotro");
        // The prefix is declared explicitly on the root so the gx namespace is bound when the
        // document is serialised.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/",
                "xmlns:gx", "http://www.xbrl-vendor.example/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS("http://www.xbrl-vendor.example/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t: ts) {
            t.appendToElement(document, businessEl);
        }
        return document;
    }

    /**
     * Get the Activity Statement Transactions
     * @param activityStatementNumber the activity statement to get the transactions for
     * @return Document the activity statement transactions
     * @throws Exception if errors
     */
    @Override
    public Document getActivityStatementDocument(String activityStatementNumber) throws Exception {
        return getZalrotroTrnXBRLActivityStatementDocument(activityStatementNumber);
    }

    /**
     * Get the Activity Statement Transactions
     * @param activityStatementNumber the activity statement to get the transactions for
     * @return ZalrotroTrnXBRL the activity statement transactions
     * @throws Exception if errors
     */
    @Override
    public ZalrotroTrnXBRL getActivityStatement(String activityStatementNumber) throws Exception {
        Document doc = getActivityStatementDocument(activityStatementNumber);
        // The result is rebuilt from the transactions-only document rather than taken from the
        // cache, so it holds just the business transactions.
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();

        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Save activity statement to the server
     * @param zalrotroTrnXBRL activity statement to save
     * @throws Exception if errors
     * @return ZalrotroTrnXBRL
     */
    @Override
    public ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("activityStatement.xml", savedoc);
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save activity statement - business");
        }
        // update the cache
        ActivityStatement as = b.getActivityStatement();
        if (as != null) {
            String asn = as.getActivityStatementNumber();
            if (asn != null && !asn.isEmpty()) {
                // Only a save that returns a positive identifier for a numbered statement replaces
                // its cache entry. Otherwise the previous entry, if any, stays and is judged by
                // the identifier check on the next load.
                int ui = result.getActivityStatementUpdateIdentifier();
                if (ui > 0) {
                    CachedData cd = new CachedData(null, null, result, null, null,
                            null, null, null, null);
                    cd.setUpdateIdentifier(ui);
                    if (zalrotroTrnXBRLActivityStatementHashMapCloud != null) {
                        zalrotroTrnXBRLActivityStatementHashMapCloud.put(asn, cd);
                    }
                }
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Generate the activity statement transactions
     * @param asNumber the activity statement number that the activity statement transactions belong to
     * @param asNumberList a list of activity statement numbers
     * @param startDate the start date of the activity statement period
     * @param endDate the end date of the activity statement period
     * @param gsttaxes a list of gst tax types
     * @param paySlipStartDate the start date of the pay slip period
     * @param paySlipEndDate the end date of the pay slip period
     * @param paygwtaxes a list of pay slip tax types
     * @return the activity statement transaction lines
     * @throws Exception if errors
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> generateActivityStatementTransactions(String asNumber, Set<String> asNumberList, LocalDate startDate, LocalDate endDate,
                                                                                                   ArrayList<String> gsttaxes, LocalDate paySlipStartDate, LocalDate paySlipEndDate,
                                                                                                   ArrayList<String> paygwtaxes) throws Exception {
        // This always sends a request and never reads the transactions cache. Only startDate and
        // endDate go to the server as the transaction date range.
        if (asNumber == null || asNumber.isEmpty()) {
            throw new Exception("AS number not set in generate activity statement transactions.");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot generate activity statement transactions");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot generate activity statement transactions");
        }

        // Get data from server
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/activity_statement");
        md.setAction("Generate");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(asNumber);
        md.setPropMinTransactionDate(startDate);
        md.setPropMaxTransactionDate(endDate);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to generate activity statement transactions list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                if (datadoc != null) {
                    ZalrotroTrnXBRL asZalrotroTrnXBRL = new ZalrotroTrnXBRL();
                    asZalrotroTrnXBRL.loadDocumentElement(datadoc, datadoc.getDocumentElement());

                    setLastUpdateIdentifier(asZalrotroTrnXBRL);
                    // update the cache
                    CachedData cd = new CachedData(null, null, asZalrotroTrnXBRL,
                            null, null, null, null, null, null);
                    // Entries in this map carry the transaction update identifier, not the
                    // activity statement one used by zalrotroTrnXBRLActivityStatementHashMapCloud.
                    cd.setUpdateIdentifier(asZalrotroTrnXBRL.getTransactionUpdateIdentifier());
                    cd.setActivityStatementNumber(asNumber);
                    zalrotroTrnXBRLASTransactionsHashMap.put(asNumber, cd);

                    Business b = asZalrotroTrnXBRL.getBusiness();
                    // A response without a business yields null rather than an empty list.
                    if (b != null) {
                        return b.getASTransactionTransactionLineArrayList();
                    }
                    return null;
                }
                throw new Exception("Error, unable to generate activity statement transactions list, cannot read response from server");
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }

}
