package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * The RP element of a form (a sub-element model); its child elements are declared in
 * ptr0013rp.fxml.
 */
@DefaultProperty(value="children")
public class PTR0013RP extends ZalrotroFXMLBranchElement {
	public PTR0013RP() throws Exception {
		this("http://www.zalrotro.com.au/", "RP", "http://www.sbr.gov.au/ato/ptr", "tns:RP", "RP");
	}
	
	public PTR0013RP(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false leaves the loading of the child elements to a subclass with its own layout.
	 */
	public PTR0013RP(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("ptr0013rp.fxml");
	}
	
	/**
	 * The income section (Income), created when absent.
	 */
	public PTR0013Income getPTR0013Income() {
		try {
			return getOrAdd("Income");
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Sets the period of the return (PeriodStartD, PeriodEndD), dates as yyyy-MM-dd.
	 */
	public void setStartAndEndDate(String startDate, String endDate) throws Exception {
		setChildValue("PeriodStartD", startDate);
		setChildValue("PeriodEndD", endDate);
	}
}
