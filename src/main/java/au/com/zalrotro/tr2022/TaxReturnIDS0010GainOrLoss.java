package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010GainOrLoss:
 *    This class corresponds to a Gain or Loss section in the IDS0010 Schedule of the
 *    Tax Return form.
 */
public class TaxReturnIDS0010GainOrLoss extends ZalrotroNCVBox {
    public TaxReturnIDS0010GainOrLoss() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        // A generic branch controller is enough, since this section has no setters needing a
        // specific type.
        return controller=new ZalrotroBranchController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010GainOrLoss.fxml"));
        fxmlLoader.setRoot(this);
        // Set before load(), which binds this controller to the FXML.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

}
