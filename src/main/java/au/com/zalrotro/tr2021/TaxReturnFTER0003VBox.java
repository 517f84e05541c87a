/*
 * Top-level FTER0003 schedule box whose constructor loads taxReturnFTER0003.fxml with this box as
 * root and a lazily created controller that owns the form logic. The class declares no fields of
 * its own. Loading saved XBRL, setting the model, business, profile and tax return details, and
 * initialize all pass their arguments through to that controller. This lets any code working with
 * ZalrotroSchedule drive it.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Top level FTER0003 schedule. Every ZalrotroSchedule method is forwarded to its controller.
 */
public class TaxReturnFTER0003VBox extends ZalrotroNCVBox implements ZalrotroSchedule {


    /**
     * Loading in the constructor means the controller exists before any ZalrotroSchedule method is
     * called on the box.
     */
    public TaxReturnFTER0003VBox(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        // Every cast below depends on this returning the same instance the loader was given.
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003Controller(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Each cast below assumes the controller was created by getZalrotroController in this class.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
            ((TaxReturnFTER0003Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(FTER0003 fter0003) throws Exception {
        ((TaxReturnFTER0003Controller) controller).setModel(fter0003);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnFTER0003Controller) controller).setBusinessDetails(businessMasterFile);
    }

    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnFTER0003Controller) controller).setProfileDetails(profileXBRL);
    }

    /**
     * Passes the return key, status, year and period dates through in the same order.
     */
    @Override
    public void setTaxReturnDetails(String selectedReturnKey, String status, String year, LocalDate startDate, LocalDate endDate) {
        ((TaxReturnFTER0003Controller) controller).setTaxReturnDetails(selectedReturnKey, status, year, startDate, endDate );
    }

    @Override
    public void initialize() {
        ((TaxReturnFTER0003Controller) controller).initialize();
    }
}
