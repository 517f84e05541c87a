package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRAttachment;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ZalrotroHostedAPI - the API used for FAS Hosted files.
 *
 * @see au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {


    /**
     * Required by every server call below; a null or empty value makes them throw before any
     * request is sent.
     */
    protected String businessIdentifier;

    /**
     * How long a cached job or leave type list may be reused without asking the server. With 60, a
     * list recorded at 10:00:00 is reused only until just before 10:01:00.
     */
    protected int goodForSeconds = 60;
    /**
     * Update identifier of the leave type list held in zalrotroTrnXBRLLeaveCloud. It starts at -1,
     * and only identifiers above zero can produce a cache hit, so the first load always goes to
     * the server.
     */
    protected int leaveTypeUpdateIdentifier = -1;
    /**
     * Update identifier of the job list held in zalrotroTrnXBRLJobCloud. It starts at -1 for the
     * same reason, so the first job load always fetches.
     */
    protected int jobUpdateIdentifier = -1;
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLJobCloud = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLLeaveCloud = null;



    /**
     * Returns the cached job list only while it is fresh and its identifier still matches the
     * latest job update identifier. Otherwise it fetches the full list from the server and
     * replaces the cache.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLJob() throws Exception {

        if( zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot get jobs");
        }

        if( businessIdentifier == null || businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot get jobs");
        }

        // All three values must be present before the cache can be considered. Without a recorded
        // identifier and time there is nothing to compare freshness against.
        if( this.zalrotroTrnXBRLJobCloud != null &&
            this.lastUpdateIdentifier != null &&
            this.lastUpdateIdentifierTime != null
        ) {
            LocalDateTime now = LocalDateTime.now();
            // isBefore is strict, so the cache expires exactly at goodForSeconds. Past that point
            // the list is fetched again even if the identifiers still match.
            if( now.isBefore(this.lastUpdateIdentifierTime.plusSeconds(this.goodForSeconds))) {
                int lastJobUpdateIdentifier = this.lastUpdateIdentifier.getJobUpdateIdentifier();

                // A zero or negative identifier is never treated as a match, even when
                // jobUpdateIdentifier holds the same value.
                if( lastJobUpdateIdentifier > 0 ) {

                    if (  lastJobUpdateIdentifier == this.jobUpdateIdentifier)  {

                       return this.zalrotroTrnXBRLJobCloud;
                    }
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/job" );
        md.setAction("Get");
        md.setPropBusinessIdentifier(this.businessIdentifier);
        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get job list, request failed");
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

         // Only the exact code "OK" counts as success. Any other non-empty code is thrown below,
         // with its description when one is present.
         if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            if( datadoc == null) {
                throw new Exception("Error, unable to get job list, cannot read response from server");
            }

            // The cache is replaced only after data.xml has been read. A failed fetch leaves the
            // previous cache and identifier as they were.
            this.zalrotroTrnXBRLJobCloud = new ZalrotroTrnXBRL();
            this.zalrotroTrnXBRLJobCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            this.setLastUpdateIdentifier(this.zalrotroTrnXBRLJobCloud);

            // This must be kept in step with the list just loaded, or the next call would miss the
            // cache.
            this.jobUpdateIdentifier = this.zalrotroTrnXBRLJobCloud.getJobUpdateIdentifier();

            return this.zalrotroTrnXBRLJobCloud ;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
             if (resultDescription != null && !resultDescription.isEmpty()) {
                 throw new Exception(resultCode + " - " + resultDescription);
             } else {
                 throw new Exception("Error, save failed with result code: " + resultCode);
             }
        }

        // Reached only when the result code is null or empty.
        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }


    /**
     * Saves through the encrypted file upload. When the server's previous job identifier equals
     * the one held locally, no other change came in between, so the saved jobs are patched into
     * the cache instead of dropping it.
     */
    @Override
    public ZalrotroTrnXBRL saveJob( ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {


        if( zalrotroTrnXBRL == null ) {
            throw new Exception("Error, nothing to save");
        }

        Document savedoc = zalrotroTrnXBRL.buildDocument();

        ZalrotroTrnXBRL result = this.saveFileEncryptGetXBRL("job.xml", savedoc);

        // A null result is passed back to the caller without touching the cache.
        if( result == null ) {
            return null;
        }

        Business b = result.getBusiness();

        if( b == null ) {
            throw new Exception("Error, unable to save job - business");
        }

        // If the identifiers differ, the cache is left as it is and jobUpdateIdentifier keeps its
        // old value. Once the newer identifier is recorded, the cache check in
        // loadZalrotroTrnXBRLJob can no longer match.
        if( this.zalrotroTrnXBRLJobCloud != null && this.jobUpdateIdentifier == result.getJobPreviousUpdateIdentifier() ) {
            // then we can just update this cache on the cloud cache
            for( int i = 0; i < b.getTransactionCount(); i++) {

                Transaction saveTransaction = b.getTransaction(i);

                if( saveTransaction == null ) {
                    continue;
                }

                String jobIdentifier = saveTransaction.getJobIdentifier();

                // Transactions without a job identifier cannot be matched in the cache and are
                // skipped.
                if (jobIdentifier == null || jobIdentifier.isEmpty()) {
                    continue;
                }

                Transaction cacheTransaction = this.zalrotroTrnXBRLJobCloud.getJobTransaction(jobIdentifier);

                // Removing the old entry first keeps one cache entry per job identifier, so the
                // save replaces the job rather than duplicating it.
                if( cacheTransaction != null ) {
                    this.zalrotroTrnXBRLJobCloud.deleteJob(jobIdentifier);
                }

                Transaction newCacheTransaction = this.zalrotroTrnXBRLJobCloud.addBlankTransaction();

                Document doc = this.docBuilder.newDocument();

                // copy by writing into a document and then reading into another one.
                saveTransaction.appendToElement(doc);

                // The cache gets its own parsed copy, so later changes to the saved result do not
                // reach the cached list.
                newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());

            }

            // Advanced only after every transaction is patched, so the cache and its identifier
            // move together.
            this.jobUpdateIdentifier = result.getJobUpdateIdentifier();
        }

        setLastUpdateIdentifier(result);

        return result;
    }

    @Override
    public void deleteSelectedJobs(Set<String> selectedJobIdentifiers) throws Exception {

        // An empty selection sends no request and does not need an open identity or a business
        // identifier.
        if( selectedJobIdentifiers == null || selectedJobIdentifiers.size() == 0) {
            return; //nothing to do
        }


        if( zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot delete jobs");
        }

        if( businessIdentifier == null || businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot delete jobs");
        }

        // Identifiers are sent as one comma-separated value in Set iteration order, for example
        // {"J1","J2"} becomes "J1,J2".
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";

        for( String pi: selectedJobIdentifiers ) {
            csvlist.append( prefix );
            csvlist.append( pi );
            prefix = ",";
        }


        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/job" );
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropJobIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get job list, request failed");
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

        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            if( datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            // As in saveJob, the cache is pruned locally only when no other job change happened
            // since it was loaded.
            if( this.zalrotroTrnXBRLJobCloud != null && this.jobUpdateIdentifier == result.getJobPreviousUpdateIdentifier() ) {
                // then we can just update this cache on the cloud cache
                for (String pi : selectedJobIdentifiers) {
                    this.zalrotroTrnXBRLJobCloud.deleteJob(pi);
                }

                this.jobUpdateIdentifier = result.getJobUpdateIdentifier();
            }

            setLastUpdateIdentifier(result);

            return;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Same caching rule as loadZalrotroTrnXBRLJob, but keyed on the business master file update
     * identifier instead of the job update identifier.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLLeaveType() throws Exception {

        if( this.zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot get leave types");
        }

        if( this.businessIdentifier == null || this.businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot get leave types");
        }

        if( this.zalrotroTrnXBRLLeaveCloud != null &&
            this.lastUpdateIdentifier != null &&
            this.lastUpdateIdentifierTime != null
        ) {
            LocalDateTime now = LocalDateTime.now();
            if( now.isBefore(this.lastUpdateIdentifierTime.plusSeconds(this.goodForSeconds))) {
                int lui = this.lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                if( lui > 0 ) {

                    if (  lui == this.leaveTypeUpdateIdentifier)  {

                        return this.zalrotroTrnXBRLLeaveCloud;
                    }
                }
            }
        }

        MessageDetails md = this.zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/leave_type" );
        md.setAction("Get");
        md.setPropBusinessIdentifier(this.businessIdentifier);

        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get leave type list, request failed");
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

        // Unlike jobs, a successful reply without data.xml is not an error. It yields an empty
        // business, so an empty leave type list is still cached.
        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            this.zalrotroTrnXBRLLeaveCloud = new ZalrotroTrnXBRL();

            if( datadoc == null) {
                this.zalrotroTrnXBRLLeaveCloud.initBusiness();
            } else {
                this.zalrotroTrnXBRLLeaveCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            }

            this.setLastUpdateIdentifier(this.zalrotroTrnXBRLLeaveCloud);

            this.leaveTypeUpdateIdentifier = this.zalrotroTrnXBRLLeaveCloud.getBusinessMasterFileUpdateIdentifier();

            return this.zalrotroTrnXBRLLeaveCloud ;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Mirrors saveJob for leave types, using the business master file identifiers to decide
     * whether the cache can be patched in place.
     */
    @Override
    public ZalrotroTrnXBRL saveLeaveType( ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {

        if( zalrotroTrnXBRL == null ) {
            throw new Exception("Error, nothing to save");
        }

        Document savedoc = zalrotroTrnXBRL.buildDocument();

        ZalrotroTrnXBRL result = this.saveFileEncryptGetXBRL("leaveType.xml", savedoc);

        if( result == null ) {
            return null;
        }

        Business b = result.getBusiness();

        if( b == null ) {
            throw new Exception("Error, unable to save leave type - business");
        }

        if( this.zalrotroTrnXBRLLeaveCloud != null &&
                this.leaveTypeUpdateIdentifier == result.getBusinessMasterFilePreviousUpdateIdentifier() ) {
            // then we can just update this cache on the cloud cache
            for( int i = 0; i < b.getTransactionCount(); i++) {

                Transaction saveTransaction = b.getTransaction(i);

                if( saveTransaction == null ) {
                    continue;
                }

                String leaveIdentifier = saveTransaction.getLeaveIdentifier();

                if (leaveIdentifier == null || leaveIdentifier.isEmpty()) {
                    continue;
                }

                Transaction cacheTransaction = this.zalrotroTrnXBRLLeaveCloud.getLeaveTypeTransaction(leaveIdentifier);

                if( cacheTransaction != null ) {
                    this.zalrotroTrnXBRLLeaveCloud.deleteLeaveType(leaveIdentifier);
                }

                // Copying through a separate document keeps the cached transaction independent of
                // the saved result.
                Document doc = this.docBuilder.newDocument();

                saveTransaction.appendToElement(doc);

                Transaction newCacheTransaction = this.zalrotroTrnXBRLLeaveCloud.addBlankTransaction();

                newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
            }

            this.leaveTypeUpdateIdentifier = result.getBusinessMasterFileUpdateIdentifier();
        }

        setLastUpdateIdentifier(result);

        return result;
    }


    /**
     * Mirrors deleteSelectedJobs. The leave identifiers are sent comma-joined in the leave
     * identifier property.
     */
    @Override
    public void deleteSelectedLeaveTypes(Set<String> selectedLeaveIdentifiers) throws Exception {

        if( selectedLeaveIdentifiers == null || selectedLeaveIdentifiers.isEmpty()) {
         return;
        }

        if( zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot delete leave types");
        }

        if( businessIdentifier == null || businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot delete leave types");
        }

        StringBuilder csvlist = new StringBuilder();
        String prefix = "";

        for( String pi: selectedLeaveIdentifiers ) {
            csvlist.append( prefix );
            csvlist.append( pi );
            prefix = ",";
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/leave_type" );
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropLeaveIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get leave type list, request failed");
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

        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            if( datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            // The cache is pruned only when its identifier equals the server's previous one.
            // Otherwise it is left to fail the next cache check.
            if( this.zalrotroTrnXBRLLeaveCloud != null &&
                    this.leaveTypeUpdateIdentifier == result.getBusinessMasterFilePreviousUpdateIdentifier() ) {

                for (String pi : selectedLeaveIdentifiers) {
                    this.zalrotroTrnXBRLLeaveCloud.deleteLeaveType(pi);
                }

                this.leaveTypeUpdateIdentifier = result.getBusinessMasterFileUpdateIdentifier();
            }


            this.setLastUpdateIdentifier(result);
            return;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Builds a new document from the possibly cached leave type list. Callers receive a separate
     * tree rather than the cached objects. Returns null when no list or business is available.
     */
    @Override
    public Document getZalrotroTrnXBRLLeaveTypeDocument() throws Exception {


        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLLeaveType();

        if( gx == null ) {
            return null;
        }

        Business b = gx.getBusiness();

        if( b == null ) {
            return null;
        }

        ArrayList<Transaction> ts = b.getTransactionArrayList();

        if( ts == null ) {
            return null;
        }

        Document document = docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declaring the gx prefix on the root lets the document serialize with the prefix bound.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for( Transaction t: ts ) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    /**
     * Parsed again from a fresh document, so changes made by the caller do not alter the cached
     * leave type list.
     */
    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLLeaveType() throws Exception {
        Document doc = this.getZalrotroTrnXBRLLeaveTypeDocument();

        if( doc == null ) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();

        gx.loadDocumentElement(doc, doc.getDocumentElement());

        return gx;
    }

    /**
     * Returns a gx:zalrotro document holding only the one matching leave type, or null when the
     * identifier is empty or not found.
     */
    @Override
    public Document getLeaveTypeDocument(String leaveIdentifier) throws Exception {
        if( leaveIdentifier == null || leaveIdentifier.isEmpty() ) {
            return null;
        }

        Document document = null;

        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLLeaveType();

        if( gx == null ) {
            return null;
        }

        Business b = gx.getBusiness();

        if( b == null ) {
            return null;
        }

        Transaction t = b.getLeaveTypeTransaction(leaveIdentifier);

        if( t == null ) {
            return null;
        }

        document = this.docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        t.appendToElement(document, businessEl);


        return document;
    }

    @Override
    public ZalrotroTrnXBRL getLeaveType(String leaveIdentifier) throws Exception {
        if( leaveIdentifier == null || leaveIdentifier.isEmpty() ) {
            return null;
        }
        Document doc = this.getLeaveTypeDocument(leaveIdentifier);

        if( doc == null ) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();

        gx.loadDocumentElement(doc, doc.getDocumentElement());

        return gx;
    }

    /**
     * The document built by getLeaveTypeDocument holds exactly one transaction, so index 0 is the
     * requested leave type.
     */
    @Override
    public Transaction getLeaveTypeTransaction(String leaveIdentifier) throws Exception {
        if( leaveIdentifier == null || leaveIdentifier.isEmpty() ) {
            return null;
        }

        ZalrotroTrnXBRL gx = this.getLeaveType(leaveIdentifier);

        if( gx == null ) {
            return null;
        }

        Business b = gx.getBusiness();

        if( b == null ) {
            return null;
        }

        return b.getTransaction(0);
    }

    /**
     * Sends the transaction to the server to have calculation rules applied and returns the
     * server's version. It records the last update identifier but does not change the job or leave
     * type caches.
     */
    @Override
    public ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL ) throws Exception {

        if( this.zalrotroFASKey == null ) {
            throw new Exception("Error, zalrotro key not set cannot encrypt saved data. Set key first." );
        }

        if( this.businessIdentifier == null || this.businessIdentifier.isEmpty() ) {
            throw new Exception("Error, cloud request to save data but no business identifier set." );
        }

        Document savedoc = zalrotroTrnXBRL.buildDocument();

        // Create an attachment object with a file name and a digest of the document
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc, "transaction.xml", this.calculateSHA1Digest(savedoc.getDocumentElement()));

        MessageDetails md = this.zalrotroFASKey.newMessageDetails();
        md.setService( "http://www.freeaccountingsoftware.com.au/soap/calculation_rule" );
        md.setAction("Submit");

        if( this.businessIdentifier != null && !this.businessIdentifier.isEmpty() ) {
            md.setPropBusinessIdentifier(this.businessIdentifier);
        }

        if( gatt != null ) {
            md.addAttachment(gatt);
        }

        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");

        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }


        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());


        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {
            Document datadoc = response.getDocumentByHref("data.xml");

            if (datadoc == null) {
                throw new Exception("Error, unable to read response document from server");
            }

            ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
            gt.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            this.setLastUpdateIdentifier(gt);

            return gt;

        }

        if( resultCode != null && !resultCode.isEmpty() ) {
            if( resultDescription != null && !resultDescription.isEmpty() ) {
                throw new Exception( resultCode + " - " + resultDescription );
            } else {
                throw new Exception( "Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Hosted files never support machine credentials, so this always throws.
     */
    @Override
    public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
        throw new Exception("Hosted files do not us ehte Machine credential. You need to nominate the software provider using the Software Subscription ID (SSID)");
    }
}
