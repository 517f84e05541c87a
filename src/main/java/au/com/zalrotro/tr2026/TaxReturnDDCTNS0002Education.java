/*
 * Loads the self-education FXML layout into this titled pane and hands it a controller that is
 * created once, on demand. Callers reach that controller only through the two listener methods,
 * which cast the shared controller field to its concrete type.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002Education extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002Education() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		// Because creation is lazy, the controller set during the FXML load in the constructor is
		// the one every later call returns.
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002EducationController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002SelfEducation.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002EducationController) controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002EducationController) controller).addDeleteListener(deleteListener);
	}

}
