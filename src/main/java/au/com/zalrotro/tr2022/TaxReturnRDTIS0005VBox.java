/*
 * Builds a JavaFX VBox whose layout comes from an FXML resource. The VBox is the FXML root, and a
 * controller is created lazily and shared. The constructor loads the FXML through setFXMLLoader,
 * which obtains the controller from getZalrotroController. That fills the inherited controller
 * field before any forwarding method runs. Every schedule call (model, business, profile, tax
 * return details, initialize) is cast to TaxReturnRDTIS0005Controller and passed on.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

public class TaxReturnRDTIS0005VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    /**
     * Loading happens here, so the FXML elements are injected into the controller as soon as the
     * VBox exists.
     */
    public TaxReturnRDTIS0005VBox(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Reusing the existing instance keeps the controller wired by FXML and the one used by
        // later calls the same object.
        if (controller != null) return controller;
        controller = new TaxReturnRDTIS0005Controller(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // getResource resolves the name relative to this class's package, so the FXML file must
        // sit beside the class.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRDTIS0005.fxml"));
        // Using this VBox as root means the FXML contents are added to this node rather than to a
        // new one.
        fxmlLoader.setRoot(this);
        // The controller must be set before load() so @FXML fields and handlers bind to it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast holds because getZalrotroController created a TaxReturnRDTIS0005Controller during
     * construction.
     */
    public void setModel(RDTIS0005 s) throws Exception {
        ((TaxReturnRDTIS0005Controller)controller).setModel(s);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMaster) {
        ((TaxReturnRDTIS0005Controller)controller).setBusinessDetails(businessMaster);
    }

    @Override
    public void setProfileDetails(Profile profile) {
        ((TaxReturnRDTIS0005Controller)controller).setProfileDetails(profile);
    }

    @Override
    public void setTaxReturnDetails(String taxType, String taxReturnStatus, String formType, LocalDate taxIncomeStartDate, LocalDate eoy) {
        ((TaxReturnRDTIS0005Controller)controller).setTaxReturnDetails(taxType, taxReturnStatus, formType, taxIncomeStartDate, eoy);
    }

    @Override
    public void initialize() {
        ((TaxReturnRDTIS0005Controller) controller).initialize();
    }
}
