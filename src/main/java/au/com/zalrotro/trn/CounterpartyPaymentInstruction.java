/*
 * Models one payment instruction of a counterparty, holding bank details (BSB, account number and
 * name), BPay biller code and customer reference, plus amount, percent, priority and reference,
 * all returned as raw child text. Counterparty joins the bank and BPay fields of each instruction
 * into one line of its payment summary.
 */
package au.com.zalrotro.trn;

public class CounterpartyPaymentInstruction extends ZalrotroFXMLBranchElement {

	public CounterpartyPaymentInstruction() throws Exception {
		this("http://www.zalrotro.com.au/", "counterpartyPaymentInstruction", null, null, null);
	}

	public CounterpartyPaymentInstruction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, loading counterpartyPaymentInstruction.fxml is skipped; the other
	 * constructors pass true.
	 */
	public CounterpartyPaymentInstruction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("counterpartyPaymentInstruction.fxml");
	}

	public String getCounterpartyBPayBillerCode() {
		return getChildValue("counterpartyBPayBillerCode");
	}

	public String getCounterpartyBPayCustomerReferenceNumber() {
		return getChildValue("counterpartyBPayCustomerReferenceNumber");
	}

	public String getCounterpartyBSBNumber() {
		return getChildValue("counterpartyBSBNumber");
	}

	public String getCounterpartyBankAccountName() {
		return getChildValue("counterpartyBankAccountName");
	}

	public String getCounterpartyBankAccountNumber() {
		return getChildValue("counterpartyBankAccountNumber");
	}

	/**
	 * Amount, percent and priority come back as unparsed strings, so any arithmetic or ordering is
	 * left to the caller.
	 */
	public String getCounterpartyPaymentAmount() {
		return getChildValue("counterpartyPaymentAmount");
	}

	public String getCounterpartyPaymentPercent() {
		return getChildValue("counterpartyPaymentPercent");
	}

	public String getCounterpartyPaymentPriority() {
		return getChildValue("counterpartyPaymentPriority");
	}

	public String getCounterpartyPaymentReference() {
		return getChildValue("counterpartyPaymentReference");
	}
}
