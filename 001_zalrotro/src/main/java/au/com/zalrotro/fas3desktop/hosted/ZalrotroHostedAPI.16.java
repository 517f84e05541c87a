package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFile;
import au.com.zalrotro.fas3desktop.ZalrotroSBRAttachment;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hosted API that sends imports and queries to the server as signed messages. Almost every call
 * needs an unlocked FAS identity; the bulk imports, totals and uploads also need a business
 * identifier.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {

    protected String businessIdentifier;
    /**
     * Number of seconds after the last update identifier time during which cached totals may be
     * reused.
     */
    protected int goodForSeconds = 60;
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;

    /**
     * Totals cache keyed by the date and filter string built in getAccountProvisionTotalsCache.
     */
    protected HashMap<String, CachedData> cache_account_provision_totals = new HashMap<String, CachedData>();

    @Override
    public void importFasV2ExportFile(File file) throws Exception {
        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("FAS identity not opened cannot import data");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business identifier not set
            throw new Exception("Business identifier not set, cannot import data");
        }

        //get the xml file
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities, external DTD loading and entity expansion are
        // turned off, so parsing the export reads only the given file.
        dbFactory.setNamespaceAware(true);
        //do not resolve external entities or external DTDs
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(file);

        //get the business to get the ledger date start and end date
        ZalrotroTrnXBRL busX = getZalrotroTrnXBRLBusiness();
        if (busX == null) {
            //business not yet opened
            throw new Exception("Error, business not yet opened");
        }
        Business b = busX.getBusiness();
        if (b == null) {
            //business not yet opened
            throw new Exception("Error, business not yet opened");
        }

        //create your own xml file
        ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();

        //load the budget data
        // accounts
        // provisions
        // counterparty
        // division
        // job
        zalrotroTrnXBRL.initBusiness();

        zalrotroTrnXBRL.loadFasV2ProvisionList(doc);
        zalrotroTrnXBRL.loadFasV2AccountList(doc);
        zalrotroTrnXBRL.loadFasV2AccountListMeasurable(doc);
        zalrotroTrnXBRL.loadFasV2JobList(doc);
        zalrotroTrnXBRL.loadFasV2CounterypartyList(doc);
        zalrotroTrnXBRL.loadFasV2DivisionList(doc);

        //load the actual data
        // batches
        // transactions

        String ledgerStartDateStr = b.getLedgerStartDate();
        // An empty ledger start date falls back to 1970-01-01 and an empty end date to 2030-12-31;
        // these values are the bounds passed to the batch, transaction and pay slip loaders.
        if (ledgerStartDateStr == null || ledgerStartDateStr.isEmpty()){
            ledgerStartDateStr = "1970-01-01";
        }

        String ledgerEndDateStr = b.getLedgerEndDate();
        if (ledgerEndDateStr == null || ledgerEndDateStr.isEmpty()){
            ledgerEndDateStr = "2030-12-31";
        }

        zalrotroTrnXBRL.loadFasV2Batches(doc, ledgerStartDateStr, ledgerEndDateStr);
        zalrotroTrnXBRL.loadFasV2Transactions(doc, ledgerStartDateStr, ledgerEndDateStr, true);
        zalrotroTrnXBRL.loadFasV2AddPaySlipBatches(doc, ledgerStartDateStr, ledgerEndDateStr);

        // The import is built in a fresh ZalrotroTrnXBRL; the open business above supplies only the
        // ledger dates.
        Document saveDoc = zalrotroTrnXBRL.buildSignableDocument();

        //save the document to the server
        importXmlDoc_all(saveDoc);


    }

    /**
     * Sends a whole document to the server as one bulk import. It needs an unlocked identity and a
     * business identifier. On an OK result the whole cache is cleared; any other result throws.
     */
    protected void importXmlDoc_all(Document allDoc) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business not yet opened
            throw new Exception("Error, cloud request to save data but no business identifier set.");
        }

        //save the document
        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService("http://www.freeaccountingsoftware.com.au/soap/echo");
        md.setAction("Submit");

        md.setPropBusinessIdentifier(businessIdentifier);

        //this is a bulk import
        md.setPropProcessingOption("bulk_import");

        //add the import document
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(allDoc, "import.xml", this.calculateSHA1Digest(allDoc.getDocumentElement()));
        md.addAttachment(gatt);

        //send data to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://api.ledger-host.example/soap", md, 60000 * 60, -1);

        if (response == null) {
            throw new Exception("Error, unable to save import data");
        }

        //parse the response to get our results
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            //failed to get results
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // The error text depends on what the server returned: "CODE - description" when both are
        // set, the code alone, the description alone, or a generic message when neither is set.
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            //clear the whole cache, we have imported manually
            clearAllCache(true);

        } else {
            if (resultCode != null && !resultCode.isEmpty()) {
                //have result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultCode + " - " + resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with result code: " + resultCode);
                }
            } else {
                //no result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }

    }


    @Override
    public void importFasFile(File file) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first");
        }

        //open in the current profile
        ZalrotroFile importFile = new ZalrotroFile(profile.getFullName());
        try {
            importFile.readOpenFile(file, null);

            //now get data from the file
            PublicKey pk = zalrotroFASKey.getPublicKey();
            // The encrypted file key is looked up for this identity's public key; null means the
            // file holds no key for this identity, so nothing in it can be decrypted.
            String base64EncKey = importFile.getBase64EncryptedKey(pk);
            if (base64EncKey == null) {
                //error we cannot access this file
                throw new Exception("Error, you do not have access to the file you are importing");
            }

            //set the key for decrypting files in this zip file
            byte[] encKey = Base64.getDecoder().decode(base64EncKey);
            // The file key is decrypted with the identity key and must be set on the file before
            // any getDocumentDecrypt call below.
            byte[] key = zalrotroFASKey.decryptBytes(encKey);
            importFile.setKey(key);

            //
            //load counterparties
            //
            ZalrotroTrnXBRL onex = new ZalrotroTrnXBRL();
            //try and load a counterparty file
            Document counterpartyDoc = null;
            // Each part of the file is optional: a missing or unreadable part is skipped, and the
            // import carries on with whatever parts load.
            try {
                counterpartyDoc = importFile.getDocumentDecrypt("counterparty.xml");
            } catch (Exception e) {

            }

            if (counterpartyDoc != null) {
                //we have a document
                //parse it to get counterparties it contains
                onex.loadDocumentElement(counterpartyDoc, counterpartyDoc.getDocumentElement());
            }


            //
            //load accounts
            //
            //try and load a accounts file
            Document accountDoc = null;
            try {
                accountDoc = importFile.getDocumentDecrypt("account.xml");
            } catch (Exception e) {

            }

            if (accountDoc != null) {
                //we have a document
                //parse it to get accounts it contains
                onex.loadDocumentElement(accountDoc, accountDoc.getDocumentElement());
            }

            //
            //load provisions
            //
            //try and load a provisions file
            Document provisionDoc = null;
            try {
                provisionDoc = importFile.getDocumentDecrypt("provision.xml");
            } catch (Exception e) {

            }

            if (provisionDoc != null) {
                //we have a document
                //parse it to get provisions it contains
                onex.loadDocumentElement(provisionDoc, provisionDoc.getDocumentElement());
            }

            //
            //load batches
            //
            //try and load a batches file
            Document batchDoc = null;
            try {
                batchDoc = importFile.getDocumentDecrypt("batch.xml");
            } catch (Exception e) {

            }

            if (batchDoc != null) {
                //we have a document
                //parse it to get batches it contains
                onex.loadDocumentElement(batchDoc, batchDoc.getDocumentElement());
            }


            //
            //load activity statement list
            //
            //try and load an activity statement list file
            Document activityStatementDoc = null;
            try {
                activityStatementDoc = importFile.getDocumentDecrypt("activityStatementList.xml");
            } catch (Exception e) {

            }

            if (activityStatementDoc != null) {
                //we have a document
                //parse it to get the activity statements it contains
                onex.loadDocumentElement(activityStatementDoc, activityStatementDoc.getDocumentElement());

                // The activity statement list is parsed a second time into a separate object, only
                // to read the statement numbers; the per-statement files are named
                // "activityStatement_" + number + ".xml". Statements with a null or empty number
                // are skipped.
                ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
                gt.loadDocumentElement(activityStatementDoc, activityStatementDoc.getDocumentElement());
                Business b = gt.getBusiness();
                if (b != null) {
                    ActivityStatementList activityStatementList = b.getActivityStatementList();
                    if (activityStatementList != null) {

                        ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                        if (activityStatementListResponse != null) {

                            //we have a reference in the general list
                            //there may be a matching file for this activity statement
                            for (ASLStatement asls : activityStatementListResponse.getASLStatementList()) {

                                String asnumber = asls.getActivityStatementNumber();
                                if (asnumber != null && !asnumber.isEmpty()) {
                                    String assource = "activityStatement_" + asnumber + ".xml";


                                    Document asdoc = null;
                                    try {
                                        asdoc = importFile.getDocumentDecrypt(assource);
                                    } catch (Exception e) {
                                        //ignore exceptions, sometimes there will be no file
                                    }
                                    if (asdoc != null) {
                                        onex.loadDocumentElement(asdoc, asdoc.getDocumentElement());
                                    }

                                }

                            }


                        }

                    }
                }

            }

            //
            //load superannuation contribution list
            //
            Document scDoc = null;
            try {
                scDoc = importFile.getDocumentDecrypt("superContribution.xml");
            } catch (Exception e) {

            }
            if (scDoc != null) {
                //we have a document
                //parse it to get the data it contains
                onex.loadDocumentElement(scDoc, scDoc.getDocumentElement());
            }

            //
            //load superannuation contribution payee list
            //
            Document scpDoc = null;
            try {
                scpDoc = importFile.getDocumentDecrypt("superContributionPayee.xml");
            } catch (Exception e) {

            }
            if (scpDoc != null) {
                //we have a document
                //parse it to get the data it contains
                onex.loadDocumentElement(scpDoc, scpDoc.getDocumentElement());
            }

            //
            //load counterparty superannuation contribution list
            //
            Document cscDoc = null;
            try {
                cscDoc = importFile.getDocumentDecrypt("counterpartySuperContribution.xml");
            } catch (Exception e) {

            }
            if (cscDoc != null) {
                //we have a document
                //parse it to get the data it contains
                onex.loadDocumentElement(cscDoc, cscDoc.getDocumentElement());
            }


            //
            //load transactions
            //
            //try and load a transactions file
            Document transactionsDoc = null;
            try {
                transactionsDoc = importFile.getDocumentDecrypt("transactions.xml");
            } catch (Exception e) {

            }

            if (transactionsDoc != null) {
                //we have a document
                //parse it to get transactions it contains
                onex.loadDocumentElement(transactionsDoc, transactionsDoc.getDocumentElement());
            }

            //have the data in our onex class
            //create an xml file
            Document importdoc = docBuilder.newDocument();
            onex.appendToElement(importdoc);

            //save this xml file
            importXmlDoc_all(importdoc);


        } finally {

            // Closing is in the finally block so the file is released even when the import throws.
            importFile.closeFile();

            //clear the cache, we have our updated date
            clearAllCache(false);

        }

    }

    /**
     * Every typed XML import below delegates here, so the server always receives the file as a
     * single bulk import, whatever its declared kind.
     */
    public void importXmlFile_all(File file) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business not yet opened
            throw new Exception("Error, cloud request to save data but no business identifier set.");
        }

        Document allDoc = docBuilder.parse(file);
        if (allDoc == null) {
            throw new Exception("Error, cannot parse file");
        }

        importXmlDoc_all(allDoc);

    }


    @Override
    public void importXmlFile_counterparty(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_account(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_provision(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_batch(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_activityStatementList(File file) throws Exception {
        importXmlFile_all(file);
    }


    @Override
    public void importXmlFile_activityStatement(File file, String asNumber) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_transactions(File file) throws Exception {
        importXmlFile_all(file);
    }

    /**
     * Fetches transaction totals for the period and filters, using the cached copy when the
     * server's transaction update identifier is unchanged and recent. It needs an unlocked
     * identity and a business identifier.
     */
    public ZalrotroTrnXBRL getAccountProvisionTotalsCache(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("FAS identity not opened cannot get profit and loss");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business identifier not set
            throw new Exception("Business identifier not set, cannot get profit and loss");
        }

        // With no toDate the range ends on the last day of the current month. The date is moved to
        // the 1st, then one month ahead, then one day back; a day in February of a leap year gives
        // the 29th.
        if (toDate == null) {
            toDate = LocalDate.now();
            //make sure toDate is the last day of the month
            toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1);
            toDate = toDate.plusMonths(1);
            toDate = toDate.withDayOfMonth(1);
            toDate = toDate.minusDays(1);
        }

        //check if we have the account provision totals cached
        //if it is in the cache and no transactions have changed then use it
        String key = null;
        // The cache key is built from the dates and filters, for example
        // "<from>_<to>_c_<counterparty>_p_<provision>_d_<division>_j_<job>", with each filter part
        // left out when it is null or empty. With no fromDate the key starts from null, so string
        // concatenation makes it begin with the text "null" followed directly by the to date,
        // which keeps it apart from every dated key.
        if (fromDate != null) {
            key = fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
        }
        key = key + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            key = key + "_c_" + counterpartyIdentifier;
        }
        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            key = key + "_p_" + provisionIdentifier;
        }
        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            key = key + "_d_" + divisionIdentifier;
        }
        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            key = key + "_j_" + jobIdentifier;
        }

        CachedData cachedd = cache_account_provision_totals.get(key);
        // Cached totals are reused only when all of these hold: an entry exists for the key, a
        // last update identifier and its time have been recorded, fewer than goodForSeconds have
        // passed since that time, and the recorded transaction update identifier is above zero and
        // equal to the entry's. Anything else falls through to a server request.
        if (cachedd != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            //check if the last update identifier is good (goodForSeconds have not passed since last check)
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                //check if the transaction update identifier is still the same
                int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                int cacheupdateid = cachedd.getUpdateIdentifier();
                // A zero or negative identifier never matches, so such data is never served from
                // the cache.
                if (lastTransactionUpdateIdentifier > 0 && lastTransactionUpdateIdentifier == cacheupdateid) {
                    //the update identifiers are the same
                    //use the cached data
                    return cachedd.getZalrotroTrnXBRL();
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService("http://www.freeaccountingsoftware.com.au/soap/profit_and_loss");
        md.setAction("Get");

        md.setPropBusinessIdentifier(businessIdentifier);
        // The maximum date is always sent; the minimum date only when fromDate is given.
        md.setPropMaxTransactionDate(toDate);
        if (fromDate != null) {
            md.setPropMinTransactionDate(fromDate);
        }

        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        }

        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            md.setPropProvisionIdentifier(provisionIdentifier);
        }

        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            md.setPropDivisionIdentifier(divisionIdentifier);
        }

        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            md.setPropJobIdentifier(jobIdentifier);
        }

        if (filterText != null && !filterText.isEmpty()) {
            md.setPropSearchText(filterText);
        }

        //send data to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://api.ledger-host.example/soap", md);

        if (response == null) {
            throw new Exception("Error, unable to get profit and loss, request failed");
        }

        //parse the response to get our results
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            //failed to get results
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {

            //parse to get the transaction data document
            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                //failed to get results
                throw new Exception("Error, unable to get profit and loss, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            //set the last update identifier, this is necessary for checking if a resubmit is necessary or not
            setLastUpdateIdentifier(result);
            //have our data, check what update identifier to use
            int updateid = result.getTransactionUpdateIdentifier();
            // Only results with a positive update identifier are cached; others are returned but
            // the next call asks the server again.
            if (updateid > 0) {
                //update identifier is good
                CachedData cd = new CachedData(fromDate, toDate, result, null, null, provisionIdentifier, counterpartyIdentifier, divisionIdentifier, jobIdentifier);
                cd.setUpdateIdentifier(updateid);

                //put the data into the cache
                cache_account_provision_totals.put(key, cd);

            }
            return result;

        } else {
            if (resultCode != null && !resultCode.isEmpty()) {
                //have result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultCode + " - " + resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with result code: " + resultCode);
                }
            } else {
                //no result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }

    }

    /**
     * Wraps the transactions in a new gx:zalrotro root with a gx:business child. It returns null
     * when there is no data, no business or no transaction list.
     */
    protected Document getAccountProvisionTotalsDocument(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        //user doesn't manage the cache directly
        ZalrotroTrnXBRL gx = getAccountProvisionTotalsCache(filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        if (gx == null) {
            //no data in it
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

        //else build an xml file to return
        Document document = docBuilder.newDocument();

        //root element business

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declares the gx prefix on the root so the namespace declaration is present in the
        // document.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        //now setup the straight passthrough data
        for (Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;

    }

    /**
     * The returned list comes from a newly parsed ZalrotroTrnXBRL, not from the object held in the
     * cache. It returns null rather than an empty list when there is no data.
     */
    @Override
    public List<Transaction> getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {

        Document doc = getAccountProvisionTotalsDocument(filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        if (doc == null) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());

        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }

        return b.getTransactionArrayList();
    }

    /**
     * Uploads one file as an attachment and returns the parsed data.xml on an OK result, or null
     * when OK comes with no data. Any other result throws.
     */
    protected ZalrotroTrnXBRL uploadFileToBASOFF(String serviceUrl, File file, String attachmentCid, String mimeType, String compressionType, String transactionType) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Cannot upload, profile certificate is not set");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business not yet opened
            throw new Exception("Cannot upload, business identifier is not set");
        }

        //create message attachments
        //get the number of bytes
        long size = file.length();
        // Empty files are rejected before any request is made.
        if (size == 0) {
            throw new Exception("Error, trying to upload an empty file");
        }

        //make sure there is not an incorrect size file being uploaded
        long maxsize = 20 * 1024 * 1024;
        if (size > maxsize) {
            throw new Exception("Error, file is too large max is 20 MB");
        }

        //buffer to read the file into
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] readbytes = new byte[1024];
        int readlen = 0;
        try {
            // The whole file is read into memory in 1024-byte chunks, and the digest is taken over
            // those bytes.
            while ((readlen = fis.read(readbytes)) > 0) {
                baos.write(readbytes, 0, readlen);
            }
        } finally {
            fis.close();
        }
        byte[] fileBytes = baos.toByteArray();

        MessageDigest md = calculateSHA1DigestBytes(fileBytes);

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(fileBytes, attachmentCid, md);
        // The MIME type and compression type are set only when given, for example image/png or
        // gzip.
        if (mimeType != null && !mimeType.isEmpty()) {
            //set the mime type eg image/png
            gatt.setMimeType(mimeType);
        }

        if (compressionType != null && !compressionType.isEmpty()) {
            //compression type like 'none', 'gzip'
            gatt.setCompressionType(compressionType);
        }

        MessageDetails det = zalrotroFASKey.newMessageDetails();

        //set the information in the soap request
        det.setService(serviceUrl);
        det.setAction("Submit");
        det.setPropBusinessIdentifier(businessIdentifier);
        if (transactionType != null && !transactionType.isEmpty()) {
            det.setPropTransactionType(transactionType);
        }

        det.addAttachment(gatt);

        //send data to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://api.ledger-host.example/soap", det);

        //parse the response to get our results
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            //failed to get results
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty()) {

            if (resultCode.equals("OK")) {

                Document datadoc = response.getDocumentByHref("data.xml");
                if (datadoc == null) {
                    //has no data returned
                    return null;
                } else {
                    //has data, parse the data
                    ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
                    gt.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                    return gt;
                }

            } else {
                //have result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultCode + " - " + resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with result code: " + resultCode);
                }
            }

        } else {
            //no result
            if (resultDescription != null && !resultDescription.isEmpty()) {
                //has result, throw the exception
                throw new Exception(resultDescription);
            } else {
                //no result
                throw new Exception("Error, save failed with no result code");
            }
        }
    }

    @Override
    public ZalrotroTrnXBRL uploadTemplateDocument(File file, String transactionType) throws Exception {

        // Template uploads use the attachment id document_template as application/octet-stream,
        // with no compression type set.
        return uploadFileToBASOFF("http://www.freeaccountingsoftware.com.au/soap/template_document", file, "document_template", "application/octet-stream", null, transactionType);

    }

}
