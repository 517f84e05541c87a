/*
 * Edits a tax pay line: buildZalrotroXBRLSub writes the entered amount as both gx:amount and
 * gx:provisionAmount plus the provision identifier, and getProvisionAmount returns the same amount
 * so the model agrees with that output. setTransactionLineDefaults clears the account, quantity
 * and other unused fields and sets line type tax.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

import javafx.scene.layout.Pane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Controller class of an editor for a pay Tax line
 * 
 */
public class PaySlipTaxLineEditController extends TransactionLineEditController {
	
	 /**
	  * Tax lines take no quantity from the date range.
	  */
	 @Override
	protected void startEndDateTimeSetQuantity(Double quantityDouble)
	{
		//do nothing
	}
	 
	@Override
	protected void buildZalrotroXBRLSub(Pane pane, Document resultDoc, Element resultElement) throws Exception { 


		Element amountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:amount");       
		amountEl.setTextContent(amount.getZalrotroElementValue());
		if (resultElement == null) {
			resultDoc.appendChild(amountEl);

		} else {
			resultElement.appendChild(amountEl);
		}

		// No gx:account element is written for tax lines; the provision identifier is nested
		// inside gx:provision.
		Element provisionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provision");       
		if (resultElement == null) {
			resultDoc.appendChild(provisionEl);

		} else {
			resultElement.appendChild(provisionEl);
		}
		
		Element provisionIdentifierEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionIdentifier");       
		provisionIdentifierEl.setTextContent(provision.getZalrotroElementValue());		
		provisionEl.appendChild(provisionIdentifierEl);

		Element provisionAmountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionAmount");       
		// Reuses the amount control, so the provision amount always equals the entered amount.
		provisionAmountEl.setTextContent(amount.getZalrotroElementValue());		
		if (resultElement == null) {
			resultDoc.appendChild(provisionAmountEl);

		} else {
			resultElement.appendChild(provisionAmountEl);
		}
	}
	
	
	/**
	 * Sets the amount control's text directly, which both amount elements then carry.
	 */
	public void setAmount(String amountString) {
		amount.setText(amountString);
	}
	
	@Override
	protected void setTransactionLineDefaults(TransactionLine tl) throws Exception {
		
		// Unlike the super line, the account identifier and quantity are cleared as well.
		tl.setAccountIdentifier((String)null);
		tl.setQuantity(null);
		tl.setProvisionQuantity((String)null);
		tl.setProvisionClosingAmount((String)null);
		tl.setProvisionClosingQuantity((String)null);
		tl.setLineLeaveIdentifier((String)null);
		tl.setLineType("tax");
		
	}
	
	public void setProvisionIdentifier(String provisionIdentifier) {
		provision.setZalrotroElementValue(provisionIdentifier);
	}
	
	@Override
	public Double getProvisionAmount() {
		// Ties the provision amount to the entered amount, matching what buildZalrotroXBRLSub
		// writes.
		return getAmount();
	}
}
