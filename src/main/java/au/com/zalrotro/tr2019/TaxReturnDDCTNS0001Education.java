/*
 * Loads the self-education FXML layout into this titled pane, with the pane as root and a
 * TaxReturnDDCTNS0001EducationController as controller. The constructor performs the load, and the
 * two listener methods pass their arguments straight to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Education extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001Education() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001EducationController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001SelfEducation.fxml"));
		
		// setRoot and setController must come before load. With a root set, the FXML has to use
		// fx:root, and load fails if the FXML also names its own controller.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	/**
	 * The cast relies on the constructor having created the controller through
	 * getZalrotroController.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001EducationController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001EducationController)controller).addDeleteListener(deleteListener);
	}
}
