/*
 * Swaps the 2019 hybrid payer mismatch entry's controller and layout for the 2021 ones.
 * getZalrotroController lazily creates one 2021 controller. setFXMLLoader loads
 * taxReturnIDS0009HybridPayerMismatch.fxml from this package with this entry as root and that
 * controller attached.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnIDS0007HybridPayerMismatch;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0009HybridPayerMismatch extends TaxReturnIDS0007HybridPayerMismatch {


    /**
     * This no-argument constructor matches how TaxReturnIDS0009Controller creates these entries.
     */
    public TaxReturnIDS0009HybridPayerMismatch() throws Exception {
        super();
    }

    public ZalrotroController getZalrotroController()
    {
        if (controller != null) return controller;
        controller = new TaxReturnIDS0009HybridPayerMismatchController();
        return controller;
    }

    protected  void setFXMLLoader() throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0009HybridPayerMismatch.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

}
