/*
 * A schedule panel for the 2022 income details form that builds its view from FXML and hands every
 * ZalrotroSchedule call to its TaxReturnINCDTLS0003Controller. The constructor loads the layout,
 * which creates the controller, so the forwarding methods below rely on construction having
 * finished.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0003VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    public TaxReturnINCDTLS0003VBox(ErrorDisplay errorDisplay) throws Exception {
        // Loading here creates and binds the controller that every other method casts and uses.
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Later calls return the same controller, so the instance bound by the loader is the one
        // the forwarding methods reach.
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0003Controller(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The resource is resolved relative to this class's package.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0003.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Each forwarding method casts the shared controller field, which holds the controller created
     * during construction.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0003Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * The model type is the 2021 INCDTLS0002, passed straight through to the controller.
     */
    public void setModel( INCDTLS0002 incdtls0002 ) throws Exception {
        ((TaxReturnINCDTLS0003Controller)controller).setModel(incdtls0002);
    }

    @Override
    public void setBusinessDetails( BusinessMasterFile businessMasterFile ) {
        ((TaxReturnINCDTLS0003Controller)controller).setBusinessDetails(businessMasterFile);
    }

    @Override
    public void setProfileDetails( Profile profileXBRL ) {
        ((TaxReturnINCDTLS0003Controller)controller).setProfileDetails(profileXBRL);
    }

    @Override
    public void setTaxReturnDetails( String type, String status, String year, LocalDate startDate, LocalDate endDate ) {
    }

    @Override
    public void initialize() {
        ((TaxReturnINCDTLS0003Controller)controller).initialize();
    }

}
