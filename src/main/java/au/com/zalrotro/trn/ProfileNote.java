/*
 * Models a profile note as a tree element whose child lists come from the profileNote.fxml layout,
 * with named values such as identifier, status, key, digest and signature read and written through
 * getChildValue and setChildValue. The constructor loads that layout into this instance and then
 * registers each child list in childrenAndMeta by name, which the signed-info lookups depend on.
 * buildSignableDocument wraps the note's content in a new namespace-aware DOM under a key-pair
 * header, and matchFilter tests the note against a status filter and a free-text filter.
 */
package au.com.zalrotro.trn;

import javafx.fxml.FXMLLoader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfileNote extends ZalrotroFXMLBranchElement {
	/**
	 * Built once in the constructor and reused by buildSignableDocument for every new document.
	 */
	private DocumentBuilder docBuilder;
	
	public ProfileNote() throws Exception {
		this("http://www.zalrotro.com.au/", "profileNote", null, null, null);
	}
	
	public ProfileNote(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * Passing false for createChildren skips the layout load and registration, so nothing from
	 * profileNote.fxml is registered under its names.
	 */
	public ProfileNote(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super();
		this.name = name;
		this.namespace = namespace;
		this.sbrNamespace = sbrNamespace;
		this.sbrName = sbrName;
		this.sbrContext = sbrContext;
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because buildSignableDocument creates its elements and the
		// xmlns:gx declaration with the NS methods.
		docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder();
		
		if(createChildren) {
			FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("profileNote.fxml"));
			// Setting this as root and controller makes the loader fill this instance, which
			// expects the layout's root to be fx:root; the resource is resolved against the
			// runtime class.
			fxmlLoader.setRoot(this);
			fxmlLoader.setController(this);
			fxmlLoader.load();
			
			// Runs after load so the child lists the layout added are present, keyed by the names
			// the getters below look up.
			for(ZalrotroElementChildList gecl : children) {
				childrenAndMeta.put(gecl.getName(), gecl);
			}
		}
	}
	
	public String getProfileNoteIdentifier() {
		return getChildValue("profileNoteIdentifier");
	}
	
	public void setProfileNoteIdentifier(String value) throws Exception {
		setChildValue("profileNoteIdentifier", value);
	}
	
	public ProfileNoteSignedInfo getProfileNodeSignedInfo() {
		ZalrotroElementChildList gecl = childrenAndMeta.get("profileNoteSignedInfo");
		if(gecl == null)
			return null;
		
		return (ProfileNoteSignedInfo)gecl.getChild(0);
	}
	
	public String getProfileNoteSignedInfoTime() {
		ProfileNoteSignedInfo profileNoteSignedInfo = getProfileNodeSignedInfo();
		if(profileNoteSignedInfo == null)
			return null;
		
		return profileNoteSignedInfo.getProfileNoteTime();
	}
	
	public void setNotePublicKey(String value) throws Exception {
		setChildValue("notePublicKey", value);
	}
	
	public void setNoteDigest(String value) throws Exception {
		setChildValue("noteDigest", value);
	}
	
	public void setNoteSignature(String value) throws Exception {
		setChildValue("noteSignature", value);
	}
	
	public void setProfileNoteStatus(String value) throws Exception {
		setChildValue("profileNoteStatus", value);
	}
	
	public String getProfileNoteStatus() {
		return getChildValue("profileNoteStatus");
	}
	
	public void clearProfileNoteSignedInfo() throws Exception {
		ZalrotroElementChildList gecl = childrenAndMeta.get("profileNoteSignedInfo");
		if(gecl == null)
			return;
		
		gecl.clearChildren();
	}
	
	/**
	 * Wraps this note as gx:zalrotro/gx:profile. The profile holds a gx:keyPair carrying the given
	 * identifier, followed by this note's own content.
	 */
	public Document buildSignableDocument(String pki) throws Exception {
		Document document = docBuilder.newDocument();
		
		Element rootel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		// Declaring the gx prefix on the root lets serialisers write the prefixed names below with
		// a bound namespace.
		rootel.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(rootel);
		Element profileel = document.createElementNS("http://www.zalrotro.com.au/", "gx:profile");
		rootel.appendChild(profileel);
		Element keypairel = document.createElementNS("http://www.zalrotro.com.au/", "gx:keyPair");
		profileel.appendChild(keypairel);
		Element pkiel = document.createElementNS("http://www.zalrotro.com.au/", "gx:publicKeyIdentifier");
		keypairel.appendChild(pkiel);
		pkiel.setTextContent(pki);
		
		// Appended after the key pair, so the identifier element comes before the note's own
		// content inside gx:profile.
		appendToElement(document, profileel);
				
		return document;
		
	}
	
	private boolean matchFilterText(String filterText) {
		if(filterText == null || filterText.isEmpty())
			return true;
		
		// Lowercasing both sides makes the check case-insensitive: filter VIEW matches note text
		// Reviewed because view is a substring of reviewed.
		filterText = filterText.toLowerCase();
		
		//note text
		ProfileNoteSignedInfo pnsi = getProfileNodeSignedInfo();
		String text = pnsi.getProfileNoteText();
		if(text != null && text.toLowerCase().contains(filterText))
			return true;
		
		//email address
		String email = pnsi.getProfileNoteEmail();
		if(email != null && email.toLowerCase().contains(filterText))
			return true;
		
		//time
		String time = pnsi.getProfileNoteTime();
		if(time != null && time.toLowerCase().contains(filterText))
			return true;
		
		return false;
	}
	
	private boolean matchFilterStatus(String filterStatus) {
		if(filterStatus == null || filterStatus.isEmpty())
			return true;
		
		filterStatus = filterStatus.toLowerCase();
		
		String status = getProfileNoteStatus();
		// Unlike the text filter this needs the whole status to match, ignoring case: filter Open
		// matches OPEN but not Opened.
		if(status != null && status.toLowerCase().equals(filterStatus))
			return true;
		
		return false;
	}
	
	public boolean matchFilter(String filterText, String filterStatus) {
		// Status is tested first, and && skips reading the signed info when that test fails.
		return matchFilterStatus(filterStatus) && matchFilterText(filterText);
	}

}
