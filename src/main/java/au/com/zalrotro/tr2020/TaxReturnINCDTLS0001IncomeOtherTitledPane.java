/*
 * Builds a titled pane from its FXML layout, whose resource name lacks the TitledPane suffix, and
 * attaches one controller created lazily during the constructor's load. Besides the model, change
 * listener and delete handler methods, it exposes loadZalrotroXBRL so a caller can fill the form
 * straight from an XML element; each casts the inherited controller field and forwards.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0001IncomeOtherTitledPane extends ZalrotroTitledPane {

	public TaxReturnINCDTLS0001IncomeOtherTitledPane(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// A second call returns the existing controller, so the loader and later forwarding share
		// one object.
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeOtherController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeOther.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	/**
	 * Loads form values from an element of an existing Document instead of from a model object.
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnINCDTLS0001IncomeOtherController)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}
	public void setModel(ZalrotroElement incdtls0001) throws Exception {
		((TaxReturnINCDTLS0001IncomeOtherController)controller).setModel(incdtls0001);
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeOtherController)controller).setSingleChangeListener(changeListener);
	}
	
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeOtherController)controller).addDeleteListener(deleteListener);
	}
}
