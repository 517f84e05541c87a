/*
 * Shows the company return as a VBox built from an FXML layout loaded onto itself during
 * construction. The single controller is made on first request, wired into the loader before load,
 * and then receives every model, detail and initialize call through a cast.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule view for CTR0009, the company return. The layout is loaded from taxReturnCTR0009.fxml,
 * and every schedule call is passed on to one TaxReturnCTR0009Controller; later years swap in
 * their own layout and controller.
 */
public class TaxReturnCTR0009VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	public TaxReturnCTR0009VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super();
		setFXMLLoader(errorDisplay);	// load the widget
	}

	/**
	 * Once a controller exists it is returned as is, and the errorDisplay argument is ignored. The
	 * constructor's call through setFXMLLoader is the one that creates it.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
		{
			return controller;
		}
		controller = new TaxReturnCTR0009Controller(errorDisplay);
		return controller;
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCTR0009.fxml"));
		fxmlLoader.setRoot(this);
		// Setting the controller before load is what lets the layout inject its @FXML widgets into
		// it. Setting the root to this VBox makes the loaded layout fill the VBox rather than
		// build a separate node.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	/**
	 * These casts hold only while the controller is a TaxReturnCTR0009Controller. A subclass that
	 * supplies a later year's controller must extend that class, or each forwarded call throws
	 * ClassCastException.
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnCTR0009Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
	}

	public void setModel(CTR0009 ctr0009) throws Exception
	{
		((TaxReturnCTR0009Controller) controller).setModel(ctr0009);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		((TaxReturnCTR0009Controller) controller).setBusinessDetails(businessMasterFile);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnCTR0009Controller) controller).setProfileDetails(profileXBRL);
	}

	/**
	 * Unlike the schedule views, the company return passes the return's type, status, year and
	 * period on to its controller.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
		((TaxReturnCTR0009Controller) controller).setTaxReturnDetails(type, status, year, startDate, endDate);
	}

	@Override
	public void initialize()
	{
		((TaxReturnCTR0009Controller) controller).initialize();
	}
}
