/*
 * Maps a payee's salary and wages to tns:IndividualNonBusiness in the payevntemp 2018 namespace,
 * with children declared in pee0003individualnonbusiness.fxml, each returned as stored text.
 */
package au.com.zalrotro.trn;

/**
 * Salary and wages of a payee (STP phase 1): gross, CDEP, tax withheld and exempt foreign employment income.
 */
public class PEE0003IndividualNonBusiness extends ZalrotroFXMLBranchElement {
	
	public PEE0003IndividualNonBusiness() throws Exception {
		this("http://www.zalrotro.com.au/", "IndividualNonBusiness", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:IndividualNonBusiness", null);
	}
	
	public PEE0003IndividualNonBusiness(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003IndividualNonBusiness(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003individualnonbusiness.fxml");
	}
	
	/**
	 * Gross, CDEP and exempt foreign employment income are separate children, and none is derived
	 * from another here.
	 */
	public String getGrossA() {
		return getChildValue("GrossA");
	}
	
	public String getCommunityDevelopmentEmploymentProjectA() {
		return getChildValue("CommunityDevelopmentEmploymentProjectA");
	}
	
	/**
	 * Reads the TaxWithheldA child of this element only; other classes with the same getter read
	 * their own children.
	 */
	public String getTaxWithheldA() {
		return getChildValue("TaxWithheldA");
	}
	
	public String getExemptForeignEmploymentIncomeA() {
		return getChildValue("ExemptForeignEmploymentIncomeA");
	}
}
