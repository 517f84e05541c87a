package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.DocumentLayout;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the transaction list and the business master file in separate encrypted files, each
 * guarded by its own lock, so a document layout save never waits on transaction work.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    /**
     * Cache of transactions.xml. It stays null until the first load, and after that it is replaced
     * only by a successful save in setZalrotroTrnXBRLTransaction.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTransactions = null;
    
    /**
     * Guards both the cache and transactions.xml. It is reentrant, so a method holding the write
     * lock can still call loadZalrotroTrnXBRLTransaction or setZalrotroTrnXBRLTransaction, which take
     * the same lock again.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
    /**
     * Guards businessMasterFile.xml for the whole load, merge and save sequence in
     * saveDocumentLayout.
     */
    private ReadWriteLock businessMasterFileLock = new ReentrantReadWriteLock();
    
    @Override
    public ZalrotroTrnXBRL saveDocumentLayout(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            businessMasterFileLock.writeLock().lock();
            
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            
            // The layout is merged into the business as stored on disk, so every other part of
            // that business is written back unchanged.
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBusiness();
            if(gx == null) {
                throw new Exception("Error, cannot load business, cannot save");
            }
            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load business, cannot save");
            }
            
            Business business = zalrotroTrnXBRL.getBusiness();
            if(business == null) {
                throw new Exception("Error, cannot save document layout, no business found");
            }
            
            DocumentLayout documentLayout = business.getDocumentLayout();
            if(documentLayout == null) {
                throw new Exception("Error, cannot save document layout, no document layout data");
            }
            
            DocumentLayout gxdl = gxb.getDocumentLayout();
            if(gxdl == null) {
                // A business saved before it had any layout gets one created here rather than
                // failing.
                gxdl = gxb.addDocumentLayout();
            }
            
            if(gxdl == null) {
                throw new Exception("Error, cannot save document layout, could not create document layout");
            }

            // The incoming layout is serialised into a scratch document and read back into the
            // stored layout. This overwrites the stored values instead of sharing objects with the
            // caller.
            org.w3c.dom.Document acdoc = docBuilder.newDocument();
            documentLayout.appendToElement(acdoc);
            gxdl.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
            
            org.w3c.dom.Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("businessMasterFile.xml", savedoc);
            
            // The result is rebuilt from a new document rather than returning gx, so the caller
            // does not hold the objects that were just saved.
            org.w3c.dom.Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            // Declaring the gx prefix on the root makes it appear explicitly when the document is
            // serialised. The xmlns namespace URI is the one the DOM requires for namespace
            // declaration attributes.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            gxb.appendToElement(resultdocument, xbrlEl);
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            businessMasterFileLock.writeLock().unlock();
        }
    }
    
    @Override
    public InputStream getBusinessInvoice(String licenseIdentifier) throws Exception {
        if(profile == null) {
            throw new Exception("Cannot download pdf, profile is not set");
        }
        if(zalrotroFASKey == null) {
            throw new Exception("Cannot download pdf, profile certificate is not set");
        }
        MessageDetails messageDetails = zalrotroFASKey.newMessageDetails();
        messageDetails.setService("http://www.accounting.example/soap/license_invoice");
        messageDetails.setAction("Get");
        messageDetails.setPropLicenseIdentifier(licenseIdentifier);
        
        ZalrotroSBRResponse response = sendDocumentToURL("https://v3.accounting.example/soap", messageDetails);
        // The response must be parsed before res.xml or the invoice stream can be looked up by
        // href.
        response.parseResponse();        
        
        org.w3c.dom.Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        
        ZalrotroResult zalrotroResult = new ZalrotroResult();
        zalrotroResult.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        
        String resultCode = zalrotroResult.getResultCode();
        String resultDescription = zalrotroResult.getResultDescription();
        
        // Only an "OK" result returns the invoice stream. For any other result, the exception
        // message uses, in order of preference: code and description, code only, description only,
        // or a generic text.
        if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            InputStream inputStream = response.getInputStreamByHref("license_invoice");
            return inputStream;
        } else if(resultCode != null && !resultCode.isEmpty()) {
            if(resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else {
            if(resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }
    
    /**
     * Lazily loads transactions.xml into the cache. A missing file starts an empty business
     * instead of failing. The write lock is needed even for reads because the first call fills the
     * cache.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTransaction() throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRLTransactions != null) {
                return zalrotroTrnXBRLTransactions;
            }
            org.w3c.dom.Document transactionsDoc = getDocumentDecrypt("transactions.xml");
            zalrotroTrnXBRLTransactions = new ZalrotroTrnXBRL();
            if(transactionsDoc == null) {
                zalrotroTrnXBRLTransactions.initBusiness();
            } else {
                zalrotroTrnXBRLTransactions.loadDocumentElement(transactionsDoc, transactionsDoc.getDocumentElement());
            }
            return zalrotroTrnXBRLTransactions;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }
    
    /**
     * The file is written first and the cache is replaced afterwards, so a failed save leaves the
     * previous cache in place.
     */
    protected void setZalrotroTrnXBRLTransaction(ZalrotroTrnXBRL zalrotroTrnXBRLTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRLTransactions == null) {
                throw new Exception("Error, set transactions but transaction data not specified");
            }
            org.w3c.dom.Document savedoc = zalrotroTrnXBRLTransactions.buildDocument();

            saveAndEncryptDoc("transactions.xml",  savedoc);
            this.zalrotroTrnXBRLTransactions = zalrotroTrnXBRLTransactions;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }
    
    /**
     * Wraps every cached transaction in the same gx:zalrotro/gx:business envelope used by the other
     * document builders. It returns null when there is no business or no transaction list.
     */
    protected org.w3c.dom.Document getZalrotroTrnXBRLTransactionDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        ArrayList<Transaction> transactionList = business.getTransactionArrayList();
        if(transactionList == null) {
            return null;
        }
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction transaction : transactionList) {
            transaction.appendToElement(document, businessEl);
        }
        
        return document;
    }
    
    /**
     * Rebuilding from a new document gives callers a separate object, so edits to it do not reach
     * the cache until passed to setZalrotroTrnXBRLTransaction.
     */
    protected ZalrotroTrnXBRL getZalrotroTrnXBRLTransaction() throws Exception {
        org.w3c.dom.Document doc = getZalrotroTrnXBRLTransactionDocument();
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }
    
    @Override
    public org.w3c.dom.Document getTransactionDocument(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        
        Transaction transaction = business.getTransactionByTransactionNumber(transactionNumber);
        if(transaction == null) {
            return null;
        }
        
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        transaction.appendToElement(document, businessEl);

        return document;
    }
    
    @Override
    public ZalrotroTrnXBRL getTransactionLoadedCacheOnly(String transactionNumber) throws Exception {
        return getTransaction(transactionNumber);
    }

    protected Transaction getTransactionByBatchAndDocumentID(String batchIdentifier, String documentID) throws Exception {
         // This searches a rebuilt copy, so the returned Transaction is not the cached instance.
         ZalrotroTrnXBRL trns = getZalrotroTrnXBRLTransaction();
         if(trns == null) {
            return null;
        }
         Business business = trns.getBusiness();
         if(business == null) {
            return null;
        }
        return business.getTransactionByBatchAndDocumentID(batchIdentifier, documentID);
    }

    public Transaction getTransactionTransaction(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = getTransaction(transactionNumber);
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        // Only the first transaction of the result is returned.
        return business.getTransaction(0);
    }

    @Override
    public ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            // The write lock is held across load, merge and save so no other save can interleave
            // with the file write.
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
            if(gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business business = zalrotroTrnXBRL.getBusiness();
            if(business == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }
            
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();

            ArrayList<Transaction> transactionList = business.getTransactionArrayList();
            for(Transaction transaction: transactionList) {

                String transactionNumber = transaction.getTransactionNumber();
                if(transactionNumber != null && !transactionNumber.isEmpty()) {
                    // Line numbers are assigned before storing because saveTransactionLines finds
                    // lines only by line number.
                    transaction.assignNumbersToTransactionLines();

                    Transaction gxt = gxb.getTransactionByTransactionNumber(transactionNumber);
                    // A number that is not yet stored is treated as a new transaction and appended
                    // rather than rejected.
                    if(gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                org.w3c.dom.Document acdoc = docBuilder.newDocument();
                    transaction.appendToElement(acdoc);
                // The full overwrite replaces the stored transaction with the incoming one, lines
                // included.
                gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                } else {
                    // New transaction: give it a generated number before storing it
                    transaction.assignUUIDToTransactionNumber();
                    transaction.assignNumbersToTransactionLines();
                    Transaction gxt = gxb.addBlankTransaction();
                    org.w3c.dom.Document acdoc = docBuilder.newDocument();
                    transaction.appendToElement(acdoc);
                    gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                }
            }

            org.w3c.dom.Document savedoc = gx.buildDocument();

            saveAndEncryptDoc("transactions.xml",  savedoc);
            org.w3c.dom.Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction transaction : resulttrns) {
                transaction.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            // Edits go to a rebuilt copy, so an exception partway through leaves both the cache
            // and the file untouched.
            ZalrotroTrnXBRL gx = getZalrotroTrnXBRLTransaction();
            if(gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business business = zalrotroTrnXBRL.getBusiness();
            if(business == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }

            org.w3c.dom.Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            ArrayList<Transaction> transactionList = business.getTransactionArrayList();
            for(Transaction transaction: transactionList) {

                String transactionNumber = transaction.getTransactionNumber();
                if(transactionNumber == null || transactionNumber.isEmpty()) {
                    throw new Exception("Error, trying to edit a transaction line where transaction does not have transaction number");
                }
                
                Transaction gxt = gxb.getTransactionByTransactionNumber(transactionNumber);
                if(gxt == null) {
                    throw new Exception("Error, trying to modify a transaction that is not found");
                }

                String counterpartyIdentifier = transaction.getCounterpartyIdentifier();
                // The stored counterparty is changed only when a non-empty identifier is given. An
                // empty or null one keeps the stored value.
                if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                    gxt.setCounterpartyIdentifier(counterpartyIdentifier);
                }
                
                Element transactionEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
                businessEl.appendChild(transactionEl);

                Element counterpartyEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterparty");
                transactionEl.appendChild(counterpartyEl);
                
                Element counterpartyIdentifierEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterpartyIdentifier");
                counterpartyEl.appendChild(counterpartyIdentifierEl);
                // With a null identifier, DOM setTextContent leaves this element empty.
                counterpartyIdentifierEl.setTextContent(counterpartyIdentifier);
                
                for(int i=0; i<transaction.getTransactionLineCount(); i++) {
                    TransactionLine transactionLine = transaction.getTransactionLine(i);
                    String lineNumber = transactionLine.getLineNumber();
                    if(lineNumber == null || lineNumber.isEmpty()) {
                        throw new Exception("Error, trying to modify a transaction line but no transaction line number set.");
                    }
                    TransactionLine gxtl = gxt.getTransactionLineByLineNumber(lineNumber);
                    if(gxtl == null) {
                        throw new Exception("Error, trying to modify a transaction line but saved version of the specified transaction line does not exist.");
                    }
                    org.w3c.dom.Document acdoc = docBuilder.newDocument();
                    transactionLine.appendToElement(acdoc);
                    // Only the fields carried by the incoming line overwrite the stored line. The
                    // merged line is what goes into the result.
                    gxtl.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                    gxtl.appendToElement(resultdocument, transactionEl);
                }
            }

            // Reentrant call: this method already holds the write lock that
            // setZalrotroTrnXBRLTransaction takes.
            setZalrotroTrnXBRLTransaction(gx);

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedTransactions(java.util.Set<String> selectedTransactionNumbers) throws Exception {
        try{
            transactionsLock.writeLock().lock();
            // A null or empty selection returns without loading or rewriting the file.
            if(selectedTransactionNumbers == null || selectedTransactionNumbers.size() == 0) {
                return;
            }
            ZalrotroTrnXBRL loaded = loadZalrotroTrnXBRLTransaction();
            if(loaded == null) {
                throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            }
            // Deletes from the cached list in place, then persists it.
            loaded.deleteTransactionsByTransactionNumbers(selectedTransactionNumbers);
            org.w3c.dom.Document savedoc = loaded.buildDocument();

            saveAndEncryptDoc("transactions.xml",  savedoc);
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }
    
    @Override
    public org.w3c.dom.Document getYTDTransactionsByCounterpartyDocument(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        // The range runs from the start of the financial year containing transactionDate up to
        // transactionDate.
        Set<Transaction> transactionList = business.getCounterpartyTransactions(counterpartyIdentifier, financialYearStartDate(transactionDate), transactionDate);
        if(transactionList == null) {
            return null;
        }
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction transaction : transactionList) {
            String status = transaction.getTransactionStatus();
            // Only transactions with status "posted" are included. A null status is skipped.
            if(status != null && status.equals("posted")) {
                transaction.appendToElement(document, businessEl);
            }
        }
        
        return document;
    }
    
    @Override
    public ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        org.w3c.dom.Document doc = getYTDTransactionsByCounterpartyDocument(counterpartyIdentifier, transactionDate);
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public org.w3c.dom.Document getTransactionsByBatchDocument(String batchIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
    }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        ArrayList<Transaction> transactionList = business.getTransactionArrayListByBatch(batchIdentifier);
        if(transactionList == null) {
            return null;
        }
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction transaction : transactionList) {
            String status = transaction.getTransactionStatus();
            // Non-posted transactions in the batch are left out of the document.
            if(status != null && status.equals("posted")) {
                transaction.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getTransactionsByBatch(String batchIdentifier) throws Exception {
        org.w3c.dom.Document doc = getTransactionsByBatchDocument(batchIdentifier);
        // Null is passed on when there is no business or no transaction list for the batch.
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }
        
    @Override
    public List<Transaction> getTransactionsByBatchConst(String batchIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        
        ArrayList<Transaction> transactionList = business.getTransactionArrayListByBatch(batchIdentifier);
        if(transactionList == null) {
            return null;
        }
        
        List<Transaction> result = new ArrayList<Transaction>();
                
        for(Transaction transaction : transactionList) {
            String status = transaction.getTransactionStatus();
            if(status != null && status.equals("posted")) {
                result.add(transaction);
            }
        }
        return result;
    }
}
