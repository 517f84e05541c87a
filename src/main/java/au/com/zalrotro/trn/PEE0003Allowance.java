package au.com.zalrotro.trn;

/**
 * An allowance paid to a payee (STP phase 1 pay event, PAYEVNTEMP 2018): its type code, the description of an
 * other allowance and the amount.
 */
public class PEE0003Allowance extends ZalrotroFXMLBranchElement {
	
	public PEE0003Allowance() throws Exception {
		this("http://www.zalrotro.com.au/", "Allowance", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:Allowance", null);
	}
	
	public PEE0003Allowance(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003Allowance(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003allowance.fxml");
	}
	
	public String getAllowanceTypeC() {
		return getChildValue("AllowanceTypeC");
	}
	
	public String getOtherAllowanceTypeDe() {
		return getChildValue("OtherAllowanceTypeDe");
	}
	
	public String getIndividualNonBusinessEmploymentAllowancesA() {
		return getChildValue("IndividualNonBusinessEmploymentAllowancesA");
	}
}
