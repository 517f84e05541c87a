/*
 * Wraps the CGLS0006 schedule form as a box. The constructor loads taxReturnCGLS0006.fxml with
 * this box as root and a TaxReturnCGLS0006Controller as its controller; every other method casts
 * that controller and forwards the call. The constructor triggers the first getZalrotroController
 * call, so the controller already exists afterward.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnCGLS0006VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

	public TaxReturnCGLS0006VBox(ErrorDisplay errorDisplay) throws Exception
	{
		setFXMLLoader(errorDisplay);
	}

	/**
	 * Returns the existing controller once one exists, so the error display matters only on the
	 * first call.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if(controller != null)
		{
			return controller;
		}
		return controller = new TaxReturnCGLS0006Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The FXML file is resolved relative to this class's package, and load injects the form's
		// @FXML fields into the controller.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCGLS0006.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	
	/**
	 * The cast relies on the constructor having created the controller through
	 * getZalrotroController(ErrorDisplay).
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnCGLS0006Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}
	
	public void setModel(CGLS0006 cgls0006) throws Exception
	{
		((TaxReturnCGLS0006Controller)controller).setModel(cgls0006);
	}
	
	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnCGLS0006Controller)controller).setBusinessDetails(businessMasterFile);
	}
	
	@Override
	public void setProfileDetails(Profile profileXBRL) {
		((TaxReturnCGLS0006Controller)controller).setProfileDetails(profileXBRL);
	}
	
	/**
	 * Type, status, year and period are ignored by this schedule.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
		;
	}

	/**
	 * Forwards to the controller, which creates its DOM builder and attaches the total listeners.
	 */
	@Override
	public void initialize() {
		((TaxReturnCGLS0006Controller)controller).initialize();
	}
}
