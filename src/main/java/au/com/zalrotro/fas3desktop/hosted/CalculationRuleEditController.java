package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.fas3desktop.ZalrotroLabelAccountListVBox;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CalculationRule;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * edit a single calculation rule of an account
 */
public class CalculationRuleEditController extends ZalrotroFormController {


    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    protected Hyperlink editlink;

    protected Business business;

    @FXML
    protected ZalrotroLabelAccountListVBox calculationRuleApplyToIdentifiers;

    /**
     * Shared by displayPageE and buildZalrotroXBRL. A DocumentBuilder is not thread-safe, so it
     * should only be used from one thread.
     */
    protected DocumentBuilder dBuilder;
    protected Account account = null; // the parent account
    protected CalculationRule calculationRule = null; // the loaded calculation rule or null

    /**
     * Null or empty means a new rule is being created.
     */
    protected String calculationRuleIdentifier; // from the parameters this might be null

    protected ZalrotroTrnXBRL accountXBRL;
    protected List<Transaction> accountList;

    public CalculationRuleEditController() throws Exception {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // Must be namespace-aware because buildZalrotroXBRL creates every element with
        // createElementNS under the gx prefix.
        docFactory.setNamespaceAware(true);
        dBuilder = docFactory.newDocumentBuilder();

    }


    /**
     * event handler for gotobusinessmenu nav event
     */
    @FXML
    public void gotoBusinessMenu() {
        try {
            this.sceneController.displayPage("BusinessMenu.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * event handler for gotoaccountlist nav event
     */
    @FXML
    public void gotoAccountList() {
        try {
            this.sceneController.displayPage("AccountList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * event handler for gotoaccountedit nav event (back to the main accountedit page)
     */
    @FXML
    public void gotoAccountEdit() {
        try {

            Map<String, String> params  = new HashMap<String, String>();
            // An unsaved account has no identifier, so both checks stop navigation before the page
            // is opened with an empty parameter.
            if ( this.account == null ) throw new Exception("Error, account not set. Save the account first");

            String accountIdentifier =  this.account.getAccountIdentifier();
            if ( accountIdentifier == null || accountIdentifier.isEmpty() ) throw new Exception("Error, account id not set. Save the account first");

            params.put("accountIdentifier", accountIdentifier);
            this.sceneController.displayPage("AccountEdit.fxml", params);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * event handler for gotocalculationruleslist nav event
     */
    @FXML
    public void gotoCalculationRulesList() {
        try {

            Map<String, String> params  = new HashMap<String, String>();
            if ( this.account == null ) throw new Exception("Error, account not set. Save the account first");

            String accountIdentifier =  this.account.getAccountIdentifier();
            if ( accountIdentifier == null || accountIdentifier.isEmpty() ) throw new Exception("Error, account id not set. Save the account first");

            params.put("accountIdentifier", accountIdentifier);
            this.sceneController.displayPage("CalculationRuleList.fxml", params);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * event handler for adding a new calculation rule
     */
    @FXML
    protected void addCalculationRule() {
        try {
            // Passing null reopens the page with only the account identifier, which is treated as
            // a new rule.
            gotoCalculationRuleEdit(null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * navigate to the calculationruleedit page, including the parent id in the parameters and the calculationruleidentifier
     * for the selected calculation rule (if not null)
     * @param calculationRuleIdentifier
    */
    protected void gotoCalculationRuleEdit(String calculationRuleIdentifier) {
        try {

            HashMap<String, String> params = new HashMap<String, String>();

            // account is not null-checked here. A missing account ends in the catch below.
            params.put("accountIdentifier", this.account.getAccountIdentifier());
            // Both branches show the same page. The only difference is the extra
            // calculationRuleIdentifier parameter.
            if ( calculationRuleIdentifier != null && ! calculationRuleIdentifier.isEmpty() ) {
                // edit an existing rule
                params.put("calculationRuleIdentifier", calculationRuleIdentifier);
                this.sceneController.displayPage("CalculationRuleEdit.fxml", params);
            } else {
                this.sceneController.displayPage("CalculationRuleEdit.fxml", params);
            }
        } catch(Exception e) {
            handleError(e);
        }
    }



    public void loadAccountList() throws Exception{

        if (this.sceneController == null) throw new Exception("Scene controller is required");

        // Cleared first so that a null account document leaves the list null instead of stale.
        accountList = null;

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        this.accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
        if ( this.accountXBRL != null ) {
            accountList = this.accountXBRL.getTransactionArrayList();
        }
    }


    public Transaction getAccountTransaction(String accountIdentifier) {
        if ( this.accountXBRL == null ) return null;
        return this.accountXBRL.getAccountTransaction(accountIdentifier);
    }

    public void displayAccountList() {

        ObservableList<Transaction> accounts = FXCollections.observableArrayList();
        // addAll throws on a null collection, so loadAccountList must have produced a list before
        // this runs.
        accounts.addAll(accountList);

        this.calculationRuleApplyToIdentifiers.setItems(accounts);
    }

    /**
     * called when the page has been loaded and is about to be displayed so can setup the screen from the
     * data that is already in the page objects.
     * @throws Exception
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        if ( this.sceneController == null ) throw new Exception("Scene controller is required");

        usersName.setText(this.sceneController.getFASIdentityFullName());

        if ( this.business == null ) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(this.business.getBusinessPreferredName());
        }


        // The name is read fresh from the API rather than from this.account.
        String accountName = null;
        if ( this.account != null ) {
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            String accountIdentifier = this.account.getAccountIdentifier();
            if ( accountIdentifier != null && ! accountIdentifier.isEmpty() ) {
                Transaction t = zalrotroAPI.getAccountTransaction(accountIdentifier);
                if (t != null) accountName = t.getAccountName();
            }
        }

        // Falls back to a fixed label when the account or its name is missing.
        if ( accountName == null || accountName.isEmpty() ) accountName = "Edit account";
        editlink.setText(accountName);

        ZalrotroController gc = null;

        ZalrotroPane gp = this.getZalrotroPane();
        if ( gp != null ) gc = gp.getZalrotroController();

        if ( gc == null ) throw new Exception("Error cannot load controller");

        // The form is cleared first so that a new rule, or an identifier that is not found, shows
        // empty fields instead of the previous rule.
        gc.clearZalrotroXBRL();


        // load accounts list
        displayAccountList();

        // if there is a calculation rule make sure it is displayed in the ui
        if ( this.account != null && this.params != null && this.calculationRuleIdentifier != null && ! this.calculationRuleIdentifier.isEmpty() ) {
            // Looked up again from the account by identifier rather than reusing
            // this.calculationRule.
            CalculationRule calculationRule = this.account.getCalculationRule(calculationRuleIdentifier);
            if ( calculationRule != null ) {
                // A new document is used on each display. The rule appends itself, and its root
                // element is then loaded into the form.
                Document doc = dBuilder.newDocument();
                calculationRule.appendToElement(doc);
                gc.loadZalrotroXBRL(doc,doc.getDocumentElement());
            }

        }


    }

    /**
     * called by the scenecontroller when a page has been loaded, pass in the scenecontroller
     * and a map of page parameters
     *
     * @param sceneController
     * @param params
     * @throws Exception
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {

        super.loadPage(sceneController, params);

        if ( this.sceneController == null ) throw new Exception("Scene controller is required");

        final ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        // business is set before params are checked, so it is kept even when the page rejects its
        // parameters.
        business = zalrotroAPI.getBusiness();

        // must be set
        if (params == null) {
            throw new Exception("account identifier is required");
        }
        // A missing or empty accountIdentifier is rejected the same way as null params.
        String accountIdentifier = params.get("accountIdentifier");
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            String calculationRuleIdentifier = params.get("calculationRuleIdentifier"); // if null then new calculation rule else edit existing one
            // The rule must be loaded before the account list. Both run only once the account
            // identifier has been checked.
            loadCalculationRule(zalrotroAPI.getAccount(accountIdentifier),calculationRuleIdentifier);
            loadAccountList();
            return;
        }

        throw new Exception("account identifier is required");
    }

    /**
     * set the current parent account and calculation rule from the given xbrl - it must contain
     * a transaction/account combination as its first transaction
     * @param zalrotroTrnXBRL
     * @param calculationRuleIdentifier
     */
    protected void loadCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL,String calculationRuleIdentifier) throws Exception {

        // Cleared first so that any failed check below leaves no stale account behind.
        this.account = null;

        if ( zalrotroTrnXBRL == null ) throw new Exception("Error account is required");
        Business b = zalrotroTrnXBRL.getBusiness();
        if ( b == null ) throw new Exception("Error, account is required");

        // Only the first transaction is read. It must hold the parent account.
        Transaction t = b.getTransaction(0);
        if ( t == null ) throw new Exception("Error, account is required");

        this.account = t.getAccount();

        if ( this.account == null ) throw new Exception("Error, account is required");

        this.calculationRuleIdentifier = calculationRuleIdentifier;

        // Reset so that an identifier with no matching rule leaves this null instead of the
        // previous rule.
        this.calculationRule = null; // initially
        if ( calculationRuleIdentifier != null && !calculationRuleIdentifier.isEmpty() ) {
            this.calculationRule = this.account.getCalculationRule(calculationRuleIdentifier);
        }
    }

    /**
     * this will build the current calculations rule xbrl specific to the type which is in the controller and return
     * it as an xbrl document
     * @throws Exception
     */
   public Document buildZalrotroXBRL() throws Exception{

        ZalrotroPane gp = this.getZalrotroPane();
        if ( gp == null ) throw new Exception("Error, unable to build xbrl document, pane not set");
        ZalrotroController gc = gp.getZalrotroController();
        if ( gc == null ) throw new Exception("Error, unable to build xbrl document, controller not set");

        Document resultDoc;
        resultDoc = this.dBuilder.newDocument();

         // build the zalrotro/business/transaction/transactionline tree
         Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro"); // create the root element node
         // Builds the zalrotro, business, transaction, transactionLine, account chain. This is the
         // same shape loadCalculationRule and saveCalculationRule read through
         // getTransaction(0).getAccount().
         resultDoc.appendChild(xbrlEl);
         Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business"); // create the business node
         xbrlEl.appendChild(businessEl);
         Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:transaction"); // create the transaction node
         businessEl.appendChild(transactionEl);
         Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:transactionLine"); // create the transactionline node
         transactionEl.appendChild(transactionLineEl);
         Element accountEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:account");
         transactionLineEl.appendChild(accountEl);

         // append the form's XBRL under the account element
         gc.buildZalrotroXBRL(resultDoc,accountEl);



         return resultDoc;

     }



    /**
     * when save is pressed - build the calculation rule xbrl document and save it
     */
    @FXML
    protected void saveCalculationRule() {
        try {
            if ( this.account == null ) throw new Exception("account not found");
            String accountIdentifier = this.account.getAccountIdentifier();
            if ( accountIdentifier == null || accountIdentifier.isEmpty()) throw new Exception("account id not found");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) throw new Exception("Error, file not opened");

            // build the calculation rule document
            Document saveDoc  = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // The document is re-parsed into the object model so the identifiers can be set before
            // saving.
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // set the parent account id and, when editing, the existing calculation rule id
            Business b = gx.getBusiness();
            if ( b != null ) {
                Transaction t = b.getTransaction(0);
                if ( t != null) {
                    Account a = t.getAccount();
                    // a is not null-checked. The form must produce an account element, or this
                    // ends in the catch below.
                    a.setAccountIdentifier(accountIdentifier);  // the id of the parent account
                    if ( this.calculationRuleIdentifier != null && ! this.calculationRuleIdentifier.isEmpty() ) {
                        // When editing, the form must produce at least one rule. The first one
                        // carries the existing identifier.
                        CalculationRule cr = a.getCalculationRule(0); // keep the calc rule id the same
                        cr.setCalculationRuleIdentifier(this.calculationRuleIdentifier);
                    }
                }
            }

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveCalculationRule(gx);
            if ( resultXBRL == null ) throw new Exception("Error, saved but no result returned");

            // reload this page with new index id
            String calculationRuleIdentifier = null;
            // The rule identifier is read from the saved result. After a new rule is first saved,
            // the page reloads as an edit of that rule.
            Business b2 = resultXBRL.getBusiness();
            if ( b2 != null) {
                Transaction t = b2.getTransaction(0);
                if ( t != null) {
                    Account a = t.getAccount();
                    if ( a != null ) {
                        CalculationRule cr = a.getCalculationRule(0);
                        if ( cr != null) {
                            calculationRuleIdentifier = cr.getCalculationRuleIdentifier();
                        }
                    }
                }
            }

            // The rule is reloaded and the page redisplayed. The account list is not reloaded and
            // keeps the list from loadPage.
            loadCalculationRule(resultXBRL,calculationRuleIdentifier);
            displayPageE();
            handleSuccess("Saved");

        } catch (Exception e) {
            handleError(e);
        }
    }
}
