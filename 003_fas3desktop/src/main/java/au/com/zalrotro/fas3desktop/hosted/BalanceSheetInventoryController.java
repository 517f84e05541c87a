/*
 * Runs the balance-sheet inventory report screen. It loads division transactions to fill a filter
 * combo, fetches account and provision totals up to a single end date, and opens drill-down and
 * edit pages from the report. loadReport records the filters it used in the last* fields. Every
 * navigation method then builds a fresh string map from those fields and from chosen entries of
 * the incoming params, and hands it to sceneController.displayPage with a page name that starts
 * with getFXMLPrefix. loadDivisionList fills divisionXBRLConst and divisionList, which
 * displayDivisionList and getDivisionNameOrId read. Both readers cope with those being null.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.IAndEInventoryController;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class BalanceSheetInventoryController extends IAndEInventoryController {
	/**
	 * Division transactions filled by loadDivisionList. This stays null when the API returns no
	 * division constant, and then displayDivisionList shows an empty combo.
	 */
	protected List<Transaction> divisionList;
	@FXML protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;
	/**
	 * Division filter from the most recent loadReport. It is passed on to every page opened here
	 * and named in the PDF heading.
	 */
	protected String lastDivisionIdentifier;
	/**
	 * Source of divisionList and of the name lookups in getDivisionNameOrId. When it is null,
	 * names fall back to raw identifiers.
	 */
	protected ZalrotroTrnXBRL divisionXBRLConst;

	@Override
	protected String getFXMLPrefix() {
		// Every page opened from this controller is named from this prefix, so the main page is
		// "BalanceSheet.fxml" and the inventory drill-down is "BalanceSheetInventory.fxml".
		return "BalanceSheet";
	}

	@Override
	public void loadDivisionList() throws Exception {
		// The API handle comes from sceneController, so nothing can load without it.
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI=sceneController.getZalrotroAPI();
		divisionXBRLConst = zalrotroAPI.getZalrotroTrnXBRLDivisionConst();
		if (divisionXBRLConst != null) {
			divisionList = divisionXBRLConst.getTransactionArrayList();
		}
	}

	@Override
	public void displayDivisionList() {
		// Reads the current selection before the items are replaced, so the same value can be set
		// again afterwards.
		String currentval = filterDivisionIdentifier.getZalrotroElementValue();
		HashMap<String,Transaction> divisionMap=new HashMap<String,Transaction>();
		ObservableList<Pair<String, String>> divisionIdValues = FXCollections.observableArrayList();
		if (divisionList != null) {
			for (Transaction t:divisionList) {
				String id = t.getDivisionIdentifier();
				// Transactions with a null or empty division identifier are skipped. Each kept one
				// becomes an (identifier, division name) pair shown in the combo.
				if (id != null && !id.isEmpty()) {
					divisionMap.put(id, t);	
					divisionIdValues.add(new Pair<String, String>(id, t.getDivisionName()));					
				}
			}
		}
		filterDivisionIdentifier.setItems(divisionIdValues);
		filterDivisionIdentifier.setZalrotroElementValue(currentval);

	}
	/**
	 * Resolves the display label for a division, falling back to the identifier itself at each
	 * failed step. For example, "D1" with no constant, no matching transaction or a blank name
	 * returns "D1". A null or empty identifier returns null.
	 */
	protected String getDivisionNameOrId(String divisionIdentifier)
	{
		if (divisionIdentifier == null || divisionIdentifier.isEmpty()) {
			return null;
		}
		
		if (divisionXBRLConst == null) {
			return divisionIdentifier;
		}

		Transaction t = divisionXBRLConst.getDivisionTransaction(divisionIdentifier);
		if (t == null) {
			return divisionIdentifier;
		}

		String result = t.getDivisionName();
		if (result == null || result.isEmpty()) {
			return divisionIdentifier;
		}

		return result;
	}


	@Override
	protected void loadReport(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier,
			String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
		ZalrotroAPI zalrotroAPI=sceneController.getZalrotroAPI();

		// Totals are requested with a null start date, so they accumulate everything up to toDate.
		// The fromDate argument is not used here.
		List<Transaction> summaryTransaction = zalrotroAPI.getAccountProvisionTotals(filterText, null, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
		// buildReportLines comes from the parent and turns the totals into the lines the screen
		// shows.
		reportLines = buildReportLines(summaryTransaction);

		lastSearchTextStr = filterText;
		// lastFromDate is stored as null to match the query. After this, the navigation methods
		// that test lastFromDate leave out the fromDate parameter.
		lastFromDate = null;
		lastToDate = toDate;
		lastCounterpartyIdentifier = counterpartyIdentifier;
		lastProvisionIdentifier = provisionIdentifier;
		lastDivisionIdentifier = divisionIdentifier;
	}

	@Override
	protected void setUpDateFilters() {
	   	// Only an end date is set up. A "toDate" param in ISO form such as yyyy-MM-dd wins. If it
	   	// fails to parse, the stack trace is printed and the defaults below are used instead.
	   	boolean defaultTheDates=true;
	   	LocalDate toDate = null;
	   	if (params != null) {
	   		String toDateStr = params.get("toDate");
	   		if (toDateStr != null && !toDateStr.isEmpty()) {
	   			try {
	   				toDate=LocalDate.parse(toDateStr);
	   				defaultTheDates=false;
	   			}
	   			catch (Exception e) {
	   				e.printStackTrace();
	   			}
	   		}
	   	}
	   	if (defaultTheDates) {
	        // The default end date is the ledger end date from the business master file, when that
	        // file and date exist.
	        BusinessMasterFile bmf = business.getBusinessMasterFile();
	        if (bmf != null) {
	        	toDate = bmf.getLedgerEndDateAsDate();
	        }
	        if (toDate == null) {
	        	// Falls back to the last day of the current month. The 15th of a 30-day month
	        	// becomes the 1st, then the 1st of the next month, then minus one day gives the
	        	// 30th.
	        	toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
	        }
	   	}

	    setToDate(toDate);
	}

	@Override
	public void gotoIncomeAndExpenditure() {
		try {
			// Reopens the main report page with the current filters. Both dates are always
			// written, using text concatenation.
			HashMap<String, String>params=new HashMap<String,String>();
			params.put("fromDate", ""+lastFromDate);
			params.put("toDate", ""+lastToDate);
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("filterProvisionIdentifier", lastProvisionIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("searchText", lastSearchTextStr);
	
			// Carries the incoming account, and a non-empty transaction number, forward to the
			// reopened page.
			if (this.params != null) {
				params.put("accountIdentifier",this.params.get("accountIdentifier"));
				String transactionNumber = this.params.get("transactionNumber");
				if (transactionNumber != null && !transactionNumber.isEmpty()) {
					params.put("transactionNumber",transactionNumber);
				}
			}
			// Tags the origin as "inventory". gotoInventory checks this exact value before it
			// carries the transaction, provision and account forward.
			params.put("accountType","inventory");
	
			sceneController.displayPage(getFXMLPrefix()+".fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	@Override
	public void gotoIncomeAndExpenditureAccountDetail(String ai) {
		try {
			// Without an account there is no detail page to open, so the error goes to
			// handleError.
			if (ai == null || ai.isEmpty()) {
				throw new Exception("Error, account not selected");
			}
			HashMap<String, String>params=new HashMap<String,String>();
			// The transaction number is kept only when the incoming account matches the target.
			// With incoming "A1" and ai "A1" it is kept; with ai "A2" it is dropped.
			if (this.params != null) {
				String paramsai=this.params.get("accountIdentifier");
				if (paramsai != null && paramsai.equals(ai)) {
					params.put("transactionNumber",this.params.get("transactionNumber"));
				}
			}
			// fromDate is added only when set. Since loadReport stores null, it is normally absent
			// after a report load.
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			params.put("toDate", ""+lastToDate);
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("filterProvisionIdentifier", lastProvisionIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("accountIdentifier", ai);
			params.put("searchText", lastSearchTextStr);

			sceneController.displayPage(getFXMLPrefix()+"AccountDetail.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void gotoIncomeAndExpenditureProvisionDetail(String pi) {
		try {
			if (pi == null || pi.isEmpty()) {
				throw new Exception("Error, provision not selected");
			}
			HashMap<String, String>params=new HashMap<String,String>();
			if (this.params != null) {
				// Same rule as the account detail page, matched on provision instead.
				// filterAccountIdentifier is copied whether or not the provision matches.
				String paramspi=this.params.get("provisionIdentifier");
				if (paramspi != null && paramspi.equals(pi)) {
					params.put("transactionNumber",this.params.get("transactionNumber"));
				}
				params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
			}
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			params.put("toDate", ""+lastToDate);
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("provisionIdentifier",pi);
			params.put("searchText", lastSearchTextStr);

			sceneController.displayPage(getFXMLPrefix()+"ProvisionDetail.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void gotoCostOfGoodsSold() {
		try {
			HashMap<String, String>params=new HashMap<String,String>();
			if (this.params != null) {
				String accountType=this.params.get("accountType");
				// Transaction, provision and account are carried into the cost-of-goods-sold page
				// only when the incoming page was tagged "cogs". Otherwise only the filters pass.
				if (accountType != null && accountType.equals("cogs")) {
					params.put("transactionNumber",this.params.get("transactionNumber"));
					params.put("provisionIdentifier",this.params.get("provisionIdentifier"));
					params.put("accountIdentifier",this.params.get("accountIdentifier"));
				}
				params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
			}
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			params.put("toDate", ""+lastToDate);
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("filterProvisionIdentifier", lastProvisionIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("searchText", lastSearchTextStr);
	
			sceneController.displayPage(getFXMLPrefix()+"CostOfGoodsSold.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	@Override
	public void gotoGoodsSold() {
		try {
			HashMap<String, String>params=new HashMap<String,String>();
			if (this.params != null) {
				String accountType=this.params.get("accountType");
				// Same as gotoCostOfGoodsSold, but the selection is carried only when the incoming
				// accountType is "salesofinventory".
				if (accountType != null && accountType.equals("salesofinventory")) {
					params.put("transactionNumber",this.params.get("transactionNumber"));
					params.put("provisionIdentifier",this.params.get("provisionIdentifier"));
					params.put("accountIdentifier",this.params.get("accountIdentifier"));
				}
				params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
			}
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			params.put("toDate", ""+lastToDate);
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("filterProvisionIdentifier", lastProvisionIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("searchText", lastSearchTextStr);
	
			sceneController.displayPage(getFXMLPrefix()+"GoodsSold.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void gotoInventory() {
		try {
			HashMap<String, String>params=new HashMap<String,String>();
			if (this.params != null) {
				String accountType=this.params.get("accountType");
				// Matches the "inventory" tag that gotoIncomeAndExpenditure sets. A round trip
				// through the main page therefore keeps the selected transaction, provision and
				// account.
				if (accountType != null && accountType.equals("inventory")) {
					params.put("transactionNumber",this.params.get("transactionNumber"));
					params.put("provisionIdentifier",this.params.get("provisionIdentifier"));
					params.put("accountIdentifier",this.params.get("accountIdentifier"));
				}
				params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
			}
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			params.put("toDate", ""+lastToDate);
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("filterProvisionIdentifier", lastProvisionIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("searchText", lastSearchTextStr);
	
			sceneController.displayPage(getFXMLPrefix()+"Inventory.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * General journal transactions open this controller's journal page. Every other type goes to
	 * the parent's gotoEdit, which can dispatch to the sales, purchase and pay slip overrides
	 * below.
	 */
	@Override
	protected void gotoEdit(Transaction t) {
		if (t == null) {
			handleError("Cannot edit transaction, as selected transaction is null");
			return;
		}
		try {
			String tt = t.getTransactionType();
			if (tt != null && tt.equals("general_journal")) {
				try {
					gotoGeneralJournalTransactionEdit(t);
				}
				catch (Exception e) {
					handleError(e);
				}
				// Returning here stops a general journal transaction from also reaching
				// super.gotoEdit, even when opening the journal page failed.
				return;
			}

		}
		catch (Exception e) {
			handleError(e);
		}
		super.gotoEdit(t);
	}

	/**
	 * Opens the general journal edit page with the current filters. Errors are caught and reported
	 * here, so callers see no exception in practice despite the throws clause.
	 */
	protected void gotoGeneralJournalTransactionEdit(Transaction t) throws Exception {

		try {
		HashMap<String, String>params=new HashMap<String,String>();

		if (t != null) {
			// A null transaction still opens the page, just with no transactionNumber.
			params.put("transactionNumber",t.getTransactionNumber());
		}
		if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
		params.put("toDate", ""+lastToDate);
		params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
		params.put("filterProvisionIdentifier", lastProvisionIdentifier);
		if (this.params != null) params.put("accountIdentifier", this.params.get("accountIdentifier"));
		params.put("divisionIdentifier", lastDivisionIdentifier);
		params.put("searchText", lastSearchTextStr);

		sceneController.displayPage(getFXMLPrefix()+"TransactionGeneralJournal.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	protected void gotoSalesTransactionEdit(Transaction transaction) {
		try {
			HashMap<String, String>params=new HashMap<String,String>();
			if (lastCounterpartyIdentifier != null) params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			if (lastToDate != null) params.put("toDate", ""+lastToDate);
			if (lastSearchTextStr != null) params.put("searchText", lastSearchTextStr);
			if (lastDivisionIdentifier != null) params.put("divisionIdentifier", lastDivisionIdentifier);
			if (lastCounterpartyIdentifier != null) params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			if (lastProvisionIdentifier != null) params.put("provisionIdentifier", lastProvisionIdentifier);
			if (lastDivisionIdentifier != null) params.put("divisionIdentifier", lastDivisionIdentifier);
			if (this.params != null && this.params.get("accountIdentifier")!=null) params.put("accountIdentifier", this.params.get("accountIdentifier"));
			if (transaction != null) {
				String transactionNumber = transaction.getTransactionNumber();
				// An empty transaction number is left out, the same as a null transaction.
				if (transactionNumber != null && !transactionNumber.isEmpty()) {
					params.put("transactionNumber", transactionNumber);
				}
			}

			sceneController.displayPage(getFXMLPrefix()+"TransactionSales.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	protected void gotoPurchaseTransactionEdit(Transaction transaction) {
		try {
			HashMap<String, String>params=new HashMap<String,String>();
			if (lastCounterpartyIdentifier != null) params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			if (lastToDate != null) params.put("toDate", ""+lastToDate);
			if (lastSearchTextStr != null) params.put("searchText", lastSearchTextStr);
			if (lastDivisionIdentifier != null) params.put("divisionIdentifier", lastDivisionIdentifier);
			if (lastCounterpartyIdentifier != null) params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			if (lastProvisionIdentifier != null) params.put("provisionIdentifier", lastProvisionIdentifier);
			if (lastDivisionIdentifier != null) params.put("divisionIdentifier", lastDivisionIdentifier);
			if (this.params != null && this.params.get("accountIdentifier")!=null) params.put("accountIdentifier", this.params.get("accountIdentifier"));
			if (transaction != null) {
				String transactionNumber = transaction.getTransactionNumber();
				if (transactionNumber != null && !transactionNumber.isEmpty()) {
					params.put("transactionNumber", transactionNumber);
				}
			}

			sceneController.displayPage(getFXMLPrefix()+"TransactionPurchases.fxml",params);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	protected void gotoPaySlipTransactionEdit(Transaction transaction) throws Exception {
		try {
			if (transaction == null) {
				throw new Exception("Error, for goto pay slip, transaction is required");
			}

			String transactionNumber = transaction.getTransactionNumber();
			if (transactionNumber == null || transactionNumber.isEmpty()) {
				throw new Exception("Error, for goto pay slip, transaction is required");
			}

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			String batchIdentifier=transaction.getBatchIdentifier();
			if (batchIdentifier == null || batchIdentifier.isEmpty()) {
				throw new Exception("Error, for goto pay slip, batch identifier is required");
			}
			// STP2 page unless the batch is found and has another type
			boolean stp2 = true;

    		ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
    		if (batchXBRL != null) {
    			Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
    			if (bt != null) {
    				String batchType = bt.getBatchType();
    				// A null or empty batch type counts as another type, so only a batch typed
    				// exactly "STP2" keeps the STP2 page. For example, "STP2" gives the STP2 page
    				// and "" gives the standard one.
    				if (batchType == null || batchType.isEmpty() || !batchType.equals("STP2")) {
    					stp2=false;
    				}
    			}
    		}

			HashMap<String, String>params=new HashMap<String,String>();
			params.put("transactionNumber",transactionNumber);
			if (lastFromDate != null) params.put("fromDate", ""+lastFromDate);
			params.put("toDate", ""+lastToDate);
			// The provision filter goes under both keys: "filterProvisionIdentifier" always, even
			// if null, and "provisionIdentifier" only when set.
			params.put("filterProvisionIdentifier", lastProvisionIdentifier);
			if (lastDivisionIdentifier != null) params.put("divisionIdentifier", lastDivisionIdentifier);
			if (lastCounterpartyIdentifier != null) params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			if (lastProvisionIdentifier != null) params.put("provisionIdentifier", lastProvisionIdentifier);
			if (lastDivisionIdentifier != null) params.put("divisionIdentifier", lastDivisionIdentifier);
			if (this.params != null && this.params.get("accountIdentifier")!=null) params.put("accountIdentifier", this.params.get("accountIdentifier"));
			params.put("searchText", lastSearchTextStr);

    		if (stp2) {
    			sceneController.displayPage(getFXMLPrefix()+"TransactionEditPaySlipSTP2.fxml",params);
    		}
    		else {
    			sceneController.displayPage(getFXMLPrefix()+"TransactionEditPaySlip.fxml",params);
    		}
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	protected String getPdfReportName() {
        return "Inventory";
    }
    @Override
    protected String getPdfFileName() {
        // The file name is "Inventory_" followed by a file-safe form of the business legal name.
        return "Inventory_"+sceneController.fileSafeString(business.getBusinessLegalName());
    }
    @Override
    protected String getPdfHeading() {
        // The heading starts with the report name and legal name. Each filter from the last load
        // is appended only when set, e.g. "Inventory <legal name>, division: Retail, as at:
        // <date>". There is no from date, matching loadReport.
        String result=getPdfReportName()+" "+business.getBusinessLegalName();
        if (lastDivisionIdentifier != null && !lastDivisionIdentifier.isEmpty()) result += ", division: "+getDivisionNameOrId(lastDivisionIdentifier);

        if (lastToDate != null) result += ", as at: "+displayDateFormatter.format(lastToDate);

        if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) result += ", filter: "+lastSearchTextStr;
        if (lastCounterpartyIdentifier != null && !lastCounterpartyIdentifier.isEmpty()) result+=", counterparty: "+getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
        if (lastProvisionIdentifier != null && !lastProvisionIdentifier.isEmpty()) result+=", provision: "+getProvisionNameOrId(lastProvisionIdentifier);
        return result;
    }
}
