/*
 * Adds 2023 car and education entries to the deduction form's fp1 pane. Each add method builds a
 * 2023 entry and initializes its controller. It then inserts the entry after its template node
 * (ddctns0001car or ddctns0001education) and after any entries of the same type that already
 * follow it. Finally it wires the entry's delete listener to remove it from fp1. Any exception is
 * printed, shown through errorDisplay, and the method returns null.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Education;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;

public class TaxReturnDDCTNS0001_2023Controller extends TaxReturnDDCTNS0001_2021Controller {

    public TaxReturnDDCTNS0001_2023Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML protected TaxReturnDDCTNS0001Car addCar() {
        try {
            // The 2023 car subclass is used so the new entry loads the 2023 layout.
            TaxReturnDDCTNS0001Car sw = new TaxReturnDDCTNS0001_2023Car();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0001car);
            while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Car) index++;
            // Example: template at 3 and cars at 4 and 5. The loop moves index to 4, then 5, and
            // stops because child 6 is not a car, so the new entry goes in at 6 and entries stay
            // in the order they were added.
            fp1.getChildren().add(index + 1, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // The listener captures sw, so deleting removes only this entry.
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

    @FXML protected TaxReturnDDCTNS0001Education addEducation() {
        try {
            // The 2023 education subclass is created, so the entry uses
            // taxReturnDDCTNS0001SelfEducation2023.fxml.
            TaxReturnDDCTNS0001Education sw = new TaxReturnDDCTNS0001Education2023();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0001education);
            while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Education) index++;
            // This uses the same placement rule as addCar: after the template and any education
            // entries already following it.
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
