/*
 * Loads the personal super contributions FXML layout into this titled pane, with the pane as root
 * and a TaxReturnDDCTNS0001PersonalSuperController as controller. The constructor performs the
 * load, and the change and delete listener methods forward to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001PersonalSuper extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001PersonalSuper() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		// A controller that is already set is returned unchanged, so the instance built during
		// loading is never replaced.
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001PersonalSuperController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001PersonalSuperContributions.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001PersonalSuperController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001PersonalSuperController)controller).addDeleteListener(deleteListener);
	}
}
