/*
 * Other income pane for this version. It overrides both the controller factory and the FXML file,
 * so the new layout is wired to TaxReturnIITR0006OtherIncomeController.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIITR0005OtherIncome;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0006OtherIncome extends TaxReturnIITR0005OtherIncome {

    public TaxReturnIITR0006OtherIncome() throws Exception {
        super();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // Lazily created, so the loader and later callers get the same controller.
        if (controller != null) {
            return controller;
        }
        controller = new TaxReturnIITR0006OtherIncomeController();
        return controller;
    }

    @Override
    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0006OtherIncome.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
}
