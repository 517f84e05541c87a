/*
 * Binds the 2025 IDS form screen to its layout and controller. The overrides make the lazily
 * created controller a TaxReturnIDS0012Controller and load taxReturnIDS0012.fxml with this box as
 * the root. Every other public method passes its arguments straight to that controller. The casts
 * hold only once getZalrotroController has stored that controller type in the inherited controller
 * field.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnIDS0011VBox;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0012VBox extends TaxReturnIDS0011VBox {

    public TaxReturnIDS0012VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // When a controller already exists it is returned, so repeated calls, including the one
        // made during fxml loading, share a single instance.
        if (controller != null) return controller;
        else
            return controller = new TaxReturnIDS0012Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // getClass() resolves the fxml name relative to the package of the runtime class, not
        // necessarily this one.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0012.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so the loader injects the fxml's fields and handlers
        // into it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Cast is only valid because getZalrotroController created a TaxReturnIDS0012Controller.
     */
    public void setModel(IDS0012 model) throws Exception {
        ((TaxReturnIDS0012Controller) controller).setModel(model);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnIDS0012Controller) controller).setBusinessDetails(businessMasterFile);
    }

    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnIDS0012Controller) controller).setProfileDetails(profileXBRL);
    }

    @Override
    public void setTaxReturnDetails(String type, String financialYearDate, String agentNumber, LocalDate currentDate, LocalDate stwentDate) {
        ((TaxReturnIDS0012Controller) controller).setTaxReturnDetails(type, financialYearDate, agentNumber, currentDate, stwentDate);
    }

    @Override
    public void initialize() {
        ((TaxReturnIDS0012Controller) controller).initialize();
    }


}
