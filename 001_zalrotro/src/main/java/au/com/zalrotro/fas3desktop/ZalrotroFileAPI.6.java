package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListIntermediary;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI
{
	protected final ZalrotroFile zalrotroFile;
	
	protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;
	
	protected ZalrotroTrnXBRL zalrotroTrnXBRLBatch = null;
	
	protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementList = null;
	
	private ReadWriteLock batchLock = new ReentrantReadWriteLock();
	
	private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();
	
	/**
	 * Runs on a background thread and returns nothing. The outcome is recorded only on the
	 * document's event messages, status and receipt time. A usage-check warning adds a message and
	 * continues. Every error result adds a message and returns before any credential or lodge
	 * request is sent.
	 */
	protected void saveCounterpartyTFNDLodgeInThread(final SBRDocumentTFND0004 sbrDocumentTFND0004, String action, String businessLicenseIdentifier, String credentialId, String password) throws Exception
	{
		sbrDocumentTFND0004.getTFND0004INT();
		String tan = sbrDocumentTFND0004.getTaxAgentNumberId();
		String agentABN = sbrDocumentTFND0004.getAgentAustralianBusinessNumberId();
		String abn = sbrDocumentTFND0004.getAustralianBusinessNumberId();
		String tfn = sbrDocumentTFND0004.getTaxFileNumberId();
		
		String service = "http://sbr.gov.au/ato/tfnd/2017";
		String actionCode = "Validate.004.00";
		// Only "lodge" submits. Any other action, including null, sends a validation request.
		if ((action != null) && (action.equals("lodge")))
		{
			actionCode = "Submit.004.00";
		}
		
		String licenseIdentifier = null;
		
		// The agent's invoice reference takes precedence. The business licence identifier is used
		// only when there is no agent or the reference is null or empty.
		AgentDetails ad = profile.getAgentDetails();
		if (ad != null)
		{
			licenseIdentifier = ad.getAgentInvoiceReference();
		}
		
		if ((licenseIdentifier == null) || (licenseIdentifier.isEmpty()))
		{
			licenseIdentifier = businessLicenseIdentifier;
		}

		// do usage check
		
		ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, actionCode, 0, licenseIdentifier, null);
		
		String resultCode = null;
		
		if (zalrotroResult != null)
		{
			resultCode = zalrotroResult.getResultCode();
		}
		
		// A null result or null result code is treated the same as OK, and the request goes ahead.
		if ((resultCode != null) && (!resultCode.equals("OK")))
		{
			if (resultCode.equals("WARNVERSION"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning", resultCode, "There is a new version available please go to www.vendor-downloads.example to download the latest version.", "There is a new version available please go to www.vendor-downloads.example to download the latest version.");
			}
			else if (resultCode.equals("WARNLICENSE"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
			}
			else if (resultCode.equals("WARNING"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
			}
			else if (resultCode.equals("ERRORLICENSE"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
				return;
			}
			else if (resultCode.equals("ERRORVERSION"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.");
				return;
			}
			else if (resultCode.equals("ERROR"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				return;
			}
			else
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				return;
			}
		}

		// obtain signed STS token
		
		String identifier = sbrDocumentTFND0004.getTFND0004Identifier();
		
		String stslogFileName = "TFND_" + identifier + "_sts.log";
		
		// A null token throws rather than returning. The caller's catch then records the message
		// on the declaration.
		Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

		if (encryptedDataNode == null)
		{
			throw new Exception("Error, unable to do signed request is your Machine credential valid?");
		}
		
		// build lodge message
		
		sbrDocumentTFND0004.setSBRDocumentDateTime();
		
		String timestamp = sbrDocumentTFND0004.getSBRDocumentDateTimeString();
		
		sbrDocumentTFND0004.generateTFNDMessageIdentifier();
		
		String messageId = sbrDocumentTFND0004.getTFNDMessageIdentifier();
		
		Document attachdoc = sbrDocumentTFND0004.buildTFND0004Document();
		
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
		
		gatt.setDocumentName("TFND");
		gatt.setDocumentType("BASE");
		
		ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
		
		gattl.add(gatt);
		
		String logFileName = "TFND_" + identifier + "_prelodge.log";
		
		if ((action != null) && (action.equals("lodge")))
		{
			logFileName = "TFND_" + identifier + "_lodge.log";
		}
		
		ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, actionCode, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
		
		// With no response, the status and event messages are left as they were.
		if (zalrotroSBRResponse != null)
		{
			try
			{
				zalrotroSBRResponse.parseResponse();
				
				zalrotroSBRResponse.resetPartIterator();
				
				// Overall event messages are loaded in a full pass before business or base
				// messages. A part with no filename is treated as an overall message.
				while (zalrotroSBRResponse.hasNextPart())
				{
					String href = zalrotroSBRResponse.nextPartHref();
					
					if (href != null)
					{
						String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
						
						if ((filename == null) || (filename.equals("OverallEventMessage")))
						{
							Document doc = zalrotroSBRResponse.getDocumentByHref(href);
							
							sbrDocumentTFND0004.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
						}
					}
				}
				
				zalrotroSBRResponse.resetPartIterator();
				
				while (zalrotroSBRResponse.hasNextPart())
				{
					String href = zalrotroSBRResponse.nextPartHref();
					
					if (href != null)
					{
						String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
						
						if ((filename != null) && ((filename.equals("BusinessEventMessage")) || (filename.equals("BaseEventMessage"))))
						{
							Document doc = zalrotroSBRResponse.getDocumentByHref(href);
							
							sbrDocumentTFND0004.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
						}
					}
				}
				
				// Success needs the highest severity to be exactly "Information". Missing event
				// items, or any higher severity, put the status back to "created".
				boolean ok = false;
				
				EventItems ei = sbrDocumentTFND0004.getBusinessEventItems();
				
				if (ei != null)
				{
					String maxError = ei.getMaximumSeverityCode();
					if ((maxError != null) && (maxError.equals("Information")))
					{
						ok = true;
					}
				}
				
				String ts = zalrotroSBRResponse.getTimestamp();
				
				// The receipt time is recorded whether or not the request succeeded.
				sbrDocumentTFND0004.setLodgmentReceiptDatetime(ts);
				
				if (ok)
				{
					if ((action != null) && (action.equals("lodge")))
					{
						sbrDocumentTFND0004.setSBRDocumentStatus("lodge_complete");
					}
					else
					{
						sbrDocumentTFND0004.setSBRDocumentStatus("prelodge_complete");
					}
				}
				else
				{
					sbrDocumentTFND0004.setSBRDocumentStatus("created");
				}
			}
			finally
			{
				// The response is closed even when parsing or loading a part throws.
				zalrotroSBRResponse.close();
			}
		}
	}
	
	@Override
	public ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL counterpartyTFNDXBRL, String action, String credentialId, String password) throws Exception
	{
		if (counterpartyTFNDXBRL == null)
			throw new Exception("TFN declaration data not set");

		if (zalrotroAUSKeyWrapper == null)
			throw new Exception("Machine credential not loaded");

		// The credential is loaded and the password applied here, on the caller's thread, so a
		// failure throws to the caller before any background work starts.
		zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
		
		zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
		
		zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();
		
		Business b = counterpartyTFNDXBRL.getBusiness();
		
		if (b == null)
			throw new Exception("TFN declaration data not set");

		// Only the first transaction is lodged.
		Transaction t = b.getTransaction(0);

		if (t == null)
			throw new Exception("TFN declaration data not set");

		final SBRDocumentTFND0004 sbrDocumentTFND0004 = t.getLatestSBRDocumentTFND0004();
		
		if (sbrDocumentTFND0004 == null)
			throw new Exception("TFN declaration data not set");
		
		// Saved once before the thread starts, so the returned result shows the declaration before
		// lodgment. The thread saves the same object again after the request finishes or fails.
		final ZalrotroTrnXBRL result = saveCounterpartyTFND(counterpartyTFNDXBRL);
		
		BusinessMasterFile bmf = getBusinessMasterFile();
		
		final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();
		
		final String credentialIdTmp = credentialId;
		final String passwordTmp = password;
		
		final ZalrotroTrnXBRL counterpartyTFNDXBRLTmp = counterpartyTFNDXBRL;
		
		// The thread is started and never joined. Completion is visible only through the later
		// save.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					saveCounterpartyTFNDLodgeInThread(sbrDocumentTFND0004, action, businessLicenseIdentifier, credentialIdTmp, passwordTmp);
					
					try
					{
						saveCounterpartyTFND(counterpartyTFNDXBRLTmp);
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}
				catch(Exception e)
				{
					// A failure replaces every existing event message with a single ERROR message,
					// then saves, so the stored declaration shows why the request stopped.
					e.printStackTrace();
					
					try
					{
						sbrDocumentTFND0004.removeEventMessages();
						
						sbrDocumentTFND0004.addTFND0004BusinessEventMessage("ERROR", "ERROR", e.getMessage(), e.getMessage());
						
						saveCounterpartyTFND(counterpartyTFNDXBRLTmp);
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}
			}}).start();
		
		return result;
	}
	
	/**
	 * Loads once and caches. Later calls return the same object, so edits to it are what the next
	 * save writes. The write lock is taken even to read because the first call fills the cache. A
	 * missing file yields an empty business.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBatch() throws Exception
	{
		try
		{
			batchLock.writeLock().lock();
			
			if (zalrotroTrnXBRLBatch != null)
				return zalrotroTrnXBRLBatch;
			
			Document cdoc = getDocumentDecrypt("batch.xml");
			
			zalrotroTrnXBRLBatch = new ZalrotroTrnXBRL();
			
			if (cdoc == null)
			{
				zalrotroTrnXBRLBatch.initBusiness();
			}
			else
			{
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
	public ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		try
		{
			batchLock.writeLock().lock();
			
			if (zalrotroTrnXBRL == null)
				throw new Exception("Error, nothing to save");
			
			// The write lock is reentrant, so this nested load can take it again while it is
			// already held.
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBatch();
			
			if (gx == null)
				throw new Exception("Error, cannot load batch list, cannot save");
			
			Business gxb = gx.getBusiness();
			
			if (gxb == null)
				throw new Exception("Error, cannot load batch list, cannot save");
			
			Business b = zalrotroTrnXBRL.getBusiness();
			
			if (b == null)
				throw new Exception("Error, cannot save batch, no batch data specified");
			
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			
			// Blank identifiers get a UUID before the merge loop, so every batch can be matched by
			// identifier.
			for (Transaction t : acts)
			{
				Batch a = t.getBatch();
				
				if (a == null)
					throw new Exception("Error, cannot save batch, transaction with no batch");
				
				String ai = a.getBatchIdentifier();
				
				if ((ai == null) || (ai.isEmpty()))
				{
					a.assignUUIDToBatchIdentifier();
				}
			}
			
			// put into ZalrotroTrnXBRL
			
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			
			for (Transaction t : acts)
			{
				String ai = t.getBatchIdentifier();
				
				Transaction gxt = gxb.getBatchTransaction(ai);
				
				// Only a new batch gets the default "created" status. An existing batch keeps the
				// status sent by the caller.
				if (gxt == null)
				{
					gxt = gxb.addBlankTransaction();
					
					String batchStatus = t.getBatchStatus();

					if ((batchStatus == null) || (batchStatus.isEmpty()))
					{
						t.setBatchStatus("created");
					}
				}
				
				// The incoming transaction is serialised and loaded over the stored one, so stored
				// fields are replaced by the caller's values.
				Document acdoc = docBuilder.newDocument();
				
				t.appendToElement(acdoc);
				
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				
				resulttrns.add(gxt);
			}
			
			// save into batch.xml
			
			Document savedoc = gx.buildDocument();
			
			// The file is written from the cached list, so the cache and the file hold the same
			// batches.
			saveAndEncryptDoc("batch.xml", savedoc);
			
			// build result
			
			Document resultdocument = docBuilder.newDocument();
			
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			
			// The result holds only the batches passed in, in input order, not the whole stored
			// list.
			for (Transaction t : resulttrns)
			{
				t.appendToElement(resultdocument, businessEl);
			}
			
			// load and return
			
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
	public void deleteSelectedBatches(Set<String> selectedBatchTransactions) throws Exception
	{
		try
		{
			batchLock.writeLock().lock();
			
			// Null or empty selection does nothing and writes nothing.
			if ((selectedBatchTransactions == null) || (selectedBatchTransactions.size() == 0))
				return;
			
			ArrayList<String> ais = new ArrayList<String>();
			
			ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
			
			// Every identifier is checked before any is deleted. One batch in use throws, and
			// nothing is removed. Null identifiers are skipped.
			for (String ai : selectedBatchTransactions)
			{
				if (ai != null)
				{
					ais.add(ai);
					
					if (trns.usesBatchIdentifier(ai))
					{
						Transaction at = getBatchTransaction(ai);
						
						String acname = at.getBatchComment();
						
						throw new Exception("Error, cannot delete batch " + acname + " because it is used in a transaction");
					}
				}
			}
			
			// delete from the batch list
			
			ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLBatch();
			
			if (accs == null)
				throw new Exception("Error, cannot delete batchs, unable to load the batch list");
			
			for (String ai : ais)
			{
				accs.deleteBatch(ai);
			}
			
			// save
			
			Document cdoc = accs.buildDocument();
			
			saveAndEncryptDoc("batch.xml", cdoc);
		}
		finally
		{
			batchLock.writeLock().unlock();
		}
	}
	
	/**
	 * Same caching and locking rules as the batch list. A missing file starts a blank activity
	 * statement list.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatementList() throws Exception
	{
		try
		{
			activityStatementLock.writeLock().lock();
			
			if (zalrotroTrnXBRLActivityStatementList != null)
				return zalrotroTrnXBRLActivityStatementList;
			
			Document cdoc = getDocumentDecrypt("activityStatementList.xml");
			
			zalrotroTrnXBRLActivityStatementList = new ZalrotroTrnXBRL();
			
			if (cdoc == null)
			{
				zalrotroTrnXBRLActivityStatementList.initActivityStatementList();
			}
			else
			{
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
	public ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		try
		{
			activityStatementLock.writeLock().lock();
			
			if (zalrotroTrnXBRL == null)
				throw new Exception("Error, nothing to save");
			
			ZalrotroTrnXBRL thisXBRL = loadZalrotroTrnXBRLActivityStatementList();
			
			if (thisXBRL == null)
			{
				thisXBRL = new ZalrotroTrnXBRL();
				
				thisXBRL.initActivityStatementList();
			}
			
			Business b = zalrotroTrnXBRL.getBusiness();
			
			if (b == null)
				throw new Exception("Error, cannot save activity statement list, no activity statement list data specified");
			
			boolean modified = false;
			
			ActivityStatementList asl = b.getActivityStatementList();
			
			if (asl != null)
			{
				modified = true;
				
				ActivityStatementList thisASL = thisXBRL.getActivityStatementList();
				
				if (thisASL == null)
					throw new Exception("Error, cannot generate blank activity statement list");
				
				ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
				
				if (aslr != null)
				{
					List<ASLStatement> aslsl = aslr.getASLStatementList();
					
					if (aslsl != null)
					{
						ActivityStatementListResponse thisASLR = thisASL.getActivityStatementListResponse();
						
						if (thisASLR == null)
							throw new Exception("Error, cannot generate blank activity statement list");
						
						// Statements are merged by activity statement number. A matching stored
						// statement is overwritten, a new number is appended, and stored
						// statements absent from the input are kept. Statements without a number
						// are skipped.
						for (ASLStatement asls : aslsl)
						{
							String asn = asls.getActivityStatementNumber();
							
							if ((asn != null) && (!asn.isEmpty()))
							{
								ASLStatement thisASLS = thisASLR.getASLStatementByAsNumber(asn);
								
								if (thisASLS == null)
								{
									thisASLS = thisASLR.addASLStatement();
								}
								
								Document doc = docBuilder.newDocument();
								
								asls.appendToElement(doc);
								
								thisASLS.loadDocumentElement(doc, doc.getDocumentElement());
							}
						}
					}
				}
				
				// Header fields are copied as given, so a null in the input clears the stored
				// value.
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

				if (aslint != null)
				{
					aslintabn = aslint.getActivityStatementListIntermediaryABN();
					aslinttan = aslint.getIdentifiers_TaxAgentNumber_Identifier();
					aslintsub = aslint.getReport_Submission_Date();
				}
				
				// The intermediary is kept only if at least one of ABN, agent number or submission
				// date is non-empty. Otherwise it is removed.
				if (((aslintabn != null) && (!aslintabn.isEmpty())) || ((aslinttan != null) && (!aslinttan.isEmpty())) || ((aslintsub != null) && (!aslintsub.isEmpty())))
				{
					ActivityStatementListIntermediary thisint = thisASL.getOrAddActivityStatementListIntermediary();
					
					thisint.setActivityStatementListIntermediaryABN(aslintabn);
					thisint.setIdentifiers_TaxAgentNumber_Identifier(aslinttan);
					thisint.setReport_Submission_Date(aslintsub);
				}
				else
				{
					thisASL.deleteActivityStatementListIntermediary();
				}
				
				// Stored event items are always cleared and then replaced only by those supplied,
				// so a list without event items ends up with none.
				thisASL.deleteASLRBusinessEventItems();
				thisASL.deleteASLROverallEventItems();
				
				EventItems eis = asl.getBusinessEventItems();
				
				if (eis != null)
				{
					Document doc = docBuilder.newDocument();
					eis.appendToElement(doc);
					EventItems thiseis = thisASL.getOrAddBusinessEventItems();
					thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}
				
				eis = asl.getOverallEventItems();
				
				if (eis != null)
				{
					Document doc = docBuilder.newDocument();
					eis.appendToElement(doc);
					EventItems thiseis = thisASL.getOrAddOverallEventItems();
					thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}
			}
			
			// save into activityStatementList.xml
			
			Document savedoc = thisXBRL.buildDocument();
			
			// The file is written only when the input carried an activity statement list.
			// Otherwise the stored state is returned unchanged.
			if (modified)
			{
				saveAndEncryptDoc("activityStatementList.xml", savedoc);
			}
			
			// load and return
			
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

			// The result is a separate object loaded from the saved document, so changes to it do
			// not reach the cached list.
			result.loadDocumentElement(savedoc, savedoc.getDocumentElement());
			
			return result;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
	}
	
}
