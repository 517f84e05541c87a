package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListIntermediary;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    protected final ZalrotroFile zalrotroFile;
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    /**
     * Guards the read, modify and save of transactions.xml in the generate and remove calls.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> generateActivityStatementTransactions(String asNumber, Set<String> asNumberList, LocalDate startDate, LocalDate endDate, ArrayList<String> gsttaxes, LocalDate paySlipStartDate, LocalDate paySlipEndDate, ArrayList<String> paygwtaxes) throws Exception {
        try {
            //WRITE LOCK
            transactionsLock.writeLock().lock();
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();

            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }

            Business gxb = gx.getBusiness();

            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }

            // Marking changes the loaded business, and it is saved before the result document is
            // built. If building the result fails after this, the marking is still stored.
            ArrayList<Transaction.TransactionTransactionLine> marked = gxb.markActivityStatement(asNumber, asNumberList, startDate, endDate, gsttaxes, paySlipStartDate, paySlipEndDate, paygwtaxes);
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);

            //create a new, separate document with just the marked
            //get the transactions from the lines
            //remove duplicates

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            // Several marked lines can share one transaction. Each transaction is appended only
            // once, so the reloaded list does not repeat lines. For example, if lines 1 and 2 of
            // transaction 17 are both marked, transaction 17 is written once and its two lines
            // come back once each.
            HashSet<String> tns = new HashSet<String>();

            for (Transaction.TransactionTransactionLine ttl : marked) {
                Transaction t = ttl.getTransaction();
                String tn = t.getTransactionNumber();
                if (!tns.contains(tn)) {
                    tns.add(tn);
                    t.appendToElement(resultdocument, businessEl);
                }
            }

            // The returned lines come from a new ZalrotroTrnXBRL parsed out of resultdocument, not
            // from gxb, so they are not the objects that were just saved.
            ZalrotroTrnXBRL reloaded = new ZalrotroTrnXBRL();
            reloaded.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            ArrayList<Transaction.TransactionTransactionLine> rv = new ArrayList<Transaction.TransactionTransactionLine>();
            Business reloadedB = reloaded.getBusiness();
            if (reloadedB == null) {
                throw new Exception("Error, something went wrong with generating activity statement transactions");
            }
            return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
        } finally {
            //WRITE UNLOCK
            transactionsLock.writeLock().unlock();
        }
    }



    @Override
    public ArrayList<Transaction.TransactionTransactionLine> removeActivityStatementTransactions(String asNumber, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
        try {
            //WRITE LOCK
            transactionsLock.writeLock().lock();

            // An empty selection is rejected before the file is loaded, so nothing is saved.
            if ((ttls == null) || (ttls.isEmpty())) {
                throw new Exception("Error, no transaction lines selected");
            }

            Set<String> ttlnumberset = new HashSet<String>();

            for (Transaction.TransactionTransactionLine ttl: ttls) {
                String ttlASNumber = ttl.getActivityStatementNumber();
                // Each selected line must already carry exactly this AS number. A line with no AS
                // number is rejected here too, so lines can only be removed from the AS they were
                // first placed on.
                if ((ttlASNumber == null) || (!ttlASNumber.equals(asNumber))) {
                    throw new Exception("Error, trying to remove a transaction line that is not directly on this AS. Remove it from the original AS that it was first included on");
                }
                String tn = ttl.getTransactionNumber();
                if ((tn != null) && (!tn.isEmpty())) {
                    String tln = ttl.getLineNumber();
                    if ((tln != null) && (!tln.isEmpty())) {
                        // The key joins the transaction number and line number, e.g. "17|2". Lines
                        // missing either number are skipped, and if every line is skipped the
                        // method throws because nothing is removed.
                        ttlnumberset.add(tn + "|" + tln);
                    }
                }
            }

            // A null asNumber makes the loop above throw first for any selected line. Only an
            // empty asNumber whose lines also carry an empty AS number reaches this check.
            if ((asNumber == null) || (asNumber.isEmpty())) {
                throw new Exception("Error, activity statement number not set");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();

            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
            }

            Business gxb = gx.getBusiness();

            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
            }

            boolean changed = false;
            Set<Transaction.TransactionTransactionLine> removeset = new HashSet<Transaction.TransactionTransactionLine>();
            ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getASTransactionTransactionLineArrayList(asNumber);
            if (marked != null) {
                for (Transaction.TransactionTransactionLine ttl : marked) {
                    String tn = ttl.getTransactionNumber();
                    if ((tn != null) && (!tn.isEmpty())) {
                        String tln = ttl.getLineNumber();
                        if ((tln != null) && (!tln.isEmpty())) {
                            if (ttlnumberset.contains(tn + "|" + tln)) {
                                // The AS number is cleared on the loaded line before saving, so
                                // the saved transactions no longer tie this line to the AS.
                                ttl.setActivityStatementNumber(null);
                                removeset.add(ttl);
                            }
                        }
                    }
                }
            }
            if (removeset.isEmpty()) {
                throw new Exception("Error, no transactions removed from activity statement");
            }
            // Reaching here means removeset is not empty, so marked is not null.
            marked.removeAll(removeset);
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("transactions.xml",savedoc);
            //create a new, separate document with just the marked
            //get the transactions from the lines
            //remove duplicates

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            HashSet<String> tns = new HashSet<String>();

            // This runs after removeAll, so only the lines still on the AS are copied into the
            // result.
            for (Transaction.TransactionTransactionLine ttl : marked) {
                Transaction t = ttl.getTransaction();
                String tn = t.getTransactionNumber();
                if (!tns.contains(tn)) {
                    tns.add(tn);
                    t.appendToElement(resultdocument, businessEl);
                }
            }

            ZalrotroTrnXBRL reloaded = new ZalrotroTrnXBRL();
            reloaded.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            Business reloadedB = reloaded.getBusiness();
            if (reloadedB == null) {
                throw new Exception("Error, something went wrong with generating activity statement transactions");
            }
            return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
        } finally {
            //WRITE UNLOCK
            transactionsLock.writeLock().unlock();
        }

    }


    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getActivityStatementTransactions(String asNumber) throws Exception {
        if ((asNumber == null) || (asNumber.isEmpty())) {
            throw new Exception("AS number not set in get activity statement transactions.");
        }

        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();

        if (gx == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }

        Business gxb = gx.getBusiness();

        if (gxb == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }

        ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getASTransactionTransactionLineArrayList(asNumber);
        Document resultdocument = docBuilder.newDocument();

        Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        resultdocument.appendChild(xbrlEl);

        Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        HashSet<String> tns = new HashSet<String>();

        // A null list gives a business element with no transactions, which is then reloaded like
        // any other result.
        if (marked != null) {
            for (Transaction.TransactionTransactionLine ttl : marked) {
                Transaction t = ttl.getTransaction();
                String tn = t.getTransactionNumber();
                if (!tns.contains(tn)) {
                    tns.add(tn);
                    t.appendToElement(resultdocument, businessEl);
                }
            }
        }

        ZalrotroTrnXBRL reloaded = new ZalrotroTrnXBRL();
        reloaded.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
        Business reloadedB = reloaded.getBusiness();
        if (reloadedB == null) {
            throw new Exception("Error, something went wrong with generating activity statement transactions");
        }
        return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
    }

    /**
     * Each statement is sent and handled separately. An exception for one statement is printed and
     * the loop moves on to the next.
     */
    protected void activityStatementPrefillDownloadInThread(ActivityStatementList activityStatementList, String credentialId, String password) {
        String tan = null;
        String agentABN = null;
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();
        if (activityStatementListIntermediary != null) {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }

        ZoneId zoneIdUTC = ZoneId.of( "UTC" );
        ZonedDateTime zdt = ZonedDateTime.now(zoneIdUTC);
        ActivityStatementListResponse r = activityStatementList.getActivityStatementListResponse();
        ArrayList<ASLStatement> aslStatementList = r.getASLStatementList();
        if (aslStatementList != null) {
            for (ASLStatement aslStatement : aslStatementList) {
                try {
                    // The prefill document, timestamp and message id are built fresh for each
                    // statement. The same messageId names the log files and goes into the lodge
                    // call.
                    Document attachdoc = activityStatementList.buildActivityStatementPrefillDocument(aslStatement);

                    aslStatement.setSBRDocumentDateTime();
                    String timestamp = aslStatement.getSBRDocumentDateTime();

                    aslStatement.generateASLSMessageIdentifier();
                    String messageId = aslStatement.getASLSMessageIdentifier();

                    String stslogFileName = "ASLR_" + messageId + "_prefill.log";
                    // The node returned by the STS exchange is passed into the lodge call below.
                    Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

                    String abn = activityStatementList.getActivityStatementListABN();
                    String tfn = activityStatementList.getActivityStatementListTFN();

                    String service = "http://sbr.gov.au/ato/as/2009";
                    String action = "Get.001.00";

                    ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
                    gatt.setDocumentName("AS");
                    gatt.setDocumentType("BASE");

                    ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
                    gattl.add(gatt);

                    String logFileName = "ASLR_" + messageId + "_prefill.log";
                    ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, action, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
                    if (zalrotroSBRResponse != null) {
                        try {

                            zalrotroSBRResponse.parseResponse();

                            // look for an OverallEventMessage first
                            zalrotroSBRResponse.resetPartIterator();
                            String href = null;
                            while (zalrotroSBRResponse.hasNextPart()) {
                                href = zalrotroSBRResponse.nextPartHref();

                                if (href != null) {
                                    String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                    if ((filename != null) && (filename.equals("OverallEventMessage"))) {
                                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                        aslStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                                    }
                                }

                            }
                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                href = zalrotroSBRResponse.nextPartHref();

                                if (href != null) {
                                    String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                    if ((filename != null) && (filename.equals("BaseEventMessage"))) {
                                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                        aslStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                                    }
                                }

                            }
                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                href = zalrotroSBRResponse.nextPartHref();

                                if (href != null) {
                                    String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                    if ((filename != null) && (filename.equals("BusinessResponse"))) {
                                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                        String asNumber = aslStatement.getActivityStatementNumber();
                                        ZalrotroTrnXBRL asXBRL = getActivityStatement(asNumber);
                                        if (asXBRL != null) {
                                            ActivityStatement as = asXBRL.getActivityStatement();
                                            if (as != null) {
                                                // parse the message into the as object
                                                as.loadSBRDocumentRoot(doc, doc.getDocumentElement(), false);
                                                // The number is set after loading the response, so
                                                // the saved AS keeps this statement's number
                                                // whatever the response contains.
                                                as.setActivityStatementNumber(asNumber);
                                                String atoStatus = as.getReportProcessStatusCode();
                                                // Only the status "FIN" marks the AS as lodged. Any
                                                // other code, or none at all, leaves it as
                                                // prefill_complete.
                                                if ((atoStatus != null) && (atoStatus.equals("FIN"))) {
                                                    as.setSBRDocumentStatus("lodge_complete");
                                                } else {
                                                    as.setSBRDocumentStatus("prefill_complete");
                                                }
                                                as.setASCertAlias(credentialId);
                                                as.setSBRDocumentDateTime();
                                                as.setAustralianBusinessNumber(abn);
                                            }
                                            // Called whenever the activity statement loads, even
                                            // when it holds no ActivityStatement.
                                            saveActivityStatement(asXBRL);
                                        }
                                    }
                                }

                            }

                        } finally {
                            // Closed in finally, so the response is released even if parsing or
                            // saving throws.
                            zalrotroSBRResponse.close();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
