package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Element;

/**
 * The result part (res.xml) of a server answer:
 * gx:result holding gx:resultCode (OK, WARNVERSION, WARNLICENSE, WARNING, ERRORLICENSE,
 * ERRORVERSION, ERROR ...) and gx:resultDescription.
 */
@DefaultProperty(value="children")
public class ZalrotroResult extends ZalrotroFXMLBranchElement {
	
	public ZalrotroResult() throws Exception {
		this("http://www.zalrotro.com.au/", "result", null, null, null);
	}
	
	public ZalrotroResult(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ZalrotroResult(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("zalrotroResult.fxml");
	}
	
	/**
	 * The res.xml part is known by its href, not by its root: any root is read.
	 */
	@Override
	boolean accepts(Element e) {
		return e != null;
	}
	
	public String getResultCode() {
		return getChildValue("resultCode");
	}
	
	public String getResultDescription() {
		return getChildValue("resultDescription");
	}
}
