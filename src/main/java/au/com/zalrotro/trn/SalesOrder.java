/*
 * Holds one sales order's details as text in child elements loaded from salesOrder.fxml, each read
 * back by element name with no parsing or checks; the amount and year come back as text, not
 * numbers.
 */
package au.com.zalrotro.trn;

public class SalesOrder extends ZalrotroFXMLBranchElement {

	public SalesOrder() throws Exception {
		this("http://www.zalrotro.com.au/", "salesOrder", null, null, null);
	}

	public SalesOrder(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public SalesOrder(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// createChildren false skips salesOrder.fxml, which leaves the getters below to whatever
		// children are loaded instead.
		if(createChildren)
			loadChildren("salesOrder.fxml");
	}

	public String getSalesOrderAmount() {
		return getChildValue("salesOrderAmount");
	}

	public String getSalesOrderDescription() {
		return getChildValue("salesOrderDescription");
	}

	public String getSalesOrderIdentifier() {
		return getChildValue("salesOrderIdentifier");
	}

	public String getSalesOrderPaymentStatus() {
		return getChildValue("salesOrderPaymentStatus");
	}

	public String getSalesOrderYear() {
		return getChildValue("salesOrderYear");
	}
}
