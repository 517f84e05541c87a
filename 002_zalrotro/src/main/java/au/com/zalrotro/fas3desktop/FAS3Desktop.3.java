package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;

import javafx.application.Application;
import org.w3c.dom.Document;

public class FAS3Desktop extends Application {
	protected ZalrotroAUSKey zalrotroFASKey;

	/**
	 * Returns the raw bytes of the response's "data.txt" part. Returns null when there is no
	 * response, when that part is absent, or when parsing or reading fails. A failure inside
	 * getSignedCertificate itself propagates, because it runs outside the try.
	 */
	public byte[] getSignedCertificateBytes(PublicKey pk) throws Exception {
		String messageId = generateMessageIdentifier();
		ZalrotroSBRResponse resp = getSignedCertificate(messageId, pk);
		if (resp==null) {
			return null;
		}
		try {
			resp.parseResponse();
			
			ZalrotroSBRResponse.NoCloseInputStream is = resp.getInputStreamByHref("data.txt");
			if (is==null) {
				return null;
			}
			// The flag is set before reading so that the close in the finally below applies to
			// this part stream.
			is.setDoClose(true);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int len = 0;
				// The loop stops at end of stream, where read returns -1. The buffer is never zero
				// length, so 0 never ends it early.
				while((len=is.read(bytes))>0) {
					baos.write(bytes,0,len);
				}
				byte[] certBytes = baos.toByteArray();
				return certBytes;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			resp.close();
		}
		return null;
	}
	protected ZalrotroSBRResponse sendSignedCertificateRequest(String messageId, String publicKeyIdentifier) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot lodge profile certificate is not set, cannot send cert request");
		}
	
		String commonName = getUsersName();
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setPropPublicKeyIdentifier(publicKeyIdentifier);
		md.setService("http://www.ledgerapp.example/soap/certificate");
		md.setAction("Submit");
		Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "38111951645", "DigitalServiceProvider", md);
		return zalrotroFASKey.dorequest_lodge_apache("https://v3.ledgerapp.example/soap", doc, null, null, -1, 10000);
	}
	public String getPublicKeyDer() throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get public key DER");
		}
		return zalrotroFASKey.getBase64PublicKeyOneLine();
	}
	public ZalrotroSBRResponse getSignedCertificate(String messageId, PublicKey pk) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get signed cert");
		}
		MessageDigest md = ZalrotroAUSKey.calcDigestBytes(pk.getEncoded(), "SHA-1");
		
		// Key identifier: SHA-1 of the encoded public key, Base64 without padding, then '+' and
		// '/' swapped for '-' and '_' (the URL-safe alphabet). The 20-byte digest always becomes a
		// 27-character string.
		String publicKeyIdentifier = Base64.getEncoder().withoutPadding().encodeToString(md.digest());
		publicKeyIdentifier = publicKeyIdentifier.replace('+', '-').replace('/', '_');
		return sendSignedCertificateRequest(messageId, publicKeyIdentifier);
	}
	public X509Certificate updateSignedCertificate(PublicKey myPublicKey, PublicKey pk) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get signed certs");
		}
		if (pk==null) {
			throw new Exception("Public key not set");
		}

		String pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
		
		if (pki==null || pki.isEmpty()) {
			throw new Exception("Public key identifier not set");
		}

		// The cache is keyed by calcPublicKeyIdentifier, so a hit skips the network round trip
		// entirely.
		X509Certificate result = certCache.get(pki);
		if (result!=null) return result;
		
		byte[] certBytes = getSignedCertificateBytes(pk);
		if (certBytes!=null) {
			// Only a certificate for our own key goes through setPublicKeyBase64. Certificates for
			// any other key are only parsed and returned.
			if (myPublicKey!=null && pk.equals(myPublicKey)) {
				result = zalrotroFASKey.setPublicKeyBase64(new String(certBytes).trim());
			} else {
				result = zalrotroFASKey.extractX509Certificate(new String(certBytes).trim());
			}
		}
		// A null result is stored as well. Lookups treat a null entry as a miss, so the next call
		// asks the server again.
		certCache.put(pki, result);
		return result;		
	}
	public X509Certificate updateSignedCertificate(PublicKey pk) throws Exception {
		return updateSignedCertificate(null, pk);
	}
	/**
	 * Entries stay for the life of this object. Nothing in this class removes or replaces them
	 * except a later update for the same identifier.
	 */
	protected HashMap<String, X509Certificate> certCache = new HashMap<String, X509Certificate>();
	public X509Certificate getSignedCertificate(PublicKey pk) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get signed certs");
		}
		String pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
		
		X509Certificate res = certCache.get(pki);
		if (res==null) {
			res = updateSignedCertificate(pk);
		}
		return res;
	}
	public String getX509CertificateCommonName(String certString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, zalrotro key not set cannot get certificate common name.");
		}
		return zalrotroFASKey.getX509CertificateCommonNameUnverified(certString);
	}
	public String getX509CertificateCommonNameUnverified(X509Certificate cert) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, zalrotro key not set cannot get certificate common name.");
		}
		return zalrotroFASKey.getX509CertificateCommonNameUnverified(cert);
	}
	public X509Certificate getSignedCertificate(String certString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		X509Certificate tmp = zalrotroFASKey.extractX509Certificate(certString);
		if (tmp!=null) {
			// Prefers the certificate the server signs for this public key. Falls back to the
			// certificate parsed from the input when none comes back.
			X509Certificate res = getSignedCertificate(tmp.getPublicKey());
			if (res!=null) {
				return res;
			}
			return tmp;
		}
		return null;
	}
	public X509Certificate readX509Certificate(String certString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		return zalrotroFASKey.extractX509Certificate(certString);
	}
	public X509Certificate readX509CertificatePEM(String pemCertString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		return zalrotroFASKey.extractX509CertificatePEM(pemCertString);
	}
	public void x509CertificateIsSigned(X509Certificate x) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		zalrotroFASKey.x509CertificateIsSigned(x);
	}
	/**
	 * Any failure, including an unopened key, is printed and reported as false instead of thrown.
	 */
	public boolean x509CertificateIsSignedBoolean(X509Certificate x) {
		try {
			if (zalrotroFASKey==null) {
				throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
			}
			zalrotroFASKey.x509CertificateIsSigned(x);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	protected String generateMessageIdentifier() {
		UUID uuid = UUID.randomUUID();
		String myRandom = uuid.toString();
		// A fresh random UUID per call, so no two requests share a message identifier.
		String messageId = myRandom +"@ledgerapp.example";
		return messageId;
	}
	protected ZalrotroSBRResponse sendDocumentToURL(String url, MessageDetails messageDetails) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot lodge profile not set");
		}
		Profile profile = getFASIdentityProfile();
		if (profile==null) {
			throw new Exception("Cannot lodge profile not set");
		}
		String commonName = profile.getFullName();
		String messageId = generateMessageIdentifier();
		Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "38111951645", "DigitalServiceProvider", messageDetails);
		return zalrotroFASKey.dorequest_lodge_apache(url, doc, messageDetails.getAttachments(), null, -1, 30000);
	}
	protected ZalrotroSBRResponse sendDocumentToURL(String url, String service, String actionCode, ArrayList<ZalrotroSBRAttachment> attachments) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot lodge profile not set");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService(service);
		md.setAction(actionCode);
		// A null list means the message is sent with no attachments.
		if (attachments!=null) {
			for(int i=0;i<attachments.size();i++) {
				md.addAttachment(attachments.get(i));
			}
		}
		return sendDocumentToURL(url, md);
	}
	protected ZalrotroResult sendDocumentToURLResult(String url, MessageDetails messageDetails) throws Exception {
		ZalrotroSBRResponse zalrotroSBRResponse = sendDocumentToURL(url, messageDetails);
		if (zalrotroSBRResponse==null) return null;
		try {
			zalrotroSBRResponse.parseResponse();
			zalrotroSBRResponse.resetPartIterator();
			// Only the first part with a non-null href becomes the result. Any later parts are
			// ignored.
			while(zalrotroSBRResponse.hasNextPart()) {
				String href = zalrotroSBRResponse.nextPartHref();
				if (href!=null) {
					Document doc = zalrotroSBRResponse.getDocumentByHref(href);
					ZalrotroResult gr = new ZalrotroResult();
					gr.loadDocumentElement(doc, doc.getDocumentElement());
					return gr;
				}
			}
			return null;
		} finally {
			zalrotroSBRResponse.close();
		}
	}
	/**
	 * Does not call parseResponse and does not close the response. Callers must parse first and
	 * close themselves.
	 */
	protected ZalrotroResult getZalrotroResult(ZalrotroSBRResponse zalrotroSBRResponse) throws Exception {
		zalrotroSBRResponse.resetPartIterator();

		while(zalrotroSBRResponse.hasNextPart()) {
			String href = zalrotroSBRResponse.nextPartHref();
			if (href!=null) {
				Document doc = zalrotroSBRResponse.getDocumentByHref(href);
				ZalrotroResult gr = new ZalrotroResult();
				gr.loadDocumentElement(doc, doc.getDocumentElement());
				return gr;
			}
		}
		return null;
	}
	protected ZalrotroResult sendDocumentToURLResult(String url, String service, String actionCode, ArrayList<ZalrotroSBRAttachment> attachments) throws Exception {
		ZalrotroSBRResponse zalrotroSBRResponse = sendDocumentToURL(url, service, actionCode, attachments);
		if (zalrotroSBRResponse==null) return null;
		try {
			zalrotroSBRResponse.parseResponse();
			zalrotroSBRResponse.resetPartIterator();
			while(zalrotroSBRResponse.hasNextPart()) {
				String href = zalrotroSBRResponse.nextPartHref();
				if (href!=null) {
					Document doc = zalrotroSBRResponse.getDocumentByHref(href);
					ZalrotroResult gr = new ZalrotroResult();
					gr.loadDocumentElement(doc, doc.getDocumentElement());
					return gr;
				}
			}
			return null;
		} finally {
			zalrotroSBRResponse.close();
		}
	}
	protected ZalrotroResult sendDocumentToFASResult(String service, String actionCode, ArrayList<ZalrotroSBRAttachment> attachments) throws Exception {
		return sendDocumentToURLResult("https://v3.ledgerapp.example/soap", service, actionCode, attachments);
	}
	protected ZalrotroTrnXBRL sendDocumentToFASGetXBRL(MessageDetails md) throws Exception {
		// res.xml is required. data.xml carries the XBRL payload, and when it is absent the result
		// in res.xml becomes the exception.
		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.ledgerapp.example/soap", md);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc==null) {
			throw new Exception("Error, unable to read response from server");
		}
		Document datadoc = response.getDocumentByHref("data.xml");
		if (datadoc==null) {
			// no results, parse the xml
			ZalrotroResult gr = new ZalrotroResult();
			gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
			String resultCode = gr.getResultCode();
			String resultDescription = gr.getResultDescription();

			// Message precedence: "code - description", then the code alone, then the description
			// alone, then a generic text.
			if (resultCode!=null && !resultCode.isEmpty()) {
				if (resultDescription!=null && !resultDescription.isEmpty()) {
					throw new Exception(resultCode+" - "+resultDescription);
				}
				throw new Exception("Error, request failed with result code: "+resultCode);
			}
			if (resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultDescription);
			}
			throw new Exception("Error, unable to read response document from server");
		}
		ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
		gt.loadDocumentElement(datadoc, datadoc.getDocumentElement());
		return gt;
	}
	public InputStream getFASInvoice(String licenseIdentifier) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot download pdf, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/license_invoice");
		det.setAction("Get");
		det.setPropLicenseIdentifier(licenseIdentifier);
		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc==null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Only the exact code "OK" yields the invoice stream. The stream comes from the open
		// response, so the caller must close it.
		if (resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			InputStream is = response.getInputStreamByHref("license_invoice");
			return is;
		}
		// The same precedence as the XBRL path applies: code with description, code alone,
		// description alone, generic.
		if (resultCode!=null && !resultCode.isEmpty()) {
			if (resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode+" - "+resultDescription);
			}
			throw new Exception("Error, save failed with result code: "+resultCode);
		}
		if (resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	}
	public ZalrotroSBRResponse sendBusinessOrderForm(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot order license, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERBUSINESS");
		Document attachdoc = zalrotroTrnXBRL.buildSignableDocument();
		// do we recalculate? or read the original signature from the file?
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");

		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);

		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroSBRResponse sendSupportRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot request support, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERSUPPORT");
		Document attachdoc = zalrotroTrnXBRL.buildSignableDocument();
		// Same attachment shape as the business order: signable document, SHA-1 digest, name
		// Attachment01.
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroSBRResponse sendTaxServicesRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot request tax services, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERTAX");
		Document attachdoc = zalrotroTrnXBRL.buildSignableDocument();
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroSBRResponse sendTaxAgentOrderForm(Profile taxAgentProfile) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot order tax agent license, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERTAXAGENT");
		Document attachdoc = taxAgentProfile.buildSignableDocument();
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroResult doUsageCheck(String tan, String agentABN, String abn, String wpn, String service, String actionCode, int recordCount, String licenseIdentifier, LocalDate expiryDate) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot do usage check, FAS identity not opened");
		}
		Profile p = getFASIdentityProfile();
		if (p==null) {
			throw new Exception("Cannot do usage check, profile is null");
		}
		return ZalrotroFileAPI.doUsageCheck(p.getFullName(), zalrotroFASKey, tan, agentABN, abn, wpn, service, actionCode, recordCount, licenseIdentifier, expiryDate);
	}
	public ZalrotroResult doVersionCheck() throws Exception {
		return ZalrotroAbstractAPI.doVersionCheck();
	}
	protected String getPublicKeyPEMString() throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, FAS Identity file not unlocked");
		}
		return zalrotroFASKey.getPublicKeyPEM();
	}
	protected ZalrotroSBRResponse sendSoftwareSubscriptionGetDocument() throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot send software subscription identifier, profile certificate is not set");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledgerapp.example/soap/software_subscription_identifier");
		md.setAction("Get");
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", md);
	}
	protected String signedSoftwareSubscriptionIdentifier = null;
	/**
	 * The identifier is fetched once and memoised. Every failure path throws before the field is
	 * set, so a later call tries again.
	 */
	public String getSignedSoftwareSubscriptionIdentifier() throws Exception {
		if (signedSoftwareSubscriptionIdentifier!=null) {
			return signedSoftwareSubscriptionIdentifier;
		}
		ZalrotroSBRResponse resp = sendSoftwareSubscriptionGetDocument();
		if (resp==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		// getZalrotroResult does not parse the response, so this must come first.
		resp.parseResponse();
		ZalrotroResult zalrotroResult = getZalrotroResult(resp);
		if (zalrotroResult==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		String resultCode = zalrotroResult.getResultCode();
		if (resultCode==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		if (!resultCode.equals("OK")) {
			// not ok
			throw new Exception(zalrotroResult.getResultDescription()+" ("+resultCode+")");
		}

		InputStream is = resp.getInputStreamByHref("data.txt");
		if (is==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] readbytes = new byte[1024];
			int readlen = 0;
			while((readlen = is.read(readbytes)) > 0) {
				os.write(readbytes, 0, readlen);
			}
			// Bytes are decoded with the platform default charset and, unlike the certificate
			// text, not trimmed.
			String result = new String(os.toByteArray());
			signedSoftwareSubscriptionIdentifier = result;
			return result;
		} finally {
			is.close();
		}
	}
	protected ZalrotroSBRResponse generateSupportReferenceResponse(ZalrotroAPI zalrotroAPI) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot send file, profile not set");
		}
		if (zalrotroAPI==null) {
			throw new Exception("Cannot send file, business not opened");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledgerapp.example/soap/support");
		md.setAction("Generate");
		md.setPropBusinessIdentifier(zalrotroAPI.getBusinessIdentifier());
		// The file name property is only set when the business has one.
		if (zalrotroAPI.getFileName()!=null) {
			md.setPropBusinessFileName(zalrotroAPI.getFileName());
		}
		// The ABN stays null when the business has no master file, and setPropABN is still called
		// with it.
		String abn = null;
		BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
		if (bmf!=null) {
			abn = bmf.getBusinessABN();
		}
		md.setPropABN(abn);
		md.setPropBusinessLegalName(zalrotroAPI.getBusinessLegalName());
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", md);
	}
}
