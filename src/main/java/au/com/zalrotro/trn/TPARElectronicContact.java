package au.com.zalrotro.trn;


/**
 * The contact person of a payer, payee or agent in a taxable payments annual report, with
 * telephone, facsimile and e-mail. Its child elements are declared in tparElectronicContact.fxml.
 */
public class TPARElectronicContact extends ZalrotroFXMLBranchElement {
	public TPARElectronicContact() throws Exception {
		this("http://www.zalrotro.com.au/", "tparElectronicContact", null, null, null);
	}
	
	public TPARElectronicContact(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TPARElectronicContact(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("tparElectronicContact.fxml");
	}
	
	public String getContactName() {
		return getChildValue("contactName");
	}
	
	public String getElectronicMailAddressT() {
		return getChildValue("electronicMailAddressT");
	}
	
	/**
	 * The telephone area code followed by the number; null when neither is set.
	 */
	public String getFullTelephoneNumber() {
		return TFND0004ElectronicContact.joinNumber(getChildValue("telephoneAreaC"), getChildValue("telephoneMinimalN"));
	}
	
	/**
	 * The facsimile area code followed by the number; null when neither is set.
	 */
	public String getFullFacsimileNumber() {
		return TFND0004ElectronicContact.joinNumber(getChildValue("facsimileAreaC"), getChildValue("facsimileMinimalN"));
	}
}
