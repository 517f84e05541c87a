package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Custom widget TaxReturnDDCTNS0002Clothing
 */
public class TaxReturnDDCTNS0002Clothing extends ZalrotroTitledPane {

    /**
     * Create the widget and load its fxml file.
     */
    public TaxReturnDDCTNS0002Clothing() throws Exception {        
        // Loading in the constructor creates the controller before the listener setters cast it.
        setFXMLLoader();
    }

    /**
     * Get or create the ZalrotroController instance.
     * This method is called in the method setFXMLLoader()
     * @return The ZalrotroController instance
     */
    @Override
    public ZalrotroController getZalrotroController() {
        // Returns one shared instance, so the controller bound by the loader is the one the
        // setters cast.
        if(controller != null)
            return controller;
        else
            return controller = new TaxReturnDDCTNS0002ClothingController();
    }

    /**
     * Initialize and load the fxml file for this widget into FXMLLoader
     * This will also call getZalrotroController(), the controller instance
     * will be attached to FXMLLoader.
     */
    protected void setFXMLLoader() throws Exception {
        // The name resolves against this class's package, so the fxml file must sit beside the
        // class.
        FXMLLoader fxmlLoader =
            new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002Clothing.fxml"));

        // Assign this widget to be root
        fxmlLoader.setRoot(this);

        // Assign the ZalrotroController instance
        fxmlLoader.setController(getZalrotroController());
    	
        // Needs root and controller set first; any load failure escapes the constructor.
        fxmlLoader.load();
    }

    /**
     * Set the change listener on the controller.
     * @param changeListener
     */
    public void setSingleChangeListener( ChangeListener<String> changeListener) {
    	((TaxReturnDDCTNS0002ClothingController) controller).setSingleChangeListener(changeListener);
    }
    
    /**
     * add a listener for the delete button click
     * @param deleteListener
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnDDCTNS0002ClothingController) controller).addDeleteListener(deleteListener);
    }  
    
}
