/*
 * Reads one phase 2 deduction as a type code and an amount, both text. PEE0004PayrollPeriod holds
 * these directly and reaches them through getPEE0004Deduction and getPEE0004DeductionCount.
 */
package au.com.zalrotro.trn;

/**
 * A deduction of a payee (STP phase 2): its type code and amount.
 */
public class PEE0004Deduction extends ZalrotroFXMLBranchElement {
	
	public PEE0004Deduction() throws Exception {
		this("http://www.zalrotro.com.au/", "Deduction", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:Deduction", null);
	}
	
	public PEE0004Deduction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false no fxml children are loaded.
	 */
	public PEE0004Deduction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004deduction.fxml");
	}
	
	public String getRemunerationTypeCValue() {
		return getChildValue("RemunerationTypeC");
	}
	
	/**
	 * Deductions are not part of PEE0003Payee.getTotalTaxAmount, and this amount stays unparsed.
	 */
	public String getRemunerationAValue() {
		return getChildValue("RemunerationA");
	}
}
