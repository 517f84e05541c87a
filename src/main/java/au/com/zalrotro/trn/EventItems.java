package au.com.zalrotro.trn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The event items of a lodgement answer (or of a local check): the maximum severity and a list of
 * EventItem, declared in eventItems.fxml. The gx names mirror the SBR event message
 * (MaximumSeverity.Code, EventItem).
 */
public class EventItems extends ZalrotroFXMLBranchElement {
	private static final String MAXIMUM_SEVERITY_CODE = "MaximumSeverity.Code";
	private static final String EVENT_ITEM = "EventItem";
	
	public EventItems() throws Exception {
		this("http://www.zalrotro.com.au/", "EventItems", null, null, null);
	}
	
	public EventItems(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public EventItems(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("eventItems.fxml");
	}
	
	/**
	 * The stored maximum severity; without one, the highest severity of the items (Error, then
	 * Warning, then Information); null when there is neither.
	 */
	public String getMaximumSeverityCode() {
		String max = getChildValue(MAXIMUM_SEVERITY_CODE);
		if(max != null && !max.isEmpty())
			return max;
		
		max = null;
		int maxRank = -1;
		for(int i = 0; i < getEventItemCount(); i++) {
			String sev = getEventItem(i).getSeverityCode();
			if(sev == null || sev.isEmpty())
				continue;
			
			int rank = severityRank(sev);
			if(rank > maxRank) {
				maxRank = rank;
				max = sev;
			}
		}
		
		return max;
	}
	
	private static int severityRank(String severity) {
		if(severity.equalsIgnoreCase("Information"))
			return 0;
		if(severity.equalsIgnoreCase("Warning"))
			return 1;
		return 2;
	}
	
	/**
	 * The list holding the items: EventItem, or else the first list whose items are EventItems
	 * (a subclass may declare its own list).
	 */
	private ZalrotroElementChildList itemList() {
		ZalrotroElementChildList gecl = childrenAndMeta.get(EVENT_ITEM);
		if(gecl != null)
			return gecl;
		
		for(ZalrotroElementChildList l : getChildren()) {
			if(EventItem.class.getName().equals(l.getElementClass()))
				return l;
		}
		
		return null;
	}
	
	public int getEventItemCount() {
		ZalrotroElementChildList gecl = itemList();
		return gecl == null ? 0 : gecl.getChildCount();
	}
	
	public EventItem getEventItem(int i) {
		ZalrotroElementChildList gecl = itemList();
		return gecl == null ? null : (EventItem)gecl.getChild(i);
	}
	
	/**
	 * Adds the item to the item list; it takes the name of that list, so that it is written and
	 * read back under that name.
	 */
	public void addEventItem(EventItem eventItem) {
		ZalrotroElementChildList gecl = itemList();
		
		eventItem.name = gecl.getName();
		eventItem.namespace = gecl.getNamespace();
		gecl.addChild(eventItem);
	}
	
	/**
	 * Adds a new item with the given codes and descriptions.
	 */
	EventItem addEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {
		EventItem eventItem = (EventItem)itemList().addNewChild();
		eventItem.setSeverityCode(severityCode);
		eventItem.setErrorCode(errorCode);
		eventItem.setShortDescription(shortDescription);
		if(detailedDescription != null)
			eventItem.setChildValue("Detailed.Description", detailedDescription);
		
		return eventItem;
	}
	
	/**
	 * Loads an SBR event message (Event, or its EventItems or a single EventItem): the maximum
	 * severity and each item are added to this list.
	 */
	public void loadSBREventItemsDocument(Document d, Element e) throws Exception {
		if(e == null)
			return;
		
		String ln = localName(e);
		if(ln.equals(EVENT_ITEM)) {
			addSBREventItem(d, e);
			return;
		}
		
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			Element ce = (Element)n;
			String cln = localName(ce);
			if(cln.equals(MAXIMUM_SEVERITY_CODE)) {
				String max = ce.getTextContent();
				if(max != null && !max.isEmpty())
					setChildValue(MAXIMUM_SEVERITY_CODE, max);
			}
			else if(cln.equals("EventItems")) {
				loadSBREventItemsDocument(d, ce);
			}
			else if(cln.equals(EVENT_ITEM)) {
				addSBREventItem(d, ce);
			}
		}
	}
	
	/**
	 * Adds one SBR EventItem element as a new item.
	 */
	public EventItem addSBREventItem(Document d, Element sbrEventItem) throws Exception {
		EventItem eventItem = (EventItem)itemList().addNewChild();
		eventItem.loadSBREventItem(d, sbrEventItem);
		return eventItem;
	}
}
