package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Controller of the foreign employment address details pane: the pane hands all its calls to the
 * lump sum in arrears controller, so it is one.
 */
public class TaxReturnINCDTLS0001ForeignEmploymentAddressDetailsController extends TaxReturnINCDTLS0001LumpSumArrearsController {

	public TaxReturnINCDTLS0001ForeignEmploymentAddressDetailsController(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}
}
