/*
 * Bank account element built from bankAccount.fxml whose three getters read the BSB, account name
 * and account number as raw strings by child name.
 */
package au.com.zalrotro.trn;

public class BankAccount extends ZalrotroFXMLBranchElement {

	public BankAccount() throws Exception {
		this("http://www.zalrotro.com.au/", "bankAccount", null, null, null);
	}

	public BankAccount(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public BankAccount(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("bankAccount.fxml");
	}

	public String getBSBNumber() {
		// The child is looked up as bSBNumber, with a lower-case first letter; the lookup string,
		// not the method name, has to match the child.
		return getChildValue("bSBNumber");
	}

	public String getBankAccountName() {
		return getChildValue("bankAccountName");
	}

	public String getBankAccountNumber() {
		return getChildValue("bankAccountNumber");
	}
}
