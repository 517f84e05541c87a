/*
 * Base JavaFX page controller that keeps the scene controller and page parameters given to
 * loadPage. It registers itself as the nav bar's menu listener and turns each menu action into a
 * call on the scene controller. Most navigation actions close the open business API first. They
 * then show the welcome page while the identity is locked, or the requested FXML page otherwise.
 * Any exception goes to the handle methods, which update the message label and status bar on the
 * FX thread. loadPage must run before any menu action other than fileOpen and focusSearch, since
 * the rest use sceneController without a null check.
 */
package au.com.zalrotro.fas3desktop;

import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public abstract class ZalrotroAbstractController implements NavBarMenuListener, ZalrotroRootController {


	/**
	 * Null until loadPage sets it, which is why fileOpen returns false before then.
	 */
	protected FAS3Desktop.SceneController sceneController = null;

	protected Map<String, String> params = null;

	/**
	 * Injected from FXML; loadPage calls it without a null check, so each page's FXML must supply
	 * it.
	 */
	@FXML
	protected NavBar navbar = null;

	@FXML
	protected Label	error_message = null;

	@FXML
	protected StatusBar status_bar = null;

	public void initialize() {
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		this.sceneController = sceneController;
		this.params = params;
		// Registering here means menu callbacks can only arrive after sceneController and params
		// are set.
		navbar.setNavbarMenuListener(this);
	}

	@Override
	public void displayPageE() throws Exception {	
		// Default page display: shows the error style with null text, which clears any earlier
		// message; subclasses override this to render their page.
		handleError((String)null);
	}

	@Override
	public void displayPage() {
		try {
			// Lets subclasses throw from displayPageE; a failure is shown through handleError
			// instead of reaching the caller.
			this.displayPageE();
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void focusSearch() {
	   if (navbar != null) navbar.focusSearch();
	}
	
	/**
	 * Prints the stack trace on the calling thread, then defers the UI change to the FX
	 * application thread, so it can be called from background work; a null exception message
	 * leaves the label empty.
	 */
	protected void handleError(Exception e) {
		e.printStackTrace();
		Platform.runLater(
			() -> {
				error_message.setText(e.getMessage());
				// Removing all three classes before adding one keeps exactly one status style on
				// the label, whatever the previous call set.
				error_message.getStyleClass().removeAll("error");
				error_message.getStyleClass().removeAll("success");
				error_message.getStyleClass().removeAll("warning");
				error_message.getStyleClass().add("error");
				status_bar.setMessage(e.getMessage());
			}
		);		
	}
	
	protected void handleError(String message) {
		Platform.runLater(
			() -> {
				error_message.setText(message);
				error_message.getStyleClass().removeAll("error");
				error_message.getStyleClass().removeAll("success");
				error_message.getStyleClass().removeAll("warning");
				error_message.getStyleClass().add("error");
				status_bar.setMessage(message);
			}
		);		
	}

	protected void handleWarning(String message) {
		Platform.runLater(
			() -> {
				error_message.setText(message);
				error_message.getStyleClass().removeAll("error");
				error_message.getStyleClass().removeAll("success");
				error_message.getStyleClass().removeAll("warning");
				error_message.getStyleClass().add("warning");
				status_bar.setMessage(message);
			}
		);			
	}

	/**
	 * Uses the same warning style and text handling as handleWarning.
	 */
	protected void handleUpdate(String message) {
		Platform.runLater(
			() -> {
				error_message.setText(message);
				error_message.getStyleClass().removeAll("error");
				error_message.getStyleClass().removeAll("success");
				error_message.getStyleClass().removeAll("warning");
				error_message.getStyleClass().add("warning");
				status_bar.setMessage(message);
			}
		);			
	}
	
	protected void handleSuccess(String message) {
		Platform.runLater(
			() -> {
				error_message.setText(message);
				error_message.getStyleClass().removeAll("error");
				error_message.getStyleClass().removeAll("success");
				error_message.getStyleClass().removeAll("warning");
				error_message.getStyleClass().add("success");
				status_bar.setMessage(message);
			}
		);
	}

	@Override
	public void gotoBusinessList() {		
		try {										
			// Closes the open business before leaving it, so the list or welcome page starts with
			// no business open.
			sceneController.closeZalrotroAPI();
			// While the identity is locked, this shows the welcome page instead of the business
			// list.
			if (! sceneController.isFASIdentityUnlocked()) {
				sceneController.displayPage("WelcomePage.fxml", null);
			} else {
				sceneController.displayPage("BusinessList.fxml", null);
			}
		} catch (Exception e) {
			handleError(e);
		}	
	}

	@Override
	public boolean fileOpen() {
		// Guards calls made before loadPage has stored a scene controller.
		if (sceneController == null) return false;
		return (sceneController.getZalrotroAPI() != null);
	}

	@Override
	public void gotoBusinessMessageList() {
		try {
			// This action does not close the business API; it requires one and reports an error
			// instead of navigating when none is open.
			if (!sceneController.isFASIdentityUnlocked()) {
				sceneController.displayPage("WelcomePage.fxml", null);
			} else {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				if (zalrotroAPI == null) throw new Exception("Error, business file not opened");
				sceneController.displayPage("BusinessMessageList.fxml", null);
			}
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void openAdditionalSceneController() {
		try {
			sceneController.openAdditionalSceneController();
		} catch (Exception e) {
			handleError(e);
		}	
	}

	@Override
	public void openAdditionalSceneControllerSameBusiness() {
		try {
			sceneController.openAdditionalSceneControllerSameBusiness();
		} catch (Exception e) {
			handleError(e);
		}	
	}
	
	@Override
	public void gotoFASIdentity() {
		try {
			sceneController.closeZalrotroAPI();
			if (! sceneController.isFASIdentityUnlocked()) {
				sceneController.displayPage("WelcomePage.fxml", null);
			} else {
				sceneController.displayPage("FasIdentityEdit.fxml", null);
			}
		} catch (Exception e) {
			handleError(e);
		}	
	}

	@Override
	public void gotoChangePassword() {
		try {
			sceneController.closeZalrotroAPI();
			// There is no identity check here, so this page is reachable even while the identity
			// is locked.
			sceneController.displayPage("ChangePassword.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}	
	}

	@Override
	public void gotoCaaInstructions() {
		try {
			sceneController.closeZalrotroAPI();
			sceneController.displayPage("CAAInstructions.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}	
	}
	
	
	@Override 
	public void gotoNewFile() {
		try {
			sceneController.closeZalrotroAPI();
			if (! sceneController.isFASIdentityUnlocked()) {
				sceneController.displayPage("WelcomePage.fxml", null);
			} else {
				sceneController.displayPage("NewBusinessChoice.fxml", null);				
			}
		} catch (Exception e) {
			handleError(e);
		}			
	}
	
	@Override 
	public void gotoLock() {
		try {
			sceneController.lockAllDisplays();
		} catch (Exception e) {
			handleError(e);
		}					
	}

	@Override
	public void saveFileAs() {
		try {
			if (! sceneController.isFASIdentityUnlocked()) {
				sceneController.displayPage("WelcomePage.fxml", null);
			} else {
			    // The success message appears only if the save returns without throwing; any
			    // exception skips it and is reported instead.
			    sceneController.saveAsZalrotroFileAPI(false, null, null);
			    handleSuccess("File save as completed.");
			}
		} catch (Exception e) {
			handleError(e);
		}			
	}
	
	@Override 
	public void saveFileBackup() {
		try {
			if (! sceneController.isFASIdentityUnlocked()) {
				sceneController.displayPage("WelcomePage.fxml", null);
			} else {
				// Any API returned is closed at once so it is not left open; a null result needs
				// no closing.
				ZalrotroAPI zalrotroAPI = sceneController.saveBackupZalrotroFileAPI(false, false, null, null, false);
				if (zalrotroAPI != null) {
					zalrotroAPI.close();
				}

			    handleSuccess("Backup file save completed. Make sure you also back up your FAS Identity file. " +
			                  "Note if exporting a hosted business, only transactions for the current financial year are exported.");
			}
		} catch (Exception e) {
			handleError(e);
		}	
	}

	@Override 
	public void saveFidFile() {
		try {
			if (! sceneController.isFASIdentityUnlocked()) {
				// A locked identity is reported as an error here, not redirected to the welcome
				// page as the navigation actions do.
				throw new Exception("Error, unlock a FAS Identity first.");
			} 
			sceneController.saveFidFile();
			handleSuccess("FAS Identity file save completed");			
		} catch (Exception e) {
			handleError(e);
		}	
	}
	
	@Override
	public void importFidFile() {
		try {
			if (! sceneController.isFASIdentityUnlocked()) {
				throw new Exception("Error, unlock a FAS Identity first.");
			} 
			sceneController.importFidFile();			
			handleSuccess("FAS Identity file import completed");			
		} catch (Exception e) {
			handleError(e);
		}	
	}

	
	@Override
	public void gotoLicenseTerms() {
		try {
			sceneController.closeZalrotroAPI();
			sceneController.displayPage("LicenseTerms.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void gotoSBREndUserAgreement() {
		try {
			sceneController.closeZalrotroAPI();
			sceneController.displayPage("SBREndUserAgreement.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void gotoSBRPrivacyStatement() {
		try {
			sceneController.closeZalrotroAPI();
			sceneController.displayPage("SBRPrivacyStatement.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}	
	
	@Override
	public void gotoLibrariesLicenseTerms() {
		try {
			sceneController.closeZalrotroAPI();
			sceneController.displayPage("LibrariesLicenseTerms.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void gotoAbout() {
		try {
			sceneController.closeZalrotroAPI();
			sceneController.displayPage("About.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void gotoConfigPage() {
		try {
			sceneController.closeZalrotroAPI();
			sceneController.displayPage("ConfigPage.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void processExit() {
		try {
			sceneController.processExit();
		} catch (Exception e) {
			handleError(e);
		}		
	}

	/**
	 * The search hooks do nothing by default and report no match; pages with searchable content
	 * override them.
	 */
	@Override
	public void resetSearch() {
	}
	
	@Override
	public boolean searchForTextBack(String searchTextStr) {
		return false;
	}
	
	@Override
	public boolean searchForText(String searchTextStr) {
		return false;
	}
	
	@Override
	public void openFile() { 
		try {
			if (! sceneController.isFASIdentityUnlocked()) {
				sceneController.displayPage("WelcomePage.fxml", null);
			} else {
				// The page switches to the business menu only if opening succeeds; an exception
				// leaves the current page in place and shows the error.
				sceneController.openZalrotroFileAPI();
				sceneController.displayPage("BusinessMenu.fxml", null);				
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
		}		
	}
	
	protected boolean blankString(String testString) {
		// True for null, empty or whitespace-only text; for example "  " gives true and " a "
		// gives false.
		return (testString == null) || testString.isEmpty() || testString.isBlank();
	}
	
}
