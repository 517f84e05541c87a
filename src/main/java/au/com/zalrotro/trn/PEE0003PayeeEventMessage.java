package au.com.zalrotro.trn;

import java.util.Collection;

/**
 * The event items of one payee in a pay event: the items the ATO answer gave for the payee and the
 * local pay slip checks (FAS codes). It is an EventItems list (eventItems.fxml) held by the payee
 * under its own name, with what the batch checks do to it besides: set the maximum severity and
 * drop items.
 */
public class PEE0003PayeeEventMessage extends EventItems {
	
	public PEE0003PayeeEventMessage() throws Exception {
		this("http://www.zalrotro.com.au/", "PEE0003PayeeEventMessage", null, null, null);
	}
	
	public PEE0003PayeeEventMessage(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PEE0003PayeeEventMessage(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext, createChildren);
	}
	
	public void setMaximumSeverityCode(String value) throws Exception {
		setChildValue("MaximumSeverity.Code", value);
	}
	
	/**
	 * Removes each of the given items from this list.
	 */
	public void deleteEventItems(Collection<EventItem> eventItems) {
		for(EventItem eventItem : eventItems) {
			remove("EventItem", eventItem);
		}
	}
}
