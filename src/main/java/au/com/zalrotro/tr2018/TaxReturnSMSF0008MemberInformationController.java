/*
 * Backs a form that records one superannuation member's balances and keeps two derived fields
 * current. Each contribution field's listener re-adds every contribution field into the member
 * total. The opening balance, earnings, rollover, payment and member-total listeners re-derive the
 * closing balance from those fields. If writing a field notifies its own listener, one
 * contribution edit flows through to the member total, then to the closing balance, and then to
 * whatever listener the owner registered. The add and subtract helpers treat an empty field as
 * absent rather than zero, so the derived fields stay empty until at least one input has a value.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

/**
 * Tax Return - Common - SMSF0008: Member Information Data
 */
public class TaxReturnSMSF0008MemberInformationController extends ZalrotroBranchController {
	/**
	 * Pattern "#0.00" always gives two decimals and at least one integer digit, with no grouping
	 * separator: 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
	 */
	protected NumberFormat format2dp = new DecimalFormat("#0.00");

	@FXML
	protected ZalrotroLabelLabel Report_ItemOrder_Number;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber OpeningAccountBalance;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_EmployerContributions_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_PersonalContributions_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_CapitalGainsTaxSmallBusinessRetirementExemption_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_CapitalGainsTaxSmallBusinessExemption_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_PersonalInjuryElection_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_SpouseAndChildContributions_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_OtherThirdPartyContributions_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_ForeignSuperannuationFundAssessable_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_ForeignSuperannuationFundNonAssessable_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_TransferFromReserveAssessable_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_TransferFromReserveNonAssessable_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_NonComplyingFundsAndPreviouslyNonComplyingFunds_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_TotalOther_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationContribution_MemberTotal_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalNumber SuperannuationContribution_MemberAllocatedEarningsOrLosses_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationRollover_Received_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationRollover_Paid_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationPayment_BenefitLumpSum_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationPayment_BenefitPensions_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber SuperannuationBenefit_AccountBalance_Amount_Closing;

	/**
	 * Owner's listener for closing-balance changes; it stays null until setSingleChangeListener is
	 * called, which is why the forwarder checks it before calling.
	 */
	protected ChangeListener<String> changeListener = null;

	public void initialize() {
		super.initialize();
		// Forward closing balance changes to the registered listener
		SuperannuationBenefit_AccountBalance_Amount_Closing.setSingleChangeListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (changeListener != null)
					changeListener.changed(observable, oldValue, newValue);
			}
		});
		// The opening balance feeds only the closing balance, so it does not trigger a
		// contribution recount.
		OpeningAccountBalance.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateClosingBalance();
		});
		// Every contribution input, including the "total other" field, re-runs the full recount
		// rather than adjusting the total by the changed amount.
		SuperannuationContribution_EmployerContributions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalContributions();
		});
		SuperannuationContribution_PersonalContributions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalContributions();
		});
		SuperannuationContribution_CapitalGainsTaxSmallBusinessRetirementExemption_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_CapitalGainsTaxSmallBusinessExemption_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_PersonalInjuryElection_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalContributions();
		});
		SuperannuationContribution_SpouseAndChildContributions_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_OtherThirdPartyContributions_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_ForeignSuperannuationFundAssessable_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_ForeignSuperannuationFundNonAssessable_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_TransferFromReserveAssessable_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_TransferFromReserveNonAssessable_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_NonComplyingFundsAndPreviouslyNonComplyingFunds_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateTotalContributions();
				});
		SuperannuationContribution_TotalOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalContributions();
		});
		// This listener links the two derived values: a recomputed member total also refreshes the
		// closing balance.
		SuperannuationContribution_MemberTotal_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateClosingBalance();
		});
		// This field uses the signed two-decimal type, unlike its neighbours, so an allocated loss
		// can reduce the closing balance.
		SuperannuationContribution_MemberAllocatedEarningsOrLosses_Amount
				.setSingleChangeListener((observable, oldValue, newValue) -> {
					updateClosingBalance();
				});
		SuperannuationRollover_Received_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateClosingBalance();
		});
		SuperannuationRollover_Paid_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateClosingBalance();
		});
		SuperannuationPayment_BenefitLumpSum_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateClosingBalance();
		});
		SuperannuationPayment_BenefitPensions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateClosingBalance();
		});
	}

	/**
	 * Holds at most one listener; a second call replaces the first, and passing null turns off
	 * forwarding.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Adds a field's parsed value to a running total while keeping "nothing yet" as null. For
	 * example, null plus a field holding 12.5 gives 12.5, and 12.5 plus an empty field stays 12.5.
	 */
	protected Double addDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null)
			return d;
		if (d == null)
			return result;
		return d + result;
	}

	protected Double subtractDouble(Double d, Double d2) {
		Double result = d2;
		if (result == null)
			return d;
		if (d == null)
			return -d2;
		return d - d2;
	}

	/**
	 * Reads the second field only when the first has a value; if both are empty the result is
	 * null.
	 */
	protected Double addDouble(ZalrotroLabelText t1, ZalrotroLabelText t2) {
		Double d1 = t1.getDouble();
		if (d1 == null)
			return t2.getDouble();
		Double d2 = t2.getDouble();
		if (d2 == null)
			return d1;
		return d1 + d2;
	}

	/**
	 * Subtracts a field from a running total. With no total yet, it returns the negated value, so
	 * null minus 40 gives -40 rather than staying null.
	 */
	protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null)
			return d;
		if (d == null)
			return -result;
		return d - result;
	}

	/**
	 * Same null rule as the field-based overload, for two values already parsed.
	 */
	protected Double addDouble(Double d, Double dd) {
		if (dd == null)
			return d;
		if (d == null)
			return dd;
		return d + dd;
	}

	/**
	 * Passing null through keeps an empty total as an empty field instead of formatting it as
	 * "0.00".
	 */
	protected String formatTwoDp(Double amount) {
		if (amount == null)
			return null;
		return format2dp.format(amount);
	}

	/**
	 * Derives the closing balance as opening balance plus member total, earnings and rollovers
	 * received, minus rollovers paid, lump sums and pensions. For example, 1000 + 500 - 200 + 0 -
	 * 100 - 0 - 50 gives "1150.00".
	 */
	public void updateClosingBalance() {
		// Compute the new member balance for this branch
		Double total = null;
		// Starting from null lets every step skip empty fields, so the result stays null only when
		// all seven fields are empty.
		total = addDouble(total, OpeningAccountBalance);
		total = addDouble(total, SuperannuationContribution_MemberTotal_Amount);
		total = addDouble(total, SuperannuationContribution_MemberAllocatedEarningsOrLosses_Amount);
		total = addDouble(total, SuperannuationRollover_Received_Amount);
		// Outflows are subtracted after all additions; because empty fields are skipped, a form
		// with only payments filled in goes negative here.
		total = subtractDouble(total, SuperannuationRollover_Paid_Amount);
		total = subtractDouble(total, SuperannuationPayment_BenefitLumpSum_Amount);
		total = subtractDouble(total, SuperannuationPayment_BenefitPensions_Amount);
		if (total == null)
			// Empty value when nothing provided
			SuperannuationBenefit_AccountBalance_Amount_Closing.setZalrotroElementValue(null);
		else {
			// A negative balance is shown as zero: an opening balance of 100 with a lump sum of
			// 300 gives -200, which is written as "0.00".
			if (total < 0.0) {
				total = 0.0;
			}
			SuperannuationBenefit_AccountBalance_Amount_Closing.setZalrotroElementValue(formatTwoDp(total));
		}
	}

	/**
	 * Sums all thirteen contribution fields into the member total. That write can in turn trigger
	 * the closing-balance recalculation through the member-total listener.
	 */
	public void updateTotalContributions() {
		// Compute the total contributions for this branch
		Double total = null;
		total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount);
		total = addDouble(total, SuperannuationContribution_PersonalContributions_Amount);
		total = addDouble(total, SuperannuationContribution_CapitalGainsTaxSmallBusinessRetirementExemption_Amount);
		total = addDouble(total, SuperannuationContribution_CapitalGainsTaxSmallBusinessExemption_Amount);
		total = addDouble(total, SuperannuationContribution_PersonalInjuryElection_Amount);
		total = addDouble(total, SuperannuationContribution_SpouseAndChildContributions_Amount);
		total = addDouble(total, SuperannuationContribution_OtherThirdPartyContributions_Amount);
		total = addDouble(total, SuperannuationContribution_ForeignSuperannuationFundAssessable_Amount);
		total = addDouble(total, SuperannuationContribution_ForeignSuperannuationFundNonAssessable_Amount);
		total = addDouble(total, SuperannuationContribution_TransferFromReserveAssessable_Amount);
		total = addDouble(total, SuperannuationContribution_TransferFromReserveNonAssessable_Amount);
		total = addDouble(total, SuperannuationContribution_NonComplyingFundsAndPreviouslyNonComplyingFunds_Amount);
		total = addDouble(total, SuperannuationContribution_TotalOther_Amount);
		if (total == null)
			// Empty value when nothing provided
			SuperannuationContribution_MemberTotal_Amount.setZalrotroElementValue(null);
		else {
			// Any negative sum is written as "0.00", the same floor the closing balance uses.
			if (total < 0.0) {
				total = 0.0;
			}
			SuperannuationContribution_MemberTotal_Amount.setZalrotroElementValue(formatTwoDp(total));
		}
	}

	/**
	 * Returns the closing field's parsed value, which is null while the field is empty.
	 */
	public Double getClosingBalance() {
		return this.SuperannuationBenefit_AccountBalance_Amount_Closing.getDouble();
	}

	public void setReportItemOrderNumber(String value) {
		this.Report_ItemOrder_Number.setText(value);
	}
}
