/*
 * Gives the CTR0014 view its 2023 controller and layout. The first getZalrotroController call
 * creates a TaxReturnCTR0014Controller and caches it in the inherited controller field.
 * setFXMLLoader binds that same instance to taxReturnCTR0014.fxml, with this VBox as root.
 * setModel casts the field back to pass CTR0014 data on, so it relies on getZalrotroController
 * having run first.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnCTR0013VBox;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0014VBox extends TaxReturnCTR0013VBox {
    public TaxReturnCTR0014VBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Later calls return the cached controller, so any ErrorDisplay passed after the first
        // call is ignored.
        if (controller != null) {return controller;} else {
            return controller = new TaxReturnCTR0014Controller(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCTR0014.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast holds only while controller was created by getZalrotroController above.
     */
    public void setModel(CTR0014 ctr0014) throws Exception {
        ((TaxReturnCTR0014Controller) controller).setModel(ctr0014);
    }

}
