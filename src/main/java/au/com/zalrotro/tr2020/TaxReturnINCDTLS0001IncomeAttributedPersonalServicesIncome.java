/*
 * Builds a JavaFX VBox from its own FXML layout and binds it to a single controller that does the
 * work. Its public methods keep no state; each casts the inherited controller field to the
 * matching controller type and forwards the call, so they only work once the constructor's FXML
 * load has run.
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

public class TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome extends ZalrotroNCVBox {

	public TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// The controller is built once and reused; a later call returns it and ignores the
		// ErrorDisplay argument.
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncomeController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome.fxml"));
		fxmlLoader.setRoot(this);
		// Set before load so the loader injects the layout's fields and handlers into this
		// controller, with this box as the root.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncomeController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncomeController)controller).addDeleteListener(deleteListener);
	}

	public void setModel(ZalrotroElement incdtls0001AttributedPersonalServicesIncome) throws Exception {
		((TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncomeController)controller).setModel(incdtls0001AttributedPersonalServicesIncome);
	}
}
