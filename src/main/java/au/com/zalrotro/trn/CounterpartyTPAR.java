/*
 * Models one payee entry of a taxable payments annual report as a branch element whose children
 * are declared in counterpartyTPAR.fxml, and each accessor reads or writes one child value by its
 * key name. The address and the electronic contact are nested elements, and their setters create
 * the nested element on first use with getOrAdd before writing into it, so a caller can set one
 * address line without building the Address first. getAnyPayeeName and
 * getPayeeDateOfGrantPaymentAsDate derive their results from the stored text and keep no state of
 * their own.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * One payee's totals in a taxable payments annual report (TPAR): who was paid, the gross amount,
 * GST and tax withheld, and whether it amends an earlier report. Its child elements are declared
 * in counterpartyTPAR.fxml.
 */
public class CounterpartyTPAR extends ZalrotroFXMLBranchElement {
	/**
	 * Builds the element under the name counterpartyTPAR with no SBR namespace, name or context,
	 * and loads its declared children.
	 */
	public CounterpartyTPAR() throws Exception {
		this("http://www.zalrotro.com.au/", "counterpartyTPAR", null, null, null);
	}
	
	public CounterpartyTPAR(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false the children declared in counterpartyTPAR.fxml are not loaded, so
	 * the element starts without them.
	 */
	public CounterpartyTPAR(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("counterpartyTPAR.fxml");
	}
	
	public String getCounterpartyTPARNumber() {
		return getChildValue("counterpartyTPARNumber");
	}
	
	public void setCounterpartyTPARNumber(String value) throws Exception {
		setChildValue("counterpartyTPARNumber", value);
	}
	
	/**
	 * Gives this element a new random identifier.
	 */
	public void assignUUIDToCounterpartyTPARNumber() throws Exception {
		// Each call replaces any earlier number with a fresh random UUID string, so two calls
		// never leave the same value.
		setChildValue("counterpartyTPARNumber", UUID.randomUUID().toString());
	}
	
	public String getOriginalCounterpartyTPARNumber() {
		return getChildValue("originalCounterpartyTPARNumber");
	}
	
	public void setOriginalCounterpartyTPARNumber(String value) throws Exception {
		setChildValue("originalCounterpartyTPARNumber", value);
	}
	
	/**
	 * Writes the child tparNumber, which is separate from counterpartyTPARNumber; no getter for it
	 * exists in this class.
	 */
	public void setTPARNumber(String value) throws Exception {
		setChildValue("tparNumber", value);
	}
	
	/**
	 * Returned as stored text, without parsing.
	 */
	public String getTPARDateTime() {
		return getChildValue("tparDateTime");
	}
	
	public String getTPAREndDate() {
		return getChildValue("tparEndDate");
	}
	
	public String getPayeeReportAmendmentIndicator() {
		return getChildValue("payeeReportAmendmentIndicator");
	}
	
	public void setPayeeReportAmendmentIndicator(String value) throws Exception {
		setChildValue("payeeReportAmendmentIndicator", value);
	}
	
	public String getPayeeIdentifiersAustralianBusinessNumberIdentifier() {
		return getChildValue("payeeIdentifiersAustralianBusinessNumberIdentifier");
	}
	
	public void setPayeeIdentifiersAustralianBusinessNumberIdentifier(String value) throws Exception {
		setChildValue("payeeIdentifiersAustralianBusinessNumberIdentifier", value);
	}
	
	public String getFamilyNameT() {
		return getChildValue("familyNameT");
	}
	
	public void setFamilyNameT(String value) throws Exception {
		setChildValue("familyNameT", value);
	}
	
	public String getGivenNameT() {
		return getChildValue("givenNameT");
	}
	
	public void setGivenNameT(String value) throws Exception {
		setChildValue("givenNameT", value);
	}
	
	public String getOtherGivenNameT() {
		return getChildValue("otherGivenNameT");
	}
	
	public void setOtherGivenNameT(String value) throws Exception {
		setChildValue("otherGivenNameT", value);
	}
	
	public String getPayeeLegalOrganisationName() {
		return getChildValue("payeeLegalOrganisationName");
	}
	
	public void setPayeeLegalOrganisationName(String value) throws Exception {
		setChildValue("payeeLegalOrganisationName", value);
	}
	
	public String getPayeeTradingOrganisationName() {
		return getChildValue("payeeTradingOrganisationName");
	}
	
	public void setPayeeTradingOrganisationName(String value) throws Exception {
		setChildValue("payeeTradingOrganisationName", value);
	}
	
	public Address getAddressDetails() {
		return getFirst("addressDetails");
	}
	
	public TPARElectronicContact getPayeeElectronicContact() {
		return getFirst("payeeElectronicContact");
	}
	
	public String getPayeeFinancialInstitutionAccountBankStateBranchNumber() {
		return getChildValue("payeeFinancialInstitutionAccountBankStateBranchNumber");
	}
	
	public String getPayeeFinancialInstitutionAccountNumber() {
		return getChildValue("payeeFinancialInstitutionAccountNumber");
	}
	
	public String getPayeeIncomeBusinessPaymentGrossAmount() {
		return getChildValue("payeeIncomeBusinessPaymentGrossAmount");
	}
	
	public void setPayeeIncomeBusinessPaymentGrossAmount(String value) throws Exception {
		setChildValue("payeeIncomeBusinessPaymentGrossAmount", value);
	}
	
	public String getPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount() {
		return getChildValue("payeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount");
	}
	
	public void setPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount(String value) throws Exception {
		setChildValue("payeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount", value);
	}
	
	public String getPayeeGoodsAndServicesTaxLiabilityAmount() {
		return getChildValue("payeeGoodsAndServicesTaxLiabilityAmount");
	}
	
	public void setPayeeGoodsAndServicesTaxLiabilityAmount(String value) throws Exception {
		setChildValue("payeeGoodsAndServicesTaxLiabilityAmount", value);
	}
	
	public String getPayeePaymentType() {
		return getChildValue("payeePaymentType");
	}
	
	public void setPayeePaymentType(String value) throws Exception {
		setChildValue("payeePaymentType", value);
	}
	
	/**
	 * A missing, empty or unparseable value gives null rather than an exception.
	 */
	public LocalDate getPayeeDateOfGrantPaymentAsDate() {
		return parseDate(getChildValue("payeeDateOfGrantPayment"));
	}
	
	public String getPayeeNameOfGrantProgram() {
		return getChildValue("payeeNameOfGrantProgram");
	}
	
	public String getPayeeStatementByASupplier() {
		return getChildValue("payeeStatementByASupplier");
	}
	
	public void setPayeeStatementByASupplier(String value) throws Exception {
		setChildValue("payeeStatementByASupplier", value);
	}
	
	public void setErrorMessage(String value) throws Exception {
		setChildValue("errorMessage", value);
	}
	
	public void setAddressLine1T(String value) throws Exception {
		// getOrAdd returns the existing addressDetails or adds one, so successive address setters
		// all write into the same Address.
		Address address = getOrAdd("addressDetails");
		address.setChildValue("addressLine1", value);
	}
	
	public void setAddressLine2T(String value) throws Exception {
		Address address = getOrAdd("addressDetails");
		address.setChildValue("addressLine2", value);
	}
	
	public void setAddressLocalityNameT(String value) throws Exception {
		Address address = getOrAdd("addressDetails");
		// The stored key is addressLocality, not the method's LocalityNameT suffix; likewise
		// addressState and addressCountry below.
		address.setChildValue("addressLocality", value);
	}
	
	public void setAddressStateOrTerritoryC(String value) throws Exception {
		Address address = getOrAdd("addressDetails");
		address.setChildValue("addressState", value);
	}
	
	public void setAddressPostcodeT(String value) throws Exception {
		Address address = getOrAdd("addressDetails");
		address.setChildValue("addressPostcode", value);
	}
	
	public void setAddressCountryC(String value) throws Exception {
		Address address = getOrAdd("addressDetails");
		address.setChildValue("addressCountry", value);
	}
	
	public void setPayeeElectronicContactContactName(String value) throws Exception {
		// Same getOrAdd pattern as the address, so the three contact setters share one
		// payeeElectronicContact.
		TPARElectronicContact contact = getOrAdd("payeeElectronicContact");
		contact.setChildValue("contactName", value);
	}
	
	public void setPayeeElectronicContactElectronicMailAddressT(String value) throws Exception {
		TPARElectronicContact contact = getOrAdd("payeeElectronicContact");
		contact.setChildValue("electronicMailAddressT", value);
	}
	
	public void setPayeeElectronicContactTelephoneMinimalN(String value) throws Exception {
		TPARElectronicContact contact = getOrAdd("payeeElectronicContact");
		contact.setChildValue("telephoneMinimalN", value);
	}
	
	/**
	 * The payee's name for messages: the person's given and family names, else the legal name,
	 * else the trading name, else the ABN.
	 */
	public String getAnyPayeeName() {
		// Joins the person's name parts with single spaces in the order given, other given,
		// family; empty or null parts are skipped, so given "Ann", an empty other given name and
		// "Lee" give "Ann Lee".
		StringBuilder sb = new StringBuilder();
		for(String part : new String[] { getGivenNameT(), getOtherGivenNameT(), getFamilyNameT() }) {
			if(part != null && !part.isEmpty()) {
				if(sb.length() > 0)
					sb.append(' ');
				sb.append(part);
			}
		}
		// A person's name, if any part is present, wins over every organisation name and the ABN.
		if(sb.length() > 0)
			return sb.toString();
		// Only when no personal name part exists: the first non-empty value in this order is
		// returned, so an empty legal name with trading name "Lee Plumbing" gives "Lee Plumbing"
		// even when an ABN is set.
		for(String name : new String[] { getPayeeLegalOrganisationName(), getPayeeTradingOrganisationName(), getPayeeIdentifiersAustralianBusinessNumberIdentifier() }) {
			if(name != null && !name.isEmpty())
				return name;
		}
		// Reached only when all six values are null or empty.
		return null;
	}
	
	/**
	 * An ISO date (yyyy-MM-dd, an offset allowed), or null when the text is empty or no date.
	 */
	private static LocalDate parseDate(String value) {
		// Null and empty text return early, before any parse is tried.
		if(value == null || value.isEmpty())
			return null;
		try {
			// ISO_DATE takes "2024-06-30" and also "2024-06-30+10:00"; the result keeps only the
			// date.
			return LocalDate.parse(value, DateTimeFormatter.ISO_DATE);
		}
		catch(Exception e) {
			// Any parse failure, such as "30/06/2024", yields null.
			return null;
		}
	}
}
