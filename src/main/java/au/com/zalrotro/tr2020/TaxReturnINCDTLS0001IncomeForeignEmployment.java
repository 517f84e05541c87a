/*
 * Hosts the foreign employment entry form: the constructor loads its FXML with this VBox as the
 * root and attaches the controller below, created once. Unlike the generic wrappers, setModel
 * takes the typed foreign employment model; it and the listener methods cast the inherited
 * controller field and forward to it.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.INCDTLS0001ForeignEmployment;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0001IncomeForeignEmployment extends ZalrotroNCVBox {

	public TaxReturnINCDTLS0001IncomeForeignEmployment(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	/**
	 * Only builds a controller while the inherited field is null; afterwards the same one is
	 * returned.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeForeignEmploymentController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeForeignEmployment.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeForeignEmploymentController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeForeignEmploymentController)controller).addDeleteListener(deleteListener);
	}

	/**
	 * The controller clears and rebuilds its repeating sections from this model, so one call
	 * replaces whatever was shown before.
	 */
	public void setModel(INCDTLS0001ForeignEmployment incdtls0001foreignemployment) throws Exception {
		((TaxReturnINCDTLS0001IncomeForeignEmploymentController)controller).setModel(incdtls0001foreignemployment);
	}
}
