package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One activity statement in the list the ATO gives: its document identifier, name, period, due
 * dates and process status, and the event items of its prefill request. Its child elements are
 * declared in aslStatement.fxml.
 */
public class ASLStatement extends ZalrotroFXMLBranchElement {
	public ASLStatement() throws Exception {
		this("http://www.zalrotro.com.au/", "aslStatement", null, null, null);
	}
	
	public ASLStatement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ASLStatement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("aslStatement.fxml");
	}
	
	public String getActivityStatementNumber() {
		return getChildValue("activityStatementNumber");
	}
	
	public void setActivityStatementNumber(String value) throws Exception {
		setChildValue("activityStatementNumber", value);
	}
	
	public String getBusinessDocument_GovernmentGeneratedIdentifier_Text() {
		return getChildValue("businessDocument_GovernmentGeneratedIdentifier_Text");
	}
	
	public void setBusinessDocument_GovernmentGeneratedIdentifier_Text(String value) throws Exception {
		setChildValue("businessDocument_GovernmentGeneratedIdentifier_Text", value);
	}
	
	public String getReport_Name_Text() {
		return getChildValue("report_Name_Text");
	}
	
	public String getStartDate() {
		return getChildValue("startDate");
	}
	
	public LocalDate getStartDateAsDate() {
		return parseDate(getChildValue("startDate"));
	}
	
	public String getEndDate() {
		return getChildValue("endDate");
	}
	
	public LocalDate getEndDateAsDate() {
		return parseDate(getChildValue("endDate"));
	}
	
	public String getLodgment_Due_Date() {
		return getChildValue("lodgment_Due_Date");
	}
	
	public void setLodgment_Due_Date(String value) throws Exception {
		setChildValue("lodgment_Due_Date", value);
	}
	
	public void setPaymentRecord_Due_Date(String value) throws Exception {
		setChildValue("paymentRecord_Due_Date", value);
	}
	
	public String getReport_ProcessStatus_Code() {
		return getChildValue("report_ProcessStatus_Code");
	}
	
	public void setReport_ProcessStatus_Code(String value) throws Exception {
		setChildValue("report_ProcessStatus_Code", value);
	}
	
	public String getReport_Statement_Revision_Indicator() {
		return getChildValue("report_Statement_Revision_Indicator");
	}
	
	public String getSBRDocumentDateTime() {
		return getChildValue("sbrDocumentDateTime");
	}
	
	public String getASLSMessageIdentifier() {
		return getChildValue("aslsMessageIdentifier");
	}
	
	/**
	 * The due date of lodgment as a date; null when there is none.
	 */
	public LocalDate getLodgment_Due_Date_As_Date() {
		return parseDate(getLodgment_Due_Date());
	}
	
	/**
	 * Stamps the statement with the current time (UTC).
	 */
	public void setSBRDocumentDateTime() throws Exception {
		setChildValue("sbrDocumentDateTime", ActivityStatement.nowUTC());
	}
	
	/**
	 * Gives the next prefill message a new identifier.
	 */
	public void generateASLSMessageIdentifier() throws Exception {
		setChildValue("aslsMessageIdentifier", UUID.randomUUID().toString());
	}
	
	/**
	 * This statement as the only one of a list response, in a document whose root is a business
	 * (gx:business/gx:activityStatementList/gx:activityStatementListResponse).
	 */
	public Document buildDocumentBusiness() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		
		Element business = d.createElementNS(namespace, "gx:business");
		business.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", namespace);
		d.appendChild(business);
		Element list = d.createElementNS(namespace, "gx:activityStatementList");
		business.appendChild(list);
		Element response = d.createElementNS(namespace, "gx:activityStatementListResponse");
		list.appendChild(response);
		appendToElement(d, response);
		
		return d;
	}
	
	/**
	 * An ISO date (yyyy-MM-dd, an offset allowed), or null when the text is empty or no date.
	 */
	private static LocalDate parseDate(String value) {
		if(value == null || value.isEmpty())
			return null;
		try {
			return LocalDate.parse(value, DateTimeFormatter.ISO_DATE);
		}
		catch(Exception e) {
			return null;
		}
	}
}
