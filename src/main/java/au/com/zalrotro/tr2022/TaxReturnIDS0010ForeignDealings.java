package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010ForeignDealings:
 *    This class corresponds to a Foreign Dealings section in the IDS0010 Schedule of the
 *    Tax Return form.
 */
public class TaxReturnIDS0010ForeignDealings extends ZalrotroNCVBox {
    public TaxReturnIDS0010ForeignDealings() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        // A plain branch controller suffices, since this section exposes no model or listener
        // setters of its own.
        return controller=new ZalrotroBranchController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010ForeignDealings.fxml"));
        fxmlLoader.setRoot(this);
        // Set before load(), which attaches this controller and uses this box as the root.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

}
