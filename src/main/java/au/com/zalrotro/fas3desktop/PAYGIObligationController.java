/*
 * Drives a JavaFX form for one PAYGIObligation: setPAYGIObligationModel fills the combo boxes,
 * amount fields and rate fields from the model and applies most fields' editable and visible
 * flags. updateTotals then enables, clears and recomputes fields according to the chosen reporting
 * option and whether a variation reason is set. initialize wires the two combos and four editable
 * inputs to listeners that run updateTotals first and then notify the single parent callback, so
 * the parent sees recomputed values. The model, the callback and the document status are fields
 * shared by these methods, and the status "lodge_complete" stops updateTotals from changing
 * anything. The public getters read the on-screen widgets rather than the model, turning blank or
 * unparseable text into 0.0.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.PAYGIObligation;
import au.com.zalrotro.trn.TaxRate;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.util.Pair;

public class PAYGIObligationController extends ZalrotroBranchController
{
    /**
     * Shows the message of any exception thrown while the instalment tax rates are set up in
     * setPAYGIObligationModel.
     */
    @FXML private Label error_message;
    /**
     * Set to the obligation period only when the model has both a start and an end date; otherwise
     * it keeps its earlier text.
     */
    @FXML private Label page_heading;

    /**
     * Each widget field name must equal an fx:id in the FXML, because injection is by name; a
     * field whose id has no match stays null and fails on first use.
     */
    @FXML private ZalrotroLabelBlankNoYesCombo IncomeTax_LiabilityVariationReason_Code;
    @FXML private ZalrotroLabelBlankNoYesCombo IncomeTax_SelectedReportingOption_Code;
    /**
     * The ATO amount is shown but never edited here; updateTotals copies its text into the payable
     * amount when amount reporting is in force and no variation reason is set.
     */
    @FXML private ZalrotroLabelLabel ATO_IncomeTax_Liability_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Estimation_IncomeTax_Liability_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Variation_IncomeTax_Liability_Amount;
    /**
     * The calculated liability and payable amount are written by updateTotals from a tax rate
     * times the instalment income, or cleared when either input is blank.
     */
    @FXML private ZalrotroLabelLabel Calculation_IncomeTax_Liability_Amount;
    @FXML private ZalrotroLabelLabel IncomeTax_InstalmentPayable_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_InstalmentClaimableCredits_Amount;
    @FXML private ZalrotroLabelLabel IT_CompanyAndSuperDeferredLiabilityInstalment_Amount;

    @FXML private ZalrotroLabelOnly IncomeTax_MessageBeforeAmount_Text;
    @FXML private ZalrotroLabelOnly IncomeTax_MessageAfterAmount_Text;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_InstalmentIncome_Amount;
    @FXML private ZalrotroLabelOnly IncomeTax_MessageBeforeRate_Text;
    @FXML private ZalrotroLabelOnly IncomeTax_MessageAfterRate_Text;
    @FXML private ZalrotroLabelLabel ATO_TaxRate_Designation_Rate;
    @FXML private ZalrotroLabelText BV_TaxRate_Designation_Rate;

    /**
     * Turns ISO dates from the model into the heading form of two-digit day, abbreviated month
     * name and four-digit year; the month text follows the default locale.
     */
    private DateTimeFormatter outputDateFormatter;
    /**
     * Null until setPAYGIObligationModel runs; afterwards it is passed as both the old and new
     * value to the parent callback.
     */
    private PAYGIObligation paygiObligation = null;
    /**
     * The only parent callback; setSingleChangeListener replaces it, and null turns notifications
     * off.
     */
    private ChangeListener<PAYGIObligation> changeListener = null;
    /**
     * Consulted only by updateTotals, where the exact value "lodge_complete" freezes every field.
     */
    private String status;

    public PAYGIObligationController()
    {
        outputDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");  //formatting of output date
    }

    @Override
    public void initialize()
    {
        // The base class setup runs before the listeners below are attached.
        super.initialize();
        // Shared by both combos, so a change to either the reporting option or the variation
        // reason recomputes the whole form.
        ChangeListener pairListener = new ChangeListener<Pair<String, String>>()
        {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue)
            {
                // Totals are recomputed before the parent is told, so a parent that reads the
                // getters inside its callback gets the new payable amount rather than the previous
                // one.
                updateTotals();
                // The observable argument is null and the old and new values are the same model
                // object, so the callback is only a signal and the parent must read current values
                // itself.
                if (changeListener != null) changeListener.changed(null, paygiObligation, paygiObligation);
            }
        };
        IncomeTax_SelectedReportingOption_Code.setSingleComboChangeListener(pairListener);
        IncomeTax_LiabilityVariationReason_Code.setSingleComboChangeListener(pairListener);

        // Covers the four free-entry inputs that feed the calculation: the varied rate, the varied
        // liability, the instalment income and the claimable credits.
        ChangeListener textListener = new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                updateTotals();
                if (changeListener != null) changeListener.changed(null, paygiObligation, paygiObligation);
            }
        };
        BV_TaxRate_Designation_Rate.addTextChangeListener(textListener);
        Variation_IncomeTax_Liability_Amount.addTextChangeListener(textListener);
        IncomeTax_InstalmentIncome_Amount.addTextChangeListener(textListener);
        IncomeTax_InstalmentClaimableCredits_Amount.addTextChangeListener(textListener);
    }

    /**
     * Stores a single callback; a second call replaces the first rather than adding to it.
     */
    public void setSingleChangeListener(ChangeListener<PAYGIObligation> changeListener)
    {
        this.changeListener = changeListener;
    }

    /**
     * The model must be non-null and must return non-null available reporting options text, since
     * both are dereferenced directly; this method fills the fields but does not call updateTotals
     * itself.
     */
    public void setPAYGIObligationModel(PAYGIObligation paygiObligation)
    {
        this.paygiObligation = paygiObligation;
        String startDate = paygiObligation.getStartDate();
        String endDate = paygiObligation.getEndDate();
        // The heading is only rewritten when both dates exist; a date string that is not ISO
        // formatted throws DateTimeParseException out of this method before any field below is
        // filled.
        if (startDate != null && endDate != null)
        {
            LocalDate ld = LocalDate.parse(startDate, DateTimeFormatter.ISO_DATE);  //parsedatestring
            String formattedStartDate = ld.format(outputDateFormatter);
            ld = LocalDate.parse(endDate, DateTimeFormatter.ISO_DATE);  //parsedatestring
            String formattedEndDate = ld.format(outputDateFormatter);
            page_heading.setText("PAYGI obligation from " + formattedStartDate + " to " + formattedEndDate);
        }

        // ---- IncomeTax_LiabilityVariationReason_Code
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        // The blank first entry lets the user choose no variation reason, which updateTotals
        // treats as empty and reads as no variation.
        pairs.add(new Pair<String, String>("", ""));
        pairs.add(new Pair<String, String>("21", "21 - Change in investments"));
        pairs.add(new Pair<String, String>("22", "22 - Current business structure not continuing"));
        pairs.add(new Pair<String, String>("23", "23 - Significant change in trading conditions"));
        pairs.add(new Pair<String, String>("24", "24 - Internal business restructure"));
        pairs.add(new Pair<String, String>("25", "25 - Change in legislation or product mix"));
        pairs.add(new Pair<String, String>("26", "26 - Financial market changes"));
        pairs.add(new Pair<String, String>("27", "27 - Use of income tax losses"));
        pairs.add(new Pair<String, String>("28", "28 - Entering STS"));
        pairs.add(new Pair<String, String>("29", "29 - Exiting STS"));
        pairs.add(new Pair<String, String>("33", "33 - Consolidations"));
        // The list is shown in the order added, code first, so the stored value is the pair's key
        // and the second string is only the display text.
        ObservableList<Pair<String, String>> olPairs = FXCollections.observableList(pairs);
        IncomeTax_LiabilityVariationReason_Code.setItems(olPairs);
        String selectedValue = paygiObligation.getLiabilityVariationReasonCode();
        IncomeTax_LiabilityVariationReason_Code.setZalrotroElementValue(selectedValue);
        // The editable flag and the visible flag are applied separately, so a field can be shown
        // but locked.
        if (paygiObligation.getIncomeTaxLiabilityVariationReasonCodeIsEditableB())
            IncomeTax_LiabilityVariationReason_Code.enableZalrotroXBRL();
        else
            IncomeTax_LiabilityVariationReason_Code.disableZalrotroXBRL();
        if (paygiObligation.getIncomeTaxLiabilityVariationReasonCodeIsVisibleB())
        {
	        // Setting managed as well as visible removes a hidden field from the layout, so it
	        // leaves no empty gap; hiding it without unmanaging would keep its space.
	        IncomeTax_LiabilityVariationReason_Code.setManaged(true);
	        IncomeTax_LiabilityVariationReason_Code.setVisible(true);
		}
        else
        {
	        IncomeTax_LiabilityVariationReason_Code.setManaged(false);
	        IncomeTax_LiabilityVariationReason_Code.setVisible(false);
		}

        // ---- IncomeTax_SelectedReportingOption_Code
        pairs = new ArrayList<>();
        String options = paygiObligation.getAvailableReportingOptionsText();
        // Only the exact tokens "0", "1" and "2" become items; anything else, including a token
        // with surrounding spaces, is dropped, and a repeated token adds a repeated item. For
        // example, "1,2" offers Amount and Rate, while "2" alone offers only Rate.
        String[] optionsarray = options.split(",");
        // These flags record which options were offered so the default below never selects an
        // option missing from the list.
        boolean hasamountoption = false;
        boolean hasrateoption = false;
        for (String anoption : optionsarray)
        {
            if ("0".equals(anoption))
                pairs.add(new Pair<String, String>("0", "0 - None"));
            else if ("1".equals(anoption))
            {
                pairs.add(new Pair<String, String>("1", "1 - Amount"));
                hasamountoption = true;
            }
            else if ("2".equals(anoption))
            {
                pairs.add(new Pair<String, String>("2", "2 - Rate"));
                hasrateoption = true;
            }
        }
        olPairs = FXCollections.observableList(pairs);
        IncomeTax_SelectedReportingOption_Code.setItems(olPairs);
        selectedValue = paygiObligation.getSelectedReportingOptionCode();
        //if no pre-selected value default to Amount, or to Rate when Amount is not offered
        if (selectedValue == null || selectedValue.isEmpty())
        {
	        // With options "0,2" and no stored choice, Amount is absent, so the default becomes
	        // "2"; with only "0" offered, neither flag is set and the empty value is passed
	        // through unchanged.
	        if (hasamountoption)
		        selectedValue = "1";
	        else if (hasrateoption)
		        selectedValue = "2";
        }
        IncomeTax_SelectedReportingOption_Code.setZalrotroElementValue(selectedValue);

        //initialise the tax rates for instalments
        try
        {
            // Both the ATO and BV tax rates are fetched or created and tagged as instalment rates;
            // if the first call throws, the second rate is not tagged.
            TaxRate tr = paygiObligation.getOrAddATOTaxRate();
            if (tr != null)
            {
                tr.setTaxRateTypeCode("Instalment");
            }
            tr = paygiObligation.getOrAddBVTaxRate();
            if (tr != null)
            {
                tr.setTaxRateTypeCode("Instalment");
            }
        }
        catch (Exception e)
        {
            // The exception is reported rather than rethrown, so the remaining fields are still
            // filled after a tax rate failure.
            e.printStackTrace();
            error_message.setText(e.getMessage());
        }

        // ---- ATO_IncomeTax_Liability_Amount
        ATO_IncomeTax_Liability_Amount.setZalrotroElementValue(paygiObligation.getATOIncomeTaxLiabilityAmount());

        // ---- Estimation_IncomeTax_Liability_Amount
        Estimation_IncomeTax_Liability_Amount.setZalrotroElementValue(paygiObligation.getEstimationIncomeTaxLiabilityAmount());
        // The estimation and variation amounts also have their enabled state reset by
        // updateTotals, which overrides these flags when the form recomputes.
        if (paygiObligation.getEstimationIncomeTaxLiabilityAmountIsEditableB())
            Estimation_IncomeTax_Liability_Amount.enableZalrotroXBRL();
        else
            Estimation_IncomeTax_Liability_Amount.disableZalrotroXBRL();

        if (paygiObligation.getEstimationIncomeTaxLiabilityAmountIsVisibleB())
        {
            Estimation_IncomeTax_Liability_Amount.setManaged(true);
            Estimation_IncomeTax_Liability_Amount.setVisible(true);
        }
        else
        {
            Estimation_IncomeTax_Liability_Amount.setManaged(false);
            Estimation_IncomeTax_Liability_Amount.setVisible(false);
        }

        // ---- Variation_IncomeTax_Liability_Amount
        Variation_IncomeTax_Liability_Amount.setZalrotroElementValue(paygiObligation.getVariationIncomeTaxLiabilityAmount());
        if (paygiObligation.getVariationIncomeTaxLiabilityAmountIsEditableB())
            Variation_IncomeTax_Liability_Amount.enableZalrotroXBRL();
        else
            Variation_IncomeTax_Liability_Amount.disableZalrotroXBRL();

        if (paygiObligation.getVariationIncomeTaxLiabilityAmountIsVisibleB())
        {
            Variation_IncomeTax_Liability_Amount.setManaged(true);
            Variation_IncomeTax_Liability_Amount.setVisible(true);
        }
        else
        {
            Variation_IncomeTax_Liability_Amount.setManaged(false);
            Variation_IncomeTax_Liability_Amount.setVisible(false);
        }

        // ---- Calculation_IncomeTax_Liability_Amount
        Calculation_IncomeTax_Liability_Amount.setZalrotroElementValue(paygiObligation.getCalculationIncomeTaxLiabilityAmount());
        // The calculated amount takes its editable and visible state from the instalment income
        // flags, not flags of its own, so it is shown and hidden together with the income field.
        if (paygiObligation.getIncomeTaxInstalmentIncomeAmountIsEditableB())
            Calculation_IncomeTax_Liability_Amount.enableZalrotroXBRL();
        else
            Calculation_IncomeTax_Liability_Amount.disableZalrotroXBRL();

        if (paygiObligation.getIncomeTaxInstalmentIncomeAmountIsVisibleB())
        {
            Calculation_IncomeTax_Liability_Amount.setManaged(true);
            Calculation_IncomeTax_Liability_Amount.setVisible(true);
        }
        else
        {
            Calculation_IncomeTax_Liability_Amount.setManaged(false);
            Calculation_IncomeTax_Liability_Amount.setVisible(false);
        }

        // ---- IncomeTax_InstalmentPayable_Amount
        IncomeTax_InstalmentPayable_Amount.setZalrotroElementValue(paygiObligation.getIncomeTaxInstalmentPayableAmount());
        if (paygiObligation.getIncomeTaxInstalmentPayableAmountIsEditableB())
            IncomeTax_InstalmentPayable_Amount.enableZalrotroXBRL();
        else
            IncomeTax_InstalmentPayable_Amount.disableZalrotroXBRL();

        if (paygiObligation.getIncomeTaxInstalmentPayableAmountIsVisibleB())
        {
            IncomeTax_InstalmentPayable_Amount.setManaged(true);
            IncomeTax_InstalmentPayable_Amount.setVisible(true);
        }
        else
        {
            IncomeTax_InstalmentPayable_Amount.setManaged(false);
            IncomeTax_InstalmentPayable_Amount.setVisible(false);
        }

        // ---- IncomeTax_InstalmentClaimableCredits_Amount
        IncomeTax_InstalmentClaimableCredits_Amount.setZalrotroElementValue(paygiObligation.getIncomeTaxInstalmentClaimableCreditsAmount());
        if (paygiObligation.getIncomeTaxInstalmentClaimableCreditsAmountIsEditableB())
            IncomeTax_InstalmentClaimableCredits_Amount.enableZalrotroXBRL();
        else
            IncomeTax_InstalmentClaimableCredits_Amount.disableZalrotroXBRL();

        if (paygiObligation.getIncomeTaxInstalmentClaimableCreditsAmountIsVisibleB())
        {
            IncomeTax_InstalmentClaimableCredits_Amount.setManaged(true);
            IncomeTax_InstalmentClaimableCredits_Amount.setVisible(true);
        }
        else
        {
            IncomeTax_InstalmentClaimableCredits_Amount.setManaged(false);
            IncomeTax_InstalmentClaimableCredits_Amount.setVisible(false);
        }

        // ---- IT_CompanyAndSuperDeferredLiabilityInstalment_Amount
        IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.setZalrotroElementValue(paygiObligation.getITCompanyAndSuperDeferredLiabilityInstalmentAmount());
        if (paygiObligation.getITCompanyAndSuperDeferredLiabilityInstalmentAmountIsEditableB())
            IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.enableZalrotroXBRL();
        else
            IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.disableZalrotroXBRL();

        if (paygiObligation.getITCompanyAndSuperDeferredLiabilityInstalmentAmountIsVisibleB())
        {
            IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.setManaged(true);
            IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.setVisible(true);
        }
        else
        {
            IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.setManaged(false);
            IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.setVisible(false);
        }

        // ---- IncomeTax_MessageBeforeAmount_Text
        IncomeTax_MessageBeforeAmount_Text.setZalrotroElementValue(paygiObligation.getIncomeTaxMessageBeforeAmountText());

        // ---- IncomeTax_MessageAfterAmount_Text
        IncomeTax_MessageAfterAmount_Text.setZalrotroElementValue(paygiObligation.getIncomeTaxMessageAfterAmountText());

        // ---- IncomeTax_InstalmentIncome_Amount
        IncomeTax_InstalmentIncome_Amount.setZalrotroElementValue(paygiObligation.getIncomeTaxInstalmentIncomeAmount());
        // Instalment income is the base for the rate calculation; updateTotals clears and disables
        // it whenever the rate option is not selected.
        if (paygiObligation.getIncomeTaxInstalmentIncomeAmountIsEditableB())
            IncomeTax_InstalmentIncome_Amount.enableZalrotroXBRL();
        else
            IncomeTax_InstalmentIncome_Amount.disableZalrotroXBRL();

        if (paygiObligation.getIncomeTaxInstalmentIncomeAmountIsVisibleB())
        {
            IncomeTax_InstalmentIncome_Amount.setManaged(true);
            IncomeTax_InstalmentIncome_Amount.setVisible(true);
        }
        else
        {
            IncomeTax_InstalmentIncome_Amount.setManaged(false);
            IncomeTax_InstalmentIncome_Amount.setVisible(false);
        }

        // ---- IncomeTax_MessageBeforeRate_Text
        IncomeTax_MessageBeforeRate_Text.setZalrotroElementValue(paygiObligation.getIncomeTaxMessageBeforeRateText());

        // ---- IncomeTax_MessageAfterRate_Text
        IncomeTax_MessageAfterRate_Text.setZalrotroElementValue(paygiObligation.getIncomeTaxMessageAfterRateText());

        // ---- ATO_TaxRate_Designation_Rate
        ATO_TaxRate_Designation_Rate.setZalrotroElementValue(paygiObligation.getATOTaxRateValue());
        // The ATO rate is the multiplier used by updateTotals when the rate option is chosen and
        // no variation reason is set.
        if (paygiObligation.getATOTaxRateIsEditable()) ATO_TaxRate_Designation_Rate.enableZalrotroXBRL(); else ATO_TaxRate_Designation_Rate.disableZalrotroXBRL();
        if (paygiObligation.getATOTaxRateIsVisible())
        {
            ATO_TaxRate_Designation_Rate.setManaged(true);
            ATO_TaxRate_Designation_Rate.setVisible(true);
        }
        else
        {
            ATO_TaxRate_Designation_Rate.setManaged(false);
            ATO_TaxRate_Designation_Rate.setVisible(false);
        }

        // ---- BV_TaxRate_Designation_Rate
        BV_TaxRate_Designation_Rate.setZalrotroElementValue(paygiObligation.getBVTaxRateValue());
        // The BV rate replaces the ATO rate in the calculation once a variation reason is set;
        // otherwise updateTotals blanks and disables it.
        if (paygiObligation.getBVTaxRateIsEditableB())
            BV_TaxRate_Designation_Rate.enableZalrotroXBRL();
        else
            BV_TaxRate_Designation_Rate.disableZalrotroXBRL();

        if (paygiObligation.getBVTaxRateIsVisibleB())
        {
            BV_TaxRate_Designation_Rate.setManaged(true);
            BV_TaxRate_Designation_Rate.setVisible(true);
        }
        else
        {
            BV_TaxRate_Designation_Rate.setManaged(false);
            BV_TaxRate_Designation_Rate.setVisible(false);
        }
    }

    /**
     * Stored only; the status takes effect the next time updateTotals runs, which happens on the
     * next field change or when a caller invokes it.
     */
    public void setDocumentStatus(String status)
    {
        this.status = status;
    }

    /**
     * Recomputes the derived amounts and sets which inputs are enabled from two choices: whether
     * the rate option is selected, and whether a variation reason is set. Each path also clears
     * the inputs it disables, so values typed under one option do not carry over into another.
     */
    public void updateTotals()
    {
        if (status != null)
        {
            // An exact, case-sensitive match is needed; any other status, including null, lets
            // recomputation go ahead.
            if (status.equals("lodge_complete"))
            {
                //at this stage no amounts can be changed
                return;
            }
        }
        //if a rate reporting option is selected enable the Income field and calculate the instalment from rate and income,
        //otherwise disable the Income field and enable the Variation and Estimation fields only when a variation reason is given
        String liabilityVariationCode = IncomeTax_LiabilityVariationReason_Code.getZalrotroElementValue();
        String reportingOption = IncomeTax_SelectedReportingOption_Code.getZalrotroElementValue();
        // Every value other than null, empty, "0" or "1" counts as rate reporting; from the combo
        // list that means "2".
        if (reportingOption != null && !reportingOption.isEmpty() && !reportingOption.equals("0") && !reportingOption.equals("1"))
        {
            // No variation reason, so the ATO rate drives the calculation and any varied rate is
            // wiped and locked.
            if (liabilityVariationCode == null || liabilityVariationCode.isEmpty())
            {
                BV_TaxRate_Designation_Rate.setDisable(true);
                BV_TaxRate_Designation_Rate.setText(null);
                String atorate = ATO_TaxRate_Designation_Rate.getZalrotroElementValue();
                String income = IncomeTax_InstalmentIncome_Amount.getZalrotroElementValue();
                // Both the rate and the income must be present, otherwise the calculated and
                // payable amounts are cleared rather than left stale.
                if (atorate != null && !atorate.isEmpty() && income != null && !income.isEmpty())
                {
                    // A rate or income that does not parse becomes 0.0, which gives an instalment
                    // of 0 instead of clearing the result.
                    Double rate = convertToDouble(atorate);
                    Double amount = convertToDouble(income);
                    // Rates are percentages: a rate of 4.5 on income of 10000 gives 4.5 × 10000 /
                    // 100 = 450.0.
                    Double calcedInstalment = rate * amount / 100.0;
                    // intValue drops the fraction toward zero, so 4.5% of 1234 (55.53) shows as
                    // 55, and values past the int range are clamped to its limits.
                    Calculation_IncomeTax_Liability_Amount.setText("" + calcedInstalment.intValue());
                    IncomeTax_InstalmentPayable_Amount.setText("" + calcedInstalment.intValue());
                }
                else
                {
                    Calculation_IncomeTax_Liability_Amount.setText(null);
                    IncomeTax_InstalmentPayable_Amount.setText(null);
                }
            }
            else //some reason for variation in place
            {
                // With a variation reason set, the BV rate becomes editable and alone drives the
                // calculation; a blank BV rate clears the outputs even when an ATO rate is
                // present.
                BV_TaxRate_Designation_Rate.setDisable(false);
                String bvrate = BV_TaxRate_Designation_Rate.getZalrotroElementValue();
                String income = IncomeTax_InstalmentIncome_Amount.getZalrotroElementValue();
                if (bvrate != null && !bvrate.isEmpty() && income != null && !income.isEmpty())
                {
                    Double rate = convertToDouble(bvrate);
                    Double amount = convertToDouble(income);
                    Double calcedInstalment = rate * amount / 100.0;
                    Calculation_IncomeTax_Liability_Amount.setText("" + calcedInstalment.intValue());
                    IncomeTax_InstalmentPayable_Amount.setText("" + calcedInstalment.intValue());
                }
                else
                {
                    Calculation_IncomeTax_Liability_Amount.setText(null);
                    IncomeTax_InstalmentPayable_Amount.setText(null);
                }
            }
            // In rate mode the income is always entered, while the varied and estimated liability
            // amounts do not apply, so they are emptied and locked.
            IncomeTax_InstalmentIncome_Amount.setDisable(false);
            Variation_IncomeTax_Liability_Amount.setDisable(true); Variation_IncomeTax_Liability_Amount.setText(null);
            Estimation_IncomeTax_Liability_Amount.setDisable(true); Estimation_IncomeTax_Liability_Amount.setText(null);
        }
        else
        {
            // For the None or Amount option, or no option at all, there is no rate calculation, so
            // the varied rate and the income are emptied and locked.
            BV_TaxRate_Designation_Rate.setDisable(true);
            BV_TaxRate_Designation_Rate.setText(null);
            IncomeTax_InstalmentIncome_Amount.setDisable(true);
            IncomeTax_InstalmentIncome_Amount.setText(null);
            // With a variation reason set, the payable amount mirrors the varied liability text
            // and both the variation and estimation inputs open for entry.
            if (liabilityVariationCode != null && !liabilityVariationCode.isEmpty())
            {
                //payable follows the varied amount
                IncomeTax_InstalmentPayable_Amount.setText(Variation_IncomeTax_Liability_Amount.getText());
                Variation_IncomeTax_Liability_Amount.setDisable(false);
                Estimation_IncomeTax_Liability_Amount.setDisable(false);
            }
            else //no variation reason
            {
                //payable follows the ATO amount
                IncomeTax_InstalmentPayable_Amount.setText(ATO_IncomeTax_Liability_Amount.getText());
                // Without a variation reason, the payable amount has just been taken from the ATO
                // amount, and the varied and estimated amounts are emptied and locked.
                Variation_IncomeTax_Liability_Amount.setDisable(true); Variation_IncomeTax_Liability_Amount.setText(null);
                Estimation_IncomeTax_Liability_Amount.setDisable(true); Estimation_IncomeTax_Liability_Amount.setText(null);
            }
        }
    }

    /**
     * Treats null, empty and unparseable text the same, returning 0.0, so callers never see an
     * exception or null; "12a" gives 0.0, while "450" gives 450.0.
     */
    private Double convertToDouble(String value)
    {
        if (value != null && !value.isEmpty())
        {
            try
            {
                return Double.parseDouble(value);
            }
            catch (Exception e)
            {
                return 0.0;
            }
        }
        else
            return 0.0;
    }

    /**
     * Reads what updateTotals last wrote into the payable widget, so the value is current only
     * after a recomputation; a cleared field yields 0.0.
     */
    public Double getIncomeTax_InstalmentPayable_Amount()
    {
        return convertToDouble(IncomeTax_InstalmentPayable_Amount.getZalrotroElementValue());
    }

    /**
     * Returns the claimable credits exactly as typed, parsed, with blank or non-numeric text
     * giving 0.0.
     */
    public Double getIncomeTax_InstalmentClaimableCredits_Amount()
    {
        return convertToDouble(IncomeTax_InstalmentClaimableCredits_Amount.getZalrotroElementValue());
    }

    /**
     * Read from the widget filled by setPAYGIObligationModel, since updateTotals never changes
     * this amount.
     */
    public Double getIT_CompanyAndSuperDeferredLiabilityInstalment_Amount()
    {
        return convertToDouble(IT_CompanyAndSuperDeferredLiabilityInstalment_Amount.getZalrotroElementValue());
    }
}
