package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The Property element of a form (a sub-element model); its child elements are declared in
 * rntlprpty0001property.fxml.
 */
@DefaultProperty(value="children")
public class RNTLPRPTY0001Property extends ZalrotroFXMLBranchElement {
	public RNTLPRPTY0001Property() throws Exception {
		this("http://www.zalrotro.com.au/", "Property", "http://www.sbr.gov.au/ato/rntlprpty", "tns:Property", "RP");
	}
	
	public RNTLPRPTY0001Property(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public RNTLPRPTY0001Property(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("rntlprpty0001property.fxml");
	}
}
