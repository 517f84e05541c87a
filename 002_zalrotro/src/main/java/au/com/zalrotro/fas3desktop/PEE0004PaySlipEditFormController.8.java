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
    protected VBox fringebenefitsamountsvbox;

    @FXML
    protected VBox deductionsamountsvbox;

    /**
     * Null or empty means no override. For the income type, "NA" also means none.
     */
    protected String counterpartyIncomeTypeOverride = null;
    protected String counterpartyCountryOverride = null;

    public static HashMap<String, String> countries = null;


    protected boolean hasIncomeType;


    
    @Override
    public void updateYTDTotals() throws Exception {
        // This must be cleared before the panes are rebuilt. setPEE0004RemunerationAmounts sets it
        // again whenever it fills a remuneration pane, so after the updates it tells whether any
        // income type had values on this pass.
        hasIncomeType = false;
        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());
        // Every loop below reads this local map, not the static countries field. In three of the
        // branches, a null map makes FEI and IAA be handled like the other income types.
        Map<String, String> countries = getCountrySpecificCountries();
        Map<String, EventItem> errors = null;
        // There are four cases: both overrides set, only the income type override, only the
        // country override, or neither. An income type override that is null, empty or "NA" counts
        // as absent. In each override case, panes outside the override are cleared by passing
        // all-null values to setPEE0004RemunerationAmounts, which removes them from view.
        if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() &&
            !counterpartyIncomeTypeOverride.equals("NA") && counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {
            // Just update for the override categories....
            errors = updateYTDTotalsDefaultIncomeTypeAndCountry(null, null, counterpartyIncomeTypeOverride, counterpartyCountryOverride);
            for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // Only the pane whose type and country both match the override is kept.
                        if (!incomeType.equals(counterpartyIncomeTypeOverride) || !countryCode.equals(counterpartyCountryOverride)) {
                            setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                        }
                    }
                    // The country-less pane of FEI and IAA is always cleared here, because this
                    // branch fills only the "type,country" pane of the override pair.
                    setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                } else {
                    // For types without countries, only the override type's single pane is kept.
                    if (!incomeType.equals(counterpartyIncomeTypeOverride)) {
                        setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                    }
                }
            }
        } else if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() &&
            !counterpartyIncomeTypeOverride.equals("NA")) {
                // Just update for the override income type (but all countries if the income type has countries)
                errors = new HashMap<String, EventItem>();
                // One update per country for the override type, so each of its country panes can
                // be filled.
                for (String countryCode : countries.keySet()) {
                    Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(null, countryCode, counterpartyIncomeTypeOverride, null);
                    if (tmp != null && tmp.size() > 0) {
                        for (EventItem ev : tmp.values()) {
                            // Errors are keyed by code and country, e.g. code "E1" for country
                            // "GB" becomes "E1_GB", so the same code is kept once per country.
                            errors.put(ev.getErrorCode()+"_"+countryCode, ev);
                        }
                    }
                }
                for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                    String incomeType = incomeTypePair.getKey();
                    // Panes of the override type are left as the per-country updates set them.
                    // Every other type loses its country panes and its plain pane.
                    if (!incomeType.equals(counterpartyIncomeTypeOverride) && (incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                        for (String countryCode : countries.keySet()) {
                            setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                        }
                    }
                    if (!incomeType.equals(counterpartyIncomeTypeOverride) ) {
                        setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                    }
                }
        } else if (counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {
            errors = new HashMap<String, EventItem>();
            for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                // Each income type is updated for the override country alone.
                Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(incomeType, null, null, counterpartyCountryOverride);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        // Errors are keyed by code and income type, e.g. "E1_IAA", since every
                        // call in this loop uses the same country.
                        errors.put(ev.getErrorCode()+"_"+incomeType, ev);
                    }
                }
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // Only FEI and IAA panes of other countries are cleared. The plain pane of
                        // each type is left to the update above.
                        if (!countryCode.equals(counterpartyCountryOverride)) {
                            setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                        }
                    }
                }
            }
        } else {
            errors = new HashMap<String, EventItem>();
            for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                // With no override, FEI and IAA are updated once per country and then once more
                // with no country. Other types are updated once.
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        Map<String, EventItem> tmp = updateYTDTotals(incomeType, countryCode);
                        if (tmp != null && tmp.size() > 0) {
                            for (EventItem ev : tmp.values()) {
                                // With no override, error keys carry only the income type, e.g.
                                // "E1_FEI". If two countries of the same type return the same
                                // code, the later country's entry replaces the earlier one.
                                errors.put(ev.getErrorCode()+"_"+incomeType, ev);
                            }
                        }
                    }
                }
                Map<String, EventItem> tmp = updateYTDTotals(incomeType, null);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode()+"_"+incomeType, ev);
                    }
                }
            }

        }
        setDeductionWAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Workplace_Giving"));
        setDeductionFAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Union_Or_Professional_Association_Fee"));
        setDeductionDAmount(getCombinedPaySlipAndOtherTotal(ytdTotals,"Child_Support_Deduction"));
        setDeductionGAmount(getCombinedPaySlipAndOtherTotal(ytdTotals,"Child_Support_Garnishee"));
        // R is built from the additional and voluntary employer contributions, and L from the SGC
        // and award contributions; each pair is joined by addDouble.
        Double repsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Additional_Employer_Contributions");
        Double emervolsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Voluntary_Employer_Contributions");
        Double totalOTE = addDouble(ytdOTEAmount, paySlipOTEAmount);
        // When getHasIncomeType() is true, a missing OTE total becomes 0.0, so the salary
        // sacrifice O pane is given a number rather than null.
        if (totalOTE == null && getHasIncomeType()) {
            totalOTE = 0.0;
        }
        setSuperannuationContributionOAmount(totalOTE);
        Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_SGC_Contributions");
        Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Award_Contributions");
        setSuperannuationContributionLAmount(addDouble(sgcsup, awardsup));
        setSuperannuationContributionRAmount(addDouble(repsup, emervolsup));
        
        // Fringe Benefits
        setFringeBenefitsReportableTaxableAmount(getCombinedPaySlipAndOtherTotal(ytdTotals,"Fringe_Benefits_Reportable"));
        setFringeBenefitsReportableExemptAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable_Exempt"));
        
        Map<String, EventItem> tmp = otherValidations();
        if (tmp != null && tmp.size() > 0) {
            // errors can be null here only when the first branch's update returned null. In that
            // case the validation map is used as it is.
            if (errors == null) {
                errors = tmp;
            } else {
                for (EventItem ev : tmp.values()) {
                    // Validation errors keep their bare code as key. One with the same code as an
                    // earlier bare entry replaces it.
                    errors.put(ev.getErrorCode(), ev);
                }
            }
        }
        setErrorMessages(errors);
        // firstcalc is cleared before calculateTotals runs, so calculateTotals runs only once
        // while the flag stays false, even if it leads back into this method.
        if (firstcalc) {
            firstcalc = false;
            calculateTotals();
        }
    }
    

    /**
     * Keys are the income type, or "type,country" for FEI and IAA with a country, e.g. "FEI,GB". A
     * pane and its controller stay cached after the pane is removed from earningsamountsvbox, and
     * the pane is re-added on reuse.
     */
    protected Map<String, Pane> remunerationPanes = new HashMap<String, Pane>();
    protected Map<String, PEE0004RemunerationController> remunerationContollers = new HashMap<String, PEE0004RemunerationController>();
    
    // Multi-income type deduction panes:
    protected Pane pee0004DeductionFPane;
    protected ZalrotroBranchLabelController pee0004DeductionFController;
    
    protected Pane pee0004DeductionWPane;
    protected ZalrotroBranchLabelController pee0004DeductionWController;
    
    protected Pane pee0004DeductionDPane;
    protected ZalrotroBranchLabelController pee0004DeductionDController;
    
    protected Pane pee0004DeductionGPane;
    protected ZalrotroBranchLabelController pee0004DeductionGController;
    
    // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (mandated)" processValue="L"/>
    protected Pane pee0004SuperannuationContributionLPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionLController;
    
    //<SuperannuationContribution elementDescription="Superannuation Salary Sacrifice Amount" processValue="O"/>
    protected Pane pee0004SuperannuationContributionOPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionOController;
    
    // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (non-mandated)" processValue="R"/> (Additional Employer Contributions/Voluntary Employer Contributions/ )
    protected Pane pee0004SuperannuationContributionRPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionRController;

    // <FringeBenefitsReportable elementDescription="Reportable Fringe Benefits - Taxable" processType="T"/>
    protected Pane pee0004FringeBenefitsReportableTaxablePane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableTaxableController;

    // <FringeBenefitsReportable elementDescription="Reportable Fringe Benefits - Exempt" processType="E"/>
    
    protected Pane pee0004FringeBenefitsReportableExemptPane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableExemptController;
    
    protected EventItems eventItems = null;

    /**
     * Returns the controller for one remuneration pane, loading Pee0004Remuneration<type>.fxml on
     * first use. All countries of one type load the same FXML, but each gets its own pane. The
     * pane is put into earningsamountsvbox whenever it is returned, at the end if it was absent,
     * so a pane shown again later appears after those still present.
     */
    protected PEE0004RemunerationController getPEE0004RemunerationController(String incomeType, String countryCode) throws Exception {
        // Country-specific income types get one pane per country
        String key = incomeType;
        if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
            key = incomeType+","+countryCode;
        }
        Pane pane = remunerationPanes.get(key);
        PEE0004RemunerationController controller = remunerationContollers.get(key);
        // Both maps are filled together. If either lacks the key, the FXML is loaded afresh and
        // both entries are replaced.
        if (pane == null || controller == null) {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004Remuneration"+incomeType+".fxml"));
                pane = (Pane)fxmlLoader.load();
                earningsamountsvbox.getChildren().add(pane);
                controller = (PEE0004RemunerationController) fxmlLoader.getController();
                remunerationPanes.put(key, pane);
                remunerationContollers.put(key, controller);
            } catch (Exception e) {
                // The path is printed so the failing FXML can be identified, and the exception is
                // then rethrown to the caller.
                System.err.println("FXML file: fxml/Pee0004Remuneration"+incomeType+".fxml");
                throw e;
            }
        } else {
            if (!earningsamountsvbox.getChildren().contains(pane)) {
                earningsamountsvbox.getChildren().add(pane);
            }
        }
        return controller;
    }
    
    /**
     * A pane is shown only when at least one of the four maps has entries. If all are null or
     * empty, the pane is removed from view but kept cached, so passing nulls is how callers clear
     * a pane.
     */
    protected void setPEE0004RemunerationAmounts(String incomeType, String countryCode, Map<String, Double> ytdValues,
                                                             Map<String, Double> otherAllowancesYTDTotals,
                                                             Map<String, ETPValues> ETPYTDTotals,
                                                             Map<String, Double> lumpSumEAmounts) {
        if (ytdValues == null || ytdValues.isEmpty()) {
            if (otherAllowancesYTDTotals == null || otherAllowancesYTDTotals.isEmpty()) {
                if (ETPYTDTotals == null || ETPYTDTotals.isEmpty()) {
                    if (lumpSumEAmounts == null || lumpSumEAmounts.isEmpty()) {
                        // no values ...
                        String key = incomeType;
                        if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
                            key = incomeType+","+countryCode;
                        }
                        Pane pane = remunerationPanes.get(key);
                        // Remove the element if it is present ...
                        if (pane != null) {
                            earningsamountsvbox.getChildren().remove(pane);
                        }
                        return;
                    }
                }
            }

        }
        try {
            PEE0004RemunerationController controller = getPEE0004RemunerationController(incomeType, countryCode);
            if (controller != null) {
                // All four maps go to the controller even when some are null or empty.
                controller.setYTDValues(ytdValues, countryCode);
                controller.setOtherAllowanceAmounts(otherAllowancesYTDTotals);
                controller.setETPAmounts(ETPYTDTotals);
                controller.setOtherLumpSumEAmounts(lumpSumEAmounts);
                // This is set only when a controller was obtained. The early return above never
                // touches it.
                hasIncomeType = true;
            }
        } catch (Exception  e) {
            // Will wrap IO error ...
            handleError(e);
        }

    }
    
    
    /**
     * A null amount hides the pane, but zero still shows it. The sign is flipped before
     * formatting, so a total of 12.5 is passed as -12.5.
     */
    protected void setDeductionFAmount(Double amount) {//Deduction F (Deduction Union Or Professional Association Fee)
        if (amount == null) {
            if (pee0004DeductionFPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionFPane);
            }
            return;
        }
        try {
           if (pee0004DeductionFController == null || pee0004DeductionFPane == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionF.fxml"));
                pee0004DeductionFPane = (Pane)fxmlLoader.load();
                deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
                pee0004DeductionFController = (ZalrotroBranchLabelController) fxmlLoader.getController();
           } else {
               if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionFPane)) {
                   deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
               }
           }
           pee0004DeductionFController.setZalrotroElementValue(formatTwoDp(-amount));
        } catch (Exception e) {
           handleError(e);
           // If the first FXML load fails, the controller stays null and no marker value is
           // written.
           if (pee0004DeductionFController != null) {
               // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
               pee0004DeductionFController.setZalrotroElementValue("-99999999.00");
           }
        }
    }

    /**
     * Deduction W follows the same rules as F: null hides the pane, zero shows it, and the sign is
     * flipped.
     */
    protected void setDeductionWAmount(Double amount) {
        if (amount == null) {
            if (pee0004DeductionWPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionWPane);
            }
            return;
        }
        try {
           if (pee0004DeductionWController == null || pee0004DeductionWPane == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionW.fxml"));
                pee0004DeductionWPane = (Pane)fxmlLoader.load();
                deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
                pee0004DeductionWController = (ZalrotroBranchLabelController) fxmlLoader.getController();
           } else {
               if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionWPane)) {
                   deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
               }
           }
           pee0004DeductionWController.setZalrotroElementValue(formatTwoDp(-amount));
        } catch (Exception e) {
           handleError(e);
           if (pee0004DeductionWController != null) {
               // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
               pee0004DeductionWController.setZalrotroElementValue("-99999999.00");
           }
        }
    }

    /**
     * Deduction D follows the same rules as F: null hides the pane, zero shows it, and the sign is
     * flipped.
     */
    protected void setDeductionDAmount(Double amount) {
        if (amount == null) {
            if (pee0004DeductionDPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionDPane);
            }
            return;
        }
        try {
           if (pee0004DeductionDController == null || pee0004DeductionDPane == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionD.fxml"));
                pee0004DeductionDPane = (Pane)fxmlLoader.load();
                deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
                pee0004DeductionDController = (ZalrotroBranchLabelController) fxmlLoader.getController();
           } else {
               if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionDPane)) {
                   deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
               }
           }
           pee0004DeductionDController.setZalrotroElementValue(formatTwoDp(-amount));
        } catch (Exception e) {
           handleError(e);
           if (pee0004DeductionDController != null) {
               // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
               pee0004DeductionDController.setZalrotroElementValue("-99999999.00");
           }
        }
    }

    /**
     * Deduction G follows the same rules as F: null hides the pane, zero shows it, and the sign is
     * flipped.
     */
    protected void setDeductionGAmount(Double amount) {
        if (amount == null) {
            if (pee0004DeductionGPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionGPane);
            }
            return;
        }
        try {
            if (pee0004DeductionGController == null || pee0004DeductionGPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionG.fxml"));
                 pee0004DeductionGPane = (Pane)fxmlLoader.load();
                 deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                 pee0004DeductionGController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionGPane)) {
                    deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                }
            }
            pee0004DeductionGController.setZalrotroElementValue(formatTwoDp(-amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionGController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004DeductionGController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
 
    /**
     * Null or zero hides the pane. Unlike the deductions, the amount is shown with its own sign.
     */
    protected void setSuperannuationContributionLAmount(Double amount) {
     // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (mandated)" processValue="L"/>
         if (amount == null || amount == 0) {
             if (pee0004SuperannuationContributionLPane != null) {
                 superamountsvbox.getChildren().remove(pee0004SuperannuationContributionLPane);
             }
             return;
         }
        try {
            if (pee0004SuperannuationContributionLController == null || pee0004SuperannuationContributionLPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionL.fxml"));
                 pee0004SuperannuationContributionLPane = (Pane)fxmlLoader.load();
                 superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                 pee0004SuperannuationContributionLController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!superamountsvbox.getChildren().contains(pee0004SuperannuationContributionLPane )) {
                    superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                }
            }
            pee0004SuperannuationContributionLController.setZalrotroElementValue(formatTwoDp(amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionLController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004SuperannuationContributionLController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
    

    /**
     * Unlike L and R, this pane stays visible whenever getHasIncomeType() is true, and a null
     * amount is then shown as 0.0. It is hidden only when there is no income type and the amount
     * is null or zero.
     */
    protected void setSuperannuationContributionOAmount(Double amount) {
     // <SuperannuationContribution elementDescription="Superannuation Salary Sacrifice Amount" processValue="O"/>
        if (getHasIncomeType() || (amount != null && amount != 0)) {
         } else {
             if (pee0004SuperannuationContributionOPane != null) {
                 superamountsvbox.getChildren().remove(pee0004SuperannuationContributionOPane);
             }
             return;
         }
        try {
            if (pee0004SuperannuationContributionOController == null || pee0004SuperannuationContributionOPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionO.fxml"));
                 pee0004SuperannuationContributionOPane = (Pane)fxmlLoader.load();
                 superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                 pee0004SuperannuationContributionOController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!superamountsvbox.getChildren().contains(pee0004SuperannuationContributionOPane )) {
                    superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                }
            }
            if (amount == null) {
                amount = 0.0;
            }
            pee0004SuperannuationContributionOController.setZalrotroElementValue(formatTwoDp(amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionOController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004SuperannuationContributionOController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
    
    /**
     * Null or zero hides the pane, as for L, and the amount keeps its own sign.
     */
    protected void setSuperannuationContributionRAmount(Double amount) {
     // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (non-mandated)" processValue="R"/> // (Additional Employer Contributions/Voluntary Employer Contributions/ )
        if (amount == null || amount == 0) {
             if (pee0004SuperannuationContributionRPane != null) {
                 superamountsvbox.getChildren().remove(pee0004SuperannuationContributionRPane);
             }
             return;
         }
        try {
            if (pee0004SuperannuationContributionRController == null || pee0004SuperannuationContributionRPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionR.fxml"));
                 pee0004SuperannuationContributionRPane = (Pane)fxmlLoader.load();
                 superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                 pee0004SuperannuationContributionRController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!superamountsvbox.getChildren().contains(pee0004SuperannuationContributionRPane )) {
                    superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                }
            }
            pee0004SuperannuationContributionRController.setZalrotroElementValue(formatTwoDp(amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionRController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004SuperannuationContributionRController.setZalrotroElementValue("-99999999.00");
            }
         }
    }

    // FringeBenefitsReportable
    
    protected void setFringeBenefitsReportableTaxableAmount(Double amount) {
     // <FringeBenefitsReportable elementDescription="Reportable Fringe Benefits - Taxable" processType="T"/>
        if (amount == null || amount == 0) {
             if (pee0004FringeBenefitsReportableTaxablePane != null) {
                 fringebenefitsamountsvbox.getChildren().remove(pee0004FringeBenefitsReportableTaxablePane);
             }
             return;
         }
        // A null or zero amount has already hidden the pane and returned, as for L and R.
        try {
            if (pee0004FringeBenefitsReportableTaxableController == null || pee0004FringeBenefitsReportableTaxablePane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004IncomeFringeBenefitsReportableT.fxml"));
                 pee0004FringeBenefitsReportableTaxablePane = (Pane)fxmlLoader.load();
                 fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableTaxablePane);
                 pee0004FringeBenefitsReportableTaxableController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!fringebenefitsamountsvbox.getChildren().contains(pee0004FringeBenefitsReportableTaxablePane)) {
                    fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableTaxablePane);
                }
            }
            pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue(formatTwoDp(amount));
        } catch (Exception e) {
            handleError(e);
            if (pee0004FringeBenefitsReportableTaxableController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
    
      
}
