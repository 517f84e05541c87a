package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Counterparty operations for the local file store. All counterparties live in one encrypted
 * counterparty.xml, which is held in memory after the first load. Each change rewrites the whole
 * file.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {


    // Counterparty
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterparty = null;
    /**
     * Guards the cached counterparty list and every write of counterparty.xml. Only the write lock
     * is ever taken, so these operations run one at a time. The lock is reentrant, so the save and
     * delete methods can call loadZalrotroTrnXBRLCounterparty while already holding it without
     * blocking themselves.
     */
    private ReadWriteLock counterpartyLock = new ReentrantReadWriteLock();

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterparty() throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            // Later calls reuse the cached list, so counterparty.xml is read at most once per
            // instance.
            if (zalrotroTrnXBRLCounterparty != null) return zalrotroTrnXBRLCounterparty;

            Document cdoc = getDocumentDecrypt("counterparty.xml");

            zalrotroTrnXBRLCounterparty = new ZalrotroTrnXBRL();

            // When getDocumentDecrypt returns no document, the list starts empty through
            // initCounterpartyList instead of failing.
            if (cdoc == null)
                zalrotroTrnXBRLCounterparty.initCounterpartyList();
            else
                zalrotroTrnXBRLCounterparty.loadDocumentElement(cdoc,cdoc.getDocumentElement());
            return zalrotroTrnXBRLCounterparty;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Save the counterparty to the business file
     * @param zalrotroTrnXBRL
     * @throws Exception
     */
    protected Document saveCounterpartyXBRLToDocument(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty no counterparty found");
            // This first pass covers every incoming transaction before anything is merged, so a
            // transaction with no counterparty aborts the save with the stored list unchanged. A
            // counterparty without an identifier gets a UUID here, on the caller's object, so the
            // lookup below can match it.
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartyIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            for(Transaction t:acts){
                String ai = t.getCounterpartyIdentifier();
                // An identifier not found in the stored list, whether just assigned or supplied by
                // the caller, gets a new blank entry. So this method both creates and updates.
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if (gxt == null) gxt = gxb.addBlankTransaction();
                // The incoming transaction is copied into the stored one by writing it to a
                // throwaway document and loading that, rather than by putting the caller's object
                // into the list.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElement(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // The whole list is written only after every merge has succeeded. The merges change
            // the cached list in place, so if the write throws, the cache keeps edits that are not
            // on disk.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            // The reply holds only the transactions touched by this call, under gx:zalrotro and
            // gx:business. The xmlns:gx attribute is set explicitly so the prefix is declared when
            // the document is serialized.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction t:resulttrns){
                t.appendToElement(resultdocument, businessEl);
            }
            return resultdocument;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Create or update a counterparty in the business file.  This operation creates a counterparty that is not otherwise used in a transaction.
     * <br>
     * In this example we create a counterparty.
     * <pre><code>
     * ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
     * Transaction t = zalrotroTrnXBRL.getBusiness().addBlankTransaction();
     * Counterparty a = t.addBlankCounterparty();
     * a.setCounterpartyLegalName("Sample Counterparty");
     * a.setCountryCode("AU");
     * api.saveCounterparty(zalrotroTrnXBRL);
     * </code></pre>
     * @param zalrotroTrnXBRL - ZalrotroTrnXBRL instance with the counterparty
     * @return ZalrotroTrnXBRL with the saved counterparty, this includes the generated counterparty identifier
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Reloading from the reply document gives the caller a new object that carries the
        // identifiers assigned during the save.
        Document resultdocument = saveCounterpartyXBRLToDocument(zalrotroTrnXBRL);
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }



    /**
     * Same save for callers that pass XML. The root element must load as a ZalrotroTrnXBRL with a
     * business section.
     */
    public Document saveCounterpartyDocument(Document document) throws Exception {
        ZalrotroTrnXBRL save = new ZalrotroTrnXBRL();
        save.loadDocumentElement(document, document.getDocumentElement());
        return saveCounterpartyXBRLToDocument(save);
    }




    /**
     * Delete the counterpartys from the counterparty list. This only works for counterpartys not used in any transaction.
     * @param selectedCounterpartyTransactions - String identifiers set of counterpartys to delete
     * @throws Exception
     */
    @Override
    public void deleteSelectedCounterparties(Set<String> selectedCounterpartyTransactions) throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            // A null or empty selection does nothing, unlike deleteSelectedCounterpartyTFNDs,
            // which throws.
            if (selectedCounterpartyTransactions == null || selectedCounterpartyTransactions.size() == 0) return;
            ArrayList<String> ais = new ArrayList<String>();

            // Every identifier is checked against the transactions before any is deleted. One
            // counterparty in use stops the whole delete and nothing is removed. Null identifiers
            // are skipped.
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();   // load the transactions
            for(String ai:selectedCounterpartyTransactions){
                if (ai != null) {
                    ais.add(ai);
                    if (trns.usesCounterpartyIdentifier(ai)){
                        Transaction at = getCounterpartyTransaction(ai);
                        String provname = at.getCounterpartyLegalName();
                        throw new Exception("Error, cannot delete counterparty "+provname+ " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs =loadZalrotroTrnXBRLCounterparty();   // load the counterparty list
            if (accs == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            for(String ai:ais){
                accs.deleteCounterparty(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    public Document deleteCounterpartyPayrollDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            // Only the first entry with a matching identifier is changed. An entry without a
            // counterparty that comes before the match aborts the call.
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if (c != null)
                        c.deletePayrollDetails();
                    resulttrn = t;
                    break;
                }
            }
            // An unknown identifier throws before anything is written.
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // The reply holds just the changed transaction, in the same gx:zalrotro and gx:business
            // wrapper as the save reply.
            resulttrn.appendToElement(resultdocument,businessEl);
            return resultdocument;

        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Delete the payroll details for a specified counterparty
     * @param counterpartyIdentifier
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartyPayrollDetailsDocument(counterpartyIdentifier);
        if (resultdocument == null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }


            public Document deleteCounterpartySuperDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            // Same lookup as deleteCounterpartyPayrollDetailsDocument. Only the super details of
            // the first match are removed.
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if (c != null)
                        c.deleteSuperDetails();
                    resulttrn = t;
                    break;
                }
            }
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            resulttrn.appendToElement(resultdocument,businessEl);
            return resultdocument;

        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Delete the superannuation details for a specified counterparty
     * @param counterpartyIdentifier
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartySuperDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartySuperDetailsDocument(counterpartyIdentifier);
        if (resultdocument == null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }


    /**
     * Delete the superannuation fund product details for a specified counterparty
     * @param counterpartyIdentifier
     * @throws Exception
     */
    @Override
    public void deleteCounterpartySuperProductDetails(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty())
                throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            // Same lookup as the other detail deletes. Only the super product details of the first
            // match are removed.
            for (Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if (a == null)
                    throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if (c != null)
                        c.deleteSuperProductDetails();
                    resulttrn = t;
                    break;
                }
            }
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            resulttrn.appendToElement(resultdocument, businessEl);
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }






    /**
     * Save and/or create a counterparty TFN declaration.
     *
     * @param zalrotroTrnXBRL - ZalrotroTrnXBRL instance with the TFN declaration
     * @return ZalrotroTrnXBRL with the saved TFN declaration, this includes system generated IDs.
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty no counterparty found");
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // Unlike saveCounterparty, this never assigns identifiers or creates counterparties.
            // Every incoming counterparty must already carry an identifier and exist in the stored
            // list, or the call throws.
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai == null || ai.isEmpty()) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty identifier not set. Save the counterparty first");
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // Existence is checked per transaction inside this loop. A missing counterparty late
            // in the list throws after earlier TFN declarations were already merged into the
            // cached list, although none of them are written to disk.
            for(Transaction t:acts){
                String ai = t.getCounterpartyIdentifier();
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if (gxt == null) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                }
                Counterparty gxc = gxt.getCounterparty();
                if (gxc == null) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                }
                Counterparty c = t.getCounterparty();
                if (c == null) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty not specified.");
                }
                for(SBRDocumentTFND0004 tfnd: c.getSBRDocumentTFND0004List()) {
                    String tfndIdentifier = tfnd.getTFND0004Identifier();
                    SBRDocumentTFND0004 existingTFND = null;
                    // A declaration with no identifier, or with one not found on the stored
                    // counterparty, is appended as new. A matching identifier overwrites that
                    // declaration's contents.
                    if (tfndIdentifier == null || tfndIdentifier.isEmpty()) {
                        existingTFND = gxc.addNewSBRDocumentTFND0004();
                    } else {
                        existingTFND = gxc.getSBRDocumentTFND0004(tfndIdentifier);
                        if (existingTFND==null) {
                            existingTFND = gxc.addNewSBRDocumentTFND0004();
                        }
                    }
                    if (existingTFND == null) {
                        throw new Exception("Error, unable to save TFN declaration");
                    }
                    Document doc = docBuilder.newDocument();
                    tfnd.appendToElement(doc);
                    existingTFND.loadDocumentElement(doc,doc.getDocumentElement());
                }
                // The reply carries the whole stored transaction, so it lists all of the
                // counterparty's TFN declarations, not only those sent.
                resulttrns.add(gxt);
            }
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction t:resulttrns){
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    /**
     * Delete the TFN declarations for a counterparty.
     * The set of selectedCounterpartyTFNDIdentitifers may include any number
     * of the TFN declaration identifiers.
     * <br>
     * Once a document is lodged with the ATO it cannot be removed. The delete operation
     * is limited to unlodged TFN declarations.
     * @param counterpartyIdentifier - the identifier of the counterparty
     * @param selectedCounterpartyTFNDIdentitifers - a set of SBRDocumentTFND0004 identifiers
     * @throws Exception
     */
    @Override
    public void deleteSelectedCounterpartyTFNDs(String counterpartyIdentifier,Set<String> selectedCounterpartyTFNDIdentitifers) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("No counterparty identifier specified, cannot delete counterparty TFNDs");
            }
            // A null or empty selection throws here, unlike deleteSelectedCounterparties, which
            // returns quietly.
            if (selectedCounterpartyTFNDIdentitifers == null || selectedCounterpartyTFNDIdentitifers.size() == 0) {
                throw new Exception("No counterparty TFNDs selected, cannot delete counterparty TFNDs");
            }
            ZalrotroTrnXBRL accs =loadZalrotroTrnXBRLCounterparty();   // load the counterparty list
            if (accs == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            Business b = accs.getBusiness();
            if (b == null) throw new Exception("Error, cannot delete counterpartys, unable to load the business");
            Transaction t = b.getCounterpartyTransaction(counterpartyIdentifier);
            if (t == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty - transaction");
            Counterparty c = t.getCounterparty();
            if (c == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty");
            // All selected declarations are checked before any deletion. One that is missing or
            // has status "lodge_complete" aborts the call and nothing is removed. A null status
            // counts as unlodged.
            for(String tfndi:selectedCounterpartyTFNDIdentitifers){
                SBRDocumentTFND0004 tfnd = c.getSBRDocumentTFND0004(tfndi);
                if (tfnd == null) {
                    throw new Exception("Error, selected TFN declaration not found");
                }
                String status = tfnd.getSBRDocumentStatus();
                if (status!=null && status.equals("lodge_complete")) {
                    throw new Exception("Error, cannot delete lodged TFN declaration");
                }
            }
            c.deleteSBRDocumentTFND0004(selectedCounterpartyTFNDIdentitifers);
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    @Override
    public void deleteSelectedLeaveEntitlement(String counterpartyIdentifier, Set<String> deleteLeaveIdentifiers) throws Exception {
        // Leave entitlements always fail for the file store. Both leave methods throw on every
        // call.
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }
}
