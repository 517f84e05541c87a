/*
 * Reuses the inherited controller unchanged under this package's class name.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnRDTIS0003GMController;

public class TaxReturnRDTIS0004GMController extends TaxReturnRDTIS0003GMController {


}
