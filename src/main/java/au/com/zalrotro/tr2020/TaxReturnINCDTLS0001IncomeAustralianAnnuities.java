/*
 * Wraps an annuities entry form: the constructor loads its FXML layout with this VBox as the root
 * and a lazily created controller attached. Setting the model, the change listener and delete
 * handlers all go straight through to that controller by casting the inherited controller field.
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

public class TaxReturnINCDTLS0001IncomeAustralianAnnuities extends ZalrotroNCVBox {

	public TaxReturnINCDTLS0001IncomeAustralianAnnuities(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// Returns the existing controller when there is one, so the FXML load and later callers
		// share a single instance.
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeAustralianAnnuitiesController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeAustralianAnnuities.fxml"));
		fxmlLoader.setRoot(this);
		// Must come before load, otherwise the loader would have no object to inject the layout's
		// fields into.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeAustralianAnnuitiesController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeAustralianAnnuitiesController)controller).addDeleteListener(deleteListener);
	}

	public void setModel(ZalrotroElement incdtls0001AustralianAnnuities) throws Exception {
		((TaxReturnINCDTLS0001IncomeAustralianAnnuitiesController)controller).setModel(incdtls0001AustralianAnnuities);
	}
}
