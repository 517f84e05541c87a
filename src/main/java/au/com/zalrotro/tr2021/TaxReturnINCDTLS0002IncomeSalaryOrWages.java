/*
 * Binds the 2021 salary-or-wages pane to its FXML layout and to a
 * TaxReturnINCDTLS0002IncomeSalaryOrWagesController. The controller is created on the first
 * request and cached in the inherited field, and the FXML loader receives that same instance.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeSalaryOrWages;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002IncomeSalaryOrWages extends TaxReturnINCDTLS0001IncomeSalaryOrWages {
    public TaxReturnINCDTLS0002IncomeSalaryOrWages(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002IncomeSalaryOrWagesController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002IncomeSalaryOrWages.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
