/*
 * Exposes a transaction's provision (tax) settings as getters over child lists declared in
 * transactionProvisionDetails.fxml. Each getter returns the stored text unparsed through
 * getChildValue.
 */
package au.com.zalrotro.trn;

public class TransactionProvisionDetails extends ZalrotroFXMLBranchElement {

	public TransactionProvisionDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "transactionProvisionDetails", null, null, null);
	}

	public TransactionProvisionDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, loadChildren is skipped and no FXML child lists are declared at
	 * construction.
	 */
	public TransactionProvisionDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("transactionProvisionDetails.fxml");
	}

	public String getOverrideTaxCalculation() {
		return getChildValue("overrideTaxCalculation");
	}

	public String getTransactionHECS() {
		return getChildValue("transactionHECS");
	}

	public String getTransactionPayFrequency() {
		return getChildValue("transactionPayFrequency");
	}

	public String getTransactionProvisionScaleCode() {
		return getChildValue("transactionProvisionScaleCode");
	}

	public String getTransactionSFSS() {
		return getChildValue("transactionSFSS");
	}

	public String getTransactionTaxOffset() {
		return getChildValue("transactionTaxOffset");
	}
}
