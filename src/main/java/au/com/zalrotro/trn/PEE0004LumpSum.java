package au.com.zalrotro.trn;

/**
 * A lump sum of a remuneration line (STP phase 2): type code, amount and, for lump sum E, the financial year.
 */
public class PEE0004LumpSum extends ZalrotroFXMLBranchElement {
	
	public PEE0004LumpSum() throws Exception {
		this("http://www.zalrotro.com.au/", "LumpSum", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:LumpSum", null);
	}
	
	public PEE0004LumpSum(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004LumpSum(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004lumpsum.fxml");
	}
	
	public String getTypeCValue() {
		return getChildValue("TypeC");
	}
	
	public String getPaymentsAValue() {
		return getChildValue("PaymentsA");
	}
	
	public String getFinancialYValue() {
		return getChildValue("FinancialY");
	}
}
