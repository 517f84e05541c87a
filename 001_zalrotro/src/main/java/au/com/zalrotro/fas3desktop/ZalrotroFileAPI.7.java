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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * File-backed API: each activity statement is kept in its own "activityStatement_<number>.xml" and
 * all transactions in "transactions.xml", read through getDocumentDecrypt and written through
 * saveAndEncryptDoc.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    protected final ZalrotroFile zalrotroFile;

    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    @Override
    public Document getActivityStatementDocument(String activityStatementNumber) throws Exception {
        return this.getZalrotroTrnXBRLActivityStatementDocument(activityStatementNumber);
    }

    @Override
    public ZalrotroTrnXBRL getActivityStatement(String activityStatementNumber) throws Exception {
        // This goes through a newly built document, so the caller gets a new ZalrotroTrnXBRL, never
        // the instance held in the map.
        Document doc = this.getActivityStatementDocument(activityStatementNumber);
        if (doc == null) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Keyed by activity statement number. It must be assigned before any load or save, since both
     * use it without a null check.
     */
    protected HashMap<String, ZalrotroTrnXBRL> zalrotroTrnXBRLActivityStatementMap = null;

    /**
     * Returns the statement for the number from the map, or else from its file, holding the
     * statement write lock.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatement(String activityStatementNumber) throws Exception {
        try {
            activityStatementLock.writeLock().lock();
            // A null or empty number gives null, not an empty statement.
            if (activityStatementNumber == null || activityStatementNumber.isEmpty()) {
                return null;
            }
            // Entries enter the map only in saveActivityStatement. A statement read from its file
            // here is not cached, so each call for an unsaved number reads the file again.
            ZalrotroTrnXBRL gx = zalrotroTrnXBRLActivityStatementMap.get(activityStatementNumber);
            if (gx != null) {
                return gx;
            }
            String dataSource = "activityStatement_" + activityStatementNumber + ".xml";
            Document cdoc = this.getDocumentDecrypt(dataSource);
            gx = new ZalrotroTrnXBRL();
            // When getDocumentDecrypt gives null, a new empty statement is returned instead of
            // null.
            if (cdoc == null) {
                gx.initActivityStatement();
            } else {
                gx.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return gx;
        } finally {
            activityStatementLock.writeLock().unlock();
        }
    }

    /**
     * Rebuilds a standalone zalrotro/business document from the statement's transactions. Returns
     * null when the number, the business or the transaction list is missing.
     */
    protected Document getZalrotroTrnXBRLActivityStatementDocument(String activityStatementNumber) throws Exception {
        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLActivityStatement(activityStatementNumber);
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

        Element xbrlEl = document.createElementNS(
                "http://www.zalrotro.com.au/",
                "gx:zalrotro");
        // createElementNS records the namespace but adds no xmlns attribute. Declaring gx on the
        // root lets every gx: child share it when the document is written out.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS(
                "http://www.zalrotro.com.au/",
                "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    /**
     * Guards transactions.xml. Both locks are reentrant, so a holder may call another method that
     * takes the same lock.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();

    /**
     * Guards the statement map and the activityStatement_*.xml files.
     */
    private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();

    @Override
    public ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL saveXBRL) throws Exception {
        try {
            activityStatementLock.writeLock().lock();
            if (saveXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            Business saveB = saveXBRL.getBusiness();
            if (saveB == null) {
                throw new Exception("Error, cannot save no activity statement found");
            }

            ArrayList<ActivityStatement> resultass = new ArrayList<ActivityStatement>();
            ArrayList<Transaction> acts = saveB.getTransactionArrayList();
            for (Transaction t : acts) {
                ActivityStatement saveAS = t.getActivityStatement();
                String saveASN = saveAS.getActivityStatementNumber();
                // Transactions whose statement has no number are skipped and are left out of the
                // returned result.
                if (saveASN == null || saveASN.isEmpty()) {
                    continue;
                }

                // The statement is copied through a new DOM document into a freshly initialised
                // ZalrotroTrnXBRL, so the stored object is not the caller's instance.
                ZalrotroTrnXBRL newASXBRL = new ZalrotroTrnXBRL();
                newASXBRL.initActivityStatement();
                ActivityStatement newAS = newASXBRL.getActivityStatement();

                Document acdoc = docBuilder.newDocument();
                saveAS.appendToElement(acdoc);
                newAS.loadDocumentElement(acdoc, acdoc.getDocumentElement());

                // The map entry is replaced before the file is written. If saveAndEncryptDoc
                // throws, the map already holds the new statement, and statements earlier in this
                // loop stay written.
                zalrotroTrnXBRLActivityStatementMap.put(saveASN, newASXBRL);
                String dataSource = "activityStatement_" + saveASN + ".xml";
                Document savedoc = newASXBRL.buildDocument();
                this.saveAndEncryptDoc(dataSource, savedoc);

                resultass.add(newASXBRL.getActivityStatement());
            }

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS(
                    "http://www.zalrotro.com.au/",
                    "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS(
                    "http://www.zalrotro.com.au/",
                    "gx:business");
            xbrlEl.appendChild(businessEl);

            // Each saved statement is wrapped in transaction and transactionLine elements, giving
            // the result the same zalrotro/business/transaction shape as the transaction documents.
            for (ActivityStatement as : resultass) {
                Element transactionEl = resultdocument.createElementNS(
                        "http://www.zalrotro.com.au/",
                        "gx:transaction");
                businessEl.appendChild(transactionEl);

                Element transactionLineEl = resultdocument.createElementNS(
                        "http://www.zalrotro.com.au/",
                        "gx:transactionLine");
                transactionEl.appendChild(transactionLineEl);

                as.appendToElement(resultdocument, transactionLineEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

            return result;
        } finally {
            activityStatementLock.writeLock().unlock();
        }
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> generateActivityStatementTransactions(String asNumber, Set<String> asNumberList, LocalDate startDate, LocalDate endDate, ArrayList<String> gsttaxes, LocalDate paySlipStartDate, LocalDate paySlipEndDate, ArrayList<String> paygwtaxes) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLTransaction();
            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }

            // Marking and saving happen under one write lock, so no other change to
            // transactions.xml can come between them.
            ArrayList<Transaction.TransactionTransactionLine> marked = gxb.markActivityStatement(asNumber, asNumberList, startDate, endDate, gsttaxes, paySlipStartDate, paySlipEndDate, paygwtaxes);
            Document savedoc = gx.buildDocument();
            // The marks are written before the result is built, so they persist even if building
            // the result throws afterwards.
            this.saveAndEncryptDoc("transactions.xml", savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument
                    .createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
                    "gx:business");
            xbrlEl.appendChild(businessEl);

            // Several marked lines can belong to one transaction, and each transaction is appended
            // once by its number. Lines 1 and 2 of "T5" give a single T5 element.
            HashSet<String> tns = new HashSet<String>();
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

            ArrayList<Transaction.TransactionTransactionLine> result = new ArrayList<Transaction.TransactionTransactionLine>();

            Business reloadedB = reloaded.getBusiness();
            if (reloadedB == null) {
                throw new Exception("Error, something went wrong with generating activity statement transactions");
            }

            // The returned lines come from the reloaded copy, not from gx.
            return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> removeActivityStatementTransactions(String asNumber, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if (ttls == null || ttls.isEmpty()) {
                throw new Exception("Error, no transaction lines selected");
            }

            Set<String> ttlnumberset = new HashSet<String>();
            for (Transaction.TransactionTransactionLine ttl : ttls) {
                String ttlASNumber = ttl.getActivityStatementNumber();
                // Every selected line must already be on asNumber, and one mismatch rejects the
                // whole call before anything changes. With a null asNumber this throws for any
                // line, so the check below is reached only for an empty number.
                if (ttlASNumber == null || !ttlASNumber.equals(asNumber)) {
                    throw new Exception("Error, trying to remove a transaction line that is not directly on this AS. Remove it from the original AS that it was first included on");
                }

                // Lines without a transaction or line number are skipped silently rather than
                // rejected.
                String tn = ttl.getTransactionNumber();
                if (tn == null || tn.isEmpty()) {
                    continue;
                }
                String tln = ttl.getLineNumber();
                if (tln == null || tln.isEmpty()) {
                    continue;
                }
                ttlnumberset.add(tn + "|" + tln);
            }


            if (asNumber == null || asNumber.isEmpty()) {
                throw new Exception("Error, activity statement number not set");
            }

            ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLTransaction();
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
                    if (tn == null || tn.isEmpty()) {
                        continue;
                    }
                    String tln = ttl.getLineNumber();
                    if (tln == null || tln.isEmpty()) {
                        continue;
                    }
                    // Lines are matched by transaction and line number, not by object, because the
                    // lines these methods return come from a reloaded copy and are never the
                    // objects held in gx. Transaction "T12", line "3" gives the key "T12|3".
                    if (ttlnumberset.contains(tn + "|" + tln)) {
                        ttl.setActivityStatementNumber(null);
                        removeset.add(ttl);
                    }
                }
            }
            // A null marked list also ends here, so removeAll below never sees null. Nothing is
            // saved when no line matched.
            if (removeset.isEmpty()) {
                throw new Exception("Error, no transactions removed from activity statement");
            }
            // Dropped lines leave the list, so the result below is built only from lines still on
            // the statement.
            marked.removeAll(removeset);

            // The transaction file is written only after every matching line has had its number
            // cleared.
            Document savedoc = gx.buildDocument();
            this.saveAndEncryptDoc("transactions.xml", savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument
                    .createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
                    "gx:business");
            xbrlEl.appendChild(businessEl);

            HashSet<String> tns = new HashSet<String>();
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
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getActivityStatementTransactions(String asNumber) throws Exception {
        if (asNumber == null || asNumber.isEmpty()) {
            throw new Exception("AS number not set in get activity statement transactions.");
        }

        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }
        Business gxb = gx.getBusiness();
        if (gxb == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }

        ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getASTransactionTransactionLineArrayList(asNumber);

        Document resultdocument = docBuilder.newDocument();

        Element xbrlEl = resultdocument
                .createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        resultdocument.appendChild(xbrlEl);

        Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
                "gx:business");
        xbrlEl.appendChild(businessEl);

        HashSet<String> tns = new HashSet<String>();
        // With no marked lines the business element stays empty.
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
     * Each statement is handled in its own try block. An error is printed and the loop goes on to
     * the next statement.
     */
    protected void activityStatementPrefillDownloadInThread(ActivityStatementList activityStatementList, String credentialId, String password) {
        String tan = null;
        String agentABN = null;
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();
        // Without an intermediary, tan and agentABN stay null and are passed to the lodge call as
        // null.
        if (activityStatementListIntermediary != null) {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }

        ZoneId zoneIdUTC = ZoneId.of( "UTC" );
        ZonedDateTime.now( zoneIdUTC );

        ActivityStatementListResponse r = activityStatementList.getActivityStatementListResponse();
        ArrayList<ASLStatement> aslStatementList = r.getASLStatementList();
         if (aslStatementList != null) {
            for (ASLStatement aslStatement : aslStatementList) {
                try {
                    Document attachdoc = activityStatementList.buildActivityStatementPrefillDocument(aslStatement);
                    // The timestamp and message id are set on the statement before being read
                    // back, so both log names and the lodge call share them. Message id "M1" gives
                    // "ASLR_M1_prefill.log" for both the STS and the lodge log.
                    aslStatement.setSBRDocumentDateTime();
                    String timestamp = aslStatement.getSBRDocumentDateTime();

                    aslStatement.generateASLSMessageIdentifier();
                    String messageId = aslStatement.getASLSMessageIdentifier();
                    String stslogFileName = "ASLR_" + messageId + "_prefill.log";
                    // A new STS request is made for every statement.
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
                            // The iterator is reset before each pass so every part is seen again.
                            // The three passes apply OverallEventMessage, then BaseEventMessage,
                            // then BusinessResponse, in whatever order the parts arrive.
                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                String href = zalrotroSBRResponse.nextPartHref();
                                if (href == null) {
                                    continue;
                                }
                                String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                if (filename == null || !filename.equals("OverallEventMessage")) {
                                    continue;
                                }

                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                aslStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                            }

                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                String href = zalrotroSBRResponse.nextPartHref();
                                if (href == null) {
                                    continue;
                                }
                                String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                if (filename == null || !filename.equals("BaseEventMessage")) {
                                    continue;
                                }

                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                aslStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                            }

                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                String href = zalrotroSBRResponse.nextPartHref();
                                if (href == null) {
                                    continue;
                                }
                                String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                if (filename == null || !filename.equals("BusinessResponse")) {
                                    continue;
                                }

                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                String asNumber = aslStatement.getActivityStatementNumber();

                                // When nothing is stored yet, loading starts from an empty
                                // initialised statement. It is null only for a missing number or a
                                // statement without a business or transaction list, and then
                                // nothing is saved.
                                ZalrotroTrnXBRL asXBRL = this.getActivityStatement(asNumber);
                                ActivityStatement as;
                                if (asXBRL != null) {
                                    as = asXBRL.getActivityStatement();
                                    if (as != null) {
                                        as.loadSBRDocumentRoot(doc, doc.getDocumentElement(), false);
                                        // The number is set again after loading the response, so
                                        // the statement stays filed under asNumber.
                                        as.setActivityStatementNumber(asNumber);
                                        String atoStatus = as.getReportProcessStatusCode();
                                        // Only a report process status of "FIN" marks the
                                        // statement lodged. Any other code, or none, leaves it as
                                        // prefill.
                                        if (atoStatus != null && atoStatus.equals("FIN")) {
                                            as.setSBRDocumentStatus("lodge_complete");
                                        } else {
                                            // Default to just prefill
                                            as.setSBRDocumentStatus("prefill_complete");
                                        }
                                        as.setASCertAlias(credentialId);
                                        as.setSBRDocumentDateTime();
                                        as.setAustralianBusinessNumber(abn);

                                    }

                                    // One save for each BusinessResponse part.
                                    this.saveActivityStatement(asXBRL);
                                }
                            }
                        } finally {
                            // The response is closed even when parsing or saving throws.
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
