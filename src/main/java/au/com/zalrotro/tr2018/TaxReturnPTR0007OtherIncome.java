/*
 * Builds the pane by loading its FXML layout with itself as root and a controller made on first
 * request; the three forwarding methods cast that controller, so they only work once the
 * constructor has finished loading.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Titled pane for one other Australian income entry of the partnership return. Listener
 * registration and the gross value are passed on to its controller.
 */
public class TaxReturnPTR0007OtherIncome extends ZalrotroTitledPane
{
	public TaxReturnPTR0007OtherIncome() throws Exception
	{
		super();
		setFXMLLoader();	// load the widget
	}

	@Override
	public ZalrotroController getZalrotroController()
	{
		if (controller != null)
		{
			return controller;
		}
		else
		{
			// Made at most once, so later calls return this same instance and the loader and the
			// forwarding methods share it.
			controller = new TaxReturnPTR0007OtherIncomeController();
			return controller;
		}
	}

	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0007OtherIncome.fxml"));
		fxmlLoader.setRoot(this);
		// Asking for the controller here creates it before load fills its @FXML fields.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		((TaxReturnPTR0007OtherIncomeController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		((TaxReturnPTR0007OtherIncomeController)controller).addDeleteListener(deleteListener);
	}

	public Double getGross()
	{
		return ((TaxReturnPTR0007OtherIncomeController)controller).getGross();
	}
}
