/*
 * Controller for one interposed-entity block: setModel fills its fields from the entity's XBRL
 * document, and addDeleteListener lets the owning view remove the block.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.FTER0003InterposedEntity;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.w3c.dom.Document;

public class TaxReturnFTER0003InterposedEntityController extends ZalrotroBranchController {
    private FTER0003InterposedEntity fter0003InterposedEntity;
    private ErrorDisplay errorDisplay;

    @FXML
    private Button deleteButton;

    public TaxReturnFTER0003InterposedEntityController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    public void setModel(FTER0003InterposedEntity fter0003InterposedEntity) throws Exception {

        this.fter0003InterposedEntity = fter0003InterposedEntity;
        // Clearing comes first, so a null entity, or one whose document cannot be built, leaves
        // the block blank.
        clearZalrotroXBRL();

        if (fter0003InterposedEntity == null) {
            return;
        }
        Document doc = fter0003InterposedEntity.buildDocument();
        if (doc == null) {
            return;
        }
        loadZalrotroXBRL(doc,doc.getDocumentElement());
    }

    /**
     * Adds a further click handler to the injected delete button rather than replacing an existing
     * one.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener){
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
