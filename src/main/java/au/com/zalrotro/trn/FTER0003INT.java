package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The INT element of a form (a sub-element model); its child elements are declared in
 * fter0003int.fxml.
 */
@DefaultProperty(value="children")
public class FTER0003INT extends ZalrotroFXMLBranchElement {
	public FTER0003INT() throws Exception {
		this("http://www.zalrotro.com.au/", "INT", "http://www.sbr.gov.au/ato/fter", "tns:INT", "INT");
	}
	
	public FTER0003INT(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public FTER0003INT(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("fter0003int.fxml");
	}
}
