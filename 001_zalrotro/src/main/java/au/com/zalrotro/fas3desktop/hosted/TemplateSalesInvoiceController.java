/*
 * Template management page for transaction documents: the user picks a transaction type, then can
 * upload a chosen .odt file, download the stored or default template to a chosen file, or delete
 * the stored template. loadPage fetches the business record from the API, and displayPageE shows
 * the user's full name and the business name. openFile stores the picked file in the file field,
 * which uploadFile requires and clears after a successful upload. Each action reads the type key
 * from the combo, maps it to the matching API call through an if/else chain, and reports failures
 * through handleError.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.fas3desktop.ZalrotroLabelTransactionTypeCombo;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

/**
 * An FXML controller class
 *
 */
public class TemplateSalesInvoiceController extends ZalrotroFormController {
    
    /**
     * Header links that displayPageE fills with the user's full name and the business name.
     */
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;
    @FXML protected Label page_help;
    @FXML protected Label filename;
    
    protected ZalrotroTrnXBRL zalrotroTrnXBRL;
    
    /**
     * Set by openFile and cleared after a successful upload; null means no file has been picked.
     */
    protected File file;
    
    @FXML protected ZalrotroLabelTransactionTypeCombo transactionTypeCombo;
    
    /**
     * Loaded in loadPage; while null, displayPageE shows a missing-info message instead of the
     * business name.
     */
    protected Business business;
    
    public TemplateSalesInvoiceController() throws Exception {
    
    }
    
    public void initialize()    {
        super.initialize();
        page_help.setText("On this page you can upload a .odt file which serves as the template for your transaction pdf files. First select the type of transaction that you want to apply the template to.");
        
        // The first value of each pair is the type key that the upload, download and delete
        // methods compare against; the second is the label shown to the user.
        ObservableList<Pair<String,String>> options = FXCollections.observableArrayList();
        options.add(new Pair("sales_invoice","Sales invoice"));
        options.add(new Pair("sales_quote","Sales quote"));
        options.add(new Pair("sales_credit","Sales credit"));
        options.add(new Pair("cash_received","Cash received"));
        options.add(new Pair("purchase_invoice","Purchase invoice"));
        options.add(new Pair("purchase_order","Purchase order"));
        options.add(new Pair("purchase_credit","Purchase credit"));
        options.add(new Pair("cash_payment","Cash payment"));
        transactionTypeCombo.setItems(options);
        
        
    }
    
    /**
     * Navigates back to the business menu with no parameters; a navigation failure is reported,
     * not thrown.
     */
    @FXML
    public void gotoBusinessMenu()   {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    public void displayPageE() throws Exception {
        super.displayPageE();
        
        // Checked after the parent's display step, because the user name is read from the scene
        // controller.
        if (sceneController == null)  {
            throw new Exception("Scene controller is required");
        }
        
        usersName.setText(sceneController.getFASIdentityFullName());
        
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        
    }
    
    /**
     * The parent's load step runs first and must leave a scene controller; the business record is
     * then fetched for displayPageE to show.
     */
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception    {
        super.loadPage(sceneController, params);
        if (this.sceneController == null)   {
            throw new Exception("Scene controller is required");
        }
        
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        this.business = zalrotroAPI.getBusiness();
        
    }
    
    @FXML
    public void openFile()  {
        try {
            file = sceneController.openTemplateFile();
            // A null result also clears the label, so no earlier path stays on screen.
            if (file == null)   {
                filename.setText(null);
            } else {
                filename.setText(file.getAbsolutePath());
            }
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void uploadFile()  {
        try {
            // Both a file and a type must be chosen before any API call is made.
            if (file == null)   {
                throw new Exception("Error, you have not yet selected a .odt file.");
            }
            String tt = transactionTypeCombo.getZalrotroElementValue();
            if (tt ==null || tt.isEmpty())  {
                throw new Exception("Error, you have not selected a transction type");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            // Each type key in the combo options has its own upload call.
            if (tt.equals("sales_invoice"))  {
                zalrotroAPI.uploadTemplateSalesInvoice(file);
            } else if (tt.equals("sales_quote")) {
                zalrotroAPI.uploadTemplateSalesQuote(file);
            } else if (tt.equals("sales_credit"))  {
                zalrotroAPI.uploadTemplateSalesCredit(file);
            } else if (tt.equals("cash_received"))    {
                zalrotroAPI.uploadTemplateCashReceived(file);
            } else if (tt.equals("purchase_invoice"))    {
                zalrotroAPI.uploadTemplatePurchaseInvoice(file);
            } else if (tt.equals("purchase_order"))    {
                zalrotroAPI.uploadTemplatePurchaseOrder(file);
            } else if (tt.equals("purchase_credit"))    {
                zalrotroAPI.uploadTemplatePurchaseCredit(file);
            } else if (tt.equals("cash_payment"))   {
                zalrotroAPI.uploadTemplateCashPayment(file);
            }
            // The completion message goes through handleError, the same path used to show errors.
            handleError("Upload complete");
            // Clearing the file and label after success means another upload needs a file picked
            // again.
            file = null;
            filename.setText(null);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void downloadFile() {
        try {
            String tt = transactionTypeCombo.getZalrotroElementValue();
            if (tt ==null || tt.isEmpty())  {
                throw new Exception("Error, you have not selected a transction type");
            }
            // is stays null when no branch matches or the API returns nothing, and the null check
            // below turns that into an unable-to-download error.
            InputStream is = null;
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (tt.equals("sales_invoice"))  {
                is = zalrotroAPI.downloadTemplateSalesInvoice();
            } else if (tt.equals("sales_credit"))  {
                is = zalrotroAPI.downloadTemplateSalesCredit();
            } else if (tt.equals("cash_received"))    {
                is = zalrotroAPI.downloadTemplateCashReceived();
            } else if (tt.equals("purchase_invoice"))    {
                is = zalrotroAPI.downloadTemplatePurchaseInvoice();
            } else if (tt.equals("purchase_credit"))    {
                is = zalrotroAPI.downloadTemplatePurchaseCredit();
            } else if (tt.equals("cash_payment"))   {
                is = zalrotroAPI.downloadTemplateCashPayment();
            }
            if (is == null) {
                throw new Exception("Error, unable to download");
            }
            // The save target is asked for only after a stream was obtained, named template_ plus
            // the type key, for example template_sales_invoice; a null result means no file was
            // chosen.
            File downloadfile = sceneController.createODTFile("template_" + tt);
            if (downloadfile == null)   {
                throw new Exception("Error, you did not select a file to save to.");
            }
            FileOutputStream fos = new FileOutputStream(downloadfile);
            byte[] bytes = new byte[1024];
            int readlen;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream; if each
            // read fills the buffer, a 2500-byte template is written as 1024, 1024 and 452 bytes.
            while ((readlen = is.read(bytes,0,bytes.length)) > 0)   {
                fos.write(bytes,0,readlen);
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Same flow as downloadFile, but fetches the default template for the chosen type instead of
     * the stored one.
     */
    @FXML
    public void downloadDefaultFile() {
        try {
            String tt = transactionTypeCombo.getZalrotroElementValue();
            if (tt ==null || tt.isEmpty())  {
                throw new Exception("Error, you have not selected a transction type");
            }
            InputStream is = null;
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (tt.equals("sales_invoice"))  {
                is = zalrotroAPI.downloadDefaultTemplateSalesInvoice();
            } else if (tt.equals("sales_quote"))  {
                is = zalrotroAPI.downloadDefaultTemplateSalesQuote();
            } else if (tt.equals("sales_credit"))  {
                is = zalrotroAPI.downloadDefaultTemplateSalesCredit();
            } else if (tt.equals("cash_received"))    {
                is = zalrotroAPI.downloadDefaultTemplateCashReceived();
            } else if (tt.equals("purchase_invoice"))    {
                is = zalrotroAPI.downloadDefaultTemplatePurchaseInvoice();
            } else if (tt.equals("purchase_order"))    {
                is = zalrotroAPI.downloadDefaultTemplatePurchaseOrder();
            } else if (tt.equals("purchase_credit"))    {
                is = zalrotroAPI.downloadDefaultTemplatePurchaseCredit();
            } else if (tt.equals("cash_payment"))   {
                is = zalrotroAPI.downloadDefaultTemplateCashPayment();
            }
            if (is == null) {
                throw new Exception("Error, unable to download");
            }
            // As in downloadFile, the output file is chosen only after a stream was obtained.
            File downloadfile = sceneController.createODTFile("template_" + tt);
            if (downloadfile == null)   {
                throw new Exception("Error, you did not select a file to save to.");
            }
            FileOutputStream fos = new FileOutputStream(downloadfile);
            byte[] bytes = new byte[1024];
            int readlen;
            while ((readlen = is.read(bytes,0,bytes.length)) > 0)   {
                fos.write(bytes,0,readlen);
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            handleError(e);
        }
    }

    
    /**
     * Deletes the stored template for the chosen type; no message is shown on success, and an
     * unmatched key makes no API call.
     */
    @FXML
    public void deleteFile()  {
        try {
            String tt = transactionTypeCombo.getZalrotroElementValue();
            if (tt ==null || tt.isEmpty())  {
                throw new Exception("Error, you have not selected a transction type");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (tt.equals("sales_invoice"))  {
                zalrotroAPI.deleteTemplateSalesInvoice();
            } else if (tt.equals("sales_quote")) {
                zalrotroAPI.deleteTemplateSalesQuote();
            } else if (tt.equals("sales_credit"))  {
                zalrotroAPI.deleteTemplateSalesCredit();
            } else if (tt.equals("cash_received"))    {
                zalrotroAPI.deleteTemplateCashReceived();
            } else if (tt.equals("purchase_invoice"))    {
                zalrotroAPI.deleteTemplatePurchaseInvoice();
            } else if (tt.equals("purchase_order"))    {
                zalrotroAPI.deleteTemplatePurchaseOrder();
            } else if (tt.equals("purchase_credit"))    {
                zalrotroAPI.deleteTemplatePurchaseCredit();
            } else if (tt.equals("cash_payment"))   {
                zalrotroAPI.deleteTemplateCashPayment();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    
}
