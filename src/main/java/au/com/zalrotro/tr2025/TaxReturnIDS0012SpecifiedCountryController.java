/*
 * Overrides the specified country controller's dealings handler so it adds IDS0012 specified
 * dealings rows, at most three. Each row is followed in specifieddealingsvbox by a separate delete
 * button.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2022.TaxReturnIDS0010SpecifiedCountryController;
import au.com.zalrotro.tr2022.TaxReturnIDS0010SpecifiedDealings;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIDS0012SpecifiedCountryController extends TaxReturnIDS0010SpecifiedCountryController {
  @FXML
  protected TaxReturnIDS0010SpecifiedDealings addSpecifiedDealings() {
    if (specifieddealingscount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0010SpecifiedDealings sw = new TaxReturnIDS0012SpecifiedDealings();
      sw.getZalrotroController().initialize();
      specifieddealingsvbox.getChildren().add(sw);
      // The button's handler removes only its own row and itself, then frees one slot under the
      // cap. Failures are printed and return null, the same result as a full list.
      Button b = new Button();
      b.setText("Delete specified dealings");
      specifieddealingsvbox.getChildren().add(b);
      specifieddealingscount++;
      b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          specifieddealingsvbox.getChildren().remove(sw);
          specifieddealingsvbox.getChildren().remove(b);
          specifieddealingscount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

}
