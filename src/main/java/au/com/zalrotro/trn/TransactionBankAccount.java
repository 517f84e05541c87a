/*
 * Models a transaction's bank account part as a branch element whose child lists come from
 * transactionBankAccount.fxml. It exposes only getters, each returning the raw text of one child
 * through getChildValue with no parsing. That text covers BSB, account, BPAY, reference, amount,
 * priority and rule fields.
 */
package au.com.zalrotro.trn;

public class TransactionBankAccount extends ZalrotroFXMLBranchElement {

	public TransactionBankAccount() throws Exception {
		// Uses the gx namespace and the element name transactionBankAccount, with a null sbr
		// identity, so the element carries no SBR XBRL name.
		this("http://www.zalrotro.com.au/", "transactionBankAccount", null, null, null);
	}

	public TransactionBankAccount(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, loadChildren is skipped and the FXML layout's child lists are not
	 * declared at construction.
	 */
	public TransactionBankAccount(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("transactionBankAccount.fxml");
	}

	public String getTransactionBPayBillerCode() {
		return getChildValue("transactionBPayBillerCode");
	}

	public String getTransactionBPayReference() {
		return getChildValue("transactionBPayReference");
	}

	public String getTransactionBankAccountAmount() {
		return getChildValue("transactionBankAccountAmount");
	}

	public String getTransactionBankAccountBSB() {
		return getChildValue("transactionBankAccountBSB");
	}

	public String getTransactionBankAccountName() {
		return getChildValue("transactionBankAccountName");
	}

	public String getTransactionBankAccountNumber() {
		return getChildValue("transactionBankAccountNumber");
	}

	public String getTransactionBankAccountPriority() {
		return getChildValue("transactionBankAccountPriority");
	}

	public String getTransactionBankAccountRuleAmount() {
		return getChildValue("transactionBankAccountRuleAmount");
	}

	public String getTransactionBankAccountRulePercentage() {
		return getChildValue("transactionBankAccountRulePercentage");
	}

	public String getTransactionPaymentReference() {
		return getChildValue("transactionPaymentReference");
	}
}
