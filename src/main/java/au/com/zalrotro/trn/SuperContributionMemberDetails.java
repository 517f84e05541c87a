/*
 * Wraps one member element whose plain values are read and written by literal string key through
 * the inherited getChildValue and setChildValue. The name and address are held as nested typed
 * elements, reached through getFirst or getOrAdd. Construction runs in a fixed order: the base
 * element is built from the namespace and names first, and only then, if asked, is
 * superContributionMemberDetails.fxml loaded. An instance built with createChildren false skips
 * that layout.
 */
package au.com.zalrotro.trn;


/**
 * The member a super contribution is paid for: identity, contact details and employment end. Its
 * child elements are declared in superContributionMemberDetails.fxml.
 */
public class SuperContributionMemberDetails extends ZalrotroFXMLBranchElement {
	/**
	 * Defaults are the package namespace URI and the element name superContributionMemberDetails,
	 * with the SBR namespace, name and context all null.
	 */
	public SuperContributionMemberDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "superContributionMemberDetails", null, null, null);
	}
	
	/**
	 * Same as the six-argument form with createChildren true, so the layout is loaded.
	 */
	public SuperContributionMemberDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * The super call must come first in Java; loadChildren runs only after the base constructor
	 * has returned, and only when createChildren is true.
	 */
	public SuperContributionMemberDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("superContributionMemberDetails.fxml");
	}
	
	/**
	 * Each getter and its setter pass the same literal key. Changing one without the other makes
	 * writes land on a child the getter never reads.
	 */
	public String getSuperContributionMemberTFN() {
		return getChildValue("superContributionMemberTFN");
	}
	
	public void setSuperContributionMemberTFN(String value) throws Exception {
		setChildValue("superContributionMemberTFN", value);
	}
	
	public String getSuperContributionMemberIdentifier() {
		return getChildValue("superContributionMemberIdentifier");
	}
	
	public void setSuperContributionMemberIdentifier(String value) throws Exception {
		setChildValue("superContributionMemberIdentifier", value);
	}
	
	/**
	 * The payroll number, like the employment end reason below, has a getter but no setter
	 * declared in this class.
	 */
	public String getSuperContributionMemberPayrollNumber() {
		return getChildValue("superContributionMemberPayrollNumber");
	}
	
	/**
	 * Read with getFirst; getOrAddSuperContributionMemberNameDetails passes the same key to
	 * getOrAdd, so both refer to the same child.
	 */
	public TFND0004PersonNameDetailsCurrent getSuperContributionMemberNameDetails() {
		return getFirst("superContributionMemberNameDetails");
	}
	
	public TFND0004PersonNameDetailsCurrent getOrAddSuperContributionMemberNameDetails() throws Exception {
		return getOrAdd("superContributionMemberNameDetails");
	}
	
	public String getSuperContributionMemberSexCode() {
		return getChildValue("superContributionMemberSexCode");
	}
	
	public void setSuperContributionMemberSexCode(String value) throws Exception {
		setChildValue("superContributionMemberSexCode", value);
	}
	
	public String getSuperContributionMemberDOB() {
		return getChildValue("superContributionMemberDOB");
	}
	
	public void setSuperContributionMemberDOB(String value) throws Exception {
		setChildValue("superContributionMemberDOB", value);
	}
	
	/**
	 * Same pattern as the name details: getFirst here and getOrAdd below share the key
	 * superContributionMemberAddress.
	 */
	public TFND0004AddressDetailsBusiness getSuperContributionMemberAddress() {
		return getFirst("superContributionMemberAddress");
	}
	
	public TFND0004AddressDetailsBusiness getOrAddSuperContributionMemberAddress() throws Exception {
		return getOrAdd("superContributionMemberAddress");
	}
	
	public String getSuperContributionMemberEmail() {
		return getChildValue("superContributionMemberEmail");
	}
	
	public void setSuperContributionMemberEmail(String value) throws Exception {
		setChildValue("superContributionMemberEmail", value);
	}
	
	public String getSuperContributionMemberTelephoneLandline() {
		return getChildValue("superContributionMemberTelephoneLandline");
	}
	
	public void setSuperContributionMemberTelephoneLandline(String value) throws Exception {
		setChildValue("superContributionMemberTelephoneLandline", value);
	}
	
	public String getSuperContributionMemberTelephoneMobile() {
		return getChildValue("superContributionMemberTelephoneMobile");
	}
	
	public void setSuperContributionMemberTelephoneMobile(String value) throws Exception {
		setChildValue("superContributionMemberTelephoneMobile", value);
	}
	
	public String getSuperContributionMemberEmploymentEndDate() {
		return getChildValue("superContributionMemberEmploymentEndDate");
	}
	
	public void setSuperContributionMemberEmploymentEndDate(String value) throws Exception {
		setChildValue("superContributionMemberEmploymentEndDate", value);
	}
	
	public String getSuperContributionMemberEmploymentEndReason() {
		return getChildValue("superContributionMemberEmploymentEndReason");
	}
}
