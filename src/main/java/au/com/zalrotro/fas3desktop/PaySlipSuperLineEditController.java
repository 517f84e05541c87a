/*
 * Edits a superannuation line on a pay slip, where the user picks an account and a provision and
 * enters a provision amount. The controller writes them out as gx-namespaced XML elements and
 * fixes the line type as "super". Suppressing the inherited quantity update keeps start and end
 * time changes from touching the line. The account list is narrowed to accounts whose payment
 * deduction type is unset, "other", "leave" or "tax".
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

public class PaySlipSuperLineEditController
extends TransactionLineEditController {

	/**
	 * Left empty so that a change in start or end date time never overwrites the quantity of a
	 * super line.
	 */
	@Override
	protected void startEndDateTimeSetQuantity(Double quantityDouble) {
		// Suppress quantity updating here for super lines on payslip
	}

	/**
	 * Emits the line's XML children in a fixed order: amount, account, provision, provisionAmount,
	 * the three provision quantity and closing fields, lineType and lineLeaveIdentifier. With a
	 * null resultElement each child is appended straight to resultDoc.
	 */
	protected void buildZalrotroXBRLSub(
		Pane pane,
		Document resultDoc,
		Element resultElement
	)
	throws Exception {
		Element element;

		// The line amount is always written as "0"; the value of a super line travels only in
		// gx:provisionAmount.
		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:amount");
		element.setTextContent("0");
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:account");
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		// The account identifier is nested inside gx:account rather than written as the text of
		// gx:account.
		Element element2 = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:accountIdentifier");
		element2.setTextContent(account.getZalrotroElementValue());
		element.appendChild(element2);

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provision");
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element2 = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provisionIdentifier");
		element2.setTextContent(provision.getZalrotroElementValue());
		element.appendChild(element2);

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provisionAmount");
		element.setTextContent(provisionAmount.getZalrotroElementValue());
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provisionQuantity");
		// A null text leaves the element present but empty, so the reader still sees every field
		// of the line.
		element.setTextContent(null);
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provisionClosingAmount");
		element.setTextContent(null);
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:provisionClosingQuantity");
		element.setTextContent(null);
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:lineType");
		// The line type comes from this constant, not from any field the user edits.
		element.setTextContent("super");
		if (resultElement == null) {
			resultDoc.appendChild(element);
		} else {
			resultElement.appendChild(element);
		}

		element = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:lineLeaveIdentifier");
		element.setTextContent(null);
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
	public void setAccountIdentifier(String accountIdentifier) {
		account.setZalrotroElementValue(accountIdentifier);
	}

	public void setProvisionAmount(String amountString) {
		provisionAmount.setZalrotroElementValue(amountString);
	}

	/**
	 * Clears the provision quantity, provision closing and leave fields and sets the line type to
	 * "super", so none of them carry over from an earlier use of the line.
	 */
	@Override
	protected void setTransactionLineDefaults(TransactionLine tl)
	throws Exception {
		tl.setProvisionQuantity((String)null);
		tl.setProvisionClosingAmount((String)null);
		tl.setProvisionClosingQuantity((String)null);
		tl.setLineLeaveIdentifier((String)null);
		tl.setLineType("super");
	}

	/**
	 * Builds the account drop-down from accountMap, skipping any account whose deduction type is
	 * "time" or another type not listed, and any account whose name is null or blank. For example,
	 * type "tax" with name " Super Fund " yields the pair (identifier, "Super Fund"), while type
	 * "time" is skipped.
	 */
	@Override
	public void setAccountList(
		Map<String,Transaction> accountMap,
		ObservableList<Pair <String, String>> accountObservableList
	) {
		this.accountMap = accountMap;
		String at;
		String name;
		// A fresh list is built on each call, so the accountObservableList argument is ignored.
		ObservableList<Pair <String, String>> timesheetAccounts = FXCollections.observableArrayList();

		if (accountMap != null && ! accountMap.isEmpty()) {
			for (Transaction t : accountMap.values()) {
				at = t.getAccountPaymentDeductionType();
				if (at == null || at.isEmpty() || at.equals("other") || at.equals("leave") || at.equals("tax")) {
					name = t.getAccountName();
					if (name != null && ! name.isEmpty()) {
						name = name.trim();
						// Checked again after trimming, because a name of only spaces such as "
						// " becomes empty and is then dropped.
						if (name != null && ! name.isEmpty()) {
							this.accountMap.put(t.getAccountIdentifier(), t);
							timesheetAccounts.add(new Pair<String, String>(t.getAccountIdentifier(), name));
						}
					}
				}
			}
		}
		// The account control may not be injected yet, in which case the filtered list is built
		// but never shown.
		if (account != null) {
			account.setItems(timesheetAccounts);
		}
	}
}
