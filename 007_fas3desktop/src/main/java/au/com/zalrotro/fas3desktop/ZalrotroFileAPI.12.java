package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionPayee;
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
 * File-backed API that keeps each super contribution list as an encrypted XML file and caches it
 * in memory after the first load.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    
    /**
     * Cached lists stay null until the matching load method first runs. After that they are reused
     * for the life of this object, and every save and delete edits them in place.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContribution = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartySuperContribution = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContributionPayee = null;


    /**
     * Taken only by the two delete methods, always before superContributionLock. Keep that order
     * in any new method that needs both locks, or two threads can deadlock.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();

    /**
     * Only the write side is used, so all super contribution work is serialised. The lock is
     * reentrant, which lets save and delete call the load methods while already holding it.
     */
    private ReadWriteLock superContributionLock = new ReentrantReadWriteLock();
    
    

    
    //  Leave Type methods
    @Override
    public Document getZalrotroTrnXBRLLeaveTypeDocument() throws Exception {
        // Leave types and calculation rules are not supported with local files. Every such method
        // throws, so callers must expect an Exception here.
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLLeaveType() throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public Document getLeaveTypeDocument(String leaveTypeIdentifier) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getLeaveType(String leaveTypeIdentifier) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public Transaction getLeaveTypeTransaction(String leaveTypeIdentifier) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public void deleteSelectedLeaveTypes(Set<String> selectedLeaveIdentifiers) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }


    @Override
    public ZalrotroTrnXBRL saveLeaveType(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");        
    }
    
    //  Calculation rules methods
    @Override
    public ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Calculation rules not implemented with locally stored files");        
    }
    
    
    //  Super Contribution Protected Methods
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContribution() throws Exception {
        // Loads superContribution.xml only on the first call. When no document comes back, an
        // empty list is started instead, so callers get a usable object for a new file.
        try {
            superContributionLock.writeLock().lock();

            // Holding the write lock for this check stops two threads from loading and caching
            // separate copies.
            if (zalrotroTrnXBRLSuperContribution != null) {
                return zalrotroTrnXBRLSuperContribution;
            }
            Document cdoc = this.getDocumentDecrypt("superContribution.xml");
            zalrotroTrnXBRLSuperContribution = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLSuperContribution.initSuperContributionList();
            } else {
                zalrotroTrnXBRLSuperContribution.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }

            return zalrotroTrnXBRLSuperContribution;
        } finally {
            superContributionLock.writeLock().unlock();
        }
    }

    //  Super Contribution Public Methods
    
    
    @Override
    public ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Merges the caller's entries into the cached list, matched by identifier. It writes the
        // whole list to disk and returns only the merged entries. An empty input still rewrites
        // the file and returns an empty list.
        try {
            superContributionLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContribution();
            if (gx == null) {
                throw new Exception("Error, cannot load superContribution list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load superContribution list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save superContribution no superContribution found");
            }

            // Blank identifiers get a UUID in a separate pass before any lookup. A new entry then
            // finds no match and is appended as a blank transaction, and both the file and the
            // result carry the new identifier.
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                SuperContribution a = t.getSuperContribution();
                // One transaction without a super contribution aborts the save before anything is
                // merged. Some entries may already have been given UUIDs by then.
                if (a == null) {
                    throw new Exception("Error, cannot save superContribution, transaction with no superContribution");
                }
                String ai = a.getSuperContributionIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToSuperContributionIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getSuperContributionIdentifier();
                Transaction gxt = gxb.getSuperContributionTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // The incoming transaction is written to its own DOM and loaded over the stored
                // one. The cached entry is therefore updated from the caller's XML form.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);

            }

            // The cache is already changed at this point. If writing the file throws, memory keeps
            // the merged entries while the file does not.
            Document savedoc = gx.buildDocument();
            this.saveAndEncryptDoc("superContribution.xml", savedoc);
            // Rebuilt as a gx:zalrotro root holding a gx:business element, then parsed into a new
            // ZalrotroTrnXBRL. The caller receives the stored form, including any assigned
            // identifiers.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:zalrotro");
            // Declares the gx prefix explicitly so the namespace binding is present when the
            // document is serialised.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trn-vendor.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

            return result;
        } finally {
            superContributionLock.writeLock().unlock();            
        }
    }

    /**
     * Deletes super contributions together with their linked counterparty entries, payees and
     * counterparty lines in transactions.xml. Each file is rewritten only when something of that
     * kind was selected.
     */
    @Override
    public void deleteSelectedSuperContributions(Set<String> selectedSuperContributionIdentitifers) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            superContributionLock.writeLock().lock();

            // A null or empty selection returns at once, and the finally block still releases both
            // locks.
            if (selectedSuperContributionIdentitifers == null || selectedSuperContributionIdentitifers.size() == 0) {
                return;
            }
            ZalrotroTrnXBRL scTrn = loadZalrotroTrnXBRLSuperContribution();
            if (scTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list");
            }
            Business cb = scTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list business");
            }
            ZalrotroTrnXBRL scpTrn = loadZalrotroTrnXBRLSuperContributionPayee();
            if (scTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list");
            }
            Business scpb = scpTrn.getBusiness();
            if (scpb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list business");
            }

            ZalrotroTrnXBRL counterpartySCTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
            if (counterpartySCTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business ccb = counterpartySCTrn.getBusiness();
            if (ccb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }
            HashSet<String> scs = new HashSet<>();
            HashSet<String> scpayees = new HashSet<>();
            HashSet<String> cscis = new HashSet<>();
            // Null or empty identifiers are skipped. Every counterparty transaction line is
            // scanned once for each selected identifier.
            for (String sci : selectedSuperContributionIdentitifers) {
                if (sci != null && !sci.isEmpty()) {
                    scs.add(sci);

                    ArrayList<Transaction> cscstrns = ccb.getTransactionArrayList();
                    if (cscstrns != null) {
                        for (Transaction t : cscstrns) {
                            for (int i = 0; i < t.getTransactionLineCount(); i++) {
                                TransactionLine tl = t.getTransactionLine(i);
                                CounterpartySuperContribution csc = tl.getCounterpartySuperContribution();
                                if (csc != null) {
                                    String id = csc.getSuperContributionIdentifier();
                                    // A matching line contributes its counterparty identifier and
                                    // its payee identifier, each only when non-empty.
                                    if (sci.equals(id)) {

                                        String ctn = csc.getCounterpartySuperContributionIdentifier();
                                        if (ctn != null && !ctn.isEmpty()) {
                                            cscis.add(ctn);
                                        }

                                        ctn = csc.getSuperContributionPayeeIdentifier();
                                        if (ctn != null && !ctn.isEmpty()) {
                                            scpayees.add(ctn);
                                        }

                                    }
                                }

                            }
                        }
                    }

                }
            }
            // Files are rewritten in this order: transactions, counterparty list, payees, then the
            // super contribution list. If one write throws, the earlier files stay changed.
            if (!cscis.isEmpty()) {
                ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
                if (trns != null) {
                    Business b = trns.getBusiness();
                    if (b != null) {
                        b.deleteCounterpartySuperContribution(cscis);
                        Document savedoc = trns.buildDocument();
                        saveAndEncryptDoc("transactions.xml", savedoc);
                    }
                }
            }

            if (!scs.isEmpty()) {
                Business b = counterpartySCTrn.getBusiness();
                if (b != null) {
                    b.deleteSuperContributionTransactions(scs);
                    Document savedoc = counterpartySCTrn.buildDocument();
                    saveAndEncryptDoc("counterpartySuperContribution.xml", savedoc);
                }

            }
            if (!scpayees.isEmpty()) {
                scpb.deleteSuperContributionPayeeTransactions(scpayees);
                Document savedoc = scpTrn.buildDocument();
                saveAndEncryptDoc("superContributionPayee.xml", savedoc);
            }
            if (!scs.isEmpty()) {
                cb.deleteSuperContributionTransactions(scs);
                Document savedoc = scTrn.buildDocument();
                saveAndEncryptDoc("superContribution.xml", savedoc);
            }

        } finally {
            superContributionLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    //  Super Contribution Payee Protected Methods

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContributionPayee() throws Exception {
        // Same lazy, cached load as the super contribution list, for superContributionPayee.xml.
        try {
            superContributionLock.writeLock().lock();

            if (zalrotroTrnXBRLSuperContributionPayee != null) {
                return zalrotroTrnXBRLSuperContributionPayee;
            }
            Document cdoc = this.getDocumentDecrypt("superContributionPayee.xml");
            zalrotroTrnXBRLSuperContributionPayee = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLSuperContributionPayee.initSuperContributionPayeeList();
            } else {
                zalrotroTrnXBRLSuperContributionPayee.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }

            return zalrotroTrnXBRLSuperContributionPayee;
        } finally {
            superContributionLock.writeLock().unlock();
        }
    }

    //  Super Contribution Payee Public Methods

    @Override
    public ZalrotroTrnXBRL saveSuperContributionPayee(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Same merge, write and return steps as saveSuperContribution, keyed by the payee
        // identifier.
        try {
            superContributionLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContributionPayee();
            if (gx == null) {
                throw new Exception("Error, cannot load superContributionPayee list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load superContributionPayee list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save superContributionPayee no superContribution found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                SuperContributionPayee a = t.getSuperContributionPayee();
                if (a == null) {
                    throw new Exception("Error, cannot save superContributionPayee, transaction with no superContributionPayee");
                }
                String ai = a.getSuperContributionPayeeIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToSuperContributionPayeeIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getSuperContributionPayeeIdentifier();
                Transaction gxt = gxb.getSuperContributionPayeeTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);

            }

            Document savedoc = gx.buildDocument();
            this.saveAndEncryptDoc("superContributionPayee.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trn-vendor.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

            return result;
        } finally {
            superContributionLock.writeLock().unlock();
        }
    }


    //  Counterparty Super Contribution Protected Methods

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartySuperContribution() throws Exception {
        // Same lazy, cached load as the super contribution list, for
        // counterpartySuperContribution.xml.
        try {
            superContributionLock.writeLock().lock();

            if (zalrotroTrnXBRLCounterpartySuperContribution != null) {
                return zalrotroTrnXBRLCounterpartySuperContribution;
            }
            Document cdoc = this.getDocumentDecrypt("counterpartySuperContribution.xml");
            zalrotroTrnXBRLCounterpartySuperContribution = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLCounterpartySuperContribution.initCounterpartySuperContributionList();
            } else {
                zalrotroTrnXBRLCounterpartySuperContribution.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }

            return zalrotroTrnXBRLCounterpartySuperContribution;
        } finally {
            superContributionLock.writeLock().unlock();
        }
    }

    //  Counterparty Super Contribution Public Methods

    @Override
    public ZalrotroTrnXBRL saveCounterpartySuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Same merge, write and return steps as saveSuperContribution, keyed by the counterparty
        // identifier.
        try {
            superContributionLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
            if (gx == null) {
                throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save counterpartySuperContribution no superContribution found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                CounterpartySuperContribution a = t.getCounterpartySuperContribution();
                if (a == null) {
                    throw new Exception("Error, cannot save counterpartySuperContribution, transaction with no counterpartySuperContribution");
                }
                String ai = a.getCounterpartySuperContributionIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartySuperContributionIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getCounterpartySuperContributionIdentifier();
                Transaction gxt = gxb.getCounterpartySuperContributionTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);

            }

            Document savedoc = gx.buildDocument();
            this.saveAndEncryptDoc("counterpartySuperContribution.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trn-vendor.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

            return result;
        } finally {
            superContributionLock.writeLock().unlock();
        }
    }

    /**
     * All selected counterparty entries must belong to one super contribution, and this is checked
     * before anything is changed. Example: with entries A and B under S1 and C under S2, selecting
     * {A, C} throws, while {A, B} removes both.
     */
    @Override
    public void deleteSelectedCounterpartySuperContributions(String superContributionIdentifier, Set<String> selectedCounterpartySuperContributionIdentitifers) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            superContributionLock.writeLock().lock();

            if (selectedCounterpartySuperContributionIdentitifers == null || selectedCounterpartySuperContributionIdentitifers.size() == 0) {
                return;
            }

            // Taken from the first entry looked up, and every later entry must match it.
            String sci = null;
            HashSet<String> cscs = new HashSet<>();
            for (String csci : selectedCounterpartySuperContributionIdentitifers) {

                cscs.add(csci);
                Transaction t = getCounterpartySuperContributionTransaction(superContributionIdentifier, csci);
                if (sci == null) {
                    sci = t.getSuperContributionIdentifier();
                } else {
                    if (!sci.equals(t.getSuperContributionIdentifier())) {
                        throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
                    }
                }
            }
            if (sci == null || sci.isEmpty()) {
                throw new Exception("Error, no super contribution set");
            }

            if (cscs.size() <= 0) {
                throw new Exception("Error, no counterparty super contribution specified to delete");
            }

            // Matching lines are removed from the in-memory transactions first. That list is only
            // written after the counterparty file has been saved.
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            if (trns != null) {
                Business b = trns.getBusiness();
                if (b != null) {
                    b.deleteCounterpartySuperContribution(cscs);
                }
            }

            ZalrotroTrnXBRL csupTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
            if (csupTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business cb = csupTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }
            cb.deleteCounterpartySuperContributionTransaction(cscs);
            Document csupsavedoc = csupTrn.buildDocument();
            saveAndEncryptDoc("counterpartySuperContribution.xml", csupsavedoc);
            Document savedoc = trns.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);

        } finally {
            superContributionLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Returns, as a new ZalrotroTrnXBRL, the counterparty entries whose super contribution
     * identifier equals the argument. A null argument or no match gives a document with an empty
     * business element.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(String superContributionIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
        ArrayList<Transaction> resulttrns = new ArrayList<>();
        if (gx != null) {

            ArrayList<Transaction> acts = gx.getTransactionArrayList();
            for (Transaction t : acts) {
                // Entries with a null super contribution identifier are skipped rather than
                // compared.
                if (t.getSuperContributionIdentifier() != null && t.getSuperContributionIdentifier().equals(superContributionIdentifier)) {
                    resulttrns.add(t);
                }
            }
        }

        Document resultdocument = docBuilder.newDocument();
        Element xbrlEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trn-vendor.example/");
        resultdocument.appendChild(xbrlEl);
        Element businessEl = resultdocument.createElementNS("http://www.trn-vendor.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for (Transaction t : resulttrns) {
            t.appendToElement(resultdocument, businessEl);
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

        return result;
    }

}
