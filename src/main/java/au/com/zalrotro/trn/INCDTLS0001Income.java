package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The Income element of a form (a sub-element model); its child elements are declared in
 * incdtls0001income.fxml.
 */
@DefaultProperty(value="children")
public class INCDTLS0001Income extends ZalrotroFXMLBranchElement {
	public INCDTLS0001Income() throws Exception {
		this("http://www.zalrotro.com.au/", "Income", "http://www.sbr.gov.au/ato/incdtls", "tns:Income", "RP");
	}
	
	public INCDTLS0001Income(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public INCDTLS0001Income(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("incdtls0001income.fxml");
	}
	
	/**
	 * The first item of an income kind in the first OrganisationNameDetails item, null when
	 * absent: the form reads which kinds an income holds from these.
	 */
	protected <T extends ZalrotroElement> T getIncomeKind(String kind) {
		ZalrotroFXMLBranchElement details = getFirst("OrganisationNameDetails");
		return details == null ? null : details.getFirst(kind);
	}
	
	/**
	 * SalaryOrWages (in OrganisationNameDetails), null when absent.
	 */
	public INCDTLS0001SalaryOrWages getSalaryOrWages() {
		try {
			return getIncomeKind("SalaryOrWages");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * ForeignEmployment (in OrganisationNameDetails), null when absent.
	 */
	public INCDTLS0001ForeignEmployment getForeignEmployment() {
		try {
			return getIncomeKind("ForeignEmployment");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * AnnuitiesAndSuperannuation (in OrganisationNameDetails), null when absent.
	 */
	public INCDTLS0001AnnuitiesAndSuperannuation getAnnuitiesAndSuperannuation() {
		try {
			return getIncomeKind("AnnuitiesAndSuperannuation");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * AttributedPersonalServicesIncome (in OrganisationNameDetails), null when absent.
	 */
	public INCDTLS0001AttributedPersonalServicesIncome getAttributedPersonalServicesIncome() {
		try {
			return getIncomeKind("AttributedPersonalServicesIncome");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * AustralianAnnuities (in OrganisationNameDetails), null when absent.
	 */
	public INCDTLS0001AustralianAnnuities getAustralianAnnuities() {
		try {
			return getIncomeKind("AustralianAnnuities");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * EmploymentTerminationPayment (in OrganisationNameDetails), null when absent.
	 */
	public INCDTLS0001EmploymentTerminationPayment getEmploymentTerminationPayment() {
		try {
			return getIncomeKind("EmploymentTerminationPayment");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * SuperannuationLumpSumPayment (in OrganisationNameDetails), null when absent.
	 */
	public INCDTLS0001SuperannuationLumpSumPayment getSuperannuationLumpSumPayment() {
		try {
			return getIncomeKind("SuperannuationLumpSumPayment");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * GovernmentBenefit (in OrganisationNameDetails), null when absent.
	 */
	public ZalrotroFXMLBranchElement getGovernmentBenefit() {
		try {
			return getIncomeKind("GovernmentBenefit");
		}
		catch(Exception e) {
			return null;
		}
	}
}
