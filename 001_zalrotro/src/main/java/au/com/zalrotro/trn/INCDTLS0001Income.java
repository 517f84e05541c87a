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
	 * The first OrganisationNameDetails item, created when absent; the income kinds sit in it.
	 */
	protected ZalrotroFXMLBranchElement getOrganisationNameDetails() throws Exception {
		return getOrAdd("OrganisationNameDetails");
	}
	
	/**
	 * SalaryOrWages (in OrganisationNameDetails), created when absent.
	 */
	public INCDTLS0001SalaryOrWages getSalaryOrWages() {
		try {
			return getOrganisationNameDetails().getOrAdd("SalaryOrWages");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * ForeignEmployment (in OrganisationNameDetails), created when absent.
	 */
	public INCDTLS0001ForeignEmployment getForeignEmployment() {
		try {
			return getOrganisationNameDetails().getOrAdd("ForeignEmployment");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * AnnuitiesAndSuperannuation (in OrganisationNameDetails), created when absent.
	 */
	public INCDTLS0001AnnuitiesAndSuperannuation getAnnuitiesAndSuperannuation() {
		try {
			return getOrganisationNameDetails().getOrAdd("AnnuitiesAndSuperannuation");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * AttributedPersonalServicesIncome (in OrganisationNameDetails), created when absent.
	 */
	public INCDTLS0001AttributedPersonalServicesIncome getAttributedPersonalServicesIncome() {
		try {
			return getOrganisationNameDetails().getOrAdd("AttributedPersonalServicesIncome");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * AustralianAnnuities (in OrganisationNameDetails), created when absent.
	 */
	public INCDTLS0001AustralianAnnuities getAustralianAnnuities() {
		try {
			return getOrganisationNameDetails().getOrAdd("AustralianAnnuities");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * EmploymentTerminationPayment (in OrganisationNameDetails), created when absent.
	 */
	public INCDTLS0001EmploymentTerminationPayment getEmploymentTerminationPayment() {
		try {
			return getOrganisationNameDetails().getOrAdd("EmploymentTerminationPayment");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * SuperannuationLumpSumPayment (in OrganisationNameDetails), created when absent.
	 */
	public INCDTLS0001SuperannuationLumpSumPayment getSuperannuationLumpSumPayment() {
		try {
			return getOrganisationNameDetails().getOrAdd("SuperannuationLumpSumPayment");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * GovernmentBenefit (in OrganisationNameDetails), created when absent.
	 */
	public ZalrotroFXMLBranchElement getGovernmentBenefit() {
		try {
			return getOrganisationNameDetails().getOrAdd("GovernmentBenefit");
		}
		catch(Exception e) {
			return null;
		}
	}
}
