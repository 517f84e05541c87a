/*
 * Moves the IDS0010 schedule VBox on to IDS0011 by overriding the controller factory and the FXML
 * loader. The model, business, profile and tax-return details and initialization are then passed
 * to the TaxReturnIDS0011Controller. Each forwarding method casts the cached controller, so the
 * controller must already have been created through getZalrotroController.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0011VBox extends au.com.zalrotro.tr2022.TaxReturnIDS0010VBox
{
	
	public TaxReturnIDS0011VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		// The controller is cached in the inherited field, so errorDisplay matters only on the
		// first call.
		if (controller != null)
			return controller;

		return controller = new TaxReturnIDS0011Controller(errorDisplay);
	}

	/**
	 * Overrides the inherited loader so the IDS0011 FXML is bound to the controller from
	 * getZalrotroController.
	 */
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0011.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	/**
	 * These forward to the controller; the casts hold because getZalrotroController creates a
	 * TaxReturnIDS0011Controller.
	 */
	public void setModel(IDS0011 ids0011) throws Exception
	{
		((TaxReturnIDS0011Controller)controller).setModel(ids0011);
	}

	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnIDS0011Controller)controller).setBusinessDetails(businessMasterFile);
	}

	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnIDS0011Controller)controller).setProfileDetails(profileXBRL);
	}

	/**
	 * Unlike DISTBENTRT0001, this schedule passes these details through to its controller.
	 */
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
		((TaxReturnIDS0011Controller)controller).setTaxReturnDetails(type, status, year, startDate, endDate);
	}

	/**
	 * Forwards to the controller's initialize and returns nothing.
	 */
	public void initialize()
	{
		((TaxReturnIDS0011Controller)controller).initialize();
	}
}
