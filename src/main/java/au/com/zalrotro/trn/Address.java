/*
 * Holds one postal or street address whose values sit in child elements loaded from address.fxml.
 * Each getter reads one child by name and returns its raw string, with no parsing or checking of
 * country, state or postcode.
 */
package au.com.zalrotro.trn;

public class Address extends ZalrotroFXMLBranchElement {

	public Address() throws Exception {
		this("http://www.zalrotro.com.au/", "address", null, null, null);
	}

	public Address(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * Passing false skips loading address.fxml, so the element starts without the child elements
	 * the getters read.
	 */
	public Address(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("address.fxml");
	}

	public String getAddressCountry() {
		return getChildValue("addressCountry");
	}

	public String getAddressLine1() {
		return getChildValue("addressLine1");
	}

	public String getAddressLine2() {
		return getChildValue("addressLine2");
	}

	public String getAddressLocality() {
		return getChildValue("addressLocality");
	}

	public String getAddressPostcode() {
		return getChildValue("addressPostcode");
	}

	public String getAddressState() {
		return getChildValue("addressState");
	}
}
