/*
 * Exposes a leave type's identifier, name, category, accrual rate and scale, plus the identifiers
 * of the account and provision it is booked to. Each value is a string read by child name from the
 * children declared in leaveType.fxml. Only the identifier has a setter here; the other values are
 * read-only through this class.
 */
package au.com.zalrotro.trn;


/**
 * A kind of leave (annual, personal ...) with its accrual rule and the account and provision it is
 * booked to. Its child elements are declared in leaveType.fxml.
 */
public class LeaveType extends ZalrotroFXMLBranchElement {
	public LeaveType() throws Exception {
		this("http://www.zalrotro.com.au/", "leaveType", null, null, null);
	}
	
	public LeaveType(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public LeaveType(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("leaveType.fxml");
	}
	
	public String getLeaveIdentifier() {
		return getChildValue("leaveIdentifier");
	}
	
	public void setLeaveIdentifier(String value) throws Exception {
		setChildValue("leaveIdentifier", value);
	}
	
	public String getLeaveName() {
		return getChildValue("leaveName");
	}
	
	public String getLeaveCategory() {
		return getChildValue("leaveCategory");
	}
	
	public String getLeaveAccrualRate() {
		return getChildValue("leaveAccrualRate");
	}
	
	public String getLeaveAccrualScale() {
		return getChildValue("leaveAccrualScale");
	}
	
	/**
	 * Returns identifiers as text, not account or provision objects; matching them to those
	 * records is left to the caller.
	 */
	public String getLeaveAccountIdentifier() {
		return getChildValue("leaveAccountIdentifier");
	}
	
	public String getLeaveProvisionIdentifier() {
		return getChildValue("leaveProvisionIdentifier");
	}
}
