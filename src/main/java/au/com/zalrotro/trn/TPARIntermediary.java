/*
 * Reads an agent's ABN and organisation name as string children, and its two addresses and contact
 * as nested elements through getFirst, with no setters. tparIntermediary.fxml supplies the
 * children when createChildren is true.
 */
package au.com.zalrotro.trn;


/**
 * The agent (intermediary) lodging a taxable payments annual report: its ABN, name, addresses and
 * contact. Its child elements are declared in tparIntermediary.fxml.
 */
public class TPARIntermediary extends ZalrotroFXMLBranchElement {
	public TPARIntermediary() throws Exception {
		this("http://www.zalrotro.com.au/", "tparIntermediary", null, null, null);
	}
	
	public TPARIntermediary(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * The base element is built first, then the layout is loaded only if createChildren is true.
	 */
	public TPARIntermediary(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("tparIntermediary.fxml");
	}
	
	public String getIntermediaryAustralianBusinessNumber() {
		return getChildValue("intermediaryAustralianBusinessNumber");
	}
	
	public String getTPARIntermediaryOrganisationName() {
		return getChildValue("tparIntermediaryOrganisationName");
	}
	
	/**
	 * Both addresses share one type and differ only in key.
	 */
	public TFND0004AddressDetailsBusiness getTPARIntermediaryBUSAddressDetails() {
		return getFirst("tparIntermediaryBUSAddressDetails");
	}
	
	public TFND0004AddressDetailsBusiness getTPARIntermediaryPOSAddressDetails() {
		return getFirst("tparIntermediaryPOSAddressDetails");
	}
	
	/**
	 * The key tparElectronicContact matches the element name that TPARElectronicContact's
	 * no-argument constructor uses.
	 */
	public TPARElectronicContact getTPARElectronicContact() {
		return getFirst("tparElectronicContact");
	}
}
