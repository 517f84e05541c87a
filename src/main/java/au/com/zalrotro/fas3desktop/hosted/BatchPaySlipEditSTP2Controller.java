/*
 * Extends the STP2 batch pay slip editor with server-side calculation and leave balances.
 * applyCalculateRules posts the built slip to the API's calculation rule, then reloads and
 * redisplays what comes back. loadTransaction refreshes the leave type and division lists that
 * displayCodes hands to the form. calculateCounterpartyYTDTotals totals leave quantities and
 * amounts per leave category, from provision totals up to the prior financial year end plus
 * unposted year-to-date transactions. It requires the form to be a
 * PEE0004PaySlipEditFormController.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import javafx.fxml.FXML;

public class BatchPaySlipEditSTP2Controller 
	extends au.com.zalrotro.fas3desktop.BatchPaySlipEditSTP2Controller {
	public BatchPaySlipEditSTP2Controller() throws Exception {
		super();
	}

	/**
	 * Both are refetched by loadTransaction and consumed by displayCodes; they stay null until the
	 * first load.
	 */
	protected ZalrotroTrnXBRL leaveTypeXBRL;
	protected ZalrotroTrnXBRL divisionXBRL;

	//
	// Used for hosted version only which requires apply CalculationRules.
	//

	protected void applyCalculateRulesE() throws Exception {
		handleUpdate("Calculating...");
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		if (zalrotroAPI == null) {
			throw new Exception("Error, file not opened");
		}
		ZalrotroTrnXBRL gx = saveTransactionBuildXBRL("posted");
		ZalrotroTrnXBRL resultXBRL = zalrotroAPI.applyCalculationRule(gx);
		if (resultXBRL == null) {
			throw new Exception("Error, saved but no result returned");
		}
		// The slip is reloaded from the server's result, so rule-calculated values overwrite what
		// was entered.
		loadTransaction(resultXBRL, batchXBRL);
		displayPageE();
		// clear lastCounterpartyIdentifier, so that a different counterpart Identifier
		// can be selected after calculation.
		lastCounterpartyIdentifier = null;
		lastTransactionDate = null;
		lastTransactionNumber = null;
		// Ensure totals line appears.
		paySlipController.calculateTotals();
	}

	@FXML
	protected void applyCalculateRules() {
		try {
			applyCalculateRulesE();
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Skips a null d, stores the first value seen for a category, and adds later ones; for
	 * example, 4.0 then 3.5 gives 7.5.
	 */
	private void accumulateCatDouble(HashMap<String, Double> map, String cat, Double d) {
		if (d == null) {
			return;
		}
		Double dd = map.get(cat);
		if (dd == null) {
			map.put(cat, d);
			return;
		} else {
			map.put(cat, dd + d);
		}
	}

	@Override
	public void calculateCounterpartyYTDTotals(boolean doupdate) {
		super.calculateCounterpartyYTDTotals(doupdate);
		
		HashMap<String, Double> leaveCatQuantities = new HashMap<String, Double>();
		HashMap<String, Double> leaveCatAmounts = new HashMap<String, Double>();
		try {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			ZalrotroTrnXBRL provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();

			// Get leave balance transactions from provisions for this employee, grouped by category.
			String ci = paySlipController.getCounterpartyIdentifier();
			if (ci != null && (!ci.isEmpty())) {
				// Just get from now until end of prior year.
				LocalDate paymentDate = paySlipController.getTransactionLocalDate();
				if (paymentDate != null) {
					int year = paymentDate.getYear();
					// Months before July belong to the financial year that ends on 30 June of the
					// same calendar year, so the prior year end is 30 June of the year before;
					// from July on, it is 30 June of the current year.
					if (paymentDate.getMonthValue() < 7) {
						year -= 1;
					}
					LocalDate endOfPriorFYDate = LocalDate.parse(year + "-06-30");
					try {
						// Only the employee and cutoff date are given, and the other filters are
						// null; errors are reported, and the unposted pass still runs afterwards.
						List<Transaction> accProvTotals = zalrotroAPI.getAccountProvisionTotals(null, null,
								endOfPriorFYDate, ci, null, null, null);
						for (Transaction t : accProvTotals) {
							String tt = t.getTransactionType();
							for (int i = 0; i < t.getTransactionLineCount(); i++) {
								TransactionLine tl = t.getTransactionLine(i);
								String pi = tl.getProvisionIdentifier();
								// Lines are skipped when they lack a provision identifier, when
								// the provision cannot be found, or when it has no leave category.
								if (pi != null && (!pi.isEmpty())) {
									Transaction pt = provisionXBRL.getProvisionTransaction(pi);
									if (pt != null) {
										Provision p = pt.getProvision();
										String cat = p.getProvisionLeaveCategory();
										if ((cat != null) && (!cat.isEmpty())) {
											accumulateCatDouble(leaveCatQuantities, cat, tl.getDebitQuantity(tt));
											accumulateCatDouble(leaveCatAmounts, cat, tl.getDebitProvisionAmount(tt));
										}
									}
								}
							}
						}
					} catch (Exception e) {
						handleError(e);
					}

				}
			}
			try {
			// Now we may have transactions in counterparty totals which are not yet
			// posted, so add them too.
			if (counterpartyYTDTransactions != null && counterpartyYTDTransactions.size() > 0) {
				for (Transaction t : counterpartyYTDTransactions) {
					String tt = t.getTransactionType();
					for (int i = 0; i < t.getTransactionLineCount(); i++) {
						TransactionLine tl = t.getTransactionLine(i);
						String pi = tl.getProvisionIdentifier();
						if (pi != null && (!pi.isEmpty())) {
							Transaction pt = provisionXBRL.getProvisionTransaction(pi);
							if (pt != null) {
								Provision p = pt.getProvision();
								String cat = p.getProvisionLeaveCategory();
								if ((cat != null) && (!cat.isEmpty())) {
									accumulateCatDouble(leaveCatQuantities, cat, tl.getDebitQuantity(tt));
									accumulateCatDouble(leaveCatAmounts, cat, tl.getDebitProvisionAmount(tt));
								}
							}
						}
					}
				}
			}
			} catch (Exception e) {
				handleError(e);
			}

		} catch (Exception e) {
			// The error is only printed; the form still receives the maps, possibly empty or
			// partly filled.
			e.printStackTrace();
		}
		((PEE0004PaySlipEditFormController) paySlipController).setLeaveCategoryTotals(leaveCatQuantities, leaveCatAmounts);
	}
	
	@Override
    protected void displayCodes() {
    	super.displayCodes();
		// The division list is null when none was loaded; leave types are passed through
		// unchanged, even when null.
		if (divisionXBRL == null) {
			((PEE0004PaySlipEditFormController) paySlipController).setDivisionList(null);
    	} else {
			((PEE0004PaySlipEditFormController) paySlipController).setDivisionList(
    				divisionXBRL.getTransactionArrayList());
    	}
		((PEE0004PaySlipEditFormController) paySlipController).setLeaveTypes(leaveTypeXBRL);
    }

    @Override
	protected void loadTransaction(ZalrotroTrnXBRL transactionXBRL, ZalrotroTrnXBRL batchXBRL) throws Exception {
    	super.loadTransaction(transactionXBRL, batchXBRL);
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// Refetched on each load, so the reload done after applying calculation rules refreshes
		// them too.
		leaveTypeXBRL = zalrotroAPI.getZalrotroTrnXBRLLeaveType();
		divisionXBRL = zalrotroAPI.getZalrotroTrnXBRLDivision();
    }

	@FXML
    public void gotoTransactionsTableBankReconciliation() {
		try {
			// Ensures a params map exists before the transaction number is stored in it and the
			// page is changed.
			if (params == null) {
				params = new HashMap<>();
			}
			// Preserve the transaction number for when we come back.
			if (transactionNumber != null && (!transactionNumber.isEmpty())) {
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage("TransactionsTableBankReconciliation.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
    }

}
