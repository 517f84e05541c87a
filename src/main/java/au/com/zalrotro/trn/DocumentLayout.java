/*
 * A branch element named documentLayout with no accessors of its own; its children come from
 * documentLayout.fxml.
 */
package au.com.zalrotro.trn;

public class DocumentLayout extends ZalrotroFXMLBranchElement {

	public DocumentLayout() throws Exception {
		this("http://www.zalrotro.com.au/", "documentLayout", null, null, null);
	}

	public DocumentLayout(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false, that layout is not loaded.
	 */
	public DocumentLayout(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("documentLayout.fxml");
	}
}
