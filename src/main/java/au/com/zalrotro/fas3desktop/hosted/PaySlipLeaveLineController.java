/*
 * Backs one leave line on the pay slip, adding a leave identifier and closing quantity and amount
 * widgets to the base line editor's account, provision, amount and quantity fields. The form
 * pushes computed values in through the setters, and setTransactionLineSub loads them from a saved
 * line. buildZalrotroXBRLSub writes them out as gx elements in the zalrotro namespace, with
 * lineType fixed to leave.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.TransactionLineEditController;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelEightDecimalNumberReverseVertical;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumberReverseVertical;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PaySlipLeaveLineController extends TransactionLineEditController {

    @FXML
    protected ZalrotroLabelEightDecimalNumberReverseVertical provisionClosingQuantity;

    @FXML
    protected ZalrotroLabelTwoDecimalNumberReverseVertical provisionClosingAmount;

    /**
     * Links the line to a leave type; written as gx:lineLeaveIdentifier and used by the pay slip
     * form to find the line again.
     */
    protected String lineLeaveIdentifier;

    /**
     * Left empty, so on a leave line this hook does not alter the quantity.
     */
    protected void startEndDateTimeSetQuantity(Double quantityDouble) {
    }

    /**
     * Builds elements in a fixed order: amount, account, provision, provisionAmount,
     * provisionClosingAmount, quantity, provisionClosingQuantity, lineType, lineLeaveIdentifier.
     * Each goes under resultElement, or onto resultDoc itself when resultElement is null.
     */
    protected void buildZalrotroXBRLSub(Pane pane, org.w3c.dom.Document resultDoc, org.w3c.dom.Element resultElement) throws Exception {

        Element amountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:amount");
        // A leave line writes amount as 0 on every call; its value is carried by provisionAmount
        // and the closing figures.
        amountEl.setTextContent("0");
        if (resultElement == null) {
            resultDoc.appendChild(amountEl);
        } else {
            resultElement.appendChild(amountEl);
        }

        //<gx:account>
        //  <gx:accountIdentifier>A0001.001</gx:accountIdentifier>
        //</gx:account>
        org.w3c.dom.Element accountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:account");
        if (resultElement == null) {
            resultDoc.appendChild(accountEl);
        } else {
            resultElement.appendChild(accountEl);
        }
        org.w3c.dom.Element accountIdentifierEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:accountIdentifier");
        // Account and provision identifiers take the combo's current value and are wrapped in
        // their own parent elements, unlike the plain value elements below.
        accountIdentifierEl.setTextContent(account.getZalrotroElementValue());
        accountEl.appendChild(accountIdentifierEl);
        
        org.w3c.dom.Element provisionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provision");
        if (resultElement == null) {
            resultDoc.appendChild(provisionEl);
        } else {
            resultElement.appendChild(provisionEl);
        }
        org.w3c.dom.Element provisionIdentifierEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionIdentifier");
        provisionIdentifierEl.setTextContent(provision.getZalrotroElementValue());
        provisionEl.appendChild(provisionIdentifierEl);
        Element provisionAmountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionAmount");
        provisionAmountEl.setTextContent(provisionAmount.getZalrotroElementValue());
        if (resultElement == null) {
            resultDoc.appendChild(provisionAmountEl);
        } else {
            resultElement.appendChild(provisionAmountEl);
        }
        Element provisionClosingAmountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionClosingAmount");
        provisionClosingAmountEl.setTextContent(provisionClosingAmount.getZalrotroElementValue());
        if (resultElement == null) {
            resultDoc.appendChild(provisionClosingAmountEl);
        } else {
            resultElement.appendChild(provisionClosingAmountEl);
        }
        Element quantityEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:quantity");
        quantityEl.setTextContent(quantity.getZalrotroElementValue());
        if (resultElement == null) {
            resultDoc.appendChild(quantityEl);
        } else {
            resultElement.appendChild(quantityEl);
        }
        Element provisionClosingQuantityEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionClosingQuantity");
        provisionClosingQuantityEl.setTextContent(provisionClosingQuantity.getZalrotroElementValue());
        if (resultElement == null) {
            resultDoc.appendChild(provisionClosingQuantityEl);
        } else {
            resultElement.appendChild(provisionClosingQuantityEl);
        }

        Element lineTypeEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:lineType");
        lineTypeEl.setTextContent("leave");
        if (resultElement == null) {
            resultDoc.appendChild(lineTypeEl);
        } else {
            resultElement.appendChild(lineTypeEl);
        }

        // The element is written even without an identifier, and is left with no text when the
        // identifier is null or empty.
        Element liEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:lineLeaveIdentifier");
        if (this.lineLeaveIdentifier != null && !this.lineLeaveIdentifier.isEmpty()) {
            liEl.setTextContent(this.lineLeaveIdentifier);
        }
        if (resultElement == null) {
            resultDoc.appendChild(liEl);
        } else {
            resultElement.appendChild(liEl);
        }

    }

    /**
     * These setters let the pay slip form fill the line from its leave calculation; each replaces
     * the widget value as given.
     */
    public void setProvisionIdentifier(String provisionIdentifier) {
        provision.setZalrotroElementValue(provisionIdentifier);
    }

    public void setProvisionAmount(String amountString) {
        provisionAmount.setZalrotroElementValue(amountString);
    }

    public void setQuantity(String quantityString) {
        quantity.setZalrotroElementValue(quantityString);
    }

    /**
     * Kept as a plain field, not a widget; setTransactionLineSub does not load it, so callers set
     * it themselves, as addLeaveLine does.
     */
    public void setLineLeaveIdentifier(String value) {
        this.lineLeaveIdentifier = value;
    }

    public String getLineLeaveIdentifier() {
        return this.lineLeaveIdentifier;
    }

    public void setProvisionClosingAmount(String amountString) {
        provisionClosingAmount.setZalrotroElementValue(amountString);
    }

    public void setProvisionClosingQuantity(String quantityString) {
        provisionClosingQuantity.setZalrotroElementValue(quantityString);
    }

    protected void setTransactionLineSub(TransactionLine aTransactionLine) {

        super.setTransactionLineSub(aTransactionLine);

        // Widgets are checked for null because they come from FXML injection; a null line clears
        // both closing values.
        if (aTransactionLine == null) {
            if (this.provisionClosingAmount != null) {
                this.provisionClosingAmount.setZalrotroElementValue(null);
            }
            if (this.provisionClosingQuantity != null) {
                this.provisionClosingQuantity.setZalrotroElementValue(null);
            }
        } else {
            if (this.provisionClosingAmount != null) {
                this.provisionClosingAmount.setZalrotroElementValue(aTransactionLine.getProvisionClosingAmountString());
            }
            if (this.provisionClosingQuantity != null) {
                this.provisionClosingQuantity.setZalrotroElementValue(aTransactionLine.getProvisionClosingQuantityString());
            }
        }

    }

    /**
     * Matches the lineType written by buildZalrotroXBRLSub.
     */
    protected void setTransactionLineDefaults(TransactionLine tl) throws Exception {

        tl.setLineType("leave");

    }

}
