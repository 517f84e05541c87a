/*
 * The 2023 LSSC view. getZalrotroController creates and caches a TaxReturnLSSC0003Controller, so
 * choice years added here use the 2023 entry and its limit of three. setFXMLLoader binds that
 * controller to taxReturnLSSC0003.fxml with this VBox as root. setModel takes LSSC0003 data and
 * passes it to the parent.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnLSSC0002VBox;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnLSSC0003VBox extends TaxReturnLSSC0002VBox{
    public TaxReturnLSSC0003VBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) {return controller;} else {
            // Later calls return this cached instance and ignore the ErrorDisplay they pass.
            return controller = new TaxReturnLSSC0003Controller(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnLSSC0003.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void setModel(LSSC0003 ids0010) throws Exception {
        super.setModel(ids0010);
    }
}
