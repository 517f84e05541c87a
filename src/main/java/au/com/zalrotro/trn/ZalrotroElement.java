package au.com.zalrotro.trn;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The base of every model element. A plain ZalrotroElement is a leaf carrying a text value; branches
 * (ZalrotroFXMLBranchElement) hold child lists declared in FXML.
 *
 * The element is written as gx XML (the business file's own format): an element named after this
 * element's name in its namespace, holding the value (leaf) or the child lists in declared order
 * (branch). The sbr identity (sbrNamespace, sbrName, sbrContext) names the element in an SBR XBRL
 * instance.
 */
public class ZalrotroElement {
	private static final String GX_NAMESPACE = "http://www.zalrotro.com.au/";
	private static final String GX_PREFIX = "gx";
	private static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";
	
	protected String name;
	protected String namespace;
	protected String sbrNamespace;
	protected String sbrName;
	protected String sbrContext;
	
	protected String value;
	
	public ZalrotroElement() {
	}
	
	public ZalrotroElement(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) {
		this.namespace = namespace;
		this.name = name;
		this.sbrNamespace = sbrNamespace;
		this.sbrName = sbrName;
		this.sbrContext = sbrContext;
	}
	
	public String getZalrotroElementName() {
		return name;
	}
	
	public String getZalrotroElementNamespace() {
		return namespace;
	}
	
	public String getZalrotroElementValue() {
		return value;
	}
	
	public void setZalrotroElementValue(String v) {
		this.value = v;
	}
	
	public String getSbrName() {
		return sbrName;
	}
	
	public String getSbrNamespace() {
		return sbrNamespace;
	}
	
	public String getSbrContext() {
		return sbrContext;
	}
	
	/**
	 * Writes this element as the root of the document.
	 */
	public void appendToElement(Document d) throws Exception {
		appendToElement(d, null);
	}
	
	/**
	 * Writes this element under parent, or as the document root when parent is null.
	 */
	public void appendToElement(Document d, Element parent) throws Exception {
		Element el = createGxElement(d, namespace, name);
		if(parent == null) {
			if(GX_NAMESPACE.equals(namespace))
				el.setAttributeNS(XMLNS_NAMESPACE, "xmlns:" + GX_PREFIX, GX_NAMESPACE);
			d.appendChild(el);
		}
		else {
			parent.appendChild(el);
		}
		
		appendContentToElement(d, el);
	}
	
	/**
	 * Writes the content of this element (the leaf value) into its own element el.
	 */
	void appendContentToElement(Document d, Element el) throws Exception {
		if(value != null)
			el.appendChild(d.createTextNode(value));
	}
	
	/**
	 * A new namespace-aware document holding this element as its root.
	 */
	public Document buildDocument() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		
		appendToElement(d, null);
		
		Element root = d.getDocumentElement();
		if(!root.hasAttributeNS(XMLNS_NAMESPACE, GX_PREFIX))
			root.setAttributeNS(XMLNS_NAMESPACE, "xmlns:" + GX_PREFIX, GX_NAMESPACE);
		
		return d;
	}
	
	/**
	 * Loads e into this element; child lists grow by the children e carries.
	 */
	public void loadDocumentElement(Document d, Element e) throws Exception {
		if(!accepts(e))
			return;
		
		loadContent(d, e, LoadMode.APPEND);
	}
	
	/**
	 * Loads e into this element; the child lists present in e replace the stored ones, the others
	 * stay.
	 */
	public void loadDocumentElementOverwrite(Document d, Element e) throws Exception {
		if(!accepts(e))
			return;
		
		loadContent(d, e, LoadMode.OVERWRITE);
	}
	
	/**
	 * Clears every child list, then loads e.
	 */
	public void loadDocumentElementOverwriteFull(Document d, Element e) throws Exception {
		if(!accepts(e))
			return;
		
		loadContent(d, e, LoadMode.OVERWRITE_FULL);
	}
	
	enum LoadMode { APPEND, OVERWRITE, OVERWRITE_FULL }
	
	/**
	 * Loads the content of an accepted element: a leaf takes its text.
	 */
	void loadContent(Document d, Element e, LoadMode mode) throws Exception {
		value = e.getTextContent();
	}
	
	/**
	 * The items of the child list childName; null for a leaf.
	 */
	public List<ZalrotroElement> getChildElementSet(String childName) {
		return null;
	}
	
	/**
	 * The text of the first item of the child list childName; null for a leaf.
	 */
	public String getChildValue(String childName) {
		return null;
	}
	
	/**
	 * A leaf has no child lists.
	 */
	public void setChildValue(String childName, String value) throws Exception {
		throw new Exception("Element " + name + " has no child element " + childName);
	}
	
	public String getSchemaRefHref() {
		return null;
	}
	
	@Override
	public String toString() {
		return value != null ? value : name;
	}
	
	/**
	 * True when e carries this element's name and namespace. Elements of a document parsed without
	 * namespace awareness carry no namespace; only their local name is compared then.
	 */
	boolean accepts(Element e) {
		if(e == null)
			return false;
		
		if(name != null && !name.equals(localName(e)))
			return false;
		
		String ens = e.getNamespaceURI();
		if(namespace != null && ens != null && !namespace.equals(ens))
			return false;
		
		return true;
	}
	
	static String localName(Node n) {
		String ln = n.getLocalName();
		if(ln != null)
			return ln;
		
		String nn = n.getNodeName();
		int colon = nn.indexOf(':');
		return colon >= 0 ? nn.substring(colon + 1) : nn;
	}
	
	static Element createGxElement(Document d, String ns, String localName) {
		if(ns == null || ns.isEmpty())
			return d.createElementNS(null, localName);
		if(GX_NAMESPACE.equals(ns))
			return d.createElementNS(ns, GX_PREFIX + ":" + localName);
		return d.createElementNS(ns, localName);
	}
}
