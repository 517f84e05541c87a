/*
 * Reads a payee's current name parts as text. The default constructor binds it to the
 * PersonNameDetails element name rather than the class name, and the fxml file supplies the three
 * name children.
 */
package au.com.zalrotro.trn;

/**
 * The current name of a payee: family name, given name and other given names.
 */
public class PEE0003PersonNameDetailsCurrent extends ZalrotroFXMLBranchElement {
	
	public PEE0003PersonNameDetailsCurrent() throws Exception {
		this("http://www.zalrotro.com.au/", "PersonNameDetails", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:PersonNameDetails", null);
	}
	
	public PEE0003PersonNameDetailsCurrent(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003PersonNameDetailsCurrent(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003personnamedetailscurrent.fxml");
	}
	
	public String getFamilyNameT() {
		return getChildValue("FamilyNameT");
	}
	
	public String getGivenNameT() {
		return getChildValue("GivenNameT");
	}
	
	/**
	 * Returns whatever the OtherGivenNameT child holds; it is not joined with the given name here.
	 */
	public String getOtherGivenNameT() {
		return getChildValue("OtherGivenNameT");
	}
}
