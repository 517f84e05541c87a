/*
 * Builds a cost of goods sold report. buildReportLineHashMap totals debit amounts and quantities
 * into one line per account classified "cogs", and addTotalLines then adds a header line and a
 * grand total over those lines. Going back to the income and expenditure page carries the current
 * filters with accountType set to "cogs". Search does not filter here; it only refreshes the
 * report and reports whether any transactions exist.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the income and expenditure for cost of goods sold for a business.
 */
public class IAndECostOfGoodsSoldController extends IncomeAndExpenditureController {

	public void gotoIncomeAndExpenditure() {
		try {
			HashMap<String,String> params = new HashMap<>();
			// The current date range, counterparty, provision and search filters are sent on, so
			// the target page opens with the same selection.
			params.put("fromDate", "" + lastFromDate);
			params.put("toDate", "" + lastToDate);
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("filterProvisionIdentifier", lastProvisionIdentifier);
			params.put("searchText",lastSearchTextStr);
			if (this.params != null) {
				params.put("accountIdentifier", this.params.get("accountIdentifier"));
				String transactionNumber = this.params.get("transactionNumber");
				// A transaction number is sent only when it is present and non-empty.
				if (transactionNumber != null && !transactionNumber.isEmpty()) {
					params.put("transactionNumber", transactionNumber);
				}
			}
			params.put("accountType", "cogs");
			sceneController.displayPage(getFXMLPrefix()+".fxml",params);
		} catch (Exception e) {
			handleError(e);
		}			
	}
	
	@Override
	public void addTotalLines(HashMap<String,ReportLine> reportLineHashMap) throws Exception {
		// The header line has no account. It only labels the section.
		ReportLine expenseHeader = new ReportLine(null,true);
		expenseHeader.setClassification("expenseheader");
		expenseHeader.setName("Cost of goods sold");
		ReportLine totalExpense = new ReportLine(true);
		totalExpense.setClassification("totalexpense");
		totalExpense.setSubClassification("totalexpense");
		totalExpense.setName("Total cost of goods sold");
		HashMap<String,ReportLine> subctotals = new HashMap<>();
		for (ReportLine reportLine: reportLineHashMap.values()) {
			String classification = reportLine.getClassification();
			// Only lines classified "expense" are added up, and buildReportLineHashMap gives that
			// class to every cogs account line. For example, two accounts with gross 100.0 and
			// 50.0 give a total of 150.0. A null amount or quantity is skipped.
			if (classification != null && classification.equals("expense")) {
				Double amount = reportLine.getGrossAsDouble();
				if (amount != null) {
					totalExpense.addAmount(amount);
				}
				Double quantity = reportLine.getQuantityAsDouble();
				if (quantity != null) {
					totalExpense.addQuantity(quantity);
				}
				//add transaction lines by type
				totalExpense.addTransactionLinesDeductTax("cash_payment", reportLine.getTransactionLinesDeductTax());
				totalExpense.addTransactionLinesAddTax("cash_payment", reportLine.getTransactionLinesAddTax());
				totalExpense.addTransactionLinesIgnoreTax("cash_payment", reportLine.getTransactionLinesIgnoreTax());
				String subClassification = reportLine.getSubClassification();
				if (subClassification == null || subClassification.isEmpty()) {
					subClassification = "other";
				}
			}
		}					
		reportLineHashMap.putAll(subctotals);
		// The two total lines are stored under fixed keys, next to the account-identifier keys
		// from buildReportLineHashMap.
		reportLineHashMap.put("expenseheader", expenseHeader);	
		reportLineHashMap.put("totalexpense", totalExpense);
		
	}

	@Override
	public HashMap<String,ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
		HashMap<String,ReportLine> reportLineHashMap = new HashMap<>();

		//loop over all the transactions and build the report lines for cost of goods sold accounts.
		for (Transaction transaction: transactions) {
			String transactionType = transaction.getTransactionType();
			for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
				TransactionLine transactionLine = transaction.getTransactionLine(i);
				Account transactionAccount = transactionLine.getAccount();
				String accountIdentifier = null;
				if (transactionAccount != null) {
					accountIdentifier = transactionAccount.getAccountIdentifier();
				}
				if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
					ReportLine reportLine = null;
					// The classification is read from the account found through getAccount for the
					// identifier, not from the object attached to the line.
					Account account = getAccount(accountIdentifier);
					if (account != null) {
						String classification_one = account.getAccountClassificationReference();
						if (classification_one != null && classification_one.equals("cogs")) {
							reportLine = reportLineHashMap.get(accountIdentifier);
							if (reportLine == null) {
								reportLine = new ReportLine(account, true);
								reportLineHashMap.put(accountIdentifier, reportLine);
								// Debit amount and quantity are worked out for the transaction's
								// type, so the same line can contribute differently under
								// different types.
								reportLine.setAmount(transactionLine.getDebitAmount(transactionType));
								reportLine.setQuantity(transactionLine.getDebitQuantity(transactionType));
								reportLine.setClassification("expense");
								reportLine.setSubClassification("other");
							} else { 
								//just increase the total
								reportLine.addAmount(transactionLine.getDebitAmount(transactionType));
								reportLine.addQuantity(transactionLine.getDebitQuantity(transactionType));
							}
							// Every matching line is recorded under its transaction type in the
							// deduct-tax group. addTotalLines later gathers these groups.
							reportLine.addTransactionLineDeductTax(transactionType, transactionLine, null);						
						}
					}
				}
			}
		}					
		return reportLineHashMap;
	}

    @Override
    public boolean searchForTextBack(String searchTextStr) {
    	// Backward search behaves the same as forward search because nothing is filtered.
    	return searchForText(searchTextStr);
    }

	
    @Override
    public boolean searchForText(String searchTextStr) {
    	// The search text is ignored. The report is rebuilt, and true is returned only when the
    	// data holder exists and has at least one transaction.
    	updateReportUser();
    	if (zalrotroTrnXBRL == null) {
    		return false;
    	}
        ArrayList<Transaction> ts = zalrotroTrnXBRL.getTransactionArrayList();
    	if (ts == null || ts.isEmpty()) {
    		return false;
    	} else {
    		return true;
    	}
    }

	@Override
	protected String getPdfHeading() {
		// The heading and the file name are both built from the business's legal name.
		return "Cost of goods sold " + business.getBusinessLegalName();
	}

	@Override
	protected String getPdfFileName() {
		return "Cost_of_goods_sold_" + sceneController.fileSafeString(business.getBusinessLegalName());	
	}
		
}
