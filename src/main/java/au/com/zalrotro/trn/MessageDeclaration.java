package au.com.zalrotro.trn;

import java.util.UUID;

/**
 * A declaration signed on a business message: identifier, time, the declarer's certificate and public key
 * identifier, the digest of the time section and the signature over the message and the time.
 */
public class MessageDeclaration extends ZalrotroFXMLBranchElement {
	
	public MessageDeclaration() throws Exception {
		this("http://www.zalrotro.com.au/", "messageDeclaration", null, null, null);
	}
	
	public MessageDeclaration(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public MessageDeclaration(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("messageDeclaration.fxml");
	}
	
	public String getDeclarationTime() {
		return getChildValue("declarationTime");
	}
	
	public void setDeclarationTime(String value) throws Exception {
		setChildValue("declarationTime", value);
	}
	
	public String getDeclarationCertificate() {
		return getChildValue("declarationCertificate");
	}
	
	public void setDeclarationCertificate(String value) throws Exception {
		setChildValue("declarationCertificate", value);
	}
	
	public void setDeclarationPublicKeyIdentifier(String value) throws Exception {
		setChildValue("declarationPublicKeyIdentifier", value);
	}
	
	public String getDeclarationTimeDigest() {
		return getChildValue("declarationTimeDigest");
	}
	
	public void setDeclarationTimeDigest(String value) throws Exception {
		setChildValue("declarationTimeDigest", value);
	}
	
	public void setDeclarationSignatureDigest(String value) throws Exception {
		setChildValue("declarationSignatureDigest", value);
	}
	
	public String getDeclarationSignature() {
		return getChildValue("declarationSignature");
	}
	
	public void setDeclarationSignature(String value) throws Exception {
		setChildValue("declarationSignature", value);
	}
	
	/**
	 * Gives the element a new random identifier when it has none; an identifier already set stays.
	 */
	public void assignUUIDToDeclarationIdentifier() throws Exception {
		String value = getChildValue("declarationIdentifier");
		if(value == null || value.isEmpty())
			setChildValue("declarationIdentifier", UUID.randomUUID().toString());
	}
}
