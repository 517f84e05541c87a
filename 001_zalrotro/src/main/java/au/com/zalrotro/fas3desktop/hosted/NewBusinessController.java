/*
 * Drives the new-business form: loadPage closes whatever API connection the scene controller
 * holds, displayPageE shows the signed-in user's name and empties the form pane, and
 * saveNewBusiness turns the entered details into a business record and sends it to the hosted
 * service. On save, each required field is checked and flagged. The pane's values are then written
 * into a fresh DOM document by buildZalrotroXBRL, and that document is parsed into a
 * ZalrotroTrnXBRL whose license fee gets contact details copied from the form. Once the service
 * returns a business identifier, the hosted API is reopened for that business and the license fee
 * payment page is shown.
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

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewBusinessController extends ZalrotroFormController {

    @FXML protected Hyperlink usersName;

    /**
     * The ABN is never validated; its value goes to the license fee exactly as read, empty or not.
     */
    @FXML protected ZalrotroLabelABN businessABN;

    @FXML protected ZalrotroLabelWPN businessWPN;

    @FXML protected ZalrotroLabelText businessLegalName;

    /**
     * Contact fields; saveNewBusiness requires the full name, area code, number and email, and
     * joins the area code and number into one phone string.
     */
    @FXML protected ZalrotroLabelText PersonUnstructuredNameFullNameT;
    @FXML protected ZalrotroLabelServiceLineCodeCombo TelephoneServiceLineCode;
    @FXML protected ZalrotroLabelText TelephoneAreaC;
    @FXML protected ZalrotroLabelText TelephoneMinimalN;
    @FXML protected ZalrotroLabelText ElectronicMailAddressT;

    /**
     * Postal address fields; only Line1 and the locality are required, while Line2, state,
     * postcode and country are passed on as read, which may be null or empty.
     */
    @FXML protected ZalrotroLabelText Line1T_POS;
    @FXML protected ZalrotroLabelText Line2T_POS;
    @FXML protected ZalrotroLabelText LocalityNameT_POS;
    @FXML protected ZalrotroLabelStateCombo StateOrTerritoryC_POS;
    @FXML protected ZalrotroLabelText PostcodeT_POS;
    @FXML protected ZalrotroLabelCountryCombo CountryC_POS;

    /**
     * The selected license fee level is required and is stored unchanged as the license fee level.
     */
    @FXML protected ZalrotroLabelLicenseFeeLevelCombo licensefee;

    /**
     * Namespace aware, as buildZalrotroXBRL creates its gx: elements with createElementNS.
     */
    protected DocumentBuilder docBuilder;

    /**
     * One builder is made here and reused for every document buildZalrotroXBRL creates; a parser
     * configuration failure surfaces as the constructor's Exception.
     */
    public NewBusinessController() throws Exception {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setNamespaceAware(true);
        docBuilder = dbFactory.newDocumentBuilder();
    }

    /**
     * Returns a new document on each call, so no elements carry over between saves; gx:zalrotro
     * becomes the document element that saveNewBusiness hands to loadDocumentElement.
     */
    public Document buildZalrotroXBRL() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        // Both checks run before any document is made, so a missing pane or controller ends the
        // save with an error before any request is sent.
        if (gp==null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc==null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        Document resultDoc = this.docBuilder.newDocument();

        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        Element businessEl = resultDoc.createElementNS(
                "http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        // The pane's controller is the only thing that fills businessEl, writing the current form
        // values into it.
        gc.buildZalrotroXBRL(resultDoc,businessEl);

        return resultDoc;
    }

    @Override
    public void displayPageE() throws Exception {
        // The superclass display runs first; then the header link shows the full name from the
        // scene controller's identity.
        super.displayPageE();
        this.usersName.setText(this.sceneController.getFASIdentityFullName());

        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }

        // When a pane controller exists, its values are cleared so the form starts empty on each
        // display; with no pane or controller nothing is cleared.
        if (gc != null) {
            gc.clearZalrotroXBRL();
        }

    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
        super.loadPage(sceneController,params);

        // The field is read after super.loadPage, so this fails whenever the superclass left the
        // scene controller unset.
        if (this.sceneController==null) throw new Exception("Scene controller is required");

        // Closing the open API connection leaves no business selected while the form is filled;
        // saveNewBusiness opens a hosted connection only at save time.
        this.sceneController.closeZalrotroAPI();

    }

    @FXML
    public void saveNewBusiness() {
        try {
            // Every required field is checked rather than stopping at the first empty one, so all
            // missing entries are flagged in one pass; setErrorDisplay with text marks a field and
            // with null clears an earlier mark.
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

            // Line2 has no check and may be null or empty.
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

            // State, postcode and country are not checked; their values go to the license fee as
            // read.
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

            // The thrown exception lands in the catch at the end and is reported through
            // handleError; nothing is sent to the service.
            if (error) {
                throw new Exception("Error, some required fields are not entered/selected");
            }

            Document saveDoc = this.buildZalrotroXBRL();

            // check creating the business has been added to the xbrl
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // Parsing the built document back gives the typed object the API's saveBusiness
            // accepts; a null business master file stops the save before any request.
            gx.loadDocumentElement(saveDoc,saveDoc.getDocumentElement());

            BusinessMasterFile bmf = gx.getBusinessMasterFile();
            if (bmf==null) {
                throw new Exception("Error, unable to create business");
            }

            // create a unique id for the business management system used
            UUID uuid = UUID.randomUUID();
            // A new random UUID is made on every call, so a save retried after a failure carries a
            // different identifier.
            String uuidString = uuid.toString();
            bmf.setSoftwareInformationBusinessManagementSystemId(uuidString);

            LicenseFee licenseFee = null;
            if (bmf!=null) {
                licenseFee = bmf.getOrAddLicenseFee();
            }
            if (licenseFee!=null) {
                licenseFee.setLicenseFeeLevel(licenseFeeStr);
                licenseFee.setLicenseFeeToABN(this.businessABN.getZalrotroElementValue());
                licenseFee.setLicenseFeeToName(businessLegalNameStr);
                licenseFee.setLicenseFeeToContactName(PersonUnstructuredNameFullNameTStr);
                // The phone is joined with one space, e.g. area code 02 and number 98765432 give
                // "02 98765432".
                licenseFee.setLicenseFeeToContactPhone(TelephoneAreaCStr + " " + TelephoneMinimalNStr);
                licenseFee.setLicenseFeeToEmail(ElectronicMailAddressTStr);
                licenseFee.setLicenseFeeToLine1(Line1T_POSStr);
                licenseFee.setLicenseFeeToLine2(Line2T_POSStr);
                licenseFee.setLicenseFeeToLocalityName(LocalityNameT_POSStr);
                licenseFee.setLicenseFeeToStateOrTerritory(StateOrTerritoryC_POSStr);
                licenseFee.setLicenseFeeToPostcode(PostcodeT_POSStr);
                licenseFee.setLicenseFeeToCountry(CountryC_POSStr);
            }

            // try to set the details
            if (this.sceneController==null) {
                throw new Exception("Error, scene controller is required");
            }

            // Opened with a null identifier because no business exists yet to select; the returned
            // API performs the save.
            ZalrotroAPI zalrotroAPI = this.sceneController.openZalrotroHostedAPI(null);

            // gx, from which bmf was taken, is the object sent; the business master file in the
            // reply is where the new identifier comes from.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBusiness(gx);

            if (resultXBRL==null) {
                throw new Exception("Error, saved but no result returned");
            }

            BusinessMasterFile savedBMF = resultXBRL.getBusinessMasterFile();

            if (savedBMF==null) {
                throw new Exception("Error, unable to save new business - business master file");
            }

            // An empty identifier is treated like a missing one, so the save fails without
            // reopening the API or changing page.
            String businessIdentifier = savedBMF.getBusinessIdentifier();
            if (businessIdentifier==null || businessIdentifier.isEmpty()) {
                throw new Exception("Error, unable to save new business - business identifier not set");
            }

            // The hosted API is reopened for the new business. The identifier is also set on the
            // first instance through a cast that assumes openZalrotroHostedAPI returned a
            // ZalrotroHostedAPI; any other type ends in the catch below.
            this.sceneController.openZalrotroHostedAPI(businessIdentifier);
            ((ZalrotroHostedAPI)zalrotroAPI).setSelectedBusinessIdentifier(businessIdentifier);

            // The parameter businessStatus=new is passed along when the payment page is displayed.
            Map<String,String> params = new HashMap<String,String>();
            params.put("businessStatus","new");
            this.sceneController.displayPage("LicenseFeePayment.fxml",params);
        } catch (Exception e) {
            // Every failure in the method, including the required-field error, is printed and then
            // shown through handleError, so it ends here rather than reaching the FXML caller.
            e.printStackTrace();
            handleError(e);
        }
    }

}
