/*
 * Shows the dividends and interest deductions schedule as a VBox filled from an FXML layout during
 * construction. One controller is created on first request, given to the loader so the @FXML
 * widgets are injected into it, and then receives each model, business, profile and initialize
 * call.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule view for DIDS0002, the dividends and interest deductions schedule. The layout is loaded
 * from taxReturnDIDS0002.fxml, and every schedule call is passed on to one
 * TaxReturnDIDS0002Controller.
 */
public class TaxReturnDIDS0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	public TaxReturnDIDS0002VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super();
		setFXMLLoader(errorDisplay);	// load the widget
	}

	/**
	 * The errorDisplay argument matters only when no controller exists yet, as in the
	 * constructor's call through setFXMLLoader. Later calls return the same instance.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
		{
			return controller;
		}
		controller = new TaxReturnDIDS0002Controller(errorDisplay);
		return controller;
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDIDS0002.fxml"));
		fxmlLoader.setRoot(this);
		// Must come before load, because load injects the @FXML fields into this controller and
		// then calls its public no-argument initialize.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnDIDS0002Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(DIDS0002 dids0002) throws Exception
	{
		((TaxReturnDIDS0002Controller) controller).setModel(dids0002);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnDIDS0002Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnDIDS0002Controller) controller).setProfileDetails(profileXBRL);
	}

	/**
	 * Empty because TaxReturnDIDS0002Controller has no method that takes return details.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
	}

	@Override
	public void initialize()
	{
		((TaxReturnDIDS0002Controller) controller).initialize();
	}
}
