package au.com.zalrotro.trn;


/**
 * The fringe benefits tax instalment part of an activity statement. Its fields are shown and
 * edited by the FBT obligation screen. Its child elements are declared in fbtObligation.fxml.
 */
public class FBTObligation extends ZalrotroFXMLBranchElement {
	public FBTObligation() throws Exception {
		this("http://www.zalrotro.com.au/", "fbtObligation", null, null, null);
	}
	
	public FBTObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public FBTObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("fbtObligation.fxml");
	}
	

}
