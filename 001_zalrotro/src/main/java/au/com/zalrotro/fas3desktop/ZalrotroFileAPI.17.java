package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.HomeOffice;
import au.com.zalrotro.trn.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Local-file implementation of the ledger API, where business data is kept in an encrypted file
 * opened as zalrotroFile. Reconciliation and template operations are not supported here and always
 * throw, so callers must be ready for an exception instead of an empty result.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI  {

    protected final ZalrotroFile zalrotroFile;
    /**
     * Cached home office list, filled on first load and then updated in place by saves and
     * deletes. Guarded by homeOfficeLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLHomeOffice = null;

    @Override
    public ZalrotroTrnXBRL getAccountReconciliationXBRL(String accountIdentifier, java.time.LocalDate startDate, java.time.LocalDate endDate) throws Exception {
        // Every reconciliation query in this class throws rather than returning an empty result,
        // so an empty list is never a sign that nothing matched.
        throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getProvisionReconciliationXBRL(String provisionIdentifier, java.time.LocalDate startDate, java.time.LocalDate endDate) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> provisionIdentifiers, java.time.LocalDate startDate, java.time.LocalDate endDate) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountIdentifier, String filterText, java.time.LocalDate fromDate, java.time.LocalDate toDate, 
        String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionIdentifier, String filterText, java.time.LocalDate fromDate, java.time.LocalDate toDate, 
        String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionIdentifiers, String filterText, java.time.LocalDate fromDate, java.time.LocalDate toDate, 
        String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL uploadTemplateDocument(File file, String transactionType) throws Exception {
       throw new Exception("Error, template document upload not implemented for locally stored business files");
    }

    /**
     * Saves the stream, encrypted, to the file stored at dataSource location
     * @param dataSource
     * @param is
     * @throws Exception
     */
    public void saveFileEncryptStream(String dataSource, InputStream is) throws Exception {
        if (zalrotroFASKey == null)
            throw new Exception("Error, ledger-app key not set cannot encrypt saved data. Set key first.");
        if (zalrotroFile == null)
            throw new Exception("File not yet opened.");
        // The file key is fetched only once per opened file. The user's public key selects this
        // user's entry, which holds the file key encrypted for them, and the ledger-app key then
        // decrypts it. Later saves reuse the key already set on zalrotroFile.
        if (!zalrotroFile.hasKey()) {
            PublicKey pk = zalrotroFASKey.getPublicKey();
            String base64EncKey = zalrotroFile.getBase64EncryptedKey(pk);
            // Null means the file holds no key entry for this user's public key, so nothing can be
            // encrypted for them.
            if (base64EncKey == null)
                throw new Exception("Error, you do not have access to this file");
            byte[] encKey = Base64.getDecoder().decode(base64EncKey);
            byte[] key = zalrotroFASKey.decryptBytes(encKey);
            zalrotroFile.setKey(key);
        }
        zalrotroFile.saveAndEncryptStream(dataSource,is, null);
    }

    /**
     * Makes a directory at dataSource in the opened file
     * @param dataSource
     */
    public void makeFileDirectory(String dataSource) throws Exception {
        if (zalrotroFASKey == null)
            throw new Exception("Error, ledger-app key not set cannot make directory. Set key first.");
        if (zalrotroFile == null)
            throw new Exception("File not yet opened.");
        zalrotroFile.makeDirectory(dataSource);
    }


    /**
     * Saves a file attached to a message into the message_files directory.
     * Must use the return value when saving a transaction with the file
     * @param file
     * @return the stored file name, to be saved with the message or transaction that used the file.
     * @throws Exception
     */
    @Override
    public String saveBusinessMessageFile(File file) throws Exception {
        // The random UUID prefix keeps two attachments with the same original name from
        // overwriting each other in message_files. For example, "a1b2..._invoice.pdf".
        final UUID uuid = UUID.randomUUID();
        final String auuid = uuid.toString();
        final InputStream is = new FileInputStream(file);
        try {
            if (is == null)
                throw new Exception("Error, unable to open attached file");
            // The directory is made before every save, because the encrypted write goes into a
            // path under it.
            this.makeFileDirectory("message_files");

            String filename = auuid + "_" + file.getName();
            saveFileEncryptStream("message_files/" + filename,is);
            // The name returned is the UUID-prefixed one, not file.getName(). It is the only way
            // to find the stored copy again.
            return filename;
        } finally {
            // The stream is closed even when the directory or encrypted save fails.
            is.close();
        }
    }

    @Override
    public void uploadTemplateSalesInvoice(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateSalesCredit(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateSalesQuote(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateCashReceived(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplatePurchaseInvoice(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplatePurchaseOrder(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplatePurchaseCredit(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateCashPayment(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateGeneralJournal(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateSalesInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateSalesCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateCashReceived() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplatePurchaseInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplatePurchaseCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateCashPayment() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateGeneralJournal() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateSalesInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateSalesQuote() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }


    @Override
    public void deleteTemplateSalesCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateCashReceived() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplatePurchaseInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplatePurchaseOrder() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplatePurchaseCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateCashPayment() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateGeneralJournal() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    /**
     * Guards zalrotroTrnXBRLHomeOffice and every read-modify-save of homeOffice.xml. It must stay
     * reentrant, because saveHomeOffice and deleteSelectedHomeOffices call
     * loadZalrotroTrnXBRLHomeOffice while already holding the write lock.
     */
    private ReadWriteLock homeOfficeLock = new ReentrantReadWriteLock();

    @Override
    public InputStream downloadDefaultTemplateSalesInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateSalesCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateCashReceived() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplatePurchaseCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateCashPayment() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateSalesQuote() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplatePurchaseOrder() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    /**
     * Returns the shared cached list, not a copy, so changes made to it are seen by every later
     * caller.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLHomeOffice() throws Exception {
        try {
            // A write lock, not a read lock, because the first call fills the cache.
            homeOfficeLock.writeLock().lock();
            // cached after the first load
            if (zalrotroTrnXBRLHomeOffice != null)
                return zalrotroTrnXBRLHomeOffice;
            Document cdoc = getDocumentDecrypt("homeOffice.xml");
            zalrotroTrnXBRLHomeOffice = new ZalrotroTrnXBRL();
            // A missing homeOffice.xml is not an error. It starts an empty list, which is written
            // out on the first save.
            if (cdoc == null) {
                // does not exist
                zalrotroTrnXBRLHomeOffice.initHomeOfficeList();
            } else {
                zalrotroTrnXBRLHomeOffice.loadDocumentElement(cdoc,cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLHomeOffice;
        } finally {
            homeOfficeLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            homeOfficeLock.writeLock().lock();
            // The lock is taken before the null check, so the unlock in finally always has a
            // matching lock.
            if (zalrotroTrnXBRL == null)
                throw new Exception("Error, nothing to save");
            
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
            if (gx == null)
                throw new Exception("Error, cannot load home office list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null)
                throw new Exception("Error, cannot load home office list, cannot save");
            
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null)
                throw new Exception("Error, cannot save home office no homeOffice found");
            ArrayList<Transaction> acts = b.getTransactionArrayList();

            // generate new homeOfficeIdentifiers as necessary.
            for (Transaction t: acts) {
                HomeOffice a = t.getHomeOffice();
                if (a == null)
                    throw new Exception("Error, cannot save home office, transaction with no home office");
                String ai = a.getHomeOfficeIdentifier();
                if ((ai == null) || (ai.isEmpty())) {
                    a.assignUUIDToHomeOfficeIdentifier();
                }
            }

            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            for (Transaction t: acts) {
                String ai = t.getHomeOfficeIdentifier();
                // Matched by identifier. An existing entry is overwritten, and an unknown
                // identifier adds a new blank transaction to the cached list.
                Transaction gxt = gxb.getHomeOfficeTransaction(ai);
                if (gxt == null)
                    gxt = gxb.addBlankTransaction();
                // The incoming transaction is written to a fresh document and read back into gxt,
                // so the cached list never holds the caller's object.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // The whole list is rewritten, not only the changed entries. The cache was already
            // changed above, before this save.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("homeOffice.xml", savedoc);

            // build results
            Document resultdocument = docBuilder.newDocument();
            
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger-app.example/", "gx:zalrotro");
            // The prefix is declared through the XMLNS namespace, so the gx: prefix is bound when
            // the document is serialized or parsed again.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger-app.example/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.ledger-app.example/", "gx:business");
            xbrlEl.appendChild(businessEl);

            for(Transaction t: resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            homeOfficeLock.writeLock().unlock();
        }
    }

    /**
     * Deletes the homeOffices specified from the file
     * @param selectedHomeOfficeTransactions
     * @throws Exception
     */
    @Override
    public void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeTransactions) throws Exception {
        try {
            homeOfficeLock.writeLock().lock();
            // A null or empty set is a no-op and does not touch the file.
            if ((selectedHomeOfficeTransactions == null) || (selectedHomeOfficeTransactions.size() == 0)) 
                return;

            ArrayList<String> ais = new ArrayList<String>();

            // first make sure that none of the homeOffices to be deleted are used.
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // Every identifier is checked for use before any is deleted. If one is in use, nothing
            // is deleted. Null entries are skipped.
            for(String ai: selectedHomeOfficeTransactions) {
                if (ai != null) {
                    ais.add(ai);
                    if (trns.usesHomeOfficeIdentifier(ai)) {
                        // cannot delete, the home office is used
                        throw new Exception("Error, cannot delete homeOffice because it is used in a transaction");
                    }
                }
            }

            // then get the current homeOffice list
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLHomeOffice();
            if (accs == null)
                throw new Exception("Error, cannot delete homeOffices, unable to load the homeOffice list");

            for(String ai: ais) {
                accs.deleteHomeOffice(ai);
            }

            Document cdoc = accs.buildDocument();
            // The cached list was changed in place above, so the rewritten file and the cache
            // match.
            saveAndEncryptDoc("homeOffice.xml", cdoc);
         } finally {
            homeOfficeLock.writeLock().unlock();
        }
    }

    /**
     * Builds a new document from the cached list. Callers get a serialized copy, and changes to it
     * do not reach the cache. Returns null when the list or its business is missing.
     */
    public Document getZalrotroTrnXBRLHomeOfficeDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
        if (gx == null)
            return null;
        Business b = gx.getBusiness();
        if (b == null)
            return null;
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if (ts == null)
            return null;
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.ledger-app.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger-app.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger-app.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for (Transaction t: ts) {
            t.appendToElement(document,businessEl);
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception {
        // Parsing the document again gives the caller its own object, separate from the cached
        // list.
        Document doc = getZalrotroTrnXBRLHomeOfficeDocument();
        if (doc == null)
            return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        return gx;
    }

    /**
     * Null or empty identifiers and unknown home offices all return null, not an exception.
     */
    public Document getHomeOfficeDocument(String homeOfficeIdentifier) throws Exception {
        if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty()))
            return null;
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
        if (gx == null)
            return null;
        Business b = gx.getBusiness();
        if (b == null) 
            return null;
        Transaction t = b.getHomeOfficeTransaction(homeOfficeIdentifier);
        if (t == null)
            return null;
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.ledger-app.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger-app.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger-app.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        t.appendToElement(document,businessEl);
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getHomeOffice(String homeOfficeIdentifier) throws Exception {
        if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty()))
            return null;
        Document doc = getHomeOfficeDocument(homeOfficeIdentifier);
        if (doc == null)
            return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        return gx;
    }

    @Override
    public Transaction getHomeOfficeTransaction(String homeOfficeIdentifier) throws Exception {
        if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty()))
            return null;
        ZalrotroTrnXBRL gx = getHomeOffice(homeOfficeIdentifier);
        if (gx == null)
            return null;
        Business b = gx.getBusiness();
        if (b == null)
            return null;
        // The document built in getHomeOfficeDocument holds exactly one transaction, so index 0 is
        // the requested home office.
        return b.getTransaction(0);
    }

}
