package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import com.opencsv.CSVWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {


	protected final ZalrotroFile zalrotroFile;

	/**
	 * Null means not loaded yet. Each cache is filled under its own lock, and updates to the
	 * certificate list clear its cache.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRLBusiness = null; // cache
	protected ZalrotroTrnXBRL zalrotroTrnXBRLCertificate = null; // cache
	protected ZalrotroTrnXBRL zalrotroTrnXBRLMessage = null; // cache

	/**
	 * Reentrant locks are required here because writers re-enter them. saveBusinessMessage holds
	 * this write lock while loadZalrotroTrnXBRLMessage takes it again, and
	 * setBusinessInvoiceReference holds businessMasterFileLock through both the load and
	 * saveBusiness.
	 */
	private ReadWriteLock zalrotroCertificateListLock = new ReentrantReadWriteLock();
	private ReadWriteLock businessMessageLock = new ReentrantReadWriteLock();
	private ReadWriteLock businessMasterFileLock = new ReentrantReadWriteLock();

	protected DateTimeFormatter utcDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	@Override
	public ZalrotroResult getBroadcastResult(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp, int recordCount) {
		// Only the first part with a non-null href is turned into a result. Any failure is printed
		// and reported as null, and the response is closed on every path.
		try {
			ZalrotroSBRResponse broadcastResponse = getBroadcastDocument(tan, agentABN, abn, wpn, service, actionCode, messageId, trMessageId, timestamp, recordCount);
			if (broadcastResponse != null) {
				try {
					broadcastResponse.parseResponse();
					broadcastResponse.resetPartIterator();
					while (broadcastResponse.hasNextPart()) {
						String href = broadcastResponse.nextPartHref();
						if (href == null) {
							continue;
						}
						Document doc = broadcastResponse.getDocumentByHref(href);
						ZalrotroResult gr = new ZalrotroResult();
						gr.loadDocumentElement(doc, doc.getDocumentElement());
						return gr;
					}
				} finally {
					broadcastResponse.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getBroadcastMessage(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String timestamp, int recordCount) throws Exception {
		ZalrotroResult gr = getBroadcastResult(tan, agentABN, abn, wpn, service, actionCode, generateMessageIdentifier(), null, timestamp, recordCount);
		if (gr == null) {
			return null;
		}
		return gr.getResultDescription();
	}

	private byte[] fasBusLogData = null;

	/**
	 * The bytes are loaded once and cached. A missing log file starts as just the "FAS3DLOGCSV"
	 * header line, so this either throws or returns bytes.
	 */
	private byte[] getFASBusLogData() throws Exception {
		if (fasBusLogData != null) {
			return fasBusLogData;
		}
		if (zalrotroFile == null) {
			throw new Exception("Error, cannot load business log file, file not opened");
		}
		fasBusLogData = zalrotroFile.getDataSourceBytesDecrypt(".fas_bus_log.csv");
		if (fasBusLogData == null) {
			fasBusLogData = new String("FAS3DLOGCSV\n").getBytes("UTF-8");
		}
		return fasBusLogData;
	}

	String ourPublicIPAddress = null;
	private CSVWriter fasLogFileCSVWriter = null;
	private ByteArrayOutputStream fasLogByteOutputStream = null;

	/**
	 * Each call appends one row to the in-memory log. The whole log, including every earlier row,
	 * is then re-encrypted and rewritten. The buffer is seeded once with the existing file bytes.
	 */
	public void logEvent(String userid, String usersname, String eventName, String eventMessage, boolean success) throws Exception {
		if (fasLogFileCSVWriter == null) {
			fasLogByteOutputStream = new ByteArrayOutputStream();
			byte[] logBytes = getFASBusLogData();
			if (logBytes == null) {
				throw new Exception("Error, unable to write to FAS log file, it might not exist");
			}
			fasLogByteOutputStream.write(logBytes);
			OutputStreamWriter writer = new OutputStreamWriter(fasLogByteOutputStream, "UTF-8");
			fasLogFileCSVWriter = new CSVWriter(writer);
		}

		ZonedDateTime zdt = ZonedDateTime.now();
		// The conversion must come before formatting. The pattern writes a literal 'Z' rather than
		// an offset, so a local time would be mislabelled as UTC.
		zdt = zdt.withZoneSameInstant(ZoneId.of("UTC")); // convert to a UTC time
		String created_timestamp = utcDateTimeFormatter.format(zdt);
		try {
			// The columns are timestamp, API identifier, public IP, user id, user name, event,
			// message and success. Readers of the log depend on this order.
			String[] nextLine = new String[8];
			nextLine[0] = created_timestamp;
			nextLine[1] = getAPIIdentifier();
			nextLine[2] = ourPublicIPAddress;
			nextLine[3] = userid;
			nextLine[4] = usersname;
			nextLine[5] = eventName;
			nextLine[6] = eventMessage;
			nextLine[7] = "" + success;
			fasLogFileCSVWriter.writeNext(nextLine);
		} finally {
			// This flush pushes the OutputStreamWriter's buffered chars into the byte stream.
			// Without it, toByteArray below could miss the row just written.
			fasLogFileCSVWriter.flush();
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(fasLogByteOutputStream.toByteArray());
		zalrotroFile.saveAndEncryptStream(".fas_bus_log.csv", bais, null);
	}

	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCertificate() throws Exception {
		try {
			zalrotroCertificateListLock.writeLock().lock();
			if (zalrotroTrnXBRLCertificate != null) {
				return zalrotroTrnXBRLCertificate;
			}
			// A missing certificate list yields an empty initialised business instead of null.
			Document cdoc = getDocument("zalrotroCertificateList.xml");
			zalrotroTrnXBRLCertificate = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLCertificate.initBusiness();
			} else {
				zalrotroTrnXBRLCertificate.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLCertificate;
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}

	@Override
	public Document getZalrotroTrnXBRLCertificateDocument() throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCertificate();
		if (gx == null) {
			return null;
		}
		return gx.buildDocument();
	}

	/**
	 * The cached object goes through a document round trip, so the caller gets a new ZalrotroTrnXBRL
	 * and not the cached instance.
	 */
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLCertificate() throws Exception {
		Document doc = getZalrotroTrnXBRLCertificateDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	/**
	 * The cache is dropped so the next load rereads the certificate list from the file.
	 */
	@Override
	public void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {
		zalrotroTrnXBRLCertificate = null; // clear cache
		zalrotroFile.updateCertificate(publicKey, newCertBytes);
	}

	@Override
	public X509Certificate getSavedX509Certificate(String certString) throws Exception {
		return zalrotroFile.getSavedX509Certificate(certString);
	}

	@Override
	public void deleteZalrotroCertificates(List<ZalrotroCertificate> certs) throws Exception {
		zalrotroTrnXBRLCertificate = null; // clear cache
		String message = "";
		boolean success = false;
		try {
			try {
				zalrotroFile.deleteZalrotroCertificates(certs);
				if (zalrotroFASKey != null) {
					String prefix = "";
					String pki = "";
					String name = "";
					// Entries are joined with ':', e.g. "DELETEID: k1 Alice:DELETEID: k2 Bob". If
					// one certificate cannot be read, its error text goes in its place and the
					// loop continues. Without zalrotroFASKey the message stays empty.
					for (ZalrotroCertificate cert : certs) {
						try {
							String pubkeystr = zalrotroFile.getPublicKeyDerStr(cert);
							if (pubkeystr != null) {
								X509Certificate x = ZalrotroFile.readX509Certificate(pubkeystr);
								if (x != null) {
									PublicKey pk = x.getPublicKey();
									pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
									name = zalrotroFASKey.getX509CertificateCommonNameUnverified(x);
								}
							}
							message = message + prefix + "DELETEID: " + pki + " " + name;
						} catch (Exception eee) {
							eee.printStackTrace();
							message = message + prefix + eee.getMessage();
							// carry on, can still log
						}
						prefix = ":";
					}
				}
			} catch (Exception ee) {
				message = ee.getMessage();
				throw ee;
			}
		} catch (Throwable e) {
			String userid = null;
			if (zalrotroFASKey != null) {
				userid = zalrotroFASKey.getPublicKeyIdentifier();
			}
			String usersname = null;
			if (profile != null) {
				usersname = profile.getFullName();
			}
			logEvent(userid, usersname, "ACCESSDELETE", message, success);
			throw e;
		}
		success = true;
		String userid = null;
		if (zalrotroFASKey != null) {
			userid = zalrotroFASKey.getPublicKeyIdentifier();
		}
		String usersname = null;
		if (profile != null) {
			usersname = profile.getFullName();
		}
		logEvent(userid, usersname, "ACCESSDELETE", message, success);
	}

	@Override
	public void addPublicKeyPem(String publicKeyPemStr, String publicKeyIdentifier) throws Exception {
		try {
			// The certificate list lock is taken before the file read lock, and both stay held
			// until the event is logged.
			zalrotroCertificateListLock.writeLock().lock();
			if (publicKeyPemStr == null || publicKeyPemStr.isEmpty()) {
				throw new Exception("PEM string required");
			}

			zalrotroTrnXBRLCertificate = null; // clear cache

			try {
				readLockFile();
				if (zalrotroFile == null) {
					throw new Exception("File not opened cannot add access");
				}
				String message = null;
				boolean success = false;
				try {
					try {
						zalrotroFile.addPublicKeyPem(publicKeyPemStr);
						// Once addPublicKeyPem has succeeded, a failure here only affects the log
						// text. The add is still logged as a success, with the error message as
						// its text.
						try {
							X509Certificate x = ZalrotroFile.readX509Certificate(zalrotroFASKey.getBase64PublicKeyOneLineFromPEM(publicKeyPemStr));
							if (x != null) {
								PublicKey pk = x.getPublicKey();
								String pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
								String name = zalrotroFASKey.getX509CertificateCommonNameUnverified(x);
								message = pki + " " + name;
							} else {
								message = "Unable to read cert for: " + publicKeyPemStr;
							}
						} catch (Exception eee) {
							eee.printStackTrace();
							message = eee.getMessage();
							// don't throw again
						}
					} catch (Exception ee) {
						message = ee.getMessage();
						throw ee;
					}
				} catch (Throwable e) {
					String userid = null;
					if (zalrotroFASKey != null) {
						userid = zalrotroFASKey.getPublicKeyIdentifier();
					}
					String usersname = null;
					if (profile != null) {
						usersname = profile.getFullName();
					}
					logEvent(userid, usersname, "ACCESSADD", message, success);
					throw e;
				}
				success = true;
				String userid = null;
				if (zalrotroFASKey != null) {
					userid = zalrotroFASKey.getPublicKeyIdentifier();
				}
				String usersname = null;
				if (profile != null) {
					usersname = profile.getFullName();
				}
				logEvent(userid, usersname, "ACCESSADD", message, success);
			} finally {
				readUnlockFile();
			}
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}

	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLMessage() throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRLMessage != null) {
				return zalrotroTrnXBRLMessage;
			}
			// Messages are stored encrypted. A missing file starts an empty list.
			Document cdoc = getDocumentDecrypt("businessMessage.xml");
			zalrotroTrnXBRLMessage = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLMessage.initBusiness();
			} else {
				zalrotroTrnXBRLMessage.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLMessage;

		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}

	public Document getZalrotroTrnXBRLMessageDocument() throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLMessage();
		if (gx == null) {
			return null;
		}
		return gx.buildDocument();
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLMessage() throws Exception {
		Document doc = getZalrotroTrnXBRLMessageDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	@Override
	public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLMessage();
			if (gx == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, cannot save message no business message data found");
			}
			ArrayList<BusinessMessage> acts = b.getBusinessMessageArrayList();
			// Blank identifiers are filled in a separate pass first, so the matching loop below
			// always has an identifier to look up. A new message gets a blank entry added to the
			// stored list.
			for (BusinessMessage t : acts) {
				// first: assign identifiers to any blank ones
				String ai = t.getBusinessMessageIdentifier();
				if (ai == null || ai.isEmpty()) {
					t.assignUUIDToBusinessMessageIdentifier();
				}
			}
			ArrayList<BusinessMessage> resulttrns = new ArrayList<BusinessMessage>();
			for (BusinessMessage t : acts) {
				String ai = t.getBusinessMessageIdentifier();
				BusinessMessage gxt = gxb.getBusinessMessage(ai);
				if (gxt == null) {
					// add
					gxt = gxb.addBlankBusinessMessage();
				}

				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				// This overwrites the stored entry with the caller's data. Stored messages that
				// are not passed in stay as they are, and the whole list is saved below.
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("businessMessage.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
			// The result holds only the messages passed in, in their merged stored form. They are
			// wrapped in gx:zalrotro/gx:business so ZalrotroTrnXBRL can load them.
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			// This declares the gx prefix explicitly so the document stays namespace-correct when
			// serialized.
			xbrlEl.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (BusinessMessage t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBusiness() throws Exception {
		try {
			// The write lock is taken even on a cache hit, because a miss fills the cache and two
			// threads must not each build and store their own copy.
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRLBusiness != null) {
				return zalrotroTrnXBRLBusiness;
			}
			Document cdoc = getDocumentDecrypt("businessMasterFile.xml");
			zalrotroTrnXBRLBusiness = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLBusiness.initBusiness();
			} else {
				zalrotroTrnXBRLBusiness.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLBusiness;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}

	@Override
	public Document getZalrotroTrnXBRLBusinessDocument() throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBusiness();
		if (gx == null) {
			return null;
		}
		return gx.buildDocument();
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLBusiness() throws Exception {
		Document doc = getZalrotroTrnXBRLBusinessDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	@Override
	public Business getBusiness() throws Exception {
		ZalrotroTrnXBRL gx = getZalrotroTrnXBRLBusiness();
		if (gx == null) {
			return null;
		}
		return gx.getBusiness();
	}

	@Override
	public BusinessMasterFile getBusinessMasterFile() throws Exception {
		ZalrotroTrnXBRL gx = getZalrotroTrnXBRLBusiness();
		if (gx == null) {
			return null;
		}
		Business b = gx.getBusiness();
		if (b == null) {
			return null;
		}
		return b.getBusinessMasterFile();
	}

	/**
	 * This always throws. The file-backed API offers no external invalidation.
	 */
	@Override
	public void invalidateBusinessMasterFileXBRLCache() throws Exception {
		throw new Exception("Invalidate business master file cache not implemented for locally stored files");
	}

	@Override
	protected String getBusinessPreferredName() throws Exception {
		Business b = getBusiness();
		if (b == null) {
			return null;
		}
		return b.getBusinessPreferredName();
	}

	@Override
	public ZalrotroTrnXBRL setBusinessInvoiceReference(String businessInvoiceReference, String licenseFeeLevel) throws Exception {
		// The master file lock is held from load to save, so no other save can land between
		// reading the business and writing it back. getZalrotroTrnXBRLBusiness returns a copy, so
		// the change reaches the cache only through saveBusiness.
		try {
			businessMasterFileLock.writeLock().lock();
			ZalrotroTrnXBRL zalrotroTrnXBRL = getZalrotroTrnXBRLBusiness();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, unable to load business master file");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, unable to load business master file");
			}
			BusinessMasterFile bmf = b.getBusinessMasterFile();
			if (bmf == null) {
				throw new Exception("Error, unable to load business master file");
			}
			bmf.setBusinessInvoiceReference(businessInvoiceReference);
			bmf.setBusinessMasterFileLicenseFeeLevel(licenseFeeLevel);
			return saveBusiness(zalrotroTrnXBRL);
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveBusiness(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBusiness();
			if (gx == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, cannot save business, no business found");
			}
			BusinessMasterFile businessMasterFile = b.getBusinessMasterFile();
			if (businessMasterFile == null) {
				throw new Exception("Error, cannot save business, no business master file data");
			}
			// first: assign identifiers to any blank ones
			String ai = businessMasterFile.getBusinessIdentifier();
			if (ai == null || ai.isEmpty()) {
				businessMasterFile.assignUUIDToBusinessIdentifier();
			}

			BusinessMasterFile gxbmf = gxb.getBusinessMasterFile();
			// This creates the stored master file the first time a business is saved.
			if (gxbmf == null) {
				// add
				gxbmf = gxb.getOrAddBusinessMasterFile();
			}

			Document acdoc = docBuilder.newDocument();
			businessMasterFile.appendToElement(acdoc);
			gxbmf.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("businessMasterFile.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			// The result holds only the merged master file, wrapped the same way as saved
			// messages.
			gxbmf.appendToElement(resultdocument, businessEl);
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}

}
