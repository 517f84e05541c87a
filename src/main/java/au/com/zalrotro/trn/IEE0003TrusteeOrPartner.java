package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The TrusteeOrPartner element of a form (a sub-element model); its child elements are declared in
 * iee0003trusteeorpartner.fxml.
 */
@DefaultProperty(value="children")
public class IEE0003TrusteeOrPartner extends ZalrotroFXMLBranchElement {
	public IEE0003TrusteeOrPartner() throws Exception {
		this("http://www.zalrotro.com.au/", "TrusteeOrPartner", "http://www.sbr.gov.au/ato/iee", "tns:TrusteeOrPartner", "RP");
	}
	
	public IEE0003TrusteeOrPartner(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public IEE0003TrusteeOrPartner(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("iee0003trusteeorpartner.fxml");
	}
}
