package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.trn.EventItems;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {
    @FXML
    protected VBox superamountsvbox;
    @FXML
    protected VBox deductionsamountsvbox;
    protected String counterpartyIncomeTypeOverride;
    protected String counterpartyCountryOverride;

    public static HashMap<String, String> countries = null;
    protected boolean hasIncomeType;

    @Override
    public void updateYTDTotals() throws Exception {
        // Reset before the remuneration updates below. setPEE0004RemunerationAmounts sets it back
        // to true whenever a pane receives values, and the superannuation O line further down
        // depends on it.
        hasIncomeType = false;

        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());

        Map<String, String> countries = getCountrySpecificCountries();

        Map<String, EventItem> errors = null;

        // Four mutually exclusive paths, chosen by which counterparty override is set. An income
        // type override of "NA" counts as no income type override.
        if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() && !counterpartyIncomeTypeOverride.equals("NA") && counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {

            // Both overrides set: one call covers that income type and country pair. Every other
            // remuneration pane is then given all-null maps, which removes it from the view.
            errors = updateYTDTotalsDefaultIncomeTypeAndCountry(null, null, counterpartyIncomeTypeOverride, counterpartyCountryOverride);

            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // Skip the overridden FEI/IAA country pane so it is not removed right
                        // after being filled.
                        if (incomeType.equals(counterpartyIncomeTypeOverride) && countryCode.equals(counterpartyCountryOverride)) {
                            continue;
                        }
                        setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                    }
                    // The country-less FEI/IAA pane is removed as well, on top of the per-country
                    // ones.
                    setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                } else {
                    // For other income types only the overridden type's pane is left in place.
                    if (!incomeType.equals(counterpartyIncomeTypeOverride)) {
                        setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                    }
                }
            }
        } else if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() && !counterpartyIncomeTypeOverride.equals("NA")) {
            // Income type override only: one call per country. Error keys get a "_" plus country
            // code suffix so the same error code from two countries does not overwrite itself.
            errors = new HashMap<String, EventItem>();
            for (String countryCode : countries.keySet()) {
                Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(null, countryCode, counterpartyIncomeTypeOverride, null);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode() + "_" + countryCode, ev);
                    }
                }
            }
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if (!incomeType.equals(counterpartyIncomeTypeOverride) && (incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                    }
                }
                // Removes the country-less pane of every non-overridden type, including FEI and
                // IAA.
                if (!incomeType.equals(counterpartyIncomeTypeOverride)) {
                    setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                }
            }

        } else if (counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {
            // Country override only: one call per income type, with error keys suffixed by income
            // type.
            errors = new HashMap<String, EventItem>();
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(incomeType, null, null, counterpartyCountryOverride);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode() + "_" + incomeType, ev);
                    }
                }
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // Leave the overridden country's FEI/IAA pane in place.
                        if (countryCode.equals(counterpartyCountryOverride)) {
                            continue;
                        }
                        setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                    }
                }
            }
        } else {
            // No override: FEI and IAA are totalled once per country and once without a country.
            // All other types are totalled only without a country.
            errors = new HashMap<String, EventItem>();
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        Map<String, EventItem> tmp = updateYTDTotals(incomeType, countryCode);
                        if (tmp != null && tmp.size() > 0) {
                            for (EventItem ev : tmp.values()) {
                                // Keys are code plus income type, not country, so for one code and
                                // type a later country's item replaces an earlier one.
                                errors.put(ev.getErrorCode() + "_" + incomeType, ev);
                            }
                        }
                    }
                }
                Map<String, EventItem> tmp = updateYTDTotals(incomeType, null);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode() + "_" + incomeType, ev);
                    }
                }
            }
        }

        // Deductions

        setDeductionWAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Workplace_Giving"));

        setDeductionFAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Union_Or_Professional_Association_Fee"));

        setDeductionDAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Child_Support_Deduction"));
        setDeductionGAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Child_Support_Garnishee"));

        // Superannuation

        Double repsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Additional_Employer_Contributions");
        Double emervolsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Voluntary_Employer_Contributions");


        // hasIncomeType is only set by the remuneration updates above, so this must stay after
        // them. When income exists but no OTE total does, 0.0 keeps the O line shown as zero.
        Double totalOTE = addDouble(ytdOTEAmount, paySlipOTEAmount);

        if (totalOTE == null && getHasIncomeType()) {
            totalOTE = 0.0;
        }
        setSuperannuationContributionOAmount(totalOTE);

        Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_SGC_Contributions");
        Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Award_Contributions");

        // L is SGC plus award contributions; R, below, is additional plus voluntary employer
        // contributions.
        setSuperannuationContributionLAmount(addDouble(sgcsup, awardsup));
        setSuperannuationContributionRAmount(addDouble(repsup, emervolsup));

        setFringeBenefitsReportableTaxableAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable"));
        setFringeBenefitsReportableExemptAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable_Exempt"));

        // Extra validations are keyed by plain error code and replace any entry already under that
        // key. If no map was built above, the validation map is used as is.
        Map<String, EventItem> tmp = otherValidations();
        if (tmp != null && tmp.size() > 0) {
            if (errors == null) {
                errors = tmp;
            } else {
                for (EventItem ev : tmp.values()) {
                    errors.put(ev.getErrorCode(), ev);
                }
            }
        }

        setErrorMessages(errors);

        // calculateTotals runs only after the first YTD update of this form.
        if (firstcalc) {
            firstcalc = false;
            calculateTotals();
        }
    }

    protected Map<String, Pane> remunerationPanes = new HashMap<String, Pane>();
    protected Map<String, PEE0004RemunerationController> remunerationContollers = new HashMap<String, PEE0004RemunerationController>();
    protected Pane pee0004DeductionFPane;
    protected ZalrotroBranchLabelController pee0004DeductionFController;
    protected Pane pee0004DeductionWPane;
    protected ZalrotroBranchLabelController pee0004DeductionWController;
    protected Pane pee0004DeductionDPane;
    protected ZalrotroBranchLabelController pee0004DeductionDController;
    protected Pane pee0004DeductionGPane;
    protected ZalrotroBranchLabelController pee0004DeductionGController;
    protected Pane pee0004SuperannuationContributionLPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionLController;
    protected Pane pee0004SuperannuationContributionOPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionOController;
    protected Pane pee0004SuperannuationContributionRPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionRController;
    protected Pane pee0004FringeBenefitsReportableTaxablePane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableTaxableController;
    protected Pane pee0004FringeBenefitsReportableExemptPane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableExemptController;
    protected EventItems eventItems;


    /**
     * Finds or lazily builds the remuneration pane for an income type. FEI and IAA get one pane
     * per country, keyed "type,country", e.g. "FEI" with country c gives "FEI,c". Every other type
     * ignores the country and is keyed by type alone.
     */
    protected PEE0004RemunerationController getPEE0004RemunerationController(String incomeType, String countryCode) throws Exception {
        String key = incomeType;
        if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
            key = incomeType + "," + countryCode;
        }

        Pane pane = remunerationPanes.get(key);
        PEE0004RemunerationController controller = remunerationContollers.get(key);

        // A cached pane may have been removed from the view earlier, so it is re-added instead of
        // reloaded.
        if (pane != null && controller != null) {
            if (!this.earningsamountsvbox.getChildren().contains(pane)) {
                this.earningsamountsvbox.getChildren().add(pane);
            }
        } else {
            try {
                // The file name uses only the income type, e.g. "IAA" loads
                // fxml/Pee0004RemunerationIAA.fxml. All countries of one type share the same
                // layout.
                FXMLLoader fxmlLoader = new FXMLLoader(
                        FAS3Desktop.class.getResource("fxml/Pee0004Remuneration" + incomeType + ".fxml"));
                pane = (Pane) fxmlLoader.load();
                this.earningsamountsvbox.getChildren().add(pane);
                controller = fxmlLoader.getController();
                remunerationPanes.put(key, pane);
                remunerationContollers.put(key, controller);
            } catch (Exception e) {
                // Log which file failed, then rethrow so the caller's handleError deals with it.
                System.err.println("FXML file: fxml/Pee0004Remuneration" + incomeType + ".fxml");
                throw e;
            }
        }

        return controller;
    }


    /**
     * Any non-empty map shows the pane and pushes all four maps to it. All null or empty maps
     * remove the pane from the view but keep it cached for reuse.
     */
    protected void setPEE0004RemunerationAmounts(String incomeType,
                                                 String countryCode,
                                                 Map<String, Double> ytdValues,
                                                 Map<String, Double> otherAllowancesYTDTotals,
                                                 Map<String, ETPValues> ETPYTDTotals,
                                                 Map<String, Double> lumpSumEAmounts) {
        if ((ytdValues != null && !ytdValues.isEmpty()) ||
                (otherAllowancesYTDTotals != null && !otherAllowancesYTDTotals.isEmpty()) ||
                (ETPYTDTotals != null && !ETPYTDTotals.isEmpty()) ||
                (lumpSumEAmounts != null && !lumpSumEAmounts.isEmpty())) {
            try {
                PEE0004RemunerationController controller = getPEE0004RemunerationController(incomeType, countryCode);
                if (controller != null) {
                    controller.setYTDValues(ytdValues, countryCode);
                    controller.setOtherAllowanceAmounts(otherAllowancesYTDTotals);
                    controller.setETPAmounts(ETPYTDTotals);
                    controller.setOtherLumpSumEAmounts(lumpSumEAmounts);
                    // Set only when a controller was actually filled. A failed load leaves the
                    // flag unchanged.
                    hasIncomeType = true;
                }
            } catch (Exception e) {
                handleError(e);
            }
        } else {
            // This key must be built exactly as in getPEE0004RemunerationController, or the pane
            // to remove will not be found.
            String key = incomeType;
            if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
                key = incomeType + "," + countryCode;
            }
            Pane pane = remunerationPanes.get(key);
            if (pane != null) {
                this.earningsamountsvbox.getChildren().remove(pane);
            }
        }
    }


    /**
     * A null amount hides the pane but keeps it and its controller cached. A zero amount is still
     * shown, unlike the L and R superannuation lines.
     */
    protected void setDeductionFAmount(Double amount) {
        if (amount == null) {
            if(pee0004DeductionFPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionFPane);
            }
            return;
        }
        try {
            // Reuse needs both pane and controller; otherwise both are reloaded together from
            // FXML.
            if (pee0004DeductionFController != null && pee0004DeductionFPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionFPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
                }
            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionF.fxml"));
                pee0004DeductionFPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
                pee0004DeductionFController = fxmlLoader.getController();
            }
            // Deductions are shown negated: an amount of 12.5 is passed as -12.5 to formatTwoDp.
            pee0004DeductionFController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionFController != null) {
                // On failure the field is set to this fixed value rather than keeping the previous
                // amount.
                pee0004DeductionFController.setZalrotroElementValue("-99999999.00");
            }
        }

    }

    /**
     * Same show, hide and negate rules as setDeductionFAmount.
     */
    protected void setDeductionWAmount(Double amount) {
        if (amount == null) {
            if(pee0004DeductionWPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionWPane);
            }
            return;
        }
        try {
            if (pee0004DeductionWController != null && pee0004DeductionWPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionWPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionW.fxml"));
                pee0004DeductionWPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
                pee0004DeductionWController = fxmlLoader.getController();
            }
            pee0004DeductionWController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionWController != null) {
                pee0004DeductionWController.setZalrotroElementValue("-99999999.00");
            }
        }

    }


    /**
     * Same show, hide and negate rules as setDeductionFAmount.
     */
    protected void setDeductionDAmount(Double amount) {
        if (amount == null) {
            if(pee0004DeductionDPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionDPane);
            }
            return;
        }
        try {
            if (pee0004DeductionDController != null && pee0004DeductionDPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionDPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionD.fxml"));
                pee0004DeductionDPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
                pee0004DeductionDController = fxmlLoader.getController();
            }
            pee0004DeductionDController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionDController != null) {
                pee0004DeductionDController.setZalrotroElementValue("-99999999.00");
            }
        }

    }


    /**
     * Same show, hide and negate rules as setDeductionFAmount.
     */
    protected void setDeductionGAmount(Double amount) {
        if (amount == null) {
            if(pee0004DeductionGPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionGPane);
            }
            return;
        }
        try {
            if (pee0004DeductionGController != null && pee0004DeductionGPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionGPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionG.fxml"));
                pee0004DeductionGPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                pee0004DeductionGController = fxmlLoader.getController();
            }
            pee0004DeductionGController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionGController != null) {
                pee0004DeductionGController.setZalrotroElementValue("-99999999.00");
            }
        }

    }

    /**
     * Hidden for null and for exactly 0.0. Shown unnegated, unlike the deductions.
     */
    protected void setSuperannuationContributionLAmount(Double amount) {
        if (amount == null || amount == 0.0) {
            if(pee0004SuperannuationContributionLPane != null) {
                this.superamountsvbox.getChildren().remove(pee0004SuperannuationContributionLPane);
            }
            return;
        }
        try {
            if (pee0004SuperannuationContributionLController != null && pee0004SuperannuationContributionLPane != null) {
                if(!this.superamountsvbox.getChildren().contains(pee0004SuperannuationContributionLPane)){
                    this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionL.fxml"));
                pee0004SuperannuationContributionLPane = fxmlLoader.load();
                this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                pee0004SuperannuationContributionLController = fxmlLoader.getController();
            }
            pee0004SuperannuationContributionLController.setZalrotroElementValue(formatTwoDp(amount));

        } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionLController != null) {
                pee0004SuperannuationContributionLController.setZalrotroElementValue("-99999999.00");
            }
        }


    }

    protected void setSuperannuationContributionOAmount(Double amount) {
        // Hidden only when no income type pane was filled and the amount is null or zero. With any
        // income shown, the line stays visible even at zero.
        if (!getHasIncomeType() && (amount == null || amount == 0.0)) {
            if(pee0004SuperannuationContributionOPane != null) {
                this.superamountsvbox.getChildren().remove(pee0004SuperannuationContributionOPane);
            }
            return;
        }
        try {
            if (pee0004SuperannuationContributionOController != null && pee0004SuperannuationContributionOPane != null) {
                if(!this.superamountsvbox.getChildren().contains(pee0004SuperannuationContributionOPane)){
                    this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionO.fxml"));
                pee0004SuperannuationContributionOPane = fxmlLoader.load();
                this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                pee0004SuperannuationContributionOController = fxmlLoader.getController();
            }
            // A null amount that still reaches here is shown as 0.00.
            if (amount == null) {
                amount = 0.0;
            }
            pee0004SuperannuationContributionOController.setZalrotroElementValue(formatTwoDp(amount));

        } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionOController != null) {
                pee0004SuperannuationContributionOController.setZalrotroElementValue("-99999999.00");
            }
        }


    }

    /**
     * Same rules as the L line: hidden for null or 0.0, shown unnegated.
     */
    protected void setSuperannuationContributionRAmount(Double amount) {
        if (amount == null || amount == 0.0) {
            if(pee0004SuperannuationContributionRPane != null) {
                this.superamountsvbox.getChildren().remove(pee0004SuperannuationContributionRPane);
            }
            return;
        }
        try {
            if (pee0004SuperannuationContributionRController != null && pee0004SuperannuationContributionRPane != null) {
                if(!this.superamountsvbox.getChildren().contains(pee0004SuperannuationContributionRPane)){
                    this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionR.fxml"));
                pee0004SuperannuationContributionRPane = fxmlLoader.load();
                this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                pee0004SuperannuationContributionRController = fxmlLoader.getController();
            }
            pee0004SuperannuationContributionRController.setZalrotroElementValue(formatTwoDp(amount));

        } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionRController != null) {
                pee0004SuperannuationContributionRController.setZalrotroElementValue("-99999999.00");
            }
        }


    }
}
