/*
 * Reads the sender's ABN, organisation name, e-mail and telephone as string children, and the
 * contact person's name as a nested element; no setters are declared. The constructors chain to
 * one that builds the base element and then loads superContributionSender.fxml when createChildren
 * is true.
 */
package au.com.zalrotro.trn;


/**
 * The sender of a super contribution file (the business or its agent) and its contact person. Its
 * child elements are declared in superContributionSender.fxml.
 */
public class SuperContributionSender extends ZalrotroFXMLBranchElement {
	public SuperContributionSender() throws Exception {
		this("http://www.zalrotro.com.au/", "superContributionSender", null, null, null);
	}
	
	public SuperContributionSender(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SuperContributionSender(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("superContributionSender.fxml");
	}
	
	/**
	 * The ABN key starts with sender rather than superContributionSender, unlike the organisation
	 * name key below. Keys are passed as exact literals, so each must be copied as written.
	 */
	public String getSenderAustralianBusinessNumber() {
		return getChildValue("senderAustralianBusinessNumber");
	}
	
	public String getSuperContributionSenderOrganisationName() {
		return getChildValue("superContributionSenderOrganisationName");
	}
	
	public TFND0004PersonNameDetailsCurrent getSenderPersonNameDetails() {
		return getFirst("senderPersonNameDetails");
	}
	
	public String getSenderEmailAddress() {
		return getChildValue("senderEmailAddress");
	}
	
	public String getSenderTelephoneNumber() {
		return getChildValue("senderTelephoneNumber");
	}
}
