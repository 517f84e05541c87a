/*
 * Hosts the salary or wages entry form as a VBox built from FXML, with one controller created
 * during the constructor's load and reused afterwards. Change listener, delete handler and model
 * calls each cast the inherited controller field to the salary or wages controller and forward to
 * it.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.INCDTLS0001SalaryOrWages;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0001IncomeSalaryOrWages extends ZalrotroNCVBox {

	public TaxReturnINCDTLS0001IncomeSalaryOrWages(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// The field is null only before the first call; after that the ErrorDisplay argument is
		// ignored and the same controller returned.
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeSalaryOrWagesController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeSalaryOrWages.fxml"));
		fxmlLoader.setRoot(this);
		// Attached before load so the layout's injected fields and handlers land in this
		// controller.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeSalaryOrWagesController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeSalaryOrWagesController)controller).addDeleteListener(deleteListener);
	}

	/**
	 * Takes the typed salary or wages model rather than a ZalrotroElement.
	 */
	public void setModel(INCDTLS0001SalaryOrWages incdtls0001salaryorwages) throws Exception {
		((TaxReturnINCDTLS0001IncomeSalaryOrWagesController)controller).setModel(incdtls0001salaryorwages);
	}
}
