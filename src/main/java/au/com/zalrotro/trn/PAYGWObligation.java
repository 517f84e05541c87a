package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The PAYG withholding part of an activity statement for its period: wages paid (W1), the amounts
 * withheld (W2, W3, W4 as DNOABN details) and their total (W5). Its child elements are declared in
 * paygwObligation.fxml.
 */
public class PAYGWObligation extends ZalrotroFXMLBranchElement {
	public PAYGWObligation() throws Exception {
		this("http://www.zalrotro.com.au/", "paygwObligation", null, null, null);
	}
	
	public PAYGWObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PAYGWObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("paygwObligation.fxml");
	}
	
	public String getStartDate() {
		return getChildValue("startDate");
	}
	
	public LocalDate getStartDateAsDate() {
		return parseDate(getChildValue("startDate"));
	}
	
	public String getEndDate() {
		return getChildValue("endDate");
	}
	
	public LocalDate getEndDateAsDate() {
		return parseDate(getChildValue("endDate"));
	}
	
	public String getRemunerationWagesAndSalariesPlusPaymentsOtherAmount() {
		return getChildValue("remunerationWagesAndSalariesPlusPaymentsOtherAmount");
	}
	
	public void setRemunerationWagesAndSalariesPlusPaymentsOtherAmount(String value) throws Exception {
		setChildValue("remunerationWagesAndSalariesPlusPaymentsOtherAmount", value);
	}
	
	public ITPAYGWithholdingDetails getOrAddW2ITPAYGWithholdingDetails() throws Exception {
		return getOrAdd("w2ITPAYGWithholdingDetails");
	}
	
	public ITPAYGWithholdingDetails getOrAddW3ITPAYGWithholdingDetails() throws Exception {
		return getOrAdd("w3ITPAYGWithholdingDetails");
	}
	
	public ITPAYGWithholdingDetails getOrAddDNOABNITPAYGWithholdingDetails() throws Exception {
		return getOrAdd("dnoabnITPAYGWithholdingDetails");
	}
	
	public String getIncomeTaxPayAsYouGoWithholdingTotalAmount() {
		return getChildValue("incomeTaxPayAsYouGoWithholdingTotalAmount");
	}
	
	public void setIncomeTaxPayAsYouGoWithholdingTotalAmount(String value) throws Exception {
		setChildValue("incomeTaxPayAsYouGoWithholdingTotalAmount", value);
	}
	
	private static final String TAX_WITHHELD_AMOUNT = "taxWithheldAmount";
	
	/**
	 * The tax withheld of the DNOABN withholding details; null when there are none.
	 */
	public String getDNOABNITPAYGWithholdingDetailsAmount() {
		ITPAYGWithholdingDetails details = getFirst("dnoabnITPAYGWithholdingDetails");
		if(details == null)
			return null;
		return details.getChildValue(TAX_WITHHELD_AMOUNT);
	}
	
	/**
	 * Sets the tax withheld of the DNOABN withholding details; the details are created for a value.
	 */
	public void setDNOABNITPAYGWithholdingDetailsAmount(String value) throws Exception {
		ITPAYGWithholdingDetails details = getFirst("dnoabnITPAYGWithholdingDetails");
		if(details == null) {
			if(value == null)
				return;
			details = getOrAddDNOABNITPAYGWithholdingDetails();
		}
		details.setChildValue(TAX_WITHHELD_AMOUNT, value);
	}
	
	/**
	 * The tax withheld of the W2 withholding details; null when there are none.
	 */
	public String getW2ITPAYGWithholdingDetailsAmount() {
		ITPAYGWithholdingDetails details = getFirst("w2ITPAYGWithholdingDetails");
		if(details == null)
			return null;
		return details.getChildValue(TAX_WITHHELD_AMOUNT);
	}
	
	/**
	 * Sets the tax withheld of the W2 withholding details; the details are created for a value.
	 */
	public void setW2ITPAYGWithholdingDetailsAmount(String value) throws Exception {
		ITPAYGWithholdingDetails details = getFirst("w2ITPAYGWithholdingDetails");
		if(details == null) {
			if(value == null)
				return;
			details = getOrAddW2ITPAYGWithholdingDetails();
		}
		details.setChildValue(TAX_WITHHELD_AMOUNT, value);
	}
	
	/**
	 * The tax withheld of the W3 withholding details; null when there are none.
	 */
	public String getW3ITPAYGWithholdingDetailsAmount() {
		ITPAYGWithholdingDetails details = getFirst("w3ITPAYGWithholdingDetails");
		if(details == null)
			return null;
		return details.getChildValue(TAX_WITHHELD_AMOUNT);
	}
	
	/**
	 * Sets the tax withheld of the W3 withholding details; the details are created for a value.
	 */
	public void setW3ITPAYGWithholdingDetailsAmount(String value) throws Exception {
		ITPAYGWithholdingDetails details = getFirst("w3ITPAYGWithholdingDetails");
		if(details == null) {
			if(value == null)
				return;
			details = getOrAddW3ITPAYGWithholdingDetails();
		}
		details.setChildValue(TAX_WITHHELD_AMOUNT, value);
	}
	
	/**
	 * An ISO date (yyyy-MM-dd, an offset allowed), or null when the text is empty or no date.
	 */
	private static LocalDate parseDate(String value) {
		if(value == null || value.isEmpty())
			return null;
		try {
			return LocalDate.parse(value, DateTimeFormatter.ISO_DATE);
		}
		catch(Exception e) {
			return null;
		}
	}
}
