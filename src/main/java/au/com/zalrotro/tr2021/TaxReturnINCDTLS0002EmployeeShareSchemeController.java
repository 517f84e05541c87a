/*
 * Reuses the tr2020 employee share scheme controller unchanged under the tr2021 package, adding no
 * members of its own.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001EmployeeShareSchemeController;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnINCDTLS0002EmployeeShareSchemeController extends TaxReturnINCDTLS0001EmployeeShareSchemeController {
	public TaxReturnINCDTLS0002EmployeeShareSchemeController(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
}
