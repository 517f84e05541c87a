package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.HomeOffice;
import au.com.zalrotro.trn.Transaction;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Local-file implementation of the API: data sources are read and written through zalrotroFile, and
 * the home office list is cached in memory under homeOfficeLock.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI
{
	protected final ZalrotroFile zalrotroFile;
	protected ZalrotroTrnXBRL zalrotroTrnXBRLHomeOffice = null;
	/**
	 * Guards zalrotroTrnXBRLHomeOffice. Every home office load, save and delete takes the write
	 * lock, so only one thread at a time fills or changes the cache.
	 */
	private ReadWriteLock homeOfficeLock = new ReentrantReadWriteLock();

	@Override
	public ZalrotroTrnXBRL getAccountReconciliationXBRL(String accountIdentifier,
			LocalDate startDate, LocalDate endDate
	) throws Exception
	{
		throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(String provisionIdentifier,
			LocalDate startDate, LocalDate endDate
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> provisionIdentifiers,
			LocalDate startDate, LocalDate endDate
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountIdentifier, String filterText,
			LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier,
			String jobIdentifier
	) throws Exception
	{
		throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionIdentifier, String filterText,
			LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier,
			String jobIdentifier
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionIdentifiers, String filterText,
			LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier,
			String jobIdentifier
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL uploadTemplateDocument(File file, String transactionType) throws Exception
	{
		throw new Exception("Error, template document upload not implemented for locally stored business files");
	}

	/**
	 * Writes a stream to the given path inside the open file, encrypting it with the file's key.
	 * The key is unwrapped once, on the first write that finds it unset, and then reused.
	 */
	public void saveFileEncryptStream(String dataSource, InputStream is) throws Exception
	{
		if (this.zalrotroFASKey == null) throw new Exception("Error, zalrotro key not set cannot encrypt saved data. Set key first.");
		if (this.zalrotroFile == null) throw new Exception("File not yet opened.");

		// The file key is stored encrypted for each public key that has access. It is decrypted
		// here with the private half of zalrotroFASKey.
		if (!this.zalrotroFile.hasKey())
		{
			PublicKey pk = zalrotroFASKey.getPublicKey();
			String base64EncKey = this.zalrotroFile.getBase64EncryptedKey(pk);
			// A null result means the file holds no key entry for this public key, so the caller
			// cannot write to it.
			if (base64EncKey == null) throw new Exception("Error, you do not have access to this file");
			byte[] encKey = Base64.getDecoder().decode(base64EncKey);
			byte[] key = zalrotroFASKey.decryptBytes(encKey);
			this.zalrotroFile.setKey(key);
		}
		
		zalrotroFile.saveAndEncryptStream(dataSource, is, null);
	}

	public void makeFileDirectory(String dataSource) throws Exception
	{
		if (this.zalrotroFASKey == null) throw new Exception("Error, zalrotro key not set cannot make directory. Set key first.");
		if (this.zalrotroFile == null) throw new Exception("File not yet opened.");

		zalrotroFile.makeDirectory(dataSource);
	}

	/**
	 * Stores an attachment under message_files and returns only the stored name, without the
	 * directory. Callers must add "message_files/" back to read it.
	 */
	@Override
	public String saveBusinessMessageFile(File file) throws Exception
	{
		UUID uuid = UUID.randomUUID();
		String auuid = uuid.toString();
		InputStream is = new FileInputStream(file);
		try
		{
			if (is == null) throw new Exception("Error, unable to open attached file");
			makeFileDirectory("message_files");
			// The random UUID prefix keeps stored names distinct when files with the same name are
			// attached more than once. For example, invoice.pdf becomes "<uuid>_invoice.pdf".
			String filename = auuid + "_" + file.getName();
			saveFileEncryptStream("message_files/" + filename, is);
			return filename;
		}
		finally
		{
			// Closed in finally, so the handle is released even when the directory or encrypted
			// write fails.
			is.close();
		}
	}

	@Override
	public void uploadTemplateSalesInvoice(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateSalesCredit(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateSalesQuote(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateCashReceived(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplatePurchaseInvoice(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplatePurchaseOrder(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplatePurchaseCredit(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateCashPayment(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateGeneralJournal(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateSalesInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateSalesCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateCashReceived() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplatePurchaseInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplatePurchaseCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateCashPayment() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateGeneralJournal() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateSalesInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateSalesQuote() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateSalesCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateCashReceived() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplatePurchaseInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplatePurchaseOrder() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplatePurchaseCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateCashPayment() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateGeneralJournal() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateCashReceived() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateCashPayment() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesQuote() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseOrder() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	/**
	 * Returns the cached home office list, loading homeOffice.xml on the first call. The cache is
	 * shared, so save and delete change this same object in place.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLHomeOffice() throws Exception
	{
		try
		{
			// A write lock rather than a read lock, because this call may assign the cache. The
			// lock is reentrant, so save and delete can call this while they already hold it.
			homeOfficeLock.writeLock().lock();
			// The check happens under the lock, so two threads cannot both decrypt and parse the
			// file.
			if (zalrotroTrnXBRLHomeOffice != null) return zalrotroTrnXBRLHomeOffice;

			Document cdoc = this.getDocumentDecrypt("homeOffice.xml");
			zalrotroTrnXBRLHomeOffice = new ZalrotroTrnXBRL();
			// A missing homeOffice.xml yields a null document. An empty list is started instead of
			// failing.
			if (cdoc == null)
			{
				zalrotroTrnXBRLHomeOffice.initHomeOfficeList();
			}
			else
			{
				zalrotroTrnXBRLHomeOffice.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLHomeOffice;
		}
		finally
		{
			homeOfficeLock.writeLock().unlock();
		}
	}

	/**
	 * Merges each incoming home office transaction into the cached list, writes the whole list
	 * back to homeOffice.xml, and returns only the merged entries.
	 */
	@Override
	public ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		try
		{
			homeOfficeLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

			// check that we can load the homeOffice list 
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
			// This also primes the cache. The reentrant write lock already held here is what
			// allows the nested call.
			if (gx == null) throw new Exception("Error, cannot load home office list, cannot save");
			Business gxb = gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load home office list, cannot save");

			// check homeOffices are not null or it invalid
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) throw new Exception("Error, cannot save home office no homeOffice found");
			ArrayList<Transaction> acts = business.getTransactionArrayList();

			// Identifiers must be assigned before the merge loop. A new home office then gets a
			// fresh UUID, misses the lookup below and is added as a blank transaction.
			for (Transaction transaction : acts)
			{
				HomeOffice homeOffice = transaction.getHomeOffice();
				if (homeOffice == null) throw new Exception("Error, cannot save home office, transaction with no home office");
				String ai = homeOffice.getHomeOfficeIdentifier();
				if (ai == null || ai.isEmpty())
				{
					homeOffice.assignUUIDToHomeOfficeIdentifier();
				}
			}

			ArrayList<Transaction> resulttrns = new ArrayList<>();
			for (Transaction transaction : acts)
			{
				String ai = transaction.getHomeOfficeIdentifier();
				// Matching is by home office identifier. An existing entry is overwritten; an
				// unknown one is appended.
				Transaction gxt = gxb.getHomeOfficeTransaction(ai);
				if (gxt == null)
				{
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = this.docBuilder.newDocument();
				transaction.appendToElement(acdoc);
				// The incoming transaction is copied through its own document, so the cached entry
				// does not share nodes with the caller's object.
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}

			// The whole list is saved, not just the changed entries, because homeOffice.xml holds
			// every home office.
			Document savedoc = gx.buildDocument();
			this.saveAndEncryptDoc("homeOffice.xml", savedoc);

			Document resultdocument = this.docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
			xbrlEl.appendChild(businessEl);

			for (Transaction transaction : resulttrns)
			{
				transaction.appendToElement(resultdocument, businessEl);
			}

			// The result is parsed from a new document, so it is a separate object from the cache
			// and holds only the entries saved in this call.
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		}
		finally
		{
			homeOfficeLock.writeLock().unlock();
		}
	}

	/**
	 * A null or empty set does nothing. Null identifiers in the set are skipped.
	 */
	@Override
	public void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeTransactions) throws Exception
	{
		try
		{
			homeOfficeLock.writeLock().lock();
			if (selectedHomeOfficeTransactions == null || selectedHomeOfficeTransactions.size() == 0) return;
			ArrayList<String> ais = new ArrayList<>();
			// Every identifier is checked for use before any is deleted. One home office still
			// used by a transaction aborts the call with nothing removed.
			ZalrotroTrnXBRL trns = this.loadZalrotroTrnXBRLTransaction();
			// first check homeOffice are not used in a transaction
			for (String ai : selectedHomeOfficeTransactions)
			{
				if (ai == null) continue;
				ais.add(ai);
				if (trns.usesHomeOfficeIdentifier(ai)) throw new Exception("Error, cannot delete homeOffice because it is used in a transaction");
			}
	
			// check that we can load the homeOffices 
			ZalrotroTrnXBRL accs = this.loadZalrotroTrnXBRLHomeOffice();
			if (accs == null) throw new Exception("Error, cannot delete homeOffices, unable to load the homeOffice list");
	
			// delete the homeOffices 
			for (String ai : ais)
			{
				accs.deleteHomeOffice(ai);
			}
			// The list, with the deletions applied, is only written back after every delete has
			// run.
			Document cdoc = accs.buildDocument();
			this.saveAndEncryptDoc("homeOffice.xml", cdoc);
		}
		finally
		{
			homeOfficeLock.writeLock().unlock();
		}
	}

	/**
	 * Builds a new gx:zalrotro/gx:business document holding a copy of every cached home office
	 * transaction. Returns null if no list or business is available.
	 */
	public Document getZalrotroTrnXBRLHomeOfficeDocument() throws Exception
	{
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
		if (gx == null) return null;
		Business business = gx.getBusiness();
		if (business == null) return null;
		ArrayList<Transaction> ts = business.getTransactionArrayList();
		if (ts == null) return null;

		Document document = this.docBuilder.newDocument();
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
		// Declares the gx prefix on the root, so the namespaced elements keep the prefix when the
		// document is serialised.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);

		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/","gx:business");
		xbrlEl.appendChild(businessEl);

		for (Transaction transaction : ts)
		{
			transaction.appendToElement(document, businessEl);
		}
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception
	{
		Document doc = getZalrotroTrnXBRLHomeOfficeDocument();
		if (doc == null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	/**
	 * Same wrapper as the full list, but holding only the single matching transaction. Returns
	 * null for an empty identifier or no match.
	 */
	public Document getHomeOfficeDocument(String homeOfficeIdentifier) throws Exception
	{
		if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) return null;
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
		if (gx == null) return null;
		Business business = gx.getBusiness();
		if (business == null) return null;
		Transaction transaction = business.getHomeOfficeTransaction(homeOfficeIdentifier);
		if (transaction == null) return null;

		Document document = this.docBuilder.newDocument();
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);

		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/","gx:business");
		xbrlEl.appendChild(businessEl);

		transaction.appendToElement(document, businessEl);
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getHomeOffice(String homeOfficeIdentifier) throws Exception
	{
		if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) return null;

		Document doc = getHomeOfficeDocument(homeOfficeIdentifier);
		if (doc == null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	/**
	 * getHomeOffice wraps exactly one transaction, so index 0 is that home office.
	 */
	@Override
	public Transaction getHomeOfficeTransaction(String homeOfficeIdentifier) throws Exception
	{
		if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) return null;
		ZalrotroTrnXBRL gx = getHomeOffice(homeOfficeIdentifier);
		if (gx == null) return null;

		Business business = gx.getBusiness();
		if (business == null) return null;
		return business.getTransaction(0);
	}

	@Override
	public void setVersion(String version) throws Exception
	{
		if (version == null || version.isEmpty()) throw new Exception("Error, set version requires a version string");
		this.zalrotroFile.saveBytes(".version", version.getBytes("UTF-8"), 0, version.length());
	}

	@Override
	public String getVersion() throws Exception
	{
		byte[] bytes = this.zalrotroFile.getDataSourceBytes(".version");
		// An absent or empty .version data source is reported as null rather than an empty string.
		if (bytes == null || bytes.length == 0) return null;
		return new String(bytes, "UTF-8");
	}

	@Override
	public void setVerifiedABN(String verifiedABN) throws Exception
	{
		if (verifiedABN == null || verifiedABN.isEmpty()) throw new Exception("Error, set verified ABN requires a verified ABN string");
		this.zalrotroFile.saveBytes(".verified_abn", verifiedABN.getBytes("UTF-8"), 0, verifiedABN.length());
	}

	// if not there returns null if there it returns abn:verifiedABN e.g. 12345:true
	@Override
	public String getVerifiedABN() throws Exception
	{
		// check that this is the correct abn, the master they are using may have changed this file could be invalid
		BusinessMasterFile bmf = this.getBusinessMasterFile();
		if (bmf == null) return null;
		String abn = bmf.getBusinessABN();
		if (abn == null || abn.isEmpty()) return null;

		byte[] bytes = this.zalrotroFile.getDataSourceBytes(".verified_abn");
		if (bytes == null || bytes.length <= 0) return null;
		String verifiedABN = new String(bytes, "UTF-8");

		// For the stored value "12345:true", parts[0] is "12345" and must equal the master file's
		// ABN. Any other prefix yields null.
		String[] parts = verifiedABN.split(":");
		if (parts == null || parts.length <= 0 || parts[0] == null || !abn.equals(parts[0])) return null;

		return verifiedABN;
	}

}
