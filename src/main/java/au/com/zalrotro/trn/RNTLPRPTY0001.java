package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Multi-rental property schedule (2020–2026), lodged as RNTLPRPTY SCHEDULE: the model of the form.
 * Its child elements are declared in rntlprpty0001.fxml.
 */
@DefaultProperty(value="children")
public class RNTLPRPTY0001 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public RNTLPRPTY0001(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "rntlprpty0001", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public RNTLPRPTY0001() throws Exception {
		this("rntlprpty0001.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/rntlprpty/rntlprpty_0001/ato.rntlprpty.0001.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildRNTLPRPTY0001Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
	
	/**
	 * The sum of the child element name over the properties (Property); null when none holds a
	 * number.
	 */
	protected Double getPropertyTotal(String name) {
		Double sum = null;
		for(ZalrotroElement p : getArrayList("Property")) {
			String v = p.getChildValue(name);
			if(v == null || v.trim().isEmpty())
				continue;
			try {
				double d = Double.parseDouble(v.trim());
				sum = sum == null ? d : sum + d;
			}
			catch(NumberFormatException e) {
				// not a number: no part of the sum
			}
		}
		
		return sum;
	}
	
	/**
	 * The rent income of the taxpayer's portion of all properties.
	 */
	public Double getTotalRentIncome() {
		return getPropertyTotal("IncomeRealEstatePropertyAmountPortion");
	}
	
	public Double getTotalRentInterestExpense() {
		return getPropertyTotal("Expense.RealEstateProperty.LoanInterest.Amount.Portion");
	}
	
	public Double getTotalRentCaptialExpense() {
		return getPropertyTotal("Expense.RealEstateProperty.CapitalWorksDeduction.Amount.Portion");
	}
	
	public Double getTotalRentTotalExpense() {
		return getPropertyTotal("ExpenseRealEstatePropertyAmountPortion");
	}
}
