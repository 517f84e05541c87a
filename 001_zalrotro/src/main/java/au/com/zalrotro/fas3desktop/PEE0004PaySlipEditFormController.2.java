package au.com.zalrotro.fas3desktop;

import java.time.LocalDate;
import java.util.HashSet;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    @FXML
    protected ZalrotroLabelTaxTreatmentLabel TaxTreatmentC;

    protected String categoryOfTaxScale;
    protected String categoryOfTaxScaleOptions;
    protected String medicareLevySurcharge;
    protected String medicareLevyExemption;
    protected String medicareLevyReduction;
    protected String IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    protected String estimatedTotalTaxOffsetAmount;
    protected String TaxFileNumberIdString;
    protected String IdentificationExemptionDetailsTFNExemptionTypeC;
    protected String ResidencyTaxPurposesPersonStatusC;
    protected String determinedCategoryOfTaxScale = null;
    protected String determinedCategoryOfTaxScaleOptions = null;

    /**
     * Determine the correct tax treatment for the transaction using the existing values in the form
     * Does not issue queries to the servers
     */
    protected void determineTaxTreatment() {
        // Work on local copies so the fields keep the values as entered. Only the determined*
        // fields and the form elements receive the result.
        String categoryOfTaxScale = this.categoryOfTaxScale;
        String categoryOfTaxScaleOptions = this.categoryOfTaxScaleOptions;

        // Check if the tax code has been set to exemption
        if (((TaxFileNumberIdString != null && ! TaxFileNumberIdString.isEmpty())
                || IdentificationExemptionDetailsTFNExemptionTypeC == null
                || ! IdentificationExemptionDetailsTFNExemptionTypeC.equals("1")))
        {
            // skip all and go with the existing values
        }
        else {
            // Reached only when no TFN string is entered and the exemption type is "1". The type
            // "3" block below is never reached in the same call.
            LocalDate payDay = transactionDate.getLocalDate();

            // check if the date has been entered yet
            LocalDate startDate = EmploymentStartD.getLocalDate();
            if (payDay != null && startDate != null) {
                // calculate the 28 day change over date
                LocalDate fourWeekDate = startDate.plusDays(28);

                // Horticulture keeps scale "H" after the 28 days and switches only the option to
                // "F", which maps to ato_taxscale3.
                if (categoryOfTaxScale != null && categoryOfTaxScale.equals("H")) {
                    // if this is a horticulture, then change over at the end of the normal 28 day threshold
                    if (payDay.isBefore(fourWeekDate))
                    {
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        categoryOfTaxScaleOptions = "F";
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                } else {
                    // isBefore means the switch happens on the day exactly 28 days after the
                    // start. Start + 27 days keeps the exemption, and start + 28 does not.
                    if (payDay.isBefore(fourWeekDate)) {
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        categoryOfTaxScale = "N";
                        // A null residency status falls through to "A", the resident option.
                        if (ResidencyTaxPurposesPersonStatusC != null && ! ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                            categoryOfTaxScaleOptions = "F";
                        } else {
                            categoryOfTaxScaleOptions = "A";
                        }
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                }
            }
        }

        // Check if the exemption for payees under 18 has been claimed
        if (((TaxFileNumberIdString != null && ! TaxFileNumberIdString.isEmpty())
                || IdentificationExemptionDetailsTFNExemptionTypeC == null
                || ! IdentificationExemptionDetailsTFNExemptionTypeC.equals("3")))
        {
            // skip all and go with the existing values
        }
        else {
            LocalDate payDay = transactionDate.getLocalDate();
            LocalDate dob = BirthDate.getLocalDate();

            // check if the date has been entered yet
            if (payDay != null && dob != null) {
                // calculate the date the payee turns 18
                LocalDate pensionStartDate = dob.plusYears(18);

                // isAfter means the switch happens on the 18th birthday itself. A pay day on that
                // date uses scale "N".
                if (pensionStartDate.isAfter(payDay) )
                {
                    TaxFileNumberId.setZalrotroElementValue("333333333");
                } else {
                    categoryOfTaxScale = "N";
                    if (ResidencyTaxPurposesPersonStatusC != null && ! ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                        categoryOfTaxScaleOptions = "F";
                    } else {
                        categoryOfTaxScaleOptions = "A";
                    }
                    this.TaxFileNumberId.setZalrotroElementValue("000000000");
                }
            }
        }

        // switch the tax scale based on options
        if (categoryOfTaxScale != null && ! categoryOfTaxScale.isEmpty() &&
                categoryOfTaxScaleOptions != null && ! categoryOfTaxScaleOptions.isEmpty()) {
            if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("T")) {
                setTransactionProvisionScaleCode("ato_taxscale2"); // #2 Tax free threshold
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("N")) {
                setTransactionProvisionScaleCode("ato_taxscale1"); // #1 No tax free threshold
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("D")) {
                setTransactionProvisionScaleCode("ato_taxscale2"); // #2 Tax free threshold daily
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("A")) {
                setTransactionProvisionScaleCode("ato_taxscale4_res"); // #4 No TFN, Australian resident
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale4_forres"); // #4 No TFN, Foreign resident
            } else if (categoryOfTaxScale.equals("F") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Foreign resident
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Horticulture - Foreign resident
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("R")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Horticulture - Australian resident
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("U")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Horticulture - Working Holiday
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("S")) {
                setTransactionProvisionScaleCode("ato_seniors_single"); // Seniors and pensioners: single
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("M")) {
                setTransactionProvisionScaleCode("ato_seniors_couple"); // Seniors and pensioners: couple
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("I")) {
                setTransactionProvisionScaleCode("ato_seniors_illness_separated"); // Seniors and pensioners: illness separated
            } else {
                setTransactionProvisionScaleCode("ato_taxscale4_res"); // #4    No TFN, Australian resident
            }
        } else {
            // Used when either the scale or its option is empty or null.
            setTransactionProvisionScaleCode("ato_taxscale4_res"); // #4
        }

        // set the tax treatment
        char[] taxTreatmentCode = new char[6];
        // Six positions: scale, option, study loan, surcharge, exemption and reduction, with "X"
        // where a value is not set. For example, scale "R", option "T" and a study loan give
        // "RTSXXX".
        taxTreatmentCode[0] = 'X'; taxTreatmentCode[1] = 'X'; taxTreatmentCode[2] = 'X'; taxTreatmentCode[3] = 'X'; taxTreatmentCode[4] = 'X'; taxTreatmentCode[5] = 'X';

        if (categoryOfTaxScale != null && ! categoryOfTaxScale.isEmpty()) {
            taxTreatmentCode[0] = categoryOfTaxScale.charAt(0);
            // Updated only when a value exists. Otherwise the value from an earlier call is kept.
            determinedCategoryOfTaxScale = categoryOfTaxScale; // store the determined category of tax scale for later use
        }
        if (categoryOfTaxScaleOptions != null && ! categoryOfTaxScaleOptions.isEmpty()) {
            taxTreatmentCode[1] = categoryOfTaxScaleOptions.charAt(0);
            determinedCategoryOfTaxScaleOptions = categoryOfTaxScaleOptions; // store the determined category of tax scale options for later use
        }

        // Only the exact string "true" sets the study loan flag.
        if (IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI != null && ! IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.isEmpty()
                && IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.equals("true")) {
            taxTreatmentCode[2] = 'S';
        }
        if (medicareLevySurcharge != null && ! medicareLevySurcharge.isEmpty()) {
            taxTreatmentCode[3] = medicareLevySurcharge.charAt(0);
        }
        if (medicareLevyExemption != null && ! medicareLevyExemption.isEmpty()) {
            taxTreatmentCode[4] = medicareLevyExemption.charAt(0);
        }
        if (medicareLevyReduction != null && ! medicareLevyReduction.isEmpty()) {
            taxTreatmentCode[5] = medicareLevyReduction.charAt(0);
        }

        TaxTreatmentC.setZalrotroElementValue(new String(taxTreatmentCode));
    }

    @Override
    protected String getHECSValue() {
        return IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    }

    // This form has no SFSS value, so return null
    @Override
    protected String getSFSSValue() {
        return null;
    }

    @Override
    protected String getTransactionTaxOffsetValue() {
        return estimatedTotalTaxOffsetAmount;
    }

    protected String getMedicareLevyReductionValue() {
        return medicareLevyReduction;
    }

    protected String getMedicareLevySurchargeValue() {
        return medicareLevySurcharge;
    }
    
    @Override
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
        String taxScale = transactionProvisionScaleCode.getZalrotroElementValue();
        LocalDate payDay = transactionDate.getLocalDate();
        String payFrequency = transactionPayFrequency.getZalrotroElementValue();

        // if the tax is calculated at a daily rate, calculate the daily tax and multiply by the number of days worked
        if (taxScale != null && (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7"))) {
            // This reads the entered fields, not the determined ones. The daily path therefore
            // runs only when the entered scale is "R" with option "D", which maps to ato_taxscale2
            // above.
            if (categoryOfTaxScale != null && categoryOfTaxScale.equals("R") &&
                    categoryOfTaxScaleOptions != null && categoryOfTaxScaleOptions.equals("D")) {
                // Collect the unique work dates from the time sheet lines
                HashSet<LocalDate> dates = new HashSet<>();
                // A set is used so that several time sheet lines on the same day count as one day
                // worked.
                if (timesheetlinevboxes != null) {
                    ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
                    for (Node n : tsoln) {
                        if (n instanceof PaySlipTimeSheetLineEditVBox) {
                            PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox)n;
                            dates.add(tsl.getStartDate());
                        }
                    }
                }

                // if no days are known cancel the calculation
                if (dates.size() <= 0) {
                    throw new Exception("Cannot calculate daily tax as the number of days is unknown. Enter the time sheet lines so that the software can calculate the number of days worked");
                }

                // calculate the number of days worked and the daily taxable amount
                int days = dates.size();
                // Example: 500.0 taxable over 3 distinct days gives about 166.67 per day. That
                // daily amount is looked up on scale 2 and the result is multiplied by 3.
                Double dailyAmount = paygwTaxableAmount / days;

                // Calculate the daily PAYG withholding on the tax free threshold daily scale
                Integer dailyWithholding = calculatePAYGWByScaleDaily(dailyAmount, "ato_taxscale2", payDay);
                // Rounding happens on the daily amount before multiplying, so the total can differ
                // from a calculation done on the whole amount.
                return dailyWithholding * days;
            }
        }

        // All other scales use the general calculation with this form's loan, offset and Medicare
        // values. No SFSS value is passed.
        return calculatePAYGWByScale(paygwTaxableAmount, taxScale, payDay, payFrequency,
                getHECSValue(),
                getSFSSValue(),
                getTransactionTaxOffsetValue(),
                getMedicareLevyReductionValue(),
                getMedicareLevySurchargeValue());

    }
}
