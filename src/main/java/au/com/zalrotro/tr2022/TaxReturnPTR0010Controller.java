/*
 * Reuses the 2021 partnership return controller unchanged except that it works on the 2022 PTR0010
 * model.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2021.TaxReturnPTR0009Controller;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnPTR0010Controller extends TaxReturnPTR0009Controller {

    public TaxReturnPTR0010Controller(ErrorDisplay errorDisplay) {
        super( errorDisplay );
    }

    @Override
    protected PTR0007 createModel() throws Exception {
        return new PTR0010();
    }

    /**
     * Accepts only a PTR0010 and hands it to the inherited setModel.
     */
    public void setModel( PTR0010 ptr0010 ) throws Exception {
        super.setModel(ptr0010);
    }

}
