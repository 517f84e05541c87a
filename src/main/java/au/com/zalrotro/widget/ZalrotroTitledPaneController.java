package au.com.zalrotro.widget;

/**
 * Controller of a ZalrotroTitledPane: a branch whose view injects the pane holding the fields.
 */
public class ZalrotroTitledPaneController extends ZalrotroBranchController
{
	public ZalrotroTitledPaneController()
	{
	}
}
