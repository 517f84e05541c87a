/*
 * A statement-of-distribution VBox that loads its FXML with itself as root and the 0014 controller
 * as its controller. It forwards change and delete listeners to that same controller.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2024.TaxReturnTRT0012StatementOfDistributionVBox;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0014StatementOfDistributionVBox extends TaxReturnTRT0012StatementOfDistributionVBox {
	
	public TaxReturnTRT0014StatementOfDistributionVBox() throws Exception {
		super();
	}
	
    @Override
    public ZalrotroController getZalrotroController() {
		// The controller is created lazily and then reused, so the loader and the listener methods
		// share one instance.
		if (controller != null) return controller;
		controller = new TaxReturnTRT0014StatementOfDistributionController();
		return controller;
	}
	
	protected void setFXMLLoader() throws Exception {
	    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0014StatementOfDistribution.fxml"));
	    // The VBox itself becomes the FXML root, so the markup fills this node instead of creating
	    // a new one.
	    fxmlLoader.setRoot(this); 
	    // The controller is set before load so that load injects FXML fields into it.
	    fxmlLoader.setController(getZalrotroController()); 
	    fxmlLoader.load();		
	}
	
    /**
     * These casts are valid only while getZalrotroController above created the 0014 controller.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
    	((TaxReturnTRT0014StatementOfDistributionController)controller).setSingleChangeListener(changeListener);
    }
    
    /**
     * The delete listener is delegated to the 0014 controller rather than handled here.
     */
    @Override
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
    	((TaxReturnTRT0014StatementOfDistributionController)controller).addDeleteListener(deleteListener);
    }
}
