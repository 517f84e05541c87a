/*
 * Binds the 2021 lump sum in arrears pane to its FXML layout and to a
 * TaxReturnINCDTLS0002LumpSumArrearsController. The controller is built on the first request and
 * cached, and the FXML loader is given that same instance so that injection and later calls share
 * it.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001LumpSumArrearsTitledPane;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002LumpSumArrearsTitledPane extends TaxReturnINCDTLS0001LumpSumArrearsTitledPane {
    public TaxReturnINCDTLS0002LumpSumArrearsTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002LumpSumArrearsController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002LumpSumArrears.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
