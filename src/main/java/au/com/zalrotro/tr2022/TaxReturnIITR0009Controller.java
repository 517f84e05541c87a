/*
 * Keeps all of the IITR0008 controller's behaviour and changes only the model factory, so
 * createModel yields an IITR0009, which the return type shows is a subtype of IITR0007.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2021.TaxReturnIITR0008Controller;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnIITR0009Controller extends TaxReturnIITR0008Controller {
    public TaxReturnIITR0009Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    protected IITR0007 createModel() throws Exception {
        return new IITR0009();
    }

}
