package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010SpecifiedDealings:
 *    This class corresponds to a Specified Dealings section in the IDS0010 Schedule of the
 *    Tax Return form.
 */
public class TaxReturnIDS0010SpecifiedDealings extends ZalrotroNCVBox {
    public TaxReturnIDS0010SpecifiedDealings() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        // This section needs no setters of its own, so a generic branch controller is used.
        return controller=new ZalrotroBranchController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010SpecifiedDealings.fxml"));
        fxmlLoader.setRoot(this);
        // Set before load(), which binds it to the FXML.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
}
