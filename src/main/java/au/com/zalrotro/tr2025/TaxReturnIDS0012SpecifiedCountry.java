/*
 * Extends the 2022 specified country class and swaps in the 2025 controller, keeping the inherited
 * FXML loading.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2022.TaxReturnIDS0010SpecifiedCountry;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnIDS0012SpecifiedCountry extends TaxReturnIDS0010SpecifiedCountry {
    /**
     * Unlike the foreign country class, this constructor calls nothing itself.
     */
    public TaxReturnIDS0012SpecifiedCountry() throws Exception {
    }


    @Override
    public ZalrotroController getZalrotroController() {
        // The controller is built once and cached in the inherited field, so repeated calls return
        // the same instance.
        if (controller != null)
            return controller;
        else
            return controller = new TaxReturnIDS0012SpecifiedCountryController();

    }

    // inherit setFXMLLoader() from 2022
}
