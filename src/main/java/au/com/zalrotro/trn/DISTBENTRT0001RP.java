package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The RP element of a form (a sub-element model); its child elements are declared in
 * distbentrt0001rp.fxml.
 */
@DefaultProperty(value="children")
public class DISTBENTRT0001RP extends ZalrotroFXMLBranchElement {
	public DISTBENTRT0001RP() throws Exception {
		this("http://www.zalrotro.com.au/", "RP", "http://www.sbr.gov.au/ato/distbentrt", "tns:RP", "RP");
	}
	
	public DISTBENTRT0001RP(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public DISTBENTRT0001RP(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("distbentrt0001rp.fxml");
	}
}
