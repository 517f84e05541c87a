/*
 * Reads three super amounts of a phase 1 payee as text. The constructors load the children from
 * its fxml file, and PEE0003RemunerationPAYGW.getSuperannuationContribution returns this type.
 */
package au.com.zalrotro.trn;

/**
 * The super of a payee (STP phase 1, year to date): reportable employer contributions, ordinary time earnings and
 * the super guarantee amount.
 */
public class PEE0003SuperannuationContribution extends ZalrotroFXMLBranchElement {
	
	public PEE0003SuperannuationContribution() throws Exception {
		this("http://www.zalrotro.com.au/", "SuperannuationContribution", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:SuperannuationContribution", null);
	}
	
	public PEE0003SuperannuationContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * The five-argument and default constructors pass createChildren as true; only a direct call
	 * with false leaves the element without its children.
	 */
	public PEE0003SuperannuationContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003superannuationcontribution.fxml");
	}
	
	public String getEmployerReportableA() {
		return getChildValue("EmployerReportableA");
	}
	
	public String getOrdinaryTimeEarningsA() {
		return getChildValue("OrdinaryTimeEarningsA");
	}
	
	/**
	 * None of these amounts enters PEE0003Payee.getTotalTaxAmount.
	 */
	public String getEmployerContributionsSGA() {
		return getChildValue("EmployerContributionsSGA");
	}
}
