package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2019.TaxReturnIDS0007HybridArrangementRestructureController;

/**
 * Adds nothing. Gives the 2020 hybrid arrangement restructure block its own controller type.
 */
public class TaxReturnIDS0008HybridArrangementRestructureController extends TaxReturnIDS0007HybridArrangementRestructureController {
}
