package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The RP element of a form (a sub-element model); its child elements are declared in
 * trt0012rp.fxml.
 */
@DefaultProperty(value="children")
public class TRT0012RP extends ZalrotroFXMLBranchElement {
	public TRT0012RP() throws Exception {
		this("http://www.zalrotro.com.au/", "RP", "http://www.sbr.gov.au/ato/trt", "tns:RP", "RP");
	}
	
	public TRT0012RP(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public TRT0012RP(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("trt0012rp.fxml");
	}
	
	/**
	 * The business details (BusinessDetails), created when absent.
	 */
	public TRT0012BusinessDetails getTRT0012BusinessDetails() {
		try {
			return getOrAdd("BusinessDetails");
		}
		catch(Exception e) {
			return null;
		}
	}
}
