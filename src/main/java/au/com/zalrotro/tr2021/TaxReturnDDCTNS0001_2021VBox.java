/*
 * Reuses the 2019 DDCTNS0001 layout but binds it to the 2021 controller, whose addCar creates 2021
 * car widgets. getZalrotroController builds that controller once. setFXMLLoader loads the shared
 * layout into this box with that controller as the FXML controller. The remaining methods pass the
 * model, saved XBRL, business and profile details straight to it.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnDDCTNS0001_2021VBox extends TaxReturnDDCTNS0001VBox {

    public TaxReturnDDCTNS0001_2021VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        // Each box has one controller: the loader and every forwarding cast must reach the same
        // instance, so later calls ignore their errorDisplay argument.
        if (controller != null) return controller;
        controller = new TaxReturnDDCTNS0001_2021Controller(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        // The file is resolved against TaxReturnDDCTNS0001VBox rather than getClass(), so the FXML
        // is read from the 2019 package.
        FXMLLoader fxmlLoader = new FXMLLoader(TaxReturnDDCTNS0001VBox.class.getResource("taxReturnDDCTNS0001.fxml"));
        // Builds the FXML contents into this box instead of into a new root node.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }


    /**
     * The casts rely on the controller having been created by getZalrotroController in this class.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement)
            throws Exception
    {
        ((TaxReturnDDCTNS0001_2021Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(DDCTNS0001 ddctns0001)
            throws Exception
    {
        ((TaxReturnDDCTNS0001_2021Controller)controller).setModel(ddctns0001);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnDDCTNS0001_2021Controller)controller).setBusinessDetails(businessMasterFile);
    }

    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnDDCTNS0001_2021Controller)controller).setProfileDetails(profileXBRL);
    }

    @Override
    public void setTaxReturnDetails(String selectedReturnKey, String status, String year, LocalDate startDate, LocalDate endDate) {
    }
}
