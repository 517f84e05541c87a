package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The INT element of a form (a sub-element model); its child elements are declared in
 * iee0004int.fxml.
 */
@DefaultProperty(value="children")
public class IEE0004INT extends ZalrotroFXMLBranchElement {
	public IEE0004INT() throws Exception {
		this("http://www.zalrotro.com.au/", "INT", "http://www.sbr.gov.au/ato/iee", "tns:INT", "INT");
	}
	
	public IEE0004INT(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public IEE0004INT(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("iee0004int.fxml");
	}
}
