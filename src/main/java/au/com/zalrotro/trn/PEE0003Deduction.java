/*
 * Maps one pay deduction to the tns:Deduction element of the payevntemp 2018 namespace, its
 * children declared in pee0003deduction.fxml and read as text.
 */
package au.com.zalrotro.trn;

/**
 * A deduction from a payee's pay (STP phase 1): its type code and amount.
 */
public class PEE0003Deduction extends ZalrotroFXMLBranchElement {
	
	public PEE0003Deduction() throws Exception {
		this("http://www.zalrotro.com.au/", "Deduction", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:Deduction", null);
	}
	
	public PEE0003Deduction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false the layout is not loaded, so no children are created here.
	 */
	public PEE0003Deduction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003deduction.fxml");
	}
	
	public String getDeductionTypeC() {
		return getChildValue("DeductionTypeC");
	}
	
	/**
	 * Reads the child named A, the deduction amount, as stored text.
	 */
	public String getA() {
		return getChildValue("A");
	}
}
