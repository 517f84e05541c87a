package au.com.zalrotro.trn;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One event item: error code, severity, short and detailed description and the locations (paths)
 * it refers to, declared in eventItem.fxml with the names of the SBR event message.
 */
public class EventItem extends ZalrotroFXMLBranchElement {
	private static final String ERROR_CODE = "Error.Code";
	private static final String SEVERITY_CODE = "Severity.Code";
	private static final String SHORT_DESCRIPTION = "Short.Description";
	private static final String DETAILED_DESCRIPTION = "Detailed.Description";
	private static final String LOCATION_PATH_TEXT = "Location.Path.Text";
	
	public EventItem() throws Exception {
		this("http://www.zalrotro.com.au/", "EventItem", null, null, null);
	}
	
	public EventItem(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public EventItem(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("eventItem.fxml");
	}
	
	public String getErrorCode() {
		return getChildValue(ERROR_CODE);
	}
	
	public void setErrorCode(String value) throws Exception {
		setChildValue(ERROR_CODE, value);
	}
	
	public String getSeverityCode() {
		return getChildValue(SEVERITY_CODE);
	}
	
	public void setSeverityCode(String value) throws Exception {
		setChildValue(SEVERITY_CODE, value);
	}
	
	public void setShortDescription(String value) throws Exception {
		setChildValue(SHORT_DESCRIPTION, value);
	}
	
	/**
	 * The longer of the detailed and the short description (the detailed one when both are as
	 * long); null when there is none. The text may hold markup, which the screen strips.
	 */
	public String getParsedLongestDescription() {
		String detailed = getChildValue(DETAILED_DESCRIPTION);
		String shortDesc = getChildValue(SHORT_DESCRIPTION);
		
		if(detailed == null || detailed.isEmpty())
			return shortDesc;
		if(shortDesc == null || shortDesc.length() <= detailed.length())
			return detailed;
		return shortDesc;
	}
	
	/**
	 * The location paths of the item, joined by ", "; null when there is none.
	 */
	public String getLocations() {
		List<ZalrotroElement> paths = getChildElementSet(LOCATION_PATH_TEXT);
		if(paths == null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		for(ZalrotroElement path : paths) {
			String v = path.getZalrotroElementValue();
			if(v == null || v.isEmpty())
				continue;
			if(sb.length() > 0)
				sb.append(", ");
			sb.append(v);
		}
		
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	/**
	 * The error code in brackets followed by the locations, e.g. "(CMN.ATO.GEN.001) /tns:X";
	 * null when the item has neither.
	 */
	public String getCodeLocation() {
		String code = getErrorCode();
		String locations = getLocations();
		
		StringBuilder sb = new StringBuilder();
		if(code != null && !code.isEmpty())
			sb.append("(").append(code).append(")");
		if(locations != null) {
			if(sb.length() > 0)
				sb.append(" ");
			sb.append(locations);
		}
		
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	/**
	 * Loads an SBR EventItem element: its codes, descriptions and each Locations/Location path.
	 */
	void loadSBREventItem(Document d, Element e) throws Exception {
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			Element ce = (Element)n;
			String ln = localName(ce);
			if(ln.equals(ERROR_CODE) || ln.equals(SEVERITY_CODE) || ln.equals(SHORT_DESCRIPTION) || ln.equals(DETAILED_DESCRIPTION)) {
				setChildValue(ln, ce.getTextContent());
			}
			else if(ln.equals("Locations") || ln.equals("Location")) {
				loadSBREventItem(d, ce);
			}
			else if(ln.equals(LOCATION_PATH_TEXT)) {
				ZalrotroElement path = add(LOCATION_PATH_TEXT);
				path.setZalrotroElementValue(ce.getTextContent());
			}
		}
	}
}
