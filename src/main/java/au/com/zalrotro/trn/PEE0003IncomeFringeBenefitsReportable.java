/*
 * Maps a payee's reportable fringe benefits to tns:IncomeFringeBenefitsReportable in the
 * payevntemp 2018 namespace, with its children declared in
 * pee0003incomefringebenefitsreportable.fxml and read as text.
 */
package au.com.zalrotro.trn;

/**
 * The reportable fringe benefits of a payee (STP phase 1): taxable and exempt amounts.
 */
public class PEE0003IncomeFringeBenefitsReportable extends ZalrotroFXMLBranchElement {
	
	public PEE0003IncomeFringeBenefitsReportable() throws Exception {
		this("http://www.zalrotro.com.au/", "IncomeFringeBenefitsReportable", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:IncomeFringeBenefitsReportable", null);
	}
	
	public PEE0003IncomeFringeBenefitsReportable(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false the layout is not loaded, so this constructor creates none of the
	 * children.
	 */
	public PEE0003IncomeFringeBenefitsReportable(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003incomefringebenefitsreportable.fxml");
	}
	
	public String getTaxableIncomeFringeBenefitsReportableA() {
		return getChildValue("TaxableIncomeFringeBenefitsReportableA");
	}
	
	/**
	 * Read apart from the taxable amount; the two are never summed in this class.
	 */
	public String getExemptIncomeFringeBenefitsReportableA() {
		return getChildValue("ExemptIncomeFringeBenefitsReportableA");
	}
}
