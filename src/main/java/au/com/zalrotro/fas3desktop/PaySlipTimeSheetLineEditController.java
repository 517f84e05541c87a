/*
 * Edits a timesheet line on a pay slip, where the start and end date time control and the hours
 * field are kept in step. A change in start or end gives a number of seconds, which becomes hours.
 * Typing hours pushes the quantity back to the time control. Rate, amount and provision handling
 * is turned off, the account list shows only "time" accounts, and start, end and break names map
 * to the single combined control.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelTimeInterface;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilderFactory;

public class PaySlipTimeSheetLineEditController
extends TransactionLineEditController {
	@FXML private CheckBox select;

	/**
	 * Set while setQuantity writes to the time control, so that the time control's listener does
	 * not write back into the hours field during the same update.
	 */
	private boolean suspendsdtalert = false;

	@FXML
	protected ZalrotroLabelTimeInterface hours;

	@Override
	public void initialize() {
		super.initialize();

		try {
			// A namespace-aware builder is needed because the line's XML uses the gx namespace
			// URI; any failure is only printed, and the builder is then left unset.
			dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The hours field might not be injected by the FXML, so its listener is only attached when
		// it exists.
		if (hours != null) {
			hours.setSingleChangeListener((observable, oldValue, newValue) -> {
				// doupdate is inherited and gates the listener, so programmatic changes made while
				// it is false do not recalculate.
				if (doupdate) {
					calculateAmountRateFromQuantity();
					updateListener();
				}
			});
		}
		// Convert the seconds from the start/end time into hours
		startEndDateTime.setSingleChangeListener((observable, oldValue, newValue) -> {
			// A null newValue, such as when start or end is cleared, leaves the hours unchanged.
			if (newValue != null && ! suspendsdtalert) {
				// Converts seconds to hours rounded to eight decimal places. For example, 5400
				// seconds gives 5400 * 100000000 / 3600 = 150000000, which rounds and divides back
				// to 1.5 hours.
				Double hoursValue = (Math.round(newValue.intValue() * 100000000.0 / 3600.0) / 100000000.0);
				hours.setTimeByHours(hoursValue);
				updateListener();
			}
		});
	}

	/**
	 * Focus is judged on the hours text field, because it takes the place of the generic quantity
	 * field.
	 */
	@Override
	protected boolean quantityIsFocused() {
		return hours.zalrotroTextIsFocused();
	}

	public LocalDate getStartDate() {
		return startEndDateTime.getStartDate();
	}

	public LocalTime getStartTime() {
		return startEndDateTime.getStartTime();
	}

	public LocalTime getEndTime() {
		return startEndDateTime.getEndTime();
	}

	public LocalDateTime getStartDateTime() {
		return startEndDateTime.getStartDateTime();
	}

	public LocalDateTime getEndDateTime() {
		return startEndDateTime.getEndDateTime();
	}

	/**
	 * The quantity is the hours value, not a separate quantity field.
	 */
	@Override
	public Double getQuantity() {
		return hours.getHoursQuantity();
	}

	public void setStartDateTime(LocalDateTime startDateTime) {
		startEndDateTime.setStartDateTime(startDateTime);
	}

	public void setStartEndDateTime(LocalDateTime startDateTime, LocalDateTime endDateTime) {
		startEndDateTime.setStartEndDateTime(startDateTime, endDateTime);
	}

	public void setEndDateTime(LocalDateTime endDateTime) {
		startEndDateTime.setEndDateTime(endDateTime);
	}

	/**
	 * The time control is updated before the hours field so both show the same value. The finally
	 * block resets the flag on the early return for null and when an exception is thrown.
	 */
	@Override
	public void setQuantity(Double value)
	throws Exception {
		suspendsdtalert = true;
		try {
			startEndDateTime.setQuantity(value);
			if (hours == null) {
				// Thrown after the time control has already received the value, so that part of
				// the update still stands.
				throw new Exception("Error, no hours box to set value");
			}
			if (value == null) {
				hours.setText((String)null);
				return;
			}
			hours.setTimeByHours(value);
		} finally {
			suspendsdtalert = false;
		}
	}

	/**
	 * Passes the hours back to the time control rather than working out an amount, because
	 * timesheet lines carry no rate.
	 */
	@Override
	public void calculateAmountRateFromQuantity() {
		Double qty = getQuantity();
		startEndDateTime.setQuantity(qty);
	}

	/**
	 * Shows only accounts whose payment deduction type is exactly "time" and whose trimmed name is
	 * not empty; other types and a null type are skipped.
	 */
	@Override
	public void setAccountList(
		Map<String,Transaction> accountMap,
		ObservableList<Pair <String, String>> accountObservableList
	) {
		this.accountMap = accountMap;
		String at;
		String name;		
		ObservableList<Pair <String, String>> timesheetAccounts = FXCollections.observableArrayList();
		
		if (accountMap != null && ! accountMap.isEmpty()) {
			for (Transaction t : accountMap.values()) {
				at = t.getAccountPaymentDeductionType();
				if (at == null || ! at.equals("time")) {
					continue;
				}
				name = t.getAccountName();
				if (name != null && ! name.isEmpty()) {
					name = name.trim();
					if (name != null && ! name.isEmpty()) {
						this.accountMap.put(t.getAccountIdentifier(), t);
						timesheetAccounts.add(new Pair<String, String>(t.getAccountIdentifier(), name));
					}
				}
			}
		}
		if (account != null) {
			account.setItems(timesheetAccounts);
		}
	}

	/**
	 * Rate, amount and provision calculations are disabled for timesheet lines, so the inherited
	 * versions never run from here.
	 */
	@Override
	public void calculateRateQuantityFromAmount() {

	}

	@Override
	public void calculateAmountQuantityFromRate() {

	}

	@Override
	public void calculateProvisionAmount() {

	}

	@Override
	public void setDefaultProvision(Transaction accountTransaction) {

	}
	
	@Override
	public void setProvisionList(
		Map<String,Transaction> provisionMap,
		ObservableList<Pair <String, String>> provisionObservableList
	) {
	}

	/**
	 * The FXML names startDateTime, endDateTime and breakTime all resolve to the one
	 * startEndDateTime controller; any other name, or null, falls through to the parent lookup.
	 */
	@Override
	public ZalrotroController getZalrotroControllerByNameNS(
		String namespace,
		String name
	) {
		if (name != null) {
			if (name.equals("startDateTime")) {
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			}
			if (name.equals("endDateTime")) {
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			}
			if (name.equals("breakTime")) {
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			}
		}
		return super.getZalrotroControllerByNameNS(namespace, name);
	}

	@Override
	public boolean getSelectValue() {
		return select.isSelected();
	}

	/**
	 * Loads a line into the controls: a null line clears the account and hours. Otherwise start
	 * and end are set together when a start exists, only the end when just the end exists, and
	 * nothing when neither exists. The stored quantity is then applied as hours.
	 */
	@Override
	public void setTransactionLine(TransactionLine transactionLine) {
		this.transactionLine = transactionLine;

		if (transactionLine == null) {
			account.setZalrotroElementValue(null);
			hours.setText(null);
		} else {
			Account a = transactionLine.getAccount();

			if (a == null) {
				account.setZalrotroElementValue(null);
			} else {
				account.setZalrotroElementValue(a.getAccountIdentifier());
			}
			LocalDateTime sdt = transactionLine.getStartDateTimeAsDateTime();
			LocalDateTime edt = transactionLine.getEndDateTimeAsDateTime();

			if (sdt != null) {
				startEndDateTime.setStartEndDateTime(sdt, edt);
			} else if (edt != null){
				startEndDateTime.setEndDateTime(edt);
			}
			Double qty = transactionLine.getQuantityAsDouble();
			if (qty != null) {
				hours.setTimeByHours(qty);
			} else {
				hours.setText(null);
			}
		}
	}

	/**
	 * Clears the amount and provision fields, keeps the hours as the quantity and tags the line "time".
	 */
	@Override
	protected void setTransactionLineDefaults(TransactionLine tl)
	throws Exception {
		// The quantity is read from the hours field when the line is saved, so it reflects the
		// last edit.
		tl.setQuantity(getQuantity());
		tl.setProvisionIdentifier((String)null);
		tl.setAmount((String)null);
		tl.setProvisionAmount((String)null);
		tl.setProvisionQuantity((String)null);
		tl.setProvisionClosingAmount((String)null);
		tl.setProvisionClosingQuantity((String)null);
		tl.setLineLeaveIdentifier((String)null);
		tl.setLineType("time");
	}
}
