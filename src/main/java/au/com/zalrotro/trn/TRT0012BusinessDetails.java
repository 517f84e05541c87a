package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The BusinessDetails element of a form (a sub-element model); its child elements are declared in
 * trt0012businessdetails.fxml.
 */
@DefaultProperty(value="children")
public class TRT0012BusinessDetails extends ZalrotroFXMLBranchElement {
	public TRT0012BusinessDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "BusinessDetails", "http://www.sbr.gov.au/ato/trt", "tns:BusinessDetails", "RP");
	}
	
	public TRT0012BusinessDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public TRT0012BusinessDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("trt0012businessdetails.fxml");
	}
	
	/**
	 * The business income (Income), created when absent.
	 */
	public TRT0012BusinessDetailsIncome getTRT0012BusinessDetailsIncome() {
		try {
			return getOrAdd("Income");
		}
		catch(Exception e) {
			return null;
		}
	}
}
