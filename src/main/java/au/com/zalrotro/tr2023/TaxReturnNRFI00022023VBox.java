/*
 * Hosts the 2023 NRFI0002 schedule as a VBox whose constructor loads taxReturnNRFI0002_2023.fxml
 * straight away. During that load, getZalrotroController creates a TaxReturnNRFI00022023Controller
 * and caches it. The load, model, business, profile and initialize calls then cast that field and
 * forward to it, so they depend on construction having finished. setTaxReturnDetails does nothing
 * with its arguments.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NRFI0002 schedule for 2023, built directly on ZalrotroNCVBox rather than a prior-year view; every
 * schedule call is passed to its controller.
 */
public class TaxReturnNRFI00022023VBox extends ZalrotroNCVBox implements ZalrotroSchedule {
    public TaxReturnNRFI00022023VBox(ErrorDisplay e) throws Exception {
        // Loading in the constructor makes getZalrotroController create the controller before any
        // forwarding method can be called on the finished object.
        setFXMLLoader(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) {return controller;} else {
            return controller = new TaxReturnNRFI00022023Controller(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnNRFI0002_2023.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Passes the loaded document and the element to read from to the controller, which fills the
     * schedule.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnNRFI00022023Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(NRFI0002_2023 nrfi0002) throws Exception {
        ((TaxReturnNRFI00022023Controller)controller).setModel(nrfi0002);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnNRFI00022023Controller)controller).setBusinessDetails(businessMasterFile);
    }

    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnNRFI00022023Controller)controller).setProfileDetails(profileXBRL);
    }

    /**
     * The type, status, year and period dates are not used by this schedule.
     */
    @Override
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
    }

    @Override
    public void initialize() {
        ((TaxReturnNRFI00022023Controller)controller).initialize();
    }
}
