/*
 * Drives a rental income and expense form: its number fields are injected from FXML and filled
 * from an RS0002 model's XML document. Change listeners keep three derived values current. Income
 * fields feed TotalIncome, expense fields feed TotalExpenses, and those two totals feed the net
 * rent field, so an edit reaches net rent in two steps. Missing values are carried as null rather
 * than zero, so a total is cleared only when all of its inputs are empty. initialize must run
 * after FXML injection, because it attaches listeners to the injected fields.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.fxml.FXML;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnRS0002Controller extends ZalrotroBranchController {
    /**
     * Created in initialize; stays null if building the parser fails there.
     */
    private DocumentBuilder dBuilder;
    private RS0002 rs0002;
    private NumberFormat format2dp = new DecimalFormat("#0.00");
    
    @FXML private ZalrotroVBox rs0002VBox;
    @FXML private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

    /**
     * Receives the message when initialize cannot build the XML parser.
     */
    private ErrorDisplay errorDisplay;
    /**
     * Associates the error display.
     * 
     * @param errorDisplay
     */
    public TaxReturnRS0002Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * Both income fields are summed by calculateTotalIncome whenever either one changes.
     */
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Income_RealEstateProperty_Rental_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Income_RealEstateProperty_RentalRelatedOther_Amount;
    /**
     * Written by calculateTotalIncome and also watched by calculateNetRentInit, so it is both an
     * output and an input.
     */
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber TotalIncome;
    
    /**
     * The expense fields below are summed by calculateTotalExpenses; each one has its own
     * listener.
     */
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_Marketing_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_BodyCorporate_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_Borrowing_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_Cleaning_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_CouncilRates_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_DepreciationandAmortisation_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_Gardening_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_Insurance_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_LoanInterest_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_LandTax_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_LegalFees_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_PestControl_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_AgentFeesCommission_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_RepairsAndMaintenance_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_CapitalWorksDeduction_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_OfficeSupplies_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_Travel_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_Water_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber Expense_RealEstateProperty_Sundry_Amount;
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber TotalExpenses;

    /**
     * Unlike the two totals, this field gets values that are not clamped at zero, so it can show a
     * loss.
     */
    @FXML private ZalrotroLabelZeroDecimalNumber Income_RealEstateProperty_RentalNet_Amount;

    @Override
    public void initialize() {
        // The base class initialize runs first, before any listener is attached here.
        super.initialize();
        // A parser failure is printed and shown, but it does not stop the method, so the listeners
        // below are still attached.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
        // Only listeners are attached here; no total is computed, so each derived value changes
        // only when one of its inputs changes later.
        calculateTotalIncomeInit();
        calculateTotalExpensesInit();
        calculateNetRentInit();
    }
    
    /**
     * Stores the model, clears the form, then loads the model's document from its root element. A
     * null model or a null document leaves the form cleared.
     */
    public void setModel(RS0002 rs0002) throws Exception {
        this.rs0002 = rs0002;
        // Clearing comes before the null check, so passing null empties values left over from an
        // earlier model.
        clearZalrotroXBRL();
        if (rs0002 != null) {
            Document doc = rs0002.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
    }
    /**
     * Get the double value of a control.   If the value is null, return 0.0
     * @param glt
     * @return Double
     */
    private Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) { return 0.0; }
        return result;
    }
    /**
     * Null-aware sum: an empty field leaves the sum unchanged, and a null sum takes the field's
     * value. For example, null then 5 then empty gives 5, and all empty gives null.
     */
    private Double addDouble(Double sum, ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) { return sum; }
        if (sum == null) { return result;}
        return sum + result;
    }
    /**
     * A null sum becomes the negated value, so no income and expenses of 300 give -300, not null.
     */
    private Double subtractDouble(Double sum, ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) { return sum; }
        if (sum == null) { return -result;}
        return sum - result ;
    }
    /**
     * Applies the same null rule as the field version above, but to a plain value.
     */
    private Double addDouble(Double sum, Double value) {
        if (value == null) { return sum; }
        if (sum == null) { return value;}
        return sum + value;
    }
    public void calculateTotalIncomeInit() {
        // Each listener ignores the old and new values and recomputes the whole total from the
        // current fields.
        Income_RealEstateProperty_Rental_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalIncome());
        Income_RealEstateProperty_RentalRelatedOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalIncome());
    }
    /**
     * Example: 1200.7 rental and an empty other-income field add to 1200.7, which is written as
     * "1200". Both fields empty clears TotalIncome.
     */
    private void calculateTotalIncome() {
        Double total = null;
        total = addDouble(total,Income_RealEstateProperty_Rental_Amount);
        total = addDouble(total,Income_RealEstateProperty_RentalRelatedOther_Amount);
        if (total == null) { TotalIncome.setZalrotroElementValue(null); } 
        else {
            // A negative sum is written as zero, e.g. -50 plus 20 gives -30, which shows as 0.
            if ( total < 0.0 ) { total = 0.0; }
            // intValue drops the fraction instead of rounding, so 99.9 becomes "99".
            TotalIncome.setZalrotroElementValue(""+total.intValue());
        }
    }
    public void calculateTotalExpensesInit() {
        Expense_RealEstateProperty_Marketing_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_BodyCorporate_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_Borrowing_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_Cleaning_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_CouncilRates_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_DepreciationandAmortisation_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_Gardening_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_Insurance_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_LoanInterest_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_LandTax_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_LegalFees_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_PestControl_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_AgentFeesCommission_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_RepairsAndMaintenance_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_CapitalWorksDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_OfficeSupplies_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_Travel_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_Water_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
        Expense_RealEstateProperty_Sundry_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTotalExpenses());
    }
    /**
     * Sums all 19 expense fields with the same null rule, clamps a negative result to zero and
     * drops the fraction, so 10.6 plus 20.6 gives 31.2, written as "31".
     */
    private void calculateTotalExpenses() {
        Double total = null;
        total = addDouble(total,Expense_RealEstateProperty_Marketing_Amount);
        total = addDouble(total,Expense_RealEstateProperty_BodyCorporate_Amount);
        total = addDouble(total,Expense_RealEstateProperty_Borrowing_Amount);
        total = addDouble(total,Expense_RealEstateProperty_Cleaning_Amount);
        total = addDouble(total,Expense_RealEstateProperty_CouncilRates_Amount);
        total = addDouble(total,Expense_DepreciationandAmortisation_Amount);
        total = addDouble(total,Expense_RealEstateProperty_Gardening_Amount);
        total = addDouble(total,Expense_RealEstateProperty_Insurance_Amount);
        total = addDouble(total,Expense_RealEstateProperty_LoanInterest_Amount);
        total = addDouble(total,Expense_LandTax_Amount);
        total = addDouble(total,Expense_RealEstateProperty_LegalFees_Amount);
        total = addDouble(total,Expense_RealEstateProperty_PestControl_Amount);
        total = addDouble(total,Expense_RealEstateProperty_AgentFeesCommission_Amount);
        total = addDouble(total,Expense_RealEstateProperty_RepairsAndMaintenance_Amount);
        total = addDouble(total,Expense_RealEstateProperty_CapitalWorksDeduction_Amount);
        total = addDouble(total,Expense_RealEstateProperty_OfficeSupplies_Amount);
        total = addDouble(total,Expense_Travel_Amount);
        total = addDouble(total,Expense_RealEstateProperty_Water_Amount);
        total = addDouble(total,Expense_RealEstateProperty_Sundry_Amount);
        if (total == null) { TotalExpenses.setZalrotroElementValue(null); }
        else {
            if ( total < 0.0 ) { total = 0.0; }
            TotalExpenses.setZalrotroElementValue(""+total.intValue());
        }
    }
    public void calculateNetRentInit() {
        // Listens to the totals rather than the raw inputs, so net rent updates only after a total
        // has been rewritten.
        TotalIncome.setSingleChangeListener((observable, oldValue, newValue) -> calculateNetRent());
        TotalExpenses.setSingleChangeListener((observable, oldValue, newValue) -> calculateNetRent());
    }
    /**
     * Computes income minus expenses with no clamp: 1000 minus 1500 gives -500. Both totals empty
     * clears the field, and expenses of 500 with no income give -500.
     */
    private void calculateNetRent() {
        Double total = null;
        total = addDouble(total,TotalIncome);
        total = subtractDouble(total,TotalExpenses);
        if (total == null) { Income_RealEstateProperty_RentalNet_Amount.setZalrotroElementValue(null); }
        else { Income_RealEstateProperty_RentalNet_Amount.setZalrotroElementValue(""+total.intValue()); }
    }

    /**
     * Fills only the tax file number. A null business file leaves the current value unchanged.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        if (businessMasterFile != null) {
            Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
        }
    }

    public void setProfileDetails(Profile profileXBRL) {
            // NO setters for rs0002
    }


}
