/*
 * Maps a joint petroleum development area payment to its tns element in the payevntemp 2018
 * namespace, with children declared in pee0003jointpetroleumdevelopmentareapayment.fxml, each read
 * as stored text.
 */
package au.com.zalrotro.trn;

/**
 * A joint petroleum development area payment (STP phase 1): amount, foreign withholding and tax withheld.
 */
public class PEE0003JointPetroleumDevelopmentAreaPayment extends ZalrotroFXMLBranchElement {
	
	public PEE0003JointPetroleumDevelopmentAreaPayment() throws Exception {
		this("http://www.zalrotro.com.au/", "JointPetroleumDevelopmentAreaPayment", "http://www.sbr.gov.au/ato/payevntemp/2018", "tns:JointPetroleumDevelopmentAreaPayment", null);
	}
	
	public PEE0003JointPetroleumDevelopmentAreaPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003JointPetroleumDevelopmentAreaPayment(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("pee0003jointpetroleumdevelopmentareapayment.fxml");
	}
	
	/**
	 * The child named A holds the payment amount itself.
	 */
	public String getA() {
		return getChildValue("A");
	}
	
	/**
	 * Foreign withholding and tax withheld are separate children, and neither is subtracted from A
	 * here.
	 */
	public String getForeignWithholdingA() {
		return getChildValue("ForeignWithholdingA");
	}
	
	public String getTaxWithheldA() {
		return getChildValue("TaxWithheldA");
	}
}
