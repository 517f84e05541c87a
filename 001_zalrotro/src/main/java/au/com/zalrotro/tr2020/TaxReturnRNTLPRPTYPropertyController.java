/*
 * JavaFX form controller for one rental property: it loads a property model into XBRL-bound
 * widgets and keeps derived totals and ownership shares up to date through change listeners.
 * initialize builds a DOM DocumentBuilder and registers every listener, and setModel later
 * serialises the model into a fresh document and loads the widgets from it. Editing an amount
 * refreshes its category total and its row's portion, which is the owner's share at the ownership
 * percent. A changed portion refreshes the portion totals, and a changed income or expense total
 * refreshes the matching net figure. Setting the override combo to "true" enables the portion box
 * for hand entry and stops calculatePortion from overwriting it.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.RNTLPRPTY0001Property;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnRNTLPRPTYPropertyController extends ZalrotroBranchController
{
    @FXML protected Button deleteButton;
    /**
     * Percentage, not a fraction: calculatePortion divides by 100, so 50 here means half of each
     * amount goes to the portion fields.
     */
    @FXML protected ZalrotroLabelTwoDecimalPositiveNumber RealEstateProperty_Ownership_Percent;
    /**
     * Only the exact string "true" counts as overriding; null or any other value leaves portions
     * calculated automatically.
     */
    @FXML protected ZalrotroLabelBlankYesCombo OverrideCalculation;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_RealEstateProperty_Rental_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_RealEstateProperty_RentalRelatedOther_Amount;
    /**
     * Computed, not entered: updateIncomeRealEstatePropertyAmountTotal writes it from the two
     * income amounts above, and its own change listener drives the net total.
     */
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeRealEstatePropertyAmountTotal;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Marketing_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_BodyCorporate_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Borrowing_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Cleaning_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_CouncilRates_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Gardening_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Insurance_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_LoanInterest_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_LandTax_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_LegalFees_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_PestControl_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_AgentFeesCommission_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_RepairsAndMaintenance_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_CapitalWorksDeduction_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_OfficeSupplies_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_Travel_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Water_Amount;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Sundry_Amount;
    /**
     * Computed sum of the nineteen expense amounts above; a change here feeds
     * updateNetRealEstatePropertyAmountTotal just as the income total does.
     */
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR ExpenseRealEstatePropertyAmountTotal;
    /**
     * Income total minus expense total, so it can go below zero; it uses the plain amount widget
     * type rather than the positive one the other amount fields use.
     */
    @FXML protected ZalrotroLabelTwoDecimalAmountTR NetRealEstatePropertyAmountTotal;
    /**
     * Each _Portion field pairs with the amount field of the same stem and normally holds that
     * amount times the ownership percent over 100; under override the user types it instead.
     */
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_RealEstateProperty_Rental_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_RealEstateProperty_RentalRelatedOther_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeRealEstatePropertyAmountPortion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Marketing_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_BodyCorporate_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Borrowing_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Cleaning_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_CouncilRates_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Gardening_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Insurance_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_LoanInterest_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_LandTax_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_LegalFees_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_PestControl_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_AgentFeesCommission_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_RepairsAndMaintenance_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_CapitalWorksDeduction_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_OfficeSupplies_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_Travel_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Water_Amount_Portion;
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Expense_RealEstateProperty_Sundry_Amount_Portion;
    /**
     * Sum of the nineteen expense portion fields, written by
     * updateExpenseRealEstatePropertyAmountPortion.
     */
    @FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR ExpenseRealEstatePropertyAmountPortion;
    /**
     * Income portion minus expense portion, so like the full net total it may be negative.
     */
    @FXML protected ZalrotroLabelTwoDecimalAmountTR NetRealEstatePropertyAmountPortion;

    protected ChangeListener<String> changeListener = null;
    protected EventHandler<ActionEvent> deleteListener = null;
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    /**
     * Receives error messages; within this class it is used only when the document builder cannot
     * be created.
     */
    protected ErrorDisplay errorDisplay;
    /**
     * Last model passed to setModel, possibly null; the form's widgets are loaded from it once,
     * not bound to it.
     */
    protected RNTLPRPTY0001Property rntlprpty0001Property;
    /**
     * Created in initialize and reused by setModel to make an empty DOM document for each model
     * load.
     */
    protected DocumentBuilder dBuilder;

    /**
     * Container of the portion widgets, enabled or disabled as a whole by the override combo
     * listener.
     */
    @FXML ZalrotroVBox portion;

    /**
     * The error display is supplied by the creator rather than injected, so it is available before
     * initialize runs.
     */
    public TaxReturnRNTLPRPTYPropertyController(ErrorDisplay errorDisplay)
    {
        this.errorDisplay = errorDisplay;
    }

    /**
     * Runs after FXML injection; the super call comes first so the base class is set up before the
     * listeners are attached to its widgets.
     */
    public void initialize()
    {
        super.initialize();

        try
        {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Builders from this factory are namespace aware, which carries over to documents they
            // create for loading XBRL elements.
            dbFactory.setNamespaceAware(true);

            dBuilder = dbFactory.newDocumentBuilder();
        }
        catch (Exception e)
        {
            // On failure the message is shown and dBuilder stays null; initialisation still goes
            // on to register the listeners.
            errorDisplay.displayError(e.getMessage());
        }

        // These calls only register listeners and compute nothing, so totals and portions appear
        // once a field value changes, for example while a model is loaded.
        updateOverrideCalculationInit();
        updateIncomeRealEstatePropertyAmountTotalInit();
        updateExpenseRealEstatePropertyAmountTotalInit();
        updateNetRealEstatePropertyAmountTotalInit();
        updateIncomeRealEstatePropertyAmountPortionInit();
        updateExpenseRealEstatePropertyAmountPortionInit();
        updateNetRealEstatePropertyAmountPortionInit();
    }

    /**
     * Stores the model, wipes the widgets, then for a non-null model serialises it into a new DOM
     * with appendToElement and loads the widgets from its root element. Passing null leaves every
     * field empty; the panes are expanded in both cases.
     */
    public void setModel(RNTLPRPTY0001Property rntlprpty0001Property) throws Exception
    {
        this.rntlprpty0001Property = rntlprpty0001Property;

        // Clearing first keeps values from a previously shown property from staying in fields the
        // new model does not fill.
        clearZalrotroXBRL();
        if (rntlprpty0001Property != null)
        {
            Document doc = dBuilder.newDocument();
            // The model writes itself into the empty document; loadZalrotroXBRL below then reads
            // the widgets' values back from its document element.
            rntlprpty0001Property.appendToElement(doc);
            if (doc != null)
            {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        expandTitlePanes();
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener)
    {
        this.changeListener = changeListener;
    }

    /**
     * addEventHandler adds rather than replaces, so calling this twice runs both handlers on each
     * press of the delete button.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);}

    /**
     * Null-tolerant sum: a null operand is ignored, so addDouble(null, 5.0) is 5.0 and the result
     * is null only when both are null.
     */
    public Double addDouble(Double d1, Double d2)
    {
        if (d1 == null)
            return d2;
        if (d2 == null)
            return d1;
        return d1 + d2;
    }

    /**
     * Reads a widget as a number with an empty field counted as 0, unlike the add and subtract
     * helpers, which treat empty as absent.
     */
    protected Double getDouble(ZalrotroLabelText glt)
    {
        Double result = glt.getDouble();
        if (result == null)
            return 0d;
        return result;
    }

    /**
     * Adds a widget's value to a running total, skipping empty widgets. Over fields empty, 100 and
     * empty the total goes null, 100, 100, so it stays null only while every field read so far is
     * empty.
     */
    protected Double addDouble(Double d, ZalrotroLabelText glt)
    {
        Double result = glt.getDouble();
        if (result == null)
            return d;
        if (d == null)
            return result;
        return d + result;
    }

    /**
     * Subtracts a widget's value from a running total; an empty widget leaves the total as it is,
     * and a null total becomes the negated value, so an empty income with expenses of 250 gives
     * -250.
     */
    protected Double subtractDouble(Double d, ZalrotroLabelText glt)
    {
        Double result = glt.getDouble();
        if (result == null)
            return d;
        if (d == null)
            return -result;
        return d - result;
    }

    /**
     * Sets one portion field from its matching amount field and the ownership percent. When the
     * override is on it returns without touching the field, so a hand-entered value survives;
     * otherwise a missing percent or amount clears the portion.
     */
    protected void calculatePortion(ZalrotroLabelTwoDecimalPositiveAmountTR total, ZalrotroLabelTwoDecimalPositiveAmountTR portion)
    {
        // Portions are entered by hand when the calculation is overridden
        if (OverrideCalculation.getZalrotroElementValue() != null && OverrideCalculation.getZalrotroElementValue().equals("true"))
            return;

        // Re-read on every call rather than cached, so a new percent takes effect as soon as the
        // percent listener recalculates the rows.
        Double percent = RealEstateProperty_Ownership_Percent.getDouble();
        if (percent == null)
        {
            portion.setZalrotroElementValue(null);
            return;
        }

        Double td = total.getDouble();
        if (td == null)
        {
            portion.setZalrotroElementValue(null);
            return;
        }

        // Example: 50 percent of 1200 gives 50 * 1200 / 100 = 600; 33.33 percent of 1000 gives
        // 333.3. No rounding is done here before the value is handed to the widget.
        Double pd = percent * td / 100;
        portion.setZalrotroElementValueDouble(pd);
    }

    /**
     * Wires the two inputs that affect every row: the override combo switches the portion box
     * between hand entry and calculation, and the ownership percent recalculates all twenty-one
     * portions, two income and nineteen expense.
     */
    public void updateOverrideCalculationInit()
    {
        // Switching the override off only disables the box; it recalculates nothing, so portions
        // keep their hand-entered values until an amount or the percent next changes.
        OverrideCalculation.setSingleComboChangeListener((s, s1, s2) -> {
            if (OverrideCalculation.getZalrotroElementValue() != null && OverrideCalculation.getZalrotroElementValue().equals("true"))
                portion.enableZalrotroXBRL();
            else
                portion.disableZalrotroXBRL();
        });

        // Any new amount row must also get a calculatePortion call here, or a change in percent
        // will leave that row's portion stale.
        RealEstateProperty_Ownership_Percent.setSingleChangeListener((s, s1, s2) -> {
            calculatePortion(Income_RealEstateProperty_Rental_Amount, Income_RealEstateProperty_Rental_Amount_Portion);
            calculatePortion(Income_RealEstateProperty_RentalRelatedOther_Amount, Income_RealEstateProperty_RentalRelatedOther_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_Marketing_Amount, Expense_RealEstateProperty_Marketing_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_BodyCorporate_Amount, Expense_RealEstateProperty_BodyCorporate_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_Borrowing_Amount, Expense_RealEstateProperty_Borrowing_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_Cleaning_Amount, Expense_RealEstateProperty_Cleaning_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_CouncilRates_Amount, Expense_RealEstateProperty_CouncilRates_Amount_Portion);
            calculatePortion(Expense_DepreciationandAmortisation_Amount, Expense_DepreciationandAmortisation_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_Gardening_Amount, Expense_RealEstateProperty_Gardening_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_Insurance_Amount, Expense_RealEstateProperty_Insurance_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_LoanInterest_Amount, Expense_RealEstateProperty_LoanInterest_Amount_Portion);
            calculatePortion(Expense_LandTax_Amount, Expense_LandTax_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_LegalFees_Amount, Expense_RealEstateProperty_LegalFees_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_PestControl_Amount, Expense_RealEstateProperty_PestControl_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_AgentFeesCommission_Amount, Expense_RealEstateProperty_AgentFeesCommission_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_RepairsAndMaintenance_Amount, Expense_RealEstateProperty_RepairsAndMaintenance_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_CapitalWorksDeduction_Amount, Expense_RealEstateProperty_CapitalWorksDeduction_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_OfficeSupplies_Amount, Expense_RealEstateProperty_OfficeSupplies_Amount_Portion);
            calculatePortion(Expense_Travel_Amount, Expense_Travel_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_Water_Amount, Expense_RealEstateProperty_Water_Amount_Portion);
            calculatePortion(Expense_RealEstateProperty_Sundry_Amount, Expense_RealEstateProperty_Sundry_Amount_Portion);

        });
    }

    /**
     * Each income amount change refreshes the income total and then that row's portion; the two
     * updates write different fields, so their order does not affect the result.
     */
    public void updateIncomeRealEstatePropertyAmountTotalInit()
    {
        Income_RealEstateProperty_Rental_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateIncomeRealEstatePropertyAmountTotal();
            calculatePortion(Income_RealEstateProperty_Rental_Amount, Income_RealEstateProperty_Rental_Amount_Portion);
        });
        Income_RealEstateProperty_RentalRelatedOther_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateIncomeRealEstatePropertyAmountTotal();
            calculatePortion(Income_RealEstateProperty_RentalRelatedOther_Amount, Income_RealEstateProperty_RentalRelatedOther_Amount_Portion);
        });
    }

    /**
     * Rebuilt from scratch each time rather than adjusted by the change, so the total is always
     * the sum of the current fields and is cleared when both are empty.
     */
    public void updateIncomeRealEstatePropertyAmountTotal()
    {
        Double total = null;

        total = addDouble(total, Income_RealEstateProperty_Rental_Amount);
        total = addDouble(total, Income_RealEstateProperty_RentalRelatedOther_Amount);
        if (total == null)
            IncomeRealEstatePropertyAmountTotal.setZalrotroElementValue(null);
        else
            IncomeRealEstatePropertyAmountTotal.setZalrotroElementValueDouble(total);
    }

    /**
     * Same pattern for all nineteen expense amounts: refresh the expense total, then the row's own
     * portion.
     */
    public void updateExpenseRealEstatePropertyAmountTotalInit()
    {
        Expense_RealEstateProperty_Marketing_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_Marketing_Amount, Expense_RealEstateProperty_Marketing_Amount_Portion);
        });
        Expense_RealEstateProperty_BodyCorporate_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_BodyCorporate_Amount, Expense_RealEstateProperty_BodyCorporate_Amount_Portion);
        });
        Expense_RealEstateProperty_Borrowing_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_Borrowing_Amount, Expense_RealEstateProperty_Borrowing_Amount_Portion);
        });
        Expense_RealEstateProperty_Cleaning_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_Cleaning_Amount, Expense_RealEstateProperty_Cleaning_Amount_Portion);
        });
        Expense_RealEstateProperty_CouncilRates_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_CouncilRates_Amount, Expense_RealEstateProperty_CouncilRates_Amount_Portion);
        });
        Expense_DepreciationandAmortisation_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_DepreciationandAmortisation_Amount, Expense_DepreciationandAmortisation_Amount_Portion);
        });
        Expense_RealEstateProperty_Gardening_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_Gardening_Amount, Expense_RealEstateProperty_Gardening_Amount_Portion);
        });
        Expense_RealEstateProperty_Insurance_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_Insurance_Amount, Expense_RealEstateProperty_Insurance_Amount_Portion);
        });
        Expense_RealEstateProperty_LoanInterest_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_LoanInterest_Amount, Expense_RealEstateProperty_LoanInterest_Amount_Portion);
        });
        Expense_LandTax_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_LandTax_Amount, Expense_LandTax_Amount_Portion);
        });
        Expense_RealEstateProperty_LegalFees_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_LegalFees_Amount, Expense_RealEstateProperty_LegalFees_Amount_Portion);
        });
        Expense_RealEstateProperty_PestControl_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_PestControl_Amount, Expense_RealEstateProperty_PestControl_Amount_Portion);
        });
        Expense_RealEstateProperty_AgentFeesCommission_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_AgentFeesCommission_Amount, Expense_RealEstateProperty_AgentFeesCommission_Amount_Portion);
        });
        Expense_RealEstateProperty_RepairsAndMaintenance_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_RepairsAndMaintenance_Amount, Expense_RealEstateProperty_RepairsAndMaintenance_Amount_Portion);
        });
        Expense_RealEstateProperty_CapitalWorksDeduction_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_CapitalWorksDeduction_Amount, Expense_RealEstateProperty_CapitalWorksDeduction_Amount_Portion);
        });
        Expense_RealEstateProperty_OfficeSupplies_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_OfficeSupplies_Amount, Expense_RealEstateProperty_OfficeSupplies_Amount_Portion);
        });
        Expense_Travel_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_Travel_Amount, Expense_Travel_Amount_Portion);
        });
        Expense_RealEstateProperty_Water_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_Water_Amount, Expense_RealEstateProperty_Water_Amount_Portion);
        });
        Expense_RealEstateProperty_Sundry_Amount.setSingleChangeListener((s, s1, s2) -> {
            updateExpenseRealEstatePropertyAmountTotal();
            calculatePortion(Expense_RealEstateProperty_Sundry_Amount, Expense_RealEstateProperty_Sundry_Amount_Portion);
        });
    }

    /**
     * Example: marketing 100, insurance 250 and everything else empty gives 350; with every field
     * empty the total is cleared rather than set to 0. A new expense row needs a line here, a
     * listener above, and a matching portion field, listener and sum line.
     */
    public void updateExpenseRealEstatePropertyAmountTotal()
    {
        Double total = null;

        total = addDouble(total, Expense_RealEstateProperty_Marketing_Amount);
        total = addDouble(total, Expense_RealEstateProperty_BodyCorporate_Amount);
        total = addDouble(total, Expense_RealEstateProperty_Borrowing_Amount);
        total = addDouble(total, Expense_RealEstateProperty_Cleaning_Amount);
        total = addDouble(total, Expense_RealEstateProperty_CouncilRates_Amount);
        total = addDouble(total, Expense_DepreciationandAmortisation_Amount);
        total = addDouble(total, Expense_RealEstateProperty_Gardening_Amount);
        total = addDouble(total, Expense_RealEstateProperty_Insurance_Amount);
        total = addDouble(total, Expense_RealEstateProperty_LoanInterest_Amount);
        total = addDouble(total, Expense_LandTax_Amount);
        total = addDouble(total, Expense_RealEstateProperty_LegalFees_Amount);
        total = addDouble(total, Expense_RealEstateProperty_PestControl_Amount);
        total = addDouble(total, Expense_RealEstateProperty_AgentFeesCommission_Amount);
        total = addDouble(total, Expense_RealEstateProperty_RepairsAndMaintenance_Amount);
        total = addDouble(total, Expense_RealEstateProperty_CapitalWorksDeduction_Amount);
        total = addDouble(total, Expense_RealEstateProperty_OfficeSupplies_Amount);
        total = addDouble(total, Expense_Travel_Amount);
        total = addDouble(total, Expense_RealEstateProperty_Water_Amount);
        total = addDouble(total, Expense_RealEstateProperty_Sundry_Amount);
        if (total == null)
            ExpenseRealEstatePropertyAmountTotal.setZalrotroElementValue(null);
        else
            ExpenseRealEstatePropertyAmountTotal.setZalrotroElementValueDouble(total);
    }

    /**
     * Completes the chain amount to category total to net: the net updates only when one of the
     * two computed totals changes, not directly on amount edits.
     */
    public void updateNetRealEstatePropertyAmountTotalInit()
    {
        IncomeRealEstatePropertyAmountTotal.setSingleChangeListener((s, s1, s2) -> updateNetRealEstatePropertyAmountTotal());
        ExpenseRealEstatePropertyAmountTotal.setSingleChangeListener((s, s1, s2) -> updateNetRealEstatePropertyAmountTotal());
    }

    /**
     * Example: income 1000 and expenses 400 give 600; income empty and expenses 400 give -400;
     * both empty clears the net field.
     */
    public void updateNetRealEstatePropertyAmountTotal()
    {
        Double total = null;

        total = addDouble(total, IncomeRealEstatePropertyAmountTotal);
        total = subtractDouble(total, ExpenseRealEstatePropertyAmountTotal);
        if (total == null)
            NetRealEstatePropertyAmountTotal.setZalrotroElementValue(null);
        else
            NetRealEstatePropertyAmountTotal.setZalrotroElementValueDouble(total);
    }

    /**
     * Portion fields fire these listeners whether they were set by calculatePortion or typed under
     * override, so the portion totals follow either source.
     */
    public void updateIncomeRealEstatePropertyAmountPortionInit()
    {
        Income_RealEstateProperty_Rental_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateIncomeRealEstatePropertyAmountPortion());
        Income_RealEstateProperty_RentalRelatedOther_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateIncomeRealEstatePropertyAmountPortion());
    }

    /**
     * Sums the two income portions with the same null rules as the full income total; for example
     * rental portion 600 and other empty gives 600.
     */
    public void updateIncomeRealEstatePropertyAmountPortion()
    {
        Double total = null;

        total = addDouble(total, Income_RealEstateProperty_Rental_Amount_Portion);
        total = addDouble(total, Income_RealEstateProperty_RentalRelatedOther_Amount_Portion);
        if (total == null)
            IncomeRealEstatePropertyAmountPortion.setZalrotroElementValue(null);
        else
            IncomeRealEstatePropertyAmountPortion.setZalrotroElementValueDouble(total);
    }

    /**
     * One listener per expense portion field, each recomputing the whole expense portion total.
     */
    public void updateExpenseRealEstatePropertyAmountPortionInit()
    {
        Expense_RealEstateProperty_Marketing_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_BodyCorporate_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_Borrowing_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_Cleaning_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_CouncilRates_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_DepreciationandAmortisation_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_Gardening_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_Insurance_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_LoanInterest_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_LandTax_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_LegalFees_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_PestControl_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_AgentFeesCommission_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_RepairsAndMaintenance_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_CapitalWorksDeduction_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_OfficeSupplies_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_Travel_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_Water_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
        Expense_RealEstateProperty_Sundry_Amount_Portion.setSingleChangeListener((s, s1, s2) -> updateExpenseRealEstatePropertyAmountPortion());
    }

    /**
     * Mirrors updateExpenseRealEstatePropertyAmountTotal over the nineteen _Portion fields; for
     * example at 50 percent, expenses of 100 and 250 give portions of 50 and 125 and a total of
     * 175.
     */
    public void updateExpenseRealEstatePropertyAmountPortion()
    {
        Double total = null;

        total = addDouble(total, Expense_RealEstateProperty_Marketing_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_BodyCorporate_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_Borrowing_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_Cleaning_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_CouncilRates_Amount_Portion);
        total = addDouble(total, Expense_DepreciationandAmortisation_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_Gardening_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_Insurance_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_LoanInterest_Amount_Portion);
        total = addDouble(total, Expense_LandTax_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_LegalFees_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_PestControl_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_AgentFeesCommission_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_RepairsAndMaintenance_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_CapitalWorksDeduction_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_OfficeSupplies_Amount_Portion);
        total = addDouble(total, Expense_Travel_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_Water_Amount_Portion);
        total = addDouble(total, Expense_RealEstateProperty_Sundry_Amount_Portion);
        if (total == null)
            ExpenseRealEstatePropertyAmountPortion.setZalrotroElementValue(null);
        else
            ExpenseRealEstatePropertyAmountPortion.setZalrotroElementValueDouble(total);
    }

    /**
     * Ties the portion net to the two portion totals, in the same way the full net is tied to the
     * full totals.
     */
    public void updateNetRealEstatePropertyAmountPortionInit()
    {
        IncomeRealEstatePropertyAmountPortion.setSingleChangeListener((s, s1, s2) -> updateNetRealEstatePropertyAmountPortion());
        ExpenseRealEstatePropertyAmountPortion.setSingleChangeListener((s, s1, s2) -> updateNetRealEstatePropertyAmountPortion());
    }

    /**
     * Income portion minus expense portion via subtractDouble; example: 600 minus 175 gives 425,
     * an empty income portion with 175 gives -175, and both empty clears the field.
     */
    public void updateNetRealEstatePropertyAmountPortion()
    {
        Double total = null;

        total = addDouble(total, IncomeRealEstatePropertyAmountPortion);
        total = subtractDouble(total, ExpenseRealEstatePropertyAmountPortion);
        if (total == null)
            NetRealEstatePropertyAmountPortion.setZalrotroElementValue(null);
        else
            NetRealEstatePropertyAmountPortion.setZalrotroElementValueDouble(total);
    }
}
