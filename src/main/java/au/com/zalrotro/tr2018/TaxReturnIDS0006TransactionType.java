/*
 * Builds a titled pane from taxReturnIDS0006TransactionType.fxml and forwards its model, change
 * listener and delete listeners to a lazily created TaxReturnIDS0006TransactionTypeController.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.IDS0006TransactionType;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0006TransactionType extends ZalrotroTitledPane {

	public TaxReturnIDS0006TransactionType() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		// The first call, made while the constructor loads the FXML, stores the controller, and
		// later calls return that same instance.
		if (controller != null)
			return controller;
		return (controller = new TaxReturnIDS0006TransactionTypeController());
	}

	protected void setFXMLLoader() throws Exception {

		// The resource name has no leading slash, so it resolves next to this class in its
		// package; if the file is missing, getResource returns null and load fails.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0006TransactionType.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setModel(IDS0006TransactionType fc) throws Exception {

		((TaxReturnIDS0006TransactionTypeController) controller).setModel(fc);
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {

		((TaxReturnIDS0006TransactionTypeController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

		((TaxReturnIDS0006TransactionTypeController) controller).addDeleteListener(deleteListener);
	}
}
