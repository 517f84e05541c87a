/*
 * Shows one income amount in a deletable row, giving its value as the gross figure and passing
 * each text change to the single listener last set. The forwarder is installed once in initialize
 * and reads the field on every change, so a listener set later still gets events.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TaxReturnPTR0013OtherAustralianIncomeController extends TaxReturnIDS0012DeleteButtonController {

	// Injected by fx:id from the FXML, so the name must match it
	@FXML private ZalrotroLabelZeroDecimalPositiveAmountTR A;

	/**
	 * Null drops changes, and setting it again replaces the old listener rather than adding one.
	 */
	protected ChangeListener<String> changeListener = null;

	public void initialize() {
		super.initialize();

		if (A != null)
			A.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (changeListener != null)
						changeListener.changed(observable, oldValue, newValue);
				}
			});
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}

	public Double getGross() {
		return A.getDouble();
	}

}
