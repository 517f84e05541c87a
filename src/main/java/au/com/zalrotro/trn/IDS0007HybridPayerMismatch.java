package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The HybridPayerMismatch element of a form (a sub-element model); its child elements are declared in
 * ids0007hybridpayermismatch.fxml.
 */
@DefaultProperty(value="children")
public class IDS0007HybridPayerMismatch extends ZalrotroFXMLBranchElement {
	public IDS0007HybridPayerMismatch() throws Exception {
		this("http://www.zalrotro.com.au/", "HybridPayerMismatch", "http://www.sbr.gov.au/ato/ids", "tns:HybridPayerMismatch", "RP");
	}
	
	public IDS0007HybridPayerMismatch(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public IDS0007HybridPayerMismatch(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("ids0007hybridpayermismatch.fxml");
	}
}
