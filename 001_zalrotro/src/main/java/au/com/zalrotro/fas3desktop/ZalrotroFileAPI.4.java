package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Desktop variant of the API that keeps each data set in its own encrypted local XML file.
 * Operations it does not support throw instead of returning an empty result. The provision and
 * account lists are cached after the first load.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvision = null;

    // cached account list
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccount = null;

    /**
     * One lock per stored file. Only write locks are ever taken, so each acts as a plain mutex.
     * Write locks are reentrant, which lets saveProvision and saveAccount call their loaders while
     * already holding the same lock.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
    private ReadWriteLock provisionLock = new ReentrantReadWriteLock();
    private ReadWriteLock accountLock = new ReentrantReadWriteLock();
    private ReadWriteLock batchLock = new ReentrantReadWriteLock();
    private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();

    /**
     * An explicit counterparty or provision identifier narrows the match to that single value.
     * When it is empty, the matching set is derived from filterText instead. Returns null when
     * there is no transaction data or no business, and throws when the account is empty.
     */
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccount(
        String accountIdentifier,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        String counterpartyIdentifier,
        String provisionIdentifier
    ) throws Exception {
        if(accountIdentifier == null || accountIdentifier.isEmpty()) {
            throw new Exception("Error, account is not set cannot get account transactions");
        }
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        if(xt == null) return null;
        Business b = xt.getBusiness();
        if(b == null) return null;

        Set<String> cs = null;
        if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet<>();
            cs.add(counterpartyIdentifier);
        }
        else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        
        Set<String> ps = null;
        if(provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            ps = new HashSet<>();
            ps.add(provisionIdentifier);
        }
        else {
            ps = buildProvisionMatchingSet(filterText);
        }
        
        // false excludes cancelled lines. Division and job filters are passed as null.
        return b.getTransactionLineArrayListByAccount(accountIdentifier, false, filterText, fromDate, toDate, cs, ps, null, null);
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvision(
        String provisionIdentifier,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        String counterpartyIdentifier,
        String accountIdentifier,
        String divisionIdentifier,
        String jobIdentifier
    ) throws Exception {
        // Divisions and jobs cannot be loaded from local files (see loadZalrotroTrnXBRLDivision), so
        // any non-empty value is rejected before delegating.
        if((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty())) {
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        }
        return getTransactionLineListByProvision(
            provisionIdentifier, filterText, fromDate, toDate, counterpartyIdentifier, accountIdentifier
        );
    }
    
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvision(
        String provisionIdentifier,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        String counterpartyIdentifier,
        String accountIdentifier
    ) throws Exception {
        if(provisionIdentifier == null || provisionIdentifier.isEmpty()) {
            throw new Exception("Error, tax code is not set cannot get tax code transactions");
        }
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        if(xt == null) return null;
        Business b = xt.getBusiness();
        if(b == null) return null;
        
        Set<String> cs = null;
        if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet<>();
            cs.add(counterpartyIdentifier);
        }
        else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        
        Set<String> as = null;
        if(accountIdentifier != null && !accountIdentifier.isEmpty()) {
            as = new HashSet<>();
            as.add(accountIdentifier);
        }
        else {
            as = buildProvisionMatchingSet(filterText);
        }
        
        return b.getTransactionLineArrayListByProvision(provisionIdentifier, false, filterText, fromDate, toDate, cs, as, null, null);
    }

    /**
     * Wraps the cancelled transactions in a gx:zalrotro root holding one gx:business element.
     * getCancelledTransactions reads this shape back with loadDocumentElement.
     */
    protected Document getCancelledTransactionsDocument(LocalDate fromDate, LocalDate toDate, Set<String> counterpartyIdentifiers, Set<String> divsionIdentifiers) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if(b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getCancelledTransactions(fromDate, toDate, counterpartyIdentifiers, divsionIdentifiers);
        if(ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.ledger.example/", "gx:zalrotro");
        // Declares the gx prefix on the root so the prefixed element names resolve when the
        // document is serialised or reloaded.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        
        for(Transaction t : ts) {
            String status = t.getTransactionStatus();
            // Only transactions whose status is exactly "cancelled" are copied. A null status is
            // skipped.
            if(status != null && status.equals("cancelled")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCancelledTransactions(LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier) throws Exception {
        Set<String> cs = null;
        if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet<>();
            cs.add(counterpartyIdentifier);
        }
        Document doc = getCancelledTransactionsDocument(fromDate, toDate, cs, null);
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Queries a fresh ZalrotroTrnXBRL built from the stored document. When there is no document, an
     * empty business is created so there is still something to query.
     */
    public List<Transaction.TransactionTransactionLine> getTransactionTransactionLinesByAccount(
        String accountIdentifier,
        boolean includeCancelled,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        Set<String> counterpartyIdentifiers,
        Set<String> provisionIdentifiers,
        Set<String> divisionIdentifiers,
        Set<String> jobIdentifiers
    ) throws Exception {
        Document doc = getZalrotroTrnXBRLTransactionDocument();
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        if(doc == null) {
            gx.initBusiness();
        }
        else {
            gx.loadDocumentElement(doc, doc.getDocumentElement());
        }
        Business b = gx.getBusiness();
        if(b == null) return null;
        return b.getTransactionLineArrayListByAccount(accountIdentifier, includeCancelled, filterText, fromDate, toDate, counterpartyIdentifiers, provisionIdentifiers, divisionIdentifiers, jobIdentifiers);
    }

    /**
     * Reconcile, split and the receivable, payable, bank and type/status listings below have no
     * local-file implementation, and each always throws.
     */
    @Override
    public void reconcile(String reconcileCsv) throws Exception {
        throw new Exception("Error, reconcile not implemented with local files");
    }

    @Override
    public void split(String splitCsv) throws Exception {
        throw new Exception("Error, split not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        throw new Exception("Error, accounts receivable not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        throw new Exception("Error, accounts payable not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        throw new Exception("Error, bank reconciliation not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getTransactionTypeStatusXBRL(LocalDate startDate, LocalDate endDate, String transactionType, String transactionStatus) throws Exception {
        throw new Exception("Error, get transaction by type and status not implemented with local files");
    }

    /**
     * The three write locks are taken in the order transactions, batch, activity statement and
     * released in reverse. Any other method that holds more than one of these should use the same
     * order, or two threads can deadlock.
     */
    public void deleteTransactionsPriorToDate(LocalDate testDate) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            batchLock.writeLock().lock();
            activityStatementLock.writeLock().lock();

            // delete the prior transaction
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLTransaction();
            if(accs == null) {
                throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            }
            // Transactions are deleted and saved first. The batch and activity statement checks
            // below look for linked transactions only after the prior ones are gone.
            accs.deleteTransactionsPriorToDate(testDate);
            Document savedoc = accs.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);

            // clear away any linked batches
            ZalrotroTrnXBRL batches = loadZalrotroTrnXBRLBatch();
            HashSet<Transaction> remove = new HashSet<>();
            ArrayList<Transaction> bts = batches.getTransactionArrayList();
            for(Transaction bt : bts) {
                Batch b = bt.getBatch();
                LocalDate bdate = b.getBatchPaymentDateAsDate();
                // Batches paid on or after testDate are kept. For example, with testDate
                // 2020-07-01 a batch dated 2020-06-30 is checked and one dated 2020-07-01 is kept.
                // A batch with no payment date is always checked.
                if(bdate != null && !bdate.isBefore(testDate)) {
                    continue;
                }
                // get the transactions linked to the batch
                ZalrotroTrnXBRL btx = getTransactionsByBatch(b.getBatchIdentifier());
                // A batch is removed only when the lookup succeeds and finds no linked
                // transactions. A null lookup keeps the batch.
                if(btx != null) {
                    ArrayList<Transaction> trns = btx.getTransactionArrayList();
                    if(trns == null || trns.size() == 0) {
                        remove.add(bt);
                    }                
                }
            }
            // batch.xml is rewritten only when at least one batch was removed.
            if(remove.size() > 0) {
                batches.deleteTransactions(remove);
                Document batchsavedoc = batches.buildDocument();
                saveAndEncryptDoc("batch.xml", batchsavedoc);
            }
            
            List<String> asfilenames = new ArrayList<>();
            // clear away any linked activity statements 
            ZalrotroTrnXBRL asList = loadZalrotroTrnXBRLActivityStatementList();
            HashSet<Transaction> asremove = new HashSet<>();
            ArrayList<Transaction> asListTrns = asList.getTransactionArrayList();
            for(Transaction ast : asListTrns) {
                ActivityStatement as = ast.getActivityStatement();
                LocalDate edate = as.getEndDateAsDate();
                // Same cut-off rule as for batches, applied to the statement end date. A statement
                // with no end date is always checked.
                if(edate != null && !edate.isBefore(testDate)) {
                    continue;
                }
                // get the asssociated transactions for the activity statement
                String asNumber = as.getActivityStatementNumber();
                ArrayList<Transaction.TransactionTransactionLine> trns = getActivityStatementTransactions(as.getActivityStatementNumber());
                if(trns == null || trns.size() == 0) {
                    asremove.add(ast);
                    // Each statement also has its own file, named from its number, which is
                    // deleted together with the list entry.
                    asfilenames.add("activityStatement_" + asNumber + ".xml");
                }                
            }
            if(asremove.size() > 0) {
                asList.deleteTransactions(asremove);
                Document assavedoc = asList.buildDocument();
                saveAndEncryptDoc("activityStatementList.xml", assavedoc);
                // The per-statement files are deleted only after the shortened list has been
                // saved, so a failed save leaves every file in place.
                deleteDataSources(asfilenames);
            }
        } 
        finally {
            activityStatementLock.writeLock().unlock();
            batchLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }
    
    /**
     * Loads the list once and caches it. The check and the load run under the write lock, so two
     * threads cannot both build the cache. A missing file yields an empty provision list.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLProvision() throws Exception {
        try {
            provisionLock.writeLock().lock();

            if(zalrotroTrnXBRLProvision != null) return zalrotroTrnXBRLProvision;
            
            Document cdoc = getDocumentDecrypt("provision.xml");
            
            zalrotroTrnXBRLProvision = new ZalrotroTrnXBRL();
            if(cdoc == null) {
                zalrotroTrnXBRLProvision.initProvisionList();
            }
            else {
                zalrotroTrnXBRLProvision.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            
            return zalrotroTrnXBRLProvision;
        }
        finally {
            provisionLock.writeLock().unlock();
        }
    }

    /**
     * Blank identifiers are given UUIDs first, so the merge below can match every entry by
     * identifier. This also changes the caller's objects. If a transaction has no provision, the
     * call throws before the stored list is touched.
     */
    @Override
    public ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            provisionLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLProvision();
            if(gx == null) {
                throw new Exception("Error, cannot load provision list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load provision list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if(b == null) {
                throw new Exception("Error, cannot save provision no provision found");
            }
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for(Transaction t : acts) {
                Provision a = t.getProvision();
                if(a == null) {
                    throw new Exception("Error, cannot save provision, transaction with no provision");
                }
                String ai = a.getProvisionIdentifier();
                if(ai == null || ai.isEmpty()) {
                    a.assignUUIDToProvisionIdentifier();
                }
            }

            // merge in the this changes into current list
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for(Transaction t : acts) {
                String ai = t.getProvisionIdentifier();
                // get the matching gx transaction to update 
                Transaction gxt = gxb.getProvisionTransaction(ai);
                if(gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // merge into the existing provision list 
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // save out the merged document in one go
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("provision.xml", savedoc);
            
            // The result holds only the merged entries, in input order, rather than the whole
            // list.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            
            for(Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }
        finally {
            provisionLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedProvisions(Set<String> selectedProvisionTransactions) throws Exception {
        try {
            provisionLock.writeLock().lock();
            // A null or empty selection returns without touching any file.
            if(selectedProvisionTransactions == null || selectedProvisionTransactions.size() == 0) {
                return;
            }
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // Every selected identifier is checked before anything is deleted. One provision in
            // use aborts the whole request with nothing removed. Null identifiers are skipped.
            for(String ai : selectedProvisionTransactions) {
                if(ai != null) {
                    ais.add(ai);
                    if(trns.usesProvisionIdentifier(ai)) {
                        Transaction at = getProvisionTransaction(ai);
                        String provname = at.getProvisionName();
                        throw new Exception("Error, cannot delete provision " + provname + " because it is used in a transaction");
                    }
                }
            }
            
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLProvision();
            if(accs == null) {
                throw new Exception("Error, cannot delete provisions, unable to load the provision list");
            }
            for(String ai : ais) {
                accs.deleteProvision(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("provision.xml", cdoc);
        }
        finally {
            provisionLock.writeLock().unlock();
        }
    }

    /**
     * Divisions and jobs always throw with local files.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLDivision() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLJob() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }
    
    /**
     * Same lazy, lock-guarded caching as the provision list. A missing file yields an empty
     * account list.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLAccount() throws Exception {
        try {
            accountLock.writeLock().lock();
            
            if(zalrotroTrnXBRLAccount != null) return zalrotroTrnXBRLAccount;

            Document cdoc = getDocumentDecrypt("account.xml");

            zalrotroTrnXBRLAccount = new ZalrotroTrnXBRL();
            if(cdoc == null) {
                zalrotroTrnXBRLAccount.initAccountList();
            }
            else {
                zalrotroTrnXBRLAccount.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            
            return zalrotroTrnXBRLAccount;
        }
        finally {
            accountLock.writeLock().unlock();
        }
    }

    /**
     * Mirrors saveProvision. Missing account identifiers get UUIDs, entries are merged into the
     * cached list by identifier, account.xml is saved once, and only the merged entries are
     * returned.
     */
    @Override
    public ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            accountLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLAccount();
            if(gx == null) {
                throw new Exception("Error, cannot load account list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load account list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if(b == null) {
                throw new Exception("Error, cannot save account no account found");
            }
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for(Transaction t : acts) {
                Account a = t.getAccount();
                if(a == null) {
                    throw new Exception("Error, cannot save account, transaction with no account");
                }
                String ai = a.getAccountIdentifier();
                if(ai == null || ai.isEmpty()) {
                    a.assignUUIDToAccountIdentifier();
                }
            }

            // merge in the this changes into current list
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for(Transaction t : acts) {
                String ai = t.getAccountIdentifier();
                // get the matching gx transaction to update 
                Transaction gxt = gxb.getAccountTransaction(ai);
                if(gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // merge into the existing accounts list 
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // save out the merged document in one go
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("account.xml", savedoc);

            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            
            for(Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }
        finally {
            accountLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedAccounts(Set<String> selectedAccountTransactions) throws Exception {
        try {
            accountLock.writeLock().lock();
            // A null or empty selection returns without touching any file.
            if(selectedAccountTransactions == null || selectedAccountTransactions.size() == 0) {
                return;
            }
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // All identifiers are checked before any deletion. An account used in a transaction
            // aborts the whole request, and its name is reported in the error.
            for(String ai : selectedAccountTransactions) {
                if(ai != null) {
                    ais.add(ai);
                    if(trns.usesAccountIdentifier(ai)) {
                        Transaction at = getAccountTransaction(ai);
                        String acname = at.getAccountName();
                        throw new Exception("Error, cannot delete account " + acname + " because it is used in a transaction");
                    }
                }
            }
            
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLAccount();
            if(accs == null) {
                throw new Exception("Error, cannot delete accounts, unable to load the account list");
            }
            for(String ai : ais) {
                accs.deleteAccount(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("account.xml", cdoc);
        }
        finally {
            accountLock.writeLock().unlock();
        }
    }
    
    @Override
    public void deleteSelectedCalculationRules(String accountIdentifier, String selectedCalculationRuleIdentifierCsv) throws Exception {
        throw new Exception("Error, calculation rules not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Error, calculation rules not implemented with locally stored files");
    }
}
