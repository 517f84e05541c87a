package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartyPayrollDetails;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartySuperDetails;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PaymentInstruction;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionMemberContribution;
import au.com.zalrotro.trn.SuperContributionMemberDetails;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.SuperProductDetails;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004PersonNameDetailsCurrent;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionPaySlipDetail;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
private ReadWriteLock superContributionLock = new ReentrantReadWriteLock();

  @Override
  public ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean amendall, LocalDate startDate, LocalDate endDate, LocalDate paymentDate) throws Exception {
    try {
      // Both write locks are always taken in this order, transactions first, and released in
      // reverse in the finally block. Any other method that takes both must use the same order, or
      // two threads can deadlock.
      transactionsLock.writeLock().lock();
      superContributionLock.writeLock().lock();

      if (startDate == null) {
        throw new Exception("Error, start date is null");
      }
      if (endDate == null) {
        throw new Exception("Error, end date is null");
      }
      if (paymentDate == null) {
        throw new Exception("Error, payment date is null");
      }

      ZalrotroTrnXBRL provisionTrnXBRL = getZalrotroTrnXBRLProvision();
      au.com.zalrotro.trn.Business b = provisionTrnXBRL.getBusiness();

      ArrayList<au.com.zalrotro.trn.Transaction> pts = b.getTransactionArrayList();
      // At least one provision must exist, but it need not be a super one.
      if (pts == null || pts.size() <= 0) {
        throw new Exception("Error, there are no provisions (taxes) set up");
      }

      HashSet<String> sctaxes = new HashSet<>();
      HashSet<String> taxesSGC = new HashSet<>();
      HashSet<String> taxesAward = new HashSet<>();
      HashSet<String> taxesSac = new HashSet<>();
      HashSet<String> taxesAdd = new HashSet<>();
      HashSet<String> taxesPers = new HashSet<>();
      HashSet<String> taxesSpouse = new HashSet<>();
      HashSet<String> taxesChild = new HashSet<>();
      HashSet<String> taxesOther = new HashSet<>();

      ArrayList<String> scclasses = new ArrayList<>();
      scclasses.add("Superannuation_SGC_Contributions");
      scclasses.add("Superannuation_Award_Contributions");
      scclasses.add("Superannuation_Additional_Employer_Contributions");
      scclasses.add("Superannuation_Voluntary_Employer_Contributions");
      scclasses.add("Superannuation_Employee_Personal_Contribution");
      scclasses.add("Superannuation_Employee_Spouse_Contribution");
      scclasses.add("Superannuation_Employee_Child_Contribution");
      scclasses.add("Superannuation_Employee_Other_Contribution");

      // Null entries and provisions without a classification are ignored. A provision joins
      // sctaxes only if its classification is one of the eight super classes.
      for (int i = 0; i < pts.size(); i++) {
        au.com.zalrotro.trn.Transaction pt = pts.get(i);
        if (pt != null) {
          String psc = pt.getProvisionTaxPSClassification();
          if (psc != null) {
            if (psc.equals("Superannuation_SGC_Contributions")) {
              taxesSGC.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());
            } else if (psc.equals("Superannuation_Award_Contributions")) {
              taxesAward.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());
            } else if (psc.equals("Superannuation_Additional_Employer_Contributions")) {
              taxesSac.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());

            } else if (psc.equals("Superannuation_Voluntary_Employer_Contributions")) {
              taxesAdd.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());

            } else if (psc.equals("Superannuation_Employee_Personal_Contribution")) {
              taxesPers.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());

            } else if (psc.equals("Superannuation_Employee_Spouse_Contribution")) {
              taxesSpouse.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());

            } else if (psc.equals("Superannuation_Employee_Child_Contribution")) {
              taxesChild.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());

            } else if (psc.equals("Superannuation_Employee_Other_Contribution")) {
              taxesOther.add(pt.getProvisionIdentifier());
              sctaxes.add(pt.getProvisionIdentifier());
            }
          }
        }
      }

      ArrayList<au.com.zalrotro.trn.Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;

      ZalrotroTrnXBRL trnsXBRL = loadZalrotroTrnXBRLTransaction();
      if (trnsXBRL != null) {
        au.com.zalrotro.trn.Business tb = trnsXBRL.getBusiness();

        if (tb != null) {
          transactionTransactionLineArrayList = tb.getCounterpartySuperContributionTransactionLines(startDate, endDate, sctaxes);
        }
      }

      // An exception is thrown, rather than an empty result returned, when no super lines fall in
      // the date range.
      if (transactionTransactionLineArrayList == null || transactionTransactionLineArrayList.isEmpty()) {
        throw new Exception("Error, there are no Super contributions generated");
      }

      HashMap<String, String> origToNew = new HashMap<>();
      HashMap<String, SuperContributionPayee> newSuperContributionPayees = new HashMap<>();
      HashMap<String, CounterpartySuperContribution> newCounterpartySuperContributions = new HashMap<>();
      HashMap<String, LocalDate> startDates = new HashMap<>();
      HashMap<String, LocalDate> endDates = new HashMap<>();

      HashMap<String, Double> totalSGC = new HashMap<>();
      HashMap<String, Double> totalAward = new HashMap<>();
      HashMap<String, Double> totalSac = new HashMap<>();
      HashMap<String, Double> totalAdd = new HashMap<>();
      HashMap<String, Double> totalPers = new HashMap<>();
      HashMap<String, Double> totalSpouse = new HashMap<>();
      HashMap<String, Double> totalChild = new HashMap<>();
      HashMap<String, Double> totalOther = new HashMap<>();

      // This first pass covers every line with a counterparty, before the filter below is applied.
      // It collects original identifiers and the pay period span.
      for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
        String ci = ttl.getCounterpartyIdentifier();
        if (ci != null && !ci.isEmpty()) {
          String cscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
          if (cscIdentifier != null && !cscIdentifier.isEmpty()) {
            // Later lines for the same counterparty overwrite earlier ones, so this keeps the
            // identifier from the last line that had one.
            origToNew.put("ci_" + ci, "sc_" + cscIdentifier);
          }

          TransactionPaySlipDetail psd = ttl.getTransactionPaySlipDetail();
          if (psd != null) {
            LocalDate paySlipStartDate = psd.getTransactionPaySlipStartDateAsDate();
            if (paySlipStartDate != null) {
              LocalDate lastStartDate = startDates.get(ci);
              // Keeps the earliest start date. Slips starting on day 15 and day 1 leave day 1.
              if (lastStartDate == null || lastStartDate.compareTo(paySlipStartDate) > 0) {
                startDates.put(ci, paySlipStartDate);
              }
            }

            LocalDate paySlipEndDate = psd.getTransactionPaySlipEndDateAsDate();
            if (paySlipEndDate != null) {
              LocalDate lastEndDate = endDates.get(ci);
              // Keeps the latest end date. Slips ending on day 14 and day 28 leave day 28.
              if (lastEndDate == null || lastEndDate.compareTo(paySlipEndDate) < 0) {
                endDates.put(ci, paySlipEndDate);
              }
            }
          }
        }
      }

      ZalrotroTrnXBRL counterparties = getZalrotroTrnXBRLCounterpartyConst();
      boolean dotrnsave = false;

      ZalrotroTrnXBRL superContributionXBRL = null;
      ZalrotroTrnXBRL counterpartySuperContributionXBRL = null;
      ZalrotroTrnXBRL superContributionPayeeXBRL = null;

      SuperContribution sc = null;

      for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
        String ci = ttl.getCounterpartyIdentifier();
        if (ci != null && !ci.isEmpty()) {
          // Every line's counterparty must exist, even if the line is later filtered out.
          au.com.zalrotro.trn.Transaction ct = counterparties.getCounterpartyTransaction(ci);
          if (ct == null) {
            throw new Exception("Error, counterparty transaction not found for employee " + ci);
          }

          SuperProductDetails spd = ct.getSuperProductDetails();
          CounterpartyPayrollDetails cpd = ct.getCounterpartyPayrollDetails();

          // Skips counterparties that have super product details but no payroll details.
          // Counterparties with payroll details are always processed.
          if (spd == null || cpd != null) {
            String trnCscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
            // With amendall, lines that already carry an identifier are grouped into new records
            // too, but the check below keeps their stored identifier unchanged.
            if (trnCscIdentifier == null || trnCscIdentifier.isEmpty() || amendall) {
              // only create the counterpartySuperContribution, if it has not already been added to this one...

              CounterpartySuperContribution csc = newCounterpartySuperContributions.get(ci);
              if (csc == null) {
                // A single SuperContribution is created per call, on first need. Every
                // counterparty record made in this run points to it.
                if (sc == null) {
                  if (superContributionXBRL == null) {
                    superContributionXBRL = new ZalrotroTrnXBRL();
                    superContributionXBRL.initSuperContributionList();
                  }

                  au.com.zalrotro.trn.Business scb = superContributionXBRL.getBusiness();
                  au.com.zalrotro.trn.Transaction sct = scb.addBlankTransaction();
                  au.com.zalrotro.trn.TransactionLine sctl = sct.addBlankTransactionLine();
                  sc = sctl.getOrAddSuperContribution();
                  sc.assignUUIDToSuperContributionIdentifier(); // this is the guid for the new one...
                  // ISO_DATE on a LocalDate gives a plain year-month-day with no offset.
                  sc.setSuperContributionStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
                  sc.setSuperContributionEndDate(DateTimeFormatter.ISO_DATE.format(endDate));
                  sc.setSuperContributionStatus("created");
                  ZoneId zoneIdUTC = ZoneId.of("UTC");
                  ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
                  // The time is taken in UTC but formatted without an offset, so readers must
                  // assume UTC.
                  sc.setSuperContributionDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
                }

                if (counterpartySuperContributionXBRL == null) {
                  counterpartySuperContributionXBRL = new ZalrotroTrnXBRL();
                  counterpartySuperContributionXBRL.initCounterpartySuperContributionList();
                }

                au.com.zalrotro.trn.Transaction csct = counterpartySuperContributionXBRL.addBlankTransaction();
                csc = csct.addBlankTransactionLine().getOrAddCounterpartySuperContribution();
                csc.assignUUIDToCounterpartySuperContributionIdentifier();
                // Registered before the checks below. An exception there aborts the whole call, so
                // a half-filled record is never saved.
                newCounterpartySuperContributions.put(ci, csc);

                // Follows the chain of mappings from "ci_" + counterparty to the last "sc_" value
                // found. That value is stored without its three-character prefix, so "sc_abc"
                // becomes "abc".
                String lastOrig = null;
                if (origToNew != null) {
                  String tmp = origToNew.get("ci_" + ci);
                  while (tmp != null) {
                    lastOrig = tmp;
                    tmp = origToNew.get(lastOrig);
                  }
                }

                if (lastOrig != null && !lastOrig.isEmpty()) {
                  csc.setOriginalCounterpartySuperContributionIdentifier(lastOrig.substring(3));
                }

                // only set the SCI for each scc once ...
                csc.setSuperContributionIdentifier(sc.getSuperContributionIdentifier());

                Counterparty c = ct.getCounterparty();
                if (c == null) {
                  throw new Exception("Error, counterparty not found for employee " + ci);
                }

                CounterpartySuperDetails csd = c.getCounterpartySuperDetails();

                if (csd == null) {
                  // The employee's super details must name the fund counterparty that the payee is
                  // built from.
                  throw new Exception("Error, counterparty super details not found for employee, " + c.getCounterpartyLegalName());
                }

                String payeeCi = csd.getSuperProductCounterparty();
                if (payeeCi == null || payeeCi.isEmpty()) {
                  throw new Exception("Error, counterparty super fund counterparty identifier not found for employee, " + c.getCounterpartyLegalName());
                }

                // Payees are keyed by the fund's counterparty identifier, so employees in the same
                // fund share one payee record and one payment date.
                SuperContributionPayee sfp = newSuperContributionPayees.get(payeeCi);

                if (sfp == null) {
                  if (superContributionPayeeXBRL == null) {
                    superContributionPayeeXBRL = new ZalrotroTrnXBRL();
                    superContributionPayeeXBRL.initSuperContributionPayeeList();
                  }

                  au.com.zalrotro.trn.Transaction superFundC = getCounterpartyTransaction(payeeCi);

                  if (superFundC == null) {
                    throw new Exception("Error, counterparty super fund counterparty not found for employee, " + c.getCounterpartyLegalName());
                  }

                  au.com.zalrotro.trn.Transaction scpt = superContributionPayeeXBRL.addBlankTransaction();
                  sfp = scpt.addBlankTransactionLine().getOrAddSuperContributionPayee();
                  sfp.assignUUIDToSuperContributionPayeeIdentifier();
                  sfp.setSuperContributionPayeeABN(superFundC.getCounterpartyABN());
                  sfp.setSuperContributionPayeeESA(superFundC.getCounterpartySuperProductESA());
                  sfp.setSuperContributionPayeeOrganisationName(superFundC.getCounterpartyLegalName());
                  sfp.setSuperContributionPayeeUSI(superFundC.getCounterpartySuperProductUSI());
                  sfp.setSuperContributionPayeeEmployerIdentifier(superFundC.getCounterpartySuperProductEmployerIdentifier());

                  PaymentInstruction sfppi = sfp.getSuperContributionPayeePaymentInstruction();
                  if (sfppi != null) {
                    PaymentInstruction pi = sfp.getOrAddSuperContributionPayeePaymentInstruction();
                    pi.setBPayBillerCode(sfppi.getBPayBillerCode());
                    pi.setBPayCustomerReferenceNumber(sfppi.getBPayCustomerReferenceNumber());
                    pi.setPaymentMethod(sfppi.getPaymentMethod());
                    pi.setPaymentReference(sfppi.getPaymentReference());
                    pi.setBSBNumber(sfppi.getBSBNumber());
                    pi.setBankAccountNumber(sfppi.getBankAccountNumber());
                    pi.setBankAccountName(sfppi.getBankAccountName());
                  }

                  // Every payee created in this call gets the same paymentDate.
                  sfp.setSuperContributionPaymentDate(paymentDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
                  newSuperContributionPayees.put(payeeCi, sfp);
                }

                if (sfp == null) {
                  throw new Exception("Error, unable to create super fund payee for employee, " + c.getCounterpartyLegalName());
                }

                // only store the SCPI for each scc once ...
                csc.setSuperContributionPayeeIdentifier(sfp.getSuperContributionPayeeIdentifier());

                SuperContributionMemberDetails md = csc.getOrAddSuperContributionMemberDetails();
                if (md == null) {
                  throw new Exception("Error, unable to create super fund member details for employee, " + c.getCounterpartyLegalName());
                }

                SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
                if (tfnd != null) {
                  md.setSuperContributionMemberDOB(tfnd.getPayeeBirthDate());
                  md.setSuperContributionMemberTFN(tfnd.getTaxFileNumberId());

                  TFND0004PersonNameDetailsCurrent namedet = md.getOrAddSuperContributionMemberNameDetails();
                  if (namedet != null) {
                    namedet.setFamilyNameT(tfnd.getFamilyNameT());
                    namedet.setGivenNameT(tfnd.getGivenNameT());
                    namedet.setOtherGivenNameT(tfnd.getOtherGivenNameT());
                  }
                  TFND0004AddressDetailsBusiness addr = md.getOrAddSuperContributionMemberAddress();

                  addr.setLine1T(tfnd.getLine1T());
                  addr.setLine2T(tfnd.getLine2T());
                  addr.setLocalityNameT(tfnd.getLocalityNameT());
                  addr.setPostcodeT(tfnd.getPostcodeT());
                  addr.setStateOrTerritoryC(tfnd.getStateOrTerritoryC());
                  
                  // The country is set only when the TFN declaration has one. Otherwise the
                  // address keeps whatever country it already had.
                  String tmp = tfnd.getCountryC();
                  if (tmp != null && !tmp.isEmpty()) {
                    addr.setCountryC(tmp);
                  }
                }

                md.setSuperContributionMemberEmail(c.getCounterpartyEmailAddress());
                // The employment end date is set only when the counterparty has one.
                String tmp = c.getCounterpartyEndDate();
                if (tmp != null && !tmp.isEmpty()) {
                  md.setSuperContributionMemberEmploymentEndDate(tmp);
                }
                md.setSuperContributionMemberSexCode("0");
                md.setSuperContributionMemberTelephoneLandline(c.getCounterpartyTelephone());
                md.setSuperContributionMemberTelephoneMobile(c.getCounterpartyMobile());
                md.setSuperContributionMemberIdentifier(c.getCounterpartyMemberNumber());
              }

              // Only lines without an identifier are stamped, and only those mark the transactions
              // file for saving.
              if (trnCscIdentifier == null || trnCscIdentifier.isEmpty()) {
                dotrnsave = true;
                ttl.setCounterpartySuperContributionIdentifier(csc.getCounterpartySuperContributionIdentifier());
              }
            }

            // Each line adds to at most one category, chosen in the same order as the
            // classification above. A provision outside the eight super classifications adds
            // nothing.
            String pi = ttl.getProvisionIdentifier();
            if (pi != null && !pi.isEmpty()) {
              if (taxesSGC.contains(pi)) {
                totalSGC.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalSGC.get(ci)));
              } else if (taxesAward.contains(pi)) {
                totalAward.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalAward.get(ci)));
              } else if (taxesSac.contains(pi)) {
                totalSac.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalSac.get(ci)));
              } else if (taxesAdd.contains(pi)) {
                totalAdd.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalAdd.get(ci)));
              } else if (taxesPers.contains(pi)) {
                totalPers.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalPers.get(ci)));
              } else if (taxesSpouse.contains(pi)) {
                totalSpouse.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalSpouse.get(ci)));
              } else if (taxesChild.contains(pi)) {
                totalChild.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalChild.get(ci)));
              } else if (taxesOther.contains(pi)) {
                totalOther.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalOther.get(ci)));
              }
            }
          }
        }
      }

      // Totals are written only for counterparties that got a new record in this call. Amounts for
      // other counterparties are dropped.
      for (String ci : totalSGC.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalSGC.get(ci);
            if (d != null) {
              mc.setSuperannuationGuaranteeAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      for (String ci : totalAward.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalAward.get(ci);
            if (d != null) {
              mc.setAwardOrProductivityAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      for (String ci : totalSac.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalSac.get(ci);
            if (d != null) {
              mc.setSalarySacrificedAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      for (String ci : totalAdd.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalAdd.get(ci);
            if (d != null) {
              mc.setEmployerVoluntaryAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      for (String ci : totalPers.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalPers.get(ci);
            if (d != null) {
              mc.setPersonalContributionsAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      for (String ci : totalSpouse.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalSpouse.get(ci);
            if (d != null) {
              mc.setSpouseContributionsAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      for (String ci : totalChild.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalChild.get(ci);
            if (d != null) {
              mc.setChildContributionsAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      for (String ci : totalOther.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
          if (mc != null) {
            Double d = totalOther.get(ci);
            if (d != null) {
              mc.setOtherThirdPartyContributionsAmount(formatTwoDpNoComma(d));
            }
          }
        }
      }

      // Uses the plain getter here, not getOrAdd. Pay period dates are therefore set only on
      // records where one of the total loops above created a member contribution.
      for (String ci : startDates.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getSuperContributionMemberContribution();
          if (mc != null) {
            LocalDate ld = startDates.get(ci);
            if (ld != null) {
              mc.setPayPeriodStartDate(DateTimeFormatter.ISO_DATE.format(ld));
            }
          }
        }
      }

      for (String ci : endDates.keySet()) {
        CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
        if (ct != null) {
          SuperContributionMemberContribution mc = ct.getSuperContributionMemberContribution();
          if (mc != null) {
            LocalDate ld = endDates.get(ci);
            if (ld != null) {
              mc.setPayPeriodEndDate(DateTimeFormatter.ISO_DATE.format(ld));
            }
          }
        }
      }

      // Nothing is written until every line has been processed, so any exception thrown above
      // leaves the saved files untouched. The super contribution, payee and counterparty
      // contribution lists are always created together, so checking the first one is enough.
      if (superContributionXBRL != null) {
        saveSuperContribution(superContributionXBRL);
        
          if (superContributionPayeeXBRL != null) {
            saveSuperContributionPayee(superContributionPayeeXBRL);
          }
          
          if (counterpartySuperContributionXBRL != null) {
            saveCounterpartySuperContribution(counterpartySuperContributionXBRL);
          }
          
          // The transactions file is rewritten only if some line was stamped with a new
          // counterparty super contribution identifier. That stamp is what makes the next run
          // without amendall skip the line.
          if (dotrnsave) {
            Document savedoc = trnsXBRL.buildDocument();

            saveAndEncryptDoc("transactions.xml", savedoc);
          }
      }
      
      // Returns null when no line produced a new record, for example when every line already has
      // an identifier and amendall is false, or every counterparty is filtered out.
      return superContributionXBRL;
    } finally {
      superContributionLock.writeLock().unlock();
      transactionsLock.writeLock().unlock();
    }
  }
}
