/*
 * Specialises the INCDTLS0005 trust income box for 2026, replacing both its controller and its
 * layout, taxReturnINCDTLS0007TrustIncome.fxml. The FXML load is given the 2026 trust income
 * controller from the overridden factory.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005TrustIncomeVBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0007TrustIncomeVBox extends TaxReturnINCDTLS0005TrustIncomeVBox {

    public TaxReturnINCDTLS0007TrustIncomeVBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    /**
     * Returns a TaxReturnINCDTLS0007TrustIncomeController in place of the parent's. It is created
     * once and then reused.
     */
    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if ( controller != null) {
            return controller;
        }
        controller = new TaxReturnINCDTLS0007TrustIncomeController(errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Because the factory is overridden, the controller passed to the loader here is the 2026
        // one.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0007TrustIncome.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
