/*
 * Builds the beneficiary distribution statement from the trt0008 layout, passing false so the
 * parent loads nothing, then registering each child list by name for later lookups.
 */
package au.com.zalrotro.trn;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.fxml.FXMLLoader;

@DefaultProperty(value="children")
public class TRT0008StatementOfDistribution extends TRT0007StatementOfDistribution {
	/**
	 * Initialised after super() returns and before the load, so the list exists when the layout's
	 * children are added through getChildren.
	 */
	protected final List<ZalrotroElementChildList> children = new ArrayList<ZalrotroElementChildList>();
	
	public TRT0008StatementOfDistribution() throws Exception {
		this("http://www.zalrotro.com.au/", "StatementOfDistributionToBeneficiary", "http://www.sbr.gov.au/ato/trt", "tns:StatementOfDistributionToBeneficiary", "RP");
	}
	
	public TRT0008StatementOfDistribution(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext, false);
		
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("trt0008statementofdistribution.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		fxmlLoader.load();
		
		for(ZalrotroElementChildList gecl : children) {
			childrenAndMeta.put(gecl.getName(), gecl);
		}
	}
	
	@Override
	public List<ZalrotroElementChildList> getChildren() {
		return children;
	}

}
