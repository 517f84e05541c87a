/*
 * Builds a tax-obligation pane from an FXML layout covering GST, wine equalisation, luxury car and
 * fuel tax amounts. Construction loads the layout, and the load creates the one controller that
 * every setter and getter forwards to. The controller field is assigned only through
 * getZalrotroController, so the accessors rely on the constructor's load having run.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.GSTObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

/**
 * VBox loaded from fxml/GSTObligation.fxml and backed by a GSTObligationController; each accessor
 * casts the controller to that type and delegates to it, as the PAYGW, PAYGI and FBT panes do.
 */
public class GSTObligationVBox extends ZalrotroNCVBox {

	/**
	 * Loading here ensures the controller exists before any accessor casts it.
	 */
	public GSTObligationVBox() throws Exception {
		super();
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		// Lazy and cached, so the controller handed to FXMLLoader is the same instance the
		// accessors cast later. A second instance would lack the injected controls.
		if (controller != null) {
			return controller;
		}
		return controller = new GSTObligationController();
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/GSTObligation.fxml"));
		// setRoot(this) makes this VBox the layout root, so the FXML must use an fx:root element.
		fxmlLoader.setRoot(this);
		// The controller is set before load so the FXML fields are injected into it.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setDocumentStatus(String status) {
		((GSTObligationController) controller).setDocumentStatus(status);
	}

	public void setGSTObligationModel(GSTObligation gstObligation) {
		((GSTObligationController) controller).setGSTObligationModel(gstObligation);
	}

	public void setSingleChangeListener(ChangeListener<GSTObligation> changeListener) {
		((GSTObligationController) controller).setSingleChangeListener(changeListener);
	}

	public Double getGoodsAndServicesTax_Payable_Amount() {
		return ((GSTObligationController) controller).getGoodsAndServicesTax_Payable_Amount();
	}

	public Double getGoodsAndServicesTax_ClaimableCredits_Amount() {
		return ((GSTObligationController) controller).getGoodsAndServicesTax_ClaimableCredits_Amount();
	}

	public Double getWineEqualisationTax_Liability_Amount() {
		return ((GSTObligationController) controller).getWineEqualisationTax_Liability_Amount();
	}

	public Double getWineEqualisationTax_ClaimableCredits_Amount() {
		return ((GSTObligationController) controller).getWineEqualisationTax_ClaimableCredits_Amount();
	}

	public Double getLuxuryCarTax_Liability_Amount() {
		return ((GSTObligationController) controller).getLuxuryCarTax_Liability_Amount();
	}

	public Double getLuxuryCarTax_ClaimableCredits_Amount() {
		return ((GSTObligationController) controller).getLuxuryCarTax_ClaimableCredits_Amount();
	}

	public Double getFuelTax_OverclaimedCredits_Amount() {
		return ((GSTObligationController) controller).getFuelTax_OverclaimedCredits_Amount();
	}

	public Double getFuelTax_ClaimableCredits_Amount() {
		return ((GSTObligationController) controller).getFuelTax_ClaimableCredits_Amount();
	}

	public Double getGST_DeferredLiabilityOnImportDuty_Amount() {
		return ((GSTObligationController) controller).getGST_DeferredLiabilityOnImportDuty_Amount();
	}
}
