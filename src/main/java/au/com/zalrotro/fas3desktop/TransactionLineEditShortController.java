/*
 * Short-form line controller whose initialize only calls the base one.
 */
package au.com.zalrotro.fas3desktop;

public class TransactionLineEditShortController extends TransactionLineEditController {

	@Override
	public void initialize() {
		super.initialize();
	}
}
