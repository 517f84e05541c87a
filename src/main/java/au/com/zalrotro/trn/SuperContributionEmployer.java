/*
 * Exposes an ABN and an organisation name from the children loaded from
 * superContributionEmployer.fxml, read-only and as text, each looked up by element name; nothing
 * in this class sets them.
 */
package au.com.zalrotro.trn;


/**
 * The employer a super contribution is paid for. Its child elements are declared in
 * superContributionEmployer.fxml.
 */
public class SuperContributionEmployer extends ZalrotroFXMLBranchElement {
	public SuperContributionEmployer() throws Exception {
		this("http://www.zalrotro.com.au/", "superContributionEmployer", null, null, null);
	}
	
	public SuperContributionEmployer(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SuperContributionEmployer(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// createChildren false skips the layout so that other children can be supplied in its
		// place.
		if(createChildren)
			loadChildren("superContributionEmployer.fxml");
	}
	
	public String getSuperContributionEmployerABN() {
		return getChildValue("superContributionEmployerABN");
	}
	
	public String getSuperContributionEmployerOrganisationName() {
		return getChildValue("superContributionEmployerOrganisationName");
	}
}
