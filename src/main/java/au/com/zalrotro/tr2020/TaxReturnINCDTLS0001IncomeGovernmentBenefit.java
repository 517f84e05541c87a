/*
 * Loads the government benefit form from FXML into this VBox and attaches a controller created on
 * first request. Model, change listener and delete handlers are passed on to that controller by
 * casting the inherited controller field, so none of these methods do anything themselves.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0001IncomeGovernmentBenefit extends ZalrotroNCVBox {

	public TaxReturnINCDTLS0001IncomeGovernmentBenefit(ErrorDisplay errorDisplay) throws Exception {
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// Reuses the controller once created, so the instance the loader injected into is the one
		// later calls reach.
		if (controller != null)
			return controller;
		return controller = new TaxReturnINCDTLS0001IncomeGovernmentBenefitController(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeGovernmentBenefit.fxml"));
		// Making this box the root lets the layout's elements become its children instead of a
		// separate node.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnINCDTLS0001IncomeGovernmentBenefitController)controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnINCDTLS0001IncomeGovernmentBenefitController)controller).addDeleteListener(deleteListener);
	}

	public void setModel(ZalrotroElement incdtls0001GovernmentBenefit) throws Exception {
		((TaxReturnINCDTLS0001IncomeGovernmentBenefitController)controller).setModel(incdtls0001GovernmentBenefit);
	}
}
