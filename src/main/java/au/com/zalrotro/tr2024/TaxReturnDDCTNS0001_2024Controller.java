/*
 * Adds 2024 car and education widgets to the pane fp1, leaving everything else to the 2023
 * controller. Each add method builds a widget and initializes its controller. It then inserts the
 * widget just after the run of same-type widgets that follows its anchor node, so entries stay
 * grouped. A delete listener removes the widget from fp1. On any exception the trace is printed,
 * the message goes to the error display and null is returned.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Education;
import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;

public class TaxReturnDDCTNS0001_2024Controller extends TaxReturnDDCTNS0001_2023Controller {

    public TaxReturnDDCTNS0001_2024Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    protected TaxReturnDDCTNS0001Car addCar() {
        try {
            TaxReturnDDCTNS0001Car sw = new TaxReturnDDCTNS0001_2024Car();
            sw.getZalrotroController().initialize();
            final ObservableList<Node> children = fp1.getChildren();
            // The loop starts at the anchor and steps past consecutive car widgets. For example,
            // with the anchor at 3 and cars at 4 and 5, it stops at 5, so the new car goes in at
            // 6.
            int index = children.indexOf(ddctns0001car);
            while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Car) {
                index++;
            }
            fp1.getChildren().add(index + 1, sw);
            // The listener captures sw, so pressing delete removes only this widget.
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
            return null;
        }
    }

    @FXML
    protected TaxReturnDDCTNS0001Education addEducation() {
        try {
            TaxReturnDDCTNS0001Education sw = new TaxReturnDDCTNS0001_2024Education();
            sw.getZalrotroController().initialize();
            final ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0001education);
            while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Education) {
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
            return null;
        }
    }
}
