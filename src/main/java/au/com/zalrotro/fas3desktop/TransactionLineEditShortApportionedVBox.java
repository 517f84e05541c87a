/*
 * A vertical box that loads the apportioned transaction-line FXML, with itself as root and the
 * given controller, and passes apportionment calls on to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public final class TransactionLineEditShortApportionedVBox extends TransactionLineEditAbstractVBox {

	public TransactionLineEditShortApportionedVBox() throws Exception {
		this(new TransactionLineEditShortApportionedController());
	}
	public TransactionLineEditShortApportionedVBox(ZalrotroController controller) throws Exception {
		super();

		// The controller is stored before load() so that FXML injects its fields and runs its
		// initialize.
		this.controller = controller;

        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionLineEditApportioned.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
	}

	/**
	 * The casts in these methods need the controller to be a
	 * TransactionLineEditShortApportionedController, or they throw ClassCastException.
	 */
	public boolean hasApportionment() {
		return ((TransactionLineEditShortApportionedController)controller).hasApportionment();
	}
	public void setApportionmentRate(Double rate) {
		((TransactionLineEditShortApportionedController)controller).setApportionmentRate(rate);
	}
	public void setHomeOfficeIdentifier(String homeOfficeIdentifier) {
		((TransactionLineEditShortApportionedController)controller).setHomeOfficeIdentifier(homeOfficeIdentifier);
	}
}
