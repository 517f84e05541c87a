/*
 * Runs the JavaFX page for viewing and editing one accounting transaction: loadPage fetches the
 * business, the account, provision and counterparty code lists and the requested transaction and
 * batch through the scene controller's API, and displayPageE then pushes them into the nested
 * form, nav bar, breadcrumb links and email fields. Save and cancel validate the edit against
 * lodged activity statements, super contributions, TPAR and locked batches. They then rebuild the
 * transaction from the form as an XML document, stamp its status, number and batch, save it and
 * reload the result. The fields transaction, transactionNumber, batchIdentifier and batchXBRL
 * carry the state between these steps, and params carries it on to the other pages that the goto
 * methods open.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.OutgoingMailServer;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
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

/**
 * Base page controller for transaction editing; its protected hooks (counterpartyChanged,
 * transactionTypeChanged, loadTransactionSaveResult, getFXMLPrefix, getAccountType,
 * setTransactionTypeVisibleOptions) do nothing or give sales defaults here and are the points a
 * page-specific controller can override.
 */
public class TransactionEditController extends ZalrotroFormController {
	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;
	@FXML
	protected Hyperlink navBarBatchName;
	@FXML
	protected Label editTransactionLabel;
	
	/**
	 * The first transaction of the loaded transaction document, or null for a new or cleared
	 * transaction; the validation checks read its existing lines, not the lines now in the form.
	 */
	protected Transaction transaction;
	/**
	 * Number of the transaction being edited; null or empty means the next save is stamped with no
	 * number, and the nav bar then shows "New transaction".
	 */
	protected String transactionNumber;
	/**
	 * Set only by loadTransaction(ZalrotroTrnXBRL, ZalrotroTrnXBRL); pdfTransaction refuses to run
	 * while it is null.
	 */
	protected ZalrotroTrnXBRL transactionXBRL;
	
	/**
	 * Batch the transaction belongs to, read from params on load and then replaced by the loaded
	 * transaction's own batch identifier, so it is null whenever no transaction was found.
	 */
	protected String batchIdentifier;
	protected Batch batch;
	/**
	 * Batch document kept across clear and save, so a new transaction can still be shown against
	 * the batch's first transaction.
	 */
	protected ZalrotroTrnXBRL batchXBRL;
	
	
	protected Business business;
	
	/**
	 * Shared by every call to buildZalrotroXBRL; the constructor makes it namespace aware before
	 * creating docBuilder from it.
	 */
	protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    protected DocumentBuilder docBuilder;
    
    /**
     * Code lists loaded once per loadPage by loadCodes; any may be null, and displayCodes then
     * hands the form a null list.
     */
    protected ZalrotroTrnXBRL accountXBRL;
    protected ZalrotroTrnXBRL provisionXBRL;
    protected ZalrotroTrnXBRL counterpartyXBRL;
    
    
    /**
     * Nested controller of the included form; initialize, setTransactionTypeVisibleOptions,
     * displayCodes and displayTransaction test it for null, while the action handlers use it
     * directly.
     */
    @FXML //fx link
  	protected TransactionEditFormController transactionEditFormController;
    
    @FXML
  	protected Label accountNamePrefix;
    @FXML
  	protected Hyperlink accountNameLink;
    /**
     * Account classification of the account named in params, set by displayPageE and read by
     * gotoAccountTypeReport to pick the report page.
     */
    protected String accountType;
    
    @FXML
  	protected Label accountTypePrefix;
    @FXML
  	protected Hyperlink accountTypeLink;
    
    
    /**
     * The four email controls are optional; displayTransaction only fills them when all four were
     * injected.
     */
    @FXML
  	protected ZalrotroLabelText email_to;
    @FXML
    protected ZalrotroLabelText email_from;
    @FXML
    protected ZalrotroLabelText email_subject;
    @FXML
    protected ZalrotroLabelTextAreaVertical email_message;
    
    /**
     * newDocumentBuilder can throw a parser configuration exception, hence the throws clause; the
     * builder must exist before buildZalrotroXBRL runs.
     */
    public TransactionEditController () throws Exception{
    	super();
    	docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }
    
    @Override
    public void initialize() {
    	// The form listeners are wired after the base initialisation and only when the nested form
    	// was injected, so each new counterparty or transaction type choice reaches the hooks
    	// below.
    	super.initialize();
    	if(transactionEditFormController != null) {
    		transactionEditFormController.setCounterpartyChangeListener((observable, oldValue, newValue) -> {
    			this.counterpartyChanged(newValue);
            });
    		transactionEditFormController.setTransactionTypeChangeListener((observable, oldValue, newValue) -> {
    			this.transactionTypeChanged(newValue);
            });
    	}
    }
    
    /**
     * Does nothing in this class; receives each newly selected counterparty as a code and label
     * pair.
     */
    protected void counterpartyChanged(Pair<String, String> value) {
    	
    }
    
    /**
     * Does nothing in this class; receives each newly selected transaction type as a code and
     * label pair.
     */
    protected void transactionTypeChanged(Pair<String, String> value) {
    	
    }
    
    @FXML
    public void gotoBusinessMenu() {
    	try {
    		sceneController.displayPage("BusinessMenu.fxml", null);
		}
		catch(Exception e) {
			handleError(e);
		}
    }
    
    /**
     * Reuses the current params map when there is one, so the filters that opened this page go
     * back to the sales table; the batch is only added when a new map is built, while a non-empty
     * transaction number is always put in, changing the existing map.
     */
    @FXML
    public void gotoSalesTransactions() {
    	try {
    		if(params == null) {
    			params = new HashMap<String, String>();
    			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
        			params.put("batchIdentifier", batchIdentifier);
        		}
    		}
    		if(transactionNumber != null && !transactionNumber.isEmpty()) {
    			params.put("transactionNumber", transactionNumber);
    		}
    		sceneController.displayPage("TransactionsTableSales.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
    }
    
    /**
     * Same params handling as gotoSalesTransactions, opening the purchases table instead.
     */
    @FXML
    public void gotoPurchasesTransactions() {
    	try {
    		if(params == null) {
    			params = new HashMap<String, String>();
    			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
        			params.put("batchIdentifier", batchIdentifier);
        		}
    		}
    		if(transactionNumber != null && !transactionNumber.isEmpty()) {
    			params.put("transactionNumber", transactionNumber);
    		}
    		sceneController.displayPage("TransactionsTablePurchases.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
    }
    
    /**
     * Same params handling as gotoSalesTransactions, opening the trash table instead.
     */
    @FXML
    public void gotoTrashTransactions() {
    	try {
    		if(params == null) {
    			params = new HashMap<String, String>();
    			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
        			params.put("batchIdentifier", batchIdentifier);
        		}
    		}
    		if(transactionNumber != null && !transactionNumber.isEmpty()) {
    			params.put("transactionNumber", transactionNumber);
    		}
    		sceneController.displayPage("TransactionsTableTrash.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
    }
    
    /**
     * Throws when the pane or its controller is missing. The document is zalrotro, then business,
     * then transaction.
     */
    public Document buildZalrotroXBRL() throws Exception {
		// The pane and its controller are only checked for presence; the transaction content
		// itself comes from the nested form.
		ZalrotroPane gp = getZalrotroPane();
		if(gp == null) {
			throw new Exception("Error, unable to build xbrl document, pane not set");
		}
		ZalrotroController gc = gp.getZalrotroController();
		if(gc == null) {
			throw new Exception("Error, unable to build xbrl document, controller not set");
		}
				
		// root elements
		Document resultDoc = docBuilder.newDocument();
		// The prefixed qualified names need the namespace-aware factory set up in the constructor.
		Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		resultDoc.appendChild(xbrlEl);

		Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
						
		Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
		businessEl.appendChild(transactionEl);
		
		// The form writes the transaction's own child elements under transactionEl, so
		// saveTransaction and cancelTransaction can read them back as the business's first
		// transaction.
		transactionEditFormController.buildZalrotroXBRLTransactionPart(resultDoc, transactionEl);
		
		return resultDoc;
	}
    
    /**
     * Offers the three sales transaction types, with sales_invoice preselected; the boolean passed
     * along is handed to the form unchanged.
     */
    protected void setTransactionTypeVisibleOptions(){
    	if(transactionEditFormController != null) {
    		ObservableList<Pair<String, String>> options = FXCollections.observableArrayList();
    		options.add(new Pair<String, String>("sales_invoice","Sales invoice"));
    		options.add(new Pair<String, String>("sales_credit","Sales credit"));
    		options.add(new Pair<String, String>("cash_received","Cash received"));
    		transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "sales_invoice");
		}
	}
    
    protected void displayNavBar() throws Exception {
    	// Needs usersName and businessName injected, unlike the optional controls checked below.
    	usersName.setText(sceneController.getFASIdentityFullName());
    	if(business == null) {
    		businessName.setText("Business master file info is missing");
    	}
    	else {
    		businessName.setText(business.getBusinessPreferredName());
    	}
    	if(editTransactionLabel != null) {
    		// The label follows transactionNumber, so after a save returns a number it switches
    		// from "New transaction" to "Transaction edit", and after copy or clear it switches
    		// back.
    		if(transactionNumber != null && !transactionNumber.isEmpty()) {
    			editTransactionLabel.setText("Transaction edit");
    		}
    		else {
    			editTransactionLabel.setText("New transaction");
    		}
    	}
    }
    
    /**
     * Pushes the three code lists into the form before displayPageE shows the transaction, so the
     * form's choices exist when the transaction's codes are set.
     */
    protected void displayCodes() {
    	if(transactionEditFormController != null) {
    		if(accountXBRL == null) {
    			transactionEditFormController.setAccountList(null);
    		}
    		else {
    			transactionEditFormController.setAccountList(accountXBRL.getTransactionArrayList());
    		}
    		
    		if(provisionXBRL == null) {
    			transactionEditFormController.setProvisionList(null);
    		}
    		else {
    			transactionEditFormController.setProvisionList(provisionXBRL.getTransactionArrayList());
    		}
    		
    		if(counterpartyXBRL == null) {
    			transactionEditFormController.setCounterpartyList(null);
    		}
    		else {
    			transactionEditFormController.setCounterpartyList(counterpartyXBRL.getTransactionArrayList());
    		}
		}
    }
    
    protected void displayTransaction() throws Exception {
    	// Takes the batch document's first transaction, if any, and passes it to the form along
    	// with the edited transaction; with no batch it stays null.
    	Transaction batchTransaction= null;
    	if(batchXBRL != null) {
    		Business abusiness = null;
    		if(batchXBRL != null) {
    			abusiness = batchXBRL.getBusiness();
    		}
    		if(abusiness != null) {
    			batchTransaction = abusiness.getTransaction(0);
    		}
    	}
    	
    	if(transactionEditFormController != null) {
			transactionEditFormController.setTransaction(transaction,batchTransaction,true);
    	}
    	
    	// Email fields are prepared only for a loaded transaction, since setupEmail looks up its
    	// counterparty and type.
    	if(email_to != null && email_from != null && email_message != null && email_subject != null) {
	    	if(transaction != null) {
				setupEmail(transaction);
			}
    	}
    }
    
    @Override
	public void displayPageE() throws Exception{
		super.displayPageE();
		displayNavBar();
		displayCodes();
		setTransactionTypeVisibleOptions();
		displayTransaction();
		
		if(accountNameLink != null) {
			String accountIdentifier = params.get("accountIdentifier");
			String provisionIdentifier = params.get("provisionIdentifier");
			// Reset on every display so a provision view or a view with neither identifier leaves
			// no account type from an earlier display.
			accountType = null;
			// An account identifier takes precedence over a provision identifier; a missing name
			// falls back to a generic label, for example an identifier not found in accountXBRL
			// shows "Account transactions".
			if(accountIdentifier != null && !accountIdentifier.isEmpty()) {
				String accountName = null;
				if(accountXBRL != null) {
					Transaction at = accountXBRL.getAccountTransaction(accountIdentifier);
					if(at != null) {
						accountName = at.getAccountName();
						accountType = at.getAccountClassificationReference();
					}
				}
				if(accountName == null || accountName.isEmpty()) {
					accountName = "Account transactions";
				}
				
				if(accountNamePrefix != null) {
					// Managed is switched together with visible so a hidden link takes no layout
					// space and a shown one is laid out again.
					accountNamePrefix.setManaged(true);
					accountNamePrefix.setVisible(true);
				}
				if(accountNameLink != null) {
					accountNameLink.setText(accountName);
					accountNameLink.setManaged(true);
					accountNameLink.setVisible(true);
				}
			}
			else if(provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
				String provisionName = null;
				if(provisionXBRL != null) {
					Transaction at = provisionXBRL.getProvisionTransaction(provisionIdentifier);
					if(at != null) {
						provisionName = at.getProvisionName();
					}
				}
				if(provisionName == null || provisionName.isEmpty()) {
					provisionName = "Tax code transactions";
				}
				
				if(accountNamePrefix != null) {
					accountNamePrefix.setManaged(true);
					accountNamePrefix.setVisible(true);
				}
				if(accountNameLink != null) {
					accountNameLink.setText(provisionName);
					accountNameLink.setManaged(true);
					accountNameLink.setVisible(true);
				}
			}
			else {
				// With neither identifier the account breadcrumb is hidden, and accountType stays
				// null so the type link below is hidden too.
				if(accountNamePrefix != null) {
					accountNamePrefix.setManaged(false);
					accountNamePrefix.setVisible(false);
				}
				if(accountNameLink != null) {
					accountNameLink.setManaged(false);
					accountNameLink.setVisible(false);
				}
			}
			
			if(accountTypeLink != null && accountTypePrefix != null) {
				// Only six classification codes get a type breadcrumb; any other code, or a
				// provision view, hides it.
				if(accountType != null && accountType.equals("cogs")) {
					if(accountTypePrefix != null) {
						accountTypePrefix.setManaged(true);
						accountTypePrefix.setVisible(true);
					}
					if(accountTypeLink != null) {
						accountTypeLink.setText("Cost of goods sold");
						accountTypeLink.setManaged(true);
						accountTypeLink.setVisible(true);
					}
				}
				else if(accountType != null && accountType.equals("salesofinventory")) {
					if(accountTypePrefix != null) {
						accountTypePrefix.setManaged(true);
						accountTypePrefix.setVisible(true);
					}
					if(accountTypeLink != null) {
						accountTypeLink.setText("Sales of inventory");
						accountTypeLink.setManaged(true);
						accountTypeLink.setVisible(true);
					}
				}
				else if(accountType != null && accountType.equals("inventory")) {
					if(accountTypePrefix != null) {
						accountTypePrefix.setManaged(true);
						accountTypePrefix.setVisible(true);
					}
					if(accountTypeLink != null) {
						accountTypeLink.setText("Inventory");
						accountTypeLink.setManaged(true);
						accountTypeLink.setVisible(true);
					}
				}
				else if(accountType != null && accountType.equals("bankreconciliation")) {
					if(accountTypePrefix != null) {
						accountTypePrefix.setManaged(true);
						accountTypePrefix.setVisible(true);
					}
					if(accountTypeLink != null) {
						accountTypeLink.setText("Bank reconciliation");
						accountTypeLink.setManaged(true);
						accountTypeLink.setVisible(true);
					}
				}
				else if(accountType != null && accountType.equals("salesworksheet")) {
					if(accountTypePrefix != null) {
						accountTypePrefix.setManaged(true);
						accountTypePrefix.setVisible(true);
					}
					if(accountTypeLink != null) {
						accountTypeLink.setText("Sales worksheet");
						accountTypeLink.setManaged(true);
						accountTypeLink.setVisible(true);
					}
				}
				else if(accountType != null && accountType.equals("purchasesworksheet")) {
					if(accountTypePrefix != null) {
						accountTypePrefix.setManaged(true);
						accountTypePrefix.setVisible(true);
					}
					if(accountTypeLink != null) {
						accountTypeLink.setText("Purchases worksheet");
						accountTypeLink.setManaged(true);
						accountTypeLink.setVisible(true);
					}
				}
				else {
					if(accountTypePrefix != null) {
						accountTypePrefix.setManaged(false);
						accountTypePrefix.setVisible(false);
					}
					if(accountTypeLink != null) {
						accountTypeLink.setManaged(false);
						accountTypeLink.setVisible(false);
					}
				}
			}
		}
	}
	
	protected void loadTransaction() throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// The identifiers are first read from params; params without the keys gives nulls, and an
		// empty string skips the API lookup just as null does.
		batchIdentifier = null;
		if(params == null) {
			batchIdentifier = null;
			transactionNumber = null;
		}
		else {
			batchIdentifier = params.get("batchIdentifier");
			transactionNumber = params.get("transactionNumber");
		}
		// The local variable shadows the field; the field is set in loadTransaction(ZalrotroTrnXBRL,
		// ZalrotroTrnXBRL).
		ZalrotroTrnXBRL transactionXBRL = null;
		if(transactionNumber != null && !transactionNumber.isEmpty()) {
			transactionXBRL = zalrotroAPI.getTransaction(transactionNumber);
		}
		ZalrotroTrnXBRL batchXBRL = null;
		if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
			batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
		}
		// The two-argument overload then replaces transactionNumber and batchIdentifier with the
		// values held by the loaded transaction itself.
		loadTransaction(transactionXBRL, batchXBRL);
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception{
		// The base class is expected to store the scene controller, which is checked afterwards
		// because every load step below uses its API.
		super.loadPage(sceneController,params);
		if(this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		
		business = zalrotroAPI.getBusiness();
		
		// Codes are loaded before the transaction; both must complete before displayPageE runs.
		loadCodes();
		
		loadTransaction();
	}
	
	protected void loadCodes() throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
		provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
		counterpartyXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
	}
	
	protected void loadTransaction(ZalrotroTrnXBRL transactionXBRL, ZalrotroTrnXBRL batchXBRL) throws Exception {
		this.batchXBRL = batchXBRL;
		this.transactionXBRL = transactionXBRL;
		// Clears the previous transaction state first, so a null document, or one with no business
		// or no first transaction, leaves a blank new transaction while still keeping batchXBRL.
		transaction = null;
		transactionNumber = null;
		batchIdentifier = null;
		if(transactionXBRL != null) {
			Business tbusiness = transactionXBRL.getBusiness();
			if(tbusiness != null) {
				transaction = tbusiness.getTransaction(0);
			}
			if(transaction != null) {
				// Number and batch come from the loaded transaction, so after a save they reflect
				// what the API returned, for example the number assigned to a new transaction.
				transactionNumber = transaction.getTransactionNumber();
				batchIdentifier = transaction.getBatchIdentifier();
			}
		}
	}
	
	/**
	 * Loads the transaction after a save, to show the result; a subclass may load it from elsewhere.
	 */
	protected void loadTransactionSaveResult(ZalrotroTrnXBRL resultXBRL, ZalrotroTrnXBRL batchXBRL) throws Exception {
		loadTransaction(resultXBRL, batchXBRL);
	}
	
	@FXML
	public void saveTransaction() {
		try {
			// Validation runs before anything is built or saved, so a rejected edit changes
			// neither the file nor the page.
			validateTransactionE("posted");
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if(zalrotroAPI == null) {
				throw new Exception("Error, file not opened");
			}
			Document saveDoc = buildZalrotroXBRL();
			// The built document is parsed back into the model so the status, number and batch can
			// be set on the first transaction before saving.
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			
			Business b = gx.getBusiness();
			if(b != null) {
				Transaction t = b.getTransaction(0);
				if(t != null) {
					t.setTransactionStatus("posted");
					// A null transactionNumber is stamped as is for a new transaction; the batch
					// is only overwritten when one is known.
					t.setTransactionNumber(transactionNumber);
					if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
						t.setBatchIdentifier(batchIdentifier);
					}
				}
			}
			
			ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTransaction(gx);
			if(resultXBRL == null) {
				throw new Exception("Error, saved but no result returned");
			}
			// Goes through the overridable hook, so a subclass can choose what to show after the
			// save; the nav bar then reads the transactionNumber that this load set.
			loadTransactionSaveResult(resultXBRL, batchXBRL);
			displayTransaction();
			displayNavBar();
			handleSuccess("Saved");
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void addTransactionLine() {
		try {
			// A null argument asks the form to add a line with no preset content.
			transactionEditFormController.addTransactionLine(null);
		}
		catch(Exception e) {
			e.printStackTrace();
			handleError(e);
		}
	}
	
	public void copyToNewTransactionE() throws Exception {
		//copy to new transaction
		transaction = null;
		transactionEditFormController.setActivityStatementNumber(null);
		transactionEditFormController.setTPARNumber(null);
		transactionEditFormController.setCounterpartySuperContributionIdentifier(null);
		
		transactionEditFormController.unlinkTransactionElement();
		transactionEditFormController.setDocumentNumber(null);
		transactionEditFormController.requestFocus();
		
		// With both identifiers cleared, the next save stamps no number and no batch on the copied
		// transaction.
		batchIdentifier = null;
		transactionNumber = null;
	}
	
	@FXML
	protected void copyToNewTransaction() {
		try {
			copyToNewTransactionE();
			// The nav bar is redrawn because transactionNumber is now null, which turns the label
			// to "New transaction".
			displayNavBar();
			handleSuccess("New transaction");
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void deleteSelectedTransactionLines() {
		try {
			if(transaction != null) {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				// Collects the numbers of activity statements on the saved lines whose status is
				// outside the seven pre-lodgment statuses listed below; statements that cannot be
				// fetched are skipped, and the form receives null when none were found.
				HashSet<String> ass = new HashSet<String>();
				for(int i = 0; i < transaction.getTransactionLineCount(); i++) {
					TransactionLine tl = transaction.getTransactionLine(i);
					String asNumber = tl.getActivityStatementNumber();
					if(asNumber != null && !asNumber.isEmpty()) {
						ZalrotroTrnXBRL asTrn = null;
						try {
							asTrn = zalrotroAPI.getActivityStatement(asNumber);
						}
						catch(Exception e) {
							//ignore
						}
						if(asTrn != null) {
							ActivityStatement as = asTrn.getActivityStatement();
							if(as != null) {
								String status = as.getSBRDocumentStatus();
								// A null status is also skipped here, so only a statement with a
								// known status outside this list is collected.
								if(status != null && (status.equals("created") || status.equals("list_complete") || status.equals("list_in_progress") || status.equals("prefill_complete") || status.equals("prefill_in_progress") || status.equals("prelodge_complete") || status.equals("prelodge_in_progress"))) {
									//ignore
								}
								else {
									ass.add(asNumber);
								}
							}
						}
					}
					
				}
				if(ass.size() == 0) {
					transactionEditFormController.deleteSelectedTransactionLines(null);
				}
				else {
					transactionEditFormController.deleteSelectedTransactionLines(ass);
				}
			}
			else {
				transactionEditFormController.deleteSelectedTransactionLines(null);
			}
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void clearTransaction() {
		try {
			if(params != null) {
				// Removing the number from params keeps a later navigation from reopening the
				// cleared transaction.
				params.remove("transactionNumber");
			}
			
			//keep date
			LocalDate trndate = transactionEditFormController.getTransactionLocalDate();
			
			// Passing null clears the transaction, its number and batchIdentifier, while batchXBRL
			// is kept so the batch's first transaction is still shown.
			loadTransaction(null, batchXBRL);
			displayNavBar();			
			displayTransaction();
			
			if(trndate != null) {
				transactionEditFormController.setTransactionLocalDate(trndate);
			}
			
			handleSuccess("New transaction");
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Looks at each saved line's activity statement; statements with a null status, a status in
	 * the seven-status list, or that fail to load are skipped. When the status is changing, the
	 * first statement outside the list returns true at once. Otherwise the form compares the lines
	 * on those statements, using the provision codes. For example, lines on statements in
	 * "created" and "list_complete" give an empty set, and the result is the form's answer for
	 * that set.
	 */
	protected boolean lodgedActivityStatementIsChanged(boolean statusChange) {
		if(transaction == null) {
			return false;
		}
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		if(zalrotroAPI == null) {
			return false;
		}
		HashSet<String> ass = new HashSet<String>();
		for(int i = 0; i < transaction.getTransactionLineCount(); i++) {
			TransactionLine tl = transaction.getTransactionLine(i);
			String asNumber = tl.getActivityStatementNumber();
			if(asNumber != null && !asNumber.isEmpty()) {
				ZalrotroTrnXBRL asTrn = null;
				try {
					asTrn = zalrotroAPI.getActivityStatement(asNumber);
				}
				catch(Exception e) {
					//ignore
				}
				if(asTrn != null) {
					ActivityStatement as = asTrn.getActivityStatement();
					if(as != null) {
						String status = as.getSBRDocumentStatus();
						if(status != null && (status.equals("created") || status.equals("list_complete") || status.equals("list_in_progress") || status.equals("prefill_complete") || status.equals("prefill_in_progress") || status.equals("prelodge_complete") || status.equals("prelodge_in_progress"))) {
							//ignore
						}
						else {
							if(statusChange) {
								return true;
							}
							ass.add(asNumber);
						}
					}
				}
			}
		}
		return transactionEditFormController.basChanged(ass, provisionXBRL);
	}
	
	/**
	 * When the status is changing, any saved line with a TPAR number blocks the change; when it is
	 * not, the loop never returns and the form decides whether TPAR-relevant values were edited.
	 */
	protected boolean anyTPARIsChanged(boolean statusChange) {
		if(transaction == null) {
			return false;
		}
		for(int i = 0; i < transaction.getTransactionLineCount(); i++) {
			TransactionLine tl = transaction.getTransactionLine(i);
			String tparNumber = tl.getCounterpartyTPARNumber();
			if(tparNumber != null && !tparNumber.isEmpty() && statusChange) {
				return true;
			}
		}
		return transactionEditFormController.tparChanged();
	}
	
	/**
	 * Same rule as anyTPARIsChanged, applied to super contribution identifiers on the saved lines.
	 */
	protected boolean anySuperContributionIsChanged(boolean statusChange) {
		if(transaction == null) {
			return false;
		}
		for(int i = 0; i < transaction.getTransactionLineCount(); i++) {
			TransactionLine tl = transaction.getTransactionLine(i);
			String cscIdentifier = tl.getCounterpartySuperContributionIdentifier();
			if(cscIdentifier != null && !cscIdentifier.isEmpty() && statusChange) {
				return true;
			}
		}
		return transactionEditFormController.superContributionChanged();
	}
	
	/**
	 * A batch blocks editing unless its status is "created" or "amended"; a batch whose lookup
	 * fails or returns nothing does not block, while one with a null status does. The saved
	 * transaction's batch is checked first, then the batch from the page state when it differs.
	 */
	protected boolean transactionBatchIsLocked() {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		if(zalrotroAPI == null) {
			return false;
		}
		//working transaction batch
		String trBi = null;
		if(transaction != null) {
			Batch b = transaction.getBatch();
			if(b != null) {
				trBi = b.getBatchIdentifier();
				if(trBi != null && !trBi.isEmpty()) {
					Transaction bt = null;
					try {
						bt = zalrotroAPI.getBatchTransaction(trBi);
					}
					catch(Exception e) {
						//ignore
					}
					if(bt != null) {
						String status = bt.getBatchStatus();
						if(status != null && (status.equals("created") || status.equals("amended"))) {
							//ignore
						}
						else {
							return true;
						}
					}
				}
			}
		}
		//params batch
		if(batchIdentifier != null && !batchIdentifier.isEmpty() && !batchIdentifier.equals(trBi)) {
			Transaction bt = null;
			try {
				bt = zalrotroAPI.getBatchTransaction(batchIdentifier);
			}
			catch(Exception e) {
				//ignore
			}
			if(bt != null) {
				String status = bt.getBatchStatus();
				if(status != null && (status.equals("created") || status.equals("amended"))) {
					//ignore
				}
				else {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks run in a fixed order and the first failure throws, so at most one message is shown. A
	 * status change means the new status differs from the saved one, or the saved one is null and
	 * the new one is "posted". For example saved "posted" to "cancelled" is a change, while a null
	 * saved status to "cancelled" is not.
	 */
	protected void validateTransactionE(String newPostingStatus) throws Exception{
		String ci = transactionEditFormController.getCounterpartyIdentifier();
		if(ci == null || ci.isEmpty()) {
			throw new Exception("Error, the pay slip needs a counterparty (employee) selected");
		}
		LocalDate transactionDate = transactionEditFormController.getTransactionLocalDate();
		if(transactionDate == null) {
			throw new Exception("Error, the pay slip needs a transaction date");
		}
		
		boolean statusChange = false;
		if(transaction != null) {
			String status = transaction.getTransactionStatus();
			if((status == null && "posted".equals(newPostingStatus))
				|| (status != null && !status.equals(newPostingStatus))) {
				statusChange = true;
			}
		}
		
		//check the transaction or lines are not on lodged activity statements
		if(lodgedActivityStatementIsChanged(statusChange)) {
			throw new Exception("Error, this transaction is on a lodged Activity Statement and cannot be changed");
		}
		
		//check the transaction or lines are not on lodged super contributions
		if(anySuperContributionIsChanged(statusChange)) {
			throw new Exception("Error, this transaction is on a lodged Superannuation contribution and cannot be changed");
		}
		
		//check the transaction or lines are not on lodged TPAR
		if(anyTPARIsChanged(statusChange)) {
			throw new Exception("Error, this transaction is on a lodged Taxable Payment Annual Report (TPAR) and cannot be changed");
		}
		
		//check the transaction or lines are not on a locked batch
		if(transactionBatchIsLocked()) {
			throw new Exception("Error, this transaction is on a locked Batch and cannot be changed");
		}
	}
	
	@FXML
	protected void cancelTransaction() {
		try {
			// Uses the same validation as saving, with "cancelled" as the target status, so a
			// transaction already cancelled counts as no status change.
			validateTransactionE("cancelled");
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if(zalrotroAPI == null) {
				throw new Exception("Error, file not opened");
			}
			
			Document saveDoc = buildZalrotroXBRL();
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			
			Business b = gx.getBusiness();
			if(b != null) {
				Transaction t = b.getTransaction(0);
				if(t != null) {
					// The cancelled transaction is saved through the same saveTransaction call,
					// differing from a save only in its status.
					t.setTransactionStatus("cancelled");
					t.setTransactionNumber(transactionNumber);
					if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
						t.setBatchIdentifier(batchIdentifier);
					}
				}
			}
			ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTransaction(gx);
			if(resultXBRL == null) {
				throw new Exception("Error, saved but no result returned");
			}
			// Reloads the result directly rather than through loadTransactionSaveResult.
			loadTransaction(resultXBRL, batchXBRL);
			displayTransaction();
			displayNavBar();
			handleSuccess("Cancelled");
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void pdfTransaction() {
		try {
			// A PDF needs the transaction as last loaded, so an unsaved or cleared transaction is
			// refused; the form's unsaved edits are not used.
			if(transactionXBRL == null) {
				throw new Exception("Error, save transaction first");
			}
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if(zalrotroAPI == null) {
				throw new Exception("Error, unable to get transaction");
			}
			String tt = transaction.getTransactionType();
			if(tt == null) {
				throw new Exception("Error, unable to get transaction type");
			}
			
			String reportName = business.getBusinessPreferredName();
			switch(tt) {
				case "sales_invoice" : reportName = "Tax_Invoice_"; break;
				case "sales_credit" : reportName = "Credit_Note_"; break;
				case "cash_received" : reportName = "Cash_Received_from_"; break;
				case "purchase_invoice" : reportName = "Purchase_Invoice_from_"; break;
				case "purchase_credit" : reportName = "Purchase_Credit_from_"; break;
				case "cash_payment" : reportName = "Cash_Payment_from_"; break;
				case "general_journal" : reportName = "General_Journal_"; break;
				case "reconciliation" : reportName = "Reconciliation_Balance_"; break;
			}
			// Builds the file name from the type prefix and the preferred name, with ". ", spaces
			// and "." each becoming "_". For example, "sales_invoice" with "Blue Sky Pty. Ltd."
			// gives "Tax_Invoice_Blue_Sky_Pty_Ltd_"; writeOpenPdfFile adds ".pdf".
			reportName = reportName + business.getBusinessPreferredName().replace(". ", "_").replace(" ", "_").replace(".", "_").trim();
			
			// The scene controller supplies the output file for the name, the API writes the PDF
			// into it, and the file is then opened with the desktop's default viewer.
			File file = sceneController.writeOpenPdfFile(reportName);
			zalrotroAPI.getTransactionPDF(transaction, file);
			sceneController.desktopOpen(file);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Page-family prefix used by the no-argument navigation methods; for example
	 * gotoIncomeAndExpenditure() opens "IncomeAndExpenditure.fxml".
	 */
	protected String getFXMLPrefix() {
		return "IncomeAndExpenditure";
	}
	
	/**
	 * Returns null here, so gotoIncomeAndExpenditure falls back to the accountType in params.
	 */
	protected String getAccountType() {
		return null;
	}
	
	public void gotoIncomeAndExpenditure(String fxmlPrefix) {
		try {
			// Builds a fresh map; keys missing from the current params are still put in with null
			// values, and the current transaction number is added so the report can refer back to
			// it.
			HashMap<String, String> params = new HashMap<String, String>();
			if(this.params != null) {
				params.put("fromDate", this.params.get("fromDate"));
				params.put("toDate", this.params.get("toDate"));
				params.put("counterpartyIdentifier", this.params.get("counterpartyIdentifier"));
				params.put("filterProvisionIdentifier", this.params.get("filterProvisionIdentifier"));
				params.put("accountIdentifier", this.params.get("accountIdentifier"));
				params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
				params.put("divisionIdentifier", this.params.get("divisionIdentifier"));
				params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
				params.put("searchText", this.params.get("searchText"));
			}
			String accountType = getAccountType();
			if((accountType == null || accountType.isEmpty()) && this.params != null) {
				accountType = this.params.get("accountType");
			}
			if(accountType != null && !accountType.isEmpty()) {
				params.put("accountType", accountType);
			}
			String transactionNumber = this.transactionNumber;
			if(transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage(fxmlPrefix + ".fxml", params);
			
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Chooses the report page from the accountType field set by displayPageE, not from params; for
	 * example "cogs" with prefix "BalanceSheet" opens "BalanceSheetCostOfGoodsSold.fxml", and any
	 * code other than the three listed shows the error through handleError.
	 */
	public void gotoAccountTypeReport(String fxmlPrefix) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			if(this.params != null) {
				params.put("fromDate", this.params.get("fromDate"));
				params.put("toDate", this.params.get("toDate"));
				params.put("counterpartyIdentifier", this.params.get("counterpartyIdentifier"));
				params.put("filterProvisionIdentifier", this.params.get("filterProvisionIdentifier"));
				params.put("accountIdentifier", this.params.get("accountIdentifier"));
				params.put("provisionIdentifier", this.params.get("provisionIdentifier"));
				params.put("divisionIdentifier", this.params.get("divisionIdentifier"));
				params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
				params.put("searchText", this.params.get("searchText"));
				params.put("accountType", this.params.get("accountType"));
			}
			String transactionNumber = this.transactionNumber;
			if(transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			
			if(accountType != null && accountType.equals("cogs")) {
				sceneController.displayPage(fxmlPrefix + "CostOfGoodsSold.fxml", params);
			}
			else if(accountType != null && accountType.equals("salesofinventory")) {
				sceneController.displayPage(fxmlPrefix + "GoodsSold.fxml", params);
			}	
			else if(accountType != null && accountType.equals("inventory")) {
				sceneController.displayPage(fxmlPrefix + "Inventory.fxml", params);
			}
			else {
				throw new Exception("Error, account type not set. Account not a cost of goods sold/inventory account");
			}
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Needs an account identifier, a provision identifier or a provision identifier set, and each
	 * present one carries its own filter across. The page follows the same precedence: account
	 * detail first, otherwise provision detail for either provision key.
	 */
	public void gotoIncomeAndExpenditureAccountDetail(String fxmlPrefix) {
		try {
			String accountIdentifier = this.params.get("accountIdentifier");
			String provisionIdentifier = this.params.get("provisionIdentifier");
			String provisionIdentifierSet = this.params.get("provisionIdentifierSet");
			if((accountIdentifier == null || accountIdentifier.isEmpty()) && (provisionIdentifier == null || provisionIdentifier.isEmpty()) && (provisionIdentifierSet == null || provisionIdentifierSet.isEmpty())) {
				throw new Exception("Error, account identifier or provision identifier is required");
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			if(this.params != null) {
				params.put("fromDate", this.params.get("fromDate"));
				params.put("toDate", this.params.get("toDate"));
				params.put("counterpartyIdentifier", this.params.get("counterpartyIdentifier"));
				if(accountIdentifier != null && !accountIdentifier.isEmpty()) {
					params.put("accountIdentifier", accountIdentifier);
					params.put("filterProvisionIdentifier", this.params.get("filterProvisionIdentifier"));
				}
				if(provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
					params.put("provisionIdentifier", provisionIdentifier);
					params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
				}
				if(provisionIdentifierSet != null && !provisionIdentifierSet.isEmpty()) {
					params.put("provisionIdentifierSet", provisionIdentifierSet);
					params.put("filterAccountIdentifier", this.params.get("filterAccountIdentifier"));
				}
				params.put("divisionIdentifier", this.params.get("divisionIdentifier"));
				params.put("searchText", this.params.get("searchText"));
				params.put("accountType", this.params.get("accountType"));
			}
			String transactionNumber = this.transactionNumber;
			if(transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			
			if(accountIdentifier != null && !accountIdentifier.isEmpty()) {
				sceneController.displayPage(fxmlPrefix + "AccountDetail.fxml", params);
			}
			else if(provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
				sceneController.displayPage(fxmlPrefix + "ProvisionDetail.fxml", params);
			}
			else if(provisionIdentifierSet != null && !provisionIdentifierSet.isEmpty()) {
				sceneController.displayPage(fxmlPrefix + "ProvisionDetail.fxml", params);
			}
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	public void gotoIncomeAndExpenditure() {
		gotoIncomeAndExpenditure(getFXMLPrefix());
	}
	
	public void gotoAccountTypeReport() {
		gotoAccountTypeReport(getFXMLPrefix());
	}
	
	public void gotoIncomeAndExpenditureAccountDetail() {
		gotoIncomeAndExpenditureAccountDetail(getFXMLPrefix());
	}
	
	/**
	 * Each fixed-prefix wrapper reuses the generic navigation; for example
	 * gotoProfitAndLossAccountDetail with an account identifier opens
	 * "ProfitAndLossAccountDetail.fxml".
	 */
	public void gotoProfitAndLoss() {
		gotoIncomeAndExpenditure("ProfitAndLoss");
	}
	
	public void gotoProfitAndLossAccountTypeReport() {
		gotoAccountTypeReport("ProfitAndLoss");
	}
	
	public void gotoProfitAndLossAccountDetail() {
		gotoIncomeAndExpenditureAccountDetail("ProfitAndLoss");
	}
	
	public void gotoPayrollSummary() {
		gotoIncomeAndExpenditure("PayrollSummary");
	}
	
	public void gotoPayrollSummaryAccountTypeReport() {
		gotoAccountTypeReport("PayrollSummary");
	}
	
	public void gotoPayrollSummaryAccountDetail() {
		gotoIncomeAndExpenditureAccountDetail("PayrollSummary");
	}
	
	public void gotoBalanceSheet() {
		gotoIncomeAndExpenditure("BalanceSheet");
	}
	
	public void gotoBalanceSheetAccountTypeReport() {
		gotoAccountTypeReport("BalanceSheet");
	}
	
	public void gotoBalanceSheetAccountDetail() {
		gotoIncomeAndExpenditureAccountDetail("BalanceSheet");		
	}
	
	@FXML
	public void gotoActivityStatementList() {
		try {
			// Passes the current params map unchanged, so the list opens with the same filters as
			// this page.
			sceneController.displayPage("ActivityStatementList.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
    @FXML
	protected void gotoActivityStatementTransactions() {
		try {
			sceneController.displayPage("TransactionsLineTableActivityStatement.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
    
    /**
     * Reopens the saved transaction in the sales editor, taking the batch and number from the
     * transaction itself rather than from the page fields.
     */
    @FXML
    protected void gotoSaleEdit() {
		try {
			if(transaction == null) {
				throw new Exception("Error, transaction not saved you need to save first before going to the email page");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			String batchIdentifier = transaction.getBatchIdentifier();
			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
				params.put("batchIdentifier", batchIdentifier);
			}
			String transactionNumber = transaction.getTransactionNumber();
			if(transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage("TransactionEditSales.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
    
    /**
     * Same as gotoSaleEdit, opening the purchases editor.
     */
    @FXML
    protected void gotoPurchaseEdit() {
		try {
			if(transaction == null) {
				throw new Exception("Error, transaction not saved you need to save first before going to the email page");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			String batchIdentifier = transaction.getBatchIdentifier();
			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
				params.put("batchIdentifier", batchIdentifier);
			}
			String transactionNumber = transaction.getTransactionNumber();
			if(transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage("TransactionEditPurchases.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
    
    /**
     * Same parameter handling as gotoSaleEdit, opening the sales email page.
     */
    @FXML
    protected void gotoSaleEmail() {
		try {
			if(transaction == null) {
				throw new Exception("Error, transaction not saved you need to save first before going to the email page");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			String batchIdentifier = transaction.getBatchIdentifier();
			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
				params.put("batchIdentifier", batchIdentifier);
			}
			String transactionNumber = transaction.getTransactionNumber();
			if(transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage("TransactionEmailSales.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
    
    /**
     * Same parameter handling as gotoSaleEdit, opening the purchases email page.
     */
    @FXML
    protected void gotoPurchaseEmail() {
		try {
			if(transaction == null) {
				throw new Exception("Error, transaction not saved you need to save first before going to the email page");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			String batchIdentifier = transaction.getBatchIdentifier();
			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
				params.put("batchIdentifier", batchIdentifier);
			}
			String transactionNumber = transaction.getTransactionNumber();
			if(transactionNumber != null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage("TransactionEmailPurchases.fxml", params);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
    
    /**
     * The recipient is cleared first so a counterparty without an address leaves it empty, and a
     * lookup failure is reported while the remaining fields are still filled. The subject and
     * message follow the transaction type, with the subject prefixed by the trading name, or the
     * legal name when that is empty. For example, a sales_invoice for a business traded as T gives
     * the subject "T - Tax invoice".
     */
    protected void setupEmail(Transaction transaction) {
    	ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
    	String addressee = "Employee";
    	email_to.setText(null);
    	try {
    		if(transaction != null) {
    			String ci = transaction.getCounterpartyIdentifier();
    			if(ci != null) {
    				Transaction ct = zalrotroAPI.getCounterpartyTransaction(ci);
    				if(ct != null) {
    					Counterparty c = ct.getCounterparty();
    					if(c != null) {
    						String email = c.getCounterpartyEmailAddress();
    						email_to.setText(email);
    						addressee = c.getAnyCounterpartyName();
    						if(addressee == null || addressee.isEmpty()) {
    							addressee = "Employee";
    						}
    					}
    				}
    			}
    		}
    	}
    	catch(Exception e) {
    		handleError(e);
    	}
    	// Default wording for types not listed below; the addressee falls back to "Employee" when
    	// the counterparty has no name.
    	String message = "Dear " + addressee + ",\n" + "Please find attached a copy of your transaction pdf.";
    	String subject = "Transaction pdf";
    	String tt = null;
    	if(transaction != null) {
    		tt = transaction.getTransactionType();
    	}
    	if(tt != null && tt.equals("pay_slip")) {
    		message = "Dear " + addressee + ",\n\n" + "Please find attached a copy of your pay slip.";
        	subject = "Pay slip";
    	}
    	else if(tt != null && tt.equals("sales_credit")) {
    		message = "Dear " + addressee + ",\n\n" + "Please find attached a copy of your credit note.";
        	subject = "Credit note";
    	}
    	else if(tt != null && tt.equals("sales_invoice")) {
    		message = "Dear " + addressee + ",\n\n" + "Please find attached a copy of your tax invoice.";
        	subject = "Tax invoice";
    	}
    	else if(tt != null && tt.equals("cash_received")) {
    		message = "Dear " + addressee + ",\n\n" + "Please find attached a copy of your cash receipt.";
        	subject = "Cash receipt";
    	}
    	else if(tt != null && tt.equals("cash_payment")) {
    		message = "Dear " + addressee + ",\n\n" + "Please find attached a copy of your remittance advice.";
        	subject = "Remittance advice";
    	}
    	else if(tt != null && tt.equals("purchase_invoice")) {
    		message = "Dear " + addressee + ",\n\n" + "Please find attached a copy of your purchase order.";
        	subject = "Purchase order";
    	}
    	else if(tt != null && tt.equals("purchase_credit")) {
    		message = "Dear " + addressee + ",\n\n" + "Please find attached a copy of your purchase credit note.";
        	subject = "Purchase credit note";
    	}
    	email_subject.setZalrotroElementValue(subject);
    	BusinessMasterFile bmf = null;
    	try {
			bmf = zalrotroAPI.getBusinessMasterFile();
		} 
    	catch (Exception e) {
			e.printStackTrace();
		}
    	if(bmf != null) {
	    	String name = bmf.getBusinessTradingName();
	    	if(name == null || name.isEmpty()) {
	    		name = bmf.getBusinessLegalName();
	    	}
	    	// When the business master file cannot be loaded, the plain subject set above is kept.
	    	email_subject.setZalrotroElementValue(name + " - " + subject);
    	}
    	email_message.setZalrotroElementValue(message);
    	
    	//get from email
    	email_from.setZalrotroElementValue(null);
    	try {
			Profile p = sceneController.getOutgoingMailServer();
			if(p != null) {
				OutgoingMailServer oms = p.getOutgoingMailServer();
				if(oms != null) {
					email_from.setZalrotroElementValue(oms.getOutgoingMailFromEmailAddress());
					String sig = oms.getOutgoingMailSignature();
					// The signature goes after the type-specific message on a new line; with no
					// signature the message set above stays.
					if(sig != null && !sig.isEmpty()) {
						//append signature
						email_message.setZalrotroElementValue(message + "\n" + sig);
					}
				}
			}
		} 
    	catch (Exception e) {
			handleError(e);
		}
	}
    
    @FXML
    protected void sendEmail() {
		// Recipient, sender and subject must be non-empty, while the message may be empty.
		try {
			String to = email_to.getZalrotroElementValue();
			if(to == null || to.isEmpty()) {
				throw new Exception("Error, to email is required");
			}
			String from = email_from.getZalrotroElementValue();
			if(from == null || from.isEmpty()) {
				throw new Exception("Error, from email is required");
			}
			String subject = email_subject.getZalrotroElementValue();
			if(subject == null || subject.isEmpty()) {
				throw new Exception("Error, email subject is required");
			}
			String message = email_message.getZalrotroElementValue();
			
			if(transaction == null) {
				throw new Exception("Error, transaction is not set");
			}
			String tt = transaction.getTransactionType();
			// The attachment name follows the transaction type, with "Transaction" for other
			// types; for example a sales_invoice becomes "Tax_Invoice_" followed by the
			// transaction date and ".pdf".
			String filename = "Transaction"; 
			if(tt != null && tt.equals("pay_slip")) {
				filename = "Pay_slip";
			}
			else if(tt != null && tt.equals("sales_credit")) {
				filename = "Tax_Invoice_Adjustment";
			}
			else if(tt != null && tt.equals("sales_invoice")) {
				filename = "Tax_Invoice";
			}
			else if(tt != null && tt.equals("cash_received")) {
				filename = "Tax_invoice_cash_receipt";
			}
			else if(tt != null && tt.equals("cash_payment")) {
				filename = "Remittance_advice";
			}
			else if(tt != null && tt.equals("purchase_invoice")) {
				filename = "Purchase_order";
			}
			else if(tt != null && tt.equals("purchase_credit")) {
				filename = "Purchase_credit_note";
			}
			filename = filename + "_" + transaction.getTransactionDate() + ".pdf";
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// Passing null lets the API choose where to write the PDF; the returned file is what
			// gets attached.
			File file = zalrotroAPI.getTransactionPDF(transaction, null);
			if(file == null) {
				throw new Exception("Error, transaction pdf file counld not be created");
			}
			
			// The sender address is given both as the from and as the third address argument of
			// sendEmailFile.
			sceneController.sendEmailFile(to, from, from, subject, message, file, filename);
			handleSuccess("Email sent");
		}
		catch(Exception e) {
			handleError(e);
		}
	}
}
