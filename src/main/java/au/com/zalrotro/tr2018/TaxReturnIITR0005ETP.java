/*
 * Builds a titled pane from taxReturnIITR0005ETP.fxml with a TaxReturnIITR0005ETPController. It
 * forwards a change listener and delete listeners to that controller and reads gross and tax
 * amounts back from it.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005ETP extends ZalrotroTitledPane {

	public TaxReturnIITR0005ETP() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		if (controller != null)
			return controller;
		return (controller = new TaxReturnIITR0005ETPController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005ETP.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {

		((TaxReturnIITR0005ETPController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

		((TaxReturnIITR0005ETPController) controller).addDeleteListener(deleteListener);
	};

	/**
	 * Reads the amount from the controller on each call; the pane keeps no copy, so the value
	 * reflects the controller at that moment.
	 */
	public Double getGross() {

		return ((TaxReturnIITR0005ETPController) controller).getGross();
	}

	public Double getTax() {

		return ((TaxReturnIITR0005ETPController) controller).getTax();
	}
}
