package au.com.zalrotro.fas3desktop;
import java.util.HashMap;
import java.util.Map;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {
    /**
     * This is used only when no combined income type had any amount. "NA", an empty string, or a
     * type outside the combine list is ignored.
     */
    protected String counterpartyIncomeTypeDefault;

    /**
     * When set to a usable combine type, this always replaces the type detected from amounts.
     */
    protected String counterpartyIncomeTypeOverride;

    /**
     * Only "H" together with determinedCategoryOfTaxScaleOptions "R" changes the path: WHM is then
     * taxed alone. Any other value, including null, pools WHM with the combined income.
     */
    protected String determinedCategoryOfTaxScale = null;

    protected String determinedCategoryOfTaxScaleOptions = null;

    /**
     * This holds one lump sum E amount with its year, income type and country code. It is matched
     * by income type, and by country code for IAA.
     */
    public static class LumpSumEValues {
        String year;
        String incomeType;
        String countryCode;
        Double amount;

        /**
         * @param year the year to set
         */
        public void setYear(String year) {
            this.year = year;
        }

        /**
         * @return the year
         */
        public String getYear() {
            return year;
        }

        /**
         * @param incomeType the incomeType to set
         */
        public void setIncomeType(String incomeType) {
            this.incomeType = incomeType;
        }

        /**
         * @return the incomeType
         */
        public String getIncomeType() {
            return incomeType;
        }

        /**
         * @param countryCode the countryCode to set
         */
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * @return the countryCode
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * @param amount the amount to set
         */
        public void setAmount(Double amount) {
            this.amount = amount;
        }

        /**
         * @return the amount
         */
        public Double getAmount() {
            return amount;
        }

        /**
         * add a value to the existing amount
         *
         * @param add
         * value to add to the amount
         */

        public void addAmount(Double add) {
            if (add == null)
                return;
            if (amount == null)
                amount = 0.0d;
            amount += add;

        } // addAmount

    } // LumpSumEValues

    /**
     * Entries with a null income type are counted as SAW in the withholding calculation.
     */
    protected Map<String, LumpSumEValues> lumpSumEPaySlipValues;

    /**
     * The order of this array sets which type is reported when both have amounts. The first one
     * found with a total wins.
     */
    protected String[] paygwCombineIncomeTypes = new String[] {
            "SAW",
            "CHP"
    };

    public static HashMap<String, String> countries = null;

    /**
     * The sections run in a fixed order: combined SAW/CHP, WHM, SWP, voluntary agreement, labour
     * hire, specified, JPDA, foreign employment, IAA, then termination payments. total_gross and
     * alreadyChargedPAYGW accumulate through WHM, labour hire and IAA.
     */
    @Override
    public void calculatePAYGWithholding() throws Exception {
        Integer tmp;

        // Individual non business
        String paygwIncomeType = null;
        // Null here means no amount was recorded, which is distinct from 0.0. The income type
        // choice and the lump sum test below rely on that.
        Double total_gross = null;
        Double ls_a = null;
        Double ls_b = null;
        Double ls_d = null;
        Double ls_e = null;
        Double ls_w = null;

        // SAW and CHP amounts are pooled into one set of totals, so tax is worked out once on
        // their combined income.
        for (String incomeType : paygwCombineIncomeTypes) {
            total_gross = getDoubleTotal(total_gross, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Gross"));
            total_gross = getDoubleTotal(total_gross, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Overtime"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Bonuses_and_Commissions"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Director_Fees"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Salary_Sacrifice_Superannuation"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Salary_Sacrifice_Other"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_U"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_P"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_W"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_A"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_C"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_O"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Car_Taxable"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Meals"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Travel"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Tools"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Tasks"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Qualifications"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
            ls_a = getDoubleTotal(ls_a, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_A"));
            ls_a = getDoubleTotal(ls_a, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_AR"));
            ls_a = getDoubleTotal(ls_a, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_AT"));
            ls_b = getDoubleTotal(ls_b, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_B"));
            ls_d = getDoubleTotal(ls_d, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_D"));
            // Lump sum E comes from both the year-to-date totals and this payslip's values. The
            // map keys play no part; only each entry's income type, and for IAA its country code,
            // decide where the amount goes.
            if (ytdLumpSumETotals != null) {
                for (String key : ytdLumpSumETotals.keySet()) {
                    LumpSumEValues vals = ytdLumpSumETotals.get(key);
                    if (vals != null) {
                        String inctype = vals.getIncomeType();
                        // An entry with no income type is counted under SAW only. Since SAW
                        // appears once in the array, such an entry is added once and never reaches
                        // CHP, WHM, SWP or IAA.
                        if ((inctype == null && incomeType.equals("SAW")) || (inctype != null && inctype.equals(incomeType))) {
                            ls_e = getDoubleTotal(ls_e, vals.getAmount());
                        }
                    }
                }
            }
            if (lumpSumEPaySlipValues != null) {
                for (String key : lumpSumEPaySlipValues.keySet()) {
                    LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                    if (vals != null) {
                        String inctype = vals.getIncomeType();
                        if ((inctype == null && incomeType.equals("SAW")) || (inctype != null && inctype.equals(incomeType))) {
                            ls_e = getDoubleTotal(ls_e, vals.getAmount());
                        }
                    }
                }
            }
            ls_w = getDoubleTotal(ls_w, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_W"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Community_Development_Employment_Project"));
            // The first entry of paygwCombineIncomeTypes with any non-null total becomes the
            // income type. A later type is never chosen even if its amounts are larger.
            if (paygwIncomeType == null)
                if ((total_gross != null || ls_a != null || ls_b != null || ls_d != null || ls_e != null || ls_w != null)) {
                    paygwIncomeType = incomeType;
                }
        }
        // A usable override always wins over the detected type. The default applies only when no
        // amounts picked a type. "NA", empty strings and types rejected by
        // isPaygwCombineIncomeType are ignored.
        if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() &&
                !counterpartyIncomeTypeOverride.equals("NA") && isPaygwCombineIncomeType(counterpartyIncomeTypeOverride))
            paygwIncomeType = counterpartyIncomeTypeOverride;
        else if ((paygwIncomeType == null || paygwIncomeType.isEmpty()) && counterpartyIncomeTypeDefault != null && !counterpartyIncomeTypeDefault.isEmpty() &&
                !counterpartyIncomeTypeDefault.equals("NA") && isPaygwCombineIncomeType(counterpartyIncomeTypeDefault))
            paygwIncomeType = counterpartyIncomeTypeDefault;
        // Workplace giving and union fees are added after the income type has been chosen, so they
        // never affect which type is used. They also come before the clamp below.
        Double ded_work = getCombinedPaySlipAndOtherTotal(null, "Expense_Workplace_Giving");
        if (ded_work != null) {
            total_gross = getDoubleTotal(total_gross, ded_work);
        }
        Double ded_union = getCombinedPaySlipAndOtherTotal(null, "Expense_Union_Or_Professional_Association_Fee");
        if (ded_union != null) {
            total_gross = getDoubleTotal(total_gross, ded_union);
        }
        // Can't go negative
        if (total_gross != null && total_gross < 0.0)
            total_gross = 0.0;
        // This is a running whole-dollar total of tax charged so far. Labour hire and IAA receive
        // it so they can allow for it, so the order of the sections below matters. It stays 0 when
        // the lump sum branch is taken.
        Integer alreadyChargedPAYGW = 0;
        tmp = 0;
        handleError((String) null);
        try {
            // Here a lump sum counts if it is merely non-null, even at zero. WHM, SWP and IAA
            // require a non-zero value. Any of these writes the 999999999 value with a null income
            // type instead of a scale calculation.
            if (ls_a == null && ls_b == null && ls_d == null && ls_e == null && ls_w == null) {
                tmp = calculatePAYG_Individual_Non_Business(total_gross, 0);
                if (tmp != null) {
                    // The withholding is stored as a negative. For example, a scale result of 120
                    // is written as -120.0.
                    setINBPAYGWithholdingLine(true, null, -(tmp.doubleValue()), paygwIncomeType);
                    alreadyChargedPAYGW += tmp;

                } else if (total_gross == null)
                    setINBPAYGWithholdingLine(false, null, null, paygwIncomeType);
                else
                    setINBPAYGWithholdingLine(true, null, null, paygwIncomeType);
            } else {
                setINBPAYGWithholdingLine(true, null, -999999999.0, null);
            }
        } catch (Exception ex) {
            // A failure leaves alreadyChargedPAYGW at the sentinel. Every later step that receives
            // it, such as the WHM share, labour hire and IAA, then works from that value.
            handleError(ex);
            // Huge sentinel value on error
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Working holiday maker
        Double whm_gross = getCombinedPaySlipAndOtherTotal(null, "WHM,Gross");
        whm_gross = addDouble(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Overtime"));
        whm_gross = addDouble(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Bonuses_and_Commissions"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Director_Fees"));
        whm_gross = getDoubleTotal(whm_gross,
                getCombinedPaySlipAndOtherTotal(null, "WHM,Salary_Sacrifice_Superannuation"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Salary_Sacrifice_Other"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_U"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_P"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_W"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_A"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_C"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_O"));
        whm_gross = getDoubleTotal(whm_gross,
                getCombinedPaySlipAndOtherTotal(null,
                        "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Meals"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Travel"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Tools"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Tasks"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Qualifications"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
        Double whm_ls_a = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_A"));
        whm_ls_a = getDoubleTotal(whm_ls_a, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_AR"));
        whm_ls_a = getDoubleTotal(whm_ls_a, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_AT"));
        Double whm_ls_b = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_B"));
        Double whm_ls_d = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_D"));
        Double whm_ls_e = null;
        if (ytdLumpSumETotals != null) {
            for (String key : ytdLumpSumETotals.keySet()) {
                LumpSumEValues vals = ytdLumpSumETotals.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("WHM")) {
                        whm_ls_e = getDoubleTotal(whm_ls_e, vals.getAmount());
                    }
                }
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (String key : lumpSumEPaySlipValues.keySet()) {
                LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("WHM")) {
                        whm_ls_e = getDoubleTotal(whm_ls_e, vals.getAmount());
                    }
                }
            }
        }
        Double whm_ls_w = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_W"));
        // Any non-zero WHM lump sum sends the 999999999 value as the tax figure. The gross is
        // still passed for the WHM line.
        if ((whm_ls_a != null && !whm_ls_a.equals((double) 0)) || (whm_ls_b != null && !whm_ls_b.equals(0.0)) ||
                (whm_ls_d != null && !whm_ls_d.equals(0.0)) || (whm_ls_e != null && !whm_ls_e.equals(0.0)) || (whm_ls_w != null && !whm_ls_w.equals(0.0))) {
            calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, 999999999.0);
        } else if (whm_gross != null && !whm_gross.equals(0.0)) {
            // With scale H and option R, WHM is calculated on its own with no tax passed in.
            // total_gross and alreadyChargedPAYGW are left untouched.
            if (determinedCategoryOfTaxScale != null && determinedCategoryOfTaxScale.equals("H") && determinedCategoryOfTaxScaleOptions != null && determinedCategoryOfTaxScaleOptions.equals("R")) {
                calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, null);
            } else {
                Integer INB_WHM_Tax;
                Integer WHM_Tax;
                // Unless the tax scale is H with option R, WHM gross is folded into total_gross
                // and tax is worked out on the combined figure. total_gross therefore carries WHM
                // income into the labour hire and IAA steps below.
                total_gross = addDouble(total_gross, whm_gross);
                Integer inb_and_whm_tax = calculatePAYGWByScale(total_gross);
                if (inb_and_whm_tax != null) {
                    // need to allow for INB already charged tax
                    INB_WHM_Tax = inb_and_whm_tax;
                    // The WHM share is the combined tax less what has already been charged. For
                    // example, combined tax 300 with 120 already charged gives WHM 180.
                    WHM_Tax = INB_WHM_Tax;
                    if (alreadyChargedPAYGW != null)
                        WHM_Tax -= alreadyChargedPAYGW;
                    // This replaces rather than adds, because the combined figure already includes
                    // the earlier charge. In the example above alreadyChargedPAYGW becomes 300,
                    // not 420.
                    alreadyChargedPAYGW = INB_WHM_Tax;
                    // Adding 0.0 widens the Integer share to the double that
                    // calculatePAYG_Working_Holiday takes. For example, 180 becomes 180.0.
                    calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, 0.0 + WHM_Tax);
                } else {
                    calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, 999999999.0);
                }
            }
        } else {
            // Neither lump sums nor gross are present, so the WHM line is written with a null tax.
            calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, null);
        }

        // Seasonal worker program
        Double swp_gross = getCombinedPaySlipAndOtherTotal(null, "SWP,Gross");
        swp_gross = addDouble(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Overtime"));
        swp_gross = addDouble(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Bonuses_and_Commissions"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Director_Fees"));
        swp_gross = getDoubleTotal(swp_gross,
                getCombinedPaySlipAndOtherTotal(null, "SWP,Salary_Sacrifice_Superannuation"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Salary_Sacrifice_Other"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_U"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_P"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_W"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_A"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_C"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_O"));
        swp_gross = getDoubleTotal(swp_gross,
                getCombinedPaySlipAndOtherTotal(null, "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Meals"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Travel"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Tools"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Tasks"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Qualifications"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
        Double swp_ls_a = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_A"));
        swp_ls_a = getDoubleTotal(swp_ls_a, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_AR"));
        swp_ls_a = getDoubleTotal(swp_ls_a, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_AT"));
        Double swp_ls_b = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_B"));
        Double swp_ls_d = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_D"));
        Double swp_ls_e = null;
        if (ytdLumpSumETotals != null) {
            for (String key : ytdLumpSumETotals.keySet()) {
                LumpSumEValues vals = ytdLumpSumETotals.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("SWP")) {
                        swp_ls_e = getDoubleTotal(swp_ls_e, vals.getAmount());
                    }
                }
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (String key : lumpSumEPaySlipValues.keySet()) {
                LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("SWP")) {
                        swp_ls_e = getDoubleTotal(swp_ls_e, vals.getAmount());
                    }
                }
            }
        }
        Double swp_ls_w = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_W"));
        // For SWP the 999999999 value is passed in place of the gross. SWP never changes
        // total_gross or alreadyChargedPAYGW.
        if ((swp_ls_a != null && !swp_ls_a.equals((double) 0)) || (swp_ls_b != null && !swp_ls_b.equals(0.0)) ||
                (swp_ls_d != null && !swp_ls_d.equals(0.0)) || (swp_ls_e != null && !swp_ls_e.equals(0.0)) || (swp_ls_w != null && !swp_ls_w.equals(0.0))) {
            calculatePAYG_Seasonal_Worker_Program(999999999.0);
        } else {
            calculatePAYG_Seasonal_Worker_Program(swp_gross);
        }

        // Voluntary Agreement
        Double va_gross = getCombinedPaySlipAndOtherTotal(null, "VOL,Gross");
        // Only the VOL gross amount is used here; no other components are added.
        calculatePAYG_Voluntary_Agreement(va_gross);

        // Labour hire
        Double lh_gross = getCombinedPaySlipAndOtherTotal(null, "LAB,Gross");
        try {
            // Labour hire is still called with no gross, so its line is refreshed. The running
            // charge is passed either way.
            if (lh_gross == null)
                calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
            else {
                // Labour hire gross joins the running total, so its tax is worked out on
                // everything before it. For example, total 1000 and LAB 500 gives 1500, and the
                // returned amount is added to the charge.
                if (total_gross == null)
                    total_gross = lh_gross;
                else
                    total_gross += lh_gross;
                tmp = calculatePAYG_Labour_Hire(total_gross, alreadyChargedPAYGW);
                if (tmp != null) {
                    alreadyChargedPAYGW += tmp;
                }
            }
        } catch (Exception ex) {
            handleError(ex);
            // Huge sentinel value on error
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Specified
        Double spec_gross = getCombinedPaySlipAndOtherTotal(null, "OSP,Gross");
        // Only the OSP gross amount is used here.
        calculatePAYG_Specified(spec_gross);

        // JPDA
        Double jpda_gross = getCombinedPaySlipAndOtherTotal(null, "JPD,Gross");
        // JPDA gross covers only gross, overtime, bonuses and director fees. The same figure feeds
        // both the JPDA and the foreign withholding calculations.
        jpda_gross = addDouble(jpda_gross, getCombinedPaySlipAndOtherTotal(null, "JPD,Overtime"));
        jpda_gross = addDouble(jpda_gross, getCombinedPaySlipAndOtherTotal(null, "JPD,Bonuses_and_Commissions"));
        jpda_gross = addDouble(jpda_gross, getCombinedPaySlipAndOtherTotal(null, "JPD,Director_Fees"));

        calculatePAYG_JPDA(jpda_gross);

        calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

        // Similar for foreign employment income; only the first country with income is calculated
        Double fr_gross;
        // This local map shadows the static field of the same name. Both the FEI and IAA loops
        // iterate it.
        Map<String, String> countries = getCountrySpecificCountries();
        if (countries != null) {
            // Only the first country in map iteration order with a non-null FEI total is
            // calculated. The break leaves any other FEI countries uncalculated.
            for (String countryCode : countries.keySet()) {
                fr_gross = getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Gross");
                fr_gross = addDouble(fr_gross, getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Overtime"));
                fr_gross = addDouble(fr_gross, getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Bonuses_and_Commissions"));
                fr_gross = addDouble(fr_gross, getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Director_Fees"));
                if (fr_gross != null) {
                    calculatePAYG_Foreign_Resident(fr_gross, "FEI", countryCode);
                    calculateForeign_Tax_Withheld(fr_gross, "FEI", countryCode);
                    break;
                }
            }
        }
        // Similar but for International Agreement Activities
        boolean hasiaa = false;
        Double iaa_gross, iaa_ls_a, iaa_ls_b, iaa_ls_d, iaa_ls_e, iaa_ls_w;
        if (countries != null) {
            for (String countryCode : countries.keySet()) {
                iaa_gross = getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Gross");
                iaa_gross = addDouble(iaa_gross, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Overtime"));
                iaa_gross = addDouble(iaa_gross, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Bonuses_and_Commissions"));
                iaa_gross = addDouble(iaa_gross, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Director_Fees"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Salary_Sacrifice_Superannuation"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Salary_Sacrifice_Other"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_U"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_P"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_W"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_A"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_C"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_O"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Car_Taxable"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Meals"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Travel"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Tools"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Tasks"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Qualifications"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
                iaa_ls_a = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_A"));
                iaa_ls_a = getDoubleTotal(iaa_ls_a, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_AR"));
                iaa_ls_a = getDoubleTotal(iaa_ls_a, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_AT"));
                iaa_ls_b = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_B"));
                iaa_ls_d = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_D"));
                iaa_ls_e = null;
                if (ytdLumpSumETotals != null) {
                    for (String key : ytdLumpSumETotals.keySet()) {
                        LumpSumEValues vals = ytdLumpSumETotals.get(key);
                        if (vals != null) {
                            String inctype = vals.getIncomeType();
                            String cc = vals.getCountryCode();
                            // IAA lump sum E must match both the IAA income type and the current
                            // country code. An entry without a country code is never counted.
                            if (inctype != null && inctype.equals("IAA") &&
                                    cc != null && cc.equals(countryCode)) {
                                iaa_ls_e = getDoubleTotal(iaa_ls_e, vals.getAmount());
                            }
                        }
                    }
                }
                if (lumpSumEPaySlipValues != null) {
                    for (String key : lumpSumEPaySlipValues.keySet()) {
                        LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                        if (vals != null) {
                            String inctype = vals.getIncomeType();
                            String cc = vals.getCountryCode();
                            if (inctype != null && inctype.equals("IAA") &&
                                    cc != null && cc.equals(countryCode)) {
                                iaa_ls_e = getDoubleTotal(iaa_ls_e, vals.getAmount());
                            }
                        }
                    }
                }
                iaa_ls_w = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_W"));
                // Any non-zero IAA lump sum charges the 999999999 value for this country and stops
                // the loop. Later countries are skipped and total_gross is left unchanged.
                if ((iaa_ls_a != null && !iaa_ls_a.equals(0.0)) || (iaa_ls_b != null && !iaa_ls_b.equals(0.0)) ||
                        (iaa_ls_d != null && !iaa_ls_d.equals(0.0)) || (iaa_ls_e != null && !iaa_ls_e.equals(0.0)) || (iaa_ls_w != null && !iaa_ls_w.equals(0.0))) {
                    hasiaa = true;
                    calculatePAYG_IAA(999999999.0, 0, "IAA", countryCode);
                    break;
                }
                // Unlike the FEI loop, this one has no break. Every country with gross is added to
                // total_gross and charged in map order, and each result adds to
                // alreadyChargedPAYGW.
                try {
                    if (iaa_gross != null) {
                        hasiaa = true;
                        if (total_gross == null)
                            total_gross = iaa_gross;
                        else
                            total_gross += iaa_gross;
                        tmp = calculatePAYG_IAA(total_gross, alreadyChargedPAYGW, "IAA", countryCode);
                        if (tmp != null) {
                            alreadyChargedPAYGW += tmp;
                        }
                    }
                } catch (Exception ex) {
                    handleError(ex);
                    // Huge sentinel value on error
                    tmp = 999999999;
                    alreadyChargedPAYGW = 999999999;
                }
            }
            // This runs only when countries is non-null. With a null map, calculatePAYG_IAA is
            // never called at all.
            if (!hasiaa)
                calculatePAYG_IAA(null, null, "IAA", null);
        }

        // ETP amounts are calculated last
        Pair<String, Double> firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_B",
                "Superannuation_Employment_Termination_Taxable_Component_B", "PAYG_ETP_B");
        calculatePAYG_ETP_B(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_D",
                "Superannuation_Employment_Termination_Taxable_Component_D", "PAYG_ETP_D");
        calculatePAYG_ETP_D(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_N",
                "Superannuation_Employment_Termination_Taxable_Component_N", "PAYG_ETP_N");
        calculatePAYG_ETP_N(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_O",
                "Superannuation_Employment_Termination_Taxable_Component_O", "PAYG_ETP_O");
        calculatePAYG_ETP_O(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_P",
                "Superannuation_Employment_Termination_Taxable_Component_P", "PAYG_ETP_P");
        calculatePAYG_ETP_P(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_R",
                "Superannuation_Employment_Termination_Taxable_Component_R", "PAYG_ETP_R");
        calculatePAYG_ETP_R(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_S",
                "Superannuation_Employment_Termination_Taxable_Component_S", "PAYG_ETP_S");
        calculatePAYG_ETP_S(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_T",
                "Superannuation_Employment_Termination_Taxable_Component_T", "PAYG_ETP_T");
        calculatePAYG_ETP_T(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());
    }

}
