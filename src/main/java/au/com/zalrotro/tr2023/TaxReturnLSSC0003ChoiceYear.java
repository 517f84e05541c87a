/*
 * A 2023 choice-year entry that keeps the 2022 behaviour but loads
 * taxReturnLSSC0003ChoiceYear.fxml. The layout is rooted on this object and bound to the
 * no-argument getZalrotroController.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnLSSC0002ChoiceYear;

import javafx.fxml.FXMLLoader;

public class TaxReturnLSSC0003ChoiceYear extends TaxReturnLSSC0002ChoiceYear {
    public TaxReturnLSSC0003ChoiceYear() throws Exception {
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnLSSC0003ChoiceYear.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

}
