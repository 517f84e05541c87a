package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRAttachment;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LeaveEntitlement;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Hosted form of the API. Each change is sent as a SOAP request to the hosted server, and the
 * cached counterparty XBRL is kept in step with the returned update identifiers.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
    /**
     * The business identifier.
     */
    protected String businessIdentifier;
    /**
     * The latest counterparty update identifier in the cached copy of the XBRL file.
     */
    protected int counterpartyUpdateIdentifier = -1;
    /**
     * Cached Zalrotro Transaction based XBRL counterparty data from the cloud server.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyCloud = null;

    /**
     * Delete counterparty payroll details.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, required
     * @return ZalrotroTrnXBRL that has the updated counterparty included if changed.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String counterpartyIdentifier) throws Exception {
        // Both checks run before any request is built, so an unopened identity or a missing
        // business identifier sends nothing.
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete payroll details");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete payroll details");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/payroll_details");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
        }
        // The reply must be parsed before its documents can be looked up by href.
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // Any code other than exactly "OK" is a failure, including null and empty. The message
        // prefers the description: code "E1" with description "bad" gives "E1 - bad", and no code
        // with a description gives the description alone.
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, save failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        // data.xml is required only after the result is OK. Without it the call fails, even though
        // the server reported success.
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // The cached counterparty copy is patched locally only when the server's previous update
        // identifier equals the one the cache was last brought to, meaning no other change landed
        // in between. For example, with the cache at 41 and a response carrying previous 41 and
        // new 42, the cache is edited and moves to 42. A response with previous 40 leaves both the
        // cache and the identifier untouched.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                // The counterparty is not in the cache, so the whole cached copy is dropped rather
                // than kept out of step with the server.
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    cacheTransaction.deleteCounterpartyPayrollDetails();
                    // The identifier advances only after the local delete succeeded, so a failed
                    // local delete never marks the cache as current.
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                } catch (Exception e) {
                    // The server change has already succeeded at this point, so a local failure is
                    // only printed and the cache is dropped instead of the exception reaching the
                    // caller.
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        // Runs after every successful server reply, whether or not the cache was touched.
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Delete counterparty super details.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, required
     * @return ZalrotroTrnXBRL that has the updated counterparty included if changed.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartySuperDetails(String counterpartyIdentifier) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete payroll details");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete payroll details");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/super_details");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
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
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, save failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // Same cache rule as the payroll details delete: the cache is patched only when it is in
        // step, and dropped if the local delete cannot be applied.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    cacheTransaction.deleteCounterpartySuperDetails();
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                } catch (Exception e) {
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Delete counterparty super product details.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, required
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public void deleteCounterpartySuperProductDetails(String counterpartyIdentifier) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete payroll details");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete payroll details");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/super_product_details");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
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
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, save failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // Same cache rule as the other deletes. Although nothing is returned, the cache and the
        // last update identifier are still updated.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    cacheTransaction.deleteCounterpartySuperProductDetails();
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                } catch (Exception e) {
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        setLastUpdateIdentifier(result);
    }

    /**
     * Save a counterparty tax file number declaration to the server.
     *
     * @param zalrotroTrnXBRL
     *            the Zalrotro XBRL that contains the counterparty tax file declaration, cannot be null
     * @return the saved ZalrotroTrnXBRL returned by the server, or null if none was returned.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterparty.xml", savedoc);
        // When the save returns no XBRL, neither the cache nor the last update identifier is
        // changed.
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        // A returned XBRL without a business is treated as a failed save.
        if (b == null) {
            throw new Exception("Error, unable to save counterparty - business");
        }
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            // Every transaction in the returned business is checked. Ones without a counterparty
            // identifier, a cached counterparty or a declaration list are skipped silently rather
            // than dropping the cache.
            for (int i = 0; i < b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if (saveTransaction == null) {
                    continue;
                }
                String counterpartyIdentifier = saveTransaction.getCounterpartyIdentifier();
                if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                    continue;
                }
                Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                        .getCounterpartyTransaction(counterpartyIdentifier);
                if (cacheTransaction == null) {
                    continue;
                }
                Counterparty saveC = saveTransaction.getCounterparty();
                if (saveC == null) {
                    continue;
                }
                ArrayList<SBRDocumentTFND0004> tfnds = saveC.getSBRDocumentTFND0004List();
                if (tfnds == null) {
                    continue;
                }
                for (SBRDocumentTFND0004 tfnd : tfnds) {
                    String tfndIdentifier = tfnd.getTFND0004Identifier();
                    // Declarations without an identifier cannot be matched against the cache and
                    // are skipped.
                    if (tfndIdentifier == null || tfndIdentifier.isEmpty()) {
                        continue;
                    }
                    Counterparty cacheCounterparty = cacheTransaction.getCounterparty();
                    if (cacheCounterparty == null) {
                        continue;
                    }
                    SBRDocumentTFND0004 cachedTFND = cacheCounterparty.getSBRDocumentTFND0004(tfndIdentifier);
                    // Any cached declaration with the same identifier is removed first, so the
                    // cache ends up holding one copy of it.
                    if (cachedTFND != null) {
                        Set<String> tids = new HashSet<String>();
                        tids.add(tfndIdentifier);
                        cacheCounterparty.deleteSBRDocumentTFND0004(tids);
                    }
                    // A declaration that was not cached before is added as well, so new
                    // declarations reach the cache too.
                    cachedTFND = cacheCounterparty.addNewSBRDocumentTFND0004();
                    // The cached entry is rebuilt from a freshly serialized document, so it is a
                    // separate object from the declaration in the server result.
                    Document doc = docBuilder.newDocument();
                    tfnd.appendToElement(doc);
                    cachedTFND.loadDocumentElement(doc, doc.getDocumentElement());
                    // The identifier advances only when at least one declaration was copied. If
                    // every entry is skipped, the cache keeps its old identifier.
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                }
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Save a counterparty leave entitlement object to the server.
     *
     * @param zalrotroTrnXBRL
     *            the Zalrotro XBRL that contains the Leave Entitlement object, cannot be null
     * @return the saved ZalrotroTrnXBRL returned by the server, or null if none was returned.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        // Uses the same save path and file name as the TFN declaration save. The two differ only
        // in what is copied into the cache afterwards.
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterparty.xml", savedoc);
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save counterparty - business");
        }
        // The cache is patched only when it is in step with the server's previous update
        // identifier, as in the delete methods.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            for (int i = 0; i < b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if (saveTransaction == null) {
                    continue;
                }
                String counterpartyIdentifier = saveTransaction.getCounterpartyIdentifier();
                if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                    continue;
                }
                Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                        .getCounterpartyTransaction(counterpartyIdentifier);
                if (cacheTransaction == null) {
                    continue;
                }
                // Each transaction contributes only the one leave entitlement named by its leave
                // identifier.
                String leaveIdentifier = saveTransaction.getLeaveIdentifier();
                if (leaveIdentifier == null || leaveIdentifier.isEmpty()) {
                    continue;
                }
                LeaveEntitlement saveLeaveEntitlement = saveTransaction.getLeaveEntitlement();
                if (saveLeaveEntitlement == null) {
                    continue;
                }
                Counterparty cacheCounterparty = cacheTransaction.getCounterparty();
                if (cacheCounterparty == null) {
                    continue;
                }
                Set<String> lis = new HashSet<String>();
                lis.add(leaveIdentifier);
                // Any cached entitlement with this leave identifier is removed before the new one
                // is added, so saving an existing entitlement replaces it instead of duplicating
                // it.
                cacheCounterparty.deleteLeaveEntitlementsNoEx(lis);
                Document doc = docBuilder.newDocument();
                saveLeaveEntitlement.appendToElement(doc);
                LeaveEntitlement cacheLeaveEntitlement = cacheCounterparty.addLeaveEntitlement(leaveIdentifier);
                cacheLeaveEntitlement.loadDocumentElement(doc, doc.getDocumentElement());
                // As with declarations, the identifier moves on only when an entitlement was
                // actually copied into the cache.
                counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Delete selected TFN declarations.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, it is required
     * @param selectedCounterpartyTFNDIdentitifers
     *            a set of the counterparty tax file declaration identitifers to delete
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public void deleteSelectedCounterpartyTFNDs(String counterpartyIdentifier,
            Set<String> selectedCounterpartyTFNDIdentitifers) throws Exception {
        // Hosted businesses cannot delete TFN declarations through this path. This always throws
        // and sends nothing.
        throw new Exception("Error, cannot delete counterparty TFN declaration for a hosted business");
    }

    /**
     * Deletes the given leave entitlements for one counterparty on the server, then removes them
     * from the cached copy if that copy is still in step.
     */
    @Override
    public void deleteSelectedLeaveEntitlement(String counterpartyIdentifier, Set<String> deleteLeaveIdentifiers)
            throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete leave entitlement(s)");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete leave entitlement(s)");
        }
        // Joins the identifiers with commas, so {"L1","L2"} becomes "L1,L2", in the set's
        // iteration order. An empty set sends an empty string. A null set throws here, before any
        // request is built.
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        for (String pi : deleteLeaveIdentifiers) {
            csvlist.append(prefix);
            csvlist.append(pi);
            prefix = ",";
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/leave_entitlement");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        // The joined list travels in the single leave identifier property.
        md.setPropLeaveIdentifier(csvlist.toString());
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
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
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, delete failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, delete failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    Counterparty c = cacheTransaction.getCounterparty();
                    // If the cached transaction has no counterparty, the cache is kept but its
                    // identifier is not advanced.
                    if (c != null) {
                        c.deleteLeaveEntitlements(deleteLeaveIdentifiers);
                        counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        setLastUpdateIdentifier(result);
    }

    /**
     * Lodge a counterparty tax file number declaration through the hosted server.
     *
     * @param counterpartyTFNDXBRL
     *            the Zalrotro XBRL that contains the counterparty tax file declaration, cannot be null
     * @param action
     *            the lodge action
     * @param credentialId
     *            the credential ID
     * @param password
     *            the password
     * @return ZalrotroTrnXBRL response, or null if the server returned no data
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL counterpartyTFNDXBRL, String action,
            String credentialId, String password) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot download activity statements");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot download activity statements");
        }
        if (counterpartyTFNDXBRL == null) {
            throw new Exception("TFN declaration data not set");
        }
        // Only the first transaction's latest declaration is checked for presence. The whole XBRL
        // document is what gets sent.
        Business b = counterpartyTFNDXBRL.getBusiness();
        if (b == null) {
            throw new Exception("TFN declaration data not set");
        }
        Transaction t = b.getTransaction(0);
        if (t == null) {
            throw new Exception("TFN declaration data not set");
        }
        SBRDocumentTFND0004 sbrDocumentTFND0004 = t.getLatestSBRDocumentTFND0004();
        if (sbrDocumentTFND0004 == null) {
            throw new Exception("TFN declaration data not set");
        }
        // A signed software subscription identifier is required for lodging and is sent with the
        // request.
        String ssid = getSignedSoftwareSubscriptionIdentifier();
        if (ssid == null || ssid.isEmpty()) {
            throw new Exception(
                    "Error, the software subscription identifier is blank, cannot download activity statements");
        }

        Document savedoc = counterpartyTFNDXBRL.buildDocument();
        // The attachment carries a SHA-1 digest of the document element it wraps.
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc, "SBRDocumentTFND0004.xml",
                calculateSHA1Digest(savedoc.getDocumentElement()));

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/tfn_declaration");
        md.setAction("Lodge");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
        md.addAttachment(gatt);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to lodge TFN declaration, request failed");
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
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, lodge failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, lodge failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        // A successful lodge without data.xml returns null and leaves the last update identifier
        // unchanged.
        if (datadoc == null) {
            return null;
        }
        gx.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // Lodging never touches the cached counterparty copy or its update identifier.
        setLastUpdateIdentifier(gx);
        return gx;
    }

}
