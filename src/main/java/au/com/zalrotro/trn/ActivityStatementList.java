/*
 * Holds a request to the ATO for a business's activity statements and builds its SBR XBRL
 * instances. Both request builders start from newRequestDocument, which adds the RP context and,
 * for an agent with an ABN, the INT context; appendFact then adds the facts, and
 * appendIntermediaryFacts adds the agent's facts last. generateSkeletonActivityStatement needs a
 * loaded response, because it copies a listed statement from it into a new ActivityStatement
 * nested inside a gx document. The event-item lists and the intermediary are reached by list name,
 * and clearList empties them in place.
 */
package au.com.zalrotro.trn;

import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The request for a business's list of activity statements (business, branch, period and search
 * criteria, agent) with the ATO's response and the event items of the request. Its child elements
 * are declared in activityStatementList.fxml.
 */
public class ActivityStatementList extends ZalrotroFXMLBranchElement {
	public ActivityStatementList() throws Exception {
		// The default element is "activityStatementList" in the zalrotro namespace with no SBR
		// naming; the chained constructor passes true, so the fxml children are loaded.
		this("http://www.zalrotro.com.au/", "activityStatementList", null, null, null);
	}
	
	public ActivityStatementList(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ActivityStatementList(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// activityStatementList.fxml is loaded only when createChildren is true.
		if(createChildren)
			loadChildren("activityStatementList.fxml");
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
	
	public String getReport_Statement_SearchCriteriaGroupStatus_Code() {
		return getChildValue("report_Statement_SearchCriteriaGroupStatus_Code");
	}
	
	public void setReport_Statement_SearchCriteriaGroupStatus_Code(String value) throws Exception {
		setChildValue("report_Statement_SearchCriteriaGroupStatus_Code", value);
	}
	
	public String getCertAlias() {
		return getChildValue("certAlias");
	}
	
	public void setCertAlias(String value) throws Exception {
		setChildValue("certAlias", value);
	}
	
	public String getSBRDocumentStatus() {
		return getChildValue("sbrDocumentStatus");
	}
	
	public void setSBRDocumentStatus(String value) throws Exception {
		setChildValue("sbrDocumentStatus", value);
	}
	
	public String getSBRDocumentDateTime() {
		return getChildValue("sbrDocumentDateTime");
	}
	
	public void setSBRDocumentDateTime(String value) throws Exception {
		setChildValue("sbrDocumentDateTime", value);
	}
	
	public String getASLRMessageIdentifier() {
		return getChildValue("aslrMessageIdentifier");
	}
	
	/**
	 * A null result here is what newRequestDocument and appendIntermediaryFacts test, to leave out
	 * the agent's context and facts.
	 */
	public ActivityStatementListIntermediary getActivityStatementListIntermediary() {
		return getFirst("activityStatementListIntermediary");
	}
	
	public ActivityStatementListIntermediary getOrAddActivityStatementListIntermediary() throws Exception {
		return getOrAdd("activityStatementListIntermediary");
	}
	
	public ActivityStatementListResponse getActivityStatementListResponse() {
		return getFirst("activityStatementListResponse");
	}
	
	public void setSBRDocumentDateTime() throws Exception {
		// This uses the same helper as ActivityStatement, so both stamps share one UTC format,
		// truncated to the second.
		setChildValue("sbrDocumentDateTime", ActivityStatement.nowUTC());
	}
	
	/**
	 * Gives the next list request a new message identifier.
	 */
	public void generateASLRMessageIdentifier() throws Exception {
		// Each call overwrites the previous identifier with a new random UUID.
		setChildValue("aslrMessageIdentifier", UUID.randomUUID().toString());
	}
	
	public void addASLRBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {
		addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
	}
	
	public EventItems getOrAddBusinessEventItems() throws Exception {
		// The capitalised list names must match the names used by clearList in the delete methods
		// below.
		return getOrAdd("BusinessEventItems");
	}
	
	public EventItems getOrAddOverallEventItems() throws Exception {
		return getOrAdd("OverallEventItems");
	}
	
	public void deleteASLRBusinessEventItems() {
		clearList("BusinessEventItems");
	}
	
	public void deleteASLROverallEventItems() {
		clearList("OverallEventItems");
	}
	
	public void deleteActivityStatementListIntermediary() {
		clearList("activityStatementListIntermediary");
	}
	
	private void clearList(String list) {
		// A list name that is not declared is ignored without error, and the list itself stays in
		// place with no children.
		ZalrotroElementChildList gecl = childrenAndMeta.get(list);
		if(gecl != null)
			gecl.clearChildren();
	}
	
	/**
	 * The SBR XBRL instance asking the ATO for the business's statements of the period, with the
	 * search criteria status code and, when there is an agent, the agent's context.
	 */
	public Document buildActivityStatementListDocument() throws Exception {
		// The request period is this list's own start and end dates, so set them first.
		Document d = newRequestDocument(getStartDate(), getEndDate());
		// Facts go after the contexts in a fixed order: branch code, then status code, then the
		// agent's facts; an empty value adds no fact.
		appendFact(d, "OrganisationDetails.OrganisationBranch.Code", "RP", getOrganisationDetails_OrganisationBranch_Code());
		appendFact(d, "Report.Statement.SearchCriteriaGroupStatus.Code", "RP", getReport_Statement_SearchCriteriaGroupStatus_Code());
		appendIntermediaryFacts(d);
		return d;
	}
	
	/**
	 * The SBR XBRL instance asking the ATO for the prefilled content of one listed statement,
	 * named by its document identifier, over the statement's period.
	 */
	public Document buildActivityStatementPrefillDocument(ASLStatement aslStatement) throws Exception {
		// Unlike the list request, the period here is the listed statement's own start and end
		// dates, not the list's.
		Document d = newRequestDocument(aslStatement.getStartDate(), aslStatement.getEndDate());
		appendFact(d, "OrganisationDetails.OrganisationBranch.Code", "RP", getOrganisationDetails_OrganisationBranch_Code());
		// This identifier names the single statement to prefill; if it is empty, appendFact omits
		// it.
		appendFact(d, "BusinessDocument.GovernmentGeneratedIdentifier.Text", "RP", aslStatement.getBusinessDocument_GovernmentGeneratedIdentifier_Text());
		appendIntermediaryFacts(d);
		return d;
	}
	
	/**
	 * A document that gives the listed statement asNumber as a new activity statement
	 * (gx:zalrotro/gx:business/gx:transaction/gx:transactionLine/gx:activityStatement) holding
	 * what the list knows of it: number, period, name, document identifier, due dates, process
	 * status and the business's ABN and TFN. Null when the statement is not listed.
	 */
	public Document generateSkeletonActivityStatement(String asNumber) throws Exception {
		ActivityStatementListResponse response = getActivityStatementListResponse();
		// Returns null either when no response has been loaded or when the number is not in the
		// response's list, so call this after loading the response.
		if(response == null)
			return null;
		ASLStatement s = response.getASLStatementByAsNumber(asNumber);
		if(s == null)
			return null;
		
		// A fresh statement, loaded with its fxml children, receives only the values copied below.
		ActivityStatement as = new ActivityStatement();
		as.setActivityStatementNumber(asNumber);
		as.setChildValue("startDate", s.getStartDate());
		as.setChildValue("endDate", s.getEndDate());
		as.setChildValue("reportNameText", s.getReport_Name_Text());
		as.setChildValue("businessDocumentGovernmentGeneratedIdentifierText", s.getBusinessDocument_GovernmentGeneratedIdentifier_Text());
		as.setChildValue("lodgmentDueDate", s.getLodgment_Due_Date());
		// The payment record due date is read by its child name, because no typed getter is used
		// for it.
		as.setChildValue("paymentRecordDueDate", s.getChildValue("paymentRecord_Due_Date"));
		as.setChildValue("reportProcessStatusCode", s.getReport_ProcessStatus_Code());
		as.setChildValue("reportStatementRevisionIndicator", s.getReport_Statement_Revision_Indicator());
		// The ABN and TFN come from this request, not from the listed statement or the response.
		as.setAustralianBusinessNumber(getActivityStatementListABN());
		as.setChildValue("taxFileNumberIdentifier", getActivityStatementListTFN());
		
		// A namespace-aware builder keeps the gx prefix and namespace on each element created with
		// createElementNS.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		// The namespace is this list's own, inherited field, and it is bound to the gx prefix on
		// the root by the explicit xmlns declaration.
		Element root = d.createElementNS(namespace, "gx:zalrotro");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", namespace);
		d.appendChild(root);
		Element parent = root;
		// Each element is appended inside the previous one, so parent ends at gx:transactionLine
		// and the statement goes there.
		for(String el : new String[] { "gx:business", "gx:transaction", "gx:transactionLine" }) {
			Element e = d.createElementNS(namespace, el);
			parent.appendChild(e);
			parent = e;
		}
		as.appendToElement(d, parent);
		
		return d;
	}
	
	/**
	 * A new instance with the reporting party's context (by ABN, else by TFN) over the period and
	 * the agent's context when the list has an agent with an ABN.
	 */
	private Document newRequestDocument(String startDate, String endDate) throws Exception {
		Document d = newSBRDocument();
		String abn = getActivityStatementListABN();
		// The ABN takes precedence: with a null or empty ABN, the RP context is keyed by the TFN
		// instead.
		if(abn != null && !abn.isEmpty())
			addSBRContext(d, "RP", ActivityStatement.ABN_SCHEME, abn, startDate, endDate);
		else
			addSBRContext(d, "RP", ActivityStatement.TFN_SCHEME, getActivityStatementListTFN(), startDate, endDate);
		
		ActivityStatementListIntermediary intermediary = getActivityStatementListIntermediary();
		if(intermediary != null) {
			String agentABN = intermediary.getActivityStatementListIntermediaryABN();
			// An agent without an ABN gets no INT context.
			if(agentABN != null && !agentABN.isEmpty())
				addSBRContext(d, "INT", ActivityStatement.ABN_SCHEME, agentABN, startDate, endDate);
		}
		return d;
	}
	
	private void appendIntermediaryFacts(Document d) {
		ActivityStatementListIntermediary intermediary = getActivityStatementListIntermediary();
		// With no intermediary there are no agent facts; otherwise both facts refer to context
		// INT.
		if(intermediary == null)
			return;
		appendFact(d, "Identifiers.TaxAgentNumber.Identifier", "INT", intermediary.getIdentifiers_TaxAgentNumber_Identifier());
		appendFact(d, "Report.Submission.Date", "INT", intermediary.getReport_Submission_Date());
	}
	
	/**
	 * Appends the fact tns:name (in the activity statement namespace) to the instance root; nothing
	 * for an empty value.
	 */
	private static void appendFact(Document d, String name, String context, String value) {
		// Null or empty values are skipped: a blank branch code, for example, adds no element at
		// all.
		if(value == null || value.isEmpty())
			return;
		Element root = d.getDocumentElement();
		// The tns prefix is declared on the root only once, when the first fact is added; later
		// facts reuse that declaration.
		if(!root.hasAttributeNS("http://www.w3.org/2000/xmlns/", "tns"))
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:tns", ActivityStatement.AS_NAMESPACE);
		Element fact = d.createElementNS(ActivityStatement.AS_NAMESPACE, "tns:" + name);
		// contextRef holds the context id, either RP or INT, that was passed to addSBRContext in
		// newRequestDocument.
		fact.setAttribute("contextRef", context);
		fact.setTextContent(value);
		root.appendChild(fact);
	}
}
