/*
 * Forwards edits in a payment pane's two amount fields to one replaceable listener, and gives the
 * owner the fields' values as doubles and access to the pane's delete button. initialize must run
 * after FXML injection so it can hook the fields. setSingleChangeListener may be called before or
 * after it, because the forwarder reads the field at each event.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of the superannuation income stream withholding payment pane: its gross payment feeds
 * the trust's total Australian income through the change listener the form sets, and its tax
 * withheld is read with getTax.
 */
public class TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsController extends ZalrotroTitledPaneController {

	@FXML private Button deleteButton;
	@FXML private ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationIncomeStreamGrossA;
	@FXML private ZalrotroLabelZeroDecimalPositiveAmountTR TaxPayAsYouGoWithholdingCreditTaxWithheldA;

	/**
	 * Null until set; edits that arrive while it is null are dropped.
	 */
	protected ChangeListener<String> changeListener = null;

	@Override
	public void initialize() {
		super.initialize();
		// Both fields share this one forwarder. It reads changeListener at each change, so
		// replacing the listener later needs no new registration on the fields.
		ChangeListener<String> forward = new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (changeListener != null)
					changeListener.changed(observable, oldValue, newValue);
			}
		};
		// A field missing from the FXML is skipped here, but getGross and getTax read their field
		// without such a check.
		if (SuperannuationIncomeStreamGrossA != null)
			SuperannuationIncomeStreamGrossA.setSingleChangeListener(forward);
		if (TaxPayAsYouGoWithholdingCreditTaxWithheldA != null)
			TaxPayAsYouGoWithholdingCreditTaxWithheldA.setSingleChangeListener(forward);
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Handlers accumulate; each call adds one more.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

	public Double getGross() {
		return SuperannuationIncomeStreamGrossA.getDouble();
	}

	public Double getTax() {
		return TaxPayAsYouGoWithholdingCreditTaxWithheldA.getDouble();
	}
}
