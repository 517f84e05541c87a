package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The IncomeNoBeneficiaryPresentlyEntitled element of a form (a sub-element model); its child elements are declared in
 * trt0007incomenobeneficiarypresentlyentitled.fxml.
 */
@DefaultProperty(value="children")
public class TRT0007IncomeNoBeneficiaryPresentlyEntitled extends ZalrotroFXMLBranchElement {
	public TRT0007IncomeNoBeneficiaryPresentlyEntitled() throws Exception {
		this("http://www.zalrotro.com.au/", "IncomeNoBeneficiaryPresentlyEntitled", "http://www.sbr.gov.au/ato/trt", "tns:IncomeNoBeneficiaryPresentlyEntitled", "RP");
	}
	
	public TRT0007IncomeNoBeneficiaryPresentlyEntitled(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public TRT0007IncomeNoBeneficiaryPresentlyEntitled(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("trt0007incomenobeneficiarypresentlyentitled.fxml");
	}
}
