/*
 * Builds a member-information panel from its own FXML layout. The layout is driven by a
 * TaxReturnSMSF0012MemberInformationController that is created once and then reused.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2020.TaxReturnSMSF0010MemberInformationVBox;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

/*
 * TaxReturnSMSF0012MemberInformationVBox class.
 */
public class TaxReturnSMSF0012MemberInformationVBox extends TaxReturnSMSF0010MemberInformationVBox {
    public TaxReturnSMSF0012MemberInformationVBox() throws Exception {
        super();
    }

    public ZalrotroController getZalrotroController() {
        // Creates the controller on first call and caches it in the inherited field. The FXML
        // loader and the caller's initialize call therefore work on the same instance.
        if (controller != null)
            return controller;
        else {
            return controller = new TaxReturnSMSF0012MemberInformationController();
        }
    }

    protected void setFXMLLoader() throws Exception {
        // The resource name is resolved relative to this class's package.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0012MemberInformation.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();

    } // setFXMLLoader()

}
