package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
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
import java.time.LocalDate;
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

/**
 * Controller for the license-renewal form. It shows the current business master file in the pane
 * and checks the required fields. It then posts an order on a worker thread, and afterwards either
 * opens or copies a payment link built from the invoice reference.
 */
public class LicenseRenewalController extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    /**
     * The factory and builder are created once in the constructor. displayPageE and
     * buildZalrotroXBRL reuse the builder to make each new empty Document.
     */
    protected DocumentBuilderFactory docFactory;
    protected DocumentBuilder docBuilder;

    @FXML
    protected ZalrotroLabelABN
            businessABN;

    @FXML
    protected ZalrotroLabelWPN
            businessWPN;

    @FXML
    protected ZalrotroLabelText
            businessLegalName,
            PersonUnstructuredNameFullNameT,
            TelephoneAreaC,
            TelephoneMinimalN,
            ElectronicMailAddressT,
            Line1T_POS,
            Line2T_POS,
            LocalityNameT_POS;

    @FXML
    protected ZalrotroLabelStateCombo
            StateOrTerritoryC_POS;

    @FXML
    protected ZalrotroLabelText
            PostcodeT_POS;

    @FXML
    protected ZalrotroLabelCountryCombo
            CountryC_POS;

    @FXML
    protected ZalrotroLabelDesktopLicenseFeeLevelCombo
            businessMasterFileLicenseFeeLevel;

    /**
     * Set by loadBusiness during loadPage. displayPageE, saveBusinessMasterFileE and
     * savePdfInvoice read the master file from it, so loadPage must run before any of them.
     */
    protected ZalrotroTrnXBRL businessXBRL;


    public LicenseRenewalController() throws Exception {

        docFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness matches buildZalrotroXBRL, which creates prefixed gx elements with
        // createElementNS.
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Refreshes the pane from businessXBRL by writing the master file into a new DOM and loading
     * that DOM into the pane's controller, so the form fields show the stored values.
     */
    public void displayPageE() throws Exception {

        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        // The controller's data is cleared before anything is checked. If the business or master
        // file is missing, the method returns with the pane left empty.
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }

            // This check comes after the clear, so the pane is already empty and the header shows
            // the message when the exception reaches the caller.
            if (businessXBRL == null) {
                businessName.setText("Business master file info is missing");
                throw new Exception("Error, business master file info is missing");
            }

            Business business = businessXBRL.getBusiness();
            // A missing business or master file is not treated as an error here; the method just
            // returns and the business name is left as it was.
            if (business == null) {
                return;
            }

            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if (bmf == null) {
                return;
            }

            // set up name
            businessName.setText(bmf.getBusinessPreferredName());


            // appendToElement is given the document itself, so whatever root it adds is what
            // getDocumentElement passes to loadZalrotroXBRL.
            Document doc = docBuilder.newDocument();
            bmf.appendToElement(doc);

            if (gc != null) {
                gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
    }

    /**
     * After the base load, this checks the field rather than the parameter and then takes the
     * business XBRL from the API, which must be done before displayPageE.
     */
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        loadBusiness(zalrotroAPI.getZalrotroTrnXBRLBusiness());
    }

    protected void loadBusiness(ZalrotroTrnXBRL businessXBRL) throws Exception {

        // The field is assigned before the null check, so a null argument still replaces any
        // earlier business with null before the exception.
        this.businessXBRL = businessXBRL;
        if (this.businessXBRL == null) {
            throw new Exception("Error, business master file info is missing");
        }
    }

    /**
     * Each required field gets an error marker when its value is null or empty and has the marker
     * cleared otherwise. All fields are processed before the final throw, so every missing field
     * is marked at once.
     */
    protected void validate() throws Exception {

        boolean error = false;

        String businessLegalNameStr = businessLegalName.getZalrotroElementValue();
        if (businessLegalNameStr == null || businessLegalNameStr.isEmpty()) {
            // A non-null argument flags the field and null clears it; every required field below
            // uses the same pair of branches.
            businessLegalName.setErrorDisplay("anything");
            error = true;
        } else {
            businessLegalName.setErrorDisplay(null);
        }

        String PersonUnstructuredNameFullNameTStr = PersonUnstructuredNameFullNameT.getZalrotroElementValue();
        if (PersonUnstructuredNameFullNameTStr == null || PersonUnstructuredNameFullNameTStr.isEmpty()) {
            PersonUnstructuredNameFullNameT.setErrorDisplay("anything");
            error = true;
        } else {
            PersonUnstructuredNameFullNameT.setErrorDisplay(null);
        }

        String TelephoneAreaCStr = TelephoneAreaC.getZalrotroElementValue();
        if (TelephoneAreaCStr == null || TelephoneAreaCStr.isEmpty()) {
            TelephoneAreaC.setErrorDisplay("anything");
            error = true;
        } else {
            TelephoneAreaC.setErrorDisplay(null);
        }

        String TelephoneMinimalNStr = TelephoneMinimalN.getZalrotroElementValue();
        if (TelephoneMinimalNStr == null || TelephoneMinimalNStr.isEmpty()) {
            TelephoneMinimalN.setErrorDisplay("anything");
            error = true;
        } else {
            TelephoneMinimalN.setErrorDisplay(null);
        }

        String ElectronicMailAddressTStr = ElectronicMailAddressT.getZalrotroElementValue();
        if (ElectronicMailAddressTStr == null || ElectronicMailAddressTStr.isEmpty()) {
            ElectronicMailAddressT.setErrorDisplay("anything");
            error = true;
        } else {
            ElectronicMailAddressT.setErrorDisplay(null);
        }

        String Line1T_POSStr = Line1T_POS.getZalrotroElementValue();
        if (Line1T_POSStr == null || Line1T_POSStr.isEmpty()) {
            Line1T_POS.setErrorDisplay("anything");
            error = true;
        } else {
            Line1T_POS.setErrorDisplay(null);
        }

        Line2T_POS.getZalrotroElementValue();

        String LocalityNameT_POSStr = LocalityNameT_POS.getZalrotroElementValue();
        if (LocalityNameT_POSStr == null || LocalityNameT_POSStr.isEmpty()) {
            LocalityNameT_POS.setErrorDisplay("anything");
            error = true;
        } else {
            LocalityNameT_POS.setErrorDisplay(null);
        }

        StateOrTerritoryC_POS.getZalrotroElementValue();

        PostcodeT_POS.getZalrotroElementValue();

        CountryC_POS.getZalrotroElementValue();

        // The fee level is checked last. "0to4" and "50andover" throw at once with their own
        // message, so the generic message is never reached. For example, an empty legal name with
        // level "0to4" marks the name field but reports the micro-business message.
        String licenseFeeStr = businessMasterFileLicenseFeeLevel.getZalrotroElementValue();
        if (licenseFeeStr == null || licenseFeeStr.isEmpty()) {
            businessMasterFileLicenseFeeLevel.setErrorDisplay("anything");
            error = true;
        } else {

            if (licenseFeeStr.equals("0to4")) {
                businessMasterFileLicenseFeeLevel.setErrorDisplay("anything");
                error = true;
                throw new Exception("Error, FAS 3 Desktop is free for micro businesses with under 5 employees, you don't need to fill in this form.");
            } else if (licenseFeeStr.equals("50andover")) {
                businessMasterFileLicenseFeeLevel.setErrorDisplay("anything");
                error = true;
                throw new Exception("Error, if you have 50 or more employees you need to upgrade to our BAS Off (hosted) service.");
            }

            businessMasterFileLicenseFeeLevel.setErrorDisplay(null);
        }

        // Reached only after every field has been marked, so the user sees all missing fields
        // together.
        if (error) {
            throw new Exception("Error, some required fields are not entered/selected");
        }
    }

    /**
     * Produces gx:zalrotro with a single gx:business child, which the pane's controller fills in. It
     * throws if there is no pane or no controller.
     */
    public Document buildZalrotroXBRL() throws Exception {

        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        Document resultDoc = docBuilder.newDocument();

        // gx:zalrotro
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        // business
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        // The pane controller fills the gx:business element from the form fields;
        // saveBusinessMasterFileE then loads this document as the order.
        gc.buildZalrotroXBRL(resultDoc, businessEl);

        return resultDoc;
    }

    /**
     * Validates and builds the order on the calling thread, and reads the ABN, WPN and fee-level
     * widget values there too, before starting a worker thread. The worker does the usage check,
     * the order and the payment link; most of its UI updates are passed through Platform.runLater.
     */
    public void saveBusinessMasterFileE(boolean copylink) throws Exception {

        validate();

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }

        Document saveDoc = buildZalrotroXBRL();
        ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
        // The built document is loaded into a fresh ZalrotroTrnXBRL, which is the object sent by
        // sendBusinessOrderForm.
        zalrotroTrnXBRL.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

        if (businessXBRL == null) {
            throw new Exception("Error, cannot set up licensee fee business not loaded");
        }
        BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
        if (bmf == null) {
            throw new Exception("Error, cannot set up licensee fee business master file not loaded");
        }

        // An existing invoice reference decides whether the worker first checks for a license that
        // is already in place.
        String invoiceReference = bmf.getBusinessInvoiceReference();
        String abn = businessABN.getZalrotroElementValue();
        String wpn = businessWPN.getZalrotroElementValue();
        // Either an ABN or a WPN is enough; failing only when both are empty stops the save before
        // any network call.
        if ((abn == null || abn.isEmpty()) && (wpn == null || wpn.isEmpty())) {
            throw new Exception("ABN or WPN required");
        }

        // Maps the fee level to a record count: "5to9" gives 5, "10to19" gives 10, "20to49" gives
        // 20 and "50andover" gives 50. Any other value, null included, keeps 2.
        int checkRecordCount = 2;
        String level = businessMasterFileLicenseFeeLevel.getZalrotroElementValue();
        if (level != null) {
            if (level.equals("5to9")) {
                checkRecordCount = 5;
            } else if (level.equals("10to19")) {
                checkRecordCount = 10;
            } else if (level.equals("20to49")) {
                checkRecordCount = 20;
            } else if (level.equals("50andover")) {
                checkRecordCount = 50;
            }
        }
        // checkRecordCount is reassigned above, so the lambda can only capture this final copy.
        int finalCheckRecordCount = checkRecordCount;

        new Thread(() -> {

            try {
                // A mutable copy, so the reference from the echoed master file can replace it
                // before the payment link is built.
                String threadInvoiceReference = invoiceReference;
                boolean licenseOkButNoPayment = false;

                if (threadInvoiceReference != null && !threadInvoiceReference.isEmpty()) {
                    // The usage check is made against a date one month ahead of today.
                    LocalDate checkDate = LocalDate.now();
                    checkDate = checkDate.plusMonths(1);

                    ZalrotroResult zalrotroResult = sceneController.doUsageCheck(
                            null,
                            null,
                            abn,
                            wpn,
                            "http://sbr.gov.au/ato/payevnt/2020",
                            "Submit.004.00",
                            finalCheckRecordCount,
                            threadInvoiceReference,
                            checkDate
                    );

                    String resultCode = null;
                    if (zalrotroResult != null) {
                        resultCode = zalrotroResult.getResultCode();
                    }

                    // "OK" means the license is already active, so the worker reports it and stops
                    // without ordering. "ERRORPAYMENT" skips the order and goes straight to the
                    // payment link with the existing reference. Any other code, or no result,
                    // falls through to placing a new order.
                    if (resultCode != null && resultCode.equals("OK")) {
                        handleSuccess("Business license is already active.");
                        return;
                    } else if (resultCode != null && resultCode.equals("ERRORPAYMENT")) {
                        licenseOkButNoPayment = true;
                    }
                }

                // success starts true so that the ERRORPAYMENT path, which skips the order block,
                // still builds the payment link.
                boolean success = true;
                if (!licenseOkButNoPayment) {

                    // The response is parsed and its parts are walked; the first part with a
                    // non-null href is loaded as the result and the loop stops, so later parts are
                    // ignored.
                    ZalrotroSBRResponse zalrotroSBRResponse = sceneController.sendBusinessOrderForm(zalrotroTrnXBRL);

                    ZalrotroResult zalrotroResult = null;
                    try {
                        zalrotroSBRResponse.parseResponse();

                        zalrotroSBRResponse.resetPartIterator();
                        while (zalrotroSBRResponse.hasNextPart()) {
                            String href = zalrotroSBRResponse.nextPartHref();
                            if (href == null) {
                                continue;
                            }
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            zalrotroResult = new ZalrotroResult();
                            zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());
                            break;
                        }

                        String resultCode = null;
                        if (zalrotroResult != null) {
                            resultCode = zalrotroResult.getResultCode();
                        }
                        // A response with no usable part, or a result with no code, counts as a
                        // failed order.
                        if (resultCode == null) {
                            throw new Exception("Error, unable to place order");
                        }

                        // "OK" continues silently. The three warning codes show a warning on the
                        // FX thread and still go on to the echo. Every other code throws, and the
                        // outer catch reports it.
                        if (resultCode.equals("OK")) {

                        } else {
                            if (resultCode.equals("WARNVERSION")) {

                                Platform.runLater(() -> handleWarning("Warning: There is a new version of this software available please go to www.ledger-desk.example to download the latest version."));

                            } else if (resultCode.equals("WARNLICENSE")) {

                                // zalrotroResult is reassigned inside the try, so it is not
                                // effectively final; gr is the copy the runLater lambda can
                                // capture.
                                ZalrotroResult gr = zalrotroResult;
                                Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));

                            } else if (resultCode.equals("WARNING")) {

                                ZalrotroResult gr = zalrotroResult;
                                Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));

                            } else if (resultCode.equals("ERRORLICENSE")) {

                                throw new Exception("License error, " + zalrotroResult.getResultDescription());

                            } else if (resultCode.equals("ERRORVERSION")) {

                                throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.ledger-desk.example to download the latest version.");

                            } else if (resultCode.equals("ERROR")) {

                                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());

                            } else {

                                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                            }
                        }

                        // only succeeds once the echoed master file supplies the invoice reference
                        success = false;

                        // The echo is read as trn XBRL. Its invoice reference is stored in the API
                        // together with the echoed fee level, and is also set on the local master
                        // file so a later savePdfInvoice uses it. Without an echo or a master file
                        // in it, success stays false.
                        Document echo = zalrotroSBRResponse.getDocumentByFilename("echo.xml");
                        if (echo != null) {
                            ZalrotroTrnXBRL g = new ZalrotroTrnXBRL();
                            g.loadDocumentElement(echo, echo.getDocumentElement());
                            BusinessMasterFile threadBMF = g.getBusinessMasterFile();
                            if (threadBMF != null) {
                                threadInvoiceReference = threadBMF.getBusinessInvoiceReference();
                                zalrotroAPI.setBusinessInvoiceReference(
                                        threadInvoiceReference,
                                        threadBMF.getBusinessMasterFileLicenseFeeLevel());
                                bmf.setBusinessInvoiceReference(threadInvoiceReference);
                                success = true;
                            }
                        }
                    } finally {
                        // Runs whether parsing succeeded or one of the error codes threw.
                        zalrotroSBRResponse.close();
                    }

                }
                if (success) {

                    // The link ends with the invoice reference: the echoed one after a new order,
                    // or the original one on the ERRORPAYMENT path.
                    String faspaymenturl = "https://v3.ledger-desk.example/invoice_payment/" + threadInvoiceReference;
                    Platform.runLater(() -> {
                        // copylink is true from copyPaymentUrl and false from
                        // saveBusinessMasterFile. The clipboard gets both plain text and an HTML
                        // anchor, so paste targets of either kind receive the link.
                        if (copylink) {

                            handleSuccess("Link copied. Please past into your web browser address bar and make payment and then you can access the additional features of FAS 3 Desktop.");
                            final Clipboard clipboard = Clipboard.getSystemClipboard();
                            final ClipboardContent content = new ClipboardContent();
                            content.putString(faspaymenturl);
                            content.putHtml("<a href=\"" + faspaymenturl + "\">" + faspaymenturl + "</a>");
                            clipboard.setContent(content);

                        } else {

                            handleSuccess("Order accepted. Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can access the additional features of FAS 3 Desktop.");
                            HostServices hostServices = sceneController.getHostServices();
                            // Without host services the browser cannot be opened, so an error is
                            // shown instead and the link is not followed.
                            if (hostServices == null) {
                                handleError("Error, unable to open link. Right click the link and select Copy.");
                                return;
                            }
                            hostServices.showDocument(faspaymenturl);
                        }
                    });

                } else {

                    Platform.runLater(() -> handleError("Something went wrong with placing order form. Please try again later or contact us by email, support@ledger-desk.example"));
                }
            } catch (Exception ee) {
                // Any exception in the worker, including those thrown for error result codes, is
                // reported on the FX thread.
                Platform.runLater(() -> handleError(ee));
            }

        }).start();

    }

    /**
     * Places the order and opens the payment page in the browser. Errors from validation or the
     * ABN/WPN check are thrown before the thread starts and are handled here on the FX thread.
     */
    @FXML
    public void saveBusinessMasterFile() {

        try {
            saveBusinessMasterFileE(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Same flow as saveBusinessMasterFile, except that the payment link is copied to the clipboard
     * instead of opened.
     */
    @FXML
    public void copyPaymentUrl() {

        try {
            saveBusinessMasterFileE(true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Downloads the invoice for the stored reference into a user-chosen file and opens it. The
     * reference may have been set by an earlier order in this session.
     */
    @FXML
    public void savePdfInvoice() {
        try {

            if (businessXBRL == null) {
                throw new Exception("Business is required");
            }
            BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
            if (bmf == null) {
                throw new Exception("Business master file is required");
            }
            String invoiceReference = bmf.getBusinessInvoiceReference();

            // The target file is chosen before the API is checked, so a missing API is reported
            // only after the file has been picked.
            File file = sceneController.writeOpenPdfFile("fas_license_fee_invoice");
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error Zalrotro API is required");
            }

            InputStream is = zalrotroAPI.getBusinessInvoice(invoiceReference);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int readlen;
            // read fills at most 1024 bytes per pass and returns -1 at end of stream, which ends
            // the loop once all bytes have been written.
            while ((readlen = is.read(bytes, 0, bytes.length)) > 0) {
                fos.write(bytes, 0, readlen);
            }
            fos.flush();
            fos.close();
            // The file is opened only after the stream has been flushed and closed, so the viewer
            // sees the complete invoice.
            sceneController.desktopOpen(file);

        } catch (Exception e) {
            handleError(e);
        }
    }

}
