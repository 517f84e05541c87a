/*
 * Hosts the 2025 partnership return screen. The constructor loads taxReturnPTR0013.fxml, which
 * creates a TaxReturnPTR0013Controller on demand. The XBRL loader, the model setter and the
 * ZalrotroSchedule methods then forward to that controller. Each of these methods is a single cast
 * and forward, so this box holds no state beyond the controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * the top level widget for the ZALROTRO representation of a XBRL Tax Return for Zalrotro.
 */
public class TaxReturnPTR0013VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    public TaxReturnPTR0013VBox(ErrorDisplay errorDisplay) throws Exception {
        // Loading in the constructor ensures the controller field is set before any delegating
        // method can be called on a finished box.
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(final ErrorDisplay errorDisplay) {
        // Returning the stored instance keeps one controller for both the loader and the later
        // casts.
        if (controller != null) return controller;
        else
            return controller = new TaxReturnPTR0013Controller(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0013.fxml"));
        fxmlLoader.setRoot(this);
        // The controller must be attached before load, or the fxml's fields and handlers would
        // have nothing to bind to.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Passes the DOM document, and the element inside it, to the controller unchanged.
     */
    public void loadZalrotroXBRL(final Document doc, final Element zalrotroXBRL) throws Exception {
        ((TaxReturnPTR0013Controller) controller).loadZalrotroXBRL(doc, zalrotroXBRL);
    }

    /**
     * The ZalrotroSchedule setters below all delegate to the controller and assume the constructor
     * finished loading.
     */
    public void setModel(PTR0013 model) throws Exception {
        ((TaxReturnPTR0013Controller) controller).setModel(model);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnPTR0013Controller) controller).setBusinessDetails(businessMasterFile);
    }

    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnPTR0013Controller) controller).setProfileDetails(profileXBRL);
    }

    @Override
    public void setTaxReturnDetails(String type, String financialYearDate, String agentNumber, LocalDate currentDate, LocalDate stwentDate) {
        ((TaxReturnPTR0013Controller) controller).setTaxReturnDetails(type, financialYearDate, agentNumber, currentDate, stwentDate);
    }

    @Override
    public void initialize() {
        ((TaxReturnPTR0013Controller) controller).initialize();
    }

}
