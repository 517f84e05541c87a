/*
 * Extends the IDS0008 controller so that its two add actions create the 2021 material arrangement
 * and hybrid payer mismatch widgets. Each action returns null once its inherited counter reaches
 * 3. Otherwise it initializes a new widget, inserts it into sectiongfp after its anchor node and
 * any widgets of the same base type already following it, and increments the counter. The widget's
 * delete handler removes it and decrements the same counter. Exceptions are printed, shown through
 * errorDisplay, and end in a null return.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnIDS0007HybridPayerMismatch;
import au.com.zalrotro.tr2019.TaxReturnIDS0007MaterialArrangements;
import au.com.zalrotro.tr2020.TaxReturnIDS0008Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;

public class TaxReturnIDS0009Controller extends TaxReturnIDS0008Controller {


    public TaxReturnIDS0009Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    @Override
    protected TaxReturnIDS0007MaterialArrangements addMaterialArrangements() {
        // With three entries already present, the action changes nothing and returns null.
        if (materialarrangementscount >= 3) return null;
        TaxReturnIDS0007MaterialArrangements sw;
        try {
            sw = new TaxReturnIDS0009MaterialArrangements();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = sectiongfp.getChildren();
            int index = children.indexOf(materialarrangementtp);
            // The check uses the 2019 type, so entries of either year count toward the run being
            // skipped.
            while (sectiongfp.getChildren().get(index + 1) instanceof TaxReturnIDS0007MaterialArrangements)
                index++;
            sectiongfp.getChildren().add(index + 1, sw);
            // Counted only after insertion, so a failure while building or placing the widget
            // leaves the count unchanged.
            materialarrangementscount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    sectiongfp.getChildren().remove(sw);
                    // Frees a slot, so after deleting one of three entries another can be added.
                    materialarrangementscount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
        return null;
    }

    @Override
    @FXML
    protected TaxReturnIDS0007HybridPayerMismatch addHybridPayerMismatch() {
        if (hybridpayermismatchcount >= 3) return null;
        TaxReturnIDS0007HybridPayerMismatch sw;
        try {
            sw = new TaxReturnIDS0009HybridPayerMismatch();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = sectiongfp.getChildren();
            int index = children.indexOf(hybridpayermismatchtp);
            while (sectiongfp.getChildren().get(index + 1) instanceof TaxReturnIDS0007HybridPayerMismatch)
                index++;
            sectiongfp.getChildren().add(index + 1, sw);
            hybridpayermismatchcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    sectiongfp.getChildren().remove(sw);
                    hybridpayermismatchcount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
        return null;
    }
}
