/*
 * Renders a material arrangements entry as a titled pane whose content is loaded from
 * taxReturnIDS0010MaterialArrangements.fxml in the same package. During construction
 * getZalrotroController creates a TaxReturnIDS0010MaterialArrangementsController, the loader binds
 * it with this pane as the root, and the load runs. addDeleteListener, the one public method
 * beyond that, passes delete handlers to the controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010MaterialArrangements represents a Taxation Returns SmartForm TitledPane,
 * for a MaterialArrangements.
 */
public class TaxReturnIDS0010MaterialArrangements extends ZalrotroTitledPane {
    public TaxReturnIDS0010MaterialArrangements() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010MaterialArrangementsController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010MaterialArrangements.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) { ((TaxReturnIDS0010MaterialArrangementsController)controller).addDeleteListener(deleteListener); }
}
