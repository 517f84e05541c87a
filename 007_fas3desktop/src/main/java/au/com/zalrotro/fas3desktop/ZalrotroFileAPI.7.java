package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListIntermediary;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the batch list, the activity statement list and each activity statement as encrypted XML
 * files. Each is held in memory once read. batchLock guards the batch data and
 * activityStatementLock guards both kinds of activity statement data.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

	protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLBatch = null;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementList = null;
	protected HashMap<String, ZalrotroTrnXBRL> zalrotroTrnXBRLActivityStatementMap = null;

	/**
	 * The loaders take the write lock, not the read lock, because a first load fills the cache.
	 * The locks are reentrant, so a save can call its loader while already holding the same write
	 * lock.
	 */
	private ReadWriteLock batchLock = new ReentrantReadWriteLock();
	private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();

	@Override
    public ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL counterpartyTFNDXBRL, String action, String credentialId, String password) throws Exception {
    	if (counterpartyTFNDXBRL == null) {
    		throw new Exception("TFN declaration data not set");
    	}

    	if (zalrotroAUSKeyWrapper == null) {
			throw new Exception("Machine credential not loaded");
		}

    	// The credential is unlocked before the data is checked or saved, so a wrong credential or
    	// password throws before anything is written.
    	zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
		zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
		zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

		final Business b = counterpartyTFNDXBRL.getBusiness();

		if (b == null) {
    		throw new Exception("TFN declaration data not set");
    	}

		final Transaction t = b.getTransaction(0);
		if (t == null) {
    		throw new Exception("TFN declaration data not set");
    	}

		final SBRDocumentTFND0004 sbrDocumentTFND0004 = t.getLatestSBRDocumentTFND0004();

		if (sbrDocumentTFND0004 == null) {
    		throw new Exception("TFN declaration data not set");
    	}

		// This save completes before lodging starts, so the returned result shows the document as
		// it was before the lodge.
		final ZalrotroTrnXBRL result = saveCounterpartyTFND(counterpartyTFNDXBRL);

		final BusinessMasterFile bmf = getBusinessMasterFile();
		final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();

		//Lodge in the background; on failure the error is recorded on the document and saved
    	new Thread(new Runnable() {
    		@Override
    		public void run()
    		{
    			try
    			{
    				// After a successful lodge the declaration is saved again so the lodge outcome
    				// is kept. If that second save fails, the error is only printed.
    				saveCounterpartyTFNDLodgeInThread(sbrDocumentTFND0004, action, businessLicenseIdentifier, credentialId, password);
    				try{
        				saveCounterpartyTFND(counterpartyTFNDXBRL);
    				}
    				catch (Exception ee)
    				{
    					ee.printStackTrace();
    				}
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    				try
    				{
    					// Earlier event messages are cleared so the stored document carries just
    					// one ERROR message for the latest failure.
    					sbrDocumentTFND0004.removeEventMessages();
    					sbrDocumentTFND0004.addTFND0004BusinessEventMessage("ERROR", "ERROR", e.getMessage(), e.getMessage());
    					saveCounterpartyTFND(counterpartyTFNDXBRL);
    				}
    				catch(Exception ee)
    				{
    					ee.printStackTrace();
    				}
    			}
    		}
    	}).start();
		return result;
    }

	@Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBatch() throws Exception {
		try{
			batchLock.writeLock().lock();

	    	// The file is read only on the first call. Later calls return the same cached object.
	    	if (zalrotroTrnXBRLBatch != null) {
	    		return zalrotroTrnXBRLBatch;
	    	}

	    	Document cdoc = getDocumentDecrypt("batch.xml");

	    	zalrotroTrnXBRLBatch = new ZalrotroTrnXBRL();

			// A missing file yields an empty business rather than an error.
			if (cdoc == null) {
				zalrotroTrnXBRLBatch.initBusiness();
			}
			else{
				zalrotroTrnXBRLBatch.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}

			return zalrotroTrnXBRLBatch;
		}
		finally
		{
			batchLock.writeLock().unlock();
		}
    }

	@Override
	public ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		//Multithread safe but may not work as expected if multiple users on separate threads are saving different transactions at the same time.
		try{
			batchLock.writeLock().lock();

			if (zalrotroTrnXBRL == null){
	    		throw new Exception("Error, nothing to save");
	    	}

			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBatch();
			if (gx == null){
	    		throw new Exception("Error, cannot load batch list, cannot save");
	    	}

			final Business gxb = gx.getBusiness();

			if (gxb == null){
	    		throw new Exception("Error, cannot load batch list, cannot save");
	    	}

	    	final Business b = zalrotroTrnXBRL.getBusiness();

			if (b == null){
	    		throw new Exception("Error, cannot save batch, no batch data specified");
	    	}

	    	final ArrayList<Transaction> acts = b.getTransactionArrayList();

	    	// This first pass gives every batch an identifier so the second pass can match each
	    	// transaction by it. A transaction with no batch stops the whole save before the
	    	// stored list is touched.
	    	for (final Transaction t : acts) {
	    		Batch a = t.getBatch();
	    		if (a == null){
		    		throw new Exception("Error, cannot save batch, transaction with no batch");
		    	}
	    		String ai = a.getBatchIdentifier();
	    		if (ai == null || ai.isEmpty()){
	    			a.assignUUIDToBatchIdentifier();
	    		}
	    	}

	    	ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();

	    	for (final Transaction t : acts) {
				String ai = t.getBatchIdentifier();
	    		Transaction gxt = gxb.getBatchTransaction(ai);

	    		if (gxt == null){
	    			gxt = gxb.addBlankTransaction();

	    			// The default status applies only to new entries. It is set on the incoming
	    			// transaction before that transaction is serialised, so the stored copy
	    			// carries it.
	    			String batchStatus = t.getBatchStatus();
	    			if (batchStatus == null || batchStatus.isEmpty()) {
	    				t.setBatchStatus("created");
	    			}
	    		}

	    		// The incoming transaction is copied through a new document, and the overwrite
	    		// replaces the stored entry's contents with it.
	    		Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());

				resulttrns.add(gxt);
	    	}

			// The whole list is written to disk, but the result holds only the transactions passed
			// in this call.
			Document savedoc = gx.buildDocument();

			saveAndEncryptDoc("batch.xml", savedoc);

			Document resultdocument = docBuilder.newDocument();

			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (Transaction t : resulttrns){
				t.appendToElement(resultdocument, businessEl);
			}

			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

			return result;
		}
		finally
		{
			batchLock.writeLock().unlock();
		}
    }

	@Override
	public void deleteSelectedBatches(Set<String> selectedBatchTransactions) throws Exception {
		//Multithread safe
		try
		{
			batchLock.writeLock().lock();

			// A null or empty set returns without reading or writing any file.
			if (selectedBatchTransactions == null || selectedBatchTransactions.size() == 0){
				return;
			}

	    	//Ensure all batches are not in use by any transaction
			ArrayList<String> ais = new ArrayList<String>();
			ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
			// Every identifier is checked before any batch is deleted, so a single batch still in
			// use leaves all of them in place. Null entries are skipped.
			for (String ai : selectedBatchTransactions) {
				if (ai != null) {
					ais.add(ai);

					if (trns.usesBatchIdentifier(ai)) {
						Transaction at = getBatchTransaction(ai);
						String acname = at.getBatchComment();
				    	throw new Exception("Error, cannot delete batch " + acname + " because it is used in a transaction");
				    }
				}
			}

			ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLBatch();
			if (accs == null){
	    		throw new Exception("Error, cannot delete batchs, unable to load the batch list");
	    	}

			for (String ai : ais) {
	    		accs.deleteBatch(ai);
			}

			Document cdoc = accs.buildDocument();
			saveAndEncryptDoc("batch.xml", cdoc);
		}
		finally
		{
			batchLock.writeLock().unlock();
		}
	}

	@Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatementList() throws Exception {
		try{
			activityStatementLock.writeLock().lock();

	    	if (zalrotroTrnXBRLActivityStatementList != null) {
	    		return zalrotroTrnXBRLActivityStatementList;
	    	}

	    	Document cdoc = getDocumentDecrypt("activityStatementList.xml");

	    	zalrotroTrnXBRLActivityStatementList = new ZalrotroTrnXBRL();

			if (cdoc == null) {
				zalrotroTrnXBRLActivityStatementList.initActivityStatementList();
			}
			else{
				zalrotroTrnXBRLActivityStatementList.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}

			return zalrotroTrnXBRLActivityStatementList;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
    }

	@Override
    public ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		//Multithread safe but may not work as expected if multiple users on separate threads are saving different transactions at the same time.
		try{
			activityStatementLock.writeLock().lock();

			if (zalrotroTrnXBRL == null){
	    		throw new Exception("Error, nothing to save");
	    	}

			ZalrotroTrnXBRL thisXBRL = loadZalrotroTrnXBRLActivityStatementList();

	    	if (thisXBRL == null){
	    		thisXBRL = new ZalrotroTrnXBRL();
				thisXBRL.initActivityStatementList();
	    	}

	    	final Business b = zalrotroTrnXBRL.getBusiness();

			if (b == null){
	    		throw new Exception("Error, cannot save activity statement list, no activity statement list data specified");
	    	}

			boolean modified = false;

	    	final ActivityStatementList asl = b.getActivityStatementList();

	    	// If the incoming data has no list, modified stays false. Nothing is written, and the
	    	// currently stored list is returned.
	    	if (asl != null) {
	    		modified = true;

	    		final ActivityStatementList thisASL = thisXBRL.getActivityStatementList();

		    	if (thisASL == null){
		    		throw new Exception("Error, cannot generate blank activity statement list");
		    	}

		    	final ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
		    	if (aslr != null) {
		    		final List<ASLStatement> aslsl = aslr.getASLStatementList();
		    		if (aslsl != null) {
		    			final ActivityStatementListResponse thisASLR = thisASL.getActivityStatementListResponse();
		    			if (thisASLR == null) {
		    				throw new Exception("Error, cannot generate blank activity statement list");
		    			}

		    			// Statements are merged by activity statement number. A match is replaced,
		    			// a new number is added, and one with no number is skipped. Stored
		    			// statements missing from the input are kept.
		    			for (ASLStatement asls : aslsl) {
		    				String asn = asls.getActivityStatementNumber();
					    	if (asn != null && !asn.isEmpty()) {
					    		ASLStatement thisASLS = thisASLR.getASLStatementByAsNumber(asn);
					    		if (thisASLS == null) {
					    			thisASLS = thisASLR.addASLStatement();
					    		}
					    		Document doc = docBuilder.newDocument();
					    		asls.appendToElement(doc);
					    		thisASLS.loadDocumentElement(doc, doc.getDocumentElement());
					    	}
		    			}
		    		}
		    	}

		    	// These header fields are overwritten unconditionally, so a null in the input
		    	// clears the stored value.
		    	thisASL.setActivityStatementListABN(asl.getActivityStatementListABN());
		    	thisASL.setActivityStatementListTFN(asl.getActivityStatementListTFN());
		    	thisASL.setCertAlias(asl.getCertAlias());
		    	thisASL.setEndDate(asl.getEndDate());
		    	thisASL.setStartDate(asl.getStartDate());
		    	thisASL.setOrganisationDetails_OrganisationBranch_Code(asl.getOrganisationDetails_OrganisationBranch_Code());
		    	thisASL.setReport_Statement_SearchCriteriaGroupStatus_Code(asl.getReport_Statement_SearchCriteriaGroupStatus_Code());
		    	thisASL.setSBRDocumentDateTime(asl.getSBRDocumentDateTime());
				thisASL.setSBRDocumentStatus(asl.getSBRDocumentStatus());

				ActivityStatementListIntermediary aslint = asl.getActivityStatementListIntermediary();
				String aslintabn = null;
				String aslinttan = null;
				String aslintsub = null;
				if (aslint != null) {
					aslintabn = aslint.getActivityStatementListIntermediaryABN();
					aslinttan = aslint.getIdentifiers_TaxAgentNumber_Identifier();
					aslintsub = aslint.getReport_Submission_Date();
				}

				// The intermediary is kept only if at least one of its three fields is non-empty.
				// Otherwise any stored intermediary is removed.
				if (
						(aslintabn != null && !aslintabn.isEmpty()) ||
						(aslinttan != null && !aslinttan.isEmpty()) ||
						(aslintsub != null && !aslintsub.isEmpty())
				) {
					ActivityStatementListIntermediary thisint = thisASL.getOrAddActivityStatementListIntermediary();
					thisint.setActivityStatementListIntermediaryABN(aslintabn);
					thisint.setIdentifiers_TaxAgentNumber_Identifier(aslinttan);
					thisint.setReport_Submission_Date(aslintsub);
				}
				else {
					thisASL.deleteActivityStatementListIntermediary();
				}

				// Both event item sets are cleared first, so an input without them leaves none
				// stored.
				thisASL.deleteASLRBusinessEventItems();

				thisASL.deleteASLROverallEventItems();

				EventItems eis = asl.getBusinessEventItems();
				if (eis != null) {
					Document doc = docBuilder.newDocument();
		    		eis.appendToElement(doc);
		    		EventItems thiseis = thisASL.getOrAddBusinessEventItems();
		    		thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}

				eis = asl.getOverallEventItems();
				if (eis != null) {
					Document doc = docBuilder.newDocument();
					eis.appendToElement(doc);
					EventItems thiseis = thisASL.getOrAddOverallEventItems();
			    	thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}
	    	}

			Document savedoc = thisXBRL.buildDocument();

			if (modified) {
				saveAndEncryptDoc("activityStatementList.xml", savedoc);
			}

			// The caller gets a new object loaded from the saved document, not the cached list
			// itself.
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

			result.loadDocumentElement(savedoc, savedoc.getDocumentElement());

			return result;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
    }

	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatement(String activityStatementNumber) throws Exception {
		try{
			activityStatementLock.writeLock().lock();

	    	// Only a null or empty number returns null. Any other number yields a document, blank
	    	// if no file exists.
	    	if (activityStatementNumber == null || activityStatementNumber.isEmpty()) {
	    		return null;
	    	}

	    	ZalrotroTrnXBRL gx = null;

	    	// Only saveActivityStatement puts entries in this map. A document read from file here
	    	// is not added, so the next call reads the file again.
	    	gx = zalrotroTrnXBRLActivityStatementMap.get(activityStatementNumber);

	    	if (gx != null) {
	    		return gx;
	    	}

	    	String dataSource = "activityStatement_" + activityStatementNumber + ".xml";

	    	Document cdoc = getDocumentDecrypt(dataSource);

	    	gx = new ZalrotroTrnXBRL();

			if (cdoc == null) {
				gx.initActivityStatement();
			}
			else{
				gx.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}

			return gx;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
    }

	protected Document getZalrotroTrnXBRLActivityStatementDocument(String activityStatementNumber) throws Exception {
    	ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLActivityStatement(activityStatementNumber);

    	if (gx == null) {
    		return null;
    	}

    	Business b = gx.getBusiness();

    	if (b == null) {
    		return null;
    	}

    	ArrayList<Transaction> ts = b.getTransactionArrayList();

    	if (ts == null) {
    		return null;
    	}

    	Document document = docBuilder.newDocument();

		// The xmlns attribute is set explicitly so the gx prefix is declared when the document is
		// serialised.
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);

		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);

		for (Transaction t : ts){
			t.appendToElement(document, businessEl);
		}

		return document;
    }

	@Override
    public Document getActivityStatementDocument(String activityStatementNumber) throws Exception {
    	return getZalrotroTrnXBRLActivityStatementDocument(activityStatementNumber);
    }

	@Override
    public ZalrotroTrnXBRL getActivityStatement(String activityStatementNumber) throws Exception {
    	Document doc = getActivityStatementDocument(activityStatementNumber);
    	if (doc == null) {
    		return null;
    	}
    	// Loading from the built document gives the caller its own object rather than the cached
    	// one.
    	ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
    	gx.loadDocumentElement(doc, doc.getDocumentElement());
    	return gx;
    }

	@Override
	public ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL saveXBRL) throws Exception {
		//Multithread safe but may not work as expected if multiple users on separate threads are saving different transactions at the same time.
		try
		{
			activityStatementLock.writeLock().lock();

			if (saveXBRL == null){
	    		throw new Exception("Error, nothing to save");
	    	}

	    	final Business saveB = saveXBRL.getBusiness();

			if (saveB == null){
	    		throw new Exception("Error, cannot save no activity statement found");
	    	}

	    	ArrayList<ActivityStatement> resultass = new ArrayList<ActivityStatement>();

	    	final ArrayList<Transaction> acts = saveB.getTransactionArrayList();

	    	for (final Transaction t : acts) {
	    		final ActivityStatement saveAS = t.getActivityStatement();
	    		// A statement with no number is neither saved nor included in the result.
	    		String saveASN = saveAS.getActivityStatementNumber();
	    		if (saveASN != null && !saveASN.isEmpty()) {

			    	// Each statement is copied into a fresh blank statement through a new
			    	// document, so the cache holds a copy rather than the caller's object.
			    	ZalrotroTrnXBRL newASXBRL = new ZalrotroTrnXBRL();
		    		newASXBRL.initActivityStatement();
			    	final ActivityStatement newAS = newASXBRL.getActivityStatement();

		    		Document acdoc = docBuilder.newDocument();
		    		saveAS.appendToElement(acdoc);
		    		newAS.loadDocumentElement(acdoc, acdoc.getDocumentElement());

		    		zalrotroTrnXBRLActivityStatementMap.put(saveASN, newASXBRL);

		    		// Each statement gets its own file named by its number. For example, number
		    		// 123 is stored in activityStatement_123.xml.
		    		String dataSource = "activityStatement_" + saveASN + ".xml";

					Document savedoc = newASXBRL.buildDocument();

					saveAndEncryptDoc(dataSource, savedoc);

					resultass.add(newASXBRL.getActivityStatement());
	    		}
	    	}

	    	Document resultdocument = docBuilder.newDocument();

			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (ActivityStatement as : resultass){
				// Each statement is wrapped in transaction and transactionLine elements so the
				// result is shaped like a business with transactions.
				Element transactionEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
				businessEl.appendChild(transactionEl);

				Element transactionLineEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
				transactionEl.appendChild(transactionLineEl);

				as.appendToElement(resultdocument, transactionLineEl);
			}

			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

			return result;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
    }
}
