/*
 * Holds one lodgement batch as child elements loaded from batch.fxml: identifiers, period, payment
 * date, status, certificate alias and event items. Message identifiers and timestamps are each set
 * by their own call, which stores a fresh random UUID or the current local time. The pay event
 * builders create a new namespace-aware DOM document and append the batch's SBR facts under
 * tns:PAYEVNT/tns:Rp, with only the namespace differing between the two versions. Event items,
 * from local checks or from lodgement answers, are collected under a BusinessEventItems child that
 * is created on first use. The date getters parse the stored text through ZalrotroTrnXBRL each
 * time they are called.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Batch extends ZalrotroFXMLBranchElement {

	public Batch() throws Exception {
		this("http://www.zalrotro.com.au/", "batch", null, null, null);
	}

	public Batch(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public Batch(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("batch.fxml");
	}

	/**
	 * Adds a business event item with the description and severity (Error, Warning, ...).
	 */
	public void addSBRBusinessEventItem(String description, String severityCode) throws Exception {
		// getOrAdd creates BusinessEventItems when absent, so the first event added also creates
		// the container and later calls append to the same one.
		EventItems eventItems = getOrAdd("BusinessEventItems");
		EventItem eventItem = new EventItem();
		eventItem.setSeverityCode(severityCode);
		eventItem.setShortDescription(description);
		eventItems.addEventItem(eventItem);
	}

	/**
	 * Adds an SBR EventItem element of a lodgement answer to the business event items.
	 */
	public void addSBRBusinessEventItem(Document d, Element eventItem) throws Exception {
		// Uses the same container as the other overload, so items from answers and items from
		// local checks end up in one list.
		EventItems eventItems = getOrAdd("BusinessEventItems");
		eventItems.addSBREventItem(d, eventItem);
	}

	public void setSBRBusinessMaximumSeverityCode(String severityCode) throws Exception {
		// The container is created here too when absent, so the maximum severity can be set before
		// any item exists; it is stored under the SBR-style child name MaximumSeverity.Code.
		EventItems eventItems = getOrAdd("BusinessEventItems");
		eventItems.setChildValue("MaximumSeverity.Code", severityCode);
	}

	public void removeAllEventMessages() {
		removeEventMessages();
	}

	public String getIntAustralianBusinessNumberId() {
		PEE0003Int i = getPEE0003Int();
		// A batch without the PEE0003Int child yields null instead of throwing.
		return i == null ? null : i.getAustralianBusinessNumberId();
	}

	/**
	 * A new message identifier for the next lodgement of this batch.
	 */
	public void generateBatchMessageIdentifier() throws Exception {
		// A random UUID string is stored, so each call replaces the previous identifier with a new
		// one.
		setChildValue("batchMessageIdentifier", UUID.randomUUID().toString());
	}

	public void generateBatchPullMessageIdentifier() throws Exception {
		// Same scheme as generateBatchMessageIdentifier but kept in its own child, so pulling
		// messages does not overwrite the lodgement identifier.
		setChildValue("batchPullMessageIdentifier", UUID.randomUUID().toString());
	}

	/**
	 * Stamps the lodgement with the current time (ISO local date-time).
	 */
	public void setBatchLodgeTimestamp() throws Exception {
		// LocalDateTime.now() uses the system default zone and its toString carries no offset;
		// zero seconds and fractions are left out, so stored timestamps vary in length.
		setChildValue("batchLodgeTimestamp", LocalDateTime.now().toString());
	}

	public void setBatchPullMessagesTimestamp() throws Exception {
		// Same format and zone as the lodge timestamp.
		setChildValue("batchPullMessagesTimestamp", LocalDateTime.now().toString());
	}

	/**
	 * The pay event (PAYEVNT) of the batch, version 2018: the SBR facts of its parts under
	 * tns:PAYEVNT/tns:Rp.
	 */
	public Document buildPEE0003Document() throws Exception {
		return buildPayEventDocument("http://www.sbr.gov.au/ato/payevnt/2018");
	}

	/**
	 * The pay event (PAYEVNT) of the batch, version 2020.
	 */
	public Document buildPEE0004Document() throws Exception {
		return buildPayEventDocument("http://www.sbr.gov.au/ato/payevnt/2020");
	}

	/**
	 * Shared by both pay event versions: only the target namespace differs, and the same SBR facts
	 * are written under it.
	 */
	private Document buildPayEventDocument(String tns) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so createElementNS and setAttributeNS keep the tns prefix
		// bound to the namespace URI.
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		Element root = d.createElementNS(tns, "tns:PAYEVNT");
		// Declaring xmlns:tns on the root puts the prefix binding into the document itself, so
		// serialised output carries it.
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:tns", tns);
		d.appendChild(root);
		Element rp = d.createElementNS(tns, "tns:Rp");
		root.appendChild(rp);
		// Facts are appended under Rp, not the root, so every fact becomes a child of
		// tns:PAYEVNT/tns:Rp.
		appendSBRFacts(d, rp);
		return d;
	}

	public void assignUUIDToBatchIdentifier() throws Exception {
		// Replaces any existing batch identifier with a fresh UUID; Business finds a batch's
		// transactions by this value, so transactions holding the old value no longer match it.
		setChildValue("batchIdentifier", UUID.randomUUID().toString());
	}

	public String getAmendmentI() {
		return getChildValue("amendmentI");
	}

	public String getAustralianBusinessNumberId() {
		return getChildValue("australianBusinessNumberId");
	}

	public String getBatchComment() {
		return getChildValue("batchComment");
	}

	public String getBatchIdentifier() {
		return getChildValue("batchIdentifier");
	}

	public String getBatchLodgeTimestamp() {
		return getChildValue("batchLodgeTimestamp");
	}

	public LocalDateTime getBatchLodgeTimestampAsTime() {
		// The text is parsed on every call rather than cached, so a later set is reflected at
		// once.
		return ZalrotroTrnXBRL.toDateTime(getChildValue("batchLodgeTimestamp"));
	}

	public String getBatchMessageIdentifier() {
		return getChildValue("batchMessageIdentifier");
	}

	public String getBatchPaymentDate() {
		return getChildValue("batchPaymentDate");
	}

	public LocalDate getBatchPaymentDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("batchPaymentDate"));
	}

	public LocalDate getBatchPeriodEndAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("batchPeriodEnd"));
	}

	public String getBatchPullMessageIdentifier() {
		return getChildValue("batchPullMessageIdentifier");
	}

	public String getBatchPullMessagesTimestamp() {
		return getChildValue("batchPullMessagesTimestamp");
	}

	public String getBatchStatus() {
		return getChildValue("batchStatus");
	}

	public String getBatchType() {
		return getChildValue("batchType");
	}

	public EventItems getBusinessEventItems() {
		return getFirst("BusinessEventItems");
	}

	public String getCertAlias() {
		return getChildValue("certAlias");
	}

	public PEE0003IncomeTaxAndRemuneration getIncomeTaxAndRemuneration() {
		return getFirst("incomeTaxAndRemuneration");
	}

	public LocalDateTime getMessageTimestampGenerationDtAsTime() {
		return ZalrotroTrnXBRL.toDateTime(getChildValue("messageTimestampGenerationDt"));
	}

	public String getOrganisationDetailsOrganisationBranchC() {
		return getChildValue("organisationDetailsOrganisationBranchC");
	}

	public EventItems getOverallEventItems() {
		return getFirst("OverallEventItems");
	}

	public PEE0003Int getPEE0003Int() {
		return getFirst("PEE0003Int");
	}

	public PEE0003Payroll getPEE0003Payroll() {
		return getFirst("PEE0003Payroll");
	}

	public String getSoftwareInformationBusinessManagementSystemId() {
		return getChildValue("softwareInformationBusinessManagementSystemId");
	}

	public String getWithholdingPayerNumberId() {
		return getChildValue("withholdingPayerNumberId");
	}

	public void setAmendmentI(String value) throws Exception {
		setChildValue("amendmentI", value);
	}

	public void setBatchATOLodgeMessageIdentifier(String value) throws Exception {
		setChildValue("batchATOLodgeMessageIdentifier", value);
	}

	public void setBatchATOLodgeTimestamp(String value) throws Exception {
		setChildValue("batchATOLodgeTimestamp", value);
	}

	public void setBatchComment(String value) throws Exception {
		setChildValue("batchComment", value);
	}

	public void setBatchIdentifier(String value) throws Exception {
		setChildValue("batchIdentifier", value);
	}

	/**
	 * The text is stored as given; getBatchPaymentDateAsDate later parses it with
	 * ZalrotroTrnXBRL.toDate, so it must be in a form that method accepts, and the same holds for
	 * the period start and end.
	 */
	public void setBatchPaymentDate(String value) throws Exception {
		setChildValue("batchPaymentDate", value);
	}

	public void setBatchPeriodEnd(String value) throws Exception {
		setChildValue("batchPeriodEnd", value);
	}

	public void setBatchPeriodStart(String value) throws Exception {
		setChildValue("batchPeriodStart", value);
	}

	public void setBatchStatus(String value) throws Exception {
		setChildValue("batchStatus", value);
	}

	public void setBatchType(String value) throws Exception {
		setChildValue("batchType", value);
	}

	public void setCertAlias(String value) throws Exception {
		setChildValue("certAlias", value);
	}

	public String getBatchPeriodStart() {
		return getChildValue("batchPeriodStart");
	}

	public String getBatchPeriodEnd() {
		return getChildValue("batchPeriodEnd");
	}

	public LocalDate getBatchPeriodStartAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("batchPeriodStart"));
	}
}
