/*
 * Computes a car deduction claim in a titled pane by one of two methods chosen in a combo:
 * kilometres times a rate, or a recorded percentage of summed amount and depreciation. Listeners
 * attached in initialize run the matching calculation whenever an input changes. Changing the
 * method clears the other method's fields and recomputes. Results are written back as two-decimal
 * strings, or null when inputs are missing. The calculation methods assume every field they touch
 * was injected.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2018.ZalrotroLabelCarCalculationMethodCodeCombo;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.util.Pair;

public class TaxReturnDDCTNS0002EducationController extends ZalrotroTitledPaneController {

	@FXML
	private Button deleteButton;

	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;
	
	/**
	 * The pattern gives at least one integer digit and exactly two decimals, so 0.5 becomes
	 * "0.50".
	 */
	private NumberFormat format2dp = new DecimalFormat("#0.00");

	@FXML
	protected ZalrotroLabelCarCalculationMethodCodeCombo IncomeTaxDeductionCarCalculationMethodC;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTaxDeductionCarBusinessKilometresN;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTaxDeductionCarCentsPerKmClaimableAmount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber IncomeTaxDeductionCarLogBookMethodBusinessUseRecordedP;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTaxDeductionCarLogBookMethodA;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTaxDeductionCarLogBookMethodDepreciationA;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTaxDeductionCarLogBookMethodClaimableAmount;

	@Override
	public void initialize() {
		super.initialize();

		super.initialize();
		// Each listener is attached only when its widget was injected, so a layout may omit fields
		// without failing here.
		if (IncomeTaxDeductionCarCalculationMethodC != null) {
			// The old and new pairs are ignored; setMethod reads the combo's current value itself.
			IncomeTaxDeductionCarCalculationMethodC.setSingleComboChangeListener(new ChangeListener <Pair<String,String>>() {

				@Override
				public void changed(ObservableValue<? extends Pair<String,String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
					setMethod();
				}

			});
		}
		if (IncomeTaxDeductionCarBusinessKilometresN != null) {
			IncomeTaxDeductionCarBusinessKilometresN.setSingleChangeListener(new ChangeListener <String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					calculateCentsPerKmAmount();
				}

			});
		}
		// All three logbook inputs call the same method, which always reads the current values of
		// all three rather than the changed one.
		if (IncomeTaxDeductionCarLogBookMethodBusinessUseRecordedP != null) {
			IncomeTaxDeductionCarLogBookMethodBusinessUseRecordedP.setSingleChangeListener(new ChangeListener <String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					calculateLogBookAmount();
				}

			});
		}
		if (IncomeTaxDeductionCarLogBookMethodA != null) {
			IncomeTaxDeductionCarLogBookMethodA.setSingleChangeListener(new ChangeListener <String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					calculateLogBookAmount();
				}

			});
		}
		if (IncomeTaxDeductionCarLogBookMethodDepreciationA != null) {
			IncomeTaxDeductionCarLogBookMethodDepreciationA.setSingleChangeListener(new ChangeListener <String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					calculateLogBookAmount();
				}

			});
		}
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Call only after FXML injection, since deleteButton is null before it; each call adds another
	 * handler.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
	/**
	 * A null argument counts as absent, not zero: (100.0, null) gives 100.0, and two nulls give
	 * null.
	 */
	public Double addDouble(Double d1, Double d2) {
		if (d1 == null) return d2;
		if (d2 == null) return d1;
		return d1.doubleValue() + d2.doubleValue();
	}
	protected void calculateCentsPerKmAmount() {
		// When getDouble gives null, the claimable amount is cleared; otherwise kilometres are
		// multiplied by 0.88, so 1234 becomes "1085.92".
		Double d = IncomeTaxDeductionCarBusinessKilometresN.getDouble();
		if (d != null) {
			IncomeTaxDeductionCarCentsPerKmClaimableAmount.setZalrotroElementValue(format2dp.format(d.doubleValue() * .88));
		}
		else {
			IncomeTaxDeductionCarCentsPerKmClaimableAmount.setZalrotroElementValue(null);
		}
	}
	/**
	 * Claimable amount is percentage times (amount plus depreciation) divided by 100: 60, 5000 and
	 * 2000 give 60 * 7000 / 100 = "4200.00".
	 */
	protected void calculateLogBookAmount() {
		Double d = IncomeTaxDeductionCarLogBookMethodBusinessUseRecordedP.getDouble();
		if (d != null) {
			Double total = IncomeTaxDeductionCarLogBookMethodA.getDouble();
			total = addDouble(total,IncomeTaxDeductionCarLogBookMethodDepreciationA.getDouble());
			// The total is null only when both amounts are null; a single amount is used on its
			// own.
			if (total == null) {
				IncomeTaxDeductionCarLogBookMethodClaimableAmount.setZalrotroElementValue(null);
			}
			else {
				IncomeTaxDeductionCarLogBookMethodClaimableAmount.setZalrotroElementValue(format2dp.format(d.doubleValue() * total.doubleValue() /100.0));
			}
		}
		else {
			// A missing percentage clears the result even when amounts are present.
			IncomeTaxDeductionCarLogBookMethodClaimableAmount.setZalrotroElementValue(null);
		}
	}

	protected void setMethod() {
		String method = IncomeTaxDeductionCarCalculationMethodC.getZalrotroElementValue();
		// A null or empty selection leaves every field unchanged.
		if (method == null) return;
		if (method.isEmpty()) return;
		
		// Only these two exact strings act; any other value changes nothing.
		if (method.equals("Cents per kilometre")) {
			IncomeTaxDeductionCarLogBookMethodBusinessUseRecordedP.setZalrotroElementValue(null);
			IncomeTaxDeductionCarLogBookMethodA.setZalrotroElementValue(null);
			IncomeTaxDeductionCarLogBookMethodDepreciationA.setZalrotroElementValue(null);
			// The result is cleared here as well as the inputs, so it ends up empty whether or not
			// clearing the inputs fires their listeners.
			IncomeTaxDeductionCarLogBookMethodClaimableAmount.setZalrotroElementValue(null);
			// Kilometres are kept, so switching back restores the amount from them.
			calculateCentsPerKmAmount();
		}
		else if (method.equals("Logbook")) {
			// The logbook inputs are kept, so the recalculation restores the logbook amount from
			// them.
			IncomeTaxDeductionCarBusinessKilometresN.setZalrotroElementValue(null);
			IncomeTaxDeductionCarCentsPerKmClaimableAmount.setZalrotroElementValue(null);
			calculateLogBookAmount();
		}
	}
}
