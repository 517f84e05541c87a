package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIDS0006HubArrangementController;

/**
 * Controller of one 2019 hub arrangement pane; it keeps the IDS0006 behaviour for the 2019 layout.
 */
public class TaxReturnIDS0007HubArrangementController extends TaxReturnIDS0006HubArrangementController
{
}
