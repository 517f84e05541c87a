/*
 * Models one home office as a branch of named child elements loaded from homeOffice.fxml, with
 * accessors for its identifier, transaction number and start and end dates and two ways of
 * printing its address. The address text is built from the first homeOfficeAddress child, joined
 * with a newline for the multi-line form or a comma for the one-line form, and the dates are
 * converted through ZalrotroTrnXBRL.toDate.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.util.UUID;

public class HomeOffice extends ZalrotroFXMLBranchElement {

	public HomeOffice() throws Exception {
		this("http://www.zalrotro.com.au/", "homeOffice", null, null, null);
	}

	public HomeOffice(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public HomeOffice(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("homeOffice.fxml");
	}

	/**
	 * The address lines, one a line, blank parts left out.
	 */
	public String getFullAddress() {
		return joinAddress("\n");
	}

	public String getFullAddressOneLine() {
		return joinAddress(", ");
	}

	/**
	 * Locality, state and postcode are first joined by spaces into one part, which then sits
	 * between the street lines and the country; with no address child the result is an empty
	 * string rather than null.
	 */
	private String joinAddress(String separator) {
		Address a = getFirst("homeOfficeAddress");
		if(a == null)
			return "";
		return ZalrotroTrnXBRL.join(separator, a.getAddressLine1(), a.getAddressLine2(),
				ZalrotroTrnXBRL.join(" ", a.getAddressLocality(), a.getAddressState(), a.getAddressPostcode()),
				a.getAddressCountry());
	}

	/**
	 * Each call stores a fresh random UUID, replacing any identifier already set, so calling it on
	 * a saved office changes its identity.
	 */
	public void assignUUIDToHomeOfficeIdentifier() throws Exception {
		setChildValue("homeOfficeIdentifier", UUID.randomUUID().toString());
	}

	public LocalDate getHomeOfficeEndDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("homeOfficeEndDate"));
	}

	public String getHomeOfficeIdentifier() {
		return getChildValue("homeOfficeIdentifier");
	}

	public LocalDate getHomeOfficeStartDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("homeOfficeStartDate"));
	}

	public String getHomeOfficeTransactionNumber() {
		return getChildValue("homeOfficeTransactionNumber");
	}

	public void setHomeOfficeIdentifier(String value) throws Exception {
		setChildValue("homeOfficeIdentifier", value);
	}

	public void setHomeOfficeTransactionNumber(String value) throws Exception {
		setChildValue("homeOfficeTransactionNumber", value);
	}
}
