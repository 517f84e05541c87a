/*
 * Edits a timesheet line whose hours and start/end date range are kept in step. initialize
 * installs two listeners: changing the hours pushes the quantity into the range control, and a
 * change in the range's duration, in seconds, is converted back into hours. suspendsdtalert breaks
 * that loop while setQuantity writes both controls. setTransactionLine loads account, range and
 * hours from a model line; amount, rate and provision calculations do nothing, only time accounts
 * are offered, and the startDateTime, endDateTime and breakTime names resolve to the one range
 * control.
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

/**
 * Controller class of an editor for a pay time line
 * 
 */
public class PaySlipTimeSheetLineEditController extends TransactionLineEditController {

	/**
	 * Row selection checkbox, read by getSelectValue.
	 */
	@FXML
	private CheckBox select;
	
	/**
	 * True only while setQuantity runs, so the range listener does not overwrite hours with a
	 * value derived from what is being set.
	 */
	private boolean suspendsdtalert = false;

	/**
	 * Hours entry; getQuantity reads the line quantity from this control.
	 */
	@FXML
	protected ZalrotroLabelTimeInterface hours;

	 @Override
	public void initialize() {
		 
		 super.initialize();
		 
		 try {        	 
             // A failure to build the namespace-aware parser is only printed; the listeners below
             // are still installed.
             dbFactory = DocumentBuilderFactory.newInstance();
     		 dbFactory.setNamespaceAware(true);
     		 dBuilder = dbFactory.newDocumentBuilder();
         } catch (Exception e) {
             e.printStackTrace();
         }
         
        if (hours != null) hours.setSingleChangeListener(
        		(observable, oldValue, newValue) -> {
				    // Only when doupdate is set: copies hours into the range control, then
				    // notifies listeners.
				    if (doupdate) {
				    	calculateAmountRateFromQuantity();
				    	updateListener();
					}
		    	}
		   	);
        
        startEndDateTime.setSingleChangeListener(

    			(observable, oldValue, newValue) -> {
    				// Ignores null durations and any change made while setQuantity is running.
    				if (newValue != null && ! suspendsdtalert) {
    					
    					// seconds to hours, rounded to 8 decimal places
        				Double hoursValue = Math.round((newValue.intValue()*100000000d)/3600d)/100000000d;
        					
        				// For 5400 seconds hoursValue is 540000000000/3600 = 150000000, divided by
        				// 1e8 = 1.5; for 1000 seconds it is 0.27777778, rounded at the eighth
        				// decimal.
        				hours.setTimeByHours(hoursValue);		    	                 				
        				updateListener();
    					
    				}
    			}    			
    	);    

	 }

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
		 return  startEndDateTime.getStartDateTime();
	 }
	 
	 public LocalDateTime getEndDateTime() {
		 return startEndDateTime.getEndDateTime();
	 }
	 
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
	 
	 @Override
	 public void setQuantity(Double value) throws  Exception {
		 
		 suspendsdtalert = true;
		 
		 try {

			// The range is updated before the hours check, so with no hours control the range
			// already holds the value when the exception is thrown.
			startEndDateTime.setQuantity(value);
			 
			if (hours == null) throw new Exception("Error, no hours box to set value");
			
			if (value == null) {
				hours.setText(null);
			} else {
				hours.setTimeByHours(value);
			}

		 } finally {
			 // Reset in finally so an exception cannot leave the range listener muted.
			 suspendsdtalert = false;
		 }
	 }
	 
	 @Override
	 public void calculateAmountRateFromQuantity() {
		 
		 // Pushes the hours value into the range control; no amount or rate is computed for time
		 // lines.
		 Double qty = getQuantity();
		 startEndDateTime.setQuantity(qty);

	 }

	 @Override
	 public void setAccountList(Map<String, Transaction> accountMap, ObservableList<Pair<String, String>> accountObservableList) {

		 this.accountMap = accountMap;

		 ObservableList<Pair<String, String>> timesheetAccounts = FXCollections.observableArrayList();			

		 if (accountMap != null && (! accountMap.isEmpty())) {
			 for (Transaction t : accountMap.values()) {
				 String at = t.getAccountPaymentDeductionType();
				 // Only accounts of type time are listed; names are trimmed and blank ones
				 // skipped, as in the super line editor.
				 if (at != null && at.equals("time")) {

					 String name = t.getAccountName();
					 if (name != null && (! name.isEmpty())) {
						 name = name.trim();
						 if ((name != null && ! name.isEmpty())) {
							 this.accountMap.put(t.getAccountIdentifier(), t);
							 timesheetAccounts.add(new Pair<String, String>(t.getAccountIdentifier(), name));
						 }
					 }
				 }
			 }        
		 }		

		 if (account != null) account.setItems(timesheetAccounts);
	 }	
	 
	 
	@Override
	public ZalrotroController getZalrotroControllerByNameNS(String namespace, String name) {
		// sort out the conversions, or any processing that needs to go on
		if (name != null) {
			// All three names map to the single combined range control.
			if (name.equals("startDateTime")) {		
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			} else 
			if (name.equals("endDateTime")) {		
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			} else
			if (name.equals("breakTime")) {		
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");		
			}  
		}
		// otherwise just pass through
		return super.getZalrotroControllerByNameNS(namespace, name);
	}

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

			// A start date sets start and end together, with the end possibly null; an end alone
			// is set only when there is no start.
			if (sdt != null) {
				startEndDateTime.setStartEndDateTime(sdt, edt);
			} else 
				if (edt != null) {
					startEndDateTime.setEndDateTime(edt);
				}

			Double qty = transactionLine.getQuantityAsDouble();
			// A null quantity clears the hours box instead of showing zero.
			if (qty != null) {
				hours.setTimeByHours(qty);				
			} else {
				hours.setText(null);
			}

		}
	}



	/**
	 * Time lines derive neither rate nor quantity from an amount, nor amount and quantity from a
	 * rate; setTransactionLineDefaults clears the amount.
	 */
	@Override
	public void calculateRateQuantityFromAmount() {
		//do nothing
	}

	@Override
	public void calculateAmountQuantityFromRate() {
		//do nothing
	}

	@Override
	public void calculateProvisionAmount() {
		//do nothing
	}
	
	@Override
	public boolean getSelectValue() {
	    return select.isSelected();
	}
	
	@Override
	public void setDefaultProvision(Transaction accountTransaction) {
		// do nothing
	}
	
	@Override
	public void setProvisionList(Map<String,  Transaction> provisionMap, ObservableList<Pair<String, String>> provisionObservableList) {
		// do nothing
	}
	
	@Override
	protected void setTransactionLineDefaults(TransactionLine tl) throws Exception {
		
		// Clears the provision and amount fields, leaving account, range and quantity, and tags
		// the line type time.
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
