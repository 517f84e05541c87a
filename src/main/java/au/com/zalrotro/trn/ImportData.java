/*
 * Holds one imported record as child values looked up by name: account, counterparty, date,
 * division, job, provision, transaction reference and type, quantity, comment, identifier and an
 * amount. Getters and setters pass straight to getChildValue and setChildValue, so each name used
 * here must match a child declared in importData.fxml. The amount can be changed in place by
 * adding or subtracting. Typed readers turn the amount and date text into Double and LocalDate
 * through ZalrotroTrnXBRL.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.util.UUID;

public class ImportData extends ZalrotroFXMLBranchElement {

	/**
	 * Passes null for the SBR namespace, name and context, so only the namespace and the name
	 * "importData" identify this element, unlike the schedule sub-elements that name an SBR
	 * element and context.
	 */
	public ImportData() throws Exception {
		this("http://www.zalrotro.com.au/", "importData", null, null, null);
	}

	public ImportData(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	/**
	 * With createChildren false no layout is loaded, so the named children that the accessors
	 * below rely on must come from a subclass.
	 */
	public ImportData(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("importData.fxml");
	}

	/**
	 * Adds the amount to the stored import amount (a blank stored amount counts as 0).
	 */
	public void addImportDataAmount(String amount) throws Exception {
		addToAmount(amount, 1);
	}

	public void subtractImportDataAmount(String amount) throws Exception {
		addToAmount(amount, -1);
	}

	private void addToAmount(String amount, int sign) throws Exception {
		Double a = ZalrotroTrnXBRL.toDouble(amount);
		if(a == null)
			throw new Exception("Error, import amount is not a number: " + amount);
		Double current = getImportDataAmountAsDouble();
		double total = (current == null ? 0.0 : current) + sign * a;
		setChildValue("importDataAmount", ZalrotroTrnXBRL.formatAmount(total));
	}

	/**
	 * Overwrites any identifier already held with a new random UUID string, so each call gives a
	 * different identifier.
	 */
	public void assignUUIDToImportDataIdentifier() throws Exception {
		setChildValue("importDataIdentifier", UUID.randomUUID().toString());
	}

	public String getImportDataAccount() {
		return getChildValue("importDataAccount");
	}

	public String getImportDataCounterparty() {
		return getChildValue("importDataCounterparty");
	}

	public String getImportDataDate() {
		return getChildValue("importDataDate");
	}

	public String getImportDataDivision() {
		return getChildValue("importDataDivision");
	}

	public String getImportDataIdentifier() {
		return getChildValue("importDataIdentifier");
	}

	public String getImportDataJob() {
		return getChildValue("importDataJob");
	}

	public String getImportDataProvision() {
		return getChildValue("importDataProvision");
	}

	public String getImportDataTransactionReference() {
		return getChildValue("importDataTransactionReference");
	}

	public void setImportDataAccount(String value) throws Exception {
		setChildValue("importDataAccount", value);
	}

	public void setImportDataBankAccount(String value) throws Exception {
		setChildValue("importDataBankAccount", value);
	}

	public void setImportDataComment(String value) throws Exception {
		setChildValue("importDataComment", value);
	}

	public void setImportDataCounterparty(String value) throws Exception {
		setChildValue("importDataCounterparty", value);
	}

	public void setImportDataDate(String value) throws Exception {
		setChildValue("importDataDate", value);
	}

	public void setImportDataIdentifier(String value) throws Exception {
		setChildValue("importDataIdentifier", value);
	}

	public void setImportDataProvision(String value) throws Exception {
		setChildValue("importDataProvision", value);
	}

	public void setImportDataProvisionAmount(String value) throws Exception {
		setChildValue("importDataProvisionAmount", value);
	}

	public void setImportDataQuantity(String value) throws Exception {
		setChildValue("importDataQuantity", value);
	}

	public void setImportDataTransactionReference(String value) throws Exception {
		setChildValue("importDataTransactionReference", value);
	}

	public void setImportDataTransactionType(String value) throws Exception {
		setChildValue("importDataTransactionType", value);
	}

	public String getImportDataAmount() {
		return getChildValue("importDataAmount");
	}

	public String getImportDataComment() {
		return getChildValue("importDataComment");
	}

	public String getImportDataQuantity() {
		return getChildValue("importDataQuantity");
	}

	public String getImportDataProvisionAmount() {
		return getChildValue("importDataProvisionAmount");
	}

	public String getImportDataTransactionType() {
		return getChildValue("importDataTransactionType");
	}

	/**
	 * Returns a boxed Double, so a caller may get null here; addToAmount treats that null as zero.
	 */
	public Double getImportDataAmountAsDouble() {
		return ZalrotroTrnXBRL.toDouble(getChildValue("importDataAmount"));
	}

	/**
	 * Parses the stored text through toDate, while getImportDataDate still gives the raw string.
	 */
	public LocalDate getImportDataDateAsDate() {
		return ZalrotroTrnXBRL.toDate(getChildValue("importDataDate"));
	}
}
