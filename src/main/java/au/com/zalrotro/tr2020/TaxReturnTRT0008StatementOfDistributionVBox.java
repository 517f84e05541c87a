/*
 * Statement-of-distribution panel that keeps its inherited behaviour but loads its layout from
 * taxReturnTRT0008StatementOfDistribution.fxml in this package, with itself as root and its
 * controller as the FXML controller.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnTRT0007StatementOfDistributionVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0008StatementOfDistributionVBox extends TaxReturnTRT0007StatementOfDistributionVBox {

    public TaxReturnTRT0008StatementOfDistributionVBox() throws Exception {
    }

    @Override
    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0008StatementOfDistribution.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
}
