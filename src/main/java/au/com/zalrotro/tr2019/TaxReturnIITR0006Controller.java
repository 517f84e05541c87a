package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIITR0005Controller;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import javafx.fxml.FXML;

/**
 * Controller for the IITR0006 return form. It keeps the IITR0005 form logic and also holds the
 * deductions schedule given with the return.
 */
public class TaxReturnIITR0006Controller extends TaxReturnIITR0005Controller
{
	/**
	 * Deductions schedule last given to setModelDDCTNS0001; may be null.
	 */
	protected DDCTNS0001 ddctns0001;

	/**
	 * Investment and rental property related deductions carried from the deductions schedule
	 * into the loss calculations; null while the schedule gives none.
	 */
	protected Double deductionsScheduleInvestmentRelated = null;
	protected Double deductionsScheduleRentRelated = null;

	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_EmployeeShareScheme_TaxUpfrontReducibleDiscount_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_EmployeeShareScheme_TaxUpfrontNonReducibleDiscount_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_EmployeeShareScheme_DeferralDiscount_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_EmployeeShareScheme_AcquiredBeforeJuly2009Discount_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_EmployeeShareScheme_ForeignSourceDiscount_Amount;

	public TaxReturnIITR0006Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	public void setModel(IITR0006 iitr0006) throws Exception
	{
		super.setModel(iitr0006);
	}

	public void setModelDDCTNS0001(DDCTNS0001 ddctns0001) throws Exception
	{
		this.ddctns0001 = ddctns0001;
	}
}
