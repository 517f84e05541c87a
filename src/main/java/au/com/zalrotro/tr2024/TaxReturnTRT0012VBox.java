/*
 * Top-level panel for this schedule: construction loads taxReturnTRT0012.fxml with a
 * TaxReturnTRT0012Controller that receives the caller's ErrorDisplay, and from then on loading
 * XBRL, setting the model, the business, profile and return details, and initialize each pass
 * straight through to that controller. The panel declares no fields of its own beyond the
 * inherited controller, so any order these calls need is set by the controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule panel built from FXML in its constructor. Every ZalrotroSchedule call is forwarded to its
 * controller.
 */
public class TaxReturnTRT0012VBox extends ZalrotroNCVBox implements ZalrotroSchedule {


     public TaxReturnTRT0012VBox(ErrorDisplay errorDisplay) throws Exception {
         setFXMLLoader(errorDisplay);
     }

     /**
      * Only the ErrorDisplay given on the first call, which the constructor makes, reaches the
      * controller; arguments on later calls are ignored.
      */
     public  ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
         if (controller != null) return controller;
         return controller = new TaxReturnTRT0012Controller(errorDisplay);
     }

     protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
         FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0012.fxml"));
         fxmlLoader.setRoot(this);
         fxmlLoader.setController(getZalrotroController(errorDisplay));
         // load comes after both setters because it needs the root and controller already set on
         // the loader; an exception from it propagates out of the constructor.
         fxmlLoader.load();
     }

     /**
      * These casts hold only while getZalrotroController creates a TaxReturnTRT0012Controller.
      */
     public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
            ((TaxReturnTRT0012Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
     }

    public void setModel(TRT0012 trt0012) throws Exception {
        ((TaxReturnTRT0012Controller) controller).setModel(trt0012);
    }
    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnTRT0012Controller) controller).setBusinessDetails(businessMasterFile);
    }
    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnTRT0012Controller) controller).setProfileDetails(profileXBRL);
    }
    @Override
    public void setTaxReturnDetails(String retType, String retStatus, String year, LocalDate startDate, LocalDate endDate) {
        ((TaxReturnTRT0012Controller) controller).setTaxReturnDetails(retType, retStatus, year, startDate, endDate);
    }
     @Override
     public void initialize() {
         ((TaxReturnTRT0012Controller) controller).initialize();
    }
}
