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
 * File-backed API that keeps each data set (TPAR, counterparty TPAR, import data, tax return) in
 * its own encrypted XML file and caches the parsed copy in memory after the first load.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    /**
     * Cached TPAR list, null until loadZalrotroTrnXBRLTPAR first runs; after that every caller gets
     * this same instance.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyTPAR = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxReturn = null;

    /**
     * One lock per data set. Every method here takes the write lock, even for reads, so a
     * load-then-modify-then-save sequence is never interleaved with another writer.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
    /**
     * This lock guards both the counterparty TPAR cache and the TPAR cache, so work on either list
     * is serialised against the other.
     */
    private ReadWriteLock counterpartyTPARLock = new ReentrantReadWriteLock();
    private ReadWriteLock importDataLock = new ReentrantReadWriteLock();
    private ReadWriteLock taxReturnLock = new ReentrantReadWriteLock();

    /**
     * Load up the counterparty TPAR list
     * @throws Exception
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        // Lazy loader. The check and the creation of the cached object happen under the write
        // lock, so two first callers cannot both read the file and build separate caches.
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLCounterpartyTPAR != null) return zalrotroTrnXBRLCounterpartyTPAR;

            Document cdoc;

            // A null document means there is no saved file yet. The list then starts empty through
            // initCounterpartyTPARList instead of failing.
            cdoc = this.getDocumentDecrypt("counterpartyTPAR.xml");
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

    @Override
    public ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL)  throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

            // The write lock is already held here. The loader locks it again, which works because
            // ReentrantReadWriteLock lets the owning thread re-acquire it.
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
            if (gx == null) throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");


            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterpartyTPAR no superContribution found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // for every counterpartyTPAR in the list to save, ensure its assigned a UUID for counterpartyTPAR identifier, if its blank
            for (Transaction t : acts) {
                CounterpartyTPAR a = t.getCounterpartyTPAR();
                if (a == null) throw new Exception("Error, cannot save counterpartyTPAR, transaction with no counterpartyTPAR");

                String ai = a.getCounterpartyTPARNumber();
                if (ai == null || ai.isEmpty()) a.assignUUIDToCounterpartyTPARNumber();
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // for every counterpartyTPAR in the list to save, replace the same counterpartyTPAR in the original
            for (Transaction t : acts) {
                // Merge rule: an entry with the same counterparty TPAR number is overwritten in
                // place, otherwise a new blank entry is appended and filled.
                String ai = t.getCounterpartyTPARNumber();

                Transaction gxt = gxb.getCounterpartyTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // The incoming transaction is written into its own document and loaded into the
                // stored entry, so the stored entry takes on its contents.
                Document acdoc = this.docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // The whole list is written back to disk, not only the entries passed in.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            Document resultdocument = this.docBuilder.newDocument();
            // Result wrapper: a gx:zalrotro root with one gx:business child. xmlns:gx is set
            // explicitly so the serialised document carries the prefix binding.
            Element xbrlEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.vendor.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:business");
            xbrlEl.appendChild(businessEl);

            // The result holds only the entries touched by this save, taken from the stored list,
            // so the caller sees any numbers assigned above.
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

    @Override
    public void deleteSelectedCounterpartyTPARs(String tparIdentifier, Set<String> selectedCounterpartyTPARIdentitifers) throws Exception  {

        try {
            // Lock order is transactions first, then counterparty TPAR. deleteSelectedTPARs uses
            // the same order, which keeps the two methods from deadlocking each other.
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();

            if (selectedCounterpartyTPARIdentitifers == null || selectedCounterpartyTPARIdentitifers.isEmpty()) throw new Exception("No counterparty TPARs selected, cannot delete counterparty TPARs");

            String sci = null;
            HashSet<String> cscs = new HashSet<String>();
            // Every selected counterparty entry must belong to the same TPAR number. The first
            // entry sets it, and any later mismatch aborts before anything is deleted.
            for (String csci : selectedCounterpartyTPARIdentitifers) {
                cscs.add(csci);
                Transaction t = this.getCounterpartyTPARTransaction(tparIdentifier, csci);
                if (sci == null) {
                    sci = t.getTPARNumber();
                } else {
                    if (!sci.equals(t.getTPARNumber())) throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
                }
            }
            if (sci == null || sci.isEmpty()) throw new Exception("Error, no super contribution set");
            if (cscs.size() <= 0) throw new Exception("Error, no counterparty super contribution specified to delete");

            // Counterparty references are removed from the transactions in memory first, but
            // transactions.xml is written only at the end.
            ZalrotroTrnXBRL trns = this.loadZalrotroTrnXBRLTransaction();
            if (trns != null) {
                Business b = trns.getBusiness();
                if (b != null) {
                    b.deleteCounterpartyTPAR(cscs);
                }
            }

            // now delete also from counterparty TPAR list
            ZalrotroTrnXBRL csupTrn = this.loadZalrotroTrnXBRLCounterpartyTPAR();
            if (csupTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business cb = csupTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }
            cb.deleteCounterpartyTPARTransaction(cscs);
            // counterpartyTPAR.xml is written before transactions.xml.
            Document csupsavedoc = csupTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", csupsavedoc);

            // if successful document save up the transactions list
            Document savedoc = trns.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }

    }

    @Override
    public ZalrotroTrnXBRL getCounterpartyTPARTransactionList(String tparNumber) throws Exception {
        // Only the load itself is locked; the filtering below runs without holding
        // counterpartyTPARLock.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();

        ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
        if (gx != null) {
            for (Transaction t : gx.getTransactionArrayList()) {
                if (t.getTPARNumber() != null && t.getTPARNumber().equals(tparNumber)) {
                    resulttrns.add(t);
                }
            }
        }

        Document resultdocument = this.docBuilder.newDocument();
        Element xbrlEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.vendor.example/");
        resultdocument.appendChild(xbrlEl);
        Element businessEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : resulttrns) {
            t.appendToElement(resultdocument, businessEl);
        }

        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

        return result;
    }

    /**
     * Load up the TPAR list
     * @throws Exception
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTPAR() throws Exception {
        try {
            // Takes counterpartyTPARLock, not a lock of its own, so TPAR and counterparty TPAR
            // loads and saves share one lock.
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLTPAR != null) return zalrotroTrnXBRLTPAR;

            Document cdoc;

            // A missing tpar.xml starts an empty list through initTPARList.
            cdoc = this.getDocumentDecrypt("tpar.xml");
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

    @Override
    public ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTPAR();
            if (gx == null) throw new Exception("Error, cannot load counterparty TPAR list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty TPAR list, cannot save");


            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty TPAR no TPAR found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // for every TPAR in the list to save, ensure its assigned a UUID for TPAR identifier, if its blank
            for (Transaction t : acts) {
                TPAR a = t.getTPAR();
                if (a == null) throw new Exception("Error, cannot save counterparty TPAR, transaction with no counterparty TPAR");

                String ai = a.getTPARNumber();
                if (ai == null || ai.isEmpty()) a.assignUUIDToTPARNumber();
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // for every TPAR in the list to save, replace the same TPAR in the original
            for (Transaction t : acts) {
                String ai = t.getTPARNumber();

                // Existing TPARs with the same number are overwritten in place; unknown ones are
                // appended as new entries.
                Transaction gxt = gxb.getTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = this.docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("tpar.xml", savedoc);

            Document resultdocument = this.docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.vendor.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:business");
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

    @Override
    public void deleteSelectedTPARs(Set<String> selectedTPARIdentitifers) throws Exception {

        try {
            // Same lock order as deleteSelectedCounterpartyTPARs: transactions, then counterparty
            // TPAR.
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();


            // An empty selection is an error here, while deleteSelectedImportData treats it as a
            // silent no-op.
            if (selectedTPARIdentitifers == null || selectedTPARIdentitifers.size() == 0) throw new Exception("Error, no TPAR specified to delete");

            ZalrotroTrnXBRL tparTrn = loadZalrotroTrnXBRLTPAR();
            if (tparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business cb = tparTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list business");
            }

            ZalrotroTrnXBRL counterpartyTparTrn = this.getZalrotroTrnXBRLCounterpartyTPAR();
            if (counterpartyTparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business ccb = counterpartyTparTrn.getBusiness();
            if (ccb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list - business");
            }

            // First a check of counterparties to the TPARs
            HashSet<String> ctpars = new HashSet<String>();
            ArrayList<Transaction> ctparstrns = ccb.getTransactionArrayList();
            if (ctparstrns != null) {
                for (Transaction t : ctparstrns) {
                    for (int i = 0;i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String tn = tl.getTPARNumber();
                        if (tn != null && selectedTPARIdentitifers.contains(tn)) {
                            String ctn = tl.getCounterpartyTPARNumber();
                            if (ctn != null && !ctn.isEmpty()) {
                                ctpars.add(ctn);
                            }
                        }
                    }
                }
            }
            // transactions.xml is rewritten only when at least one dependent counterparty was
            // found.
            if (!ctpars.isEmpty()) {
                ZalrotroTrnXBRL trns = this.loadZalrotroTrnXBRLTransaction();
                if (trns != null) {
                    Business b = trns.getBusiness();
                    if (b != null) {
                        b.deleteCounterpartyTPAR(ctpars);
                    }
                }
                Document savedoc = trns.buildDocument();
                saveAndEncryptDoc("transactions.xml", savedoc);
            }

            // Files are written in dependency order: transactions, then counterparty TPARs, then
            // the TPAR list itself.
            ccb.deleteTPARTransactions(selectedTPARIdentitifers);
            Document savedoc = counterpartyTparTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            cb.deleteTPARTransactions(selectedTPARIdentitifers);
            Document tparsavedoc = tparTrn.buildDocument();
            saveAndEncryptDoc("tpar.xml", tparsavedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }

    }

    /**
     * Load up the import data list
     * @throws Exception
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLImportData() throws Exception {
        try {
            // Same lazy-load pattern as the other lists. A missing importData.xml starts an empty
            // list through initImportDataList.
            importDataLock.writeLock().lock();
            if (zalrotroTrnXBRLImportData != null) return zalrotroTrnXBRLImportData;

            Document cdoc;

            cdoc = this.getDocumentDecrypt("importData.xml");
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

    @Override
    public ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL zalrotroTrnXBRL)  throws Exception {
        try {
            importDataLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLImportData();
            if (gx == null) throw new Exception("Error, cannot load import data, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load import data, cannot save");


            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save import data no import data found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // for every import data transaction in the list to save, ensure its assigned a UUID for transaction number, if its blank
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();
                if (tn == null || tn.isEmpty()) t.assignUUIDToTransactionNumber();
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // for every import data transaction in the list to save, replace the same transaction in the original
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();

                // Matching is by transaction number: a known number overwrites the stored entry,
                // and an unknown one appends a new entry.
                Transaction gxt = gxb.getTransactionByTransactionNumber(tn);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = this.docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("importData.xml", savedoc);

            Document resultdocument = this.docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.vendor.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.vendor.example/", "gx:business");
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

    @Override
    public void deleteSelectedImportData(Set<String> selectedImportDataIdentifiers) throws Exception {
        try {
            importDataLock.writeLock().lock();
            // A null or empty selection returns without loading or writing anything.
            if (selectedImportDataIdentifiers == null || selectedImportDataIdentifiers.size() == 0) return;

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLImportData();
            if (accs == null) {
                throw new Exception("Error, cannot delete import data, unable to load the import data list");
            }

            // Each identifier is deleted one at a time, and the file is written once afterwards.
            for (String ai : selectedImportDataIdentifiers) {
                accs.deleteImportData(ai);
            }


            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("importData.xml", cdoc);
        } finally {
            importDataLock.writeLock().unlock();
        }
    }

    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTaxReturn() throws Exception {
        try {
            // A missing taxReturn.xml starts from an empty business through initBusiness, not from
            // a typed list initialiser.
            taxReturnLock.writeLock().lock();
            if (zalrotroTrnXBRLTaxReturn != null) return zalrotroTrnXBRLTaxReturn;

            Document cdoc;

            cdoc = this.getDocumentDecrypt("taxReturn.xml");
            zalrotroTrnXBRLTaxReturn = new ZalrotroTrnXBRL();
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

    @Override
    public Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
        if (gx == null) return null;

        Business b = gx.getBusiness();
        if (b == null) return null;

        ArrayList<TaxReturn> ts = b.getTaxReturnArrayList();
        if (ts == null) return null;

        Document document = this.docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.vendor.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.vendor.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.vendor.example/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (TaxReturn t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception {
        // Parses the document above into a new ZalrotroTrnXBRL, so changes to the result do not go
        // through the cached tax-return object.
        Document doc = this.getZalrotroTrnXBRLTaxReturnDocument();
        if (doc == null) return null;

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

}
