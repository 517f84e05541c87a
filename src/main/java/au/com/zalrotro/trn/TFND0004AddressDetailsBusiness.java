/*
 * Holds an address as six string-keyed children, each with a getter and a setter, loaded from
 * tfnd0004AddressDetailsBusiness.fxml when createChildren is true. It adds getCountryName, which
 * turns a country code into an English name through the JDK's locale data.
 */
package au.com.zalrotro.trn;

import java.util.Locale;

/**
 * An Australian or overseas address: two lines, locality, state, postcode and country code. Its
 * child elements are declared in tfnd0004AddressDetailsBusiness.fxml.
 */
public class TFND0004AddressDetailsBusiness extends ZalrotroFXMLBranchElement {
	public TFND0004AddressDetailsBusiness() throws Exception {
		this("http://www.zalrotro.com.au/", "tfnd0004AddressDetailsBusiness", null, null, null);
	}
	
	public TFND0004AddressDetailsBusiness(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TFND0004AddressDetailsBusiness(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("tfnd0004AddressDetailsBusiness.fxml");
	}
	
	public String getLine1T() {
		return getChildValue("line1T");
	}
	
	public void setLine1T(String value) throws Exception {
		setChildValue("line1T", value);
	}
	
	public String getLine2T() {
		return getChildValue("line2T");
	}
	
	public void setLine2T(String value) throws Exception {
		setChildValue("line2T", value);
	}
	
	public String getLocalityNameT() {
		return getChildValue("localityNameT");
	}
	
	public void setLocalityNameT(String value) throws Exception {
		setChildValue("localityNameT", value);
	}
	
	public String getStateOrTerritoryC() {
		return getChildValue("stateOrTerritoryC");
	}
	
	public void setStateOrTerritoryC(String value) throws Exception {
		setChildValue("stateOrTerritoryC", value);
	}
	
	public String getPostcodeT() {
		return getChildValue("postcodeT");
	}
	
	public void setPostcodeT(String value) throws Exception {
		setChildValue("postcodeT", value);
	}
	
	public String getCountryC() {
		return getChildValue("countryC");
	}
	
	public void setCountryC(String value) throws Exception {
		setChildValue("countryC", value);
	}
	
	/**
	 * The English name of a two-letter country code (for example "nz" gives "New Zealand"); the
	 * code itself when it names no country, null for no code.
	 */
	public String getCountryName(String countryCode) {
		// Uses only its argument, not this element's countryC child. Null and empty input return
		// null before any Locale is built.
		if(countryCode == null || countryCode.isEmpty())
			return null;
		// Uppercasing with Locale.ROOT keeps the result independent of the default locale. For
		// example, "nz" becomes "NZ", which getDisplayCountry in English names New Zealand.
		String name = new Locale("", countryCode.toUpperCase(Locale.ROOT)).getDisplayCountry(Locale.ENGLISH);
		// For a code the JDK has no name for, getDisplayCountry hands back the code itself. The
		// case-insensitive match catches that, so the caller gets its own text back unchanged.
		if(name == null || name.isEmpty() || name.equalsIgnoreCase(countryCode))
			return countryCode;
		return name;
	}
}
