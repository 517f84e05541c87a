/*
 * Wraps the children from signedFile.fxml with getters and setters that read and write them by
 * element name. The identifier has neither a getter nor a setter here; only
 * assignUUIDToSignedFileIdentifier fills it in, and it can run repeatedly without changing the
 * identifier once it is set.
 */
package au.com.zalrotro.trn;

import java.util.UUID;

/**
 * A file covered by a signature: its identifier, stored name, original name and SHA-1 digest (base64).
 */
public class SignedFile extends ZalrotroFXMLBranchElement {
	
	public SignedFile() throws Exception {
		this("http://www.zalrotro.com.au/", "signedFile", null, null, null);
	}
	
	public SignedFile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SignedFile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		// createChildren false skips signedFile.fxml, so the accessors then depend on whatever
		// children are loaded instead.
		if(createChildren)
			loadChildren("signedFile.fxml");
	}
	
	public String getSignedFileName() {
		return getChildValue("signedFileName");
	}
	
	public void setSignedFileName(String value) throws Exception {
		setChildValue("signedFileName", value);
	}
	
	public String getSignedFileOriginalName() {
		return getChildValue("signedFileOriginalName");
	}
	
	public void setSignedFileOriginalName(String value) throws Exception {
		setChildValue("signedFileOriginalName", value);
	}
	
	public String getSignedFileDigest() {
		return getChildValue("signedFileDigest");
	}
	
	/**
	 * The digest is stored exactly as given; nothing here computes it or checks it against the
	 * file.
	 */
	public void setSignedFileDigest(String value) throws Exception {
		setChildValue("signedFileDigest", value);
	}
	
	/**
	 * Gives the element a new random identifier when it has none; an identifier already set stays.
	 */
	public void assignUUIDToSignedFileIdentifier() throws Exception {
		String value = getChildValue("signedFileIdentifier");
		// Example: a null or "" identifier gets a fresh random UUID, while "abc" is kept, so
		// repeated calls leave one stable identifier.
		if(value == null || value.isEmpty())
			setChildValue("signedFileIdentifier", UUID.randomUUID().toString());
	}
}
