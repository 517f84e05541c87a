/*
 * Overrides the foreign country controller's dealings handler so it adds IDS0012 foreign dealings
 * rows, at most three. Each row is followed in activitycodevbox by its own delete button.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2022.TaxReturnIDS0010ForeignCountryController;
import au.com.zalrotro.tr2022.TaxReturnIDS0010ForeignDealings;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIDS0012ForeignCountryController extends TaxReturnIDS0010ForeignCountryController {
  @FXML
  protected TaxReturnIDS0010ForeignDealings addForeignDealings() {
    if (activitycodecount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0010ForeignDealings sw = new TaxReturnIDS0012ForeignDealings();
      sw.getZalrotroController().initialize();
      activitycodevbox.getChildren().add(sw);
      // The button sits beside its row rather than inside it. Its handler removes exactly that row
      // and itself and frees a slot. Failures are only printed and return null, like a full list.
      Button b = new Button();
      b.setText("Delete foreign dealings");
      activitycodevbox.getChildren().add(b);
      activitycodecount++;
      b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          activitycodevbox.getChildren().remove(sw);
          activitycodevbox.getChildren().remove(b);
          activitycodecount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
