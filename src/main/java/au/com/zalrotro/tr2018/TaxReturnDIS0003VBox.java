/*
 * Hosts the DIS0003 schedule view. The constructor loads taxReturnDIS0003.fxml into this VBox with
 * a TaxReturnDIS0003Controller. Every other public method casts the stored controller and forwards
 * the call to it. The controller must exist before any forwarding method runs, and the constructor
 * ensures this because loading the FXML creates it.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;
import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnDIS0003VBox extends ZalrotroNCVBox implements ZalrotroSchedule {
	public TaxReturnDIS0003VBox(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	/**
	 * The errorDisplay argument matters only on the first call. After that the cached controller
	 * is returned, and a different errorDisplay passed later is ignored.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null)
			return controller;

		return controller = new TaxReturnDIS0003Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		URL location = getClass().getResource("taxReturnDIS0003.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
		// setRoot and setController must both come before load, so that the FXML root element
		// becomes this VBox and the injected fields land on the controller.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnDIS0003Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(DIS0003 dis0003) throws Exception {
		((TaxReturnDIS0003Controller) controller).setModel(dis0003);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		((TaxReturnDIS0003Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL) {
		((TaxReturnDIS0003Controller) controller).setProfileDetails(profileXBRL);
	}

	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
		((TaxReturnDIS0003Controller) controller).setTaxReturnDetails(type, status, year, startDate, endDate);
	}

	@Override
	public void initialize() {
		((TaxReturnDIS0003Controller) controller).initialize();
	}
}
