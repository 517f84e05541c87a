package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TPAR;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps transactions, TPARs, counterparty TPARs, import data and tax returns in encrypted XML
 * files, one file per kind. Each kind is read once and kept in a field. Later saves change that
 * cached object and rewrite the whole file from it.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    /**
     * Cached counterparty TPAR list, null until the first load. Guarded by counterpartyTPARLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyTPAR = null;
    /**
     * Methods that need both transactionsLock and counterpartyTPARLock take them in that order and
     * release them in reverse. Keep that order in any new method, so two threads can never each
     * hold one lock and wait for the other.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
    private ReadWriteLock counterpartyTPARLock = new ReentrantReadWriteLock();
    private ReadWriteLock importDataLock = new ReentrantReadWriteLock();
    private ReadWriteLock taxReturnLock = new ReentrantReadWriteLock();

    /**
     * Loads the list once under the write lock, so two first callers cannot both read the file and
     * build separate objects. When no document comes back, an empty counterparty TPAR list is
     * started instead. It reaches disk only on a save.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLCounterpartyTPAR != null) return zalrotroTrnXBRLCounterpartyTPAR;
            Document cdoc = getDocumentDecrypt("counterpartyTPAR.xml");
            zalrotroTrnXBRLCounterpartyTPAR = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLCounterpartyTPAR.initCounterpartyTPARList();
            } else {
                zalrotroTrnXBRLCounterpartyTPAR.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLCounterpartyTPAR;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Merges the given counterparty TPARs into the stored list by number and rewrites
     * counterpartyTPAR.xml. Returns the stored versions of just those entries, in input order. An
     * empty input still rewrites the file and returns an empty business.
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            // This load takes the same write lock again. That works only because
            // ReentrantReadWriteLock lets the thread that holds it re-enter.
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
            if (gx == null) {
                throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save counterpartyTPAR no superContribution found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            /*
             * Give every counterparty TPAR without a number a new one
             */
            for (Transaction t : acts) {
                // This pass runs before the stored list is touched, so a transaction without a
                // counterparty TPAR aborts the save with the stored list unchanged. Numbers
                // already given to earlier entries stay on the caller's objects.
                CounterpartyTPAR a = t.getCounterpartyTPAR();
                if (a == null) {
                    throw new Exception("Error, cannot save counterpartyTPAR, transaction with no counterpartyTPAR");
                }
                String ai = a.getCounterpartyTPARNumber();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartyTPARNumber();
                }
            }

            // now update each one with the specified values createing new ones as necessary
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            // The lookup here matches on the numbers, so every number must have been set by the
            // pass above. An unmatched number gets a blank transaction added to the stored list.
            for (Transaction t : acts) {
                String ai = t.getCounterpartyTPARNumber();
                Transaction gxt = gxb.getCounterpartyTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // The incoming transaction is written to a fresh DOM and read back into the stored
                // one, so the stored entry is filled from XML rather than holding the caller's
                // object.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // The file is written only after every entry is merged.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            // generate the result for all of the counterparty TPARs saved
            Document resultdocument = docBuilder.newDocument();
            // The result uses the same gx:zalrotro / gx:business structure the loader reads. The
            // xmlns:gx attribute is set explicitly so the prefix declaration is present in the
            // DOM.
            Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            // The returned object is rebuilt from this document rather than being the cached list.
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Deletes counterparty TPARs by identifier from both the transactions file and the
     * counterparty TPAR list. All selected entries must belong to one TPAR.
     */
    @Override
    public void deleteSelectedCounterpartyTPARs(String tparIdentifier, Set<String> selectedCounterpartyTPARIdentitifers) throws Exception {
        try {
            // Both locks are held because two files change together.
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();

            /*
             * Nothing selected is an error
             */
            if ( (selectedCounterpartyTPARIdentitifers == null) || (selectedCounterpartyTPARIdentitifers.isEmpty()) ) {
                throw new Exception("No counterparty TPARs selected, cannot delete counterparty TPARs");
            }

            String sci = null;
            /*
             * Determine the TPAR the selected counterparty TPARs belong to
             *
             * All of the selected counterparty TPARs must belong to the same TPAR
             */
            HashSet<String> cscs = new HashSet<>();
            // The first entry's TPAR number sets the one the rest must match. For example, entries
            // with TPAR numbers A, A, B fail on the third, and nothing has been deleted yet.
            for (String csci : selectedCounterpartyTPARIdentitifers) {
                cscs.add(csci);
                Transaction t = getCounterpartyTPARTransaction(tparIdentifier, csci);
                if (sci == null) {
                    sci = t.getTPARNumber();
                } else {
                    if (!sci.equals(t.getTPARNumber())) {
                        throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
                    }
                }
            }
            // If the first entry has no TPAR number the others must match it, so this rejects a
            // selection that belongs to no TPAR.
            if ( (sci == null) || (sci.isEmpty()) ) {
                throw new Exception("Error, no super contribution set");
            }
            if ( (cscs.size() <= 0) ) {
                throw new Exception("Error, no counterparty super contribution specified to delete");
            }

            /*
             * Remove the selected counterparty TPARs from the main transaction list
             */
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // The transactions change only in memory here. Their file is written after the
            // counterparty list is saved.
            if (trns != null) {
                Business b = trns.getBusiness();
                if (b != null) {
                    b.deleteCounterpartyTPAR(cscs);
                }
            }

            ZalrotroTrnXBRL csupTrn = loadZalrotroTrnXBRLCounterpartyTPAR();
            if (csupTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business cb = csupTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }

            /*
             * Remove the selected counterparty TPARs from the counterparty TPAR list
             */
            cb.deleteCounterpartyTPARTransaction(cscs);

            /*
             * Now save the counterparty TPARs
             */
            Document csupsavedoc = csupTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", csupsavedoc);

            /*
             * Then save the main transactions again, with the counterparty TPARs removed
             */
            Document savedoc = trns.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Returns the counterparty TPARs whose TPAR number equals tparNumber, as a new object. A null
     * tparNumber matches none, and no match gives an empty business rather than null.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartyTPARTransactionList(String tparNumber) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        ArrayList<Transaction> resulttrns = new ArrayList<>();
        if (gx != null) {
            for (Transaction t : gx.getTransactionArrayList()) {
                if ( (t.getTPARNumber() != null) && (t.getTPARNumber().equals(tparNumber)) ) {
                    resulttrns.add(t);
                }
            }
        }

        // generate the result for all of the counterparty TPARs found
        Document resultdocument = docBuilder.newDocument();
        Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
        resultdocument.appendChild(xbrlEl);
        Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for (Transaction t : resulttrns) {
            t.appendToElement(resultdocument, businessEl);
        }

        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
        return result;
    }

    /**
     * Cached TPAR list, loaded and saved under counterpartyTPARLock, the same lock as the
     * counterparty TPAR list. Work on TPARs and work on counterparty TPARs never run at the same
     * time.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;

    /**
     * Loads tpar.xml once. With no document, an empty TPAR list is started.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTPAR() throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLTPAR != null) return zalrotroTrnXBRLTPAR;
            Document cdoc = getDocumentDecrypt("tpar.xml");
            zalrotroTrnXBRLTPAR = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLTPAR.initTPARList();
            } else {
                zalrotroTrnXBRLTPAR.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLTPAR;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Same merge as saveCounterpartyTPAR, keyed on the TPAR number and writing tpar.xml.
     */
    @Override
    public ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTPAR();
            if (gx == null) {
                throw new Exception("Error, cannot load counterparty TPAR list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load counterparty TPAR list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save counterparty TPAR no TPAR found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            /*
             * Give every TPAR without a number a new one
             */
            for (Transaction t : acts) {
                // A missing TPAR aborts the save before the stored list changes.
                TPAR a = t.getTPAR();
                if (a == null) {
                    throw new Exception("Error, cannot save counterparty TPAR, transaction with no counterparty TPAR");
                }
                String ai = a.getTPARNumber();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToTPARNumber();
                }
            }

            // now update each one with the specified values createing new ones as necessary
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getTPARNumber();
                Transaction gxt = gxb.getTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("tpar.xml", savedoc);

            // generate the result for all of the TPARs saved
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Deletes TPARs and what depends on them: the transactions that use their counterparty TPARs,
     * then the counterparty TPARs, then the TPARs. The dependent files are written before
     * tpar.xml.
     */
    @Override
    public void deleteSelectedTPARs(Set<String> selectedTPARIdentitifers) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();

            /*
             * Nothing selected is an error
             */
            if (selectedTPARIdentitifers == null || selectedTPARIdentitifers.size() == 0) {
                throw new Exception("Error, no TPAR specified to delete");
            }

            ZalrotroTrnXBRL tparTrn = loadZalrotroTrnXBRLTPAR();
            if (tparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business cb = tparTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list business");
            }

            ZalrotroTrnXBRL counterpartyTparTrn = getZalrotroTrnXBRLCounterpartyTPAR();
            if (counterpartyTparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business ccb = counterpartyTparTrn.getBusiness();
            if (ccb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list - business");
            }

            // collect the counterparty TPAR numbers referenced by lines of the selected TPARs
            HashSet<String> ctpars = new HashSet<>();
            // Counterparty TPAR numbers are gathered only from lines whose TPAR number is
            // selected. Lines with no counterparty number add nothing.
            ArrayList<Transaction> ctparstrns = ccb.getTransactionArrayList();
            if (ctparstrns != null) {
                for (Transaction t : ctparstrns) {
                    for (int i = 0; i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String tn = tl.getTPARNumber();
                        if (tn != null) {
                            if (selectedTPARIdentitifers.contains(tn)) {
                                String ctn = tl.getCounterpartyTPARNumber();
                                if ((ctn != null) && (!ctn.isEmpty())) {
                                    ctpars.add(ctn);
                                }
                            }
                        }
                    }
                }
            }

            // transactions.xml is read and rewritten only when at least one counterparty TPAR was
            // found.
            if (!ctpars.isEmpty()) {
                ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
                if (trns != null) {
                    Business b = trns.getBusiness();
                    if (b != null) {
                        b.deleteCounterpartyTPAR(ctpars);
                    }
                }
                Document savedoc = trns.buildDocument();
                saveAndEncryptDoc("transactions.xml", savedoc);
            }

            /*
             * Remove the counterparty TPARs of the selected TPARs from the counterparty TPAR list
             */
            ccb.deleteTPARTransactions(selectedTPARIdentitifers);

            /*
             * Now save the counterparty TPARs
             */
            Document savedoc = counterpartyTparTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            /*
             * Remove the selected TPARs from the TPAR list
             */
            cb.deleteTPARTransactions(selectedTPARIdentitifers);

            Document tparsavedoc = tparTrn.buildDocument();
            saveAndEncryptDoc("tpar.xml", tparsavedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Cached import data, guarded by importDataLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLImportData() throws Exception {
        try {
            importDataLock.writeLock().lock();
            if (zalrotroTrnXBRLImportData != null) return zalrotroTrnXBRLImportData;
            Document cdoc = getDocumentDecrypt("importData.xml");
            zalrotroTrnXBRLImportData = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLImportData.initImportDataList();
            } else {
                zalrotroTrnXBRLImportData.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLImportData;
        } finally {
            importDataLock.writeLock().unlock();
        }
    }

    /**
     * Merges by transaction number into importData.xml, as saveCounterpartyTPAR does. Any
     * transaction without a number gets a UUID first, so the lookup can match it.
     */
    @Override
    public ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            importDataLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLImportData();
            if (gx == null) {
                throw new Exception("Error, cannot load import data, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load import data, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save import data no import data found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            /*
             * Give every transaction without a number a new one
             */
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();
                if (tn == null || tn.isEmpty()) {
                    t.assignUUIDToTransactionNumber();
                }
            }

            // now update each one with the specified values createing new ones as necessary
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();
                Transaction gxt = gxb.getTransactionByTransactionNumber(tn);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("importData.xml", savedoc);

            // generate the result for all of the import data saved
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            importDataLock.writeLock().unlock();
        }
    }

    /**
     * Unlike the TPAR deletes, an empty or null selection is not an error here. Each identifier is
     * removed separately and the file is written once at the end.
     */
    @Override
    public void deleteSelectedImportData(Set<String> selectedImportDataIdentifiers) throws Exception {
        try {
            importDataLock.writeLock().lock();

            /*
             * If there is no import data selected then do nothing
             */
            if ( (selectedImportDataIdentifiers == null) || (selectedImportDataIdentifiers.size() == 0) ) {
                return;
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLImportData();
            if (accs == null) {
                throw new Exception("Error, cannot delete import data, unable to load the import data list");
            }
            for (String ai : selectedImportDataIdentifiers) {
                accs.deleteImportData(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("importData.xml", cdoc);
        } finally {
            importDataLock.writeLock().unlock();
        }
    }

    /**
     * Cached tax return data, guarded by taxReturnLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxReturn = null;

    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTaxReturn() throws Exception {
        try {
            taxReturnLock.writeLock().lock();
            if (zalrotroTrnXBRLTaxReturn != null) return zalrotroTrnXBRLTaxReturn;
            Document cdoc = getDocumentDecrypt("taxReturn.xml");
            zalrotroTrnXBRLTaxReturn = new ZalrotroTrnXBRL();
            // With no document a bare business is started, not a list.
            if (cdoc == null) {
                zalrotroTrnXBRLTaxReturn.initBusiness();
            } else {
                zalrotroTrnXBRLTaxReturn.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLTaxReturn;
        } finally {
            taxReturnLock.writeLock().unlock();
        }
    }

    /**
     * Builds a new document holding only the tax returns. Returns null if the data, its business
     * or its tax return list is missing. An empty list gives an empty business.
     */
    @Override
    public Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
        if (gx == null) return null;
        Business b = gx.getBusiness();
        if (b == null) return null;
        ArrayList<TaxReturn> ts = b.getTaxReturnArrayList();
        if (ts == null) return null;

        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.trnstore.example/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (TaxReturn t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    /**
     * Same data as the document above, loaded into a new object. Returns null when that document
     * is null.
     */
    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception {
        Document doc = getZalrotroTrnXBRLTaxReturnDocument();
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }
}
