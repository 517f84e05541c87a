/*
 * Gives access to a payee's phase 1 remuneration. Single parts are fetched by their child name
 * with getFirst. The repeating termination payments, deductions and allowances are reached through
 * a count method and an index method, and both look up the wrapping collection first.
 * PEE0003Payee.getTotalTaxAmount reads the seven single payment parts and every termination
 * payment from here. Unused leave, deductions, super, fringe benefits and allowances are not part
 * of that sum.
 */
package au.com.zalrotro.trn;

/**
 * The remuneration and PAYG withholding of a payee in an STP phase 1 pay event: the payroll period and one part
 * per kind of payment; termination payments, deductions and allowances repeat inside their collection
 * (EmploymentTerminationPaymentCollection, DeductionCollection, AllowanceCollection), as the pay slip form writes them.
 */
public class PEE0003RemunerationPAYGW extends ZalrotroFXMLBranchElement {
	
	public PEE0003RemunerationPAYGW() throws Exception {
		this("http://www.zalrotro.com.au/", "RemunerationIncomeTaxPayAsYouGoWithholding", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:RemunerationIncomeTaxPayAsYouGoWithholding", null);
	}
	
	public PEE0003RemunerationPAYGW(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003RemunerationPAYGW(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003remunerationpaygw.fxml");
	}
	
	/**
	 * Typed as the phase 1 PEE0003PayrollPeriod, unlike the phase 2 PayrollPeriod that
	 * PEE0003Payee reads directly.
	 */
	public PEE0003PayrollPeriod getPayrollPeriod() {
		return getFirst("PayrollPeriod");
	}
	
	public PEE0003IndividualNonBusiness getIndividualNonBusiness() {
		return getFirst("IndividualNonBusiness");
	}
	
	public PEE0003LabourHireArrangementPayment getLabourHireArrangementPayment() {
		return getFirst("LabourHireArrangementPayment");
	}
	
	public PEE0003SpecifiedByRegulationPayment getSpecifiedByRegulationPayment() {
		return getFirst("SpecifiedByRegulationPayment");
	}
	
	public PEE0003VoluntaryAgreement getVoluntaryAgreement() {
		return getFirst("VoluntaryAgreement");
	}
	
	public PEE0003WorkingHolidayMaker getWorkingHolidayMaker() {
		return getFirst("WorkingHolidayMaker");
	}
	
	public PEE0003PaymentToForeignResident getPaymentToForeignResident() {
		return getFirst("PaymentToForeignResident");
	}
	
	public PEE0003JointPetroleumDevelopmentAreaPayment getJointPetroleumDevelopmentAreaPayment() {
		return getFirst("JointPetroleumDevelopmentAreaPayment");
	}
	
	/**
	 * When no EmploymentTerminationPaymentCollection exists, this returns null for any index.
	 * Callers should keep i below getEmploymentTerminationPaymentCount, as getTotalTaxAmount does.
	 */
	public PEE0003EmploymentTerminationPayment getEmploymentTerminationPayment(int i) {
		ZalrotroFXMLBranchElement c = getFirst("EmploymentTerminationPaymentCollection");
		return c == null ? null : c.get("EmploymentTerminationPayment", i);
	}
	
	/**
	 * A missing collection counts as zero, so a loop such as the one in getTotalTaxAmount runs no
	 * times. With two payments in the collection it returns 2, and indexes 0 and 1 are valid.
	 */
	public int getEmploymentTerminationPaymentCount() {
		ZalrotroFXMLBranchElement c = getFirst("EmploymentTerminationPaymentCollection");
		return c == null ? 0 : c.count("EmploymentTerminationPayment");
	}
	
	public PEE0003UnusedAnnualOrLongServiceLeavePayment getUnusedAnnualOrLongServiceLeavePayment() {
		return getFirst("UnusedAnnualOrLongServiceLeavePayment");
	}
	
	/**
	 * Same pattern as the termination payments: the DeductionCollection wrapper is looked up on
	 * each call, so the count and each item read it afresh.
	 */
	public PEE0003Deduction getDeduction(int i) {
		ZalrotroFXMLBranchElement c = getFirst("DeductionCollection");
		return c == null ? null : c.get("Deduction", i);
	}
	
	public int getDeductionCount() {
		ZalrotroFXMLBranchElement c = getFirst("DeductionCollection");
		return c == null ? 0 : c.count("Deduction");
	}
	
	public PEE0003SuperannuationContribution getSuperannuationContribution() {
		return getFirst("SuperannuationContribution");
	}
	
	public PEE0003IncomeFringeBenefitsReportable getIncomeFringeBenefitsReportable() {
		return getFirst("IncomeFringeBenefitsReportable");
	}
	
	public PEE0003Allowance getAllowance(int i) {
		ZalrotroFXMLBranchElement c = getFirst("AllowanceCollection");
		return c == null ? null : c.get("Allowance", i);
	}
	
	public int getAllowanceCount() {
		ZalrotroFXMLBranchElement c = getFirst("AllowanceCollection");
		return c == null ? 0 : c.count("Allowance");
	}
}
