/*
 * Provides a vertical box for one derivative transaction type entry, built from
 * taxReturnIDS0010DerivativeTransactionType.fxml with this box as the FXML root. The constructor
 * loads the layout at once, creating the TaxReturnIDS0010DerivativeTransactionTypeController on
 * first request and handing it to the loader. setModel and addDeleteListener forward to that same
 * controller, and this class declares no change-listener hook.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010DerivativeTransactionType:
 *    This class corresponds to the Derivative Transaction Type group in the IDS0010 Schedule of
 *    the Tax Return form.
 */
public class TaxReturnIDS0010DerivativeTransactionType extends ZalrotroNCVBox {
    public TaxReturnIDS0010DerivativeTransactionType() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010DerivativeTransactionTypeController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010DerivativeTransactionType.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * Call this only after construction, because the cast relies on the controller created during
     * loading.
     */
    public void setModel(ZalrotroElement fc) throws Exception {
        ((TaxReturnIDS0010DerivativeTransactionTypeController)controller).setModel(fc);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010DerivativeTransactionTypeController)controller).addDeleteListener(deleteListener);
    }

}
