package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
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
 * Keeps provisions, accounts and counterparties in encrypted local XML files. Each list is cached
 * after its first load and guarded by its own lock. Divisions, jobs and calculation rules are not
 * supported and always throw.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    /**
     * Each cache is null until the matching load method first runs, and the same object is reused
     * after that. Save and delete methods change these objects in place.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvision = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterparty = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccount = null;
    /**
     * One lock per list. Only write locks are taken in this class, and the locks are reentrant, so
     * a method holding one can call the load method that takes it again.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
    private ReadWriteLock provisionLock = new ReentrantReadWriteLock();
    private ReadWriteLock accountLock = new ReentrantReadWriteLock();
    private ReadWriteLock counterpartyLock = new ReentrantReadWriteLock();
    private ReadWriteLock batchLock = new ReentrantReadWriteLock();
    private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();
    /**
     * Takes the transaction, batch and activity statement write locks in that order and releases
     * them in reverse. Any other code that holds more than one of these must take them in the same
     * order, or two threads can deadlock.
     */
    public void deleteTransactionsPriorToDate(LocalDate testDate) throws Exception {

        try {
            // ensure that the transactions are not modified while deleting
            // if one transaction from a batch is deleted then cannot write other transactions from the batch because they are now missing
            // so need to lock the transactions from changes while deleting
            transactionsLock.writeLock().lock();
            batchLock.writeLock().lock();
            activityStatementLock.writeLock().lock();
            // first delete old transactions
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLTransaction();
            if (accs == null) throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            accs.deleteTransactionsPriorToDate(testDate);
            Document savedoc = accs.buildDocument();
            saveAndEncryptDoc("transactions.xml",savedoc);

            // loads the batch, and deletes all old batches that no longer have transactions
            ZalrotroTrnXBRL batches = loadZalrotroTrnXBRLBatch();
            HashSet remove = new HashSet();
            ArrayList<Transaction> bts = batches.getTransactionArrayList();
            for (Transaction bt : bts) {
                Batch b = bt.getBatch();
                LocalDate bdate = b.getBatchPaymentDateAsDate();
                // A batch with no payment date counts as old. Once it has no transactions it is
                // removed.
                if (bdate == null || bdate.isBefore(testDate)) {
                    // old date
                    ZalrotroTrnXBRL btx = getTransactionsByBatch(b.getBatchIdentifier());
                    // A null result keeps the batch. Only an empty or null transaction list from a
                    // loaded result removes it.
                    if (btx == null) continue;
                    ArrayList<Transaction> trns = btx.getTransactionArrayList();
                    if (trns == null || trns.size() == 0) {
                        remove.add(bt);
                    }
                }
            }
            // batch.xml is rewritten only when at least one batch was removed.
            if (remove.size() > 0) {
                batches.deleteTransactions(remove);
                Document batchsavedoc = batches.buildDocument();
                saveAndEncryptDoc("batch.xml",batchsavedoc);
            }

            // activity statements that have no transactions
            // loads the activity statement list, and deletes all old activity statements that no longer have transactions
            List<String> asfilenames = new ArrayList<>();
            ZalrotroTrnXBRL asList = loadZalrotroTrnXBRLActivityStatementList();
            HashSet asremove = new HashSet();
            ArrayList<Transaction> asListTrns = asList.getTransactionArrayList();
            for (Transaction ast : asListTrns) {
                // get the activity statement
                ActivityStatement as = ast.getActivityStatement();
                LocalDate edate = as.getEndDateAsDate();
                // An activity statement with no end date counts as old, the same as batches with
                // no payment date.
                if (edate == null || edate.isBefore(testDate)) {
                    // old date
                    String asNumber = as.getActivityStatementNumber();
                    ArrayList<Transaction.TransactionTransactionLine> trns = getActivityStatementTransactions(as.getActivityStatementNumber());
                    if (trns == null || trns.size() == 0) {
                        // no transactions left, so delete the activity statement and its file
                        asremove.add(ast);
                        // The file name is built from the same number the list entry uses, so each
                        // removed entry takes its own file with it.
                        asfilenames.add("activityStatement_"+asNumber+".xml");
                    }
                }
            }
            if (asremove.size() > 0) {
                asList.deleteTransactions(asremove);
                Document assavedoc = asList.buildDocument();
                saveAndEncryptDoc("activityStatementList.xml",assavedoc);
                // The data files are deleted only after the updated list is saved. If the save
                // throws, the list on disk still points only at files that exist.
                deleteDataSources(asfilenames);
            }
        } finally {
            activityStatementLock.writeLock().unlock();
            batchLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }





    /**
     * Returns the shared cached list, not a copy. The write lock is used because the first call
     * assigns the field. With no file, an empty list is created in memory and written only by a
     * later save.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLProvision() throws Exception {
        try {
            provisionLock.writeLock().lock();
            // this is the zalrotroTrnXBRL in the FAS3
            if (zalrotroTrnXBRLProvision != null) return zalrotroTrnXBRLProvision;

            // load provision list
            Document cdoc = getDocumentDecrypt("provision.xml");
            // The field is set before the document is loaded. If loadDocumentElement throws, this
            // object stays cached and later calls return it without reading the file again.
            zalrotroTrnXBRLProvision = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                // An empty list is not saved here, so provision.xml stays absent until something
                // is saved.
                zalrotroTrnXBRLProvision.initProvisionList();
            } else {
                zalrotroTrnXBRLProvision.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLProvision;
        } finally {
            provisionLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            provisionLock.writeLock().lock();
            // save the provisions to the provision list
            // make sure that every provision has an identifier
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLProvision();
            if (gx == null) throw new Exception("Error, cannot load provision list, cannot save");
            // check that we have a place to save provisions
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load provision list, cannot save");
            // check that there is a provision to save
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save provision no provision found");
            // make sure that the provision identifiers exist for all provisions
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // Every entry is checked before any is merged. One transaction without a provision
            // throws here, before the cached list is touched. Missing identifiers are assigned in
            // the caller's object, so the caller sees the new identifiers.
            for (Transaction t : acts) {
                Provision a = t.getProvision();
                if (a == null) throw new Exception("Error, cannot save provision, transaction with no provision");
                String ai = a.getProvisionIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToProvisionIdentifier();
                }
            }
            // make sure all of the provisions exist, if not then add them in
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            // Entries are matched by identifier. An unknown identifier gets a new blank
            // transaction in the cached list. The order of resulttrns follows the input.
            for (Transaction t : acts) {
                String ai = t.getProvisionIdentifier();
                Transaction gxt = gxb.getProvisionTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // Serialising t into a fresh document copies its content into the cached entry
                // instead of sharing the caller's object.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // build document and save
            Document savedoc = gx.buildDocument();
            // The cached list has already been changed above. If this save throws, memory keeps
            // the changes while the file does not.
            saveAndEncryptDoc("provision.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            // The result holds only the entries just saved, wrapped in gx:zalrotro and gx:business.
            // The gx prefix is declared on the root so the document carries the namespace
            // declaration.
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transactions
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            // The returned object is built from its own document, so changing it does not change
            // the cached list.
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            provisionLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedProvisions(Set<String> selectedProvisionTransactions) throws Exception {
        try {
            provisionLock.writeLock().lock();
            // A null or empty set returns without loading or saving anything. The finally block
            // still releases the lock.
            if (selectedProvisionTransactions == null || selectedProvisionTransactions.size() == 0) return;
            // first check that they are all not used in transactions
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            for (String ai : selectedProvisionTransactions) {
                // Null identifiers are skipped and never reach the delete loop.
                if (ai != null) {
                    ais.add(ai);
                    // One identifier that is still in use aborts the whole call before anything is
                    // deleted, so nothing is removed.
                    if (trns.usesProvisionIdentifier(ai)) {
                        Transaction at = getProvisionTransaction(ai);
                        String provname = at.getProvisionName();
                        throw new Exception("Error, cannot delete provision " + provname + " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLProvision();
            if (accs == null) throw new Exception("Error, cannot delete provisions, unable to load the provision list");
            for (String ai : ais) {
                accs.deleteProvision(ai);
            }
            // The provision file is rewritten even if none of the identifiers matched an entry.
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("provision.xml",cdoc);
        } finally {
            provisionLock.writeLock().unlock();
        }
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLDivision() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLJob() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }

    /**
     * Same caching rules as the provision list, using account.xml.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLAccount() throws Exception {
        try {
            accountLock.writeLock().lock();
            // this is the zalrotroTrnXBRL in the FAS3
            if (zalrotroTrnXBRLAccount != null) return zalrotroTrnXBRLAccount;

            // load account list
            Document cdoc = getDocumentDecrypt("account.xml");
            zalrotroTrnXBRLAccount = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLAccount.initAccountList();
            } else {
                zalrotroTrnXBRLAccount.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLAccount;
        } finally {
            accountLock.writeLock().unlock();
        }
    }

    /**
     * Same steps as saveProvision, for accounts. An account without an identifier gets a UUID
     * before merging, and the result contains only the saved accounts.
     */
    @Override
    public ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            accountLock.writeLock().lock();
            // save the account to the gl
            // make sure that every account has an identifier
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLAccount();
            if (gx == null) throw new Exception("Error, cannot load account list, cannot save");
            // check that we have a place to save accounts
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load account list, cannot save");
            // check that there is an account to save
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save account no account found");
            // make sure that the account identifiers exist for all accounts
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                Account a = t.getAccount();
                if (a == null) throw new Exception("Error, cannot save account, transaction with no account");
                String ai = a.getAccountIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToAccountIdentifier();
                }
            }
            // make sure all of the accounts exist, if not then add them in
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getAccountIdentifier();
                Transaction gxt = gxb.getAccountTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // build document and save
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("account.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transactions
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            accountLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedAccounts(Set<String> selectedAccountTransactions) throws Exception {
        try {
            accountLock.writeLock().lock();
            // A null or empty set returns without loading or saving anything.
            if (selectedAccountTransactions == null || selectedAccountTransactions.size() == 0) return;
            // first check that they are all not used in transactions
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            for (String ai : selectedAccountTransactions) {
                if (ai != null) {
                    ais.add(ai);
                    // The first account still used by a transaction stops the call before any
                    // account is deleted.
                    if (trns.usesAccountIdentifier(ai)) {
                        Transaction at = getAccountTransaction(ai);
                        String acname = at.getAccountName();
                        throw new Exception("Error, cannot delete account " + acname + " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLAccount();
            if (accs == null) throw new Exception("Error, cannot delete accounts, unable to load the account list");
            for (String ai : ais) {
                accs.deleteAccount(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("account.xml",cdoc);
        } finally {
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



    /**
     * Same caching rules as the provision list, using counterparty.xml.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterparty() throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            // this is the zalrotroTrnXBRL in the FAS3
            if (zalrotroTrnXBRLCounterparty != null) return zalrotroTrnXBRLCounterparty;

            // load counterparty list
            Document cdoc = getDocumentDecrypt("counterparty.xml");
            zalrotroTrnXBRLCounterparty = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLCounterparty.initCounterpartyList();
            } else {
                zalrotroTrnXBRLCounterparty.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLCounterparty;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    // this does the actual saving, and returns the saved counterparties as a document
    protected Document saveCounterpartyXBRLToDocument(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            // save the counterparty to the counterparty list
            // make sure that every counterparty has an identifier
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            // check that we have a place to save counterparties
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            // check that there is a counterparty to save
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty no counterparty found");
            // make sure that the counterparty identifiers exist for all counterparties
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartyIdentifier();
                }
            }
            // make sure all of the counterparty exist, if not then add them in
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getCounterpartyIdentifier();
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                org.w3c.dom.Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                // Unlike accounts and provisions, matched entries here are loaded with
                // loadDocumentElement rather than loadDocumentElementOverwrite.
                gxt.loadDocumentElement(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // build document and save
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transactions
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            return resultdocument;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // The document is parsed after the lock is released. The returned object is separate from
        // the cached list.
        Document resultdocument = saveCounterpartyXBRLToDocument(zalrotroTrnXBRL);
        // load the saved counterparties from the returned document
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }

    // returns the saved counterparties as a document, without loading them into a ZalrotroTrnXBRL
    public Document saveCounterpartyDocument(Document document) throws Exception {
        ZalrotroTrnXBRL save = new ZalrotroTrnXBRL();
        save.loadDocumentElement(document,document.getDocumentElement());
        return saveCounterpartyXBRLToDocument(save);
    }

    @Override
    public void deleteSelectedCounterparties(Set<String> selectedCounterpartyTransactions) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            // A null or empty set returns without loading or saving anything.
            if (selectedCounterpartyTransactions == null || selectedCounterpartyTransactions.size() == 0) return;
            // first check that they are all not used in transactions
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            for (String ai : selectedCounterpartyTransactions) {
                if (ai != null) {
                    ais.add(ai);
                    // The first counterparty still used by a transaction stops the call before any
                    // counterparty is deleted.
                    if (trns.usesCounterpartyIdentifier(ai)) {
                        Transaction at = getCounterpartyTransaction(ai);
                        String provname = at.getCounterpartyLegalName();
                        throw new Exception("Error, cannot delete counterparty " + provname + " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLCounterparty();
            if (accs == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            for (String ai : ais) {
                accs.deleteCounterparty(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    /**
     * Clears payroll details for the first counterparty with this identifier, saves the whole list
     * and returns only that counterparty.
     */
    public Document deleteCounterpartyPayrollDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            // A null or empty identifier throws before the list is loaded.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            // check that we have a counterparty list to change
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            for (Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                // Any entry without a counterparty that comes before the match throws, and nothing
                // is saved.
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    // found the counterparty
                    Counterparty c = t.getCounterparty();
                    if (c != null) c.deletePayrollDetails();
                    resulttrn = t;
                    break;
                }
            }
            // An unknown identifier throws before the file is written, so counterparty.xml is
            // unchanged.
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            // build document and save
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transaction
            resulttrn.appendToElement(resultdocument,businessEl);
            return resultdocument;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

}
