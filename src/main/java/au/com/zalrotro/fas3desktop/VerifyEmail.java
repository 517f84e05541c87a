/*
 * Confirms the email address held in the profile. Showing the page sends a verification code at
 * once; the user types the code and it is checked on a worker thread. Network calls run on new
 * threads, and their results reach the screen through Platform.runLater. The inherited sendinprog
 * flag stops a second send from starting while one is still running. Saving the profile from this
 * page also sends a fresh code.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.widget.ZalrotroLabelText;

import javafx.application.Platform;
import javafx.fxml.FXML;

import org.w3c.dom.Document;

public class VerifyEmail extends FASIdentityEdit {

	@FXML
	protected ZalrotroLabelText emailConfirmationCode;
	
	public VerifyEmail() throws Exception {
	}
	
	@FXML
	protected void gotoFASIdentityEdit() {
		try {
			sceneController.displayPage("FasIdentityEdit.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		String email = null;
		if (profile != null) {
			email = profile.getElectronicMailAddressT();
		}
		if ((email != null) && !email.isEmpty()) {
			this.sendCodeE();
		} else {
			throw new Exception("Error, no email address found. Please enter your email address");
		}
	}
	
	@FXML
	public void verifyEmail() {
		try {
			String code = emailConfirmationCode.getZalrotroElementValue();
			// An empty code is rejected on the FX thread before any worker thread starts.
			if ((code == null) || code.isEmpty()) {
				throw new Exception("Error, you must enter the verification code sent to you by email");
			} else {
				// The server call runs off the FX thread; success and error messages are both
				// handed back to it through Platform.runLater.
				new Thread(new Runnable() {
			           public void run() {
							try {
								sceneController.verifyEmail(code);
								Platform.runLater(() -> {
									try {
										handleSuccess("Success, email validated. Click on your name at the top left to go to the business list, or click F -> Open to open a business file, or F -> New to create a new business file.");
										sceneController.gotoInitialFileOrBusinessList();
									} catch (Exception e) {
										handleError(e);
									}
								});
							} catch (Exception e) {
								Platform.runLater(() -> handleError(e));
							}
			           }
			     }).start();
			}
		} catch (Exception e) {
			handleError(e);
		}
		// The timeout restart runs as soon as the thread starts, not when verification finishes.
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception e2) {
				// Ignored
			}
		}		
	}
	
	
	protected void sendCodeE() throws Exception {
		// A send already in progress makes this return silently; the flag is cleared in the
		// worker's finally, so a failed send also allows the next one.
		if (sendinprog) {
			return;
		}
		sendinprog = true;
		new Thread(new Runnable() {	
	           public void run() {
					try {
						Platform.runLater(() -> handleUpdate("Begin send email..."));
						ZalrotroSBRResponse zalrotroSBRResponse = sceneController.requestEmailVerificationEmail();
						Platform.runLater(() -> handleUpdate("Interpreting response from FAS..."));
						try {
							zalrotroSBRResponse.parseResponse();
							// The reply is parsed and its "res.xml" document read; a missing
							// document or a null result code counts as failure, and any other code
							// is shown with its description.
							Document resdoc = zalrotroSBRResponse.getDocumentByHref("res.xml");
							if (resdoc == null) {
								throw new Exception("Error, unable to read response from server");
							} else {
								ZalrotroResult zalrotroResult = new ZalrotroResult();
								zalrotroResult.loadDocumentElement(resdoc, resdoc.getDocumentElement());
								String resultCode = zalrotroResult.getResultCode();
								if (resultCode == null) {
									throw new Exception("Error, unable to send email");
								} else {
									String resultDescription = zalrotroResult.getResultDescription();
									Platform.runLater(() -> {
										try {
											if ((resultDescription != null) && !resultDescription.isEmpty()) {
												handleSuccess("(" + resultCode + ") " + resultDescription + " An email with a code has been sent to you. Please enter the code below to confirm your email address.");
											} else {
												handleSuccess("(" + resultCode + ") Email sent. An email with a code has been sent to you. Please enter the code below to confirm your email address.");
											}
										} catch (Exception e) {
											handleError(e);
										}
									});
								}
							}
						} finally {
							// The response is closed whether parsing succeeds or throws.
							zalrotroSBRResponse.close();
						}
					} catch (Exception e) {
						Platform.runLater(() -> handleError(e));
					} finally {
						sendinprog = false;
					}
	           }
		}).start();
	}	
	
	
	@FXML
	public void sendCode() {
		try {
			sendCodeE();
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception e2) {
				// Ignored
			}
		}		
	}
	
	@Override
	@FXML
    public void saveAndSendProfile() {
		try {
			super.saveAndSendProfileE("Submit");
			this.sendCodeE();
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception e2) {
				// Ignored
			}
		}
    }
	
}
