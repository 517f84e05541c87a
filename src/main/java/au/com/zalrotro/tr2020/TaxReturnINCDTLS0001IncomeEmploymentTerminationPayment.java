/*
 * Presents an employment termination payment entry as a VBox loaded from FXML, with one controller
 * holding the form logic. The constructor runs the load, which also creates the controller; the
 * other public methods delegate to it after casting the inherited controller field, so they rely
 * on that load having happened first.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0001IncomeEmploymentTerminationPayment extends ZalrotroNCVBox {

	public TaxReturnINCDTLS0001IncomeEmploymentTerminationPayment(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// The first call, made during the FXML load, builds the controller, and each later call
		// gets that same object.
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeEmploymentTerminationPaymentController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeEmploymentTerminationPayment.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		// A layout resource that cannot be read or parsed makes this throw, and the constructor
		// passes that on to its caller.
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeEmploymentTerminationPaymentController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeEmploymentTerminationPaymentController)controller).addDeleteListener(deleteListener);
	}

	public void setModel(ZalrotroElement incdtls0001EmploymentTerminationPayment) throws Exception {
		((TaxReturnINCDTLS0001IncomeEmploymentTerminationPaymentController)controller).setModel(incdtls0001EmploymentTerminationPayment);
	}
}
