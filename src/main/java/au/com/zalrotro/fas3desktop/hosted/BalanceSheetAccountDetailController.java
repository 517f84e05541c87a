/*
 * Shows a balance-sheet account as a reconciliation view: lines come from the API grouped by
 * reconciliation number, and the table sorts on that group first. The date range is held as a
 * count of months ending at the to date: setFromDate turns dates into the count and getFromDate
 * turns the count back into a from date. Selection changes run updateSelectedAmount, which fills
 * totalSelectedRecAmount. postStatementReconcilation later compares that total against the entered
 * statement balance. loadReport records the last search values that the PDF heading reads.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroLabelBlankMonthsHistoryCombo;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.Transaction.TransactionTransactionLine;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumber;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * BalanceSheetAccountDetailController class extends ProfitAndLossAccountDetailController handles the
 * call to Zalrotro FAS API as requested by the user in the account detail pages of the app for
 * accounts on the balance sheet.
 */
public class BalanceSheetAccountDetailController extends ProfitAndLossAccountDetailController {
	/**
	 * Holds each row's line as its value, sorted by reconciliation number and shown as details
	 * plus amount.
	 */
	@FXML protected TableColumn accountNameColumn;
	@FXML protected TableColumn reconciliationDetailsAndAmountColumn;
	@FXML protected ZalrotroLabelTwoDecimalNumber statement_balance;
	@FXML protected ZalrotroLabelText statement_description; 
	/**
	 * Holds the month count as text; blank means no month range.
	 */
	@FXML protected ZalrotroLabelBlankMonthsHistoryCombo displayMonths;
	
	/**
	 * Sum of the reconciliation amounts of the distinct groups among the selected lines,
	 * multiplied by multiplier and rounded to cents; written only by updateSelectedAmount.
	 */
	protected Double totalSelectedRecAmount = 0.0;
	/**
	 * Provision equivalent of totalSelectedRecAmount, built the same way from provision
	 * reconciliation groups.
	 */
	protected Double totalSelectedProvisionRecAmount = 0.0;


	public void setupIncomeAndExpenditureTableSortOrder() {
		// A negative multiplier switches the text to the credit-side form of the details and
		// amount.
		reconciliationDetailsAndAmountColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, TransactionTransactionLine>, TableCell<TransactionTransactionLine, TransactionTransactionLine>>() {
			@Override
			public TableCell call( final TableColumn<TransactionTransactionLine, TransactionTransactionLine> param) {
				final TableCell<TransactionTransactionLine, TransactionTransactionLine> cell = new TableCell<TransactionTransactionLine, TransactionTransactionLine>() {
					@Override
					public void updateItem(TransactionTransactionLine item, boolean empty) {
						super.updateItem(item, empty);
						setGraphic(null);
						if (empty) {
							setText(null);
						} else if (item == null) {
							setText(null);
						} else if (multiplier < 0) {
							setText(item.getReconciliationDetailsAndCreditAmount());
						} else {
							setText(item.getReconciliationDetailsAndAmount());
						}
					}
				};
				return cell;
			}
		});
		// The cell and the comparator both read the row's line itself.
		reconciliationDetailsAndAmountColumn.setCellValueFactory(c -> new ReadOnlyObjectWrapper<Object>(((TableColumn.CellDataFeatures) c).getValue()));
		// Comparing by reconciliation number keeps the lines of one group next to each other when
		// sorted.
		reconciliationDetailsAndAmountColumn.setComparator(new Comparator<TransactionTransactionLine>() {
			@Override
			public int compare(TransactionTransactionLine ttl1, TransactionTransactionLine ttl2) {
				return ttl1.compareReconciliationNumber(ttl2);
			}
		});


		// Date and counterparty break ties within a group only when both columns exist in the
		// loaded layout.
		if ( (counterpartyNameColumn != null) && (dateColumn != null) ) {
			incomeAndExpenditure.getSortOrder().setAll(new TableColumn[]{reconciliationDetailsAndAmountColumn, dateColumn, counterpartyNameColumn});
		} else {
			incomeAndExpenditure.getSortOrder().setAll(new TableColumn[]{reconciliationDetailsAndAmountColumn});
		}
	}

	/**
	 * With no usable toDate parameter, or when parsing fails, the dates default to the ledger end
	 * date, or today when that is unset. If there is no business master file, both dates stay
	 * null.
	 */
	protected void displayFromToDates() {
		boolean defaultTheDates = true;
		LocalDate fromDate = null;
		LocalDate toDate = null;

		if (params != null) {
			String fromDateStr = params.get("fromDate");
			String toDateStr = params.get("toDate");
			if (toDateStr != null && ! toDateStr.isEmpty()) {
				try {
					// these get looked at in much later, and used as the from
					// and to dates.
					toDate = LocalDate.parse(toDateStr);
					if ( (fromDateStr != null) && (! fromDateStr.isEmpty()) ) {
						fromDate = LocalDate.parse(fromDateStr);
					} else {
						// A from date one day after the to date comes after the end, so
						// setFromDate shows a blank month count.
						fromDate = toDate.plusDays(1);
					}
					defaultTheDates = false;
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}
		}
		
		if (defaultTheDates) {
			BusinessMasterFile bmf = business == null ? null : business.getBusinessMasterFile();
			if (bmf != null) {
				toDate = bmf.getLedgerEndDateAsDate();
				if (toDate == null) {
					toDate = LocalDate.now();
				}
				fromDate = toDate.plusDays(1);
			}
		}
		// the "to" date is the date set in the params (or defaulted from
		// the ledger end date). The from date is shown as a number of
		// months back from the to date.
		setFromDate(fromDate,toDate);
		filterToDate.setLocalDate(toDate);
	}

	protected String getFXMLPrefix() { return "BalanceSheet";}


	public void loadJobList() throws Exception {	/* do nothing */ 	}
	public void displayJobList() {	/* do nothing */}

	protected String getFilterJobIdentifier() {	return null;	}

	/**
	 * A null from date, or one after the end, blanks the month count and passes the raw from date
	 * through. Otherwise the count covers every calendar month touched. For example, from month 11
	 * of one year to month 2 of the next gives 12 + 2 - 11 + 1 = 4 months.
	 */
	public void setFromDate(LocalDate fromDate, LocalDate endDate) {
		if ( (fromDate == null) || (fromDate.isAfter(endDate)) ) {
			if (displayMonths != null) {
				displayMonths.setZalrotroElementValue("");
			}
			if (filterFromDate != null) {
				filterFromDate.setLocalDate(fromDate);
			}
			return;
		}
		int months = (endDate.getYear() - fromDate.getYear()) * 12 + endDate.getMonthValue() - fromDate.getMonthValue() + 1;
		// The from date snaps to the first day of the month that starts the count. With 4 months
		// ending in month 2, it becomes the first of month 11 of the year before.
		fromDate = endDate.minusMonths(months - 1);
		fromDate = fromDate.withDayOfMonth(1);

		if (displayMonths != null) {
			displayMonths.setZalrotroElementValue("" + months);
		}
		if (filterFromDate != null) {
			filterFromDate.setLocalDate(fromDate);
		}
	}

	/**
	 * Inverse of setFromDate. A blank, zero or unparsable count returns the day after maxDate, a
	 * range with no days. A count of 1 gives the first of maxDate's month. A count of 3 with
	 * maxDate in month 6 gives the first of month 4.
	 */
	protected LocalDate getFromDate(LocalDate maxDate) {
		if (maxDate == null) {
			return null;
		}
		String dmStr = displayMonths.getZalrotroElementValue();
		Integer dm = 0;
		if ( (dmStr != null) && (! dmStr.isEmpty()) ) {
			try {
				dm = Integer.parseInt(dmStr);
			} catch (Exception e) {
				e.printStackTrace();
				dm = 0;
			}
		}
		if ( (dm == null) || (dm == 0) ) {
			return maxDate.plusDays(1);
		}
		LocalDate minDate = maxDate.withDayOfMonth(1);
		if (dm > 1) {
			return minDate.minusMonths(dm - 1);
		}
		return minDate;
	}

	/*
	 * This loads the transaction lines related to the account, listed
	 * by reconciliation, and remembers the search parameters used.
	 * 
	 * The from date is derived from the number of months selected
	 * (see getFromDate/setFromDate overrides).
	 */
	protected void loadReport(String accountIdentifier, String searchText, 
			LocalDate fromDate, LocalDate toDate, 
			String counterpartyIdentifier, String provisionIdentifier, 
			String divisionIdentifier, String jobIdentifier) throws Exception {
		// The last-search fields are set only after the fetch returns, so a failed fetch keeps the
		// previous heading values.
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		reportTransactionLines = zalrotroAPI.getTransactionLineListByAccountReconciliation(accountIdentifier, searchText, 
				fromDate, toDate, counterpartyIdentifier,  provisionIdentifier,  
				divisionIdentifier,  jobIdentifier);

		lastSearchTextStr = searchText;
		lastFromDate = fromDate; 
		lastToDate = toDate; 
		lastCounterpartyIdentifier = counterpartyIdentifier; 
		lastProvisionIdentifier = provisionIdentifier; 
		lastDivisionIdentifier = divisionIdentifier; 
		lastJobIdentifier = jobIdentifier;
	}
	
    /*
     * This looks at the income and expenditure table, and
     * creates a comma delimited list of transaction numbers
     * (with "|" line number where present) for the rows that
     * are selected.
 	 * 
 	 * This is passed to the Zalrotro API to split each
 	 * transaction selected in income and expenditure table.
     */
	@FXML protected void splitSelectedTransactions() {
		try {
			boolean hasselected = false;
			StringBuilder trsb = new StringBuilder();
			for (TransactionTransactionLine ttl : incomeAndExpenditure.getSelectionModel().getSelectedItems()) {
				if (hasselected) {
					trsb.append(",");
				}
				String tn = ttl.getTransactionNumber();
				if ( (tn != null) && (! tn.isEmpty()) ){
					String tln = ttl.getLineNumber();
					if ( (tln != null) && (! tln.isEmpty()) ){
						trsb.append(tn + "|" + tln);
					} else {
						trsb.append(tn);
					}
					hasselected = true;
				}
			}
			if (! hasselected) {
				throw new Exception("Error, no transactions selected.");
			}

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.split(trsb.toString());

			// Reloads the report so the split lines replace the originals in the table.
			updateReport(); 
			
			handleSuccess("Split saved");
		} catch (Exception e) {
			handleError(e);
		}
	}

    /*
     * This looks at the selected rows, and
     * creates a comma delimited list of distinct reconciliation
     * references for the transaction lines that are selected.
 	 * 
 	 * This is passed to the Zalrotro API for reconciliations group
 	 * creation. 
     */
	@FXML protected void postReconcilation() {
		try {
			if ( (selectedRows == null) || (selectedRows.size() <= 0) ) {
				throw new Exception("Error, no transactions selected.");
			}

			StringBuilder rrsb = new StringBuilder();
			boolean hasselected = false;
			HashSet<String> recnos = new HashSet<String>();
			// The full line list is walked rather than the filtered one, so selected lines hidden
			// by the filter still count. Keys use the same number,line form held in selectedRows.
			for (TransactionTransactionLine ttl : transactionLineObservableList) {
				String key  = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
				if (selectedRows.contains(key)) {
					// The set keeps each reconciliation number once. Three selected lines in
					// groups A, A and B send A,B, in no fixed order.
					recnos.add(ttl.getReconciliationNumber());
				}
			}
			for (String recno : recnos) {
				if (hasselected) {
					rrsb.append(",");
				}
				rrsb.append(recno);
				hasselected = true;
			}
			if (! hasselected) {
				throw new Exception("Error, no transactions selected.");
			}

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.reconcile(rrsb.toString());

			updateReport();
			handleSuccess("Reconciliation saved");
			
		} catch (Exception e) {
			handleError(e);
		}
    }
 
    /*
     * A variation to the main postReconciliation. 
     * This one requires that the total of the selected values
     * must equal the on statement closing balance.
     * 
     * This is passed to the Zalrotro API for reconciliations group
 	 * creation. 
     */
     @FXML protected void postStatementReconcilation() {
	    try {
			if ( (selectedRows == null) || (selectedRows.size() <= 0) ) {
				throw new Exception("Error, no transactions selected.");
			}
			// The statement balance must be entered before any matching is tried.
			Double bb = statement_balance.getDouble();
			if (bb == null) {
				throw new Exception("Error, bank statement balance not entered");
			}
			StringBuilder rrsb = new StringBuilder();
			boolean hasselected = false;
			HashSet<String> recnos = new HashSet<String>();
			for (TransactionTransactionLine ttl : transactionLineObservableList) {
				String key  = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
				if (selectedRows.contains(key)) {
					recnos.add(ttl.getReconciliationNumber());
				}
			}
			for (String recno : recnos) {
				if (hasselected) {
					rrsb.append(",");
				}
				rrsb.append(recno);
				hasselected = true;
			}
			if (! hasselected) {
				throw new Exception("Error, no transactions selected.");
			}
			// round off to 2 dp
			bb = Math.round(bb * 100.0)/ 100.0;
			totalSelectedRecAmount = Math.round(totalSelectedRecAmount * 100.0)/ 100.0;
			if ( (totalSelectedRecAmount == null) || (! totalSelectedRecAmount.equals(bb)) ) {
				throw new Exception("Error, selected transactions do not equal statement balance. Statement = " + bb + " , selected = "+ totalSelectedRecAmount );
			}

			if (account == null) {
				throw new Exception("Error, account is not set.");
			}
			String ai = account.getAccountIdentifier();
			if ( (ai == null) || (ai.isEmpty()) ) {
				throw new Exception("Error, account identifier is not set.");
			}
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI(); 

			// A zero total reconciles only the existing groups and posts no balance journal.
			if (! totalSelectedRecAmount.equals( 0.0 ) ) {
				ZalrotroTrnXBRL stmx = new ZalrotroTrnXBRL();
				stmx.initBusiness();
				Transaction rect = stmx.addBlankTransaction();
				// assume the statement balance is for end of lastToDate.
				if (lastToDate == null) {
					throw new Exception("Error, no date set. Select a date first.");
				}
				rect.setTransactionDate(lastToDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
				rect.setTransactionType("general_journal");
				rect.setTransactionStatus("posted");
				String desc = statement_description.getZalrotroElementValue();
				if ( (desc == null) || (desc.isEmpty()) ) {
					desc = "Statement balance";
				}
				TransactionLine tl = null;
				tl = rect.addBlankTransactionLine();
				// The two lines carry equal and opposite amounts on the same account, so the
				// journal nets to zero. For example, a balance of 250 with multiplier 1 gives a
				// closing line of -250 and a line of +250.
				tl.setAmount(-bb * multiplier);
				tl.setLineComment("Closing: " + desc);
				tl.setAccountIdentifier(ai);
				tl = rect.addBlankTransactionLine();
				tl.setAmount(bb * multiplier);
				tl.setLineComment(desc);
				tl.setAccountIdentifier(ai);
				final ZalrotroTrnXBRL savex = zalrotroAPI.saveTransaction(stmx);
				if (savex == null) {
					throw new Exception("Error, unable to save statement balance transaction.");
				}
				final Business saveb = savex.getBusiness();
				if (saveb == null) {
					throw new Exception("Error, unable to save statement balance transaction.");
				}
				// The first saved line is the closing line. Its new reconciliation number is
				// appended so the statement journal joins the same reconciliation group.
				final Transaction saveT = saveb.getTransaction(0);
				if (saveT == null) {
					throw new Exception("Error, unable to save statement balance transaction.");
				}			
				final TransactionLine saveTl = saveT.getFirstTransactionLine();
				if (saveTl == null) {
					throw new Exception("Error, unable to save statement balance transaction line.");
				}			
				final String stmrec = saveTl.getReconciliationNumber();
				if ( (stmrec == null) || (stmrec.isEmpty()) ) {
					throw new Exception("Error, unable to get reconciliation reference for saved statement balance.");
				}
				rrsb.append(",");
				rrsb.append(stmrec);
			}
			zalrotroAPI.reconcile(rrsb.toString());
			updateReport();
			
	        handleSuccess("Reconciliation saved");
		} catch (Exception e) {
			handleError(e);
		}
    }
     
		
	/* 
	 * This is called any time the selected row changes. When
	 * this occurs, the selected transactionline objects are
	 * looked and the net amounts are totalled. 
	 * 
	 * This also looks for selected transactions that have been
	 * filtered out.
	 * 
	 * This override also totals the reconciliation group amounts,
	 * counting each reconciliation group of the selected lines once.
	 */     
	protected void updateSelectedAmount() {
		// Skips totalling while the flag is set, which avoids repeated work during bulk selection
		// changes.
		if (suspendSelectionChange) {
			return;
		}
		Double totalAmount = 0.0;
		Double totalProvisionAmount = 0.0;
		Double totalRecAmount = 0.0;
		Double totalProvisionRecAmount = 0.0;
		boolean hasselected = false;
		boolean selection_visible = true;
		// Maps each reconciliation number to its group amount. Because put overwrites, a group
		// counted from several lines is added once. For example, two lines in group R worth 40 and
		// one in group S worth 10 total 50.
		HashMap<String,Double> workings = new HashMap<String,Double>();
		HashMap<String,Double> pworkings = new HashMap<String,Double>();
		if (selectedRows != null) {
			for (TransactionTransactionLine ttl : transactionLineObservableList) {
				String key  = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
				if (selectedRows.contains(key)) {
					totalAmount = addDouble(totalAmount, ttl.getDebitNetAmount());
					totalProvisionAmount = addDouble(totalProvisionAmount, ttl.getDebitProvisionAmount());
					hasselected = true;
					// A selected line missing from the filtered items marks the selection as
					// partly hidden, which changes the total label's wording.
					if (! filteredItems.contains(ttl)) {
						selection_visible = false;
					}
					workings.put(ttl.getReconciliationNumber(), ttl.getReconciliationAmount());
					pworkings.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
				}
			}
		}
		for (Double d : workings.values()) {
			totalRecAmount = addDouble(totalRecAmount,  d);
		}
		for (Double d : pworkings.values()) {
			totalProvisionRecAmount = addDouble(totalProvisionRecAmount,  d);
		}
		if (hasselected) {
			// round off to 2 dp
			totalSelectedAmount = Math.round(multiplier * totalAmount * 100.0)/ 100.0;
			totalSelectedProvisionAmount = Math.round(multiplier * totalProvisionAmount * 100.0)/ 100.0;
			totalSelectedRecAmount = Math.round(multiplier * totalRecAmount * 100.0)/ 100.0;
			totalSelectedProvisionRecAmount = Math.round(multiplier * totalProvisionRecAmount * 100.0)/ 100.0;
			totalSelectedCount = selectedRows.size();
			this.selection_visible = selection_visible;
			updateTotalLabel();
		} else {
			totalSelectedAmount = 0.0;
			totalSelectedProvisionAmount = 0.0;
			totalSelectedRecAmount = 0.0;
			totalSelectedProvisionRecAmount = 0.0;
			totalSelectedCount = 0;
			this.selection_visible = selection_visible;
			updateTotalLabel();
		}
	}
	
	/**
	 * The displayed totals come from the base class. The selected totals are set by
	 * updateSelectedAmount, and the wording depends on the count and on whether every selection is
	 * visible.
	 */
	protected void updateTotalLabel() {
		if (total_label == null) {
			return;
		}
		if (totalSelectedCount == 0) {
			total_label.setText("Total displayed net amount: " 
					+ amountFormat.format(totalAmount - totalProvisionAmount)
					+ ", total gross: " + amountFormat.format(totalAmount)
					+ ", total tax: " + amountFormat.format(totalProvisionAmount)
					+ ", total quantity " + quantityFormat.format(totalQuantity)
					+ ", No transactions/transaction lines selected");
			return;
		}
		// The reconciliation group total appears beside the selected net amount because it is the
		// figure compared with the statement balance.
		if (selection_visible) {
			total_label.setText("Total displayed net amount: " 
					+ amountFormat.format(totalAmount - totalProvisionAmount)
					+ ", total gross: " + amountFormat.format(totalAmount)
					+ ", total tax: " + amountFormat.format(totalProvisionAmount)
					+ ", total quantity " + quantityFormat.format(totalQuantity)
					+ ", Total selected net amount: " + amountFormat.format(totalSelectedAmount) 
					+ " (rec group: " + amountFormat.format(totalSelectedRecAmount) + ")"); 
		} else {
			total_label.setText("Total displayed net amount: " 
					+ amountFormat.format(totalAmount - totalProvisionAmount)
					+ ", total gross: " + amountFormat.format(totalAmount)
					+ ", total tax: " + amountFormat.format(totalProvisionAmount)
					+ ", total quantity " + quantityFormat.format(totalQuantity)
					+ ", Total selected net amount: " + amountFormat.format(totalSelectedAmount) 
					+ " (rec group: " + amountFormat.format(totalSelectedRecAmount) + ")"
					+ " (some selections are filtered out)"); 
			
		} 
		
		
	}

	
	protected String getPdfReportName() {
		if (account != null) {
			return account.getAccountName() + " - reconciliation";
		}
		return "Account reconciliation";
	}
	
	protected String getPdfHeading() {
		// Built from the values stored by the last loadReport call, so the heading describes the
		// report last loaded rather than the current filter fields.
		String result = getPdfReportName() + " " + business.getBusinessLegalName();
		if ( (lastDivisionIdentifier != null) && (! lastDivisionIdentifier.isEmpty()) ) {
			result = result +  ", division: " + getDivisionNameOrId(lastDivisionIdentifier);
		}
		if (lastFromDate != null) {
			result = result +  ", from: " + displayDateFormatter.format(lastFromDate);
		}
		if (lastToDate != null) {
			result = result +  ", as at: " + displayDateFormatter.format(lastToDate);
		}
		if ( (lastSearchTextStr != null) && (! lastSearchTextStr.isEmpty()) ) {
			result = result +  ", filter: " + lastSearchTextStr;
		}
		if ( (lastCounterpartyIdentifier != null) && (! lastCounterpartyIdentifier.isEmpty()) ) {
			result = result +  ", counterparty: " + getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
		}
		if ( (lastProvisionIdentifier != null) && (! lastProvisionIdentifier.isEmpty()) ) {
			result = result +  ", provision: " + getProvisionNameOrId(lastProvisionIdentifier);
		}
		if ( (lastJobIdentifier != null) && (! lastJobIdentifier.isEmpty()) ) {
			result = result +  ", job: " + getJobNameOrId(lastJobIdentifier);
		}
		return result;
	}

	protected String getPdfFileName() {
		// The legal name goes through the scene controller's file-safe conversion before it forms
		// part of the file name.
		return "Account_reconciliation_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}

}
