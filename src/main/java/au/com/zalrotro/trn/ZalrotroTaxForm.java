package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The common base of the tax form models (returns and schedules): the identifiers the lodgement
 * reads from a form, and the SBR XBRL instance of the values entered. A form's child elements are
 * declared in its FXML; each year's form extends the form of the year before.
 *
 * The identifiers are read from the form's own child elements, under the names the form views use
 * ("Identifiers.TaxFileNumber.Identifier" up to 2023, "TaxFileNumberId" from 2024), or else from
 * its RP (reporting party) and INT (intermediary) sections.
 */
public class ZalrotroTaxForm extends ZalrotroFXMLBranchElement {
	private static final String TFN_SCHEME = "http://www.ato.gov.au/tfn";
	private static final String ABN_SCHEME = "http://www.ato.gov.au/abn";
	private static final Pattern YEARS_BEFORE = Pattern.compile("Y0MINUS(\\d+)");
	
	public ZalrotroTaxForm(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
	}
	
	public String getIdentifiersTaxFileNumberIdentifier() {
		return findIdentifier("RP", "Identifiers.TaxFileNumber.Identifier", "TaxFileNumberId");
	}
	
	public String getIdentifiersAustralianBusinessNumberIdentifier() {
		return findIdentifier("RP", "Identifiers.AustralianBusinessNumber.Identifier", "AustralianBusinessNumberId");
	}
	
	public String getAgentIdentifiersTaxAgentNumberIdentifier() {
		return findIdentifier("INT", "Identifiers.TaxAgentNumber.Identifier", "TaxAgentNumberId");
	}
	
	public String getAgentIdentifiersAustralianBusinessNumberIdentifier() {
		String v = findIdentifier(null, "Identifiers.AustralianBusinessNumber.Identifier.INT", "agent.AustralianBusinessNumberId", "INT.AustralianBusinessNumberId");
		if(v != null)
			return v;
		
		// the intermediary section holds the agent's ABN under the plain name
		ZalrotroElement section = getFirst("INT");
		if(section == null)
			return null;
		return nonEmpty(section.getChildValue("Identifiers.AustralianBusinessNumber.Identifier"), section.getChildValue("AustralianBusinessNumberId"));
	}
	
	/**
	 * The start of the reported period (PeriodStartD), for the forms lodged without the return's
	 * dates.
	 */
	public String getPeriodStartDate() {
		return getChildValue("PeriodStartD");
	}
	
	public String getPeriodEndDate() {
		return getChildValue("PeriodEndD");
	}
	
	/**
	 * The first non-empty value of the names given, in this form and else in its section
	 * sectionName (when given).
	 */
	private String findIdentifier(String sectionName, String... names) {
		for(String n : names) {
			String v = nonEmpty(getChildValue(n));
			if(v != null)
				return v;
		}
		
		if(sectionName == null)
			return null;
		ZalrotroElement section = getFirst(sectionName);
		if(section == null)
			return null;
		for(String n : names) {
			String v = nonEmpty(section.getChildValue(n));
			if(v != null)
				return v;
		}
		
		return null;
	}
	
	private static String nonEmpty(String... values) {
		for(String v : values) {
			if(v != null && !v.trim().isEmpty())
				return v.trim();
		}
		return null;
	}
	
	/**
	 * The SBR XBRL instance of the values entered: link:schemaRef to getSchemaRefHref(), one
	 * xbrli:context for each context the facts use (RP... contexts identify the reporting party by
	 * tfn, INT... contexts the intermediary by its ABN, written only when the agent's ABN is known;
	 * all cover startDate to endDate, moved back n years for Y0MINUSn and one for YPrevious, and
	 * INSTANT contexts are the instant endDate), then the facts and tuples in declared order. Null when it cannot be built.
	 */
	protected Document buildSBRDocument(String startDate, String endDate, String tfn) {
		try {
			Document d = newSBRDocument();
			
			Map<String, Boolean> contexts = new LinkedHashMap<String, Boolean>();
			collectSBRContexts(this, sbrContext, contexts);
			String agentABN = getAgentIdentifiersAustralianBusinessNumberIdentifier();
			for(String id : contexts.keySet()) {
				if(id.startsWith("INT")) {
					// without an agent there is no intermediary: its context and facts are left out
					if(agentABN == null)
						contexts.put(id, Boolean.FALSE);
					else
						addSBRContext(d, id, ABN_SCHEME, agentABN, startDate, endDate);
				}
				else {
					// Y0MINUSn: the income year n years before (YPrevious: the one before);
					// INSTANT: the end of the period
					Matcher m = YEARS_BEFORE.matcher(id);
					int years = m.find() ? Integer.parseInt(m.group(1)) : (id.contains("YPrevious") ? 1 : 0);
					String start = startDate == null ? null : LocalDate.parse(startDate).minusYears(years).toString();
					String end = endDate == null ? null : LocalDate.parse(endDate).minusYears(years).toString();
					addSBRContext(d, id, TFN_SCHEME, tfn == null ? "" : tfn, id.toUpperCase().contains("INSTANT") ? null : start, end);
				}
			}
			
			appendSBRFacts(d, d.getDocumentElement());
			removeFacts(d.getDocumentElement(), contexts);
			return d;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Removes the facts (and tuples left empty) whose context is marked as not written.
	 */
	private static void removeFacts(Element parent, Map<String, Boolean> contexts) {
		Node n = parent.getFirstChild();
		while(n != null) {
			Node next = n.getNextSibling();
			if(n instanceof Element && !XBRLI_NAMESPACE.equals(n.getNamespaceURI())) {
				Element e = (Element)n;
				if(e.hasAttribute("contextRef")) {
					if(Boolean.FALSE.equals(contexts.get(e.getAttribute("contextRef"))))
						parent.removeChild(e);
				}
				else {
					removeFacts(e, contexts);
					if(e.getFirstChild() == null && !LINK_NAMESPACE.equals(e.getNamespaceURI()))
						parent.removeChild(e);
				}
			}
			n = next;
		}
	}
	
	/**
	 * The contexts of the facts below branch that carry a value (as appendSBRFacts resolves them:
	 * the item's own context, else its list's, else the one above it).
	 */
	private static void collectSBRContexts(ZalrotroFXMLBranchElement branch, String context, Map<String, Boolean> contexts) {
		for(ZalrotroElementChildList gecl : branch.getChildren()) {
			for(ZalrotroElement child : gecl.getChildren()) {
				String childContext = child.getSbrContext() != null ? child.getSbrContext() : (gecl.getSbrContext() != null ? gecl.getSbrContext() : context);
				if(child instanceof ZalrotroFXMLBranchElement) {
					collectSBRContexts((ZalrotroFXMLBranchElement)child, childContext, contexts);
					continue;
				}
				
				String childSbrName = child.getSbrName() != null ? child.getSbrName() : gecl.getSbrName();
				String v = child.getZalrotroElementValue();
				if(childSbrName != null && childContext != null && v != null && !v.isEmpty())
					contexts.put(childContext, Boolean.TRUE);
			}
		}
	}
}
