/*
 * Wraps a signature element whose four text values (certificate, date-time, digest and signature
 * value) are read and written by name through the inherited child-value accessors. Each getter and
 * setter pair maps to one child element declared in the layout file.
 */
package au.com.zalrotro.trn;

/**
 * A signature added to a business message by a reader: the signer's certificate, the time, the digest of the
 * time and the signature value.
 */
public class BusinessMessageSignature extends ZalrotroFXMLBranchElement {
	
	/**
	 * The no-argument form fixes the default namespace and the element name
	 * businessMessageSignature, and leaves the three SBR arguments null.
	 */
	public BusinessMessageSignature() throws Exception {
		this("http://www.zalrotro.com.au/", "businessMessageSignature", null, null, null);
	}
	
	public BusinessMessageSignature(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false the layout file is not loaded; the five-argument constructor
	 * always passes true.
	 */
	public BusinessMessageSignature(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("businessMessageSignature.fxml");
	}
	
	public String getMessageSignatureCertificate() {
		return getChildValue("messageSignatureCertificate");
	}
	
	public void setMessageSignatureCertificate(String value) throws Exception {
		setChildValue("messageSignatureCertificate", value);
	}
	
	public String getMessageSignatureDateTime() {
		return getChildValue("messageSignatureDateTime");
	}
	
	public void setMessageSignatureDateTime(String value) throws Exception {
		setChildValue("messageSignatureDateTime", value);
	}
	
	public String getMessageSignatureDigest() {
		return getChildValue("messageSignatureDigest");
	}
	
	public void setMessageSignatureDigest(String value) throws Exception {
		setChildValue("messageSignatureDigest", value);
	}
	
	public String getMessageSignatureSignature() {
		return getChildValue("messageSignatureSignature");
	}
	
	public void setMessageSignatureSignature(String value) throws Exception {
		setChildValue("messageSignatureSignature", value);
	}
}
