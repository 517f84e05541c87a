/*
 * Reuses the tr2019 material arrangements controller unchanged, adding no members.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnIDS0007MaterialArrangementsController;

public class TaxReturnIDS0009MaterialArrangementsController extends TaxReturnIDS0007MaterialArrangementsController {
}
