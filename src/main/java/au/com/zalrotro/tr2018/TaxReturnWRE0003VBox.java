/*
 * Top-level box for the WRE0003 schedule. Its constructor loads taxReturnWRE0003.fxml with itself
 * as root and a TaxReturnWRE0003Controller built from the given ErrorDisplay. The ZalrotroSchedule
 * methods pass through to that controller. The controller is created lazily and cached in the
 * inherited field, so the FXML load and every later cast share one instance. Model, XBRL,
 * business, profile and initialize calls reach the controller, while setTaxReturnDetails does
 * nothing here.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnWRE0003VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    public TaxReturnWRE0003VBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        // Only the first call's errorDisplay is kept; later calls return the cached controller.
        return controller = new TaxReturnWRE0003Controller(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnWRE0003.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        // load() injects the controller's @FXML fields, such as the five list containers that
        // setModel and the add methods use.
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnWRE0003Controller) controller).loadZalrotroXBRL(loadDoc,loadElement);
    }

    public void setModel(WRE0003 wre0003) throws Exception {
        ((TaxReturnWRE0003Controller) controller).setModel(wre0003);
    }

    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {

    }

    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnWRE0003Controller) controller).setBusinessDetails(businessMasterFile);
    }

    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnWRE0003Controller) controller).setProfileDetails(profileXBRL);
    }

    public void initialize() {
        ((TaxReturnWRE0003Controller) controller).initialize();
    }
}
