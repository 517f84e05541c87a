/*
 * Reads and writes an entitlement's fields as named child values: leave identifier and name,
 * category, accrual rate and scale, service start date, entitlement date, hours and amount. Every
 * value stays a string, and each setter passes straight to setChildValue and may throw. The
 * identifier, name, category, rate and scale children share their names with those LeaveType
 * reads. Category, accrual rate and accrual scale have only setters here.
 */
package au.com.zalrotro.trn;


/**
 * The leave of one kind a counterparty (employee) is entitled to at a date, with the accrual rule
 * of its leave type. Its child elements are declared in leaveEntitlement.fxml.
 */
public class LeaveEntitlement extends ZalrotroFXMLBranchElement {
	public LeaveEntitlement() throws Exception {
		this("http://www.zalrotro.com.au/", "leaveEntitlement", null, null, null);
	}
	
	public LeaveEntitlement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false, leaveEntitlement.fxml is not loaded, so the children every
	 * accessor names must come from a subclass.
	 */
	public LeaveEntitlement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("leaveEntitlement.fxml");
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
	
	public void setLeaveName(String value) throws Exception {
		setChildValue("leaveName", value);
	}
	
	public void setLeaveCategory(String value) throws Exception {
		setChildValue("leaveCategory", value);
	}
	
	public void setLeaveAccrualRate(String value) throws Exception {
		setChildValue("leaveAccrualRate", value);
	}
	
	public void setLeaveAccrualScale(String value) throws Exception {
		setChildValue("leaveAccrualScale", value);
	}
	
	/**
	 * The service start date and entitlement date stay plain text, with no LocalDate reader as
	 * ImportData offers, so any parsing is left to the caller.
	 */
	public String getLeaveServiceStartDate() {
		return getChildValue("leaveServiceStartDate");
	}
	
	public void setLeaveServiceStartDate(String value) throws Exception {
		setChildValue("leaveServiceStartDate", value);
	}
	
	public String getLeaveEntitlementDate() {
		return getChildValue("leaveEntitlementDate");
	}
	
	public void setLeaveEntitlementDate(String value) throws Exception {
		setChildValue("leaveEntitlementDate", value);
	}
	
	/**
	 * Hours and amount are separate strings, and nothing in this class derives one from the other.
	 */
	public String getLeaveEntitlementHours() {
		return getChildValue("leaveEntitlementHours");
	}
	
	public void setLeaveEntitlementHours(String value) throws Exception {
		setChildValue("leaveEntitlementHours", value);
	}
	
	public String getLeaveEntitlementAmount() {
		return getChildValue("leaveEntitlementAmount");
	}
	
	public void setLeaveEntitlementAmount(String value) throws Exception {
		setChildValue("leaveEntitlementAmount", value);
	}
}
