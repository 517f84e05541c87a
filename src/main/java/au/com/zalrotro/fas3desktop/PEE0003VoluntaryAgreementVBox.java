/*
 * Builds the voluntary-agreement box on a gross/tax controller, the same controller type the
 * specified-by-regulation and working-holiday boxes use, and forwards gross and tax-withheld
 * values to it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003VoluntaryAgreementVBox extends ZalrotroNCVBox {

    public PEE0003VoluntaryAgreementVBox() throws Exception {
        this(new PEE0003GrossTaxController());
    }

    /**
     * The setters cast to the gross/tax controller, so the controller passed here must be of that
     * type.
     */
    public PEE0003VoluntaryAgreementVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("pee0003VoluntaryAgreement.fxml"), this, controller);
    }

    public void setGrossA(String value) {
        ((PEE0003GrossTaxController) controller).setGrossA(value);
    }

    public void setTaxWithheldA(String value) {
        ((PEE0003GrossTaxController) controller).setTaxWithheldA(value);
    }

}
