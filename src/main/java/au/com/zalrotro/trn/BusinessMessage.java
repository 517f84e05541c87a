package au.com.zalrotro.trn;

import java.util.Comparator;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A message between the users of a business file: identifier, time, type, status, source file, sender, texts,
 * the digests and signatures of its sender, the signed section (messageHashedSection) with its digest and
 * signature, and the attached files, reader signatures and declarations.
 */
public class BusinessMessage extends ZalrotroFXMLBranchElement {
	
	public BusinessMessage() throws Exception {
		this("http://www.zalrotro.com.au/", "businessMessage", null, null, null);
	}
	
	public BusinessMessage(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public BusinessMessage(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("businessMessage.fxml");
	}
	
	public String getBusinessMessageIdentifier() {
		return getChildValue("businessMessageIdentifier");
	}
	
	public void setBusinessMessageIdentifier(String value) throws Exception {
		setChildValue("businessMessageIdentifier", value);
	}
	
	public String getBusinessMessageTime() {
		return getChildValue("businessMessageTime");
	}
	
	public void setBusinessMessageTime(String value) throws Exception {
		setChildValue("businessMessageTime", value);
	}
	
	public String getMessageType() {
		return getChildValue("messageType");
	}
	
	public void setMessageType(String value) throws Exception {
		setChildValue("messageType", value);
	}
	
	public String getMessageStatus() {
		return getChildValue("messageStatus");
	}
	
	public void setMessageStatus(String value) throws Exception {
		setChildValue("messageStatus", value);
	}
	
	public String getSourceBusinessFileName() {
		return getChildValue("sourceBusinessFileName");
	}
	
	public void setSourceBusinessFileName(String value) throws Exception {
		setChildValue("sourceBusinessFileName", value);
	}
	
	public String getMessageFromName() {
		return getChildValue("messageFromName");
	}
	
	public void setMessageFromName(String value) throws Exception {
		setChildValue("messageFromName", value);
	}
	
	public String getMessageText() {
		return getChildValue("messageText");
	}
	
	public void setMessageText(String value) throws Exception {
		setChildValue("messageText", value);
	}
	
	public String getDeclarationText() {
		return getChildValue("declarationText");
	}
	
	public void setDeclarationText(String value) throws Exception {
		setChildValue("declarationText", value);
	}
	
	public String getMessageDigest() {
		return getChildValue("messageDigest");
	}
	
	public void setMessageDigest(String value) throws Exception {
		setChildValue("messageDigest", value);
	}
	
	public String getMessageFromCertificate() {
		return getChildValue("messageFromCertificate");
	}
	
	public void setMessageFromCertificate(String value) throws Exception {
		setChildValue("messageFromCertificate", value);
	}
	
	public String getMessageFromSignature() {
		return getChildValue("messageFromSignature");
	}
	
	public void setMessageFromSignature(String value) throws Exception {
		setChildValue("messageFromSignature", value);
	}
	
	public MessageHashedSection getMessageHashedSection() {
		return getFirst("messageHashedSection");
	}
	
	public MessageHashedSection getOrAddMessageHashedSection() throws Exception {
		return getOrAdd("messageHashedSection");
	}
	
	public String getMessageHashedSectionDigest() {
		return getChildValue("messageHashedSectionDigest");
	}
	
	public void setMessageHashedSectionDigest(String value) throws Exception {
		setChildValue("messageHashedSectionDigest", value);
	}
	
	public String getMessageSignature() {
		return getChildValue("messageSignature");
	}
	
	public void setMessageSignature(String value) throws Exception {
		setChildValue("messageSignature", value);
	}
	
	public BusinessMessageFile getBusinessMessageFile(int i) {
		return get("businessMessageFile", i);
	}
	
	public int getBusinessMessageFileCount() {
		return count("businessMessageFile");
	}
	
	public BusinessMessageSignature getBusinessMessageSignature(int i) {
		return get("businessMessageSignature", i);
	}
	
	public int getBusinessMessageSignatureCount() {
		return count("businessMessageSignature");
	}
	
	public MessageDeclaration getMessageDeclaration(int i) {
		return get("messageDeclaration", i);
	}
	
	public int getMessageDeclarationCount() {
		return count("messageDeclaration");
	}
	
	public MessageDeclaration addMessageDeclaration() throws Exception {
		return add("messageDeclaration");
	}
	
	/**
	 * Gives the message a new random identifier when it has none; an identifier already set stays.
	 */
	public void assignUUIDToBusinessMessageIdentifier() throws Exception {
		String value = getBusinessMessageIdentifier();
		if(value == null || value.isEmpty())
			setBusinessMessageIdentifier(UUID.randomUUID().toString());
	}
	
	public void addBusinessMessageFile(BusinessMessageFile businessMessageFile) {
		addToList("businessMessageFile", businessMessageFile);
	}
	
	public void addBusinessMessageSignature(BusinessMessageSignature businessMessageSignature) {
		addToList("businessMessageSignature", businessMessageSignature);
	}
	
	private void addToList(String listName, ZalrotroElement child) {
		ZalrotroElementChildList gecl = childrenAndMeta.get(listName);
		child.name = gecl.getName();
		child.namespace = gecl.getNamespace();
		gecl.addChild(child);
	}
	
	/**
	 * Orders the attached files by digest, so that the digests joined for the sender's signature
	 * come in the same order whatever order the files were attached in.
	 */
	public void sortBusinessMessageFile() {
		ZalrotroElementChildList gecl = childrenAndMeta.get("businessMessageFile");
		gecl.getChildren().sort(Comparator.comparing((ZalrotroElement f) -> ((BusinessMessageFile)f).getMessageFileDigest(),
				Comparator.nullsFirst(Comparator.naturalOrder())));
	}
	
	/**
	 * True when the filter (already lower case) is null or empty, or is part of the sender, the
	 * texts, the status, the time or the name of an attached file, ignoring case.
	 */
	public boolean matchFilter(String filter) {
		if(filter == null || filter.isEmpty())
			return true;
		
		String[] values = {getMessageFromName(), getMessageText(), getDeclarationText(), getMessageStatus(), getBusinessMessageTime()};
		for(String v : values) {
			if(v != null && v.toLowerCase().contains(filter))
				return true;
		}
		
		for(int i = 0; i < getBusinessMessageFileCount(); i++) {
			String v = getBusinessMessageFile(i).getMessageFileOriginalName();
			if(v != null && v.toLowerCase().contains(filter))
				return true;
		}
		
		return false;
	}
	
	/**
	 * The signed section alone as a document (gx:messageHashedSection as root), the input of its
	 * digest; null when the message has no signed section.
	 */
	public Document buildMessageHashedSectionC14nDocument() throws Exception {
		MessageHashedSection mhs = getMessageHashedSection();
		if(mhs == null)
			return null;
		
		return mhs.buildDocument();
	}
	
	/**
	 * The time section of a declaration as a document, the input of its declarationTimeDigest:
	 * gx:messageDeclarationTimeSection holding the section id (dt_ and the declaration
	 * identifier), the declaration identifier, time, certificate and public key identifier. The
	 * alternate form leaves out the public key identifier, as declarations made without one were
	 * digested.
	 */
	public Document buildMessageDeclarationTimeSectionC14nDocument(MessageDeclaration messageDeclaration, boolean alternate) throws Exception {
		if(messageDeclaration == null)
			return null;
		
		Document doc = newDocument();
		Element root = doc.createElementNS("http://www.zalrotro.com.au/", "gx:messageDeclarationTimeSection");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		doc.appendChild(root);
		
		String id = messageDeclaration.getChildValue("declarationIdentifier");
		appendText(doc, root, "wsuId", declarationTimeSectionId(messageDeclaration));
		appendText(doc, root, "declarationIdentifier", id);
		appendText(doc, root, "declarationTime", messageDeclaration.getDeclarationTime());
		appendText(doc, root, "declarationCertificate", messageDeclaration.getDeclarationCertificate());
		if(!alternate)
			appendText(doc, root, "declarationPublicKeyIdentifier", messageDeclaration.getChildValue("declarationPublicKeyIdentifier"));
		
		return doc;
	}
	
	private static void appendText(Document doc, Element parent, String name, String value) {
		Element el = doc.createElementNS("http://www.zalrotro.com.au/", "gx:" + name);
		if(value != null)
			el.setTextContent(value);
		parent.appendChild(el);
	}
	
	private static String declarationTimeSectionId(MessageDeclaration messageDeclaration) {
		return "dt_" + messageDeclaration.getChildValue("declarationIdentifier");
	}
	
	private String hashedSectionUri() {
		MessageHashedSection mhs = getMessageHashedSection();
		return "#" + (mhs == null ? "" : mhs.getWsuId());
	}
	
	/**
	 * The SignedInfo of the sender's signature: one reference to the signed section with its
	 * digest (messageHashedSectionDigest).
	 */
	public void appendSoapSignedInfo(Document doc, Element parent) throws Exception {
		appendSignedInfo(doc, parent, new String[] {hashedSectionUri()}, new String[] {getMessageHashedSectionDigest()});
	}
	
	/**
	 * The SignedInfo of a declaration's signature: references to the signed section and to the
	 * declaration's time section, each with its digest.
	 */
	public void appendDeclarationSoapSignedInfo(Document doc, Element parent, MessageDeclaration messageDeclaration) throws Exception {
		appendSignedInfo(doc, parent,
				new String[] {hashedSectionUri(), "#" + declarationTimeSectionId(messageDeclaration)},
				new String[] {getMessageHashedSectionDigest(), messageDeclaration.getDeclarationTimeDigest()});
	}
	
	private static final String DS_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
	private static final String EXC_C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";
	
	/**
	 * Writes an XML signature SignedInfo (exclusive c14n, RSA-SHA256) with one SHA-1 reference per
	 * pair of uris[i] and digests[i], under parent or as the document root when parent is null.
	 * Its digest is what the signature signs, so any change to a referenced digest breaks it.
	 */
	static void appendSignedInfo(Document doc, Element parent, String[] uris, String[] digests) {
		Element si = doc.createElementNS(DS_NAMESPACE, "ds:SignedInfo");
		if(parent == null) {
			si.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", DS_NAMESPACE);
			doc.appendChild(si);
		}
		else {
			parent.appendChild(si);
		}
		
		Element cm = doc.createElementNS(DS_NAMESPACE, "ds:CanonicalizationMethod");
		cm.setAttribute("Algorithm", EXC_C14N);
		si.appendChild(cm);
		Element sm = doc.createElementNS(DS_NAMESPACE, "ds:SignatureMethod");
		sm.setAttribute("Algorithm", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		si.appendChild(sm);
		
		for(int i = 0; i < uris.length; i++) {
			Element ref = doc.createElementNS(DS_NAMESPACE, "ds:Reference");
			ref.setAttribute("URI", uris[i]);
			si.appendChild(ref);
			Element transforms = doc.createElementNS(DS_NAMESPACE, "ds:Transforms");
			ref.appendChild(transforms);
			Element transform = doc.createElementNS(DS_NAMESPACE, "ds:Transform");
			transform.setAttribute("Algorithm", EXC_C14N);
			transforms.appendChild(transform);
			Element dm = doc.createElementNS(DS_NAMESPACE, "ds:DigestMethod");
			dm.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#sha1");
			ref.appendChild(dm);
			Element dv = doc.createElementNS(DS_NAMESPACE, "ds:DigestValue");
			dv.setTextContent(digests[i] == null ? "" : digests[i]);
			ref.appendChild(dv);
		}
	}
	
	static Document newDocument() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().newDocument();
	}
}
