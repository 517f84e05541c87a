/*
 * A schedule panel for the 2022 LSSC form that loads its layout from FXML and forwards each
 * ZalrotroSchedule call to a TaxReturnLSSC0002Controller. Construction must finish before any
 * other method is called, because loading creates the controller they all cast. Unlike the income
 * details panel, it passes the return type, status, year and period dates on to the controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

public class TaxReturnLSSC0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

    public TaxReturnLSSC0002VBox(ErrorDisplay errorDisplay) throws Exception {
        // The loader creates and binds the controller during construction.
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // The first call creates the controller; later calls return the same one, keeping the
        // loader's binding and the forwarders in step.
        if (controller != null) return controller;
        return controller = new TaxReturnLSSC0002Controller(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnLSSC0002.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so the layout's fields and handlers attach to it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The model is passed to the controller unchanged.
     */
    public void setModel( LSSC0002 ids0010 ) throws Exception {
        ((TaxReturnLSSC0002Controller)controller).setModel(ids0010);
    }

    @Override
    public void setBusinessDetails( BusinessMasterFile businessMasterFile ) {
        ((TaxReturnLSSC0002Controller)controller).setBusinessDetails(businessMasterFile);
    }

    @Override
    public void setProfileDetails( Profile profileXBRL ) {
        ((TaxReturnLSSC0002Controller)controller).setProfileDetails(profileXBRL);
    }

    @Override
    public void setTaxReturnDetails( String type, String status, String year, LocalDate startDate, LocalDate endDate ) {
        ((TaxReturnLSSC0002Controller)controller).setTaxReturnDetails( type, status, year, startDate, endDate );
    }

    @Override
    public void initialize() {
        ((TaxReturnLSSC0002Controller)controller).initialize();
    }

}
