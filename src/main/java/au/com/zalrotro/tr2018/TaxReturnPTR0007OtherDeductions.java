/*
 * Titled pane loaded from taxReturnPTR0007OtherDeductions.fxml whose public methods all delegate
 * to a TaxReturnPTR0007OtherDeductionsController.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0007OtherDeductions extends ZalrotroTitledPane
{
	public TaxReturnPTR0007OtherDeductions() throws Exception
	{
		super();
		setFXMLLoader();	// load the widget
	}
	
	/**
	 * Overrides the inherited factory so that load receives this pane's own controller, created
	 * once and reused.
	 */
	@Override
	public ZalrotroController getZalrotroController()
	{
		if (controller != null)
		{
			return controller;
		}
		else
		{
			controller = new TaxReturnPTR0007OtherDeductionsController();
			return controller;
		}
	}

	/**
	 * Registers the controller before load so the FXML fields are injected into it.
	 */
	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0007OtherDeductions.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
	}
	
	/**
	 * Passes the change listener through to the controller.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		((TaxReturnPTR0007OtherDeductionsController)controller).setSingleChangeListener(changeListener);
	}

	/**
	 * Passes the delete handler through to the controller.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		((TaxReturnPTR0007OtherDeductionsController)controller).addDeleteListener(deleteListener);
	}

	/**
	 * Returns whatever gross amount the controller reports.
	 */
	public Double getGross()
	{
		return ((TaxReturnPTR0007OtherDeductionsController)controller).getGross();
	}
}
