/*
 * Reads one phase 2 reportable fringe benefits entry as a code and an amount. PEE0004PayrollPeriod
 * holds any number of them, reached by index and count, and the values come from children loaded
 * from its fxml file.
 */
package au.com.zalrotro.trn;

/**
 * A reportable fringe benefits amount of a payee (STP phase 2) with its exemption code (T taxable, X exempt).
 */
public class PEE0004IncomeFringeBenefitsReportable extends ZalrotroFXMLBranchElement {
	
	public PEE0004IncomeFringeBenefitsReportable() throws Exception {
		this("http://www.zalrotro.com.au/", "IncomeFringeBenefitsReportable", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:IncomeFringeBenefitsReportable", null);
	}
	
	public PEE0004IncomeFringeBenefitsReportable(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004IncomeFringeBenefitsReportable(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004incomefringebenefitsreportable.fxml");
	}
	
	public String getFringeBenefitsReportableExemptionCValue() {
		return getChildValue("FringeBenefitsReportableExemptionC");
	}
	
	/**
	 * The child is FringeBenefitsReportableAmount, without the A suffix the other amount children
	 * use. The value is text and is not summed anywhere in this code.
	 */
	public String getFringeBenefitsReportableAmountValue() {
		return getChildValue("FringeBenefitsReportableAmount");
	}
}
