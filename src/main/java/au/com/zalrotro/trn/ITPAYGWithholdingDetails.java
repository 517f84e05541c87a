package au.com.zalrotro.trn;


/**
 * An amount withheld under PAYG withholding, tagged with its payment type code (W2, W3 or DNOABN).
 * Its child elements are declared in itpaygWithholdingDetails.fxml.
 */
public class ITPAYGWithholdingDetails extends ZalrotroFXMLBranchElement {
	public ITPAYGWithholdingDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "itpaygWithholdingDetails", null, null, null);
	}
	
	public ITPAYGWithholdingDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ITPAYGWithholdingDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("itpaygWithholdingDetails.fxml");
	}
	
	public void setPAYGWPaymentTypeCode(String value) throws Exception {
		setChildValue("paygwPaymentTypeCode", value);
	}
}
