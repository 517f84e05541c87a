/*
 * Passes each change of the gross payment field on to whichever listener the parent form last set,
 * and exposes the gross amount for the form's total. The form connects to it through
 * setSingleChangeListener, and through addDeleteListener for the pane's delete button.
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
 * Controller of one individual non-business withholding payment pane: its gross payment feeds the trust's total Australian
 * income through the change listener the form sets.
 */
public class TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsController extends ZalrotroTitledPaneController {

	@FXML private Button deleteButton;
	@FXML private ZalrotroLabelZeroDecimalPositiveAmountTR RemunerationIndividualNonBusinessGrossA;

	protected ChangeListener<String> changeListener = null;

	@Override
	public void initialize() {
		super.initialize();
		if (RemunerationIndividualNonBusinessGrossA != null) {
			// The wrapper reads changeListener at each change, not at registration, so the form
			// can set or replace its listener after initialize. Until a listener is set, changes
			// go nowhere.
			RemunerationIndividualNonBusinessGrossA.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (changeListener != null)
						changeListener.changed(observable, oldValue, newValue);
				}
			});
		}
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		// Replaces any earlier listener; only one is kept.
		this.changeListener = changeListener;
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

	public Double getGross() {
		// Returns the amount as parsed by the field's getDouble, reading the FXML-injected field
		// directly.
		return RemunerationIndividualNonBusinessGrossA.getDouble();
	}
}
