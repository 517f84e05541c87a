/*
 * Holds a person's current name as three string children, each with a getter and a setter keyed by
 * the same literal. Other elements in this package, such as the super member details and the
 * sender, hold it as a nested child. Construction loads tfnd0004PersonNameDetailsCurrent.fxml
 * after the base element, unless createChildren is false.
 */
package au.com.zalrotro.trn;


/**
 * A person's current name: family, given and other given names. Its child elements are declared in
 * tfnd0004PersonNameDetailsCurrent.fxml.
 */
public class TFND0004PersonNameDetailsCurrent extends ZalrotroFXMLBranchElement {
	public TFND0004PersonNameDetailsCurrent() throws Exception {
		this("http://www.zalrotro.com.au/", "tfnd0004PersonNameDetailsCurrent", null, null, null);
	}
	
	public TFND0004PersonNameDetailsCurrent(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TFND0004PersonNameDetailsCurrent(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("tfnd0004PersonNameDetailsCurrent.fxml");
	}
	
	public String getFamilyNameT() {
		return getChildValue("familyNameT");
	}
	
	/**
	 * The setters declare Exception because setChildValue does; the getters declare none.
	 */
	public void setFamilyNameT(String value) throws Exception {
		setChildValue("familyNameT", value);
	}
	
	public String getGivenNameT() {
		return getChildValue("givenNameT");
	}
	
	public void setGivenNameT(String value) throws Exception {
		setChildValue("givenNameT", value);
	}
	
	public String getOtherGivenNameT() {
		return getChildValue("otherGivenNameT");
	}
	
	public void setOtherGivenNameT(String value) throws Exception {
		setChildValue("otherGivenNameT", value);
	}
}
