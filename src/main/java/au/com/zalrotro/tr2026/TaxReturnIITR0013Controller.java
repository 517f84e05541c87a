package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2025.TaxReturnIITR0012Controller;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.IITR0013;
import au.com.zalrotro.trn.INCDTLS0007;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * IITR0013 controller. It changes the model type and maps the 2026 income and deductions
 * schedules onto the inherited setters.
 */
public class TaxReturnIITR0013Controller extends TaxReturnIITR0012Controller {

    public TaxReturnIITR0013Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    protected IITR0013 createModel() throws Exception {
        return new IITR0013();
    }

    public void setModelINCDTLS0007(INCDTLS0007 model) throws Exception {
        super.setModelINCDTLS0005(model);
    }

    public void setModelDDCTNS0002(DDCTNS0002 model) throws Exception {
        super.setModelDDCTNS0001(model);
    }
}
