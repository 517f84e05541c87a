/*
 * Loads taxReturnTRT0009.fxml with a TaxReturnTRT0009Controller and keeps all other behaviour from
 * TaxReturnTRT0008VBox. getZalrotroController and setFXMLLoader are overrides, so any call to them
 * on this object uses this file and controller type. loadZalrotroXBRL and setModel then pass their
 * arguments on to that controller.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnTRT0009VBox extends TaxReturnTRT0008VBox
{
	public TaxReturnTRT0009VBox(ErrorDisplay errDisp) throws Exception
	{
		super(errDisp);
	}


	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errDisp)
	{
		// A controller that is already set is returned unchanged, whatever its type.
		if (controller != null)
		{
			return controller;
		}
		return controller = new TaxReturnTRT0009Controller(errDisp);
	}


	@Override
	protected void setFXMLLoader(ErrorDisplay errDisp) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0009.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errDisp));
		fxmlLoader.load();
	}

	/**
	 * The cast needs the controller to be the TaxReturnTRT0009Controller that getZalrotroController
	 * builds.
	 */
	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		((TaxReturnTRT0009Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
	}


	/**
	 * Calls the controller's setModel(TRT0009), which passes the model on to the parent
	 * controller's setModel.
	 */
	public void setModel(TRT0009 model) throws Exception
	{
		((TaxReturnTRT0009Controller)controller).setModel(model);
	}
}
