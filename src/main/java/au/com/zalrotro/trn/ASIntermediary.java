/*
 * Builds an intermediary element whose children come from an FXML file unless createChildren is
 * false. The shorter constructors chain down to the six-argument one, and the getters read child
 * values by name.
 */
package au.com.zalrotro.trn;


/**
 * The agent (intermediary) lodging an activity statement. Its child elements are declared in
 * asIntermediary.fxml.
 */
public class ASIntermediary extends ZalrotroFXMLBranchElement {
	/**
	 * Defaults to the zalrotro namespace and element name, with null SBR namespace, name and
	 * context.
	 */
	public ASIntermediary() throws Exception {
		this("http://www.zalrotro.com.au/", "asIntermediary", null, null, null);
	}
	
	public ASIntermediary(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ASIntermediary(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("asIntermediary.fxml");
	}
	
	public String getTaxAgentNumberIdentifier() {
		return getChildValue("taxAgentNumberIdentifier");
	}
	
	public String getAustralianBusinessNumberIdentifier() {
		return getChildValue("australianBusinessNumberIdentifier");
	}
}
