/*
 * ETP pane for this form version. It keeps the inherited pane and controller and swaps in only
 * taxReturnIITR0006ETP.fxml.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIITR0005ETP;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0006ETP extends TaxReturnIITR0005ETP {

    public TaxReturnIITR0006ETP() throws Exception {
        super();
    }

    @Override
    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0006ETP.fxml"));
        fxmlLoader.setRoot(this);
        // getZalrotroController is not overridden here, so the inherited controller class drives
        // the new layout.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
}
