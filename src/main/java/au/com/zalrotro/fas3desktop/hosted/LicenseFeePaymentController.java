/*
 * Shows the current business's license fee with a payment link, and after payment seeds the
 * business with template provisions and accounts. loadPage fetches the business and clears the
 * link, and displayPageE builds the fee text and the link from the license fee identifier.
 * continueAfterPayment handles provisions and accounts separately. It parses a bundled XML
 * template (a no-GST variant when the master file's GST flag is "false") only when no transactions
 * of that kind exist, saves it, and then opens the invoice page. PDF and CSV export are not
 * offered here.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LicenseFee;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Displays the license fee and the link for paying it.
 */
public class LicenseFeePaymentController extends ZalrotroAbstractController {
    @FXML protected Hyperlink usersName;
    @FXML protected Label businessName;
    @FXML protected Label description;

    protected Business business;
    /**
     * Null from loadPage until displayPageE reaches its last line; the open and copy actions use
     * whatever it holds.
     */
    protected String basoffpaymenturl;
    protected String thirtyDaysGuarantee = null;
    protected LocalDate origExpiresDate;

    protected DocumentBuilderFactory docFactory;
    /**
     * One builder parses both templates in continueAfterPayment.
     */
    protected DocumentBuilder docBuilder;

    public LicenseFeePaymentController() throws Exception
    {
        // Namespace-aware parsing keeps element namespaces when the templates are loaded into
        // ZalrotroTrnXBRL.
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);

        docBuilder = docFactory.newDocumentBuilder();

    }

    /**
     * The dialog is modal, so the call blocks until the user presses OK.
     */
    protected void showAlert(String message) {
        final Dialog<Void> alert = new Dialog<>();
        alert.getDialogPane().setContentText(message);
        alert.getDialogPane().getButtonTypes().add(ButtonType.OK);
        alert.showAndWait();
    }

    protected boolean showConfirm(String message) {
        final Dialog<ButtonType> confirm = new Dialog<>();
        confirm.getDialogPane().setContentText(message);
        confirm.getDialogPane().getButtonTypes().addAll(ButtonType.YES, ButtonType.NO);
        // True only when YES is pressed; NO or closing the dialog gives false.
        boolean result = confirm.showAndWait().filter(ButtonType.YES::equals).isPresent();
        return result;
    }

    @FXML
    protected void continueAfterPayment()
    {
        // If there are no provisions or accounts then create them
        try {

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            // The cache is dropped before getBusinessMasterFile, so the GST flag below is read
            // fresh.
            zalrotroAPI.invalidateBusinessMasterFileXBRLCache();
            BusinessMasterFile businessMasterFile = zalrotroAPI.getBusinessMasterFile();
            if (businessMasterFile == null) {
                throw new Exception("Error, unable to load business master file");
            }
            // Only the exact string "false" picks the no-GST templates; null, "true" or "FALSE"
            // all pick the GST templates.
            String createGSTCodes = businessMasterFile.getBusinessIsRegisteredForGST();

            InputStream xmlis = null;
            // ------------------------------------------------------------
            // Load template provisions from resources
            ZalrotroTrnXBRL provXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
            // Templates are used only when the provision XBRL is null or has no transactions; a
            // single existing provision skips the whole template.
            boolean createprovs = true;
            if (provXBRL != null) {
                ArrayList provs = provXBRL.getTransactionArrayList();
                if (provs != null && provs.size() > 0) {
                    createprovs = false;
                }
            }
            if (createprovs) {
                if (createGSTCodes != null && createGSTCodes.equals("false")) {
                    xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision_nogst.xml");
                } else {
                    xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision.xml");
                }
                // If the resource is not found, no provisions are created and the method goes on
                // to accounts.
                if (xmlis != null) {
                    Document provisionDocument = docBuilder.parse(xmlis);
                    ZalrotroTrnXBRL provX = new ZalrotroTrnXBRL();
                    provX.loadDocumentElement(provisionDocument, provisionDocument.getDocumentElement());
                    // The parsed template is saved as a whole new provision set through the API.
                    zalrotroAPI.saveProvision(provX);
                }
            }

            // ------------------------------------------------------------
            // Load template accounts from resources
            ZalrotroTrnXBRL accXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
            boolean createaccs = true;
            if (accXBRL != null) {
                ArrayList accs = accXBRL.getTransactionArrayList();
                if (accs != null && accs.size() > 0) {
                    createaccs = false;
                }
            }
            if (createaccs) {
                // The stream is reset, so a stale provision stream can't be reused when the
                // account resource is missing.
                xmlis = null;
                if (createGSTCodes != null && createGSTCodes.equals("false")) {
                    xmlis = FAS3Desktop.class.getResourceAsStream("templates/account_nogst.xml");
                } else {
                    xmlis = FAS3Desktop.class.getResourceAsStream("templates/account.xml");
                }
                if (xmlis != null) {
                    Document accountDocument = docBuilder.parse(xmlis);
                    ZalrotroTrnXBRL accX = new ZalrotroTrnXBRL();
                    accX.loadDocumentElement(accountDocument, accountDocument.getDocumentElement());
                    zalrotroAPI.saveAccount(accX);
                }
            }

            // Any exception above, including a parse or save failure, skips this message and the
            // page change, and is reported instead.
            handleSuccess("Saved");

            sceneController.displayPage("PrintInvoice.fxml", null);

        } catch (Exception e) {
            handleError(e);
        }

    }

    public void displayPageE() throws Exception
    {
        super.displayPageE();

        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        usersName.setText(sceneController.getFASIdentityFullName());

        // Display business name
        {
            if (business == null) {
                businessName.setText("Business master file info is missing");
            } else {
                businessName.setText(business.getBusinessPreferredName());
            }
        }

        // The name label has already shown the missing-business text, but the fee can't be built
        // without a business, so display stops here.
        if (business == null)
        {
            throw new Exception("Error, unable to load business");
        }

        BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
        if (businessMasterFile == null) {
            throw new Exception("Error, unable to load business");
        }

        // Keeps the license expiry as it was when the page was shown.
        origExpiresDate = business.getBusinessMasterFileLicenseExpiresAsDate();

        LicenseFee lf = businessMasterFile.getLicenseFee();
        if (lf == null)
        {
            throw new Exception("Error, unable to load license fee");
        }

        String licenseFeeIdentifier = lf.getLicenseFeeIdentifier();
        String licenseFeeDescription = lf.getLicenseFeeDescription();
        String licenseFeeAmount = lf.getLicenseFeeAmount();
        String licenseFeeGSTAmount = lf.getLicenseFeeGSTAmount();

        String businessStatus = null;
        if (params != null)
        {
            businessStatus = params.get("businessStatus");
        }
        // The guarantee note is added only when the page was opened with businessStatus "new";
        // otherwise it is an empty string.
        String thirtyDaysGuarantee = "";
        if (businessStatus != null && businessStatus.equals("new"))
        {
            thirtyDaysGuarantee = "Note we offer a 30 day money back guarantee, after which there are no refunds.";
        }
        if (licenseFeeAmount == null)
        {
            // Without an amount the description is cleared, but the payment link below is still
            // built.
            description.setText(null);
        }
        else
        {
            // Description, amount and GST amount, followed by the guarantee note
            description.setText(licenseFeeDescription + ": $" + licenseFeeAmount + " (including GST $" + licenseFeeGSTAmount + "). " + thirtyDaysGuarantee);
        }

        // The link ends with the license fee identifier; an exception earlier in this method
        // leaves the null set by loadPage.
        basoffpaymenturl = "https://payments.example/license_fee_payment/" + licenseFeeIdentifier;
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
    {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        // Load the business
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        // Cleared on each load, so a link from a previously shown business is never reused.
        basoffpaymenturl = null;

    }

    @FXML
    protected void openPaymentUrl() {
        try {
            sceneController.openUrlInWebBrowser(basoffpaymenturl);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void copyPaymentUrl() {
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(basoffpaymenturl);
        // Both plain-text and HTML formats are put on the clipboard, so rich editors paste a
        // clickable link and plain fields paste the address.
        content.putHtml("<a href=\"" + basoffpaymenturl + "\">" + basoffpaymenturl + "</a>");
        clipboard.setContent(content);
    }

    @Override
    public void pdfCurrentPage()
    {
        // PDF and CSV export are refused on this page with an error message instead of writing a
        // file.
        handleError("Saving pdf file not supported on this page");
    }

    @Override
    public void pdfCurrentPageWithBlanks()
    {
        handleError("Saving pdf file not supported on this page");
    }

    @Override
    public void csvCurrentPage()
    {
        handleError("Saving csv file not supported on this page");
    }


}
