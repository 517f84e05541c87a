/*
 * Panel that loads the LS0006 form from taxReturnLS0006.fxml with itself as root and forwards the
 * schedule calls to its TaxReturnLS0006Controller. The constructor creates that controller through
 * getZalrotroController while loading, which is what lets the later methods cast the inherited
 * controller field.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnLS0006VBox extends ZalrotroNCVBox implements ZalrotroSchedule

{
	/**
	 * Loading happens in the constructor, so any FXML error surfaces as an exception from new.
	 */
	public TaxReturnLS0006VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super();
		setFXMLLoader(errorDisplay);	// load the widget
	}
	
	/**
	 * Creates the controller on the first call and returns the same instance afterwards; later
	 * errorDisplay arguments are ignored.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
		{
			return controller;
		}
		else
		{
			controller = new TaxReturnLS0006Controller(errorDisplay);
			return controller;
		}
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnLS0006.fxml"));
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
	        ((TaxReturnLS0006Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	    }

	    /**
	     * The controller clears the form and reloads it from this model.
	     */
	    public void setModel(LS0006 ls0006) throws Exception
	    {
	    	((TaxReturnLS0006Controller)controller).setModel(ls0006);
	    }

		@Override
		public void setBusinessDetails(BusinessMasterFile businessMasterFile)
		{
	    	((TaxReturnLS0006Controller)controller).setBusinessDetails(businessMasterFile);
		}

		@Override
		public void setProfileDetails(Profile profileXBRL)
		{
	    	((TaxReturnLS0006Controller)controller).setProfileDetails(profileXBRL);
		}

		/**
		 * Has no body; these details do not reach this form.
		 */
		@Override
		public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
		{
		}

		/**
		 * Reruns the controller's initialize, which builds the parser and attaches the total
		 * listeners again.
		 */
		@Override
		public void initialize()
		{
			((TaxReturnLS0006Controller)controller).initialize();
		}
}
