/*
 * Construction loads the layout and, through getZalrotroController, creates the controller with
 * the given error display; each other method casts that controller, so it depends on the
 * constructor having finished its load step.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule view for PTR0007, the partnership return. The layout is loaded from
 * taxReturnPTR0007.fxml, and every schedule call is passed on to one TaxReturnPTR0007Controller.
 */
public class TaxReturnPTR0007VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	public TaxReturnPTR0007VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super();
		setFXMLLoader(errorDisplay);	// load the widget
	}

	/**
	 * The controller is created once and reused, so errorDisplay only takes effect on the first
	 * call.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
		{
			return controller;
		}
		// In this class only setFXMLLoader calls this method, during construction, so the
		// constructor's error display is the one the controller keeps.
		controller = new TaxReturnPTR0007Controller(errorDisplay);
		return controller;
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0007.fxml"));
		fxmlLoader.setRoot(this);
		// The controller is created here, before load injects its @FXML widgets, so the forwarded
		// calls find those widgets in place.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnPTR0007Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(PTR0007 ptr0007) throws Exception
	{
		((TaxReturnPTR0007Controller) controller).setModel(ptr0007);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnPTR0007Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnPTR0007Controller) controller).setProfileDetails(profileXBRL);
	}

	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
		((TaxReturnPTR0007Controller) controller).setTaxReturnDetails(type, status, year, startDate, endDate);
	}

	/**
	 * Hands initialize to the controller when the schedule interface asks for it; the
	 * constructor's layout load has already run, so the widgets it sets up exist.
	 */
	@Override
	public void initialize()
	{
		((TaxReturnPTR0007Controller) controller).initialize();
	}
}
