/*
 * A vertical box that loads the fuel tax credit FXML, with itself as root and the given
 * controller, and passes rate updates on to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public final class TransactionLineEditShortFuelTaxCreditVBox extends TransactionLineEditAbstractVBox {

	public TransactionLineEditShortFuelTaxCreditVBox() throws Exception {
		this(new TransactionLineEditShortFuelTaxCreditController());
	}
	public TransactionLineEditShortFuelTaxCreditVBox(ZalrotroController controller) throws Exception {
		super();

		this.controller = controller;

        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionLineEditFuelTaxCredit.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
	}

	/**
	 * Needs the controller to be a TransactionLineEditShortFuelTaxCreditController, or the cast
	 * throws ClassCastException.
	 */
	public void setRate(Double rate) {
		((TransactionLineEditShortFuelTaxCreditController)controller).setRate(rate);
	}
}
