package au.com.zalrotro.trn;


/**
 * The super product a counterparty (super fund) offers: its USI, electronic service address and
 * the employer's identifier. Its child elements are declared in superProductDetails.fxml.
 */
public class SuperProductDetails extends ZalrotroFXMLBranchElement {
	public SuperProductDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "superProductDetails", null, null, null);
	}
	
	public SuperProductDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SuperProductDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("superProductDetails.fxml");
	}
	
	public String getSuperProductUSI() {
		return getChildValue("superProductUSI");
	}
	
	public String getSuperProductESA() {
		return getChildValue("superProductESA");
	}
	
	public String getSuperProductEmployerIdentifier() {
		return getChildValue("superProductEmployerIdentifier");
	}
}
