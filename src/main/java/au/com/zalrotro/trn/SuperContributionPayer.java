/*
 * Exposes the payer's ABN and organisation name as string children and its bank account as a
 * nested element, all read-only here. Construction loads superContributionPayer.fxml after the
 * base element is built, unless createChildren is false.
 */
package au.com.zalrotro.trn;


/**
 * The business paying a super contribution and the bank account it pays from. Its child elements
 * are declared in superContributionPayer.fxml.
 */
public class SuperContributionPayer extends ZalrotroFXMLBranchElement {
	public SuperContributionPayer() throws Exception {
		this("http://www.zalrotro.com.au/", "superContributionPayer", null, null, null);
	}
	
	public SuperContributionPayer(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SuperContributionPayer(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("superContributionPayer.fxml");
	}
	
	public String getSuperContributionPayerABN() {
		return getChildValue("superContributionPayerABN");
	}
	
	public String getSuperContributionPayerOrganisationName() {
		return getChildValue("superContributionPayerOrganisationName");
	}
	
	/**
	 * Read through getFirst. Unlike the member and payee classes, this class declares no getOrAdd
	 * counterpart.
	 */
	public BankAccount getSuperContributionPayerBankAccount() {
		return getFirst("superContributionPayerBankAccount");
	}
}
