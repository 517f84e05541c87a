package au.com.zalrotro.trn;

import java.util.UUID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A request for a taxation service: identifier, year, entity type, status, the signed part (taxSignedInfo) with
 * its digest, and the client's certificate, signature digest and signature.
 */
public class TaxService extends ZalrotroFXMLBranchElement {
	
	public TaxService() throws Exception {
		this("http://www.zalrotro.com.au/", "taxService", null, null, null);
	}
	
	public TaxService(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TaxService(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("taxService.fxml");
	}
	
	public String getTaxServiceIdentifier() {
		return getChildValue("taxServiceIdentifier");
	}
	
	public void setTaxServiceIdentifier(String value) throws Exception {
		setChildValue("taxServiceIdentifier", value);
	}
	
	public String getTaxServiceYear() {
		return getChildValue("taxServiceYear");
	}
	
	public String getTaxServiceEntityType() {
		return getChildValue("taxServiceEntityType");
	}
	
	public void setTaxServiceEntityType(String value) throws Exception {
		setChildValue("taxServiceEntityType", value);
	}
	
	public String getTaxServiceStatus() {
		return getChildValue("taxServiceStatus");
	}
	
	public void setTaxServiceStatus(String value) throws Exception {
		setChildValue("taxServiceStatus", value);
	}
	
	public TaxSignedInfo getTaxSignedInfo() {
		return getFirst("taxSignedInfo");
	}
	
	public String getTaxSignedInfoDigest() {
		return getChildValue("taxSignedInfoDigest");
	}
	
	public void setTaxSignedInfoDigest(String value) throws Exception {
		setChildValue("taxSignedInfoDigest", value);
	}
	
	public String getTaxServiceCertificate() {
		return getChildValue("taxServiceCertificate");
	}
	
	public void setTaxServiceCertificate(String value) throws Exception {
		setChildValue("taxServiceCertificate", value);
	}
	
	public void setTaxServiceSignatureDigest(String value) throws Exception {
		setChildValue("taxServiceSignatureDigest", value);
	}
	
	public String getTaxServiceSignature() {
		return getChildValue("taxServiceSignature");
	}
	
	public void setTaxServiceSignature(String value) throws Exception {
		setChildValue("taxServiceSignature", value);
	}
	
	/**
	 * Gives the request a new random identifier when it has none; an identifier already set stays.
	 */
	public void assignUUIDToTaxServiceIdentifier() throws Exception {
		String value = getTaxServiceIdentifier();
		if(value == null || value.isEmpty())
			setTaxServiceIdentifier(UUID.randomUUID().toString());
	}
	
	/**
	 * The signed part alone as a document (gx:taxSignedInfo as root), the input of its digest;
	 * null when the request has no signed part.
	 */
	public Document buildTaxSignedInfoC14nDocument() throws Exception {
		TaxSignedInfo tsi = getTaxSignedInfo();
		if(tsi == null)
			return null;
		
		return tsi.buildDocument();
	}
	
	/**
	 * The SignedInfo of the client's signature: one reference to the signed part with its digest
	 * (taxSignedInfoDigest).
	 */
	public void appendSoapSignedInfo(Document doc, Element parent) throws Exception {
		BusinessMessage.appendSignedInfo(doc, parent, new String[] {"#taxSignedInfo"}, new String[] {getTaxSignedInfoDigest()});
	}
}
