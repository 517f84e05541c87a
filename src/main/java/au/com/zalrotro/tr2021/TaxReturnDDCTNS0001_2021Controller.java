/*
 * Overrides the deduction form's add-car and add-education handlers so that each new row is a 2021
 * car or education widget. Each handler initialises the new widget's controller and inserts the
 * widget into fp1 just after the run of same-kind widgets that follows the template node. It then
 * makes the widget's delete action remove that node from fp1. Any exception is printed and shown
 * through the shared error display, and the handler returns null.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Controller;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Education;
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
        try {
            final TaxReturnDDCTNS0001Car sw = new TaxReturnDDCTNS0001_2021Car();
            sw.getZalrotroController().initialize();

            ObservableList<Node> children = fp1.getChildren();
            int index;
            // Starts at the template node and advances while the next child is also a car widget,
            // so index ends on the last one in the run. For example, a template at 3 with cars at
            // 4 and 5 gives index 5 and an insertion at 6. If the run reaches the end of the list,
            // get(index + 1) throws and the catch reports the error.
            for (index = children.indexOf(ddctns0001car); fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Car; index++) {}

            fp1.getChildren().add(index + 1, sw);

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removes only this widget, so the other rows keep their places.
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

    @FXML
    protected TaxReturnDDCTNS0001Education addEducation() {
        try {
            final TaxReturnDDCTNS0001Education sw = new TaxReturnDDCTNS0001_2021Education();
            sw.getZalrotroController().initialize();

            ObservableList<Node> children = fp1.getChildren();
            int index;
            // Runs the same search as addCar, but stops at the end of the run of education
            // widgets.
            for (index = children.indexOf(ddctns0001education); fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Education; index++) {}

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
