/*
 * Adapts the base STP2 batch lodge screen for hosted use. Loading the profile stores the signed
 * software subscription identifier and shows its first ten characters in the ssid label. Preparing
 * a batch marks the batch of its first transaction as STP2 and uses that label value as the
 * certificate alias. The lodge and update actions then send the full identifier and the entered
 * password.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class BatchSTP2LodgeController 
	extends au.com.zalrotro.fas3desktop.BatchSTP2LodgeController {
	public BatchSTP2LodgeController() throws Exception {
		super();
	}

	@FXML protected ZalrotroLabelLabel ssid;
	/**
	 * Full signed identifier, set in loadProfileDetails and passed to lodge at full length rather
	 * than shortened.
	 */
	protected String signedSSID;
	
    @Override
    protected void loadProfileDetails() {
    	super.loadProfileDetails();
    	try {
			signedSSID = sceneController.getSignedSoftwareSubscriptionIdentifier();
			String ssidDigits = null;
			if (signedSSID != null && (!signedSSID.isEmpty())) {
				// A non-empty value shorter than ten characters makes substring throw, so the
				// catch prints the error and the label keeps its earlier value.
				ssidDigits = signedSSID.substring(0,10);
			}
	    	ssid.setZalrotroElementValue(ssidDigits);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected ZalrotroTrnXBRL prepareBatchForLodge() throws Exception {
		ZalrotroTrnXBRL zalrotroTrnXBRL = super.prepareBatchForLodge();
		
    	// Mark the batch as STP2 and set the SSID.
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b != null) {
			Transaction t = b.getTransaction(0);
			if (t != null) {
				Batch batch =  t.getBatch();
				batch.setBatchType("STP2");
				// The alias is read from the label, so it holds the ten-character prefix, or null
				// if no identifier was loaded.
				batch.setCertAlias(ssid.getZalrotroElementValue());
			}
		}
    	
    	return zalrotroTrnXBRL;
    }
	
    @Override
	@FXML
    protected void lodgeBatchPEE0003() {
    	try {
			ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();
			// The password is read and cleared only after preparation succeeds; lodging and
			// updating differ only in the mode string passed on.
			String passwordString = password.getText();
			password.setText(null);  // don't keep the password longer than necessary
			lodge("Lodge", zalrotroTrnXBRL, signedSSID, passwordString, recordCount);
			
		} catch (Exception e) {
			handleError(e);
		}
    	
    }
	
    @Override
	@FXML
    protected void updateBatchPEE0003() {
    	try {
			ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();
			String passwordString = password.getText();
			password.setText(null);  // don't keep the password longer than necessary
			lodge("Update", zalrotroTrnXBRL, signedSSID, passwordString, recordCount);
			
		} catch (Exception e) {
			handleError(e);
		}
    	
    }

}
