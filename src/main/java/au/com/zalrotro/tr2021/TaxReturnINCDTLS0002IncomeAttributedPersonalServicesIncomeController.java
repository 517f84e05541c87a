/*
 * Makes the tr2020 attributed personal services income controller available from the tr2021
 * package, with the same behaviour.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncomeController;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnINCDTLS0002IncomeAttributedPersonalServicesIncomeController extends TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncomeController {
    public TaxReturnINCDTLS0002IncomeAttributedPersonalServicesIncomeController(ErrorDisplay errorDisplay) {
        // The error display is handed straight to the parent constructor.
        super(errorDisplay);
    }
}
