/*
 * Exposes the payee section of a TFN declaration as read-only string children, each getter passing
 * one literal key to getChildValue. Unlike the member and address classes here, the name, birth
 * and address parts are flat children of this element rather than nested typed elements. The
 * children come from tfnd0004Payee.fxml, loaded after the base element is built unless
 * createChildren is false.
 */
package au.com.zalrotro.trn;


/**
 * The payee's part of a TFN declaration: identity, address, residency, basis of payment and the
 * tax free threshold, loan and offset choices, and the payee's declaration. Its child elements are
 * declared in tfnd0004Payee.fxml.
 */
public class TFND0004Payee extends ZalrotroFXMLBranchElement {
	/**
	 * Defaults are the package namespace, the element name tfnd0004Payee, and a null SBR
	 * namespace, name and context.
	 */
	public TFND0004Payee() throws Exception {
		this("http://www.zalrotro.com.au/", "tfnd0004Payee", null, null, null);
	}
	
	public TFND0004Payee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TFND0004Payee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("tfnd0004Payee.fxml");
	}
	
	public String getTaxFileNumberId() {
		return getChildValue("taxFileNumberId");
	}
	
	public String getIdentificationExemptionDetailsTFNExemptionTypeC() {
		return getChildValue("identificationExemptionDetailsTFNExemptionTypeC");
	}
	
	public String getEmploymentPayrollNumberId() {
		return getChildValue("employmentPayrollNumberId");
	}
	
	public String getFamilyNameT() {
		return getChildValue("familyNameT");
	}
	
	public String getGivenNameT() {
		return getChildValue("givenNameT");
	}
	
	public String getOtherGivenNameT() {
		return getChildValue("otherGivenNameT");
	}
	
	public String getPreviousPersonNameDetailsFamilyNameT() {
		return getChildValue("previousPersonNameDetailsFamilyNameT");
	}
	
	/**
	 * Birth date, month and year are three separate keys; nothing here combines them or checks
	 * them against each other.
	 */
	public String getBirthDate() {
		return getChildValue("birthDate");
	}
	
	public String getBirthM() {
		return getChildValue("birthM");
	}
	
	public String getBirthY() {
		return getChildValue("birthY");
	}
	
	/**
	 * These address keys are the same strings TFND0004AddressDetailsBusiness uses, but here they
	 * are looked up among this element's own children.
	 */
	public String getLine1T() {
		return getChildValue("line1T");
	}
	
	public String getLine2T() {
		return getChildValue("line2T");
	}
	
	public String getLocalityNameT() {
		return getChildValue("localityNameT");
	}
	
	public String getStateOrTerritoryC() {
		return getChildValue("stateOrTerritoryC");
	}
	
	public String getPostcodeT() {
		return getChildValue("postcodeT");
	}
	
	public String getCountryC() {
		return getChildValue("countryC");
	}
	
	public String getTerminationC() {
		return getChildValue("terminationC");
	}
	
	public String getResidencyTaxPurposesPersonStatusC() {
		return getChildValue("residencyTaxPurposesPersonStatusC");
	}
	
	public String getPaymentBasisC() {
		return getChildValue("paymentBasisC");
	}
	
	/**
	 * Choice values come back as the raw stored strings; this class does no conversion to boolean
	 * or enum.
	 */
	public String getTaxOffsetClaimTaxFreeThresholdI() {
		return getChildValue("taxOffsetClaimTaxFreeThresholdI");
	}
	
	public String getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI() {
		return getChildValue("incomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI");
	}
	
	public String getStudentLoanStudentFinancialSupplementSchemeI() {
		return getChildValue("studentLoanStudentFinancialSupplementSchemeI");
	}
	
	public String getClaimOrVaryTaxOffset() {
		return getChildValue("claimOrVaryTaxOffset");
	}
	
	public String getSeniorsAndPensionersTaxOffset() {
		return getChildValue("seniorsAndPensionersTaxOffset");
	}
	
	/**
	 * The offset and its type are separate keys, with no link between them enforced here.
	 */
	public String getSeniorsAndPensionersTaxOffsetType() {
		return getChildValue("seniorsAndPensionersTaxOffsetType");
	}
}
