package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010VBox displays the IDS0010 schedule.
 *
 * @see TaxReturnIDS0010Controller
 */
public class TaxReturnIDS0010VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    /**
     * Loads the view before returning, passing the error display on to the new controller.
     */
    public TaxReturnIDS0010VBox(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    /**
     * The error display is used only when the controller is first created; later calls ignore it
     * and return the existing one.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010Controller(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Resolved relative to this class, so taxReturnIDS0010.fxml must sit in the same package.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010.fxml"));
        fxmlLoader.setRoot(this);
        // Set before load(), which wires the FXML fields into this controller.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Sets the model for the IDS0010 schedule.
     *
     * @param ids0010 The model for the schedule.
     */
    public void setModel(IDS0010 ids0010) throws Exception {
        ((TaxReturnIDS0010Controller)controller).setModel(ids0010);
    }


    /**
     * Sets details of the business to display.
     *
     * @param businessMasterFile the master file for the business.
     */
    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnIDS0010Controller)controller).setBusinessDetails(businessMasterFile);
    }

    /**
     * Sets details of the profile to display.
     *
     * @param profileXBRL the profile.
     */
    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnIDS0010Controller)controller).setProfileDetails(profileXBRL);
    }

    /**
     * Sets details of the tax return to display.
     *
     * @param type the return type.
     * @param status the return status.
     * @param year the tax year.
     * @param startDate the optional period start date.
     * @param endDate the optional period end date.
     */
    @Override
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
        ((TaxReturnIDS0010Controller)controller).setTaxReturnDetails(type, status, year, startDate, endDate);
    }

    /**
     * Delegates to the controller built during construction; every method here casts it to
     * TaxReturnIDS0010Controller.
     */
    @Override
    public void initialize() {
        ((TaxReturnIDS0010Controller)controller).initialize();
    }

}
