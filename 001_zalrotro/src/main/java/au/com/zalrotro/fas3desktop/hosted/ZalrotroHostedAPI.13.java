package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRAttachment;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.PEE0003Payroll;
import au.com.zalrotro.trn.Transaction;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.w3c.dom.Document;

/**
 * Hosted implementation that sends every operation as a message to the gateway. Super contribution
 * and payee lists are cached per instance and kept in step with the server through update
 * identifiers.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
	protected String businessIdentifier;	
	/**
	 * Length, in seconds, of the window after lastUpdateIdentifierTime during which the caches may
	 * be served.
	 */
	protected int goodForSeconds = 60;
	
	/**
	 * Update identifier that matches the cached super contribution list. -1 means no usable cache.
	 */
	protected int superContributionUpdateIdentifier = -1;
	protected int superContributionPayeeUpdateIdentifier = -1;
	protected LastUpdateIdentifier lastUpdateIdentifier = null;
	protected LocalDateTime lastUpdateIdentifierTime = null;
	
	protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperC = null;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperCPayee = null;
	
	/**
	 * The raw lodge used by lodgeSTP and lodgeSTP2
	 * @param service
	 * @param action
	 * @param zalrotroTrnXBRL
	 * @param signed_SSID
	 * @param password
	 * @param stslogFileName
	 * @param logFileName
	 * @param unzippedLogFileName
	 * @throws Exception
	 */
	public void doTheLodgeSTP(String service, String action, ZalrotroTrnXBRL zalrotroTrnXBRL, String signed_SSID,
			String password,
			String stslogFileName, String logFileName, String unzippedLogFileName ) throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot lodge STP batch");
		}
		
		// The password is checked against the opened FAS identity before anything is built or
		// sent, so a wrong password never reaches the server.
		if(!zalrotroFASKey.verifyPassword(password.toCharArray())) {
			throw new Exception("Password incorrect. Use your FAS login password");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot lodge STP batch");
		}
		
		Business b = zalrotroTrnXBRL.getBusiness();
		if(b == null) {
			throw new Exception("Batch transaction is not set, cannot lodge STP batch");
		}
		
		// Only the first transaction of the business is read, and its batch is what gets lodged.
		Transaction batchTransaction = b.getTransaction(0);
		if(batchTransaction == null) {
			throw new Exception("Batch transaction is not set, cannot lodge STP batch");
		}
		
		Batch batch = batchTransaction.getBatch();
		if(batch == null) {
			throw new Exception("Batch is not set, cannot lodge STP batch");
		}
		
		// Serialise batch and send it
		Document savedoc = batch.buildDocument();
		// The attachment carries a SHA-1 digest of the batch document element, so it must be
		// computed from the same document that is attached.
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc, "batch.xml", calculateSHA1Digest(savedoc.getDocumentElement()));

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService(service);
		md.setAction(action);
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSignedSoftwareSubscriptionIdentifier(signed_SSID);
		md.addAttachment(gatt);
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		// The outcome is read only from the res.xml part of the reply, and a reply without it is
		// treated as a failure.
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Any result code other than exactly "OK" fails. The message uses whatever parts are
		// present: code "E1" with description "bad" gives "E1 - bad", a description alone is used
		// as it is, and with neither a generic text is used.
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, lodge/update failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, lodge/update failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
	}
	
	@Override
	public void lodgeSTP(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String signed_SSID, String password,
			String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		doTheLodgeSTP("http://www.ledger-app.example/soap/stp_batch", action, zalrotroTrnXBRL, signed_SSID,
				password,
				null, null, null);
	}

	@Override
	public void lodgeSTP2(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String signed_SSID, String password,
			String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		doTheLodgeSTP("http://www.ledger-app.example/soap/stp_batch", action, zalrotroTrnXBRL, signed_SSID, 
				password,
				null, null, null);
	}	
	
	/**
	 * Asks the server to pull the STP messages for the given batch. Nothing is returned; retrieve
	 * the batch again when the results are required.
	 * @param zalrotroTrnXBRL - Batch to pull the messages for
	 * @param transactions - not used in hosted installations
	 * @param credentialId - not used in hosted installations
	 * @param password - not used in hosted installations
	 * @param stslogFileName - not used in hosted installations
	 * @param logFileName - not used in hosted installations
	 * @param unzippedLogFileName - not used in hosted installations
	 * @throws Exception
	 */
	@Override
	public void pullMessages(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId,
			String password,
			String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot pull STP messages");
		}
		
		Business business = zalrotroTrnXBRL.getBusiness();
		if(business == null) {
			throw new Exception("Error, cannot load batch, cannot pull messages");
		}
		
		Transaction transaction = business.getTransaction(0);
		if(transaction == null) {
			throw new Exception("Error, cannot load batch transaction, cannot pull messages");
		}

		Batch batch = transaction.getBatch();
		if(batch == null) {
			throw new Exception("Batch no specified, nothing to pull messages");
		}		
		
		if(batch == null) {
			throw new Exception("Error, batch not set. Must save before message retrieval.");
		}	
		
		String batchIdentifier = batch.getBatchIdentifier();
		if(batchIdentifier == null) {
			throw new Exception("Error, batch identifier not set. Must save before message retrieval.");
		}
		
		String originalStatus = batch.getBatchStatus();
		// Messages can be pulled only for a batch already sent, with status "sent" or
		// "authorised_sent".
		if(originalStatus == null || 
				(!originalStatus.equals("sent") && !originalStatus.equals("authorised_sent"))) {
			throw new Exception("Error, batch is not sent. You need to send it to the ATO before "
					+ "retrieving messages.");
		}
		
		String ssid = getSignedSoftwareSubscriptionIdentifier();
		if(ssid == null || ssid.isEmpty()) {
			throw new Exception("Error, the software subscription identifier is blank, "
					+ "cannot pull STP messages");
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/stp_batch");
		md.setAction("Pull");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropBatchIdentifier(batchIdentifier);
		md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
			
		// The reply is not read here. Results come from retrieving the batch again.
		sendDocumentToURL("https://gateway.example/soap", md);
	}	
	
	/**
	 * Recommended time, in seconds, until the next auto retrieve of a sent batch, counted from the
	 * batch lodge timestamp. The schedule depends on the number of records in the batch:
	 *   up to 100: at 70, 140, 450 and 760 seconds, then every 300 seconds
	 *   up to 200: at 130, 260, 870 and 1480 seconds, then every 600 seconds
	 *   up to 1000: at 610, 1220, 2430 and 3640 seconds, then every 1200 seconds
	 *   more: at 3610, 5420, 9030 and 12640 seconds, then every 1800 seconds
	 * 
	 * @param zalrotroTrnXBRL
	 * @return seconds to wait until next retrieve attempt, -1 if the batch is not sent or the
	 * retrieve schedule cannot be worked out
	 */
	@Override
	public long secondsToNextRetrieve(ZalrotroTrnXBRL zalrotroTrnXBRL) {
		Business business = zalrotroTrnXBRL.getBusiness();
		if(business == null) return -1;
		
		Transaction transaction = business.getTransaction(0);
		if(transaction == null) return -1;

		Batch batch = transaction.getBatch();
		if(batch == null) return -1;
		
		String batchIdentifier = batch.getBatchIdentifier();
		if(batchIdentifier == null || batchIdentifier.isEmpty()) return -1;
		
		String batchStatus = batch.getBatchStatus();
		if(batchStatus == null || (!batchStatus.equals("sent") && !batchStatus.equals("authorised_sent")))
			return -1;
		
		PEE0003Payroll pr = batch.getPEE0003Payroll();
		if(pr == null) return -1;
		
		String paySlipCount = pr.getInteractionRecordCt();
		int pri = -1;
		// A null or non-numeric record count throws NumberFormatException and ends in -1, like
		// every other case where the schedule cannot be worked out.
		try {
			pri = Integer.parseInt(paySlipCount);
		} catch (Exception e) {
			return -1;
		}
		
		if(pri < 0) return -1;
		
		String batchLodgeTimestamp = batch.getBatchLodgeTimestamp();
		// Format yyyy-MM-ddTHH:mm:ss.SSSZ in UTC
		if(batchLodgeTimestamp == null || batchLodgeTimestamp.isEmpty()) return -1;
	    // The 'Z' is a literal, so only timestamps ending in Z parse, and a missing ".SSS" part
	    // fails the parse and yields -1. A new formatter is built on each call because
	    // SimpleDateFormat holds parse state and must not be shared between threads.
	    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));		
	    
	    Date lodgedTime = null;
		try {
			lodgedTime = isoFormat.parse(batchLodgeTimestamp);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		if(lodgedTime == null) return -1;
		
		Instant now = Instant.now();
		Instant then = lodgedTime.toInstant();
		long seconds = now.getEpochSecond() - then.getEpochSecond();
		
		// Record counts above 86400 give -1.
		if(pri > 86400) return -1;
		
		if(pri <= 100) {
			// A lodge timestamp in the future makes seconds negative, so this branch returns more
			// than 70 rather than a negative wait.
			if(seconds < 70) return 70 - seconds;
			if(seconds < 140) return 140 - seconds;
			if(seconds < 450) return 450 - seconds;
			if(seconds < 760) return 760 - seconds;
			// Past the fourth fixed point, retries repeat every 300 seconds from 760. For example,
			// at 1000 seconds elapsed, (1000 - 760) % 300 = 240, so this returns 60 and the next
			// retrieve is at 1060. At exactly 1060 the remainder is 0 and this returns 300, so the
			// result is always between 1 and 300.
			return 300 - (seconds - 760) % 300;			
		} else if(pri <= 200) {
			if(seconds < 130) return 130 - seconds;
			if(seconds < 260) return 260 - seconds;
			if(seconds < 870) return 870 - seconds;
			if(seconds < 1480) return 1480 - seconds;
			return 600 - (seconds - 1480) % 600;	
		} else if(pri <= 1000) {
			if(seconds < 610) return 610 - seconds;
			if(seconds < 1220) return 1220 - seconds;
			if(seconds < 2430) return 2430 - seconds;
			if(seconds < 3640) return 3640 - seconds;
			return 1200 - (seconds - 3640) % 1200;	
		} else {
			if(seconds < 3610) return 3610 - seconds;
			if(seconds < 5420) return 5420 - seconds;
			if(seconds < 9030) return 9030 - seconds;
			if(seconds < 12640) return 12640 - seconds;
			return 1800 - (seconds - 12640) % 1800;	
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContribution() throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get super contributions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get super contributions");
		}	
		
		// Try and read from cache
		// The cache is only used within goodForSeconds of the last update identifier
		if(zalrotroTrnXBRLSuperC != null && lastUpdateIdentifier != null &&
				lastUpdateIdentifierTime != null) {
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				// and only while the update identifier is unchanged
				int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
				// Requiring lui > 0 stops the -1 sentinel from matching the initial or cleared
				// superContributionUpdateIdentifier. The cache is served only while both the time
				// window and the identifier agree.
				if(lui > 0 && lui == superContributionUpdateIdentifier) {
					return zalrotroTrnXBRLSuperC;
				}
			}
		}
		
		// Fetch the super contributions from the server
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/superc");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}		
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
		
		Document datadoc = response.getDocumentByHref("data.xml");
		zalrotroTrnXBRLSuperC = new ZalrotroTrnXBRL();
		// A successful reply without data.xml means an empty list, which is still cached along
		// with its update identifier.
		if(datadoc == null) {
			zalrotroTrnXBRLSuperC.initSuperContributionList();
		} else {
			zalrotroTrnXBRLSuperC.loadDocumentElement(datadoc, datadoc.getDocumentElement());
		}
		
		// Set up the lastupdateidentifier for the file
		setLastUpdateIdentifier(zalrotroTrnXBRLSuperC);
		superContributionUpdateIdentifier = zalrotroTrnXBRLSuperC.getBusinessMasterFileUpdateIdentifier();
		
		return zalrotroTrnXBRLSuperC;
	}
	
	@Override
	public ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if(zalrotroTrnXBRL == null) {
			throw new Exception("Error, nothing to save");
		}		
		
		Document savedoc = zalrotroTrnXBRL.buildDocument();		
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("superContribution.xml", savedoc);
		if(result == null) return null;
		
		Business b = result.getBusiness();
		if(b == null) {
			throw new Exception("Error, unable to save super contribution - business");
		}
		
		// Now update the cache with the changed docs
		if(zalrotroTrnXBRLSuperC != null) {
			Business cacheB = zalrotroTrnXBRLSuperC.getBusiness();
			// The cache is merged only when this save followed directly from the cached state,
			// that is, when its previous update identifier equals the one cached. Otherwise
			// superContributionUpdateIdentifier keeps its old value, so the cache is served again
			// only if the last update identifier still equals it.
			if(cacheB != null && superContributionUpdateIdentifier == 
					result.getBusinessMasterFilePreviousUpdateIdentifier()) {
				
				// Go through transactions saved
				for(int i=0; i < b.getTransactionCount(); i++) {
					Transaction saveTransaction = b.getTransaction(i);
					if(saveTransaction == null) continue;

					// Remove any cached copy of the saved transaction
					String superContributionIdentifier = saveTransaction.getSuperContributionIdentifier();
					// Transactions without an identifier cannot be matched against the cache, so
					// they are left out of it.
					if(superContributionIdentifier == null || superContributionIdentifier.isEmpty()) continue;

					// The cached copy is deleted before the saved one is added, so a transaction
					// is never listed twice under the same identifier.
					Transaction cacheTransaction = cacheB.getSuperContributionTransaction(superContributionIdentifier);
					if(cacheTransaction != null) {
						HashSet<String> d = new HashSet<String>();
						d.add(superContributionIdentifier);
						cacheB.deleteSuperContributionTransactions(d);
					}

					// Add the saved transaction to the cache
					Document doc = docBuilder.newDocument();
					saveTransaction.appendToElement(doc);
					Transaction newCacheTransaction = zalrotroTrnXBRLSuperC.addBlankTransaction();
					newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
				}

				// Note the update identifier result has been saved for possible later deletions
				superContributionUpdateIdentifier =
						result.getBusinessMasterFileUpdateIdentifier();
			}
		}

		// Set up the lastupdateidentifier for the file
		setLastUpdateIdentifier(result);					
		
		return result;		
	}
	
	@Override
	public void deleteSelectedSuperContributions(Set<String> selectedSuperContributionIdentitifers) 
			throws Exception {
		// A null or empty selection returns before any identity checks or server call.
		if(selectedSuperContributionIdentitifers == null || selectedSuperContributionIdentitifers.isEmpty())
			return;
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot delete super contributions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot delete super contributions");
		}	
		
		StringBuilder csvlist = new StringBuilder();
		String prefix = "";
		HashSet<String> scs = new HashSet<String>();
		// The identifiers go to the server as one comma-joined string, for example {"a","b"}
		// becomes "a,b", and they are also kept in a set for the local cache deletion.
		for(String sci : selectedSuperContributionIdentitifers) {
			scs.add(sci);
			csvlist.append(prefix);
			csvlist.append(sci);
			prefix = ",";
		}
		if(scs.isEmpty()) {
			throw new Exception("Error, no super contribution specified to delete");
		}
		
		// Ask the server to delete the selected super contributions
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/superc");
		md.setAction("Delete");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSuperContributionIdentifier(csvlist.toString());
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}		
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, delete failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, delete failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
		
		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
		boolean cacheupdated = false;
		if(datadoc != null) {
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			
			// Set up the lastupdateidentifier for the file
			setLastUpdateIdentifier(result);					
			
			// Now update the cache with the changed docs - delete the items supplied
			if(zalrotroTrnXBRLSuperC != null) {
				Business cacheB = zalrotroTrnXBRLSuperC.getBusiness();
				// Deletions are applied locally only when the server's previous update identifier
				// equals the cached one. Otherwise the cache would be out of step with the server.
				if(cacheB != null && superContributionUpdateIdentifier == 
						result.getBusinessMasterFilePreviousUpdateIdentifier()) {
					cacheB.deleteSuperContributionTransactions(scs);			
					superContributionUpdateIdentifier =
							result.getBusinessMasterFileUpdateIdentifier();
					cacheupdated = true;
				}
			}			
		}
		
		// The cache is dropped when no data.xml came back or the identifiers do not chain from the
		// cached state. Resetting to -1 makes the next load fetch from the server.
		if(!cacheupdated) {
			// We couldn't figure out proper update identifiers and types, so just kill the cache
			zalrotroTrnXBRLSuperC = null;
			superContributionUpdateIdentifier = -1;
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContributionPayee() throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get super contribution payees");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get super contribution payees");
		}	
		
		// Try and read from cache
		// The cache is only used within goodForSeconds of the last update identifier
		if(zalrotroTrnXBRLSuperCPayee != null && lastUpdateIdentifier != null &&
				lastUpdateIdentifierTime != null) {
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				// and only while the update identifier is unchanged
				int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
				// Requiring lui > 0 stops the -1 sentinel from matching the initial payee
				// identifier. The cache is served only while both the time window and the
				// identifier agree.
				if(lui > 0 && lui == superContributionPayeeUpdateIdentifier) {
					return zalrotroTrnXBRLSuperCPayee;
				}
			}
		}
		
		// Fetch the super contribution payees from the server
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/superc_payee");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}		
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
		
		Document datadoc = response.getDocumentByHref("data.xml");
		zalrotroTrnXBRLSuperCPayee = new ZalrotroTrnXBRL();
		// A successful reply without data.xml means an empty list, which is still cached along
		// with its update identifier.
		if(datadoc == null) {
			zalrotroTrnXBRLSuperCPayee.initSuperContributionPayeeList();
		} else {
			zalrotroTrnXBRLSuperCPayee.loadDocumentElement(datadoc, datadoc.getDocumentElement());
		}
		
		// Set up the lastupdateidentifier for the file
		setLastUpdateIdentifier(zalrotroTrnXBRLSuperCPayee);
		superContributionPayeeUpdateIdentifier = zalrotroTrnXBRLSuperCPayee.getBusinessMasterFileUpdateIdentifier();
		
		return zalrotroTrnXBRLSuperCPayee;
	}	
}
