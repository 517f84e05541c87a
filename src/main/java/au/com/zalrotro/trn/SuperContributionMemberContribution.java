/*
 * Wraps the children loaded from superContributionMemberContribution.fxml with a getter and setter
 * pair per value, each reading or writing one child by its element name. Amounts and dates are
 * stored as the text given. The class does no parsing, summing or range checks, so no total across
 * kinds, and no check that the pay period's start comes before its end, is made here.
 */
package au.com.zalrotro.trn;


/**
 * The contributions paid for one member in a super contribution, by kind, and the pay period they
 * cover. Its child elements are declared in superContributionMemberContribution.fxml.
 */
public class SuperContributionMemberContribution extends ZalrotroFXMLBranchElement {
	public SuperContributionMemberContribution() throws Exception {
		this("http://www.zalrotro.com.au/", "superContributionMemberContribution", null, null, null);
	}
	
	public SuperContributionMemberContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SuperContributionMemberContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// createChildren false skips the layout so that other children can be loaded in its place.
		if(createChildren)
			loadChildren("superContributionMemberContribution.fxml");
	}
	
	/**
	 * The pay period's start and end are separate values; setting one neither changes nor checks
	 * the other.
	 */
	public String getPayPeriodStartDate() {
		return getChildValue("payPeriodStartDate");
	}
	
	public void setPayPeriodStartDate(String value) throws Exception {
		setChildValue("payPeriodStartDate", value);
	}
	
	public String getPayPeriodEndDate() {
		return getChildValue("payPeriodEndDate");
	}
	
	public void setPayPeriodEndDate(String value) throws Exception {
		setChildValue("payPeriodEndDate", value);
	}
	
	/**
	 * Each of the eight amount kinds below maps to its own child, so a value set under one name is
	 * never seen under another. Adding a kind takes a getter, a setter and a matching element in
	 * the layout.
	 */
	public String getSuperannuationGuaranteeAmount() {
		return getChildValue("superannuationGuaranteeAmount");
	}
	
	/**
	 * Any text is passed on, including null or text that is not a number; whether it is accepted
	 * is decided by setChildValue, and any failure there surfaces as its Exception.
	 */
	public void setSuperannuationGuaranteeAmount(String value) throws Exception {
		setChildValue("superannuationGuaranteeAmount", value);
	}
	
	public String getAwardOrProductivityAmount() {
		return getChildValue("awardOrProductivityAmount");
	}
	
	public void setAwardOrProductivityAmount(String value) throws Exception {
		setChildValue("awardOrProductivityAmount", value);
	}
	
	public String getPersonalContributionsAmount() {
		return getChildValue("personalContributionsAmount");
	}
	
	public void setPersonalContributionsAmount(String value) throws Exception {
		setChildValue("personalContributionsAmount", value);
	}
	
	public String getSalarySacrificedAmount() {
		return getChildValue("salarySacrificedAmount");
	}
	
	public void setSalarySacrificedAmount(String value) throws Exception {
		setChildValue("salarySacrificedAmount", value);
	}
	
	public String getEmployerVoluntaryAmount() {
		return getChildValue("employerVoluntaryAmount");
	}
	
	public void setEmployerVoluntaryAmount(String value) throws Exception {
		setChildValue("employerVoluntaryAmount", value);
	}
	
	public String getSpouseContributionsAmount() {
		return getChildValue("spouseContributionsAmount");
	}
	
	public void setSpouseContributionsAmount(String value) throws Exception {
		setChildValue("spouseContributionsAmount", value);
	}
	
	public String getChildContributionsAmount() {
		return getChildValue("childContributionsAmount");
	}
	
	public void setChildContributionsAmount(String value) throws Exception {
		setChildValue("childContributionsAmount", value);
	}
	
	public String getOtherThirdPartyContributionsAmount() {
		return getChildValue("otherThirdPartyContributionsAmount");
	}
	
	public void setOtherThirdPartyContributionsAmount(String value) throws Exception {
		setChildValue("otherThirdPartyContributionsAmount", value);
	}
}
