/*
 * Edits a tax line on a pay slip, where only an amount and a provision are entered. The amount is
 * written to XML both as the line amount and as the provision amount, and getProvisionAmount
 * returns the same value. The defaults clear account, quantity and provision closing fields and
 * set the line type to "tax".
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

import javafx.scene.layout.Pane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PaySlipTaxLineEditController
extends TransactionLineEditController {

	/**
	 * Left empty so that start and end time changes never alter the quantity of a tax line.
	 */
	@Override
	protected void startEndDateTimeSetQuantity(Double quantityDouble) {
		// Suppress quantity updating here for tax lines on payslip
	}

	/**
	 * Sets the text of the amount field directly, so whatever listeners that field has react to
	 * it.
	 */
	public void setAmount(String amountString) {
		amount.setText(amountString);
	}

	/**
	 * Writes gx:amount, then gx:provision holding gx:provisionIdentifier, then gx:provisionAmount.
	 * The amount field is read twice, so both amounts always match.
	 */
	protected void buildZalrotroXBRLSub(
		Pane pane,
		Document resultDoc,
		Element resultElement
	)
	throws Exception {
		Element element;

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:amount");
		element.setTextContent(amount.getZalrotroElementValue());
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provision");
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		Element element2 = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provisionIdentifier");
		element2.setTextContent(provision.getZalrotroElementValue());
		element.appendChild(element2);

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provisionAmount");
		element.setTextContent(amount.getZalrotroElementValue());
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}
	}

	public void setProvisionIdentifier(String provisionIdentifier) {
		provision.setZalrotroElementValue(provisionIdentifier);
	}

	@Override
	public Double getProvisionAmount() {
		// Just use the amount on the line
		return getAmount();
	}

	/**
	 * A tax line has no account or quantity, so both are nulled along with the provision closing
	 * and leave fields.
	 */
	@Override
	protected void setTransactionLineDefaults(TransactionLine tl)
	throws Exception {
		tl.setAccountIdentifier((String)null);
		tl.setQuantity(null);
		tl.setProvisionQuantity((String)null);
		tl.setProvisionClosingAmount((String)null);
		tl.setProvisionClosingQuantity((String)null);
		tl.setLineLeaveIdentifier((String)null);
		tl.setLineType("tax");
	}
}
