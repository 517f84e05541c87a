/*
 * Calls setFXMLLoader when built and creates its 2021 education controller on first request, then
 * reuses it, so per-km car claims use the 2021 multiplier.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Education;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnDDCTNS0001_2021Education extends TaxReturnDDCTNS0001Education {

    public TaxReturnDDCTNS0001_2021Education() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        else {
            controller = new TaxReturnDDCTNS0001_2021EducationController();
            return controller;
        }
    }
}
