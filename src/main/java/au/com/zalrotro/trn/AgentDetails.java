/*
 * Wraps an agent details element whose children come from agentDetails.fxml. Plain values such as
 * the ABN, agent number and invoice reference are read and written as strings by child name. The
 * contact and the two addresses are returned as typed objects, each the first child of its name.
 * Only some values have both accessors: the legal name can only be read here and the ABN branch
 * can only be written.
 */
package au.com.zalrotro.trn;

/**
 * The tax agent details of an identity: legal name, ABN (and branch), tax agent number, the invoice reference of
 * the agent licence, the contact and the business and postal addresses.
 */
public class AgentDetails extends ZalrotroFXMLBranchElement {
	
	public AgentDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "agentDetails", null, null, null);
	}
	
	public AgentDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * The five-argument constructors pass true here; false leaves out the children of
	 * agentDetails.fxml.
	 */
	public AgentDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("agentDetails.fxml");
	}
	
	public String getAgentLegalName() {
		return getChildValue("agentLegalName");
	}
	
	public String getAgentABN() {
		return getChildValue("agentABN");
	}
	
	public void setAgentABN(String value) throws Exception {
		setChildValue("agentABN", value);
	}
	
	public void setAgentABNBranch(String value) throws Exception {
		setChildValue("agentABNBranch", value);
	}
	
	public String getAgentNumber() {
		return getChildValue("agentNumber");
	}
	
	public void setAgentNumber(String value) throws Exception {
		setChildValue("agentNumber", value);
	}
	
	public String getAgentInvoiceReference() {
		return getChildValue("agentInvoiceReference");
	}
	
	public void setAgentInvoiceReference(String value) throws Exception {
		setChildValue("agentInvoiceReference", value);
	}
	
	public ProfileElectronicContact getAgentElectronicContact() {
		return getFirst("agentElectronicContact");
	}
	
	/**
	 * The business and postal addresses share one type and differ only by the child name they are
	 * looked up under.
	 */
	public TFND0004AddressDetailsBusiness getAgentBusinessAddress() {
		return getFirst("agentBusinessAddress");
	}
	
	public TFND0004AddressDetailsBusiness getAgentPostalAddress() {
		return getFirst("agentPostalAddress");
	}
}
