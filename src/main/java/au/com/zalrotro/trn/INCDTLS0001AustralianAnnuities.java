package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The AustralianAnnuities element of a form (a sub-element model); its child elements are declared in
 * incdtls0001australianannuities.fxml.
 */
@DefaultProperty(value="children")
public class INCDTLS0001AustralianAnnuities extends ZalrotroFXMLBranchElement {
	public INCDTLS0001AustralianAnnuities() throws Exception {
		this("http://www.zalrotro.com.au/", "AustralianAnnuities", "http://www.sbr.gov.au/ato/incdtls", "tns:AustralianAnnuities", "RP");
	}
	
	public INCDTLS0001AustralianAnnuities(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public INCDTLS0001AustralianAnnuities(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("incdtls0001australianannuities.fxml");
	}
}
