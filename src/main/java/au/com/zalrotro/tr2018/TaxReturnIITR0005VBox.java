/*
 * Builds the vertical box that holds the whole IITR0005 return form. It loads the layout with this
 * box as the root and a TaxReturnIITR0005Controller built from the given ErrorDisplay. XBRL
 * loading, model setting, and business, profile and return details all pass straight to that
 * controller, as does initialize. The controller is created during construction, so these calls
 * are valid only on a fully built box.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnIITR0005VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    public TaxReturnIITR0005VBox(ErrorDisplay errorDisplay) throws Exception {

        setFXMLLoader(errorDisplay);

    }

    /**
     * The ErrorDisplay is used only when the controller is first created. Once the controller
     * exists, a later call with a different ErrorDisplay returns it unchanged.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {

        if (controller != null) {

            return controller;

        } else {

            return controller = new TaxReturnIITR0005Controller(errorDisplay);

        }

    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005.fxml"));

        fxmlLoader.setRoot(this);

        // Set before load so that FXMLLoader can inject the layout's fields into this controller
        // and call its initialize.
        fxmlLoader.setController(getZalrotroController(errorDisplay));

        fxmlLoader.load();

    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {

        ((TaxReturnIITR0005Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);

    }

    public void setModel(IITR0005 iitr0005) throws Exception {

        ((TaxReturnIITR0005Controller) controller).setModel(iitr0005);

    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {

        ((TaxReturnIITR0005Controller) controller).setBusinessDetails(businessMasterFile);

    }

    @Override
    public void setProfileDetails(Profile profileXBRL) {

        ((TaxReturnIITR0005Controller) controller).setProfileDetails(profileXBRL);

    }

    /**
     * Passes the return type, status, year and period dates on unchanged. No check is made here on
     * the values or on the order of the dates.
     */
    @Override
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {

        ((TaxReturnIITR0005Controller) controller).setTaxReturnDetails(type, status, year, startDate, endDate);

    }

    /**
     * FXMLLoader already calls the controller's initialize during load. Each call made through
     * this method runs it again on the same controller.
     */
    @Override
    public void initialize() {

        ((TaxReturnIITR0005Controller) controller).initialize();

    }



}
