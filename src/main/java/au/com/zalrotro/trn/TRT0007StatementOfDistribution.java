package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The StatementOfDistributionToBeneficiary element of a form (a sub-element model); its child elements are declared in
 * trt0007statementofdistribution.fxml.
 */
@DefaultProperty(value="children")
public class TRT0007StatementOfDistribution extends ZalrotroFXMLBranchElement {
	public TRT0007StatementOfDistribution() throws Exception {
		this("http://www.zalrotro.com.au/", "StatementOfDistributionToBeneficiary", "http://www.sbr.gov.au/ato/trt", "tns:StatementOfDistributionToBeneficiary", "RP");
	}
	
	public TRT0007StatementOfDistribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public TRT0007StatementOfDistribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("trt0007statementofdistribution.fxml");
	}
}
