/*
 * Edits one counterparty of the open business. loadPage reads the business and, when the
 * parameters carry a counterpartyIdentifier, that stored counterparty record. loadCounterparty
 * unpacks the record along the path business, first transaction, counterparty. displayPageE fills
 * the form and the navigation bar from that state and decides which payroll and super links to
 * show. saveCounterparty rebuilds an XBRL document from the form, puts the page's identifier back
 * on it, saves it through the API, then reloads and redraws from the record the API returns. The
 * fields counterpartyIdentifier, counterparty and business are shared by all these steps.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CounterpartyEditController extends ZalrotroFormController
{
    @FXML private Hyperlink usersName;
    @FXML private Hyperlink businessName;
    @FXML private Label navBarCounterpartyName;
    /**
     * One factory and one builder per page instance, set up in the constructor.
     */
    private DocumentBuilderFactory docFactory=DocumentBuilderFactory.newInstance();
    private DocumentBuilder docBuilder;
    @FXML private ZalrotroLabelText counterpartyLegalName;
    @FXML private Hyperlink payrollDetailsLink;
    @FXML private Label superFundSlash;
    @FXML private Hyperlink superFundLink;

    protected String counterpartyIdentifier;
    protected Business business;
    protected Counterparty counterparty;
    protected ZalrotroTrnXBRL counterpartyXBRL;
    
    public CounterpartyEditController() throws Exception
    {
        // Namespace awareness matches buildZalrotroXBRL, which creates gx: elements with
        // createElementNS. The one builder is reused for every document this page makes.
        docFactory.setNamespaceAware(true);
        docBuilder=docFactory.newDocumentBuilder();
    }
    @FXML public void gotoBusinessMenu()
    {
        try
        {
            sceneController.displayPage("BusinessMenu.fxml",null);
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @FXML public void gotoCounterpartyList()
    {
        try
        {
            sceneController.displayPage("CounterpartyList.fxml",null);
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @FXML public void gotoCounterpartyEdit()
    {
        try
        {
            sceneController.displayPage("CounterpartyEdit.fxml",null);
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @FXML public void gotoPayrollDetailsEdit()
    {
        try
        {
            // An empty identifier means the counterparty has not been saved, so the linked pages
            // would have no record to open.
            if(counterpartyIdentifier==null || counterpartyIdentifier.isEmpty())
                throw new Exception("Error, counterparty not saved cannot go to super fund edit page.");
            HashMap<String,String> params=new HashMap<>();
            params.put("counterpartyIdentifier",counterpartyIdentifier);
            // The linked page receives the identifier under the same "counterpartyIdentifier" key
            // that loadPage reads here.
            sceneController.displayPage("CounterpartyPayrollDetails.fxml",params);
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @FXML public void gotoSuperProductDetailsEdit()
    {
        try
        {
            if(counterpartyIdentifier==null || counterpartyIdentifier.isEmpty())
                throw new Exception("Error, counterparty not saved cannot go to super fund edit page.");
            HashMap<String,String> params=new HashMap<>();
            params.put("counterpartyIdentifier",counterpartyIdentifier);
            sceneController.displayPage("SuperProductDetailsEdit.fxml",params);
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    /**
     * Wraps the form content as gx:zalrotro/gx:business/gx:transaction. saveCounterparty reads it
     * back through getBusiness().getTransaction(0), so the nesting must stay in step.
     */
    public org.w3c.dom.Document buildZalrotroXBRL() throws Exception
    {
        ZalrotroPane gp=getZalrotroPane();
        if(gp==null)
            throw new Exception("Error, unable to build xbrl document, pane not set");
        ZalrotroController gc=gp.getZalrotroController();
        if(gc==null)
            throw new Exception("Error, unable to build xbrl document, controller not set");
        
        org.w3c.dom.Document resultDoc=docBuilder.newDocument();
        org.w3c.dom.Element xbrlEl=resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        org.w3c.dom.Element businessEl=resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business");
        xbrlEl.appendChild(businessEl);
        org.w3c.dom.Element transactionEl=resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:transaction");
        businessEl.appendChild(transactionEl);
        
        // The form controller writes its field values as children of the innermost transaction
        // element.
        gc.buildZalrotroXBRL(resultDoc,transactionEl);
        
        return resultDoc;
    }
    
    @Override
    public void displayPageE() throws Exception
    {
        // Runs the base display step before this page fills in its own fields.
        super.displayPageE();
        usersName.setText(sceneController.getFASIdentityFullName());

        // display business name
        if(business==null)
        {
            businessName.setText("Business master file info is missing");
        }
        else
        {
            businessName.setText(business.getBusinessPreferredName());
        }
        
        // load counterparty details into the form
        ZalrotroController gc=null;
        ZalrotroPane gp=getZalrotroPane();
        if(gp!=null)
            gc=gp.getZalrotroController();
        // The form is cleared first so that values from a previously shown counterparty do not
        // remain when a new one is opened.
        if(gc!=null)
            gc.clearZalrotroXBRL();
        org.w3c.dom.Document counterpartydoc=null;
        if(counterparty!=null)
        {
            counterpartydoc=docBuilder.newDocument();
            // The counterparty writes itself into the empty document, and the form is then loaded
            // starting at that document's root element.
            counterparty.appendToElement(counterpartydoc);
        }
        if(counterpartydoc==null)
        {
            navBarCounterpartyName.setText("New counterparty");
        }
        else
        {
            try
            {
                if(gc!=null)
                    gc.loadZalrotroXBRL(counterpartydoc,counterpartydoc.getDocumentElement());
                navBarCounterpartyName.setText(counterparty.getCounterpartyLegalName());
            }
            catch(Exception e)
            {
                // On a load failure the partly filled form is cleared before the exception is
                // passed on, so no mix of old and new values is left.
                if(gc!=null)
                    gc.clearZalrotroXBRL();
                throw e;
            }
        }
        // enable links
        boolean haspayroll=false;
        boolean hassuper=false;
        if(counterparty!=null)
        {
            if(counterparty.getCounterpartyPayrollDetails()!=null)
                haspayroll=true;
            if(counterparty.getSuperProductDetails()!=null)
                hassuper=true;
        }
        // show both links when neither payroll nor super product details exist
        if(!haspayroll && !hassuper)
        {
            // setManaged(false) on the other branch removes a hidden link from the layout, so it
            // leaves no gap.
            payrollDetailsLink.setManaged(true); // visible in display area
            payrollDetailsLink.setVisible(true);
            superFundSlash.setManaged(true); // visible in display area
            superFundSlash.setVisible(true);
            superFundLink.setManaged(true); // visible in display area
            superFundLink.setVisible(true);
        }
        else
        {
            payrollDetailsLink.setManaged(haspayroll); // visible in display area
            payrollDetailsLink.setVisible(haspayroll);
            superFundSlash.setManaged(hassuper); // visible in display area
            superFundSlash.setVisible(hassuper);
            superFundLink.setManaged(hassuper); // visible in display area
            superFundLink.setVisible(hassuper);
        }
    }
    
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController,Map<String,String> params) throws Exception
    {
        super.loadPage(sceneController,params);
        if(this.sceneController==null)
            throw new Exception("Scene controller is required");
        ZalrotroAPI zalrotroAPI=this.sceneController.getZalrotroAPI();
        business=zalrotroAPI.getBusiness();
        
        // Reset on each load so that an identifier from an earlier visit cannot survive a visit
        // made without parameters.
        counterpartyIdentifier=null;
        if(params!=null)
           counterpartyIdentifier=params.get("counterpartyIdentifier");
        if(counterpartyIdentifier==null || counterpartyIdentifier.isEmpty())
        {
            // new counterparty
            loadCounterparty(null);
        }
        else
        {
            // load counterparty
            loadCounterparty(zalrotroAPI.getCounterparty(counterpartyIdentifier));
        }
    }

    protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception
    {
        // If any step in the chain business, transaction 0, counterparty is null, counterparty
        // stays null and the page acts as a new counterparty.
        counterpartyXBRL=loadXBRL;
        counterparty=null;
        Business pbusiness=null;
        if(counterpartyXBRL!=null)
           pbusiness=counterpartyXBRL.getBusiness();
        Transaction transaction=null;
        if(pbusiness!=null)
           transaction=pbusiness.getTransaction(0);
        if(transaction!=null)
           counterparty=transaction.getCounterparty();
        
        // The identifier is only overwritten when a counterparty was found, so a null load keeps
        // whatever loadPage set.
        if(counterparty!=null)
            counterpartyIdentifier=counterparty.getCounterpartyIdentifier();
    }

    @FXML
    public void saveCounterparty()
    {
        try
        {
            // The legal name is only checked when the field is bound, and an empty name stops the
            // save before anything is built.
            if(counterpartyLegalName!=null)
            {
                // validate counterparty
                String name=counterpartyLegalName.getZalrotroElementValue();
                if(name==null || name.isEmpty())
                    throw new Exception("Error, you need to enter a counterparty legal name");
            }
            // save to business file
            ZalrotroAPI zalrotroAPI=sceneController.getZalrotroAPI();
            if(zalrotroAPI==null)
                throw new Exception("Error, file not opened");
            org.w3c.dom.Document saveDoc=buildZalrotroXBRL();
            ZalrotroTrnXBRL gx=new ZalrotroTrnXBRL();
            // The form-built DOM is parsed into the object model so that its counterparty can be
            // reached and changed below.
            gx.loadDocumentElement(saveDoc,saveDoc.getDocumentElement());
            
            // set identifier again from the loaded counterparty
            if(counterpartyIdentifier!=null && !counterpartyIdentifier.isEmpty())
            {
                Business b=gx.getBusiness();
                if(b!=null)
                {
                   Transaction t=b.getTransaction(0);
                   if(t!=null)
                   {
                       Counterparty c=t.getCounterparty();
                       c.setCounterpartyIdentifier(counterpartyIdentifier);
                   }
                }
            }
            
            ZalrotroTrnXBRL resultCounterpartyXBRL=zalrotroAPI.saveCounterparty(gx);
            if(resultCounterpartyXBRL==null)
                throw new Exception("Error");
            
            // Reloading from the returned record updates counterpartyIdentifier, so a new
            // counterparty gets its identifier here and the payroll and super links then work.
            loadCounterparty(resultCounterpartyXBRL);

            // Redraws the form and navigation bar from the saved record before "Saved" is shown.
            displayPageE();
            handleSuccess("Saved");
        }
        catch(Exception e)
        {
            handleError(e);
        }
        // reset lock timeout
        if(sceneController!=null)
        {
            // Runs after both success and failure. Any exception it throws is discarded so the
            // message already shown stays.
            try
            {
                sceneController.restartLockTimeout();
            }
            catch(Exception e)
            {
            }
        }
    }
    /**
     * PDF output is switched off for this page, both with and without blanks.
     */
    @Override
    public void pdfCurrentPage()
    {
        // do nothing
    }
    @Override
    public void pdfCurrentPageWithBlanks()
    {
        // do nothing
    }
}
