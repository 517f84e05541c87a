package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

	protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxService = null;

	/**
	 * There are separate locks for transactions and tax services, so work on one does not block
	 * the other.
	 */
	private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
	private ReadWriteLock taxServiceLock = new ReentrantReadWriteLock();

	/* ---------------------------------------------------------------------------------
	 * 
	 * Logic for transaction lines and home offices
	 * 
	 */

	@Override
	public void removeHomeOfficeTransactions(String homeOfficeIdentifier, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (ttls == null || ttls.isEmpty()) {
				throw new Exception("Error, no transaction lines selected");
			}
			if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
				throw new Exception("Error, home office not set");
			}
			
			// Lines are matched on the key "transaction|line", for example "T12|3". Lines missing
			// either number are skipped silently.
			Set<String> ttlnumberset = new HashSet<String>();
			// If any selected line belongs to no home office or to a different one, the whole call
			// fails before anything changes.
			for (Transaction.TransactionTransactionLine ttl:ttls) {
				String ttlHOI = ttl.getHomeOfficeIdentifier();
				if (ttlHOI == null) {
					throw new Exception("Error, trying to remove a transaction line that is not associated with a home office");
				}
				if (!ttlHOI.equals(homeOfficeIdentifier)) {
					throw new Exception("Error, trying to remove a transaction line that is not associated with this home office. Go into the other home office to remove it.");
				}
				String tn = ttl.getTransactionNumber();
				if (tn != null && !tn.isEmpty()) {
					String tln = ttl.getLineNumber();
					if (tln != null && !tln.isEmpty()) {
						ttlnumberset.add(tn + "|" + tln);
					}
				}
			}
			
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
			if (gx == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}

			boolean changed = false;
			Set<Transaction.TransactionTransactionLine> removeset = new HashSet<Transaction.TransactionTransactionLine>();
			// Only lines currently assigned to this home office in the stored file can be
			// unassigned.
			ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getTransactionLineArrayListByHomeOffice(homeOfficeIdentifier);
			if (marked != null) {
				for (Transaction.TransactionTransactionLine ttl:marked) {
					String tn = ttl.getTransactionNumber();
					if (tn != null && !tn.isEmpty()) {
						String tln = ttl.getLineNumber();
						if (tln != null && !tln.isEmpty()) {
							if (ttlnumberset.contains(tn + "|" + tln)) {
								ttl.setHomeOfficeIdentifier(null);
								removeset.add(ttl);
							}
						}
					}
				}
			}
			// Nothing is saved when no stored line matched.
			if (removeset.isEmpty()) {
				throw new Exception("Error, no transactions removed from home office");
			}

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("transactions.xml", savedoc);

		} finally {
			transactionsLock.writeLock().unlock();
		}
	}

	@Override
	public void addHomeOfficeTransactions(String homeOfficeIdentifier, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (ttls == null || ttls.isEmpty()) {
				throw new Exception("Error, no transaction lines selected");
			}
			if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
				throw new Exception("Error, home office not set");
			}
			
			Set<String> ttlnumberset = new HashSet<String>();
			for (Transaction.TransactionTransactionLine ttl:ttls) {
				String tn = ttl.getTransactionNumber();
				if (tn != null && !tn.isEmpty()) {
					String tln = ttl.getLineNumber();
					if (tln != null && !tln.isEmpty()) {
						ttlnumberset.add(tn + "|" + tln);
					}
				}
			}
			
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
			if (gx == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}

			boolean changed = false;
			ArrayList<Transaction> marked = gxb.getTransactionArrayList();
			for (Transaction t:marked) {
				for (int i = 0; i < t.getTransactionLineCount(); i++) {
					TransactionLine tl = t.getTransactionLine(i);
					String tn = t.getTransactionNumber();
					if (tn != null && !tn.isEmpty()) {
						String tln = tl.getLineNumber();
						if (tln != null && !tln.isEmpty()) {
							if (ttlnumberset.contains(tn + "|" + tln)) {
								// This overwrites any existing assignment, so a line already in
								// another home office is moved here.
								tl.setHomeOfficeIdentifier(homeOfficeIdentifier);
								changed = true;
							}
						}
					}
				}
			}
			if (!changed) {
				throw new Exception("Error, no transactions added to home office");
			}
			

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("transactions.xml", savedoc);

		} finally {
			transactionsLock.writeLock().unlock();
		}
	}

	
	/* ---------------------------------------------------------------------------------
	 * 
	 * Logic for tax services
	 * 
	 */

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTaxService() throws Exception {
		try {
			// This takes the write lock even though it may only read, because the first call fills
			// the cache. Calling it while already holding the lock works because
			// ReentrantReadWriteLock lets the holder lock again.
			taxServiceLock.writeLock().lock();
			// Once loaded, the tax-service data stays cached for the life of this object. Callers
			// edit this same instance in place, so later loads return those edits without
			// rereading the file.
			if (zalrotroTrnXBRLTaxService != null) {
				return zalrotroTrnXBRLTaxService;
			}
			Document cdoc = this.getDocumentDecrypt("taxService.xml");
			zalrotroTrnXBRLTaxService = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				// When no taxService.xml exists yet, start from an empty business instead of
				// failing.
				zalrotroTrnXBRLTaxService.initBusiness();
			} else {
				zalrotroTrnXBRLTaxService.loadDocumentElement(cdoc, cdoc.getDocumentElement());	
			}
			return zalrotroTrnXBRLTaxService;
		} finally {
			taxServiceLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveTaxService(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			taxServiceLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			// The write lock is already held here. The nested lock in the load call re-enters it
			// and does not deadlock.
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxService();
			if (gx == null) {
				throw new Exception("Error, cannot load tax return list, cannot save");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load tax return list, cannot save");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, cannot save tax return no tax return found");
			}
			ArrayList<TaxService> acts = b.getTaxServiceArrayList();
			// Every incoming tax service is given an identifier before any lookup. New entries are
			// then stored and returned under the same UUID. This also changes the caller's
			// objects.
			for (TaxService t:acts) {	
				String ai = t.getTaxServiceIdentifier();
				if (ai == null || ai.isEmpty()) {
					t.assignUUIDToTaxServiceIdentifier();
				}
			}

			ArrayList<TaxService> resulttrns = new ArrayList<TaxService>();
			for (TaxService t:acts) {
				String ai = t.getTaxServiceIdentifier();
				TaxService gxt = gxb.getTaxServiceByIdentifier(ai);
				if (gxt == null) {
					gxt = gxb.addTaxService();					
				} else {
					String status = gxt.getTaxServiceStatus();
					// An existing tax service can be overwritten only while its status is null or
					// "created". Newly added ones skip this check.
					if ( status != null && !status.equals("created") ) {
						throw new Exception("Error, you cannot modify a tax service with status " + status );
					}
				}
				// The incoming data is copied through a fresh DOM into the stored object, so the
				// cache does not share objects with the caller.
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument();
			this.saveAndEncryptDoc("taxService.xml", savedoc);
			
			// build the result to return
			
			Document resultdocument = docBuilder.newDocument();
			// The result holds only the tax services saved by this call, under a gx:zalrotro /
			// gx:business root. It is a separate object from the cache.
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			// The prefix is declared explicitly so the gx prefix is bound when the document is
			// serialised.
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (TaxService t:resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}

			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL(); 
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

			return result;
		} finally {
			taxServiceLock.writeLock().unlock();
		}
	}

	@Override
	public void deleteTaxService(String taxServiceIdentifier) throws Exception {
		try {
			taxServiceLock.writeLock().lock();
			// A null or empty identifier is ignored silently and is not treated as an error.
			if (taxServiceIdentifier == null || taxServiceIdentifier.isEmpty()) {
				return;
			}

			ArrayList<TaxService> acts = new ArrayList<TaxService>();		
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxService();
			if (gx == null) {
				throw new Exception("Error, cannot delete tax return, unable to load the tax return list");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load tax return list, cannot delete");
			}
			gxb.deleteTaxService(taxServiceIdentifier);
			Document cdoc = gx.buildDocument();
			this.saveAndEncryptDoc("taxService.xml", cdoc);
		} finally {
			taxServiceLock.writeLock().unlock();
		}
	}
}
