package au.com.zalrotro.fas3desktop;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides contents for SOAP message.
 */
public class MessageDetails
{
    /**
     * Service attribute value (eg. BusinessServices, GhostPost, Messaging ).
     */
    String service;

    /**
     * Action attribute value (eg. Create, Read, Update).
     */
    String action;

    /**
     * Prop service value (eg. BusinessAutoLodgement, BusinessIntermediary, BusinessMeta, BusinessServices, BusinessStatements).
     */
    String propService;

    /**
     * Prop action value (eg. Revoke,Submit,SubmitAndExport,Create,ImportMatches,EndConversation).
     */
    String propAction;

    /**
     * Agreement ref attribute
     */
    String agreementRef;

    /**
     * pMode parameter value for requests (eg. Agent_DMS, Client_DMS, GhostPost, DMS_Synch, Messaging)
     */
    String pMode;

    /**
     * Attachments.
     */
    List<ZalrotroSBRAttachment> attachments = new ArrayList<>();

    /**
     * TAN (Registered agent number).
     */
    String tan;

    /**
     * Client Agent ABN (Intermediary).
     */
    String agentABN;

    /**
     * Client ABN.
     */
    String abn;

    /**
     * Client BusinessLegalName.
     */
    String businessLegalName;

    /**
     * Client WPN.
     */
    String wpn;

    /**
     * Prop record count.
     */
    int propRecordCount = -1;

    /**
     * Business Identifier.
     */
    String businessIdentifier;

    /**
     * File name.
     */
    String businessFileName;

    /**
     * Prop public key identifier.
     */
    String publicKeyIdentifier = null;

    /**
     * BMS ID.
     */
    String bmsID;

    /**
     * Message ID.
     */
    String messageID;

    /**
     * Status code (eg .Completed,UserRequest).
     */
    String code;

    /**
     * Min transaction date.
     */
    LocalDate minTransactionDate = null;

    /**
     * Max transaction date.
     */
    LocalDate maxTransactionDate = null;

    /**
     * Transaction date.
     */
    LocalDate transactionDate = null;

    /**
     * Counterparty identifier.
     */
    String counterpartyIdentifier = null;

    /**
     * Counterparty identifier not null.
     */
    String counterpartyIdentifierNotNull = null;

    /**
     * Division identifier.
     */
    String divisionIdentifier = null;

    /**
     * Division identifier not null.
     */
    String divisionIdentifierNotNull = null;

    /**
     * Job identifier.
     */
    String jobIdentifier = null;

    /**
     * Job identifier not null.
     */
    String jobIdentifierNotNull = null;

    /**
     * Account identifier.
     */
    String accountIdentifier = null;

    /**
     * Account identifier not null.
     */
    String accountIdentifierNotNull = null;

    /**
     * Provision identifier.
     */
    String provisionIdentifier = null;

    /**
     * Provision identifier not null.
     */
    String provisionIdentifierNotNull = null;

    /**
     * Provision identifier CSV.
     */
    String provisionIdentifierCsv = null;

    /**
     * Provision gross BAS classification.
     */
    String provisionGrossBASClassification = null;

    /**
     * Reconcile CSV.
     */
    String reconcileCsv = null;

    /**
     * Split CSV.
     */
    String splitCsv = null;

    /**
     * Min document date.
     */
    LocalDate minDocumentDate = null;

    /**
     * Max document date.
     */
    LocalDate maxDocumentDate = null;

    /**
     * Activity statement number.
     */
    String activityStatementNumber = null;

    /**
     * Signed software subscription identifier.
     */
    String signedSoftwareSubscriptionIdentifier = null;

    /**
     * Batch identifier.
     */
    String batchIdentifier = null;

    /**
     * Home office identifier.
     */
    String homeOfficeIdentifier = null;

    /**
     * Transaction number.
     */
    String transactionNumber = null;

    /**
     * Transaction type.
     */
    String transactionType = null;

    /**
     * Transaction status.
     */
    String transactionStatus = null;

    /**
     * Processing option.
     */
    String processingOption = null;

    /**
     * Priority.
     */
    String priority = null;

    /**
     * Search text.
     */
    String searchText = null;

    /**
     * Status.
     */
    String status = null;

    /**
     * Calculation rule identifier.
     */
    String calculationRuleIdentifier = null;

    /**
     * Leave identifier.
     */
    String leaveIdentifier = null;

    /**
     * TPAR number.
     */
    String tparNumber = null;

    /**
     * Counterparty TPAR number.
     */
    String counterpartyTPARNumber = null;

    /**
     * Super contribution identifier.
     */
    String superContributionIdentifier = null;

    /**
     * Counterparty super contribution identifier.
     */
    String counterpartySuperContributionIdentifier = null;

    /**
     * License identifier.
     */
    String licenseIdentifier = null;

    /**
     * Tax service identifier.
     */
    String taxServiceIdentifier = null;


    /**
     * Set Service.
     *
     * @param s Service.
     */
    public void setService(String s)
    {
        // The value is stored as given, with no validation. Passing null clears it, and the last
        // call wins. The other setters in this class follow the same rule.
        service = s;
    }

    /**
     * Get service.
     *
     * @return Service.
     */
    public String getService()
    {
        // Returns null until setService has been called. This holds for every String and LocalDate
        // getter here, since those fields all start as null.
        return service;
    }

    /**
     * Set action.
     *
     * @param s Action.
     */
    public void setAction(String s)
    {
        action = s;
    }

    /**
     * Get action.
     *
     * @return Action.
     */
    public String getAction()
    {
        return action;
    }

    /**
     * Set prop service.
     *
     * @param s Service.
     */
    public void setPropService(String s)
    {
        propService = s;
    }

    /**
     * Get prop service.
     *
     * @return Prop service.
     */
    public String getPropService()
    {
        return propService;
    }

    /**
     * Set prop action.
     *
     * @param s Action.
     */
    public void setPropAction(String s)
    {
        propAction = s;
    }

    /**
     * Get prop action.
     *
     * @return Prop action.
     */
    public String getPropAction()
    {
        return propAction;
    }


    /**
     * Set prop public key identifier.
     *
     * @param s Public key identifier.
     */
    public void setPropPublicKeyIdentifier(String s)
    {
        // The accessor pair is named PropPublicKeyIdentifier, but the field it writes is
        // publicKeyIdentifier. Many other Prop accessors also drop the prefix on the field, such
        // as tan, abn and wpn.
        publicKeyIdentifier = s;
    }

    /**
     * Get prop public key identifier.
     *
     * @return the public key identifier.
     */
    public String getPropPublicKeyIdentifier()
    {
        return publicKeyIdentifier;
    }

    /**
     * Set Agreement ref.
     *
     * @param s Agreement ref.
     */
    public void setAgreementRef(String s)
    {
        agreementRef = s;
    }

    /**
     * Get  Agreement ref.
     *
     * @return Agreement ref.
     */
    public String getAgreementRef()
    {
        return agreementRef;
    }

    /**
     * Set pMode.
     *
     * @param s pMode.
     */
    public void setPMode(String s)
    {
        pMode = s;
    }

    /**
     * Get pMode.
     *
     * @return pMode.
     */
    public String getPMode()
    {
        return pMode;
    }

    /**
     * Add an attachment to the list of attachments.
     *
     * @param h Attachment.
     */
    public void addAttachment (ZalrotroSBRAttachment h)
    {
        // The list keeps insertion order and accepts null and duplicate entries. Each call raises
        // getAttachmentCount by exactly one.
        attachments.add(h);
    }

    /**
     * Get number of attachments.
     *
     * @return Number of attachments.
     */
    public int getAttachmentCount ()
    {
        // Null entries are counted too, so this is the number of add calls made, not the number of
        // usable attachments.
        return attachments.size();
    }

    /**
     * Get attachment by index.
     *
     * @param idx The index of the attachment in the list of attachments.
     * @return The attachment.
     */
    public ZalrotroSBRAttachment getAttachment (int idx)
    {
        // idx must be in the range 0 to getAttachmentCount() - 1, or ArrayList throws
        // IndexOutOfBoundsException. For example, with 2 attachments only 0 and 1 are valid.
        return attachments.get(idx);
    }

    /**
     * Set prop TAN.
     *
     * @param s TAN.
     */
    public void setPropTAN(String s)
    {
        tan = s;
    }

    /**
     * Get prop TAN.
     *
     * @return TAN.
     */
    public String getPropTAN()
    {
        return tan;
    }

    /**
     * Set prop agent ABN.
     *
     * @param s Client Agent ABN (Intermediary).
     */
    public void setPropAgentABN(String s)
    {
        agentABN = s;
    }

    /**
     * Get prop agent ABN.
     *
     * @return Prop agent ABN.
     */
    public String getPropAgentABN()
    {
        return agentABN;
    }

    /**
     * Set prop ABN.
     *
     * @param s ABN.
     */
    public void setPropABN(String s)
    {
        abn = s;
    }

    /**
     * Get prop ABN.
     *
     * @return Prop ABN.
     */
    public String getPropABN()
    {
        return abn;
    }

    /**
     * Set prop BusinessLegalName.
     *
     * @param s Client BusinessLegalName.
     */
    public void setPropBusinessLegalName(String s)
    {
        businessLegalName = s;
    }

    /**
     * Get prop BusinesslegalName.
     *
     * @return prop BusinessLegalName.
     */
    public String getPropBusinessLegalName()
    {
        return businessLegalName;
    }

    /**
     * Set prop WPN.
     *
     * @param s Client WPN.
     */
    public void setPropWPN(String s)
    {
        wpn = s;
    }

    /**
     * Get prop WPN.
     *
     * @return prop WPN.
     */
    public String getPropWPN()
    {
        return wpn;
    }

    /**
     * Set prop record count.
     *
     * @param s Prop record count.
     */
    public void setPropRecordCount(int s)
    {
        // Any int is accepted, including negatives. Because the field starts at -1, setting -1
        // looks the same as never setting it.
        propRecordCount = s;
    }

    /**
     * Get prop record count.
     *
     * @return prop record count.
     */
    public int getPropRecordCount()
    {
        // Returns -1 until a count is set. A count of 0 is a distinct value, not the unset state.
        return propRecordCount;
    }

    /**
     * Set prop business identifier.
     *
     * @param s Business identifier.
     */
    public void setPropBusinessIdentifier(String s)
    {
        businessIdentifier = s;
    }

    /**
     * Set prop BMS ID.
     *
     * @param s BMS ID.
     */
    public void setPropBMSID(String s)
    {
        bmsID = s;
    }

    /**
     * Set prop Code.
     *
     * @param s Status code.
     */
    public void setPropCode(String s)
    {
        code = s;
    }

    /**
     * Get prop business identifier.
     *
     * @return prop business identifier.
     */
    public String getPropBusinessIdentifier()
    {
        return businessIdentifier;
    }

    /**
     * Set prop messageID.
     *
     * @param s Message ID.
     */
    public void setPropMessageID(String s)
    {
        messageID = s;
    }

    /**
     * Get prop messageID.
     *
     * @return prop messageID.
     */
    public String getPropMessageID()
    {
        return messageID;
    }

    /**
     * Set prop business file name.
     *
     * @param s File name.
     */
    public void setPropBusinessFileName(String s)
    {
        businessFileName = s;
    }

    /**
     * Get prop BMS ID.
     *
     * @return Prop BMS ID.
     */
    public String getPropBMSID()
    {
        return bmsID;
    }

    /**
     * Get prop code.
     *
     * @return Prop code.
     */
    public String getPropCode()
    {
        return code;
    }

    /**
     * The transaction number is kept as text and never parsed, so its exact characters are
     * preserved.
     */
    public void setPropTransactionNumber (String s)
    {
        transactionNumber = s;
    }

    public String getPropTransactionNumber()
    {
        return transactionNumber;
    }

    /**
     * Get prop business file name.
     *
     * @return prop File name.
     */
    public String getPropBusinessFileName()
    {
        return businessFileName;
    }

    /**
     * LocalDate is immutable, so holding the caller's reference shares no mutable state.
     */
    public void setPropMinTransactionDate (LocalDate ld)
    {
        minTransactionDate = ld;
    }

    public LocalDate getPropMinTransactionDate()
    {
        return minTransactionDate;
    }

    /**
     * The minimum and maximum are set independently and this class never compares them. A maximum
     * earlier than the minimum is stored as given.
     */
    public void setPropMaxTransactionDate (LocalDate ld)
    {
        maxTransactionDate = ld;
    }

    public LocalDate getPropMaxTransactionDate()
    {
        return maxTransactionDate;
    }

    public void setPropTransactionDate (LocalDate ld)
    {
        transactionDate = ld;
    }

    public LocalDate getPropTransactionDate()
    {
        return transactionDate;
    }

    public void setPropCounterpartyIdentifier (String s)
    {
        counterpartyIdentifier = s;
    }

    public String getPropCounterpartyIdentifier()
    {
        return counterpartyIdentifier;
    }

    /**
     * The NotNull field is separate from counterpartyIdentifier, and setting either one leaves the
     * other unchanged. The Division, Job, Account and Provision pairs work the same way.
     */
    public void setPropCounterpartyIdentifierNotNull (String s)
    {
        counterpartyIdentifierNotNull = s;
    }

    public String getPropCounterpartyIdentifierNotNull()
    {
        return counterpartyIdentifierNotNull;
    }

    public String getPropDivisionIdentifier()
    {
        return divisionIdentifier;
    }

    public void setPropDivisionIdentifier(String s)
    {
        divisionIdentifier = s;
    }

    public String getPropDivisionIdentifierNotNull()
    {
        return divisionIdentifierNotNull;
    }

    public void setPropDivisionIdentifierNotNull(String s)
    {
        divisionIdentifierNotNull = s;
    }

    public String getPropJobIdentifier()
    {
        return jobIdentifier;
    }

    public void setPropJobIdentifier(String s)
    {
        jobIdentifier = s;
    }

    public String getPropJobIdentifierNotNull()
    {
        return jobIdentifierNotNull;
    }

    public void setPropJobIdentifierNotNull(String s)
    {
        jobIdentifierNotNull = s;
    }

    public String getPropAccountIdentifier()
    {
        return accountIdentifier;
    }

    public void setPropAccountIdentifier(String s)
    {
        accountIdentifier = s;
    }

    public String getPropAccountIdentifierNotNull()
    {
        return accountIdentifierNotNull;
    }

    public void setPropAccountIdentifierNotNull(String s)
    {
        accountIdentifierNotNull = s;
    }

    public String getPropBatchIdentifier()
    {
        return batchIdentifier;
    }

    public void setPropBatchIdentifier(String s)
    {
        batchIdentifier = s;
    }

    public String getPropProvisionIdentifier()
    {
        return provisionIdentifier;
    }

        public void setPropProvisionIdentifier(String s)
    {
        provisionIdentifier = s;
    }

    public String getPropProvisionIdentifierNotNull()
    {
        return provisionIdentifierNotNull;
    }

    public void setPropProvisionIdentifierNotNull(String s)
    {
        provisionIdentifierNotNull = s;
    }

    /**
     * The CSV text is held as one string. Nothing here splits, counts or escapes its values.
     */
    public void setPropProvisionIdentifierCsv (String s)
    {
        provisionIdentifierCsv = s;
    }

    public String getPropProvisionIdentifierCsv()
    {
        return provisionIdentifierCsv;
    }

    public String getPropProvisionGrossBASClassification()
    {
        return provisionGrossBASClassification;
    }

    public void setPropProvisionGrossBASClassification(String s)
    {
        provisionGrossBASClassification = s;
    }

    public String getPropReconcileCsv()
    {
        return reconcileCsv;
    }

    public void setPropReconcileCsv(String s)
    {
        reconcileCsv = s;
    }

    public String getPropSplitCsv()
    {
        return splitCsv;
    }

    public void setPropSplitCsv(String s)
    {
        splitCsv = s;
    }

    /**
     * The document date range has the same rule as the transaction date range: each bound is
     * stored on its own.
     */
    public void setPropMinDocumentDate (LocalDate ld)
    {
        minDocumentDate = ld;
    }

    public LocalDate getPropMinDocumentDate()
    {
        return minDocumentDate;
    }

    public void setPropMaxDocumentDate (LocalDate ld)
    {
        maxDocumentDate = ld;
    }

    public LocalDate getPropMaxDocumentDate()
    {
        return maxDocumentDate;
    }

    public String getPropActivityStatementNumber()
    {
        return activityStatementNumber;
    }

    public void setPropActivityStatementNumber(String s)
    {
        activityStatementNumber = s;
    }

    public String getPropSignedSoftwareSubscriptionIdentifier()
    {
        return signedSoftwareSubscriptionIdentifier;
    }

    public void setPropSignedSoftwareSubscriptionIdentifier(String s)
    {
        signedSoftwareSubscriptionIdentifier = s;
    }

    public void setPropHomeOfficeIdentifier (String s)
    {
        homeOfficeIdentifier = s;
    }

    public String getPropHomeOfficeIdentifier()
    {
        return homeOfficeIdentifier;
    }

    public void setPropTransactionType(String s)
    {
        transactionType = s;
    }

    public String getPropTransactionType()
    {
        return transactionType;
    }

    public void setPropTransactionStatus(String s)
    {
        transactionStatus = s;
    }

    public String getPropTransactionStatus()
    {
        return transactionStatus;
    }

    public void setPropProcessingOption(String s)
    {
        processingOption = s;
    }

    public String getPropProcessingOption()
    {
        return processingOption;
    }

    public void setPropPriority(String s)
    {
        priority = s;
    }

    public String getPropPriority()
    {
        return priority;
    }

    public void setPropCalculationRuleIdentifier(String s)
    {
        calculationRuleIdentifier = s;
    }

    public String getPropCalculationRuleIdentifier()
    {
        return calculationRuleIdentifier;
    }

    public void setPropSearchText(String s)
    {
        searchText = s;
    }

    public String getPropSearchText()
    {
        return searchText;
    }

    public void setPropStatus(String s)
    {
        status = s;
    }

    public String getPropStatus()
    {
        return status;
    }

    public void setPropLeaveIdentifier(String s)
    {
        leaveIdentifier = s;
    }

    public String getPropLeaveIdentifier()
    {
        return leaveIdentifier;
    }

    public void setPropTPARNumber(String s)
    {
        tparNumber = s;
    }

    public String getPropTPARNumber()
    {
        return tparNumber;
    }

    public void setPropCounterpartyTPARNumber(String s)
    {
        counterpartyTPARNumber = s;
    }

    public String getPropCounterpartyTPARNumber()
    {
        return counterpartyTPARNumber;
    }

    public void setPropSuperContributionIdentifier(String s)
    {
        superContributionIdentifier = s;
    }

    public String getPropSuperContributionIdentifier()
    {
        return superContributionIdentifier;
    }

    public void setPropCounterpartySuperContributionIdentifier(String s)
    {
        counterpartySuperContributionIdentifier = s;
    }

    public String getPropCounterpartySuperContributionIdentifier()
    {
        return counterpartySuperContributionIdentifier;
    }

    public void setPropLicenseIdentifier(String s)
    {
        licenseIdentifier = s;
    }

    public String getPropLicenseIdentifier()
    {
        return licenseIdentifier;
    }

    public void setPropTaxServiceIdentifier(String s)
    {
        taxServiceIdentifier = s;
    }

    public String getPropTaxServiceIdentifier()
    {
        return taxServiceIdentifier;
    }

    /**
     * Return the list of attachments.
     *
     * @return The list of attachments.
     */
    public List<ZalrotroSBRAttachment> getAttachments()
    {
        // This returns the internal list, not a copy. Adding, removing or clearing through it
        // changes what getAttachmentCount and getAttachment report.
        return attachments;
    }
}
