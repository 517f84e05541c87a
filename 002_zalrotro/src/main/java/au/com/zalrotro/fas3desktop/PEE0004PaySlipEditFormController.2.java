package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;

import java.time.LocalDate;
import java.util.HashSet;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;

/**
 * Pay slip form for the PEE0004 layout. It derives the tax scale and tax treatment code from the
 * employee's tax fields and supports daily withholding for the R-D category.
 */
public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    @FXML
    protected au.com.zalrotro.widget.ZalrotroLabelDateLabel EmploymentStartD;

    @FXML
    protected ZalrotroLabelTaxTreatmentLabel TaxTreatmentC;

    /**
     * The raw tax fields read by determineTaxTreatment and the withholding getters.
     */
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

    // Tax treatment codes as last determined by determineTaxTreatment
    protected String determinedCategoryOfTaxScale = null;
    protected String determinedCategoryOfTaxScaleOptions = null;

    /**
     * Picks the provision scale code from category, option and Medicare levy exemption, then
     * writes the six-character TaxTreatmentC. Any unknown combination, or a missing category or
     * option, falls back to ato_taxscale4_res.
     */
    protected void determineTaxTreatment() {
        // Works on local copies so the TFN exemption rules below never overwrite the stored
        // fields. calculatePAYGWByScale still reads this.categoryOfTaxScale and
        // this.categoryOfTaxScaleOptions, not the adjusted values.
        String categoryOfTaxScale = this.categoryOfTaxScale;
        String categoryOfTaxScaleOptions = this.categoryOfTaxScaleOptions;

        // These rules apply only when no TFN string is held; exemption type 1 and type 3 each have
        // their own branch.
        if ((this.TaxFileNumberIdString == null || this.TaxFileNumberIdString.isEmpty()) &&
            (this.IdentificationExemptionDetailsTFNExemptionTypeC != null && this.IdentificationExemptionDetailsTFNExemptionTypeC.equals("1"))) {
            // Employee has claimed the TFN Exemption
            LocalDate payDay = this.transactionDate.getLocalDate();
            LocalDate startDate = this.EmploymentStartD.getLocalDate();
            // If either date is unknown, the TFN field is left untouched and the scale comes from
            // the stored category and option.
            if (payDay != null && startDate != null) {
                LocalDate startDatePlus28Days = startDate.plusDays(28);
                if (categoryOfTaxScale != null && categoryOfTaxScale.equals("H")) {
                    // Uses isBefore, so the 28th day after the start already takes the else
                    // branch. For example, a start on day 1 gives a cut-off of day 29, so pay on
                    // day 28 assumes 111111111 and pay on day 29 assumes 000000000.
                    if (payDay.isBefore(startDatePlus28Days)) {
                        // Within the first 28 days of employment assume '111 111 111'
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        // In this case it should assume '000000000'
                        categoryOfTaxScaleOptions = "F";
                        // Category stays H and only the option becomes F, so this resolves to H-F,
                        // which is ato_taxscale3, not an N scale.
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                } else {
                    if (payDay.isBefore(startDatePlus28Days)) {
                        // Within the first 28 days of employment assume '111 111 111'
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        // In this case it should assume '000000000'
                        // N-A or N-F depends on the Residency Tax Purposes Person Status C.
                        // Null and Resident both translate to N-A, anything else to N-F.
                        categoryOfTaxScale = "N";
                        // A null residency status is treated the same as Resident and yields N-A.
                        if (this.ResidencyTaxPurposesPersonStatusC == null || this.ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                            categoryOfTaxScaleOptions = "A";
                        } else {
                            categoryOfTaxScaleOptions = "F";
                        }
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                }
            }
        } else if ((this.TaxFileNumberIdString == null || this.TaxFileNumberIdString.isEmpty()) &&
            (this.IdentificationExemptionDetailsTFNExemptionTypeC != null && this.IdentificationExemptionDetailsTFNExemptionTypeC.equals("3"))) {
            // Employee has claimed the TFN Exemption under 18.
            LocalDate payDay = this.transactionDate.getLocalDate();
            LocalDate dob = this.BirthDate.getLocalDate();
            if (payDay != null && dob != null) {
                LocalDate dobPlus18Years = dob.plusYears(18);
                // Uses isAfter, so a pay day falling exactly on the 18th birthday counts as 18 or
                // older.
                if (dobPlus18Years.isAfter(payDay)) {
                    // We are below 18 years of age
                    this.TaxFileNumberId.setZalrotroElementValue("333333333");
                } else {
                    // We are 18 years of age or older
                    // In this case it should assume '000000000'
                    // N-A or N-F depends on the Residency Tax Purposes Person Status C.
                    // Null and Resident both translate to N-A, anything else to N-F.
                    categoryOfTaxScale = "N";
                    if (this.ResidencyTaxPurposesPersonStatusC == null || this.ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                        categoryOfTaxScaleOptions = "A";
                    } else {
                        categoryOfTaxScaleOptions = "F";
                    }
                    this.TaxFileNumberId.setZalrotroElementValue("000000000");
                }
            }
        }

        // Now let's use those to determine how to calculate the taxation
        // if we know the category and option
        if (categoryOfTaxScale != null && !categoryOfTaxScale.isEmpty() &&
                categoryOfTaxScaleOptions != null && !categoryOfTaxScaleOptions.isEmpty()) {
            // R-T and R-D map to the same scales; daily handling of R-D happens later in
            // calculatePAYGWByScale.
            if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("T")) {
                // Resident, tax free threshold is being claimed
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale6");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_taxscale5");
                } else {
                    // Standard Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale2");
                }
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("N")) {
                // Resident, tax free threshold not claimed
                setTransactionProvisionScaleCode("ato_taxscale1");
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("D")) {
                // Resident, tax free threshold claimed daily
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale6");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_taxscale5");
                } else {
                    // Standard Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale2");
                }
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("A")) {
                // No TFN, resident
                setTransactionProvisionScaleCode("ato_taxscale4_res");
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("F")) {
                // No TFN, foreign resident
                setTransactionProvisionScaleCode("ato_taxscale4_forres");
            } else if (categoryOfTaxScale.equals("F") && categoryOfTaxScaleOptions.equals("F")) {
                // F-F and H with option F, R or U all share ato_taxscale3.
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("R")) {
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("U")) {
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("S")) {
                // Senior Australian Single
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_single_h");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_single_f");
                } else {
                    // No Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_single");
                }
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("M")) {
                // Senior Australian Couple
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_couple_h");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_couple_f");
                } else {
                    // No Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_couple");
                }
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("I")) {
                // Senior Australian Illness Separated
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_illness_separated_h");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_illness_separated_f");
                } else {
                    // No Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_illness_separated");
                }
            } else {
                // Fall back to the default scale
                setTransactionProvisionScaleCode("ato_taxscale4_res");
            }
        } else {
            // Fall back to the default scale
            setTransactionProvisionScaleCode("ato_taxscale4_res");
        }


        // Now set the TaxTreatmentC by combining all the values together.
        // Each position defaults to 'X' when its value is unknown:
        // category of tax scale, category option, study and training loan ('S'),
        // medicare levy surcharge, medicare levy exemption, medicare levy reduction.
        
        char[] taxTreatmentCode = 
            new char[] {
                'X', // categoryOfTaxScale,
                'X', // categoryOfTaxScaleOptions,
                'X', // studyAndTrainingLoanRepayment,
                'X', // medicareLevySurcharge,
                'X', // medicareLevyExemption,
                'X' // medicareLevyReduction
            };
                
        // Only the first character of each value is kept, one per position.
        if (categoryOfTaxScale != null && !categoryOfTaxScale.isEmpty()) {
            taxTreatmentCode[0] = categoryOfTaxScale.charAt(0);
            // Only updated when the value is non-empty. A blank category leaves the previous
            // determined value in place rather than clearing it.
            this.determinedCategoryOfTaxScale = categoryOfTaxScale;
        }

        if (categoryOfTaxScaleOptions != null && !categoryOfTaxScaleOptions.isEmpty()) {
            taxTreatmentCode[1] = categoryOfTaxScaleOptions.charAt(0);
            // Same rule as the category: a blank option keeps the previously determined option.
            this.determinedCategoryOfTaxScaleOptions = categoryOfTaxScaleOptions;
        }

        // Only the exact string "true" sets 'S'; any other value leaves 'X'.
        if (this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI != null
                && !this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.isEmpty()
                && this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.equals("true")) {
            taxTreatmentCode[2] = 'S';
        }

        if (this.medicareLevySurcharge != null && !this.medicareLevySurcharge.isEmpty()) {
            taxTreatmentCode[3] = this.medicareLevySurcharge.charAt(0);
        }

        if (this.medicareLevyExemption != null && !this.medicareLevyExemption.isEmpty()) {
            taxTreatmentCode[4] = this.medicareLevyExemption.charAt(0);
        }

        if (this.medicareLevyReduction != null && !this.medicareLevyReduction.isEmpty()) {
            taxTreatmentCode[5] = this.medicareLevyReduction.charAt(0);
        }

        // For example, R, T, study loan "true", no surcharge, exemption "H" and no reduction give
        // "RTSXHX".
        this.TaxTreatmentC.setZalrotroElementValue(new String(taxTreatmentCode));
    }

    @Override
    protected String getHECSValue() {
        return this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    }

    @Override
    protected String getSFSSValue() {
        // No SFSS value is ever supplied from this form.
        return null;
    }

    @Override
    protected String getTransactionTaxOffsetValue() {
        return this.estimatedTotalTaxOffsetAmount;
    }

    protected String getMedicareLevyReductionValue() {
        return this.medicareLevyReduction;
    }

    protected String getMedicareLevySurchargeValue() {
        return this.medicareLevySurcharge;
    }

    @Override
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
        String taxScale = this.transactionProvisionScaleCode.getZalrotroElementValue();
        LocalDate payDay = this.transactionDate.getLocalDate();
        String payFrequency = this.transactionPayFrequency.getZalrotroElementValue();
        // Tests the stored fields, not the values adjusted by determineTaxTreatment. Both
        // ato_taxscale2 and ato_taxscale7 take the daily path, which always withholds on
        // ato_taxscale2.
        if (taxScale != null &&
                (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) &&
                this.categoryOfTaxScale != null &&
                this.categoryOfTaxScale.equals("R") &&
                this.categoryOfTaxScaleOptions != null &&
                this.categoryOfTaxScaleOptions.equals("D")) {
            // Daily scale: the amount covers the full work period, so split it
            // across the distinct days worked, withhold per day on ato_taxscale2
            // and multiply back by the number of days.
            // Get the dates from the time sheet lines.
            HashSet<LocalDate> dates = new HashSet<>();
            if (this.timesheetlinevboxes != null) {
                ObservableList<Node> tsoln = this.timesheetlinevboxes.getChildren();
                for(Node n : tsoln) {
                    if (n instanceof PaySlipTimeSheetLineEditVBox) {
                        PaySlipTimeSheetLineEditVBox tsl = ((PaySlipTimeSheetLineEditVBox)n);
                        // The set keeps distinct start dates only. Three lines on two dates count
                        // as 2 days, and a null start date counts as one entry.
                        dates.add(tsl.getStartDate());
                    }
                }
            }

            // An empty set throws instead of dividing by zero days.
            if (dates.size() > 0) {
                int days = dates.size();
                // For example, 600 over 3 days gives a daily amount of 200.0.
                Double dailyAmount = paygwTaxableAmount / days;
                Integer dailyWithholding = 
                        this.calculatePAYGWByScaleDaily(
                                dailyAmount, 
                                "ato_taxscale2", 
                                payDay);
                // Any rounding in the daily withholding is multiplied by the day count.
                return (dailyWithholding * days);
            } else {
                throw new Exception("Cannot calculate daily tax as the number of days is unknown. Enter the time sheet lines so that the software can calculate the number of days worked");
            }
        } else {
            // Every other scale is worked out on the pay frequency with the study loan, offset,
            // reduction and surcharge values.
            return this.calculatePAYGWByScale(paygwTaxableAmount,
                    taxScale,
                    payDay,
                    payFrequency,
                    getHECSValue(),
                    getSFSSValue(),
                    getTransactionTaxOffsetValue(),
                    getMedicareLevyReductionValue(),
                    getMedicareLevySurchargeValue());
        }
    }
}
