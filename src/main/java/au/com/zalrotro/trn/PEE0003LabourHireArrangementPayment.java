/*
 * Wraps one phase 1 labour hire payment from the pay event. The constructors create the element
 * and, unless told not to, load its children from its fxml file. The getters hand back child
 * values as text, which PEE0003Payee.getTotalTaxAmount parses.
 */
package au.com.zalrotro.trn;

/**
 * A labour hire arrangement payment (STP phase 1): the gross amount (GrossA) and the tax withheld (TaxWithheldA).
 */
public class PEE0003LabourHireArrangementPayment extends ZalrotroFXMLBranchElement {
	
	public PEE0003LabourHireArrangementPayment() throws Exception {
		this("http://www.zalrotro.com.au/", "LabourHireArrangementPayment", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:LabourHireArrangementPayment", null);
	}
	
	public PEE0003LabourHireArrangementPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003LabourHireArrangementPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003labourhirearrangementpayment.fxml");
	}
	
	public String getGrossA() {
		return getChildValue("GrossA");
	}
	
	/**
	 * Blank or missing values are skipped by getTotalTaxAmount, and any other text must parse as a
	 * double there.
	 */
	public String getTaxWithheldA() {
		return getChildValue("TaxWithheldA");
	}
}
