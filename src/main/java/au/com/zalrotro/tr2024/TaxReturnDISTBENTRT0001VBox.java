/*
 * The VBox for the DISTBENTRT0001 schedule, built by loading its FXML with a
 * TaxReturnDISTBENTRT0001Controller in the constructor. Every ZalrotroSchedule method passes
 * straight to that controller through a cast, except setTaxReturnDetails, whose body is empty. The
 * casts hold because getZalrotroController creates only this controller type. They also need
 * construction to have finished, since the controller field is set while the layout loads.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnDISTBENTRT0001VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{

	public TaxReturnDISTBENTRT0001VBox(ErrorDisplay errorDisplay) throws Exception
	{
		// This creates and caches the controller before any forwarding method can run.
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
			return controller;

		// Later calls return this same instance, ignoring their argument.
		return controller = new TaxReturnDISTBENTRT0001Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDISTBENTRT0001.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	
	/**
	 * Any exception thrown by the controller while reading the document propagates to the caller
	 * unchanged.
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnDISTBENTRT0001Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}
	
	public void setModel(DISTBENTRT0001 distbentrt0001) throws Exception
	{
		((TaxReturnDISTBENTRT0001Controller)controller).setModel(distbentrt0001);
	}

	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnDISTBENTRT0001Controller)controller).setBusinessDetails(businessMasterFile);
	}

	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnDISTBENTRT0001Controller)controller).setProfileDetails(profileXBRL);
	}

	/**
	 * The body is empty, so calls have no effect on this schedule.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
	
	}

	/**
	 * Forwards to the controller's initialize.
	 */
	@Override
	public void initialize()
	{
		((TaxReturnDISTBENTRT0001Controller)controller).initialize();
	}
}
