/*
 * The 2023 controller for the LSSC schedule. initialize runs the parent setup, then assigns the
 * inherited dBuilder a namespace-aware parser that neither loads external entities nor expands
 * entity references; a failure there is printed and shown on errorDisplay. addChoiceYear appends
 * 2023 choice-year entries to choiceyearvbox, up to three. choiceyearcount goes up on each add and
 * down on each delete.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnLSSC0002ChoiceYear;
import au.com.zalrotro.tr2022.TaxReturnLSSC0002Controller;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

import javax.xml.parsers.DocumentBuilderFactory;

public class TaxReturnLSSC0003Controller extends TaxReturnLSSC0002Controller{
    public TaxReturnLSSC0003Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    public void initialize() {
        // The parent runs first, so the dBuilder built below is the one left in place afterwards.
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            // do not resolve external entities in loaded documents
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setExpandEntityReferences(false);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    /**
     * Accepts only LSSC0003 data and forwards it to the parent's setModel.
     */
    public void setModel(LSSC0003 lssc0003) throws Exception {super.setModel(lssc0003);}

    @FXML protected TaxReturnLSSC0002ChoiceYear addChoiceYear() {
        // At three entries the call returns null without showing an error. Deleting an entry frees
        // a slot.
        if (choiceyearcount >= 3) return null;
        try {
            // The 2023 entry type is created so the new row uses the 2023 layout.
            TaxReturnLSSC0002ChoiceYear sw = new TaxReturnLSSC0003ChoiceYear();
            sw.getZalrotroController().initialize();
            choiceyearvbox.getChildren().add(sw);
            // The count rises only after the entry is in the vbox, so an exception before this
            // point leaves it unchanged.
            choiceyearcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    choiceyearvbox.getChildren().remove(sw);
                    choiceyearcount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }
}
