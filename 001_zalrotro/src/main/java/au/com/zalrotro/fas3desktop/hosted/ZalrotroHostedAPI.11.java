package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRAttachment;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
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
 * Hosted-service implementation of the API. Each operation sends one SOAP message to the hosted
 * endpoint and reads a "res.xml" result document, plus "data.xml" on success. Division lists and
 * per-activity-statement transaction lists are cached locally and reused only while both the time
 * window and the server's update identifiers agree.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI
{
    protected String businessIdentifier;
    /**
     * Length of the cache window in seconds after lastUpdateIdentifierTime. For example, a time of
     * 10:00:00 with 60 seconds lets cached data be served up to but not including 10:01:00; from
     * then on every read goes to the server.
     */
    protected int goodForSeconds=60;
    /**
     * Update identifier of the cached division list. The initial -1 can never match, because a
     * cached list is reused only when the server's identifier is greater than zero.
     */
    protected int divisionUpdateIdentifier=-1;
    protected LastUpdateIdentifier lastUpdateIdentifier=null;
    protected LocalDateTime lastUpdateIdentifierTime=null;
    /**
     * Cached division list. saveDivision and deleteSelectedDivisions patch it in place when the
     * server confirms no other change happened in between.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLDivisionCloud=null; // cache

    /**
     * Keyed by activity statement number; each fetch or split replaces the whole entry for that
     * number.
     */
    protected HashMap<String,CachedData> zalrotroTrnXBRLASTransactionsHashMap = new HashMap<String, CachedData>();
    /**
     * Sends the selected lines to the server's "Split" action and returns the statement's
     * remaining lines from the reply. The reply also replaces the cache entry for asNumber. A null
     * or empty selection is rejected before any request.
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> removeActivityStatementTransactions(String asNumber,Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
        if(ttls==null||ttls.isEmpty())
        {
            throw new Exception("Error, no transaction lines selected");
        }
        boolean hasselected=false;
        StringBuilder trsb = new StringBuilder();
        for(Transaction.TransactionTransactionLine ttl:ttls)
        {
            // Every line must already belong to asNumber, and a line with no activity statement
            // number is rejected too. So a null asNumber fails here, before the explicit check
            // below.
            String ttlASNumber = ttl.getActivityStatementNumber();
            if(ttlASNumber==null||!ttlASNumber.equals(asNumber))
            {
                throw new Exception("Error, trying to remove a transaction line that is not directly on this AS. Remove it from the original AS that it was first included on");
            }
            if(hasselected)
            {
                trsb.append(",");
            }
            String tn = ttl.getTransactionNumber();
            if(tn!=null&&!tn.isEmpty())
            {
                String tln = ttl.getLineNumber();
                if(tln!=null&&!tln.isEmpty())
                {
                    // Each selected line is sent as "transaction|line", joined by commas; lines 1
                    // and 2 of T5 give "T5|1,T5|2". The order follows the set's iteration order.
                    trsb.append(tn+"|"+tln);
                }
                hasselected=true;
            }
        }
        if(asNumber==null||asNumber.isEmpty())
        {
            throw new Exception("AS number not set in remove activity statement transactions.");
        }
        // These checks come after the loop, so a wrong-statement line is reported even when the
        // identity or business is not set.
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot remove activity statement transactions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot remove activity statement transactions");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/activity_statement");
        md.setAction("Split");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(asNumber);
        md.setPropSplitCsv(trsb.toString());
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to remove activity statement transactions list, request failed");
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
        // Only the exact, case-sensitive code "OK" counts as success; anything else falls through
        // to the error messages below.
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                throw new Exception("Error, unable to remove activity statement transactions list, cannot read response from server");
            }
            ZalrotroTrnXBRL asZalrotroTrnXBRL = new ZalrotroTrnXBRL();
            asZalrotroTrnXBRL.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(asZalrotroTrnXBRL);
            // Only the XBRL slot of the cache entry is filled. Its update identifier comes from
            // this same reply, so the next get can compare it with lastUpdateIdentifier.
            CachedData cd = new CachedData(null, null,asZalrotroTrnXBRL,null, null,null,null,null,null);
            cd.setUpdateIdentifier(asZalrotroTrnXBRL.getTransactionUpdateIdentifier());
            cd.setActivityStatementNumber(asNumber);
            zalrotroTrnXBRLASTransactionsHashMap.put(asNumber, cd);
            Business b = asZalrotroTrnXBRL.getBusiness();
            // Null when the reply holds no business element.
            return b != null ? b.getASTransactionTransactionLineArrayList() : null;
        }
        // The thrown message prefers "code - description", then either part alone, then a generic
        // text.
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getActivityStatementTransactions(String asNumber) throws Exception {
        if(asNumber==null||asNumber.isEmpty())
        {
            throw new Exception("AS number not set in get activity statement transactions.");
        }
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot get activity statement transactions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot get activity statement transactions");
        }
        // Serve from the cache while it is fresh and the server's update identifier still matches
        CachedData cachedData = zalrotroTrnXBRLASTransactionsHashMap.get(asNumber);
        // The cache is used only when an entry, a last update identifier and its time are all set;
        // otherwise the request goes to the server.
        if(cachedData!=null&&lastUpdateIdentifier!=null&&lastUpdateIdentifierTime!=null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if(updateId!=null) {
                    int lastASTRN = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                    // A zero or negative server identifier disables reuse. A changed identifier
                    // means the statement's transactions changed elsewhere, so the list is fetched
                    // again.
                    if (lastASTRN > 0 && lastASTRN==updateId) {
                        ZalrotroTrnXBRL gx = cachedData.getZalrotroTrnXBRL();
                        if(gx==null)
                        {
                            // A cached entry without data is returned as null rather than fetched
                            // again.
                            return null;
                        }
                        Business b = gx.getBusiness();
                        return b != null ? b.getASTransactionTransactionLineArrayList() : null;
                    }
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/transaction");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(asNumber);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get activity statement transactions list, request failed");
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
                throw new Exception("Error, unable to get activity statement transactions list, cannot read response from server");
            }
            ZalrotroTrnXBRL asZalrotroTrnXBRL = new ZalrotroTrnXBRL();
            asZalrotroTrnXBRL.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(asZalrotroTrnXBRL);
            CachedData cd = new CachedData(null, null,asZalrotroTrnXBRL,null, null,null,null,null,null);
            cd.setActivityStatementNumber(asNumber);
            cd.setUpdateIdentifier(asZalrotroTrnXBRL.getTransactionUpdateIdentifier());
            zalrotroTrnXBRLASTransactionsHashMap.put(asNumber, cd);
            Business b = asZalrotroTrnXBRL.getBusiness();
            return b != null ? b.getASTransactionTransactionLineArrayList() : null;
        }
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }
    @Override
    public void saveActivityStatementListDownload(ZalrotroTrnXBRL activityStatementListXBRL, String credentialId, String password) throws Exception {
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot download activity statements");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot download activity statements");
        }
        if(activityStatementListXBRL==null)
        {
            throw new Exception("Activity statement list data not set");
        }
        ActivityStatementList activityStatementList = activityStatementListXBRL.getActivityStatementList();
        if(activityStatementList==null)
        {
            throw new Exception("Activity statement list data not set");
        }
        // The signed subscription identifier is required before anything is built or sent.
        String ssid = getSignedSoftwareSubscriptionIdentifier();
        if(ssid==null||ssid.isEmpty())
        {
            throw new Exception("Error, the software subscription identifier is blank, cannot download activity statements");
        }
        Document savedoc = activityStatementList.buildDocument();
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc,"activityStatementList.xml",calculateSHA1Digest(savedoc.getDocumentElement()));
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/activity_statement_list");
        md.setAction("Prefill");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
        md.addAttachment(gatt);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to list activity statements, request failed");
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
            return;
        }
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, list failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, list failed with no result code");
            }
        }
    }
    @Override
    public ZalrotroTrnXBRL saveActivityStatementLodge(ZalrotroTrnXBRL activityStatementXBRL, String action, String credentialId, String password) throws Exception {
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot download activity statements");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot download activity statements");
        }
        if(activityStatementXBRL==null)
        {
            throw new Exception("Activity statement data not set");
        }
        ActivityStatement activityStatement = activityStatementXBRL.getActivityStatement();
        if(activityStatement==null)
        {
            throw new Exception("Activity statement data not set");
        }
        String ssid = getSignedSoftwareSubscriptionIdentifier();
        if(ssid==null||ssid.isEmpty())
        {
            throw new Exception("Error, the software subscription identifier is blank, cannot download activity statements");
        }
        Document savedoc = activityStatementXBRL.buildDocument();
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc,"activityStatement.xml",calculateSHA1Digest(savedoc.getDocumentElement()));
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/activity_statement");
        if(action!=null&&action.equals("lodge"))
        {
            md.setAction("Lodge");
        } else {
            md.setAction("Prelodge");
        }
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
        md.addAttachment(gatt);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to validate/lodge activity statement, request failed");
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
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // A successful reply without a data document is not an error; the caller gets null.
            if(datadoc==null)
            {
                return null;
            }
            gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            setLastUpdateIdentifier(gx);
            return gx;
        }
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, validate/lodge failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, validate/lodge failed with no result code");
            }
        }
    }
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLDivision() throws Exception
    {
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot get divisions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot get divisions");
        }
        if(zalrotroTrnXBRLDivisionCloud!=null&&lastUpdateIdentifier!=null&&lastUpdateIdentifierTime!=null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastDivisionUpdateIdentifier = lastUpdateIdentifier.getDivisionUpdateIdentifier();
                if(lastDivisionUpdateIdentifier>0&&lastDivisionUpdateIdentifier==divisionUpdateIdentifier)
                {
                    return zalrotroTrnXBRLDivisionCloud;
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/division");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap",md);
        if(response==null)
        {
            throw new Exception("Error, unable to get division list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null)
        {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if(resultCode!=null&&!resultCode.isEmpty()&&resultCode.equals("OK"))
        {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc==null)
            {
                throw new Exception("Error, unable to get division list, cannot read response from server");
            }
            // The cache field is replaced before the identifier is read from it, so
            // divisionUpdateIdentifier describes the list now held.
            zalrotroTrnXBRLDivisionCloud = new ZalrotroTrnXBRL();
            zalrotroTrnXBRLDivisionCloud.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            setLastUpdateIdentifier(zalrotroTrnXBRLDivisionCloud);
            divisionUpdateIdentifier=zalrotroTrnXBRLDivisionCloud.getDivisionUpdateIdentifier();
            return zalrotroTrnXBRLDivisionCloud;
        } else {
            if(resultCode!=null&&!resultCode.isEmpty())
            {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultCode+" - "+resultDescription);
                } else {
                    throw new Exception("Error, save failed with result code: "+resultCode);
                }
            } else {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultDescription);
                } else {
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }
    }
    @Override
    public ZalrotroTrnXBRL saveDivision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
    {
        if(zalrotroTrnXBRL==null)
        {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("division.xml",savedoc);
        if(result==null)
        {
            return null;
        }
        Business b = result.getBusiness();
        if(b==null)
        {
            throw new Exception("Error, unable to save division - business");
        }
        // Patch the cache only if the server's previous identifier equals ours, meaning no other
        // change landed between our last read and this save. Otherwise the cache is left as is.
        // Its identifier then no longer matches the server's, so the next load fetches the list
        // afresh.
        if(zalrotroTrnXBRLDivisionCloud!=null&&divisionUpdateIdentifier==result.getDivisionPreviousUpdateIdentifier()) {
            for(int i=0;i<b.getTransactionCount();i++)
            {
                Transaction saveTransaction = b.getTransaction(i);
                // Transactions that are null or have no division identifier cannot be matched in
                // the cache and are skipped.
                if(saveTransaction==null)
                {
                    continue;
                }
                String divisionIdentifier = saveTransaction.getDivisionIdentifier();
                if(divisionIdentifier==null||divisionIdentifier.isEmpty()) {
                    continue;
                }
                Transaction cacheTransaction = zalrotroTrnXBRLDivisionCloud.getDivisionTransaction(divisionIdentifier);
                if (cacheTransaction != null) {
                    zalrotroTrnXBRLDivisionCloud.deleteDivision(divisionIdentifier);
                }
                // start fresh
                Transaction newCacheTransaction = zalrotroTrnXBRLDivisionCloud.addBlankTransaction();
                // The saved transaction is serialised into a fresh document and loaded into a new
                // blank cache entry, so the cache entry is a separate transaction object built
                // from the saved data.
                Document doc = docBuilder.newDocument();
                saveTransaction.appendToElement(doc);
                newCacheTransaction.loadDocumentElementOverwrite(doc,doc.getDocumentElement());
            }
            // Advance the recorded identifier only after the patch, so the cache and its
            // identifier stay in step.
            divisionUpdateIdentifier = result.getDivisionUpdateIdentifier();
        }
        setLastUpdateIdentifier(result);
        return result;
    }
    @Override
    public void deleteSelectedDivisions(Set<String> selectedDivisionIdentifiers) throws Exception
    {
        if(selectedDivisionIdentifiers==null||selectedDivisionIdentifiers.size()==0)
        {
            return;
        }
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot delete divisions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot delete divisions");
        }
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        for(String pi:selectedDivisionIdentifiers)
        {
            // Identifiers are joined as a comma-separated list; {A, B} gives "A,B". The prefix is
            // empty only for the first.
            csvlist.append(prefix);
            csvlist.append(pi);
            prefix=",";
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/division");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropDivisionIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap",md);
        if(response==null)
        {
            throw new Exception("Error, unable to get division list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null)
        {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if(resultCode!=null&&!resultCode.isEmpty()&&resultCode.equals("OK"))
        {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc==null)
            {
                throw new Exception("Error, cannot read response from server");
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            // Same rule as in saveDivision: the cached list is edited only if no other change
            // happened between our last read and this delete.
            if(zalrotroTrnXBRLDivisionCloud!=null&&divisionUpdateIdentifier==result.getDivisionPreviousUpdateIdentifier()) {
                for(String pi:selectedDivisionIdentifiers) {
                    zalrotroTrnXBRLDivisionCloud.deleteDivision(pi);
                }
                divisionUpdateIdentifier = result.getDivisionUpdateIdentifier();
            }
            setLastUpdateIdentifier(result);
        } else {
            if(resultCode!=null&&!resultCode.isEmpty())
            {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultCode+" - "+resultDescription);
                } else {
                    throw new Exception("Error, save failed with result code: "+resultCode);
                }
            } else {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultDescription);
                } else {
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }
    }
}
