/*
 * Models a division as a branch element named division whose children are declared in
 * division.fxml; its identifier and name are read by key, and only the identifier can be set here.
 */
package au.com.zalrotro.trn;

public class Division extends ZalrotroFXMLBranchElement {

	public Division() throws Exception {
		this("http://www.zalrotro.com.au/", "division", null, null, null);
	}

	public Division(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, division.fxml is not loaded and the element starts without its
	 * declared children.
	 */
	public Division(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("division.fxml");
	}

	public String getDivisionIdentifier() {
		return getChildValue("divisionIdentifier");
	}

	public String getDivisionName() {
		return getChildValue("divisionName");
	}

	public void setDivisionIdentifier(String value) throws Exception {
		setChildValue("divisionIdentifier", value);
	}
}
