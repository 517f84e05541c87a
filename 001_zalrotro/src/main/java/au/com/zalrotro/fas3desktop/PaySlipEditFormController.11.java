package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Rebuilds the pay slip's year-to-date summary boxes from ytdTotals combined with this slip's own
 * amounts.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

    /** The pay slip dates. */
    @FXML
    protected ZalrotroLabelDateLabel StartD;
    @FXML
    protected ZalrotroLabelDateLabel EndD;

    /** The earnings YTD and pay slip totals VBox. */
    @FXML
    protected VBox earningsamountsvbox;
    
    /** Other allowances totals for this pay slip. */
    protected HashMap<String, Double> otherAllowancesTotals = new HashMap<>();

    /** Pre-calculated year-to-date totals. */
    protected HashMap<String, Double> ytdTotals = null;

    /** Other allowances year-to-date totals. */
    protected HashMap<String, Double> otherAllowancesYTDTotals = new HashMap<>();

    /** Superannuation Employment Termination Payment values earned YTD. */
    protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<>();

    /** Unused annual leave or long service leave payment lump sum A year-to-date code. */
    protected String lumpSumACodeYTD = null;

    /** Superannuation Employment Termination Payment UI form elements. */
    protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<>();

    /** Unused annual or long service leave payment UI form element. */
    protected PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null; 

    /** The calculated year-to-date total of ordinary time earnings. */
    protected Double ytdOTEAmount = 0.0;

    /** The calculated pay slip only total of ordinary time earnings. */
    protected Double paySlipOTEAmount = 0.0;

    /** Rounds and formats doubles to two decimal places. */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    /** Checks if this is the first year to date calculation. */
    protected boolean firstcalc = true;

    
    /**
     * Updates the pay slip year to date totals line by line.
     * 
     * @throws Exception if an error occurs
     */
    public void updateYTDTotals() throws Exception {

        // Clear the earnings totals VBox
        earningsamountsvbox.getChildren().clear();
        // Every collection is emptied before rebuilding, so repeated calls do not stack duplicate
        // boxes.
        clearAllowanceCollectionVBoxChildren();
        clearDeductionCollectionVBoxChildren();
        clearETPCollectionVBoxChildren();

        // Update the pay slip start and end dates
        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());

        // Update the Individual, non-business totals fields
        Double inb_gross = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Gross");
        // The gross sums the base key with every earnings, leave and taxable allowance key. Meals,
        // Travel, Tools, Tasks and Qualifications allowances are counted in full.
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Gross"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Overtime"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Bonuses_and_Commissions"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Director_Fees"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Salary_Sacrifice_Superannuation"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Salary_Sacrifice_Other"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_U"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_P"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_W"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_A"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_C"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Paid_Leave_O"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Meals"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Travel"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Tools"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Tasks"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Qualifications"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
                    
        // Tax withheld combines two separate PAYG keys.
        Double inb_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Individual_Non_Business");
        inb_tax = addDouble(inb_tax, getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYGW"));

        Double inb_cdep = getCombinedPaySlipAndOtherTotal(ytdTotals, "Community_Development_Employment_Project");
        Double inb_efor = getCombinedPaySlipAndOtherTotal(ytdTotals, "Exempt_Foreign_Employment_Income");
        // A section box is added only when at least one of its amounts is non-zero. Null and 0.0
        // are both treated as absent.
        if ( ((inb_gross != null) && (inb_gross.doubleValue() != 0.0)) ||
        	 ((inb_tax != null) && (inb_tax.doubleValue() != 0.0)) || 
        	 ((inb_cdep != null) && (inb_cdep.doubleValue() != 0.0)) ||
        	 ((inb_efor != null) && (inb_efor.doubleValue() != 0.0)) ) {
        		PEE0003IndividualNonBusinessVBox inbVBox = new PEE0003IndividualNonBusinessVBox();
                inbVBox.setGrossA(formatTwoDp(inb_gross));
                inbVBox.setCommunityDevelopmentEmploymentProjectA(formatTwoDp(inb_cdep));
                inbVBox.setTaxWithheldA(formatTwoDp(inb_tax));
                inbVBox.setExemptForeignEmploymentIncomeA(formatTwoDp(inb_efor));
                // The order of the adds fixes the display order. Individual, voluntary agreement,
                // labour hire, specified, JPDA, working holiday and foreign resident come first,
                // then lump sums, super and fringe benefits.
                earningsamountsvbox.getChildren().add(inbVBox);
        }
        

        // Update the Voluntary agreement totals fields

        Double volagree = getCombinedPaySlipAndOtherTotal(ytdTotals, "Voluntary_Agreement_Gross");
        Double va_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Voluntary_Agreement");
        if ( ((volagree != null) && (volagree.doubleValue() != 0.0)) || ((va_tax != null) && (va_tax.doubleValue() != 0.0)) ) {
	        		PEE0003VoluntaryAgreementVBox vaVBox = new PEE0003VoluntaryAgreementVBox();
	                vaVBox.setGrossA(formatTwoDp(volagree));
	                vaVBox.setTaxWithheldA(formatTwoDp(va_tax));
	                earningsamountsvbox.getChildren().add(vaVBox);
        }
            
        // Update the Labour hire arrangement payment totals fields

        Double lh = getCombinedPaySlipAndOtherTotal(ytdTotals, "Labour_Hire_Arrangement_Payment_Gross");
        Double lh_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Labour_Hire");
        if ( ((lh != null) && (lh.doubleValue() != 0.0)) || ((lh_tax != null) && (lh_tax.doubleValue() != 0.0)) ) {
	        		PEE0003LabourHireArrangementPaymentVBox lhVBox = new PEE0003LabourHireArrangementPaymentVBox();
	                lhVBox.setGrossA(formatTwoDp(lh));
	                lhVBox.setTaxWithheldA(formatTwoDp(lh_tax));
	                earningsamountsvbox.getChildren().add(lhVBox);
        }
            
        // Update the Specified by regulation payment totals fields

        Double sp = getCombinedPaySlipAndOtherTotal(ytdTotals, "Specified_By_Regulation_Payment_Gross");
        Double sp_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Specified");
        if ( ((sp != null) && (sp.doubleValue() != 0.0)) || ((sp_tax != null) && (sp_tax.doubleValue() != 0.0)) ) {
	        		PEE0003SpecifiedByRegulationPaymentVBox spVBox = new PEE0003SpecifiedByRegulationPaymentVBox();
	                spVBox.setGrossA(formatTwoDp(sp));
	                spVBox.setTaxWithheldA(formatTwoDp(sp_tax));
	                earningsamountsvbox.getChildren().add(spVBox);
        }
            
        // Update the Joint petroleum development area payment totals fields

        Double jpda = getCombinedPaySlipAndOtherTotal(ytdTotals, "JPDA_Gross");
        Double jpda_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_JPDA");
        Double jpda_fort = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_JPDA_Foreign_Withholding");
        // Only the gross or tax withheld makes this box appear. A non-zero foreign withholding on
        // its own does not, unlike the foreign resident check below.
        if ( ((jpda != null) && (jpda.doubleValue() != 0.0)) || ((jpda_tax != null) && (jpda_tax.doubleValue() != 0.0)) ) {
	        		PEE0003JointPetroleumDevelopmentAreaPaymentVBox jpdaVBox = new PEE0003JointPetroleumDevelopmentAreaPaymentVBox();
	                jpdaVBox.setA(formatTwoDp(jpda));
	                jpdaVBox.setForeignWithholdingA(formatTwoDp(jpda_fort));
	                jpdaVBox.setTaxWithheldA(formatTwoDp(jpda_tax));
	                earningsamountsvbox.getChildren().add(jpdaVBox);
        }
            
        // Update the Working holiday maker payment totals fields

        Double wh = getCombinedPaySlipAndOtherTotal(ytdTotals, "Working_Holiday_Maker_Gross");
        Double wh_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Working_Holiday");
        if ( ((wh != null) && (wh.doubleValue() != 0.0)) || ((wh_tax != null) && (wh_tax.doubleValue() != 0.0)) ) {
        		PEE0003WorkingHolidayMakerVBox whVBox = new PEE0003WorkingHolidayMakerVBox();
                whVBox.setGrossA(formatTwoDp(wh));
                whVBox.setTaxWithheldA(formatTwoDp(wh_tax));
                earningsamountsvbox.getChildren().add(whVBox);
        }
            
        // Update the Payment to foreign resident payment totals fields

        Double fr = getCombinedPaySlipAndOtherTotal(ytdTotals, "Foreign_Resident_Gross");
        Double fr_tax = getCombinedPaySlipAndOtherTotal(ytdTotals, "PAYG_Foreign_Resident");
        Double fr_off = getCombinedPaySlipAndOtherTotal(ytdTotals, "Foreign_Tax_Withheld");
        // Any of gross, foreign tax withheld or PAYG tax being non-zero makes the foreign resident
        // box appear.
        if ( ((fr != null) && (fr.doubleValue() != 0.0)) || ((fr_off != null) && (fr_off.doubleValue() != 0.0)) || ((fr_tax != null) && (fr_tax.doubleValue() != 0.0)) ) {
        			PEE0003PaymentToForeignResidentVBox frVBox = new PEE0003PaymentToForeignResidentVBox();
                    frVBox.setGrossA(formatTwoDp(fr));
                    frVBox.setForeignWithholdingA(formatTwoDp(fr_off));
                    frVBox.setTaxWithheldA(formatTwoDp(fr_tax));
                    earningsamountsvbox.getChildren().add(frVBox);
        }
        
        // The transaction date is formatted as ISO_LOCAL_DATE, e.g. 2-digit month and day as in
        // "yyyy-MM-dd", so it can be matched against ETP date strings.
        LocalDate ld = getTransactionLocalDate();
        String transactionDateStr = null;
        if (ld != null) {
        	transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        
        // ETP Special Calculation
        if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
        	// HashMap iteration order is not defined, so ETP boxes are added to the collection in
        	// no fixed order.
        	for (String etpKeyValue: etpYTDValuesList.keySet()) {
        		ETPValues etpT = etpYTDValuesList.get(etpKeyValue);
        		Double etp_tf = etpT.getSuperannuation_Employment_Termination_Tax_Free_Component();
        		Double etp_taxed = etpT.getSuperannuation_Employment_Termination_Taxable_Component();
        		Double etp_tax = etpT.getPAYG_ETP();
        		String etp_code = etpT.getCode();
        		String etpDateString = etpT.getDate();

        		if (((etp_tf != null) && (etp_tf.doubleValue() != 0.0)) ||
        			((etp_taxed != null) && (etp_taxed.doubleValue() != 0.0)) ||
        			((etp_tax != null) && (etp_tax.doubleValue() != 0.0))) {
        			// The dates are compared as exact strings, so ETP dates must use the same ISO
        			// yyyy-MM-dd form as transactionDateStr. When the transaction has no date,
        			// every ETP takes the else branch.
        			if ((transactionDateStr != null) && (transactionDateStr.equals(etpDateString))) {
        				// The ETP falls on this transaction's date, so add this pay slip's ETP amounts

        				Double this_etp_tf = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_" + etp_code);
                		Double this_etp_taxed = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_" + etp_code);
                		Double this_etp_tax = getCombinedPaySlipAndOtherTotal(null, "PAYG_ETP_" + etp_code);

                		Double total_etp_tf = getDoubleTotal(etp_tf, this_etp_tf);
                		Double total_etp_taxed = getDoubleTotal(etp_taxed, this_etp_taxed);
                		Double total_etp_tax = getDoubleTotal(etp_tax, this_etp_tax);

                    		// The YTD values can be non-zero while the combined totals are zero.
                    		// For example, YTD tax free 500.00 plus this slip's -500.00 gives
                    		// 0.00, and then no box is shown for that ETP.
                    		if (((total_etp_tf != null) && (total_etp_tf.doubleValue() != 0.0)) || 
                    			((total_etp_taxed != null) && (total_etp_taxed.doubleValue() != 0.0)) || 
                    			((total_etp_tax != null) && (total_etp_tax.doubleValue() != 0.0)) 
                    			) {
                    	                
                    	                // ETP boxes are cached per ETP key in
                    	                // pee0003EmploymentTerminationPaymentVBoxList, so later
                    	                // updates refill the same node instead of building a new
                    	                // one.
                    	                PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
                    					if (etpVBox == null) {
                    						etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
                    						pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
                    					}
                    	                // The tax free and taxable components fall back to "0.00"
                    	                // when formatting gives null or empty. Tax withheld is
                    	                // passed through as formatted.
                    	                String amountStr = formatTwoDp(total_etp_tf);
                    	                if ((amountStr == null) || (amountStr.isEmpty())) {
                    	                	amountStr = "0.00";
                    	                }
                    	                etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
                    	                amountStr = formatTwoDp(total_etp_taxed);
                    	                if ((amountStr == null) || (amountStr.isEmpty())) {
                    	                	amountStr = "0.00";
                    	                }
                    	                etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
                    	                etpVBox.setTaxWithheldA(formatTwoDp(total_etp_tax));
                    					etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
                    					etpVBox.setTypeC(etp_code);
                    					ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
                    					if (etpCollectionVBox == null) {
                    						// Throwing here ends the update part way through.
                    						// Earnings boxes already added stay, but lump sum,
                    						// allowance, deduction, super and fringe benefit boxes
                    						// are not rebuilt.
                    						throw new Exception("Error, unable to create ETP collection vbox.");
                    					} else {
                    						// JavaFX rejects adding a node twice to the same
                    						// parent, so the cached box is added only when it is
                    						// not already a child of the collection.
                    						if (!etpCollectionVBox.getChildren().contains(etpVBox)) {
                    							etpCollectionVBox.getChildren().add(etpVBox);
                    						}
                    					}
                    	            }
                    
        			} else {
        				// This ETP is dated on another day, so only its stored YTD amounts are
        				// shown and this slip's amounts are not added.
        				PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
        				if (etpVBox == null) {
        					etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
        					pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
        				}
        				String amountStr = formatTwoDp(etp_tf);
        				if ((amountStr == null) || (amountStr.isEmpty())) {
        	                amountStr = "0.00";
        	            }
        				etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
        				amountStr = formatTwoDp(etp_taxed);
        				if ((amountStr == null) || (amountStr.isEmpty())) {
        	                amountStr = "0.00";
        	            }
        				etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
        				etpVBox.setTaxWithheldA(formatTwoDp(etp_tax));
        				etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
        				etpVBox.setTypeC(etp_code);
        				ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
        				if (etpCollectionVBox == null) {
        					throw new Exception("Error, unable to create ETP collection vbox.");
        				} else {
        					if (!etpCollectionVBox.getChildren().contains(etpVBox)) {
        						etpCollectionVBox.getChildren().add(etpVBox);
        					}
        				}
        			}
        		}
        	}
        	
        }
        
        // These run after the YTD ETP loop, once for each listed ETP code, with the same
        // transaction date string.
        etpUpdateYTDTotalsHelper(transactionDateStr, "B");
        etpUpdateYTDTotalsHelper(transactionDateStr, "D");
        etpUpdateYTDTotalsHelper(transactionDateStr, "N");
        etpUpdateYTDTotalsHelper(transactionDateStr, "O");
        etpUpdateYTDTotalsHelper(transactionDateStr, "P");
        etpUpdateYTDTotalsHelper(transactionDateStr, "R");
        etpUpdateYTDTotalsHelper(transactionDateStr, "S");
        etpUpdateYTDTotalsHelper(transactionDateStr, "T");
        

        // Unused annual and long service leave fields
        Double ls_a = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_A");
        Double ls_b = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_B");
        Double ls_d = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_D");
        Double ls_e = getCombinedPaySlipAndOtherTotal(ytdTotals, "Lump_Sum_E");

        if (((ls_a != null) && (ls_a.doubleValue() != 0.0)) ||
        	((ls_b != null) && (ls_b.doubleValue() != 0.0)) ||
        	((ls_d != null) && (ls_d.doubleValue() != 0.0)) ||
        	((ls_e != null) && (ls_e.doubleValue() != 0.0))
        		) {
        		
        	// The lump sum box is created once and reused. Because earningsamountsvbox is cleared
        	// at the start, adding it again does not duplicate it.
        	if (pee0003UnusedAnnualOrLongServiceLeavePaymentVBox == null) {
        		pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = new PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox();
        	}

        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAA(formatTwoDp(ls_a));
        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumBA(formatTwoDp(ls_b));
        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumDA(formatTwoDp(ls_d));
        	pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumEA(formatTwoDp(ls_e));

        	// A code already on the reused box takes precedence, and the YTD code only fills an
        	// empty one.
        	String tmp = pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.getLumpSumAC();
        	if (((tmp == null) || (tmp.isEmpty()))) {
        		if ((lumpSumACodeYTD != null) && (!lumpSumACodeYTD.isEmpty())) {
        			pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAC(lumpSumACodeYTD);
        		}
        	}
            
            earningsamountsvbox.getChildren().add(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox);
        }
        

        // Update the Allowances earned / reported fields
        // Car allowance
        Double all_gross_Car = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Car"), 
        		getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        if ((all_gross_Car != null) && (all_gross_Car.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Car));
                allVBox.setTypeC("Car");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }

        // Transport
        Double all_gross_Transport = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Transport");
        if ((all_gross_Transport != null) && (all_gross_Transport.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Transport));
                allVBox.setTypeC("Transport");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }
        // Laundry allowance
        Double all_gross_Laundry = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Laundry"),
        		getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        if ((all_gross_Laundry != null) && (all_gross_Laundry.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Laundry));
                allVBox.setTypeC("Laundry");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }
        // Meals allowance
        Double all_gross_Meals = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Meals");
        if ((all_gross_Meals != null) && (all_gross_Meals.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Meals));
                allVBox.setTypeC("Meals");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }
        // Travel allowance
        Double all_gross_Travel = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Travel");
        if ((all_gross_Travel != null) && (all_gross_Travel.doubleValue() != 0.0)) {
        		PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Travel));
                allVBox.setTypeC("Travel");
                ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                allcollection.getChildren().add(allVBox);
        }

        // Other allowances

        Double all_gross_Other = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other");
        Double all_gross_Other_Taxable = getCombinedPaySlipAndOtherTotal(ytdTotals, "Individual_Non_Business_Employment_Allowances_Other_Taxable");
        all_gross_Other = addDouble(all_gross_Other, all_gross_Other_Taxable);
        
    	// Other allowance rows come from the per-type maps, not from all_gross_Other. That sum
    	// only decides whether any rows are drawn, and a zero sum still allows them.
    	if (all_gross_Other != null) {

    		// Display YTD and pay slip totals for other allowances
        if (otherAllowancesYTDTotals != null) {
            for (Map.Entry<String, Double> entry: otherAllowancesYTDTotals.entrySet()) {
                Double total = entry.getValue();
                if (total != null) {
                    PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                    String key = entry.getKey();
                    if ((otherAllowancesTotals != null) && (key != null)) {
                        Double paySlipAmount = otherAllowancesTotals.get(key);
                        if (paySlipAmount != null) {
                            // A row shows the YTD total plus this slip's amount for the same type.
                            // For example, YTD 120.00 plus slip 30.00 gives 150.00.
                            total += paySlipAmount;
                        }
                    }
                    allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(total));
                    allVBox.setTypeC("Other");
                    allVBox.setOtherAllowanceTypeDe(key);
                    ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                    allcollection.getChildren().add(allVBox);
                }
            }
        }

        // Display only the pay slip totals for other allowances except where there are YTD totals for the same allowance
        if (otherAllowancesTotals != null) {
            for (Map.Entry<String, Double> entry: otherAllowancesTotals.entrySet()) {
                String key = entry.getKey();
                Double ytdAmount = null;
                if ((otherAllowancesYTDTotals != null) && (key != null)) {
                    ytdAmount = otherAllowancesYTDTotals.get(key);
                }
                Double paySlipAmount = entry.getValue();
                // Types with no YTD entry, or a null YTD value, are shown with this slip's amount
                // alone. This avoids listing a type twice.
                if ((ytdAmount == null) && (paySlipAmount != null)) {
                    PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                    allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(paySlipAmount));
                    allVBox.setTypeC("Other");
                    allVBox.setOtherAllowanceTypeDe(key);
                    ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                    allcollection.getChildren().add(allVBox);
                }
            }
        }

    	}


        // Update the deductions earned / reported fields
        // Workplace giving amount
        Double ded_work = getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Workplace_Giving");
        if ((ded_work != null) && (ded_work.doubleValue() != 0.0)) {
        		PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            	dedVBox.setTypeC("Workplace Giving");
                // The sign is flipped for display, so a stored 25.00 shows as -25.00 and a stored
                // -25.00 shows as 25.00. The null check above keeps the unboxing from failing.
                dedVBox.setA(formatTwoDp(-ded_work));
                ZalrotroVBox dedcollection = getDeductionCollectionVBox();
                dedcollection.getChildren().add(dedVBox);
        }

        // Union fees amount
        Double ded_union = getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Union_Or_Professional_Association_Fee");
        if ((ded_union != null) && (ded_union.doubleValue() != 0.0)) {
        		PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            	dedVBox.setTypeC("Fees");
                dedVBox.setA(formatTwoDp(-ded_union));
                ZalrotroVBox dedcollection = getDeductionCollectionVBox();
                dedcollection.getChildren().add(dedVBox);
        }
            

        // -------------------------------------------------------------------------------------
        // Superannuation Income Reporting
        
        // Reportable employer superannuation contributions amount
        Double repsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Additional_Employer_Contributions");
        Double emervolsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Voluntary_Employer_Contributions");
        repsup = addDouble(repsup, emervolsup);
            
        // Ordinary time earnings amount
    			PEE0003SuperannuationContributionVBox secVBox = new PEE0003SuperannuationContributionVBox();
    			// format2dp ("#0.00") keeps at least one integer digit, two decimals and no
    			// grouping, and rounds half-even. For example, 1234.5 gives "1234.50" and 0.125
    			// gives "0.12".
    			secVBox.setOrdinaryTimeEarningsA(format2dp.format(ytdOTEAmount + paySlipOTEAmount));

		   	 	Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_SGC_Contributions");
		        	Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Award_Contributions");
		        	sgcsup = addDouble(sgcsup, awardsup);
		        	// A null SG total leaves the field null rather than "0.00".
		        	if (sgcsup == null) {
                secVBox.setEmployerContributionsSGA(null);
		        	} else {
                secVBox.setEmployerContributionsSGA(format2dp.format(sgcsup));
		        	}
                secVBox.setEmployerReportableA(formatTwoDp(repsup));
                earningsamountsvbox.getChildren().add(secVBox);
        

        // -------------------------------------------------------------------------------------
        // Fringe Benefits Tax Reporting

        // The taxable fringe benefits reportable amount
        Double rfb = getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable");

        // The exempt fringe benefits reportable amount
        Double rfb_exempt = getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable_Exempt");
        
        // The fringe benefits box is shown only when the taxable or exempt amount is non-zero.
        if (((rfb != null) && (rfb.doubleValue() != 0.0)) || ((rfb_exempt != null) && (rfb_exempt.doubleValue() != 0.0))) {
	        	PEE0003IncomeFringeBenefitsReportableVBox rfbVBox = new PEE0003IncomeFringeBenefitsReportableVBox();
	            rfbVBox.setTaxableIncomeFringeBenefitsReportableA(formatTwoDp(rfb));
	            rfbVBox.setExemptIncomeFringeBenefitsReportableA(formatTwoDp(rfb_exempt));
	            earningsamountsvbox.getChildren().add(rfbVBox);
        }
        
	// Totals are calculated only on the first update. The flag is cleared before the call, so a
	// nested call back into this method from calculateTotals does not run calculateTotals again.
	if (firstcalc) {
		firstcalc = false;
		calculateTotals();
	}
    }
}
