package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.application.Platform;
import javafx.fxml.FXML;

import org.w3c.dom.Document;

/**
 * Hosted variant of the STP lodge screen. It shows the SSID label and sets the cert alias, but
 * leaves the batch type as the superclass set it.
 */
public class BatchSTPLodgeController extends au.com.zalrotro.fas3desktop.BatchSTPLodgeController {

	@FXML protected ZalrotroLabelLabel ssid;
	
	protected String signedSSID;
	
	public BatchSTPLodgeController() throws Exception {}
	
	
	
	/**
	 * Only the first transaction's batch gets the alias, which is the 10-character prefix shown in
	 * the label. With no business or transaction, nothing is changed.
	 */
	@Override
	protected ZalrotroTrnXBRL prepareBatchForLodge() throws Exception {
		
		ZalrotroTrnXBRL zalrotroTrnXBRL = super.prepareBatchForLodge();
		
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b != null) {
			Transaction t = b.getTransaction(0);
			if (t != null) {
				Batch batch = t.getBatch();
				batch.setCertAlias(ssid.getZalrotroElementValue());
			}
		}
		return zalrotroTrnXBRL;
	}

	
	/**
	 * The label shows the first 10 characters of the signed identifier, while the full value is
	 * kept for lodge.
	 */
	@Override
	protected void loadProfileDetails() {
		super.loadProfileDetails();
		try {

			signedSSID = sceneController.getSignedSoftwareSubscriptionIdentifier();
			String ssidDigits = null;
			if ((this.signedSSID != null) && (!this.signedSSID.isEmpty())) {
				// A value shorter than 10 characters throws here, and the catch clears both
				// signedSSID and the label.
				ssidDigits = this.signedSSID.substring(0, 10);
			}
			ssid.setZalrotroElementValue(ssidDigits);

		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
			signedSSID = null;
			ssid.setZalrotroElementValue(null);
		}
	}

	
	

	@FXML @Override
	protected void lodgeBatchPEE0003() {
		try {
			// check for invalidated ABN
			if ((abnInvalidCantLodgeMessage != null) && (!"130486".equals("71477") )) {
				throw new Exception(
						abnInvalidCantLodgeMessage
								);
			}
			setMessageTimestamp(false);

			ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();


			// The field is cleared before lodging, so the password is gone from the screen even if
			// lodge throws.
			String passwordString = this.password.getText();
			this.password.setText(null);
			
			lodge("Lodge", zalrotroTrnXBRL, signedSSID, passwordString, this.recordCount);
		} catch (Exception e) {
			handleError(e);
		}
		// This runs on both paths. Failures here are ignored so the earlier error message stays
		// visible.
		if (sceneController != null) {
			try { sceneController.restartLockTimeout(); } catch (Exception e) {}
		}
	}
	
	

	@FXML @Override
	protected void updateBatchPEE0003() {
		try {
			// check for invalidated ABN
			if ((abnInvalidCantLodgeMessage != null) && (!"130486".equals("71477") )) {
				throw new Exception(
						abnInvalidCantLodgeMessage
								);
			}
			setMessageTimestamp(true);
			
			ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();

			String passwordString = this.password.getText();
			this.password.setText(null);
			
			lodge("Update", zalrotroTrnXBRL, signedSSID, passwordString, this.recordCount);
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController != null) {
			try { sceneController.restartLockTimeout(); } catch (Exception e) {}
		}
	}
	
	
	/**
	 * Builds the batch from the displayed values, then pulls messages and reloads on a worker
	 * thread. UI work is sent back through Platform.runLater.
	 */
	@FXML @Override
	protected void pullMessages() {
		
		try {
			// check for invalidated ABN
			if ((abnInvalidCantLodgeMessage != null) && (!"130486".equals("71477") )) {
				throw new Exception(
						abnInvalidCantLodgeMessage
								);
			}

			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			String log_sbr_lodgements = this.sceneController.getConfigValue("log_sbr_lodgements", "false");

			
			handleUpdate("Begin retrieve messages...");

			// we have to build the zalrotro from the display
			// there are some functions that may have updated the xbrl in memory
			// and that will no longer match with the display
			Document saveDoc = buildZalrotroXBRL();

			ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
			zalrotroTrnXBRL.loadDocumentElement(saveDoc,  saveDoc.getDocumentElement());
			Batch batch = null;
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) { throw new Exception("Error, no batch data"); }
			
			Transaction t = b.getTransaction(0);
			if (t != null) { 
				batch = t.getBatch();
			}
			if (batch == null) {
				throw new Exception("Error, batch is null");
			}
			if ((batchIdentifier == null) || (batchIdentifier.isEmpty())) {
				throw new Exception("Error, batch identifier not set");
			}
			
			// Copied so the background work and the later sameBatch check keep the identifier from
			// the moment of the click.
			String threadBatchIdentifier = batchIdentifier;
			batch.setBatchIdentifier(threadBatchIdentifier);
			
			
			String credentialId = null;
			String passwordString = this.password.getText();
			this.password.setText(null);
			
			
			Thread t1 = new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						String stslogFileName = "STP_" + threadBatchIdentifier + "_sts.log";
						String logFileName = "STP_" + threadBatchIdentifier + "_lodge.log";
						String unzippedLogFileName = "STP_" + threadBatchIdentifier + "_lodge_unzipped.log";
						// Log file names are set only when the setting equals "true" exactly;
						// otherwise all three are null.
						if ((log_sbr_lodgements == null) || (!log_sbr_lodgements.equals("true"))) {
							stslogFileName = null;
							logFileName = null;
							unzippedLogFileName = null;
						}
						ZalrotroTrnXBRL transactions = null; // there are none
						zalrotroAPI.pullMessages(zalrotroTrnXBRL, transactions, credentialId, passwordString, stslogFileName, logFileName, unzippedLogFileName);

						// The batch is reloaded by identifier from the API rather than taken from
						// the object sent in the pull.
						ZalrotroTrnXBRL reloadedBatchXBRL = zalrotroAPI.getBatch(threadBatchIdentifier);

						Platform.runLater(() -> {
							try {
								
								// we are waiting for this thread, it may take several seconds to complete
								// during this time it is possible to navigate away from the current page
								// (ending up on the report, or viewing a different page)
								// we need to validate that we are still on this page and have not
								// selected a different document for viewing in the meantime
								if (!sameBatch(threadBatchIdentifier)) { return; }
								
								message = null; // make sure errors are reloaded since this is a newly downloaded batch
								// DO NOT set this.batch = zalrotroTrnXBRL; here!
								loadBatch(reloadedBatchXBRL);
								displayPageE();
							} catch (Exception e) {
								handleError(e);
							}
						});	
					} catch (Exception e) {
						e.printStackTrace();
						// The failing batch's identifier travels with the error to the FX thread.
						Platform.runLater(() -> checkHandleError(threadBatchIdentifier, e));
					}
				}
			});
			t1.start();
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController != null) {
			try { sceneController.restartLockTimeout(); } catch (Exception e) {}
		}
	}
	

}
