/*
 * Drives the new-business registration form, from opening the page to moving on to license fee
 * payment. loadPage closes any hosted API already open, and displayPageE shows the signed-in
 * user's name and clears the pane, so each visit starts with an empty form. Each change to the ABN
 * field runs a check: a background thread fetches a signed verification string and stores it in
 * signedABNFull on the FX thread. saveNewBusiness then checks the required fields, builds and
 * enriches the business document, and saves it with an API opened without a business. It then
 * reopens the API for the returned business identifier to attach that signed ABN.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LicenseFee;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelCountryCombo;
import au.com.zalrotro.widget.ZalrotroLabelServiceLineCodeCombo;
import au.com.zalrotro.widget.ZalrotroLabelStateCombo;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelWPN;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Form for registering a new business. It checks the required fields, builds a gx:zalrotro document
 * from the pane, saves it through the hosted API and then moves on to the license fee payment
 * page.
 */
public class NewBusinessController extends ZalrotroFormController
{
    @FXML protected Hyperlink usersName;
    @FXML protected Label abnValidated;
    @FXML protected ZalrotroLabelABN businessABN;
    @FXML protected ZalrotroLabelWPN businessWPN;
    @FXML protected ZalrotroLabelText businessLegalName;
    @FXML protected ZalrotroLabelText PersonUnstructuredNameFullNameT;
    @FXML protected ZalrotroLabelServiceLineCodeCombo TelephoneServiceLineCode;
    @FXML protected ZalrotroLabelText TelephoneAreaC;
    @FXML protected ZalrotroLabelText TelephoneMinimalN;
    @FXML protected ZalrotroLabelText ElectronicMailAddressT;
    @FXML protected ZalrotroLabelText Line1T_POS;
    @FXML protected ZalrotroLabelText Line2T_POS;
    @FXML protected ZalrotroLabelText LocalityNameT_POS;
    @FXML protected ZalrotroLabelStateCombo StateOrTerritoryC_POS;
    @FXML protected ZalrotroLabelText PostcodeT_POS;
    @FXML protected ZalrotroLabelCountryCombo CountryC_POS;
    /**
     * Drop-down for the license fee level; saveNewBusiness treats its value as required and copies
     * it into the LicenseFee record.
     */
    @FXML protected ZalrotroLabelLicenseFeeLevelCombo licensefee;

    /**
     * Throws if a namespace-aware DocumentBuilder cannot be created, so a controller never exists
     * without docBuilder.
     */
    public NewBusinessController() throws Exception
    {
        super();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because buildZalrotroXBRL creates prefixed elements with
        // createElementNS.
        dbFactory.setNamespaceAware(true);
        docBuilder = dbFactory.newDocumentBuilder();
    }

    /**
     * The "= null" initializer runs after super() but before the rest of the constructor body, so
     * the builder assigned in the constructor is kept.
     */
    protected DocumentBuilder docBuilder = null;

    @Override
    public void initialize()
    {
        super.initialize();

        // Every edit of the ABN field restarts validation, so the status label and signedABNFull
        // always refer to the value currently typed.
        businessABN.setSingleChangeListener((obs, oldValue, newValue) -> validateABN());
    }

    /**
     * Produces a gx:zalrotro root with a single gx:business child, which the pane's controller
     * fills. It throws if the pane or its controller is missing, so a save never sends an empty
     * document.
     */
    public Document buildZalrotroXBRL() throws Exception
    {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");

        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");

        Document resultDoc = docBuilder.newDocument();
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        gc.buildZalrotroXBRL(resultDoc, businessEl);

        return resultDoc;
    }

    public void displayPageE() throws Exception
    {
        super.displayPageE();

        // The hyperlink shows the full name of the signed-in identity that the scene controller
        // holds.
        usersName.setText(sceneController.getFASIdentityFullName());

        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) gc = gp.getZalrotroController();

        // Clearing the pane's data means values entered on an earlier visit never carry over into
        // a new registration.
        if (gc != null) gc.clearZalrotroXBRL();
    }

    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
    {
        super.loadPage(sceneController, params);

        // The null check must come before closeZalrotroAPI. No business exists yet, so any API left
        // open for another business is closed.
        if (this.sceneController == null) throw new Exception("Scene controller is required");
        // Closing the API here means saveNewBusiness starts from an API opened with a null
        // business identifier.
        this.sceneController.closeZalrotroAPI();
    }

    @FXML
    public void saveNewBusiness()
    {
        try
        {
            boolean error = false;
            String businessLegalNameStr = businessLegalName.getZalrotroElementValue();
            // Every required field is checked before anything is thrown, so all missing fields are
            // flagged in one pass. A non-null argument to setErrorDisplay marks the field as in
            // error, and null clears an earlier mark.
            if (businessLegalNameStr == null || businessLegalNameStr.isEmpty()) { businessLegalName.setErrorDisplay("anything"); error = true; }
            else businessLegalName.setErrorDisplay(null);
            String PersonUnstructuredNameFullNameTStr = PersonUnstructuredNameFullNameT.getZalrotroElementValue();
            if (PersonUnstructuredNameFullNameTStr == null || PersonUnstructuredNameFullNameTStr.isEmpty()) { PersonUnstructuredNameFullNameT.setErrorDisplay("anything"); error = true; }
            else PersonUnstructuredNameFullNameT.setErrorDisplay(null);
            String TelephoneAreaCStr = TelephoneAreaC.getZalrotroElementValue();
            if (TelephoneAreaCStr == null || TelephoneAreaCStr.isEmpty()) { TelephoneAreaC.setErrorDisplay("anything"); error = true; }
            else TelephoneAreaC.setErrorDisplay(null);
            String TelephoneMinimalNStr = TelephoneMinimalN.getZalrotroElementValue();
            if (TelephoneMinimalNStr == null || TelephoneMinimalNStr.isEmpty()) { TelephoneMinimalN.setErrorDisplay("anything"); error = true; }
            else TelephoneMinimalN.setErrorDisplay(null);
            String ElectronicMailAddressTStr = ElectronicMailAddressT.getZalrotroElementValue();
            if (ElectronicMailAddressTStr == null || ElectronicMailAddressTStr.isEmpty()) { ElectronicMailAddressT.setErrorDisplay("anything"); error = true; }
            else ElectronicMailAddressT.setErrorDisplay(null);
            String Line1T_POSStr = Line1T_POS.getZalrotroElementValue();
            if (Line1T_POSStr == null || Line1T_POSStr.isEmpty()) { Line1T_POS.setErrorDisplay("anything"); error = true; }
            else Line1T_POS.setErrorDisplay(null);
            String Line2T_POSStr = Line2T_POS.getZalrotroElementValue();
            String LocalityNameT_POSStr = LocalityNameT_POS.getZalrotroElementValue();
            if (LocalityNameT_POSStr == null || LocalityNameT_POSStr.isEmpty()) { LocalityNameT_POS.setErrorDisplay("anything"); error = true; }
            else LocalityNameT_POS.setErrorDisplay(null);
            String StateOrTerritoryC_POSStr = StateOrTerritoryC_POS.getZalrotroElementValue();
            String PostcodeT_POSStr = PostcodeT_POS.getZalrotroElementValue();
            String CountryC_POSStr = CountryC_POS.getZalrotroElementValue();
            String licenseFeeStr = licensefee.getZalrotroElementValue();
            if (licenseFeeStr == null || licenseFeeStr.isEmpty()) { licensefee.setErrorDisplay("anything"); error = true; }
            else licensefee.setErrorDisplay(null);
            // Nothing is built or sent while any required field is empty. The exception goes to
            // handleError at the end of this method.
            if (error) throw new Exception("Error, some required fields are not entered/selected");

            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // The DOM document from the pane is loaded into the transaction model, so the business
            // master file can be read and extended before saving.
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            BusinessMasterFile bmf = gx.getBusinessMasterFile();
            if (bmf == null) throw new Exception("Error, unable to create business");
            
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();
            // A fresh random UUID identifies this business's management system on each save
            // attempt. Two saves of the same form therefore carry different ids.
            bmf.setSoftwareInformationBusinessManagementSystemId(uuidString);

            LicenseFee licenseFee = null;
            if (bmf != null) licenseFee = bmf.getOrAddLicenseFee();
            if (licenseFee != null)
            {
                licenseFee.setLicenseFeeLevel(licenseFeeStr);
                licenseFee.setLicenseFeeToABN(businessABN.getZalrotroElementValue());
                licenseFee.setLicenseFeeToName(businessLegalNameStr);
                licenseFee.setLicenseFeeToContactName(PersonUnstructuredNameFullNameTStr);
                // The area code and number are joined with one space, for example "02" and
                // "12345678" become "02 12345678".
                licenseFee.setLicenseFeeToContactPhone(TelephoneAreaCStr + " " + TelephoneMinimalNStr);
                licenseFee.setLicenseFeeToEmail(ElectronicMailAddressTStr);
                licenseFee.setLicenseFeeToLine1(Line1T_POSStr);
                licenseFee.setLicenseFeeToLine2(Line2T_POSStr);
                licenseFee.setLicenseFeeToLocalityName(LocalityNameT_POSStr);
                licenseFee.setLicenseFeeToStateOrTerritory(StateOrTerritoryC_POSStr);
                licenseFee.setLicenseFeeToPostcode(PostcodeT_POSStr);
                licenseFee.setLicenseFeeToCountry(CountryC_POSStr);
            }

            if (sceneController == null) throw new Exception("Error, scene controller is required");
            // A null identifier opens the hosted API with no business selected, which is what
            // saveBusiness needs for a business that does not yet exist.
            ZalrotroAPI zalrotroAPI = sceneController.openZalrotroHostedAPI(null);
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBusiness(gx);
            if (resultXBRL == null) throw new Exception("Error, saved but no result returned");
            BusinessMasterFile savedBMF = resultXBRL.getBusinessMasterFile();
            if (savedBMF == null) throw new Exception("Error, unable to save new business - business master file");
            String businessIdentifier = savedBMF.getBusinessIdentifier();
            // The identifier assigned by the host is needed to reopen the API for this business;
            // without it the method stops before navigating.
            if (businessIdentifier == null || businessIdentifier.isEmpty()) throw new Exception("Error, unable to save new business - business identifier not set");
            
            // The API is reopened for the newly created business so that setVerifiedABN applies to
            // it.
            zalrotroAPI = sceneController.openZalrotroHostedAPI(businessIdentifier);
            if (signedABNFull != null)
            {
                // A failure to record the verified ABN is only printed. The business is already
                // saved, so navigation to payment still goes ahead.
                try { zalrotroAPI.setVerifiedABN(signedABNFull); }
                catch (Exception eee) { eee.printStackTrace(); }
            }
            
            Map<String, String> params = new HashMap<String, String>();
            // The payment page receives businessStatus=new through the page parameters.
            params.put("businessStatus", "new");
            sceneController.displayPage("LicenseFeePayment.fxml", params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            handleError(e);
        }
    }

    /**
     * Holds the signed verification string for the ABN currently in the field, or null while
     * unchecked, invalid or being checked. Only the FX thread writes it: validateABN() clears it
     * and the runLater callback sets it.
     */
    protected String signedABNFull = null;

    protected void validateABN()
    {
        // The previous signature is dropped at once, so a save made during a new check never sends
        // a signature for an older ABN.
        signedABNFull = null;

        String abn = businessABN.getZalrotroElementValue();
        if (abn == null || abn.isEmpty())
        {
            abnValidated.setText("ABN is invalid");
            abnValidated.getStyleClass().removeAll("error");
            abnValidated.getStyleClass().removeAll("success");
            abnValidated.getStyleClass().removeAll("warning");
            abnValidated.getStyleClass().add("error");
            return;
        }

        // Only ABNs that pass the local format check go to the network. A failing ABN shows the
        // error style without starting a thread.
        if (!ZalrotroLabelABN.checkABN(abn))
        {
            abnValidated.setText("ABN is invalid");
            abnValidated.getStyleClass().removeAll("error");
            abnValidated.getStyleClass().removeAll("success");
            abnValidated.getStyleClass().removeAll("warning");
            abnValidated.getStyleClass().add("error");
            return;
        }

        // The signed lookup runs off the FX thread so the form stays responsive. Each edit starts
        // its own thread, and stale results are dropped at the equality check inside the success
        // callback.
        Thread t = new Thread(() -> validateABN(abn));
        t.start();
    }

    protected void validateABN(String abn)
    {
        if (abn == null || abn.isEmpty())
        {
            // An empty ABN clears the label text and leaves it in the success style.
            Platform.runLater(() ->
            {
                abnValidated.setText(null);
                abnValidated.getStyleClass().removeAll("error");
                abnValidated.getStyleClass().removeAll("success");
                abnValidated.getStyleClass().removeAll("warning");
                abnValidated.getStyleClass().add("success");
            });
            return;
        }

        Platform.runLater(() ->
        {
            abnValidated.setText("Validating ABN...");
            abnValidated.getStyleClass().removeAll("error");
            abnValidated.getStyleClass().removeAll("success");
            abnValidated.getStyleClass().removeAll("warning");
            abnValidated.getStyleClass().add("warning");
        });

        try
        {
            // Runs on the background thread. A null or empty reply is turned into an exception, so
            // the catch block shows its message in the error style.
            String signed = sceneController.getSignedVerifiedABNString(abn);
            if (signed == null || signed.isEmpty()) throw new Exception("Error, ABN is invalid");
            String[] parts = signed.split(":");

            Platform.runLater(() ->
            {
                // A result for an ABN that is no longer in the field is discarded, so a slow reply
                // cannot overwrite the status of a newer entry.
                if (!abn.equals(businessABN.getZalrotroElementValue())) return;
                signedABNFull = signed;
                String status = null;
                // The status is the second colon-separated field of the signed string. With no
                // colon the label reads "ABN status is: null".
                if (parts.length > 1) status = parts[1];
                abnValidated.setText("ABN status is: " + status);
                abnValidated.getStyleClass().removeAll("error");
                abnValidated.getStyleClass().removeAll("success");
                abnValidated.getStyleClass().removeAll("warning");
                abnValidated.getStyleClass().add("success");
            });
        }
        catch (Exception e)
        {
            Platform.runLater(() ->
            {
                abnValidated.setText(e.getMessage());
                abnValidated.getStyleClass().removeAll("error");
                abnValidated.getStyleClass().removeAll("success");
                abnValidated.getStyleClass().removeAll("warning");
                abnValidated.getStyleClass().add("error");
            });
        }
    }
}
