/*
 * Holds the GST part of an activity statement as a tree of named child elements loaded from a
 * layout, and exposes each figure as a string through a getter and setter pair keyed by the
 * child's name. Every accessor hands off to getChildValue or setChildValue from the base element,
 * so values keep the text entered and no arithmetic or checking happens in this class. The start
 * and end dates are the only values turned into another type, through parseDate, which gives null
 * for a blank or malformed date rather than throwing.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The GST part of an activity statement for its period: the sales and purchases totals (G1 to
 * G20), the GST on them (1A, 1B) and the wine, luxury car and fuel tax amounts. Its child elements
 * are declared in gstObligation.fxml.
 */
public class GSTObligation extends ZalrotroFXMLBranchElement {
	/**
	 * The default gives no SBR namespace, name or context, so the element carries only its own
	 * namespace and the name gstObligation.
	 */
	public GSTObligation() throws Exception {
		this("http://www.zalrotro.com.au/", "gstObligation", null, null, null);
	}
	
	public GSTObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * createChildren false skips loading gstObligation.fxml, leaving the children to be supplied
	 * another way, as a subclass with its own layout would.
	 */
	public GSTObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("gstObligation.fxml");
	}
	
	/**
	 * Null when the startDate child is blank or not an ISO date, so callers must check for null
	 * before comparing periods; for example 2024-07-01 gives that date while 01/07/2024 gives
	 * null.
	 */
	public LocalDate getStartDateAsDate() {
		return parseDate(getChildValue("startDate"));
	}
	
	public LocalDate getEndDateAsDate() {
		return parseDate(getChildValue("endDate"));
	}
	
	/**
	 * The string keys in these accessors must match the child names declared in
	 * gstObligation.fxml; a key is not derived from its method name, so renaming a method leaves
	 * the stored child unchanged.
	 */
	public String getTotalSalesSubjectToGST() {
		return getChildValue("totalSalesSubjectToGST");
	}
	
	public void setTotalSalesSubjectToGST(String value) throws Exception {
		setChildValue("totalSalesSubjectToGST", value);
	}
	
	/**
	 * No getter for this key is defined here, so the value is read back by calling getChildValue
	 * with the same key; the tax-included indicator below is the same.
	 */
	public void setTotalSalesSubjectToGSTAfterAdjustments(String value) throws Exception {
		setChildValue("totalSalesSubjectToGSTAfterAdjustments", value);
	}
	
	public String getTotalSalesWithNoGST() {
		return getChildValue("totalSalesWithNoGST");
	}
	
	public void setTotalSalesWithNoGST(String value) throws Exception {
		setChildValue("totalSalesWithNoGST", value);
	}
	
	public String getGoodsAndServicesTaxExportSalesAmount() {
		return getChildValue("goodsAndServicesTaxExportSalesAmount");
	}
	
	public void setGoodsAndServicesTaxExportSalesAmount(String value) throws Exception {
		setChildValue("goodsAndServicesTaxExportSalesAmount", value);
	}
	
	public String getGoodsAndServicesTaxExemptSalesAmount() {
		return getChildValue("goodsAndServicesTaxExemptSalesAmount");
	}
	
	public void setGoodsAndServicesTaxExemptSalesAmount(String value) throws Exception {
		setChildValue("goodsAndServicesTaxExemptSalesAmount", value);
	}
	
	public String getSalesAdjustments() {
		return getChildValue("salesAdjustments");
	}
	
	public void setSalesAdjustments(String value) throws Exception {
		setChildValue("salesAdjustments", value);
	}
	
	public String getIncomeSaleOfGoodsAndServicesWholeAmount() {
		return getChildValue("incomeSaleOfGoodsAndServicesWholeAmount");
	}
	
	public void setIncomeSaleOfGoodsAndServicesWholeAmount(String value) throws Exception {
		setChildValue("incomeSaleOfGoodsAndServicesWholeAmount", value);
	}
	
	public void setIncomeSaleOfGoodsAndServicesTaxIncludedIndicator(String value) throws Exception {
		setChildValue("incomeSaleOfGoodsAndServicesTaxIncludedIndicator", value);
	}
	
	public String getExpenseCapitalAmount() {
		return getChildValue("expenseCapitalAmount");
	}
	
	public void setExpenseCapitalAmount(String value) throws Exception {
		setChildValue("expenseCapitalAmount", value);
	}
	
	public String getExpenseNonCapitalAmount() {
		return getChildValue("expenseNonCapitalAmount");
	}
	
	public void setExpenseNonCapitalAmount(String value) throws Exception {
		setChildValue("expenseNonCapitalAmount", value);
	}
	
	public String getPurchasesForInputTaxedSales() {
		return getChildValue("purchasesForInputTaxedSales");
	}
	
	public void setPurchasesForInputTaxedSales(String value) throws Exception {
		setChildValue("purchasesForInputTaxedSales", value);
	}
	
	/**
	 * The key begins with lowercase gst while the method says GST, so a text search for the key
	 * using the method's spelling will miss it.
	 */
	public String getGSTFreePurchases() {
		return getChildValue("gstFreePurchases");
	}
	
	public void setGSTFreePurchases(String value) throws Exception {
		setChildValue("gstFreePurchases", value);
	}
	
	public String getTotalPurchases() {
		return getChildValue("totalPurchases");
	}
	
	public void setTotalPurchases(String value) throws Exception {
		setChildValue("totalPurchases", value);
	}
	
	public String getTotalPurchasesNoClaimableGST() {
		return getChildValue("totalPurchasesNoClaimableGST");
	}
	
	public void setTotalPurchasesNoClaimableGST(String value) throws Exception {
		setChildValue("totalPurchasesNoClaimableGST", value);
	}
	
	public String getTotalPurchasesWithGST() {
		return getChildValue("totalPurchasesWithGST");
	}
	
	public void setTotalPurchasesWithGST(String value) throws Exception {
		setChildValue("totalPurchasesWithGST", value);
	}
	
	public String getPurchaseAdjustments() {
		return getChildValue("purchaseAdjustments");
	}
	
	public void setPurchaseAdjustments(String value) throws Exception {
		setChildValue("purchaseAdjustments", value);
	}
	
	public String getTotalPurchasesWithGSTAfterAdjustments() {
		return getChildValue("totalPurchasesWithGSTAfterAdjustments");
	}
	
	public void setTotalPurchasesWithGSTAfterAdjustments(String value) throws Exception {
		setChildValue("totalPurchasesWithGSTAfterAdjustments", value);
	}
	
	/**
	 * Nothing in this class derives the payable amount from the liability and claimable credits,
	 * so a caller that changes one of them must set the others itself.
	 */
	public String getCalculationGoodsAndServicesTaxLiabilityAmount() {
		return getChildValue("calculationGoodsAndServicesTaxLiabilityAmount");
	}
	
	public void setCalculationGoodsAndServicesTaxLiabilityAmount(String value) throws Exception {
		setChildValue("calculationGoodsAndServicesTaxLiabilityAmount", value);
	}
	
	public String getGoodsAndServicesTaxClaimableCreditsAmount() {
		return getChildValue("goodsAndServicesTaxClaimableCreditsAmount");
	}
	
	public void setGoodsAndServicesTaxClaimableCreditsAmount(String value) throws Exception {
		setChildValue("goodsAndServicesTaxClaimableCreditsAmount", value);
	}
	
	public String getGoodsAndServicesTaxPayableAmount() {
		return getChildValue("goodsAndServicesTaxPayableAmount");
	}
	
	public void setGoodsAndServicesTaxPayableAmount(String value) throws Exception {
		setChildValue("goodsAndServicesTaxPayableAmount", value);
	}
	
	public String getWineEqualisationTaxLiabilityAmount() {
		return getChildValue("wineEqualisationTaxLiabilityAmount");
	}
	
	public void setWineEqualisationTaxLiabilityAmount(String value) throws Exception {
		setChildValue("wineEqualisationTaxLiabilityAmount", value);
	}
	
	public String getWineEqualisationTaxClaimableCreditsAmount() {
		return getChildValue("wineEqualisationTaxClaimableCreditsAmount");
	}
	
	public void setWineEqualisationTaxClaimableCreditsAmount(String value) throws Exception {
		setChildValue("wineEqualisationTaxClaimableCreditsAmount", value);
	}
	
	public String getLuxuryCarTaxLiabilityAmount() {
		return getChildValue("luxuryCarTaxLiabilityAmount");
	}
	
	public void setLuxuryCarTaxLiabilityAmount(String value) throws Exception {
		setChildValue("luxuryCarTaxLiabilityAmount", value);
	}
	
	public String getLuxuryCarTaxClaimableCreditsAmount() {
		return getChildValue("luxuryCarTaxClaimableCreditsAmount");
	}
	
	public void setLuxuryCarTaxClaimableCreditsAmount(String value) throws Exception {
		setChildValue("luxuryCarTaxClaimableCreditsAmount", value);
	}
	
	public String getFuelTaxOverclaimedCreditsAmount() {
		return getChildValue("fuelTaxOverclaimedCreditsAmount");
	}
	
	public void setFuelTaxOverclaimedCreditsAmount(String value) throws Exception {
		setChildValue("fuelTaxOverclaimedCreditsAmount", value);
	}
	
	public String getFuelTaxClaimableCreditsAmount() {
		return getChildValue("fuelTaxClaimableCreditsAmount");
	}
	
	public void setFuelTaxClaimableCreditsAmount(String value) throws Exception {
		setChildValue("fuelTaxClaimableCreditsAmount", value);
	}
	
	/**
	 * An ISO date (yyyy-MM-dd, an offset allowed), or null when the text is empty or no date.
	 */
	private static LocalDate parseDate(String value) {
		// The null check comes first so isEmpty is never called on null, and a missing child and
		// an empty one both give null.
		if(value == null || value.isEmpty())
			return null;
		try {
			// ISO_DATE also accepts a date with an offset such as 2024-07-01+10:00 and keeps only
			// the date part, giving 2024-07-01.
			return LocalDate.parse(value, DateTimeFormatter.ISO_DATE);
		}
		catch(Exception e) {
			// Any parse failure, such as 2024-13-01, falls through to null, so a malformed date
			// cannot be told apart from a missing one.
			return null;
		}
	}
}
