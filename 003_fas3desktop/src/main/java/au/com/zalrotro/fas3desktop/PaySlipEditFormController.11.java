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
 * Form controller for a pay slip that rebuilds the year-to-date summary boxes from ytdTotals plus
 * the amounts on this pay slip.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
    @FXML
    protected ZalrotroLabelDateLabel StartD;

    @FXML
    protected ZalrotroLabelDateLabel EndD;

    @FXML
    protected VBox earningsamountsvbox;

    /**
     * This pay slip's other-allowance amounts, keyed by the description shown as the allowance's
     * other type.
     */
    protected HashMap<String, Double> otherAllowancesTotals = new HashMap<String, Double>();

    /**
     * Stays null until year-to-date totals are loaded; it is passed as is to
     * getCombinedPaySlipAndOtherTotal.
     */
    protected HashMap<String, Double> ytdTotals=null;

    protected HashMap<String, Double> otherAllowancesYTDTotals = new HashMap<String, Double>();

    /**
     * Year-to-date ETP values per key. The same key picks the cached box in
     * pee0003EmploymentTerminationPaymentVBoxList.
     */
    protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<String, ETPValues>();

    protected String lumpSumACodeYTD=null;

    /**
     * ETP boxes are cached per key so each refresh updates the same node and does not build a new
     * one.
     */
    protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<String, PEE0003EmploymentTerminationPaymentVBox>();

    /**
     * Created once and reused, so a lump sum A code set on it survives later refreshes.
     */
    protected PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox pee0003UnusedAnnualOrLongServiceLeavePaymentVBox=null;

    /**
     * Both OTE amounts start at 0.0 and are unboxed in a sum, so neither may be set to null.
     */
    protected Double ytdOTEAmount=0.0;

    protected Double paySlipOTEAmount=0.0;

    /**
     * Gives at least one integer digit and exactly two decimals, for example 0.5 becomes "0.50".
     */
    protected NumberFormat format2dp=new DecimalFormat("#0.00");

    /**
     * Makes calculateTotals run only after the first refresh.
     */
    protected boolean firstcalc=true;

    /**
     * Rebuilds every summary box. The clears at the start stop repeated calls from adding the
     * boxes again.
     */
    public void updateYTDTotals() throws Exception {
        earningsamountsvbox.getChildren().clear();
        clearAllowanceCollectionVBoxChildren();
        clearDeductionCollectionVBoxChildren();
        clearETPCollectionVBoxChildren();
        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());
        // Individual non-business payments
        Double inb_gross=getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Gross");
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Gross"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Overtime"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Bonuses_and_Commissions"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Director_Fees"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Salary_Sacrifice_Superannuation"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Salary_Sacrifice_Other"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_U"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_P"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_W"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_A"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_C"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Paid_Leave_O"));

        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Meals"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Travel"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Tools"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Tasks"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Qualifications"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        inb_gross=addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));

        Double inb_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Individual_Non_Business");
        inb_tax=addDouble(inb_tax, getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYGW"));

        Double inb_cdep=getCombinedPaySlipAndOtherTotal(ytdTotals,"Community_Development_Employment_Project");
        Double inb_efor=getCombinedPaySlipAndOtherTotal(ytdTotals,"Exempt_Foreign_Employment_Income");
        // The null check must come before the zero comparison, because comparing a Double to 0.0
        // unboxes it and a null would throw. A group is shown only if at least one of its amounts
        // is non-null and non-zero.
        if ((inb_gross!=null&&inb_gross!=0.0)||(inb_tax!=null&&inb_tax!=0.0)||
                (inb_cdep!=null&&inb_cdep!=0.0)||(inb_efor!=null&&inb_efor!=0.0)) {
            PEE0003IndividualNonBusinessVBox inbVBox = new PEE0003IndividualNonBusinessVBox();
            inbVBox.setGrossA(formatTwoDp(inb_gross));
            inbVBox.setCommunityDevelopmentEmploymentProjectA(formatTwoDp(inb_cdep));
            inbVBox.setTaxWithheldA(formatTwoDp(inb_tax));
            inbVBox.setExemptForeignEmploymentIncomeA(formatTwoDp(inb_efor));
            earningsamountsvbox.getChildren().add(inbVBox);
        }
        // Voluntary agreement payments
        Double volagree=getCombinedPaySlipAndOtherTotal(ytdTotals,"Voluntary_Agreement_Gross");
        Double va_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Voluntary_Agreement");
        if ((volagree!=null&&volagree!=0.0)||(va_tax!=null&&va_tax!=0.0)) {
            PEE0003VoluntaryAgreementVBox vaVBox = new PEE0003VoluntaryAgreementVBox();
            vaVBox.setGrossA(formatTwoDp(volagree));
            vaVBox.setTaxWithheldA(formatTwoDp(va_tax));
            earningsamountsvbox.getChildren().add(vaVBox);
        }
        // Labour hire arrangement payments
        Double lh=getCombinedPaySlipAndOtherTotal(ytdTotals,"Labour_Hire_Arrangement_Payment_Gross");
        Double lh_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Labour_Hire");
        if ((lh!=null&&lh!=0.0)||(lh_tax!=null&&lh_tax!=0.0)) {
            PEE0003LabourHireArrangementPaymentVBox lhVBox = new PEE0003LabourHireArrangementPaymentVBox();
            lhVBox.setGrossA(formatTwoDp(lh));
            lhVBox.setTaxWithheldA(formatTwoDp(lh_tax));
            earningsamountsvbox.getChildren().add(lhVBox);
        }
        // Payments specified by regulation
        Double sp=getCombinedPaySlipAndOtherTotal(ytdTotals,"Specified_By_Regulation_Payment_Gross");
        Double sp_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Specified");
        if ((sp!=null&&sp!=0.0)||(sp_tax!=null&&sp_tax!=0.0)) {
            PEE0003SpecifiedByRegulationPaymentVBox spVBox = new PEE0003SpecifiedByRegulationPaymentVBox();
            spVBox.setGrossA(formatTwoDp(sp));
            spVBox.setTaxWithheldA(formatTwoDp(sp_tax));
            earningsamountsvbox.getChildren().add(spVBox);
        }
        //Joint Petroleum Development areas
        Double jpda=getCombinedPaySlipAndOtherTotal(ytdTotals,"JPDA_Gross");
        Double jpda_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_JPDA");
        Double jpda_fort=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_JPDA_Foreign_Withholding");
        if ((jpda!=null&&jpda!=0.0)||(jpda_tax!=null&&jpda_tax!=0.0)) {
            PEE0003JointPetroleumDevelopmentAreaPaymentVBox jpdaVBox = new PEE0003JointPetroleumDevelopmentAreaPaymentVBox();
            jpdaVBox.setA(formatTwoDp(jpda));
            jpdaVBox.setForeignWithholdingA(formatTwoDp(jpda_fort));
            jpdaVBox.setTaxWithheldA(formatTwoDp(jpda_tax));
            earningsamountsvbox.getChildren().add(jpdaVBox);
        }
        //Working Holiday Maker
        Double wh=getCombinedPaySlipAndOtherTotal(ytdTotals,"Working_Holiday_Maker_Gross");
        Double wh_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Working_Holiday");
        if ((wh!=null&&wh!=0.0)||(wh_tax!=null&&wh_tax!=0.0)) {
            PEE0003WorkingHolidayMakerVBox whVBox = new PEE0003WorkingHolidayMakerVBox();
            whVBox.setGrossA(formatTwoDp(wh));
            whVBox.setTaxWithheldA(formatTwoDp(wh_tax));
            earningsamountsvbox.getChildren().add(whVBox);
        }
        // Payments to foreign residents
        Double fr=getCombinedPaySlipAndOtherTotal(ytdTotals,"Foreign_Resident_Gross");
        Double fr_tax=getCombinedPaySlipAndOtherTotal(ytdTotals,"PAYG_Foreign_Resident");
        Double fr_off=getCombinedPaySlipAndOtherTotal(ytdTotals,"Foreign_Tax_Withheld");
        if ((fr!=null&&fr!=0.0)||(fr_off!=null&&fr_off!=0.0)||(fr_tax!=null&&fr_tax!=0.0)) {
            PEE0003PaymentToForeignResidentVBox frVBox = new PEE0003PaymentToForeignResidentVBox();
            frVBox.setGrossA(formatTwoDp(fr));
            frVBox.setForeignWithholdingA(formatTwoDp(fr_off));
            frVBox.setTaxWithheldA(formatTwoDp(fr_tax));
            earningsamountsvbox.getChildren().add(frVBox);
        }
        // The ISO form is compared as text with each ETP date, so the ETP dates must be in the
        // same yyyy-MM-dd form to match.
        LocalDate ld=getTransactionLocalDate();
        String transactionDateStr=null;
        if(ld!=null) {
            transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        // Each stored ETP gets a box if any of its tax-free, taxable or withheld amounts is
        // non-zero.
        if(etpYTDValuesList!=null && etpYTDValuesList.size()>0) {
            for(String etpKeyValue:etpYTDValuesList.keySet()) {
                ETPValues etpT=etpYTDValuesList.get(etpKeyValue);
                Double etp_tf = etpT.getSuperannuation_Employment_Termination_Tax_Free_Component();
                Double etp_taxed = etpT.getSuperannuation_Employment_Termination_Taxable_Component();
                Double etp_tax = etpT.getPAYG_ETP();
                String etp_code = etpT.getCode();
                String etpDateString = etpT.getDate();
                if ((etp_tf != null && etp_tf != 0.0) || (etp_taxed != null && etp_taxed != 0.0) || (etp_tax != null && etp_tax != 0.0)) {
                    // This pay slip's ETP amounts are added only when the ETP falls on this
                    // transaction's date. Otherwise the year-to-date figures are shown alone.
                    if (transactionDateStr!=null && transactionDateStr.equals(etpDateString)) {
                        // Same date as this transaction - add this pay slip's ETP amounts to the YTD amounts.
                        Double this_etp_tf=getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Tax_Free_Component_"+etp_code);
                        Double this_etp_taxed=getCombinedPaySlipAndOtherTotal(null,"Superannuation_Employment_Termination_Taxable_Component_"+etp_code);
                        Double this_etp_tax=getCombinedPaySlipAndOtherTotal(null,"PAYG_ETP_"+etp_code);
                        Double total_etp_tf=getDoubleTotal(etp_tf,this_etp_tf);
                        Double total_etp_taxed=getDoubleTotal(etp_taxed,this_etp_taxed);
                        Double total_etp_tax=getDoubleTotal(etp_tax,this_etp_tax);
                        if ((total_etp_tf != null && total_etp_tf != 0.0) || (total_etp_taxed != null && total_etp_taxed != 0.0) || (total_etp_tax != null && total_etp_tax != 0.0)) {
                            PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
                            if(etpVBox==null) {
                                etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
                                pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
                            }
                            String amountStr=formatTwoDp(total_etp_tf);
                            // Blank component amounts are shown as "0.00". The tax withheld amount
                            // is not defaulted and may stay blank.
                            if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                            etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
                            amountStr=formatTwoDp(total_etp_taxed);
                            if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                            etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
                            etpVBox.setTaxWithheldA(formatTwoDp(total_etp_tax));
                            etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
                            etpVBox.setTypeC(etp_code);
                            ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
                            if (etpCollectionVBox == null) {
                                // The method stops with an exception, not a silent skip, when
                                // there is no collection to show the ETP in.
                                throw new Exception("Error, unable to create ETP collection vbox.");
                            }
                            // Only add the box once.
                            if(!etpCollectionVBox.getChildren().contains(etpVBox)) {
                                etpCollectionVBox.getChildren().add(etpVBox);
                            }
                        }
                    } else {
                        PEE0003EmploymentTerminationPaymentVBox etpVBox = pee0003EmploymentTerminationPaymentVBoxList.get(etpKeyValue);
                        if(etpVBox==null) {
                            etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
                            pee0003EmploymentTerminationPaymentVBoxList.put(etpKeyValue, etpVBox);
                        }
                        String amountStr=formatTwoDp(etp_tf);
                        if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                        etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
                        amountStr=formatTwoDp(etp_taxed);
                        if(amountStr==null||amountStr.isEmpty()) { amountStr="0.00"; }
                        etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
                        etpVBox.setTaxWithheldA(formatTwoDp(etp_tax));
                        etpVBox.setPaymentRecordPaymentEffectiveD(etpDateString);
                        etpVBox.setTypeC(etp_code);
                        ZalrotroVBox etpCollectionVBox = getETPCollectionVBox();
                        if (etpCollectionVBox == null) {
                            throw new Exception("Error, unable to create ETP collection vbox.");
                        }
                        if(!etpCollectionVBox.getChildren().contains(etpVBox)) {
                            etpCollectionVBox.getChildren().add(etpVBox);
                        }
                    }
                }
            }
        }
        // The codes are handled in this fixed order with the transaction date, after the stored
        // ETP values have been placed.
        etpUpdateYTDTotalsHelper(transactionDateStr, "B");
        etpUpdateYTDTotalsHelper(transactionDateStr, "D");
        etpUpdateYTDTotalsHelper(transactionDateStr, "N");
        etpUpdateYTDTotalsHelper(transactionDateStr, "O");
        etpUpdateYTDTotalsHelper(transactionDateStr, "P");
        etpUpdateYTDTotalsHelper(transactionDateStr, "R");
        etpUpdateYTDTotalsHelper(transactionDateStr, "S");
        etpUpdateYTDTotalsHelper(transactionDateStr, "T");

        Double ls_a=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_A");
        Double ls_b=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_B");
        Double ls_d=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_D");
        Double ls_e=getCombinedPaySlipAndOtherTotal(ytdTotals,"Lump_Sum_E");
        if ((ls_a!=null&&ls_a!=0.0)||(ls_b!=null&&ls_b!=0.0)||(ls_d!=null&&ls_d!=0.0)||(ls_e!=null&&ls_e!=0.0)) {
            // The existing box is reused, not replaced, so a code already on it is kept.
            if(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox==null) {
                pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = new PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox();
            }
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAA(formatTwoDp(ls_a));
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumBA(formatTwoDp(ls_b));
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumDA(formatTwoDp(ls_d));
            pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumEA(formatTwoDp(ls_e));
            String tmp=pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.getLumpSumAC();
            // The year-to-date code fills the lump sum A code only when the box has none, so it
            // never overwrites a code already set.
            if((tmp==null||tmp.isEmpty())&&lumpSumACodeYTD!=null&&!lumpSumACodeYTD.isEmpty()) {
                pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAC(lumpSumACodeYTD);
            }
            earningsamountsvbox.getChildren().add(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox);
        }

        // Car shows the non-taxable and taxable car totals together. The taxable part is also
        // counted in the gross total above.
        Double all_gross_Car = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Car"),
                getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        if (all_gross_Car!=null&&all_gross_Car!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Car));
            allVBox.setTypeC("Car");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Transport = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Transport");
        if (all_gross_Transport!=null&&all_gross_Transport!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Transport));
            allVBox.setTypeC("Transport");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        // Laundry combines its two totals the same way as Car.
        Double all_gross_Laundry = addDouble(getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Laundry"),
                getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        if (all_gross_Laundry!=null&&all_gross_Laundry!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Laundry));
            allVBox.setTypeC("Laundry");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Meals = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Meals");
        if (all_gross_Meals!=null&&all_gross_Meals!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Meals));
            allVBox.setTypeC("Meals");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Travel = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Travel");
        if (all_gross_Travel!=null&&all_gross_Travel!=0.0) {// Has a value
            PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
            allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(all_gross_Travel));
            allVBox.setTypeC("Travel");
            ZalrotroVBox allcollection = getAllowanceCollectionVBox();
            allcollection.getChildren().add(allVBox);
        }
        Double all_gross_Other = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other");
        Double all_gross_Other_Taxable = getCombinedPaySlipAndOtherTotal(ytdTotals,"Individual_Non_Business_Employment_Allowances_Other_Taxable");
        all_gross_Other = addDouble(all_gross_Other,all_gross_Other_Taxable);
        if (all_gross_Other!=null) {// Has a value
            // Each year-to-date other allowance gets this pay slip's amount for the same
            // description added. For example, a year-to-date Uniform of 100.0 plus a pay slip
            // Uniform of 20.0 shows 120.00.
            if(otherAllowancesYTDTotals!=null) {
                for (Map.Entry<String, Double> entry : otherAllowancesYTDTotals.entrySet()) {
                    Double total = entry.getValue();
                    if(total!=null) {
                        PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
                        String key = entry.getKey();
                        if (otherAllowancesTotals != null && key != null) {
                            Double paySlipAmount = otherAllowancesTotals.get(key);
                            if (paySlipAmount != null) {
                                // Both amounts are non-null here, so the unboxed sum cannot throw.
                                total = total + paySlipAmount;
                            }// Else no payslip amount to add
                        }// Else no payslip amount to add or empty key
                        allVBox.setIndividualNonBusinessEmploymentAllowancesA(formatTwoDp(total));
                        allVBox.setTypeC("Other");
                        allVBox.setOtherAllowanceTypeDe(key);
                        ZalrotroVBox allcollection = getAllowanceCollectionVBox();
                        allcollection.getChildren().add(allVBox);
                    }
                }
            }
            // Add any new ones that only exist on the payslip dialog
            if(otherAllowancesTotals!=null) {
                // Descriptions with no year-to-date entry are shown with the pay slip amount
                // alone. With a pay slip Phone of 15.0 and no year-to-date Phone, one box shows
                // 15.00. A description found in both maps is shown only once, from the loop above.
                for (Map.Entry<String, Double> entry : otherAllowancesTotals.entrySet()) {
                    String key=entry.getKey();
                    Double ytdAmount=null;
                    if(otherAllowancesYTDTotals!=null&&key!=null) {
                        ytdAmount = otherAllowancesYTDTotals.get(key);
                    }
                    Double paySlipAmount = entry.getValue();
                    if(ytdAmount==null&& paySlipAmount !=null) {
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

        // Individual non business employment deductions
        // Workplace giving
        Double ded_work = getCombinedPaySlipAndOtherTotal(ytdTotals,"Expense_Workplace_Giving");
        // Deductions are stored as negative amounts, for example -50.0, which is shown as 50.00.
        if (ded_work!=null&&ded_work!=0.0) { // Has a value
            PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            dedVBox.setTypeC("Workplace Giving");
            // Invert amount so it's a positive deduction amount.
            dedVBox.setA(formatTwoDp(-ded_work));
            ZalrotroVBox dedcollection = getDeductionCollectionVBox();
            dedcollection.getChildren().add(dedVBox);
        }

        // Union and association fees
        Double ded_union = getCombinedPaySlipAndOtherTotal(ytdTotals,"Expense_Union_Or_Professional_Association_Fee");
        if (ded_union!=null&&ded_union!=0.0) { // Has a value
            PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
            dedVBox.setTypeC("Fees");
            // Invert amount so it's a positive deduction amount.
            dedVBox.setA(formatTwoDp(-ded_union));
            ZalrotroVBox dedcollection = getDeductionCollectionVBox();
            dedcollection.getChildren().add(dedVBox);
        }

        // Superannuation Contributions
        Double repsup=getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Additional_Employer_Contributions");
        Double emervolsup=getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Voluntary_Employer_Contributions");
        repsup=addDouble(repsup,emervolsup);
        // This box is always added, even when every superannuation amount is zero or empty.
        PEE0003SuperannuationContributionVBox secVBox = new PEE0003SuperannuationContributionVBox();
        // Ordinary time earnings: YTD amount plus this pay slip's amount
        secVBox.setOrdinaryTimeEarningsA(format2dp.format(ytdOTEAmount + paySlipOTEAmount));
        Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_SGC_Contributions");
        Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Award_Contributions");
        sgcsup = addDouble(sgcsup,awardsup);
        // With no SGC or award amount the field is left empty rather than shown as "0.00".
        if(sgcsup==null) {
            secVBox.setEmployerContributionsSGA(null);
        } else {
            secVBox.setEmployerContributionsSGA(format2dp.format(sgcsup));
        }
        secVBox.setEmployerReportableA(formatTwoDp(repsup));
        earningsamountsvbox.getChildren().add(secVBox);

        // Reportable fringe benefits amount
        Double rfb = getCombinedPaySlipAndOtherTotal(ytdTotals,"Fringe_Benefits_Reportable");
        Double rfb_exempt = getCombinedPaySlipAndOtherTotal(ytdTotals,"Fringe_Benefits_Reportable_Exempt");
        if(( rfb != null &&  rfb != 0.0) || ( rfb_exempt != null && rfb_exempt != 0.0)) {
            PEE0003IncomeFringeBenefitsReportableVBox rfbVBox = new PEE0003IncomeFringeBenefitsReportableVBox();
            rfbVBox.setTaxableIncomeFringeBenefitsReportableA(formatTwoDp(rfb));
            rfbVBox.setExemptIncomeFringeBenefitsReportableA(formatTwoDp(rfb_exempt));
            earningsamountsvbox.getChildren().add(rfbVBox);
        }

        // Later refreshes rebuild the boxes without calling calculateTotals again.
        if (firstcalc) {
            firstcalc=false;
            calculateTotals();
        }
    }

}
