package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A business or instalment activity statement (BAS/IAS): the statement's identity and status at
 * the ATO, its GST, PAYG withholding, PAYG instalment and FBT obligations, the declarations and
 * the summary amounts, and the event items of its lodgement. Its child elements are declared in
 * activityStatement.fxml.
 */
public class ActivityStatement extends ZalrotroFXMLBranchElement {
	public ActivityStatement() throws Exception {
		this("http://www.zalrotro.com.au/", "activityStatement", null, null, null);
	}
	
	public ActivityStatement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ActivityStatement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("activityStatement.fxml");
	}
	
	public String getActivityStatementNumber() {
		return getChildValue("activityStatementNumber");
	}
	
	public void setActivityStatementNumber(String value) throws Exception {
		setChildValue("activityStatementNumber", value);
	}
	
	public String getOriginalActivityStatementNumber() {
		return getChildValue("originalActivityStatementNumber");
	}
	
	public void setOriginalActivityStatementNumber(String value) throws Exception {
		setChildValue("originalActivityStatementNumber", value);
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
	
	public String getASMessageIdentifier() {
		return getChildValue("asMessageIdentifier");
	}
	
	public String getASCertAlias() {
		return getChildValue("asCertAlias");
	}
	
	public void setASCertAlias(String value) throws Exception {
		setChildValue("asCertAlias", value);
	}
	
	public String getLodgmentReceiptDatetime() {
		return getChildValue("lodgmentReceiptDatetime");
	}
	
	public void setLodgmentReceiptDatetime(String value) throws Exception {
		setChildValue("lodgmentReceiptDatetime", value);
	}
	
	public String getEndDate() {
		return getChildValue("endDate");
	}
	
	public LocalDate getEndDateAsDate() {
		return parseDate(getChildValue("endDate"));
	}
	
	public String getAustralianBusinessNumberIdentifier() {
		return getChildValue("australianBusinessNumberIdentifier");
	}
	
	public String getTaxFileNumberIdentifier() {
		return getChildValue("taxFileNumberIdentifier");
	}
	
	public String getBusinessDocumentGovernmentGeneratedIdentifierText() {
		return getChildValue("businessDocumentGovernmentGeneratedIdentifierText");
	}
	
	public String getReportNameText() {
		return getChildValue("reportNameText");
	}
	
	public String getReportProcessStatusCode() {
		return getChildValue("reportProcessStatusCode");
	}
	
	public String getReportStatementRevisionIndicator() {
		return getChildValue("reportStatementRevisionIndicator");
	}
	
	public void setReportStatementRevisionIndicator(String value) throws Exception {
		setChildValue("reportStatementRevisionIndicator", value);
	}
	
	public String getLodgmentDueDate() {
		return getChildValue("lodgmentDueDate");
	}
	
	public String getPaymentRecordDueDate() {
		return getChildValue("paymentRecordDueDate");
	}
	
	public ASIntermediary getASIntermediary() {
		return getFirst("asIntermediary");
	}
	
	public GSTObligation getGSTObligation() {
		return getFirst("gstObligation");
	}
	
	public PAYGWObligation getPAYGWObligation() {
		return getFirst("paygwObligation");
	}
	
	public PAYGIObligation getPAYGIObligation() {
		return getFirst("paygiObligation");
	}
	
	public FBTObligation getFBTObligation() {
		return getFirst("fbtObligation");
	}
	
	public String getReportStatementSummaryPayableAmount() {
		return getChildValue("reportStatementSummaryPayableAmount");
	}
	
	public String getReportStatementSummaryRefundableAmount() {
		return getChildValue("reportStatementSummaryRefundableAmount");
	}
	
	public String getReportStatementSummaryNetAmount() {
		return getChildValue("reportStatementSummaryNetAmount");
	}
	
	public void setRpDeclarationStatementTypeCode(String value) throws Exception {
		setChildValue("rpDeclarationStatementTypeCode", value);
	}
	
	public void setIntDeclarationStatementTypeCode(String value) throws Exception {
		setChildValue("intDeclarationStatementTypeCode", value);
	}
	
	static final String AS_NAMESPACE = "http://sbr.gov.au/ato/as/2009";
	static final String ABN_SCHEME = "http://www.ato.gov.au/abn";
	static final String TFN_SCHEME = "http://www.ato.gov.au/tfn";
	
	/**
	 * The ABN is kept in the element that getAustralianBusinessNumberIdentifier reads.
	 */
	public void setAustralianBusinessNumber(String value) throws Exception {
		setChildValue("australianBusinessNumberIdentifier", value);
	}
	
	/**
	 * Stamps the statement with the current time (UTC).
	 */
	public void setSBRDocumentDateTime() throws Exception {
		setChildValue("sbrDocumentDateTime", nowUTC());
	}
	
	/**
	 * Gives the next lodgement message a new identifier.
	 */
	public void generateASMessageIdentifier() throws Exception {
		setChildValue("asMessageIdentifier", UUID.randomUUID().toString());
	}
	
	public void addASBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {
		addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
	}
	
	/**
	 * The SBR XBRL instance lodged for this statement, the same for a validation and a lodgement
	 * (action "lodge"): the reporting party's context (by ABN, else by TFN) over the statement's
	 * period, the agent's context when there is an agent, and every fact the statement carries.
	 */
	public Document buildActivityStatementDocument(String action) throws Exception {
		Document d = newSBRDocument();
		String startDate = getChildValue("startDate");
		String endDate = getEndDate();
		String abn = getAustralianBusinessNumberIdentifier();
		if(abn != null && !abn.isEmpty())
			addSBRContext(d, "RP", ABN_SCHEME, abn, startDate, endDate);
		else
			addSBRContext(d, "RP", TFN_SCHEME, getTaxFileNumberIdentifier(), startDate, endDate);
		
		ASIntermediary intermediary = getASIntermediary();
		if(intermediary != null) {
			String agentABN = intermediary.getAustralianBusinessNumberIdentifier();
			if(agentABN != null && !agentABN.isEmpty())
				addSBRContext(d, "INT", ABN_SCHEME, agentABN, startDate, endDate);
		}
		
		appendSBRFacts(d, d.getDocumentElement());
		return d;
	}
	
	/**
	 * Loads an SBR XBRL instance from the ATO (root xbrli:xbrl) into this statement: each fact or
	 * tuple goes to the child list with its SBR name. With keepEntered false (a prefilled
	 * statement) the obligations are emptied first, so only what the instance carries stays; with
	 * true (the answer to a lodgement) the facts are loaded over what was entered. The period of
	 * the RP context, where buildActivityStatementDocument writes it, is the statement's and its
	 * obligations' startDate and endDate.
	 */
	public void loadSBRDocumentRoot(Document d, Element root, boolean keepEntered) throws Exception {
		if(!keepEntered) {
			for(String list : new String[] { "gstObligation", "paygwObligation", "paygiObligation", "fbtObligation" }) {
				ZalrotroElementChildList gecl = childrenAndMeta.get(list);
				if(gecl != null)
					gecl.clearChildren();
			}
		}
		
		for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() != Node.ELEMENT_NODE || XBRLI.equals(n.getNamespaceURI()) || LINK.equals(n.getNamespaceURI()))
				continue;
			loadSBRFact(this, (Element)n);
		}
		for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() == Node.ELEMENT_NODE && XBRLI.equals(n.getNamespaceURI()) && "context".equals(n.getLocalName()) && "RP".equals(((Element)n).getAttribute("id"))) {
				Node start = ((Element)n).getElementsByTagNameNS(XBRLI, "startDate").item(0), end = ((Element)n).getElementsByTagNameNS(XBRLI, "endDate").item(0);
				for(ZalrotroFXMLBranchElement e : new ZalrotroFXMLBranchElement[] { this, getGSTObligation(), getPAYGWObligation(), getPAYGIObligation() }) {
					if(e != null && start != null && end != null) {
						e.setChildValue("startDate", start.getTextContent().trim());
						e.setChildValue("endDate", end.getTextContent().trim());
					}
				}
			}
		}
	}
	
	private static final String XBRLI = "http://www.xbrl.org/2003/instance";
	private static final String LINK = "http://www.xbrl.org/2003/linkbase";
	
	/**
	 * Loads one fact or tuple of an SBR instance into target: into the leaf list whose SBR name has
	 * the element's local name (and whose context, when it has one, is the fact's), into a new
	 * item of a tuple list of that name, or else into a branch list without an SBR name (its item
	 * is created when it takes the fact). False when no list takes it.
	 */
	static boolean loadSBRFact(ZalrotroFXMLBranchElement target, Element fact) throws Exception {
		String local = fact.getLocalName() != null ? fact.getLocalName() : fact.getNodeName().substring(fact.getNodeName().indexOf(':') + 1);
		String contextRef = fact.getAttribute("contextRef");
		for(ZalrotroElementChildList gecl : target.getChildren()) {
			String sbrName = gecl.getSbrName();
			if(sbrName == null || !local.equals(sbrName.substring(sbrName.indexOf(':') + 1)))
				continue;
			
			if(isLeafList(gecl)) {
				if(gecl.getSbrContext() != null && !contextRef.isEmpty() && !gecl.getSbrContext().equals(contextRef))
					continue;
				ZalrotroElement leaf = gecl.getChildCount() > 0 ? gecl.getChild(0) : gecl.addNewChild();
				leaf.setZalrotroElementValue(fact.getTextContent());
				return true;
			}
			
			if(gecl.getMaxOccurs() >= 0 && gecl.getChildCount() >= gecl.getMaxOccurs())
				continue;
			ZalrotroFXMLBranchElement item = (ZalrotroFXMLBranchElement)gecl.addNewChild();
			for(Node n = fact.getFirstChild(); n != null; n = n.getNextSibling()) {
				if(n.getNodeType() == Node.ELEMENT_NODE)
					loadSBRFact(item, (Element)n);
			}
			return true;
		}
		
		for(ZalrotroElementChildList gecl : target.getChildren()) {
			if(gecl.getSbrName() != null || isLeafList(gecl) || EventItems.class.getName().equals(gecl.getElementClass()))
				continue;
			boolean created = gecl.getChildCount() == 0;
			ZalrotroElement item = created ? gecl.addNewChild() : gecl.getChild(0);
			if(item instanceof ZalrotroFXMLBranchElement && loadSBRFact((ZalrotroFXMLBranchElement)item, fact))
				return true;
			if(created)
				gecl.removeChild(item);
		}
		return false;
	}
	
	private static boolean isLeafList(ZalrotroElementChildList gecl) {
		String c = gecl.getElementClass();
		return c == null || c.isEmpty() || c.equals(ZalrotroElement.class.getName());
	}
	
	/**
	 * The current time in UTC, to the second (for example 2026-07-28T03:15:00Z).
	 */
	static String nowUTC() {
		return ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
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
