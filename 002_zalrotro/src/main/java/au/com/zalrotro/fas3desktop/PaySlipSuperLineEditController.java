/*
 * Edits a superannuation pay line and serializes it as gx elements in the zalrotro namespace.
 * buildZalrotroXBRLSub writes a zero amount, the chosen account and provision wrapped in
 * identifier children, the provision amount, empty quantity and closing fields, and the line type
 * super. setTransactionLineDefaults blanks the same unused fields on the model line.
 * setAccountList fills the account picker, and the setters fill the controls that serialization
 * reads.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.Pane;
import javafx.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Controller class of an editor for a pay Super line
 * 
 */
public class PaySlipSuperLineEditController extends TransactionLineEditController {

	/**
	 * Super lines ignore the quantity the date range offers, so the inherited hook does nothing
	 * here.
	 */
	@Override
	protected void startEndDateTimeSetQuantity(Double quantityDouble)
	{
		//do nothing
	}

	@Override
	protected void buildZalrotroXBRLSub(Pane pane, Document resultDoc, Element resultElement) throws Exception { 


		// Each element goes under resultElement when one is given, otherwise straight onto
		// resultDoc; the amount is always the literal 0, and the line's own figure goes out as
		// gx:provisionAmount below.
		Element amountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:amount");       
		amountEl.setTextContent("0");
		if (resultElement == null) {
			resultDoc.appendChild(amountEl);

		} else {
			resultElement.appendChild(amountEl);
		}

		// gx:account is only a wrapper; the selected account's identifier is nested inside it as
		// gx:accountIdentifier.
		Element accountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:account");       
		if (resultElement == null) {
			resultDoc.appendChild(accountEl);

		} else {
			resultElement.appendChild(accountEl);
		}
		
		Element accountIdentifierEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:accountIdentifier");       
		accountIdentifierEl.setTextContent(account.getZalrotroElementValue());
		
		accountEl.appendChild(accountIdentifierEl);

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
		provisionAmountEl.setTextContent(provisionAmount.getZalrotroElementValue());		
		if (resultElement == null) {
			resultDoc.appendChild(provisionAmountEl);

		} else {
			resultElement.appendChild(provisionAmountEl);
		}

		Element provisionQuantityEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionQuantity");
		// Passing null to setTextContent leaves the element with no children, so these fields are
		// emitted as empty elements rather than omitted.
		provisionQuantityEl.setTextContent(null);		
		if (resultElement == null) {
			resultDoc.appendChild(provisionQuantityEl);

		} else {
			resultElement.appendChild(provisionQuantityEl);
		}

		Element provisionClosingAmountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionClosingAmount");             
		provisionClosingAmountEl.setTextContent(null);
		if (resultElement == null) {
			resultDoc.appendChild(provisionClosingAmountEl);

		} else {
			resultElement.appendChild(provisionClosingAmountEl);
		}

		Element provisionClosingQuantityEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:provisionClosingQuantity");       
		provisionClosingQuantityEl.setTextContent(null);		
		if (resultElement == null) {
			resultDoc.appendChild(provisionClosingQuantityEl);

		} else {
			resultElement.appendChild(provisionClosingQuantityEl);
		}

		Element lineTypeEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:lineType");             
		// The literal super tags the line type, matching the value setTransactionLineDefaults
		// stores on the model line.
		lineTypeEl.setTextContent("super");
		if (resultElement == null) {
			resultDoc.appendChild(lineTypeEl);

		} else {
			resultElement.appendChild(lineTypeEl);
		}

		Element lineLeaveIdentifierEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:lineLeaveIdentifier");       
		lineLeaveIdentifierEl.setTextContent(null);		
		if (resultElement == null) {
			resultDoc.appendChild(lineLeaveIdentifierEl);

		} else {
			resultElement.appendChild(lineLeaveIdentifierEl);
		}
	}

	/**
	 * Fills the provision control that buildZalrotroXBRLSub reads for gx:provisionIdentifier.
	 */
	public void setProvisionIdentifier(String provisionIdentifier) {
		provision.setZalrotroElementValue(provisionIdentifier);
	}
	
	@Override
	public void setAccountIdentifier(String accountIdentifier) {
		account.setZalrotroElementValue(accountIdentifier);
	}

	/**
	 * Fills the provisionAmount control, whose value buildZalrotroXBRLSub writes as
	 * gx:provisionAmount.
	 */
	public void setProvisionAmount(String amountString) {
		provisionAmount.setZalrotroElementValue(amountString);
	}

	@Override
	protected void setTransactionLineDefaults(TransactionLine tl) throws Exception {
		
		// Clears the quantity, closing and leave fields a super line does not fill, mirroring the
		// empty elements written by buildZalrotroXBRLSub.
		tl.setProvisionQuantity((String)null);
		tl.setProvisionClosingAmount((String)null);
		tl.setProvisionClosingQuantity((String)null);
		tl.setLineLeaveIdentifier((String)null);
		tl.setLineType("super");

	}

	@Override
	public void setAccountList(Map<String,  Transaction> accountMap, ObservableList<Pair<String, String>> accountObservableList) {

		// The field now points at the caller's map, so the put below writes back into that same
		// map.
		this.accountMap = accountMap;

		ObservableList<Pair<String, String>> timesheetAccounts = FXCollections.observableArrayList();			

		if (accountMap != null && (! accountMap.isEmpty())) {
			for (Transaction t : accountMap.values()) {
				String at = t.getAccountPaymentDeductionType();
				// Keeps accounts whose payment/deduction type is null, empty, other, leave or tax;
				// any other type, for example time, is skipped.
				if (at != null && (! at.isEmpty()) && (! at.equals("other")) && (! at.equals("leave")) && (! at.equals("tax"))) continue;

				String name = t.getAccountName();
				// Names are trimmed and blank ones dropped; for example type tax with name " Fund
				// " yields the pair (its identifier, "Fund").
				if (name != null && (! name.isEmpty())) {
					name = name.trim();
					if ((name != null && ! name.isEmpty())) {
						this.accountMap.put(t.getAccountIdentifier(), t);
						timesheetAccounts.add(new Pair<String, String>(t.getAccountIdentifier(), name));
					}
				}
			}        
		}		

		// Replaces the account control's items with the filtered pairs; skipped when the control
		// was not injected.
		if (account != null) account.setItems(timesheetAccounts);

	}		
	
}
