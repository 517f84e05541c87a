/*
 * Makes the deduction view use TaxReturnDDCTNS0001_2023Controller, whose add methods create 2023
 * car and education entries; the controller is created on first request and cached in the
 * inherited controller field.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnDDCTNS0001_2023VBox extends TaxReturnDDCTNS0001_2021VBox {

    public TaxReturnDDCTNS0001_2023VBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay e) {
        if (controller != null) {return controller;} else {
            return controller = new TaxReturnDDCTNS0001_2023Controller(e);
        }
    }

}
