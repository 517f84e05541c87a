/*
 * Holds the PAYG instalment figures of one statement period as named children declared by the
 * layout paygiObligation.fxml, each read as text through getChildValue. The two tax rates exist
 * twice: as TaxRate child elements reached through getOrAdd, and as separate plain text values.
 * Every visibility and edit flag below uses the same rule, where only the text false, in any
 * letter case, turns a field off.
 */
package au.com.zalrotro.trn;


/**
 * The PAYG instalment part of an activity statement: the reporting options offered, the instalment
 * amount or rate the ATO worked out, a varied amount or rate and its reason, and which fields may
 * be shown and edited. Its child elements are declared in paygiObligation.fxml.
 */
public class PAYGIObligation extends ZalrotroFXMLBranchElement {
	/**
	 * Uses the default namespace and the element name paygiObligation, with no SBR namespace, name
	 * or context, and builds the children from the layout.
	 */
	public PAYGIObligation() throws Exception {
		this("http://www.zalrotro.com.au/", "paygiObligation", null, null, null);
	}
	
	/**
	 * Always builds the children; a caller that supplies the children some other way uses the
	 * six-argument form with createChildren false.
	 */
	public PAYGIObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public PAYGIObligation(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// With createChildren false the layout is not loaded here, so this constructor creates
		// none of the children the getters below read.
		if(createChildren)
			loadChildren("paygiObligation.fxml");
	}
	
	/**
	 * Both dates come back as stored text; unlike the withholding obligation, no parsed date form
	 * is offered here.
	 */
	public String getStartDate() {
		return getChildValue("startDate");
	}
	
	public String getEndDate() {
		return getChildValue("endDate");
	}
	
	public String getAvailableReportingOptionsText() {
		return getChildValue("availableReportingOptionsText");
	}
	
	/**
	 * Read on its own; nothing here checks the selected code against the options listed in
	 * availableReportingOptionsText.
	 */
	public String getSelectedReportingOptionCode() {
		return getChildValue("selectedReportingOptionCode");
	}
	
	public String getLiabilityVariationReasonCode() {
		return getChildValue("liabilityVariationReasonCode");
	}
	
	/**
	 * Returns whatever getOrAdd yields for the child name atoTaxRate, typed as TaxRate by this
	 * method's return type; it is a different child from the text value atoTaxRateValue.
	 */
	public TaxRate getOrAddATOTaxRate() throws Exception {
		return getOrAdd("atoTaxRate");
	}
	
	/**
	 * Works like the ATO rate above, but for the child name bvTaxRate.
	 */
	public TaxRate getOrAddBVTaxRate() throws Exception {
		return getOrAdd("bvTaxRate");
	}
	
	/**
	 * A plain text child kept apart from the atoTaxRate element; nothing in this class keeps the
	 * two in step.
	 */
	public String getATOTaxRateValue() {
		return getChildValue("atoTaxRateValue");
	}
	
	public String getBVTaxRateValue() {
		return getChildValue("bvTaxRateValue");
	}
	
	/**
	 * The ATO, estimation, variation and calculation liability amounts are four separate children,
	 * and no arithmetic links them here.
	 */
	public String getATOIncomeTaxLiabilityAmount() {
		return getChildValue("atoIncomeTaxLiabilityAmount");
	}
	
	public String getEstimationIncomeTaxLiabilityAmount() {
		return getChildValue("estimationIncomeTaxLiabilityAmount");
	}
	
	public String getVariationIncomeTaxLiabilityAmount() {
		return getChildValue("variationIncomeTaxLiabilityAmount");
	}
	
	public String getCalculationIncomeTaxLiabilityAmount() {
		return getChildValue("calculationIncomeTaxLiabilityAmount");
	}
	
	/**
	 * Instalment income, payable and claimable credit amounts are stored as entered text; the
	 * payable amount is not worked out from the income and rate here.
	 */
	public String getIncomeTaxInstalmentIncomeAmount() {
		return getChildValue("incomeTaxInstalmentIncomeAmount");
	}
	
	public String getIncomeTaxInstalmentPayableAmount() {
		return getChildValue("incomeTaxInstalmentPayableAmount");
	}
	
	public String getIncomeTaxInstalmentClaimableCreditsAmount() {
		return getChildValue("incomeTaxInstalmentClaimableCreditsAmount");
	}
	
	public String getITCompanyAndSuperDeferredLiabilityInstalmentAmount() {
		return getChildValue("itCompanyAndSuperDeferredLiabilityInstalmentAmount");
	}
	
	/**
	 * The before and after message texts for the amount and the rate are four free-text children,
	 * returned exactly as stored.
	 */
	public String getIncomeTaxMessageBeforeAmountText() {
		return getChildValue("incomeTaxMessageBeforeAmountText");
	}
	
	public String getIncomeTaxMessageAfterAmountText() {
		return getChildValue("incomeTaxMessageAfterAmountText");
	}
	
	public String getIncomeTaxMessageBeforeRateText() {
		return getChildValue("incomeTaxMessageBeforeRateText");
	}
	
	public String getIncomeTaxMessageAfterRateText() {
		return getChildValue("incomeTaxMessageAfterRateText");
	}
	
	/*
	 * The ...IsEditable and ...IsVisible flags come with the prefilled statement; a field without
	 * a flag is shown and editable.
	 */
	public boolean getIncomeTaxLiabilityVariationReasonCodeIsEditableB() {
		// When getChildValue returns null, "false".equalsIgnoreCase(null) is false, so the result
		// is true; "false", "FALSE" or "False" give false, while "no", "0" or an empty text still
		// give true.
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxLiabilityVariationReasonCodeIsEditable"));
	}
	
	public boolean getIncomeTaxLiabilityVariationReasonCodeIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxLiabilityVariationReasonCodeIsVisible"));
	}
	
	public boolean getEstimationIncomeTaxLiabilityAmountIsEditableB() {
		return !"false".equalsIgnoreCase(getChildValue("estimationIncomeTaxLiabilityAmountIsEditable"));
	}
	
	public boolean getEstimationIncomeTaxLiabilityAmountIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("estimationIncomeTaxLiabilityAmountIsVisible"));
	}
	
	public boolean getVariationIncomeTaxLiabilityAmountIsEditableB() {
		return !"false".equalsIgnoreCase(getChildValue("variationIncomeTaxLiabilityAmountIsEditable"));
	}
	
	public boolean getVariationIncomeTaxLiabilityAmountIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("variationIncomeTaxLiabilityAmountIsVisible"));
	}
	
	public boolean getIncomeTaxInstalmentIncomeAmountIsEditableB() {
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxInstalmentIncomeAmountIsEditable"));
	}
	
	public boolean getIncomeTaxInstalmentIncomeAmountIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxInstalmentIncomeAmountIsVisible"));
	}
	
	public boolean getIncomeTaxInstalmentPayableAmountIsEditableB() {
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxInstalmentPayableAmountIsEditable"));
	}
	
	public boolean getIncomeTaxInstalmentPayableAmountIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxInstalmentPayableAmountIsVisible"));
	}
	
	public boolean getIncomeTaxInstalmentClaimableCreditsAmountIsEditableB() {
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxInstalmentClaimableCreditsAmountIsEditable"));
	}
	
	public boolean getIncomeTaxInstalmentClaimableCreditsAmountIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("incomeTaxInstalmentClaimableCreditsAmountIsVisible"));
	}
	
	public boolean getITCompanyAndSuperDeferredLiabilityInstalmentAmountIsEditableB() {
		return !"false".equalsIgnoreCase(getChildValue("itCompanyAndSuperDeferredLiabilityInstalmentAmountIsEditable"));
	}
	
	public boolean getITCompanyAndSuperDeferredLiabilityInstalmentAmountIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("itCompanyAndSuperDeferredLiabilityInstalmentAmountIsVisible"));
	}
	
	public boolean getBVTaxRateIsEditableB() {
		return !"false".equalsIgnoreCase(getChildValue("bvTaxRateIsEditable"));
	}
	
	public boolean getBVTaxRateIsVisibleB() {
		return !"false".equalsIgnoreCase(getChildValue("bvTaxRateIsVisible"));
	}
	
	/**
	 * Follows the same rule as the B-suffixed flags above, although this pair has no B suffix in
	 * its name.
	 */
	public boolean getATOTaxRateIsEditable() {
		return !"false".equalsIgnoreCase(getChildValue("atoTaxRateIsEditable"));
	}
	
	public boolean getATOTaxRateIsVisible() {
		return !"false".equalsIgnoreCase(getChildValue("atoTaxRateIsVisible"));
	}
}
