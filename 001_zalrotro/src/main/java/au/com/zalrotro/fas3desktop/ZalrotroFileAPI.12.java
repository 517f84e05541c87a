package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartySuperDetails;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PaymentInstruction;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionMemberContribution;
import au.com.zalrotro.trn.SuperContributionMemberDetails;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004PersonNameDetailsCurrent;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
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

/**
 * File-backed API that turns payslip provision lines into super contribution records. The two
 * locks guard the transactions file and the super contribution files.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
	
	/**
	 * Any code holding both locks must take this one first, then superContributionLock, so two
	 * callers cannot each hold one and wait on the other.
	 */
	private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
	private ReadWriteLock superContributionLock = new ReentrantReadWriteLock();
	
	/**
	 * Builds one super contribution for startDate..endDate, one counterparty contribution per
	 * employee and one payee per fund. Lines that already carry a counterparty contribution
	 * identifier are skipped unless amendall is set. Returns null when nothing new was created,
	 * and throws on a null date, on missing provisions or lines, and on incomplete employee or
	 * fund data.
	 */
	@Override public ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean amendall, LocalDate startDate, LocalDate endDate, LocalDate paymentDate) throws Exception {
	
		try {
			
			// Both write locks are taken inside the try, so the finally releases them even when
			// the date checks below throw.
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
			Business b = provisionTrnXBRL.getBusiness();
			ArrayList<Transaction> pts = b.getTransactionArrayList();
			// A missing or empty provision list stops the run before any file is read.
			if (pts == null || pts.size()<=0) {
				throw new Exception("Error, there are no provisions (taxes) set up");
			}
			
			// sctaxes holds the union of all categories and selects the lines; the per-category
			// sets only route amounts into totals.
			HashSet<String> sctaxes = new HashSet<String>();
			HashSet<String> taxesSGC = new HashSet<String>();
			HashSet<String> taxesAward = new HashSet<String>();
			HashSet<String> taxesSac = new HashSet<String>();
			HashSet<String> taxesAdd = new HashSet<String>();
			HashSet<String> taxesPers = new HashSet<String>();
			HashSet<String> taxesSpouse = new HashSet<String>();
			HashSet<String> taxesChild = new HashSet<String>();
			HashSet<String> taxesOther = new HashSet<String>();
			
		    ArrayList<String> scclasses = new ArrayList<String>();
			scclasses.add("Superannuation_SGC_Contributions");
			scclasses.add("Superannuation_Award_Contributions");
			scclasses.add("Superannuation_Additional_Employer_Contributions");
			scclasses.add("Superannuation_Voluntary_Employer_Contributions");
			scclasses.add("Superannuation_Employee_Personal_Contribution");
			scclasses.add("Superannuation_Employee_Spouse_Contribution");
			scclasses.add("Superannuation_Employee_Child_Contribution");
			scclasses.add("Superannuation_Employee_Other_Contribution");
			
			// Provisions with a null or unrecognised classification are ignored and contribute to
			// no total.
			for (int i=0;i<pts.size();i++) {
				Transaction pt = pts.get(i);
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
			
			ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;
			
			ZalrotroTrnXBRL trnsXBRL = loadZalrotroTrnXBRLTransaction();
			if (trnsXBRL != null) {
				Business tb = trnsXBRL.getBusiness();
				if (tb != null) {
					transactionTransactionLineArrayList = tb.getCounterpartySuperContributionTransactionLines(startDate, endDate, sctaxes);
				}
			}
			
			// This also fires when the transactions file loads as null or has no business, not
			// only when the range has no matching lines.
			if (transactionTransactionLineArrayList == null || transactionTransactionLineArrayList.isEmpty()) {
				throw new Exception("Error, there are no Super contributions generated");
				
			}
			
			// Keys carry a "ci_" prefix and values an "sc_" prefix, so the two kinds of identifier
			// cannot collide in one map. When several lines of one counterparty carry identifiers,
			// the last line read wins.
			HashMap<String, String> origToNew = new HashMap<String, String>();
			
			HashMap<String, SuperContributionPayee> newSuperContributionPayees = new HashMap<String, SuperContributionPayee>();
			HashMap<String, CounterpartySuperContribution> newCounterpartySuperContributions = new HashMap<String, CounterpartySuperContribution>();
			
			HashMap<String,LocalDate> startDates = new HashMap<String, LocalDate>();
			HashMap<String,LocalDate> endDates = new HashMap<String, LocalDate>();
			
			HashMap<String, Double> totalSGC = new HashMap<String, Double>();
			HashMap<String, Double> totalAward = new HashMap<String, Double>();
			HashMap<String, Double> totalSac = new HashMap<String, Double>();
			HashMap<String, Double> totalAdd = new HashMap<String, Double>();
			HashMap<String, Double> totalPers = new HashMap<String, Double>();
			HashMap<String, Double> totalSpouse = new HashMap<String, Double>();
			HashMap<String, Double> totalChild = new HashMap<String, Double>();
			HashMap<String, Double> totalOther = new HashMap<String, Double>();
					
			// First pass, over every line whether or not it is regenerated later: map prior
			// identifiers and find each counterparty's payslip span.
			for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
				String ci = ttl.getCounterpartyIdentifier();
				if (ci != null && !ci.isEmpty()) {
					String cscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
					if (cscIdentifier != null && !cscIdentifier.isEmpty()) {
						origToNew.put("ci_" + ci, "sc_" + cscIdentifier);
					}
					TransactionPaySlipDetail psd = ttl.getTransactionPaySlipDetail();
					if (psd != null) {
						LocalDate paySlipStartDate = psd.getTransactionPaySlipStartDateAsDate();
						if (paySlipStartDate != null) {
							LocalDate lastStartDate = startDates.get(ci);
							// Keeps the earliest start and, below, the latest end. Payslips
							// covering days 1–14 and 15–28 of a month give a span of day 1 to day
							// 28.
							if (lastStartDate == null || lastStartDate.compareTo(paySlipStartDate) > 0) {
								startDates.put(ci, paySlipStartDate);
							}
						}
						LocalDate paySlipEndDate = psd.getTransactionPaySlipEndDateAsDate();
						if (paySlipEndDate != null) {
							LocalDate lastEndDate = endDates.get(ci);
							if (lastEndDate == null || lastEndDate.compareTo(paySlipEndDate) < 0) {
								endDates.put(ci, paySlipEndDate);
							}
						}
					}
				}
			}
			
			boolean dotrnsave = false;
			ZalrotroTrnXBRL superContributionXBRL = null;
			ZalrotroTrnXBRL counterpartySuperContributionXBRL = null;
			ZalrotroTrnXBRL superContributionPayeeXBRL = null;
			SuperContribution sc = null;
			for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
				String ci = ttl.getCounterpartyIdentifier();
				if (ci != null && !ci.isEmpty()) {
					String trnCscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
					// With amendall, lines that already have an identifier still get a fresh
					// counterparty contribution.
					if (trnCscIdentifier == null || trnCscIdentifier.isEmpty() || amendall) {
						// At most one counterparty contribution per counterparty per run, whatever
						// its line count.
						CounterpartySuperContribution csc = newCounterpartySuperContributions.get(ci);
						if (csc == null) {
							// Created lazily, once per run, and shared by every counterparty
							// contribution. Its period is the requested range, not the payslip
							// span.
							if (sc == null) {
								if (superContributionXBRL == null) {
									superContributionXBRL = new ZalrotroTrnXBRL();
									superContributionXBRL.initSuperContributionList();
								}
								Business scb = superContributionXBRL.getBusiness();
								Transaction sct = scb.addBlankTransaction();
								TransactionLine sctl = sct.addBlankTransactionLine();
								sc = sctl.getOrAddSuperContribution();
								sc.assignUUIDToSuperContributionIdentifier();
								sc.setSuperContributionStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
								sc.setSuperContributionEndDate(DateTimeFormatter.ISO_DATE.format(endDate));
								sc.setSuperContributionStatus("created");
								ZoneId zoneIdUTC = ZoneId.of("UTC");
								ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
								// A UTC timestamp written without a zone suffix.
								sc.setSuperContributionDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
							}
							if (counterpartySuperContributionXBRL == null) {
								counterpartySuperContributionXBRL = new ZalrotroTrnXBRL();
								counterpartySuperContributionXBRL.initCounterpartySuperContributionList();
							}
							Transaction csct = counterpartySuperContributionXBRL.addBlankTransaction();
							csc = csct.addBlankTransactionLine().getOrAddCounterpartySuperContribution();
							csc.assignUUIDToCounterpartySuperContributionIdentifier();
													
							// Registered before the checks below. Any of them throwing aborts the
							// run before anything is saved.
							newCounterpartySuperContributions.put(ci,csc);
							
							// follow the chain to the last original counterparty super contribution identifier

							String lastOrig = null;
							if (origToNew != null) {
								String tmp = origToNew.get("ci_" + ci);
								while (tmp != null) {
									lastOrig = tmp;
									tmp = origToNew.get(lastOrig);
								}
							}
							
							if (lastOrig != null && !lastOrig.isEmpty()) {
								// Drops the three-character "sc_" prefix, so "sc_abc" becomes
								// "abc".
								csc.setOriginalCounterpartySuperContributionIdentifier(lastOrig.substring(3));
							}
							
							csc.setSuperContributionIdentifier(sc.getSuperContributionIdentifier());
							
							Transaction ct = this.getCounterpartyTransaction(ci);
							if (ct == null) {
								throw new Exception("Error, counterparty transaction not found for employee " + ci);
							}
							Counterparty c = ct.getCounterparty();
							if (c == null) {
								throw new Exception("Error, counterparty not found for employee " + ci);
							}
							
							CounterpartySuperDetails csd = c.getCounterpartySuperDetails();
							if (csd == null) {
								throw new Exception("Error, counterparty super details not found for employee, " + c.getCounterpartyLegalName());
							}
							
							String payeeCi = csd.getSuperProductCounterparty();
							if (payeeCi == null || payeeCi.isEmpty()) {
								throw new Exception("Error, counterparty super fund counterparty identifier not found for employee, " + c.getCounterpartyLegalName());
							}
							
							// One payee per fund counterparty, shared by all employees of that
							// fund. Its payment date is set only when it is created.
							SuperContributionPayee sfp = newSuperContributionPayees.get(payeeCi);
							if (sfp == null) {
								if (superContributionPayeeXBRL == null) {
									superContributionPayeeXBRL = new ZalrotroTrnXBRL();
									superContributionPayeeXBRL.initSuperContributionPayeeList();
								}
								Transaction superFundC = getCounterpartyTransaction(payeeCi);
								if (superFundC == null) {
									throw new Exception("Error, counterparty super fund counterparty not found for employee, " + c.getCounterpartyLegalName());
								}
								Transaction scpt = superContributionPayeeXBRL.addBlankTransaction();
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
								sfp.setSuperContributionPaymentDate(paymentDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
								newSuperContributionPayees.put(payeeCi, sfp);
							}
							if (sfp == null) {
								throw new Exception("Error, unable to create super fund payee for employee, " + c.getCounterpartyLegalName());
							}
							
							csc.setSuperContributionPayeeIdentifier(sfp.getSuperContributionPayeeIdentifier());
							
							SuperContributionMemberDetails md = csc.getOrAddSuperContributionMemberDetails();
							if (md == null) {
								throw new Exception("Error, unable to create super fund member details for employee, " + c.getCounterpartyLegalName());
							}
							
							// Identity and address come from the latest TFN declaration when one
							// exists. Without it, only the contact fields below are filled.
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
								
								// An empty country leaves whatever the address already holds.
								String tmp = tfnd.getCountryC();
								if (tmp != null && !tmp.isEmpty()) {
									addr.setCountryC(tmp);
								}
							}
							
							md.setSuperContributionMemberEmail(c.getCounterpartyEmailAddress());
							
							String tmp = c.getCounterpartyEndDate();
							if (tmp != null && !tmp.isEmpty()) {
								md.setSuperContributionMemberEmploymentEndDate(tmp);
							}
							
							md.setSuperContributionMemberSexCode("0");
							md.setSuperContributionMemberTelephoneLandline(c.getCounterpartyTelephone());
							md.setSuperContributionMemberTelephoneMobile(c.getCounterpartyMobile());
							md.setSuperContributionMemberIdentifier(c.getCounterpartyMemberNumber());
							
						}
						// Only lines with no identifier get one written back, which is what marks
						// the transactions file for saving. Lines regenerated under amendall keep
						// their old identifier.
						if (trnCscIdentifier == null || trnCscIdentifier.isEmpty()) {
							dotrnsave = true;
							ttl.setCounterpartySuperContributionIdentifier(csc.getCounterpartySuperContributionIdentifier());
						}
					}
					// Amounts are summed for every line of the counterparty in range, including
					// lines not regenerated this run. The categories are tested in this order, and
					// the first set holding the provision wins.
					String pi = ttl.getProvisionIdentifier();
					if (pi != null && !pi.isEmpty()) {
						if (taxesSGC.contains(pi)) {
							totalSGC.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalSGC.get(ci)));
						} else if (taxesAward.contains(pi)) {
							totalAward.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalAward.get(ci)));
						} else if (taxesSac.contains(pi)) {
							totalSac.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalSac.get(ci)));
						} else if (taxesAdd.contains(pi)) {
							totalAdd.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalAdd.get(ci)));
						} else if (taxesPers.contains(pi)) {
							totalPers.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalPers.get(ci)));
						} else if (taxesSpouse.contains(pi)) {
							totalSpouse.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalSpouse.get(ci)));
						} else if (taxesChild.contains(pi)) {
							totalChild.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalChild.get(ci)));
						} else if (taxesOther.contains(pi)) {
							totalOther.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalOther.get(ci)));
						} 
					}
				}
			}
						
			// now set the values in the member contributions for each counterparty
			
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
				}}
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
			// This uses the plain getter, not getOrAdd, so pay period dates are written only when
			// some amount above created the member contribution.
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
			
			// Nothing is written when no counterparty contribution was created. Otherwise the
			// super contribution is saved first, then payees, then counterparty contributions,
			// then the transactions file.
			if (superContributionXBRL != null) {
				
				saveSuperContribution(superContributionXBRL);					
				
				if (superContributionPayeeXBRL != null) {
					saveSuperContributionPayee(superContributionPayeeXBRL);
				}
								
				if (counterpartySuperContributionXBRL != null) {
					saveCounterpartySuperContribution(counterpartySuperContributionXBRL);
				}

				// The transactions file is rewritten only when identifiers were written back onto
				// lines.
				if (dotrnsave) {
					Document savedoc = trnsXBRL.buildDocument();
					saveAndEncryptDoc("transactions.xml", savedoc);
				}
				
			}
			
			return superContributionXBRL;
		} finally {
			// Released in the reverse order of acquisition.
			superContributionLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}
	}

}
