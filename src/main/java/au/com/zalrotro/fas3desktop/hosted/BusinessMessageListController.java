/*
 * Hosted message list. Granting support access adds the given certificate PEM through the API, and
 * the page refreshes itself every 60 seconds while it stays on screen.
 */
package au.com.zalrotro.fas3desktop.hosted;

import java.security.cert.X509Certificate;

import javafx.application.Platform;

public class BusinessMessageListController extends au.com.zalrotro.fas3desktop.BusinessMessageListController {

	public BusinessMessageListController() throws Exception {
		super();
	}

	@Override
	public void generateSupportReferenceGrantAccess(
			String name,
			String cert,
			X509Certificate x509,
			String supportReference
		) throws Exception {
		
		// Only the certificate is passed on; the support reference and the parsed certificate are
		// not used.
		this.sceneController.getZalrotroAPI().addPublicKeyPem(cert, null);
		handleSuccess("Access granted to " + name);
	}
	
	
	@Override
	public void updateIn60() {
		// The null check allows at most one pending timer thread, so repeated updatePage calls do
		// not stack timers.
		if (downloadThread == null) {
			downloadThread = new Thread(() ->
			{
				try {
					Thread.sleep(60000);
									
					// Cleared before updatePage runs, because updatePage calls updateIn60 again
					// and would not start a new timer while the field is set.
					downloadThread = null;
					if (this.sceneController.isOnPage("BusinessMessageList.fxml")) {
						updatePage();
					}
				} catch (Exception e) {
					handleError(e);
				}
			});
			downloadThread.start();
		}
	}
	
	
	
	@Override
	public void updatePage() {
		try {
			// The report is rebuilt on the FX thread, since this method is also called from the
			// timer thread.
			Platform.runLater(() -> {
				try {
					updateReportE();
				} catch (Exception e1) {
					handleError(e1);
				}
			});
			updateIn60();
		} catch (Exception e) {
			handleError(e);
		}
	}
	
}
