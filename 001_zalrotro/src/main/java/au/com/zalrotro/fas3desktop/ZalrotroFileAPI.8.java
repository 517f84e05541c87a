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
 * Sends activity statement list requests and activity statement validate or lodge requests to the
 * SBR activity statement service, then records the outcome as event items and status on the XBRL
 * objects.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI
{
    protected final ZalrotroFile zalrotroFile;
    /**
     * saveActivityStatementListDownload refuses to run while this is null, but the in-thread
     * methods use it without checking.
     */
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    /**
     * Runs one list request for one search criteria value. A usage-check error records an event
     * item and returns normally without throwing, so the caller carries on with its next step.
     */
    protected void saveActivityStatementListDownloadInThread(ActivityStatementList activityStatementList, String searchCriteria, String businessLicenseIdentifier, LocalDate endDate, String credentialId, String password) throws Exception
    {
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();

        String tan = null;
        String agentABN = null;

        if (activityStatementListIntermediary != null)
        {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }

        String abn = activityStatementList.getActivityStatementListABN();
        String tfn = activityStatementList.getActivityStatementListTFN();
        String service = "http://sbr.gov.au/ato/as/2009";
        String action = "List.001.00";

        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null)
            licenseIdentifier = ad.getAgentInvoiceReference();
        // An empty agent invoice reference counts as missing, and the business invoice reference
        // is used instead.
        if ((licenseIdentifier == null) || licenseIdentifier.isEmpty())
            licenseIdentifier = businessLicenseIdentifier;

        //do we need to do a usage check?
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, action, -1, licenseIdentifier, endDate);

        String resultCode = null;
        if (zalrotroResult != null)
            resultCode = zalrotroResult.getResultCode();
        // A null result or a null result code is treated like OK and the request goes ahead.
        // Warning codes record an event item and continue. Every other code records an event item
        // and stops.
        if ((resultCode != null) && (!resultCode.equals("OK")))
        {
            if (resultCode.equals("WARNVERSION"))
            {
                activityStatementList.addASLRBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.product-updates.example to download the latest version.", "There is a new version available please go to www.product-updates.example to download the latest version.");
            } else if (resultCode.equals("WARNLICENSE"))
            {
                activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            } else if (resultCode.equals("WARNING"))
            {
                activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            } else if (resultCode.equals("ERRORLICENSE"))
            {
                activityStatementList.addASLRBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());

                //no point continuing
                return;
            } else
            {
                if (resultCode.equals("ERRORVERSION"))
                {
                    activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.");

                    //no point continuing
                    return;
                } else if (resultCode.equals("ERROR"))
                    activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                else
                    activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());

                //no point continuing
                return;
            }

        } //else, go on to request the list

        // The list object is reused across calls, so this overwrites the criteria from any earlier
        // request.
        activityStatementList.setReport_Statement_SearchCriteriaGroupStatus_Code(searchCriteria);

        Document attachdoc = activityStatementList.buildActivityStatementListDocument();
        // The timestamp and message id must be generated before they are read. Each call makes new
        // ones, so the All and Historical requests get separate log file names.
        activityStatementList.setSBRDocumentDateTime();
        String timestamp = activityStatementList.getSBRDocumentDateTime();
        activityStatementList.generateASLRMessageIdentifier();
        String messageId = activityStatementList.getASLRMessageIdentifier();

        //do signed request to get encrypted data item
        String stslogFileName = "ASLR_" + messageId + "_sts.log";
        // The signed request must succeed before the list request can be sent, because its
        // encrypted data node goes into the list request.
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

        if (encryptedDataNode == null)
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);
        String logFileName = "ASLR_" + messageId + "_list.log";

        //send the list request with the encrypted data item
        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, action, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        // A null response loads nothing and raises no error. The list is left with only the event
        // items added above.
        if (zalrotroSBRResponse != null)
        {
            // The finally block closes the response even if parsing or loading throws.
            try
            {
                //1. get errors first....

                //iterate through any mime parts to get business event message, overall event message, business response
                zalrotroSBRResponse.parseResponse();

                //1a. first get the overall event message
                zalrotroSBRResponse.resetPartIterator();
                // Each pass resets the iterator and scans every part. The overall event message is
                // loaded first, then the business event message, then the business response. Every
                // part with a matching filename is loaded, not just the first.
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename != null) && (filename.equals("OverallEventMessage")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                //1b. then get the business event message
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        // Only BaseEventMessage is accepted here, while the lodge path also
                        // accepts BusinessEventMessage.
                        if ((filename != null) && (filename.equals("BaseEventMessage")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                //2. then store the business response (if any)
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename != null) && (filename.equals("BusinessResponse")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                            activityStatementListResponse.loadSBRDocumentElement(doc, doc.getDocumentElement());

                            //loop through list and fill in activity statement numbers
                            for (ASLStatement asls : activityStatementListResponse.getASLStatementList())
                            {
                                String asn = asls.getActivityStatementNumber();
                                if ((asn == null) || asn.isEmpty())
                                {
                                    String din = asls.getBusinessDocument_GovernmentGeneratedIdentifier_Text();
                                    if ((din != null) && (!din.isEmpty()))
                                        asls.setActivityStatementNumber(din);
                                }
                            }
                        }
                    }
                }

            }finally
            {
                zalrotroSBRResponse.close();
            }

        }

    }

    @Override
    public void saveActivityStatementListDownload(ZalrotroTrnXBRL activityStatementListXBRL, String credentialId, String password) throws Exception
    {
        // A null XBRL object and a null list inside it give the same message.
        if (activityStatementListXBRL == null)
            throw new Exception("Activity statement list data not set");

        if (zalrotroAUSKeyWrapper == null)
            throw new Exception("Machine credential not loaded");

        //permission to use credential, signed request doc
        zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);

        zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
        zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

        //get activity statement list
        ActivityStatementList activityStatementList = activityStatementListXBRL.getActivityStatementList();
        if (activityStatementList == null)
            throw new Exception("Activity statement list data not set");

        // The list is saved once before the thread starts, so it is stored even if the download
        // later fails.
        saveActivityStatementList(activityStatementListXBRL);

        BusinessMasterFile bmf = getBusinessMasterFile();
        String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();

        String endDateStr = activityStatementList.getEndDate();
        // LocalDate.parse accepts only ISO year-month-day text. A null or differently formatted
        // end date throws here, on the caller's thread.
        final LocalDate endDate = LocalDate.parse(endDateStr);

        // The method returns as soon as the thread starts. Results and failures show up only
        // through the saved list's status and event items.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {

                    // Order matters. All is fetched and saved, then Historical is fetched into the
                    // same list object. Only then is the status set to created and saved, and
                    // prefill runs last.
                    saveActivityStatementListDownloadInThread(activityStatementList, "All", businessLicenseIdentifier, endDate, credentialId, password);
                    saveActivityStatementList(activityStatementListXBRL);
                    saveActivityStatementListDownloadInThread(activityStatementList, "Historical", businessLicenseIdentifier, endDate, credentialId, password);
                    activityStatementList.setSBRDocumentStatus("created");
                    saveActivityStatementList(activityStatementListXBRL);

                    //Now we can do prefill
                    activityStatementPrefillDownloadInThread(activityStatementList, credentialId, password);

                }catch (Exception e)
                {
                    // On any failure, old event items are cleared and replaced by a single ERROR
                    // item, and the status is still reset to created. A failure during that save
                    // is only printed.
                    e.printStackTrace();
                    try
                    {
                        activityStatementList.setSBRDocumentStatus("created");
                        activityStatementList.deleteASLROverallEventItems();
                        activityStatementList.deleteASLRBusinessEventItems();
                        // getMessage can be null, in which case the event item carries null text.
                        activityStatementList.addASLRBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
                        saveActivityStatementList(activityStatementListXBRL);
                    }catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }
                }
            }

        }).start();

    }

    /**
     * The action value lodge sends a Submit request. Any other value, including null, sends a
     * Validate request, which a revision may not use.
     */
    protected void saveActivityStatementLodgeInThread(ActivityStatement activityStatement, String action, String businessLicenseIdentifier, String credentialId, String password) throws Exception
    {
        ASIntermediary asIntermediary = activityStatement.getASIntermediary();

        String tan = null;
        String agentABN = null;

        if (asIntermediary != null)
        {
            tan = asIntermediary.getTaxAgentNumberIdentifier();
            agentABN = asIntermediary.getAustralianBusinessNumberIdentifier();
        }

        String abn = activityStatement.getAustralianBusinessNumberIdentifier();
        String tfn = activityStatement.getTaxFileNumberIdentifier();
        String asNumber = activityStatement.getActivityStatementNumber();
        String service = "http://sbr.gov.au/ato/as/2009";
        String actionCode = "Validate.001.00";

        if ((action != null) && (action.equals("lodge")))
            actionCode = "Submit.001.00";
        else
        {
            //now a revision must be lodged for real!
            String rev = activityStatement.getReportStatementRevisionIndicator();
            // A revision is refused before the usage check or any network call happens.
            if ((rev != null) && rev.equals("true"))
                throw new Exception("Error, you cannot prelodge validate a BAS revision, just go straight to lodge.");
        }

        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null)
            licenseIdentifier = ad.getAgentInvoiceReference();
        if ((licenseIdentifier == null) || licenseIdentifier.isEmpty())
            licenseIdentifier = businessLicenseIdentifier;

        //do we need to do a usage check?
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, actionCode, 0, licenseIdentifier, activityStatement.getEndDateAsDate());

        String resultCode = null;
        if (zalrotroResult != null)
            resultCode = zalrotroResult.getResultCode();
        // The same rules as the list path apply: a null code continues, warnings continue, and
        // every other code records an event item and returns without throwing.
        if ((resultCode != null) && (!resultCode.equals("OK")))
        {
            if (resultCode.equals("WARNVERSION"))
            {
                activityStatement.addASBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.product-updates.example to download the latest version.", "There is a new version available please go to www.product-updates.example to download the latest version.");
            } else if (resultCode.equals("WARNLICENSE"))
            {
                activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
            } else if (resultCode.equals("WARNING"))
            {
                activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
            } else if (resultCode.equals("ERRORLICENSE"))
            {
                activityStatement.addASBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());

                //no point continuing
                return;
            } else
            {
                if (resultCode.equals("ERRORVERSION"))
                {
                    activityStatement.addASBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.");

                    //no point continuing
                    return;
                } else if (resultCode.equals("ERROR"))
                    activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                else
                    activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());

                //no point continuing
                return;
            }

        } //else, go on to lodge

        // The activity statement number read here names the log files. A null number gives names
        // containing "null".
        String identifier = activityStatement.getActivityStatementNumber();

        //do signed request to get encrypted data item
        String stslogFileName = "AS_" + identifier + "_sts.log";
        // Here the signed request is made before the timestamp and message id are set, the reverse
        // of the list path.
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

        if (encryptedDataNode == null)
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");

        //setup message meta data....
        activityStatement.setSBRDocumentDateTime();
        String timestamp = activityStatement.getSBRDocumentDateTime();
        activityStatement.generateASMessageIdentifier();
        String messageId = activityStatement.getASMessageIdentifier();

        Document attachdoc = activityStatement.buildActivityStatementDocument(action);

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);
        String logFileName = "AS_" + identifier + "_prelodge.log";

        // Validate runs log to a file ending in _prelodge.log, and lodge runs log to _lodge.log.
        if ((action != null) && (action.equals("lodge")))
            logFileName = "AS_" + identifier + "_lodge.log";

        //send the lodge request with the encrypted data item
        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, actionCode, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        if (zalrotroSBRResponse != null)
        {
            try
            {
                //interpret any errors first
                //iterate through any mime parts to get business response/goverment response and error details
                zalrotroSBRResponse.parseResponse();

                //1a. first get the overall event message
                zalrotroSBRResponse.resetPartIterator();
                // The overall event pass also loads parts that have no filename.
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename == null) || (filename.equals("OverallEventMessage")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                //1b. then get the business event message
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        // Both BusinessEventMessage and BaseEventMessage are accepted as the
                        // business event message.
                        if ((filename != null) && ((filename.equals("BusinessEventMessage")) || (filename.equals("BaseEventMessage"))))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                // have a look at business response if we can
                boolean ok = false;
                EventItems ei = activityStatement.getBusinessEventItems();
                if (ei != null)
                {
                    String maxError = ei.getMaximumSeverityCode();
                    if ((maxError != null) && (maxError.equals("Information")))
                        ok = true;

                }

                //then store the business response (if any)
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename != null) && (filename.equals("BusinessResponse")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            // The business response is loaded even when the request failed.
                            activityStatement.loadSBRDocumentRoot(doc, doc.getDocumentElement(), true);
                        }
                    }
                }

                // The receipt timestamp is recorded whether or not the request succeeded.
                String ts = zalrotroSBRResponse.getTimestamp();
                activityStatement.setLodgmentReceiptDatetime(ts);

                //only mark document as prelodge/lodge complete if there are no errors reported
                if (ok)
                {
                    if ((action != null) && (action.equals("lodge")))
                        activityStatement.setSBRDocumentStatus("lodge_complete");
                    else
                        activityStatement.setSBRDocumentStatus("prelodge_complete");

                    //if we can find this statement in the activity statement list then copy
                    //its status and due dates across
                    try
                    {

                        //get activity statement list
                        ZalrotroTrnXBRL aslX = getZalrotroTrnXBRLActivityStatementList();
                        if (aslX != null)
                        {
                            ActivityStatementList asl = aslX.getActivityStatementList();
                            if (asl != null)
                            {
                                //get list response
                                ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
                                if (aslr != null)
                                {
                                    // The lookup uses the number read at the start of the method,
                                    // before the business response was loaded into the statement.
                                    ASLStatement aslStatement = aslr.getASLStatementByAsNumber(asNumber);
                                    if (aslStatement != null)
                                    {
                                        //set values
                                        String value = activityStatement.getReportProcessStatusCode();
                                        // Only non-null values are copied, so list fields stay as
                                        // they were for anything the statement does not carry.
                                        if (value != null)
                                            aslStatement.setReport_ProcessStatus_Code(value);
                                        value = activityStatement.getBusinessDocumentGovernmentGeneratedIdentifierText();
                                        if (value != null)
                                            aslStatement.setBusinessDocument_GovernmentGeneratedIdentifier_Text(value);
                                        value = activityStatement.getPaymentRecordDueDate();
                                        if (value != null)
                                            aslStatement.setPaymentRecord_Due_Date(value);
                                        value = activityStatement.getLodgmentDueDate();
                                        if (value != null)
                                            aslStatement.setLodgment_Due_Date(value);
                                        value = activityStatement.getReportProcessStatusCode();
                                        if (value != null)
                                            aslStatement.setReport_ProcessStatus_Code(value);

                                        //save
                                        saveActivityStatementList(aslX);
                                    }
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                    activityStatement.setSBRDocumentStatus("prefill_complete");

            }finally
            {
                // The finally block closes the response even when parsing or loading throws.
                zalrotroSBRResponse.close();
            }

        }

    }

}
