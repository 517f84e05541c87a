/*
 * Binds a JavaFX view loaded from taxReturnINCDTLS0002.fxml to a TaxReturnINCDTLS0002Controller
 * and passes schedule calls on to that controller. The constructor runs setFXMLLoader, which gets
 * the controller from getZalrotroController. That method creates the controller on first use and
 * keeps it in the inherited controller field, so each forwarding method later casts and calls that
 * same instance. setTaxReturnDetails is the only call that is not forwarded.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0002VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	public TaxReturnINCDTLS0002VBox(ErrorDisplay errDisp) throws Exception
	{
		setFXMLLoader(errDisp);
	}


	/**
	 * Returns the cached controller when one exists, so the loader and every forwarding method
	 * share one instance; a new controller is built only while the field is null.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errDisp)
	{
		if (controller != null)
		{
			return controller;
		}
		return controller = new TaxReturnINCDTLS0002Controller(errDisp);
	}


	protected void setFXMLLoader(ErrorDisplay errDisp) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002.fxml"));
		fxmlLoader.setRoot(this);
		// The controller is set before load so that load binds the FXML to this instance.
		fxmlLoader.setController(getZalrotroController(errDisp));
		fxmlLoader.load();
	}


	/**
	 * Each cast needs the controller built by getZalrotroController. The constructor builds it
	 * through setFXMLLoader.
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnINCDTLS0002Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}


	public void setModel(INCDTLS0002 model) throws Exception
	{
		((TaxReturnINCDTLS0002Controller)controller).setModel(model);
	}


	@Override
	public void setBusinessDetails(BusinessMasterFile businessDetails)
	{
		((TaxReturnINCDTLS0002Controller)controller).setBusinessDetails(businessDetails);
	}


	@Override
	public void setProfileDetails(Profile profileDetails)
	{
		((TaxReturnINCDTLS0002Controller)controller).setProfileDetails(profileDetails);
	}


	/**
	 * Ignores all five arguments, so the controller never gets the type, status, year or dates
	 * through this box.
	 */
	@Override
	public void setTaxReturnDetails(String type, String status, String year,
	                                LocalDate startDate, LocalDate endDate)
	{
		// Do Nothing.
	}


	@Override
	public void initialize()
	{
		((TaxReturnINCDTLS0002Controller)controller).initialize();
	}
}
