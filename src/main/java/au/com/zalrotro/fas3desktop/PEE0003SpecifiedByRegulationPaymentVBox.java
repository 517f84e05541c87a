/*
 * Builds a JavaFX box from the specified-by-regulation payment FXML, bound to a gross/tax
 * controller, and passes gross and tax-withheld values through to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003SpecifiedByRegulationPaymentVBox extends ZalrotroNCVBox {

    public PEE0003SpecifiedByRegulationPaymentVBox() throws Exception {
        this(new PEE0003GrossTaxController());
    }

    public PEE0003SpecifiedByRegulationPaymentVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        // The controller field is set before loading, so the casts in the setters act on the same
        // object that loadFxml was given.
        loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003SpecifiedByRegulationPayment.fxml"), this, controller);
    }

    public void setGrossA(String value) {
        ((PEE0003GrossTaxController)controller).setGrossA(value);
    }
    public void setTaxWithheldA(String value) {
        ((PEE0003GrossTaxController)controller).setTaxWithheldA(value);
    }

}
