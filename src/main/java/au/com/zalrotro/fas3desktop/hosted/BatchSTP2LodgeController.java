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
 * Hosted variant of the STP2 lodge screen. It shows the SSID label and marks the prepared batch as
 * STP2.
 */
public class BatchSTP2LodgeController extends au.com.zalrotro.fas3desktop.BatchSTP2LodgeController {

	@FXML protected ZalrotroLabelLabel ssid;
	
	protected String signedSSID;
	
	public BatchSTP2LodgeController() throws Exception {}
	
	
	/**
	 * The label shows only the first 10 characters of the signed identifier. The full value stays
	 * in signedSSID and is what gets passed to lodge.
	 */
	@Override
	protected void loadProfileDetails() {
		super.loadProfileDetails();
		try {

			signedSSID = sceneController.getSignedSoftwareSubscriptionIdentifier();
			String ssidDigits = null;
			if ((this.signedSSID != null) && (!this.signedSSID.isEmpty())) {
				// A value shorter than 10 characters throws here, and the catch below then clears
				// both signedSSID and the label.
				ssidDigits = this.signedSSID.substring(0, 10);
			}
			ssid.setZalrotroElementValue(ssidDigits);

		} catch (Exception e) {
			e.printStackTrace();
			signedSSID = null;
			handleError(e);
			ssid.setZalrotroElementValue(null);
		}
	}

	
	/**
	 * Sets the batch type and cert alias on the first transaction's batch only. The alias is the
	 * 10-character prefix from the label, not the full signed value. With no business or
	 * transaction, the batch is returned as the superclass built it.
	 */
	@Override
	protected ZalrotroTrnXBRL prepareBatchForLodge() throws Exception {
		
		ZalrotroTrnXBRL zalrotroTrnXBRL = super.prepareBatchForLodge();
		
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b != null) {
			Transaction t = b.getTransaction(0);
			if (t != null) {
				Batch batch = t.getBatch();
				batch.setBatchType("STP2");
				batch.setCertAlias(ssid.getZalrotroElementValue());
			}
		}
		return zalrotroTrnXBRL;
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

			// The password field is emptied before lodging, so it is blank afterwards whether the
			// lodge succeeds or fails.
			String passwordString = this.password.getText();
			this.password.setText(null);
			
			lodge("Lodge", zalrotroTrnXBRL, signedSSID, passwordString, this.recordCount);
		} catch (Exception e) {
			handleError(e);
		}
		// This runs after both success and failure. Its own errors are swallowed so they cannot
		// replace the message shown by handleError.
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
	
	
	@Override
	protected String getValidationType() {
		return "STP2";
	}
	
	
	
	/**
	 * Rebuilds the batch from the screen and pulls messages on a background thread so the UI stays
	 * responsive. Results are applied back on the FX thread.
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
			
			// Captured now so the worker, the log names and the sameBatch check all use the
			// identifier from the moment of the click, even if batchIdentifier changes during the
			// request.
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
						// Logs are written only when the setting is exactly "true"; any other
						// value passes null file names. For batch "B1" the files would be
						// STP_B1_sts.log, STP_B1_lodge.log and STP_B1_lodge_unzipped.log.
						if ((log_sbr_lodgements == null) || (!log_sbr_lodgements.equals("true"))) {
							stslogFileName = null;
							logFileName = null;
							unzippedLogFileName = null;
						}
						ZalrotroTrnXBRL transactions = null; // there are none
						zalrotroAPI.pullMessages(zalrotroTrnXBRL, transactions, credentialId, passwordString, stslogFileName, logFileName, unzippedLogFileName);

						// The batch is fetched again by identifier after the pull instead of
						// reusing zalrotroTrnXBRL, so the page shows what the API now holds.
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
						// Errors go back to the FX thread tagged with the identifier of the batch
						// they came from.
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
