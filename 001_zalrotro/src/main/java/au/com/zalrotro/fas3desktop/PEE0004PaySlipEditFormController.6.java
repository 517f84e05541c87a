package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.EventItem;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {
  public static HashMap<String, String> countries = null;

  /**
   * Only the values of these maps are read when totalling; their keys are not used.
   */
  protected Map<String, LumpSumEValues> lumpSumEPaySlipValues;
  protected Map<String, LumpSumEValues> lumpSumEYTDValues;

  /**
   * Holds one lump sum E amount. These are summed per year into the maps passed to
   * setPEE0004RemunerationAmounts.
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
      return this.year;
    }

    public void setIncomeType(String incomeType) {
      this.incomeType = incomeType;
    }

    public String getIncomeType() {
      return this.incomeType;
    }

    public void setCountryCode(String countryCode) {
      this.countryCode = countryCode;
    }

    public String getCountryCode() {
      return this.countryCode;
    }

    public void setAmount(Double amount) {
      this.amount = amount;
    }

    public Double getAmount() {
      return this.amount;
    }

    /**
     * A null addend leaves the amount untouched. A null amount starts at 0.0, so null plus 2.5
     * gives 2.5.
     */
    public void addAmount(Double add) {
      if (add == null) {
        return;
      }
      if (this.amount == null) {
        this.amount = 0.0d;
      }
      this.amount += add;
    }

  }

  public void setLumpSumEYTDValues(Map<String, LumpSumEValues> lumpSumEYTDValues) {
    this.lumpSumEYTDValues = lumpSumEYTDValues;
  }

  /**
   * This is a non-static inner class, so instances need an enclosing controller, unlike
   * LumpSumEValues.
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
      return this.description;
    }

    public void setIncomeType(String incomeType) {
      this.incomeType = incomeType;
    }

    public String getIncomeType() {
      return this.incomeType;
    }

    public void setCountryCode(String countryCode) {
      this.countryCode = countryCode;
    }

    public String getCountryCode() {
      return this.countryCode;
    }

    public void setAmount(Double amount) {
      this.amount = amount;
    }

    public Double getAmount() {
      return this.amount;
    }

  }

  public void setOtherAllowanceYTDValues(Map<String, OtherAllowanceValues> otherAllowanceYTDValues) {
    this.otherAllowanceYTDValues = otherAllowanceYTDValues;
  }

  protected Map<String, OtherAllowanceValues> otherAllowancePaySlipValues;
  protected Map<String, OtherAllowanceValues> otherAllowanceYTDValues;
  protected boolean hasIncomeType;

  /**
   * Totals across every income type (or only filterIncomeType) and every country (or only
   * filterCountryCode). The totals are then set and validated under the override income type and
   * country. A null, empty or "NA" override falls back to the matching filter; if no usable value
   * remains, an Exception is thrown.
   */
  public Map<String, EventItem> updateYTDTotalsDefaultIncomeTypeAndCountry(String filterIncomeType, String filterCountryCode, String overrideIncomeType, String overrideCountryCode) throws Exception {
    if ((overrideIncomeType == null) || (overrideIncomeType.isEmpty()) || (overrideIncomeType.equals("NA"))) {
      overrideIncomeType = filterIncomeType;
    }
    if ((overrideIncomeType == null) || (overrideIncomeType.isEmpty()) || (overrideIncomeType.equals("NA"))) {
      throw new Exception("Error, income type needed");
    }
    if ((overrideCountryCode == null) || (overrideCountryCode.isEmpty()) || (overrideCountryCode.equals("NA"))) {
      overrideCountryCode = filterCountryCode;
    }
    if ((overrideCountryCode == null) || (overrideCountryCode.isEmpty()) || (overrideCountryCode.equals("NA"))) {
      throw new Exception("Error, country code needed");
    }
    // This local map shadows the static countries field, so that field is not read in this method.
    Map<String, String> countries = getCountrySpecificCountries();

    HashMap<String, Double> ytdValues = new HashMap<>();
    for (Pair<String, String> classification : getTaxClassifications()) {
      Double total = null;
      // go through all income types to obtain the countries that are plonked into FEI and IAA
      for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
        String incomeType = incomeTypePair.getKey();
        // A null, empty or "NA" filter income type accepts every income type.
        if (!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))) && !filterIncomeType.equals(incomeType)) {
          continue;
        }
        // FEI and IAA amounts can be stored under per-country keys such as
        // "FEI,NZ,<classification>" as well as the bare "FEI,<classification>". Both are summed
        // into one total.
        if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
          for (String countryCode : countries.keySet()) {
            // A null or empty filter country accepts every country.
            if (!((filterCountryCode == null) || (filterCountryCode.isEmpty())) && !filterCountryCode.equals(countryCode)) {
              continue;
            }
            String key = incomeType + "," + countryCode;
            total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey()));
          }
        }
        total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, incomeType + "," + classification.getKey()));
      }
      // Unlike updateYTDTotals, a total of zero is kept here. Only classifications whose total
      // stayed null are left out.
      if (total != null) {
        ytdValues.put(classification.getKey(), total);
      }
    }
    HashMap<String, Double> otherAllowanceAmounts = new HashMap<>();
    if (otherAllowanceYTDValues != null) {
      for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
        String allIncType = all.getIncomeType();
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        // The country filter applies only to FEI and IAA entries. An entry of another income type
        // passes whatever its country.
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        // Amounts are grouped by description, so YTD and pay-slip entries with the same
        // description end up in one sum.
        Double amt = otherAllowanceAmounts.get(all.getDescription());
        amt = getDoubleTotal(amt, all.getAmount());
        otherAllowanceAmounts.put(all.getDescription(), amt);
      }
    }
    if (otherAllowancePaySlipValues != null) {
      for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        Double amt = otherAllowanceAmounts.get(all.getDescription());
        amt = getDoubleTotal(amt, all.getAmount());
        otherAllowanceAmounts.put(all.getDescription(), amt);
      }
    }
    HashMap<String, Double> lumpSumEAmounts = new HashMap<>();
    if (ytdLumpSumETotals != null) {
      for (LumpSumEValues all : ytdLumpSumETotals.values()) {
        String allIncType = all.getIncomeType();
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        // Lump sum E amounts are grouped by year, summing YTD and pay-slip entries.
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    if (lumpSumEPaySlipValues != null) {
      for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    HashMap<String, ETPValues> etpValuesMap = new HashMap<>();
    // ETP totals are only built when the override income type is an ETP income type. Otherwise an
    // empty map is passed on.
    if (isEtpIncomeType(overrideIncomeType)) {
      LocalDate ld = getTransactionLocalDate();
      String transactionDateStr = null;
      if (ld != null) {
        // Stored ETP dates are compared to this string, so they only match if they use the same
        // yyyy-MM-dd form.
        transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
      }
      if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
        for (String etpKeyValue : etpYTDValuesList.keySet()) {
          ETPValues etpT = etpYTDValuesList.get(etpKeyValue);
          String etpIncomeType = etpT.getIncomeType();
          if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
            && ((etpIncomeType == null) || (!etpIncomeType.equals(filterIncomeType)))) {
            continue;
          }
          if (((etpIncomeType.equals("FEI")) || (etpIncomeType.equals("IAA")))
            && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((etpT.getCountryCode() == null) || (!filterCountryCode.equals(etpT.getCountryCode()))))) {
            continue;
          }
          // values from other dates are kept as they are
          String etpDateStr = etpT.getDate();
          // Only dated entries from another day are kept unchanged, under the key "date_code".
          // Entries on the transaction date are rebuilt per code below, and entries with no date
          // are dropped. If the transaction date is null, no stored date equals it, so every dated
          // entry is kept.
          if (etpDateStr != null) {
            if (!(etpDateStr.equals(transactionDateStr))) {
              String nextKeyValue = etpDateStr + "_" + etpT.getCode();
              etpValuesMap.put(nextKeyValue, etpT);
            }
          }
        }
      }
      // Only these codes are rebuilt. A transaction-date entry with any other code is dropped, as
      // it was not kept above.
      for (String this_etp_code : new String[]{ "B", "D", "N", "O", "P", "R", "S", "T" }) {
        Double total_etp_tf = null;
        Double total_etp_taxed = null;
        Double total_etp_tax = null;
        // go through all income types to obtain the countries that are plonked into FEI and IAA
        for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
          String incomeType = incomeTypePair.getKey();
          if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
            && (!filterIncomeType.equals(incomeType))) {
            continue;
          }
          if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
            for (String countryCode : countries.keySet()) {
              if (!((filterCountryCode == null) || (filterCountryCode.isEmpty())) && !filterCountryCode.equals(countryCode)) {
                continue;
              }
              String key = incomeType + "," + countryCode;
              total_etp_tf = addDouble(total_etp_tf,
                getCombinedPaySlipAndOtherTotal(
                  null,
                  key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code
                ));

              total_etp_taxed = addDouble(total_etp_taxed,
                getCombinedPaySlipAndOtherTotal(
                  null,
                  key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code
                ));

              total_etp_tax = addDouble(total_etp_tax,
                getCombinedPaySlipAndOtherTotal(null, key + ",PAYG_ETP_" + this_etp_code));
            }
          }

          total_etp_tf = addDouble(total_etp_tf,
            getCombinedPaySlipAndOtherTotal(null,
              incomeType + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code));

          total_etp_taxed = addDouble(total_etp_taxed,
            getCombinedPaySlipAndOtherTotal(
              null,
              incomeType + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code));

          total_etp_tax = addDouble(total_etp_tax,
            getCombinedPaySlipAndOtherTotal(null, incomeType + ",PAYG_ETP_" + this_etp_code));
        }

        if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
          for (String etpKeyValue : etpYTDValuesList.keySet()) {
            ETPValues etpT = etpYTDValuesList.get(etpKeyValue);
            String etpIncomeType = etpT.getIncomeType();
            if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
              && ((etpIncomeType == null) || (!etpIncomeType.equals(filterIncomeType)))) {
              continue;
            }
            if (((etpIncomeType.equals("FEI")) || (etpIncomeType.equals("IAA")))
              && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((etpT.getCountryCode() == null) || (!filterCountryCode.equals(etpT.getCountryCode()))))) {
              continue;
            }
            // note: also check code of etp!
            String etp_code = etpT.getCode();
            if (etp_code != null) {
              if (!etp_code.equals(this_etp_code)) {
                continue;
              }
            }
            // An entry with a null code passes the check above but fails this one. On the
            // transaction date, only entries whose code equals this_etp_code are added, so
            // null-code entries are not rebuilt.
            String etpDateString = etpT.getDate();
            if (etpDateString != null) {
              if (etpDateString.equals(transactionDateStr) && (etp_code != null) && etp_code.equals(this_etp_code)) {
                total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
                total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
                total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
              }
            }
          }
        }
        // An entry is written only when at least one of the three totals is non-null. For code B
        // its key is "<transaction date>_B", or "null_B" when there is no date. It carries the
        // override income type.
        if ((total_etp_tf != null) || (total_etp_taxed != null) || (total_etp_tax != null)) {
          ETPValues val = new ETPValues();
          val.setCode(this_etp_code);
          val.setDate(transactionDateStr);
          val.setIncomeType(overrideIncomeType);
          val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
          val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
          val.addPAYG_ETP(total_etp_tax);
          etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
        }
      }
    }
    // input incomeType and ytd values for it
    setPEE0004RemunerationAmounts(overrideIncomeType, overrideCountryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    return validatePEE0004RemunerationAmounts(overrideIncomeType, overrideCountryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
  }

  /**
   * Totals for one income type and, for FEI and IAA, one country. A non-empty countryCode requires
   * a non-null incomeType, since incomeType.equals is called on it.
   */
  public Map<String, EventItem> updateYTDTotals(String incomeType, String countryCode) throws Exception {
    String key = incomeType;
    // Only FEI and IAA use a country-qualified key. "FEI" with "NZ" gives "FEI,NZ"; any other
    // income type keeps its bare code.
    if (
      (countryCode != null) && (!countryCode.isEmpty()) 
      && (incomeType.equals("FEI") || incomeType.equals("IAA"))
    )
    {
      key = incomeType + ","  + countryCode;
    }

    HashMap<String, Double> ytdValues = new HashMap<>();
    for (Pair<String, String> classification : getTaxClassifications()) {
      Double tmp = getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey());
      // only put in values that are not zero
      if ((tmp != null) && (tmp != 0d)) {
        ytdValues.put(classification.getKey(), tmp);
      }
    }
    HashMap<String, Double> otherAllowanceAmounts = new HashMap<>();
    if (otherAllowanceYTDValues != null) {
      for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
        String allIncType = all.getIncomeType();
        // && binds tighter than ||, so an entry is skipped when its income type is null, when it
        // differs from incomeType, or when it is FEI or IAA without an exact country match. A null
        // countryCode therefore skips every FEI and IAA entry. The same test is repeated in the
        // loops below.
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        // Each description starts from its YTD amount, and the pay-slip loop below adds to it.
        otherAllowanceAmounts.put(all.getDescription(), all.getAmount());
      }
    }
    if (otherAllowancePaySlipValues != null) {
      for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        Double amt = otherAllowanceAmounts.get(all.getDescription());
        amt = getDoubleTotal(amt, all.getAmount());
        otherAllowanceAmounts.put(all.getDescription(), amt);
      }
    }
    HashMap<String, Double> lumpSumEAmounts = new HashMap<>();
    if (ytdLumpSumETotals != null) {
      for (LumpSumEValues all : ytdLumpSumETotals.values()) {
        String allIncType = all.getIncomeType();
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    if (lumpSumEPaySlipValues != null) {
      for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    HashMap<String, ETPValues> etpValuesMap = new HashMap<>();
    LocalDate ld = getTransactionLocalDate();
    String transactionDateStr = null;

    if (ld != null) {
      transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
      for (String etpKeyValue : etpYTDValuesList.keySet()) {
        ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

        String etpIncomeType = etpT.getIncomeType();
        // Here each ETP entry is checked with isEtpIncomeType. A non-ETP incomeType therefore
        // keeps no earlier entries, while the pay-slip lookups below still run.
        if (etpIncomeType == null || !etpIncomeType.equals(incomeType)
          || !isEtpIncomeType(etpIncomeType)
          || (((etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")))
          && (countryCode == null || etpT.getCountryCode() == null || !countryCode.equals(etpT.getCountryCode())))) {
          continue;
        }

        // values from other dates are kept as they are
        String etpDateStr = etpT.getDate();
        if (etpDateStr != null) {
          if (!(etpDateStr.equals(transactionDateStr))) {
            String nextKeyValue = etpDateStr+"_"+etpT.getCode();
            etpValuesMap.put(nextKeyValue, etpT);
          }
        }
      }
    }

    // The starting totals use the already country-qualified key, so only one country is read, not
    // a sum across countries.
    for(String this_etp_code  : new String[]{"B", "D", "N", "O", "P", "R", "S", "T"})
    {
      Double total_etp_tf = 
        getCombinedPaySlipAndOtherTotal(
          null,
          key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code
        )
      ;

      Double total_etp_taxed = 
        getCombinedPaySlipAndOtherTotal(
          null,
          key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code
        )
      ;

      Double total_etp_tax = 
        getCombinedPaySlipAndOtherTotal(
          null,
          key + ",PAYG_ETP_" + this_etp_code
        )
      ;

      if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
        for (String etpKeyValue : etpYTDValuesList.keySet()) {
          ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

          String etpIncomeType = etpT.getIncomeType();
          if (
            (etpIncomeType == null) || (!etpIncomeType.equals(incomeType))
            || (!isEtpIncomeType(etpIncomeType))
            || ((etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA"))
            && (countryCode == null || etpT.getCountryCode() == null || !countryCode.equals(etpT.getCountryCode())))
          ) {
            continue;
          }

          String etp_code = etpT.getCode();

          String etpDateString = etpT.getDate();

          // Same-day entries with a null date, a null code or a different code are never summed.
          // Because the carry-over above also skips them, they are dropped.
          if (etpDateString == null) {
            continue;
          }
          if (!etpDateString.equals(transactionDateStr)) {
            continue;
          }
          if (etp_code == null) {
            continue;
          }
          if (!(etp_code.equals(this_etp_code))) {
            continue;
          }

          total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
          total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
          total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
        }
      }

      if ((total_etp_tf != null) || (total_etp_taxed != null) || (total_etp_tax != null)) {
        ETPValues val = new ETPValues();
        val.setCode(this_etp_code);
        val.setDate(transactionDateStr);
        val.setIncomeType(incomeType);
        val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
        val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
        val.addPAYG_ETP(total_etp_tax);
        etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
      }
    }

    // WHM transactions use whmCountryCode
    if (incomeType != null && incomeType.equals("WHM")) {
      countryCode = whmCountryCode;
    }
    setPEE0004RemunerationAmounts(incomeType, countryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    return validatePEE0004RemunerationAmounts(incomeType, countryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
  }

  protected boolean getHasIncomeType() {
    return hasIncomeType;
  }
}
