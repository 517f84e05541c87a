/*
 * Shows a superannuation lump sum payment entry as a VBox whose content comes from its FXML
 * layout. The constructor performs the load and, through it, creates the controller; setModel,
 * setSingleChangeListener and addDeleteListener then cast the inherited controller field and pass
 * their argument on unchanged.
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

public class TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPayment extends ZalrotroNCVBox {

	public TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPayment(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	/**
	 * The controller is created on the first call and every later call returns that same one.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPaymentController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeSuperannuationLumpSumPayment.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		// Any failure to find or parse the layout is thrown out of the constructor.
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPaymentController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPaymentController)controller).addDeleteListener(deleteListener);
	}

	public void setModel(ZalrotroElement incdtls0001SuperannuationLumpSumPayment) throws Exception {
		((TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPaymentController)controller).setModel(incdtls0001SuperannuationLumpSumPayment);
	}
}
