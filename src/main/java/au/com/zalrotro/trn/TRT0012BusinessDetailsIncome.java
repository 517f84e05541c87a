package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The Income element of a form (a sub-element model); its child elements are declared in
 * trt0012businessdetailsincome.fxml.
 */
@DefaultProperty(value="children")
public class TRT0012BusinessDetailsIncome extends ZalrotroFXMLBranchElement {
	public TRT0012BusinessDetailsIncome() throws Exception {
		this("http://www.zalrotro.com.au/", "Income", "http://www.sbr.gov.au/ato/trt", "tns:Income", "RP");
	}
	
	public TRT0012BusinessDetailsIncome(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public TRT0012BusinessDetailsIncome(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("trt0012businessdetailsincome.fxml");
	}
	
	/**
	 * The deductions (Deductions, declared in trt0012deductions.fxml), created when absent.
	 */
	public ZalrotroFXMLBranchElement getTRT0012Deductions() {
		try {
			return getOrAdd("Deductions");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * The capital gains (CapitalGains, declared in trt0012capitalgains.fxml), created when absent.
	 */
	public ZalrotroFXMLBranchElement getTRT0012CapitalGains() {
		try {
			return getOrAdd("CapitalGains");
		}
		catch(Exception e) {
			return null;
		}
	}
}
