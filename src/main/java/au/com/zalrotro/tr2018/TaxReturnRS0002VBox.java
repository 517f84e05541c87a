/*
 * Hosts a JavaFX layout loaded from taxReturnRS0002.fxml and passes every schedule call except
 * setTaxReturnDetails on to a TaxReturnRS0002Controller, reached by casting the inherited
 * controller field. The constructor runs setFXMLLoader, which creates that controller, so the
 * forwarding methods rely on construction having finished. setTaxReturnDetails does nothing.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnRS0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule {
    
    public TaxReturnRS0002VBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }
    
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Returns the cached controller, so later calls ignore their error display argument and
        // reuse the first one.
        if (controller != null) { return controller; }
        return controller = new TaxReturnRS0002Controller(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRS0002.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so that load can inject its @FXML fields from the
        // layout.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnRS0002Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(RS0002 rs0002) throws Exception {
        ((TaxReturnRS0002Controller)controller).setModel(rs0002);
    }

    @Override
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((TaxReturnRS0002Controller)controller).setBusinessDetails(businessMasterFile);
    }
    
    @Override
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnRS0002Controller)controller).setProfileDetails(profileXBRL);
    }


    @Override
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
            // NO setters for rs0002
    }

    @Override
    public void initialize() {
        ((TaxReturnRS0002Controller)controller).initialize();
    }
}
