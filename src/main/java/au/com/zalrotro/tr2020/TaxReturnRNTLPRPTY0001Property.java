/*
 * Builds one rental-property entry box from the taxReturnRNTLPRPTY0001Property.fxml layout and
 * ties it to a single TaxReturnRNTLPRPTYPropertyController. The constructor loads the layout. The
 * controller field is filled during that load, and the two listener methods cast it and pass their
 * listeners to it.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnRNTLPRPTY0001Property extends ZalrotroNCVBox
{
	/**
	 * The controller is created during this load, so the listener methods can use it once the
	 * constructor has returned.
	 */
	public TaxReturnRNTLPRPTY0001Property(ErrorDisplay errorDisplay) throws Exception
	{
		setFXMLLoader(errorDisplay);
	}

	/**
	 * Creates the controller lazily and caches it, so every caller gets the same instance,
	 * including the FXML loader.
	 */
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
			return controller;
		return controller = new TaxReturnRNTLPRPTYPropertyController(errorDisplay);
	}
	
	/**
	 * This method loads the FXML layout with this node as root and the controller attached
	 */
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// getResource resolves the name against this class's package, so the .fxml file must sit
		// beside the class.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRNTLPRPTY0001Property.fxml"));
		// With the root set to this box, the loaded nodes are attached to it rather than to a new
		// container.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		// The controller is set before load, so the @FXML fields are injected into that cached
		// controller.
		fxmlLoader.load();
	}

	/**
	 * The cast holds because getZalrotroController in this class only creates a
	 * TaxReturnRNTLPRPTYPropertyController.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnRNTLPRPTYPropertyController) controller).setSingleChangeListener(changeListener);
		}

	/**
	 * Like setSingleChangeListener, this cast relies on the constructor having created the
	 * controller.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnRNTLPRPTYPropertyController) controller).addDeleteListener(deleteListener);
	}
}
