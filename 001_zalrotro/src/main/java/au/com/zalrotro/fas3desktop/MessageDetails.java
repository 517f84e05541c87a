/*
 * Collects the values that describe one message: routing values (service, action, agreement
 * reference, pMode), an ordered list of ZalrotroSBRAttachment objects, and many optional property
 * values such as identifiers, CSV text and date bounds. Each value is a plain field with a getter
 * and a setter that store and return it as given, with no validation, copying or cross-field
 * checks. Callers can therefore fill the object in any order and read back exactly what they
 * stored. Only the attachment list is created up front; every other reference field stays null and
 * propRecordCount stays -1 until its setter is called.
 */
package au.com.zalrotro.fas3desktop;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields have package access, so other classes in this package can read or write them directly
 * without going through the accessors.
 */
public class MessageDetails {
	/**
	 * service and action are separate from propService and propAction; each pair has its own
	 * setters and nothing copies one into the other.
	 */
	String service;
	String action;
	String propService;
	String propAction;
	String agreementRef;
	String pMode;
	/**
	 * Created when the object is built, so addAttachment never meets a null list; insertion order
	 * is kept and is the order getAttachment indexes by.
	 */
	List<ZalrotroSBRAttachment> attachments = new ArrayList<ZalrotroSBRAttachment>();
	/**
	 * The accessors for this field and the three after it carry a Prop prefix and upper-case names
	 * (setPropTAN, setPropAgentABN, setPropABN, setPropWPN), so they do not match the field names.
	 */
	String tan;
	String agentABN;
	String abn;
	String wpn;
	/**
	 * Starts at -1, a value no list size can take, and keeps it until setPropRecordCount is
	 * called.
	 */
	int propRecordCount = -1;
	String businessIdentifier;
	String businessFileName;
	
	/**
	 * The explicit nulls below match Java's default for reference fields; every value in this
	 * group is optional and stays null unless its setter is called.
	 */
	String publicKeyIdentifier = null;
	/**
	 * The min and max bounds are stored independently; nothing checks that min is on or before
	 * max, or that either is set.
	 */
	LocalDate minTransactionDate = null;
	LocalDate maxTransactionDate = null;
	LocalDate transactionDate = null;
	String counterpartyIdentifier = null;
	/**
	 * Each ...NotNull field is stored apart from its plain counterpart; the class neither links
	 * the two nor rejects null in either.
	 */
	String counterpartyIdentifierNotNull = null;
	String divisionIdentifier = null;
	String divisionIdentifierNotNull = null;
	String jobIdentifier = null;
	String jobIdentifierNotNull = null;
	String accountIdentifier = null;
	String accountIdentifierNotNull = null;
	String provisionIdentifier = null;
	String provisionIdentifierNotNull = null;
	/**
	 * The Csv fields hold text exactly as set; no splitting or parsing happens in this class.
	 */
	String provisionIdentifierCsv = null;
	String provisionGrossBASClassification = null;
	String reconcileCsv = null;
	String splitCsv = null;
	LocalDate minDocumentDate = null;
	LocalDate maxDocumentDate = null;
	String activityStatementNumber = null;
	String signedSoftwareSubscriptionIdentifier = null;
	String batchIdentifier = null;
	String homeOfficeIdentifier = null;
	String transactionNumber = null;
	String transactionType = null;
	String transactionStatus = null;
	String processingOption = null;
	String priority = null;
	String searchText = null;
	String status = null;
	String calculationRuleIdentifier = null;
	String leaveIdentifier = null;
	String tparNumber = null;
	String counterpartyTPARNumber = null;
	String superContributionIdentifier = null;
	String counterpartySuperContributionIdentifier = null;
	String licenseIdentifier = null;


	public void setService(String val) {
		service = val;
	}

	public String getService() {
		return service;
	}

	public void setAction(String val) {
		action = val;
	}

	public String getAction() {
		return action;
	}

	public void setPropService(String val) {
		propService = val;
	}

	public String getPropService() {
		return propService;
	}

	public void setPropAction(String val) {
		propAction = val;
	}

	public String getPropAction() {
		return propAction;
	}

	/**
	 * Writes publicKeyIdentifier, which is declared with the optional group and starts at null.
	 */
	public void setPropPublicKeyIdentifier(String val) {
		publicKeyIdentifier = val;
	}

	public String getPropPublicKeyIdentifier() {
		return publicKeyIdentifier;
	}

	public void setAgreementRef(String val) {
		agreementRef = val;
	}

	public String getAgreementRef() {
		return agreementRef;
	}

	public void setPMode(String val) {
		pMode = val;
	}

	public String getPMode() {
		return pMode;
	}

	/**
	 * Appends to the end of the list; ArrayList accepts duplicates and null, so neither is
	 * rejected here.
	 */
	public void addAttachment(ZalrotroSBRAttachment val) {
		attachments.add(val);
	}

	public int getAttachmentCount() {
		return attachments.size();
	}

	/**
	 * Delegates to List.get, so any i outside 0 to getAttachmentCount() - 1 throws
	 * IndexOutOfBoundsException; with three attachments only 0, 1 and 2 are valid.
	 */
	public ZalrotroSBRAttachment getAttachment(int i) {
		return attachments.get(i);
	}

	public void setPropTAN(String val) {
		tan = val;
	}

	public String getPropTAN() {
		return tan;
	}

	public void setPropAgentABN(String val) {
		agentABN = val;
	}

	public String getPropAgentABN() {
		return agentABN;
	}

	public void setPropABN(String val) {
		abn = val;
	}

	public String getPropABN() {
		return abn;
	}

	public void setPropWPN(String val) {
		wpn = val;
	}

	public String getPropWPN() {
		return wpn;
	}

	/**
	 * No range check, so any int is kept, including negative values such as -1.
	 */
	public void setPropRecordCount(int val) {
		propRecordCount = val;
	}

	public int getPropRecordCount() {
		return propRecordCount;
	}

	public void setPropBusinessIdentifier(String val) {
		businessIdentifier = val;
	}

	public void setPropBusinessFileName(String val) {
		businessFileName = val;
	}

	public String getPropBusinessIdentifier() {
		return businessIdentifier;
	}

	public void setPropTransactionNumber(String val) {
		transactionNumber = val;
	}

	public String getPropTransactionNumber() {
		return transactionNumber;
	}

	public String getPropBusinessFileName() {
		return businessFileName;
	}

	/**
	 * The parameter is named transactionDate but the value goes into minTransactionDate, not into
	 * the transactionDate field.
	 */
	public void setPropMinTransactionDate(LocalDate transactionDate) {
		minTransactionDate = transactionDate;
	}

	public LocalDate getPropMinTransactionDate() {
		return minTransactionDate;
	}

	public void setPropMaxTransactionDate(LocalDate transactionDate) {
		maxTransactionDate = transactionDate;
	}

	public LocalDate getPropMaxTransactionDate() {
		return maxTransactionDate;
	}

	public void setPropTransactionDate(LocalDate transactionDate) {
		// The parameter has the same name as the field, so this. is needed; without it the
		// parameter would be assigned to itself and the field would stay unchanged.
		this.transactionDate = transactionDate;
	}

	public LocalDate getPropTransactionDate() {
		return transactionDate;
	}

	public void setPropCounterpartyIdentifier(String val) {
		this.counterpartyIdentifier = val;
	}

	public String getPropCounterpartyIdentifier() {
		return counterpartyIdentifier;
	}

	/**
	 * Despite the field's name, the setter stores null if null is passed.
	 */
	public void setPropCounterpartyIdentifierNotNull(String val) {
		this.counterpartyIdentifierNotNull = val;
	}

	public String getPropCounterpartyIdentifierNotNull() {
		return counterpartyIdentifierNotNull;
	}

	public String getPropDivisionIdentifier() {
		return divisionIdentifier;
	}

	public void setPropDivisionIdentifier(String val) {
		this.divisionIdentifier = val;
	}

	public String getPropDivisionIdentifierNotNull() {
		return divisionIdentifierNotNull;
	}

	public void setPropDivisionIdentifierNotNull(String val) {
		this.divisionIdentifierNotNull = val;
	}

	public String getPropJobIdentifier() {
		return jobIdentifier;
	}

	public void setPropJobIdentifier(String val) {
		this.jobIdentifier = val;
	}

	public String getPropJobIdentifierNotNull() {
		return jobIdentifierNotNull;
	}

	public void setPropJobIdentifierNotNull(String val) {
		this.jobIdentifierNotNull = val;
	}

	public String getPropAccountIdentifier() {
		return accountIdentifier;
	}

	public void setPropAccountIdentifier(String val) {
		this.accountIdentifier = val;
	}

	public String getPropAccountIdentifierNotNull() {
		return accountIdentifierNotNull;
	}

	public void setPropAccountIdentifierNotNull(String val) {
		this.accountIdentifierNotNull = val;
	}

	public String getPropBatchIdentifier() {
		return batchIdentifier;
	}

	public void setPropBatchIdentifier(String val) {
		batchIdentifier = val;
	}

	public String getPropProvisionIdentifier() {
		return provisionIdentifier;
	}

	public void setPropProvisionIdentifier(String val) {
		this.provisionIdentifier = val;
	}

	public String getPropProvisionIdentifierNotNull() {
		return provisionIdentifierNotNull;
	}

	public void setPropProvisionIdentifierNotNull(String val) {
		this.provisionIdentifierNotNull = val;
	}

	public void setPropProvisionIdentifierCsv(String val) {
		this.provisionIdentifierCsv = val;
	}

	public String getPropProvisionIdentifierCsv() {
		return provisionIdentifierCsv;
	}

	public String getPropProvisionGrossBASClassification() {
		return provisionGrossBASClassification;
	}

	public void setPropProvisionGrossBASClassification(String val) {
		provisionGrossBASClassification = val;
	}

	public String getPropReconcileCsv() {
		return reconcileCsv;
	}

	public void setPropReconcileCsv(String val) {
		reconcileCsv = val;
	}

	public String getPropSplitCsv() {
		return splitCsv;
	}

	public void setPropSplitCsv(String val) {
		splitCsv = val;
	}

	public void setPropMinDocumentDate(LocalDate minDocumentDate) {
		this.minDocumentDate = minDocumentDate;
	}

	public LocalDate getPropMinDocumentDate() {
		return minDocumentDate;
	}

	public void setPropMaxDocumentDate(LocalDate maxDocumentDate) {
		this.maxDocumentDate = maxDocumentDate;
	}

	public LocalDate getPropMaxDocumentDate() {
		return maxDocumentDate;
	}

	public String getPropActivityStatementNumber() {
		return activityStatementNumber;
	}

	public void setPropActivityStatementNumber(String val) {
		this.activityStatementNumber = val;
	}

	public String getPropSignedSoftwareSubscriptionIdentifier() { return signedSoftwareSubscriptionIdentifier; }

	public void setPropSignedSoftwareSubscriptionIdentifier(String val) { this.signedSoftwareSubscriptionIdentifier = val; }

	public void setPropHomeOfficeIdentifier(String val) {
		homeOfficeIdentifier = val;
	}
	
	public String getPropHomeOfficeIdentifier() {
		return homeOfficeIdentifier;
	}
	
	public void setPropTransactionType(String val) {
		transactionType = val;
	}

	public String getPropTransactionType() {
		return transactionType;
	}
	
	public void setPropTransactionStatus(String val) {
		transactionStatus = val;
	}

	public String getPropTransactionStatus() {
		return transactionStatus;
	}
	
	public void setPropProcessingOption(String val) {
		processingOption = val;
	}

	public String getPropProcessingOption() {
		return processingOption;
	}
	
	public void setPropPriority(String val) {
		priority = val;
	}

	public String getPropPriority() {
		return priority;
	}

	public void setPropCalculationRuleIdentifier(String val) {
		calculationRuleIdentifier = val;
	}

	public String getPropCalculationRuleIdentifier() {
		return calculationRuleIdentifier;
	}
	
	public void setPropSearchText(String val) {
		searchText = val;
	}

	public String getPropSearchText() {
		return searchText;
	}

	public void setPropStatus(String val) {
		status = val;
	}

	public String getPropStatus() {
		return status;
	}

	public void setPropLeaveIdentifier(String val) {
		leaveIdentifier = val;
	}

	public String getPropLeaveIdentifier() {
		return leaveIdentifier;
	}

	public void setPropTPARNumber(String val) {
		tparNumber = val;
	}

	public String getPropTPARNumber() {
		return tparNumber;
	}

	public void setPropCounterpartyTPARNumber(String val) {
		counterpartyTPARNumber = val;
	}

	public String getPropCounterpartyTPARNumber() {
		return counterpartyTPARNumber;
	}

	public void setPropSuperContributionIdentifier(String val) {
		superContributionIdentifier = val;
	}

	public String getPropSuperContributionIdentifier() {
		return superContributionIdentifier;
	}

	public void setPropCounterpartySuperContributionIdentifier(String val) {
		counterpartySuperContributionIdentifier = val;
	}

	public String getPropCounterpartySuperContributionIdentifier() {
		return counterpartySuperContributionIdentifier;
	}

	public void setPropLicenseIdentifier(String val) {
		licenseIdentifier = val;
	}

	public String getPropLicenseIdentifier() {
		return licenseIdentifier;
	}
	
	/**
	 * Returns the list itself, so adding or removing through it changes what getAttachmentCount
	 * and getAttachment see.
	 */
	public List<ZalrotroSBRAttachment> getAttachments() {
		return attachments;
	}

}
