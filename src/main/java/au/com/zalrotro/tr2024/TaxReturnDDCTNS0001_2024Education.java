/*
 * Gives the inherited education widget a 2024 controller, created on the first
 * getZalrotroController call and cached in controller, so later calls, including the one that
 * initializes it, share one instance.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001Education2023;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnDDCTNS0001_2024Education extends TaxReturnDDCTNS0001Education2023 {

    public TaxReturnDDCTNS0001_2024Education() throws Exception {
        super();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) {
            return controller;
        } else {
            return controller = new TaxReturnDDCTNS0001_2024EducationController();
        }
    }
}
