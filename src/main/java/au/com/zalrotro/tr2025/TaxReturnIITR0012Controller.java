/*
 * Extends the 2024 individual return controller for 2025. It supplies an IITR0012 model and
 * forwards INCDTLS0006 income details through the inherited INCDTLS0005 setter. It also re-wires
 * the spouse adjusted taxable income recalculation, so a change to any of thirteen spouse fields
 * reruns updateSpouseAdjustedTI.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnIITR0011Controller;
import au.com.zalrotro.trn.IITR0012;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnIITR0012Controller extends TaxReturnIITR0011Controller {

    public TaxReturnIITR0012Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    protected IITR0012 createModel() throws Exception {
        // Through dynamic dispatch, inherited code that calls createModel gets this 2025 model.
        return new IITR0012();
    }

    public void setModelINCDTLS0006(INCDTLS0006 model) throws Exception {
        // This compiles only because INCDTLS0006 is assignable to the parameter type of
        // setModelINCDTLS0005, so the 2025 details go through the same handling.
        super.setModelINCDTLS0005(model);
    }

    @Override
    public void updateSpouseAdjustedTIInit() {
        // Each listener ignores the old and new values and recomputes from all the fields, so the
        // order of registration does not matter. A new input to the spouse figure needs its own
        // line here; otherwise edits to it will not refresh the result until some listed field
        // changes.
        PersonDemographicDetails_Deceased_Indicator_SPOUSE.setSingleComboChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        Income_Taxable_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        IncomeTax_TrustIncomeNotIncludedInTaxableIncome_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        IncomeTax_FamilyTrustDistributionWhereTaxPaid_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        Income_FringeBenefitsReportable_Amount_SPOUSEELIGIBLE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        Income_FringeBenefitsReportable_Amount_SPOUSEINELIGIBLE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        Pension_Total_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        Pension_SpouseExempt_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        SuperannuationContribution_EmployerReportable_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        Pension_TaxFree_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        InternationalDealings_ForeignIncomeTarget_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        Tax_Losses_InvestmentNet_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
        ChildSupport_Payment_Amount_SPOUSE.setSingleChangeListener((observable, oldValue, newValue) -> updateSpouseAdjustedTI());
    }

}
