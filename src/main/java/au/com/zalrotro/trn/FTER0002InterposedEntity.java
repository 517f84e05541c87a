package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The InterposedEntity element of a form (a sub-element model); its child elements are declared in
 * fter0002interposedentity.fxml.
 */
@DefaultProperty(value="children")
public class FTER0002InterposedEntity extends ZalrotroFXMLBranchElement {
	public FTER0002InterposedEntity() throws Exception {
		this("http://www.zalrotro.com.au/", "InterposedEntity", "http://www.sbr.gov.au/ato/fter", "tns:InterposedEntity", "RP");
	}
	
	public FTER0002InterposedEntity(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public FTER0002InterposedEntity(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("fter0002interposedentity.fxml");
	}
}
