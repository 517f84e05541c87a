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
    private ReadWriteLock transactionsLock     = new ReentrantReadWriteLock();


    /**
     * Returns null when the contribution, its business or the transaction for id is missing.
     */
    protected CounterpartySuperContribution getCounterpartySuperContributionNotXBRL( final String superContributionIdentifier, final String id) throws Exception {
        ZalrotroTrnXBRL cscXBRL = getCounterpartySuperContribution( superContributionIdentifier, id);
        if ( cscXBRL == null) {
            return null;
        }
        Business b = cscXBRL.getBusiness();
        if ( b == null) {
            return null;
        }
        Transaction t = b.getCounterpartySuperContributionTransaction( id);
        if ( t == null) {
            return null;
        }
        return t.getCounterpartySuperContribution();
    }

    /**
     * Returns id plus every earlier identifier reached through the original-identifier links. The
     * walk stops at an empty link or one that cannot be loaded. Returns null when id itself is not
     * found.
     */
    protected Set getOriginalCounterpartySuperContributionIdenifierSet( final String superContributionIdentifier, final String id) throws Exception {
        HashSet<String> result = new HashSet<String>();

        CounterpartySuperContribution csc = getCounterpartySuperContributionNotXBRL( superContributionIdentifier, id);
        if ( csc == null) {
            return null;
        }
        result.add(id);
        String orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        while ( orig!=null && !orig.isEmpty()) {
            result.add(orig);
            csc = getCounterpartySuperContributionNotXBRL( superContributionIdentifier, orig);
            if ( csc == null) {
                break;
            }
            orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        }

        return result;
    }

    @Override
    public Counterparty getCounterpartyForCounterpartySuperContribution( final String superContributionIdentifier, String csci) throws Exception {
        // A match on any version in the amendment chain counts, so a transaction recorded against
        // an earlier contribution identifier still finds the counterparty.
        Set<String> cscis = getOriginalCounterpartySuperContributionIdenifierSet( superContributionIdentifier, csci);
        if ( cscis == null || cscis.isEmpty()) {
            return null;
        }

        ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
        if ( trns == null) {
            return null;
        }
        Business b = trns.getBusiness();
        if ( b == null) {
            return null;
        }
        // Only the first matching transaction is used; its counterparty is then looked up
        // separately.
        Transaction t = b.getFirstTransactionCounterpartySuperContributionIdentifers( cscis);
        if ( t == null) {
            return null;
        }
        String ci = t.getCounterpartyIdentifier();
        if ( ci == null) {
            return null;
        }
        t = getCounterpartyTransaction( ci);
        if ( t == null) {
            return null;
        }
        return t.getCounterparty();
    }

    /**
     * Wraps every loaded counterparty TPAR transaction under a single gx:business element. Returns
     * null if there is no business or transaction list.
     */
    protected Document getZalrotroTrnXBRLCounterpartyTPARDocument() throws Exception{
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if ( gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if ( b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if ( ts == null) {
            return null;
        }

        Document document = docBuilder.newDocument();

        // add root
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declaring the gx prefix explicitly makes the serialised root carry its namespace
        // binding.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        // add business
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for ( Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }
        return document;
    }

    /**
     * Rebuilds a ZalrotroTrnXBRL from the document assembled above, not from the loaded object.
     */
    protected ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        Document doc = getZalrotroTrnXBRLCounterpartyTPARDocument();
        if ( doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement( doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Both identifiers must be non-empty, but the lookup uses only the counterparty TPAR
     * identifier.
     */
    protected Document getCounterpartyTPARDocument(final String tparIdentifier, final String counterpartyTPARIdentifier) throws Exception {
        if ( tparIdentifier == null || tparIdentifier.isEmpty()) {
            return null;
        }
        if ( counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) {
            return null;
        }

        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if ( gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if ( b == null) {
            return null;
        }
        Transaction t = b.getCounterpartyTPARTransaction( counterpartyTPARIdentifier);
        if ( t == null) {
            return null;
        }

        Document document = docBuilder.newDocument();

        // add root
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        // add business
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        // Only the one matching transaction is placed in the returned document.
        t.appendToElement(document, businessEl);

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCounterpartyTPAR( final String tparIdentifier, final String counterpartyTPARIdentifier) throws Exception {
        if ( tparIdentifier == null || tparIdentifier.isEmpty()) {
            return null;
        }
        if ( counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) {
            return null;
        }

        Document doc = getCounterpartyTPARDocument(tparIdentifier, counterpartyTPARIdentifier);
        if ( doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement( doc, doc.getDocumentElement());
        return gx;
    }


    @Override
    public ZalrotroTrnXBRL generateTPAR( final boolean amendall, final LocalDate startDate, final LocalDate endDate) throws Exception {
        try {
            // The write lock is held for the whole run, so loading, numbering and saving
            // transactions.xml cannot interleave with other holders of this lock.
            transactionsLock.writeLock().lock();

            // tpar start date
            if (startDate == null) {
                throw new Exception("Error, ledger start date is null");
            }

            // tpar end date
            if (endDate == null) {
                throw new Exception("Error, ledger end date is null");
            }

            // get provisions
            ZalrotroTrnXBRL provisionTrnXBRL = getZalrotroTrnXBRLProvision();
            Business b = provisionTrnXBRL.getBusiness();
            ArrayList<Transaction> pts = b.getTransactionArrayList();
            // Generation needs at least one provision; an empty or null list is an error, not an
            // empty report.
            if ( pts==null || pts.size() <= 0) {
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
            for ( int i=0; i<pts.size(); i++) {
                Transaction pt = pts.get(i);
                if ( pt == null) {
                    continue;
                }
                // Gross and tax classifications are read from separate fields. A provision counts
                // toward the TPAR set if either of them matches.
                if ( pt.getProvisionGrossPSClassification()!=null && pt.getProvisionGrossPSClassification().equals("Taxable_Payments_Annual_Report_Gross")) {
                    tpargrosstaxes.add( pt.getProvisionIdentifier());
                    tpartaxes.add( pt.getProvisionIdentifier());
                }
                if ( pt.getProvisionTaxPSClassification()!=null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_GST")) {
                    tpargsttaxes.add( pt.getProvisionIdentifier());
                    tpartaxes.add( pt.getProvisionIdentifier());
                } else if ( pt.getProvisionTaxPSClassification()!=null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN")) {
                    tpartaxtaxes.add( pt.getProvisionIdentifier());
                    tpartaxes.add( pt.getProvisionIdentifier());
                }
            }

            // ttls
            ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;

            ZalrotroTrnXBRL transactionsXBRL = loadZalrotroTrnXBRLTransaction();
            if (transactionsXBRL != null) {
                Business trnb = transactionsXBRL.getBusiness();
                if (trnb != null) {
                    transactionTransactionLineArrayList = trnb.getCounterpartyTPARTransactionLines( startDate, endDate, tpartaxes);
                }
            }

            // An error is thrown when no transaction lines fall in the date range for the TPAR
            // provisions, including when transactions could not be loaded.
            if ( transactionTransactionLineArrayList==null || transactionTransactionLineArrayList.size() <= 0) {
                throw new Exception("Error, there are no TPARs generated");
            }

            // map original tpar/amended tpar using the original counterparty tpar and counterparty tpar numbers in tpar
            HashMap<String, String> origToNew = new HashMap<String,String>();
            ZalrotroTrnXBRL tparXBRL = getZalrotroTrnXBRLTPAR();
            ArrayList<Transaction> tparTransactions = tparXBRL.getTransactionArrayList();
            if ( tparTransactions != null) {
                for ( Transaction t : tparTransactions) {
                    CounterpartyTPAR acTpar = t.getCounterpartyTPAR();
                    if ( acTpar != null) {
                        String mapTparNumber = acTpar.getCounterpartyTPARNumber();
                        String mapOrigTparNumber = acTpar.getOriginalCounterpartyTPARNumber();
                        if (mapTparNumber != null && !mapTparNumber.isEmpty() && mapOrigTparNumber != null && !mapOrigTparNumber.isEmpty()) {
                            origToNew.put("tpar_"+mapOrigTparNumber, "tpar_"+mapTparNumber);
                        }
                    }
                }
            }

            ZalrotroTrnXBRL newCounterpartyTPARXBRL = new ZalrotroTrnXBRL();
            newCounterpartyTPARXBRL.initCounterpartyTPARList();
            Business nctB = newCounterpartyTPARXBRL.getBusiness();

            HashMap<String,Double> totalGross = new HashMap<String,Double>();
            HashMap<String,Double> totalGST = new HashMap<String,Double>();
            HashMap<String,Double> totalTax = new HashMap<String,Double>();


            // This pass must run before the next loop, which overwrites each line's counterparty
            // TPAR number. The "ci_" entries have to record the numbers the lines held before this
            // run.
            for ( Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if ( ci == null || ci.isEmpty()) {
                    continue;
                }

                // map counterparty to its existing counterparty tpar number
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                if ( ctparNumber != null && !ctparNumber.isEmpty()) {
                    origToNew.put("ci_"+ci, "tpar_"+ctparNumber);
                }
            }

            HashMap<String,HashSet<Transaction>> newCTrns = new HashMap<>();
            HashMap<String,HashSet<TransactionLine>> newCTLs = new HashMap<>();
            ZalrotroTrnXBRL newTPARXBRL = null;
            TPAR tpar = null;

            for ( Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if ( ci == null || ci.isEmpty()) {
                    continue;
                }

                // get mapping counterparty -> tpar
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                // Lines with no counterparty TPAR yet always get one, and amendall regenerates
                // lines that already have one. Lines are grouped by their old number, so every
                // line without a number shares the one null or empty key that HashMap allows.
                if ( ctparNumber == null || ctparNumber.isEmpty() || amendall) {
                    HashSet<Transaction> thisNewCTrns = newCTrns.get(ctparNumber);
                    if (thisNewCTrns == null) {
                        thisNewCTrns = new HashSet<>();
                        newCTrns.put(ctparNumber, thisNewCTrns);
                    }
                    thisNewCTrns.add( ttl.getTransaction());

                    HashSet<TransactionLine> thisNewCTLs = newCTLs.get(ctparNumber);
                    if (thisNewCTLs == null) {
                        thisNewCTLs = new HashSet<>();
                        newCTLs.put(ctparNumber, thisNewCTLs);
                    }
                    thisNewCTLs.add( ttl.getTransactionLine());

                    // get counterparty tpar already generated in this run
                    CounterpartyTPAR counterpartyTPAR = null;
                    // Only one counterparty TPAR is created per counterparty in a run. Later lines
                    // for the same counterparty reuse the one built by the first line.
                    Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                    if ( ctparT != null) {
                        counterpartyTPAR = ctparT.getCounterpartyTPAR();
                    }


                    // add tpar
                    if (counterpartyTPAR == null) {
                        // A single TPAR header is created lazily, on the first counterparty that
                        // needs a new counterparty TPAR. If none does, tpar stays null, nothing is
                        // saved and the method returns null.
                        if (tpar == null) {
                            newTPARXBRL = new ZalrotroTrnXBRL();
                            newTPARXBRL.initTPARList();
                            Business newTPARB = newTPARXBRL.getBusiness();
                            TransactionLine tl = newTPARB.addBlankTransaction().addBlankTransactionLine();
                            tpar = tl.getOrAddTPAR();
                            tpar.assignUUIDToTPARNumber();
                            // ISO_DATE of a LocalDate gives e.g. "2024-06-30". The reporting year
                            // is taken from the end date, so an end of 2024-06-30 gives "2024".
                            tpar.setTPARStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
                            tpar.setTPAREndDate(DateTimeFormatter.ISO_DATE.format(endDate));
                            tpar.setTPARStatus("created");
                            ZoneId zoneIdUTC = ZoneId.of("UTC");
                            ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
                            // The time is taken in UTC, but ISO_LOCAL_DATE_TIME writes no zone or
                            // offset, so readers must assume UTC.
                            tpar.setTPARDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
                            tpar.setReportTargetFinancialYear("" + endDate.getYear());
                        }

                        // new counterpartytpar
                        Transaction newT = nctB.addBlankTransaction();
                        newT.setCounterpartyIdentifier(ci);

                        counterpartyTPAR = newT.addBlankTransactionLine().getOrAddCounterpartyTPAR();
                        counterpartyTPAR.assignUUIDToCounterpartyTPARNumber();

                        // work out mapping to newest original
                        String lastOrig = null;
                        // Follows the chain from this counterparty's current number to the newest
                        // amendment. "ci_" keys map a counterparty to its TPAR number and "tpar_"
                        // keys map an original number to the one that amended it, so both share
                        // one map. Example: ci_C1→tpar_A and tpar_A→tpar_B give lastOrig "tpar_B".
                        if (origToNew != null) {
                            String tmp = origToNew.get("ci_"+ci);
                            while (tmp != null) {
                                lastOrig = tmp;
                                tmp = origToNew.get(lastOrig);
                            }
                        }

                        if (lastOrig != null && !lastOrig.isEmpty()) {
                            // substring(5) strips the five-character "tpar_" prefix, so "tpar_B"
                            // is stored as "B".
                            counterpartyTPAR.setOriginalCounterpartyTPARNumber(lastOrig.substring(5));
                            counterpartyTPAR.setPayeeReportAmendmentIndicator("true");
                        } else {
                            counterpartyTPAR.setPayeeReportAmendmentIndicator("false");
                        }


                        // attach new tpar
                        counterpartyTPAR.setTPARNumber(tpar.getTPARNumber());

                        // add counterparty details to ctpar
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
                                counterpartyTPAR.setPayeeLegalOrganisationName( c.getCounterpartyLegalName());
                                counterpartyTPAR.setPayeeTradingOrganisationName( c.getCounterpartyTradingName());

                                Address addr = c.getCounterpartyAddress();
                                if ( addr != null) {
                                    counterpartyTPAR.setAddressLine1T(addr.getAddressLine1());
                                    counterpartyTPAR.setAddressLine2T(addr.getAddressLine2());
                                    counterpartyTPAR.setAddressLocalityNameT(addr.getAddressLocality());
                                    counterpartyTPAR.setAddressStateOrTerritoryC(addr.getAddressState());
                                    counterpartyTPAR.setAddressPostcodeT(addr.getAddressPostcode());
                                    counterpartyTPAR.setAddressCountryC(addr.getAddressCountry());
                                }
                                String email = c.getCounterpartyEmailAddress();
                                if ( email!=null&&!email.isEmpty()) {
                                    counterpartyTPAR.setPayeeElectronicContactElectronicMailAddressT( email);
                                }
                                String phone = c.getCounterpartyTelephone();
                                if ( phone!=null&&!phone.isEmpty()) {
                                    counterpartyTPAR.setPayeeElectronicContactTelephoneMinimalN( phone);
                                }
                                String contact = c.getCounterpartyContactName();
                                if ( contact!=null&&!contact.isEmpty()) {
                                    counterpartyTPAR.setPayeeElectronicContactContactName( contact);
                                }
                            }
                        }

                        // Every generated counterparty TPAR is given payment type "P" and is
                        // marked as not a statement by a supplier.
                        counterpartyTPAR.setPayeePaymentType("P");
                        counterpartyTPAR.setPayeeStatementByASupplier("false");
                    }

                    // attach to ttl
                    ttl.setCounterpartyTPARNumber(counterpartyTPAR.getCounterpartyTPARNumber());
                }

                // Totals are collected for every line with a counterparty, including lines skipped
                // above. Only counterparties with a counterparty TPAR built in this run receive
                // them in the loops below.
                String pi = ttl.getProvisionIdentifier();
                if (pi == null || pi.isEmpty()) {
                    continue;
                }

                // if ( pt=Taxable_Payments_Annual_Report_Gross)
                // add debit amount to gross
                if ( tpargrosstaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getDebitAmount(), totalGross.get(ci));
                    if (tot != null) {
                        totalGross.put(ci, tot);
                    }
                }
                // if ( pt=Taxable_Payments_Annual_Report_GST)
                // add debit provision amount to gst
                if (tpargsttaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getDebitProvisionAmount(), totalGST.get(ci));
                    if (tot != null) {
                        totalGST.put(ci, tot);
                    }
                    // if ( pt=Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN)
                    // add credit provision amount to tax
                } else if (tpartaxtaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getCreditProvisionAmount(), totalTax.get(ci));
                    if (tot != null) {
                        totalTax.put(ci, tot);
                    }
                }
            }

            for ( String ci : totalGross.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if ( ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if ( ct != null) {
                    Double d = totalGross.get(ci);
                    if ( d != null && ct != null) {
                        // intValue truncates toward zero, so 1234.99 is reported as "1234" and
                        // -5.7 as "-5".
                        ct.setPayeeIncomeBusinessPaymentGrossAmount("" + d.intValue());
                    }
                }
            }

            for ( String ci : totalGST.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if ( ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if ( ct != null) {
                    Double d = totalGST.get(ci);
                    if ( d != null && ct != null) {
                        ct.setPayeeGoodsAndServicesTaxLiabilityAmount("" + d.intValue());
                    }
                }
            }

            for ( String ci : totalTax.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if ( ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if ( ct != null) {
                    Double d = totalTax.get(ci);
                    if ( d != null && ct != null) {
                        ct.setPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount("" + d.intValue());
                    }
                }
            }

            if ( tpar != null) {
                boolean changedTransactions = false;

                // save tpar
                ZalrotroTrnXBRL tmpX = saveTPAR(newTPARXBRL);
                if ( tmpX == null) {
                    throw new Exception("Error, unable to save generated TPAR.");
                }
                String tparNumber = tpar.getTPARNumber();
                // If the generated number is empty, the first TPAR in the save result is used
                // instead. Otherwise the saved copy matching the generated TPAR is looked up.
                if ( tparNumber == null || tparNumber.isEmpty()) {
                    tpar = tmpX.getFirstTPAR();
                    tparNumber = tpar.getTPARNumber();
                } else {
                    tpar = tmpX.getTPAR(tpar);
                }

                if ( tpar == null || tparNumber == null || tparNumber.isEmpty()) {
                    throw new Exception("Error, unable to save generated TPAR. Save result does not have a TPAR or TPAR Number.");
                }

                // set the saved tpar number on each ctpar
                for ( Transaction t : nctB.getTransactionArrayList()) {
                    CounterpartyTPAR ct = t.getCounterpartyTPAR();
                    if ( ct != null) {
                        ct.setTPARNumber(tparNumber);
                    }
                }

                // save ctpar
                saveCounterpartyTPAR(newCounterpartyTPARXBRL);

                // save ttl's
                if ( !newCTrns.isEmpty()) {
                    // transactionsXBRL cannot be null here: newCTrns is only filled from a
                    // non-empty line list, and that list only comes from a loaded
                    // transactionsXBRL.
                    Business business = transactionsXBRL.getBusiness();

                    for ( String key : newCTrns.keySet()) {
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
