package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * A machine credential of the credential store, as listed for the user to choose from: its id, name, ABN and the
 * end of its validity (notAfter, an ISO date or date-time).
 */
public class AUSKeyCredential extends ZalrotroFXMLBranchElement {
	
	public AUSKeyCredential() throws Exception {
		this("http://www.zalrotro.com.au/", "credential", null, null, null);
	}
	
	public AUSKeyCredential(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public AUSKeyCredential(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("ausKeyCredential.fxml");
	}
	
	public String getId() {
		return getChildValue("id");
	}
	
	/**
	 * The date part of notAfter; null when it is not set or is no date.
	 */
	public LocalDate getNotAfterAsDate() {
		String notAfter = getChildValue("notAfter");
		if(notAfter == null || notAfter.length() < 10)
			return null;
		
		try {
			return LocalDate.parse(notAfter.substring(0, 10));
		}
		catch(DateTimeParseException e) {
			return null;
		}
	}
	
	/**
	 * The name shown for the credential: its name, else its id.
	 */
	@Override
	public String toString() {
		String n = getChildValue("name");
		if(n != null && !n.isEmpty())
			return n;
		
		return getId();
	}
}
