/*
 * Backs a JavaFX form for one rental property: it loads a property model into the form's fields
 * and keeps the derived fields current as the user types. Each income or expense amount has a
 * matching portion field, set to the ownership percentage of that amount unless the override combo
 * holds "true". Listeners form a chain: an amount change recomputes its total and its portion, a
 * portion change recomputes the portion total, and either total feeds a net figure. initialize
 * must run before setModel, because setModel builds its DOM document with the builder that
 * initialize creates.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.RNTLPRPTY0001Property;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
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

/**
 * Every amount field has a twin with the suffix _Portion, and both feed parallel total and net
 * fields. A new line item has to be added in six places: its two fields, its listener in the total
 * init method, its call in the ownership-percent listener, its portion listener, and both summing
 * methods.
 */
public class TaxReturnRNTLPRPTYPropertyController extends ZalrotroBranchController {
	
    /**
     * Handlers passed to addDeleteListener are attached here; the controller has no delete logic
     * of its own.
     */
    @FXML
    protected Button deleteButton;
	/**
	 * Percentage used by calculatePortion; it is divided by 100 there and is not range-checked, so
	 * 150 would give 1.5 times each amount.
	 */
	@FXML protected ZalrotroLabelTwoDecimalNumber RealEstateProperty_Ownership_Percent;
	/**
	 * Only the exact string "true" counts as set; a blank value or any other value leaves
	 * automatic portion calculation on.
	 */
	@FXML protected ZalrotroLabelBlankYesCombo OverrideCalculation;
	@FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_RealEstateProperty_Rental_Amount;
	@FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_RealEstateProperty_RentalRelatedOther_Amount;
	/**
	 * Computed income total: the rental amount plus the other rental-related amount, blank when
	 * both are blank.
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
	 * Computed sum of the nineteen expense amounts above, blank only when every one of them is
	 * blank.
	 */
	@FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR ExpenseRealEstatePropertyAmountTotal;
	/**
	 * Income total minus expense total; the income and expense totals use a different widget type
	 * from this one.
	 */
	@FXML protected ZalrotroLabelTwoDecimalAmountTR NetRealEstatePropertyAmountTotal;
	/**
	 * The fields from here down to the expense portion total hold the owner's share of the
	 * matching amount above, either computed or, under the override, entered by hand.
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
	@FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR ExpenseRealEstatePropertyAmountPortion;
	/**
	 * Income portion total minus expense portion total, worked out the same way as the full net
	 * total.
	 */
	@FXML protected ZalrotroLabelTwoDecimalAmountTR NetRealEstatePropertyAmountPortion;

	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;
	protected NumberFormat format2dp = new DecimalFormat("#0.00");
	protected ErrorDisplay errorDisplay;
    /**
     * Model last passed to setModel; it may be null, in which case the form is just cleared.
     */
    protected RNTLPRPTY0001Property rntlprpty0001Property;
    /**
     * Created in initialize and used by setModel to build a fresh document for each model it
     * loads.
     */
    protected DocumentBuilder dBuilder;
    
    /**
     * Container of the portion fields; it is enabled only while the override combo holds "true",
     * so the user can type portions by hand.
     */
    @FXML ZalrotroVBox portion;

    /**
     * The error display is kept so that a failure to create the XML builder in initialize can be
     * reported instead of thrown.
     */
    public TaxReturnRNTLPRPTYPropertyController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}
    
	/**
	 * Calls the inherited initialization first, then prepares the XML builder, then registers
	 * every listener. The init methods only register listeners and compute nothing, so their order
	 * does not matter, but they must run after the FXML fields are injected.
	 */
	public void initialize() {
		super.initialize();
        try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is turned on for the document that the model writes itself into
			// during setModel.
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			errorDisplay.displayError(e.getMessage());
		}

		// Override and ownership-percent listeners come first, then the full totals and net, then
		// the portion totals and net.
		updateOverrideCalculationInit();
		updateIncomeRealEstatePropertyAmountTotalInit();
		updateExpenseRealEstatePropertyAmountTotalInit();
		updateNetRealEstatePropertyAmountTotalInit();
		updateIncomeRealEstatePropertyAmountPortionInit();
		updateExpenseRealEstatePropertyAmountPortionInit();
		updateNetRealEstatePropertyAmountPortionInit();
	}
	
    /**
     * Replaces what the form shows: it clears every field, then, if a model is given, serialises
     * it into a new DOM document and loads the form from that document's root element. A null
     * model leaves the form blank. Any exception raised while building or loading is passed on to
     * the caller.
     */
    public void setModel(RNTLPRPTY0001Property rntlprpty0001Property) throws Exception {
		this.rntlprpty0001Property = rntlprpty0001Property;
		clearZalrotroXBRL();
        if (rntlprpty0001Property != null) {
            Document doc = dBuilder.newDocument();
            // The model writes itself into the empty document, and loadZalrotroXBRL then reads the
            // fields from that document's root.
            rntlprpty0001Property.appendToElement(doc);
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
		}
		// Runs whether or not a model was loaded, so the panes end up expanded even for an empty
		// form.
		expandTitlePanes();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		// Only stores the listener; this class never registers it on a field.
		this.changeListener = changeListener;
	}
	
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
    	// Uses addEventHandler, so each call adds one more handler to the button, and calling it
    	// twice with the same handler makes it run twice per click.
    	deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
	/**
	 * Null means no value, not zero: addDouble(null, 5.0) gives 5.0, addDouble(2.0, 3.0) gives
	 * 5.0, and two nulls give null.
	 */
	public Double addDouble(Double d1, Double d2) {
		if (d1 == null) return d2;
		if (d2 == null) return d1;
		return d1 + d2;
	}

	/**
	 * Unlike the addDouble overloads, this turns a blank field into 0.0, so a caller can do
	 * arithmetic with it directly.
	 */
	protected Double getDouble(ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) return 0.0;
		return result;
	}
	
	/**
	 * Folds one field into a running total while skipping blank fields. Starting from null, blanks
	 * keep the total null until the first filled field, so the sum stays null only if every field
	 * is blank: null plus a blank field gives null, then plus 120.50 gives 120.50.
	 */
	protected Double addDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) return d;
		if (d == null) return result;
		return d + result;
	}

	/**
	 * Subtracts a field from a running total. A blank field leaves the total as it is, and a null
	 * total with a filled field gives the negated value, so a blank income with expenses of 300.00
	 * gives -300.00 and not a blank.
	 */
	protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) return d;
		if (d == null) return -result;
		return d - result;
	}
	
	/*
	 * Portion Calculation
	 */

	protected void calculatePortion(ZalrotroLabelTwoDecimalPositiveAmountTR total, ZalrotroLabelTwoDecimalPositiveAmountTR portion) {
		// If OverrideCalculation is set to true, ignore portion
		if (OverrideCalculation.getZalrotroElementValue() != null && OverrideCalculation.getZalrotroElementValue().equals("true")) return;
		// Each blank input clears the portion rather than leaving the old value, so a stale share
		// never stays next to a changed amount.
		Double percent = RealEstateProperty_Ownership_Percent.getDouble();
		if (percent == null) {
			portion.setZalrotroElementValue(null);
			return;
		}
		Double td = total.getDouble();
		if (td == null) {
			portion.setZalrotroElementValue(null);
			return;
		}
		// For example, 50 percent of 1200.00 gives 50 * 1200.00 / 100 = 600.0; a zero percent
		// gives 0.0 and not a blank.
		Double pd = (percent * td / 100);
		portion.setZalrotroElementValueDouble(pd);
	}

	/**
	 * Registers two listeners. The combo listener only switches the portion box between editable
	 * and read-only. Turning the override off does not recompute the portions; they update when
	 * the percent or an amount next changes. The percent listener recomputes every one of the
	 * twenty-one portions, two income and nineteen expense, from their amounts.
	 */
	public void updateOverrideCalculationInit() {
		OverrideCalculation.setSingleComboChangeListener((ov, oldvalue, newvalue) -> {
			// The combo's current value is read here rather than the listener's new-value
			// argument, using the same "true" test that calculatePortion applies.
			if (OverrideCalculation.getZalrotroElementValue() != null && OverrideCalculation.getZalrotroElementValue().equals("true")) {
				portion.enableZalrotroXBRL();
			} else {
				portion.disableZalrotroXBRL();
			}
		});
		// Each portion that changes then fires its own portion listener, so the portion totals and
		// the net portion follow without being called here.
		RealEstateProperty_Ownership_Percent.setSingleChangeListener((ov, oldv, newv) -> {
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
	
	/*
	 * Total Calculation
	 */

	public void updateIncomeRealEstatePropertyAmountTotalInit() {
		// Each income amount listener updates the income total and that amount's own portion. The
		// new total then triggers the net total listener, and the new portion triggers the income
		// portion total listener.
		Income_RealEstateProperty_Rental_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateIncomeRealEstatePropertyAmountTotal();
			calculatePortion(Income_RealEstateProperty_Rental_Amount, Income_RealEstateProperty_Rental_Amount_Portion);
		});
		Income_RealEstateProperty_RentalRelatedOther_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateIncomeRealEstatePropertyAmountTotal();
			calculatePortion(Income_RealEstateProperty_RentalRelatedOther_Amount, Income_RealEstateProperty_RentalRelatedOther_Amount_Portion);
		});
	}

	/**
	 * Sums both income fields with the null-keeping addDouble, so the total shows blank rather
	 * than 0.00 when neither field has a value; 800.00 with a blank second field gives 800.00.
	 */
	public void updateIncomeRealEstatePropertyAmountTotal() {
		Double total = null;
		total = addDouble(total, Income_RealEstateProperty_Rental_Amount);
		total = addDouble(total, Income_RealEstateProperty_RentalRelatedOther_Amount);
		if (total == null)
			IncomeRealEstatePropertyAmountTotal.setZalrotroElementValue(null);
		else
			IncomeRealEstatePropertyAmountTotal.setZalrotroElementValueDouble(total);
	}

	/**
	 * Same pattern as the income listeners, once for each of the nineteen expense amounts:
	 * recompute the expense total, then that amount's portion. The list here must match the fields
	 * summed in updateExpenseRealEstatePropertyAmountTotal.
	 */
	public void updateExpenseRealEstatePropertyAmountTotalInit() {
		Expense_RealEstateProperty_Marketing_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_Marketing_Amount, Expense_RealEstateProperty_Marketing_Amount_Portion);
		});
		Expense_RealEstateProperty_BodyCorporate_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_BodyCorporate_Amount, Expense_RealEstateProperty_BodyCorporate_Amount_Portion);
		});
		Expense_RealEstateProperty_Borrowing_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_Borrowing_Amount, Expense_RealEstateProperty_Borrowing_Amount_Portion);
		});
		Expense_RealEstateProperty_Cleaning_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_Cleaning_Amount, Expense_RealEstateProperty_Cleaning_Amount_Portion);
		});
		Expense_RealEstateProperty_CouncilRates_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_CouncilRates_Amount, Expense_RealEstateProperty_CouncilRates_Amount_Portion);
		});
		Expense_DepreciationandAmortisation_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_DepreciationandAmortisation_Amount, Expense_DepreciationandAmortisation_Amount_Portion);
		});
		Expense_RealEstateProperty_Gardening_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_Gardening_Amount, Expense_RealEstateProperty_Gardening_Amount_Portion);
		});
		Expense_RealEstateProperty_Insurance_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_Insurance_Amount, Expense_RealEstateProperty_Insurance_Amount_Portion);
		});
		Expense_RealEstateProperty_LoanInterest_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_LoanInterest_Amount, Expense_RealEstateProperty_LoanInterest_Amount_Portion);
		});
		Expense_LandTax_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_LandTax_Amount, Expense_LandTax_Amount_Portion);
		});
		Expense_RealEstateProperty_LegalFees_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_LegalFees_Amount, Expense_RealEstateProperty_LegalFees_Amount_Portion);
		});
		Expense_RealEstateProperty_PestControl_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_PestControl_Amount, Expense_RealEstateProperty_PestControl_Amount_Portion);
		});
		Expense_RealEstateProperty_AgentFeesCommission_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_AgentFeesCommission_Amount, Expense_RealEstateProperty_AgentFeesCommission_Amount_Portion);
		});
		Expense_RealEstateProperty_RepairsAndMaintenance_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_RepairsAndMaintenance_Amount, Expense_RealEstateProperty_RepairsAndMaintenance_Amount_Portion);
		});
		Expense_RealEstateProperty_CapitalWorksDeduction_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_CapitalWorksDeduction_Amount, Expense_RealEstateProperty_CapitalWorksDeduction_Amount_Portion);
		});
		Expense_RealEstateProperty_OfficeSupplies_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_OfficeSupplies_Amount, Expense_RealEstateProperty_OfficeSupplies_Amount_Portion);
		});
		Expense_Travel_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_Travel_Amount, Expense_Travel_Amount_Portion);
		});
		Expense_RealEstateProperty_Water_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_Water_Amount, Expense_RealEstateProperty_Water_Amount_Portion);
		});
		Expense_RealEstateProperty_Sundry_Amount.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountTotal();
			calculatePortion(Expense_RealEstateProperty_Sundry_Amount, Expense_RealEstateProperty_Sundry_Amount_Portion);
		});
	}

	/**
	 * Adds every expense amount into the running total, skipping blank fields; for example,
	 * council rates of 1500.00 and insurance of 900.00 with all else blank give 2400.00.
	 */
	public void updateExpenseRealEstatePropertyAmountTotal() {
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
		// A total of null means every expense field was blank, so the total field is cleared
		// rather than set to zero.
		if (total == null)
			ExpenseRealEstatePropertyAmountTotal.setZalrotroElementValue(null);
		else
			ExpenseRealEstatePropertyAmountTotal.setZalrotroElementValueDouble(total);
	}

	/**
	 * The listeners sit on the computed totals, not on the raw amounts, so the net is recomputed
	 * whenever either total is rewritten by its own update method.
	 */
	public void updateNetRealEstatePropertyAmountTotalInit() {
		IncomeRealEstatePropertyAmountTotal.setSingleChangeListener((ov, oldv, newv) -> {
			updateNetRealEstatePropertyAmountTotal();
		});
		ExpenseRealEstatePropertyAmountTotal.setSingleChangeListener((ov, oldv, newv) -> {
			updateNetRealEstatePropertyAmountTotal();
		});
	}

	/**
	 * Starts from the income total and subtracts the expense total: income 1000.00 and expenses
	 * 1500.00 give -500.00, blank income with 1500.00 expenses gives -1500.00, and both blank give
	 * a blank net.
	 */
	public void updateNetRealEstatePropertyAmountTotal() {
		Double total = null;
		total = addDouble(total, IncomeRealEstatePropertyAmountTotal);
		total = subtractDouble(total, ExpenseRealEstatePropertyAmountTotal);
		if (total == null)
			NetRealEstatePropertyAmountTotal.setZalrotroElementValue(null);
		else
			NetRealEstatePropertyAmountTotal.setZalrotroElementValueDouble(total);
	}

	/*
	 * Calculate Portion Total
	 */

	public void updateIncomeRealEstatePropertyAmountPortionInit() {
		Income_RealEstateProperty_Rental_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateIncomeRealEstatePropertyAmountPortion();
		});
		Income_RealEstateProperty_RentalRelatedOther_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateIncomeRealEstatePropertyAmountPortion();
		});
	}

	/**
	 * Sums the two income portion fields in the same null-keeping way as the full income total.
	 */
	public void updateIncomeRealEstatePropertyAmountPortion() {
		Double total = null;
		total = addDouble(total, Income_RealEstateProperty_Rental_Amount_Portion);
		total = addDouble(total, Income_RealEstateProperty_RentalRelatedOther_Amount_Portion);
		if (total == null)
			IncomeRealEstatePropertyAmountPortion.setZalrotroElementValue(null);
		else
			IncomeRealEstatePropertyAmountPortion.setZalrotroElementValueDouble(total);
	}

	/**
	 * One listener for each of the nineteen expense portion fields; the set must match the fields
	 * summed in updateExpenseRealEstatePropertyAmountPortion.
	 */
	public void updateExpenseRealEstatePropertyAmountPortionInit() {
		Expense_RealEstateProperty_Marketing_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_BodyCorporate_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_Borrowing_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_Cleaning_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_CouncilRates_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_DepreciationandAmortisation_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_Gardening_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_Insurance_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_LoanInterest_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_LandTax_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_LegalFees_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_PestControl_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_AgentFeesCommission_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_RepairsAndMaintenance_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_CapitalWorksDeduction_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_OfficeSupplies_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_Travel_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_Water_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
		Expense_RealEstateProperty_Sundry_Amount_Portion.setSingleChangeListener((ov, oldv, newv) -> {
			updateExpenseRealEstatePropertyAmountPortion();
		});
	}

	/**
	 * Sums the expense portions, skipping blank ones. With 50 percent ownership, expenses of
	 * 2400.00 give portions adding to 1200.00, unless the override lets the user set the portions
	 * differently.
	 */
	public void updateExpenseRealEstatePropertyAmountPortion() {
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
		// Blank only when every expense portion is blank, which is the case, for example, while
		// the ownership percent is empty and the override is off.
		if (total == null)
			ExpenseRealEstatePropertyAmountPortion.setZalrotroElementValue(null);
		else
			ExpenseRealEstatePropertyAmountPortion.setZalrotroElementValueDouble(total);
	}

	/**
	 * Like the full net, this is driven by the two computed portion totals, which in turn are
	 * driven by the individual portion fields.
	 */
	public void updateNetRealEstatePropertyAmountPortionInit() {
		IncomeRealEstatePropertyAmountPortion.setSingleChangeListener((ov, oldv, newv) -> {
			updateNetRealEstatePropertyAmountPortion();
		});
		ExpenseRealEstatePropertyAmountPortion.setSingleChangeListener((ov, oldv, newv) -> {
			updateNetRealEstatePropertyAmountPortion();
		});
	}

	/**
	 * Income portion total minus expense portion total, with the same blank rules as the full net:
	 * a blank income portion with 1200.00 of expense portions gives -1200.00.
	 */
	public void updateNetRealEstatePropertyAmountPortion() {
		Double total = null;
		total = addDouble(total, IncomeRealEstatePropertyAmountPortion);
		total = subtractDouble(total, ExpenseRealEstatePropertyAmountPortion);
		if (total == null)
			NetRealEstatePropertyAmountPortion.setZalrotroElementValue(null);
		else
			NetRealEstatePropertyAmountPortion.setZalrotroElementValueDouble(total);
	}
	

}
