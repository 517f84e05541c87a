/*
 * Shows the capital gains tax schedule as a VBox whose children come from an FXML layout loaded
 * onto the VBox itself during construction. Its one controller is created lazily and handed to the
 * loader before load, so the layout's @FXML fields are injected into it. After that, each schedule
 * call is cast to TaxReturnCGTS0006Controller and forwarded.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule view for CGTS0006, the capital gains tax schedule. The layout is loaded from
 * taxReturnCGTS0006.fxml, and every schedule call is passed on to one TaxReturnCGTS0006Controller.
 */
public class TaxReturnCGTS0006VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	public TaxReturnCGTS0006VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super();
		setFXMLLoader(errorDisplay);	// load the widget
	}

	/**
	 * Returns an existing controller without using the argument. Only the first call, which the
	 * constructor makes through setFXMLLoader, passes errorDisplay into a new controller.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
		{
			return controller;
		}
		controller = new TaxReturnCGTS0006Controller(errorDisplay);
		return controller;
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCGTS0006.fxml"));
		fxmlLoader.setRoot(this);
		// The controller must be set before load so the @FXML fields land in it. load also calls
		// the controller's public no-argument initialize once those fields are filled.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnCGTS0006Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(CGTS0006 cgts0006) throws Exception
	{
		((TaxReturnCGTS0006Controller) controller).setModel(cgts0006);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnCGTS0006Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnCGTS0006Controller) controller).setProfileDetails(profileXBRL);
	}

	/**
	 * Left empty because TaxReturnCGTS0006Controller keeps no return details.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
	}

	@Override
	public void initialize()
	{
		((TaxReturnCGTS0006Controller) controller).initialize();
	}
}
