/*
 * Loads the DDCTNS0002 schedule layout from FXML into this vertical box and routes schedule
 * operations to one controller created with the given ErrorDisplay. Data comes in through
 * loadZalrotroXBRL or setModel, and context through setBusinessDetails and setProfileDetails,
 * while initialize is passed straight on. Each of these casts the shared controller field to its
 * concrete type. The constructor performs the load, so the controller exists before any of these
 * calls.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *Pane for the DDCTNS0002 schedule, delegating to its controller
 */
public class TaxReturnDDCTNS0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

	public TaxReturnDDCTNS0002VBox(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// The ErrorDisplay matters only on the first call. Once a controller exists, a different
		// errorDisplay argument is ignored.
		if(controller==null){
	     	controller = new  TaxReturnDDCTNS0002Controller(errorDisplay);
		}
		else{
			return controller;
		}
		return controller;
	}
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnDDCTNS0002Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(DDCTNS0002 personalDeductionsModel) throws Exception {
		((TaxReturnDDCTNS0002Controller)controller).setModel(personalDeductionsModel);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		((TaxReturnDDCTNS0002Controller)controller).setBusinessDetails(businessMasterFile);
	}

	/**
	 * The tax return type, status, year and dates are not forwarded, so the controller never
	 * receives them through this pane.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
		//Do Nothing
	}
	@Override
	public void setProfileDetails(Profile profileXBRL) {
		((TaxReturnDDCTNS0002Controller)controller).setProfileDetails(profileXBRL);
	}

	@Override
	public void initialize() {
		((TaxReturnDDCTNS0002Controller)controller).initialize();
	}
}
