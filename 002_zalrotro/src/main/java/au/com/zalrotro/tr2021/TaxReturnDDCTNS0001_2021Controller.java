/*
 * Adds cars to the deduction form using the 2021 car widget in place of the inherited one. Each
 * new widget is initialized, placed after the anchor node ddctns0001car and any cars already
 * following it, and given a delete handler that removes it. Any exception is printed and shown
 * through errorDisplay, and null is returned.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;

public class TaxReturnDDCTNS0001_2021Controller extends TaxReturnDDCTNS0001Controller {


    public TaxReturnDDCTNS0001_2021Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    protected TaxReturnDDCTNS0001Car addCar() {
        TaxReturnDDCTNS0001Car sw;
        try {
            sw = new TaxReturnDDCTNS0001_2021Car();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0001car);
            // Skips the run of existing cars. For example, an anchor at 4 with cars at 5 and 6
            // gives insert index 7.
            while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Car) {
                index++;
            }
            fp1.getChildren().add(index + 1, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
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
