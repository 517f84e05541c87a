/*
 * Runs the profit-and-loss report page on top of the income-and-expenditure controller, adding
 * division and job filters to the inherited ones. loadPage runs the base load and then fills
 * divisionList and jobList through the scene controller's ZalrotroAPI; the display methods turn
 * those lists into combo items. loadReport fetches account/provision totals for all filters and
 * records them in the last* fields. Every goto method reads those fields, so drill-down and edit
 * pages open with the filters of the latest report. addTotalLines reshapes the report map into
 * income, expense, net-income and optional distribution sections.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.IncomeAndExpenditureController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

/**
 * Page names are built from getFXMLPrefix, so a subclass that overrides it reaches its own detail
 * and edit pages through the same goto methods.
 */
public class ProfitAndLossController  extends IncomeAndExpenditureController {

    /**
     * Transactions from the division XBRL, used both for combo items and for name lookups; stays
     * null until loadDivisionList finds a division XBRL.
     */
    protected List<Transaction> divisionList;
	/**
	 * Transactions from the job XBRL; loadJobList resets it to null before each load.
	 */
	protected List<Transaction> jobList;

	/**
	 * Used without null checks throughout, so the page's FXML has to declare this control.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;

	/**
	 * Optional: every use checks it for null first, so a page without a job filter still works.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete filterJobIdentifier;

	/**
	 * Filter values from the latest successful loadReport; the goto methods forward them so the
	 * next page applies the same division and job.
	 */
	protected String lastDivisionIdentifier;
	protected String lastJobIdentifier;

	/**
	 * Combined with a page suffix, e.g. "ProfitAndLoss" + "AccountDetail.fxml" gives
	 * "ProfitAndLossAccountDetail.fxml".
	 */
	protected String getFXMLPrefix() {
		return "ProfitAndLoss";
	}
	
	/**
	 * Fails with an exception when no scene controller is set. If the API returns no division
	 * XBRL, divisionList keeps whatever value it already had.
	 */
	public void loadDivisionList() throws Exception {

		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

		ZalrotroTrnXBRL divisionXBRL = zalrotroAPI.getZalrotroTrnXBRLDivision();
		if (divisionXBRL != null) divisionList =  divisionXBRL.getTransactionArrayList();

	}


    /**
     * Rebuilds the combo items from divisionList as (identifier, name) pairs. Entries with a null
     * or empty identifier are skipped, and an identifier that appears twice is listed twice.
     */
    public void displayDivisionList() {

		// Read before setItems replaces the items, so the selection can be put back afterwards.
		String currentval = filterDivisionIdentifier.getZalrotroElementValue();

		HashMap<String, Transaction> divisionMap = new HashMap<String, Transaction>();
		ObservableList<Pair<String, String>> divisionIdValues = FXCollections.observableArrayList();
		if (divisionList != null) {
			for (Transaction t : divisionList) {
				String id = t.getDivisionIdentifier();
				if (id != null && !id.isEmpty()) {
					divisionMap.put(id, t);
					divisionIdValues.add(new Pair(id, t.getDivisionName()));
				}

			}
		}
		filterDivisionIdentifier.setItems(divisionIdValues);

		// Restores the earlier selection, so a refresh of the list does not clear the filter.
		filterDivisionIdentifier.setZalrotroElementValue(currentval);

	}

	/**
	 * Same contract as loadDivisionList, but the list is cleared first. A missing job XBRL
	 * therefore leaves no jobs instead of stale ones.
	 */
	public void loadJobList() throws Exception {
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}

		jobList = null;

		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

		ZalrotroTrnXBRL jobXBRL = zalrotroAPI.getZalrotroTrnXBRLJob();
		if (jobXBRL != null) jobList =  jobXBRL.getTransactionArrayList();

	}

	public void displayJobList() {
		// Pages without a job combo have nothing to fill.
		if (filterJobIdentifier == null) return;

		String currentval = filterJobIdentifier.getZalrotroElementValue();

		HashMap<String, Transaction> jobMap = new HashMap<String, Transaction>();
		ObservableList<Pair<String, String>> jobIdValues = FXCollections.observableArrayList();
		if (jobList != null) {
			for (Transaction t : jobList) {
				String id = t.getJobIdentifier();
				if (id != null && !id.isEmpty()) {
					jobMap.put(id, t);
					jobIdValues.add(new Pair(id, t.getJobName()));
				}

			}
		}
		// As with divisions, the selection read above is restored after the items are replaced.
		filterJobIdentifier.setItems(jobIdValues);

		filterJobIdentifier.setZalrotroElementValue(currentval);

	}


	protected String getFilterDivisionIdentifier() {
		return filterDivisionIdentifier.getZalrotroElementValue();
	}

	/**
	 * Names for the PDF heading of the report pages built on this one: the name when the loaded
	 * list has one, otherwise the identifier itself; null for no identifier.
	 */
	protected String getDivisionNameOrId(String divisionIdentifier) {
		// With no identifier there is no heading part, so null is returned rather than an empty
		// name.
		if (divisionIdentifier == null || divisionIdentifier.isEmpty()) return null;
		if (divisionList != null) {
			for (Transaction t : divisionList) {
				// The first entry that has this identifier and a non-empty name wins. Entries with
				// the identifier but a blank name are passed over, e.g. names "" then "Sales" for
				// "D1" return "Sales".
				if (divisionIdentifier.equals(t.getDivisionIdentifier()) && t.getDivisionName() != null && !t.getDivisionName().isEmpty()) return t.getDivisionName();
			}
		}
		return divisionIdentifier;
	}

	/**
	 * Same rule as the division lookup, against jobList: null for no identifier, the first
	 * non-empty job name for it, otherwise the identifier itself.
	 */
	protected String getJobNameOrId(String jobIdentifier) {
		if (jobIdentifier == null || jobIdentifier.isEmpty()) return null;
		if (jobList != null) {
			for (Transaction t : jobList) {
				if (jobIdentifier.equals(t.getJobIdentifier()) && t.getJobName() != null && !t.getJobName().isEmpty()) return t.getJobName();
			}
		}
		return jobIdentifier;
	}

	protected String getCounterpartyAnyNameOrId(String counterpartyIdentifier) {
		if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) return null;
		if (counterpartyList != null) {
			for (Transaction t : counterpartyList) {
				// Unlike the division and job lookups, the first identifier match returns
				// directly, without checking that the returned name is non-empty.
				if (counterpartyIdentifier.equals(t.getCounterpartyIdentifier())) return t.getCounterpartyAnyNameOrId();
			}
		}
		return counterpartyIdentifier;
	}

	/**
	 * Falls back to the identifier when the inherited provision lookup gives a null or empty name.
	 */
	protected String getProvisionNameOrId(String provisionIdentifier) {
		String name = getProvisionName(provisionIdentifier);
		if (name == null || name.isEmpty()) return provisionIdentifier;
		return name;
	}


	protected String getFilterJobIdentifier() {
		// No job combo on the page means no job filter.
		if (filterJobIdentifier == null) return null;
		return filterJobIdentifier.getZalrotroElementValue();
	}

	/**
	 * Makes one API call for the provision totals under all seven filters and turns them into
	 * report lines.
	 */
	protected void loadReport(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier,
										   String divisionIdentifier, String jobIdentifier) throws Exception {

		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// If this call throws, the assignments below never run, so reportLines and the last*
		// filters still describe the previous report.
		List<Transaction> summaryTransaction = zalrotroAPI.getAccountProvisionTotals(filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier,
				                                                           	   divisionIdentifier, jobIdentifier);

		reportLines = buildReportLines(summaryTransaction);

		// Stored only after the report is built, so the goto methods always forward the filters of
		// the report being shown.
		lastSearchTextStr = filterText;
		lastFromDate = fromDate;
		lastToDate = toDate;
		lastCounterpartyIdentifier = counterpartyIdentifier;
		lastProvisionIdentifier = provisionIdentifier;
		lastDivisionIdentifier = divisionIdentifier;
		lastJobIdentifier = jobIdentifier;

	}

	/**
	 * Runs the base disabling first, then locks the division combo and, when present, the job
	 * combo.
	 */
	protected void disableFilters() {
		super.disableFilters();

		filterDivisionIdentifier.disableZalrotroXBRL();
		if (filterJobIdentifier != null) {
			filterJobIdentifier.disableZalrotroXBRL();
		}


	}

	/**
	 * Mirror of disableFilters: base filters first, then division and, when present, job.
	 */
	protected void enableFilters() {
		super.enableFilters();

		filterDivisionIdentifier.enableZalrotroXBRL();
		if (filterJobIdentifier != null) {
			filterJobIdentifier.enableZalrotroXBRL();
		}

	}

	/**
	 * After the base display, sets the combos from the page parameters. A missing key gives null,
	 * and no parameters at all clears both filters.
	 */
	public void displayPageE() throws Exception {
		super.displayPageE();
		if (params != null) {
			filterDivisionIdentifier.setZalrotroElementValue(params.get("divisionIdentifier"));
			if (filterJobIdentifier != null) {
				filterJobIdentifier.setZalrotroElementValue(params.get("jobIdentifier"));
			}

		} else {
			filterDivisionIdentifier.setZalrotroElementValue(null);
			if (filterJobIdentifier != null) {
				filterJobIdentifier.setZalrotroElementValue(null);
			}
		}
	}

	/**
	 * Division and job lists load only after the base page load; each throws if sceneController is
	 * still null at that point.
	 */
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController,params);
		loadDivisionList();
		loadJobList();
	}



	/**
	 * Replaces the detail lines in the map with section lines under fixed keys. Income, expense
	 * and distribution lines are summed into their section totals. Every line feeds
	 * totalEquityIncrease, while net income is totalIncome plus totalExpense only. Lines of any
	 * other or null classification are dropped. Amounts are added as given: income grosses 100 and
	 * 50 with an expense gross of -30 give total income 150, total expenses -30 and net income
	 * 120.
	 */
	public void addTotalLines(HashMap<String, ReportLine> reportLineHashMap) throws Exception {

		ReportLine incomeHeader = new ReportLine(null, false);
		incomeHeader.setClassification("incomeheader");
		incomeHeader.setName("Income");

		ReportLine totalIncome = new ReportLine(false);
		totalIncome.setClassification("totalincome");
		totalIncome.setSubClassification("totalincome");
		totalIncome.setName("Total income");
		// Totals and net lines carry no per-provision amounts; only their overall amount and
		// quantity are shown.
		totalIncome.setDisplayProvisionAmounts(false);

		ReportLine expenseHeader = new ReportLine(null, false);
		expenseHeader.setClassification("expenseheader");
		expenseHeader.setName("Expenses");

		ReportLine totalExpense = new ReportLine(false);
		totalExpense.setClassification("totalexpense");
		totalExpense.setSubClassification("totalexpense");
		totalExpense.setName("Total expenses");
		totalExpense.setDisplayProvisionAmounts(false);

		ReportLine netIncome = new ReportLine(false);
		netIncome.setClassification("netincome");
		netIncome.setSubClassification("netincome");
		netIncome.setName("Net income");
		netIncome.setDisplayProvisionAmounts(false);

		ReportLine equityHeader = new ReportLine(null, false);
		equityHeader.setClassification("distributionheader");
		equityHeader.setName("Distributions from equity");

		ReportLine totalEquity = new ReportLine(true);
		totalEquity.setClassification("totaldistribution");
		totalEquity.setSubClassification("totaldistribution");
		totalEquity.setName("Total distributions from equity");
		totalEquity.setDisplayProvisionAmounts(false);

		ReportLine totalEquityIncrease = new ReportLine(false);
		totalEquityIncrease.setClassification("totalequityincrease");
		totalEquityIncrease.setSubClassification("totalequityincrease");
		totalEquityIncrease.setName("Total increase/(decrease) in equity");
		totalEquityIncrease.setDisplayProvisionAmounts(false);

		// Keys of unclassified lines are collected here and removed only after the loop. Removing
		// inside the keySet loop would throw ConcurrentModificationException.
		HashSet<String> removeLines = new HashSet<String>();
		/* total the income, expense and distribution lines; all other lines are removed */
		for (String key : reportLineHashMap.keySet()) {
			ReportLine rl = reportLineHashMap.get(key);

			String classification = rl.getClassification();
			// A null classification falls through to the final else and the line is removed.
			if (classification!=null&&classification.equals("income")) {

				// A null gross or quantity adds nothing to the totals, but the line's transaction
				// lines below are still merged in.
				Double tmp = rl.getGrossAsDouble();
				if (tmp != null) {
					totalIncome.addAmount(tmp);
					totalEquityIncrease.addAmount(tmp);
				}

				tmp = rl.getQuantityAsDouble();
				if (tmp != null) {
					totalIncome.addQuantity(tmp);
					totalEquityIncrease.addQuantity(tmp);
				}

				// The line's three tax-treated transaction groups are merged into the section
				// total under the "cash_payment" key, and again into totalEquityIncrease below.
				totalIncome.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
				totalIncome.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
				totalIncome.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

				totalEquityIncrease.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
				totalEquityIncrease.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
				totalEquityIncrease.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

			} else if (classification!=null&&classification.equals("expense")) {

				Double tmp = rl.getGrossAsDouble();
				if (tmp != null) {
					totalExpense.addAmount(tmp);
					totalEquityIncrease.addAmount(tmp);
				}

				tmp = rl.getQuantityAsDouble();
				if (tmp != null) {
					totalExpense.addQuantity(tmp);
					totalEquityIncrease.addQuantity(tmp);
				}

				totalExpense.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
				totalExpense.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
				totalExpense.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

				totalEquityIncrease.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
				totalEquityIncrease.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
				totalEquityIncrease.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

			} else if (classification!=null&&classification.equals("distribution")) {
				Double tmp = rl.getGrossAsDouble();
				if (tmp != null) {
					totalEquity.addAmount(tmp);
					totalEquityIncrease.addAmount(tmp);
				}

				tmp = rl.getQuantityAsDouble();
				if (tmp != null) {
					totalEquity.addQuantity(tmp);
					totalEquityIncrease.addQuantity(tmp);
				}

				totalEquity.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
				totalEquity.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
				totalEquity.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

				totalEquityIncrease.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
				totalEquityIncrease.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
				totalEquityIncrease.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

			} else {
				removeLines.add(key);
			}
		}

		// Header and total lines are always added, even when no income or expense lines were
		// found.
		reportLineHashMap.put("incomeheader", incomeHeader);
		reportLineHashMap.put("totalincome", totalIncome);

		reportLineHashMap.put("expenseheader", expenseHeader);
		reportLineHashMap.put("totalexpense", totalExpense);


		// Net income is taken from the finished section totals, so this has to follow the loop.
		// Its amount is the plain sum of the two grosses.
		Double tmp = totalIncome.getGrossAsDouble();
		if (tmp!=null) netIncome.addAmount(tmp);

		tmp = totalIncome.getQuantityAsDouble();
		if (tmp!=null) netIncome.addQuantity(tmp);

		netIncome.addTransactionLinesDeductTax("cash_payment", totalIncome.getTransactionLinesDeductTax());
		netIncome.addTransactionLinesAddTax("cash_payment", totalIncome.getTransactionLinesAddTax());
		netIncome.addTransactionLinesIgnoreTax("cash_payment", totalIncome.getTransactionLinesIgnoreTax());

		tmp = totalExpense.getGrossAsDouble();
		if (tmp!=null) netIncome.addAmount(tmp);

		tmp = totalExpense.getQuantityAsDouble();
		if (tmp!=null) netIncome.addQuantity(tmp);

		netIncome.addTransactionLinesDeductTax("cash_payment", totalExpense.getTransactionLinesDeductTax());
		netIncome.addTransactionLinesAddTax("cash_payment", totalExpense.getTransactionLinesAddTax());
		netIncome.addTransactionLinesIgnoreTax("cash_payment", totalExpense.getTransactionLinesIgnoreTax());

		reportLineHashMap.put("netincome", netIncome);

		// The distribution header, its total and the equity-increase line appear only when
		// distributions produced a value. Otherwise totalEquityIncrease is left out even though it
		// summed income and expenses.
		if (totalEquity.hasValue()) {

			reportLineHashMap.put("distributionheader", equityHeader);
			reportLineHashMap.put("totaldistribution", totalEquity);

			reportLineHashMap.put("totalequityincrease", totalEquityIncrease);

		}

		// Runs after the new lines are in place, removing only the keys collected in the loop.
		for (String key : removeLines) {
			reportLineHashMap.remove(key);
		}



	}



	/**
	 * business is inherited state; the heading appends the business legal name.
	 */
	protected String getPdfHeading() {
		return "Profit and loss " + business.getBusinessLegalName();
	}

	protected String getPdfFileName() {
		// The legal name passes through fileSafeString before it is used in the file name.
		return "Profit_and_loss_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}

	/**
	 * Opens the account detail page for account ai with the last report's filters. An empty ai
	 * raises an exception that, like any failure here, is passed to handleError instead of
	 * propagating.
	 */
	@Override
	public void gotoIncomeAndExpenditureAccountDetail(String ai) {

		try {
			if (ai == null || ai.isEmpty()) {
				throw new Exception("Error, account not selected");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			if (this.params != null) {
				String paramsai = this.params.get("accountIdentifier");
				// The current transaction number is passed on only when the current page was
				// opened for this same account.
				if (paramsai != null && paramsai.equals(ai)) {
					params.put("transactionNumber", this.params.get("transactionNumber"));
				}
			}
			// The from-date is optional and added only when set.
			if (lastFromDate != null) params.put("fromDate", lastFromDate + "");
			params.put("toDate", lastToDate + "");
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("filterProvisionIdentifier",lastProvisionIdentifier);
			params.put("accountIdentifier", ai);
			params.put("searchText", lastSearchTextStr);
			sceneController.displayPage(getFXMLPrefix() + "AccountDetail.fxml", params);

		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Opens provision detail for pi with the last report's filters. It also forwards the current
	 * page's filterAccountIdentifier whenever parameters exist.
	 */
	@Override
	public void gotoIncomeAndExpenditureProvisionDetail(String pi) {
		try {

			if (pi == null || pi.isEmpty()) {
				throw new Exception("Error, provision not selected");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			if (this.params != null) {
				String paramspi = this.params.get("provisionIdentifier");
				// As for accounts, the transaction number goes along only when the current
				// provision matches pi.
				if (paramspi != null && paramspi.equals(pi)) {
					params.put("transactionNumber", this.params.get("transactionNumber"));
				}
				params.put("filterAccountIdentifier",this.params.get("filterAccountIdentifier") );
			}
			if (lastFromDate != null) params.put("fromDate", lastFromDate + "");
			params.put("toDate", lastToDate + "");
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("provisionIdentifier", pi);
			params.put("searchText", lastSearchTextStr);
			sceneController.displayPage(getFXMLPrefix() + "ProvisionDetail.fxml", params);

		} catch (Exception e) {
			handleError(e);
		}
	}


	/**
	 * The transaction, provision and account of the current page are carried over only when the
	 * current accountType is "cogs"; the last report's filters are always forwarded.
	 */
	@Override
	public void gotoCostOfGoodsSold() {
		try {

			HashMap<String,String> params = new HashMap<String,String>();
			if (this.params != null) {
				String accountType = this.params.get("accountType");
				if (accountType!=null&&accountType.equals("cogs")) {
					params.put("transactionNumber", this.params.get("transactionNumber"));
					params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
					params.put("accountIdentifier", this.params.get("accountIdentifier"));
				}
				params.put("filterAccountIdentifier",this.params.get("filterAccountIdentifier") );
			}
			if (lastFromDate != null) params.put("fromDate", lastFromDate + "");
			params.put("toDate", lastToDate + "");
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("filterProvisionIdentifier",lastProvisionIdentifier);
			params.put("searchText", lastSearchTextStr);
			sceneController.displayPage(getFXMLPrefix() + "CostOfGoodsSold.fxml", params);

		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Same as gotoCostOfGoodsSold, but the current selection is carried over only for accountType
	 * "salesofinventory".
	 */
	@Override
	public void gotoGoodsSold() {
		try {

			HashMap<String,String> params = new HashMap<String,String>();
			if (this.params != null) {
				String accountType = this.params.get("accountType");
				if (accountType!=null&&accountType.equals("salesofinventory")) {
					params.put("transactionNumber", this.params.get("transactionNumber"));
					params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
					params.put("accountIdentifier", this.params.get("accountIdentifier"));
				}
				params.put("filterAccountIdentifier",this.params.get("filterAccountIdentifier") );
			}
			if (lastFromDate != null) params.put("fromDate", lastFromDate + "");
			params.put("toDate", lastToDate + "");
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("filterProvisionIdentifier",lastProvisionIdentifier);
			params.put("searchText", lastSearchTextStr);
			sceneController.displayPage(getFXMLPrefix() + "GoodsSold.fxml", params);

		} catch (Exception e) {
			handleError(e);
		}
	}


	/**
	 * Same pattern again; the selection is carried over only for accountType "inventory".
	 */
	@Override
	public void gotoInventory() {
		try {

			HashMap<String,String> params = new HashMap<String,String>();
			if (this.params != null) {
				String accountType = this.params.get("accountType");
				if (accountType!=null&&accountType.equals("inventory")) {
					params.put("transactionNumber", this.params.get("transactionNumber"));
					params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
					params.put("accountIdentifier", this.params.get("accountIdentifier"));
				}
				params.put("filterAccountIdentifier",this.params.get("filterAccountIdentifier") );
			}
			if (lastFromDate != null) params.put("fromDate", lastFromDate + "");
			params.put("toDate", lastToDate + "");
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("divisionIdentifier", lastDivisionIdentifier);
			params.put("filterProvisionIdentifier",lastProvisionIdentifier);
			params.put("searchText", lastSearchTextStr);
			sceneController.displayPage(getFXMLPrefix() + "Inventory.fxml", params);

		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Needs page parameters, because the account comes from them; without any, handleError gets an
	 * exception.
	 */
	protected void gotoSalesTransactionEdit() {

		try {

			if (this.params == null) throw new Exception("Error, no parameters specified");

			HashMap<String, String> params = new HashMap<String, String>();
			// Only filters that were actually set are forwarded, so the edit page receives no keys
			// for absent values.
			if (lastCounterpartyIdentifier != null)
				params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			if (lastDivisionIdentifier != null)
				params.put("divisionIdentifier", lastDivisionIdentifier);
			if (lastJobIdentifier != null)
				params.put("jobIdentifier", lastJobIdentifier);

			if (lastFromDate != null)
				params.put("fromDate", lastFromDate + "");
			if (lastToDate != null)
				params.put("toDate", lastToDate + "");

			if (lastSearchTextStr != null)
				params.put("searchText", lastSearchTextStr);
			if (lastProvisionIdentifier != null)
				params.put("filterProvisionIdentifier", lastProvisionIdentifier);


			params.put("accountIdentifier", this.params.get("accountIdentifier"));
			String transactionNumber = this.params.get("transactionNumber");
			// An empty transaction number is dropped.
			if (transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage(getFXMLPrefix() + "TransactionSales.fxml", params);

		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Same parameter building as gotoSalesTransactionEdit, ending on the purchases transaction
	 * page.
	 */
	protected void gotoPurchaseTransactionEdit() {

		try {

			if (this.params == null) throw new Exception("Error, no parameters specified");

			HashMap<String, String> params = new HashMap<String, String>();
			if (lastCounterpartyIdentifier != null)
				params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			if (lastDivisionIdentifier != null)
				params.put("divisionIdentifier", lastDivisionIdentifier);
			if (lastJobIdentifier != null)
				params.put("jobIdentifier", lastJobIdentifier);

			if (lastFromDate != null)
				params.put("fromDate", lastFromDate + "");
			if (lastToDate != null)
				params.put("toDate", lastToDate + "");

			if (lastSearchTextStr != null)
				params.put("searchText", lastSearchTextStr);
			if (lastProvisionIdentifier != null)
				params.put("filterProvisionIdentifier", lastProvisionIdentifier);

			params.put("accountIdentifier", this.params.get("accountIdentifier"));
			String transactionNumber = this.params.get("transactionNumber");
			if (transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}

			sceneController.displayPage(getFXMLPrefix() + "TransactionPurchases.fxml", params);

		} catch (Exception e) {
			handleError(e);
		}
	}


	/**
	 * Resolves the current transaction number to its first business transaction and then to that
	 * transaction's batch. Any missing link raises an exception that goes to handleError, as does
	 * a null params map, since its NullPointerException is caught by the same block.
	 */
	protected void gotoPaySlipTransactionEdit() throws Exception {

    	try {

			String transactionNumber = this.params.get("transactionNumber");
			if (transactionNumber==null||transactionNumber.isEmpty()) {
				throw new Exception("Error, for goto pay slip, transaction is required");
			}

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			ZalrotroTrnXBRL transactionXBRL = zalrotroAPI.getTransaction(transactionNumber);

    		if (transactionXBRL==null) {
				throw new Exception("Error, for goto pay slip, transaction is required");
			}

			Business txBusiness = transactionXBRL.getBusiness();
    		if (txBusiness==null) {
				throw new Exception("Error, for goto pay slip, transaction is required");
			}

			// Only the first transaction of the returned business is used.
			Transaction t = txBusiness.getTransaction(0);
    		if (t==null) {
				throw new Exception("Error, for goto pay slip, transaction is required");
			}


			String batchIdentifier = t.getBatchIdentifier();
			if (batchIdentifier==null||batchIdentifier.isEmpty()) {
				throw new Exception("Error, for goto pay slip, batch identifier is required");
			}


			// Defaults to the STP2 page. It switches to the plain pay slip page only when the
			// batch and its batch transaction are found and the type is not "STP2": a type "X"
			// goes to the plain page, and a missing batch stays on STP2.
			boolean stp2 = true;
			ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
			if (batchXBRL != null) {

				Transaction batchTransaction = batchXBRL.getBatchTransaction(batchIdentifier);

				if (batchTransaction != null) {
					String batchType = batchTransaction.getBatchType();
					if (batchType==null|| batchType.isEmpty()|| !batchType.equals("STP2")) stp2 = false;
				}

			}

    		HashMap<String,String> params = new HashMap<String,String>();
    		// The forwarded number comes from the fetched transaction rather than from the page
    		// parameters.
    		params.put("transactionNumber",t.getTransactionNumber());
			if (lastFromDate != null) params.put("fromDate", lastFromDate + "");
			params.put("toDate", lastToDate + "");
			params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			params.put("filterProvisionIdentifier",lastProvisionIdentifier);
			params.put("accountIdentifier", this.params.get("accountIdentifier"));
			params.put("searchText", lastSearchTextStr);
			if (lastDivisionIdentifier != null) params.put("divisionIdentifier", lastDivisionIdentifier);
			if (lastJobIdentifier != null) params.put("jobIdentifier", lastJobIdentifier);
			params.put("accountIdentifier", this.params.get("accountIdentifier"));
			params.put("accountType",this.params.get("accountType"));
    		// Both pay slip pages receive the same parameters; only the FXML suffix differs.
    		if (stp2) {
				sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlipSTP2.fxml", params);
			} else {
				sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlip.fxml", params);
			}

		} catch (Exception e) {
			handleError(e);
		}
	}


}
