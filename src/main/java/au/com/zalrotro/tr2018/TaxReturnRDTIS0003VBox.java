/*
 * Hosts a JavaFX layout loaded from taxReturnRDTIS0003.fxml and passes every schedule call except
 * setTaxReturnDetails on to a TaxReturnRDTIS0003Controller, reached by casting the inherited
 * controller field. The constructor runs setFXMLLoader, which creates that controller, so the
 * forwarding methods rely on construction having finished. setTaxReturnDetails does nothing.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnRDTIS0003VBox extends ZalrotroNCVBox implements ZalrotroSchedule {
    
    public TaxReturnRDTIS0003VBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Returns the cached controller, so repeated calls hand out one instance and the error
        // display from the first call is the one kept.
        if (controller != null) { return controller; }
        return controller = new TaxReturnRDTIS0003Controller(errorDisplay);
    }
    
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRDTIS0003.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so that load can inject the controller's @FXML fields
        // from the layout.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnRDTIS0003Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(RDTIS0003 rdtis0003) throws Exception {
        ((TaxReturnRDTIS0003Controller)controller).setModel(rdtis0003);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnRDTIS0003Controller)controller).setBusinessDetails(businessMasterFile);
    }
    
    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnRDTIS0003Controller)controller).setProfileDetails(profileXBRL);
    }

    @Override
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
    }

    @Override
    public void initialize() {
        ((TaxReturnRDTIS0003Controller)controller).initialize();
    }
}
