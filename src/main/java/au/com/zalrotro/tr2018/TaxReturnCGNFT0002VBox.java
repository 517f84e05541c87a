/*
 * Wraps the CGNFT0002 schedule form as a box. The constructor loads taxReturnCGNFT0002.fxml with
 * this box as root and a TaxReturnCGNFT0002Controller as its controller; the remaining methods
 * cast that controller and forward to it. Unlike the CGLS0006 box, this one also forwards
 * clearZalrotroXBRL.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnCGNFT0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule {

	public TaxReturnCGNFT0002VBox(ErrorDisplay errorDisplay) throws Exception
	{
		setFXMLLoader(errorDisplay);
	}

	/**
	 * Returns the existing controller once one exists, so the error display matters only on the
	 * first call, which the constructor makes.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if(controller != null)
		{
			return controller;
		}
		return controller = new TaxReturnCGNFT0002Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The FXML file is resolved relative to this class's package, and load injects the form's
		// @FXML fields into the controller.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCGNFT0002.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	
	/**
	 * The cast relies on the constructor having created the controller through
	 * getZalrotroController(ErrorDisplay).
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		((TaxReturnCGNFT0002Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}
	
	/**
	 * Forwards a clear request to the controller without going through setModel.
	 */
	public void clearZalrotroXBRL() {
		((TaxReturnCGNFT0002Controller)controller).clearZalrotroXBRL();
	}
	
	public void setModel(CGNFT0002 cgnft0002) throws Exception
	{
		((TaxReturnCGNFT0002Controller)controller).setModel(cgnft0002);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnCGNFT0002Controller)controller).setBusinessDetails(businessMasterFile);
	}
	
	@Override
	public void setProfileDetails(Profile profileXBRL) {
		((TaxReturnCGNFT0002Controller)controller).setProfileDetails(profileXBRL);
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
	 * Forwards to the controller's own initialize.
	 */
	@Override
	public void initialize() {
		((TaxReturnCGNFT0002Controller)controller).initialize();
	}
}
