/*
 * Edits one batch. loadPage shows the user and business names and loads the batch named by the
 * batchIdentifier parameter, or none for a new batch. loadBatch takes the batch from transaction 0
 * and remembers its identifier. displayPageE clears the form, locks the status control, and then
 * fills the form from that batch or sets new-batch defaults. saveBatch builds a document from the
 * form, restores the remembered identifier and a default status, saves it through ZalrotroAPI, and
 * then reloads and redisplays from the returned document.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BatchEditController extends ZalrotroFormController {
	
	@FXML
	protected Hyperlink usersName;
	
	@FXML
	protected Hyperlink businessName;
	
	@FXML
	protected Label navBarBatchName;
	
	@FXML
	protected ZalrotroLabelBatchType batchType;
	@FXML
	protected ZalrotroLabelBatchStatusCombo batchStatus;
	
	@FXML
	protected Label batchTransactionsPrefix;
	@FXML
	protected Hyperlink batchTransactionsLink;
	
	/**
	 * Shared by loadBatch, displayPageE and saveBatch. A null batchXBRL means a new batch;
	 * batchIdentifier is null unless a batch with an identifier was found.
	 */
	protected Batch batch;
	protected String batchIdentifier;
	protected ZalrotroTrnXBRL batchXBRL;
	
	/**
	 * Namespace awareness matters because buildZalrotroXBRL creates gx-prefixed elements with
	 * createElementNS.
	 */
	private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance(); 
	/**
	 * One builder is reused for every document this controller creates.
	 */
	private DocumentBuilder docBuilder;
	
	public BatchEditController() throws Exception {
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
	public void gotoBatchList() {
		try {
			sceneController.displayPage("BatchList.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void gotoBatchTransactions() {
		try {
			// For a new batch the identifier is null and is passed as it is.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("batchIdentifier", batchIdentifier);
			
			String type = null;
			if(batch != null) {
				type = batch.getBatchType();
			}
			
			// STP2 batches open their own transactions page; any other type, or a null batch, uses
			// the generic page.
			if(type != null && type.equals("STP2")) {
				sceneController.displayPage("BatchTransactionsSTP2.fxml", params);	
			} else {
				sceneController.displayPage("BatchTransactions.fxml", params);
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Wraps the form's output as gx:zalrotro/gx:business/gx:transaction. saveBatch relies on this
	 * shape when it reads back transaction 0.
	 */
	public Document buildZalrotroXBRL() throws Exception {
		ZalrotroPane gp = getZalrotroPane();
		if(gp == null) {
			throw new Exception("Error, unable to build xbrl document, pane not set");
		}
		
		ZalrotroController gc = gp.getZalrotroController();
		if(gc == null) {
			throw new Exception("Error, unable to build xbrl document, controller not set");
		}
		Document resultDoc = docBuilder.newDocument();
		/* write the new resultDoc xml */
		Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
		resultDoc.appendChild(xbrlEl);

		Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business");
		xbrlEl.appendChild(businessEl);
		Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:transaction");
		businessEl.appendChild(transactionEl);
		
		// The pane's controller writes the form fields into the transaction element, so the batch
		// ends up inside the wrapper built above.
		gc.buildZalrotroXBRL(resultDoc, transactionEl);
		
		return resultDoc;
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		try {
			if(this.sceneController == null) {
				throw new Exception("Scene controller is required");
			}
			handleSuccess(null);
			
			//initial page load
			usersName.setText(this.sceneController.getFASIdentityFullName());
			
			//get the business info...
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			Business business = zalrotroAPI.getBusiness();
			if(business == null) {
				// Fallback text keeps the page usable when the API has no business record.
				businessName.setText("Business master file info is missing");
			} else {
				businessName.setText(business.getBusinessPreferredName());
			}
			
			String batchIdentifier = null;
			if(params != null) {
				batchIdentifier = params.get("batchIdentifier");
			}
			
			// An empty identifier is treated like a missing one and loads a new batch.
			if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
				loadBatch(zalrotroAPI.getBatch(batchIdentifier));
			} else {
				loadBatch(null);
			}

		} catch (Exception e) {
			handleError(e);
		}
	}
	
	protected void loadBatch(ZalrotroTrnXBRL loadXBRL) throws Exception {
		batchXBRL = loadXBRL;
		// Reset so the identifier of a previous batch cannot survive into a document that lacks
		// one.
		batchIdentifier = null;
		if(batchXBRL == null) {
			//created new
			batch = null;
			batchXBRL = null;
			return;
		}
		
		// Each step tolerates null. A missing business, transaction 0 or batch leaves batch and
		// batchIdentifier null while batchXBRL stays set, so displayPageE shows the existing-batch
		// layout with new-batch defaults.
		Business business = null;
		if(batchXBRL != null) {
			business = batchXBRL.getBusiness();
		}

		Transaction transaction = null;
		if(business != null) {
			transaction = business.getTransaction(0);
		}

		batch = null;
		if(transaction != null) {
			batch = transaction.getBatch();
		}
		
		if(batch != null) {
			batchIdentifier = batch.getBatchIdentifier();
		}
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if(gp != null) {
			gc = gp.getZalrotroController();
			if(gc != null) {
				//clear before display
				gc.clearZalrotroXBRL();
			}
		}
		
		// Locked on every display; unlockBatchStatus re-enables it until the next display.
		batchStatus.disableZalrotroXBRL();
		
		// hide the transactions link for a new batch
		if(batchXBRL == null) {
			navBarBatchName.setText("New batch");
			
			batchTransactionsPrefix.setManaged(false);
			batchTransactionsPrefix.setVisible(false);

			batchTransactionsLink.setManaged(false);
			batchTransactionsLink.setVisible(false);
			
			batchType.setZalrotroElementValue("STP2");//default to new batch

			return; //display new
		}
		batchTransactionsPrefix.setManaged(true);
		batchTransactionsPrefix.setVisible(true);
		
		batchTransactionsLink.setManaged(true);
		batchTransactionsLink.setVisible(true);

		
		Document doc = null;
		if(batch != null) {
			// The batch is written into a fresh document and loaded into the cleared form.
			doc = docBuilder.newDocument();
			batch.appendToElement(doc);

		}
		
		if(doc != null) {
			if(gc != null) {
				gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			navBarBatchName.setText(batch.getBatchComment());
			
			String type = batch.getBatchType();
			// Only a null type is blanked. A non-null type keeps whatever loadZalrotroXBRL set.
			if(type == null) {
				batchType.setZalrotroElementValue("");
			}
		}

		// Also covers a loaded document with no batch or no identifier: the title and type fall
		// back to new-batch defaults, but the transactions link stays visible.
		if(batchIdentifier == null) {
			navBarBatchName.setText("New batch");
			batchType.setZalrotroElementValue("STP2"); //default to new batch
		}
	}
	
	
	@FXML
	public void saveBatch() {
		try {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if(zalrotroAPI == null) {
				throw new Exception("Error, file not opened");
			}
			
			// Reparsed into a ZalrotroTrnXBRL so the batch can be reached as objects through
			// transaction 0, the shape buildZalrotroXBRL produces.
			Document saveDoc = buildZalrotroXBRL();
			
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			
			//keep the loaded batch identifier and default the status

			Business b = gx.getBusiness();
			if(null != b) {
				Transaction t  = b.getTransaction(0);
				if(null != t) {
					Batch transactionBatch = t.getBatch();
					// Reapplies the identifier remembered by loadBatch so a loaded batch is saved
					// under it; a new batch keeps whatever the form produced.
					if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
						transactionBatch.setBatchIdentifier(batchIdentifier);
					}
					String status = transactionBatch.getBatchStatus();
					// A null or empty status becomes "created"; any status already set is kept.
					if(status == null || status.isEmpty()) {
						transactionBatch.setBatchStatus("created");
					}
				}
			}

			ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(gx);
			
			if(resultXBRL == null) {
				throw new Exception("Error, saved but no result returned");
			}
			
			// Reloads from the returned document, so batchIdentifier and the display reflect what
			// the save returned, not the form as submitted.
			loadBatch(resultXBRL);
			displayPageE();
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void unlockBatchStatus() {
		// Only re-enables the status control; displayPageE locks it again, including the redisplay
		// after a save.
		batchStatus.enableZalrotroXBRL();
	}
}
