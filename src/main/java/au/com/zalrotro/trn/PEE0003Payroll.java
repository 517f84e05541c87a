/*
 * Reads the record count of a pay event's payroll part. It is bound to a different SBR namespace
 * from the payee classes, and its children come from its own fxml file.
 */
package au.com.zalrotro.trn;

/**
 * The payroll part of a pay event (PAYEVNT 2018): the number of payee records sent with it.
 */
public class PEE0003Payroll extends ZalrotroFXMLBranchElement {
	
	public PEE0003Payroll() throws Exception {
		this("http://www.zalrotro.com.au/", "Payroll", "http://www.sbr.gov.au/ato/payevnt/2018", "tns:Payroll", null);
	}
	
	public PEE0003Payroll(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003Payroll(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003payroll.fxml");
	}
	
	/**
	 * Returned as text; nothing here parses it or checks it against the number of payees.
	 */
	public String getInteractionRecordCt() {
		return getChildValue("InteractionRecordCt");
	}
}
