package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The EmploymentTerminationPayment element of a form (a sub-element model); its child elements are declared in
 * incdtls0001employmentterminationpayment.fxml.
 */
@DefaultProperty(value="children")
public class INCDTLS0001EmploymentTerminationPayment extends ZalrotroFXMLBranchElement {
	public INCDTLS0001EmploymentTerminationPayment() throws Exception {
		this("http://www.zalrotro.com.au/", "EmploymentTerminationPayment", "http://www.sbr.gov.au/ato/incdtls", "tns:EmploymentTerminationPayment", "RP");
	}
	
	public INCDTLS0001EmploymentTerminationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public INCDTLS0001EmploymentTerminationPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("incdtls0001employmentterminationpayment.fxml");
	}
}
