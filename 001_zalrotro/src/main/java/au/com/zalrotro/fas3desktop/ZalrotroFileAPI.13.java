package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Address;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003PersonNameDetailsCurrent;
import au.com.zalrotro.trn.TPAR;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();

    /**
     * Unwraps the stored super contribution for id, returning null if any level is missing.
     */
    protected CounterpartySuperContribution getCounterpartySuperContributionNotXBRL(String superContributionIdentifier, String id) throws Exception {
        ZalrotroTrnXBRL cscXBRL = getCounterpartySuperContribution(superContributionIdentifier, id);
        if (cscXBRL == null) return null;
        Business b = cscXBRL.getBusiness();
        if (b == null) return null;
        Transaction t = b.getCounterpartySuperContributionTransaction(id);
        if (t == null) return null;
        return t.getCounterpartySuperContribution();
    }

    /**
     * Returns id plus every original identifier reached through the amendment links, or null if id
     * itself cannot be found.
     */
    protected Set getOriginalCounterpartySuperContributionIdenifierSet(String superContributionIdentifier, String id) throws Exception {
        HashSet<String> result = new HashSet<String>();
        CounterpartySuperContribution csc = getCounterpartySuperContributionNotXBRL(superContributionIdentifier, id);
        if (csc == null) {
            return null;
        }
        result.add(id);
        String orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        while (orig != null && !orig.isEmpty()) {
            // Each original is added before it is looked up, so one that cannot be resolved is
            // still in the set and ends the walk.
            result.add(orig);
            csc  = getCounterpartySuperContributionNotXBRL(superContributionIdentifier, orig);
            if (csc == null) break;
            orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        }
        return result;
    }

    @Override
    public Counterparty getCounterpartyForCounterpartySuperContribution(String superContributionIdentifier, String csci) throws Exception
    {
        // Matches on the whole chain, so the counterparty is found even when only an earlier
        // version of the contribution names it.
        Set <String> cscis = getOriginalCounterpartySuperContributionIdenifierSet(superContributionIdentifier, csci);
        if (cscis == null || cscis.isEmpty()) return null;
        ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
        if (trns == null) return null;
        Business b = trns.getBusiness();
        if (b == null) return null;
        Transaction t = b.getFirstTransactionCounterpartySuperContributionIdentifers(cscis);
        if (t == null) return null;
        String ci = t.getCounterpartyIdentifier();
        if (ci == null) return null;
        t = getCounterpartyTransaction(ci);
        if (t == null) return null;
        return t.getCounterparty();
    }

    /**
     * Returns null only when a level is missing. An empty transaction list yields a document with
     * an empty business element.
     */
    protected Document getZalrotroTrnXBRLCounterpartyTPARDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if (gx == null) return null;
        Business b = gx.getBusiness();
        if (b == null) return null;
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if (ts == null) return null;

        Document document = docBuilder.newDocument();

        Element xbrl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // createElementNS adds no namespace attribute, so the gx prefix is declared explicitly on
        // the root.
        xbrl.setAttributeNS("http://www.w3.org/2000/xmlns/" ,"xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrl);

        Element bel = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrl.appendChild(bel);

        for (Transaction t : ts)
        {
            t.appendToElement(document, bel);
        }

        return document;
    }

    /**
     * Reads the built document into a new ZalrotroTrnXBRL holding every counterparty TPAR
     * transaction.
     */
    protected ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        Document doc = getZalrotroTrnXBRLCounterpartyTPARDocument();
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Builds a document holding only the one transaction found by counterpartyTPARIdentifier.
     * Empty identifiers give null.
     */
    protected Document getCounterpartyTPARDocument(String tparIdentifier, String counterpartyTPARIdentifier) throws Exception {
        if (tparIdentifier == null || tparIdentifier.isEmpty()) return null;
        if (counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) return null;
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if (gx == null) return null;
        Business b = gx.getBusiness();
        if (b == null) return null;
        Transaction t = b.getCounterpartyTPARTransaction(counterpartyTPARIdentifier);
        if (t == null) return null;

        Document document = docBuilder.newDocument();

        Element xbrl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrl.setAttributeNS("http://www.w3.org/2000/xmlns/" ,"xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrl);

        Element bel = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrl.appendChild(bel);

        t.appendToElement(document, bel);

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCounterpartyTPAR(String tparIdentifier, String counterpartyTPARIdentifier) throws Exception {
        if (tparIdentifier == null || tparIdentifier.isEmpty()) return null;
        if (counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) return null;
        Document doc = getCounterpartyTPARDocument(tparIdentifier, counterpartyTPARIdentifier);
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Builds one TPAR for the period from lines whose provisions carry TPAR classifications, with
     * a counterparty TPAR per counterparty that needs one. Throws if either date is null, no
     * provisions exist, or no matching lines are found.
     */
    @Override
    public ZalrotroTrnXBRL generateTPAR(boolean amendall, LocalDate startDate, LocalDate endDate) throws Exception {
        try {
            // The write lock spans everything from reading the ledger to saving transactions.xml,
            // so two runs on this object cannot interleave their numbering.
            transactionsLock.writeLock().lock();

            if (startDate == null) {
                throw new Exception("Error, ledger start date is null");
            }
            if (endDate == null) {
                throw new Exception("Error, ledger end date is null");
            }

            ZalrotroTrnXBRL provisionTrnXBRL = getZalrotroTrnXBRLProvision();
            Business b = provisionTrnXBRL.getBusiness();
            ArrayList<Transaction> pts = b.getTransactionArrayList();

            if (pts == null || pts.size() <= 0) {
                throw new Exception("Error, there are no provisions (taxes) set up");
            }

            HashSet<String> tpartaxes = new HashSet<String>();
            HashSet<String> tpargrosstaxes = new HashSet<String>();
            HashSet<String> tpargsttaxes = new HashSet<String>();
            HashSet<String> tpartaxtaxes = new HashSet<String>();
            HashSet<String> tparclasses = new HashSet<String>();
            tparclasses.add("Taxable_Payments_Annual_Report_Gross");
            tparclasses.add("Taxable_Payments_Annual_Report_GST");
            tparclasses.add("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN");

            for (int i = 0; i < pts.size(); i++) {
                Transaction pt = pts.get(i);
                if (pt != null) {
                    if (pt.getProvisionGrossPSClassification() != null && pt.getProvisionGrossPSClassification().equals("Taxable_Payments_Annual_Report_Gross")) {
                        tpargrosstaxes.add(pt.getProvisionIdentifier());
                        tpartaxes.add(pt.getProvisionIdentifier());
                    }
                    // GST and no-ABN withholding exclude each other for one provision, but either
                    // can combine with the gross classification. So one provision can sit in two
                    // sets.
                    if (pt.getProvisionTaxPSClassification() != null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_GST")) {
                        tpargsttaxes.add(pt.getProvisionIdentifier());
                        tpartaxes.add(pt.getProvisionIdentifier());
                    } else if (pt.getProvisionTaxPSClassification() != null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN")) {
                        tpartaxtaxes.add(pt.getProvisionIdentifier());
                        tpartaxes.add(pt.getProvisionIdentifier());
                    }
                }
            }

            ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;
            ZalrotroTrnXBRL transactionsXBRL = loadZalrotroTrnXBRLTransaction();
            if (transactionsXBRL != null) {
                Business trnb = transactionsXBRL.getBusiness();
                if (trnb != null) {
                    transactionTransactionLineArrayList = trnb.getCounterpartyTPARTransactionLines(startDate, endDate, tpartaxes);
                }
            }

            // From here on transactionsXBRL is non-null, which the final save relies on.
            if (transactionTransactionLineArrayList == null || transactionTransactionLineArrayList.size() <= 0) {
                throw new Exception("Error, there are no TPARs generated");
            }

            HashMap<String, String> origToNew = new HashMap<String, String>();

            ZalrotroTrnXBRL tparXBRL = getZalrotroTrnXBRLTPAR();
            ArrayList<Transaction> tparTransactions = tparXBRL.getTransactionArrayList();
            if (tparTransactions != null) {
                for (Transaction t : tparTransactions) {
                    CounterpartyTPAR acTpar = t.getCounterpartyTPAR();
                    if (acTpar != null) {
                        String mapTparNumber = acTpar.getCounterpartyTPARNumber();
                        String mapOrigTparNumber = acTpar.getOriginalCounterpartyTPARNumber();
                        if (mapTparNumber != null && !mapTparNumber.isEmpty() && mapOrigTparNumber != null && !mapOrigTparNumber.isEmpty()) {
                            // These keys carry "tpar_" and the counterparty keys below carry
                            // "ci_", so both kinds share one map without clashing. Each entry
                            // points from an amended number to the number that replaced it.
                            origToNew.put("tpar_" + mapOrigTparNumber, "tpar_" + mapTparNumber);
                        }
                    }
                }
            }

            ZalrotroTrnXBRL newCounterpartyTPARXBRL = new ZalrotroTrnXBRL();
            newCounterpartyTPARXBRL.initCounterpartyTPARList();
            Business nctB = newCounterpartyTPARXBRL.getBusiness();

            HashMap<String, Double> totalGross = new HashMap<String, Double>();
            HashMap<String, Double> totalGST = new HashMap<String, Double>();
            HashMap<String, Double> totalTax = new HashMap<String, Double>();

            for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if (ci == null || ci.isEmpty()) continue;
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                if (ctparNumber == null || ctparNumber.isEmpty()) continue;
                // If a counterparty's lines carry different numbers, the last line in list order
                // wins.
                origToNew.put("ci_" + ci, "tpar_" + ctparNumber);
            }

            HashMap<String, HashSet<Transaction>> newCTrns = new HashMap<String, HashSet<Transaction>>();
            HashMap<String, HashSet<TransactionLine>> newCTLs = new HashMap<String, HashSet<TransactionLine>>();
            ZalrotroTrnXBRL newTPARXBRL = null;
            TPAR tpar = null;

            for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if (ci == null || ci.isEmpty()) continue;
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                // Lines that already carry a counterparty TPAR number are reissued only when
                // amendall is set. The grouping below is by the line's previous number. HashMap
                // accepts a null key, so all never-reported lines share one group.
                if (ctparNumber == null || ctparNumber.isEmpty() || amendall) {
                    HashSet<Transaction> thisNewCTrns = newCTrns.get(ctparNumber);
                    if (thisNewCTrns == null) {
                        thisNewCTrns = new HashSet<Transaction>();
                        newCTrns.put(ctparNumber, thisNewCTrns);
                    }
                    thisNewCTrns.add(ttl.getTransaction());
                    HashSet<TransactionLine> thisNewCTLs = newCTLs.get(ctparNumber);
                    if (thisNewCTLs == null) {
                        thisNewCTLs = new HashSet<TransactionLine>();
                        newCTLs.put(ctparNumber, thisNewCTLs);
                    }
                    thisNewCTLs.add(ttl.getTransactionLine());

                    CounterpartyTPAR counterpartyTPAR = null;
                    // There is at most one counterparty TPAR per counterparty identifier per run.
                    // Later lines for the same counterparty reuse it.
                    Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                    if (ctparT != null) {
                        counterpartyTPAR = ctparT.getCounterpartyTPAR();
                    }
                    if (counterpartyTPAR == null) {
                        // A single TPAR is created lazily, on the first counterparty that needs a
                        // record, and is shared by every counterparty in this run.
                        if (tpar == null) {
                            newTPARXBRL = new ZalrotroTrnXBRL();
                            newTPARXBRL.initTPARList();
                            Business newTPARB = newTPARXBRL.getBusiness();
                            TransactionLine tl = newTPARB.addBlankTransaction().addBlankTransactionLine();
                            tpar = tl.getOrAddTPAR();
                            tpar.assignUUIDToTPARNumber();
                            tpar.setTPARStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
                            tpar.setTPAREndDate(DateTimeFormatter.ISO_DATE.format(endDate));
                            tpar.setTPARStatus("created");
                            ZoneId zoneIdUTC = ZoneId.of("UTC");
                            ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
                            // The time is taken in UTC, but ISO_LOCAL_DATE_TIME writes no offset,
                            // so readers must treat it as UTC.
                            tpar.setTPARDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
                            // The financial year is the end date's calendar year: an end date in
                            // year Y gives "Y".
                            tpar.setReportTargetFinancialYear("" + endDate.getYear());
                        }
                        Transaction newT = nctB.addBlankTransaction();
                        newT.setCounterpartyIdentifier(ci);
                        counterpartyTPAR = newT.addBlankTransactionLine().getOrAddCounterpartyTPAR();
                        counterpartyTPAR.assignUUIDToCounterpartyTPARNumber();
                        {
                            // follow the amendment chain to the latest counterparty TPAR number
                            String lastOrig = null;
                            if (origToNew != null) {
                                String tmp = origToNew.get("ci_" + ci);
                                // Follows "ci_" to this counterparty's last TPAR number, then each
                                // "tpar_" entry to the number that amended it, ending at the
                                // latest one. The loop stops only at a number with no recorded
                                // amendment.
                                while (tmp != null) {
                                    lastOrig = tmp;
                                    tmp = origToNew.get(lastOrig);
                                }
                            }
                            if (lastOrig != null && !lastOrig.isEmpty()) {
                                // strip the "tpar_" prefix
                                counterpartyTPAR.setOriginalCounterpartyTPARNumber(lastOrig.substring(5));
                                counterpartyTPAR.setPayeeReportAmendmentIndicator("true");
                            } else {
                                counterpartyTPAR.setPayeeReportAmendmentIndicator("false");
                            }
                        }
                        // This is provisional. After saving, it is overwritten with the number the
                        // saved TPAR carries.
                        counterpartyTPAR.setTPARNumber(tpar.getTPARNumber());

                        Transaction ct = getCounterpartyTransaction(ci);
                        if (ct != null) {
                            Counterparty c = ct.getCounterparty();
                            if (c != null) {
                                counterpartyTPAR.setPayeeIdentifiersAustralianBusinessNumberIdentifier(c.getCounterpartyABN());
                                PEE0003PersonNameDetailsCurrent pn = c.getPersonNameDetailsCurrent();
                                if (pn != null) {
                                    counterpartyTPAR.setFamilyNameT(pn.getFamilyNameT());
                                    counterpartyTPAR.setGivenNameT(pn.getGivenNameT());
                                    counterpartyTPAR.setOtherGivenNameT(pn.getOtherGivenNameT());
                                }
                                counterpartyTPAR.setPayeeLegalOrganisationName(c.getCounterpartyLegalName());
                                counterpartyTPAR.setPayeeTradingOrganisationName(c.getCounterpartyTradingName());
                                Address addr = c.getCounterpartyAddress();
                                if (addr != null) {
                                    counterpartyTPAR.setAddressLine1T(addr.getAddressLine1());
                                    counterpartyTPAR.setAddressLine2T(addr.getAddressLine2());
                                    counterpartyTPAR.setAddressLocalityNameT(addr.getAddressLocality());
                                    counterpartyTPAR.setAddressStateOrTerritoryC(addr.getAddressState());
                                    counterpartyTPAR.setAddressPostcodeT(addr.getAddressPostcode());
                                    counterpartyTPAR.setAddressCountryC(addr.getAddressCountry());
                                }
                                {
                                    String email = c.getCounterpartyEmailAddress();
                                    if (email != null && !email.isEmpty()) {
                                        counterpartyTPAR.setPayeeElectronicContactElectronicMailAddressT(email);
                                    }
                                }
                                {
                                    String phone = c.getCounterpartyTelephone();
                                    if (phone != null && !phone.isEmpty()) {
                                        counterpartyTPAR.setPayeeElectronicContactTelephoneMinimalN(phone);
                                    }
                                }
                                {
                                    String contact = c.getCounterpartyContactName();
                                    if (contact != null && !contact.isEmpty()) {
                                        counterpartyTPAR.setPayeeElectronicContactContactName(contact);
                                    }
                                }
                            }
                        }
                        counterpartyTPAR.setPayeePaymentType("P");
                        counterpartyTPAR.setPayeeStatementByASupplier("false");
                    }
                    // Stamps the counterparty TPAR number on the in-memory line. newCTrns and
                    // newCTLs keep the transactions and lines to restamp before transactions.xml
                    // is saved.
                    ttl.setCounterpartyTPARNumber(counterpartyTPAR.getCounterpartyTPARNumber());
                }

                // Totals run for every line with a counterparty, including lines skipped above. An
                // amended report therefore carries the full period total, not just the newly
                // numbered lines. Lines without a provision identifier add nothing.
                String pi = ttl.getProvisionIdentifier();
                if (pi == null || pi.isEmpty()) continue;
                if (tpargrosstaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getDebitAmount(), totalGross.get(ci));
                    if (tot != null) totalGross.put(ci, tot);
                }
                if (tpargsttaxes.contains(pi)) {
                    // GST comes from the debit provision amount and withholding from the credit
                    // provision amount, while gross uses the line's debit amount.
                    Double tot = addDouble(ttl.getDebitProvisionAmount(), totalGST.get(ci));
                    if (tot != null) totalGST.put(ci, tot);
                } else if (tpartaxtaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getCreditProvisionAmount(), totalTax.get(ci));
                    if (tot != null) totalTax.put(ci, tot);
                }
            }

            // Totals are written only for counterparties that got a new counterparty TPAR in this
            // run. Totals for counterparties whose lines were all reported already are dropped.
            for (String ci : totalGross.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if (ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if (ct != null) {
                    Double d = totalGross.get(ci);
                    if (d != null && ct != null) {
                        // intValue truncates toward zero, so 1234.99 becomes "1234" and -5.7
                        // becomes "-5".
                        ct.setPayeeIncomeBusinessPaymentGrossAmount("" + d.intValue());
                    }
                }
            }

            for (String ci : totalGST.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if (ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if (ct != null) {
                    Double d = totalGST.get(ci);
                    if (d != null && ct != null) {
                        ct.setPayeeGoodsAndServicesTaxLiabilityAmount("" + d.intValue());
                    }
                }
            }

            for (String ci : totalTax.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if (ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if (ct != null) {
                    Double d = totalTax.get(ci);
                    if (d != null && ct != null) {
                        ct.setPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount("" + d.intValue());
                    }
                }
            }

            // If no new counterparty TPAR was needed, nothing is saved and null is returned.
            if (tpar != null) {
                boolean changedTransactions = false;
                // Order matters here. The TPAR is saved first and its number is read back from the
                // save result. That number is copied to every counterparty TPAR before they are
                // saved, and only then are the transactions restamped and written.
                ZalrotroTrnXBRL tmpX = saveTPAR(newTPARXBRL);
                if (tmpX == null) {
                    throw new Exception("Error, unable to save generated TPAR.");
                }
                String tparNumber = tpar.getTPARNumber();
                if (tparNumber != null && !tparNumber.isEmpty()) {
                    tpar = tmpX.getTPAR(tpar);
                } else {
                    // If the TPAR had no number before saving, the first TPAR in the save result
                    // is taken as this one.
                    tpar = tmpX.getFirstTPAR();
                    tparNumber = tpar.getTPARNumber();
                }
                if (tpar == null || tparNumber == null || tparNumber.isEmpty()) {
                    throw new Exception("Error, unable to save generated TPAR. Save result does not have a TPAR or TPAR Number.");
                }
                for (Transaction t : nctB.getTransactionArrayList()) {
                    CounterpartyTPAR ct = t.getCounterpartyTPAR();
                    if (ct != null) {
                        ct.setTPARNumber(tparNumber);
                    }
                }
                saveCounterpartyTPAR(newCounterpartyTPARXBRL);

                if (!newCTrns.isEmpty()) {
                    Business business = transactionsXBRL.getBusiness();
                    for (String key : newCTrns.keySet()) {
                        business.setTransactionsCounterpartyTPARNumber(newCTrns.get(key), newCTLs.get(key), key);
                    }
                    Document savedoc = transactionsXBRL.buildDocument();
                    saveAndEncryptDoc("transactions.xml", savedoc);
                }
            }

            return newTPARXBRL;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }
}
