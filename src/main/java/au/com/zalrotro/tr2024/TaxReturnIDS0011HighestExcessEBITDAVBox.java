/*
 * A repeatable panel that loads its own FXML with a TaxReturnIDS0011HighestExcessEBITDAController.
 * It passes change-listener and delete-handler registration on to that controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0011HighestExcessEBITDAVBox extends ZalrotroNCVBox {
	
	public TaxReturnIDS0011HighestExcessEBITDAVBox() throws Exception
	{
		// Loading in the constructor leaves the controller cached before the forwarding methods
		// are used.
		setFXMLLoader();
	}

	public ZalrotroController getZalrotroController()
	{
		if (controller != null)
			return controller;

		return controller = new TaxReturnIDS0011HighestExcessEBITDAController();
	}

	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0011HighestExcessEBITDA.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * The cast holds because the constructor has already created this controller type through
	 * getZalrotroController.
	 */
	public void setSingleChangeListener(ChangeListener<String>changeListener)
	{
		((TaxReturnIDS0011HighestExcessEBITDAController)controller).setSingleChangeListener(changeListener);
	}
	
	/**
	 * A parent registers here to remove the panel.
	 */
	public void addDeleteListener(EventHandler<ActionEvent>deleteListener)
	{
		((TaxReturnIDS0011HighestExcessEBITDAController)controller).addDeleteListener(deleteListener);
	}

}
