package au.com.zalrotro.trn;

/**
 * A certificate that has access to a file: its public key identifier, the base64 DER and the PEM form of the
 * X.509 certificate, the file key wrapped with the certificate's public key and the access granted.
 */
public class ZalrotroCertificate extends ZalrotroFXMLBranchElement {
	
	public ZalrotroCertificate() throws Exception {
		this("http://www.zalrotro.com.au/", "zalrotroCertificate", null, null, null);
	}
	
	public ZalrotroCertificate(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ZalrotroCertificate(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("zalrotroCertificate.fxml");
	}
	
	public String getPublicKeyIdentifier() {
		return getChildValue("publicKeyIdentifier");
	}
	
	public void setPublicKeyIdentifier(String value) throws Exception {
		setChildValue("publicKeyIdentifier", value);
	}
	
	public String getPublicCertificate() {
		return getChildValue("publicCertificate");
	}
	
	public void setPublicCertificate(String value) throws Exception {
		setChildValue("publicCertificate", value);
	}
	
	public String getPemEncodedPublicCertificate() {
		return getChildValue("pemEncodedPublicCertificate");
	}
	
	public void setPemEncodedPublicCertificate(String value) throws Exception {
		setChildValue("pemEncodedPublicCertificate", value);
	}
	
	public String getKey() {
		return getChildValue("key");
	}
	
	public void setKey(String value) throws Exception {
		setChildValue("key", value);
	}
	
	public void setAccessLevel(String value) throws Exception {
		setChildValue("accessLevel", value);
	}
	
	public void setAccessScope(String value) throws Exception {
		setChildValue("accessScope", value);
	}
}
