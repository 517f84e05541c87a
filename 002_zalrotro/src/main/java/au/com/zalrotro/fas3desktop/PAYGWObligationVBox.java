/*
 * Wraps the PAYGW obligation form loaded from fxml/PAYGWObligation.fxml, using a
 * PAYGWObligationController that is created on first request as its FXML controller. Because the
 * constructor's load creates that controller, each later method can cast the field and delegate
 * directly: the status and model setters, the withholding amount getters and the recalculation of
 * totals.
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
	// The first call comes from the constructor's FXML load; the casts in the delegating methods
	// rely on the field being set by then.
	if (controller != null) {
		return controller;
	}
	return controller = new PAYGWObligationController();
}

protected void setFXMLLoader() throws Exception {
    // getClass() resolves the path against the package of the runtime class.
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/PAYGWObligation.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
}

public void setDocumentStatus(String status) {
	((PAYGWObligationController) controller).setDocumentStatus(status);
}

public void setPAYGWObligationModel(PAYGWObligation paygwObligation) {
	((PAYGWObligationController) controller).setPAYGWObligationModel(paygwObligation);
}

public Double getIncomeTax_PayAsYouGoWithholding_Total_Amount() {
	return ((PAYGWObligationController) controller).getIncomeTax_PayAsYouGoWithholding_Total_Amount();
}

public Double getDNOABN_TaxWithheld_Amount() {
	return ((PAYGWObligationController) controller).getDNOABN_TaxWithheld_Amount();
}

public Double getW2_TaxWithheld_Amount() {
	return ((PAYGWObligationController) controller).getW2_TaxWithheld_Amount();
}

public Double getW3_TaxWithheld_Amount() {
	return ((PAYGWObligationController) controller).getW3_TaxWithheld_Amount();
}

public void updateTotals() {
	((PAYGWObligationController) controller).updateTotals();
}
}
