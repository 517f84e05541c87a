/*
 * Tests the generic element base through event items, profile notes and server results by building
 * documents, writing them as text, parsing them again and loading them back. parse can switch
 * namespace awareness so one test can read the same XML both ways, serialize uses a default
 * identity transform, and item builds a payee event item in the gx namespace with code, severity
 * and short description. The load tests cover plain append loading, both overwrite modes and the
 * SBR event message format.
 */
package au.com.zalrotro.trn;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

class ZalrotroElementTest {
	/**
	 * Namespace of the internal gx documents; the serialised output must declare it under the gx
	 * prefix.
	 */
	private static final String GX = "http://www.zalrotro.com.au/";
	
	private static Document parse(String xml, boolean namespaceAware) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(namespaceAware);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
	
	private static String serialize(Document d) throws Exception {
		StringWriter sw = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(sw));
		return sw.toString();
	}
	
	private static EventItem item(String code, String severity, String text) throws Exception {
		// Only the namespace and element name are given; the remaining constructor arguments are
		// null.
		EventItem ev = new EventItem(GX, "PEE0003PayeeEventItem", null, null, null);
		ev.setErrorCode(code);
		ev.setSeverityCode(severity);
		ev.setShortDescription(text);
		return ev;
	}
	
	@Test
	void repeatedItemsSurviveSaveAndLoadInOrder() throws Exception {
		EventItems eventItems = new EventItems();
		eventItems.addEventItem(item("FAS0010", "Warning", "first"));
		eventItems.addEventItem(item("FAS0020", "Error", "second"));
		
		// written as text and parsed again, as a saved file is
		String xml = serialize(eventItems.buildDocument());
		assertTrue(xml.contains("xmlns:gx=\"" + GX + "\""), xml);
		// An element the model does not know is inserted before the closing tag; loading must skip
		// it, so its child element set stays null.
		Document d = parse(xml.replace("</gx:EventItems>", "<gx:unknownElement>x</gx:unknownElement></gx:EventItems>"), true);
		
		EventItems loaded = new EventItems();
		loaded.loadDocumentElement(d, d.getDocumentElement());
		
		// Both items survive in order; the maximum of Warning and Error is Error, and with only a
		// short description set, that is also the longest one.
		assertEquals(2, loaded.getEventItemCount());
		assertEquals("FAS0010", loaded.getEventItem(0).getErrorCode());
		assertEquals("second", loaded.getEventItem(1).getParsedLongestDescription());
		assertEquals("Error", loaded.getMaximumSeverityCode());
		assertEquals(2, loaded.getChildElementSet("EventItem").size());
		assertNull(loaded.getChildElementSet("unknownElement"));
	}
	
	@Test
	void loadModesAppendMergeOrReplace() throws Exception {
		EventItem stored = item("FAS0010", "Warning", "stored text");
		// The incoming item carries a severity and one location but no error code and no
		// description.
		Document incoming = parse("<gx:PEE0003PayeeEventItem xmlns:gx=\"" + GX + "\"><gx:Severity.Code>Error</gx:Severity.Code>"
			+ "<gx:Location.Path.Text>/a:b</gx:Location.Path.Text></gx:PEE0003PayeeEventItem>", true);
		Element root = incoming.getDocumentElement();
		
		// append: repeating lists grow, single ones are loaded over
		stored.loadDocumentElement(incoming, root);
		// Loading the same element twice appends its location twice, while the single severity
		// value is replaced by Error.
		stored.loadDocumentElement(incoming, root);
		assertEquals(2, stored.getChildElementSet("Location.Path.Text").size());
		assertEquals("Error", stored.getSeverityCode());
		
		// overwrite: the lists present are replaced, the others stay
		stored.loadDocumentElementOverwrite(incoming, root);
		// Overwrite replaced the location list with the incoming single entry, while the error
		// code, absent from the input, survives.
		assertEquals(1, stored.getChildElementSet("Location.Path.Text").size());
		assertEquals("FAS0010", stored.getErrorCode());
		
		// overwrite full: everything not carried is gone
		stored.loadDocumentElementOverwriteFull(incoming, root);
		// After overwrite-full only what the input carries remains: code and description are
		// cleared, severity and location come from the input, and with no code the code location
		// is just the path.
		assertNull(stored.getErrorCode());
		assertNull(stored.getParsedLongestDescription());
		assertEquals("Error", stored.getSeverityCode());
		assertEquals("/a:b", stored.getCodeLocation());
	}
	
	@Test
	void profileNoteRoundTripsThroughItsFxml() throws Exception {
		ProfileNote note = new ProfileNote();
		note.setProfileNoteIdentifier("42");
		note.setProfileNoteStatus("read");
		Document signed = parse("<gx:profileNote xmlns:gx=\"" + GX + "\"><gx:profileNoteSignedInfo>"
			+ "<gx:profileNoteText>Tax due</gx:profileNoteText><gx:profileNoteEmail>a@b.example</gx:profileNoteEmail>"
			+ "<gx:profileNoteTime>2026-07-01T10:00:00</gx:profileNoteTime></gx:profileNoteSignedInfo></gx:profileNote>", true);
		// The signed text, email and time sit under profileNoteSignedInfo in the loaded XML.
		note.loadDocumentElement(signed, signed.getDocumentElement());
		
		// The signable document wraps the note in a profile element, so the note element is found
		// inside it before loading.
		Document d = parse(serialize(note.buildSignableDocument("pk1")), true);
		Element profile = (Element)d.getDocumentElement().getElementsByTagNameNS(GX, "profile").item(0);
		Element noteEl = (Element)profile.getElementsByTagNameNS(GX, "profileNote").item(0);
		
		ProfileNote loaded = new ProfileNote();
		loaded.loadDocumentElement(d, noteEl);
		
		assertEquals("42", loaded.getProfileNoteIdentifier());
		assertEquals("2026-07-01T10:00:00", loaded.getProfileNoteSignedInfoTime());
		// Matching ignores case: TAX matches the note text and READ the status; rent with a null
		// second argument matches nothing.
		assertTrue(loaded.matchFilter("TAX", "READ"));
		assertTrue(!loaded.matchFilter("rent", null));
		
		// Clearing the signed info also empties the time read through it.
		loaded.clearProfileNoteSignedInfo();
		assertNull(loaded.getProfileNoteSignedInfoTime());
	}
	
	@Test
	void resultReadsResXmlWithOrWithoutNamespaceAwareness() throws Exception {
		String res = "<gx:result xmlns:gx=\"" + GX + "\"><gx:resultCode>ERRORLICENSE</gx:resultCode>"
			+ "<gx:resultDescription>Licence expired</gx:resultDescription></gx:result>";
		// Without namespace awareness element names keep the gx: prefix and have no namespace URI,
		// yet the loader must find resultCode both ways.
		for(boolean namespaceAware : new boolean[] { true, false }) {
			Document d = parse(res, namespaceAware);
			ZalrotroResult result = new ZalrotroResult();
			result.loadDocumentElement(d, d.getDocumentElement());
			assertEquals("ERRORLICENSE", result.getResultCode());
			assertEquals("Licence expired", result.getResultDescription());
		}
	}
	
	@Test
	void sbrEventMessageLoadsSeverityItemsAndLocations() throws Exception {
		// SBR event messages use their own default namespace and nested EventItems and Locations,
		// read by loadSBREventItemsDocument rather than loadDocumentElement.
		String ev = "http://sbr.gov.au/comn/event.02.data";
		Document d = parse("<Event xmlns=\"" + ev + "\"><MaximumSeverity.Code>Warning</MaximumSeverity.Code><EventItems>"
			+ "<EventItem><Error.Code>CMN.ATO.1</Error.Code><Severity.Code>Warning</Severity.Code>"
			+ "<Short.Description>Short</Short.Description><Detailed.Description>Much longer text</Detailed.Description>"
			+ "<Locations><Location><Location.Path.Text>/xbrli:xbrl/tns:Income.Net.Amount[1]</Location.Path.Text></Location></Locations>"
			+ "</EventItem></EventItems></Event>", true);
		
		EventItems eventItems = new EventItems();
		eventItems.loadSBREventItemsDocument(d, d.getDocumentElement());
		
		assertEquals("Warning", eventItems.getMaximumSeverityCode());
		EventItem item = eventItems.getEventItem(0);
		// The detailed description is the longest; locations gives the one path, and code location
		// prefixes it with the error code in brackets.
		assertEquals("Much longer text", item.getParsedLongestDescription());
		assertEquals("/xbrli:xbrl/tns:Income.Net.Amount[1]", item.getLocations());
		assertEquals("(CMN.ATO.1) /xbrli:xbrl/tns:Income.Net.Amount[1]", item.getCodeLocation());
	}
}
