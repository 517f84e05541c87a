/*
 * Holds one phase 1 foreign resident payment: the constructors build the element and load its
 * three amount children from an fxml file, and the getters return those values as text.
 */
package au.com.zalrotro.trn;

/**
 * A payment to a foreign resident (STP phase 1): gross, foreign withholding and tax withheld.
 */
public class PEE0003PaymentToForeignResident extends ZalrotroFXMLBranchElement {
	
	public PEE0003PaymentToForeignResident() throws Exception {
		this("http://www.zalrotro.com.au/", "PaymentToForeignResident", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:PaymentToForeignResident", null);
	}
	
	public PEE0003PaymentToForeignResident(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003PaymentToForeignResident(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		// With createChildren false the element starts without the fxml children.
		if(createChildren)
			loadChildren("pee0003paymenttoforeignresident.fxml");
	}
	
	public String getGrossA() {
		return getChildValue("GrossA");
	}
	
	/**
	 * Foreign withholding is not added by PEE0003Payee.getTotalTaxAmount, which sums only
	 * TaxWithheldA here.
	 */
	public String getForeignWithholdingA() {
		return getChildValue("ForeignWithholdingA");
	}
	
	public String getTaxWithheldA() {
		return getChildValue("TaxWithheldA");
	}
}
