package au.com.zalrotro.fas3desktop;

import java.security.MessageDigest;
import java.util.Base64;

import org.w3c.dom.Document;

/**
 * One attachment of a SOAP message: an XML document or raw bytes, sent as a MIME part whose
 * Content-ID is the given content id. Its part properties (document name and type, part id,
 * file name, document ids, mime and compression type, SHA-1 digest) go into the message's
 * PartInfo.
 */
public class ZalrotroSBRAttachment {
	protected Document attachedDocument;
	protected byte[] attachedBytes;
	protected String contentId;
	protected MessageDigest messageDigest;
	protected String mimeType;
	protected String compressionType;
	protected String documentType;
	protected String documentName;
	protected String partID;
	protected String filename;
	protected String documentID;
	protected String relatedDocumentID;

	/**
	 * A null digest is calculated from the bytes that are sent.
	 */
	public ZalrotroSBRAttachment(Document doc, String contentId, MessageDigest messageDigest) {
		this.attachedDocument = doc;
		this.contentId = contentId;
		this.messageDigest = messageDigest;
		this.mimeType = "text/xml";
	}

	public ZalrotroSBRAttachment(byte[] bytes, String contentId, MessageDigest messageDigest) {
		this.attachedBytes = bytes;
		this.contentId = contentId;
		this.messageDigest = messageDigest;
		this.mimeType = "application/octet-stream";
	}

	public Document getAttachedDocument() {
		return attachedDocument;
	}

	public String getContentId() {
		return contentId;
	}

	/**
	 * The bytes of the part as sent: the raw bytes, or the document serialised as UTF-8 XML the
	 * same way calcDigest serialises it.
	 */
	public byte[] getBytes() throws Exception {
		if (attachedBytes != null) {
			return attachedBytes;
		}
		if (attachedDocument == null) {
			return new byte[0];
		}
		return ZalrotroAUSKey.serialize(attachedDocument.getDocumentElement());
	}

	/**
	 * Base64 SHA-1 digest of the part. A digest given at construction is used as given, so it
	 * must be of the same bytes.
	 */
	public String getDigestBase64() throws Exception {
		byte[] digest;
		if (messageDigest != null) {
			digest = ((MessageDigest) messageDigest.clone()).digest();
		} else {
			digest = ZalrotroAUSKey.calcDigestBytes(getBytes(), "SHA-1").digest();
		}
		return Base64.getEncoder().encodeToString(digest);
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getCompressionType() {
		return compressionType;
	}

	public void setCompressionType(String compressionType) {
		this.compressionType = compressionType;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getPartID() {
		return partID;
	}

	public void setPartID(String partID) {
		this.partID = partID;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public String getRelatedDocumentID() {
		return relatedDocumentID;
	}

	public void setRelatedDocumentID(String relatedDocumentID) {
		this.relatedDocumentID = relatedDocumentID;
	}
}
