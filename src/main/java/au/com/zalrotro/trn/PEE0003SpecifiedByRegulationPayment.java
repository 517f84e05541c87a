/*
 * Holds one phase 1 payment specified by regulation, built from its fxml children unless
 * createChildren is false. Its TaxWithheldA is one of the amounts summed by
 * PEE0003Payee.getTotalTaxAmount.
 */
package au.com.zalrotro.trn;

/**
 * A payment specified by regulation (STP phase 1): the gross amount (GrossA) and the tax withheld (TaxWithheldA).
 */
public class PEE0003SpecifiedByRegulationPayment extends ZalrotroFXMLBranchElement {
	
	public PEE0003SpecifiedByRegulationPayment() throws Exception {
		this("http://www.zalrotro.com.au/", "SpecifiedByRegulationPayment", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:SpecifiedByRegulationPayment", null);
	}
	
	public PEE0003SpecifiedByRegulationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003SpecifiedByRegulationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003specifiedbyregulationpayment.fxml");
	}
	
	public String getGrossA() {
		return getChildValue("GrossA");
	}
	
	/**
	 * The text is added to the total only when it is not null or blank, and then it must parse as
	 * a double or the sum throws.
	 */
	public String getTaxWithheldA() {
		return getChildValue("TaxWithheldA");
	}
}
