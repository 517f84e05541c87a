/*
 * Gives access to one phase 2 remuneration line. Scalar amounts and codes come back as text by
 * child name. Five repeating kinds are read with paired index and count methods that use the same
 * child name. PEE0003Payee.getTotalTaxAmount uses only the line's PAYG withheld and its
 * termination payments' withheld amounts. Gross, overtime, bonuses, fees, leave, allowances,
 * salary sacrifice and lump sums are not part of that total.
 */
package au.com.zalrotro.trn;

/**
 * One remuneration line of a payee in an STP phase 2 pay event, per income stream type and country: its amounts
 * and the repeating paid leave, allowances, salary sacrifices, lump sums and termination payments.
 */
public class PEE0004Remuneration extends ZalrotroFXMLBranchElement {
	
	public PEE0004Remuneration() throws Exception {
		this("http://www.zalrotro.com.au/", "Remuneration", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:Remuneration", null);
	}
	
	public PEE0004Remuneration(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004Remuneration(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0004remuneration.fxml");
	}
	
	public String getIncomeStreamTypeCValue() {
		return getChildValue("IncomeStreamTypeC");
	}
	
	public String getAddressDetailsCountryCValue() {
		return getChildValue("AddressDetailsCountryC");
	}
	
	/**
	 * Added to the payee's total when not null or blank. For a line withholding 300 with one
	 * termination payment withholding 50, the line contributes 350.
	 */
	public String getIncomeTaxPayAsYouGoWithholdingTaxWithheldAValue() {
		return getChildValue("IncomeTaxPayAsYouGoWithholdingTaxWithheldA");
	}
	
	/**
	 * Foreign withholding is kept apart and not added to the total.
	 */
	public String getIncomeTaxForeignWithholdingAValue() {
		return getChildValue("IncomeTaxForeignWithholdingA");
	}
	
	public String getIndividualNonBusinessExemptForeignEmploymentIncomeAValue() {
		return getChildValue("IndividualNonBusinessExemptForeignEmploymentIncomeA");
	}
	
	public String getGrossAValue() {
		return getChildValue("GrossA");
	}
	
	public PEE0004PaidLeave getPEE0004PaidLeave(int i) {
		return get("PaidLeave", i);
	}
	
	public int getPEE0004PaidLeaveCount() {
		return count("PaidLeave");
	}
	
	public PEE0004Allowance getPEE0004Allowance(int i) {
		return get("Allowance", i);
	}
	
	public int getPEE0004AllowanceCount() {
		return count("Allowance");
	}
	
	public String getOvertimePaymentAValue() {
		return getChildValue("OvertimePaymentA");
	}
	
	public String getGrossBonusesAndCommissionsAValue() {
		return getChildValue("GrossBonusesAndCommissionsA");
	}
	
	public String getGrossDirectorsFeesAValue() {
		return getChildValue("GrossDirectorsFeesA");
	}
	
	public PEE0004SalarySacrifice getPEE0004SalarySacrifice(int i) {
		return get("SalarySacrifice", i);
	}
	
	public int getPEE0004SalarySacrificeCount() {
		return count("SalarySacrifice");
	}
	
	public PEE0004LumpSum getPEE0004LumpSum(int i) {
		return get("LumpSum", i);
	}
	
	public int getPEE0004LumpSumCount() {
		return count("LumpSum");
	}
	
	/**
	 * Use indexes below getPEE0004EmploymentTerminationPaymentCount, as getTotalTaxAmount does.
	 * The children sit directly under the line, with no collection wrapper as in phase 1.
	 */
	public PEE0004EmploymentTerminationPayment getPEE0004EmploymentTerminationPayment(int i) {
		return get("EmploymentTerminationPayment", i);
	}
	
	public int getPEE0004EmploymentTerminationPaymentCount() {
		return count("EmploymentTerminationPayment");
	}
}
