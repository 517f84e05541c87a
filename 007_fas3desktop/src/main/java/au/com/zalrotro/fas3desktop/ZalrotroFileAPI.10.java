package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.Transaction;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    protected final ZalrotroFile zalrotroFile;
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    @Override
    public ZalrotroTrnXBRL saveActivityStatementLodge(ZalrotroTrnXBRL activityStatementXBRL, String action, String credentialId, String password) throws Exception {
        if (activityStatementXBRL == null) {
            throw new Exception("Activity statement data not set");
        }
        if (zalrotroAUSKeyWrapper == null) {
            throw new Exception("Machine credential not loaded");
        }
        // The credential is loaded and unlocked before anything is saved. A failure here throws to
        // the caller, and nothing is saved or lodged.
        zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
        zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
        zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

        ActivityStatement activityStatement = activityStatementXBRL.getActivityStatement();
        if (activityStatement == null) {
            throw new Exception("Activity statement data not set");
        }

        // The statement is saved and returned before lodging starts, so the result does not
        // include the lodgement outcome. That outcome is written by the later saves in the thread.
        ZalrotroTrnXBRL result = saveActivityStatement(activityStatementXBRL);

        BusinessMasterFile bmf = getBusinessMasterFile();
        String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();

        final ActivityStatement finalActivityStatement = activityStatement;
        // lodge in the background; the outcome is recorded on the saved activity statement
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveActivityStatementLodgeInThread(finalActivityStatement, action, businessLicenseIdentifier, credentialId, password);

                    // Failures in this save and in the credential renewal are only printed. They
                    // are caught here so they do not reach the outer catch, which would mark a
                    // lodgement that succeeded as an error.
                    try {
                        saveActivityStatement(activityStatementXBRL);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    try {
                        // The machine credential is renewed only after a lodgement that did not
                        // throw.
                        zalrotroAUSKeyWrapper.renewMachineCredential(credentialId, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // On a lodgement failure, existing messages are replaced by a single ERROR
                        // item and the status returns to "prefill_complete", so the statement can
                        // be lodged again.
                        finalActivityStatement.removeEventMessages();
                        finalActivityStatement.setSBRDocumentStatus("prefill_complete");
                        finalActivityStatement.addASBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
                        saveActivityStatement(activityStatementXBRL);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }).start();

        return result;
    }

    @Override
    public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
        return zalrotroAUSKeyWrapper.getAUSKeyCredentialList();
    }

    /**
     * Copies the stream into an encrypted log file in 2000-byte chunks until read returns end of
     * stream. A null or empty name, or a null output stream, writes nothing. The output is always
     * closed, but the input is left for the caller to close.
     */
    public void logInputStream(InputStream inputStream, String logfilename) throws Exception {
        if (logfilename != null && !logfilename.isEmpty()) {
            OutputStream logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
            if (logfileOutputStream != null) {
                try {
                    int readlen = 0;
                    byte[] readbytes = new byte[2000];
                    while ((readlen = inputStream.read(readbytes)) > 0) {
                        logfileOutputStream.write(readbytes, 0, readlen);
                    }
                } finally {
                    logfileOutputStream.close();
                }
            }
        }
    }

    /**
     * Walks Event/EventItems/EventItem/Locations/Location/Location.Instance.Identifier in the
     * event.02.data namespace and routes each event item to the payee it names, or to the batch.
     * If the root is not that Event element, nothing is added and false is returned. Returns true
     * only if at least one item was attached to a payee, which tells the caller the transactions
     * need saving.
     */
    private boolean processLocations(Batch batch, ZalrotroTrnXBRL xbrltransactions, Document doc) throws Exception {
        if (batch == null) {
            throw new Exception("Error, batch is null, cannot save error");
        }

        Business transactionsBusiness = null;
        if (xbrltransactions != null) {
            transactionsBusiness = xbrltransactions.getBusiness();
        }

        boolean payslipshaveerrs = false;
        String max = null;
        Element event = doc.getDocumentElement();
        if (event.getNamespaceURI() != null && event.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event.getLocalName() != null && event.getLocalName().equals("Event")) {
            NodeList event_childNodeList = event.getChildNodes();
            for (int m = 0; m < event_childNodeList.getLength(); m++) {
                Node event_childNode = event_childNodeList.item(m);
                if (event_childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element event_childElement = (Element) event_childNode;
                    // MaximumSeverity.Code is read in document order. If it comes after
                    // EventItems, the payees matched above get no severity code, because max is
                    // still null when they are handled.
                    if ("http://sbr.gov.au/comn/event.02.data".equals(event_childElement.getNamespaceURI()) && "MaximumSeverity.Code".equals(event_childElement.getLocalName())) {
                        max = event_childElement.getTextContent();
                        if (max != null && !max.isEmpty()) {
                            batch.setSBRBusinessMaximumSeverityCode(max);
                        }
                    } else if (event_childElement.getNamespaceURI() != null && event_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event_childElement.getLocalName() != null && event_childElement.getLocalName().equals("EventItems")) {
                        NodeList eventItems_childNodeList = event_childElement.getChildNodes();
                        for (int n = 0; n < eventItems_childNodeList.getLength(); n++) {
                            Node eventItems_childNode = eventItems_childNodeList.item(n);
                            if (eventItems_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element eventItems_childElement = (Element) eventItems_childNode;
                                if (eventItems_childElement.getNamespaceURI() != null && eventItems_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && eventItems_childElement.getLocalName() != null && eventItems_childElement.getLocalName().equals("EventItem")) {
                                    // find location
                                    boolean notadded = true;
                                    NodeList eventItem_childNodeList = eventItems_childElement.getChildNodes();
                                    for (int i = 0; i < eventItem_childNodeList.getLength(); i++) {
                                        Node eventItem_childNode = eventItem_childNodeList.item(i);
                                        if (eventItem_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                            Element eventItem_childElement = (Element) eventItem_childNode;
                                            if ("http://sbr.gov.au/comn/event.02.data".equals(eventItem_childElement.getNamespaceURI()) && "Locations".equals(eventItem_childElement.getLocalName())) {
                                                // process transaction id
                                                NodeList locations_childNodeList = eventItem_childElement.getChildNodes();
                                                for (int j = 0; j < locations_childNodeList.getLength(); j++) {
                                                    Node locations_childNode = locations_childNodeList.item(j);
                                                    if (locations_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                                        Element locations_childElement = (Element) locations_childNode;
                                                        if ("http://sbr.gov.au/comn/event.02.data".equals(locations_childElement.getNamespaceURI()) && "Location".equals(locations_childElement.getLocalName())) {
                                                            NodeList location_childNodeList = locations_childElement.getChildNodes();
                                                            for (int k = 0; k < location_childNodeList.getLength(); k++) {
                                                                Node location_childNode = location_childNodeList.item(k);
                                                                if (location_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                                                    Element location_childElement = (Element) location_childNode;
                                                                    if ("http://sbr.gov.au/comn/event.02.data".equals(location_childElement.getNamespaceURI()) && "Location.Instance.Identifier".equals(location_childElement.getLocalName())) {
                                                                        String location = location_childElement.getTextContent();
                                                                        // find the transaction and apply the event items
                                                                        Transaction t = null;
                                                                        if (transactionsBusiness != null) {
                                                                            // The location identifier is looked up as a document
                                                                            // ID within this batch's transactions.
                                                                            t = transactionsBusiness.getTransactionByBatchAndDocumentID(batch.getBatchIdentifier(), location);
                                                                        }

                                                                        PEE0003Payee p = null;
                                                                        if (t != null) {
                                                                            p = t.getTransactionPayEventEmp();
                                                                        }
                                                                        if (p != null) {
                                                                            p.addPEE0003PayeeEventItem(doc, eventItems_childElement);
                                                                            if (max != null && !max.isEmpty()) {
                                                                                // A payee never receives "Partial". A partially
                                                                                // accepted lodgement marks each payee that has event
                                                                                // items as "Error".
                                                                                if (max.equals("Partial")) {
                                                                                    p.setPEE0003PayeeEventMaximumSeverityCode("Error");
                                                                                } else {
                                                                                    p.setPEE0003PayeeEventMaximumSeverityCode(max);
                                                                                }
                                                                            }
                                                                            payslipshaveerrs = true;
                                                                            notadded = false;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // An event item is stored on the batch only when none of its
                                    // locations matched a payee. An item that matches several
                                    // payees is added to each of them.
                                    if (notadded) {
                                        batch.addSBRBusinessEventItem(doc, eventItems_childElement);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (payslipshaveerrs) {
            // A "Partial" result means some pay slips were accepted, so the batch gets a warning
            // with options. Any other severity gets a plain error.
            if (max != null && max.equals("Partial")) {
                batch.addSBRBusinessEventItem("Some pay slips have errors, either:\n" +
                        "1) Send an update for the rejected pay slips (preferred),\n" +
                        "2) Amend this lodgement fix the errors and relodge (option 1 is preferred), or\n" +
                        "3) Just correct the error(s) and get it right next time (if same financial year and within 14 days or regular pay cycle, e.g. monthly).", "Warning");
            } else {
                batch.addSBRBusinessEventItem("Some pay slips have errors. Please correct and resubmit.", "Error");
            }
        }

        return payslipshaveerrs;
    }

    @Override
    public void pullMessages(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
        // The transactions are saved only when payee event items were attached to them. The batch
        // itself is always saved by the call.
        if (pullMessagesInLodge(zalrotroTrnXBRL, transactions, credentialId, password, stslogFileName, logFileName, unzippedLogFileName)) {
            saveTransaction(transactions);
        }
    }

    protected boolean pullMessagesInLodge(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
        Business business = zalrotroTrnXBRL.getBusiness();
        if (business == null) {
            throw new Exception("Error, cannot load batch, cannot pull messages");
        }
        // Only the first transaction is used to locate the batch.
        Transaction transaction = business.getTransaction(0);
        if (transaction == null) {
            throw new Exception("Error, cannot load batch transaction, cannot pull messages");
        }
        Batch batch = transaction.getBatch();
        if (batch == null) {
            throw new Exception("Batch no specified, nothing to pull messages");
        }

        if (batch == null) {
            throw new Exception("Error, batch not set. Must save before message retrieval.");
        }
        String batchIdentifier = batch.getBatchIdentifier();
        if (batchIdentifier == null) {
            throw new Exception("Error, batch identifier not set. Must save before message retrieval.");
        }
        String originalStatus = batch.getBatchStatus();
        // Messages can be pulled only after a send. Any other status, including null, throws
        // before anything is changed or saved.
        if (originalStatus == null || !(originalStatus.equals("sent") || originalStatus.equals("authorised_sent"))) {
            throw new Exception("Error, batch is not sent. You need to send it to the ATO before retrieving messages.");
        }

        boolean needtosavetransactions = false;
        try {
            // The interim status keeps the "authorised" distinction so the outcome below can
            // restore the matching state.
            if (originalStatus.equals("sent")) {
                batch.setBatchStatus("retrieving");
            } else if (originalStatus.equals("authorised_sent")) {
                batch.setBatchStatus("authorised_retrieving");
            }

            // The STS exchange must come first, because its encrypted data node is what
            // authenticates the pull request.
            Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

            // The pull refers to the original lodge message. A fresh pull message ID and timestamp
            // are generated on every call.
            String refToMessageId = batch.getBatchMessageIdentifier();
            batch.generateBatchPullMessageIdentifier();
            String messageId = batch.getBatchPullMessageIdentifier();
            batch.setBatchPullMessagesTimestamp();
            String timestamp = batch.getBatchPullMessagesTimestamp();
            ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendPullDocument(encryptedDataNode, refToMessageId, messageId, timestamp, zalrotroFile, logFileName, credentialId, password);
            if (zalrotroSBRResponse == null) {
                throw new Exception("Error, unable to build and send retrieve messages document");
            }

            try {
                zalrotroSBRResponse.parseResponse();

                boolean gotResult = false;
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String documentName = zalrotroSBRResponse.getPartProperty(href, "DocumentName");
                        if (documentName != null && documentName.equals("PAYEVNT")) {
                            // process and clear all errors
                            batch.removeAllEventMessages();

                            // log a copy of the unzipped response if a log file is set
                            if (unzippedLogFileName != null && !unzippedLogFileName.isEmpty()) {
                                // The part is fetched twice by href, once for the log copy and
                                // once for parsing, and each stream is closed on its own.
                                ZalrotroSBRResponse.NoCloseInputStream is = zalrotroSBRResponse.getInputStreamByHref(href);
                                if (is != null) {
                                    is.setDoClose(true);
                                    try {
                                        logInputStream(is, unzippedLogFileName);
                                    } finally {
                                        is.close();
                                    }
                                }
                            }

                            ZalrotroSBRResponse.NoCloseInputStream ismulti = zalrotroSBRResponse.getInputStreamByHref(href);
                            if (ismulti != null) {
                                ismulti.setDoClose(true);
                                ZalrotroMultiInputStreamEventDelimited gmised = null;
                                try {
                                    gmised = new ZalrotroMultiInputStreamEventDelimited(ismulti, -1, "Anything");
                                    int count = 0;
                                    String delimDocumentName = null;
                                    String delimDocumentId = null;
                                    String delimDocumentType = null;
                                    String delimRelatedDocumentId = null;
                                    // Parts alternate after the first. Part 1 is the overall
                                    // response header, each even part carries a document's
                                    // attributes, and the odd part after it is that document's
                                    // body. For parts 1 to 5: 1 is the header, 2 and 3 are
                                    // document A, 4 and 5 are document B.
                                    while (!gmised.isClosed() || gmised.available() > 0) {
                                        count++;
                                        Document doc = docBuilder.parse(gmised);
                                        if (count == 1) {
                                            // process document response header
                                            batch.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                                            gotResult = true;
                                        } else if (count % 2 == 0) {
                                            // process document response document part
                                            Element el = doc.getDocumentElement();
                                            if (el != null) {
                                                delimDocumentName = el.getAttribute("DocumentName");
                                                delimDocumentId = el.getAttribute("DocumentID");
                                                delimDocumentType = el.getAttribute("DocumentType");
                                                delimRelatedDocumentId = el.getAttribute("RelatedDocumentID");
                                            } else {
                                                delimDocumentName = null;
                                                delimDocumentId = null;
                                                delimDocumentType = null;
                                                delimRelatedDocumentId = null;
                                            }
                                        } else if (delimDocumentType != null && delimDocumentType.equals("PARENT") && delimDocumentName != null && delimDocumentName.equals("PAYEVNT")) {
                                            // process document response document part attachment
                                            needtosavetransactions = processLocations(batch, transactions, doc);
                                            gotResult = true;
                                        }
                                        gmised.nextBoundary();
                                    }
                                } finally {
                                    // The multi-part stream may already have closed itself after
                                    // the last boundary, so it is closed here only if it is still
                                    // open.
                                    if (gmised != null && !gmised.isClosed()) {
                                        gmised.close();
                                    }
                                    ismulti.close();
                                }
                            }
                        }
                    }
                }

                if (gotResult) {
                    // Information, Warning and Partial all finish the lodgement. Any other
                    // severity sends the batch back to an editable state: "amended" or "created"
                    // for a plain send, and "authorised" for an authorised send.
                    String maxCode = batch.getOverallEventItems().getMaximumSeverityCode();
                    if (maxCode != null && maxCode.equals("Information")) {
                        batch.setBatchStatus("lodge_complete");
                    } else if (maxCode != null && maxCode.equals("Warning")) {
                        batch.setBatchStatus("lodge_complete");
                    } else if (maxCode != null && maxCode.equals("Partial")) {
                        batch.setBatchStatus("lodge_complete");
                    } else {
                        if (originalStatus.equals("sent")) {
                            String amended = batch.getAmendmentI();
                            if (amended != null && amended.equals("true")) {
                                batch.setBatchStatus("amended");
                            } else {
                                batch.setBatchStatus("created");
                            }
                        } else if (originalStatus.equals("authorised_sent")) {
                            batch.setBatchStatus("authorised");
                        }
                    }

                    // fill in the message id and the timestamp only when we got a response
                    String atoMessageIdentifier = zalrotroSBRResponse.getMessageId();
                    batch.setBatchATOLodgeMessageIdentifier(atoMessageIdentifier);
                    String atoMessageTimestamp = zalrotroSBRResponse.getTimestamp();
                    batch.setBatchATOLodgeTimestamp(atoMessageTimestamp);
                } else {
                    // didn't work, start again
                    batch.setBatchStatus(originalStatus);
                    batch.removeAllEventMessages();
                    if (zalrotroSBRResponse.getSignalMessageErrorSize() > 0) {
                        String code = zalrotroSBRResponse.getSignalMessageErrorCode(0);
                        // The code is read as four letters and a four-digit number with one
                        // separator character between them that is not checked. "EBMS:0006" gives
                        // ebms "EBMS" and number "0006" and is reported as no messages being
                        // available yet.
                        if (code != null && code.length() >= 9) {
                            String ebms = code.substring(0, 4);
                            String number = code.substring(5, 9);
                            if (ebms.equals("EBMS") && number.equals("0006")) {
                                batch.addSBRBusinessEventItem("No messages available. It could mean the ATO has not processed it yet and you could check again later.", "WARNING");
                            } else {
                                batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
                            }
                        } else {
                            batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
                        }
                    }
                }
            } finally {
                zalrotroSBRResponse.close();
            }
        } finally {
            // This runs on every exit, including exceptions, so whatever status was last set on
            // the batch is persisted.
            saveBatch(zalrotroTrnXBRL);
        }

        return needtosavetransactions;
    }

    @Override
    public void lodgeSTP(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name) throws Exception {
        // Both entry points share one path and differ only in the version string passed, "1" or
        // "2".
        lodgeSTPVersion("1", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, log_lodge_file_name, unzipped_log_lodge_file_name);
    }

    @Override
    public void lodgeSTP2(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name) throws Exception {
        lodgeSTPVersion("2", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, log_lodge_file_name, unzipped_log_lodge_file_name);
    }

    private HashMap<String, Long> batchNextRetrieve = new HashMap<String, Long>();

}
