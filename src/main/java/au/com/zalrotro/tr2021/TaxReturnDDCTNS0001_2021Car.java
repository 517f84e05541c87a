/*
 * Car entry view whose constructor loads the car FXML with itself as root and a lazily created
 * TaxReturnDDCTNS0001_2021CarController as its controller. Change and delete listeners are then
 * routed to that controller.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001_2021Car extends TaxReturnDDCTNS0001Car
{
	public TaxReturnDDCTNS0001_2021Car() throws Exception
	{
		super();
		// Loading here creates the controller, which the listener methods below cast and call.
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController()
	{
		if (controller != null)
		{
			return controller;
		}
		controller = new TaxReturnDDCTNS0001_2021CarController();
		return controller;
	}

	@Override
	protected void setFXMLLoader() throws Exception
	{
		// The FXML is looked up relative to TaxReturnDDCTNS0001Car, so this class reuses that
		// class's layout file.
		FXMLLoader fxmlLoader = new FXMLLoader( TaxReturnDDCTNS0001Car.class.getResource( "taxReturnDDCTNS0001Car.fxml" ) );
		fxmlLoader.setRoot(this);
		fxmlLoader.setController( getZalrotroController() );
		fxmlLoader.load();
	}

	/**
	 * Requires the controller to have been created by getZalrotroController. Otherwise the cast or
	 * the call fails.
	 */
	@Override
	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		((TaxReturnDDCTNS0001_2021CarController)controller).setSingleChangeListener(changeListener);
	}

	/**
	 * Same requirement and cast as setSingleChangeListener.
	 */
	@Override
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		((TaxReturnDDCTNS0001_2021CarController)controller).addDeleteListener(deleteListener);
	}
}
