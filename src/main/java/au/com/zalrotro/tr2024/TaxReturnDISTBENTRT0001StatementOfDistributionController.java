/*
 * Backs one statement-of-distribution row: the owning panel hooks its delete handler onto this
 * row's button, and setSingleChangeListener only stores the listener it is given.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnDISTBENTRT0001StatementOfDistributionController extends ZalrotroBranchController {
    @FXML
    private Button deleteButton;

    protected ChangeListener<String> changeListener=null;

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        this.changeListener=changeListener;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        // Each call adds another handler, and deleteButton is set by FXML loading.
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
}
