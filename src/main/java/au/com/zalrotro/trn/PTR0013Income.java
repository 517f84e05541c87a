package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The Income element of a form (a sub-element model); its child elements are declared in
 * ptr0013income.fxml.
 */
@DefaultProperty(value="children")
public class PTR0013Income extends ZalrotroFXMLBranchElement {
	public PTR0013Income() throws Exception {
		this("http://www.zalrotro.com.au/", "Income", "http://www.sbr.gov.au/ato/ptr", "tns:Income", "RP");
	}
	
	public PTR0013Income(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public PTR0013Income(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("ptr0013income.fxml");
	}
}
