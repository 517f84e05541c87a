/*
 * Exposes the tr2020 lump sum arrears controller under the tr2021 package; its only constructor
 * forwards the error display to the parent.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001LumpSumArrearsController;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnINCDTLS0002LumpSumArrearsController extends TaxReturnINCDTLS0001LumpSumArrearsController {
    public TaxReturnINCDTLS0002LumpSumArrearsController(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }
}
