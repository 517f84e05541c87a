/*
 * Hosts the PAYGW obligation form as a VBox whose layout comes from PAYGWObligation.fxml and whose
 * behaviour lives in a PAYGWObligationController. The constructor loads the FXML with this box as
 * root and with the lazily created controller, and the remaining methods forward to that
 * controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.PAYGWObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class PAYGWObligationVBox extends ZalrotroNCVBox {

    public PAYGWObligationVBox() throws Exception {
        setFXMLLoader();
    }

	@Override
	public ZalrotroController getZalrotroController() {
	
		// Later calls return the controller that already exists, so FXML injection and the
		// forwarding methods share one instance.
		if (controller != null) return controller;
		
		return controller = new PAYGWObligationController();
	}

	protected void setFXMLLoader() throws Exception {
		// The path is resolved relative to this class's package; setRoot needs the FXML to declare
		// fx:root, so that this box becomes its root node.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/PAYGWObligation.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this.getZalrotroController());
		fxmlLoader.load();		
	}

	/**
	 * Each cast relies on the controller that getZalrotroController creates.
	 */
	public void setDocumentStatus(String status) {
		((PAYGWObligationController)controller).setDocumentStatus(status);
		
	}
	
	public void setPAYGWObligationModel(PAYGWObligation paygwObligation) {
		((PAYGWObligationController)controller).setPAYGWObligationModel(paygwObligation);
	}
	
	public Double getIncomeTax_PayAsYouGoWithholding_Total_Amount() {
		return ((PAYGWObligationController)controller).getIncomeTax_PayAsYouGoWithholding_Total_Amount();
	}

	public Double getDNOABN_TaxWithheld_Amount() {
		return ((PAYGWObligationController)controller).getDNOABN_TaxWithheld_Amount();
	}
	
	public Double getW2_TaxWithheld_Amount() {
		return ((PAYGWObligationController)controller).getW2_TaxWithheld_Amount();
	}
    
	public Double getW3_TaxWithheld_Amount() {
		return ((PAYGWObligationController)controller).getW3_TaxWithheld_Amount();
	}
	
	public void updateTotals() {
		((PAYGWObligationController)controller).updateTotals();
	}
}
