/*
 * Models a payment instruction with a BSB, an account name and an account number, each returned as
 * the text of the matching child element from businessPaymentInstruction.fxml; it exposes getters
 * only.
 */
package au.com.zalrotro.trn;

public class BusinessPaymentInstruction extends ZalrotroFXMLBranchElement {

	public BusinessPaymentInstruction() throws Exception {
		this("http://www.zalrotro.com.au/", "businessPaymentInstruction", null, null, null);
	}

	public BusinessPaymentInstruction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * The layout is loaded only after the superclass constructor has set up the element, and only
	 * when createChildren is true.
	 */
	public BusinessPaymentInstruction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("businessPaymentInstruction.fxml");
	}

	public String getBSBNumber() {
		return getChildValue("bSBNumber");
	}

	public String getBankAccountName() {
		return getChildValue("bankAccountName");
	}

	public String getBankAccountNumber() {
		return getChildValue("bankAccountNumber");
	}
}
