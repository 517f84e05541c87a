package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnRDTIS0005Controller;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Controller of the RDTIS0006 schedule: the 2022 schedule's fields and totals, whose model
 * RDTIS0006 extends.
 */
public class TaxReturnRDTIS0006Controller extends TaxReturnRDTIS0005Controller {

	public TaxReturnRDTIS0006Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
}
