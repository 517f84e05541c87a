/*
 * Reuses the SMSF0012 member information box and controller and changes only the layout, loaded
 * from taxReturnSMSF0015MemberInformation.fxml. Unlike the other boxes, it takes no errorDisplay.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2023.TaxReturnSMSF0012MemberInformationController;
import au.com.zalrotro.tr2023.TaxReturnSMSF0012MemberInformationVBox;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0015MemberInformationVBox extends TaxReturnSMSF0012MemberInformationVBox {

    public TaxReturnSMSF0015MemberInformationVBox() throws Exception {
        super();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if ( controller != null) {
            return controller;
        }
        // The controller is still the SMSF0012 member information controller, so the logic is
        // unchanged and only the FXML differs.
        controller = new TaxReturnSMSF0012MemberInformationController();
        return controller;
    }

    @Override
    protected void setFXMLLoader() throws Exception {
        // The box is the FXML root and receives the lazily created controller.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0015MemberInformation.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

}
