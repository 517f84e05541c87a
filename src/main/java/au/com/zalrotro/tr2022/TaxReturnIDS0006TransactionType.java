package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.TaxReturnIDS0006TransactionTypeController;
import au.com.zalrotro.trn.IDS0006TransactionType;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0006TransactionType extends ZalrotroTitledPane {

	// ===============================================================
	// constructors and initializers
	// ===============================================================
	
	public TaxReturnIDS0006TransactionType() throws Exception {
		super();
		
		// setFXMLLoader creates the controller through getZalrotroController, so controller is
		// non-null once the constructor returns.
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		// The methods below cast controller to this type; a subclass returning another controller
		// type would fail there with ClassCastException.
		return (controller = new TaxReturnIDS0006TransactionTypeController());
	}

	protected void setFXMLLoader() throws Exception {
	
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0006TransactionType.fxml"));
		
		// The FXML root is this pane itself.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();	

	}

	// ===============================================================
	// public methods to update child nodes
	// ===============================================================

	public void setModel(IDS0006TransactionType fc) throws Exception {
		((TaxReturnIDS0006TransactionTypeController )controller).setModel(fc);
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnIDS0006TransactionTypeController )controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnIDS0006TransactionTypeController )controller).addDeleteListener(deleteListener);
	}

}
