package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import java.util.HashMap;
import java.util.Map;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Recalculates the pay slip in stages: pay lines, then PAYG withholding, then super, then leave.
 * The running totals are published to the inherited fields before each later calculation runs.
 */
public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

	protected String counterpartyIncomeTypeDefault;
	protected String counterpartyIncomeTypeOverride;
	protected String counterpartyCountryDefault;
	protected String counterpartyCountryOverride;
	protected Map<String, LumpSumEValues> lumpSumEPaySlipValues;
	protected Map<String, OtherAllowanceValues> otherAllowancePaySlipValues;

	/**
	 * One entry per income type key and year. The key carries a country only for FEI and IAA.
	 */
	public static class LumpSumEValues {
		String year;
		String incomeType;
		String countryCode;
		Double amount;

		public void setYear(String year) {
			this.year = year;
		}

		public String getYear() {
			return year;
		}

		public void setIncomeType(String incomeType) {
			this.incomeType = incomeType;
		}

		public String getIncomeType() {
			return incomeType;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public Double getAmount() {
			return amount;
		}

		/**
		 * A null addition leaves the amount as it is, even if it is still null. A null amount
		 * counts as zero, so null plus 5.0 gives 5.0.
		 */
		public void addAmount(Double add) {
			if (add == null) {
				return;
			} else {
				if (amount == null) {
					amount = 0.0;
				}
				amount = amount + add;
			}
		}
	}

	/**
	 * One entry per income type key and allowance description. It is built only while totals are
	 * calculated.
	 */
	public class OtherAllowanceValues {
		String description;
		String incomeType;
		String countryCode;
		Double amount;

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public void setIncomeType(String incomeType) {
			this.incomeType = incomeType;
		}

		public String getIncomeType() {
			return incomeType;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public Double getAmount() {
			return amount;
		}
	}

	@Override
	protected void calculateTotalsNotBlocked() throws Exception {

		firstCalcUpdate();

		// The warning is raised on every recalculation while tfnWarning is set. A null transaction
		// means the slip has not been saved yet.
		if (transaction == null) {
			if (tfnWarning) {
				handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			}
		} else {
			if (tfnWarning) {
				handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			}
		}

		// Totals are built in local maps and copied to the fields as whole objects. This means a
		// calculation never sees a half-built total.
		HashMap<String, Double> thisPaySlipTotals = new HashMap<String, Double>();
		HashMap<String, OtherAllowanceValues> thisOtherAllowancesTotals = new HashMap<String, OtherAllowanceValues>();
		HashMap<String, LumpSumEValues> thisLumpSumETotals = new HashMap<String, LumpSumEValues>();
		Double thisPaygwTaxableAmount = 0.0;
		Double thisTotalAmount = 0.0;
		Double thisPaySlipOTEAmount = 0.0;
		Double thisPaySlipApplyLeaveQuantity = 0.0;
		HashMap<String, Double> takenQuantities = new HashMap<String, Double>();
		HashMap<String, Double> takenAmounts = new HashMap<String, Double>();

		// sum the timesheet hours
		Double hoursQty = null;
		// hoursQty stays null when there are no timesheet lines, so the gross label leaves the
		// hours out.
		if ((timesheetlinevboxes != null)) {
			ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
			for (Node n : tsoln) {
				if (n instanceof PaySlipTimeSheetLineEditVBox) {
					PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox) n;
					hoursQty = addDouble(hoursQty, tsl.getQuantity());
				}
			}
		}

		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for (Node n : oln) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

				// add in transaction line value unrounded
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				// A null amount is treated as zero so that the additions to the total and to OTE
				// cannot fail on unboxing.
				if(amount==null) {
					amount = 0d;
				}
				if (provisionAmount == null) {
					provisionAmount = 0d;
				}
				// Quantity may be null and is checked before each use.
				Double quantity = tlv.getQuantity();
				thisTotalAmount = thisTotalAmount + amount;

				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					String defaultedIncomeType = incomeType;
					// Income type order is the override, then the provision's own type, then the
					// counterparty default, then "SAW". An empty value or "NA" counts as unset.
					if ((counterpartyIncomeTypeOverride != null) && (!counterpartyIncomeTypeOverride.isEmpty()) && (!counterpartyIncomeTypeOverride.equals("NA"))) {
						defaultedIncomeType = counterpartyIncomeTypeOverride;
					} else if ((defaultedIncomeType == null) || (defaultedIncomeType.isEmpty()) || (defaultedIncomeType.equals("NA"))) {
						if ((counterpartyIncomeTypeDefault != null) && (!counterpartyIncomeTypeDefault.isEmpty())
								&& (!counterpartyIncomeTypeDefault.equals("NA"))) {
							defaultedIncomeType = counterpartyIncomeTypeDefault;
						} else {
							defaultedIncomeType = "SAW";
						}
					}
					String countryCode = provisionTransaction.getProvisionCountryCode();
					String defaultedCountryCode = countryCode;
					// Only the counterparty default fills a blank country here. The country
					// override is applied later, and only to whmCountryCode.
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					String key = defaultedIncomeType;
					// Only FEI and IAA are split by country. For example, FEI with country XX
					// gives key "FEI,XX".
					if (((defaultedCountryCode != null) && (!defaultedCountryCode.isEmpty())) && (defaultedIncomeType != null)
							&& ((defaultedIncomeType.equals("FEI")) || (defaultedIncomeType.equals("IAA")))) {
						key = defaultedIncomeType + "," + defaultedCountryCode;
					}
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if ((grossPSClassification != null) && (amount != null)) {
						// The raw provision income type is passed here, not defaultedIncomeType.
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
						// The first WHM line with a country sets whmCountryCode. It uses the
						// provision's own country, not the defaulted one.
						if (incomeType != null && incomeType.equals("WHM") && (whmCountryCode==null || whmCountryCode.isEmpty())) {
							whmCountryCode = countryCode;
						}
						// The PAYG withholding taxable base collects only these gross keys and the
						// taxable other allowances.
						if ((totalkey.equals("SAW,Gross")) || (totalkey.equals("CHP,Gross")) || totalkey.equals("IAA,Gross")) {
							thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
						} else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
							// Allowances are grouped by key and description, so "SAW" with "Meal"
							// gives "SAW,Meal".
							OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + provisionTransaction.getProvisionDescription());
							if (oav == null) {
								oav = new OtherAllowanceValues();
								oav.setDescription(provisionTransaction.getProvisionDescription());
								oav.setIncomeType(defaultedIncomeType);
								oav.setCountryCode(defaultedCountryCode);
								thisOtherAllowancesTotals.put(key + "," + provisionTransaction.getProvisionDescription(), oav);
							}
							oav.setAmount(getDoubleTotal(oav.getAmount(), amount));
						} else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
							thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
							OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + provisionTransaction.getProvisionDescription());
							if (oav == null) {
								oav = new OtherAllowanceValues();
								oav.setDescription(provisionTransaction.getProvisionDescription());
								oav.setIncomeType(defaultedIncomeType);
								oav.setCountryCode(defaultedCountryCode);
								thisOtherAllowancesTotals.put(key + "," + provisionTransaction.getProvisionDescription(), oav);
							}
							oav.setAmount(getDoubleTotal(oav.getAmount(), amount));
						} else if (grossPSClassification.equals("Lump_Sum_E")) {
							String year = provisionTransaction.getProvisionSTPAdditionalInfo();
							// A lump sum E line with no year is left out of the lump sum map but
							// still goes into paySlipTotals below.
							if (year != null && !year.isEmpty()) {
								LumpSumEValues oav = thisLumpSumETotals.get(key + "," + year);
								if (oav == null) {
									oav = new LumpSumEValues();
									oav.setYear(year);
									oav.setIncomeType(defaultedIncomeType);
									oav.setCountryCode(defaultedCountryCode);
									thisLumpSumETotals.put(key + "," + year, oav);
								}
								oav.setAmount(getDoubleTotal(oav.getAmount(), amount));
							}
						}
						// Every gross-classified line is also added to paySlipTotals, including
						// lines already counted in the allowance or lump sum maps.
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total + amount;
						thisPaySlipTotals.put(totalkey, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if ((taxPSClassification != null) && (provisionAmount != null)) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						// Tax classification totals go down by the provision amount, so a 120.0
						// provision gives -120.0.
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
					String cat = provisionTransaction.getProvisionLeaveCategory();
					// Leave taken is tallied by category for calculateLeave.
					if ((cat != null) && !cat.isEmpty()) {
						if (quantity != null) {
							Double total = takenQuantities.get(cat);
							if (total == null) {
								total = quantity;
							} else {
								total = total + quantity;
							}
							takenQuantities.put(cat, total);
						}
						if (provisionAmount != null) {
							Double total = takenAmounts.get(cat);
							if (total == null) {
								total = provisionAmount;
							} else {
								total = total + provisionAmount;
							}
							takenAmounts.put(cat, total);
						}
					}
				}
				Transaction accountTransaction = tlv.getAccountTransaction();
				if (accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					// The account flags are strings. Only the exact value "true" turns them on.
					if ((superApplies != null) && superApplies.equals("true")) {
						thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;
					}
					if (quantity != null) {
						String leaveApplies = accountTransaction.getAccountApplyLeave();
						if ((leaveApplies != null) && leaveApplies.equals("true")) {
							thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
						}
					}
				}
			}
		}
		// Taken before the PAYG withholding, super and leave lines are added.
		Double taxablePayAndOther = thisTotalAmount;
		Double taxableGross = thisPaygwTaxableAmount;
		if ((hoursQty != null)) {
			String hoursStr=null;
			// Hours are shown as h:mm with the sign split off and minutes cut short, not rounded.
			// For example, -7.5 gives "-7:30" and 8.25 gives "8:15".
			if(hoursQty<0) {
				hoursQty=-hoursQty;
				int hours = hoursQty.intValue();
				Double minutesD = hoursQty*60-(hours*60);
				int minutes = minutesD.intValue();
				hoursStr="-"+hours+":"+minutes;
				if(minutes<10) {
					hoursStr="-"+hours+":0"+minutes;	
				}
			} else {
				int hours = hoursQty.intValue();
				Double minutesD = hoursQty*60-(hours*60);
				int minutes = minutesD.intValue();
				hoursStr=hours+":"+minutes;
				if(minutes<10) {
					hoursStr=hours+":0"+minutes;	
				}
			}
			
			grosspaylabel.setText("$"+formatTwoDp(taxablePayAndOther)+" Total (including gross taxable, $"+formatTwoDp(taxableGross)+", timesheet hours: "+hoursStr+")");
		} else {
			grosspaylabel.setText("$"+formatTwoDp(taxablePayAndOther)+" Total (including gross taxable, $"+formatTwoDp(taxableGross)+")");
		}
		// publish the totals so far for the PAYG withholding calculation
		paySlipTotals = thisPaySlipTotals;
		otherAllowancePaySlipValues = thisOtherAllowancesTotals;
		lumpSumEPaySlipValues = thisLumpSumETotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;

		// calculate any paygw, then add the paygw lines to the totals
		calculatePAYGWithholding();
		// For these lines the income type defaults straight to "SAW", and no counterparty override
		// or default is applied.
		ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
		for (Node n : oln2) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;
	
				// add in transaction line value unrounded
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if (amount != null) {
					thisTotalAmount = thisTotalAmount + amount;
				}
				Double quantity = tlv.getQuantity();
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
					String countryCode = provisionTransaction.getProvisionCountryCode();
					String defaultedCountryCode = countryCode;
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if ((grossPSClassification != null) && (amount != null)) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total + amount;
						thisPaySlipTotals.put(totalkey, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if ((taxPSClassification != null) && (provisionAmount != null)) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
				}
				Transaction accountTransaction = tlv.getAccountTransaction();
				if (accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					if ((superApplies != null) && superApplies.equals("true")) {
						thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;
					}
					String leaveApplies = accountTransaction.getAccountApplyLeave();
					if ((leaveApplies != null) && leaveApplies.equals("true")) {
						thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
					}
				}
			}
		}

		// Net pay is the pay lines plus the PAYG withholding lines only. Super and leave lines are
		// added to the total later.
		Double netPayment = thisTotalAmount;
		netpaylabel.setText("$"+formatTwoDp(netPayment)+" Net pay");
		if (transactionbankaccountvboxes != null) {
			try {
				calculateTransactionBankAccount(netPayment);
			} catch (Exception e) {
				e.printStackTrace();
				transactionbankaccountvboxes.getChildren().clear();
			}
		}
		// carry on with the Super calculation using the updated totals
		paySlipTotals = thisPaySlipTotals;
		otherAllowancePaySlipValues = thisOtherAllowancesTotals;
		lumpSumEPaySlipValues = thisLumpSumETotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		// award super contributions are totalled before the Super calculation
		ObservableList<Node> oln3 = superlinevboxes.getChildren();

		// The first pass subtracts only award contributions, so that paySlipAwardSuperAmount is
		// known before calculateSuper runs.
		for (Node n : oln3) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

				Double provisionAmount = tlv.getProvisionAmount();
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
					String countryCode = provisionTransaction.getProvisionCountryCode();
					String defaultedCountryCode = countryCode;
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if ((taxPSClassification != null) && (provisionAmount != null) && (taxPSClassification.equals("Superannuation_Award_Contributions"))) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
				}
			}
		}
		// This is null when nothing is stored under this exact key.
		paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");

		// calculate any Super, then add the Super lines to the totals
		calculateSuper();
		// getChildren() returns the live list, so this pass sees the lines as calculateSuper left
		// them. Award contributions are skipped because the first pass already subtracted them.
		for (Node n : oln3) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

				// add in transaction line value
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if (amount != null) {
					thisTotalAmount = thisTotalAmount + amount;
				}
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
					String countryCode = provisionTransaction.getProvisionCountryCode();
					String defaultedCountryCode = countryCode;
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if ((grossPSClassification != null) && (amount != null)) {
						getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if (total == null)
							total = 0.0;
						total = total + amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if ((taxPSClassification != null) && (provisionAmount != null) && (!taxPSClassification.equals("Superannuation_Award_Contributions"))) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
				}
			}
		}

		// Leave is worked out from the categories taken on the pay lines only.
		calculateLeave(takenQuantities, takenAmounts);

		if (leavelinevboxes != null) {
			ObservableList<Node> oln4 = leavelinevboxes.getChildren();
			for (Node n : oln4) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

					// add in transaction line value
					Double amount = tlv.getAmount();
					Double provisionAmount = tlv.getProvisionAmount();
					if (amount != null) {
						thisTotalAmount = thisTotalAmount + amount;
					}
					Transaction provisionTransaction = tlv.getProvisionTransaction();
					provisionTransaction = getProvisionTransaction(provisionTransaction);
					if (provisionTransaction != null) {
						String incomeType = provisionTransaction.getProvisionIncomeType();
						if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
						String countryCode = provisionTransaction.getProvisionCountryCode();
						String defaultedCountryCode = countryCode;
						if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
							defaultedCountryCode = counterpartyCountryDefault;
						}
						String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
						if ((grossPSClassification != null) && (amount != null)) {
							getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
							Double total = thisPaySlipTotals.get(grossPSClassification);
							if (total == null)
								total = 0.0;
							total = total + amount;
							thisPaySlipTotals.put(grossPSClassification, total);
						}
						String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
						if ((taxPSClassification != null) && (provisionAmount != null)) {
							String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
							Double total = thisPaySlipTotals.get(totalkey);
							if (total == null)
								total = 0.0;
							total = total - provisionAmount;
							thisPaySlipTotals.put(totalkey, total);
						}
					}
				}
			}
		}
		// the OTE amount is passed as a 2 dp string
		payOTE.setZalrotroElementValue(format2dp.format(thisPaySlipOTEAmount));
		// paySlipOTEAmount and paySlipApplyLeaveQuantity are not republished here. Their last
		// values were set before the super calculation.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancePaySlipValues = thisOtherAllowancesTotals;
		lumpSumEPaySlipValues = thisLumpSumETotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		// Runs after payOTE is set.
		updateMTDOTEAmount();
		// set up WHM country before YTD totals
		if ((counterpartyCountryOverride != null) && (!counterpartyCountryOverride.isEmpty())
				&& (!counterpartyCountryOverride.equals("NA"))) {
			whmCountryCode = counterpartyCountryOverride;

		} else if ((whmCountryCode == null) || (whmCountryCode.isEmpty()) || (whmCountryCode.equals("NA"))) {
			if ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty())
					&& (!counterpartyCountryDefault.equals("NA"))) {
				whmCountryCode = counterpartyCountryDefault;
			}
		}
		// update YTD totals
		updateYTDTotals();
	}

}
