package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.PAYGIObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @see PAYGIObligationController
 */
public class PAYGIObligationVBox extends ZalrotroNCVBox
{
    /**
     * Loads the FXML during construction, so the controller's fields and listeners are ready
     * before any setter below is called.
     */
    public PAYGIObligationVBox() throws Exception
    {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController()
    {
        // The controller is created once and reused. The FXML loader and every cast below must see
        // this same instance.
        if ( controller != null ) return controller; else return controller = new PAYGIObligationController();
    }

    protected void setFXMLLoader() throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/PAYGIObligation.fxml"));
        fxmlLoader.setRoot(this);
        // The controller must be set before load so the @FXML fields are injected into it and its
        // initialize runs during load.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * The casts here and below depend on controller being the PAYGIObligationController created in
     * getZalrotroController.
     */
    public void setDocumentStatus(String status)
    {
        ((PAYGIObligationController) controller).setDocumentStatus(status);
    }

    /** @param paygiObligation PAYGIObligation model */
    public void setPAYGIObligationModel( PAYGIObligation paygiObligation ) {
        ((PAYGIObligationController) controller).setPAYGIObligationModel(paygiObligation);
    }

    public Double getIncomeTax_InstalmentPayable_Amount()
    {
        return ((PAYGIObligationController) controller).getIncomeTax_InstalmentPayable_Amount();
    }

    public Double getIncomeTax_InstalmentClaimableCredits_Amount()
    {
        return ((PAYGIObligationController) controller).getIncomeTax_InstalmentClaimableCredits_Amount();
    }

    public Double getIT_CompanyAndSuperDeferredLiabilityInstalment_Amount()
    {
        return ((PAYGIObligationController) controller).getIT_CompanyAndSuperDeferredLiabilityInstalment_Amount();
    }

    /** This callback listener gets called whenever a reporting option, variation reason or amount field changes.
      * @param changeListener callback change listener that within the parent's scope can be used to get updated model data.
     **/
    public void setSingleChangeListener( ChangeListener<PAYGIObligation> changeListener )
    {
        ((PAYGIObligationController) controller).setSingleChangeListener(changeListener);
    }

    public void loadZalrotroXBRL( Document loadDoc, Element loadElement ) throws Exception {
        ( ( PAYGIObligationController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void updateTotals()
    {
        ((PAYGIObligationController)controller).updateTotals();
    }
}
