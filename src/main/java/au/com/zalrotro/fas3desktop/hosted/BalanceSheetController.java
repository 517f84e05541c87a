/*
 * Builds a balance sheet on top of the profit and loss report screen. Account and provision totals
 * are fetched with no start date, grouped into report lines, then folded into asset, liability and
 * equity sections with header and total rows. Lines are keyed by account, by provision group or by
 * a fixed cash, receivables or payables bucket. Income, expense and similar accounts never appear
 * on their own: their net amounts are rolled into retained earnings and total equity. The filters
 * of the last load are kept in inherited fields and replayed into parameter maps when the user
 * double-clicks a row or jumps to a worksheet, edit page or pay slip through the scene controller.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroLabelBlankMonthsHistoryCombo;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.scene.control.TableRow;

/**
 * Keeps the table, rows and navigation helpers of the profit and loss controller. It replaces
 * report building, date handling, PDF naming and edit-page routing with balance sheet versions.
 */
public class BalanceSheetController extends ProfitAndLossController {

	/**
	 * Maps provision leave categories and BAS or tax classification codes to provision group
	 * names. Codes that share a name, such as the several mapped to GST payable, end up on one
	 * report line, because the name becomes part of that line's key.
	 */
	private HashMap<String,String> basgroups = new HashMap<String,String> ();
		
	/**
	 * Injected by the FXML loader from the view element whose fx:id matches this field name.
	 */
	@FXML
	protected ZalrotroLabelBlankMonthsHistoryCombo displayMonths;

	/**
	 * The parent constructor runs first; the group map is then filled once for each controller
	 * instance.
	 */
	public BalanceSheetController() {
		super();
		basgroups.put("NA","GST not applicable");
		basgroups.put("GST_Taxable_Sales","GST payable");
		basgroups.put("Export_Sales","GST free sales tax code");
		basgroups.put("GST_Free_Sales","GST free sales tax code");
		basgroups.put("Input_Taxed_Sales","GST free sales tax code");
		basgroups.put("Sales_Adjustments","GST payable");
		basgroups.put("Capital_Purchases","GST receivable");
		basgroups.put("Non_Capital_Purchases","GST receivable");
		basgroups.put("Purchases_for_Input_Taxed_Sales","GST free purchases tax code");
		basgroups.put("Purchases_for_Input_Taxed_Sales_Capital","GST free purchases tax code");
		basgroups.put("GST_Free_Purchases","GST free purchases tax code");
		basgroups.put("GST_Free_Purchases_Capital","GST free purchases tax code");
		basgroups.put("Purchase_Adjustments","GST receivable");
		basgroups.put("Salaries_and_Wages","Salaries and wages tax code");
		basgroups.put("PAYG_Withholding_Payable","PAYG withholding payable");
		basgroups.put("No_ABN_Withholding","PAYG withholding payable");
		basgroups.put("Other_PAYG_Withholding","PAYG withholding payable");
		basgroups.put("GST_Paid_to_ATO","GST payable");
		basgroups.put("GST_Received_from_ATO","GST receivable");
		basgroups.put("PAYG_Withheld_Paid_to_ATO","PAYG withholding payable");
		basgroups.put("PAYG_Instalment_Accrued","PAYG instalment payable");
		basgroups.put("PAYG_Instalment_Paid_to_ATO","PAYG instalment payable");
		basgroups.put("Wine_Equalisation_Tax_Claimable_Credits","WET payable");
		basgroups.put("Wine_Equalisation_Tax_Liability","WET payable");
		basgroups.put("Wine_Equalisation_Paid_to_ATO","WET payable");
		basgroups.put("Luxury_Car_Tax_Claimable_Credits","LCT payable");
		basgroups.put("Luxury_Car_Tax_Liability","LCT payable");
		basgroups.put("Luxury_Car_Tax_Paid_to_ATO","LCT payable");
		basgroups.put("Fuel_Tax_Claimable_Credits_Tax_Amount","FTC receivable");
		basgroups.put("Fuel_Tax_Overclaimed_Credits_Tax_Amount","FTC receivable");
		basgroups.put("Fuel_Tax_Claimable_Credits","FTC receivable");
		basgroups.put("Fuel_Tax_Overclaimed_Credits","FTC receivable");
		basgroups.put("Fuel_Tax_Credits_Refunded_from_ATO","FTC receivable");
		basgroups.put("GST_Deferred_Liability_On_Import_Duty","GST deferred liability on import duty");
		// Replaces the earlier value stored under NA, so a lookup of NA yields Not applicable. The
		// builder skips NA leave categories and NA BAS codes before reaching this map in the
		// account branch, but a tax classification of NA, or a BAS code of NA on a line with no
		// account, still lands here.
		basgroups.put("NA","Not applicable");
		basgroups.put("PAYG_Individual_Non_Business","PAYG_Individual_Non_Business");
		basgroups.put("PAYG_Voluntary_Agreement","PAYG_Voluntary_Agreement");
		basgroups.put("PAYG_Labour_Hire","PAYG_Labour_Hire");
		basgroups.put("PAYG_Specified","PAYG_Specified");
		basgroups.put("PAYG_JPDA","PAYG_JPDA");
		basgroups.put("PAYG_JPDA_Foreign_Withholding","PAYG_JPDA_Foreign_Withholding");
		basgroups.put("PAYG_Working_Holiday","PAYG_Working_Holiday");
		basgroups.put("PAYG_Foreign_Resident","PAYG_Foreign_Resident");
		basgroups.put("Foreign_Tax_Withheld","Foreign_Tax_Withheld");
		basgroups.put("PAYG_ETP_B","PAYG_ETP - type B");
		basgroups.put("PAYG_ETP_D","PAYG_ETP - type D");
		basgroups.put("PAYG_ETP_N","PAYG_ETP - type N");
		basgroups.put("PAYG_ETP_O","PAYG_ETP - type O");
		basgroups.put("PAYG_ETP_P","PAYG_ETP - type P");
		basgroups.put("PAYG_ETP_R","PAYG_ETP - type R");
		basgroups.put("PAYG_ETP_S","PAYG_ETP - type S");
		basgroups.put("PAYG_ETP_T","PAYG_ETP - type T");
		basgroups.put("Fringe_Benefits_Reportable","Fringe benefits - employer not tax exempt");
		basgroups.put("Fringe_Benefits_Reportable_Exempt","Fringe benefits - employer is tax exempt");
		basgroups.put("Superannuation_SGC_Contributions","Employer super compulsory contributions");
		basgroups.put("Superannuation_Additional_Employer_Contributions","Employer super additional contributions");
		basgroups.put("Expense_Workplace_Giving","Expense_Workplace_Giving");
		basgroups.put("Expense_Union_Or_Professional_Association_Fee","Expense_Union_Or_Professional_Association_Fee");
		basgroups.put("Taxable_Payments_Annual_Report_GST","Taxable_Payments_Annual_Report_GST");
		basgroups.put("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN","Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN");
		// Leave categories use lowercase keys. The account branch of the builder checks the leave
		// category first, so a provision that has one is grouped by leave type rather than by BAS
		// code.
		basgroups.put("annual_leave","Provision for annual leave");
		basgroups.put("personal_leave","Provision for personal leave");
		basgroups.put("long_service_leave","Provision for long service leave");
		basgroups.put("rdo","Provision for rostered day off (RDO)");
		basgroups.put("other_one","Provision for other leave type one");
		basgroups.put("other_two","Provision for other leave type two");
		basgroups.put("other_three","Provision for other leave type three");
		basgroups.put("other_four","Provision for other leave type four");
	}
	
	/**
	 * Installs a row factory on the inherited table. Rows for header and total lines get the
	 * totalRow style class, and a double-click opens the detail behind the row.
	 */
	public void setupIncomeAndExpenditureTable() {
		
		incomeAndExpenditure.setRowFactory(tv -> {
			// The table reuses row objects for different items, so the style class has to be added
			// or removed on every update rather than set once.
			TableRow<ReportLine> row = new TableRow<ReportLine>() {
				@Override
				protected final void updateItem(ReportLine reportLine, boolean empty) {
					super.updateItem(reportLine, empty);
					if(reportLine != null) {
						// The listed values are the classifications given to header and total
						// lines. Any other classification, including null, leaves the row without
						// the totalRow class.
						if((reportLine.getClassification() != null) && (reportLine.getClassification().equals("incomeheader") ||
								reportLine.getClassification().equals("totalincome") ||
								reportLine.getClassification().equals("expenseheader") ||
								reportLine.getClassification().equals("totalexpense") ||
								reportLine.getClassification().equals("netincome") ||
								reportLine.getClassification().equals("totalasset") ||
								reportLine.getClassification().equals("totalliability") ||
								reportLine.getClassification().equals("netassets") ||
								reportLine.getClassification().equals("totalequity") ||
								reportLine.getClassification().equals("totalequityincrease") ||
								reportLine.getClassification().equals("totaldistribution") ||
								reportLine.getClassification().equals("assetheader") ||
								reportLine.getClassification().equals("liabilityheader") ||
								reportLine.getClassification().equals("equityheader") ||
								reportLine.getClassification().equals("distributionheader"))) {
							// Checked first because the style class list accepts duplicates, and
							// repeated updates would otherwise stack the same class.
							if(!getStyleClass().contains("totalRow")) {
								getStyleClass().add("totalRow");
							}
						} else {
							getStyleClass().remove("totalRow");
						}
					}
				}
			};

			// A double-click tries the most specific target first: the merged inventory line, then
			// an account, then a group of provisions, then a single provision. Last come the fixed
			// cash, receivables and payables buckets, chosen by sub-classification.
			row.setOnMouseClicked(event -> {
				// account detail report
				if (event.getClickCount() == 2 && (!row.isEmpty())) {
					ReportLine reportItem = row.getItem();
					if (reportItem != null) {
						// Compared by identity, since inventoryrl is the one line that all
						// inventory accounts were merged into while the map was built.
						if (reportItem == inventoryrl) {
							gotoInventory();
						} else {
							// An account identifier takes precedence over provision identifiers;
							// an empty identifier counts as absent.
							String ai = reportItem.getAccountIdentifier();
							if ((ai != null) && (!ai.isEmpty())) {
								gotoIncomeAndExpenditureAccountDetail(ai);
							} else {
								// Provision group lines carry every provision identifier merged
								// into them. A group with several provisions opens the
								// multi-provision detail, using the group name as the report name.
								Set<String> pis = reportItem.getProvisionIdentifiers();
								if ((pis != null) && (pis.size() > 0)) {
									gotoIncomeAndExpenditureProvisionDetail(pis, reportItem.getName());
								} else {
									// A line that holds a single provision identifier instead of a
									// set opens the single-provision overload.
									String pi = reportItem.getProvisionIdentifier();
									if ((pi != null) && (!pi.isEmpty())) {
										gotoIncomeAndExpenditureProvisionDetail(pi);
									} else {
										// The three page helpers catch their own errors; this
										// catch also covers anything thrown while reading the
										// sub-classification. A line with none of the three
										// sub-classifications does nothing on double-click.
										try {
											String subc = reportItem.getSubClassification();
											if ((subc != null) && subc.equals("cash")) {
												gotoBankReconciliationE();
											} else if ((subc != null) && subc.equals("accountsreceivable")) {
												gotoReceiveMoneyE();
											} else if ((subc != null) && subc.equals("accountspayable")) {
												gotoPayMoneyE();
											}
										}
										catch(Exception e) {
											handleError(e);
										}
									}
								}
							}
						}
					}
				}
			});

			return row;
		});
		
	}	
	
	/**
	 * Used to form page names such as BalanceSheetProvisionDetail.fxml and
	 * BalanceSheetTransactionSales.fxml, so FXML files with this prefix are needed for those
	 * pages.
	 */
	protected String getFXMLPrefix() {
		return "BalanceSheet";
	}
	
    /**
     * Opens the bank reconciliation list with the filters remembered by the last load.
     * lastFromDate is null after a balance sheet load, so no fromDate is sent and the page gets
     * only the end date.
     */
    public void gotoBankReconciliationE() throws Exception {
    	try {
    		Map<String,String> params = new HashMap<String, String>();
	        if(lastFromDate != null) {
	        	params.put("fromDate", ""+lastFromDate);
	        }
        	// Added unconditionally; string concatenation turns a null lastToDate into the text
        	// null.
        	params.put("toDate", ""+lastToDate);
	        params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
	        params.put("divisionIdentifier", lastDivisionIdentifier);
    		// The current transaction number is passed on whatever the earlier account type was,
    		// unlike the receive and pay money variants below.
    		if(this.params != null) {
    			params.put("transactionNumber", this.params.get("transactionNumber"));
    		}
    		sceneController.displayPage("TransactionsTableBankReconciliation.fxml", params);
	        
    	}
    	catch(Exception e) {
    		handleError(e);
    	}
    	
    }

    public void gotoReceiveMoneyE() throws Exception {
    	try {
    		Map<String,String> params = new HashMap<String, String>();
	        if(lastFromDate != null) {
	        	params.put("fromDate", ""+lastFromDate);
	        }
        	params.put("toDate", ""+lastToDate);            	
	        params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
	        params.put("divisionIdentifier", lastDivisionIdentifier);
    		// The transaction number is carried over only when the current parameters came from
    		// the sales worksheet, so a number chosen on another list is not reused for receipts.
    		if(this.params != null) {
    			String accountType = this.params.get("accountType");
    			if((accountType != null) && accountType.equals("salesworksheet")) {
    				params.put("transactionNumber", this.params.get("transactionNumber"));
    			}
    		}
	        sceneController.displayPage("TransactionsTableReceiveMoney.fxml", params);
    	}
    	catch(Exception e) {
    		handleError(e);
    	}
    	
    }

    /**
     * Works like the receive money variant, but opens the pay money list and carries the
     * transaction number only from the purchases worksheet.
     */
    public void gotoPayMoneyE() throws Exception {
    	try {
    		Map<String,String> params = new HashMap<String, String>();
	        if(lastFromDate != null) {
	        	params.put("fromDate", ""+lastFromDate);
	        }
        	params.put("toDate", ""+lastToDate);            	
	        params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
	        params.put("divisionIdentifier", lastDivisionIdentifier);
    		if(this.params != null) {
    			String accountType = this.params.get("accountType");
    			if((accountType != null) && accountType.equals("purchasesworksheet")) {
    				params.put("transactionNumber", this.params.get("transactionNumber"));
    			}
    		}
	        sceneController.displayPage("TransactionsTablePayMoney.fxml", params);
    	}
    	catch(Exception e) {
    		handleError(e);
    	}
    	
    }
	
    /**
     * An empty or null set throws, and the error goes to handleError. A set of one delegates to
     * the single-identifier overload. Larger sets open this controller's own provision detail
     * page.
     */
    public void gotoIncomeAndExpenditureProvisionDetail(Set<String> pis, String reportName) {
		try {
			if((pis == null) || pis.isEmpty()) {
				throw new Exception("Error, provision not selected");
			} else if(pis.size() == 1) {
				gotoIncomeAndExpenditureProvisionDetail(pis.iterator().next());
			} else {
				HashMap<String,String> params = new HashMap<String,String> ();
				// Joins the identifiers with commas in the set's iteration order; for example a
				// set iterating A then B gives A,B, which is sent as provisionIdentifierSet.
				String provisionIdentifierSet = "";
				String prefix = "";
				for(String pi: pis) {
					provisionIdentifierSet = provisionIdentifierSet+prefix+pi;
					prefix = ",";
				}
				// The previous transaction number is kept only if the page was last opened for the
				// same joined identifier string. Returning to the same group restores the selected
				// transaction, while a different group starts without one.
				if(this.params != null) {
					String paramspi = this.params.get("provisionIdentifierSet");
					if((paramspi != null) && paramspi.equals(provisionIdentifierSet)) {
						params.put("transactionNumber", this.params.get("transactionNumber"));
					}
					// filterAccountIdentifier is copied whenever parameters exist, even when the
					// transaction number is dropped.
					params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
				}
		        if(lastFromDate != null) {
		        	params.put("fromDate", ""+lastFromDate);
		        }
	        	params.put("toDate", ""+lastToDate);            	
		        params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
		        params.put("divisionIdentifier", lastDivisionIdentifier);							
		        params.put("provisionIdentifierSet", provisionIdentifierSet);
		        params.put("reportName", reportName);
				sceneController.displayPage(getFXMLPrefix()+"ProvisionDetail.fxml", params);				
			}
		} catch (Exception e) {
			handleError(e);
		}		
    	
    }
    
    public void loadJobList() throws Exception {
    }

    public void displayJobList() {
    }
    
	/**
	 * The fromDate argument is unused: the API is called with null in its place, so the totals
	 * have no start date and run up to toDate.
	 */
	protected void loadReport(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

		List<Transaction> summaryTransaction = zalrotroAPI.getAccountProvisionTotals(filterText,null,toDate,counterpartyIdentifier,provisionIdentifier,divisionIdentifier,jobIdentifier);
		
		// The inherited buildReportLines produces the list the table shows from these summary
		// transactions.
		reportLines = buildReportLines(summaryTransaction);
		
		// remember the filters of this report for later navigation
		lastSearchTextStr = filterText;
		// Stored as null rather than the fromDate argument, so every navigation helper here omits
		// fromDate when it opens a page from this report.
		lastFromDate = null;
		lastToDate = toDate;
		lastCounterpartyIdentifier = counterpartyIdentifier;
		lastProvisionIdentifier = provisionIdentifier;
		lastDivisionIdentifier = divisionIdentifier;
		lastJobIdentifier = jobIdentifier;
	}
	
	/**
	 * Turns summary transactions into report lines. Keys are account identifiers, the fixed keys
	 * cash, accountsreceivable and accountspayable, or p_ plus a provision group name. The first
	 * contribution to a key sets its amount and later ones add to it.
	 */
	public HashMap<String,ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
		// Reset so that each rebuild creates a fresh merged inventory line; the row click handler
		// compares against this field.
		inventoryrl = null;
		HashMap<String,ReportLine> reportLineHashMap = new HashMap<String,ReportLine> ();
		for(Transaction transaction: transactions) {
			String tt = transaction.getTransactionType();
			// Transaction-level totals go by type. Cash received, cash payments and pay slips feed
			// the cash line. Sales invoices and credits feed receivables; purchase invoices and
			// credits feed payables. Each adds the transaction's credit total amount.
			if((tt != null) && tt.equals("cash_received")) {
				ReportLine rl = reportLineHashMap.get("cash");
				if(rl == null) {
					rl = new ReportLine(false);
					reportLineHashMap.put("cash", rl);
					rl.setAmount(transaction.getCreditTotalAmount());
					rl.setClassification("asset");
					rl.setSubClassification("cash");
					rl.setName("Cash at bank");
				} else {
					rl.addAmount(transaction.getCreditTotalAmount());
				}				
			} else if((tt != null) && (tt.equals("cash_payment") || tt.equals("pay_slip"))) {
				// Same body as the cash_received branch. Payments and pay slips adjust the same
				// cash line with the credit total amount, and the sign carried by that amount
				// decides the direction.
				ReportLine rl = reportLineHashMap.get("cash");
				if(rl == null) {
					rl = new ReportLine(false);
					reportLineHashMap.put("cash", rl);
					rl.setAmount(transaction.getCreditTotalAmount());
					rl.setClassification("asset");
					rl.setSubClassification("cash");
					rl.setName("Cash at bank");
				} else {
					rl.addAmount(transaction.getCreditTotalAmount());
				}				
			} else if((tt != null) && (tt.equals("sales_invoice") || tt.equals("sales_credit"))) {
				ReportLine rl = reportLineHashMap.get("accountsreceivable");
				if(rl == null) {
					rl = new ReportLine(false);
					reportLineHashMap.put("accountsreceivable", rl);
					rl.setAmount(transaction.getCreditTotalAmount());
					rl.setClassification("asset");
					rl.setSubClassification("accountsreceivable");
					rl.setName("Accounts receivable");
				} else {
					rl.addAmount(transaction.getCreditTotalAmount());
				}				
			} else if((tt != null) && (tt.equals("purchase_invoice") || tt.equals("purchase_credit"))) {
				ReportLine rl = reportLineHashMap.get("accountspayable");
				if(rl == null) {
					rl = new ReportLine(false);
					reportLineHashMap.put("accountspayable", rl);
					rl.setAmount(transaction.getCreditTotalAmount());
					rl.setClassification("liability");
					rl.setSubClassification("accountspayable");
					rl.setName("Accounts payable");
				} else {
					rl.addAmount(transaction.getCreditTotalAmount());
				}				
			}
			// Every line of the transaction is examined whatever its type. A cash receipt
			// therefore moves the cash line above and can also add to an account, receivables or
			// provision line here.
			for(int i=0;i<transaction.getTransactionLineCount();i++) {
				TransactionLine tl = transaction.getTransactionLine(i);
				@SuppressWarnings("deprecation")
				Account ta = tl.getAccount();
				String ai = null;
				if(ta != null) {
					ai = ta.getAccountIdentifier();
				}
				// Lines with an account go to that account's report line. Lines without one are
				// sent by transaction type to receivables or payables, or otherwise to a provision
				// group.
				if ((ai != null) && !ai.isEmpty() ) {
					ReportLine rl = null;
					Account aa = getAccount(ai);
						if(aa != null) {
							String classificationOne = aa.getAccountClassificationReference();
							// A missing classification is treated as liability here, and this
							// value only decides the inventory test below. The line's stored
							// classification is read from the account again further down.
							if(classificationOne == null || classificationOne.isEmpty()) {
								classificationOne = "liability";
							}
							// All inventory accounts share one line, created for the first
							// inventory account seen and stored under that account's identifier.
							// Later inventory accounts reuse it without a map entry of their own,
							// so the map holds at most one inventory line.
							if(classificationOne.equals("inventory")) {
								if(inventoryrl == null) {
									inventoryrl = new ReportLine("asset", null, "Inventory", true);
									reportLineHashMap.put(ai, inventoryrl);
								}
								rl = inventoryrl;
							} else {
								rl = reportLineHashMap.get(ai);
							}
							// The first time an account is seen, its line starts from this
							// transaction line's debit amount and quantity for the transaction
							// type.
							if(rl == null) {
								rl = new ReportLine(aa,false);
								reportLineHashMap.put(ai,rl);
								rl.setAmount(tl.getDebitAmount(tt));
								rl.setQuantity(tl.getDebitQuantity(tt));
								String cref = aa.getAccountClassificationReference();
								// Profit and loss classifications are relabelled expense, which
								// addTotalLines folds into retained earnings before removing the
								// line. Without this, cogs and salesofinventory would match no
								// section there.
								if((cref != null)&&(cref.equals("income") || cref.equals("expense") || cref.equals("distribution") || cref.equals("cogs") || cref.equals("salesofinventory"))) {
									rl.setClassification("expense");
								} else {
									rl.setClassification(cref);
								}
							} else {
								rl.addAmount(tl.getDebitAmount(tt));
								rl.addQuantity(tl.getDebitQuantity(tt));
							}
							// Keeps the transaction line on the report line. addTotalLines copies
							// these lines into the section totals for account-backed lines.
							rl.addTransactionLineDeductTax(tt, tl, null);

							@SuppressWarnings("deprecation")
							Provision p = tl.getProvision();
							// A provision on an account line also adds to its provision group
							// line, so one transaction line can count towards both an account and
							// a provision group.
							if(p != null) {
								String pi = null;
								pi = p.getProvisionIdentifier();
								if(pi != null && !pi.isEmpty()) {
									String pgroup = "Unknown provision (no BAS classification)";
									Provision pt = getProvision(pi);
									if(pt != null) {
										// The group code is chosen in order: leave category, then
										// gross BAS classification, then tax classification,
										// treating empty and NA as unset. For example, leave
										// category personal_leave maps to the key p_Provision for
										// personal leave.
										String pclass = pt.getProvisionLeaveCategory();
										if((pclass == null) || pclass.isEmpty() || pclass.equals("NA")) {
											pclass = pt.getProvisionGrossBASClassification();
										}
										if((pclass == null) || pclass.isEmpty() || pclass.equals("NA")) {
											pclass = pt.getProvisionTaxPSClassification();
										}
										// A code absent from basgroups makes the lookup return
										// null, and the next check turns that into the unknown
										// group name.
										if((pclass != null) && (!pclass.isEmpty())) {
											pgroup = basgroups.get(pclass);
										}
										if((pgroup == null) || pgroup.isEmpty()) {
											pgroup = "Unknown provision (no BAS classification)";
										}
										// Provisions with the same group name share one line. Its
										// classification comes from whichever provision created
										// the line first.
										ReportLine prl = reportLineHashMap.get("p_"+pgroup);
										if(prl == null) {
											prl = new ReportLine(null,p,false);
											reportLineHashMap.put("p_"+pgroup,prl);
											prl.setAmount(tl.getDebitProvisionAmount(tt));
											prl.setQuantity(tl.getDebitQuantity(tt));
											prl.setClassification(pt.getProvisionClassificationReference());
											prl.setName(pgroup);
										} else {
											prl.addAmount(tl.getDebitProvisionAmount(tt));
											prl.addQuantity(tl.getDebitQuantity(tt));
										}
										// Every contributing provision identifier is recorded,
										// which lets a double-click on the group open a detail for
										// all of them.
										prl.addProvisionIdentifier(pi);
									}
								}
							}
						}
				} else if((tt != null) && (tt.equals("cash_received"))) {
					// Account-less lines of a cash receipt add their cash_received debit amount to
					// the receivables bucket, the same one that sales invoices feed.
					ReportLine rl = reportLineHashMap.get("accountsreceivable");
					if(rl == null) {
						rl = new ReportLine(null,false);
						reportLineHashMap.put("accountsreceivable", rl);
						rl.setAmount(tl.getDebitAmount("cash_received"));
						rl.setClassification("asset");
						rl.setSubClassification("accountsreceivable");
					} else {
						rl.addAmount(tl.getDebitAmount("cash_received"));
					}									
				} else if((tt != null) && (tt.equals("cash_payment"))) {
					// Account-less lines of a cash payment add their debit amount to the payables
					// bucket, the same one that purchase invoices feed.
					ReportLine rl = reportLineHashMap.get("accountspayable");
					if(rl == null) {
						rl = new ReportLine(null,false);
						reportLineHashMap.put("accountspayable", rl);
						rl.setAmount(tl.getDebitAmount("cash_payment"));
						rl.setClassification("liability");
						rl.setSubClassification("accountspayable");
					} else {
						rl.addAmount(tl.getDebitAmount("cash_payment"));
					}									
				} else {
					// Other account-less lines are grouped only by gross BAS classification,
					// without the leave category or tax classification fallbacks used for account
					// lines.
					@SuppressWarnings("deprecation")
					Provision p = tl.getProvision();
					if(p != null) {
						String pi = null;
						pi = p.getProvisionIdentifier();
						if(pi != null && !pi.isEmpty()) {
							// Unlike the account branch, a provision that getProvision cannot find
							// still gets a line, under the unknown group name. The classification
							// is taken from the transaction line's own provision.
							String pgroup = "Unknown provision (no BAS classification)";
							Provision pt = getProvision(pi);
							if(pt != null) {
								String pclass = pt.getProvisionGrossBASClassification();
								if((pclass != null) && (!pclass.isEmpty())) {
									pgroup = basgroups.get(pclass);
								}
								if((pgroup == null) || pgroup.isEmpty()) {
									pgroup = "Unknown provision (no BAS classification)";
								}
							}
							ReportLine rl = reportLineHashMap.get("p_"+pgroup);
							if(rl == null) {
								rl = new ReportLine(null,p,false);
								reportLineHashMap.put("p_"+pgroup,rl);
								rl.setAmount(tl.getDebitProvisionAmount(tt));
								rl.setQuantity(tl.getDebitQuantity(tt));
								rl.setClassification(p.getProvisionClassificationReference());
								rl.setName(pgroup);
							} else {
								rl.addAmount(tl.getDebitProvisionAmount(tt));
								rl.addQuantity(tl.getDebitQuantity(tt));				
							}
							rl.addProvisionIdentifier(pi);
						}
					}
				}
			}
		}
		return reportLineHashMap;
	}

	
	/**
	 * Adds header and total lines to the map, and removes profit and loss lines after folding them
	 * into equity. Every branch is chosen by classification string, so the map is expected in the
	 * form buildReportLineHashMap produces.
	 */
	public void addTotalLines(HashMap<String,ReportLine> reportLineHashMap) throws Exception {
		// Keys are collected here and removed only after the loop, because removing entries while
		// iterating the key set would throw ConcurrentModificationException.
		HashSet<String> removeLines = new HashSet<String> ();
				ReportLine assetHeader = new ReportLine(false);
				assetHeader.setClassification("assetheader");
				assetHeader.setName("Assets");
				ReportLine totalAsset = new ReportLine(false);
				totalAsset.setClassification("totalasset");
				totalAsset.setSubClassification("totalasset");
				totalAsset.setName("Total assets");
				totalAsset.setDisplayProvisionAmounts(false);
				ReportLine liabilityHeader = new ReportLine(false);
				liabilityHeader.setClassification("liabilityheader");
				liabilityHeader.setName("Liabilities");
				ReportLine totalLiability = new ReportLine(false);
				totalLiability.setClassification("totalliability");
				totalLiability.setSubClassification("totalliability");
				totalLiability.setName("Total liabilities");
				totalLiability.setDisplayProvisionAmounts(false);
				ReportLine netAssets = new ReportLine(false);
				netAssets.setClassification("netassets");
				netAssets.setSubClassification("netassets");
				netAssets.setName("Net assets");
				netAssets.setDisplayProvisionAmounts(false);
				ReportLine equityHeader = new ReportLine(false);
				equityHeader.setClassification("equityheader");
				equityHeader.setName("Equity");
				ReportLine totalEquity = new ReportLine(false);
				totalEquity.setClassification("totalequity");
				totalEquity.setSubClassification("totalequity");
				totalEquity.setName("Total equity");
				totalEquity.setDisplayProvisionAmounts(false);
				ReportLine retainedEarnings = new ReportLine(false);
				retainedEarnings.setClassification("retainedearnings");
				retainedEarnings.setSubClassification("retainedearnings");
				retainedEarnings.setName("Retained earnings");
				retainedEarnings.setDisplayProvisionAmounts(false);
				
				// Each line goes to at most one section, by classification. A line with any other
				// classification, or none, stays as it is and adds to no total.
				for(String key: reportLineHashMap.keySet()) {
					ReportLine rl = reportLineHashMap.get(key);
					String classification = rl.getClassification();
					// Profit and loss lines add their net amount to both retained earnings and
					// total equity; for example, nets of 500 and -200 add 300 to each.
					if((classification != null) && (classification.equals("income") || classification.equals("expense") || classification.equals("distribution") || classification.equals("retainedearnings"))) {
						Double tmp = rl.getNetAsDouble();
						if(tmp != null) {
							totalEquity.addAmount(tmp);
							retainedEarnings.addAmount(tmp);
						}
						tmp = rl.getQuantityAsDouble();
						if(tmp != null) {
							retainedEarnings.addQuantity(tmp);
							totalEquity.addQuantity(tmp);
						}
						removeLines.add(key);
					} else if((classification != null) && (classification.equals("asset"))) {
						// Assets and liabilities use the gross amount, whereas profit and loss
						// lines use the net amount.
						Double tmp = rl.getGrossAsDouble();
						if(tmp != null) {
							totalAsset.addAmount(tmp);
							netAssets.addAmount(tmp);
						}
						tmp = rl.getQuantityAsDouble();
						if(tmp != null) {
							totalAsset.addQuantity(tmp);
							netAssets.addQuantity(tmp);
						}
						// Transaction lines are copied into the totals only for account lines or
						// lines marked to be treated as accounts, so provision group lines add
						// amounts but no transaction lines. All are copied under the cash_payment
						// type.
						if((rl.getAccountIdentifier() != null) || rl.getTreatAsAccount()) {
							totalAsset.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
							totalAsset.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
							totalAsset.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
							netAssets.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
							netAssets.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
							netAssets.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
						}
					} else if((classification != null) && (classification.equals("liability"))) {
						Double tmp = rl.getGrossAsDouble();
						if(tmp != null) {
							// Liabilities are added to netAssets just as assets are, so net assets
							// is the plain sum of both gross amounts. An asset of 1000 and a
							// liability of -400 give 600, the sign coming from each line.
							totalLiability.addAmount(tmp);
							netAssets.addAmount(tmp);
						}
						tmp = rl.getQuantityAsDouble();
						if(tmp != null) {
							totalLiability.addQuantity(tmp);
							netAssets.addQuantity(tmp);
						}
						if((rl.getAccountIdentifier() != null) || rl.getTreatAsAccount()) {
							totalLiability.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
							totalLiability.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
							totalLiability.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
							netAssets.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
							netAssets.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
							netAssets.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
						}
					} else if((classification != null) && (classification.equals("equity"))) {
						// Equity lines go only to total equity, never to net assets.
						Double tmp = rl.getGrossAsDouble();
						if(tmp != null) {
							totalEquity.addAmount(tmp);
						}
						tmp = rl.getQuantityAsDouble();
						if(tmp != null) {
							totalEquity.addQuantity(tmp);
						}
						if((rl.getAccountIdentifier() != null) || rl.getTreatAsAccount()) {
							totalEquity.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
							totalEquity.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
							totalEquity.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
						}
					}
				}
				
				// Inserted after the loop so that the new header and total lines are not
				// themselves summed into the totals.
				reportLineHashMap.put("assetheader", assetHeader);
				reportLineHashMap.put("totalasset", totalAsset);
				reportLineHashMap.put("liabilityheader", liabilityHeader);
				reportLineHashMap.put("totalliability", totalLiability);
				reportLineHashMap.put("netassets", netAssets);
				reportLineHashMap.put("equityheader", equityHeader);
				reportLineHashMap.put("retainedearnings", retainedEarnings);
				reportLineHashMap.put("totalequity", totalEquity);
				
				// Drops the folded profit and loss lines from the report; the totals already hold
				// their amounts.
				for(String key: removeLines) {
					reportLineHashMap.remove(key);
				}
	}
	
	/**
	 * Reads the legal name from business, so business has to be set before a PDF heading is built.
	 */
	protected String getPdfHeading() {
		return "Balance sheet "+business.getBusinessLegalName();
	}
	
	/**
	 * The legal name goes through fileSafeString before it becomes part of the file name.
	 */
	protected String getPdfFileName() {
		return "Balance_sheet_"+sceneController.fileSafeString(business.getBusinessLegalName());
	}
	
	/**
	 * Overridden with an empty body. The start date worked out in setUpDateFilters is discarded,
	 * and the report keeps only an end date.
	 */
	public void setFromDate(LocalDate date, LocalDate endDate) {
		// ignore
	}
	
	/**
	 * Works out the end date from the toDate parameter. It falls back to the ledger dates from the
	 * business master file, then to the end of the current month.
	 */
	protected void setUpDateFilters() {
		LocalDate fromDate = null;
		LocalDate toDate = null;
		if(params != null) {
			String fromDateStr = params.get("fromDate");
			String toDateStr = params.get("toDate");
			// An unparsable date is printed and left null rather than stopping the page.
			if((toDateStr != null) && (!toDateStr.isEmpty()) ) {
				try {
					toDate = LocalDate.parse(toDateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((fromDateStr != null) && (!fromDateStr.isEmpty())) {
				try {
					fromDate = LocalDate.parse(fromDateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When a to date exists with no usable from date, or with a from date after it, the
			// from date becomes the day after the to date. A to date on the last day of a month
			// gives the first of the next; only the to date takes effect, because setFromDate
			// ignores its input.
			if((toDate != null) && (fromDate == null)) {
				fromDate = toDate.plusDays(1);
			} else if((toDate != null) && toDate.isBefore(fromDate) ) {
				fromDate = toDate.plusDays(1);
			}
		}
		// Reached only when the parameters gave neither a usable to date nor a usable from date.
		if(toDate == null && fromDate == null) {			
			BusinessMasterFile bmf = business == null ? null : business.getBusinessMasterFile();
			if(bmf != null) {
				fromDate = bmf.getLedgerStartDateAsDate();
				toDate = bmf.getLedgerEndDateAsDate();
			}
			if(toDate == null) {
				// The first of the current month, plus one month, minus one day is the last day of
				// this month; in a 30-day month that is the 30th.
				toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1); // end of this month
				fromDate = toDate.plusDays(1);
			}
		}
		// setToDate runs before setFromDate, and setFromDate receives both dates.
		setToDate(toDate);
		setFromDate(fromDate, toDate);
    }		
	
	/**
	 * Returns to the list page that matches the accountType parameter. Missing parameters or an
	 * unknown type throw, and the error goes to handleError.
	 */
	@FXML
	public void gotoAccountTypeReport() {
		try {
			if (this.params == null) {
				throw new Exception("Error, account type not set");
			}
			String path = this.params.get("accountType");
			if ((path != null) && path.equals("cogs")) {
				gotoCostOfGoodsSold();
			} else if ((path != null) && path.equals("salesofinventory")) {
				gotoGoodsSold();
			} else if ((path != null) && path.equals("inventory")) {
				gotoInventory();
			} else if ((path != null) && path.equals("bankreconciliation")) {
				gotoBankReconciliationE();
			} else if ((path != null) && path.equals("salesworksheet")) {
				gotoReceiveMoneyE();
			} else if ((path != null) && path.equals("purchasesworksheet")) {
				gotoPayMoneyE();
			} else {
				throw new Exception("Error, path not set");
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Opens a transaction editor with the last filters. The worksheet edit page is chosen from
	 * accountType; otherwise the balance sheet sales editor opens.
	 */
	protected void gotoSalesTransactionEdit() {
		try {
    		// Checks the params field, because the local map of the same name is declared below
    		// and shadows the field only from that point.
    		if(params == null) {
    			throw new Exception("Error, no parameters specified");
    		}
    		// A fresh map, so the controller's own parameters are left unchanged; each filter is
    		// added only when set.
    		HashMap<String, String> params = new HashMap<String, String>();
	        if(lastCounterpartyIdentifier != null) {
	        	params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
	        }
	        if(lastDivisionIdentifier != null) {
	        	params.put("divisionIdentifier", lastDivisionIdentifier);
	        }
	        if(lastJobIdentifier != null) {
	        	params.put("jobIdentifier", lastJobIdentifier);
	        }
	        if(lastFromDate != null) {
	        	params.put("fromDate", ""+lastFromDate);
	        }
	        if(lastToDate != null) {
	        	params.put("toDate", ""+lastToDate);
	        }
	        if(lastSearchTextStr != null) {
	        	params.put("searchText", ""+lastSearchTextStr);
	        }
        	// Read through this.params from the field, since the local map holds only filters at
        	// this point.
        	String transactionNumber = this.params.get("transactionNumber");
        	if((transactionNumber != null) && (!(transactionNumber.isEmpty()))) {
        		params.put("transactionNumber", transactionNumber);
        	}
                	
        	String accountType = this.params.get("accountType");
        	if((accountType != null) && (!(accountType.isEmpty()))) {
        		params.put("accountType", accountType);
        		if(accountType.equals("bankreconciliation")) {
        			sceneController.displayPage("TransactionEditBankReconciliation.fxml", params);
        			return;
        		} else if(accountType.equals("salesworksheet")) {
        			sceneController.displayPage("TransactionEditReceiveMoney.fxml", params);
        			return;
        		} else if(accountType.equals("purchasesworksheet")) {
        			sceneController.displayPage("TransactionEditPayMoney.fxml", params);
        			return;
        		}
        	}        	
    		// Reached when accountType is missing or names none of the three worksheets.
    		sceneController.displayPage(getFXMLPrefix()+"TransactionSales.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
    }

    /**
     * Unlike the sales variant, this writes the remembered filters into the controller's own
     * params map and passes that same map on, so the filters remain in it afterwards.
     */
    protected void gotoPurchaseTransactionEdit() {
		try {
    		if(params == null) {
    			throw new Exception("Error, no parameters specified");
    		}
	        if(lastCounterpartyIdentifier != null) {
	        	params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
	        }
	        if(lastDivisionIdentifier != null) {
	        	params.put("divisionIdentifier", lastDivisionIdentifier);
	        }
	        if(lastJobIdentifier != null) {
	        	params.put("jobIdentifier", lastJobIdentifier);
	        }
	        if(lastFromDate != null) {
	        	params.put("fromDate", ""+lastFromDate);
	        }
	        if(lastToDate != null) {
	        	params.put("toDate", ""+lastToDate);
	        }
	        if(lastSearchTextStr != null) {
	        	params.put("searchText", ""+lastSearchTextStr);
	        }	        
        	// Reads back from the map it writes to, so the transaction number and account type are
        	// the ones already in the current parameters.
        	String transactionNumber = params.get("transactionNumber");
        	if((transactionNumber != null) && (!(transactionNumber.isEmpty()))) {
        		params.put("transactionNumber", transactionNumber);
        	}
    		String accountType = params.get("accountType");
        	if((accountType != null) && (!(accountType.isEmpty()))) {
        		if(accountType.equals("bankreconciliation")) {
        			sceneController.displayPage("TransactionEditBankReconciliation.fxml", params);
        			return;
        		} else if(accountType.equals("salesworksheet")) {
        			sceneController.displayPage("TransactionEditReceiveMoney.fxml", params);
        			return;
        		} else if(accountType.equals("purchasesworksheet")) {
        			sceneController.displayPage("TransactionEditPayMoney.fxml", params);
        			return;
        		}
        	}        	
    		sceneController.displayPage(getFXMLPrefix()+"TransactionPurchases.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
    }

    /**
     * Opens a pay slip editor for the current transactionNumber. The STP2 page or the standard
     * page is picked from the batch the transaction belongs to.
     */
    protected void gotoPaySlipTransactionEdit() throws Exception {
		try {
    		// A missing transaction number, transaction, business, first transaction or batch
    		// identifier throws, and each error ends in handleError.
    		String transactionNumber = this.params.get("transactionNumber");
    		if((transactionNumber == null) || (transactionNumber.isEmpty())) {
    			throw new Exception("Error, for goto pay slip, transaction is required");
    		}
    		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
    		ZalrotroTrnXBRL tx = zalrotroAPI.getTransaction(transactionNumber);
    		if(tx == null) {
    			throw new Exception("Error, for goto pay slip, transaction is required");
    		}
    		Business b = tx.getBusiness();
    		if(b == null) {
    			throw new Exception("Error, for goto pay slip, transaction is required");
    		}
    		// Only the first transaction of the fetched business is used, and its number, not the
    		// parameter, is sent to the next page.
    		Transaction t = b.getTransaction(0);
    		if(t == null) {
    			throw new Exception("Error, for goto pay slip, transaction is required");
    		}
    		String batchIdentifier = t.getBatchIdentifier();
    		if((batchIdentifier == null) || (batchIdentifier.isEmpty())) {
    			throw new Exception("Error, for goto pay slip, batch identifier is required");
    		}
    		// STP2 is the default. It becomes false only when the batch and its batch transaction
    		// are both found and the batch type is anything other than STP2; a batch that cannot
    		// be loaded still opens the STP2 page.
    		boolean stp2 = true;
    		ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
    		if(batchXBRL != null) {
        		Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
        		if(bt != null) {
        			String batchType = bt.getBatchType();
        			if((batchType == null) || (batchType.isEmpty()) ||(!(batchType.equals("STP2")))) {
        				stp2 = false;
        			}
        		}
    		}
    		// A new local map shadows the params field; the lines below read the current
    		// parameters through this.params.
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("transactionNumber", t.getTransactionNumber());
	        if(lastFromDate != null) {
	        	params.put("fromDate", ""+lastFromDate);
	        }
        	params.put("toDate", ""+lastToDate);            	
	        params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
	        params.put("filterProvisionIdentifier", lastProvisionIdentifier);
	        params.put("accountIdentifier", this.params.get("accountIdentifier"));
	        params.put("searchText", lastSearchTextStr);
	        if(lastDivisionIdentifier != null) {
	        	params.put("divisionIdentifier", lastDivisionIdentifier);
	        }
	        if(lastJobIdentifier != null) {
	        	params.put("jobIdentifier", lastJobIdentifier);
	        }
			params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
	        params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
			params.put("provisionIdentifierSet", this.params.get("provisionIdentifierSet"));
        	
        	String accountType = this.params.get("accountType");
        	// From the bank reconciliation worksheet, the pay slip opens in its bank
        	// reconciliation form, which also receives the batch identifier.
        	if((accountType != null) && (!(accountType.isEmpty()))) {
        		if(accountType.equals("bankreconciliation")) {
        			params.put("batchIdentifier", batchIdentifier);
        			if(stp2) {
        				sceneController.displayPage("BankReconciliationPaySlipSTP2.fxml", params);
        			} else {    			
        				sceneController.displayPage("BankReconciliationPaySlip.fxml", params);
        			}
        			return;
        		}
        	}        		
			// Any other account type, or none, uses the editor page named with this controller's
			// prefix.
			if(stp2) {
				sceneController.displayPage(getFXMLPrefix()+"TransactionEditPaySlipSTP2.fxml", params);
			} else {
				sceneController.displayPage(getFXMLPrefix()+"TransactionEditPaySlip.fxml", params);
			}
		} catch (Exception e) {
			handleError(e);
		}		
    }
		
}
