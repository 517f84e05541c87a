/*
 * A repeatable panel that loads its own FXML with a
 * TaxReturnDISTBENTRT0001StatementOfDistributionController and exposes that controller's change
 * and delete hooks to the parent form. Unlike the schedule VBoxes, it takes no ErrorDisplay. The
 * constructor creates the controller and loads the layout in one step, so the forwarding methods
 * can be called as soon as construction returns.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDISTBENTRT0001StatementOfDistributionVBox extends ZalrotroNCVBox {
	
	public TaxReturnDISTBENTRT0001StatementOfDistributionVBox() throws Exception
	{
		// Loading creates the controller as a side effect, and the casts in the forwarding methods
		// depend on that.
		setFXMLLoader();
	}

	public ZalrotroController getZalrotroController()
	{
		// The cached controller is reused, so the loader and the forwarding methods share one
		// instance.
		if (controller != null)
			return controller;

		return controller = new TaxReturnDISTBENTRT0001StatementOfDistributionController();
	}

	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDISTBENTRT0001StatementOfDistribution.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * Both methods forward to the controller; the casts rely on getZalrotroController creating this
	 * controller type.
	 */
	public void setSingleChangeListener(ChangeListener<String>changeListener)
	{
		((TaxReturnDISTBENTRT0001StatementOfDistributionController)controller).setSingleChangeListener(changeListener);
	}
	
	/**
	 * Whatever the controller does with the handler decides how the panel is deleted.
	 */
	public void addDeleteListener(EventHandler<ActionEvent>deleteListener)
	{
		((TaxReturnDISTBENTRT0001StatementOfDistributionController)controller).addDeleteListener(deleteListener);
	}

}
