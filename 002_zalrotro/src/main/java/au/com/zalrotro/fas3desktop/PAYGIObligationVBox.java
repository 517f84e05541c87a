/*
 * Wraps the PAYGI obligation form loaded from fxml/PAYGIObligation.fxml and uses a
 * PAYGIObligationController, created on first request, as its FXML controller. The constructor's
 * load asks getZalrotroController for the controller, so the controller field is set before any
 * other method can run. Each remaining method then casts that field and passes the call straight
 * through: the model and status setters, the instalment amount getters, the change listener, XBRL
 * loading and total recalculation.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.PAYGIObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PAYGIObligationVBox extends ZalrotroNCVBox {

public PAYGIObligationVBox() throws Exception {
	
    setFXMLLoader();
}

@Override
public ZalrotroController getZalrotroController() {
	// Returning the existing instance keeps the FXML handlers and every delegating method on one
	// controller object.
	if (controller != null) {
		return controller;
	}
	return controller = new PAYGIObligationController();
}

protected void setFXMLLoader() throws Exception {
    // getClass() resolves the path against the package of the runtime class.
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/PAYGIObligation.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
}

/**
 * The cast holds because the constructor has already created the controller through
 * getZalrotroController.
 */
public void setDocumentStatus(String status) {
	((PAYGIObligationController) controller).setDocumentStatus(status);
}

public void setPAYGIObligationModel(PAYGIObligation paygiObligation) {
	((PAYGIObligationController) controller).setPAYGIObligationModel(paygiObligation);
}

public Double getIncomeTax_InstalmentPayable_Amount() {
	return ((PAYGIObligationController) controller).getIncomeTax_InstalmentPayable_Amount();
}

public Double getIncomeTax_InstalmentClaimableCredits_Amount() {
	return ((PAYGIObligationController) controller).getIncomeTax_InstalmentClaimableCredits_Amount();
}

public Double getIT_CompanyAndSuperDeferredLiabilityInstalment_Amount() {
	return ((PAYGIObligationController) controller).getIT_CompanyAndSuperDeferredLiabilityInstalment_Amount();
}

public void setSingleChangeListener(ChangeListener<PAYGIObligation> changeListener) {
	((PAYGIObligationController) controller).setSingleChangeListener(changeListener);
}

public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
	((PAYGIObligationController) controller).loadZalrotroXBRL(loadDoc, loadElement);
}

public void updateTotals() {
	((PAYGIObligationController) controller).updateTotals();
}
}
