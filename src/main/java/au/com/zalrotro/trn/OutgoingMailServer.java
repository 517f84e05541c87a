/*
 * Holds the outgoing mail settings as named text children declared by the layout
 * outgoingMailServer.fxml, read through getChildValue. The signature is the only value with a
 * setter, so the host, port, login and from address can only be read through this class.
 */
package au.com.zalrotro.trn;

/**
 * The outgoing (SMTP) mail server of the identity: host, port, login, from address and the signature added to
 * mails. Kept in the identity file's outgoingMailServer.xml, inside a profile.
 */
public class OutgoingMailServer extends ZalrotroFXMLBranchElement {
	
	/**
	 * Uses the default namespace and the element name outgoingMailServer, with no SBR namespace,
	 * name or context.
	 */
	public OutgoingMailServer() throws Exception {
		this("http://www.zalrotro.com.au/", "outgoingMailServer", null, null, null);
	}
	
	public OutgoingMailServer(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false the layout is not loaded, so this constructor creates none of the
	 * children the getters read.
	 */
	public OutgoingMailServer(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("outgoingMailServer.fxml");
	}
	
	public String getOutgoingMailServerName() {
		return getChildValue("outgoingMailServerName");
	}
	
	/**
	 * The port comes back as the stored text, not a number, so any parsing is left to the caller.
	 */
	public String getOutgoingMailServerPort() {
		return getChildValue("outgoingMailServerPort");
	}
	
	public String getOutgoingMailUsername() {
		return getChildValue("outgoingMailUsername");
	}
	
	public String getOutgoingMailPassword() {
		return getChildValue("outgoingMailPassword");
	}
	
	public String getOutgoingMailFromEmailAddress() {
		return getChildValue("outgoingMailFromEmailAddress");
	}
	
	public String getOutgoingMailSignature() {
		return getChildValue("outgoingMailSignature");
	}
	
	public void setOutgoingMailSignature(String value) throws Exception {
		setChildValue("outgoingMailSignature", value);
	}
}
