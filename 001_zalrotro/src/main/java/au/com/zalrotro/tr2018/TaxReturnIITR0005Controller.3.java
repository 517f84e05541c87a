package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import javafx.fxml.FXML;

/**
 * Holds the income, deduction and loss totals and the listeners that recalculate them when
 * their inputs change.
 */
public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

    /**
     * Total income less total deductions. The result can be negative, e.g. 40000 - 45000 = -5000,
     * so the target is a plain number label. No listener in this class calls this method. Once
     * updateTaxableIncomeInit has run, its result label is an input to updateTaxableIncome.
     */
    public void updateTotalIncomeLessDeductions() {
        // The total starts as null rather than 0. If it is still null after the helpers, the
        // target label is cleared rather than set to 0. Every update method follows this pattern.
        Double total = null;
        total = addDouble(total, Income_Net_Amount);
        total = subtractDouble(total, Expense_DeductionsTotal_Amount);
        if (total == null) {
            TotalIncomeLessTotalDeductions.setZalrotroElementValue(null);
        } else {
            // intValue truncates toward zero, so 1234.99 is shown as 1234 and -56.7 as -56. A
            // double outside int range is clamped to Integer.MAX_VALUE or Integer.MIN_VALUE, and
            // NaN becomes 0. Every update method in this class converts this way.
            TotalIncomeLessTotalDeductions.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_Net_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_DeductionsTotal_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber TotalIncomeLessTotalDeductions;

    /**
     * TotalIncomeLessTotalDeductions is a computed label, so taxable income follows it whenever
     * updateTotalIncomeLessDeductions changes its value.
     */
    public void updateTaxableIncomeInit() {
        TotalIncomeLessTotalDeductions.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxableIncome());
        lossespp.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxableIncome());
        lossesnpp.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxableIncome());
    }

    /**
     * Both loss amounts are positive labels and are always subtracted, e.g. 60000 - 3000 - 2000 =
     * 55000. The result can go below zero.
     */
    public void updateTaxableIncome() {
        Double total = null;
        total = addDouble(total, TotalIncomeLessTotalDeductions);
        total = subtractDouble(total, lossespp);
        total = subtractDouble(total, lossesnpp);
        if (total == null) {
            Income_Taxable_Amount.setZalrotroElementValue(null);
        } else {
            Income_Taxable_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber lossespp;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber lossesnpp;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_Taxable_Amount;

    public void updateTaxOffsetsInit() {
        TaxOffsetClaim_SuperannuationIncomeStream_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxOffsets());
        TotalSupplementTaxOffsets_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxOffsets());
    }

    /**
     * Both offsets are positive labels and added, e.g. 1200 + 300 = 1500. The total label is
     * positive as well.
     */
    public void updateTaxOffsets() {
        Double total = null;
        total = addDouble(total, TaxOffsetClaim_SuperannuationIncomeStream_Amount);
        total = addDouble(total, TotalSupplementTaxOffsets_Restated);
        if (total == null) {
            TaxOffsetClaim_Total_Amount.setZalrotroElementValue(null);
        } else {
            TaxOffsetClaim_Total_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber TaxOffsetClaim_SuperannuationIncomeStream_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementTaxOffsets_Restated;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber TaxOffsetClaim_Total_Amount;

    /**
     * The partnership share runs calculateEstimatedIncome before the net total. The trust share,
     * pps1 and pps2 only refresh the net total.
     */
    public void updateNetPrimaryProductionInit() {
        Income_PartnershipPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            calculateEstimatedIncome();
            updateNetPrimaryProduction();
        });
        Income_TrustPrimaryProductionNetShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetPrimaryProduction());
        pps1.setSingleChangeListener((observable, oldValue, newValue) -> updateNetPrimaryProduction());
        pps2.setSingleChangeListener((observable, oldValue, newValue) -> updateNetPrimaryProduction());
    }

    /**
     * Partnership and trust shares are plain numbers and may be negative. pps1 and pps2 are
     * positive and subtracted, e.g. 10000 + (-2000) - 1500 - 500 = 6000.
     */
    public void updateNetPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_PartnershipPrimaryProductionShare_Amount);
        total = addDouble(total, Income_TrustPrimaryProductionNetShare_Amount);
        total = subtractDouble(total, pps1);
        total = subtractDouble(total, pps2);
        if (total == null) {
            NetPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_TrustPrimaryProductionNetShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber pps1;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber pps2;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber NetPrimaryProductionAmount;

    /**
     * The investment share also reruns calculateInvestmentLoss, and the rental share reruns
     * calculateRentalLoss, each after the part total. nppa3 only refreshes the part total.
     */
    public void updatePartNonPrimaryProductionInit() {
        Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updatePartNonPrimaryProduction();
            calculateInvestmentLoss();
        });
        Income_PartnershipRentalNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updatePartNonPrimaryProduction();
            calculateRentalLoss();
        });
        nppa3.setSingleChangeListener((observable, oldValue, newValue) -> updatePartNonPrimaryProduction());
    }

    /**
     * nppa3 is a plain number label and is added, so a negative value lowers the total.
     */
    public void updatePartNonPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, Income_PartnershipRentalNonPrimaryProductionShare_Amount);
        total = addDouble(total, nppa3);
        if (total == null) {
            Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
        } else {
            Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipRentalNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber nppa3;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount;

    /**
     * Only the managed investment scheme share also reruns calculateInvestmentLoss. nppa5 only
     * refreshes the trust total.
     */
    public void updateTrustNonPrimaryProductionInit() {
        Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTrustNonPrimaryProduction();
            calculateInvestmentLoss();
        });
        nppa5.setSingleChangeListener((observable, oldValue, newValue) -> updateTrustNonPrimaryProduction());
    }

    public void updateTrustNonPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, nppa5);
        if (total == null) {
            Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
        } else {
            Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber nppa5;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount;

    /**
     * Only the franked investment share also reruns calculateInvestmentLoss. nppa7 only refreshes
     * the franked total.
     */
    public void updateFrankedNonPrimaryProductionInit() {
        Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateFrankedNonPrimaryProduction();
            calculateInvestmentLoss();
        });
        nppa7.setSingleChangeListener((observable, oldValue, newValue) -> updateFrankedNonPrimaryProduction());
    }

    /**
     * Both inputs and the result are positive labels, and nothing is subtracted here.
     */
    public void updateFrankedNonPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount);
        total = addDouble(total, nppa7);
        if (total == null) {
            Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
        } else {
            Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber nppa7;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_TrustFrankedNonPrimaryProductionShare_Amount;

    /**
     * The trust and partnership investment deductions also rerun calculateInvestmentLoss, and the
     * rental deduction reruns calculateRentalLoss. The other allowable deduction only refreshes
     * the total.
     */
    public void updateOtherNonPrimaryProductionAmountInit() {
        IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherNonPrimaryProductionAmount();
            calculateInvestmentLoss();
        });
        IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherNonPrimaryProductionAmount();
            calculateInvestmentLoss();
        });
        IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherNonPrimaryProductionAmount();
            calculateRentalLoss();
        });
        IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateOtherNonPrimaryProductionAmount());
    }

    /**
     * Four positive deductions are summed into one positive label, e.g. 400 + 250 + 1100 + 750 =
     * 2500. updateNetNonPrimaryProductionAmount subtracts this total.
     */
    public void updateOtherNonPrimaryProductionAmount() {
        Double total = null;
        total = addDouble(total, IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount);
        total = addDouble(total, IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount);
        total = addDouble(total, IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount);
        total = addDouble(total, IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount);
        if (total == null) {
            IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setZalrotroElementValue(null);
        } else {
            IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount;

    /**
     * The three share labels listened to here are outputs of updatePartNonPrimaryProduction,
     * updateTrustNonPrimaryProduction and updateFrankedNonPrimaryProduction. An edit to their
     * inputs flows through those methods into this net amount and into calculateEstimatedIncome.
     */
    public void updateNetNonPrimaryProductionAmountInit() {
        npps1.setSingleChangeListener((observable, oldValue, newValue) -> updateNetNonPrimaryProductionAmount());
        IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetNonPrimaryProductionAmount());
        Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProductionAmount();
            calculateEstimatedIncome();
        });
        Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProductionAmount();
            calculateEstimatedIncome();
        });
        Income_TrustFrankedNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProductionAmount();
            calculateEstimatedIncome();
        });
    }

    /**
     * The three shares are added, then npps1 and the other deductions total are subtracted, e.g.
     * 8000 + 3000 + 1200 - 700 - 2500 = 9000.
     */
    public void updateNetNonPrimaryProductionAmount() {
        Double total = null;
        total = addDouble(total, Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, Income_TrustFrankedNonPrimaryProductionShare_Amount);
        total = subtractDouble(total, npps1);
        total = subtractDouble(total, IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount);
        if (total == null) {
            NetNonPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetNonPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber npps1;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber NetNonPrimaryProductionAmount;

    /**
     * Only the foreign company income also reruns calculateInvestmentLoss.
     */
    public void updateInternationalNetInit() {
        InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateInternationalNet();
            calculateInvestmentLoss();
        });
        InternationalDealings_ForeignSourceIncomeOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateInternationalNet());
    }

    /**
     * Both foreign income amounts are plain numbers and are added, so a negative one lowers the
     * net. Income_InternationalDealings_Net_Amount is in turn an input to total supplement income.
     */
    public void updateInternationalNet() {
        Double total = null;
        total = addDouble(total, InternationalDealings_ForeignSourceCompanyIncomeOther_Amount);
        total = addDouble(total, InternationalDealings_ForeignSourceIncomeOther_Amount);
        if (total == null) {
            Income_InternationalDealings_Net_Amount.setZalrotroElementValue(null);
        } else {
            Income_InternationalDealings_Net_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignSourceCompanyIncomeOther_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignSourceIncomeOther_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_InternationalDealings_Net_Amount;

    public void updateNetRentInit() {
        Income_RealEstateProperty_Rental_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
        IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
        IncomeTax_Deduction_CapitalWorksDeductions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
        IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
    }

    /**
     * Net rent is gross rent less interest, capital works and other rental deductions, so it can
     * go negative, e.g. 18000 - 9000 - 2500 - 8000 = -1500. That is why NetRent is a plain number
     * label and not the positive variant.
     */
    public void updateNetRent() {
        Double total = null;
        total = addDouble(total, Income_RealEstateProperty_Rental_Amount);
        total = subtractDouble(total, IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount);
        total = subtractDouble(total, IncomeTax_Deduction_CapitalWorksDeductions_Amount);
        total = subtractDouble(total, IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount);
        if (total == null) {
            NetRent.setZalrotroElementValue(null);
        } else {
            NetRent.setZalrotroElementValue("" + total.intValue());
        }
        // calculateRentalLoss runs on every call, including calls from the four deduction
        // listeners. The NetRent listener set in updateTotalSupplementIncomeInit also calls
        // calculateRentalLoss, so one edit can run it twice. Repeat calls must give the same
        // result.
        calculateRentalLoss();
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_RealEstateProperty_Rental_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_CapitalWorksDeductions_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber NetRent;

    /**
     * The investment share also reruns calculateInvestmentLoss and the rental share
     * calculateRentalLoss. The other share only refreshes the total.
     */
    public void updateNonComShareInit() {
        Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComShare();
            calculateInvestmentLoss();
        });
        Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComShare();
            calculateRentalLoss();
        });
        Tax_Losses_DeferredNonCommercialPartnershipOtherShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNonComShare());
    }

    /**
     * Sum of the investment, rental and other deferred partnership loss shares.
     */
    public void updateNonComShare() {
        Double total = null;
        total = addDouble(total, Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialPartnershipOtherShare_Amount);
        if (total == null) {
            Tax_Losses_DeferredNonCommercialPartnershipShare_Amount.setZalrotroElementValue(null);
        } else {
            Tax_Losses_DeferredNonCommercialPartnershipShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * The investment amount also reruns calculateInvestmentLoss and the rental amount
     * calculateRentalLoss. The other amount only refreshes the total.
     */
    public void updateNonComSoleInit() {
        Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComSole();
            calculateInvestmentLoss();
        });
        Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComSole();
            calculateRentalLoss();
        });
        Tax_Losses_DeferredNonCommercialSoleTraderOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNonComSole());
    }

    /**
     * Sum of the investment, rental and other deferred sole trader losses.
     */
    public void updateNonComSole() {
        Double total = null;
        total = addDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderOther_Amount);
        if (total == null) {
            Tax_Losses_DeferredNonCommercialSoleTrader_Amount.setZalrotroElementValue(null);
        } else {
            Tax_Losses_DeferredNonCommercialSoleTrader_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * NetPrimaryProductionAmount, NetNonPrimaryProductionAmount,
     * Income_InternationalDealings_Net_Amount and NetRent are computed in this class. Total
     * supplement income is therefore recomputed at the end of those chains. Foreign rent and
     * NetRent also rerun the rental loss. New Zealand franking credits and the forestry scheme
     * amount also rerun the investment loss.
     */
    public void updateTotalSupplementIncomeInit() {
        NetPrimaryProductionAmount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        NetNonPrimaryProductionAmount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_PersonalServicesIncome_Net_Amount_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_PrimaryProductionNet_Amount_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_NonPrimaryProductionNet_Amount_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Tax_Losses_DeferredNonCommercialPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Tax_Losses_DeferredNonCommercialNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_FarmManagementDepositsOrRepaymentsNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Capital_Gains_Net_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_ControlledForeignCompaniesAttributableIncome_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_ForeignEmploymentIncomeOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_ForeignRent_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateRentalLoss();
        });
        Income_InternationalDealings_Net_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        IncomeTax_FrankingCreditsNewZealand_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateInvestmentLoss();
        });
        NetRent.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateRentalLoss();
        });
        IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_ForestryManagedInvestmentScheme_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateInvestmentLoss();
        });
    }
}
