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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * @brief ZalrotroFileAPI implements an adapter for local files
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI{
    
    @Override
    public Document getTransactionsByTypeDocument(LocalDate fromDate, LocalDate toDate, Set<String>transactionTypeSet, Set<String>nameSet, Set<String>divisionSet, boolean isNoDivision, boolean hasDivision)
    throws Exception
    {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        // Each missing level (data, business, filtered list) returns null instead of an empty
        // document.
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;
        
        ArrayList<Transaction>ts = b.getTransactionArrayList(fromDate,toDate,transactionTypeSet,nameSet,divisionSet,isNoDivision,hasDivision);
        if (ts == null) return null;
        
        Document document = docBuilder.newDocument();
        // The element is created in the gx namespace, and the xmlns:gx attribute is set explicitly
        // so the serialised document declares the prefix on the root.
        Element xbrlEl = document.createElementNS("http://www.ledger-app.example/","gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.ledger-app.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger-app.example/","gx:business");
        xbrlEl.appendChild(businessEl);
        
        // Only "posted" transactions go into the document. A null status is left out.
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("posted"))
                t.appendToElement(document,businessEl);
        }

        return document;
    }
    
    @Override
    public ZalrotroTrnXBRL getTransactionsByType(LocalDate fromDate, LocalDate toDate, Set<String>transactionTypeSet, Set<String>nameSet, Set<String>divisionSet, boolean isNoDivision, boolean hasDivision)
    throws Exception
    {
        // The returned ZalrotroTrnXBRL is built by parsing the generated document, so it holds only
        // the posted transactions written there.
        Document doc = getTransactionsByTypeDocument(fromDate,toDate,transactionTypeSet,nameSet,divisionSet,isNoDivision,hasDivision);
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        return gx;
    }

    /**
     * Same selection as getTransactionsByTypeDocument, but the Transaction objects from the loaded
     * business are returned directly instead of going through a document.
     */
    @Override
    public List<Transaction>getTransactionsByTypeConst(LocalDate fromDate, LocalDate toDate, Set<String>transactionTypeSet, Set<String>nameSet, Set<String>divisionSet, boolean isNoDivision, boolean hasDivision)
    throws Exception
    {

        // The Const variants read through loadZalrotroTrnXBRLTransaction, while the others use
        // getZalrotroTrnXBRLTransaction.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;
        
        ArrayList<Transaction>ts = b.getTransactionArrayList(fromDate,toDate,transactionTypeSet,nameSet,divisionSet,isNoDivision,hasDivision);
        if (ts == null) return null;
        
        List<Transaction>result = new ArrayList<Transaction>();
        
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("posted"))
                result.add(t);
        }

        return result;
    }

    /**
     * @brief get the totals per account and provision, divisions and jobs are not supported here
     * 
     * @param filterText - if not empty only count lines whose transaction comment, date or line comment contains this text
     * @param fromDate - if not null count transactions with dates equal or after this date
     * @param toDate - if not null count transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty only count transactions for this counterparty
     * @param provisionIdentifier - if not empty only count lines with this provision
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list holding one transaction with a total line for each account and provision
     */
    @Override
    public List<Transaction>getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Null and empty division or job identifiers are both accepted. Any other value throws
        // before any transactions are read.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getAccountProvisionTotals(filterText,fromDate,toDate,counterpartyIdentifier,provisionIdentifier);
    }
    
    /**
     * @brief get the totals per account and provision over all transactions that are not cancelled
     * 
     * @param filterText - if not empty only count lines whose transaction comment, date or line comment contains this text
     * @param fromDate - if not null count transactions with dates equal or after this date
     * @param toDate - if not null count transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty only count transactions for this counterparty
     * @param provisionIdentifier - if not empty only count lines with this provision
     * @return list holding one transaction with a total line for each account and provision
     */
    public List<Transaction>getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier)
    throws Exception
    {
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        // A missing data set or business returns null instead of a list with an empty totals
        // transaction.
        if (xt == null) return null;
        
        Business b = xt.getBusiness();
        if (b == null) return null;

        //
        // get the total for all transactions on each tax code on the account
        //
        Transaction result = new Transaction();
        result.setTransactionType("cash_payment"); // the totals are collected as lines of a single cash payment
        // This takes the unfiltered transaction list, so all date, counterparty, provision and
        // text filtering happens in this loop.
        ArrayList<Transaction>trns = b.getTransactionArrayList();

        HashMap<String,TransactionLine> workings = new HashMap<String,TransactionLine>();

        for (Transaction t:trns){

            String status = t.getTransactionStatus();
            // Every status except "cancelled" is totalled here, including a null status. The
            // document and list queries above keep only "posted".
            if (status != null && status.equals("cancelled"))
                continue; // if status is cancelled don't show in transaction list

            LocalDate localDate = t.getTransactionDateAsDate();
            // Date bounds are inclusive. Undated transactions are dropped only when a bound is
            // set; with no bounds they are counted.
            if (fromDate != null || toDate != null){

                // if date is null we won't use the transaction
                if (localDate == null)
                    continue;

                // compare dates if fromDate is set
                if (fromDate != null && localDate.isBefore(fromDate))
                    continue;

                // compare dates if toDate is set
                if (toDate != null && localDate.isAfter(toDate))
                    continue;
            }
            
            // filter on named counterparty if set
            String cid = t.getCounterpartyIdentifier();
            // When a counterparty is requested, transactions with no counterparty are excluded
            // along with those for other counterparties.
            if ((counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) && (cid == null || cid.isEmpty() || !(counterpartyIdentifier.equals(cid))))
                continue;

            boolean matchedTextFilter = false;
            // Matching is case-insensitive and looks at the comment first, then the date as
            // printed by prettyDateFormatter. The result applies to all lines of this transaction.
            if (filterText != null && !filterText.isEmpty()){
                String transactionComment = t.getTransactionComment();
                if (transactionComment != null && transactionComment.toLowerCase().contains(filterText.toLowerCase()))
                    matchedTextFilter = true;
                else if (localDate != null){
                    String formattedDate = prettyDateFormatter.format(localDate);
                    if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(filterText.toLowerCase()))
                        matchedTextFilter = true;
                }
            }

            String tt = t.getTransactionType();

            for (int i=0;i<t.getTransactionLineCount();i++){
                TransactionLine tl = t.getTransactionLine(i); // just a local alias
                
                String pi = tl.getProvisionIdentifier();
                if (provisionIdentifier != null && !provisionIdentifier.isEmpty()){
                    // When a provision is requested, lines without a provision are excluded too.
                    if (pi == null || pi.isEmpty() || !(provisionIdentifier.equals(pi)))
                        continue;
                }
                
                String ai = tl.getAccountIdentifier();
                Transaction ma = getAccountTransaction(ai);
                Transaction pt = getProvisionTransaction(pi);
                
                // If the transaction comment or date already matched, every line of the
                // transaction counts. Otherwise each line is kept only when its own comment
                // contains the filter text, and a line with no comment is dropped.
                if (filterText != null && !filterText.isEmpty() && !matchedTextFilter){
                    String lineComment = tl.getLineCommentString();
                    if (lineComment == null || !lineComment.toLowerCase().contains(filterText.toLowerCase()))
                        continue;
                }

                // One total line per account and provision pair. String concatenation turns a null
                // identifier into "null", so lines with no provision share one key per account.
                String key = ai+"_,_"+pi;
                TransactionLine wt = workings.get(key);
                if (wt == null){
                    wt = result.addBlankTransactionLine();
                    Account a = wt.getOrAddAccount();
                    a.setAccountIdentifier(ai);
                    // Name and classification are copied only when the account lookup finds
                    // something. Otherwise the total line carries just the identifier.
                    if (ma != null){
                        a.setAccountName(ma.getAccountName());
                        a.setAccountClassificationReference(ma.getAccountClassificationReference());
                    }
                    Provision p = wt.getOrAddProvision();
                    p.setProvisionIdentifier(pi);
                    // Provision details are copied only when the lookup succeeds. Otherwise the
                    // line carries just the provision identifier, which may be null.
                    if (pt != null){
                        p.setProvisionName(pt.getProvisionName());
                        p.setProvisionClassificationReference(pt.getProvisionClassificationReference());
                        p.setProvisionGrossBASClassification(pt.getProvisionGrossBASClassification());

                    }

                    // Zero the new total line so the first addDouble below adds onto 0.0 and the
                    // running totals start from nothing.
                    wt.setAmount(Double.valueOf(0.0));
                    wt.setProvisionAmount(Double.valueOf(0.0));
                    wt.setQuantity(0.0);

                    workings.put(key,wt);
                }

                Double a = tl.getAmountAsDouble();
                Double pa = tl.getProvisionAmountAsDouble();
                Double qty = tl.getQuantityAsDouble();

                if (tt != null){
                    // flip the sign for sales, receipts and purchase credits
                    if (tt.equals("sales_invoice") || tt.equals("sales_quote") || tt.equals("cash_received") || tt.equals("purchase_credit")){
                        if (a != null)
                            a = -a;
                        if (pa != null)
                            pa = -pa;
                        if (qty != null)
                            qty = -qty;
                    }
                }

                // Accumulate into the total line held in workings. The line belongs to result, so
                // updating it here updates the returned transaction.
                wt.setAmount(addDouble(a,wt.getAmountAsDouble()));
                wt.setProvisionAmount(addDouble(pa,wt.getProvisionAmountAsDouble()));
                wt.setQuantity(addDouble(qty,wt.getQuantityAsDouble()));
            }
        }

        // The list always holds exactly one transaction. When nothing matches it is a cash payment
        // with no lines.
        ArrayList<Transaction> listresult = new ArrayList<Transaction>();
        listresult.add(result);
        return listresult;
    }
    
    /**
     * @brief get the transaction line list for an account, divisions and jobs are not supported here
     * 
     * @param accountIdentifier - get the list of transaction lines for this account
     * @param filterText - text used to filter the lines
     * @param fromDate - if not null return transactions with dates equal or after this date
     * @param toDate - if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param provisionIdentifier - if not empty just return lines for this provision
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Null and empty division or job identifiers are accepted. Any other value throws instead
        // of being ignored.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getTransactionLineListByAccount(accountIdentifier,filterText,fromDate,toDate,counterpartyIdentifier,provisionIdentifier);
    }
            
    /**
     * @brief get the transaction line list for an account from freshly loaded transactions, divisions and jobs are not supported here
     * 
     * @param accountIdentifier - get the list of transaction lines for this account
     * @param filterText - text used to filter the lines
     * @param fromDate - if not null return transactions with dates equal or after this date
     * @param toDate - if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param provisionIdentifier - if not empty just return lines for this provision
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccountConst(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Same guard as the non-const variant: only null or empty division and job identifiers get
        // through.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getTransactionLineListByAccountConst(accountIdentifier,filterText,fromDate,toDate,counterpartyIdentifier,provisionIdentifier);
    }

    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier)
    throws Exception
    {
        // A missing account is treated as a caller error and throws. Missing data or business
        // returns null instead.
        if(accountIdentifier != null && !accountIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;
            
            // An explicit counterparty takes precedence. Otherwise the set is built from the
            // filter text.
            Set cs = null;
            if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()){
                cs = new HashSet<String>();
                cs.add(counterpartyIdentifier);
            }
            else cs = buildCounterpartyMatchingSet(filterText);
            
            // An explicit provision takes precedence. Otherwise the set is built from the filter
            // text.
            Set ps = null;
            if (provisionIdentifier != null && !provisionIdentifier.isEmpty()){
                ps = new HashSet<String>();
                ps.add(provisionIdentifier);
            }
            else ps = buildProvisionMatchingSet(filterText);

            // The false argument sits in the includeCancelled position used by
            // getTransactionTransactionLinesByAccount. The trailing nulls fill the division and
            // job filter positions.
            return b.getTransactionLineArrayListByAccount(accountIdentifier,false,filterText,fromDate,toDate,cs,ps,null,null);
        }
        else{
            throw new Exception("Error, account is not set cannot get account transactions");
        }
    }

    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccountConst(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier)
    throws Exception
    {
        if(accountIdentifier != null && !accountIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = loadZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;
            
            Set cs = null;
            if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()){
                cs = new HashSet<String>();
                cs.add(counterpartyIdentifier);
            }
            else cs = buildCounterpartyMatchingSet(filterText);
            
            Set ps = null;
            if (provisionIdentifier != null && !provisionIdentifier.isEmpty()){
                ps = new HashSet<String>();
                ps.add(provisionIdentifier);
            }
            else ps = buildProvisionMatchingSet(filterText);

            // Same query as getTransactionLineListByAccount, but run on the business from
            // loadZalrotroTrnXBRLTransaction.
            return b.getTransactionLineArrayListByAccount(accountIdentifier,false,filterText,fromDate,toDate,cs,ps,null,null);
        }
        else{
            throw new Exception("Error, account is not set cannot get account transactions");
        }
    }

    /**
     * @brief get the transaction line list for a tax code, divisions and jobs are not supported here
     * 
     * @param provisionIdentifier tax code we want the lines for
     * @param filterText text used to filter the lines
     * @param fromDate if not null return transactions with dates equal or after this date
     * @param toDate if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param accountIdentifier - if not empty just return lines for this account
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list of filtered transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByProvision(String provisionIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Null and empty division or job identifiers are accepted. Any other value throws.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getTransactionLineListByProvision(provisionIdentifier,filterText,fromDate,toDate,counterpartyIdentifier,accountIdentifier);
    }

    /**
     * @brief get the transaction line list for a tax code
     * 
     * @param provisionIdentifier tax code we want the lines for
     * @param filterText text used to filter the lines
     * @param fromDate if not null return transactions with dates equal or after this date
     * @param toDate if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param accountIdentifier - if not empty just return lines for this account
     * @return list of filtered transaction lines
     */
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByProvision(String provisionIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier)
    throws Exception
    {
        // A missing tax code throws. Missing data or business returns null.
        if(provisionIdentifier != null && !provisionIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;

            // An explicit counterparty takes precedence over the set built from the filter text.
            Set cs = null;
            if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()){
                cs = new HashSet<String>();
                cs.add(counterpartyIdentifier);
            }
            else cs = buildCounterpartyMatchingSet(filterText);
            
            Set as = null;
            if (accountIdentifier != null && !accountIdentifier.isEmpty()){
                as = new HashSet<String>();
                as.add(accountIdentifier);
            }
            else as = buildProvisionMatchingSet(filterText);

            // The false argument and the trailing nulls are in the same positions as in the
            // account query.
            return b.getTransactionLineArrayListByProvision(provisionIdentifier,false,filterText,fromDate,toDate,cs,as,null,null);
        }
        else{
            throw new Exception("Error, tax code is not set cannot get tax code transactions");
        }
    }

    /**
     * @brief get the transaction line list for a home office
     * 
     * @param homeOfficeIdentifier
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByHomeOffice(String homeOfficeIdentifier)
    throws Exception
    {
        // A missing home office throws. Missing data or business returns null.
        if(homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;

            return b.getTransactionLineArrayListByHomeOffice(homeOfficeIdentifier);
        }
        else{
            throw new Exception("Error, homeOffice is not set cannot get homeOffice transactions");
        }
    }

    /**
     * @brief get the transaction line list for a home office from freshly loaded transactions
     * 
     * @param homeOfficeIdentifier
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByHomeOfficeConst(String homeOfficeIdentifier)
    throws Exception
    {
        // Same as getTransactionLineListByHomeOffice, but reads through
        // loadZalrotroTrnXBRLTransaction.
        if(homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = loadZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;

            return b.getTransactionLineArrayListByHomeOffice(homeOfficeIdentifier);
        }
        else{
            throw new Exception("Error, homeOffice is not set cannot get homeOffice transactions");
        }
    }

    protected Document getCancelledTransactionsDocument(LocalDate fromDate, LocalDate toDate, Set<String>namedCounterpartySet, Set<String>divisionNameSet) 
    throws Exception
    {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;
        
        ArrayList<Transaction>ts = b.getCancelledTransactions(fromDate, toDate, namedCounterpartySet, divisionNameSet);
        if (ts == null) return null;
        
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.ledger-app.example/","gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.ledger-app.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger-app.example/","gx:business");
        xbrlEl.appendChild(businessEl);
        
        // Entries returned by getCancelledTransactions are checked again, and only those whose
        // status is exactly "cancelled" are written.
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("cancelled"))
                t.appendToElement(document,businessEl);
        }

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCancelledTransactions(LocalDate fromDate, LocalDate toDate, String namedCounterparty)
    throws Exception
    {
        // A null or empty name passes a null set, not an empty one.
        Set cs = null;
        if (namedCounterparty != null && !namedCounterparty.isEmpty()){
            cs = new HashSet<String>();
            cs.add(namedCounterparty);
        }

        Document doc = getCancelledTransactionsDocument(fromDate,toDate,cs,null);
        // No data yields null rather than an empty ZalrotroTrnXBRL.
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        
        return gx;
    }

    @Override
    public List<Transaction>getCancelledTransactionsConst(LocalDate fromDate, LocalDate toDate, String namedCounterparty)
    throws Exception
    {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;

        Set cs = null;
        if (namedCounterparty != null && !namedCounterparty.isEmpty()){
            cs = new HashSet<String>();
            cs.add(namedCounterparty);
        }

        ArrayList<Transaction>ts = b.getCancelledTransactions(fromDate,toDate,cs,null);
        if (ts == null) return null;
        
        List<Transaction> result = new ArrayList<Transaction>();
        
        // Same status check as the document variant: only "cancelled" entries are returned, and a
        // null status is skipped.
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("cancelled"))
                result.add(t);
        }

        return result;
    }
    
    public List<Transaction.TransactionTransactionLine>getTransactionTransactionLinesByAccount(String namedAccountFilter, boolean includeCancelled, String filter, LocalDate fromDate, LocalDate toDate, Set<String>namedCounterpartyFilter, Set<String>taxCodeFilter, Set<String>divisionNameFilter, Set<String>jobFilter)
    throws Exception
    {
        // With no stored document, an empty business is initialised so the query runs over no
        // transactions rather than returning null.
        Document doc = getZalrotroTrnXBRLTransactionDocument();
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        if (doc == null)
            gx.initBusiness();
        else
            gx.loadDocumentElement(doc,doc.getDocumentElement());
        
        Business b = gx.getBusiness();
        if (b == null) return null;

        return b.getTransactionLineArrayListByAccount(namedAccountFilter,includeCancelled,filter,fromDate,toDate,namedCounterpartyFilter,taxCodeFilter,divisionNameFilter,jobFilter);
    }
    
    /**
     * Reconcile and the operations below always throw in this adapter, so callers must expect an
     * exception for every call.
     */
    @Override
    public void reconcile(String reconcileCsv)
    throws Exception{
        throw new Exception("Error, reconcile not implemented with local files");
    }
    
    @Override
    public void split(String splitCsv)
    throws Exception{
        throw new Exception("Error, split not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate minDate, LocalDate maxDate)
    throws Exception{
        throw new Exception("Error, accounts receivable not implemented with local files");
    }
    
    @Override
    public ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate minDate, LocalDate maxDate)
    throws Exception{
        throw new Exception("Error, accounts payable not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate minDate, LocalDate maxDate)
    throws Exception{
        throw new Exception("Error, bank reconciliation not implemented with local files");
    }
    
    @Override
    public ZalrotroTrnXBRL getTransactionTypeStatusXBRL(LocalDate minDate, LocalDate maxDate, String transactionTypeFilter, String statusFilter)
    throws Exception
    {
        throw new Exception("Error, get transaction by type and status not implemented with local files");
    }
}
