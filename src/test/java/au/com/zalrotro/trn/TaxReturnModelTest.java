/*
 * Checks the tax return model through save and reload, lodgement document building, schedule
 * management, copy-forward and lodge validation. reparse writes a built document as text and
 * parses it again namespace aware, so every reload goes through the same text form a saved file
 * does. newReturn gives each test a return whose year and dates come from the model's own defaults
 * for its type. Tests build a TaxReturn, alter it through getOrAdd or add calls and setChildValue,
 * then assert on a reloaded copy or a built document.
 */
package au.com.zalrotro.trn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TaxReturnModelTest {
	/**
	 * Child element name of the tax file number inside each form; setChildValue writes it and the
	 * typed getters read it.
	 */
	private static final String TFN = "Identifiers.TaxFileNumber.Identifier";
	
	/** Writes the document as text and parses it again, as the business file is saved and read. */
	private static Document reparse(Document d) throws Exception {
		StringWriter sw = new StringWriter();
		// An identity transform with default settings writes the DOM out as XML text.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(sw));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8)));
	}
	
	/**
	 * buildDocument gives the internal gx form; loading it into a fresh TaxReturn shows what a
	 * saved file restores.
	 */
	private static TaxReturn reload(TaxReturn tr) throws Exception {
		Document d = reparse(tr.buildDocument());
		TaxReturn loaded = new TaxReturn();
		loaded.loadDocumentElement(d, d.getDocumentElement());
		return loaded;
	}
	
	/**
	 * The type is set first, and the defaults read after it differ by type, as the year and
	 * end-date checks in the tests show.
	 */
	private static TaxReturn newReturn(String type) throws Exception {
		TaxReturn tr = new TaxReturn();
		tr.setTaxReturnType(type);
		tr.setYear(tr.getDefaultYear());
		tr.setStartDate(tr.getDefaultStartDate());
		tr.setEndDate(tr.getDefaultEndDate());
		return tr;
	}
	
	@Test
	void eachBaseReturnRoundTripsThroughItsGxDocument() throws Exception {
		TaxReturn tr = newReturn("iitr0013");
		// Each form type gets a distinct TFN, so a value landing in the wrong form after reload
		// shows up as a wrong number.
		tr.getOrAddIITR0013().setChildValue(TFN, "100000001");
		tr.getOrAddCTR0017().setChildValue(TFN, "100000002");
		tr.getOrAddPTR0013().setChildValue(TFN, "100000003");
		tr.getOrAddTRT0010().setChildValue(TFN, "100000004");
		tr.getOrAddSMSF0011().setChildValue(TFN, "100000005");
		
		TaxReturn loaded = reload(tr);
		
		assertEquals("2026", loaded.getYear());
		assertEquals("2025-07-01", loaded.getStartDate());
		assertEquals("100000001", loaded.getIITR0013IdentifiersTaxFileNumberIdentifier());
		assertEquals("100000002", loaded.getCTR0017IdentifiersTaxFileNumberIdentifier());
		assertEquals("100000003", loaded.getPTR0013IdentifiersTaxFileNumberIdentifier());
		assertEquals("100000004", loaded.getTRT0010IdentifiersTaxFileNumberIdentifier());
		assertEquals("100000005", loaded.getSMSF0011IdentifiersTaxFileNumberIdentifier());
		// a later year's form is not taken for its parent's list
		assertNull(loaded.getTRT0009());
		assertNull(loaded.getSMSF0010());
	}
	
	@Test
	void lodgementDocumentCarriesTheValueAsAFactWithItsContext() throws Exception {
		TaxReturn tr = newReturn("trt0010");
		TRT0010 trt = tr.getOrAddTRT0010();
		trt.setChildValue(TFN, "123456782");
		// The JAUS suffix is part of the internal child name only; the lodged fact is found below
		// under the plain name in the trt namespace.
		trt.setChildValue("Expense.Operating.Rent.Amount.JAUS", "1500");
		
		// Building a form version the return does not hold yields null instead of an empty
		// document.
		assertNull(tr.buildTRT0009Document());
		Document d = reparse(tr.buildTRT0010Document());
		
		Element root = d.getDocumentElement();
		assertEquals("xbrl", root.getLocalName());
		Element schemaRef = (Element)root.getElementsByTagNameNS("http://www.xbrl.org/2003/linkbase", "schemaRef").item(0);
		// The schemaRef href must end with the taxonomy entry point for this form version.
		assertTrue(schemaRef.getAttributeNS("http://www.w3.org/1999/xlink", "href").endsWith("ato.trt.0010.2022.01.00.report.xsd"));
		
		NodeList facts = root.getElementsByTagNameNS("http://www.sbr.gov.au/ato/trt", "Expense.Operating.Rent.Amount");
		assertEquals(1, facts.getLength());
		Element fact = (Element)facts.item(0);
		assertEquals("1500", fact.getTextContent());
		assertEquals("AUD", fact.getAttribute("unitRef"));
		
		// The fact's contextRef is followed to its context, which must carry the TFN as identifier
		// and the return's period end.
		String contextId = fact.getAttribute("contextRef");
		Element context = null;
		NodeList contexts = root.getElementsByTagNameNS("http://www.xbrl.org/2003/instance", "context");
		for(int i = 0; i < contexts.getLength(); i++) {
			if(contextId.equals(((Element)contexts.item(i)).getAttribute("id")))
				context = (Element)contexts.item(i);
		}
		assertNotNull(context);
		assertEquals("123456782", context.getElementsByTagNameNS("http://www.xbrl.org/2003/instance", "identifier").item(0).getTextContent());
		assertEquals("2022-06-30", context.getElementsByTagNameNS("http://www.xbrl.org/2003/instance", "endDate").item(0).getTextContent());
	}
	
	@Test
	void repeatableSchedulesAreAddedCountedAndDeleted() throws Exception {
		TaxReturn tr = newReturn("ptr0010");
		// Each addRS0002 call appends another schedule; only the second gets TFN 2, so the
		// survivor can be told apart after deletion.
		RS0002 first = tr.addRS0002();
		RS0002 second = tr.addRS0002();
		second.setChildValue(TFN, "2");
		assertEquals(2, tr.getRS0002Count());
		
		// Deleting the first leaves one schedule, which after reload sits at index 0.
		tr.deleteSchedule(first);
		
		TaxReturn loaded = reload(tr);
		assertEquals(1, loaded.getRS0002Count());
		assertEquals("2", loaded.getRS0002(0).getIdentifiersTaxFileNumberIdentifier());
	}
	
	@Test
	void copyForwardTakesTheNextYearsTypeAndScheduleVersions() throws Exception {
		TaxReturn tr = newReturn("iitr0012");
		// A lodge-complete iitr0012 with a DDCTNS0001 schedule and an error event item is the
		// source for copy-forward.
		tr.setTaxReturnStatus("lodge_complete");
		tr.getOrAddIITR0012().setChildValue(TFN, "123456782");
		tr.addDDCTNS0001().setChildValue(TFN, "123456782");
		tr.getIITR0012().addBusinessEventItem("Error", "X1", "short", "detail");
		
		// The new return is read from index 0 of the business returned by copy-forward: it moves
		// to iitr0013, restarts at status created, keeps the TFN, upgrades the schedule to
		// DDCTNS0002 and drops the event items.
		TaxReturn next = tr.copyForwardTaxReturn().getBusiness().getTaxReturn(0);
		
		assertEquals("iitr0013", next.getTaxReturnType());
		assertEquals("2026-06-30", next.getEndDate());
		assertEquals("created", next.getTaxReturnStatus());
		assertEquals("123456782", next.getIITR0013IdentifiersTaxFileNumberIdentifier());
		assertEquals("123456782", next.getDDCTNS0002().getIdentifiersTaxFileNumberIdentifier());
		assertNull(next.getDDCTNS0001());
		assertNull(next.getIITR0013BusinessEventItems());
	}
	
	@Test
	void lodgeValidationMarksAReturnWithoutTaxFileNumber() throws Exception {
		TaxReturn tr = newReturn("ctr0015");
		// The CTR0015 form exists but has no TFN.
		tr.getOrAddCTR0015();
		tr.setTaxReturnStatus("lodge_in_progress");
		
		// Validation fails, moves the status from lodge_in_progress back to created and records an
		// Error event item on the form.
		assertFalse(tr.validateForLodge("lodge"));
		assertEquals("created", tr.getTaxReturnStatus());
		assertEquals("Error", tr.getCTR0015BusinessEventItems().getMaximumSeverityCode());
		
		// Old messages are removed first, so the passing run below can be seen to leave no event
		// items at all.
		tr.removeEventMessages();
		tr.getCTR0015().setChildValue(TFN, "123456782");
		assertTrue(tr.validateForLodge("lodge"));
		assertNull(tr.getCTR0015BusinessEventItems());
	}
	
	@Test
	void incomeScheduleSumsAPathOverAllItems() throws Exception {
		// Two ManagedFunds items with ForeignRentA 10.5 and 2 sum to 12.5; a path with no values
		// at all gives null rather than 0.
		INCDTLS0001 inc = new INCDTLS0001();
		ZalrotroFXMLBranchElement a = (ZalrotroFXMLBranchElement)addItem(inc, "ManagedFunds");
		a.setChildValue("ForeignRentA", "10.5");
		ZalrotroFXMLBranchElement b = (ZalrotroFXMLBranchElement)addItem(inc, "ManagedFunds");
		b.setChildValue("ForeignRentA", "2");
		
		assertEquals(12.5, inc.getManagedFundsForeignRentA(), 0.001);
		assertNull(inc.getDividendsFrankedAusPlus());
	}
	
	/**
	 * Appends a new item to the named child list and returns it, for the caller to cast and fill.
	 */
	private static ZalrotroElement addItem(ZalrotroFXMLBranchElement e, String list) throws Exception {
		return e.add(list);
	}
}
