/*
 * Top-level container for the IDS0007 form. It loads taxReturnIDS0007.fxml with a
 * TaxReturnIDS0007Controller and passes the IDS0007 model on to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIDS0006VBox;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0007VBox extends TaxReturnIDS0006VBox {
    public TaxReturnIDS0007VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(final ErrorDisplay errorDisplay) {
        // errorDisplay matters only on the first call, which creates the controller; later calls
        // return the existing one whatever is passed.
        if (controller != null) {
            return controller;
        }
        controller = new TaxReturnIDS0007Controller(errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(final ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0007.fxml"));
        fxmlLoader.setRoot(this);
        // Creating the controller here, before load, lets the loader inject the form's fields and
        // the sectiongfp pane into it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast holds because getZalrotroController only ever creates a TaxReturnIDS0007Controller
     * here.
     */
    public void setModel(IDS0007 ids0007) throws Exception {
        ((TaxReturnIDS0007Controller) controller).setModel(ids0007);
    }
}
