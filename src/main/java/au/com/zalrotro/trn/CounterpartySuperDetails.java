package au.com.zalrotro.trn;


/**
 * The super fund membership of a counterparty (employee): the fund counterparty and the member
 * number. Its child elements are declared in counterpartySuperDetails.fxml.
 */
public class CounterpartySuperDetails extends ZalrotroFXMLBranchElement {
	public CounterpartySuperDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "counterpartySuperDetails", null, null, null);
	}
	
	public CounterpartySuperDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public CounterpartySuperDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("counterpartySuperDetails.fxml");
	}
	
	public String getSuperProductCounterparty() {
		return getChildValue("superProductCounterparty");
	}
	
	public String getCounterpartyMemberNumber() {
		return getChildValue("counterpartyMemberNumber");
	}
}
