/*
 * Reuses the tr2019 hybrid payer mismatch controller unchanged, adding no members.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnIDS0007HybridPayerMismatchController;

public class TaxReturnIDS0009HybridPayerMismatchController extends TaxReturnIDS0007HybridPayerMismatchController {
}
