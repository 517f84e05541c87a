/*
 * Models one salary sacrifice element as a branch whose children come from an FXML layout. The two
 * getters read the type code and the amount back as strings, looking them up by child name through
 * the inherited getChildValue. The layout must therefore declare TypeC and PaymentA for the
 * getters to find them.
 */
package au.com.zalrotro.trn;

/**
 * A salary sacrifice of a remuneration line (STP phase 2): its type code and amount.
 */
public class PEE0004SalarySacrifice extends ZalrotroFXMLBranchElement {
	
	public PEE0004SalarySacrifice() throws Exception {
		this("http://www.zalrotro.com.au/", "SalarySacrifice", "http://www.sbr.gov.au/ato/payevntemp/2020", "tns:SalarySacrifice", null);
	}
	
	public PEE0004SalarySacrifice(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0004SalarySacrifice(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		// When createChildren is false the layout is not loaded, and the caller supplies the
		// children.
		if(createChildren)
			loadChildren("pee0004salarysacrifice.fxml");
	}
	
	public String getTypeCValue() {
		return getChildValue("TypeC");
	}
	
	public String getPaymentAValue() {
		return getChildValue("PaymentA");
	}
}
