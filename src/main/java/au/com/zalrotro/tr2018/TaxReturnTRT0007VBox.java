/*
 * Shows the TRT0007 schedule as a JavaFX VBox. The constructor loads taxReturnTRT0007.fxml with
 * this box as the root and a TaxReturnTRT0007Controller as the controller. Because the FXML load
 * needs the controller, getZalrotroController creates it on first call and caches it in the
 * inherited controller field. Each later schedule method casts that field back to
 * TaxReturnTRT0007Controller and passes the call straight through, covering model and XBRL
 * loading, business, profile and return details, and initialize.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnTRT0007VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    public TaxReturnTRT0007VBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Returns the cached instance, so the FXML load and all the delegating methods share one
        // controller; the errorDisplay argument only takes effect on the first call.
        if (controller != null) return controller;
        return controller = new TaxReturnTRT0007Controller(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0007.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        // load() injects the controller's @FXML fields, and the delegating methods below depend on
        // that having happened during construction.
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnTRT0007Controller) controller).loadZalrotroXBRL(loadDoc,loadElement);
    }

    public void setModel(TRT0007 trt0007) throws Exception {
        ((TaxReturnTRT0007Controller) controller).setModel(trt0007);
    }

    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnTRT0007Controller) controller).setBusinessDetails(businessMasterFile);
    }

    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnTRT0007Controller) controller).setProfileDetails(profileXBRL);
    }

    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
        ((TaxReturnTRT0007Controller) controller).setTaxReturnDetails(type,status,year,startDate,endDate);
    }

    public void initialize() {
        ((TaxReturnTRT0007Controller) controller).initialize();
    }
}
