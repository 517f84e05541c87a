package au.com.zalrotro.trn;

/**
 * The payee's employment conditions in a pay event: start and end date, the payment basis, the cessation type
 * and (phase 2) the tax treatment code and tax offset amount.
 */
public class PEE0003EmployerConditions extends ZalrotroFXMLBranchElement {
	
	public PEE0003EmployerConditions() throws Exception {
		this("http://www.zalrotro.com.au/", "EmployerConditions", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:EmployerConditions", null);
	}
	
	public PEE0003EmployerConditions(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003EmployerConditions(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003employerconditions.fxml");
	}
	
	public String getEmploymentStartD() {
		return getChildValue("EmploymentStartD");
	}
	
	public String getEmploymentEndD() {
		return getChildValue("EmploymentEndD");
	}
	
	public String getCessationTypeC() {
		return getChildValue("CessationTypeC");
	}
}
