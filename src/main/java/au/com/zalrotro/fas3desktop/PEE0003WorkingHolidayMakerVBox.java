/*
 * Builds the working-holiday-maker box from its FXML on a gross/tax controller and passes gross
 * and tax-withheld strings through to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003WorkingHolidayMakerVBox extends ZalrotroNCVBox {

    public PEE0003WorkingHolidayMakerVBox() throws Exception {
        this(new PEE0003GrossTaxController());
    }

    /**
     * Any controller type is accepted here, but setGrossA and setTaxWithheldA cast to the
     * gross/tax controller and throw ClassCastException for any other type.
     */
    public PEE0003WorkingHolidayMakerVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003WorkingHolidayMaker.fxml"), this, controller);
    }

    public void setGrossA(String value) {
        ((PEE0003GrossTaxController) controller).setGrossA(value);
    }

    public void setTaxWithheldA(String value) {
        ((PEE0003GrossTaxController) controller).setTaxWithheldA(value);
    }

}
