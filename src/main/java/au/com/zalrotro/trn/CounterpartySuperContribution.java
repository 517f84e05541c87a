package au.com.zalrotro.trn;

import java.util.UUID;

/**
 * The contribution for one counterparty (member) in a super contribution, paid to one super fund
 * (payee). Its child elements are declared in counterpartySuperContribution.fxml.
 */
public class CounterpartySuperContribution extends ZalrotroFXMLBranchElement {
	public CounterpartySuperContribution() throws Exception {
		this("http://www.zalrotro.com.au/", "counterpartySuperContribution", null, null, null);
	}
	
	public CounterpartySuperContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public CounterpartySuperContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("counterpartySuperContribution.fxml");
	}
	
	public String getCounterpartySuperContributionIdentifier() {
		return getChildValue("counterpartySuperContributionIdentifier");
	}
	
	public void setCounterpartySuperContributionIdentifier(String value) throws Exception {
		setChildValue("counterpartySuperContributionIdentifier", value);
	}
	
	/**
	 * Gives this element a new random identifier.
	 */
	public void assignUUIDToCounterpartySuperContributionIdentifier() throws Exception {
		setChildValue("counterpartySuperContributionIdentifier", UUID.randomUUID().toString());
	}
	
	public String getOriginalCounterpartySuperContributionIdentifier() {
		return getChildValue("originalCounterpartySuperContributionIdentifier");
	}
	
	public void setOriginalCounterpartySuperContributionIdentifier(String value) throws Exception {
		setChildValue("originalCounterpartySuperContributionIdentifier", value);
	}
	
	public String getSuperContributionIdentifier() {
		return getChildValue("superContributionIdentifier");
	}
	
	public void setSuperContributionIdentifier(String value) throws Exception {
		setChildValue("superContributionIdentifier", value);
	}
	
	public String getSuperContributionPayeeIdentifier() {
		return getChildValue("superContributionPayeeIdentifier");
	}
	
	public void setSuperContributionPayeeIdentifier(String value) throws Exception {
		setChildValue("superContributionPayeeIdentifier", value);
	}
	
	public SuperContributionMemberDetails getSuperContributionMemberDetails() {
		return getFirst("superContributionMemberDetails");
	}
	
	public SuperContributionMemberDetails getOrAddSuperContributionMemberDetails() throws Exception {
		return getOrAdd("superContributionMemberDetails");
	}
	
	public SuperContributionMemberContribution getSuperContributionMemberContribution() {
		return getFirst("superContributionMemberContribution");
	}
	
	public SuperContributionMemberContribution getOrAddSuperContributionMemberContribution() throws Exception {
		return getOrAdd("superContributionMemberContribution");
	}
	
	public void setErrorMessage(String value) throws Exception {
		setChildValue("errorMessage", value);
	}
	
	/**
	 * The SuperannuationGuarantee amount of the member contribution; null when there is none.
	 */
	public Double getSuperannuationGuaranteeAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getSuperannuationGuaranteeAmount());
	}
	
	/**
	 * The AwardOrProductivity amount of the member contribution; null when there is none.
	 */
	public Double getAwardOrProductivityAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getAwardOrProductivityAmount());
	}
	
	/**
	 * The SalarySacrificed amount of the member contribution; null when there is none.
	 */
	public Double getSalarySacrificedAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getSalarySacrificedAmount());
	}
	
	/**
	 * The EmployerVoluntary amount of the member contribution; null when there is none.
	 */
	public Double getEmployerVoluntaryAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getEmployerVoluntaryAmount());
	}
	
	/**
	 * The PersonalContributions amount of the member contribution; null when there is none.
	 */
	public Double getPersonalContributionsAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getPersonalContributionsAmount());
	}
	
	/**
	 * The SpouseContributions amount of the member contribution; null when there is none.
	 */
	public Double getSpouseContributionsAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getSpouseContributionsAmount());
	}
	
	/**
	 * The ChildContributions amount of the member contribution; null when there is none.
	 */
	public Double getChildContributionsAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getChildContributionsAmount());
	}
	
	/**
	 * The OtherThirdPartyContributions amount of the member contribution; null when there is none.
	 */
	public Double getOtherThirdPartyContributionsAmountAsDouble() {
		SuperContributionMemberContribution mc = getSuperContributionMemberContribution();
		if(mc == null)
			return null;
		return parseDouble(mc.getOtherThirdPartyContributionsAmount());
	}
	
	/**
	 * The amount as a number, or null when the text is empty or no number.
	 */
	private static Double parseDouble(String value) {
		if(value == null || value.isEmpty())
			return null;
		try {
			return Double.valueOf(value);
		}
		catch(NumberFormatException e) {
			return null;
		}
	}
}
