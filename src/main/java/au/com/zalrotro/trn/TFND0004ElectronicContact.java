/*
 * Reads a contact's name, telephone parts and e-mail as string children. It joins the area code
 * and number into one string through joinNumber, which TPARElectronicContact also calls for its
 * telephone and facsimile. The children come from tfnd0004ElectronicContact.fxml when
 * createChildren is true.
 */
package au.com.zalrotro.trn;


/**
 * Contact details: a contact person's name, telephone and e-mail address. Its child elements are
 * declared in tfnd0004ElectronicContact.fxml.
 */
public class TFND0004ElectronicContact extends ZalrotroFXMLBranchElement {
	public TFND0004ElectronicContact() throws Exception {
		this("http://www.zalrotro.com.au/", "tfnd0004ElectronicContact", null, null, null);
	}
	
	public TFND0004ElectronicContact(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TFND0004ElectronicContact(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("tfnd0004ElectronicContact.fxml");
	}
	
	public String getPersonUnstructuredNameFullNameT() {
		return getChildValue("personUnstructuredNameFullNameT");
	}
	
	public String getTelephoneAreaC() {
		return getChildValue("telephoneAreaC");
	}
	
	public String getTelephoneMinimalN() {
		return getChildValue("telephoneMinimalN");
	}
	
	public String getElectronicMailAddressT() {
		return getChildValue("electronicMailAddressT");
	}
	
	/**
	 * The area code followed by the number; null when neither is set.
	 */
	public String getFullTelephoneNumber() {
		return joinNumber(getTelephoneAreaC(), getTelephoneMinimalN());
	}
	
	static String joinNumber(String area, String number) {
		// Each part is trimmed and appended with no separator: area " 02 " and number "98765432"
		// give "0298765432". If both are null or blank, the builder stays empty and null is
		// returned rather than an empty string.
		StringBuilder sb = new StringBuilder();
		if(area != null)
			sb.append(area.trim());
		if(number != null)
			sb.append(number.trim());
		return sb.length() == 0 ? null : sb.toString();
	}
}
