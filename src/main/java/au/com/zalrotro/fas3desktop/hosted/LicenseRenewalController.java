/*
 * Drives the license renewal form for the business currently open in the scene controller's API.
 * loadPage must run first: it fetches that business and stores it in businessXBRL. displayPageE
 * then clears the pane, shows the business's preferred name, and writes the stored record into a
 * new DOM document that it loads into the form pane. Saving validates the required fields,
 * rebuilds a business record from the pane, adds license fee contact details, and sends it to the
 * API on a background thread. The reply's license fee identifier forms a payment link that is
 * copied to the clipboard or opened in the browser back on the FX thread, while savePdfInvoice
 * downloads the stored business's invoice to a file and opens it.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LicenseFee;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelCountryCombo;
import au.com.zalrotro.widget.ZalrotroLabelStateCombo;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelWPN;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LicenseRenewalController extends ZalrotroFormController {

    @FXML protected Hyperlink usersName;
    /**
     * Shows the business's preferred name, or a missing-data message when no business was loaded.
     */
    @FXML protected Hyperlink businessName;

    /**
     * Created at field initialisation; the constructor makes it namespace aware before any builder
     * is created from it.
     */
    protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    protected DocumentBuilder docBuilder;

    @FXML protected ZalrotroLabelABN businessABN;

    @FXML protected ZalrotroLabelWPN businessWPN;

    @FXML protected ZalrotroLabelText businessLegalName;

    @FXML protected ZalrotroLabelText PersonUnstructuredNameFullNameT;

    @FXML protected ZalrotroLabelText TelephoneAreaC;

    @FXML protected ZalrotroLabelText TelephoneMinimalN;

    @FXML protected ZalrotroLabelText ElectronicMailAddressT;

    @FXML protected ZalrotroLabelText Line1T_POS;
    @FXML protected ZalrotroLabelText Line2T_POS;
    @FXML protected ZalrotroLabelText LocalityNameT_POS;
    @FXML protected ZalrotroLabelStateCombo StateOrTerritoryC_POS;
    @FXML protected ZalrotroLabelText PostcodeT_POS;
    @FXML protected ZalrotroLabelCountryCombo CountryC_POS;

    @FXML protected ZalrotroLabelLicenseFeeLevelCombo licensefee;

    /**
     * Set by loadBusiness during loadPage and read by displayPageE and savePdfInvoice; a save does
     * not replace it.
     */
    protected ZalrotroTrnXBRL businessXBRL;

    public LicenseRenewalController() throws Exception {
        // Order matters here: a DocumentBuilderFactory setting applies only to builders created
        // after it, and the gx: elements are made with createElementNS.
        this.docFactory.setNamespaceAware(true);
        this.docBuilder = this.docFactory.newDocumentBuilder();
    }

    @FXML
    public void gotoBusinessMenu()
    {
        try {
            // A null parameter map is passed, so the target page gets no parameters.
            this.sceneController.displayPage("BusinessMenu.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoLicenseFeePayment()
    {
        try {
            this.sceneController.displayPage("LicenseFeePayment.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        // The user name link is set before the business checks, so it shows even when the method
        // then fails.
        this.usersName.setText(this.sceneController.getFASIdentityFullName());

        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
            // Cleared before loading so no values from an earlier display remain once the business
            // is loaded in.
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }

            // Checked only when a pane exists; the label text is set before the throw so the page
            // still says what is missing.
            if (businessXBRL==null) {
                businessName.setText("Business master file info is missing");
                throw new Exception("Error, business master file info is missing");
            }

            Business business = businessXBRL.getBusiness();
            // A missing business or master file returns quietly, leaving the form empty and the
            // business name label unchanged.
            if (business==null) return;

            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if (bmf==null) return;

            this.businessName.setText(bmf.getBusinessPreferredName());

            // A new document is made on each display; loadZalrotroXBRL reads from its document
            // element, so appendToElement is relied on to put the master file at the root.
            Document doc = this.docBuilder.newDocument();
            bmf.appendToElement(doc);
            if (gc != null) {
                gc.loadZalrotroXBRL(doc,doc.getDocumentElement());
            }
        }

    }

    /**
     * Runs before display and stores the business that displayPageE shows. zalrotroAPI is used here
     * without a null check.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
        super.loadPage(sceneController,params);

        if (this.sceneController==null) throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        // The business comes from the API's current state; a null result makes loadBusiness throw,
        // which aborts loadPage.
        this.loadBusiness(zalrotroAPI.getZalrotroTrnXBRLBusiness());
    }

    protected void loadBusiness(ZalrotroTrnXBRL businessXBRL) throws Exception {
        // The field is assigned before the null check, so a null argument still replaces any
        // earlier business before the exception is thrown.
        this.businessXBRL = businessXBRL;

        if (businessXBRL==null) {
            throw new Exception("Error, business master file info is missing");
        }
    }

    /**
     * Builds gx:zalrotro with one gx:business child in the zalrotro namespace, the shape
     * loadDocumentElement parses back. Throws when the pane or its controller is not set.
     */
    public Document buildZalrotroXBRL() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp==null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc==null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        // A fresh document on each call, so repeated saves share no nodes.
        Document resultDoc = this.docBuilder.newDocument();

        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        Element businessEl = resultDoc.createElementNS(
                "http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        gc.buildZalrotroXBRL(resultDoc,businessEl);

        return resultDoc;
    }

    /** save - if copy link is true then copy payment link to clipboard
     *        - if copy link is false  then open web browser to link
     *
     * @param copylink
     * @throws Exception
     */
    public void saveBusinessMasterFileE(boolean copylink) throws Exception {
        // Each required field is checked and flagged so all gaps show at once; Line2, state,
        // postcode, country and the ABN pass through unchecked.
        boolean error = false;

        String businessLegalNameStr = this.businessLegalName.getZalrotroElementValue();
        if (
                businessLegalNameStr==null || businessLegalNameStr.isEmpty()
        ) {
            this.businessLegalName.setErrorDisplay("anything");
            error=true;
        } else {
            this.businessLegalName.setErrorDisplay(null);
        }

        String PersonUnstructuredNameFullNameTStr = this.PersonUnstructuredNameFullNameT.getZalrotroElementValue();
        if (
                PersonUnstructuredNameFullNameTStr==null || PersonUnstructuredNameFullNameTStr.isEmpty()
        ) {
            this.PersonUnstructuredNameFullNameT.setErrorDisplay("anything");
            error=true;
        } else {
            this.PersonUnstructuredNameFullNameT.setErrorDisplay(null);
        }

        String TelephoneAreaCStr = this.TelephoneAreaC.getZalrotroElementValue();
        if (
                TelephoneAreaCStr==null || TelephoneAreaCStr.isEmpty()
        ) {
            this.TelephoneAreaC.setErrorDisplay("anything");
            error=true;
        } else {
            this.TelephoneAreaC.setErrorDisplay(null);
        }

        String TelephoneMinimalNStr = this.TelephoneMinimalN.getZalrotroElementValue();
        if (
                TelephoneMinimalNStr==null || TelephoneMinimalNStr.isEmpty()
        ) {
            this.TelephoneMinimalN.setErrorDisplay("anything");
            error=true;
        } else {
            this.TelephoneMinimalN.setErrorDisplay(null);
        }

        String ElectronicMailAddressTStr = this.ElectronicMailAddressT.getZalrotroElementValue();
        if (
                ElectronicMailAddressTStr==null || ElectronicMailAddressTStr.isEmpty()
        ) {
            this.ElectronicMailAddressT.setErrorDisplay("anything");
            error=true;
        } else {
            this.ElectronicMailAddressT.setErrorDisplay(null);
        }

        String Line1T_POSStr = this.Line1T_POS.getZalrotroElementValue();
        if (
                Line1T_POSStr==null || Line1T_POSStr.isEmpty()
        ) {
            this.Line1T_POS.setErrorDisplay("anything");
            error=true;
        } else {
            this.Line1T_POS.setErrorDisplay(null);
        }

        String Line2T_POSStr = this.Line2T_POS.getZalrotroElementValue();

        String LocalityNameT_POSStr = this.LocalityNameT_POS.getZalrotroElementValue();

        if (
                LocalityNameT_POSStr==null || LocalityNameT_POSStr.isEmpty()
        ) {
            this.LocalityNameT_POS.setErrorDisplay("anything");
            error=true;
        } else {
            this.LocalityNameT_POS.setErrorDisplay(null);
        }

        String StateOrTerritoryC_POSStr = this.StateOrTerritoryC_POS.getZalrotroElementValue();
        String PostcodeT_POSStr = this.PostcodeT_POS.getZalrotroElementValue();
        String CountryC_POSStr = this.CountryC_POS.getZalrotroElementValue();

        String licenseFeeStr = this.licensefee.getZalrotroElementValue();
        if (
                licenseFeeStr==null || licenseFeeStr.isEmpty()
        ) {
            this.licensefee.setErrorDisplay("anything");
            error=true;
        } else {
            this.licensefee.setErrorDisplay(null);
        }

        // Failures up to the thread start are thrown to the caller, which reports them with
        // handleError; no request is made.
        if (error) {
            throw new Exception("Error, some required fields are not entered/selected");
        }

        // The API is checked after field validation, so field errors are flagged even when no
        // business is open.
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        if (zalrotroAPI==null) {
            throw new Exception("Error, file not opened");
        }

        Document saveDoc = this.buildZalrotroXBRL();

        ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
        // Parsing the built document yields the typed object saveBusiness takes; the license fee
        // is added to the master file taken from it.
        zalrotroTrnXBRL.loadDocumentElement(saveDoc,saveDoc.getDocumentElement());

        BusinessMasterFile businessMasterFile = zalrotroTrnXBRL.getBusinessMasterFile();
        if (businessMasterFile==null) {
            throw new Exception("Error, could not load business");
        }

        LicenseFee licenseFee = null;
        if (businessMasterFile!=null) {
            licenseFee = businessMasterFile.getOrAddLicenseFee();
        }
        if (licenseFee!=null) {
            licenseFee.setLicenseFeeLevel(licenseFeeStr);
            licenseFee.setLicenseFeeToABN(this.businessABN.getZalrotroElementValue());
            licenseFee.setLicenseFeeToName(businessLegalNameStr);
            licenseFee.setLicenseFeeToContactName(PersonUnstructuredNameFullNameTStr);
            // Phones are joined the same way: area code 03 and number 91234567 give "03 91234567".
            licenseFee.setLicenseFeeToContactPhone(TelephoneAreaCStr + " " + TelephoneMinimalNStr);
            licenseFee.setLicenseFeeToEmail(ElectronicMailAddressTStr);
            licenseFee.setLicenseFeeToLine1(Line1T_POSStr);
            licenseFee.setLicenseFeeToLine2(Line2T_POSStr);
            licenseFee.setLicenseFeeToLocalityName(LocalityNameT_POSStr);
            licenseFee.setLicenseFeeToStateOrTerritory(StateOrTerritoryC_POSStr);
            licenseFee.setLicenseFeeToPostcode(PostcodeT_POSStr);
            licenseFee.setLicenseFeeToCountry(CountryC_POSStr);
        }

        // save in a separate back thread
        new Thread(() -> {
            try {
                ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBusiness(zalrotroTrnXBRL);
                if (resultXBRL==null) {
                    throw new Exception("Error, unable to save business details");
                }
                BusinessMasterFile bmf = resultXBRL.getBusinessMasterFile();
                if (bmf==null) {
                    throw new Exception("Error, unable to save business details");
                }

                // The payment link uses the license fee identifier from the reply rather than
                // anything sent, so a reply without a license fee ends here.
                LicenseFee lf = bmf.getLicenseFee();
                if (lf==null) {
                    throw new Exception("Error, unable to load license fee");
                }

                String licenseFeeIdentifier = lf.getLicenseFeeIdentifier();
                // The link is the payments base path with the identifier appended; e.g. identifier
                // 42 gives the base path followed by 42.
                String basoffpaymenturl = "https://payments.example/license_fee_payment/"+licenseFeeIdentifier;

                // back on the FX application thread to update the UI
                Platform.runLater(()-> {
                    // copylink is the captured method argument: true from copyPaymentUrl, false
                    // from saveBusinessMasterFile.
                    if (copylink) {
                        handleSuccess("Link copied. Please past into your web browser address bar and make payment and then you can access FAS 3 Desktop.");
                        final Clipboard clipboard = Clipboard.getSystemClipboard();
                        final ClipboardContent content = new ClipboardContent();
                        content.putString(basoffpaymenturl);
                        // Both a plain string and an HTML anchor are put on the clipboard, so
                        // targets that paste plain text or rich text each get a usable link.
                        content.putHtml("<a href=\"" + basoffpaymenturl + "\">" + basoffpaymenturl + "</a>");
                        clipboard.setContent(content);
                    } else {
                        handleSuccess("Order accepted. Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can access FAS 3 Desktop.");
                        HostServices hostServices = this.sceneController.getHostServices();
                        // The success message is shown before HostServices is checked, so without
                        // them an error follows it and no browser is opened.
                        if (hostServices == null) {
                            handleError("Error, unable to open link. Right click the link and select Copy.");
                            return;
                        }
                        hostServices.showDocument(basoffpaymenturl);
                    }
                });

            } catch (Exception e) {
                // Errors from the background thread are reported on the FX application thread,
                // where JavaFX UI updates belong; they never reach the caller.
                Platform.runLater(() -> {
                    handleError(e);
                });
            }
        }).start();
    }


    @FXML
    public void saveBusinessMasterFile() {
        try {
            // Opens the payment link in the browser after the save; only errors thrown before the
            // background thread starts are caught here.
            this.saveBusinessMasterFileE(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void copyPaymentUrl() {
        try {
            // Copies the payment link instead of opening it; only errors thrown before the
            // background thread starts are caught here.
            this.saveBusinessMasterFileE(true);
        } catch (Exception e) {
            handleError(e);
        }
    }


    @FXML
    public void savePdfInvoice() {
        try {
            // The identifier comes from businessXBRL as stored by loadBusiness, so an invoice can
            // only be fetched for a license fee the loaded business already has.
            String licenseIdentifier = null;
            if (businessXBRL==null) {
                throw new Exception("Business is required");
            }
            BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
            if (bmf==null) {
                throw new Exception("Business master file is required");
            }
            LicenseFee lf = bmf.getLicenseFee();
            if (lf==null) {
                throw new Exception("License fee is required");
            }

            licenseIdentifier = lf.getLicenseFeeIdentifier();
            // An empty identifier is rejected like a missing one.
            if (licenseIdentifier==null || licenseIdentifier.isEmpty()) {
                throw new Exception("License fee is required");
            }

            // The destination file comes from the scene controller, given a base name.
            File file = this.sceneController.writeOpenPdfFile("example_license_fee_invoice");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            if (zalrotroAPI==null) {
                throw new Exception("Error Zalrotro API is required");
            }

            InputStream is = zalrotroAPI.getBusinessInvoice(licenseIdentifier);

            FileOutputStream fos = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int readlen;
            // Copies in chunks of up to 1024 bytes, writing only the count read; e.g. a 2500-byte
            // stream goes as 1024, 1024 and 452 bytes, then read returns -1 and the loop ends.
            while ((readlen = is.read(bytes, 0, bytes.length)) > 0) {
                fos.write(bytes, 0, readlen);
            }
            fos.flush();
            fos.close();
            // The file is opened only after the stream is flushed and closed, so the viewer sees
            // the whole invoice.
            this.sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }


}
