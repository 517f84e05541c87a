/*
 * Holds one contribution as child elements from superContribution.fxml, read and written by
 * element name. Its sender, employer and payer are separate child elements reached through
 * getFirst rather than text values. The identifier comes from
 * assignUUIDToSuperContributionIdentifier or setSuperContributionIdentifier. The period is set by
 * start and end dates, but only the end date has a getter here.
 */
package au.com.zalrotro.trn;

import java.util.UUID;

/**
 * A super contribution for a period: its status, the sender, the employer and the payer. The
 * contributions of each member are CounterpartySuperContributions that carry its identifier. Its
 * child elements are declared in superContribution.fxml.
 */
public class SuperContribution extends ZalrotroFXMLBranchElement {
	public SuperContribution() throws Exception {
		this("http://www.zalrotro.com.au/", "superContribution", null, null, null);
	}
	
	public SuperContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SuperContribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// createChildren false skips superContribution.fxml so that different children can be
		// loaded; the names looked up below must then exist in those children.
		if(createChildren)
			loadChildren("superContribution.fxml");
	}
	
	public String getSuperContributionIdentifier() {
		return getChildValue("superContributionIdentifier");
	}
	
	public void setSuperContributionIdentifier(String value) throws Exception {
		setChildValue("superContributionIdentifier", value);
	}
	
	/**
	 * Gives this element a new random identifier.
	 */
	public void assignUUIDToSuperContributionIdentifier() throws Exception {
		// This overwrites on every call: unlike SignedFile's assign method, it does not keep an
		// existing identifier, so a second call gives the contribution a new one and anything
		// still holding the old id no longer matches it.
		setChildValue("superContributionIdentifier", UUID.randomUUID().toString());
	}
	
	public String getSuperContributionStatus() {
		return getChildValue("superContributionStatus");
	}
	
	public void setSuperContributionStatus(String value) throws Exception {
		setChildValue("superContributionStatus", value);
	}
	
	public String getSuperContributionDateTime() {
		return getChildValue("superContributionDateTime");
	}
	
	public void setSuperContributionDateTime(String value) throws Exception {
		setChildValue("superContributionDateTime", value);
	}
	
	public void setSuperContributionStartDate(String value) throws Exception {
		setChildValue("superContributionStartDate", value);
	}
	
	public String getSuperContributionEndDate() {
		return getChildValue("superContributionEndDate");
	}
	
	public void setSuperContributionEndDate(String value) throws Exception {
		setChildValue("superContributionEndDate", value);
	}
	
	public String getSenderFileReference() {
		return getChildValue("senderFileReference");
	}
	
	/**
	 * Sender, employer and payer are child elements rather than text values, so they are fetched
	 * with getFirst instead of getChildValue.
	 */
	public SuperContributionSender getSuperContributionSender() {
		return getFirst("superContributionSender");
	}
	
	public SuperContributionEmployer getSuperContributionEmployer() {
		return getFirst("superContributionEmployer");
	}
	
	public SuperContributionPayer getSuperContributionPayer() {
		return getFirst("superContributionPayer");
	}
}
