package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.DocumentLayout;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * File-backed API that keeps four lazily loaded documents in memory: transactions, business master
 * file, certificate list and business messages. Each cache has its own lock, and the public
 * getters hand out objects rebuilt from a document rather than the cached instance.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

	protected final ZalrotroFile zalrotroFile;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLTransactions = null;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLBusiness = null;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLCertificate = null;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLMessage = null;
	/**
	 * These locks are reentrant, and the save methods rely on that: they hold a write lock, then
	 * call the matching load method, which takes the same write lock again.
	 */
	private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
	private ReadWriteLock zalrotroCertificateListLock = new ReentrantReadWriteLock();
	private ReadWriteLock businessMessageLock = new ReentrantReadWriteLock();
	private ReadWriteLock businessMasterFileLock = new ReentrantReadWriteLock();

	@Override
	public ZalrotroResult getBroadcastResult(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp,
			int recordCount) {
		try {
			// Any exception here is printed and becomes a null result, including one from parsing
			// or closing.
			ZalrotroSBRResponse broadcastResponse = getBroadcastDocument(tan, agentABN, abn, wpn, service, actionCode, messageId, trMessageId, timestamp, recordCount);
			if (broadcastResponse != null) {
				try {
					broadcastResponse.parseResponse();
					broadcastResponse.resetPartIterator();
					// the first part with an href holds the result
					while (broadcastResponse.hasNextPart()) {
						String href = broadcastResponse.nextPartHref();
						if (href != null) {
							Document doc = broadcastResponse.getDocumentByHref(href);
							ZalrotroResult zalrotroResult = new ZalrotroResult();
							zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());
							return zalrotroResult;
							
						}
					}
				} finally {
					// Runs on every path, including the early return of a found result.
					broadcastResponse.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when no part carries an href.
		return null;
	}
	
	@Override
	public String getBroadcastMessage(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String timestamp,
			int recordCount) throws Exception {
		// A new message identifier is generated on every call, and no related message identifier
		// is passed.
		ZalrotroResult zalrotroResult = getBroadcastResult(tan, agentABN, abn, wpn, service, actionCode, generateMessageIdentifier(), null, timestamp, recordCount);
		if (zalrotroResult == null) {
			return null;
		}
		return zalrotroResult.getResultDescription();
	}
	

	/**
	 * Loads the certificate list once and caches it. A missing file gives an initialised empty
	 * business rather than null, so the cache is non-null after the first successful call.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCertificate() throws Exception {
		try {
			zalrotroCertificateListLock.writeLock().lock();
			if (zalrotroTrnXBRLCertificate != null) {
				return zalrotroTrnXBRLCertificate;
			}
			Document certDocument = getDocument("zalrotroCertificateList.xml");
			zalrotroTrnXBRLCertificate = new ZalrotroTrnXBRL();
			if (certDocument == null) {
				zalrotroTrnXBRLCertificate.initBusiness();
			} else {
				zalrotroTrnXBRLCertificate.loadDocumentElement(certDocument, certDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLCertificate;
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}
	public Document getZalrotroTrnXBRLCertificateDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLCertificate();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.buildDocument();
	}
	/**
	 * Returns a new object loaded from a document built from the cache, so changes made by the
	 * caller do not reach the cached certificate list.
	 */
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLCertificate() throws Exception {
		Document doc = getZalrotroTrnXBRLCertificateDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}

	@Override
	public void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {
		// remove cache copy, force read from file next time
		zalrotroTrnXBRLCertificate = null;
		zalrotroFile.updateCertificate(publicKey, newCertBytes);
	}

	@Override
	public X509Certificate getSavedX509Certificate(String certString) throws Exception {
		return zalrotroFile.getSavedX509Certificate(certString);
	}

	@Override
	public void deleteZalrotroCertificates(List<ZalrotroCertificate> certs) throws Exception {
		// remove cache copy, force read from file next time
		zalrotroTrnXBRLCertificate = null;
		zalrotroFile.deleteZalrotroCertificates(certs);
	}

	@Override
	public void addPublicKeyPem(String publicKeyPemStr, String publicKeyIdentifier) throws Exception {
		try {
			// The certificate list lock is taken before the file lock. Keep this order wherever
			// both are held.
			zalrotroCertificateListLock.writeLock().lock();
			if (publicKeyPemStr == null || publicKeyPemStr.isEmpty()) {
				throw new Exception("PEM string required");
			}
			// Cleared before the key is written, so the next load reads the file with the new key.
			zalrotroTrnXBRLCertificate = null;
			try {
				readLockFile();
				if (zalrotroFile == null) {
					throw new Exception("File not opened cannot add access");
				}
				zalrotroFile.addPublicKeyPem(publicKeyPemStr);
			} finally {
				readUnlockFile();
			}
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}
	
	/**
	 * Same lazy load as the certificate list, but the message file is read through decryption.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLMessage() throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRLMessage != null) {
				return zalrotroTrnXBRLMessage;
			}
			Document messageDocument = getDocumentDecrypt("businessMessage.xml");
			zalrotroTrnXBRLMessage = new ZalrotroTrnXBRL();
			if (messageDocument == null) {
				zalrotroTrnXBRLMessage.initBusiness();
			} else {
				zalrotroTrnXBRLMessage.loadDocumentElement(messageDocument, messageDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLMessage;
		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}

	public Document getZalrotroTrnXBRLMessageDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLMessage();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.buildDocument();
	}
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLMessage() throws Exception {
		Document doc = getZalrotroTrnXBRLMessageDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}

	
	/**
	 * Merges the given messages into the cached message list by identifier and writes the whole
	 * list encrypted. Returns a document holding only the merged messages.
	 */
	@Override
	public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLMessage();
			if (trnXBRL == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business zalrotroBusiness = trnXBRL.getBusiness();
			if (zalrotroBusiness == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, cannot save message no business message data found");
			}
			// Messages without an identifier get a UUID first. This changes the caller's objects
			// and gives the lookup below a key, so each unmatched message is added once as a new
			// entry.
			ArrayList<BusinessMessage> acts = business.getBusinessMessageArrayList();
			for (BusinessMessage message : acts) {
				String identifier = message.getBusinessMessageIdentifier();
				if (identifier == null || identifier.isEmpty()) {
					message.assignUUIDToBusinessMessageIdentifier();
				}
			}
			ArrayList<BusinessMessage> resulttrns = new ArrayList<BusinessMessage>();
			for (BusinessMessage message : acts) {
				String identifier = message.getBusinessMessageIdentifier();
				// An unknown identifier gets a blank entry, which is then overwritten with the
				// incoming message.
				BusinessMessage zalrotroMessage = zalrotroBusiness.getBusinessMessage(identifier);
				if (zalrotroMessage == null) {
					zalrotroMessage = zalrotroBusiness.addBlankBusinessMessage();
				}
				// Each message is written into its own document, and the cached entry is
				// overwritten from that document.
				Document acdoc = docBuilder.newDocument();
				message.appendToElement(acdoc);
				zalrotroMessage.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(zalrotroMessage);
			}
			Document savedoc = trnXBRL.buildDocument();
			// `businessMessage.xml` ... save as file
			saveAndEncryptDoc("businessMessage.xml", savedoc);

			Document resultdocument = docBuilder.newDocument();

			// Setting the prefix through the xmlns namespace puts the gx declaration on the root
			// element when the document is serialised.
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (BusinessMessage message : resulttrns) {
				message.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}
	
	

	/**
	 * Same lazy load pattern. The decrypted business master file also holds the document layout.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBusiness() throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRLBusiness != null) {
				return zalrotroTrnXBRLBusiness;
			}
			Document businessDocument = getDocumentDecrypt("businessMasterFile.xml");
			zalrotroTrnXBRLBusiness = new ZalrotroTrnXBRL();
			if (businessDocument == null) {
				zalrotroTrnXBRLBusiness.initBusiness();
			} else {
				zalrotroTrnXBRLBusiness.loadDocumentElement(businessDocument, businessDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLBusiness;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}
	
	@Override
	public Document getZalrotroTrnXBRLBusinessDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLBusiness();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.buildDocument();
	}
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLBusiness() throws Exception {
		Document doc = getZalrotroTrnXBRLBusinessDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}
	@Override
	public Business getBusiness() throws Exception {
		ZalrotroTrnXBRL trnXBRL = getZalrotroTrnXBRLBusiness();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.getBusiness();
	}
	
	@Override
	public BusinessMasterFile getBusinessMasterFile() throws Exception {
		ZalrotroTrnXBRL trnXBRL = getZalrotroTrnXBRLBusiness();
		if (trnXBRL == null) {
			return null;
		}
		Business business = trnXBRL.getBusiness();
		if (business == null) {
			return null;
		}
		return business.getBusinessMasterFile();
	}
	
	/**
	 * Always throws for this file-backed API, so callers must expect the exception.
	 */
	@Override
	public void invalidateBusinessMasterFileXBRLCache() throws Exception {
		throw new Exception("Invalidate business master file cache not implemented for locally stored files");
	}
	
	@Override
	protected String getBusinessPreferredName() throws Exception {
		Business business = getBusiness();
		if (business == null) {
			return null;
		}
		return business.getBusinessPreferredName();
	}


	/**
	 * The write lock is held across both the read and the save, so no other save on this file can
	 * run between them. saveBusiness takes the same lock again.
	 */
	@Override
	public ZalrotroTrnXBRL setBusinessInvoiceReference(String businessInvoiceReference, String licenseFeeLevel) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			// This returns a rebuilt object, so the setters below change only this object until
			// saveBusiness merges it into the cache.
			ZalrotroTrnXBRL zalrotroTrnXBRL = getZalrotroTrnXBRLBusiness();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, unable to load business master file");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, unable to load business master file");
			}
			BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
			if (businessMasterFile == null) {
				throw new Exception("Error, unable to load business master file");
			}
			businessMasterFile.setBusinessInvoiceReference(businessInvoiceReference);
			businessMasterFile.setBusinessMasterFileLicenseFeeLevel(licenseFeeLevel);
			return saveBusiness(zalrotroTrnXBRL);
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}

	}

	/**
	 * Overwrites the cached business master file with the given one and writes
	 * businessMasterFile.xml encrypted. Returns a document holding only the merged master file.
	 */
	@Override
	public ZalrotroTrnXBRL saveBusiness(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLBusiness();
			if (trnXBRL == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business zalrotroBusiness = trnXBRL.getBusiness();
			if (zalrotroBusiness == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, cannot save business, no business found");
			}
			BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
			if (businessMasterFile == null) {
				throw new Exception("Error, cannot save business, no business master file data");
			}
			String identifier = businessMasterFile.getBusinessIdentifier();
			// A missing or empty business identifier is replaced with a UUID on the caller's
			// object before the merge.
			if (identifier == null || identifier.isEmpty()) {
				businessMasterFile.assignUUIDToBusinessIdentifier();
			}
			BusinessMasterFile zalrotroBusinessMasterFile = zalrotroBusiness.getBusinessMasterFile();
			if (zalrotroBusinessMasterFile == null) {
				zalrotroBusinessMasterFile = zalrotroBusiness.getOrAddBusinessMasterFile();
			}
	
			Document acdoc = docBuilder.newDocument();
			businessMasterFile.appendToElement(acdoc);
			zalrotroBusinessMasterFile.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
			Document savedoc = trnXBRL.buildDocument();
			// `businessMasterFile.xml` ... save as file
			saveAndEncryptDoc("businessMasterFile.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
	
	
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
	
			zalrotroBusinessMasterFile.appendToElement(resultdocument, businessEl);

			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}
	
	/**
	 * Uses businessMasterFile.xml and its lock, the same as saveBusiness, because the layout is
	 * part of the same business document.
	 */
	@Override
	public ZalrotroTrnXBRL saveDocumentLayout(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLBusiness();
			if (trnXBRL == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business zalrotroBusiness = trnXBRL.getBusiness();
			if (zalrotroBusiness == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, cannot save document layout, no business found");
			}
			DocumentLayout documentLayout = business.getDocumentLayout();
			if (documentLayout == null) {
				throw new Exception("Error, cannot save document layout, no document layout data");
			}
			DocumentLayout zalrotroDocumentLayout = zalrotroBusiness.getDocumentLayout();
			if (zalrotroDocumentLayout == null) {
				zalrotroDocumentLayout = zalrotroBusiness.addDocumentLayout();
			}
			if (zalrotroDocumentLayout == null) {
				throw new Exception("Error, cannot save document layout, could not create document layout");
			}
	
			Document acdoc = docBuilder.newDocument();
			documentLayout.appendToElement(acdoc);
			zalrotroDocumentLayout.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
			Document savedoc = trnXBRL.buildDocument();
			// `businessMasterFile.xml` ... save as file
			saveAndEncryptDoc("businessMasterFile.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
	
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
	
	
	
			// Unlike the other saves, this result holds the whole cached business, not only the
			// saved layout.
			zalrotroBusiness.appendToElement(resultdocument, xbrlEl);
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}
	
	
	/**
	 * Downloads a license invoice over SOAP. Both a profile and its key must be set, and the
	 * stream is returned only when the result code is exactly "OK".
	 */
	@Override
	public InputStream getBusinessInvoice(String licenseIdentifier)
			throws Exception {
		
		if (profile == null) {
			throw new Exception("Cannot download pdf, profile is not set");
		}
		if (zalrotroFASKey == null) {
			throw new Exception("Cannot download pdf, profile certificate is not set");
		}
		MessageDetails details = zalrotroFASKey.newMessageDetails();

		details.setService("http://www.freeaccountingsoftware.com.au/soap/license_invoice");
		details.setAction("Get");
		details.setPropLicenseIdentifier(licenseIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.freeaccountingsoftware.com.au/soap", details);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult result = new ZalrotroResult();
		result.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = result.getResultCode();
		String resultDescription = result.getResultDescription();
		
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			InputStream invoiceStream = response.getInputStreamByHref("license_invoice");
			return invoiceStream;
		} else if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultDescription);
			} else {
				throw new Exception("Error, save failed with no result code");
			}
		}
	}
	
	

	/**
	 * Same lazy load pattern for transactions.xml.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTransaction() throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (zalrotroTrnXBRLTransactions != null) {
				return zalrotroTrnXBRLTransactions;
			}
			Document transactionsDocument = getDocumentDecrypt("transactions.xml");
			zalrotroTrnXBRLTransactions = new ZalrotroTrnXBRL();
			if (transactionsDocument == null) {
				zalrotroTrnXBRLTransactions.initBusiness();
			} else {
				zalrotroTrnXBRLTransactions.loadDocumentElement(transactionsDocument, transactionsDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLTransactions;
		} finally {
			transactionsLock.writeLock().unlock();
		}
	}
	
	/**
	 * The file is written before the cache is replaced, so if the write throws, the previous cache
	 * stays in place.
	 */
	protected void setZalrotroTrnXBRLTransaction(ZalrotroTrnXBRL zalrotroTrnXBRLTransactions) throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (zalrotroTrnXBRLTransactions == null) {
				throw new Exception("Error, set transactions but transaction data not specified");
			}
			Document savedoc = zalrotroTrnXBRLTransactions.buildDocument();
			// `transactions.xml` ... save as file
			saveAndEncryptDoc("transactions.xml", savedoc);
			this.zalrotroTrnXBRLTransactions = zalrotroTrnXBRLTransactions;
		} finally {
			transactionsLock.writeLock().unlock();
		}
	}
	
	/**
	 * Builds a document holding only the transactions, under gx:zalrotro and gx:business. Returns
	 * null when the business or its transaction list is missing. An empty list gives an empty
	 * business element.
	 */
	protected Document getZalrotroTrnXBRLTransactionDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLTransaction();
		if (trnXBRL == null) {
			return null;
		}
		
		Business business =  trnXBRL.getBusiness();
		if (business == null) {
			return null;
		}

		ArrayList<Transaction> transactions = business.getTransactionArrayList();
		if (transactions == null) {
			return null;
		}
		
		Document document = docBuilder.newDocument();

		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);
		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		
		for (Transaction transaction : transactions) {
			transaction.appendToElement(document, businessEl);
		}
		return document;
	}
	
	protected ZalrotroTrnXBRL getZalrotroTrnXBRLTransaction() throws Exception {
		Document doc = getZalrotroTrnXBRLTransactionDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}

}
