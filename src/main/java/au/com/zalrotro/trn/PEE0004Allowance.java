/*
 * Reads one phase 2 allowance of a remuneration line, repeated as a direct child of
 * PEE0004Remuneration rather than inside a collection as in phase 1. Values come back as text from
 * children loaded from its fxml file.
 */
package au.com.zalrotro.trn;

/**
 * An allowance of a remuneration line (STP phase 2): type code, description of an other allowance and amount.
 */
public class PEE0004Allowance extends ZalrotroFXMLBranchElement {
	
	public PEE0004Allowance() throws Exception {
		this("http://www.zalrotro.com.au/", "Allowance", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:Allowance", null);
	}
	
	public PEE0004Allowance(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004Allowance(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004allowance.fxml");
	}
	
	public String getTypeCValue() {
		return getChildValue("TypeC");
	}
	
	/**
	 * The description is read separately from the type code, and nothing here ties the two
	 * together.
	 */
	public String getOtherAllowanceTypeDeValue() {
		return getChildValue("OtherAllowanceTypeDe");
	}
	
	public String getEmploymentAllowancesAValue() {
		return getChildValue("EmploymentAllowancesA");
	}
}
