/*
 * Holds how a payment is to be made: the method, the bank account (BSB, number and name), the BPay
 * biller code and customer reference, and a plain payment reference. Each is a string child loaded
 * from an FXML layout and is read or written by child name through the inherited getChildValue and
 * setChildValue. The default constructor passes null SBR names and context, so this is an element
 * of the program's own namespace only.
 */
package au.com.zalrotro.trn;

public class PaymentInstruction extends ZalrotroFXMLBranchElement {

	public PaymentInstruction() throws Exception {
		this("http://www.zalrotro.com.au/", "paymentInstruction", null, null, null);
	}

	public PaymentInstruction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public PaymentInstruction(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// createChildren false skips loading the layout and leaves the children to the caller.
		if(createChildren)
			loadChildren("paymentInstruction.fxml");
	}

	/**
	 * The BPay customer reference when the payment goes by BPay, else the payment reference.
	 */
	public String getPaymentReferenceBPayCustomerReferenceNumber() {
		String crn = getBPayCustomerReferenceNumber();
		// An empty customer reference counts as absent, so a cleared BPay field falls back to the
		// payment reference; e.g. "" and "ABC1" give "ABC1".
		if(crn != null && !crn.isEmpty())
			return crn;
		return getPaymentReference();
	}

	public String getBPayBillerCode() {
		return getChildValue("bPayBillerCode");
	}

	public String getBPayCustomerReferenceNumber() {
		return getChildValue("bPayCustomerReferenceNumber");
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

	public String getPaymentMethod() {
		return getChildValue("paymentMethod");
	}

	public String getPaymentReference() {
		return getChildValue("paymentReference");
	}

	public void setBPayBillerCode(String value) throws Exception {
		setChildValue("bPayBillerCode", value);
	}

	public void setBPayCustomerReferenceNumber(String value) throws Exception {
		setChildValue("bPayCustomerReferenceNumber", value);
	}

	public void setBSBNumber(String value) throws Exception {
		setChildValue("bSBNumber", value);
	}

	public void setBankAccountName(String value) throws Exception {
		setChildValue("bankAccountName", value);
	}

	public void setBankAccountNumber(String value) throws Exception {
		setChildValue("bankAccountNumber", value);
	}

	public void setPaymentMethod(String value) throws Exception {
		setChildValue("paymentMethod", value);
	}

	public void setPaymentReference(String value) throws Exception {
		setChildValue("paymentReference", value);
	}
}
