package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2018.TaxReturnTRT0007StatementOfDistributionVBox;

import javafx.fxml.FXMLLoader;

/*
 * TaxReturnTRT0011StatementOfDistributionVBox class.
 */
public class TaxReturnTRT0011StatementOfDistributionVBox extends TaxReturnTRT0007StatementOfDistributionVBox {
    public TaxReturnTRT0011StatementOfDistributionVBox() throws Exception {
        super();
    }

    /**
     * Only the layout resource differs from the parent. The controller comes from the inherited
     * getZalrotroController.
     */
    protected void setFXMLLoader() throws Exception {
        // This resolves in the package of the runtime class, so a subclass in another package
        // looks for the file there.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0011StatementOfDistribution.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();

    } // setFXMLLoader()

} // TaxReturnTRT0011StatementOfDistributionVBox()
