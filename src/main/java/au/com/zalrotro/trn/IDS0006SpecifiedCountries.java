package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The SpecifiedCountry element of a form (a sub-element model); its child elements are declared in
 * ids0006specifiedcountries.fxml.
 */
@DefaultProperty(value="children")
public class IDS0006SpecifiedCountries extends ZalrotroFXMLBranchElement {
	public IDS0006SpecifiedCountries() throws Exception {
		this("http://www.zalrotro.com.au/", "SpecifiedCountry", "http://www.sbr.gov.au/ato/ids", "tns:SpecifiedCountry", "RP");
	}
	
	public IDS0006SpecifiedCountries(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public IDS0006SpecifiedCountries(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("ids0006specifiedcountries.fxml");
	}
}
