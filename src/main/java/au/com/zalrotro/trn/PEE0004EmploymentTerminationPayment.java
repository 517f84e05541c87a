/*
 * Reads one phase 2 termination payment, repeated directly under a PEE0004Remuneration line. Its
 * five children are loaded from an fxml file and returned as text. PEE0003Payee.getTotalTaxAmount
 * adds the withheld amount of each one to the payee's total.
 */
package au.com.zalrotro.trn;

/**
 * An employment termination payment of a remuneration line (STP phase 2): type code, payment date, tax-free and
 * taxable components and the tax withheld.
 */
public class PEE0004EmploymentTerminationPayment extends ZalrotroFXMLBranchElement {
	
	public PEE0004EmploymentTerminationPayment() throws Exception {
		this("http://www.zalrotro.com.au/", "EmploymentTerminationPayment", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:EmploymentTerminationPayment", null);
	}
	
	public PEE0004EmploymentTerminationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004EmploymentTerminationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004employmentterminationpayment.fxml");
	}
	
	public String getIncomeTaxPayAsYouGoWithholdingTypeCValue() {
		return getChildValue("IncomeTaxPayAsYouGoWithholdingTypeC");
	}
	
	/**
	 * The payment date comes back as unparsed text.
	 */
	public String getIncomeDValue() {
		return getChildValue("IncomeD");
	}
	
	public String getIncomeTaxFreeAValue() {
		return getChildValue("IncomeTaxFreeA");
	}
	
	public String getIncomeTaxableAValue() {
		return getChildValue("IncomeTaxableA");
	}
	
	/**
	 * Null or blank is skipped in the total. For two payments withholding 100 and 50, this adds
	 * 150 to the payee's total.
	 */
	public String getIncomePayAsYouGoWithholdingAValue() {
		return getChildValue("IncomePayAsYouGoWithholdingA");
	}
}
