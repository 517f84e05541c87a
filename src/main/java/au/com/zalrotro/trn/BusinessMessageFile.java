/*
 * Holds one attachment of a business message, reading and writing each field as a named string
 * child through the inherited getChildValue and setChildValue.
 */
package au.com.zalrotro.trn;

import java.util.UUID;

/**
 * A file attached to a business message: identifier, stored name, original name and SHA-1 digest (base64).
 */
public class BusinessMessageFile extends ZalrotroFXMLBranchElement {
	
	public BusinessMessageFile() throws Exception {
		this("http://www.zalrotro.com.au/", "businessMessageFile", null, null, null);
	}
	
	public BusinessMessageFile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * Children load from businessMessageFile.fxml only when createChildren is true; the two
	 * shorter constructors always pass true.
	 */
	public BusinessMessageFile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("businessMessageFile.fxml");
	}
	
	public String getMessageFileName() {
		return getChildValue("messageFileName");
	}
	
	public void setMessageFileName(String value) throws Exception {
		setChildValue("messageFileName", value);
	}
	
	/**
	 * BusinessMessage.matchFilter lower-cases this name and looks for its filter inside it.
	 */
	public String getMessageFileOriginalName() {
		return getChildValue("messageFileOriginalName");
	}
	
	public void setMessageFileOriginalName(String value) throws Exception {
		setChildValue("messageFileOriginalName", value);
	}
	
	/**
	 * BusinessMessage.sortBusinessMessageFile orders attachments by this value, with null digests
	 * first.
	 */
	public String getMessageFileDigest() {
		return getChildValue("messageFileDigest");
	}
	
	public void setMessageFileDigest(String value) throws Exception {
		setChildValue("messageFileDigest", value);
	}
	
	/**
	 * Gives the element a new random identifier when it has none; an identifier already set stays.
	 */
	public void assignUUIDToMessageFileIdentifier() throws Exception {
		String value = getChildValue("messageFileIdentifier");
		// Null and empty both count as no identifier, so repeated calls keep the first UUID
		// assigned.
		if(value == null || value.isEmpty())
			setChildValue("messageFileIdentifier", UUID.randomUUID().toString());
	}
}
