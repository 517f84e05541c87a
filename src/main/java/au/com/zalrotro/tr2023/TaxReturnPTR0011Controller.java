/*
 * Makes the PTR0010 controller work with PTR0011 data. createModel returns a new PTR0011 where the
 * parent expects a PTR0007. setModel accepts a PTR0011 and forwards it to the parent.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnPTR0010Controller;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnPTR0011Controller extends TaxReturnPTR0010Controller {
    public TaxReturnPTR0011Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    protected PTR0007 createModel() throws Exception {
        return new PTR0011();
    }

    public void setModel(PTR0011 ptr0011) throws Exception { super.setModel(ptr0011); }
}
