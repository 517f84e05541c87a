/*
 * JavaFX form controller that creates, edits, saves and deletes one leave type through the
 * Zalrotro API. loadPage reads an optional "leaveIdentifier" parameter and, if present, fetches
 * that leave type; loadLeaveType then fills the account and provision choice lists and pulls the
 * LeaveType out of the first transaction. displayPageE clears the pane, sets the labels and
 * combos, and loads the LeaveType into the pane's controller through a DOM document. saveLeaveType
 * goes the other way: it builds a document from the form, reapplies the current identifier, saves
 * it and reloads the result. The fields leaveIdentifier, leaveType and the two lists are shared
 * state, so loadPage or loadLeaveType must run before displayPageE.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LeaveType;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelYesNoCombo;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Relies on the inherited sceneController and getZalrotroPane for navigation, API access and the
 * form's field controller.
 */
public class LeaveTypeEditController extends ZalrotroFormController {
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;
    @FXML protected Label navBarLeaveName;

    /**
     * One builder is created in the constructor and reused by buildZalrotroXBRL and displayPageE
     * to make new empty documents.
     */
    protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    protected DocumentBuilder docBuilder;

    @FXML protected ZalrotroLabelText leaveName;
    @FXML protected ZalrotroLabelComboAutocomplete accountCombo;
    @FXML protected ZalrotroLabelComboAutocomplete provisionCombo;
    @FXML protected ZalrotroLabelYesNoCombo leaveDisplayOnPaySlip;

    protected LeaveType leaveType;
    /**
     * Null or empty means a new leave type. This decides the nav title, whether save sets an
     * identifier, and whether delete is refused.
     */
    protected String leaveIdentifier;
    protected ZalrotroTrnXBRL leaveTypeXBRL;
    protected Business business;
    /**
     * Each pair holds an identifier and a display name, shown as combo items.
     */
    protected ObservableList<Pair<String, String>> provisionIdValues;
    protected ObservableList<Pair<String, String>> accountIdValues;

    public LeaveTypeEditController() throws Exception {
        // The namespace setting is applied before the builder is created, because a factory
        // setting only affects builders made after it.
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void gotoLeaveTypeList() {
        try {
            sceneController.displayPage("LeaveTypeList.fxml", null);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void gotoLeaveTypeNew() {
        try{
            // Reopens this same page with null params, so loadPage takes the new leave type branch
            // and the form comes up empty.
            sceneController.displayPage("LeaveTypeEdit.fxml", null);
        } catch(Exception ex) {
            handleError(ex);
        }
    }

    /*
     * Attach all form data to an xbrl document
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
        // Fixed nesting zalrotro > business > transaction, all in the Zalrotro namespace. The form
        // adds its leaveType element under transaction, where saveLeaveType reads it back.
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);

        // The pane's controller writes each form field as child elements under transactionEl,
        // giving exactly one transaction.
        gc.buildZalrotroXBRL(resultDoc, transactionEl);

        return resultDoc;
    }

    /**
     * Override this if you need to create this page above other pages
     *
     * @throws Exception
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The base call runs first so the sceneController field is set before it is checked and
        // used.
        super.loadPage(sceneController, params);
        // Get some object information that can be used in the display page
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        // Reset before reading params, so null params or a missing key both lead to the new leave
        // type path.
        leaveIdentifier = null;

        if (params != null) {
            // Get objects sent as parameters
            leaveIdentifier = params.get("leaveIdentifier");
        }
        // An empty string counts as missing, so {"leaveIdentifier": ""} opens a blank form instead
        // of calling getLeaveType.
        if (leaveIdentifier != null && !leaveIdentifier.isEmpty()) {
            // Load data into the page from the API
            loadLeaveType(zalrotroAPI.getLeaveType(leaveIdentifier));
        } else {
            loadLeaveType(null);
        }
    }

    /**
     * Load from an existing xbrl document, or clear the form for a new leave type
     * Update any other data for this form. Eg. Bookkeeping items or populating list items
     *
     * @throws Exception
     */
    protected void loadLeaveType(ZalrotroTrnXBRL loadXBRL) throws Exception {
        leaveTypeXBRL = loadXBRL;
        // Cleared up front, so a load that has no business or no transaction leaves leaveType null
        // and displayPageE shows empty fields.
        leaveType = null;
        provisionIdValues = FXCollections.observableArrayList();
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();

        if (provisionXBRL != null) {
            List<Transaction> ts = provisionXBRL.getTransactionArrayList();
            if (ts != null) {
                for (Transaction t : ts) {
                    String id = t.getProvisionIdentifier();
                    // Transactions without an identifier are skipped, so the combo only offers
                    // entries that can be stored as a reference.
                    if (id != null && !id.isEmpty()) {
                        provisionIdValues.add(new Pair(id, t.getProvisionName()));
                    }
                }
            }
        }

        // The account list is rebuilt on every load in the same way as the provision list, using
        // account identifiers and names.
        accountIdValues = FXCollections.observableArrayList();
        ZalrotroTrnXBRL accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();

        if (accountXBRL != null) {
            List<Transaction> ts = accountXBRL.getTransactionArrayList();
            if (ts != null) {
                for (Transaction t : ts) {
                    String id = t.getAccountIdentifier();
                    if (id != null && !id.isEmpty()) {
                        accountIdValues.add(new Pair(id, t.getAccountName()));
                    }
                }
            }
        }

        // Both lists are filled before this return, so a new leave type form still gets its
        // account and provision choices.
        if (loadXBRL == null) {
            leaveIdentifier = null;
            // New leave type
            return;
        }

        // Extract the leave type transaction:
        Business xbrlBusiness = leaveTypeXBRL.getBusiness();
        Transaction transaction = null;
        if (xbrlBusiness != null) {
            // Only transaction 0 is read. If the business is null, leaveType stays null.
            transaction = xbrlBusiness.getTransaction(0);
        }
        if (transaction != null) {
            leaveType = transaction.getLeaveType();
        }
    }

    /**
     * Override this if you need to display information when the page is displayed
     * NB. User: sceneController.getFASIdentityFullName()
     *
     * @throws Exception
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        if (sceneController == null) {
            // Coding error
            throw new Exception("Scene controller is required");
        }

        // Check to see if there is a pane in the scene
        ZalrotroController gc = null;
        // Without a pane there is no field controller, so clearing and loading fields are skipped,
        // but the labels and combos are still set.
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }

        if (gc != null) {
            // Clear all input fields
            gc.clearZalrotroXBRL();
        }

        // Show data from sceneController variables
        usersName.setText(sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // Existing leave types get their title further down from the leave name, once the load
        // succeeds.
        if (leaveIdentifier == null || leaveIdentifier.isEmpty()) {
            navBarLeaveName.setText("New leave type");
        }

        // Combo items are assigned before the field values are loaded, so a stored identifier can
        // be matched against the list.
        accountCombo.setItems(accountIdValues);
        provisionCombo.setItems(provisionIdValues);

        // Load existing data into form fields
        Document doc = null;

        if (leaveType != null) {
            doc = docBuilder.newDocument();
            // The LeaveType serialises itself into a fresh document, which becomes the root that
            // the pane controller reads from.
            leaveType.appendToElement(doc);
            // Taking the identifier from the loaded object means that after a save, the identifier
            // in the API's result becomes current and delete can use it.
            leaveIdentifier = leaveType.getLeaveIdentifier();
        }

        if (doc != null) {
            try {

                if (gc != null) {
                    gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
                }

                // Set the title of the page
                navBarLeaveName.setText(leaveType.getLeaveName());

            } catch (Exception ex) {
                // A failed load would leave a mix of old and new values, so the fields are cleared
                // before the exception is rethrown to the caller.
                if (gc != null) {
                    // Clear all fields in the display
                    gc.clearZalrotroXBRL();
                }
                throw ex;
            }
        }
    }

    @FXML
    public void saveLeaveType() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();

            // The form document is parsed into the transaction object model so the leave type can
            // be changed and sent to the API.
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            // Set the leave identifier if one exists
            if (leaveIdentifier != null && !leaveIdentifier.isEmpty()) {
                Business b = gx.getBusiness();
                if (b != null) {
                    // Only the first transaction is read, matching the single transaction built by
                    // buildZalrotroXBRL.
                    Transaction t = b.getTransaction(0); // Only one transaction
                    if (t != null) {
                        LeaveType leaveTypeValue = t.getLeaveType();
                        leaveTypeValue.setLeaveIdentifier(leaveIdentifier);
                    }
                }
            }

            ZalrotroTrnXBRL resultXBRL;

            // The returned XBRL is the stored version, not the one that was sent.
            resultXBRL = zalrotroAPI.saveLeaveType(gx);

            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }

            // Reloading from the result and then redisplaying refreshes the lists, fields, title
            // and leaveIdentifier from what the API returned.
            loadLeaveType(resultXBRL);
            displayPageE();

            handleSuccess("Saved");

        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void deleteLeaveType() {
        // The status message is shown before any check, and the early return below replaces it
        // with an error.
        handleUpdate("Deleting...");
        try {
            if (leaveIdentifier == null || leaveIdentifier.isEmpty()) {
                // A new, unsaved leave type reports an error and returns without calling the API.
                handleError("Error, there is no leave type to delete. This is a new leave type.");
                return;
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, zalrotro api is null");
            }

            // The API deletes by a set of identifiers; here the set holds only the current leave
            // type.
            Set<String> identifiers = new HashSet<>();
            identifiers.add(leaveIdentifier);

            // Run on a separate thread
            new Thread(() -> {
                try {
                    // Blocks
                    zalrotroAPI.deleteSelectedLeaveTypes(identifiers);
                    Platform.runLater(() -> handleSuccess("Deleted"));
                } catch (Exception ex) {
                    // ex is effectively final inside the catch block, so the lambda can capture it
                    // for the UI thread.
                    Platform.runLater(() -> handleError(ex));
                }
            }).start();


        } catch (Exception ex) {
            handleError(ex);
        }
    }
}
