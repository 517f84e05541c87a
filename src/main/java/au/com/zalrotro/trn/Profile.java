/*
 * Holds a person's identity profile as a branch backed by an FXML layout, with string children
 * read and written by name plus nested agentDetails and outgoingMailServer branches. The agent
 * getters return null when no agentDetails child exists, while the agent setters create it first
 * through getOrAdd, so reading never adds elements but writing may. buildSignableDocument
 * serialises the profile and reloads it into a new Profile. It strips the protected private key
 * and the mail server children from that copy and wraps it in a new namespaced root. All these
 * edits are made on the copy, not on this profile.
 */
package au.com.zalrotro.trn;

import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The identity profile (profile.xml of the identity file): the person's name and contact, the key pair (public key,
 * its identifier and the password-protected private key), the identity verification invoice reference, the tax
 * agent details and the outgoing mail server.
 */
public class Profile extends ZalrotroFXMLBranchElement {
	
	public Profile() throws Exception {
		this("http://www.zalrotro.com.au/", "profile", null, null, null);
	}
	
	public Profile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public Profile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("profile.fxml");
	}
	
	public String getFirstName() {
		return getChildValue("firstName");
	}
	
	public void setFirstName(String value) throws Exception {
		setChildValue("firstName", value);
	}
	
	public String getOtherGivenNames() {
		return getChildValue("otherGivenNames");
	}
	
	public void setOtherGivenNames(String value) throws Exception {
		setChildValue("otherGivenNames", value);
	}
	
	public String getLastName() {
		return getChildValue("lastName");
	}
	
	public void setLastName(String value) throws Exception {
		setChildValue("lastName", value);
	}
	
	public void setTelephoneAreaC(String value) throws Exception {
		setChildValue("telephoneAreaC", value);
	}
	
	public void setTelephoneMinimalN(String value) throws Exception {
		setChildValue("telephoneMinimalN", value);
	}
	
	public String getElectronicMailAddressT() {
		return getChildValue("electronicMailAddressT");
	}
	
	public void setElectronicMailAddressT(String value) throws Exception {
		setChildValue("electronicMailAddressT", value);
	}
	
	public String getPublicKeyIdentifier() {
		return getChildValue("publicKeyIdentifier");
	}
	
	public String getPublicKey() {
		return getChildValue("publicKey");
	}
	
	public void setPublicKey(String value) throws Exception {
		setChildValue("publicKey", value);
	}
	
	public String getProtectedPrivateKey() {
		return getChildValue("protectedPrivateKey");
	}
	
	public void setProtectedPrivateKey(String value) throws Exception {
		setChildValue("protectedPrivateKey", value);
	}
	
	public String getVerifyIdentityInvoiceReference() {
		return getChildValue("verifyIdentityInvoiceReference");
	}
	
	public void setVerifyIdentityInvoiceReference(String value) throws Exception {
		setChildValue("verifyIdentityInvoiceReference", value);
	}
	
	/**
	 * The agent getters below treat a null from here as no agent details and return null
	 * themselves.
	 */
	public AgentDetails getAgentDetails() {
		return getFirst("agentDetails");
	}
	
	public OutgoingMailServer getOutgoingMailServer() {
		return getFirst("outgoingMailServer");
	}
	
	/**
	 * First name, other given names and last name, each trimmed, the blank ones skipped, joined by
	 * single spaces, e.g. "Ann", null and "Lee" give "Ann Lee".
	 */
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		for(String part : new String[] {getFirstName(), getOtherGivenNames(), getLastName()}) {
			// Parts that are only whitespace count as blank, so "  " adds nothing and no double
			// space appears.
			if(part == null || part.trim().isEmpty())
				continue;
			if(sb.length() > 0)
				sb.append(" ");
			sb.append(part.trim());
		}
		
		// When every part is blank the result is an empty string, not null.
		return sb.toString();
	}
	
	public String getAgentABN() {
		AgentDetails ad = getAgentDetails();
		return ad == null ? null : ad.getAgentABN();
	}
	
	public void setAgentABN(String value) throws Exception {
		// Creates agentDetails on first use, so setting any agent field on a profile without one
		// adds that branch.
		getOrAddAgentDetails().setAgentABN(value);
	}
	
	public void setAgentABNBranch(String value) throws Exception {
		getOrAddAgentDetails().setAgentABNBranch(value);
	}
	
	public String getAgentNumber() {
		AgentDetails ad = getAgentDetails();
		return ad == null ? null : ad.getAgentNumber();
	}
	
	public void setAgentNumber(String value) throws Exception {
		getOrAddAgentDetails().setAgentNumber(value);
	}
	
	public void setAgentInvoiceReference(String value) throws Exception {
		getOrAddAgentDetails().setAgentInvoiceReference(value);
	}
	
	public ProfileElectronicContact getAgentElectronicContact() {
		AgentDetails ad = getAgentDetails();
		return ad == null ? null : ad.getAgentElectronicContact();
	}
	
	public TFND0004AddressDetailsBusiness getAgentBusinessAddress() {
		AgentDetails ad = getAgentDetails();
		return ad == null ? null : ad.getAgentBusinessAddress();
	}
	
	public TFND0004AddressDetailsBusiness getAgentPostalAddress() {
		AgentDetails ad = getAgentDetails();
		return ad == null ? null : ad.getAgentPostalAddress();
	}
	
	/**
	 * Only the agent setters call this, so the getters never add the agentDetails branch.
	 */
	private AgentDetails getOrAddAgentDetails() throws Exception {
		return getOrAdd("agentDetails");
	}
	
	/**
	 * The profile as sent to the service: gx:zalrotro/gx:profile holding a copy of this profile
	 * without its secrets, the protected private key and the outgoing mail server.
	 */
	public Document buildSignableDocument() throws Exception {
		// The profile is serialised first so that the secrets are removed from a separate Profile
		// loaded from that document, not from this one.
		Document own = buildDocument();
		Profile copy = new Profile();
		copy.loadDocumentElement(own, own.getDocumentElement());
		// Nulling the key on the copy keeps it out of the signable document.
		copy.setProtectedPrivateKey(null);
		// The mail server child list is looked up directly in childrenAndMeta and emptied only
		// when present; a copy without it is left as is.
		ZalrotroElementChildList oms = copy.childrenAndMeta.get("outgoingMailServer");
		if(oms != null)
			oms.clearChildren();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for createElementNS and setAttributeNS to keep the gx
		// prefix bound to its namespace.
		dbf.setNamespaceAware(true);
		Document document = dbf.newDocumentBuilder().newDocument();
		Element rootel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		// Declaring the gx prefix on the root in the xmlns namespace makes the serialised root
		// carry the declaration that its prefixed name uses.
		rootel.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(rootel);
		// The stripped copy is appended under the root, giving gx:zalrotro with the profile
		// inside.
		copy.appendToElement(document, rootel);
		
		return document;
	}
}
