/*
 * Controller for a titled pane that loads no model of its own. It keeps a change listener field,
 * which the constructor sets to null, and lets callers attach handlers to the delete button that
 * FXML injects.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;

public class TaxReturnIDS0010OffshoreHybridPayerMismatchController extends ZalrotroTitledPaneController {

    private DocumentBuilder dBuilder;

    @FXML
    private javafx.scene.control.Button deleteButton;

    protected ChangeListener<String> changeListener;

    public TaxReturnIDS0010OffshoreHybridPayerMismatchController() {

        changeListener = null;
    }

    /**
     * Each call adds one more handler without replacing earlier ones; deleteButton must already be
     * injected by FXML.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        this.deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
}
