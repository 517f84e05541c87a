/*
 * Gives access to a payee's phase 2 payroll period: the dates as text, and four repeating child
 * kinds, each reached by an index method and a count method over the same child name.
 * PEE0003Payee.getTotalTaxAmount walks every remuneration line here with the count and index pair.
 * For each line it adds the line's tax withheld and that of its termination payments.
 */
package au.com.zalrotro.trn;

/**
 * The payroll period of a payee in an STP phase 2 pay event: start and end date, the remuneration lines and the
 * deductions, super entitlements and reportable fringe benefits.
 */
public class PEE0004PayrollPeriod extends ZalrotroFXMLBranchElement {
	
	public PEE0004PayrollPeriod() throws Exception {
		this("http://www.zalrotro.com.au/", "PayrollPeriod", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:PayrollPeriod", null);
	}
	
	public PEE0004PayrollPeriod(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004PayrollPeriod(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004payrollperiod.fxml");
	}
	
	public String getStartDValue() {
		return getChildValue("StartD");
	}
	
	public String getEndDValue() {
		return getChildValue("EndD");
	}
	
	/**
	 * Index from 0 to getPEE0004RemunerationCount minus one; with three lines the count is 3 and
	 * indexes 0, 1 and 2 are valid.
	 */
	public PEE0004Remuneration getPEE0004Remuneration(int i) {
		return get("Remuneration", i);
	}
	
	public int getPEE0004RemunerationCount() {
		return count("Remuneration");
	}
	
	public PEE0004Deduction getPEE0004Deduction(int i) {
		return get("Deduction", i);
	}
	
	public int getPEE0004DeductionCount() {
		return count("Deduction");
	}
	
	/**
	 * Super entries repeat here as direct children, whereas phase 1 keeps a single
	 * SuperannuationContribution under the remuneration.
	 */
	public PEE0004SuperannuationContribution getPEE0004SuperannuationContribution(int i) {
		return get("SuperannuationContribution", i);
	}
	
	public int getPEE0004SuperannuationContributionCount() {
		return count("SuperannuationContribution");
	}
	
	public PEE0004IncomeFringeBenefitsReportable getPEE0004IncomeFringeBenefitsReportable(int i) {
		return get("IncomeFringeBenefitsReportable", i);
	}
	
	public int getPEE0004IncomeFringeBenefitsReportableCount() {
		return count("IncomeFringeBenefitsReportable");
	}
}
