/*
 * Gives the 2019 material arrangement entry the 2021 controller and layout. getZalrotroController
 * creates that controller on first use and then reuses it. setFXMLLoader loads
 * taxReturnIDS0009MaterialArrangements.fxml from this package into the entry, with that controller
 * attached.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnIDS0007MaterialArrangements;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0009MaterialArrangements extends TaxReturnIDS0007MaterialArrangements {


    /**
     * TaxReturnIDS0009Controller creates these entries through this no-argument constructor.
     */
    public TaxReturnIDS0009MaterialArrangements() throws Exception {
        super();
    }

    public ZalrotroController getZalrotroController()
    {
        if (controller != null) return controller;
        controller = new TaxReturnIDS0009MaterialArrangementsController();
        return controller;
    }

    protected  void setFXMLLoader() throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0009MaterialArrangements.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

}
