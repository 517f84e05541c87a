package au.com.zalrotro.trn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.DefaultProperty;
import javafx.fxml.FXMLLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A branch element whose child lists are declared in FXML (the "children" default property, filled
 * with ZalrotroElementChildList beans). The lists are written in declared order.
 *
 * Subclasses may hide the children field and override getChildren() so that their own FXML fills
 * their own list; the methods here therefore reach the lists only through getChildren() and
 * childrenAndMeta.
 */
@DefaultProperty(value="children")
public class ZalrotroFXMLBranchElement extends ZalrotroElement {
	private static final String BUSINESS_EVENT_ITEMS = "BusinessEventItems";
	private static final String OVERALL_EVENT_ITEMS = "OverallEventItems";
	private static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";
	protected static final String XBRLI_NAMESPACE = "http://www.xbrl.org/2003/instance";
	protected static final String LINK_NAMESPACE = "http://www.xbrl.org/2003/linkbase";
	private static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";
	private static final String XBRLDI_NAMESPACE = "http://xbrl.org/2006/xbrldi";
	private static final String ISO4217_NAMESPACE = "http://www.xbrl.org/2003/iso4217";
	
	protected final List<ZalrotroElementChildList> children = new ArrayList<ZalrotroElementChildList>();
	protected final Map<String, ZalrotroElementChildList> childrenAndMeta = new LinkedHashMap<String, ZalrotroElementChildList>();
	
	public ZalrotroFXMLBranchElement() {
		super();
	}
	
	public ZalrotroFXMLBranchElement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
	}
	
	public List<ZalrotroElementChildList> getChildren() {
		return children;
	}
	
	/**
	 * Loads the child lists declared in fxmlResource (relative to the class) and indexes them by
	 * name.
	 */
	protected void loadChildren(String fxmlResource) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(fxmlResource));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		fxmlLoader.load();
		
		for(ZalrotroElementChildList gecl : getChildren()) {
			childrenAndMeta.put(gecl.getName(), gecl);
		}
	}
	
	/**
	 * The child list called listName, from the index or else from the declared lists.
	 */
	private ZalrotroElementChildList findList(String listName) {
		if(listName == null)
			return null;
		
		ZalrotroElementChildList gecl = childrenAndMeta.get(listName);
		if(gecl != null)
			return gecl;
		
		for(ZalrotroElementChildList l : getChildren()) {
			if(listName.equals(l.getName()))
				return l;
		}
		
		return null;
	}
	
	@Override
	void appendContentToElement(Document d, Element el) throws Exception {
		for(ZalrotroElementChildList gecl : getChildren()) {
			for(ZalrotroElement child : gecl.getChildren()) {
				child.appendToElement(d, el);
			}
		}
	}
	
	@Override
	void loadContent(Document d, Element e, LoadMode mode) throws Exception {
		if(mode == LoadMode.OVERWRITE_FULL) {
			for(ZalrotroElementChildList gecl : getChildren())
				gecl.clearChildren();
		}
		
		// lists already replaced in this load (overwrite mode)
		Set<ZalrotroElementChildList> replaced = new HashSet<ZalrotroElementChildList>();
		
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			Element ce = (Element)n;
			ZalrotroElementChildList gecl = findList(localName(ce));
			if(gecl == null)
				continue;
			String ens = ce.getNamespaceURI();
			if(ens != null && gecl.getNamespace() != null && !ens.equals(gecl.getNamespace()))
				continue;
			
			if(mode == LoadMode.OVERWRITE && replaced.add(gecl))
				gecl.clearChildren();
			
			int max = gecl.getMaxOccurs();
			ZalrotroElement child;
			if(max >= 0 && gecl.getChildCount() >= max && gecl.getChildCount() > 0) {
				// a full list (e.g. a single element): the element is loaded over its last item
				child = gecl.getChild(gecl.getChildCount() - 1);
			}
			else {
				child = gecl.addNewChild();
			}
			
			if(mode == LoadMode.OVERWRITE_FULL)
				child.loadDocumentElementOverwriteFull(d, ce);
			else
				child.loadDocumentElement(d, ce);
		}
	}
	
	@Override
	public List<ZalrotroElement> getChildElementSet(String childName) {
		ZalrotroElementChildList gecl = findList(childName);
		if(gecl == null)
			return null;
		
		return gecl.getChildren();
	}
	
	@Override
	public String getChildValue(String childName) {
		ZalrotroElementChildList gecl = findList(childName);
		if(gecl == null)
			return null;
		
		ZalrotroElement child = gecl.getChild(0);
		if(child == null)
			return null;
		
		return child.getZalrotroElementValue();
	}
	
	/**
	 * Sets the single leaf of the child list childName, creating it when absent; null clears the
	 * list.
	 */
	@Override
	public void setChildValue(String childName, String value) throws Exception {
		ZalrotroElementChildList gecl = findList(childName);
		if(gecl == null)
			throw new Exception("Element " + name + " has no child element " + childName);
		
		if(value == null) {
			gecl.clearChildren();
			return;
		}
		
		ZalrotroElement child = gecl.getChild(0);
		if(child == null)
			child = gecl.addNewChild();
		
		child.setZalrotroElementValue(value);
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * The first item of the list, null when the list is empty or not declared.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends ZalrotroElement> T getFirst(String list) {
		ZalrotroElementChildList gecl = findList(list);
		if(gecl == null)
			return null;
		
		return (T)gecl.getChild(0);
	}
	
	/**
	 * The first item of the list, added when the list is empty.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends ZalrotroElement> T getOrAdd(String list) throws Exception {
		ZalrotroElementChildList gecl = requireList(list);
		
		ZalrotroElement child = gecl.getChild(0);
		if(child == null)
			child = gecl.addNewChild();
		
		return (T)child;
	}
	
	/**
	 * Appends a new item of the list's element class.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends ZalrotroElement> T add(String list) throws Exception {
		return (T)requireList(list).addNewChild();
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends ZalrotroElement> T get(String list, int i) {
		ZalrotroElementChildList gecl = findList(list);
		if(gecl == null)
			return null;
		
		return (T)gecl.getChild(i);
	}
	
	protected int count(String list) {
		ZalrotroElementChildList gecl = findList(list);
		if(gecl == null)
			return 0;
		
		return gecl.getChildCount();
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends ZalrotroElement> ArrayList<T> getArrayList(String list) {
		ArrayList<T> result = new ArrayList<T>();
		ZalrotroElementChildList gecl = findList(list);
		if(gecl == null)
			return result;
		
		for(ZalrotroElement child : gecl.getChildren())
			result.add((T)child);
		
		return result;
	}
	
	protected boolean remove(String list, ZalrotroElement child) {
		ZalrotroElementChildList gecl = findList(list);
		if(gecl == null)
			return false;
		
		return gecl.removeChild(child);
	}
	
	/**
	 * The event items the lodgement answer (or a local check) gave about this form's content:
	 * the first item of the child list BusinessEventItems; null when it has none or the list is
	 * not declared.
	 */
	public EventItems getBusinessEventItems() {
		return getFirst(BUSINESS_EVENT_ITEMS);
	}
	
	/**
	 * The overall event items of the lodgement answer: the first item of the child list
	 * OverallEventItems; null when it has none or the list is not declared.
	 */
	public EventItems getOverallEventItems() {
		return getFirst(OVERALL_EVENT_ITEMS);
	}
	
	/**
	 * Adds an event item to BusinessEventItems, creating the list's item when absent.
	 */
	public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {
		EventItems eventItems = getOrAdd(BUSINESS_EVENT_ITEMS);
		eventItems.addEventItem(severityCode, errorCode, shortDescription, detailedDescription);
	}
	
	/**
	 * Adds the items of an SBR event message (Event root) to BusinessEventItems.
	 */
	public void loadSBRBusinessEventItemsDocument(Document d, Element e) throws Exception {
		EventItems eventItems = getOrAdd(BUSINESS_EVENT_ITEMS);
		eventItems.loadSBREventItemsDocument(d, e);
	}
	
	/**
	 * Adds the items of an SBR event message (Event root) to OverallEventItems.
	 */
	public void loadSBROverallEventItemsDocument(Document d, Element e) throws Exception {
		EventItems eventItems = getOrAdd(OVERALL_EVENT_ITEMS);
		eventItems.loadSBREventItemsDocument(d, e);
	}
	
	public void loadSBRBusinessEventMessageDocument(Document d, Element e) throws Exception {
		loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public void loadSBROverallEventMessageDocument(Document d, Element e) throws Exception {
		loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * Drops the business and overall event items.
	 */
	public void removeEventMessages() {
		ZalrotroElementChildList gecl = findList(BUSINESS_EVENT_ITEMS);
		if(gecl != null)
			gecl.clearChildren();
		
		gecl = findList(OVERALL_EVENT_ITEMS);
		if(gecl != null)
			gecl.clearChildren();
	}
	
	/**
	 * A new SBR XBRL instance: root xbrli:xbrl holding link:schemaRef to getSchemaRefHref().
	 */
	protected Document newSBRDocument() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		
		Element root = d.createElementNS(XBRLI_NAMESPACE, "xbrli:xbrl");
		root.setAttributeNS(XMLNS_NAMESPACE, "xmlns:xbrli", XBRLI_NAMESPACE);
		root.setAttributeNS(XMLNS_NAMESPACE, "xmlns:link", LINK_NAMESPACE);
		root.setAttributeNS(XMLNS_NAMESPACE, "xmlns:xlink", XLINK_NAMESPACE);
		root.setAttributeNS(XMLNS_NAMESPACE, "xmlns:xbrldi", XBRLDI_NAMESPACE);
		root.setAttributeNS(XMLNS_NAMESPACE, "xmlns:iso4217", ISO4217_NAMESPACE);
		d.appendChild(root);
		
		Element schemaRef = d.createElementNS(LINK_NAMESPACE, "link:schemaRef");
		schemaRef.setAttributeNS(XLINK_NAMESPACE, "xlink:type", "simple");
		schemaRef.setAttributeNS(XLINK_NAMESPACE, "xlink:href", getSchemaRefHref());
		root.appendChild(schemaRef);
		
		return d;
	}
	
	/**
	 * Adds an xbrli:context to the instance root: the entity identifier (scheme, value), the
	 * period from startDate to endDate (yyyy-MM-dd; the instant endDate when startDate is null)
	 * and, in its segment, an xbrldi:explicitMember for each pair of dimension and member names
	 * given.
	 */
	protected Element addSBRContext(Document d, String id, String scheme, String identifier, String startDate, String endDate, String... dimensionMembers) {
		Element context = d.createElementNS(XBRLI_NAMESPACE, "xbrli:context");
		context.setAttribute("id", id);
		
		Element entity = d.createElementNS(XBRLI_NAMESPACE, "xbrli:entity");
		context.appendChild(entity);
		Element identifierEl = d.createElementNS(XBRLI_NAMESPACE, "xbrli:identifier");
		identifierEl.setAttribute("scheme", scheme);
		identifierEl.setTextContent(identifier);
		entity.appendChild(identifierEl);
		
		if(dimensionMembers.length > 1) {
			Element segment = d.createElementNS(XBRLI_NAMESPACE, "xbrli:segment");
			entity.appendChild(segment);
			for(int i = 0; i + 1 < dimensionMembers.length; i += 2) {
				Element member = d.createElementNS(XBRLDI_NAMESPACE, "xbrldi:explicitMember");
				member.setAttribute("dimension", dimensionMembers[i]);
				member.setTextContent(dimensionMembers[i + 1]);
				segment.appendChild(member);
			}
		}
		
		Element period = d.createElementNS(XBRLI_NAMESPACE, "xbrli:period");
		context.appendChild(period);
		if(startDate == null) {
			Element instant = d.createElementNS(XBRLI_NAMESPACE, "xbrli:instant");
			instant.setTextContent(endDate);
			period.appendChild(instant);
			d.getDocumentElement().appendChild(context);
			return context;
		}
		Element start = d.createElementNS(XBRLI_NAMESPACE, "xbrli:startDate");
		start.setTextContent(startDate);
		period.appendChild(start);
		Element end = d.createElementNS(XBRLI_NAMESPACE, "xbrli:endDate");
		end.setTextContent(endDate);
		period.appendChild(end);
		
		d.getDocumentElement().appendChild(context);
		return context;
	}
	
	/**
	 * Writes the child lists that carry an sbrName into parent, in declared order: a leaf with a
	 * value becomes a fact (sbrName in sbrNamespace, contextRef = its sbrContext, or else the
	 * nearest one above it; unitRef/decimals from the list's sbrUnit/sbrDecimals), a branch
	 * becomes a tuple holding its own facts. A branch without an sbrName is not written, but its
	 * facts are, straight into parent.
	 */
	protected void appendSBRFacts(Document d, Element parent) throws Exception {
		appendSBRFacts(d, parent, sbrContext);
	}
	
	private void appendSBRFacts(Document d, Element parent, String context) throws Exception {
		for(ZalrotroElementChildList gecl : getChildren()) {
			for(ZalrotroElement child : gecl.getChildren()) {
				String childContext = child.getSbrContext() != null ? child.getSbrContext() : (gecl.getSbrContext() != null ? gecl.getSbrContext() : context);
				String childSbrName = child.getSbrName() != null ? child.getSbrName() : gecl.getSbrName();
				String childSbrNamespace = child.getSbrName() != null ? child.getSbrNamespace() : gecl.getSbrNamespace();
				
				if(child instanceof ZalrotroFXMLBranchElement) {
					ZalrotroFXMLBranchElement branch = (ZalrotroFXMLBranchElement)child;
					if(childSbrName == null) {
						branch.appendSBRFacts(d, parent, childContext);
					}
					else {
						Element tuple = createSBRElement(d, childSbrNamespace, childSbrName);
						branch.appendSBRFacts(d, tuple, childContext);
						if(tuple.hasChildNodes())
							parent.appendChild(tuple);
					}
					continue;
				}
				
				String v = child.getZalrotroElementValue();
				if(childSbrName == null || v == null || v.isEmpty())
					continue;
				
				Element fact = createSBRElement(d, childSbrNamespace, childSbrName);
				if(childContext != null)
					fact.setAttribute("contextRef", childContext);
				if(gecl.getSbrUnit() != null) {
					fact.setAttribute("unitRef", addSBRUnit(d, gecl.getSbrUnit()));
					if(gecl.getSbrDecimals() != null)
						fact.setAttribute("decimals", gecl.getSbrDecimals());
				}
				fact.setTextContent(v);
				parent.appendChild(fact);
			}
		}
	}
	
	/**
	 * An element named sbrName ("prefix:local") in sbrNamespace; the prefix is declared on the
	 * instance root when it is not yet.
	 */
	private static Element createSBRElement(Document d, String sbrNamespace, String sbrName) {
		int colon = sbrName.indexOf(':');
		Element root = d.getDocumentElement();
		if(colon > 0 && sbrNamespace != null && root != null) {
			String prefix = sbrName.substring(0, colon);
			if(!root.hasAttributeNS(XMLNS_NAMESPACE, prefix))
				root.setAttributeNS(XMLNS_NAMESPACE, "xmlns:" + prefix, sbrNamespace);
		}
		
		return d.createElementNS(sbrNamespace, sbrName);
	}
	
	/**
	 * The id of the xbrli:unit for unit, added to the instance root on first use: a three-letter
	 * upper-case unit is an iso4217 currency, anything else is xbrli:pure.
	 */
	private static String addSBRUnit(Document d, String unit) {
		Element root = d.getDocumentElement();
		for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() == Node.ELEMENT_NODE && "unit".equals(localName(n)) && unit.equals(((Element)n).getAttribute("id")))
				return unit;
		}
		
		Element unitEl = d.createElementNS(XBRLI_NAMESPACE, "xbrli:unit");
		unitEl.setAttribute("id", unit);
		Element measure = d.createElementNS(XBRLI_NAMESPACE, "xbrli:measure");
		measure.setTextContent(unit.matches("[A-Z]{3}") ? "iso4217:" + unit : "xbrli:pure");
		unitEl.appendChild(measure);
		root.appendChild(unitEl);
		
		return unit;
	}
	
	private ZalrotroElementChildList requireList(String list) throws Exception {
		ZalrotroElementChildList gecl = findList(list);
		if(gecl == null)
			throw new Exception("Element " + name + " has no child element " + list);
		
		return gecl;
	}
}
