package au.com.zalrotro.trn;

/**
 * The contact of a person: full name, telephone (service line, area code, number) and e-mail address.
 */
public class ProfileElectronicContact extends ZalrotroFXMLBranchElement {
	
	public ProfileElectronicContact() throws Exception {
		this("http://www.zalrotro.com.au/", "profileElectronicContact", null, null, null);
	}
	
	public ProfileElectronicContact(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ProfileElectronicContact(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("profileElectronicContact.fxml");
	}
	
	public String getPersonUnstructuredNameFullNameT() {
		return getChildValue("personUnstructuredNameFullNameT");
	}
	
	public String getElectronicContactTelephoneServiceLineCode() {
		return getChildValue("electronicContactTelephoneServiceLineCode");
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
	 * The area code and the number joined by a space, e.g. "02 99998888"; either alone when the
	 * other is blank, null when both are.
	 */
	public String getFullTelephoneNumber() {
		String area = getTelephoneAreaC();
		String number = getTelephoneMinimalN();
		
		StringBuilder sb = new StringBuilder();
		if(area != null && !area.trim().isEmpty())
			sb.append(area.trim());
		if(number != null && !number.trim().isEmpty()) {
			if(sb.length() > 0)
				sb.append(" ");
			sb.append(number.trim());
		}
		
		return sb.length() > 0 ? sb.toString() : null;
	}
}
