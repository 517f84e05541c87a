/*
 * Panel for the NRFI0002 schedule: it builds itself from taxReturnNRFI0002.fxml and passes model,
 * business and profile data on to a TaxReturnNRFI0002Controller. That controller is created once
 * during construction, inside setFXMLLoader, and each delegating method below casts the inherited
 * controller field to it.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnNRFI0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	/**
	 * The FXML load runs here, so a missing or invalid file makes the constructor throw.
	 */
	public TaxReturnNRFI0002VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super();
		setFXMLLoader(errorDisplay);	// load the widget
	}
	
	/**
	 * Lazy single instance: the first call builds the controller with the given error display, and
	 * later calls return it unchanged.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
		{
			return controller;
		}
		else
		{
			controller = new TaxReturnNRFI0002Controller(errorDisplay);
			return controller;
		}
	}

	/**
	 * getResource resolves the file relative to this class's package; root and controller are set
	 * before load so the FXML can attach to this box and inject fields into the controller.
	 */
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnNRFI0002.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
	}

	    /**
	     * These casts rely on the constructor having created the controller through
	     * getZalrotroController.
	     */
	    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	    {
	        ((TaxReturnNRFI0002Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	    }

	    /**
	     * Passes the model straight to the controller; exceptions from it propagate.
	     */
	    public void setModel(NRFI0002 nrfi0002) throws Exception
	    {
	    	((TaxReturnNRFI0002Controller)controller).setModel(nrfi0002);
	    }

		@Override
		public void setBusinessDetails(BusinessMasterFile businessMasterFile)
		{
	    	((TaxReturnNRFI0002Controller)controller).setBusinessDetails(businessMasterFile);
		}

		@Override
		public void setProfileDetails(Profile profileXBRL)
		{
	    	((TaxReturnNRFI0002Controller)controller).setProfileDetails(profileXBRL);
		}

		/**
		 * Empty: the return type, status, year and dates are not used here.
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
			((TaxReturnNRFI0002Controller)controller).initialize();
		}
}
