/*
 * Builds a titled pane from taxReturnIITR0005EmployerLumpSum.fxml with a
 * TaxReturnIITR0005EmployerLumpSumController. Besides forwarding a change listener and delete
 * listeners, it reads three amounts from that controller: gross, five percent gross and tax.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005EmployerLumpSum extends ZalrotroTitledPane {

	public TaxReturnIITR0005EmployerLumpSum() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		if (controller != null)
			return controller;
		// The controller is created on the first call, during the constructor's FXML load, so the
		// three getters find it set once construction has finished.
		return (controller = new TaxReturnIITR0005EmployerLumpSumController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005EmployerLumpSum.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {

		((TaxReturnIITR0005EmployerLumpSumController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

		((TaxReturnIITR0005EmployerLumpSumController) controller).addDeleteListener(deleteListener);
	};

	public Double getGross() {

		return ((TaxReturnIITR0005EmployerLumpSumController) controller).getGross();
	}

	/**
	 * Returns whatever Double the controller gives back; the pane does no arithmetic of its own.
	 */
	public Double getFivePercentGross() {

		return ((TaxReturnIITR0005EmployerLumpSumController) controller).getFivePercentGross();
	}

	public Double getTax() {

		return ((TaxReturnIITR0005EmployerLumpSumController) controller).getTax();
	}
}
