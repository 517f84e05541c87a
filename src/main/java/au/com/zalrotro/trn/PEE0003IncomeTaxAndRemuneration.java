/*
 * Maps the payer totals to tns:IncomeTaxAndRemuneration in the payevnt 2018 namespace, the payer
 * report's namespace, rather than the payevntemp one used by the payee elements.
 */
package au.com.zalrotro.trn;

/**
 * The payer's totals of a pay event (PAYEVNT 2018): the PAYG tax withheld and the total gross payments.
 */
public class PEE0003IncomeTaxAndRemuneration extends ZalrotroFXMLBranchElement {
	
	/**
	 * The SBR namespace ends in payevnt/2018, unlike the payevntemp/2018 of the payee classes, so
	 * the two namespaces are not interchangeable.
	 */
	public PEE0003IncomeTaxAndRemuneration() throws Exception {
		this("http://www.zalrotro.com.au/", "IncomeTaxAndRemuneration", "http://www.sbr.gov.au/ato/payevnt/2018", "tns:IncomeTaxAndRemuneration", null);
	}
	
	public PEE0003IncomeTaxAndRemuneration(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003IncomeTaxAndRemuneration(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003incometaxandremuneration.fxml");
	}
	
	public String getPayAsYouGoWithholdingTaxWithheldA() {
		return getChildValue("PayAsYouGoWithholdingTaxWithheldA");
	}
	
	/**
	 * The total gross payments are stored text; nothing here derives them from payee figures.
	 */
	public String getTotalGrossPaymentsWithholdingA() {
		return getChildValue("TotalGrossPaymentsWithholdingA");
	}
}
