/*
 * Builds this income element from its own trt0008 layout instead of the parent's: it passes false
 * up so the parent skips its layout, then loads this one into itself and registers each resulting
 * child list in childrenAndMeta by name.
 */
package au.com.zalrotro.trn;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.fxml.FXMLLoader;

@DefaultProperty(value="children")
public class TRT0008IncomeNoBeneficiaryPresentlyEntitled extends TRT0007IncomeNoBeneficiaryPresentlyEntitled {
	/**
	 * Hides the parent's list; because getChildren returns this one, the default children property
	 * of the loaded layout fills it.
	 */
	protected final List<ZalrotroElementChildList> children = new ArrayList<ZalrotroElementChildList>();
	
	public TRT0008IncomeNoBeneficiaryPresentlyEntitled() throws Exception {
		this("http://www.zalrotro.com.au/", "IncomeNoBeneficiaryPresentlyEntitled", "http://www.sbr.gov.au/ato/trt", "tns:IncomeNoBeneficiaryPresentlyEntitled", "RP");
	}
	
	public TRT0008IncomeNoBeneficiaryPresentlyEntitled(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext, false);
		
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("trt0008incomenobeneficiarypresentlyentitled.fxml"));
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
