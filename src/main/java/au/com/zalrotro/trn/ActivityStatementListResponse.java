package au.com.zalrotro.trn;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ATO's answer to a request for a business's activity statements: the business, the period
 * asked for and the statements listed. Its child elements are declared in
 * activityStatementListResponse.fxml.
 */
public class ActivityStatementListResponse extends ZalrotroFXMLBranchElement {
	public ActivityStatementListResponse() throws Exception {
		this("http://www.zalrotro.com.au/", "activityStatementListResponse", null, null, null);
	}
	
	public ActivityStatementListResponse(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ActivityStatementListResponse(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("activityStatementListResponse.fxml");
	}
	
	public String getActivityStatementListABN() {
		return getChildValue("activityStatementListABN");
	}
	
	public void setActivityStatementListABN(String value) throws Exception {
		setChildValue("activityStatementListABN", value);
	}
	
	public String getActivityStatementListTFN() {
		return getChildValue("activityStatementListTFN");
	}
	
	public void setActivityStatementListTFN(String value) throws Exception {
		setChildValue("activityStatementListTFN", value);
	}
	
	public String getOrganisationDetails_OrganisationBranch_Code() {
		return getChildValue("organisationDetails_OrganisationBranch_Code");
	}
	
	public void setOrganisationDetails_OrganisationBranch_Code(String value) throws Exception {
		setChildValue("organisationDetails_OrganisationBranch_Code", value);
	}
	
	public String getStartDate() {
		return getChildValue("startDate");
	}
	
	public void setStartDate(String value) throws Exception {
		setChildValue("startDate", value);
	}
	
	public String getEndDate() {
		return getChildValue("endDate");
	}
	
	public void setEndDate(String value) throws Exception {
		setChildValue("endDate", value);
	}
	
	public ArrayList<ASLStatement> getASLStatementList() {
		return getArrayList("aslStatement");
	}
	
	public ASLStatement addASLStatement() throws Exception {
		return add("aslStatement");
	}
	
	/**
	 * The listed statement with the activity statement number asNumber; null when there is none.
	 */
	public ASLStatement getASLStatementByAsNumber(String asNumber) {
		if(asNumber == null)
			return null;
		for(ASLStatement s : getASLStatementList()) {
			if(asNumber.equals(s.getActivityStatementNumber()))
				return s;
		}
		return null;
	}
	
	/**
	 * The listed revision of the statement asNumber, found through its original statement number;
	 * null when that statement was not revised.
	 */
	public ASLStatement getASLRByOriginalASNumber(String asNumber) {
		if(asNumber == null)
			return null;
		for(ASLStatement s : getASLStatementList()) {
			if(asNumber.equals(s.getChildValue("originalActivityStatementNumber")))
				return s;
		}
		return null;
	}
	
	/**
	 * A revision of the listed statement asNumber: a copy of it under a new activity statement
	 * number, marked as a revision of asNumber, not yet processed and without event items. It is
	 * not added to this list. Null when asNumber is not listed.
	 */
	public ASLStatement reviseASLStatementByAsNumber(String asNumber) throws Exception {
		ASLStatement original = getASLStatementByAsNumber(asNumber);
		if(original == null)
			return null;
		
		ASLStatement revised = new ASLStatement();
		Document d = original.buildDocument();
		revised.loadDocumentElement(d, d.getDocumentElement());
		revised.setActivityStatementNumber(UUID.randomUUID().toString());
		revised.setChildValue("originalActivityStatementNumber", asNumber);
		revised.setChildValue("report_Statement_Revision_Indicator", "true");
		revised.setReport_ProcessStatus_Code(null);
		revised.removeEventMessages();
		
		return revised;
	}
	
	/**
	 * Loads the ATO's list response (an SBR XBRL instance, root xbrli:xbrl): each listed statement
	 * becomes a new ASLStatement.
	 */
	public void loadSBRDocumentElement(Document d, Element root) throws Exception {
		for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() != Node.ELEMENT_NODE || "http://www.xbrl.org/2003/instance".equals(n.getNamespaceURI()) || "http://www.xbrl.org/2003/linkbase".equals(n.getNamespaceURI()))
				continue;
			ActivityStatement.loadSBRFact(this, (Element)n);
		}
	}
}
