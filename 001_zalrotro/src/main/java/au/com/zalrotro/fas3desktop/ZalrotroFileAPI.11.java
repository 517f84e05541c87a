package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * File-backed store that keeps each super contribution list in memory after its first load. Every
 * change updates the cached list and then rewrites the whole encrypted file for that list.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

	/**
	 * These three caches stay null until the matching load method first runs. This class never
	 * reloads them from disk, so saves and deletes edit these objects directly.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContribution = null;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartySuperContribution = null;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContributionPayee = null;

	/**
	 * Methods that take both locks always take transactionsLock first and superContributionLock
	 * second. Keep that order in any new method, or two threads can deadlock.
	 */
	private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
	/**
	 * The save and delete methods call the load methods while already holding this write lock.
	 * That works only because ReentrantReadWriteLock lets the same thread take the write lock
	 * again.
	 */
	private ReadWriteLock superContributionLock = new ReentrantReadWriteLock();
	
	/**
	 * Leave types are not supported with locally stored files, so every leave-type method always
	 * throws.
	 */
	@Override
	public Document getLeaveTypeDocument(String leaveTypeIdentifier)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL getLeaveType(String leaveTypeIdentifier)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public Transaction getLeaveTypeTransaction(String leaveTypeIdentifier)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public void deleteSelectedLeaveTypes(
			Set<String> selectedLeaveIdentifiers) throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL saveLeaveType(ZalrotroTrnXBRL zalrotroTrnXBRL)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	/**
	 * Calculation rules are not supported with locally stored files, so this always throws.
	 */
	@Override
	public ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL)
			throws Exception {
		throw new Exception("Calculation rules not implemented with locally stored files");
	}

	/**
	 * Returns the cached list, loading it on first use. If no document comes back for the file, an
	 * empty list is created and cached instead.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContribution()
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			// Once a list is cached, this method never reads the file again.
			if (zalrotroTrnXBRLSuperContribution != null) return zalrotroTrnXBRLSuperContribution;
			Document cdoc = getDocumentDecrypt("superContribution.xml");
			zalrotroTrnXBRLSuperContribution = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLSuperContribution.initSuperContributionList();
			} else {
				zalrotroTrnXBRLSuperContribution.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLSuperContribution;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	/**
	 * Merges the incoming transactions into the cached list by identifier, writes the whole list
	 * to disk, and returns only the merged transactions.
	 */
	@Override
	public ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL)
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContribution();
			if (gx == null) throw new Exception("Error, cannot load superContribution list, cannot save");
			Business gxb =	gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load superContribution list, cannot save");
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) throw new Exception("Error, cannot save superContribution no superContribution found");
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			// Every incoming transaction is checked and given an identifier before anything is
			// merged. If any transaction has no super contribution, the save is rejected before
			// the cached list changes. Blank identifiers are replaced with UUIDs here, which
			// changes the caller's objects.
			for (Transaction t : acts) {
				SuperContribution a = t.getSuperContribution();
				if (a == null) throw new Exception("Error, cannot save superContribution, transaction with no superContribution");
				String ai = a.getSuperContributionIdentifier();
				if (ai == null || ai.isEmpty()) {
					a.assignUUIDToSuperContributionIdentifier();
				}
			}
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			for (Transaction t : acts) {
				String ai = t.getSuperContributionIdentifier();
				// A matching identifier overwrites the existing transaction in place. Otherwise a
				// blank transaction is appended and filled.
				Transaction gxt = gxb.getSuperContributionTransaction(ai);
				if (gxt == null) {
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument(); 
			saveAndEncryptDoc("superContribution.xml", savedoc);
			
			// The result is built by writing the merged transactions into a new document and
			// loading that into a new ZalrotroTrnXBRL. The returned objects are therefore not the
			// cached ones, and they keep the input order.
			org.w3c.dom.Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (Transaction t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	/**
	 * Deletes the selected super contributions and everything that refers to them. This includes
	 * their counterparty contributions, the payees named on those counterparty lines, and the
	 * counterparty entries in the transactions file.
	 */
	@Override
	public void deleteSelectedSuperContributions(
			Set<String> selectedSuperContributionIdentitifers)
			throws Exception {
		try {
			transactionsLock.writeLock().lock();
			superContributionLock.writeLock().lock();
			// A null or empty selection returns without loading or writing any file.
			if (selectedSuperContributionIdentitifers == null || selectedSuperContributionIdentitifers.size() == 0) return;
			ZalrotroTrnXBRL scTrn = loadZalrotroTrnXBRLSuperContribution();
			if (scTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list");
			Business cb =  scTrn.getBusiness();
			if (cb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list business");
			ZalrotroTrnXBRL scpTrn = loadZalrotroTrnXBRLSuperContributionPayee();
			if (scTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list");
			Business scpb =  scpTrn.getBusiness();
			if (scpb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list business");
			ZalrotroTrnXBRL counterpartySCTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
			if (counterpartySCTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
			Business ccb =  counterpartySCTrn.getBusiness();
			if (ccb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");

			HashSet<String> scs = new HashSet<String>();
			HashSet<String> scpayees = new HashSet<String>();
			HashSet<String> cscis = new HashSet<String>();
			// Null or empty identifiers are skipped. For each kept identifier, every counterparty
			// line with that super contribution identifier adds its counterparty id and payee id
			// to the delete sets, skipping blank ids.
			for (String sci : selectedSuperContributionIdentitifers) {
				if (sci == null || sci.isEmpty()) continue;
				scs.add(sci);
				ArrayList<Transaction> cscstrns = ccb.getTransactionArrayList();
				if (cscstrns == null) continue;
				for (Transaction t : cscstrns) {
					for (int i=0; i<t.getTransactionLineCount(); i++) {
						TransactionLine tl = t.getTransactionLine(i);
						CounterpartySuperContribution csc = tl.getCounterpartySuperContribution();
						if (csc == null) continue;
						String id = csc.getSuperContributionIdentifier();
						if (!sci.equals(id)) continue;
						String ctn = csc.getCounterpartySuperContributionIdentifier();
						if (ctn != null && !ctn.isEmpty()) {
							cscis.add(ctn);
						}
						ctn = csc.getSuperContributionPayeeIdentifier();
						if (ctn != null && !ctn.isEmpty()) {
							scpayees.add(ctn);
						}
					}
				}
			}

			// Files are written in this order: transactions, counterparty contributions, payees,
			// and superContribution.xml last. No step is rolled back, so if a later write fails,
			// the earlier files stay changed.
			if (!cscis.isEmpty()) {
				ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
				if (trns != null) {
					Business b = trns.getBusiness();
					if (b != null) {
						b.deleteCounterpartySuperContribution(cscis);
						Document savedoc = trns.buildDocument(); 
						saveAndEncryptDoc("transactions.xml", savedoc);
					}
				}
			}
			if (!scs.isEmpty()) {
				Business b = counterpartySCTrn.getBusiness();
				if (b != null) {
					b.deleteSuperContributionTransactions(scs);
					Document savedoc = counterpartySCTrn.buildDocument(); 
					saveAndEncryptDoc("counterpartySuperContribution.xml", savedoc);
				}
			}
			// Payees are removed only when a counterparty line of a deleted contribution names
			// them.
			if (!scpayees.isEmpty()) {
				scpb.deleteSuperContributionPayeeTransactions(scpayees);
				Document savedoc = scpTrn.buildDocument(); 
				saveAndEncryptDoc("superContributionPayee.xml", savedoc);
			}
			if (!scs.isEmpty()) {
				cb.deleteSuperContributionTransactions(scs);
				Document savedoc = scTrn.buildDocument(); 
				saveAndEncryptDoc("superContribution.xml", savedoc);
			}
		} finally {
			superContributionLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}		
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContributionPayee()
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRLSuperContributionPayee != null) return zalrotroTrnXBRLSuperContributionPayee;
			Document cdoc = getDocumentDecrypt("superContributionPayee.xml");
			zalrotroTrnXBRLSuperContributionPayee = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLSuperContributionPayee.initSuperContributionPayeeList();
			} else {
				zalrotroTrnXBRLSuperContributionPayee.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLSuperContributionPayee;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveSuperContributionPayee(
			ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContributionPayee();
			if (gx == null) throw new Exception("Error, cannot load superContributionPayee list, cannot save");
			Business gxb =	gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load superContributionPayee list, cannot save");
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) throw new Exception("Error, cannot save superContributionPayee no superContribution found");
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			for (Transaction t : acts) {
				SuperContributionPayee a = t.getSuperContributionPayee();
				if (a == null) throw new Exception("Error, cannot save superContributionPayee, transaction with no superContributionPayee");
				String ai = a.getSuperContributionPayeeIdentifier();
				if (ai == null || ai.isEmpty()) {
					a.assignUUIDToSuperContributionPayeeIdentifier();
				}
			}
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			for (Transaction t : acts) {
				String ai = t.getSuperContributionPayeeIdentifier();
				Transaction gxt = gxb.getSuperContributionPayeeTransaction(ai);
				if (gxt == null) {
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument(); 
			saveAndEncryptDoc("superContributionPayee.xml", savedoc);
			
			org.w3c.dom.Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (Transaction t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartySuperContribution()
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRLCounterpartySuperContribution != null) return zalrotroTrnXBRLCounterpartySuperContribution;
			Document cdoc = getDocumentDecrypt("counterpartySuperContribution.xml");
			zalrotroTrnXBRLCounterpartySuperContribution = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLCounterpartySuperContribution.initCounterpartySuperContributionList();
			} else {
				zalrotroTrnXBRLCounterpartySuperContribution.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLCounterpartySuperContribution;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveCounterpartySuperContribution(
			ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
			if (gx == null) throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
			Business gxb =	gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) throw new Exception("Error, cannot save counterpartySuperContribution no superContribution found");
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			for (Transaction t : acts) {
				CounterpartySuperContribution a = t.getCounterpartySuperContribution();
				if (a == null) throw new Exception("Error, cannot save counterpartySuperContribution, transaction with no counterpartySuperContribution");
				String ai = a.getCounterpartySuperContributionIdentifier();
				if (ai == null || ai.isEmpty()) {
					a.assignUUIDToCounterpartySuperContributionIdentifier();
				}
			}
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			for (Transaction t : acts) {
				String ai = t.getCounterpartySuperContributionIdentifier();
				Transaction gxt = gxb.getCounterpartySuperContributionTransaction(ai);
				if (gxt == null) {
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument(); 
			saveAndEncryptDoc("counterpartySuperContribution.xml", savedoc);
			
			org.w3c.dom.Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (Transaction t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	/**
	 * Deletes counterparty contributions that all belong to a single super contribution. They are
	 * removed from both the transactions file and the counterparty list.
	 */
	@Override
	public void deleteSelectedCounterpartySuperContributions(
			String superContributionIdentifier,
			Set<String> selectedCounterpartySuperContributionIdentitifers)
			throws Exception {
		try {
			transactionsLock.writeLock().lock();
			superContributionLock.writeLock().lock();
			// A null or empty selection returns with no change. The HashSet collapses duplicate
			// identifiers.
			if (selectedCounterpartySuperContributionIdentitifers == null || selectedCounterpartySuperContributionIdentitifers.size() == 0) return;
			String sci = null;
			HashSet<String> cscs = new HashSet<String>();
			for (String csci : selectedCounterpartySuperContributionIdentitifers) {
				cscs.add(csci);
				Transaction t = getCounterpartySuperContributionTransaction(superContributionIdentifier, csci);
				// The super contribution of the first selected item sets the one allowed parent.
				// Any item with a different parent throws before anything is deleted.
				if (sci == null) {
					sci = t.getSuperContributionIdentifier();
				} else if (!sci.equals(t.getSuperContributionIdentifier())) {
					throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
				}
			}
			if (sci == null || sci.isEmpty()) throw new Exception("Error, no super contribution set");
			if (cscs.size() <= 0) throw new Exception("Error, no counterparty super contribution specified to delete");

			ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
			if (trns != null) {
				Business b = trns.getBusiness();
				if (b != null) {
					b.deleteCounterpartySuperContribution(cscs);
				}
			}			
			ZalrotroTrnXBRL csupTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
			if (csupTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
			Business cb =  csupTrn.getBusiness();
			if (cb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");

			cb.deleteCounterpartySuperContributionTransaction(cscs);

			// The counterparty list is written before transactions.xml.
			Document csupsavedoc = csupTrn.buildDocument(); 
			saveAndEncryptDoc("counterpartySuperContribution.xml", csupsavedoc);

			Document savedoc = trns.buildDocument(); 
			saveAndEncryptDoc("transactions.xml", savedoc);
		} finally {
			superContributionLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}		
	}

	/**
	 * Returns the counterparty transactions whose super contribution identifier equals the
	 * argument. If the argument is null, nothing matches and the result has an empty business
	 * element.
	 */
	@Override
	public ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(
			String superContributionIdentifier) throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
		ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
		if (gx != null) {
			for (Transaction t : gx.getTransactionArrayList()) {
				if (t.getSuperContributionIdentifier() != null && t.getSuperContributionIdentifier().equals(superContributionIdentifier)) {
					resulttrns.add(t);
				}
			}
		}
		org.w3c.dom.Document resultdocument = docBuilder.newDocument();
		Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		resultdocument.appendChild(xbrlEl);
		Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for (Transaction t : resulttrns) {
			t.appendToElement(resultdocument, businessEl);
		}
		ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
		result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
		return result;
	}
	
}
