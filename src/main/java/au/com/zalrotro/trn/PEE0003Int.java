/*
 * Maps the intermediary to tns:Int in the payevnt 2018 namespace, the payer report's namespace
 * rather than the payee one, with children declared in pee0003int.fxml.
 */
package au.com.zalrotro.trn;

/**
 * The intermediary (tax agent) of a pay event (PAYEVNT 2018): its ABN and tax agent number.
 */
public class PEE0003Int extends ZalrotroFXMLBranchElement {
	
	public PEE0003Int() throws Exception {
		this("http://www.zalrotro.com.au/", "Int", "http://www.sbr.gov.au/ato/payevnt/2018", "tns:Int", null);
	}
	
	public PEE0003Int(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003Int(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003int.fxml");
	}
	
	/**
	 * Both identifiers come back as stored text, with no format or check-digit validation here.
	 */
	public String getAustralianBusinessNumberId() {
		return getChildValue("AustralianBusinessNumberId");
	}
	
	public String getTaxAgentNumberId() {
		return getChildValue("TaxAgentNumberId");
	}
}
