/*
 * Wraps the whole SMSF schedule form so that code using the schedule interface can drive it
 * without knowing its controller. The constructor loads the layout with a controller built from
 * the given error display. Loading, model, business, profile and return-detail calls are then
 * forwarded unchanged to that controller.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wrapper for the zalrotro controller.
 */
public class TaxReturnSMSF0008VBox extends ZalrotroNCVBox implements ZalrotroSchedule {
	public TaxReturnSMSF0008VBox(ErrorDisplay errorDisplay) throws Exception {
		super();
		setFXMLLoader(errorDisplay);
	}

	/**
	 * The error display is used only on the first call; after that the cached controller is
	 * returned and the argument is ignored.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null)
			return controller;
		return controller = new TaxReturnSMSF0008Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0008.fxml"));
		// Fix to setup the correct controller so we use this widgets controller
		fxmlLoader.setRoot(this);
		// Setting the controller before load makes the layout's annotated fields go to this
		// controller, which was built with the error display.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	/**
	 * Delegate to controller for loading
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnSMSF0008Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	/**
	 * Passes the schedule model straight to the controller, which also owns any exceptions it
	 * throws.
	 */
	public void setModel(SMSF0008 smsf0008) throws Exception {
		((TaxReturnSMSF0008Controller) controller).setModel(smsf0008);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		((TaxReturnSMSF0008Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL) {
		((TaxReturnSMSF0008Controller) controller).setProfileDetails(profileXBRL);
	}

	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
		((TaxReturnSMSF0008Controller) controller).setTaxReturnDetails(type, status, year, startDate, endDate);
	}

	/**
	 * Runs the controller's initialize again each time the schedule interface calls this method.
	 */
	@Override
	public void initialize() {
		((TaxReturnSMSF0008Controller) controller).initialize();
	}
}
