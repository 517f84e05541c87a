/*
 * Models a TFN declaration as a tree of child elements loaded from an FXML layout, and reads and
 * writes them by element name through getChildValue and setChildValue. The payee's answers sit in
 * a separate TFND0004Payee child, and a run of delegating getters reaches into it so that callers
 * can ask the declaration itself. setSBRDocumentDateTime stamps the time, and
 * buildTFND0004Document later takes its context day from that stamp, so stamping first puts the
 * stamped day on the contexts. Without a stamp, the build uses today's date. Status, receipt time
 * and message identifier are held as child values beside the answers.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.w3c.dom.Document;

/**
 * A TFN declaration (SBR form TFND 0004) of a payee to a payer: the payee's answers, the payer's
 * and the agent's details and declarations, how tax is withheld for the payee, and the
 * declaration's lodgement status and event items. Its child elements are declared in
 * sbrDocumentTFND0004.fxml.
 */
public class SBRDocumentTFND0004 extends ZalrotroFXMLBranchElement {
	public SBRDocumentTFND0004() throws Exception {
		// The default builds an element named sBRDocumentTFND0004 with no SBR namespace, name or
		// context of its own, and it loads the standard layout.
		this("http://www.zalrotro.com.au/", "sBRDocumentTFND0004", null, null, null);
	}
	
	public SBRDocumentTFND0004(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public SBRDocumentTFND0004(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// createChildren false skips sbrDocumentTFND0004.fxml so that other children can be loaded
		// instead; the accessors below look children up by fixed names such as tfnd0004Identifier,
		// so another layout has to declare those names for them to find anything.
		if(createChildren)
			loadChildren("sbrDocumentTFND0004.fxml");
	}
	
	public String getTFND0004Identifier() {
		return getChildValue("tfnd0004Identifier");
	}
	
	public void setTFND0004Identifier(String value) throws Exception {
		setChildValue("tfnd0004Identifier", value);
	}
	
	public String getSBRDocumentStatus() {
		return getChildValue("sbrDocumentStatus");
	}
	
	public void setSBRDocumentStatus(String value) throws Exception {
		setChildValue("sbrDocumentStatus", value);
	}
	
	public void setLodgmentReceiptDatetime(String value) throws Exception {
		setChildValue("lodgmentReceiptDatetime", value);
	}
	
	public String getTFNDMessageIdentifier() {
		return getChildValue("tfndMessageIdentifier");
	}
	
	public TFND0004Payee getTFND0004Payee() {
		// Every payee getter at the end of this class calls this, and each answers null when it
		// yields no payee.
		return getFirst("tfnd0004Payee");
	}
	
	public String getCategoryOfTaxScale() {
		return getChildValue("categoryOfTaxScale");
	}
	
	public String getCategoryOfTaxScaleOptions() {
		return getChildValue("categoryOfTaxScaleOptions");
	}
	
	public String getCategoryOfTaxScaleOverride() {
		return getChildValue("categoryOfTaxScaleOverride");
	}
	
	public String getEstimatedTotalTaxOffsetAmount() {
		return getChildValue("estimatedTotalTaxOffsetAmount");
	}
	
	public String getMedicareLevyExemption() {
		return getChildValue("medicareLevyExemption");
	}
	
	public String getMedicareLevyReduction() {
		return getChildValue("medicareLevyReduction");
	}
	
	public String getMedicareLevySurcharge() {
		return getChildValue("medicareLevySurcharge");
	}
	
	public String getAgentAustralianBusinessNumberId() {
		return getChildValue("agentAustralianBusinessNumberId");
	}
	
	/**
	 * The payer's ABN is stored under businessAustralianBusinessNumberId, not under a name that
	 * matches this getter, and it identifies the RP context in buildTFND0004Document.
	 */
	public String getAustralianBusinessNumberId() {
		return getChildValue("businessAustralianBusinessNumberId");
	}
	
	public String getTaxAgentNumberId() {
		return getChildValue("agentTaxAgentNumberId");
	}
	
	/**
	 * True when an agent (intermediary) lodges the declaration: the agent has an ABN or a tax
	 * agent number.
	 */
	public boolean getTFND0004INT() {
		// Example: an ABN of "" and no tax agent number give false; no ABN and a tax agent number
		// of "1234" give true. Text of only spaces counts as present, since only isEmpty is
		// checked.
		String abn = getAgentAustralianBusinessNumberId();
		String tan = getTaxAgentNumberId();
		return (abn != null && !abn.isEmpty()) || (tan != null && !tan.isEmpty());
	}
	
	/**
	 * Stamps the declaration with the current time (UTC).
	 */
	public void setSBRDocumentDateTime() throws Exception {
		// Each call replaces the previous stamp, which also moves the day that
		// buildTFND0004Document puts on its contexts.
		setChildValue("sbrDocumentDateTime", ActivityStatement.nowUTC());
	}
	
	public String getSBRDocumentDateTimeString() {
		return getChildValue("sbrDocumentDateTime");
	}
	
	/**
	 * The stamped time in this computer's time zone, as "dd/MM/yyyy HH:mm"; the stored text when
	 * it is no date-time, null when there is none.
	 */
	public String getPrettySBRDocumentDateTime() {
		String value = getSBRDocumentDateTimeString();
		// With no stamp, the value is returned as it stands, null or empty, with no attempt to
		// parse it.
		if(value == null || value.isEmpty())
			return value;
		try {
			// Parsing needs an offset such as Z or +10:00, so a local date-time without one throws
			// and falls to the catch.
			ZonedDateTime t = ZonedDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
			// Example: 02:30 at offset Z, shown on a computer ten hours ahead of UTC, becomes
			// 12:30 on the same day.
			return t.withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
		}
		catch(Exception e) {
			// Any text that does not parse is shown as stored, so the display does not fail.
			return value;
		}
	}
	
	/**
	 * Gives the next lodgement message a new identifier.
	 */
	public void generateTFNDMessageIdentifier() throws Exception {
		// This replaces any previous identifier on every call, unlike the SignedFile identifier,
		// which is kept once set; two calls give two different message ids.
		setChildValue("tfndMessageIdentifier", UUID.randomUUID().toString());
	}
	
	public void addTFND0004BusinessEventMessage(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {
		// The four arguments pass to addBusinessEventItem in the same order.
		addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
	}
	
	/**
	 * The SBR XBRL instance lodged for this declaration: the payer's context (by its ABN) and,
	 * when an agent lodges, the agent's context, both for the day the declaration was stamped;
	 * then every fact the declaration carries (the payee's, the payer's and the agent's).
	 */
	public Document buildTFND0004Document() throws Exception {
		Document d = newSBRDocument();
		// The fallback day is today in this computer's time zone, written ISO-style as yyyy-MM-dd.
		String day = LocalDate.now().toString();
		String stamped = getSBRDocumentDateTimeString();
		// A stamp of at least ten characters gives its first ten as the day, which assumes it
		// starts with yyyy-MM-dd. That is the stamp's own date, not converted to the local zone as
		// getPrettySBRDocumentDateTime does. Shorter text keeps today's date.
		if(stamped != null && stamped.length() >= 10)
			day = stamped.substring(0, 10);
		
		// The context's start and end are the same single day, and it carries the payer's ABN, not
		// the agent's.
		addSBRContext(d, "RP", ActivityStatement.ABN_SCHEME, getAustralianBusinessNumberId(), day, day);
		String agentABN = getAgentAustralianBusinessNumberId();
		// Only a non-empty agent ABN adds the INT context; a tax agent number alone adds none,
		// although getTFND0004INT counts it as an agent.
		if(agentABN != null && !agentABN.isEmpty())
			addSBRContext(d, "INT", ActivityStatement.ABN_SCHEME, agentABN, day, day);
		
		// Facts are appended only after the contexts have been added, so the RP and INT contexts
		// are already in the document when the facts go under its root element.
		appendSBRFacts(d, d.getDocumentElement());
		return d;
	}
	
	/*
	 * The payee's answers, read from the payee part; null when the declaration has none.
	 */
	public String getTaxFileNumberId() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getTaxFileNumberId();
	}
	
	public String getIdentificationExemptionDetailsTFNExemptionTypeC() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getIdentificationExemptionDetailsTFNExemptionTypeC();
	}
	
	public String getEmploymentPayrollNumberId() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getEmploymentPayrollNumberId();
	}
	
	public String getFamilyNameT() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getFamilyNameT();
	}
	
	public String getGivenNameT() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getGivenNameT();
	}
	
	public String getOtherGivenNameT() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getOtherGivenNameT();
	}
	
	/**
	 * Birth date, month and year are read as separate payee values; nothing in this class combines
	 * or checks them against each other.
	 */
	public String getPayeeBirthDate() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getBirthDate();
	}
	
	public String getPayeeBirthM() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getBirthM();
	}
	
	public String getPayeeBirthY() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getBirthY();
	}
	
	public String getLine1T() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getLine1T();
	}
	
	public String getLine2T() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getLine2T();
	}
	
	public String getLocalityNameT() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getLocalityNameT();
	}
	
	public String getStateOrTerritoryC() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getStateOrTerritoryC();
	}
	
	public String getPostcodeT() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getPostcodeT();
	}
	
	public String getCountryC() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getCountryC();
	}
	
	public String getTerminationC() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getTerminationC();
	}
	
	public String getResidencyTaxPurposesPersonStatusC() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getResidencyTaxPurposesPersonStatusC();
	}
	
	public String getPaymentBasisC() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getPaymentBasisC();
	}
	
	public String getTaxOffsetClaimTaxFreeThresholdI() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getTaxOffsetClaimTaxFreeThresholdI();
	}
	
	public String getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
	}
	
	public String getStudentLoanStudentFinancialSupplementSchemeI() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getStudentLoanStudentFinancialSupplementSchemeI();
	}
	
	public String getClaimOrVaryTaxOffset() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getClaimOrVaryTaxOffset();
	}
	
	public String getSeniorsAndPensionersTaxOffset() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getSeniorsAndPensionersTaxOffset();
	}
	
	public String getSeniorsAndPensionersTaxOffsetType() {
		TFND0004Payee payee = getTFND0004Payee();
		return payee == null ? null : payee.getSeniorsAndPensionersTaxOffsetType();
	}
}
