/*
 * Titled-pane controller whose only behaviour of its own is letting outside code react to its
 * delete button.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;

public class TaxReturnIDS0010MaterialArrangementsController extends ZalrotroTitledPaneController {


    private DocumentBuilder dBuilder;

    @FXML
    private Button deleteButton;
    protected ChangeListener<String> changeListener = null;

    /**
     * Each call adds one more handler; none are replaced or removed here.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
