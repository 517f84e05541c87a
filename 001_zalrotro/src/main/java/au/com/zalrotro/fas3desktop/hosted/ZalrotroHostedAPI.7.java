package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hosted implementation that fetches and saves data through the SOAP service. It keeps the
 * provision list and provision reconciliation results in memory and reuses them while the server's
 * update identifiers show nothing has changed.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
    protected String businessIdentifier;
    /**
     * Cached data older than this many seconds, measured from lastUpdateIdentifierTime, is always
     * refetched.
     */
    protected int goodForSeconds = 60;
    /**
     * Update identifier the cached provision list corresponds to; -1 until a list has been loaded.
     */
    protected int provisionUpdateIdentifier = -1;
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvisionCloud = null;
    /**
     * Provision reconciliation results keyed by provision identifiers and date range; see
     * getProvisionReconciliationXBRLCache for the key format.
     */
    protected HashMap<String,CachedData> zalrotroTrnXBRLProvisionReconciliation = new HashMap<>();
    /**
     * Returns the provision reconciliation for the given provisions and date range, from the cache
     * when still current, otherwise from the server. Throws when the identity or business is not
     * set, or when the identifier set is null or empty.
     */
    protected ZalrotroTrnXBRL getProvisionReconciliationXBRLCache(Set<String> provisionIdentifiers, LocalDate startDate, LocalDate endDate) throws Exception {
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot get provision reconciliation"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get provision reconciliation");
        }

        if(provisionIdentifiers == null ||  provisionIdentifiers.size() == 0) {
            throw new Exception("Error, cannot get provision reconciliation as provision identifier set is zero");
        }

        // Default to the last day of the current month
        if(endDate == null) {
            // Example: today is the 15th of February in a leap year. The first of the month is 1
            // Feb, plus one month is 1 Mar, and minus one day is 29 Feb.
            endDate = LocalDate.now();
            endDate = LocalDate.of(endDate.getYear(),endDate.getMonthValue(),1);
            endDate = endDate.plusMonths(1);
            endDate = endDate.withDayOfMonth(1);
            endDate = endDate.minusDays(1);
        }
        if(startDate == null) {
            // With no start date, the start is the day after the end date.
            startDate = endDate.plusDays(1);
        }

        String piCsv = String.join(",", provisionIdentifiers);
        // The key is the identifiers joined in the set's iteration order, then the ISO dates, e.g.
        // "A,B_yyyy-MM-dd_yyyy-MM-dd". The same identifiers iterated in a different order give a
        // different key and miss the cache.
        String key = piCsv + "_";
        if(startDate != null) {
            key = key + startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
        }
        key = key + endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);

        CachedData cachedData = zalrotroTrnXBRLProvisionReconciliation.get(key);

        // A cached entry is reused only while all of these hold: the last update identifier was
        // recorded less than goodForSeconds ago, it is positive, and it equals the transaction
        // update identifier stored with the entry. Any change on the server therefore forces a
        // fresh request.
        if((cachedData != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            LocalDateTime now = LocalDateTime.now();
            if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                int cacheupdateid = cachedData.getUpdateIdentifier();
                if((lastTransactionUpdateIdentifier > 0) && (lastTransactionUpdateIdentifier == cacheupdateid)) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/provision_reconciliation");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropMaxTransactionDate(endDate);
        if(startDate != null) {
            md.setPropMinTransactionDate(startDate);
        }
        md.setPropProvisionIdentifierCsv(piCsv);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get provision reconciliation, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // Only an "OK" result code reads data.xml. Any other outcome throws, using the code and
        // description together, then the code alone, then the description alone, then a generic
        // message.
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, unable to get provision reconciliation, cannot read response from server");
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            setLastUpdateIdentifier(result);

            int updateid = result.getTransactionUpdateIdentifier();
            // Results without a positive transaction update identifier are never cached, because
            // the reuse check above could never match them.
            if (updateid > 0) {
                CachedData cd = new CachedData(startDate,endDate, result, null, null, null, null, null, null);
                cd.setUpdateIdentifier(updateid);
                zalrotroTrnXBRLProvisionReconciliation.put(key,cd);
            }

            return result;
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

    /**
     * Rebuilds a document holding only the transactions of the reconciliation's business under a
     * new gx:zalrotro and gx:business root. Returns null when there is no result, business or
     * transaction list.
     */
    protected Document getProvisionReconciliationXBRLDocument(Set<String> provisionIdentifiers, LocalDate startDate, LocalDate endDate) throws Exception {
        ZalrotroTrnXBRL gx = getProvisionReconciliationXBRLCache(provisionIdentifiers, startDate, endDate);
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if(b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if(ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declare the gx prefix explicitly so the namespace appears on the root element.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> provisionIdentifiers, LocalDate startDate, LocalDate endDate) throws Exception {
        // Reparsing the rebuilt document gives callers a separate object rather than the cached
        // instance, so changes they make do not alter the cache.
        Document doc = getProvisionReconciliationXBRLDocument(provisionIdentifiers,startDate,endDate);
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getAccountReconciliationXBRL(accountIdentifier, fromDate, toDate);
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        // An explicit counterparty identifier takes precedence; only when it is empty is the set
        // derived from filterText. The provision, division and job sets below follow the same
        // rule.
        Set cs = null;
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet();
            cs.add(counterpartyIdentifier);
        } else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        Set ps = null;
        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            ps = new HashSet();
            ps.add(provisionIdentifier);
        } else {
            ps = buildProvisionMatchingSet(filterText);
        }
        Set ds = null;
        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            ds = new HashSet();
            ds.add(divisionIdentifier);
        } else {
            ds = buildDivisionMatchingSet(filterText);
        }
        Set js = null;
        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            js = new HashSet();
            js.add(jobIdentifier);
        } else {
            js = buildJobMatchingSet(filterText);
        }

        return  b.getTransactionLineArrayListByAccount(accountIdentifier, false, filterText, null, toDate, cs, ps, ds, js);
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getProvisionReconciliationXBRL(provisionIdentifier, fromDate, toDate);
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        // An explicit identifier always wins over the set derived from filterText, for each of the
        // four filters.
        Set cs = null;
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet();
            cs.add(counterpartyIdentifier);
        } else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        Set as = null;
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            as = new HashSet();
            as.add(accountIdentifier);
        } else {
            as = buildAccountMatchingSet(filterText);
        }

        Set ds = null;
        if(divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            ds = new HashSet();
            ds.add(divisionIdentifier);
        } else {
            ds = buildDivisionMatchingSet(filterText);
        }
        Set js = null;
        if(jobIdentifier != null && !jobIdentifier.isEmpty()) {
            js = new HashSet();
            js.add(jobIdentifier);
        } else {
            js = buildJobMatchingSet(filterText);
        }

        return  b.getTransactionLineArrayListByProvision(provisionIdentifier, false, filterText, null, toDate, cs, as, ds, js);
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionIdentifiers, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getProvisionReconciliationXBRL(provisionIdentifiers, fromDate, toDate);
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        // As in the single-provision overload: explicit identifiers override the
        // filterText-derived sets.
        Set cs = null;
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet();
            cs.add(counterpartyIdentifier);
        } else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        Set as = null;
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            as = new HashSet();
            as.add(accountIdentifier);
        } else {
            as = buildAccountMatchingSet(filterText);
        }

        Set ds = null;
        if(divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            ds = new HashSet();
            ds.add(divisionIdentifier);
        } else {
            ds = buildDivisionMatchingSet(filterText);
        }
        Set js = null;
        if(jobIdentifier != null && !jobIdentifier.isEmpty()) {
            js = new HashSet();
            js.add(jobIdentifier);
        } else {
            js = buildJobMatchingSet(filterText);
        }

        return  b.getTransactionLineArrayListByProvision(provisionIdentifiers, false, filterText, null, toDate, cs, as, ds, js);
    }

    @Override
    public File getTransactionPDF(Transaction transaction, File file) throws Exception {
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot get pdf"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get pdf");
        }

        if(transaction == null) { return null; }

        String tt = transaction.getTransactionType();
        if(tt == null) { return null; }

        // The temp file is created before the pay slip branch, so pay slips receive a file as
        // well.
        if(file == null) { file = createTempFile(".pdf"); }

        // Pay slips are built locally without a server request, and so need no transaction number.
        if(tt.equals("pay_slip")) {
            return buildPDFPaySlip(file, transaction);
        }

        String transactionNumber = transaction.getTransactionNumber();
        if(transactionNumber == null || transactionNumber.isEmpty()) {
            throw new Exception("Cannot download pdf, transaction number is not set");
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/transaction_pdf");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropTransactionNumber(transactionNumber);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get pdf, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            InputStream is = response.getInputStreamByHref("transaction_pdf");
            FileOutputStream fos = new FileOutputStream(file);
            int readlen;
            byte bytes[] = new byte[1024];
            // Copy the PDF in 1024-byte chunks until read returns zero or end of stream.
            while((readlen = is.read(bytes, 0, bytes.length)) > 0) {
                fos.write(bytes, 0, readlen);
            }
            fos.flush();
            fos.close();
            return file;
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLProvision() throws Exception {
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot get provisions"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get provisions");
        }

        if((zalrotroTrnXBRLProvisionCloud != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            LocalDateTime now = LocalDateTime.now();
            if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastProvisionUpdateIdentifier = lastUpdateIdentifier.getProvisionUpdateIdentifier();
                // Reuse the cached provision list only inside the goodForSeconds window and only
                // while the server's provision update identifier is positive and equals the one
                // the cache was loaded with. The initial -1 never matches.
                if((lastProvisionUpdateIdentifier > 0) && (lastProvisionUpdateIdentifier == provisionUpdateIdentifier)) {
                    return zalrotroTrnXBRLProvisionCloud;
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/provision");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get provision list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, unable to get provision list, cannot read response from server");
            }
            zalrotroTrnXBRLProvisionCloud = new ZalrotroTrnXBRL();
            zalrotroTrnXBRLProvisionCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            setLastUpdateIdentifier(zalrotroTrnXBRLProvisionCloud);
            // Remember which provision update this list reflects; saveProvision and
            // deleteSelectedProvisions compare against it before patching the cache.
            provisionUpdateIdentifier = zalrotroTrnXBRLProvisionCloud.getProvisionUpdateIdentifier();
            return zalrotroTrnXBRLProvisionCloud;
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

    @Override
    public ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if(zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("provision.xml", savedoc);
        if(result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if(b == null) {
            throw new Exception("Error, unable to save provision - business");
        }
        // The cached provision list is patched only when the server's previous update identifier
        // equals the one the cache was loaded or last patched at, so no other change slipped in
        // between. Otherwise the list and provisionUpdateIdentifier are left alone, and the
        // comparison in loadZalrotroTrnXBRLProvision no longer matches the server's newer value.
        if((zalrotroTrnXBRLProvisionCloud != null) && (provisionUpdateIdentifier == result.getProvisionPreviousUpdateIdentifier())) {
            for(int i=0; i<b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if(saveTransaction == null) { continue; }
                String provisionIdentifier = saveTransaction.getProvisionIdentifier();
                if(provisionIdentifier == null || provisionIdentifier.isEmpty()) { continue; }
                Transaction cacheTransaction = zalrotroTrnXBRLProvisionCloud.getProvisionTransaction(provisionIdentifier);
                if(cacheTransaction != null) {
                    // Remove any cached copy first so the saved transaction replaces it rather
                    // than appearing twice.
                    zalrotroTrnXBRLProvisionCloud.deleteProvision(provisionIdentifier);
                }
                Transaction newCacheTransaction = zalrotroTrnXBRLProvisionCloud.addBlankTransaction();
                // Serialise the saved transaction into a fresh document and load it into a blank
                // cached transaction, so the cache holds its own copy built from the saved data
                // rather than the saved object.
                Document doc = docBuilder.newDocument();
                saveTransaction.appendToElement(doc);
                newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
            }
            // Advance the identifier only after every saved transaction has been merged into the
            // cache.
            provisionUpdateIdentifier = result.getProvisionUpdateIdentifier();
        }

        setLastUpdateIdentifier(result);

        return result;
    }

    @Override
    public void deleteSelectedProvisions(Set<String> selectedProvisionIdentifiers) throws Exception {
        // An empty or null selection returns before the identity checks, so nothing is sent and
        // nothing throws.
        if(selectedProvisionIdentifiers == null || selectedProvisionIdentifiers.size() == 0) {
            return;
        }
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot delete provisions"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete provisions");
        }

        // Identifiers are sent as one comma-separated string in the set's iteration order.
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        for(String pi : selectedProvisionIdentifiers) {
            csvlist.append(prefix);
            csvlist.append(pi);
            prefix = ",";
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/provision");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropProvisionIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get provision list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            // Same rule as saveProvision: drop the deleted provisions from the cache only if the
            // server confirms no other update happened since the cache was loaded.
            if((zalrotroTrnXBRLProvisionCloud != null) && (provisionUpdateIdentifier == result.getProvisionPreviousUpdateIdentifier())) {
                for(String pi : selectedProvisionIdentifiers) {
                    zalrotroTrnXBRLProvisionCloud.deleteProvision(pi);
                }
                provisionUpdateIdentifier = result.getProvisionUpdateIdentifier();
            }

            // Record the server's update identifiers even when the cache was not patched.
            setLastUpdateIdentifier(result);
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

}
