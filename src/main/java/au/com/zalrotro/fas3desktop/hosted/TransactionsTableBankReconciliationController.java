/*
 * Shows bank-reconciliation transactions in a filterable table, lets the user select rows whose
 * total must equal an entered bank statement balance, and posts that reconciliation; the screen
 * can also be exported to PDF or CSV. The class extends the receive-money table controller and
 * overrides its row-building, list-setting, filtering and export hooks. loadPage caches the
 * business and the counterparty and division lists, and displayPageE fills the filter controls
 * before it calls updateReport. selectedRows, totalSelectedAmount and bank_balance are shared
 * between the filter, the total label and postBankReconcilation. Posting may save a
 * closing-balance transaction, then reconciles every selected reconciliation number and refreshes
 * the report with the last filters.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Division;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumber;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;

/**
 * JavaFX controller for the bank reconciliation transactions table.
 */
public class TransactionsTableBankReconciliationController extends TransactionsTableReceiveMoneyController {

	/**
	 * Statement balance typed by the user. getDouble can return null, which leaves the total label
	 * unstyled and makes posting fail the balance check.
	 */
	@FXML
	protected ZalrotroLabelTwoDecimalNumber bank_balance;

	/**
	 * The superclass runs first so inherited wiring exists. The listener then re-evaluates the
	 * total label's success or error style on every balance edit, not only when the selection
	 * changes.
	 */
	public void initialize() {
		super.initialize();
		bank_balance.addTextChangeListener(new ChangeListener<String>() {
		    @Override
		    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		    	updateTotalLabel();
		    }
		});
	}

	/**
	 * Row whose total is signed for reconciliation. With a cash line, the total is that line's
	 * credit amount for the transaction's type with the sign flipped: a credit of 250.00 shows as
	 * -250.00. A null credit is returned as null rather than negated, since negating a null Double
	 * would throw on unboxing. Without a cash line, the transaction's credit total is returned
	 * unchanged.
	 */
	public class CashRow extends ReceivableRow {
		public CashRow(Transaction rt, TransactionLine rtl) throws Exception {
			super(rt, rtl);
		}
		@Override 
		public Double getTotalAmount() {
			if (cashReceivedTL != null) {
				Double res = cashReceivedTL.getCreditAmount(receivableT.getTransactionType());
				if (res == null) {
					return null;
				}
				return -res;
			}
			return receivableT.getCreditTotalAmount();
		}
	}

	/**
	 * The current counterparty, division, date and search filters are copied into the page
	 * parameters, and only non-null values are added. A null transaction opens a blank
	 * reconciliation edit page. A pay slip must have a batch identifier and a batch that can be
	 * fetched: an STP2 batch type goes to its own page, any other type goes to the plain pay-slip
	 * page, and a missing identifier or batch throws. Other batched transactions open the batch
	 * editor, and everything else opens the reconciliation editor. Every exception goes to
	 * handleError.
	 */
	@Override
	protected void gotoTransactionEdit(Transaction t) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			if (lastCounterpartyIdentifier != null) {
				params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			}
			if (lastDivisionIdentifier != null) {
				params.put("divisionIdentifier", lastDivisionIdentifier);
			}
			if (lastFromDate != null) {
				// String concatenation converts the date with its toString form.
				params.put("fromDate", ""+lastFromDate);
			}
			if (lastToDate != null) {
				params.put("toDate", ""+lastToDate);
			}
			if (lastSearchTextStr != null) {
				params.put("searchText", lastSearchTextStr);
			}

			if (t == null) {
				sceneController.displayPage("TransactionEditBankReconciliation.fxml", params);
				return;
			}
			String transactionNumber = t.getTransactionNumber();
			if ((transactionNumber != null) &&
					(transactionNumber.isEmpty() == false)) {
				params.put("transactionNumber", transactionNumber);
			}
			// Only set when a transaction is given, so the blank-page path above sends just the
			// filters.
			params.put("accountType", "bankreconciliation");
			String batchIdentifier = t.getBatchIdentifier();
			String type = t.getTransactionType();
			// The pay-slip branch never falls through: it either returns after displaying a page
			// or throws.
			if (type.equals("pay_slip")) {
				if ((batchIdentifier != null) &&
						(batchIdentifier.isEmpty() == false)) {
					params.put("batchIdentifier", batchIdentifier);
					ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
					Transaction bt = zalrotroAPI.getBatchTransaction(batchIdentifier);
					if (bt == null) {
						throw new Exception("Pay slip batch is null");
					}
					String btType = bt.getBatchType();
					if (btType != null) {
						if (btType.equals("STP2")) {
							sceneController.displayPage("BankReconciliationPaySlipSTP2.fxml", params);
							return;
						}
					}
					sceneController.displayPage("BankReconciliationPaySlip.fxml", params);
					return;
				}
				throw new Exception("Pay slip batch identifier is null");
			} else if ((batchIdentifier != null) &&
					(batchIdentifier.isEmpty() == false)) {
				params.put("batchIdentifier", batchIdentifier);
				sceneController.displayPage("BatchTransactionEdit.fxml", params);
			} else {
				sceneController.displayPage("TransactionEditBankReconciliation.fxml", params);
			}
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Looks up the transaction number held in the current page parameters and opens the first
	 * transaction of the returned business through gotoTransactionEdit. That method then routes it
	 * by type and batch. If params, the lookup or the transaction is missing, a blank
	 * reconciliation edit page opens instead.
	 */
	@FXML
	protected void gotoNonPaySlipEdit() {
		try {
			if (params != null) {
				String transactionNumber = params.get("transactionNumber");
				if ((transactionNumber != null) &&
						(transactionNumber.isEmpty() == false)) {
					params.put("transactionNumber", transactionNumber);
				}
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				ZalrotroTrnXBRL x = zalrotroAPI.getTransaction(transactionNumber);
				if (x != null) {
					Business b = x.getBusiness();
					if (b != null) {
						Transaction editT = b.getTransaction(0);		
						if (editT != null) {
							gotoTransactionEdit(editT);
							return;
						}
					}
				}
			}
			gotoTransactionEdit(null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * The code reads this.sceneController rather than the argument, so it relies on the superclass
	 * call having stored it. The cached business supplies the legal name used in PDF headings and
	 * in export file names.
	 */
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
		super.loadPage(sceneController, params);
		loadCounterpartyList();
		loadDivisionList();
		
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();
	}
	
	/**
	 * The drop-down lists are filled before their values are set from the parameters, so a passed
	 * identifier has an entry to select. With no parameters, both filters are cleared before the
	 * report is rebuilt.
	 */
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		displayCounterpartyList();
		displayDivisionList();
		setUpDateFilters();
		setupEditLink();
		if (params != null) {
			filterCounterpartyIdentifier.setZalrotroElementValue(params.get("counterpartyIdentifier"));
			filterDivisionIdentifier.setZalrotroElementValue(params.get("divisionIdentifier"));	
		} else {
			filterCounterpartyIdentifier.setZalrotroElementValue(null);
			filterDivisionIdentifier.setZalrotroElementValue(null);	
		}
		updateReport();		
	}
	
	/**
	 * Turns a month count into a start date ending at maxDate. A null or zero count returns the
	 * day after maxDate, which gives an empty range. Otherwise the range starts on the first day
	 * of a month: with maxDate in month M, a count of 1 gives the first of M and a count of 3
	 * gives the first of M-2, which covers three whole months.
	 */
	@Override
	protected LocalDate calcFromDate(LocalDate maxDate, Integer dm) {
		if (maxDate == null) {
			return null;
		}
		if ((dm == null) || (dm == 0)) {
			return maxDate.plusDays(1);
		}
		LocalDate minDate = maxDate.withDayOfMonth(1);
		if (dm > 1) {
			return minDate.minusMonths(dm - 1);
		}
		return minDate;
	}

	@Override
	protected String getReportHeading() {
		return "Bank reconciliation";
	}

	/**
	 * Transactions of this type are split by buildReceivableRowList into a header row and per-line
	 * rows. Posting saves its closing-balance transaction under the same literal.
	 */
	@Override
	protected String getTransactionType() {
		return "reconciliation";
	}

	/**
	 * Both bounds are passed straight to the API, and buildReceivableRowList uses the same bounds
	 * for its own reconciliation-date test.
	 */
	@Override
	protected ZalrotroTrnXBRL retrieveTransactions(LocalDate minDate, LocalDate maxDate) throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		return zalrotroAPI.getBankReconciliationTransactionList(minDate, maxDate);
	}

	/**
	 * Returns null rather than an empty list when nothing is retrieved or nothing survives the
	 * filters. setReceivableRowObservableList treats null as clearing the table. A non-empty
	 * division or counterparty identifier must match the transaction's identifier exactly, while a
	 * null or empty one disables that filter.
	 */
	@Override
	protected ObservableList<ReceivableRow> buildReceivableRowList(LocalDate startDate, LocalDate endDate,
			String includeQuotesVal, String counterpartyIdentifier, String divisionIdentifier) throws Exception {
		System.out.println("Building cash rows");

		ZalrotroTrnXBRL gx = retrieveTransactions(startDate, endDate);
		ArrayList<Transaction> tal = new ArrayList<Transaction>();		
		if (gx != null) {
			ArrayList<Transaction> al = gx.getTransactionArrayList();
			if (al != null) {
				tal.addAll(al);
			}
		}

		// An empty or null result from the API ends here, before any row is built.
		if (tal.isEmpty()) {
			return null;
		}
		ArrayList<ReceivableRow> rral = new ArrayList<ReceivableRow>();
		for (Transaction t : tal) {
			if ((divisionIdentifier != null) &&
				(divisionIdentifier.isEmpty() == false)) {
				if (divisionIdentifier.equals(t.getDivisionIdentifier()) == false) {
					continue;
				}
			}
			if ((counterpartyIdentifier != null) &&
				(counterpartyIdentifier.isEmpty() == false)) {
				if (counterpartyIdentifier.equals(t.getCounterpartyIdentifier()) == false) {
					continue;
				}
			}
			String tt = t.getTransactionType();
			if ((tt != null) && 
					(tt.equals(getTransactionType()))) {
				LocalDate md = t.getTransactionReconciliationMaxDateAsDate();
				Double recamt = t.getTransactionReconciliationAmountAsDouble();				
				// A header is skipped only when it was already fully reconciled before the range.
				// That means the reconciliation amount is exactly 0.0 and a max date exists that
				// is before startDate. When there is no startDate, the max date must not be after
				// endDate. Example: amount 0.0 with the max date a week before startDate gives no
				// row, but the same date with amount 15.00 still gives one.
				if ((recamt == null) ||
					(recamt.equals(0.0) == false) ||
					(md == null) ||
					((startDate != null) &&
					 (md.isBefore(startDate) == false)) ||
					((startDate == null) && 
							(endDate != null) &&
							(md.isAfter(endDate)))){
					ReceivableRow rr = new CashRow(t, null);
					rral.add(rr);
				}					
				// Each line is tested with the same rule using its own reconciliation values. One
				// reconciliation transaction can therefore contribute its header row plus any
				// number of line rows.
				for (int i=0; i < t.getTransactionLineCount(); i++) {
					TransactionLine tl = t.getTransactionLine(i);
					md = tl.getReconciliationMaxDateAsDate();
					recamt = tl.getReconciliationAmountAsDouble();
					if ((recamt == null) ||
							(recamt.equals(0.0) == false) ||
							(md == null) ||
							((startDate != null) &&
							 (md.isBefore(startDate) == false)) ||
							((startDate == null) && 
									(endDate != null) &&
									(md.isAfter(endDate)))){
						ReceivableRow rr = new CashRow(t, tl);
						rral.add(rr);
					}
				}
			} else {
				// Transactions of any other type always produce exactly one header-level row, with
				// no reconciliation-date test.
				ReceivableRow rr = new CashRow(t, null);
				rral.add(rr);
			}
		}
		if (rral.isEmpty()) {
			return null;
		}
		if (rral.isEmpty()) {
			return null;
		}
		return FXCollections.observableList(rral);
	}
	
	/**
	 * Writes the inclusive month count between the two dates into displayMonths, which reverses
	 * calcFromDate. From the first of month M-2 to a date in month M, the count is 0*12 + 2 + 1 =
	 * 3. From a November to the following February, it is 12 + 2 - 11 + 1 = 4. A null start, or a
	 * start after the end (the zero-count case of calcFromDate), blanks the field.
	 */
	@Override
	public void setFromDate(LocalDate date, LocalDate endDate) {
		if (date == null) {
			if (displayMonths != null) {
				displayMonths.setZalrotroElementValue("");
			}
			return;
		}
		if (date.isAfter(endDate)) {
			if (displayMonths != null) {
				displayMonths.setZalrotroElementValue("");
			}
			return;
		}
		int months = (endDate.getYear() - date.getYear()) * 12 + 
				     endDate.getMonthValue() - date.getMonthValue() + 1;
		if (displayMonths != null) {
			displayMonths.setZalrotroElementValue(""+months);
		}
	}

	@Override
	public void setToDate(LocalDate date) {
		if (filterToDate != null) {
			filterToDate.setLocalDate(date);
		}
	}

	/**
	 * Selection is reset because the new rows are new objects. The existing list instance is
	 * cleared or refilled in place rather than replaced, so anything already built over it, such
	 * as filteredItems, sees the change.
	 */
	@Override
	protected void setReceivableRowObservableList(ObservableList<ReceivableRow> receivableRowObservableList) {
		selectedRows = new HashSet<ReceivableRow>();
		if ((receivableRowObservableList == null) ||
			(receivableRowObservableList.isEmpty())) {
			this.receivableRowObservableList.clear();
		} else {
			this.receivableRowObservableList.setAll(receivableRowObservableList);
		}
		updateTotalAmount();
	}

	/**
	 * A null filter still hides rows that carry a transaction-line account identifier, so not
	 * every loaded row becomes visible.
	 */
	public void resetSearch() {
		updateFilter(null);
	}

	/**
	 * Reports whether at least one row is visible after the filter is applied. A search with no
	 * matches therefore returns false while leaving the table empty.
	 */
	public boolean searchForText(String searchTextStr) {
		updateFilter(searchTextStr);
		if (filteredItems.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Backward search uses the same filter, so it gives the same result as a forward search.
	 */
	public boolean searchForTextBack(String searchTextStr) {
		return searchForText(searchTextStr);
	}

	/**
	 * The text is stored in lastFilter for the PDF filter line, and then the visibility predicate
	 * is replaced. Matching is a case-insensitive substring test across the comment, document
	 * number, counterparty legal and trading names, the displayed date, and the reconciliation
	 * details. The first hit shows the row.
	 */
	protected void updateFilter(String newValue) {
		lastFilter = newValue;
		if (filteredItems != null) {
			filteredItems.setPredicate(ti -> {
			    if (ti == null) {
			        return false;
			    }
			    // Rows that report a transaction-line account identifier are never shown, even
			    // with empty search text.
			    if (ti.getTransactionLineAccountIdentifier() != null) {
			        return false;
			    }
			    if (newValue == null || newValue.isEmpty()) {
			        return true;
			    }
			
				String transactionComment = ti.getTransactionComment();
				if (transactionComment != null) {
					if (transactionComment.toLowerCase().contains(newValue.toLowerCase())) {
						return true;
					}					
				}

				String docnum = ti.getDocumentNumber();
				if (docnum != null) {
					if (docnum.toLowerCase().contains(newValue.toLowerCase())) {
						return true;
					}
				}
				
				String cid = ti.getCounterpartyIdentifier();
				if ((cid != null) && (cid.isEmpty() == false)) {
					// A failed counterparty lookup counts only as no name match, so one bad
					// identifier cannot stop the filter.
					try {
						Transaction ct = getCounterpartyTransaction(cid);
						if (ct != null) {
							String cname = ct.getCounterpartyLegalName();
							if ((cname != null) && (cname.isEmpty() == false)) {
								if (cname.toLowerCase().contains(newValue.toLowerCase())) {
									return true;
								}
							}
							String ctname = ct.getCounterpartyTradingName();
							if ((ctname != null) && (ctname.isEmpty() == false)) {
								if (ctname.toLowerCase().contains(newValue.toLowerCase())) {
									return true;
								}
							}
						} 
					} catch (Exception ee) {
					}
				}
				
				LocalDate localDate = ti.getTransactionDateAsDate();
				if (localDate != null) {
					// The date is matched in its display format, so search text must be typed the
					// way dates appear in the table.
					String formattedDate = displayDateFormatter.format(localDate);
					if ((formattedDate != null) && (formattedDate.isEmpty() == false)) {
						if (formattedDate.toLowerCase().contains(newValue.toLowerCase())) {
							return true;
						}
					}
				}
			
				String rd = ti.getReconciliationDetailsAndAmount();
				if ((rd != null) && (rd.isEmpty() == false)) {
					if (rd.toLowerCase().contains(newValue.toLowerCase())) {
						return true;
					}
				}
				
			    return false;
			});
		}
		// Selected items are retained between filters.
		// If a visible row is in selectedRows, select it in the table.
		// Selected rows that are not in the table will not
		// be highlighted, but will still be in the selectedRows
		// collection and available if the filter is changed
		// to make that row visible again and selectable.
		for (int row = 0; row < transactionTable.getItems().size(); row++) {
			ReceivableRow ttl = transactionTable.getItems().get(row);
			if (selectedRows.contains(ttl)) { 
				transactionTable.getSelectionModel().select(row);
			}
		}
		// The totals are recomputed after the visible rows and re-selections change.
		updateTotalAmount();
	}
	
	/**
	 * Returns early when the label has not been injected. After the inherited text update, no
	 * selection or an empty balance removes both style classes. Otherwise Double.equals compares
	 * the balance exactly with totalSelectedAmount and sets success or error. A null selected
	 * total never equals the balance, so it shows error.
	 */
	protected void updateTotalLabel() {
		if (total_label == null) {
			return;
		}
		super.updateTotalLabel();
		if (totalSelectedCount == 0) {
			total_label.getStyleClass().removeAll(new String[] { "success" });
			total_label.getStyleClass().removeAll(new String[] { "error" });
		} else {
			Double bb = bank_balance.getDouble();
			if (bb == null) {
				total_label.getStyleClass().removeAll(new String[] { "success" });
				total_label.getStyleClass().removeAll(new String[] { "error" });
			} else {
				if (bb.equals(totalSelectedAmount)) {
					total_label.getStyleClass().removeAll(new String[] { "error" });
					total_label.getStyleClass().add("success");
				} else {
					total_label.getStyleClass().removeAll(new String[] { "success" });
					total_label.getStyleClass().add("error");
				}
			}
		}
	}

	/**
	 * Filter details are added only when the filter hides rows, for example "(displaying 12 of
	 * 40)". When every row is visible, only the business name follows the heading.
	 */
	@Override
	protected String getPdfHeading() {
		int filteredsize = filteredItems.size();
		int allsize = receivableRowObservableList.size();
		if (filteredsize < allsize) {
			return "Bank reconciliation " + business.getBusinessLegalName() + 
					", filter: " + lastSearchTextStr + 
					" (displaying " + filteredsize + " of " + allsize + ")"; 
		}
		return "Bank reconciliation " + business.getBusinessLegalName();
	}

	/**
	 * The CSV export reuses this name, so both exports share one base file name built from the
	 * business legal name.
	 */
	@Override
	protected String getPdfFileName() {
		return "Bank_reconciliation_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}
	
	/**
	 * Draws a landscape report of the visible rows. Columns 0 and 1 span the full width for the
	 * heading and the filter line. Columns 2 to 9 form the table, with positions and widths in
	 * millimetres. The amount and provision totals are summed only from the rows drawn and only
	 * where a value is present, then drawn as a bold totals row. The file is then saved and
	 * opened, and a null output file throws.
	 */
	@Override
	public void pdfCurrentPage(boolean includeBlanks) throws Exception {
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPageLandscape();

		gpw.setColumns(10);
		gpw.setColumnLeftPosAndWidthMM(0, 20.0, 266.0);
		gpw.setColumnLeftPosAndWidthMM(1, 20.0, 266.0);
		
		gpw.setColumnLeftPosAndWidthMM(2, 20.0, 50.0);
		gpw.setColumnLeftPosAndWidthMM(3, 70.0, 24.0);
		gpw.setColumnLeftPosAndWidthMM(4, 94.0, 40.0);
		gpw.setColumnLeftPosAndWidthMM(5, 134.0, 40.0);
		gpw.setColumnLeftPosAndWidthMM(6, 174.0, 26.0);
		gpw.setColumnLeftPosAndWidthMM(7, 204.0, 30.0);
		gpw.setColumnLeftPosAndWidthMM(8, 234.0, 30.0);
		gpw.setColumnLeftPosAndWidthMM(9, 264.0, 20.0);

		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);

		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);
		gpw.setColumnFont(7, gpw.muliLightFont);
		gpw.setColumnFont(8, gpw.muliLightFont);
		gpw.setColumnFont(9, gpw.muliLightFont);
				
		gpw.prepareString(0, getPdfHeading(), true);
		gpw.drawStrings(10.0);
		
		// Lists the division, counterparty and search text in force. Division and counterparty are
		// shown by name when the lookup succeeds, otherwise by identifier.
		StringBuilder filterBuilder = new StringBuilder();
		String prefix = ""; // Used for separators
		if (lastDivisionIdentifier != null && !lastDivisionIdentifier.isEmpty()) {
			String dd = lastDivisionIdentifier;
			Division d = getDivision(lastDivisionIdentifier);
			if (d != null) {
				dd = d.getDivisionName();
			}
			filterBuilder.append("Division: ");
			filterBuilder.append(dd);
			prefix = ", "; // Update prefix for next elements
		}
		if (lastCounterpartyIdentifier != null && !lastCounterpartyIdentifier.isEmpty()) {
			String cd = lastCounterpartyIdentifier;
			Counterparty c = getCounterparty(lastCounterpartyIdentifier);
			if (c != null) {
				cd = c.getAnyCounterpartyName();
			}
			filterBuilder.append("Counterparty: ");
			filterBuilder.append(cd);
			prefix = ", "; // Update prefix for next elements
		}
		if (lastFilter != null && !lastFilter.isEmpty()) {
			filterBuilder.append(prefix); // Add separator if necessary
			filterBuilder.append("Filter text: ");
			filterBuilder.append(lastFilter);
			prefix = ", "; // Update prefix for next elements (not really needed here)
		}
		if (filterBuilder.length() > 0) {
			gpw.prepareString(1, filterBuilder.toString(), true);
			gpw.drawStrings(10.0);
		}						
		
		Double totalAmount = 0.0d;
		Double totalProvisionAmount = 0.0d;
		
		drawPDFColumnHeadings(gpw);
		
		// The callback is registered after the first headings are drawn, so each later page break
		// redraws the headings through newPDFPageAdded.
		gpw.setAddPageCallback(this);

		for (ReceivableRow t : filteredItems) {
			gpw.prepareString(2, t.getReconciliationDetailsAndAmount(), true);
			
			String dateStr = null;
			if (displayDateFormatter != null) {
				// Without a display formatter, the date cell is left null.
				dateStr = displayDateFormatter.format(t.getTransactionDateAsDate());
			}
			gpw.prepareString(3, dateStr, true);

			// cludge for counterparty, lookup name
			String ci = t.getCounterpartyIdentifier();
			if (ci != null && !ci.isEmpty()) {
				Transaction ct = getCounterpartyTransaction(ci);
				if (ct != null) {
					String legalName = ct.getCounterpartyLegalName();
					if (legalName != null) {
						gpw.prepareString(4, legalName, true);
					}					
				}				
			}

			String comment = t.getTransactionComment();
			if (comment != null && !comment.isEmpty()) {
				gpw.prepareString(5, comment, true);
			}
			
			Double amountDouble = t.getTotalAmount();
			if (amountDouble != null) {
				totalAmount = totalAmount + amountDouble;
				gpw.prepareString(6, amountFormat.format(amountDouble), true, "right");
			}

			// cludge for account, lookup name
			String ai = t.getAccountIdentifier();
			if (ai != null && !ai.isEmpty()) {
				Transaction at = getAccountTransaction(ai);
				if (at != null) {
					String accountName = at.getAccountName();
					if (accountName != null) {
						gpw.prepareString(7, accountName, true);
					}					
				}				
			} else {
				// A missing or empty account identifier prints "split..." in place of an account
				// name, and the provision column below follows the same rule.
				gpw.prepareString(7, "split...", true);				
			}

			// cludge for provision, lookup name
			String pi = t.getProvisionIdentifier();
			if (pi != null && !pi.isEmpty()) {
				Transaction pt = getProvisionTransaction(pi);
				if (pt != null) {
					String provisionName = pt.getProvisionName();
					if (provisionName != null) {
						gpw.prepareString(8, provisionName, true);
					}					
				}				
			} else {
				gpw.prepareString(8, "split...", true);				
			}
			
			Double taxAmountDouble = t.getTotalProvisionAmount();
			if (taxAmountDouble != null) {
				totalProvisionAmount = totalProvisionAmount + taxAmountDouble;
				gpw.prepareString(9, amountFormat.format(taxAmountDouble), true, "right");
			}
			
			// The cells prepared above are written as one row before the next row is prepared.
			gpw.drawStrings(5.0);
		}

		// The bold font is switched on only after the loop, so just the totals row is bold.
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(6, gpw.muliBoldFont);
		gpw.setColumnFont(9, gpw.muliBoldFont);

		gpw.prepareString(2, "Totals", true);
		gpw.prepareString(6, amountFormat.format(totalAmount), true, "right");
		gpw.prepareString(9, amountFormat.format(totalProvisionAmount), true, "right");
		gpw.drawStrings();
		
		gpw.addFooter();

		// Exceptions thrown here reach handleError through the pdfCurrentPage wrappers.
		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		if (outputfile == null) {
			throw new Exception("Error, no output file selected"); 
		} else {
			gpw.savePdfReport(outputfile);
			sceneController.desktopOpen(outputfile);
		}
	}

	/**
	 * Column heading texts are taken from the on-screen table columns, so renaming a table column
	 * renames the PDF heading. The light font is restored afterwards, so the rows that follow are
	 * not bold.
	 */
	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(3, gpw.muliBoldFont);
		gpw.setColumnFont(4, gpw.muliBoldFont);
		gpw.setColumnFont(5, gpw.muliBoldFont);
		gpw.setColumnFont(6, gpw.muliBoldFont);
		gpw.setColumnFont(7, gpw.muliBoldFont);
		gpw.setColumnFont(8, gpw.muliBoldFont);
		gpw.setColumnFont(9, gpw.muliBoldFont);
		gpw.prepareString(2, reconciliationDetailsAndAmountColumn.getText(), true);
		gpw.prepareString(3, transactionDateColumn.getText(), true);
		gpw.prepareString(4, transactionCounterpartyColumn.getText(), true);
		gpw.prepareString(5, transactionCommentColumn.getText(), true);
		gpw.prepareString(6, amountColumn.getText(), true, "right");
		gpw.prepareString(7, accountColumn.getText(), true);
		gpw.prepareString(8, provisionColumn.getText(), true);
		gpw.prepareString(9, taxAmountColumn.getText(), true, "right");
		gpw.drawStrings(5.0);
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);
		gpw.setColumnFont(7, gpw.muliLightFont);
		gpw.setColumnFont(8, gpw.muliLightFont);
		gpw.setColumnFont(9, gpw.muliLightFont);
	}

	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
		drawPDFColumnHeadings(gpw);
	}

	/**
	 * The wrapper passes false for includeBlanks and sends any failure to handleError.
	 */
	@Override
	public void pdfCurrentPage() {
		try {
			pdfCurrentPage(false);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Same as pdfCurrentPage but passes true for includeBlanks.
	 */
	@Override
	public void pdfCurrentPageWithBlanks() {
		try {
			pdfCurrentPage(true);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Writes the visible rows with twelve columns. These are the PDF fields plus the document
	 * number, quantity, division name and quote flag, with the header taken from the table column
	 * texts. The writer is flushed and closed in a finally block, so a failed row still releases
	 * the file, and the error then goes to handleError.
	 */
	@Override
	public void csvCurrentPage() {
		try {
			String saveFileName = getPdfFileName();
			File file = sceneController.writeOpenCsvFile(saveFileName);

			FileWriter fileWriter = new FileWriter(file);
			CSVWriter w = new CSVWriter(fileWriter);
			
			try {
		        String[] nextLine = new String[12];
		        nextLine[0] = reconciliationDetailsAndAmountColumn.getText();
		        nextLine[1] = transactionDateColumn.getText();
		        nextLine[2] = transactionCounterpartyColumn.getText();
		        nextLine[3] = transactionCommentColumn.getText();
		        nextLine[4] = documentNumberColumn.getText();
		        nextLine[5] = amountColumn.getText();
		        nextLine[6] = accountColumn.getText();
		        nextLine[7] = provisionColumn.getText();
		        nextLine[8] = taxAmountColumn.getText();
		        nextLine[9] = quantityColumn.getText();
		        nextLine[10] = transactionDivisionColumn.getText();
		        nextLine[11] = isQuoteColumn.getText();
		        w.writeNext(nextLine);
		        
		        // One array is reused for every row, so each slot is reassigned on every pass to
		        // keep values from the previous row out.
		        for (ReceivableRow t : filteredItems) {
			        nextLine[0] = t.getReconciliationDetailsAndAmount();

					String dateStr = null;
					if (displayDateFormatter != null) {
						dateStr = displayDateFormatter.format(t.getTransactionDateAsDate());
					}
			        nextLine[1] = dateStr;

					// cludge for counterparty, lookup name
			        nextLine[2] = null;
					String ci = t.getCounterpartyIdentifier();
					if (ci != null && !ci.isEmpty()) {
						Transaction ct = getCounterpartyTransaction(ci);
						if (ct != null) {
							String legalName = ct.getCounterpartyLegalName();
							if (legalName != null) {
						        nextLine[2] = legalName;
							}					
						}				
					}

			        nextLine[3] = null;
					String comment = t.getTransactionComment();
					if (comment != null && !comment.isEmpty()) {
						nextLine[3] = comment;
					} else {
						nextLine[3] = null;
					}

					nextLine[4] = t.getDocumentNumber();
					
					Double amountDouble = t.getTotalAmount();
					if (amountDouble != null) {
				        // Concatenation uses Double.toString rather than amountFormat, so 1234.5
				        // is written as "1234.5" and 12000000.0 as "1.2E7".
				        nextLine[5] = ""+amountDouble;
					} else {
						nextLine[5] = null;
					}

			        nextLine[6] = null;
					// cludge for account, lookup name
					String ai = t.getAccountIdentifier();
					if (ai != null && !ai.isEmpty()) {
						Transaction at = getAccountTransaction(ai);
						if (at != null) {
							String accountName = at.getAccountName();
							if (accountName != null) {
						        nextLine[6] = accountName;
							}					
						}				
					}

			        nextLine[7] = null;
					// cludge for provision, lookup name
					String pi = t.getProvisionIdentifier();
					if (pi != null && !pi.isEmpty()) {
						Transaction pt = getProvisionTransaction(pi);
						if (pt != null) {
							String provisionName = pt.getProvisionName();
							if (provisionName != null) {
						        nextLine[7] = provisionName;
							}					
						}				
					}

					Double taxAmountDouble = t.getTotalProvisionAmount();
					if (taxAmountDouble != null) {
				        nextLine[8] = ""+taxAmountDouble;
					} else {
						nextLine[8] = null;
					}				
					
					Double quantityDouble = t.getTotalQuantity();
					if (quantityDouble != null) {
				        nextLine[9] = ""+quantityDouble;
					} else {
				        nextLine[9] = null;						
					}

			        nextLine[10] = null;
					// cludge for division, lookup name
					String di = t.getDivisionIdentifier();
					if (di != null && !di.isEmpty()) {
						Transaction dt = getDivisionTransaction(di);
						if (dt != null) {
							String divisionName = dt.getDivisionName();
							if (divisionName != null) {
						        nextLine[10] = divisionName;
							}					
						}				
					}
			        
			        nextLine[11] = t.getIsQuote();
			        w.writeNext(nextLine);
		        }
			} finally {
				w.flush(); 
				w.close();
			}
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public boolean displayDebitsAsPositive() {
		return true;
	}

    /**
     * Posting requires a non-empty selection, an open file and a selected total exactly equal to
     * the bank balance. The distinct reconciliation numbers of the selected rows are joined with
     * commas. When the total is non-zero, a posted closing-balance transaction dated at the last
     * to-date is saved first, and its reconciliation number is appended. All the numbers are then
     * reconciled in one call, the balance is cleared and the report is rebuilt with the last
     * filters.
     */
    @FXML
    protected void postBankReconcilation() {
    	try {
    		if ((selectedRows == null) ||
    			(selectedRows.size() <= 0)) {
    			throw new Exception("Error, no transactions selected.");
    		}
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI == null) {
				throw new Exception("Error, file not opened");
			}
			Double bb = bank_balance.getDouble();
			StringBuilder rrsb = new StringBuilder();
			boolean hasselected = false;
			// The set removes duplicates, so rows sharing a reconciliation number contribute it
			// once: numbers R1, R1 and R2 become "R1,R2" in an unspecified order.
			HashSet<String> recnos = new HashSet<String>();
			for (ReceivableRow rr : selectedRows) {				
				recnos.add(rr.getReconciliationNumber());
			}
			for (String recno: recnos) {
				if (hasselected) {
					rrsb.append(",");
				}
				rrsb.append(recno);
				hasselected = true;
			}
			if (hasselected == false) {
				throw new Exception("Error, no transactions selected.");
			}
			// The comparison is exact Double equality, so an empty balance or any difference in
			// the selected total rejects the post.
			if ((totalSelectedAmount == null) ||
				(totalSelectedAmount.equals(bb) == false)) {
				throw new Exception("Error, selected transactions do not equal bank balance.");
			}
			// A zero total reconciles the selected items against each other alone, with no
			// closing-balance transaction.
			if (totalSelectedAmount.equals(0.0) == false) {
				ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
				gx.initBusiness();
				Transaction rect = gx.addBlankTransaction();
				// The date check comes before anything is saved, so a missing date leaves no
				// partial transaction.
				if (lastToDate == null) {
	    			throw new Exception("Error, no date set. Select a date first.");
				}
				TransactionLine tl = rect.addBlankTransactionLine();
				tl.setAmount(bb);

				if ((lastDivisionIdentifier != null) &&
					(lastDivisionIdentifier.isEmpty() == false)) {
					rect.setDivisionIdentifier(lastDivisionIdentifier);
					Transaction d = zalrotroAPI.getDivisionTransaction(lastDivisionIdentifier);
					if (d != null) {
						rect.setTransactionComment("Closing bank statement balance - " + d.getDivisionName());
						tl.setLineComment("Bank statement balance - " + d.getDivisionName());
					} else {
						rect.setTransactionComment("Closing bank statement balance - division: " + lastDivisionIdentifier);
						tl.setLineComment("Bank statement balance - division: " + lastDivisionIdentifier);
					}
				} else {
					rect.setTransactionComment("Closing bank statement balance");
					tl.setLineComment("Bank statement balance");
				}
				// ISO_LOCAL_DATE formats the date as year-month-day, for example 2000-01-31.
				rect.setTransactionDate(lastToDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
				rect.setTransactionType("reconciliation");
				rect.setTransactionStatus("posted");
				// The first transaction of the saved result must carry a reconciliation number,
				// because that number joins the list passed to reconcile.
				ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTransaction(gx);
				if (resultXBRL == null) {
					throw new Exception("Error, unable to save bank statement balance transaction");
				}
				Business saveB = resultXBRL.getBusiness();
				if (saveB == null) {
					throw new Exception("Error, unable to save bank statement balance transaction");
				}
				Transaction saveT = saveB.getTransaction(0);
				if (saveT == null) {
					throw new Exception("Error, unable to save bank statement balance transaction.");
				}
				String stmrec = saveT.getTransactionReconciliationNumber();
				if ((stmrec == null) || stmrec.isEmpty()) {
					throw new Exception("Error, unable to get reconciliation reference for saved bank statement balance.");
				}
				rrsb.append(",");
				rrsb.append(stmrec);
			}
			zalrotroAPI.reconcile(rrsb.toString());
			handleSuccess("Reconciliation saved");
			// Clearing the balance fires the text listener, which removes the label's success or
			// error style.
			bank_balance.setText(null);
			updateReport(lastFromDate, lastToDate, lastIncludeQuotesVal, lastCounterpartyIdentifier, lastDivisionIdentifier);
		} catch (Exception e) {
			handleError(e);
		}
    }

	/**
	 * The same value is sent as accountType by gotoTransactionEdit.
	 */
	@Override
	protected String getAccountType() {
		return "bankreconciliation";
	}

}
