/*
 * Reads one phase 2 paid leave entry of a remuneration line as a type code and an amount, both
 * text. PEE0004Remuneration returns each entry by index, up to getPEE0004PaidLeaveCount.
 */
package au.com.zalrotro.trn;

/**
 * Paid leave of a remuneration line (STP phase 2): its type code and amount.
 */
public class PEE0004PaidLeave extends ZalrotroFXMLBranchElement {
	
	public PEE0004PaidLeave() throws Exception {
		this("http://www.zalrotro.com.au/", "PaidLeave", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:PaidLeave", null);
	}
	
	public PEE0004PaidLeave(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * Passing false for createChildren skips loading these children.
	 */
	public PEE0004PaidLeave(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004paidleave.fxml");
	}
	
	public String getTypeCValue() {
		return getChildValue("TypeC");
	}
	
	/**
	 * Not added by PEE0003Payee.getTotalTaxAmount.
	 */
	public String getPaymentAValue() {
		return getChildValue("PaymentA");
	}
}
