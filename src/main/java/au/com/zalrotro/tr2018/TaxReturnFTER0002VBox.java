/*
 * Hosts the FTER0002 schedule view as a ZalrotroSchedule. The constructor loads
 * taxReturnFTER0002.fxml into this VBox and binds a TaxReturnFTER0002Controller built with the
 * given ErrorDisplay. From then on every public method casts the stored controller and delegates,
 * covering XBRL loading, the FTER0002 model, business, profile and tax-return details, and
 * initialize.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;
import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnFTER0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule {
	public TaxReturnFTER0002VBox(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	/**
	 * The controller is cached on first use, and later calls ignore errorDisplay and return the
	 * existing instance.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null)
			return controller;

		return controller = new TaxReturnFTER0002Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		URL location = getClass().getResource("taxReturnFTER0002.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		// Because the controller is set before loading, FXML field injection targets it before any
		// delegating method is called.
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnFTER0002Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(FTER0002 fter0002) throws Exception {
		((TaxReturnFTER0002Controller) controller).setModel(fter0002);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		((TaxReturnFTER0002Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL) {
		((TaxReturnFTER0002Controller) controller).setProfileDetails(profileXBRL);
	}

	/**
	 * The period dates and return identifiers are passed through unchanged, and this method does
	 * no checking of them.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
		((TaxReturnFTER0002Controller) controller).setTaxReturnDetails(type, status, year, startDate, endDate);
	}

	@Override
	public void initialize() {
		((TaxReturnFTER0002Controller) controller).initialize();
	}
}
