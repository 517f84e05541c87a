/*
 * Adapts the base STP batch lodge screen for hosted use. loadProfileDetails keeps the signed
 * software subscription identifier and shows its first ten characters in the ssid label.
 * prepareBatchForLodge copies that label value into the certificate alias of the first
 * transaction's batch and leaves the batch type as the base class set it. The lodge and update
 * actions send the full identifier and the password.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class BatchSTPLodgeController extends au.com.zalrotro.fas3desktop.BatchSTPLodgeController {
	public BatchSTPLodgeController() throws Exception {
		super();
	}

	@FXML
	protected ZalrotroLabelLabel ssid;
	/**
	 * Set by loadProfileDetails; lodge receives this whole value, not the shortened label text.
	 */
	protected String signedSSID;

	@Override
	protected ZalrotroTrnXBRL prepareBatchForLodge() throws Exception {
		ZalrotroTrnXBRL zalrotroTrnXBRL = super.prepareBatchForLodge();

		// Set SSID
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

	@Override
	protected void loadProfileDetails() {
	    super.loadProfileDetails();
  	    try {
			signedSSID = sceneController.getSignedSoftwareSubscriptionIdentifier();
			String ssidDigits = null;
			if (signedSSID != null && (!signedSSID.isEmpty())) {
				// Throws when a non-empty identifier has fewer than ten characters; the error is
				// printed and the label is not updated.
				ssidDigits = signedSSID.substring(0,10);
			}
	    	ssid.setZalrotroElementValue(ssidDigits);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	@FXML
	protected void lodgeBatchPEE0003() {
		try {
			// If preparation throws, the password is neither read nor cleared.
			ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();
			String passwordString = password.getText();
			password.setText(null); // don't keep the password longer than necessary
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
			password.setText(null); // don't keep the password longer than necessary
			lodge("Update", zalrotroTrnXBRL, signedSSID, passwordString, recordCount);
		} catch (Exception e) {
			handleError(e);
		}
	}
}
