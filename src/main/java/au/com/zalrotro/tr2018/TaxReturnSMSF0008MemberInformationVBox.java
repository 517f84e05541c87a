/*
 * Wraps the member-information form as a reusable box and exposes the controller's listener,
 * closing-balance and item-number operations to the parent form. The controller is created once,
 * handed to the FXML loader, and reused by every delegate method.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0008MemberInformationVBox extends ZalrotroNCVBox {
	public TaxReturnSMSF0008MemberInformationVBox() throws Exception {
		super();
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		// Creating the controller once and caching it means the loader and later delegate calls
		// all act on the same instance.
		if (controller != null)
			return controller;
		return controller = new TaxReturnSMSF0008MemberInformationController();
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(
				getClass().getResource("taxReturnSMSF0008MemberInformation.fxml"));
		// Fix to setup the correct controller so we use this widgets controller
		fxmlLoader.setRoot(this);
		// The controller must be set before load so the annotated fields are injected into this
		// instance.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * The cast depends on the constructor's load having already assigned controller.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnSMSF0008MemberInformationController) controller)
				.setSingleChangeListener(changeListener);
	}

	public Double getClosingBalance() {
		return ((TaxReturnSMSF0008MemberInformationController) controller).getClosingBalance();
	}

	public void setReportItemOrderNumber(String value) {
		((TaxReturnSMSF0008MemberInformationController) controller)
				.setReportItemOrderNumber(value);
	}

}
