/*
 * Extends the 2022 foreign country class, loads its FXML when constructed and supplies the 2025
 * controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2022.TaxReturnIDS0010ForeignCountry;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnIDS0012ForeignCountry extends TaxReturnIDS0010ForeignCountry {
    public TaxReturnIDS0012ForeignCountry() throws Exception {
        setFXMLLoader();
        
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // The controller is built on the first call and cached in the inherited field, so later
        // calls return the same instance.
        if (controller != null)
            return controller;
        else
            return controller = new TaxReturnIDS0012ForeignCountryController();
        
    }

}
