package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class PaySlipEditFormController extends TransactionEditFormController {
	@FXML
	protected VBox timesheetlinevboxes;
	@FXML
	protected ZalrotroLabelLabel payOTE;
	@FXML
	protected VBox paygwlinevboxes;
	@FXML
	protected VBox superlinevboxes;
	@FXML
	protected VBox leavelinevboxes;
	
	/**
	 * Keyed by classification: gross amounts are added and tax provision amounts are subtracted.
	 */
	protected HashMap<String, Double> paySlipTotals = new HashMap<>();
	/**
	 * Other-allowance totals are keyed by provision description.
	 */
	protected HashMap<String, Double> otherAllowancesTotals = new HashMap<>();
	protected Double paygwTaxableAmount = Double.valueOf(0.00);
	protected Double totalAmount = Double.valueOf(0.00);
	protected Double ytdOTEAmount = Double.valueOf(0.00);
	protected Double mtdOTEAmount = Double.valueOf(0.00);
	
	protected Double paySlipOTEAmount = Double.valueOf(0.00);
	protected Double paySlipAwardSuperAmount = Double.valueOf(0.00);
	
	protected NumberFormat format2dp = new DecimalFormat("#0.00");
	
	protected Double paySlipApplyLeaveQuantity = Double.valueOf(0.00);
	
	/**
	 * True until the first calculation has done the deferred counterparty setup.
	 */
	protected  boolean firstcalc = true;
	
	@FXML
	protected Label grosspaylabel;
	@FXML
	protected Label netpaylabel;
	
	protected Transaction cachedCounterpartyTransaction;
	protected SBRDocumentTFND0004 cachedTFND;
	
	// Errors for payslip only
	protected boolean tfnWarning = false;
	
	/**
	 * Refreshes only the gross and net pay labels from the transaction and PAYG withholding lines.
	 * It leaves the fields unchanged, shows no timesheet hours, and skips the withholding, super
	 * and leave calculations.
	 */
	public void calculateLabelTotalsOnly() {
		Double thisPaygwTaxableAmount = Double.valueOf(0.00);
		Double thisTotalAmount = Double.valueOf(0.00);
		Double thisPaySlipOTEAmount = Double.valueOf(0.00);
		// Calculate totals for transaction line boxes
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for(Node n : oln) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount == null) amount = Double.valueOf(0.00);
				if(provisionAmount == null) provisionAmount = Double.valueOf(0.00);
				thisTotalAmount += amount;
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if(grossPSClassification != null && amount != null) {
						// This list includes Other_Taxable, so the taxable figure here matches
						// calculateTotalsNotBlocked.
						if(grossPSClassification.equals("Gross") || grossPSClassification.equals("Individual_Non_Business_Gross") ||
							grossPSClassification.equals("Overtime") || grossPSClassification.equals("Bonuses_and_Commissions") ||
							grossPSClassification.equals("Director_Fees") || grossPSClassification.equals("Paid_Leave_U") || grossPSClassification.equals("Paid_Leave_P") ||
							grossPSClassification.equals("Paid_Leave_W") || grossPSClassification.equals("Paid_Leave_A") || grossPSClassification.equals("Paid_Leave_C") ||
							grossPSClassification.equals("Paid_Leave_O") || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND") ||
							grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable") ) {
							thisPaygwTaxableAmount += amount;
						}
					}
				}
			}
		}
		// Same label text as the full calculation, but without the timesheet hours part.
		Double taxablePayAndOther = thisTotalAmount;
		Double taxableGross = thisPaygwTaxableAmount;
		grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + 
			formatTwoDp(taxableGross) + ")");
		// Calculate totals for paygw line boxes
		ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
		for(Node n : oln2) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount != null)
					thisTotalAmount += amount;
			}
		}
		Double netPayment = thisTotalAmount;
		netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");
	}
	/**
	 * Guards against re-entry: a call made while a calculation is already running returns at once.
	 * The finally block resets the flag even when the calculation throws.
	 */
	private boolean blockCalcTotalsRecursion = false;
	@Override
	public void calculateTotals() {
		if(blockCalcTotalsRecursion) return;
		blockCalcTotalsRecursion = true;
		try {
			calculateTotalsNotBlocked();
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			blockCalcTotalsRecursion = false;
		}
	}
	protected void calculateTotalsNotBlocked() throws Exception {
		// Counterparty setup runs once, on the first calculation. cachedTFND is cleared after use,
		// so the TFN declaration is applied only once.
		if(firstcalc) {
			if(cachedCounterpartyTransaction != null) {
				updateCounterpartyDetails(cachedCounterpartyTransaction);
				Counterparty c = cachedCounterpartyTransaction.getCounterparty();
				if(cachedTFND != null && c != null) {
					updateCounterpartyDetailsTFNDSTP(cachedTFND);
					updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
				}
				cachedTFND = null;
			} else {
				// With no cached transaction, a counterparty already chosen in the combo box still
				// fires the change listener once, so its details load.
				String ci = counterpartyComboBox.getZalrotroElementValue();
				if(ci != null && !ci.isEmpty())
					fireCounterpartyChangeListener(null, null, null);
			}
			firstcalc = false;
		}
		if(transaction == null) {
			// The warning wording depends on whether the pay slip is new (no transaction yet) or
			// existing.
			if(tfnWarning) handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			
		} else {
			if(tfnWarning) handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
		}
		HashMap<String, Double> thisPaySlipTotals = new HashMap<>();
		HashMap<String, Double> thisOtherAllowancesTotals = new HashMap<>();
		Double thisPaygwTaxableAmount = Double.valueOf(0.00);
		Double thisTotalAmount = Double.valueOf(0.00);
		Double thisPaySlipOTEAmount = Double.valueOf(0.00);
		Double thisPaySlipApplyLeaveQuantity = 0.00;
		
		HashMap<String, Double> takenQuantities = new HashMap<>();
		HashMap<String, Double> takenAmounts = new HashMap<>();
		Double hoursQty = null;
		
		// hoursQty stays null when there are no timesheet line boxes, and then the hours text is
		// dropped from the label.
		if(timesheetlinevboxes != null) {
			ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
			for(Node n : tsoln) {
				if( n instanceof PaySlipTimeSheetLineEditVBox) {
					PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox)n;
					hoursQty = addDouble(hoursQty, tsl.getQuantity());
				}
			}
		}
		
		
		// Calculate totals for transaction line boxes
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for(Node n : oln) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				// A missing amount or provision counts as zero, so a blank line still adds to the
				// totals without failing.
				if(amount == null) amount = Double.valueOf(0.00);
				if(provisionAmount == null) provisionAmount = Double.valueOf(0.00);
				Double quantity = tlv.getQuantity();
				thisTotalAmount += amount;
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if(grossPSClassification != null && amount != null) {
						// Other_Taxable is left out of this list on purpose. The branch below puts
						// it in both the taxable amount and otherAllowancesTotals.
						if(grossPSClassification.equals("Individual_Non_Business_Gross") || grossPSClassification.equals("Gross") ||
								grossPSClassification.equals("Overtime") || grossPSClassification.equals("Bonuses_and_Commissions") ||
								grossPSClassification.equals("Director_Fees") || grossPSClassification.equals("Paid_Leave_U") || grossPSClassification.equals("Paid_Leave_P") ||
								grossPSClassification.equals("Paid_Leave_W") || grossPSClassification.equals("Paid_Leave_A") || grossPSClassification.equals("Paid_Leave_C") ||
								grossPSClassification.equals("Paid_Leave_O") || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1") ||
								grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND")) {
							thisPaygwTaxableAmount += amount;
						} else if(grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
							Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
							if(allAmount == null) allAmount = 0.00;
							allAmount += amount;
							thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
						} else if(grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
							thisPaygwTaxableAmount += amount;
							Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
							if(allAmount == null) allAmount = 0.00;
							allAmount += amount;
							thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
						}
						// Every gross classification is totalled here, whether or not it matched a
						// branch above.
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if(total == null)
							total = 0.00;
						total += amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						// Tax classifications hold withheld provisions, so they are subtracted and
						// their totals go negative.
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
					
					// Leave taken is summed per leave category and passed on to calculateLeave.
					String cat = provisionTransaction.getProvisionLeaveCategory();
					if(cat != null && !cat.isEmpty()) {
						if(quantity != null) {
							Double total = takenQuantities.get(cat);
							if(total == null)
								total = quantity;
							else
								total += quantity;
							takenQuantities.put(cat, total);
						}
						if(provisionAmount != null) {
							Double total = takenAmounts.get(cat);
							if(total == null)
								total = provisionAmount;
							else
								total += provisionAmount;
							takenAmounts.put(cat, total);
						}
					}
				}
				// Super OTE
				Transaction accountTransaction =  tlv.getAccountTransaction();
				if(accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					// The apply-super flag is stored as text, and only the exact string "true"
					// turns it on.
					if(superApplies != null && superApplies.equals("true")) {
						thisPaySlipOTEAmount += amount;
					}
					// Leave quantity
					if(quantity != null) {
						String leaveApplies = accountTransaction.getAccountApplyLeave();
						if(leaveApplies != null && leaveApplies.equals("true")) {
							thisPaySlipApplyLeaveQuantity += quantity;
						}
					}
				}
			}
		}
		
		Double taxablePayAndOther = thisTotalAmount;
		Double taxableGross = thisPaygwTaxableAmount;
		if(hoursQty != null) {
			String hoursStr = null;
			// Decimal hours are shown as h:mm, with minutes truncated. The sign is taken off first
			// so the truncation works on a positive value: -1.5 gives "-1:30", and 2.125 gives
			// "2:07" after zero padding.
			if(hoursQty < 0.00d) {
				hoursQty = -hoursQty;
				int hours = hoursQty.intValue();
				Double minutesD = (hoursQty * 60) - (hours * 60);
				int minutes = minutesD.intValue();
				hoursStr = "-" + hours + ":" + minutes;
				if(minutes < 10) {
					hoursStr = "-" + hours + ":0" + minutes;
				}
			} else {
				int hours = hoursQty.intValue();
				Double minutesD = (hoursQty * 60) - (hours * 60);
				int minutes = minutesD.intValue();
				hoursStr = hours + ":" + minutes;
				if(minutes < 10) {
					hoursStr = hours + ":0" + minutes;
				}
			}
			grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + 
				formatTwoDp(taxableGross) + ", timesheet hours: " + hoursStr + ")");
		} else {
			grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + 
				formatTwoDp(taxableGross) + ")");
		}
		// The fields are published before calculatePAYGWithholding, so anything reading them
		// during that call sees this pass's totals rather than the previous pass's.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancesTotals = thisOtherAllowancesTotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
		calculatePAYGWithholding();
		
		// Calculate totals for paygw line boxes
		ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
		for(Node n : oln2) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount != null)
					thisTotalAmount += amount;
				Double quantity = tlv.getQuantity();
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if(grossPSClassification != null && amount != null) {
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if(total == null)
							total = 0.00;
						total += amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
				}
				// Super OTE
				Transaction accountTransaction =  tlv.getAccountTransaction();
				if(accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					if(superApplies != null && superApplies.equals("true")) {
						thisPaySlipOTEAmount += amount;
					}
					// Leave quantity
					String leaveApplies = accountTransaction.getAccountApplyLeave();
					if(leaveApplies != null && leaveApplies.equals("true")) {
						thisPaySlipApplyLeaveQuantity += quantity;
					}
				}
			}
		}
		// Net pay covers only the transaction and PAYG withholding lines. thisTotalAmount keeps
		// growing with the super and leave lines, so totalAmount ends up larger than the net pay
		// shown.
		Double netPayment = thisTotalAmount;
		netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");
		
		if(transactionbankaccountvboxes != null) {
			try {
				calculateTransactionBankAccount(netPayment);
			} catch(Exception e) {
				e.printStackTrace();
				// If the bank account split fails, its boxes are cleared so they show no stale
				// split.
				transactionbankaccountvboxes.getChildren().clear();
			}
		}
		// Published again so the super calculation below sees totals that include the PAYG
		// withholding lines.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancesTotals = thisOtherAllowancesTotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
		// Super lines take two passes. This first pass subtracts only the
		// Superannuation_Award_Contributions provision amounts, so paySlipAwardSuperAmount is
		// ready before calculateSuper runs.
		ObservableList<Node> oln3 = superlinevboxes.getChildren();
		for(Node n : oln3) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double provisionAmount = tlv.getProvisionAmount();
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null && taxPSClassification.equals("Superannuation_Award_Contributions")) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
				}
			}
		}
		// Stays null when no line carries Superannuation_Award_Contributions. Provisions are
		// subtracted, so a 95.00 contribution gives -95.00.
		paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");
		calculateSuper();
		// This second pass runs after calculateSuper and adds the super line amounts. It skips
		// Superannuation_Award_Contributions because the first pass already subtracted them, and
		// repeating it would count them twice.
		for(Node n : oln3) {
			if( n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount != null)
					thisTotalAmount += amount;
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if(provisionTransaction != null) {
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if(grossPSClassification != null && amount != null) {
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if(total == null)
							total = 0.00;
						total += amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if(taxPSClassification != null && provisionAmount != null && !taxPSClassification.equals("Superannuation_Award_Contributions")) {
						Double total = thisPaySlipTotals.get(taxPSClassification);
						if(total == null)
							total = 0.00;
						total -= provisionAmount;
						thisPaySlipTotals.put(taxPSClassification, total);
					}
				}
			}
		}
		calculateLeave(takenQuantities, takenAmounts);
		if(leavelinevboxes != null) {
			ObservableList<Node> oln4 = leavelinevboxes.getChildren();
			for(Node n : oln4) {
				if( n instanceof TransactionLineEditAbstractVBox) {
					TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;
					Double amount = tlv.getAmount();
					Double provisionAmount = tlv.getProvisionAmount();
					if(amount != null)
						thisTotalAmount += amount;
					Transaction provisionTransaction = tlv.getProvisionTransaction();
					provisionTransaction = getProvisionTransaction(provisionTransaction);
					if(provisionTransaction != null) {
						String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
						if(grossPSClassification != null && amount != null) {
							Double total = thisPaySlipTotals.get(grossPSClassification);
							if(total == null)
								total = 0.00;
							total += amount;
							thisPaySlipTotals.put(grossPSClassification, total);
						}
						String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
						if(taxPSClassification != null && provisionAmount != null) {
							Double total = thisPaySlipTotals.get(taxPSClassification);
							if(total == null)
								total = 0.00;
							total -= provisionAmount;
							thisPaySlipTotals.put(taxPSClassification, total);
						}
					}
				}
			}
		}
		// OTE counts only transaction and PAYG withholding lines whose account applies super.
		// Super and leave lines never add to it.
		payOTE.setZalrotroElementValue(format2dp.format(thisPaySlipOTEAmount));
		// paySlipOTEAmount and paySlipApplyLeaveQuantity are not reassigned here. They keep the
		// values published before the super pass.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancesTotals = thisOtherAllowancesTotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		// The MTD and YTD updates run last, after every field holds this pass's final totals.
		updateMTDOTEAmount();
		updateYTDTotals();
	}
	/**
	 * Does nothing here; subclasses supply the leave calculation from the taken quantities and
	 * amounts per category.
	 */
	protected void calculateLeave(HashMap<String, Double> takenQuantities, HashMap<String, Double> takenAmounts) throws Exception {
	}
	/**
	 * A null operand counts as absent rather than zero, and two nulls return null.
	 */
	protected Double getDoubleTotal(Double number1, Double number2) {
		if(number1 == null)
			return number2;
		if(number2 == null)
			return number1;
		return number1 + number2;
	}
	/**
	 * Adds the pay slip total for the field to the matching total in otherTotals. It returns null
	 * only when both are missing, and returns the pay slip total alone when otherTotals is null.
	 */
	protected Double getCombinedPaySlipAndOtherTotal(HashMap<String, Double> otherTotals, String field) {
		Double total = paySlipTotals.get(field);
		if(otherTotals == null)
			return total;
		if(total == null) {
			return otherTotals.get(field);
		} else {
			Double otherTotal = otherTotals.get(field);
			if(otherTotal == null)
				return total;
			return total + otherTotal;
		}
	}
	public void updateYTDOTEAmount(Double ytdOTEAmount) {
		this.ytdOTEAmount = ytdOTEAmount;
	}
	/**
	 * Passing false stores the value without recalculating, for callers that update later
	 * themselves.
	 */
	public void updateMTDOTEAmount(Double mtdOTEAmount, boolean doupdate) {
		this.mtdOTEAmount = mtdOTEAmount;
		if(doupdate)
			updateMTDOTEAmount();
	}
}
