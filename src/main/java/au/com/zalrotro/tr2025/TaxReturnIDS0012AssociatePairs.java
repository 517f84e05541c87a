/*
 * Associate pairs row with a delete button: the constructor loads
 * taxReturnIDS0012AssociatePairs.fxml with a cached TaxReturnIDS0012DeleteButtonController, and
 * addDeleteListener hands a delete handler to that controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0012AssociatePairs extends ZalrotroNCVBox {

	public TaxReturnIDS0012AssociatePairs() throws Exception {
		setFXMLLoader();
	}
	
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		return controller = new TaxReturnIDS0012DeleteButtonController();
	}
	
    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0012AssociatePairs.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
    
	/**
	 * The cast relies on the constructor's setFXMLLoader call, which has already created the
	 * controller through getZalrotroController.
	 */
	public void addDeleteListener(javafx.event.EventHandler<ActionEvent> deleteListener) {
		((TaxReturnIDS0012DeleteButtonController)controller).addDeleteListener(deleteListener);
	}
}
