/*
 * Hosts the IEE0003 schedule in a vertical box loaded from taxReturnIEE0003.fxml and driven by a
 * TaxReturnIEE0003Controller built with an ErrorDisplay. Each ZalrotroSchedule method, as well as
 * XBRL loading and setModel, casts the inherited controller and forwards its arguments, so the box
 * keeps no state of its own. The controller exists once the constructor returns.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnIEE0003VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

	public TaxReturnIEE0003VBox(ErrorDisplay errorDisplay) throws Exception {

		setFXMLLoader(errorDisplay);
	}

	/**
	 * Overloads rather than overrides the controller getter so the ErrorDisplay can reach the
	 * controller's constructor; the argument takes effect only on the first call.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {

		if (controller != null)
			return controller;
		return (controller = new TaxReturnIEE0003Controller(errorDisplay));
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {

		((TaxReturnIEE0003Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(IEE0003 iee0003) throws Exception {

		((TaxReturnIEE0003Controller) controller).setModel(iee0003);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {

		((TaxReturnIEE0003Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL) {

		((TaxReturnIEE0003Controller) controller).setProfileDetails(profileXBRL);
	}

	/**
	 * Forwards type, status, year and the start and end dates unchanged to the controller.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {

		((TaxReturnIEE0003Controller) controller).setTaxReturnDetails(type, status, year, startDate, endDate);
	}

	@Override
	public void initialize() {

		((TaxReturnIEE0003Controller) controller).initialize();
	}
}
