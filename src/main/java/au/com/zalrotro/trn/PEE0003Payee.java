package au.com.zalrotro.trn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The payee of a pay slip's pay event (PAYEVNTEMP): the payroll number, the employment conditions,
 * the phase 1 remuneration (RemunerationIncomeTaxPayAsYouGoWithholding) or the phase 2 payroll
 * period, and the event items that the ATO answer and the local checks gave for the payee
 * (PEE0003PayeeEventMessage, kept in the business file only).
 */
public class PEE0003Payee extends ZalrotroFXMLBranchElement {
	private static final String EVENT_MESSAGE = "PEE0003PayeeEventMessage";
	
	public PEE0003Payee() throws Exception {
		this("http://www.zalrotro.com.au/", "Payee", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:Payee", null);
	}
	
	public PEE0003Payee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003Payee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003payee.fxml");
	}
	
	public String getEmploymentPayrollNumberId() {
		return getChildValue("EmploymentPayrollNumberId");
	}
	
	public PEE0003EmployerConditions getPEE0003EmployerConditions() {
		return getFirst("EmployerConditions");
	}
	
	public PEE0003RemunerationPAYGW getRemunerationIncomeTaxPayAsYouGoWithholding() {
		return getFirst("RemunerationIncomeTaxPayAsYouGoWithholding");
	}
	
	public PEE0004PayrollPeriod getPEE0004PayrollPeriod() {
		return getFirst("PayrollPeriod");
	}
	
	public PEE0003PayeeEventMessage getPEE0003PayeeEventMessage() {
		return getFirst(EVENT_MESSAGE);
	}
	
	public void setPEE0003PayeeEventMaximumSeverityCode(String value) throws Exception {
		PEE0003PayeeEventMessage em = getOrAdd(EVENT_MESSAGE);
		em.setMaximumSeverityCode(value);
	}
	
	/**
	 * Adds an SBR EventItem element of the ATO answer to the payee's event items.
	 */
	public void addPEE0003PayeeEventItem(Document d, Element sbrEventItem) throws Exception {
		PEE0003PayeeEventMessage em = getOrAdd(EVENT_MESSAGE);
		em.addSBREventItem(d, sbrEventItem);
	}
	
	/**
	 * Drops the payee's event items and their maximum severity.
	 */
	public void removeAllEventMessages() {
		ZalrotroElementChildList gecl = childrenAndMeta.get(EVENT_MESSAGE);
		if(gecl != null)
			gecl.clearChildren();
	}
	
	/**
	 * The tax withheld of this pay event: in phase 1 the sum of the TaxWithheldA of every payment
	 * part of the remuneration, in phase 2 the PAYG withheld of every remuneration line and
	 * termination payment; null when the payee reports none.
	 */
	public Double getTotalTaxAmount() {
		Double total = null;
		
		PEE0003RemunerationPAYGW r = getRemunerationIncomeTaxPayAsYouGoWithholding();
		if(r != null) {
			if(r.getIndividualNonBusiness() != null)
				total = add(total, r.getIndividualNonBusiness().getTaxWithheldA());
			if(r.getLabourHireArrangementPayment() != null)
				total = add(total, r.getLabourHireArrangementPayment().getTaxWithheldA());
			if(r.getSpecifiedByRegulationPayment() != null)
				total = add(total, r.getSpecifiedByRegulationPayment().getTaxWithheldA());
			if(r.getVoluntaryAgreement() != null)
				total = add(total, r.getVoluntaryAgreement().getTaxWithheldA());
			if(r.getWorkingHolidayMaker() != null)
				total = add(total, r.getWorkingHolidayMaker().getTaxWithheldA());
			if(r.getPaymentToForeignResident() != null)
				total = add(total, r.getPaymentToForeignResident().getTaxWithheldA());
			if(r.getJointPetroleumDevelopmentAreaPayment() != null)
				total = add(total, r.getJointPetroleumDevelopmentAreaPayment().getTaxWithheldA());
			for(int i = 0; i < r.getEmploymentTerminationPaymentCount(); i++)
				total = add(total, r.getEmploymentTerminationPayment(i).getTaxWithheldA());
		}
		
		PEE0004PayrollPeriod pp = getPEE0004PayrollPeriod();
		if(pp != null) {
			for(int i = 0; i < pp.getPEE0004RemunerationCount(); i++) {
				PEE0004Remuneration rem = pp.getPEE0004Remuneration(i);
				total = add(total, rem.getIncomeTaxPayAsYouGoWithholdingTaxWithheldAValue());
				for(int j = 0; j < rem.getPEE0004EmploymentTerminationPaymentCount(); j++)
					total = add(total, rem.getPEE0004EmploymentTerminationPayment(j).getIncomePayAsYouGoWithholdingAValue());
			}
		}
		
		return total;
	}
	
	private static Double add(Double total, String amount) {
		if(amount == null || amount.trim().isEmpty())
			return total;
		
		double v = Double.parseDouble(amount.trim());
		return total == null ? v : total + v;
	}
}
