package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import java.util.HashMap;
import java.util.Map;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

	/**
	 * The calculation treats null, empty and "NA" alike as unset for the income type fields and
	 * for the country override.
	 */
	protected String counterpartyIncomeTypeDefault;
	protected String counterpartyIncomeTypeOverride;
	protected String counterpartyCountryDefault;
	protected String counterpartyCountryOverride;
	
	/**
	 * Rebuilt on every totals calculation. Keys are the grouping key plus "," and the year or the
	 * description.
	 */
	protected Map<String,LumpSumEValues> lumpSumEPaySlipValues;
	protected Map<String,OtherAllowanceValues> otherAllowancePaySlipValues;
	
	
	/**
	 * Running values for one Lump Sum E group, keyed by income-type key and year.
	 */
	public static class LumpSumEValues {		
		String year;
		String incomeType;
		String countryCode;
		Double amount;
		
		public void setYear(String v) {
			year = v;
		}
		public String getYear() {
			return year;
		}
		
		public void setIncomeType(String v) {
			incomeType = v;
		}
		public String getIncomeType() {
			return incomeType;
		}
		
		public void setCountryCode(String v) {
			countryCode = v;
		}
		public String getCountryCode() {
			return countryCode;
		}
		
		public void setAmount(Double v) {
			amount = v;
		}
		public Double getAmount() {
			return amount;
		}
		/**
		 * A null addition changes nothing, and a null amount starts at zero, so adding 5.0 to a
		 * fresh instance gives 5.0.
		 */
		public void addAmount(Double add) {
			if (add == null) return;
			if (amount == null) {
				amount = 0D;
			}
			amount = amount + add;
		}
	}
	
	/**
	 * Running values for one other-allowance group, keyed by income-type key and description.
	 */
	public static class OtherAllowanceValues {
		String description;
		String incomeType;
		String countryCode;
		Double amount;
		
		public void setDescription(String v) {
			description = v;
		}
		public String getDescription() {
			return description;
		}
		
		public void setIncomeType(String v) {
			incomeType = v;
		}
		public String getIncomeType() {
			return incomeType;
		}
		
		public void setCountryCode(String v) {
			countryCode = v;
		}
		public String getCountryCode() {
			return countryCode;
		}
		
		public void setAmount(Double v) {
			amount = v;
		}
		public Double getAmount() {
			return amount;
		}
	}
	
	/*
	 * This calculates all totals;
	 * for gross and PAYGW classifications, net (if transaction bank account present).
	 * 
	 */
	@Override
	protected void calculateTotalsNotBlocked() throws Exception {
		firstCalcUpdate();

		// The message differs only by whether the pay slip already has a transaction.
		if (transaction == null) {
			if (tfnWarning) {
				this.handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			}
		} else if (tfnWarning) {
			this.handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
		}
		
		// Fresh maps on each run, so totals from a previous calculation never carry over.
		HashMap<String,Double> thisPaySlipTotals = new HashMap<String,Double>();
		HashMap<String,OtherAllowanceValues> thisOtherAllowancesTotals = new HashMap<String,OtherAllowanceValues>();
		HashMap<String,LumpSumEValues> thisLumpSumETotals = new HashMap<String,LumpSumEValues>();
		
		Double thisPaygwTaxableAmount = 0D;
		Double thisTotalAmount = 0D;
		Double thisPaySlipOTEAmount = 0D;
		Double thisPaySlipApplyLeaveQuantity = 0D;
		
		HashMap<String,Double> takenQuantities = new HashMap<String,Double>();
		HashMap<String,Double> takenAmounts = new HashMap<String,Double>();
		
		Double hoursQty = null;
		if (timesheetlinevboxes != null) {
			ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
            for (Node n:tsoln) {
                if (n instanceof PaySlipTimeSheetLineEditVBox tsl) {
                    hoursQty = addDouble(hoursQty,tsl.getQuantity());
                }
            }
		}
        ObservableList<Node> oln = this.transactionlinevboxes.getChildren();
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
        		Double amount = tlv.getAmount();
        		Double provisionAmount = tlv.getProvisionAmount();
        		// Null amounts count as zero, so every transaction line reaches the total.
        		if (amount == null) amount = 0D;
        		if (provisionAmount == null) provisionAmount = 0D;
        		Double quantity = tlv.getQuantity();
        		thisTotalAmount = thisTotalAmount + amount;
        		
        		
        		Transaction provisionTransaction = tlv.getProvisionTransaction();
        		provisionTransaction = getProvisionTransaction(provisionTransaction);
        		if (provisionTransaction != null) {
            		String incomeType = provisionTransaction.getProvisionIncomeType();
            		String defaultedIncomeType = incomeType;
            		// Income type resolution: a counterparty override wins unless it is null,
            		// empty or "NA". Otherwise the line's own type is kept, and when that is null,
            		// empty or "NA" it falls back to the counterparty default and then to "SAW".
            		// For example, a line type "NA" with default "CHP" and no override resolves to
            		// "CHP".
            		if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() && !counterpartyIncomeTypeOverride.equals("NA")) {
            			defaultedIncomeType = counterpartyIncomeTypeOverride;
            		} else {
            			if (defaultedIncomeType == null || defaultedIncomeType.isEmpty() || defaultedIncomeType.equals("NA")) {
                			if (counterpartyIncomeTypeDefault != null && !counterpartyIncomeTypeDefault.isEmpty() && !counterpartyIncomeTypeDefault.equals("NA")) {
                				defaultedIncomeType = counterpartyIncomeTypeDefault;
                			} else {
                				defaultedIncomeType = "SAW";
                			}
            			}
            		}
            		
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		// The country falls back to the counterparty default only when the line has
            		// none. It can stay null or empty, and then FEI and IAA keys carry no country.
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
            		// The grouping key is the income type alone, with the country appended only
            		// for FEI or IAA and only when a country is known. "IAA" with country C gives
            		// "IAA,C", while "SAW" stays "SAW" whatever the country.
            		String key = defaultedIncomeType;
            		if (defaultedCountryCode != null && !defaultedCountryCode.isEmpty() && defaultedIncomeType != null && (defaultedIncomeType.equals("FEI") || defaultedIncomeType.equals("IAA"))) {
            			key = defaultedIncomeType + "," + defaultedCountryCode;
            		}
            		
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                    	// getNewKey gets the line's raw income type, with the counterparty default
                    	// and override passed separately, so totalkey can differ from key, which
                    	// uses the resolved type.
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
                    	
                    	
        				// The first WHM line sets whmCountryCode only while it is still null or
        				// empty. Later lines do not replace it, though the counterparty settings
        				// at the end of this method may.
        				if (incomeType != null && incomeType.equals("WHM") && (whmCountryCode == null || whmCountryCode.isEmpty())) {
        					whmCountryCode = countryCode;
        				}
                        
                        // Gross under SAW, CHP or IAA counts toward the PAYGW taxable amount.
                        // Every other key still reaches paySlipTotals at the end of this block.
                        // Other allowances are grouped by key and description, and only the
                        // _Taxable variant also adds to the taxable amount.
                        if (totalkey.equals("SAW,Gross") 
                    			|| totalkey.equals("CHP,Gross")
                    			|| totalkey.equals("IAA,Gross")
                        		) {  
                        	thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
                        } else {
                        	if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
                        		
                                String desc = provisionTransaction.getProvisionSTPAdditionalInfo();
                                if (desc == null || desc.isEmpty()) {
                                	desc = provisionTransaction.getProvisionDescription();
                                }
                                OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + desc);
                                if (oav == null) {
                                	oav = new OtherAllowanceValues();
                                	oav.setDescription(desc);
                                	oav.setIncomeType(defaultedIncomeType);
                                	oav.setCountryCode(defaultedCountryCode);
                                	thisOtherAllowancesTotals.put(key + "," + desc,oav);
                                }
                                oav.setAmount(getDoubleTotal(oav.getAmount(),amount));
                                
                        	} else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
                        		
                                String desc = provisionTransaction.getProvisionSTPAdditionalInfo();
                                if (desc == null || desc.isEmpty()) {
                                	desc = provisionTransaction.getProvisionDescription();
                                }
                                thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
                                OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + desc);
                                if (oav == null) {
                                	oav = new OtherAllowanceValues();
                                	oav.setDescription(desc);
                                	oav.setIncomeType(defaultedIncomeType);
                                	oav.setCountryCode(defaultedCountryCode);
                                	thisOtherAllowancesTotals.put(key + "," + desc,oav);
                                }
                                oav.setAmount(getDoubleTotal(oav.getAmount(),amount));
                                
                        	} else if (grossPSClassification.equals("Lump_Sum_E")) {
                        		
                                // A Lump Sum E line with no year in its additional info is left
                                // out of the lump sum map but is still added to paySlipTotals
                                // below.
                                String year = provisionTransaction.getProvisionSTPAdditionalInfo();
                                if (year != null && !year.isEmpty()) {
                                    LumpSumEValues oav = thisLumpSumETotals.get(key + "," + year);
                                    if (oav == null) {
                                    	oav = new LumpSumEValues();
                                    	oav.setYear(year);
                                    	oav.setIncomeType(defaultedIncomeType);
                                    	oav.setCountryCode(defaultedCountryCode);
                                    	thisLumpSumETotals.put(key + "," + year,oav);
                                    }
                                    oav.setAmount(getDoubleTotal(oav.getAmount(),amount));
                                }
                        	}
                        }
                        
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total + amount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
                    
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        // Tax classification amounts are subtracted, so a positive provision
                        // amount lowers that key's total.
                        total = total - provisionAmount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
                    
                	String cat = provisionTransaction.getProvisionLeaveCategory();
                	if (cat != null && !cat.isEmpty()) {
                    	// A null quantity or provision amount is skipped for its map. The first
                    	// value for a category seeds the total, the same as adding it to zero.
                    	if (quantity != null) {
                            Double total = takenQuantities.get(cat);
                            if (total == null) {
                            	total = quantity;
                            } else {
                            	total = total + quantity;
                            }
                            takenQuantities.put(cat,total);
                    	}
                    	if (provisionAmount != null) {
                            Double total = takenAmounts.get(cat);
                            if (total == null) {
                            	total = provisionAmount;
                            } else {
                            	total = total + provisionAmount;
                            }
                            takenAmounts.put(cat,total);
                    	}
                	}
        		}
        		
                Transaction accountTransaction = tlv.getAccountTransaction();
                if (accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();
                    // The super and leave flags match only the exact string "true". Any other
                    // value, including null, is ignored.
                    if (superApplies != null && superApplies.equals("true")) {
                    	thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;               	
                    }
                    if (quantity != null) {
                        String leaveApplies = accountTransaction.getAccountApplyLeave();
                        if (leaveApplies != null && leaveApplies.equals("true")) {
                        	thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
                        }
                    }
                }
                

        		
        	}
        }
        Double taxablePayAndOther = thisTotalAmount;
        Double taxableGross = thisPaygwTaxableAmount;
        // Hours show as h:mm, with minutes truncated rather than rounded and zero-padded below 10:
        // 7.75 gives "7:45" and -1.5 gives "-1:30". The sign is removed first so the minutes come
        // out positive.
        if (hoursQty != null) {
        	String hoursStr = null;
        	if (hoursQty < 0) {
        		hoursQty = -hoursQty;
        		int hours = hoursQty.intValue();
        		Double minutesD = hoursQty*60 - hours*60;
        		int minutes = minutesD.intValue();
        		hoursStr = "-" + hours + ":" + minutes;
        		if (minutes < 10) {
            		hoursStr = "-" + hours + ":0" + minutes;
        		}
        	} else {
        		int hours = hoursQty.intValue();
        		Double minutesD = hoursQty*60 - hours*60;
        		int minutes = minutesD.intValue();
        		hoursStr = hours + ":" + minutes;
        		if (minutes < 10) {
            		hoursStr = hours + ":0" + minutes;
        		}
        	}
    		// The dollar total here covers transaction lines only, before the PAYGW, super and
    		// leave lines are added.
    		grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ", timesheet hours: " + hoursStr + ")");
        } else {
        	grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ")");
        }
        
        // These are published before calculatePAYGWithholding, with totals from the transaction
        // lines only. The maps are the same objects the later loops keep filling, so the fields
        // see those later entries. The Double fields are reassigned after each later stage.
        this.paySlipTotals = thisPaySlipTotals;
        this.otherAllowancePaySlipValues = thisOtherAllowancesTotals;
        this.lumpSumEPaySlipValues = thisLumpSumETotals;
		this.paygwTaxableAmount = thisPaygwTaxableAmount;
		this.totalAmount = thisTotalAmount;
		this.paySlipOTEAmount = thisPaySlipOTEAmount;
		this.paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
		calculatePAYGWithholding();
		
        // For PAYGW lines a null amount is skipped for the totals. The income type falls straight
        // back to "SAW", without the counterparty default and override steps used for transaction
        // lines.
        oln = this.paygwlinevboxes.getChildren();
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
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
            		if (incomeType == null || incomeType.isEmpty()) {
            			incomeType = "SAW";
            		}
            		
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total + amount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
                    
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total - provisionAmount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
        		}
        		Transaction accountTransaction = tlv.getAccountTransaction();
                if (accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();
                    if (superApplies != null && superApplies.equals("true")) {
                    	thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;               	
                    }
                    String leaveApplies = accountTransaction.getAccountApplyLeave();
                    if (leaveApplies != null && leaveApplies.equals("true")) {
                    	thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
                    }
                }
        	}
        }
        

        
        // Net pay covers the transaction lines plus the PAYGW lines only. Super and leave amounts
        // are added to thisTotalAmount later, so they reach totalAmount but never the net pay
        // label or the bank split.
        Double netPayment = thisTotalAmount;
        this.netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");
        // A failure in the bank-account split is printed and its lines are cleared, so the rest of
        // the totals still run.
        if (this.transactionbankaccountvboxes != null) {
			try {
				calculateTransactionBankAccount(netPayment);
			} catch (Exception e) {
				e.printStackTrace();
	            this.transactionbankaccountvboxes.getChildren().clear();
			}
        }
        
        this.paySlipTotals = thisPaySlipTotals;
        this.otherAllowancePaySlipValues = thisOtherAllowancesTotals;
        this.lumpSumEPaySlipValues = thisLumpSumETotals;
		this.paygwTaxableAmount = thisPaygwTaxableAmount;
		this.totalAmount = thisTotalAmount;
		this.paySlipOTEAmount = thisPaySlipOTEAmount;
		this.paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
        
        oln = this.superlinevboxes.getChildren();
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
        		Double provisionAmount = tlv.getProvisionAmount();
        		Transaction provisionTransaction = tlv.getProvisionTransaction();
        		provisionTransaction = getProvisionTransaction(provisionTransaction);
        		if (provisionTransaction != null) {
            		String incomeType = provisionTransaction.getProvisionIncomeType();
            		if (incomeType == null || incomeType.isEmpty()) {
            			incomeType = "SAW";
            		}
            		
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	if (taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                            Double total = thisPaySlipTotals.get(totalkey);
                            if (total == null) {
                            	total = 0D;
                            }
                            total = total - provisionAmount;
                            thisPaySlipTotals.put(totalkey,total);
                    	}                    	
                    }
        		}
        	}
        }
        // Read after the award contributions from super lines have been subtracted and before
        // calculateSuper runs.
        paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");
        
        calculateSuper();
        
        // This is a second pass over the same super line list, after calculateSuper. getChildren
        // returns the live list, so lines that calculateSuper changes are read here.
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
            	Double amount = tlv.getAmount();
        		Double provisionAmount = tlv.getProvisionAmount();
        		
        		if (amount != null) {
        			thisTotalAmount = thisTotalAmount + amount;
        		}
        		
        		Transaction provisionTransaction = tlv.getProvisionTransaction();
        		provisionTransaction = getProvisionTransaction(provisionTransaction);
        		if (provisionTransaction != null) {
            		String incomeType = provisionTransaction.getProvisionIncomeType();
            		if (incomeType == null || incomeType.isEmpty()) {
            			incomeType = "SAW";
            		}
            		
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                    	// The key built here is not used; the gross total goes under the plain
                    	// gross classification name. The leave pass below does the same.
                    	getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total + amount;
                        thisPaySlipTotals.put(grossPSClassification,total);
                    }
                    
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	// Award contributions were already subtracted in the first pass over these
                    	// lines, before calculateSuper; skipping them here keeps them from being
                    	// subtracted twice.
                    	if (!taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                            Double total = thisPaySlipTotals.get(totalkey);
                            if (total == null) {
                            	total = 0D;
                            }
                            total = total - provisionAmount;
                            thisPaySlipTotals.put(totalkey,total);
                    	}                    	
                    }
        		}
        	}
        }
		// Leave is calculated from the categories, quantities and provision amounts of the
		// transaction lines only.
		calculateLeave(takenQuantities,takenAmounts);

        // Leave lines may be absent. Their amounts reach totalAmount but not net pay.
        if (this.leavelinevboxes != null) {
			oln = this.leavelinevboxes.getChildren();
	        for (Node n:oln) {
	        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
	            	Double amount = tlv.getAmount();
	        		Double provisionAmount = tlv.getProvisionAmount();
	        		
	        		if (amount != null) {
	        			thisTotalAmount = thisTotalAmount + amount;
	        		}
	        		
	        		Transaction provisionTransaction = tlv.getProvisionTransaction();
	        		provisionTransaction = getProvisionTransaction(provisionTransaction);
	        		if (provisionTransaction != null) {
	            		String incomeType = provisionTransaction.getProvisionIncomeType();
	            		if (incomeType == null || incomeType.isEmpty()) {
	            			incomeType = "SAW";
	            		}
	            		
	            		String countryCode = provisionTransaction.getProvisionCountryCode();
	            		String defaultedCountryCode = countryCode;
	            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
	            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
	            				defaultedCountryCode = counterpartyCountryDefault;
	            			}
	            		}
	            		
	                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
	                    if (grossPSClassification != null && amount != null) {
	                    	getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
	                        Double total = thisPaySlipTotals.get(grossPSClassification);
	                        if (total == null) {
	                        	total = 0D;
	                        }
	                        total = total + amount;
	                        thisPaySlipTotals.put(grossPSClassification,total);
	                    }
	                    
	                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
	                    if (taxPSClassification != null && provisionAmount != null) {
	                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
	                        Double total = thisPaySlipTotals.get(totalkey);
	                        if (total == null) {
	                        	total = 0D;
	                        }
	                        total = total - provisionAmount;
	                        thisPaySlipTotals.put(totalkey,total);
	                    }
	        		}
	        	}
	        }
        }
        


		// The super and leave passes do not change OTE or the apply-leave quantity, so those
		// fields already hold their final values.
		this.payOTE.setZalrotroElementValue(this.format2dp.format(thisPaySlipOTEAmount));
        this.paySlipTotals = thisPaySlipTotals;
        this.otherAllowancePaySlipValues = thisOtherAllowancesTotals;
        this.lumpSumEPaySlipValues = thisLumpSumETotals;
		this.paygwTaxableAmount = thisPaygwTaxableAmount;
		this.totalAmount = thisTotalAmount;
        updateMTDOTEAmount();
        
		// Final WHM country: a counterparty override that is not null, empty or "NA" replaces
		// whatever the lines set. Otherwise a null, empty or "NA" value falls back to the
		// counterparty default when that is usable.
		if (this.counterpartyCountryOverride != null && !this.counterpartyCountryOverride.isEmpty() && !this.counterpartyCountryOverride.equals("NA")) {
			this.whmCountryCode = this.counterpartyCountryOverride;
		} else if (this.whmCountryCode == null || this.whmCountryCode.isEmpty() || this.whmCountryCode.equals("NA")) {
			if (this.counterpartyCountryDefault != null && !this.counterpartyCountryDefault.isEmpty() && !this.counterpartyCountryDefault.equals("NA")) {
				this.whmCountryCode = this.counterpartyCountryDefault;
			}
		}
        
        // Runs last, after every total and the WHM country are set.
        updateYTDTotals();
	}

}
