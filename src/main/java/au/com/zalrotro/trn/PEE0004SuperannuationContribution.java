/*
 * Models one super contribution element of a payee as a branch backed by an FXML layout. The
 * no-argument constructor fixes the element and SBR names and leaves the context null, and the
 * five-argument constructor always loads the children. The getters read the entitlement type code
 * and the year-to-date amount as strings by child name.
 */
package au.com.zalrotro.trn;

/**
 * A super entitlement of a payee (STP phase 2): its type code (O, L, R) and the year-to-date amount.
 */
public class PEE0004SuperannuationContribution extends ZalrotroFXMLBranchElement {
	
	public PEE0004SuperannuationContribution() throws Exception {
		this("http://www.zalrotro.com.au/", "SuperannuationContribution", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:SuperannuationContribution", null);
	}
	
	public PEE0004SuperannuationContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004SuperannuationContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		// The layout is loaded only after super has set the names, and only when createChildren is
		// true.
		if(createChildren)
			loadChildren("pee0004superannuationcontribution.fxml");
	}
	
	public String getEntitlementTypeCValue() {
		return getChildValue("EntitlementTypeC");
	}
	
	public String getEmployerContributionsYearToDateAValue() {
		return getChildValue("EmployerContributionsYearToDateA");
	}
}
