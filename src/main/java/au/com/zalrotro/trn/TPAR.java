/*
 * Models a report period and its payer as string-keyed children, plus nested address, contact and
 * agent elements, built from tpar.fxml after the base element when createChildren is true. Dates
 * are stored as text. The AsDate getters run that text through parseDate, which yields null
 * instead of throwing when the text is missing or malformed. The report number can be set directly
 * or replaced with a random UUID.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * A taxable payments annual report for a period: the payer, its agent and the report's status.
 * Each payee's totals are a CounterpartyTPAR carrying its number. Its child elements are declared
 * in tpar.fxml.
 */
public class TPAR extends ZalrotroFXMLBranchElement {
	public TPAR() throws Exception {
		this("http://www.zalrotro.com.au/", "TPAR", null, null, null);
	}
	
	public TPAR(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TPAR(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("tpar.fxml");
	}
	
	public String getTPARNumber() {
		return getChildValue("tparNumber");
	}
	
	public void setTPARNumber(String value) throws Exception {
		setChildValue("tparNumber", value);
	}
	
	/**
	 * Gives this element a new random identifier.
	 */
	public void assignUUIDToTPARNumber() throws Exception {
		// Replaces any existing number; the UUID text is always 36 characters.
		setChildValue("tparNumber", UUID.randomUUID().toString());
	}
	
	public String getTPARStatus() {
		return getChildValue("tparStatus");
	}
	
	public void setTPARStatus(String value) throws Exception {
		setChildValue("tparStatus", value);
	}
	
	public String getTPARDateTime() {
		return getChildValue("tparDateTime");
	}
	
	public void setTPARDateTime(String value) throws Exception {
		setChildValue("tparDateTime", value);
	}
	
	/**
	 * The start date has a setter but no string getter; it is read back only through
	 * getTPARStartDateAsDate.
	 */
	public void setTPARStartDate(String value) throws Exception {
		setChildValue("tparStartDate", value);
	}
	
	public String getTPAREndDate() {
		return getChildValue("tparEndDate");
	}
	
	public void setTPAREndDate(String value) throws Exception {
		setChildValue("tparEndDate", value);
	}
	
	/**
	 * Reads the same key as getTPAREndDate, so both work from the same stored text.
	 */
	public LocalDate getTPAREndDateAsDate() {
		return parseDate(getChildValue("tparEndDate"));
	}
	
	public LocalDate getTPARStartDateAsDate() {
		return parseDate(getChildValue("tparStartDate"));
	}
	
	public String getReportTargetFinancialYear() {
		return getChildValue("reportTargetFinancialYear");
	}
	
	public void setReportTargetFinancialYear(String value) throws Exception {
		setChildValue("reportTargetFinancialYear", value);
	}
	
	public String getSenderFileReference() {
		return getChildValue("senderFileReference");
	}
	
	public String getIdentifiersAustralianBusinessNumberIdentifier() {
		return getChildValue("identifiersAustralianBusinessNumberIdentifier");
	}
	
	public String getOrganisationDetailsOrganisationBranchCode() {
		return getChildValue("organisationDetailsOrganisationBranchCode");
	}
	
	public String getPayerLegalOrganisationNameT() {
		return getChildValue("payerLegalOrganisationNameT");
	}
	
	public String getPayerTradingOrganisationNameT() {
		return getChildValue("payerTradingOrganisationNameT");
	}
	
	/**
	 * Two children of the same address type, told apart only by their keys.
	 */
	public TFND0004AddressDetailsBusiness getPayerAddressDetails() {
		return getFirst("payerAddressDetails");
	}
	
	public TFND0004AddressDetailsBusiness getPayerBusinessAddressDetails() {
		return getFirst("payerBusinessAddressDetails");
	}
	
	public TPARElectronicContact getPayerElectronicContact() {
		return getFirst("payerElectronicContact");
	}
	
	public TPARIntermediary getTPARIntermediary() {
		return getFirst("tparIntermediary");
	}
	
	/**
	 * An ISO date (yyyy-MM-dd, an offset allowed), or null when the text is empty or no date.
	 */
	private static LocalDate parseDate(String value) {
		// Null and empty text are caught here, so LocalDate.parse is never handed them.
		if(value == null || value.isEmpty())
			return null;
		try {
			// ISO_DATE accepts yyyy-MM-dd with an optional offset such as +10:00, which is
			// dropped. Any other form throws DateTimeParseException, which the catch turns into
			// null, so callers cannot tell bad text from an absent date.
			return LocalDate.parse(value, DateTimeFormatter.ISO_DATE);
		}
		catch(Exception e) {
			return null;
		}
	}
}
