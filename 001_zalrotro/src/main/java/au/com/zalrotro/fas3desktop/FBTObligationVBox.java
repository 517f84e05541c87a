/*
 * Builds a VBox from fxml/FBTObligation.fxml, with itself as the FXML root and an
 * FBTObligationController as the FXML controller. It then forwards the document status, the
 * FBTObligation model, the two tax amount reads and a change listener to that controller. The
 * constructor loads the FXML, so the controller exists before any forwarding method runs. Each
 * forwarding method casts the inherited controller field to FBTObligationController.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.FBTObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

public class FBTObligationVBox extends ZalrotroNCVBox {

    public FBTObligationVBox() throws Exception{
        super();
        setFXMLLoader();
    }
    /**
     * Creates the controller only on the first call and returns the same instance afterwards, so
     * the FXML loader and every later caller share it.
     */
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;

        controller = new FBTObligationController();

        return controller;
    }
    protected void setFXMLLoader() throws Exception{
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/FBTObligation.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
    public void setDocumentStatus(String status){
        ((FBTObligationController)controller).setDocumentStatus(status);
    }

    public void setFBTObligationModel(final FBTObligation fbtObligation){
        ((FBTObligationController)controller).setFBTObligationModel(fbtObligation);
    }
    public Double getFringeBenefitsTax_Payable_Amount(){
        return ((FBTObligationController)controller).getFringeBenefitsTax_Payable_Amount();
    }

    public Double getFringeBenefitsTax_ClaimableCredits_Amount(){
        return ((FBTObligationController)controller).getFringeBenefitsTax_ClaimableCredits_Amount();
    }

    public void setSingleChangeListener(final ChangeListener<FBTObligation> changeListener){
        ((FBTObligationController)controller).setSingleChangeListener(changeListener);
    }
}
