/*
 * Gives the start and end date of a phase 1 payroll period as text.
 * PEE0003RemunerationPAYGW.getPayrollPeriod returns this type, while the payee's own PayrollPeriod
 * child is read as the phase 2 PEE0004PayrollPeriod.
 */
package au.com.zalrotro.trn;

/**
 * The payroll period of a payee's phase 1 pay event: its start and end date.
 */
public class PEE0003PayrollPeriod extends ZalrotroFXMLBranchElement {
	
	public PEE0003PayrollPeriod() throws Exception {
		this("http://www.zalrotro.com.au/", "PayrollPeriod", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:PayrollPeriod", null);
	}
	
	public PEE0003PayrollPeriod(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003PayrollPeriod(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003payrollperiod.fxml");
	}
	
	/**
	 * Dates are returned unparsed, so any check that the start comes before the end is left to
	 * callers.
	 */
	public String getStartD() {
		return getChildValue("StartD");
	}
	
	public String getEndD() {
		return getChildValue("EndD");
	}
}
