/*
 * Reads the business's preferred name when the page loads, then shows it with the FAS identity
 * full name when the page is displayed. The only navigation leads back to the business menu, and
 * every export action reports that it is not supported.
 */
package au.com.zalrotro.fas3desktop;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

/**
 * Page "Find a tax agent" (BusinessMenu gotoFindaTaxAgent): the user's and the business's names and
 * the way back to the business menu.
 */
public class FindaTaxAgentController extends ZalrotroAbstractController {

	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;

	protected String businessPreferredName;

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// Without an API or a business the name stays unset, so displayPageE later gives the
		// hyperlink a null text.
		if (zalrotroAPI != null && zalrotroAPI.getBusiness() != null)
			businessPreferredName = zalrotroAPI.getBusiness().getBusinessPreferredName();
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		usersName.setText(sceneController.getFASIdentityFullName());
		businessName.setText(businessPreferredName);
	}

	@FXML
	public void gotoBusinessMenu() {
		// A failed page change is reported through handleError instead of escaping the FXML
		// action.
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void pdfCurrentPage() {
		handleError("Saving pdf file not supported on this page");
	}
	@Override
	public void pdfCurrentPageWithBlanks() {
		handleError("Saving pdf file not supported on this page");
	}
	@Override
	public void csvCurrentPage() {
		handleError("Saving csv file not supported on this page");
	}
}
