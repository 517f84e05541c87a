/*
 * Adds 2025 car entries to the deductions pane: addCar builds and initializes a
 * TaxReturnDDCTNS0001_2025Car, places it after the cars already following ddctns0001car in fp1,
 * and wires its delete button to remove it again.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

public class TaxReturnDDCTNS0001_2025Controller extends TaxReturnDDCTNS0001_2024Controller {

	public TaxReturnDDCTNS0001_2025Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
	
    @FXML
    protected TaxReturnDDCTNS0001Car addCar () {
    	try {
    		// Add a new copy of DDCTNS0001Car
        	final TaxReturnDDCTNS0001Car sw = new TaxReturnDDCTNS0001_2025Car();
        	sw.getZalrotroController().initialize();
        	ObservableList<javafx.scene.Node> children = fp1.getChildren();
    		int index = children.indexOf(ddctns0001car);
        	// Moves past the cars already placed after ddctns0001car, so with two cars there index
        	// rises by two and the new car goes last in that run.
        	while (fp1.getChildren().get(index+1) instanceof TaxReturnDDCTNS0001Car) {
        		index++;
        	}
        	fp1.getChildren().add(index+1, sw);
        	sw.addDeleteListener(new EventHandler<ActionEvent>() {
    			public void handle(ActionEvent event) {
    				fp1.getChildren().remove(sw);
    			}
    		});
        	return sw;
    	}
    	catch (Exception e) {
    		// Any failure is printed and shown through errorDisplay, and the caller gets null
    		// instead of a car.
    		e.printStackTrace();
    		errorDisplay.displayError(e.getMessage());
    		return null;
    	}    	
    }
}
