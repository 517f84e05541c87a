/*
 * Runs the account edit page around an embedded form pane. loadPage reads an optional
 * accountIdentifier, fetches that account's XBRL from ZalrotroAPI, and builds the provision
 * id/name choices. displayPageE then clears the pane, fills the nav bar and loads the account's
 * DOM into the pane. saveAccount goes the other way: the pane writes into a new DOM skeleton,
 * which becomes a ZalrotroTrnXBRL stamped with the current identifier. That is saved through the
 * API, and the returned XBRL is reloaded and shown again. The account, identifier and provision
 * list are shared fields, so loadAccount must run before the page is displayed.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.List;
import java.util.Map;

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

public class AccountEditController extends ZalrotroFormController {

    @FXML
    private Hyperlink usersName, businessName;

    @FXML
    private Label navBarAccountName;

    @FXML
    protected ZalrotroLabelComboAutocomplete defaultProvisionIdentifier;

    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;

    @FXML
    private ZalrotroLabelText accountName;

    protected Account account;

    protected String accountIdentifier;

    protected ZalrotroTrnXBRL accountXBRL;

    protected Business business;

    protected ObservableList<Pair<String,String>> provisionIdValues;

    /**
     * One builder is made per controller and reused for every document this page creates.
     */
    public AccountEditController() throws Exception {
        super();
        docFactory = DocumentBuilderFactory.newInstance();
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

    @FXML
    public void gotoAccountList() {
        try {
            sceneController.displayPage("AccountList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoAccountEdit() {
        try {
            sceneController.displayPage("AccountEdit.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Wraps the pane's form output in a zalrotro/business/transaction/transactionLine skeleton. The
     * pane's controller writes its fields into the transactionLine element. Throws if the pane or
     * its controller is not set.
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
        // All four elements share the gx prefix and namespace, and the nesting below gives
        // zalrotro > business > transaction > transactionLine. saveAccount relies on this shape
        // when it reads getBusiness().getTransaction(0).
        Element
                xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro"),
                businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business"),
                transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction"),
                transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");

        resultDoc.appendChild(xbrlEl);
        xbrlEl.appendChild(businessEl);
        businessEl.appendChild(transactionEl);
        transactionEl.appendChild(transactionLineEl);

        gc.buildZalrotroXBRL(resultDoc, transactionLineEl);

        return resultDoc;
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        // super.loadPage is expected to set sceneController, so the check comes after that call.
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        // The identifier is reset so that a page loaded without params opens as a new account
        // rather than keeping an earlier identifier.
        accountIdentifier = null;
        if (params != null) {
            accountIdentifier = params.get("accountIdentifier");
        }
        // An empty identifier is treated like a missing one, and loadAccount(null) sets up a blank
        // page.
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            loadAccount(zalrotroAPI.getAccount(accountIdentifier));
        } else {
            loadAccount(null);
        }
    }

    protected void loadAccount(ZalrotroTrnXBRL xbrl) throws Exception {
        accountXBRL = xbrl;
        account = null;
        // The list is rebuilt on every load so that repeated loads don't duplicate entries. Each
        // provision transaction adds at most one pair.
        provisionIdValues = FXCollections.observableArrayList();
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
        if (provisionXBRL != null) {
            List<Transaction> transactions = provisionXBRL.getTransactionArrayList();
            if (transactions != null) {
                for (Transaction t : transactions) {
                    String
                            id = t.getProvisionIdentifier();
                    if (id == null || id.isEmpty()) {
                        continue;
                    }
                    // Ids are stored trimmed, so " P1 " becomes "P1", and an id of only spaces is
                    // skipped.
                    id = id.trim();
                    if (id == null || id.isEmpty()) {
                        continue;
                    }

                    String
                            name = t.getProvisionName();
                    // A provision with a missing or blank name is skipped even when its id is
                    // valid.
                    if (name == null) {
                        continue;
                    }
                    name = name.trim();
                    if (name == null || name.isEmpty()) {
                        continue;
                    }

                    provisionIdValues.add(new Pair<>(id, name));
                }
            }
        }

        // With no XBRL, account stays null and the identifier is cleared. displayPageE then shows
        // "New account" and loads nothing into the pane.
        if (xbrl == null) {
            accountIdentifier = null;
            return;
        }
        Business xbrlBusiness = accountXBRL.getBusiness();
        Transaction transaction = null;
        if (xbrlBusiness != null) {
            // Only the first transaction of the business is read. If the business or that
            // transaction is missing, account stays null.
            transaction = xbrlBusiness.getTransaction(0);
        }
        if (transaction != null) {
            account = transaction.getAccount();
        }
    }

    protected void setProvisionIdentifierItems() {

        // This hands over the list instance built by the latest loadAccount. Because loadAccount
        // replaces that instance, this must be called again afterwards, which displayPageE does.
        defaultProvisionIdentifier.setItems(provisionIdValues);

    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        // When the pane or its controller is absent, the nav bar is still filled, but form
        // clearing and loading are skipped.
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        if (gc != null) {
            // Clearing first stops fields from a previously shown account from surviving into this
            // view.
            gc.clearZalrotroXBRL();
        }
        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }
        // For an existing account, this label is set to the account name further down, once the
        // pane has loaded.
        if (accountIdentifier == null || accountIdentifier.isEmpty()) {
            navBarAccountName.setText("New account");
        }

        setProvisionIdentifierItems();

        Document doc = null;
        if (account != null) {
            // The account is serialised into a new DOM. accountIdentifier is refreshed from it, so
            // after a save the identifier from the returned account is the one the next save uses.
            doc = docBuilder.newDocument();
            account.appendToElement(doc);
            accountIdentifier = account.getAccountIdentifier();
        }
        if (doc != null) {
            try {
                if (gc != null) {
                    gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
                }
                navBarAccountName.setText(account.getAccountName());
            } catch (Exception e) {
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                throw e;
            }
        }
    }

    @FXML
    public void saveAccount() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            // Throws if the pane or its controller is missing. The error reaches handleError
            // below.
            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            // The kept identifier is written onto the first transaction's account, so the saved
            // document refers to the account being edited. When the identifier is null or empty,
            // the document is sent as the pane built it.
            if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
                Business b = gx.getBusiness();
                if (b != null) {
                    Transaction t = b.getTransaction(0);
                    if (t != null) {
                        Account a = t.getAccount();
                        a.setAccountIdentifier(accountIdentifier);
                    }
                }
            }

            // The API's returned XBRL, not the document that was sent, drives the redisplay.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveAccount(gx);

            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }
            // loadAccount must come before displayPage. It replaces account from the result, and
            // displayPageE then reads accountIdentifier and the nav bar name from that account.
            loadAccount(resultXBRL);
            displayPage();
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }
}
