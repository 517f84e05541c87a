package au.com.zalrotro.trn;

/**
 * The signed part of a business message: its id (the signature's reference), the time, message and declaration
 * texts and the files, each with its digest.
 */
public class MessageHashedSection extends ZalrotroFXMLBranchElement {
	
	public MessageHashedSection() throws Exception {
		this("http://www.zalrotro.com.au/", "messageHashedSection", null, null, null);
	}
	
	public MessageHashedSection(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public MessageHashedSection(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("messageHashedSection.fxml");
	}
	
	public String getWsuId() {
		return getChildValue("wsuId");
	}
	
	public void setWsuId(String value) throws Exception {
		setChildValue("wsuId", value);
	}
	
	public void setSignedCreateTime(String value) throws Exception {
		setChildValue("signedCreateTime", value);
	}
	
	public void setSignedMessageText(String value) throws Exception {
		setChildValue("signedMessageText", value);
	}
	
	public void setSignedDeclarationText(String value) throws Exception {
		setChildValue("signedDeclarationText", value);
	}
	
	public SignedFile getSignedFile(int i) {
		return get("signedFile", i);
	}
	
	public int getSignedFileCount() {
		return count("signedFile");
	}
	
	/**
	 * Adds a signed file with the given stored name, original name and digest.
	 */
	public SignedFile addSignedFile(String fileName, String originalName, String digest) throws Exception {
		SignedFile signedFile = add("signedFile");
		signedFile.setSignedFileName(fileName);
		signedFile.setSignedFileOriginalName(originalName);
		signedFile.setSignedFileDigest(digest);
		return signedFile;
	}
}
