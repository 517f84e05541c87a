/*
 * Edits the business's eight document numbering sequences. loadPage fetches the business
 * transaction document from the API. displayPageE fills one field per sequence from that
 * document's master file and clears the edit flags. The change listeners set up in initialize
 * raise a flag for each field the user edits. save copies only the flagged fields into a new
 * document, sends it through the API, stores the result and redisplays. loadPage must run before
 * displayPageE, which reads origZalrotroTrnXBRL without a null check. buildZalrotroXBRL uses the
 * DocumentBuilder made in initialize to wrap the pane controller's XBRL.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Edits the business's document numbering sequences. Save sends only the sequences edited since
 * the page was last displayed.
 */
public class DocumentNumberingController extends ZalrotroFormController {

	@FXML
	protected javafx.scene.control.Hyperlink usersName;
	@FXML
	protected javafx.scene.control.Hyperlink businessName;
	
	/**
	 * This keeps the business as loaded, for the name header. zalrotroTrnXBRL is replaced by each
	 * save result.
	 */
	private ZalrotroTrnXBRL origZalrotroTrnXBRL = null;
	/**
	 * The source of the sequence values shown in displayPageE. When it is null, every field stays
	 * blank.
	 */
	private ZalrotroTrnXBRL zalrotroTrnXBRL = null;

	/**
	 * Created once in initialize and reused by every buildZalrotroXBRL call.
	 */
	private DocumentBuilder dBuilder;

	/**
	 * Each field's name is the same string used as its key in getBusinessSequenceValue and
	 * setBusinessSequenceValue, so a renamed field also needs its key strings changed in
	 * displayPageE and save.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber sales_invoice;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber sales_credit;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber cash_received;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber sales_quote;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber purchase_invoice;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber purchase_credit;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber cash_payment;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber purchase_order;
	
	/**
	 * Each flag is set by its field's change listener and reset in displayPageE.
	 */
	protected boolean sales_invoice_changed = false;
	protected boolean sales_credit_changed = false;
	protected boolean cash_received_changed = false;
	protected boolean sales_quote_changed = false;
	protected boolean purchase_invoice_changed = false;
	protected boolean purchase_credit_changed = false;
	protected boolean cash_payment_changed = false;
	protected boolean purchase_order_changed = false;

	public DocumentNumberingController() throws Exception {}
	
	@Override
	public void initialize() {
		super.initialize();
		
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			
			// Namespace awareness is required for the createElementNS calls in buildZalrotroXBRL.
			dbFactory.setNamespaceAware(true);
			
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			this.handleError(e);
		}
		
		// The listeners only set flags, and nothing is sent until save. displayPageE clears the
		// flags after it refills the fields, so any flag raised by that refill is dropped.
		sales_invoice.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.sales_invoice_changed = true;
    });
		sales_credit.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.sales_credit_changed = true;
    });
		cash_received.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.cash_received_changed = true;
    });
		sales_quote.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.sales_quote_changed = true;
    });
		purchase_invoice.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.purchase_invoice_changed = true;
    });
		purchase_credit.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.purchase_credit_changed = true;
    });
		cash_payment.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.cash_payment_changed = true;
    });
		purchase_order.setSingleChangeListener((ObservableValue<? extends String> obs, String oldVal, String newVal) -> {
	  	this.purchase_order_changed = true;
    });
		
	}
	
	/**
	 * A navigation failure is passed to handleError instead of being thrown to the FXML caller.
	 */
	@FXML
	public void gotoBusinessMenu() {
		try {
	    this.sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
    	handleError(e);
		}
	}
	
	/**
	 * Wraps the pane controller's output in gx:zalrotro / gx:business / gx:businessMasterFile.
	 * Throws if the pane or its controller is missing.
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
		
		// Each call takes a new Document from the shared builder, so the nodes of earlier builds
		// are never reused.
		Document resultDoc = dBuilder.newDocument();
		
		// All three wrapper elements use the same namespace URI. The gx prefix is part of each
		// qualified name, so the pane controller's output sits under
		// gx:zalrotro/gx:business/gx:businessMasterFile.
		Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
				
		resultDoc.appendChild(xbrlEl);
		Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		Element businessMasterFileEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:businessMasterFile");
		businessEl.appendChild(businessMasterFileEl);
		
		// The pane controller appends its content under the master file element. The document
		// returned has gx:zalrotro as its root.
		gc.buildZalrotroXBRL(resultDoc, businessMasterFileEl);
		return resultDoc;
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);

		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		this.zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLBusiness();
	  // Both fields refer to the same object until the first successful save replaces
	  // zalrotroTrnXBRL.
	  this.origZalrotroTrnXBRL = this.zalrotroTrnXBRL;
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		// Clears the pane controller's XBRL state before the fields are refilled.
		ZalrotroController gc = null;
		// With no pane or no pane controller, the clearing step is skipped and the page still
		// displays.
		ZalrotroPane gp = this.getZalrotroPane();
		if (gp != null) {
			gc = gp.getZalrotroController();
		}
		if (gc != null) {
			gc.clearZalrotroXBRL();
		}
		
		this.usersName.setText(this.sceneController.getFASIdentityFullName());
		
		// The header name always comes from the document loaded in loadPage, even after a save has
		// replaced zalrotroTrnXBRL.
		Business business = origZalrotroTrnXBRL.getBusiness();
		
		if (business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		// Each field is emptied first. A missing master file or sequence then leaves it blank
		// instead of keeping an earlier value.
		sales_invoice.setZalrotroElementValue(null);
		sales_credit.setZalrotroElementValue(null);
		cash_received.setZalrotroElementValue(null);
		sales_quote.setZalrotroElementValue(null);
		purchase_invoice.setZalrotroElementValue(null);
		purchase_credit.setZalrotroElementValue(null);
		cash_payment.setZalrotroElementValue(null);
		purchase_order.setZalrotroElementValue(null);
		
		// With a null document or a null master file, every field keeps the blank value set just
		// above.
		if (zalrotroTrnXBRL != null) {
			BusinessMasterFile bmf = zalrotroTrnXBRL.getBusinessMasterFile();
			
			if (bmf != null) {
		
				// Each value passes straight from the master file into its field. A sequence the
				// master file lacks shows whatever getBusinessSequenceValue returns for that key.
				sales_invoice.setZalrotroElementValue(bmf.getBusinessSequenceValue("sales_invoice"));
				sales_credit.setZalrotroElementValue(bmf.getBusinessSequenceValue("sales_credit"));
				cash_received.setZalrotroElementValue(bmf.getBusinessSequenceValue("cash_received"));
				sales_quote.setZalrotroElementValue(bmf.getBusinessSequenceValue("sales_quote"));
				purchase_invoice.setZalrotroElementValue(bmf.getBusinessSequenceValue("purchase_invoice"));
				purchase_credit.setZalrotroElementValue(bmf.getBusinessSequenceValue("purchase_credit"));
				cash_payment.setZalrotroElementValue(bmf.getBusinessSequenceValue("cash_payment"));
				purchase_order.setZalrotroElementValue(bmf.getBusinessSequenceValue("purchase_order"));
			}
		}
		
		// Reset so that save sends only edits made after this display.
		sales_invoice_changed = false;
		sales_credit_changed = false;
		cash_received_changed = false;
		sales_quote_changed = false;
		purchase_invoice_changed = false;
		purchase_credit_changed = false;
		cash_payment_changed = false;
		purchase_order_changed = false;
	}

	@FXML
	public void save() {
		try {
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			
			// The API is checked here, before any document is built, so a missing API stops the
			// save with this message.
			if (zalrotroAPI == null) {
				throw new Exception("Error, file not opened");
			}
			
			// A fresh document holding only the edited sequences. Unedited ones are left out of
			// it.
			ZalrotroTrnXBRL saveXBRL = new ZalrotroTrnXBRL();

			// initBusiness must run before getBusiness, and getOrAddBusinessMasterFile supplies
			// the master file that the edited values are written into.
			saveXBRL.initBusiness();
			
			Business b = saveXBRL.getBusiness();
			
			BusinessMasterFile bsBmf = b.getOrAddBusinessMasterFile();
			
			boolean changed = false;
				
			// For example, if only sales_quote and purchase_order were edited, those two sequences
			// go into bsBmf, changed becomes true and the other six are left out.
			if (sales_invoice_changed) {
				bsBmf.setBusinessSequenceValue("sales_invoice", sales_invoice.getZalrotroElementValue());
				changed = true;
			}
			if (sales_credit_changed) {
				bsBmf.setBusinessSequenceValue("sales_credit", sales_credit.getZalrotroElementValue());
				changed = true;
			}
			if (cash_received_changed) {
				bsBmf.setBusinessSequenceValue("cash_received", cash_received.getZalrotroElementValue());
				changed = true;
			}
			if (sales_quote_changed) {
				bsBmf.setBusinessSequenceValue("sales_quote", sales_quote.getZalrotroElementValue());
				changed = true;
			}
			if (purchase_invoice_changed) {
				bsBmf.setBusinessSequenceValue("purchase_invoice", purchase_invoice.getZalrotroElementValue());
				changed = true;
			}
			if (purchase_credit_changed) {
				bsBmf.setBusinessSequenceValue("purchase_credit", purchase_credit.getZalrotroElementValue());
				changed = true;
			}
			if (cash_payment_changed) {
				bsBmf.setBusinessSequenceValue("cash_payment", cash_payment.getZalrotroElementValue());
				changed = true;
			}
			if (purchase_order_changed) {
				bsBmf.setBusinessSequenceValue("purchase_order", purchase_order.getZalrotroElementValue());
				changed = true;
			}
			
			// When nothing was edited, no request is sent and the user gets an error.
			if (!changed) {
				throw new Exception("Error, nothing has been changed, not saving");
			}

			// The API receives only the partial document. Its non-null result becomes the new
			// source for the fields.
			ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBusiness(saveXBRL);
			
			if (resultXBRL == null) {
				throw new Exception("Error, saved but no result returned");
			}
			
			// Later displays read sequence values from the saved result.
			this.zalrotroTrnXBRL = resultXBRL;
			
			// This runs after zalrotroTrnXBRL is replaced, so the redisplay reads sequence values
			// from the save result, not from the state loaded in loadPage.
			this.displayPage();
			
			// This is reached only when the save, the result check and the redisplay all succeed.
			// Any exception along the way reaches handleError instead.
			this.handleSuccess("Saved");
		} catch (Exception e) {
			this.handleError(e);
		}
	}
}
