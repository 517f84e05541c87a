/*
 * Packages one other-deduction entry as a titled pane whose controller is created lazily and bound
 * by the FXML loader. A parent registers change and delete listeners through it and reads its
 * gross amount to build totals.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0007OtherDeductionVBox extends ZalrotroTitledPane {

	/**
	 * Loads the layout during construction so the delegates can use controller at once.
	 */
	public TaxReturnTRT0007OtherDeductionVBox() throws Exception {
		super();
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		// Returns the cached controller so the loader and delegates share one instance.
		if (controller != null)
			return controller;
		return controller = new TaxReturnTRT0007OtherDeductionController();
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0007OtherDeductions.fxml"));
		// Fix to setup the correct controller so we use this widgets controller
		fxmlLoader.setRoot(this);
		// Binds the loaded fields to this pane's own controller.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnTRT0007OtherDeductionController) controller)
				.setSingleChangeListener(changeListener);
	}

	/**
	 * Lets the parent remove this entry when its delete action fires.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener){
		((TaxReturnTRT0007OtherDeductionController) controller)
				.addDeleteListener(deleteListener);
	}

	/**
	 * Provides the gross amount a parent sums across entries.
	 */
	public Double getGross() {
		return ((TaxReturnTRT0007OtherDeductionController) controller).getGross();
	}
}
