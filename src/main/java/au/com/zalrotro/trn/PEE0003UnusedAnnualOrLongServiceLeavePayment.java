/*
 * Reads the unused leave lump sums of a phase 1 payee from children loaded from its fxml file.
 * PEE0003RemunerationPAYGW.getUnusedAnnualOrLongServiceLeavePayment returns it, and
 * PEE0003Payee.getTotalTaxAmount does not read it.
 */
package au.com.zalrotro.trn;

/**
 * Lump sum payments of unused leave (STP phase 1): lump sums A (with its type code AC), B, D and E.
 */
public class PEE0003UnusedAnnualOrLongServiceLeavePayment extends ZalrotroFXMLBranchElement {
	
	public PEE0003UnusedAnnualOrLongServiceLeavePayment() throws Exception {
		this("http://www.zalrotro.com.au/", "UnusedAnnualOrLongServiceLeavePayment", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:UnusedAnnualOrLongServiceLeavePayment", null);
	}
	
	public PEE0003UnusedAnnualOrLongServiceLeavePayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * Passing false for createChildren skips the fxml load, leaving no lump sum children to read.
	 */
	public PEE0003UnusedAnnualOrLongServiceLeavePayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003unusedannualorlongserviceleavepayment.fxml");
	}
	
	public String getLumpSumAA() {
		return getChildValue("LumpSumAA");
	}
	
	/**
	 * Unlike its neighbours this returns a code rather than an amount, so it should not be summed
	 * with them.
	 */
	public String getLumpSumAC() {
		return getChildValue("LumpSumAC");
	}
	
	public String getLumpSumBA() {
		return getChildValue("LumpSumBA");
	}
	
	public String getLumpSumDA() {
		return getChildValue("LumpSumDA");
	}
	
	public String getLumpSumEA() {
		return getChildValue("LumpSumEA");
	}
}
