/*
 * A tax-rate element with no SBR namespace, name or context, whose child elements come from
 * taxRate.fxml; setTaxRateTypeCode writes one of those children by name.
 */
package au.com.zalrotro.trn;

public class TaxRate extends ZalrotroFXMLBranchElement {

	public TaxRate() throws Exception {
		this("http://www.zalrotro.com.au/", "taxRate", null, null, null);
	}

	public TaxRate(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * createChildren false skips taxRate.fxml, leaving the child elements for a subclass to load
	 * with its own layout.
	 */
	public TaxRate(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("taxRate.fxml");
	}

	public void setTaxRateTypeCode(String value) throws Exception {
		setChildValue("taxRateTypeCode", value);
	}
}
