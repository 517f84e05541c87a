/*
 * A VBox that loads its own layout from fxml/PAYGIObligation.fxml, using itself as the root and a
 * lazily created PAYGIObligationController as the FXML controller. Every public method forwards to
 * that controller, so the injected fields, the model and the amounts live in the controller, not
 * in the box.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.PAYGIObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Convenience vbox class for pay as you go (PAYGI) obligation
 *
 */
public class PAYGIObligationVBox extends ZalrotroNCVBox {

    public PAYGIObligationVBox() throws Exception {
	super();
	// Must run in the constructor: it creates the controller through getZalrotroController, so
	// controller is non-null before any delegating method can be called.
	setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
	// Returns the same instance on every later call, so the FXML loader and the delegating methods
	// share one controller.
	if (controller != null)
	    return controller;
	controller = new PAYGIObligationController();
	return controller;
    }

    protected void setFXMLLoader() throws Exception {
	FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/PAYGIObligation.fxml"));
	// setRoot lets the FXML's root element fill this box instead of a new node; load throws if the
	// resource cannot be read.
	fxmlLoader.setRoot(this);
	fxmlLoader.setController(getZalrotroController());
	fxmlLoader.load();
    }

    
    /**
     * The delegating methods below cast the controller. A subclass whose getZalrotroController
     * returns a different type will make these casts throw ClassCastException.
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

}
