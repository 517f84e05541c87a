package au.com.zalrotro.trn;

/**
 * A user document of the lodgement service (the echo.xml of an answer): root gx:zalrotro holding the user's profile
 * and agent details as the service stored them.
 */
public class ZalrotroUserXBRL extends ZalrotroFXMLBranchElement {
	
	public ZalrotroUserXBRL() throws Exception {
		this("http://www.zalrotro.com.au/", "zalrotro", null, null, null);
	}
	
	public ZalrotroUserXBRL(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ZalrotroUserXBRL(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("zalrotroUserXBRL.fxml");
	}
	
	public Profile getProfile() {
		return getFirst("profile");
	}
	
	/**
	 * The agent details the document carries itself, else those of its profile; null when neither
	 * has them.
	 */
	public AgentDetails getAgentDetails() {
		AgentDetails ad = getFirst("agentDetails");
		if(ad != null)
			return ad;
		
		Profile p = getProfile();
		return p == null ? null : p.getAgentDetails();
	}
}
