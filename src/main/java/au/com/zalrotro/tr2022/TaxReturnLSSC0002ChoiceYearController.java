/*
 * Controller for one choice-year row. It turns a single ZalrotroElement into a fresh
 * namespace-aware DOM document and loads that into the inherited XBRL binding, or clears the
 * binding when given null. It also exposes the row's delete button so that the owning list can
 * remove the row.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnLSSC0002ChoiceYearController extends ZalrotroBranchController {

    public TaxReturnLSSC0002ChoiceYearController() {
        super();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setModel(ZalrotroElement fc) throws Exception {
        if (fc == null) {
            clearZalrotroXBRL();
            return;
        }

        // A new document is built on each call, so nodes from an earlier model never carry over
        // into the next load.
        Document doc = dBuilder.newDocument();
        fc.appendToElement(doc);
        loadZalrotroXBRL(doc, doc.getDocumentElement());
    }

    protected DocumentBuilder dBuilder;

    @FXML private Button deleteButton;

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);}

}
