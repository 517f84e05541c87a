package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The TransactionType element of a form (a sub-element model); its child elements are declared in
 * ids0006transactiontype.fxml.
 */
@DefaultProperty(value="children")
public class IDS0006TransactionType extends ZalrotroFXMLBranchElement {
	public IDS0006TransactionType() throws Exception {
		this("http://www.zalrotro.com.au/", "TransactionType", "http://www.sbr.gov.au/ato/ids", "tns:TransactionType", "RP");
	}
	
	public IDS0006TransactionType(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public IDS0006TransactionType(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("ids0006transactiontype.fxml");
	}
}
