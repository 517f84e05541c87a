/*
 * A VBox component that loads the FBTObligation FXML into itself and hands document status, the
 * obligation model, the change listener and total updates to its FBTObligationController. It also
 * reads the payable and claimable credit amounts back from that controller. The constructor loads
 * the FXML, and in doing so getZalrotroController creates the controller and stores it in the
 * inherited controller field. Each delegating method casts that field to FBTObligationController,
 * so they depend on that controller being in place.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.FBTObligation;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

//-----------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------
public class FBTObligationVBox extends ZalrotroNCVBox {


    //-----------------------------------------------------------------------------------------
    //--
    //-----------------------------------------------------------------------------------------
    public FBTObligationVBox() throws Exception
    {
        super();

        // Loads at construction time, so the controller exists and its FXML fields are injected
        // before any delegating method runs.
        setFXMLLoader();

    } // default constructor


    //-----------------------------------------------------------------------------------------
    //--
    //-----------------------------------------------------------------------------------------
    @Override
    public ZalrotroController getZalrotroController()
    {
        // Creates the controller once and caches it in the inherited field, so the FXML loader and
        // the delegating methods share the same instance.
        if (controller != null)
        {
            return controller;

        }
        else
        {
            return controller = new FBTObligationController();

        } // if

    } // getZalrotroController


    //-----------------------------------------------------------------------------------------
    //--
    //-----------------------------------------------------------------------------------------
    protected void setFXMLLoader() throws Exception
    {


        // load the fxml for this component
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/FBTObligation.fxml"));
        // Setting this box as the root means the FXML's elements are added into this component
        // instead of a separately built node.
        fxmlLoader.setRoot(this);
        // Passing the cached controller binds the FXML's handlers and fields to the instance the
        // delegating methods use.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();


    } // setFXMLLoader


    //-----------------------------------------------------------------------------------------
    // set/reset the document status notes
    //-----------------------------------------------------------------------------------------
    public void setDocumentStatus(String status)
    {
        ((FBTObligationController)controller).setDocumentStatus(status);

    } // setDocumentStatus


    //-----------------------------------------------------------------------------------------
    // set/reset the fbt obligation details
    //-----------------------------------------------------------------------------------------
    public void setFBTObligationModel(FBTObligation fbtObligation)
    {
        ((FBTObligationController)controller).setFBTObligationModel(fbtObligation);

    } // setFBTObligationModel




    //-----------------------------------------------------------------------------------------
    // get the Fringe Benefits Tax Payable Amount
    //-----------------------------------------------------------------------------------------
    public Double getFringeBenefitsTax_Payable_Amount()
    {
        // Reads the payable amount from the controller's current form state; the box stores no
        // value of its own.
        return  ((FBTObligationController)controller).getFringeBenefitsTax_Payable_Amount();

    } // getFringeBenefitsTax_Payable_Amount

    //-----------------------------------------------------------------------------------------
    // get the Fringe Benefits Tax ClaimableCredits Amount
    //-----------------------------------------------------------------------------------------
    public Double getFringeBenefitsTax_ClaimableCredits_Amount()
    {
        // Like the payable amount, this is read from the controller each time it is called.
        return  ((FBTObligationController)controller).getFringeBenefitsTax_ClaimableCredits_Amount();

    } // getFringeBenefitsTax_ClaimableCredits_Amount


    //-----------------------------------------------------------------------------------------
    //-- attaches a single change listener via the fbt obligation controller
    //-----------------------------------------------------------------------------------------
    public void setSingleChangeListener(ChangeListener<FBTObligation> changeListener)
    {
        ((FBTObligationController)controller).setSingleChangeListener(changeListener);

    } // setSingleChangeListener


    //-----------------------------------------------------------------------------------------
    //-- update the totals on the form
    //-----------------------------------------------------------------------------------------
    public void updateTotals()
    {
        ((FBTObligationController)controller).updateTotals();

    } // updateTotals


} // FBTObligationVBox
