/*
 * Hosts the IDS0006 schedule in a vertical box loaded from taxReturnIDS0006.fxml, with a
 * TaxReturnIDS0006Controller that is given an ErrorDisplay when it is built. As a ZalrotroSchedule
 * it takes business and profile details and an initialize call, and it also loads XBRL and sets an
 * IDS0006 model, casting the inherited controller for each.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnIDS0006VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

	public TaxReturnIDS0006VBox(ErrorDisplay errorDisplay) throws Exception {

		setFXMLLoader(errorDisplay);
	}

	/**
	 * This overloads the controller getter rather than overriding it, and the ErrorDisplay reaches
	 * the controller only on the first call; later calls return the stored controller unchanged.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {

		if (controller != null)
			return controller;
		return (controller = new TaxReturnIDS0006Controller(errorDisplay));
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0006.fxml"));
		fxmlLoader.setRoot(this);
		// Creating the controller here, before load, means the FXML fields are injected into the
		// ErrorDisplay-aware controller.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {

		((TaxReturnIDS0006Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(IDS0006 ids0006) throws Exception {

		((TaxReturnIDS0006Controller) controller).setModel(ids0006);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {

		((TaxReturnIDS0006Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL) {

		((TaxReturnIDS0006Controller) controller).setProfileDetails(profileXBRL);
	}

	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {

	}

	@Override
	public void initialize() {

		((TaxReturnIDS0006Controller) controller).initialize();
	}
}
