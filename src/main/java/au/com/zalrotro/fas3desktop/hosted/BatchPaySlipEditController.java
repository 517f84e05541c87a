/*
 * Extends the batch pay slip editor with server-side calculation and leave balances.
 * applyCalculateRules builds the slip as posted, sends it to the API, then reloads and redisplays
 * the returned result. loadTransaction refreshes the leave type and division lists, which
 * displayCodes then passes to the form. calculateCounterpartyYTDTotals sums leave quantities and
 * amounts per leave category, from provision totals up to the end of the prior financial year plus
 * the employee's unposted year-to-date transactions. It hands both maps to the form, which must be
 * a PaySlipEditFormController.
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

public class BatchPaySlipEditController extends au.com.zalrotro.fas3desktop.BatchPaySlipEditController {
	public BatchPaySlipEditController() throws Exception {
		super();
	}

	/**
	 * Fetched from the API on each loadTransaction and read by displayCodes; null until the first
	 * load.
	 */
	protected ZalrotroTrnXBRL leaveTypeXBRL;
	protected ZalrotroTrnXBRL divisionXBRL;

	/**
	 * Builds the slip as posted, has the server apply calculation rules (nothing is saved), then
	 * reloads from the returned result.
	 */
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
		// The returned result replaces the edited slip, so the form next shows any values the
		// rules changed.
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
	 * Adds d to the running total for cat and skips null; for example, amounts of 7.5 then 2.5 for
	 * one category leave 10.0.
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
					// Financial years end on 30 June: a payment in months one to six of year N
					// uses 30 June of N minus one, and one in months seven to twelve uses 30 June
					// of N.
					if (paymentDate.getMonthValue() < 7) {
						year -= 1;
					}
					LocalDate endOfPriorFYDate = LocalDate.parse(year + "-06-30");
					try {
						// Fetched for this employee up to the cutoff with every other filter null;
						// a failure here is reported, and the unposted pass below still runs.
						List<Transaction> accProvTotals = zalrotroAPI.getAccountProvisionTotals(null, null,
								endOfPriorFYDate, ci, null, null, null);
						for (Transaction t : accProvTotals) {
							String tt = t.getTransactionType();
							for (int i = 0; i < t.getTransactionLineCount(); i++) {
								TransactionLine tl = t.getTransactionLine(i);
								String pi = tl.getProvisionIdentifier();
								// A line adds nothing when it has no provision, when its provision
								// is not found, or when that provision has no leave category.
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
			// Only printed; the maps are still handed to the form, holding whatever was summed
			// before the failure.
			e.printStackTrace();
		}
		((PaySlipEditFormController) paySlipController).setLeaveCategoryTotals(leaveCatQuantities, leaveCatAmounts);

		
	}
	
	@Override
    protected void displayCodes() {
    	super.displayCodes();
		// A missing division list is passed as null, and leave types are passed as loaded, null
		// included.
		if (divisionXBRL == null) {
			((PaySlipEditFormController) paySlipController).setDivisionList(null);
    	} else {
			((PaySlipEditFormController) paySlipController).setDivisionList(
    				divisionXBRL.getTransactionArrayList());
    	}
		((PaySlipEditFormController) paySlipController).setLeaveTypes(leaveTypeXBRL);
    }

    @Override
	protected void loadTransaction(ZalrotroTrnXBRL transactionXBRL, ZalrotroTrnXBRL batchXBRL) throws Exception {
    	super.loadTransaction(transactionXBRL, batchXBRL);
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// Refetched after every load, including the reload in applyCalculateRulesE.
		leaveTypeXBRL = zalrotroAPI.getZalrotroTrnXBRLLeaveType();
		divisionXBRL = zalrotroAPI.getZalrotroTrnXBRLDivision();
    }

	@FXML
    public void gotoTransactionsTableBankReconciliation() {
		try {
			// Creates params if absent so that the number can be stored before navigating.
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
