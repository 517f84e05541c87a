package au.com.zalrotro.fas3desktop;

import javafx.fxml.FXML;

/**
 * Page shown by F -> New: the user picks a business file stored on this computer or a hosted
 * business. No business is open here, so the hosted new business page has its own name; the
 * local one is fxml/NewBusiness.fxml.
 */
public class NewBusinessChoiceController extends ZalrotroFormController {

	@FXML
	public void gotoNewBusiness() {
		try {
			sceneController.displayPage("NewBusiness.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@FXML
	public void gotoNewHostedBusiness() {
		try {
			sceneController.displayPage("NewBusinessHosted.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
}
