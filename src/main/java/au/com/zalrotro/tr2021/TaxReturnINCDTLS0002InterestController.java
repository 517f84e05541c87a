/*
 * Carries the tr2020 interest controller over to the tr2021 package, inheriting all behaviour
 * without overrides.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001InterestController;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnINCDTLS0002InterestController extends TaxReturnINCDTLS0001InterestController {
    public TaxReturnINCDTLS0002InterestController(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }
}
