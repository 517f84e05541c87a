/*
 * Hosts the DDCTNS0001 schedule as a box. The constructor loads taxReturnDDCTNS0001.fxml with the
 * box as root and a TaxReturnDDCTNS0001Controller built around the given error display. The XBRL
 * loading, model, business, profile and initialize calls all cast that controller and forward to
 * it, while setTaxReturnDetails ignores its arguments.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnDDCTNS0001VBox extends ZalrotroNCVBox implements ZalrotroSchedule {
	
	public TaxReturnDDCTNS0001VBox(ErrorDisplay errorDisplay) throws Exception {
		super();
		
		setFXMLLoader(errorDisplay);
	}
	
	/**
	 * The error display is used only on the first call, which builds the controller; later calls
	 * ignore the argument and return the cached controller.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001Controller(errorDisplay);
	}
	
	/**
	 * The error display is passed through here because the controller is created during loading,
	 * before any setter could supply it.
	 */
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	
	/**
	 * Like every forwarder here, this needs the controller the constructor created, and the cast
	 * matches the type getZalrotroController builds.
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnDDCTNS0001Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(DDCTNS0001 ddctns0001) throws Exception {
		((TaxReturnDDCTNS0001Controller)controller).setModel(ddctns0001);
	}

	@Override
	public void setBusinessDetails(
			BusinessMasterFile businessMasterFile) {
		((TaxReturnDDCTNS0001Controller)controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL) {
		((TaxReturnDDCTNS0001Controller)controller).setProfileDetails(profileXBRL);
	}

	/**
	 * Present to satisfy ZalrotroSchedule; this schedule does nothing with these values.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status,
			String year, LocalDate startDate,
			LocalDate endDate) {}

	@Override
	public void initialize() {
		((TaxReturnDDCTNS0001Controller)controller).initialize();
	}
}
