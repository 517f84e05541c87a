/*
 * Exercises the activity-statement, payee and TFN declaration models against small hand-built XBRL
 * documents. Each test builds or parses input, loads it into a model object, changes values
 * through setters, and then checks the facts, units and contexts of the outgoing document. The
 * parse helper is namespace aware, which the namespace-qualified lookups in fact and context
 * depend on. fact reads only the first matching element and context only the context with a
 * matching id, and both return null when there is no match, so asserting null on them checks that
 * something was not emitted. The tests share no state and can run in any order.
 */
package au.com.zalrotro.trn;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity statements from prefill to lodgement, TPAR payees, super contribution amounts and TFN
 * declarations.
 */
public class PayrollActivityStatementTest {
	/**
	 * Namespace of the activity-statement facts in the prefill, list and lodged documents; lookups
	 * by local name only match under this URI.
	 */
	private static final String AS_NS = "http://sbr.gov.au/ato/as/2009";
	/**
	 * Namespace of the facts in the lodged TFN declaration; the screen document loaded in that
	 * test uses the gx namespace instead.
	 */
	private static final String TFND_NS = "http://sbr.gov.au/ato/tfnd/2017";
	
	/**
	 * Namespace awareness must be on, or elements carry no namespace URI and
	 * getElementsByTagNameNS in the helpers below would match nothing.
	 */
	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
	
	/**
	 * Returns the first element in document order with that namespace and local name, or null when
	 * there is none; later occurrences of the same name are never looked at.
	 */
	private static Element fact(Document d, String ns, String name) {
		NodeList l = d.getElementsByTagNameNS(ns, name);
		return l.getLength() == 0 ? null : (Element)l.item(0);
	}
	
	/**
	 * Scans every xbrli:context and returns the one whose id attribute equals id, or null.
	 * getAttribute gives an empty string when id is absent, so a context without an id never
	 * matches a non-empty id.
	 */
	private static Element context(Document d, String id) {
		NodeList l = d.getElementsByTagNameNS("http://www.xbrl.org/2003/instance", "context");
		for(int i = 0; i < l.getLength(); i++) {
			if(id.equals(((Element)l.item(i)).getAttribute("id")))
				return (Element)l.item(i);
		}
		return null;
	}
	
	@Test
	public void prefilledStatementIsLodgedWithTheEnteredObligationAmounts() throws Exception {
		// Number, ABN and period are set before the prefill is loaded; the RP context of the
		// lodged document later reports this ABN and period end.
		ActivityStatement as = new ActivityStatement();
		as.setActivityStatementNumber("4001");
		as.setAustralianBusinessNumber("51824753556");
		as.setChildValue("startDate", "2026-07-01");
		as.setChildValue("endDate", "2026-09-30");
		
		Document prefill = parse("<xbrli:xbrl xmlns:xbrli='http://www.xbrl.org/2003/instance' xmlns:tns='" + AS_NS + "'>"
				+ "<xbrli:context id='RP'/>"
				+ "<tns:Report.Name.Text contextRef='RP'>BAS Q1</tns:Report.Name.Text>"
				+ "<tns:Remuneration.WagesAndSalaries.PlusPaymentsOther.Amount contextRef='RP'>0</tns:Remuneration.WagesAndSalaries.PlusPaymentsOther.Amount>"
				+ "<tns:TotalSalesSubjectToGST contextRef='RP'>0</tns:TotalSalesSubjectToGST>"
				+ "</xbrli:xbrl>");
		// Both amounts in the prefill are 0, yet the test expects GST and PAYGW obligations to
		// exist after loading, so zero-valued facts still count as present.
		as.loadSBRDocumentRoot(prefill, prefill.getDocumentElement(), false);
		
		// the prefill carries a GST and a PAYGW obligation, no PAYGI
		GSTObligation gst = as.getGSTObligation();
		PAYGWObligation paygw = as.getPAYGWObligation();
		assertNotNull(gst);
		assertNotNull(paygw);
		assertNull(as.getPAYGIObligation());
		assertEquals("BAS Q1", as.getReportNameText());
		
		// amounts entered as the statement screen does (G1, 1A, W1, W2)
		gst.setTotalSalesSubjectToGST("11000");
		gst.setGoodsAndServicesTaxPayableAmount("1000");
		paygw.setRemunerationWagesAndSalariesPlusPaymentsOtherAmount("5000");
		paygw.setW2ITPAYGWithholdingDetailsAmount("1200");
		// The payment type code goes on the W2 withholding details object, created here if absent;
		// the lodged document is later checked for code W2 beside the 1200 TaxWithheldAmount.
		paygw.getOrAddW2ITPAYGWithholdingDetails().setPAYGWPaymentTypeCode("W2");
		
		// the statement is saved by copying it through a document
		ActivityStatement saved = new ActivityStatement();
		// buildDocument writes the internal form, not the lodgement form; loading it into a fresh
		// statement simulates save and reopen, so every entered value must survive this step for
		// the lodgement checks to pass.
		Document copy = as.buildDocument();
		saved.loadDocumentElement(copy, copy.getDocumentElement());
		assertEquals("1200", saved.getPAYGWObligation().getW2ITPAYGWithholdingDetailsAmount());
		// No W3 amount was entered, so the reloaded copy keeps it null rather than an empty or
		// zero value.
		assertNull(saved.getPAYGWObligation().getW3ITPAYGWithholdingDetailsAmount());
		
		// Built from the reloaded copy, not the original, so this checks what a reopened statement
		// lodges.
		Document lodged = saved.buildActivityStatementDocument("lodge");
		assertEquals("11000", fact(lodged, AS_NS, "TotalSalesSubjectToGST").getTextContent());
		assertEquals("1000", fact(lodged, AS_NS, "GoodsAndServicesTaxPayableAmount").getTextContent());
		assertEquals("5000", fact(lodged, AS_NS, "Remuneration.WagesAndSalaries.PlusPaymentsOther.Amount").getTextContent());
		// w2 is the first ITPAYGWithholdingDetails element; the tax withheld is searched within
		// it, so it must be nested there and not only elsewhere in the document.
		Element w2 = fact(lodged, AS_NS, "ITPAYGWithholdingDetails");
		assertEquals("W2", fact(lodged, AS_NS, "PAYGWPaymentTypeCode").getTextContent());
		assertEquals("1200", ((Element)w2.getElementsByTagNameNS(AS_NS, "TaxWithheldAmount").item(0)).getTextContent());
		// Monetary facts are expected to carry the AUD unit reference.
		assertEquals("AUD", fact(lodged, AS_NS, "GoodsAndServicesTaxPayableAmount").getAttribute("unitRef"));
		
		// The RP context identifies the reporting party by the ABN set at the start and ends on
		// the statement end date.
		Element rp = context(lodged, "RP");
		assertEquals("51824753556", rp.getElementsByTagNameNS("http://www.xbrl.org/2003/instance", "identifier").item(0).getTextContent());
		assertEquals("2026-09-30", rp.getElementsByTagNameNS("http://www.xbrl.org/2003/instance", "endDate").item(0).getTextContent());
		// no agent, no intermediary context
		assertNull(context(lodged, "INT"));
	}
	
	@Test
	public void aListedStatementIsRevisedOnceUnderANewNumber() throws Exception {
		// The list holds one ActivityStatement tuple; its government identifier 777 is copied into
		// the statement number so lookups by AS number can find it.
		ActivityStatementListResponse response = new ActivityStatementListResponse();
		Document list = parse("<xbrli:xbrl xmlns:xbrli='http://www.xbrl.org/2003/instance' xmlns:tns='" + AS_NS + "'>"
				+ "<tns:ActivityStatement><tns:BusinessDocument.GovernmentGeneratedIdentifier.Text contextRef='RP'>777</tns:BusinessDocument.GovernmentGeneratedIdentifier.Text>"
				+ "<tns:Report.ProcessStatus.Code contextRef='RP'>FIN</tns:Report.ProcessStatus.Code>"
				+ "<tns:Lodgment.Due.Date contextRef='RP'>2026-10-28</tns:Lodgment.Due.Date></tns:ActivityStatement>"
				+ "</xbrli:xbrl>");
		response.loadSBRDocumentElement(list, list.getDocumentElement());
		ASLStatement listed = response.getASLStatementList().get(0);
		listed.setActivityStatementNumber(listed.getBusinessDocument_GovernmentGeneratedIdentifier_Text());
		// The due date text is parsed into a date object; only its year is compared.
		assertEquals(2026, listed.getLodgment_Due_Date_As_Date().getYear());
		
		// Before any revision is listed nothing has 777 as its original number, so this is null.
		assertNull(response.getASLRByOriginalASNumber("777"));
		// Revising copies the listed statement under a new number, sets the revision indicator to
		// the string true, drops the process status and keeps 777 as the identifier linking it
		// back to the original.
		ASLStatement revised = response.reviseASLStatementByAsNumber("777");
		assertNotEquals("777", revised.getActivityStatementNumber());
		assertEquals("true", revised.getReport_Statement_Revision_Indicator());
		assertNull(revised.getReport_ProcessStatus_Code());
		assertEquals("777", revised.getBusinessDocument_GovernmentGeneratedIdentifier_Text());
		
		// once the revision is listed, the original counts as revised
		Document d = revised.buildDocument();
		// Listing the revision, here through a document copy, makes the original count as revised:
		// the lookup by 777 then returns the entry carrying the revision's number.
		response.addASLStatement().loadDocumentElement(d, d.getDocumentElement());
		assertEquals(revised.getActivityStatementNumber(), response.getASLRByOriginalASNumber("777").getActivityStatementNumber());
		// An AS number that is not in the list gives null rather than an error.
		assertNull(response.reviseASLStatementByAsNumber("999"));
	}
	
	@Test
	public void superContributionAmountsComeFromTheMemberContribution() throws Exception {
		// With no member contribution yet, the amount getter returns null rather than zero.
		CounterpartySuperContribution csc = new CounterpartySuperContribution();
		assertNull(csc.getSuperannuationGuaranteeAmountAsDouble());
		
		SuperContributionMemberContribution mc = csc.getOrAddSuperContributionMemberContribution();
		mc.setSuperannuationGuaranteeAmount("1150.50");
		// An empty string is treated as no value: the double getter gives null for it, not zero
		// and not a parse failure.
		mc.setSalarySacrificedAmount("");
		assertEquals(1150.50, csc.getSuperannuationGuaranteeAmountAsDouble(), 0.001);
		assertNull(csc.getSalarySacrificedAmountAsDouble());
		// getOrAdd returns the existing member contribution on later calls, so the amounts above
		// live on one shared object.
		assertSame(mc, csc.getOrAddSuperContributionMemberContribution());
	}
	
	@Test
	public void tparPayeeIsNamedAndReachedByItsContactAndAddress() throws Exception {
		// Once given and family names are set they win over the organisation name, joined by a
		// space: Jo and Smith give Jo Smith.
		CounterpartyTPAR payee = new CounterpartyTPAR();
		payee.setPayeeLegalOrganisationName("Acme Pty Ltd");
		assertEquals("Acme Pty Ltd", payee.getAnyPayeeName());
		payee.setGivenNameT("Jo");
		payee.setFamilyNameT("Smith");
		assertEquals("Jo Smith", payee.getAnyPayeeName());
		
		// The payee-level contact setters write into the TPARElectronicContact returned below, so
		// contact reads back the same telephone and email.
		payee.setPayeeElectronicContactTelephoneMinimalN("0299998888");
		payee.setPayeeElectronicContactElectronicMailAddressT("jo@example.com");
		TPARElectronicContact contact = payee.getPayeeElectronicContact();
		assertEquals("0299998888", contact.getFullTelephoneNumber());
		assertEquals("jo@example.com", contact.getElectronicMailAddressT());
		
		// the address set line by line is the one the report file reads
		payee.setAddressLine1T("1 Main St");
		payee.setAddressPostcodeT("2000");
		assertEquals("1 Main St", payee.getAddressDetails().getAddressLine1());
		assertEquals("2000", payee.getAddressDetails().getAddressPostcode());
	}
	
	@Test
	public void tfnDeclarationDocumentCarriesTheEnteredValues() throws Exception {
		// The screen document uses gx names; building the lodgement maps each field into the TFND
		// namespace, for example familyNameT becomes FamilyNameT.
		Document screen = parse("<gx:sBRDocumentTFND0004 xmlns:gx='http://www.zalrotro.com.au/'>"
				+ "<gx:tfnd0004Payee><gx:taxFileNumberId>123456782</gx:taxFileNumberId><gx:familyNameT>Citizen</gx:familyNameT>"
				+ "<gx:birthDate>1990-02-03</gx:birthDate><gx:taxOffsetClaimTaxFreeThresholdI>true</gx:taxOffsetClaimTaxFreeThresholdI></gx:tfnd0004Payee>"
				+ "<gx:businessAustralianBusinessNumberId>51824753556</gx:businessAustralianBusinessNumberId>"
				+ "<gx:businessStatementAcceptedI>true</gx:businessStatementAcceptedI>"
				+ "</gx:sBRDocumentTFND0004>");
		SBRDocumentTFND0004 tfnd = new SBRDocumentTFND0004();
		tfnd.loadDocumentElement(screen, screen.getDocumentElement());
		// The document date-time is set after loading; its value is not checked.
		tfnd.setSBRDocumentDateTime();
		
		assertEquals("123456782", tfnd.getTaxFileNumberId());
		assertEquals("1990-02-03", tfnd.getPayeeBirthDate());
		// No intermediary was entered, so the INT flag is false and the lodged document is
		// expected to have no INT context.
		assertFalse(tfnd.getTFND0004INT());
		
		Document lodged = tfnd.buildTFND0004Document();
		Element tfn = fact(lodged, TFND_NS, "TaxFileNumberId");
		assertEquals("123456782", tfn.getTextContent());
		// Payee facts are reported against the RP context, whose identifier is the business ABN
		// taken from the screen.
		assertEquals("RP", tfn.getAttribute("contextRef"));
		assertEquals("Citizen", fact(lodged, TFND_NS, "FamilyNameT").getTextContent());
		assertEquals("true", fact(lodged, TFND_NS, "StatementAcceptedI").getTextContent());
		assertEquals("51824753556", context(lodged, "RP").getElementsByTagNameNS("http://www.xbrl.org/2003/instance", "identifier").item(0).getTextContent());
		assertNull(context(lodged, "INT"));
	}
}
