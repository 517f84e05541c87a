package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * File-backed API. Counterparty changes are made by loading counterparty.xml, changing it in
 * memory and saving the whole file again.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    protected final ZalrotroFile zalrotroFile;
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;


    /**
     * Every method here that changes counterparty.xml holds the write lock for the whole load,
     * change and save cycle. This stops two saves from interleaving and losing each other's
     * changes.
     */
    private ReadWriteLock counterpartyLock = new ReentrantReadWriteLock();

    @Override
    public ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartyPayrollDetailsDocument(counterpartyIdentifier);
        if(resultdocument==null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }

    /**
     * Clears the super details of the first counterparty whose identifier matches, saves the list,
     * and returns only that transaction under gx:zalrotro/gx:business. Throws on an empty identifier
     * or when nothing matches.
     */
    public Document deleteCounterpartySuperDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if(counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if(gx==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if(gxb==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");

            Transaction resulttrn = null;

            ArrayList<Transaction> acts = gxb.getTransactionArrayList();

            for(Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                // Only transactions before the match reach this check, because the loop stops at
                // the first hit. A transaction without a counterparty aborts the call before
                // anything is saved.
                if(a==null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                // Entries without an identifier can never match, so they are skipped rather than
                // treated as an error.
                if(ai==null) continue;
                if(ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if(c!=null) {
                        c.deleteSuperDetails();
                    }
                    resulttrn = t;
                    // Only the first match is changed. A later transaction with the same
                    // identifier is left as it is.
                    break;
                }
            }

            if(resulttrn==null) throw new Exception("Error, counterparty with the specified ID does not exist");

            // The file is saved before the reply is built, so a failure while building the reply
            // still leaves the deletion on disk.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
            // Declares the gx prefix as an attribute in the DOM itself, not only when the document
            // is serialised.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
            xbrlEl.appendChild(businessEl);

            resulttrn.appendToElement(resultdocument,businessEl);


            return resultdocument;

        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL deleteCounterpartySuperDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartySuperDetailsDocument(counterpartyIdentifier);
        // A null document passes through as a null result.
        if(resultdocument==null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }

    /**
     * Same lookup, error and save rules as deleteCounterpartySuperDetailsDocument, but nothing is
     * returned to the caller.
     */
    @Override
    public void deleteCounterpartySuperProductDetails(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if(counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if(gx==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if(gxb==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");

            Transaction resulttrn = null;

            ArrayList<Transaction> acts = gxb.getTransactionArrayList();

            for(Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if(a==null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if(ai==null) continue;
                if(ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if(c!=null) {
                        c.deleteSuperProductDetails();
                    }
                    resulttrn = t;
                    break;
                }
            }

            if(resulttrn==null) throw new Exception("Error, counterparty with the specified ID does not exist");

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
            xbrlEl.appendChild(businessEl);

            resulttrn.appendToElement(resultdocument,businessEl);


            return;

        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    /**
     * Merges the TFN declarations of each incoming counterparty into the stored counterparty with
     * the same identifier. This never creates a counterparty. Returns the stored transactions
     * after the merge.
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if(zalrotroTrnXBRL==null) throw new Exception("Error, nothing to save");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if(gx==null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business gxb = gx.getBusiness();
            if(gxb==null) throw new Exception("Error, cannot load counterparty list, cannot save");

            Business b = zalrotroTrnXBRL.getBusiness();
            if(b==null) throw new Exception("Error, cannot save counterparty no counterparty found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            // First pass: every incoming counterparty must have an identifier. One missing
            // identifier stops the call before any merge.
            for(Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if(a==null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if(ai==null||ai.isEmpty()) throw new Exception("Error, cannot save counterparty TFND. Counterparty identifier not set. Save the counterparty first");
            }

            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();

            for(Transaction t : acts) {
                String ai = t.getCounterpartyIdentifier();
                // The counterparty must already be saved. Any throw in this loop happens before
                // saveAndEncryptDoc, so merges made earlier in the same call are not written to
                // disk.
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if(gxt==null) throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                Counterparty gxc = gxt.getCounterparty();
                if(gxc==null) throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                Counterparty c = t.getCounterparty();
                if(c==null) throw new Exception("Error, cannot save counterparty TFND. Counterparty not specified.");

                for(SBRDocumentTFND0004 tfnd : c.getSBRDocumentTFND0004List()) {
                    // Check if a TFN exists with the same identifier
                    String tfndIdentifier = tfnd.getTFND0004Identifier();
                    SBRDocumentTFND0004 existingTFND = null;
                    // A declaration with an identifier overwrites the stored one with that
                    // identifier, or is added when that identifier is unknown. A declaration
                    // without an identifier always becomes a new entry, so sending the same one
                    // twice stores two copies.
                    if(tfndIdentifier!=null&&!tfndIdentifier.isEmpty()) {
                        existingTFND = gxc.getSBRDocumentTFND0004(tfndIdentifier);
                        if(existingTFND==null) existingTFND = gxc.addNewSBRDocumentTFND0004();
                    }
                    else {
                        existingTFND = gxc.addNewSBRDocumentTFND0004();
                    }
                    if(existingTFND==null) throw new Exception("Error, unable to save TFN declaration");
                    // The incoming declaration is written to a scratch document, and the stored
                    // entry is then loaded from that XML.
                    Document doc = docBuilder.newDocument();
                    tfnd.appendToElement(doc);
                    existingTFND.loadDocumentElement(doc,doc.getDocumentElement());
                }

                // The reply holds the stored transactions, not the incoming ones. A counterparty
                // listed twice in the input appears twice in the reply.
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
            xbrlEl.appendChild(businessEl);

            for(Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;


        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedCounterpartyTFNDs(String counterpartyIdentifier, Set<String> selectedCounterpartyTFNDIdentitifers) throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            if(counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) throw new Exception("No counterparty identifier specified, cannot delete counterparty TFNDs");
            // An empty selection is rejected rather than treated as a no-op.
            if(selectedCounterpartyTFNDIdentitifers==null||selectedCounterpartyTFNDIdentitifers.size()==0) throw new Exception("No counterparty TFNDs selected, cannot delete counterparty TFNDs");

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLCounterparty();
            if(accs==null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            Business b = accs.getBusiness();
            if(b==null) throw new Exception("Error, cannot delete counterpartys, unable to load the business");
            Transaction t = b.getCounterpartyTransaction(counterpartyIdentifier);
            if(t==null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty - transaction");
            Counterparty c = t.getCounterparty();
            if(c==null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty");

            // Every selected declaration is checked before any is deleted. One unknown or lodged
            // identifier therefore deletes nothing.
            for(String tfndi : selectedCounterpartyTFNDIdentitifers) {
                SBRDocumentTFND0004 tfnd = c.getSBRDocumentTFND0004(tfndi);
                if(tfnd==null) throw new Exception("Error, selected TFN declaration not found");
                String status = tfnd.getSBRDocumentStatus();
                // "lodge_complete" is the status set after a successful lodgement in
                // saveCounterpartyTFNDLodgeInThread. Such declarations cannot be deleted.
                if(status!=null&&status.equals("lodge_complete")) {
                    throw new Exception("Error, cannot delete lodged TFN declaration");
                }
            }

            c.deleteSBRDocumentTFND0004(selectedCounterpartyTFNDIdentitifers);

            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedLeaveEntitlement(String counterpartyIdentifier, Set<String> deleteLeaveIdentifiers) throws Exception {
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }

    /**
     * Sends a TFN declaration to be validated, or submitted when action is "lodge". The outcome is
     * recorded only on sbrDocumentTFND0004 as event messages, a receipt time and a status. No file
     * is saved here.
     */
    protected void saveCounterpartyTFNDLodgeInThread(SBRDocumentTFND0004 sbrDocumentTFND0004,String action,String businessLicenseIdentifier,String credentialId, String password) throws Exception {
        sbrDocumentTFND0004.getTFND0004INT();
        String tan = sbrDocumentTFND0004.getTaxAgentNumberId();
        String agentABN= sbrDocumentTFND0004.getAgentAustralianBusinessNumberId();
        String abn = sbrDocumentTFND0004.getAustralianBusinessNumberId();

        String tfn = sbrDocumentTFND0004.getTaxFileNumberId();

        String service= "http://sbr.gov.au/ato/tfnd/2017";
        String actionCode= "Validate.004.00";
        // If this is a lodgement then change the actionCode
        if(action!=null&&action.equals("lodge")) {
            actionCode= "Submit.004.00";
        }
        String licenseIdentifier=null;
        AgentDetails ad = profile.getAgentDetails();
        if(ad!=null) licenseIdentifier= ad.getAgentInvoiceReference();

        // The agent's invoice reference takes priority. businessLicenseIdentifier is used when
        // there are no agent details or the reference is empty.
        if(licenseIdentifier==null||licenseIdentifier.isEmpty()) licenseIdentifier= businessLicenseIdentifier;

        String businessIdentifier= null;
        String bmsID=null;

        BusinessMasterFile bmf = getBusinessMasterFile();
        if(bmf!=null) {
            businessIdentifier = bmf.getBusinessIdentifier();
            bmsID = bmf.getSoftwareInformationBusinessManagementSystemId();
        }

        // The timestamp and message identifier are regenerated on every call. The same message
        // identifier goes to the usage check and to the lodgement request.
        sbrDocumentTFND0004.setSBRDocumentDateTime();
        String timestamp = sbrDocumentTFND0004.getSBRDocumentDateTimeString();


        sbrDocumentTFND0004.generateTFNDMessageIdentifier();

        String messageId =sbrDocumentTFND0004.getTFNDMessageIdentifier();

        ZalrotroResult zalrotroResult = doUsageCheck(tan,agentABN,abn,null,service,actionCode,0,licenseIdentifier,null,businessIdentifier,bmsID,messageId);

        // A null result or "OK" goes straight on to lodgement. Warning codes add a message and
        // continue. Every other code, including unknown ones, adds an error message and returns
        // before anything is sent, leaving the status unchanged.
        String resultCode = null;
        if(zalrotroResult!=null) resultCode= zalrotroResult.getResultCode();
        if(resultCode!=null&&!resultCode.equals("OK")) {
            if(resultCode.equals("WARNVERSION")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning",resultCode,"There is a new version available please go to www.accounting-software.example to download the latest version.","There is a new version available please go to www.accounting-software.example to download the latest version.");
            }
            else if(resultCode.equals("WARNLICENSE")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning",resultCode,"Warning: " + zalrotroResult.getResultDescription(),"Warning: " + zalrotroResult.getResultDescription());
            }
            else if(resultCode.equals("WARNING")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning",resultCode,"Warning: " + zalrotroResult.getResultDescription(),"Warning: " + zalrotroResult.getResultDescription());
            }
            else if(resultCode.equals("ERRORLICENSE")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,zalrotroResult.getResultDescription(),zalrotroResult.getResultDescription());
                return;
            }
            else if(resultCode.equals("ERRORVERSION")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,"Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-software.example to download the latest version.","Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-software.example to download the latest version.");
                return;
            }
            else if(resultCode.equals("ERROR")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(),"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                return;
            }
            else {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(),"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                return;
            }
        }

        String identifier = sbrDocumentTFND0004.getTFND0004Identifier();
        // Log names depend only on the declaration identifier, so repeated calls reuse the same
        // file names.
        String stslogFileName = "TFND_" + identifier + "_sts.log";

        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

        // A missing STS result throws, so no lodgement request is sent.
        if(encryptedDataNode==null) throw new Exception("Error, unable to do signed request is your Machine credential valid?");

        Document attachdoc =  sbrDocumentTFND0004.buildTFND0004Document();

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01",null);
        gatt.setDocumentName("TFND");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
        gattl.add(gatt);


        String logFileName = "TFND_" + identifier + "_prelodge.log";
        // Validation and lodgement write to separate logs, for example TFND_<id>_prelodge.log and
        // TFND_<id>_lodge.log.
        if(action!=null&&action.equals("lodge")) logFileName = "TFND_" + identifier + "_lodge.log";

        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode,tan,agentABN,abn,null,tfn,service,actionCode,messageId,timestamp,gattl,zalrotroFile,logFileName,credentialId,password);
        // A null response leaves the status and messages unchanged, and no exception is thrown.
        if(zalrotroSBRResponse!=null) {
            try {
                zalrotroSBRResponse.parseResponse();
                // Get the parts

                zalrotroSBRResponse.resetPartIterator();
                // First pass: loads the overall event message. A part without a filename property
                // is also loaded here, because only a different, non-null name is skipped.
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if(href==null) continue;
                    String filename = zalrotroSBRResponse.getPartProperty(href,"filename");
                    if(filename!=null&&!filename.equals("OverallEventMessage")) continue;
                    Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                    sbrDocumentTFND0004.loadSBROverallEventMessageDocument(doc,doc.getDocumentElement());
                }

                zalrotroSBRResponse.resetPartIterator();
                // Second pass: loads business and base event messages. Here a part must have a
                // matching filename.
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if(href==null) continue;
                    String filename = zalrotroSBRResponse.getPartProperty(href,"filename");
                    if(filename!=null&&(filename.equals("BusinessEventMessage")||filename.equals("BaseEventMessage"))) {
                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                        sbrDocumentTFND0004.loadSBRBusinessEventMessageDocument(doc,doc.getDocumentElement());
                    }
                }

                // Check the business event (get the maximum severity)
                boolean ok = false;
                EventItems ei = sbrDocumentTFND0004.getBusinessEventItems();
                if(ei!=null) {
                    String maxError = ei.getMaximumSeverityCode();
                    // Only a maximum severity of "Information" counts as success. Any other
                    // severity, or no business event items at all, is treated as failure.
                    if(maxError!=null&&maxError.equals("Information")) {
                        ok = true;
                    }
                }

                String ts = zalrotroSBRResponse.getTimestamp();


                // The receipt time is recorded whether or not the request succeeded.
                sbrDocumentTFND0004.setLodgmentReceiptDatetime(ts);

                if(ok) {
                    if(action!=null&&action.equals("lodge")) {
                        sbrDocumentTFND0004.setSBRDocumentStatus("lodge_complete");
                    }
                    else {
                        sbrDocumentTFND0004.setSBRDocumentStatus("prelodge_complete");
                    }

                }
                else {
                    // A failed validation or lodgement sets the status back to "created", which
                    // replaces an earlier "prelodge_complete".
                    sbrDocumentTFND0004.setSBRDocumentStatus("created");
                }
            } finally {
                // The response is closed even if parsing or loading a part throws.
                zalrotroSBRResponse.close();
            }
        }

    }



}
