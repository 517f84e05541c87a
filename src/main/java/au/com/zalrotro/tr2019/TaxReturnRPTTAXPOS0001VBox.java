/*
 * Builds the reportable tax position schedule view and hands schedule calls to its controller. The
 * constructor runs setFXMLLoader, which asks getZalrotroController for the controller, so the
 * controller field is filled before FXML loading binds fields and handlers to it. Each forwarding
 * method casts that field to TaxReturnRPTTAXPOS0001Controller, so these methods rely on
 * construction having finished and on no other controller type being stored there.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule view for RPTTAXPOS0001, the reportable tax position schedule. The layout is loaded
 * from taxReturnRPTTAXPOS0001.fxml, and every schedule call is passed on to one
 * TaxReturnRPTTAXPOS0001Controller.
 */
public class TaxReturnRPTTAXPOS0001VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	public TaxReturnRPTTAXPOS0001VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super();
		// The call dispatches to a subclass override when there is one, so a subclass can load its
		// own layout and controller here.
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
		controller = new TaxReturnRPTTAXPOS0001Controller(errorDisplay);
		return controller;
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The name has no leading slash, so it is resolved in the package of the runtime class
		// that getClass() returns.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRPTTAXPOS0001.fxml"));
		fxmlLoader.setRoot(this);
		// The controller has to be set before load so that the loader can inject @FXML fields and
		// bind handlers into this instance.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnRPTTAXPOS0001Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(RPTTAXPOS0001 rpttaxpos0001) throws Exception
	{
		((TaxReturnRPTTAXPOS0001Controller) controller).setModel(rpttaxpos0001);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnRPTTAXPOS0001Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnRPTTAXPOS0001Controller) controller).setProfileDetails(profileXBRL);
	}

	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
	}

	@Override
	public void initialize()
	{
		((TaxReturnRPTTAXPOS0001Controller) controller).initialize();
	}
}
