/*
 * Payroll values are kept as child text, and only the end date also has a parsed form.
 * Counterparty reads these getters through its first payroll details element and returns null when
 * there is none.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The payroll details of a counterparty (employee): employment dates, roster, agreement and pay
 * rates. Its child elements are declared in counterpartyPayrollDetails.fxml.
 */
public class CounterpartyPayrollDetails extends ZalrotroFXMLBranchElement {
	public CounterpartyPayrollDetails() throws Exception {
		this("http://www.zalrotro.com.au/", "counterpartyPayrollDetails", null, null, null);
	}
	
	public CounterpartyPayrollDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public CounterpartyPayrollDetails(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("counterpartyPayrollDetails.fxml");
	}
	
	public String getCounterpartyStartDate() {
		return getChildValue("counterpartyStartDate");
	}
	
	public String getCounterpartyEndDate() {
		return getChildValue("counterpartyEndDate");
	}
	
	/**
	 * Returns null both when no end date is set and when the text is not an ISO date, so callers
	 * cannot tell the two apart.
	 */
	public LocalDate getCounterpartyEndDateAsDate() {
		return parseDate(getChildValue("counterpartyEndDate"));
	}
	
	/**
	 * The other dates here are returned as text without any parsing or validation.
	 */
	public String getCounterpartyFirstFullRosterStartDate() {
		return getChildValue("counterpartyFirstFullRosterStartDate");
	}
	
	public String getCounterpartyDaysInRoster() {
		return getChildValue("counterpartyDaysInRoster");
	}
	
	public String getCounterpartyFirstPayDay() {
		return getChildValue("counterpartyFirstPayDay");
	}
	
	public String getCounterpartyAgreement() {
		return getChildValue("counterpartyAgreement");
	}
	
	public String getCounterpartyJobTitle() {
		return getChildValue("counterpartyJobTitle");
	}
	
	public String getCounterpartyAnnualSalary() {
		return getChildValue("counterpartyAnnualSalary");
	}
	
	public String getCounterpartyNormalRate() {
		return getChildValue("counterpartyNormalRate");
	}
	
	/**
	 * An ISO date (yyyy-MM-dd, an offset allowed), or null when the text is empty or no date.
	 */
	private static LocalDate parseDate(String value) {
		if(value == null || value.isEmpty())
			return null;
		try {
			// ISO_DATE also accepts a trailing offset such as +10:00, which is dropped; only year,
			// month and day are kept.
			return LocalDate.parse(value, DateTimeFormatter.ISO_DATE);
		}
		catch(Exception e) {
			// Any parse failure, such as a day-first text, is swallowed and turned into null.
			return null;
		}
	}
}
