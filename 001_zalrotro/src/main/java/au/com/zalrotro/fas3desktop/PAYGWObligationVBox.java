/*
 * A JavaFX box that loads its layout from fxml/PAYGWObligation.fxml with itself as the root and a
 * PAYGWObligationController as the controller, then forwards the model, the document status and
 * the withheld-amount queries to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.PAYGWObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class PAYGWObligationVBox extends ZalrotroNCVBox {
    /**
     * The controller only exists once setFXMLLoader has run, so every forwarding method below
     * depends on this constructor having finished.
     */
    public PAYGWObligationVBox() throws Exception {
        super();
        setFXMLLoader();
    }

    public ZalrotroController getZalrotroController() {
        // The controller is created lazily, so repeated calls return the same instance that FXML
        // injected its fields into.
        if (controller != null)
            return controller;
        controller = new PAYGWObligationController();
        return controller;
    }

    protected void setFXMLLoader() throws Exception {
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/PAYGWObligation.fxml"));
        fxmlLoader.setRoot(this);
        // The controller must be set before load() so that the @FXML fields are injected into it
        // while the layout is read.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * Each forwarder casts the shared controller field, which holds a PAYGWObligationController
     * because getZalrotroController created it.
     */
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

}
