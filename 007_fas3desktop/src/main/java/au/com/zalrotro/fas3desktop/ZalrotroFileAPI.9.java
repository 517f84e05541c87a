package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ASIntermediary;
import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListIntermediary;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import java.time.LocalDate;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Sends activity statement list downloads and activity statement lodgments to the SBR service
 * after a usage check. Results are recorded as event items and statuses on the statement objects.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    protected final ZalrotroFile zalrotroFile;

    /**
     * saveActivityStatementListDownload refuses to start when this is null.
     */
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    /**
     * Runs one list download for the given search criteria: usage check, STS request, then the
     * List request, loading each response part into the list. It throws for a failed STS request
     * or for errors from the calls, but usage-check refusals return quietly.
     */
    protected void saveActivityStatementListDownloadInThread(final ActivityStatementList activityStatementList, final String searchCriteria, final String businessLicenseIdentifier, final LocalDate endDate, final String credentialId, final String password) throws Exception {
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();
        String tan = null;
        String agentABN = null;
        if (activityStatementListIntermediary != null) {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }
        String abn = activityStatementList.getActivityStatementListABN();
        String tfn = activityStatementList.getActivityStatementListTFN();
        String service = "http://sbr.gov.au/ato/as/2009";
        String action = "List.001.00";
        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null) {
            licenseIdentifier = ad.getAgentInvoiceReference();
        }
        // The agent's invoice reference takes precedence, and the business reference is used only
        // when the agent has none or it is empty.
        if (licenseIdentifier == null || licenseIdentifier.isEmpty()) {
            licenseIdentifier = businessLicenseIdentifier;
        }

        String businessIdentifier = null;
        String bmsID = null;
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf != null) {
            businessIdentifier = bmf.getBusinessIdentifier();
            bmsID = bmf.getSoftwareInformationBusinessManagementSystemId();
        }
        // The timestamp and message identifier are fixed before the usage check, so the check, the
        // request and the log file names all carry the same message identifier.
        activityStatementList.setSBRDocumentDateTime();
        String timestamp = activityStatementList.getSBRDocumentDateTime();
        activityStatementList.generateASLRMessageIdentifier();
        String messageId = activityStatementList.getASLRMessageIdentifier();
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, action, -1, licenseIdentifier, endDate, businessIdentifier, bmsID, messageId);
        String resultCode = null;
        if (zalrotroResult != null) {
            resultCode = zalrotroResult.getResultCode();
        }
        // A null result is treated like OK, so the download goes ahead when the usage check gives
        // nothing back.
        if (resultCode == null || resultCode.equals("OK")) {
            // Allow to download the ASL
        } else if (resultCode.equals("WARNVERSION")) {
            // Allows to download the ASL, but giver users a warning that their version is out of date
            activityStatementList.addASLRBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.vendor-downloads.example to download the latest version.", "There is a new version available please go to www.vendor-downloads.example to download the latest version.");
        } else if (resultCode.equals("WARNLICENSE")) {
            // Allows to download the ASL, but giver users a warning about their license
            activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
        } else if (resultCode.equals("WARNING")) {
            // Allows to download the ASL, but giver users a warning that there is a non specific warning on their use.
            activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
        } else if (resultCode.equals("ERRORLICENSE")) {
            // This is a real issue
            activityStatementList.addASLRBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            // Usage-check errors return without throwing, so the caller still saves and goes on to
            // its next pass. Only the event item added here records the refusal.
            return;
        } else if (resultCode.equals("ERRORVERSION")) {
            // Disable the button or force upgrade
            activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.");
            return;
        } else if (resultCode.equals("ERROR")) {
            // You might have the incorrect service or something like this. This error should never happen.
            activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        } else {
            // this might be a new error code, still resolves to the same actions as "ERROR"
            activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        }

        // The search criteria is set only after the usage check passes and before the document is
        // built, so it goes into the request document.
        activityStatementList.setReport_Statement_SearchCriteriaGroupStatus_Code(searchCriteria);

        Document attachdoc = activityStatementList.buildActivityStatementListDocument();
        // List log files are named by message identifier, as "ASLR_<id>_sts.log" and
        // "ASLR_<id>_list.log", so each download gets its own pair.
        String stslogFileName = "ASLR_"+messageId+"_sts.log";

        // The STS exchange must succeed before the lodge request, because the node it returns is
        // passed into that request. Null is treated as a failed signed request.
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);
        if (encryptedDataNode == null) {
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        }

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);
        String logFileName = "ASLR_"+messageId+"_list.log";

        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, action, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        if (zalrotroSBRResponse != null) {
            try {
                zalrotroSBRResponse.parseResponse();
                zalrotroSBRResponse.resetPartIterator();
                // Each pass restarts the part iterator, so a part is found wherever it sits in the
                // response. Overall event messages are always loaded before business event
                // messages and before the business response.
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("OverallEventMessage")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("BaseEventMessage")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("BusinessResponse")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                            activityStatementListResponse.loadSBRDocumentElement(doc, doc.getDocumentElement());
                            // Now loop through the ASL numbers and where one isn't set, set one using the government generated identifier
                            for (ASLStatement asls: activityStatementListResponse.getASLStatementList()) {
                                String asn = asls.getActivityStatementNumber();
                                // Statements that already have a number keep it. A missing number
                                // is filled only when the government identifier is non-empty;
                                // otherwise it stays empty.
                                if (asn == null || asn.isEmpty()) {
                                    String din = asls.getBusinessDocument_GovernmentGeneratedIdentifier_Text();
                                    if (din != null && !din.isEmpty()) {
                                        asls.setActivityStatementNumber(din);
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // The response is closed even when parsing or loading a part throws.
                zalrotroSBRResponse.close();
            }
        }
    }

    @Override
    public void saveActivityStatementListDownload(ZalrotroTrnXBRL activityStatementListXBRL, final String credentialId, final String password) throws Exception {
        if (activityStatementListXBRL == null) {
            throw new Exception("Activity statement list data not set");
        }
        if (zalrotroAUSKeyWrapper == null) {
            throw new Exception("Machine credential not loaded");
        }
        // The credential is loaded and unlocked here on the calling thread. A missing credential
        // or a wrong password therefore throws to the caller before any thread starts.
        zalrotroAUSKeyWrapper.loadAUSKeyCredential( credentialId);
        zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
        zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

        ActivityStatementList activityStatementList = activityStatementListXBRL.getActivityStatementList();
        if (activityStatementList == null) {
            throw new Exception("Activity statement list data not set");
        }
        // The list is stored before the thread starts changing it.
        saveActivityStatementList(activityStatementListXBRL);
        BusinessMasterFile bmf = getBusinessMasterFile();
        final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();
        final String endDateStr = activityStatementList.getEndDate();
        // The end date must be ISO yyyy-MM-dd text for LocalDate.parse. A null or any other format
        // throws on the calling thread.
        final LocalDate endDate = LocalDate.parse(endDateStr);
        // Download in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Old event items are cleared once, before both passes, so warnings and errors
                    // from the "All" and "Historical" passes end up together on the same list.
                    activityStatementList.deleteASLROverallEventItems();
                    activityStatementList.deleteASLRBusinessEventItems();
                    saveActivityStatementListDownloadInThread(activityStatementList, "All", businessLicenseIdentifier, endDate, credentialId, password);
                    // Saving between passes keeps the "All" result stored even if the "Historical"
                    // pass throws.
                    saveActivityStatementList(activityStatementListXBRL);
                    saveActivityStatementListDownloadInThread(activityStatementList, "Historical", businessLicenseIdentifier, endDate, credentialId, password);
                    // The status becomes "created" only after both passes have returned.
                    activityStatementList.setSBRDocumentStatus("created");
                    saveActivityStatementList(activityStatementListXBRL);
                    // The prefill runs only after both list passes are saved, and it is given the
                    // same credential and password.
                    activityStatementPrefillDownloadInThread(activityStatementList, credentialId, password);
                    // now we want to renew our machine credential
                    try {
                        zalrotroAUSKeyWrapper.renewMachineCredential(credentialId, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any exception from either pass or from the prefill resets the status to
                    // "created". It also replaces all event items with one ERROR item carrying the
                    // exception message, which can be null.
                    e.printStackTrace();
                    try {
                        activityStatementList.setSBRDocumentStatus("created");
                        activityStatementList.deleteASLROverallEventItems();
                        activityStatementList.deleteASLRBusinessEventItems();
                        activityStatementList.addASLRBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
                        saveActivityStatementList(activityStatementListXBRL);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Validates or submits one activity statement: "lodge" selects Submit.001.00 and anything else
     * selects Validate.001.00. On acceptance it also updates the matching entry in the stored
     * statement list.
     */
    protected void saveActivityStatementLodgeInThread(final ActivityStatement activityStatement, final String action, final String businessLicenseIdentifier, final String credentialId, final String password) throws Exception {
        ASIntermediary asIntermediary = activityStatement.getASIntermediary();
        String tan = null;
        String agentABN = null;
        if (asIntermediary != null) {
            tan = asIntermediary.getTaxAgentNumberIdentifier();
            agentABN = asIntermediary.getAustralianBusinessNumberIdentifier();
        }
        String abn = activityStatement.getAustralianBusinessNumberIdentifier();
        String tfn = activityStatement.getTaxFileNumberIdentifier();
        // The statement number is read before the response is loaded, so the lookup in the stored
        // list below uses the number the request was sent with.
        String asNumber = activityStatement.getActivityStatementNumber();
        String service = "http://sbr.gov.au/ato/as/2009";
        String actionCode = "Validate.001.00";

        // Only the exact action "lodge" submits. Null or any other value is a prelodge validation.
        if (action != null && action.equals("lodge")) {
            actionCode = "Submit.001.00";
        } else {
            // OK, if this is a prelodge then we need to make sure it isn't a BAS revision
            String rev = activityStatement.getReportStatementRevisionIndicator();
            // Revisions are rejected only for prelodge, so a revision can still be lodged.
            if (rev != null && rev.equals("true")) {
                throw new Exception("Error, you cannot prelodge validate a BAS revision, just go straight to lodge.");
            }
        }

        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null) {
            licenseIdentifier = ad.getAgentInvoiceReference();
        }
        if (licenseIdentifier == null || licenseIdentifier.isEmpty()) {
            licenseIdentifier = businessLicenseIdentifier;
        }

        String businessIdentifier = null;
        String bmsID = null;
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf != null) {
            businessIdentifier = bmf.getBusinessIdentifier();
            bmsID = bmf.getSoftwareInformationBusinessManagementSystemId();
        }
        activityStatement.setSBRDocumentDateTime();
        String timestamp = activityStatement.getSBRDocumentDateTime();

        activityStatement.generateASMessageIdentifier();
        String messageId = activityStatement.getASMessageIdentifier();
        // The usage check uses the statement's own end date, unlike the list download, which is
        // given its end date by the caller.
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, actionCode, 0, licenseIdentifier, activityStatement.getEndDateAsDate(), businessIdentifier, bmsID, messageId);
        String resultCode = null;
        if (zalrotroResult != null) {
            resultCode = zalrotroResult.getResultCode();
        }
        if (resultCode == null || resultCode.equals("OK")) {
            // Allow to lodge
        } else if (resultCode.equals("WARNVERSION")) {
            // Allows to lodge, but giver users a warning that their version is out of date
            activityStatement.addASBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.vendor-downloads.example to download the latest version.", "There is a new version available please go to www.vendor-downloads.example to download the latest version.");
        } else if (resultCode.equals("WARNLICENSE")) {
            // Allows to lodge, but giver users a warning about their license
            activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: "+zalrotroResult.getResultDescription(), "Warning: "+zalrotroResult.getResultDescription());
        } else if (resultCode.equals("WARNING")) {
            // Allows to lodge, but giver users a warning that there is a non specific warning on their use.
            activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: "+zalrotroResult.getResultDescription(), "Warning: "+zalrotroResult.getResultDescription());
        } else if (resultCode.equals("ERRORLICENSE")) {
            // This is a real issue
            activityStatement.addASBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            return;
        } else if (resultCode.equals("ERRORVERSION")) {
            // Disable the button or force upgrade
            activityStatement.addASBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.");
            return;
        } else if (resultCode.equals("ERROR")) {
            // You might have the incorrect service or something like this. This error should never happen.
            activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        } else {
            // this might be a new error code, still resolves to the same actions as "ERROR"
            activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        }

        String identifier = activityStatement.getActivityStatementNumber();

        // Lodge log files are named by statement number, so every prelodge and lodge of one
        // statement uses the same "_sts.log" name. The second log ends in "_prelodge.log" or
        // "_lodge.log".
        String stslogFileName = "AS_"+identifier+"_sts.log";

        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);
        if (encryptedDataNode == null) {
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        }

        // The document is built from the action, so prelodge and lodge can produce different
        // requests for the same statement.
        Document attachdoc = activityStatement.buildActivityStatementDocument(action);
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);

        String logFileName = "AS_"+identifier+"_prelodge.log";
        if (action != null && action.equals("lodge")) {
            logFileName = "AS_"+identifier+"_lodge.log";
        }

        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, actionCode, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        if (zalrotroSBRResponse != null) {
            try {
                zalrotroSBRResponse.parseResponse();
                // OverallEventMessage, parts without a filename are loaded as well
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename == null || (filename.equals("OverallEventMessage"))) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        // Both "BusinessEventMessage" and "BaseEventMessage" parts are loaded as
                        // business event messages, whereas the list download only looks for
                        // "BaseEventMessage".
                        if (filename != null && (filename.equals("BusinessEventMessage") || filename.equals("BaseEventMessage") )) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                // The statement counts as accepted only when the highest severity among the
                // business event items is exactly "Information". With no event items, or with any
                // warning or error, it stays false.
                boolean ok = false;
                // Need to check to make sure there are no real errors
                EventItems ei = activityStatement.getBusinessEventItems();
                if (ei != null) {
                    String maxError = ei.getMaximumSeverityCode();
                    if (maxError != null && maxError.equals("Information")) {
                        ok = true;
                    }
                }

                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("BusinessResponse")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBRDocumentRoot(doc, doc.getDocumentElement(), true);
                        }
                    }
                }
                // The receipt time is recorded from the response whether or not the statement was
                // accepted.
                String ts = zalrotroSBRResponse.getTimestamp();
                activityStatement.setLodgmentReceiptDatetime(ts);
                if (ok) {
                    // here if the action was lodge then we mark it as lodge_complete. If it was prelodge we mark it as prelodge_complete
                    if (action != null && action.equals("lodge")) {
                        activityStatement.setSBRDocumentStatus("lodge_complete");
                    } else {
                        activityStatement.setSBRDocumentStatus("prelodge_complete");
                    }
                    // we need to reload it
                    try {
                        ZalrotroTrnXBRL aslX = getZalrotroTrnXBRLActivityStatementList();
                        if (aslX != null) {
                            ActivityStatementList asl = aslX.getActivityStatementList();
                            if (asl != null) {
                                ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
                                if (aslr != null) {
                                    ASLStatement aslStatement = aslr.getASLStatementByAsNumber(asNumber);
                                    if (aslStatement != null) {
                                        // Update this statement in the statement list, also not that if you are using SBR trn format direct then you might not have validated being able to update more fields
                                        // like this, but as we are sticking to what SBR reports in the DocumentsUpdatableByReceivingEndPoint group then this should be fine.
                                        String value = activityStatement.getReportProcessStatusCode();
                                        if (value != null) {
                                            aslStatement.setReport_ProcessStatus_Code(value);
                                        }
                                        value = activityStatement.getBusinessDocumentGovernmentGeneratedIdentifierText();
                                        if (value != null) {
                                            aslStatement.setBusinessDocument_GovernmentGeneratedIdentifier_Text(value);
                                        }
                                        value = activityStatement.getPaymentRecordDueDate();
                                        if (value != null) {
                                            aslStatement.setPaymentRecord_Due_Date(value);
                                        }
                                        value = activityStatement.getLodgmentDueDate();
                                        if (value != null) {
                                            aslStatement.setLodgment_Due_Date(value);
                                        }
                                        // if the action was lodge and the results is Processed then we change this to Finalised instead
                                        value = activityStatement.getReportProcessStatusCode();
                                        if (value != null) {
                                            if (value.equals("DSP") && action != null && action.equals("lodge")) {
                                                value = "FIN";
                                            }
                                            aslStatement.setReport_ProcessStatus_Code(value);
                                        }
                                        // The stored list is saved only when it holds a statement
                                        // with the same number.
                                        saveActivityStatementList(aslX);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any response that is not accepted, for lodge and prelodge alike, leaves the
                    // statement marked "prefill_complete".
                    activityStatement.setSBRDocumentStatus("prefill_complete");
                }
            } finally {
                // The response is closed even when parsing, loading a part or the severity check
                // throws.
                zalrotroSBRResponse.close();
            }
        }
    }
}
