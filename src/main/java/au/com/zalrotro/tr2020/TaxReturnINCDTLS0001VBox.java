/*
 * Builds the whole INCDTLS0001 schedule screen from taxReturnINCDTLS0001.fxml, backed by a
 * TaxReturnINCDTLS0001Controller, so that code working with any ZalrotroSchedule can drive it. The
 * constructor creates the controller and loads the layout into this box. After that, setModel,
 * loadZalrotroXBRL, the business and profile setters and initialize all cast the inherited
 * controller field to that type and delegate.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Top-level INCDTLS0001 schedule view; implements ZalrotroSchedule by forwarding each call to
 * TaxReturnINCDTLS0001Controller.
 */
public class TaxReturnINCDTLS0001VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    public TaxReturnINCDTLS0001VBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        // Loading here guarantees the controller exists before any ZalrotroSchedule method runs.
        setFXMLLoader(errorDisplay);
    }

    /**
     * Creates the controller on the first call only; each later call returns the same instance, so
     * its errorDisplay stays the first one given.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001Controller(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Resolved beside this class, at au/com/zalrotro/tr2020/taxReturnINCDTLS0001.fxml.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001.fxml"));
        fxmlLoader.setRoot(this);
        // Must precede load, which injects the layout's fields and handlers into this controller.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
   }

    /**
     * Passes the document and element unchanged to the controller.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * Takes the whole INCDTLS0001 model, unlike the section boxes, which take a ZalrotroElement.
     */
    public void setModel(INCDTLS0001 incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001Controller) controller).setModel(incdtls0001);
    }

    /**
     * The overrides below satisfy ZalrotroSchedule by delegating; setTaxReturnDetails has no effect
     * for this schedule.
     */
    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
       ((TaxReturnINCDTLS0001Controller) controller).setBusinessDetails(businessMasterFile);
    }

    /**
     * Hands the profile to the controller unchanged.
     */
    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnINCDTLS0001Controller) controller).setProfileDetails(profileXBRL);
    }

    @Override
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
    }

    /**
     * Routes the ZalrotroSchedule initialize call to the controller's own initialize method.
     */
    @Override
    public void initialize() {
        ((TaxReturnINCDTLS0001Controller) controller).initialize();
    }
}
