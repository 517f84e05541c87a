package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.EventItem;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    /**
     * Only the values of these maps are read when totalling; the keys play no part in the sums.
     */
    protected Map<String,LumpSumEValues> lumpSumEPaySlipValues;
    protected Map<String,LumpSumEValues> lumpSumEYTDValues;

    /**
     * One lump sum E entry. Totals are grouped by its year, and its country only matters for FEI
     * and IAA.
     */
    public static class LumpSumEValues {
        String year = null;
        String incomeType = null;
        String countryCode = null;
        Double amount = null;
        public LumpSumEValues() {
        }
        public void setYear(String input) {
            year = input;
        }
        public String getYear() {
            return year;
        }
        public void setIncomeType(String input) {
            incomeType = input;
        }
        public String getIncomeType() {
            return incomeType;
        }
        public void setCountryCode(String input) {
            countryCode = input;
        }
        public String getCountryCode() {
            return countryCode;
        }
        public void setAmount(Double input) {
            amount = input;
        }
        public Double getAmount() {
            return amount;
        }
        /**
         * A null addition leaves the amount unchanged. A null amount counts as zero first, so
         * adding 5.0 to an unset amount gives 5.0.
         */
        public void addAmount(Double add) {
            if (add == null) {
                return;
            }
            if (amount == null) {
                amount = 0.0;
            }
            amount = amount + add;
        }
    }

    protected Map<String,OtherAllowanceValues> otherAllowancePaySlipValues;
    protected Map<String,OtherAllowanceValues> otherAllowanceYTDValues;

    /**
     * One other-allowance entry, kept apart from "other income". Totals are grouped by its
     * description, and its country only matters for FEI and IAA.
     */
    public static class OtherAllowanceValues {
        String description = null;
        String incomeType = null;
        String countryCode = null;
        Double amount = null;
        public OtherAllowanceValues() {
        }
        public void setDescription(String input) {
            description = input;
        }
        public String getDescription() {
            return description;
        }
        public void setIncomeType(String input) {
            incomeType = input;
        }
        public String getIncomeType() {
            return incomeType;
        }
        public void setCountryCode(String input) {
            countryCode = input;
        }
        public String getCountryCode() {
            return countryCode;
        }
        public void setAmount(Double input) {
            amount = input;
        }
        public Double getAmount() {
            return amount;
        }
    }


    public void setLumpSumEYTDValues(Map<String,LumpSumEValues> ytd_values) {
        lumpSumEYTDValues = ytd_values;
    }

    public void setOtherAllowanceYTDValues(Map<String,OtherAllowanceValues> ytd_values) {
        otherAllowanceYTDValues = ytd_values;
    }

    public static HashMap<String,String> countries = null;

    /**
     * This calculates the year to date totals for the classifications provided, passes them on to
     * setPEE0004RemunerationAmounts and returns any validation errors that may occur.
     */
    public Map<String, EventItem> updateYTDTotalsDefaultIncomeTypeAndCountry(String filter_incomeType, String filter_countryCode, String income_type, String country_code) throws Exception {
        // A blank, null or "NA" income type or country falls back to the filter value. If either
        // is still missing, the method throws before any total is built. The filters narrow what
        // is summed, while the resolved income_type and country_code are what get stored and
        // validated.
        if (income_type == null || income_type.isEmpty() || income_type.equals("NA")) {
            income_type = filter_incomeType;
        }
        if (income_type == null || income_type.isEmpty() || income_type.equals("NA")) {
            throw new Exception("Error, income type needed");
        }
        if (country_code == null || country_code.isEmpty() || country_code.equals("NA")) {
            country_code = filter_countryCode;
        }
        if (country_code == null || country_code.isEmpty() || country_code.equals("NA")) {
            throw new Exception("Error, country code needed");
        }

        // This local map hides the static countries field inside this method, and all country
        // loops below use the map from getCountrySpecificCountries. When it is null, only the
        // plain type-level keys are summed, even for FEI and IAA.
        Map<String, String> countries = getCountrySpecificCountries();

        HashMap<String, Double> ytdValues = new HashMap<String, Double>();
        for (Pair<String, String> classification : getTaxClassifications()) {
            Double total = null;
            // "other income" for FEI and IAA is country-specific, so ensure we get all 'other income' calculated by calculating a total for each country.
            // note that "other income" is what we are calculating here. "other allowance" is different and NOT included.
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (!filter_incomeType.equals(incomeType)) {
                        continue;
                    }
                }
                // For FEI and IAA, the country-specific totals ("type,country,classification") are
                // added for each country in the local map. The plain "type,classification" total
                // is then added as well, so income recorded either way is counted. The country
                // filter compares whenever it is non-empty; "NA" is not treated as absent here,
                // unlike the income type filter.
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                            if (!filter_countryCode.equals(countryCode)) {
                                continue;
                            }
                        }
                        String key = incomeType + "," + countryCode;
                        total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey()));
                    }
                }
                total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, incomeType + "," + classification.getKey()));
            }
            // Classifications with no value at all are left out, but a zero total is still kept.
            // updateYTDTotals drops zero as well.
            if (total != null) {
                ytdValues.put(classification.getKey(), total);
            }
        }

        HashMap<String, Double> otherAllowanceAmounts = new HashMap<String, Double>();
        // other allowance here is from a different field/area, which again is country specific like "other income" so make sure we have unique values for unique countries.
        if (otherAllowanceYTDValues != null) {
            for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                // With no income type filter, the entry's own type decides whether its country is
                // checked.
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                // Amounts are summed per description across YTD and pay-slip entries, so two
                // entries with the same description become one total. The country must match only
                // for FEI and IAA; other income types ignore it.
                Double amt = otherAllowanceAmounts.get(all.getDescription());
                amt = getDoubleTotal(amt, all.getAmount());
                otherAllowanceAmounts.put(all.getDescription(), amt);
            }
        }
        if (otherAllowancePaySlipValues != null) {
            for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                Double amt = otherAllowanceAmounts.get(all.getDescription());
                amt = getDoubleTotal(amt, all.getAmount());
                otherAllowanceAmounts.put(all.getDescription(), amt);
            }
        }


        HashMap<String, Double> lumpSumEAmounts = new HashMap<String, Double>();
        if (ytdLumpSumETotals != null) {
            for (LumpSumEValues all : ytdLumpSumETotals.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                // Lump sum E amounts are grouped by year, with YTD and pay-slip values for the
                // same year added together.
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }

        HashMap<String, ETPValues> etpValuesMap = new HashMap<String, ETPValues>();
        // ETP totals are only built when the resolved income type is an ETP income type; otherwise
        // an empty ETP map is passed on.
        if (isEtpIncomeType(income_type)) {
            // the YTD ETP list needs summing up
            LocalDate ld = getTransactionLocalDate();
            String transactionDateStr = null;
            if (ld != null) {
                transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
            }
            // this does NOT need to be done for each ETP here as the above list includes the entire list
            // for each ETP code (date of it added up), we just need to handle where the date is the same which is handled below.
            if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
                // Entries are matched on their own income type and, for FEI and IAA, their
                // country; the map key is only used to fetch the entry.
                for (String etpKeyValue : etpYTDValuesList.keySet()) {
                    ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                    String etpIncomeType = etpT.getIncomeType();
                    if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                        if (etpIncomeType == null || !etpIncomeType.equals(filter_incomeType)) {
                            continue;
                        }
                    }
                    if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                        if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                            if (etpT.getCountryCode() == null || !filter_countryCode.equals(etpT.getCountryCode())) {
                                continue;
                            }
                        }
                    }


                    String etpDateStr = etpT.getDate();
                    // Only ETP entries dated on a day other than the transaction go in here,
                    // unchanged, under the key "date_code". Same-day entries are instead folded
                    // into the per-code totals below and stored under the transaction date.
                    // Because of this split, the two groups of keys never collide.
                    if (etpDateStr != null && !etpDateStr.equals(transactionDateStr)) {
                        String nextKeyValue = etpDateStr + "_" + etpT.getCode();
                        etpValuesMap.put(nextKeyValue, etpT);
                    }
                }
            }

            for (String this_etp_code : new String [] {"B", "D", "N", "O", "P", "R", "S", "T"}) {
                Double total_etp_tf = null;
                Double total_etp_taxed = null;
                Double total_etp_tax = null;
                // here we find the total ETP for all "other income" classifications
                for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                    String incomeType = incomeTypePair.getKey();
                    if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                        if (!filter_incomeType.equals(incomeType)) {
                            continue;
                        }
                    }
                    if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                        for (String countryCode : countries.keySet()) {
                            if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                                if (!filter_countryCode.equals(countryCode)) {
                                    continue;
                                }
                            }
                            String key = incomeType + "," + countryCode;
                            // ETP components are read with null in place of ytdTotals. As with the
                            // classifications above, both the country-specific and the plain keys
                            // are summed for each income type.
                            total_etp_tf = addDouble(total_etp_tf, getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code));
                            total_etp_taxed = addDouble(total_etp_taxed, getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code));
                            total_etp_tax = addDouble(total_etp_tax, getCombinedPaySlipAndOtherTotal(null, key + ",PAYG_ETP_" + this_etp_code));
                        }
                    }
                    total_etp_tf = addDouble(total_etp_tf, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code));
                    total_etp_taxed = addDouble(total_etp_taxed, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code));
                    total_etp_tax = addDouble(total_etp_tax, getCombinedPaySlipAndOtherTotal(null, incomeType + ",PAYG_ETP_" + this_etp_code));
                }
                // add the YTD ETP values dated on the current transaction for this code to the totals
                if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
                    for (String etpKeyValue : etpYTDValuesList.keySet()) {
                        ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                        String etpIncomeType = etpT.getIncomeType();
                        if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                            if (etpIncomeType == null || !etpIncomeType.equals(filter_incomeType)) {
                                continue;
                            }
                        }
                        if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                            if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                                if (etpT.getCountryCode() == null || !filter_countryCode.equals(etpT.getCountryCode())) {
                                    continue;
                                }
                            }
                        }

                        String etp_code = etpT.getCode();
                        if (etp_code != null && etp_code.equals(this_etp_code)) {
                            String etpDateString = etpT.getDate();
                            // Entries dated on the transaction day are added on top of what the
                            // pay slip already holds for this code. For example, a taxable
                            // component of 1000 on the slip plus 250 from a same-day YTD entry
                            // gives 1250. When there is no transaction date, no entry matches
                            // here, and every dated entry was already kept under its own date
                            // above.
                            if (etpDateString != null && etpDateString.equals(transactionDateStr)) {
                                if (etp_code != null && etp_code.equals(this_etp_code)) {
                                    total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
                                    total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
                                    total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
                                }
                            }
                        }
                    }
                }

                // Only codes with at least one non-null component get an entry. Its key has the
                // same date_code shape as the other-day entries kept above, with the ISO
                // transaction date in front.
                if (total_etp_tf != null || total_etp_taxed != null || total_etp_tax != null) {
                    ETPValues val = new ETPValues();
                    val.setCode(this_etp_code);
                    val.setDate(transactionDateStr);
                    val.setIncomeType(income_type);
                    val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
                    val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
                    val.addPAYG_ETP(total_etp_tax);
                    etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
                }
            } // for etp codes
        }

        // store the created totals, then return the validation errors for them
        setPEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);

        // The same maps are stored first and then validated; nothing here changes them between the
        // two calls.
        return validatePEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    }

    /**
     * This calculates the year to date totals for the classifications provided, passes them on to
     * setPEE0004RemunerationAmounts and returns any validation errors that may occur.
     */
    public Map<String, EventItem> updateYTDTotals(String income_type, String country_code) throws Exception {
        // Unlike updateYTDTotalsDefaultIncomeTypeAndCountry, this matches one income type and
        // country exactly, with no fallback or filter, and reads one key per classification. For
        // example, FEI with a country reads "FEI,<country>,<classification>", while any other type
        // reads "<type>,<classification>" whatever country is passed. income_type must not be null
        // when country_code is non-empty.
        String key = income_type;
        // only include the country in the key for FEI and IAA income, and only if we actually have one
        if (country_code != null && !country_code.isEmpty() && (income_type.equals("FEI") || income_type.equals("IAA"))) {
            key = income_type + "," + country_code;
        }
        HashMap<String, Double> ytdValues = new HashMap<String, Double>();
        for (Pair<String, String> classification : getTaxClassifications()) {
            Double tmp = getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey());
            // Missing and zero totals are both left out of ytdValues.
            if (tmp != null && tmp.doubleValue() != 0.0) {
                ytdValues.put(classification.getKey(), tmp);
            }
        }
        HashMap<String, Double> otherAllowanceAmounts = new HashMap<String, Double>();
        if (otherAllowanceYTDValues != null) {
            for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
                String allIncType = all.getIncomeType();
                // Entries must have exactly this income type. FEI and IAA entries also need a
                // matching country, so a null country_code excludes all of them.
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                otherAllowanceAmounts.put(all.getDescription(), all.getAmount());
            }
        }
        if (otherAllowancePaySlipValues != null) {
            for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                Double amt = otherAllowanceAmounts.get(all.getDescription());
                amt = getDoubleTotal(amt, all.getAmount());
                otherAllowanceAmounts.put(all.getDescription(), amt);
            }
        }


        HashMap<String, Double> lumpSumEAmounts = new HashMap<String, Double>();
        if (ytdLumpSumETotals != null) {
            for (LumpSumEValues all : ytdLumpSumETotals.values()) {
                String allIncType = all.getIncomeType();
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }

        HashMap<String, ETPValues> etpValuesMap = new HashMap<String, ETPValues>();
        // With no transaction date, no YTD entry counts as same-day below, so every dated entry is
        // kept under its own date.
        LocalDate ld = getTransactionLocalDate();
        String transactionDateStr = null;
        if (ld != null) {
            transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
            for (String etpKeyValue : etpYTDValuesList.keySet()) {
                ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                String etpIncomeType = etpT.getIncomeType();
                if (etpIncomeType == null || !etpIncomeType.equals(income_type)) {
                    continue;
                }
                // The income type must already equal income_type, so this skips every YTD ETP
                // entry when income_type is not an ETP income type. The pay-slip ETP totals in the
                // loop below are still looked up regardless, unlike in
                // updateYTDTotalsDefaultIncomeTypeAndCountry where the whole ETP step is skipped.
                if (!isEtpIncomeType(etpIncomeType)) {
                    continue;
                }
                if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                    if (country_code == null || etpT.getCountryCode() == null || !country_code.equals(etpT.getCountryCode())) {
                        continue;
                    }
                }

                String etpDateStr = etpT.getDate();
                if (etpDateStr != null && !etpDateStr.equals(transactionDateStr)) {
                    String nextKeyValue = etpDateStr + "_" + etpT.getCode();
                    etpValuesMap.put(nextKeyValue, etpT);
                }
            }
        }

        for (String this_etp_code : new String [] {"B", "D", "N", "O", "P", "R", "S", "T"}) {
            // Each code starts from the pay-slip value for the single key, and same-day YTD
            // entries for that code are then added to it.
            Double total_etp_tf = getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code);
            Double total_etp_taxed = getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code);
            Double total_etp_tax = getCombinedPaySlipAndOtherTotal(null, key + ",PAYG_ETP_" + this_etp_code);
            if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
                for (String etpKeyValue : etpYTDValuesList.keySet()) {
                    ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                    String etpIncomeType = etpT.getIncomeType();
                    if (etpIncomeType == null || !etpIncomeType.equals(income_type)) {
                        continue;
                    }
                    if (!isEtpIncomeType(etpIncomeType)) {
                        continue;
                    }
                    if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                        if (country_code == null || etpT.getCountryCode() == null || !country_code.equals(etpT.getCountryCode())) {
                            continue;
                        }
                    }

                    String etp_code = etpT.getCode();
                    String etpDateString = etpT.getDate();
                    if (etpDateString != null && etpDateString.equals(transactionDateStr)) {
                        if (etp_code != null && etp_code.equals(this_etp_code)) {
                            total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
                            total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
                            total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
                        }
                    }
                }
            }

            if (total_etp_tf != null || total_etp_taxed != null || total_etp_tax != null) {
                ETPValues val = new ETPValues();
                val.setCode(this_etp_code);
                val.setDate(transactionDateStr);
                val.setIncomeType(income_type);
                val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
                val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
                val.addPAYG_ETP(total_etp_tax);
                etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
            }
        } // for etp codes

        // WHM takes its country from whmCountryCode only after all totals are gathered. So the
        // lookups above used the passed country_code, and only storage and validation see the
        // substitute.
        if (income_type != null && income_type.equals("WHM")) {
            country_code = whmCountryCode;
        }
        setPEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);

        return validatePEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    }

    protected boolean hasIncomeType = false;

    protected boolean getHasIncomeType() {
        return hasIncomeType;
    }

}
