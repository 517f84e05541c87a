/*
 * Holds a business's master record as a branch element: names, tax numbers, addresses, contact,
 * payment instruction, licence details, the ledger period and a document number for each
 * transaction type. Each accessor reads or writes one named child through the inherited
 * getChildValue and setChildValue, or fetches a nested element by name through getFirst or
 * getOrAdd. Values are kept as strings, and only the date accessors convert, through
 * LocalDate.toString and ZalrotroTrnXBRL.toDate. Children are loaded from businessMasterFile.fxml
 * when createChildren is true, and the two shorter constructors always pass true.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.util.UUID;

public class BusinessMasterFile extends ZalrotroFXMLBranchElement {

	/**
	 * Uses the default namespace and element name with no sbr namespace, name or context.
	 */
	public BusinessMasterFile() throws Exception {
		this("http://www.zalrotro.com.au/", "businessMasterFile", null, null, null);
	}

	public BusinessMasterFile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public BusinessMasterFile(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// With createChildren false, loadChildren is skipped and no children are loaded here.
		if(createChildren)
			loadChildren("businessMasterFile.fxml");
	}

	/**
	 * The next document number of a transaction type (sales_invoice, cash_payment, ...).
	 */
	public String getBusinessSequenceValue(String transactionType) {
		// The transaction type is itself the child name, so
		// getBusinessSequenceValue("sales_invoice") reads the child named sales_invoice.
		return getChildValue(transactionType);
	}

	public void setBusinessSequenceValue(String transactionType, String value) throws Exception {
		setChildValue(transactionType, value);
	}

	/**
	 * Replaces any identifier already present, unlike the BusinessMessage and BusinessMessageFile
	 * methods, which keep an existing one; assignUUIDToBusinessIdentifier has the same effect.
	 */
	public void assignNewUUIDToBusinessIdentifier() throws Exception {
		setChildValue("businessIdentifier", UUID.randomUUID().toString());
	}

	public void setLedgerStartDate(LocalDate date) throws Exception {
		// A null date stores null; otherwise LocalDate.toString gives the ISO year-month-day form,
		// which getLedgerStartDateAsDate reads back through ZalrotroTrnXBRL.toDate.
		setChildValue("ledgerStartDate", date == null ? null : date.toString());
	}

	public void setLedgerEndDate(LocalDate date) throws Exception {
		setChildValue("ledgerEndDate", date == null ? null : date.toString());
	}

	/**
	 * Stores the text as given, without parsing, so getLedgerEndDateAsDate receives whatever
	 * format the caller used.
	 */
	public void setLedgerEndDateStr(String date) throws Exception {
		setChildValue("ledgerEndDate", date);
	}

	public void assignUUIDToBusinessIdentifier() throws Exception {
		setChildValue("businessIdentifier", UUID.randomUUID().toString());
	}

	public String getBusinessABN() {
		return getChildValue("businessABN");
	}

	public String getBusinessABNBranch() {
		return getChildValue("businessABNBranch");
	}

	public String getBusinessActivityCode() {
		return getChildValue("businessActivityCode");
	}

	public String getBusinessActivityDescription() {
		return getChildValue("businessActivityDescription");
	}

	public TFND0004AddressDetailsBusiness getBusinessBusinessAddress() {
		return getFirst("businessBusinessAddress");
	}

	public String getBusinessDescription() {
		return getChildValue("businessDescription");
	}

	public TFND0004ElectronicContact getBusinessElectronicContact() {
		return getFirst("businessElectronicContact");
	}

	public String getBusinessIdentifier() {
		return getChildValue("businessIdentifier");
	}

	public String getBusinessInvoiceReference() {
		return getChildValue("businessInvoiceReference");
	}

	/**
	 * Returns the stored text, not a boolean, so callers compare the string themselves.
	 */
	public String getBusinessIsRegisteredForGST() {
		return getChildValue("businessIsRegisteredForGST");
	}

	public String getBusinessLegalName() {
		return getChildValue("businessLegalName");
	}

	public LocalDate getBusinessMasterFileLicenseExpiresAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("businessMasterFileLicenseExpires"));
	}

	public String getBusinessMasterFileLicenseFeeLevel() {
		return getChildValue("businessMasterFileLicenseFeeLevel");
	}

	public BusinessPaymentInstruction getBusinessPaymentInstruction() {
		return getFirst("businessPaymentInstruction");
	}

	public TFND0004AddressDetailsBusiness getBusinessPostalAddress() {
		return getFirst("businessPostalAddress");
	}

	public String getBusinessPreferredName() {
		return getChildValue("businessPreferredName");
	}

	public String getBusinessTFN() {
		return getChildValue("businessTFN");
	}

	public String getBusinessTradingName() {
		return getChildValue("businessTradingName");
	}

	public String getBusinessWPN() {
		return getChildValue("businessWPN");
	}

	public LocalDate getLedgerEndDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("ledgerEndDate"));
	}

	public LocalDate getLedgerStartDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("ledgerStartDate"));
	}

	public LicenseFee getLicenseFee() {
		return getFirst("licenseFee");
	}

	/**
	 * Goes through getOrAdd instead of getFirst and, unlike getLicenseFee, can throw.
	 */
	public LicenseFee getOrAddLicenseFee() throws Exception {
		return getOrAdd("licenseFee");
	}

	public String getSoftwareInformationBusinessManagementSystemId() {
		return getChildValue("softwareInformationBusinessManagementSystemId");
	}

	public String getWorkingHolidayMakerRegistration() {
		return getChildValue("workingHolidayMakerRegistration");
	}

	public void setBusinessABN(String value) throws Exception {
		setChildValue("businessABN", value);
	}

	public void setBusinessIdentifier(String value) throws Exception {
		setChildValue("businessIdentifier", value);
	}

	public void setBusinessInvoiceReference(String value) throws Exception {
		setChildValue("businessInvoiceReference", value);
	}

	public void setBusinessLegalName(String value) throws Exception {
		setChildValue("businessLegalName", value);
	}

	public void setBusinessMasterFileLicenseFeeLevel(String value) throws Exception {
		setChildValue("businessMasterFileLicenseFeeLevel", value);
	}

	public void setBusinessTFN(String value) throws Exception {
		setChildValue("businessTFN", value);
	}

	public void setBusinessTradingName(String value) throws Exception {
		setChildValue("businessTradingName", value);
	}

	public void setSoftwareInformationBusinessManagementSystemId(String value) throws Exception {
		setChildValue("softwareInformationBusinessManagementSystemId", value);
	}

	/**
	 * Raw stored text of the start date; getLedgerStartDateAsDate gives the parsed form.
	 */
	public String getLedgerStartDate() {
		return getChildValue("ledgerStartDate");
	}

	/**
	 * Raw text of the end date, which may be whatever setLedgerEndDateStr stored.
	 */
	public String getLedgerEndDate() {
		return getChildValue("ledgerEndDate");
	}
}
