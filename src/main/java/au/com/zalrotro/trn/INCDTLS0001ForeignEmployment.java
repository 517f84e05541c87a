package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The ForeignEmployment element of a form (a sub-element model); its child elements are declared in
 * incdtls0001foreignemployment.fxml.
 */
@DefaultProperty(value="children")
public class INCDTLS0001ForeignEmployment extends ZalrotroFXMLBranchElement {
	public INCDTLS0001ForeignEmployment() throws Exception {
		this("http://www.zalrotro.com.au/", "ForeignEmployment", "http://www.sbr.gov.au/ato/incdtls", "tns:ForeignEmployment", "RP");
	}
	
	public INCDTLS0001ForeignEmployment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public INCDTLS0001ForeignEmployment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("incdtls0001foreignemployment.fxml");
	}
}
