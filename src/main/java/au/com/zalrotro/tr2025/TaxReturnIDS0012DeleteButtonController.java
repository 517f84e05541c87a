/*
 * Gives other code a way to attach click handlers to the delete button, which FXML loading injects
 * into the private field.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Common standalone delete button controller
 */
public class TaxReturnIDS0012DeleteButtonController extends ZalrotroBranchController {
    @FXML
    private Button deleteButton;

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        // Handlers are added, not replaced, so each listener passed in runs on every click;
        // calling this before injection throws a NullPointerException.
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
        
    }
    

}
