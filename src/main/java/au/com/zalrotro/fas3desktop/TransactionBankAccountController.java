/*
 * Holds one bank or BPay payment line for a transaction, shows it in label widgets and writes it
 * out as XBRL. Values arrive through setTransactionBankAccount, from an existing record, or
 * setDefaultPaymentInstructions, from a counterparty's defaults; setAmount and setPaymentReference
 * can then change them. The string fields keep the text as received, while amount, ruleAmount and
 * rulePercent hold parsed numbers for callers to calculate with. buildZalrotroXBRL writes the held
 * values, and loading from XBRL always throws.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.CounterpartyPaymentInstruction;
import au.com.zalrotro.trn.TransactionBankAccount;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelTextVertical;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumberVertical;

import javafx.fxml.FXML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransactionBankAccountController extends ZalrotroBranchController {

    protected TransactionBankAccount transactionBankAccount = null;

    @FXML protected ZalrotroLabelTwoDecimalNumberVertical transactionBankAccountAmountText;
    @FXML protected ZalrotroLabelTextVertical transactionBankAccountBSBText;
    @FXML protected ZalrotroLabelTextVertical transactionBankAccountNumberText;
    @FXML protected ZalrotroLabelTextVertical transactionBankAccountNameText;
    @FXML protected ZalrotroLabelTextVertical transactionPaymentReferenceText;
    @FXML protected ZalrotroLabelTextVertical transactionBPayBillerCodeText;
    @FXML protected ZalrotroLabelTextVertical transactionBPayReferenceText;

    // The payment details we display and write out.
    protected String transactionBankAccountPriority;
    protected String transactionBankAccountBSB;
    protected String transactionBankAccountNumber;
    protected String transactionBankAccountName;
    /**
     * The rule amount and percentage are kept as raw text for XBRL output; their parsed forms are
     * in ruleAmount and rulePercent.
     */
    protected String transactionBankAccountRuleAmount;
    protected String transactionBankAccountRulePercentage;
    protected String transactionBPayBillerCode;
    protected String transactionBPayReference;
    protected String transactionPaymentReference;

    /**
     * These start at 0.0 and keep their previous value whenever a later parse fails.
     */
    protected Double amount = 0.0;
    protected Double rulePercent = 0.0;
    protected Double ruleAmount = 0.0;

    /**
     * Copies every field from tba, shows the amount text as received, then parses amount,
     * ruleAmount and rulePercent. A null or non-numeric value leaves the old number in place; for
     * example, an amount of "abc" on a fresh controller leaves amount at 0.0 while the label shows
     * "abc".
     */
    public void setTransactionBankAccount (TransactionBankAccount tba) throws Exception {

        transactionBankAccountPriority = tba.getTransactionBankAccountPriority();
        transactionBankAccountBSB = tba.getTransactionBankAccountBSB();
        transactionBankAccountNumber = tba.getTransactionBankAccountNumber();
        transactionBankAccountName = tba.getTransactionBankAccountName();
        transactionBankAccountRuleAmount = tba.getTransactionBankAccountRuleAmount();
        transactionBankAccountRulePercentage = tba.getTransactionBankAccountRulePercentage();
        transactionBPayBillerCode = tba.getTransactionBPayBillerCode();
        transactionBPayReference = tba.getTransactionBPayReference();
        transactionPaymentReference = tba.getTransactionPaymentReference();
        transactionBankAccountAmountText.setZalrotroElementValue(tba.getTransactionBankAccountAmount());

        try {
            amount = Double.parseDouble(tba.getTransactionBankAccountAmount());
        } catch (Exception dontCare) {}
        try {
            ruleAmount = Double.parseDouble(transactionBankAccountRuleAmount);
        } catch (Exception dontCare) {}
        try {
            rulePercent = Double.parseDouble(transactionBankAccountRulePercentage);
        } catch (Exception dontCare) {}

        transactionBankAccountBSBText.setZalrotroElementValue(transactionBankAccountBSB);
        transactionBankAccountNumberText.setZalrotroElementValue(transactionBankAccountNumber);
        transactionBankAccountNameText.setZalrotroElementValue(transactionBankAccountName);
        transactionPaymentReferenceText.setZalrotroElementValue(transactionPaymentReference);
        transactionBPayBillerCodeText.setZalrotroElementValue(transactionBPayBillerCode);
        transactionBPayReferenceText.setZalrotroElementValue(transactionBPayReference);
    }

    /**
     * Only the amount's display is cleared here. The held amount is unchanged and buildZalrotroXBRL
     * still writes it.
     */
    public void setDefaultPaymentInstructions(CounterpartyPaymentInstruction cpi) throws Exception {
        // The counterparty's payment amount and percent become the rule amount and percentage; no
        // transaction amount is taken from it.
        transactionBankAccountPriority = cpi.getCounterpartyPaymentPriority();
        transactionBankAccountBSB = cpi.getCounterpartyBSBNumber();
        transactionBankAccountNumber = cpi.getCounterpartyBankAccountNumber();
        transactionBankAccountName = cpi.getCounterpartyBankAccountName();
        transactionBankAccountRuleAmount = cpi.getCounterpartyPaymentAmount();
        transactionBankAccountRulePercentage = cpi.getCounterpartyPaymentPercent();
        try {
            ruleAmount = Double.parseDouble(transactionBankAccountRuleAmount);
        } catch (Exception dontCare) {}
        try {
            rulePercent = Double.parseDouble(transactionBankAccountRulePercentage);
        } catch (Exception dontCare) {}
        transactionBPayBillerCode = cpi.getCounterpartyBPayBillerCode();
        transactionBPayReference = cpi.getCounterpartyBPayCustomerReferenceNumber();
        transactionPaymentReference = cpi.getCounterpartyPaymentReference();

        transactionBankAccountAmountText.setZalrotroElementValue(null);
        transactionBankAccountBSBText.setZalrotroElementValue(transactionBankAccountBSB);
        transactionBankAccountNumberText.setZalrotroElementValue(transactionBankAccountNumber);
        transactionBankAccountNameText.setZalrotroElementValue(transactionBankAccountName);
        transactionPaymentReferenceText.setZalrotroElementValue(transactionPaymentReference);
        transactionBPayBillerCodeText.setZalrotroElementValue(transactionBPayBillerCode);
        transactionBPayReferenceText.setZalrotroElementValue(transactionBPayReference);
    }

    /**
     * Stores the number and shows its Double string, so 12 shows "12.0" and a null amount shows
     * "null".
     */
    public void setAmount(Double amount) throws Exception {
        this.amount = amount;
        transactionBankAccountAmountText.setZalrotroElementValue("" + amount);
    }

    public Double getAmount() {
        return this.amount;
    }

    public Double getRuleAmount() {
        return this.ruleAmount;
    }

    public Double getRulePercent() {
        return this.rulePercent;
    }

    /**
     * Sets the field and its label together so the display matches what buildZalrotroXBRL writes.
     */
    public void setPaymentReference(String value) throws Exception {
        this.transactionPaymentReference = value;
        transactionPaymentReferenceText.setZalrotroElementValue(value);
    }

    public String getPaymentReference() {
        return this.transactionPaymentReference;
    }

    /**
     * Creates gx:name in the zalrotro namespace. A null value gives an empty element. With no parent
     * element, the new element is appended to the document itself.
     */
    private void buildSetElementValue(Document resultDoc, Element resultElement, String name, String value) {
        // The element is bound to the zalrotro namespace URI, with the gx prefix.
        Element tmpEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:" + name);
        tmpEl.setTextContent(value);
        if (resultElement == null) {
            resultDoc.appendChild(tmpEl);
        } else {
            resultElement.appendChild(tmpEl);
        }
    }

    @Override
    public void buildZalrotroXBRL(Document resultDoc, Element resultElement) {
        // Each call appends a new transactionBankAccount element with ten child elements in a
        // fixed order.
        Element tbaEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:transactionBankAccount");
        if (resultElement == null) {
            resultDoc.appendChild(tbaEl);
        } else {
            resultElement.appendChild(tbaEl);
        }

        buildSetElementValue(resultDoc, tbaEl, "transactionBankAccountPriority", this.transactionBankAccountPriority);
        buildSetElementValue(resultDoc, tbaEl, "transactionBankAccountBSB", this.transactionBankAccountBSB);
        buildSetElementValue(resultDoc, tbaEl, "transactionBankAccountNumber", this.transactionBankAccountNumber);
        buildSetElementValue(resultDoc, tbaEl, "transactionBankAccountName", this.transactionBankAccountName);
        // amount is written from the Double, not from the received text, so "12" becomes "12.0"
        // and a null amount becomes "null".
        buildSetElementValue(resultDoc, tbaEl, "transactionBankAccountAmount", this.amount +"");
        buildSetElementValue(resultDoc, tbaEl, "transactionBankAccountRuleAmount", this.transactionBankAccountRuleAmount);
        buildSetElementValue(resultDoc, tbaEl, "transactionBankAccountRulePercentage", this.transactionBankAccountRulePercentage);
        buildSetElementValue(resultDoc, tbaEl, "transactionBPayBillerCode", this.transactionBPayBillerCode);
        buildSetElementValue(resultDoc, tbaEl, "transactionBPayReference", this.transactionBPayReference);
        buildSetElementValue(resultDoc, tbaEl, "transactionPaymentReference", this.transactionPaymentReference);
    }

    @Override
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        // Always throws, so values only reach this controller through its setters.
        throw new Exception("Error, do not use load Zalrotro XBRL on transaction bank account");
    }

}
