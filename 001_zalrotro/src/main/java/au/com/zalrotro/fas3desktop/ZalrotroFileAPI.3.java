package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    /**
     * Write lock held by saveTransaction, saveTransactionLines and deleteSelectedTransactions, so
     * their load, change and save of the transaction list cannot interleave.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();

    @Override
    public Document getTransactionDocument(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        Transaction t = b.getTransactionByTransactionNumber(transactionNumber);
        if (t == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        // Root is gx:zalrotro with the gx prefix bound explicitly, holding one gx:business element
        // that the transactions are appended to. The other queries and the save results build the
        // same shape.
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        t.appendToElement(document, businessEl);
        return document;
    }

    /**
     * Returns null when the list, the business or the matching transaction is missing.
     */
    protected Transaction getTransactionByBatchAndDocumentID(String batchIdentifier, String documentID) throws Exception {
        ZalrotroTrnXBRL trns = getZalrotroTrnXBRLTransaction();
        if (trns == null) {
            return null;
        }
        Business b = trns.getBusiness();
        if (b == null) {
            return null;
        }
        return b.getTransactionByBatchAndDocumentID(batchIdentifier, documentID);
    }

    /**
     * Looks up the transaction by number and returns only the first transaction of its business.
     */
    public Transaction getTransactionTransaction(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = getTransaction(transactionNumber);
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        return b.getTransaction(0);
    }

    @Override
    public ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        Document acdoc;
        try {
            transactionsLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }

            ArrayList<Transaction> resulttrns = new ArrayList<>();
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                String ai = t.getTransactionNumber();
                if (ai != null && !ai.isEmpty()) {
                    t.assignNumbersToTransactionLines();
                    //if transaction is not new
                    Transaction gxt = gxb.getTransactionByTransactionNumber(ai);
                    if (gxt == null) {
                        // A numbered transaction that is not in the stored list is added as a
                        // blank entry and then filled from the incoming one, so it is saved rather
                        // than rejected.
                        gxt = gxb.addBlankTransaction();
                    }
                    acdoc = docBuilder.newDocument();
                    t.appendToElement(acdoc);
                    // The incoming transaction is copied into the stored one by writing it to a
                    // fresh document and loading that back with a full overwrite. The result list
                    // holds the stored copy, not the caller's object.
                    gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                } else {
                    //if transaction is brand new
                    t.assignUUIDToTransactionNumber();
                    t.assignNumbersToTransactionLines();
                    Transaction gxt = gxb.addBlankTransaction();
                    acdoc = docBuilder.newDocument();
                    t.appendToElement(acdoc);
                    gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                }
            }
            // The whole list is rebuilt and written to transactions.xml only once every incoming
            // transaction has been merged, so an exception in the loop writes nothing to the file.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            // The caller gets a new ZalrotroTrnXBRL rebuilt from the XML of the stored copies, which
            // holds only the transactions passed in, not the whole list.
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }finally{
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        Document acdoc;
        try {
            transactionsLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = getZalrotroTrnXBRLTransaction();
            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }

            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                String ai = t.getTransactionNumber();
                if (ai != null && !ai.isEmpty()) {
                    //if transaction is not new
                    Transaction gxt = gxb.getTransactionByTransactionNumber(ai);
                    if (gxt == null) {
                        throw new Exception("Error, trying to modify a transaction that is not found");
                    }
                    String counterpartyIdentifier = t.getCounterpartyIdentifier();
                    // A null or empty counterparty leaves the stored counterparty as it is.
                    if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                        gxt.setCounterpartyIdentifier(counterpartyIdentifier);
                    }
                    Element transactionEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
                    businessEl.appendChild(transactionEl);

                    Element counterpartyEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterparty");
                    transactionEl.appendChild(counterpartyEl);
                    Element counterpartyIdentifierEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterpartyIdentifier");
                    counterpartyEl.appendChild(counterpartyIdentifierEl);
                    counterpartyIdentifierEl.setTextContent(counterpartyIdentifier);

                    for (int i = 0; i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String lineNumber = tl.getLineNumber();
                        if (lineNumber == null || lineNumber.isEmpty()) {
                            throw new Exception("Error, trying to modify a transaction line but no transaction line number set.");
                        }
                        TransactionLine gxtl = gxt.getTransactionLineByLineNumber(lineNumber);
                        if (gxtl == null) {
                            throw new Exception("Error, trying to modify a transaction line but saved version of the specified transaction line does not exist.");
                        }
                        acdoc = docBuilder.newDocument();
                        tl.appendToElement(acdoc);
                        // Only the fields carried by the incoming line are loaded over the stored
                        // line, which is then copied into the result, so the result shows the
                        // stored line after the merge.
                        gxtl.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                        gxtl.appendToElement(resultdocument, transactionEl);
                    }
                } else {
                    throw new Exception("Error, trying to edit a transaction line where transaction does not have transaction number");
                }
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }finally{
            transactionsLock.writeLock().unlock();
        }

    }

    @Override
    public void deleteSelectedTransactions(Set<String> selectedTransactionNumbers) throws Exception {
        try {
            transactionsLock.writeLock().lock();

            // A null or empty set returns before anything is loaded or saved.
            if (selectedTransactionNumbers == null || selectedTransactionNumbers.size() == 0) {
                return;
            }
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLTransaction();
            if (accs == null) {
                throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            }
            accs.deleteTransactionsByTransactionNumbers(selectedTransactionNumbers);

            Document savedoc = accs.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
        }finally{
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public Document getYTDTransactionsByCounterpartyDocument(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        // Range runs from the start of the financial year that holds transactionDate up to
        // transactionDate itself.
        Set<Transaction> ts = b.getCounterpartyTransactions(counterpartyIdentifier, financialYearStartDate(transactionDate), transactionDate);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            // Only transactions whose status is exactly "posted" (case-sensitive) are returned. If
            // none match, the result is a business element with no transactions, not null.
            if (status != null && status.equals("posted")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;

    }

    @Override
    public ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        // Null only when the list, business or matching set could not be loaded. An empty business
        // is still parsed and returned.
        Document doc = getYTDTransactionsByCounterpartyDocument(counterpartyIdentifier, transactionDate);
        if(doc == null){
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public Document getTransactionsByBatchDocument(String batchIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayListByBatch(batchIdentifier);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            // Same rule as the year-to-date query: only "posted" transactions are returned.
            if (status != null && status.equals("posted")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getTransactionsByBatch(String batchIdentifier) throws Exception {
        Document doc = getTransactionsByBatchDocument(batchIdentifier);
        if(doc == null){
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public Document getTransactionsByTypeDocument(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet, Set<String> counterpartyIdentifierSet,
                                                  Set<String> divisionIdentifierSet, boolean noDivision, boolean hasDivision) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList(fromDate,toDate,transactionTypeSet,counterpartyIdentifierSet,
                divisionIdentifierSet, noDivision,hasDivision);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            // The date, type, counterparty and division filters are applied by the business. This
            // loop adds only the "posted" status check.
            if (status != null && status.equals("posted")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getTransactionsByType(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet, Set<String> counterpartyIdentifierSet,
                                               Set<String> divisionIdentifierSet, boolean noDivision, boolean hasDivision) throws Exception {
        Document doc = getTransactionsByTypeDocument(fromDate,toDate,transactionTypeSet,counterpartyIdentifierSet,divisionIdentifierSet,
                noDivision,hasDivision);
        if(doc == null){
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Division or job filters throw if non-empty. Null or empty values pass through to the desktop
     * overload.
     */
    @Override
    public List<Transaction> getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate,
                                                       String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier,
                                                       String jobIdentifier) throws Exception {
        // divisions and jobs are not supported in the desktop version
        if((divisionIdentifier != null && !divisionIdentifier.isEmpty())|| (jobIdentifier != null && !jobIdentifier.isEmpty())){
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        }
        return getAccountProvisionTotals(filterText,fromDate,toDate, counterpartyIdentifier, provisionIdentifier);
    }

    /**
     * Returns null only when the list or business cannot be loaded. Otherwise it returns a
     * one-element list whose single transaction holds one line per distinct account and provision
     * pair. That transaction has no lines when nothing matches.
     */
    public List<Transaction> getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate,String counterpartyIdentifier, String provisionIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        //allocate memory for result, at this stage we don't know how many distinct account provision totals there will be.
        Transaction result = new Transaction();
        // The type only labels the container. The amounts it holds are already signed totals.
        result.setTransactionType("cash_payment");

        ArrayList<Transaction> trns = b.getTransactionArrayList();
        //working transaction lines keyed by account and provision, which add and subtract the respective amounts.
        HashMap<String, TransactionLine> workings = new HashMap<>();
        for (Transaction t : trns) {
            //We do not include cancelled transactions in this tally
            String status = t.getTransactionStatus();
            // Only cancelled transactions are skipped. Drafts and other non-posted statuses are
            // counted, unlike the document queries, which keep only "posted".
            if (status != null && status.equals("cancelled")) {
                continue;
            }
            LocalDate localDate = t.getTransactionDateAsDate();
            // Both range ends are inclusive. A transaction without a date is kept only when
            // neither end is set.
            if(fromDate != null || toDate != null){
                //if a transaction date range has been set, if the transaction date is not set, this transaction must be excluded.
                if(localDate == null){
                    continue;
                }
                if(fromDate != null){
                    //if from date is set and this transaction date is before the from date this transaction must be excluded
                    if(localDate.isBefore(fromDate)) {
                        continue;
                    }
                }
                if(toDate != null){
                    //if to date is set and this transaction date is after the to date this transaction must be excluded
                    if(localDate.isAfter(toDate)) {
                        continue;
                    }
                }
            }
            String cid = t.getCounterpartyIdentifier();
            // Counterparty match is exact and case-sensitive. A null or empty filter matches every
            // transaction.
            if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                if(cid==null || cid.isEmpty()){
                    continue;
                }
                if (!counterpartyIdentifier.equals(cid)) {
                    continue;
                }
            }
            // Text filter is case-insensitive. A match on the transaction comment or on its
            // formatted date admits every line of that transaction. Otherwise each line must match
            // on its own line comment.
            boolean matchedTextFilter = false;
            if (filterText != null && !filterText.isEmpty()) {
                String transactionComment = t.getTransactionComment();
                if (transactionComment != null && transactionComment.toLowerCase().contains(filterText.toLowerCase())) {
                    matchedTextFilter = true;
                }else {
                    if (localDate != null) {
                        String formattedDate = prettyDateFormatter.format(localDate);
                        if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(filterText.toLowerCase())) {
                            matchedTextFilter = true;
                        }
                    }
                }
            }
            String tt = t.getTransactionType();
            for(int i=0; i< t.getTransactionLineCount(); i++) {
                TransactionLine tl = t.getTransactionLine(i);
                String pi = tl.getProvisionIdentifier();
                // The provision filter is checked per line, so one transaction can add to some
                // totals and not others.
                if(provisionIdentifier != null&& !provisionIdentifier.isEmpty()) {
                    if(pi == null || pi.isEmpty()){
                        continue;
                    }
                    if (!provisionIdentifier.equals(pi)) {
                        continue;
                    }
                }
                String ai = tl.getAccountIdentifier();
                Transaction ma =getAccountTransaction(ai);
                Transaction pt = getProvisionTransaction(pi);
                if (filterText != null && !filterText.isEmpty() && !matchedTextFilter) {
                    String lineComment = tl.getLineCommentString();
                    if (lineComment == null || !lineComment.toLowerCase().contains(filterText.toLowerCase())) {
                        continue;
                    }
                }
                // A null identifier becomes the text "null" in the key. For example, account
                // "1200" with no provision gives "1200_,_null", the same key as a provision
                // literally named "null".
                String key = ai + "_,_" + pi;
                TransactionLine wt = workings.get(key);
                if (wt == null) {
                    wt = result.addBlankTransactionLine();
                    workings.put(key, wt);
                    // The account and provision names and classifications are taken from the first
                    // line seen for each key. Later lines with the same key only add to the
                    // amounts.
                    Account a = wt.getOrAddAccount();
                    a.setAccountIdentifier(ai);
                    if(ma !=null) {
                        a.setAccountName(ma.getAccountName());
                        a.setAccountClassificationReference(ma.getAccountClassificationReference());
                    }
                    Provision p = wt.getOrAddProvision();
                    p.setProvisionIdentifier(pi);
                    if(pt !=null) {
                        p.setProvisionName(pt.getProvisionName());
                        p.setProvisionClassificationReference(pt.getProvisionClassificationReference());
                        p.setProvisionGrossBASClassification(pt.getProvisionGrossBASClassification());
                    }
                    // Totals start at zero so the first line is added to a value, not to an unset
                    // amount.
                    wt.setAmount(Double.valueOf(0));
                    wt.setProvisionAmount(Double.valueOf(0));
                    wt.setQuantity(0.0);
                }
                Double a = tl.getAmountAsDouble();
                Double pa = tl.getProvisionAmountAsDouble();
                Double qty = tl.getQuantityAsDouble();
                //these transaction types are tallied with the opposite sign
                if (tt != null && (tt.equals("sales_invoice") || tt.equals("sales_quote") || tt.equals("cash_received") || tt.equals("purchase_credit"))) {
                    if (a != null) {
                        a = -a;
                    }
                    if (pa != null) {
                        pa = -pa;
                    }
                    if (qty != null) {
                        qty = -qty;
                    }
                }
                wt.setAmount(addDouble(a, wt.getAmountAsDouble()));
                wt.setProvisionAmount(addDouble(pa, wt.getProvisionAmountAsDouble()));
                wt.setQuantity(addDouble(qty, wt.getQuantityAsDouble()));
            }
        }
        ArrayList<Transaction> listresult = new ArrayList<>();
        listresult.add(result);
        return listresult;
    }

    /**
     * Same restriction as getAccountProvisionTotals: a non-empty division or job identifier
     * throws.
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate,
                                                                                             LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier,
                                                                                             String divisionIdentifier, String jobIdentifier) throws Exception {
        // divisions and jobs are not supported in the desktop version
        if((divisionIdentifier != null && !divisionIdentifier.isEmpty())|| (jobIdentifier != null && !jobIdentifier.isEmpty())){
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        }
        return getTransactionLineListByAccount(accountIdentifier, filterText,fromDate,toDate, counterpartyIdentifier, provisionIdentifier);
    }

}
