/*
 * Binds the 2021 attributed personal services income pane to its FXML layout and to a
 * TaxReturnINCDTLS0002IncomeAttributedPersonalServicesIncomeController. That controller is created
 * on the first call and reused afterwards, and the FXML loader receives the same cached instance.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002IncomeAttributedPersonalServicesIncome extends TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome {
    public TaxReturnINCDTLS0002IncomeAttributedPersonalServicesIncome(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002IncomeAttributedPersonalServicesIncomeController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // getClass() resolves the layout name against the runtime class's package, so a subclass
        // in another package would look for the file there.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002IncomeAttributedPersonalServicesIncome.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
