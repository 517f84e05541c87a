package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The HybridArrangementRestructure element of a form (a sub-element model); its child elements are declared in
 * ids0007hybridarrangementrestructure.fxml.
 */
@DefaultProperty(value="children")
public class IDS0007HybridArrangementRestructure extends ZalrotroFXMLBranchElement {
	public IDS0007HybridArrangementRestructure() throws Exception {
		this("http://www.zalrotro.com.au/", "HybridArrangementRestructure", "http://www.sbr.gov.au/ato/ids", "tns:HybridArrangementRestructure", "RP");
	}
	
	public IDS0007HybridArrangementRestructure(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public IDS0007HybridArrangementRestructure(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("ids0007hybridarrangementrestructure.fxml");
	}
}
