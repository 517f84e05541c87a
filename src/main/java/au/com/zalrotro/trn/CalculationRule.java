/*
 * Holds one calculation rule identifier as a child value, loaded from calculationRule.fxml unless
 * construction passes createChildren false; the single getter and setter read and write that child
 * by name.
 */
package au.com.zalrotro.trn;

public class CalculationRule extends ZalrotroFXMLBranchElement {

	public CalculationRule() throws Exception {
		this("http://www.zalrotro.com.au/", "calculationRule", null, null, null);
	}

	public CalculationRule(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * Both shorter constructors route here with true.
	 */
	public CalculationRule(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("calculationRule.fxml");
	}

	public String getCalculationRuleIdentifier() {
		return getChildValue("calculationRuleIdentifier");
	}

	public void setCalculationRuleIdentifier(String value) throws Exception {
		setChildValue("calculationRuleIdentifier", value);
	}
}
