/*
 * Edits the super product payment details of one counterparty. loadPage fetches the business and
 * the counterparty named by the counterpartyIdentifier parameter, and loadCounterparty extracts
 * the counterparty from transaction 0. displayPageE clears the form pane and loads that
 * counterparty into it. Change listeners on the payment method combo and the six bank and BPAY
 * fields run activateLabels. It picks a payment method from whichever fields hold values, enables
 * that group, and disables and clears the other. saveCounterparty round-trips the form through a
 * DOM tree, saves it synchronously and reloads the counterparty from the result.
 * deleteSuperProduct removes the details keyed by the page's identifier.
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

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SuperProductDetailsEditController extends ZalrotroFormController {

    @FXML
    private Hyperlink usersName;

    @FXML
    private Hyperlink businessName;

    @FXML
    private Hyperlink navBarCounterpartyName;

    /**
     * Built in the constructor, so a parser configuration failure propagates and the controller is
     * never created.
     */
    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;

    @FXML
    private ZalrotroLabelText counterpartyName;

    @FXML
    private Hyperlink payrollDetailsLink;

    @FXML
    private Hyperlink superFundLink;

    /**
     * Read from the page parameters in loadPage. Null or empty means a new counterparty, shown as
     * "New counterparty".
     */
    protected String counterpartyIdentifier;
    protected Counterparty counterparty;
    /**
     * The whole document returned by the API; counterparty is the part taken from its first
     * transaction.
     */
    protected ZalrotroTrnXBRL counterpartyXBRL;
    protected Business business;

    @FXML
    private ZalrotroLabelPaymentMethodCombo paymentMethod;

    @FXML
    private ZalrotroLabelText bsbNumber;

    @FXML
    private ZalrotroLabelText bankAccountNumber;

    @FXML
    private ZalrotroLabelText bankAccountName;

    @FXML
    private ZalrotroLabelText paymentReference;

    @FXML
    private ZalrotroLabelText bPayBillerCode;

    @FXML
    private ZalrotroLabelText bPayCustomerReferenceNumber;

    public SuperProductDetailsEditController() throws Exception {
        // init XML builder
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    /**
     * True while the combo holds a value the user picked; activateLabels then applies that value
     * instead of inferring one from the fields. Each inference or full clear resets it to false.
     */
    private boolean userSet = false;
    /**
     * Runs when the combo changes: a non-empty choice becomes sticky, while clearing the combo
     * hands the choice back to inference from the field values.
     */
    private void activateLabelsMethodSticky() {
        String val = paymentMethod.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            userSet = false;
        } else {
            userSet = true;
        }
        activateLabels();
    }
    private void activateLabels() {
        String val = paymentMethod.getZalrotroElementValue();
        // Inference runs when there is no method or the method was not user-picked. Bank fields
        // are checked first, so if both groups hold values DirectCredit wins. For example, BSB
        // "062000" with a BPAY biller code chooses DirectCredit, and the BPAY fields are then
        // cleared below.
        if (val == null || val.isEmpty() || (userSet == false)) {
            String bsb = bsbNumber.getZalrotroElementValue();
            String num = bankAccountNumber.getZalrotroElementValue();
            String name = bankAccountName.getZalrotroElementValue();
            String ref = paymentReference.getZalrotroElementValue();
            String bpay = bPayBillerCode.getZalrotroElementValue();
            String crn = bPayCustomerReferenceNumber.getZalrotroElementValue();

            if ((bsb != null && bsb.isEmpty() == false) ||
                    (num != null && num.isEmpty() == false) ||
                    (name != null && name.isEmpty() == false) ||
                    (ref != null && ref.isEmpty() == false)) {

                paymentMethod.setZalrotroElementValue("DirectCredit");
                val = "DirectCredit";
                userSet = false;
            } else {
                if ((bpay != null && bpay.isEmpty() == false) ||
                        (crn != null && crn.isEmpty() == false)) {
                    paymentMethod.setZalrotroElementValue("BPAY");
                    val = "BPAY";
                    userSet = false;
                } else {
                    // With no field values, a user's choice is kept in the combo, but every field
                    // is re-enabled and userSet is dropped, so the next field edit infers again.
                    if (userSet == false) {
                        paymentMethod.setZalrotroElementValue(null);
                    }
                    bsbNumber.enableZalrotroXBRL();
                    bankAccountNumber.enableZalrotroXBRL();
                    bankAccountName.enableZalrotroXBRL();
                    paymentReference.enableZalrotroXBRL();


                    bPayBillerCode.enableZalrotroXBRL();
                    bPayCustomerReferenceNumber.enableZalrotroXBRL();
                    userSet = false;
                    return;
                }
            }
        }
        // val is non-null here: it is either the user's non-empty choice or a method just
        // inferred. Any value other than "BPAY" gets the direct-credit layout.
        if (val.equals("BPAY")) {
            bsbNumber.disableZalrotroXBRL();
            bankAccountNumber.disableZalrotroXBRL();
            bankAccountName.disableZalrotroXBRL();
            paymentReference.disableZalrotroXBRL();

            bPayBillerCode.enableZalrotroXBRL();
            bPayCustomerReferenceNumber.enableZalrotroXBRL();

            // The disabled group is emptied so the saved document never carries details for both
            // payment methods.
            bsbNumber.setZalrotroElementValue(null);
            bankAccountNumber.setZalrotroElementValue(null);
            bankAccountName.setZalrotroElementValue(null);
            paymentReference.setZalrotroElementValue(null);
        } else {
            bsbNumber.enableZalrotroXBRL();
            bankAccountNumber.enableZalrotroXBRL();
            bankAccountName.enableZalrotroXBRL();
            paymentReference.enableZalrotroXBRL();

            bPayBillerCode.disableZalrotroXBRL();
            bPayCustomerReferenceNumber.disableZalrotroXBRL();

            bPayBillerCode.setZalrotroElementValue(null);
            bPayCustomerReferenceNumber.setZalrotroElementValue(null);
        }
    }

    @Override
    public void initialize() {
        super.initialize();

        // Picking a method goes through the sticky variant, while every field edit below calls
        // activateLabels directly, so only the combo can set userSet to true.
        paymentMethod.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                activateLabelsMethodSticky();
            }
        });

        bsbNumber.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                activateLabels();
            }
        });

        bankAccountNumber.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                activateLabels();
            }
        });

        bankAccountName.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                activateLabels();
            }
        });

        paymentReference.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                activateLabels();
            }
        });

        bPayBillerCode.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                activateLabels();
            }
        });

        bPayCustomerReferenceNumber.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                activateLabels();
            }
        });
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyList() {
        try {
            sceneController.displayPage("CounterpartyList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyEdit() {
        try {
            // Passes the identifier so the edit page opens the same counterparty; with no
            // identifier it opens with no parameters.
            if (counterpartyIdentifier != null && counterpartyIdentifier.isEmpty() == false) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("counterpartyIdentifier", counterpartyIdentifier);
                sceneController.displayPage("CounterpartyEdit.fxml", params);
            } else {
                sceneController.displayPage("CounterpartyEdit.fxml", null);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Wraps the form output in zalrotro, business and transaction elements. The form writes directly
     * into the transaction element, which saveCounterparty reads back as transaction 0.
     */
    public Document buildZalrotroXBRL() throws Exception {
        // get pane and gx controller
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        Document resultDoc = docBuilder.newDocument();

        // zalrotro node
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        {
            // business node
            Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/",
                    "gx:business");
            xbrlEl.appendChild(businessEl);
            {
                // transaction node
                Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/",
                        "gx:transaction");
                businessEl.appendChild(transactionEl);

                // Unlike the payee page, there is no transactionLine level: the form writes
                // straight into the transaction element.
                gc.buildZalrotroXBRL(resultDoc, transactionEl);
            }
        }
        return resultDoc;
    }



    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // Clear old counterparty first
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        // With no pane controller, display continues and only the header and navigation names are
        // set.
        if (gc != null) {

            gc.clearZalrotroXBRL();
        }

        // Load counterparty next
        Document counterpartydoc = null;
        if (counterparty != null) {
            counterpartydoc = docBuilder.newDocument();
            counterparty.appendToElement(counterpartydoc);
        }
        if (counterpartydoc == null) {
            navBarCounterpartyName.setText("New counterparty");
        } else {
            try {
                if (gc != null) {
                    gc.loadZalrotroXBRL(counterpartydoc, counterpartydoc.getDocumentElement());
                }
                navBarCounterpartyName.setText(counterparty.getCounterpartyLegalName());
            } catch (Exception e) {
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                throw e;
            }
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sc, Map<String, String> params) throws Exception {
        super.loadPage(sc, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();

        // Reset before reading the parameters so a reused controller never keeps the previous
        // counterparty's identifier.
        counterpartyIdentifier = null;
        if (params != null) {
            counterpartyIdentifier = params.get("counterpartyIdentifier");
        }
        if (counterpartyIdentifier != null && counterpartyIdentifier.isEmpty() == false) {
            // With no identifier, loadCounterparty(null) clears both counterparty fields, so the
            // page displays as a new counterparty.
            loadCounterparty(zalrotroAPI.getCounterparty(counterpartyIdentifier));
        } else {
            loadCounterparty(null);
        }
    }

    /**
     * Each level is null-guarded. A missing document, business or transaction 0 leaves
     * counterparty null, and later transactions are ignored.
     */
    protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception {
        counterpartyXBRL = loadXBRL;
        Business pbusiness = null;
        if (counterpartyXBRL != null) {
            pbusiness = counterpartyXBRL.getBusiness();
        }
        Transaction transaction = null;
        if (pbusiness != null) {
            transaction = pbusiness.getTransaction(0);
        }
        counterparty = null;
        if (transaction != null) {
            counterparty = transaction.getCounterparty();
        }
    }

    @FXML
    public void saveCounterparty() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // ---- set the counterparty identifier -----
            Business b = gx.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    Counterparty c = t.getCounterparty();
                    // The page's identifier is written even when null, so for a new page the
                    // counterparty goes to the save without an identifier from here.
                    c.setCounterpartyIdentifier(counterpartyIdentifier);
                }
            }

            // ---- do the save of the counterparty
            ZalrotroTrnXBRL resultCounterpartyXBRL;
            // Unlike the payee save, this call runs on the calling thread and returns before the
            // success message is shown.
            resultCounterpartyXBRL = zalrotroAPI.saveCounterparty(gx);

            if (resultCounterpartyXBRL == null) {
                throw new Exception("Error");
            }

            // Refreshes counterparty and counterpartyXBRL from the saved result.
            // counterpartyIdentifier and the form's current values are left as they are.
            loadCounterparty(resultCounterpartyXBRL);

            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    private void deleteSuperProduct() {
        // First check that a file is opened and a counterparty selected.
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // Deletion is keyed only by the identifier read in loadPage, so an unsaved new
            // counterparty cannot be deleted from here.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, counterparty not selected");
            }
            zalrotroAPI.deleteCounterpartySuperProductDetails(counterpartyIdentifier);

            handleSuccess("Deleted");
        } catch (Exception e) {
            handleError(e);
        }
    }

}
