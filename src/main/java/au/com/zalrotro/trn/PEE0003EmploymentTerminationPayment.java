/*
 * Maps one termination payment to tns:EmploymentTerminationPayment in the payevntemp 2018
 * namespace, with children from pee0003employmentterminationpayment.fxml; each of the five getters
 * returns one child as stored text.
 */
package au.com.zalrotro.trn;

/**
 * An employment termination payment (STP phase 1): its type code, payment date, tax-free and taxable components
 * and the tax withheld.
 */
public class PEE0003EmploymentTerminationPayment extends ZalrotroFXMLBranchElement {
	
	/**
	 * The zalrotro element name and the SBR name share the local name
	 * EmploymentTerminationPayment, the SBR one carrying the tns prefix.
	 */
	public PEE0003EmploymentTerminationPayment() throws Exception {
		this("http://www.zalrotro.com.au/", "EmploymentTerminationPayment", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:EmploymentTerminationPayment", null);
	}
	
	public PEE0003EmploymentTerminationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003EmploymentTerminationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003employmentterminationpayment.fxml");
	}
	
	public String getTypeC() {
		return getChildValue("TypeC");
	}
	
	/**
	 * The payment date is returned as text, with no date parsing.
	 */
	public String getPaymentRecordPaymentEffectiveD() {
		return getChildValue("PaymentRecordPaymentEffectiveD");
	}
	
	public String getSuperannuationTaxFreeComponentA() {
		return getChildValue("SuperannuationTaxFreeComponentA");
	}
	
	/**
	 * The taxable and tax-free components are separate children, and no total is computed from
	 * them here.
	 */
	public String getSuperETPTaxableComponentTotalA() {
		return getChildValue("SuperETPTaxableComponentTotalA");
	}
	
	public String getTaxWithheldA() {
		return getChildValue("TaxWithheldA");
	}
}
