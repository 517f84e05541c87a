/*
 * Controller for a titled pane that shows one restructuring event. initialize makes a
 * namespace-aware DOM builder. setModel then turns the event into a new document and passes its
 * root to the inherited loadZalrotroXBRL, so initialize must run first. A null event leaves the
 * pane as it was. Callers can also store one string change listener and attach delete handlers to
 * the FXML button.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.IDS0006RestructuringEvent;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnIDS0010RestructuringEventController extends ZalrotroTitledPaneController {

    private DocumentBuilder dBuilder;

    @FXML
    private javafx.scene.control.Button deleteButton;

    protected ChangeListener<String> changeListener;

    public TaxReturnIDS0010RestructuringEventController() {

        changeListener = null;
    }


    @Override
    public void initialize() {
        // The base class is set up before this class makes its own builder.
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        }
        catch (Exception e) {
            // If creating the builder fails, the error is only printed and dBuilder stays null.
            e.printStackTrace();
        }
    }

    public void setModel(IDS0006RestructuringEvent fc) throws Exception {
        if (fc != null) {
            Document doc = dBuilder.newDocument();
            fc.appendToElement(doc);
            loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
    }

    /**
     * This keeps only one listener, and each call replaces the one stored before.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        this.changeListener = changeListener;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        this.deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
}
