/*
 * Lets the user paste a PEM certificate, check it and grant it access to the open business file.
 * loadPage fills the header and fetches the certificate data. checkCertificate parses the text,
 * tags the common name as verified or not, may swap in a signed copy fetched for the same public
 * key, and enables the add button only for a usable common name. addAccessCertificate saves the
 * text area's contents through ZalrotroAPI on a background thread and reports back on the JavaFX
 * thread.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.security.cert.X509Certificate;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class FileAccessAddCertificateController extends ZalrotroFormController {
    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    @FXML
    protected TextArea public_certificate;
    @FXML
    protected Button addAccessCertificateButton;
    @FXML protected Label common_name;
    /**
     * Set in loadPage; while it is null, checkCertificate stops with "file is not yet opened".
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    public FileAccessAddCertificateController() throws Exception {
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
    public void gotoFileAccess() {
        try {
            sceneController.displayPage("FileAccess.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Failures after super.loadPage, including a missing scene controller, are reported through
     * handleError rather than thrown to the caller.
     */
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        try {
            if (this.sceneController == null) throw new Exception("Scene controller is required");
            handleSuccess(null);

            usersName.setText(this.sceneController.getFASIdentityFullName());

            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            Business business = zalrotroAPI.getBusiness();
            if (business == null) {
                businessName.setText("Business master file info is missing");
            } else {
                businessName.setText(business.getBusinessPreferredName());
            }

            zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();

        } catch (Exception e) {
            handleError(e);
        }
    }

      public void displayPageE() throws Exception {
        super.displayPageE();
    }

    @FXML
    protected void checkCertificate(){
        // Clears the label first so that a failed check never leaves the previous result showing.
        common_name.setText(null);
        if (zalrotroTrnXBRL == null) {
            handleError("Error, file is not yet opened");
            return;
        }
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            handleError("Error, file is not yet opened");
            return;
        }
        String pemEncodedCert = public_certificate.getText();
        try {
            X509Certificate x = sceneController.readX509CertificatePEM(pemEncodedCert);
            if (x == null) {
                handleError("Invalid certificate");
            } else {
                String commonName = sceneController.getX509CertificateCommonNameUnverified(x);
                // A null or empty name, or one containing "verified" in any letter case, is
                // invalid and disables the add button.
                if (commonName == null || commonName.isEmpty() || commonName.toLowerCase().contains("verified")) {
                    common_name.setText("Invalid certificate");
                    common_name.getStyleClass().removeAll(new String[]{"success"});
                    common_name.getStyleClass().add("error");
                    addAccessCertificateButton.setDisable(true);
                    handleError("Invalid certificate");
                } else {
                    boolean isSigned = sceneController.x509CertificateIsSignedBoolean(x);
                    // For an unsigned certificate, a signed one is requested for the same public
                    // key. If one comes back, it replaces both the certificate and the text area's
                    // text, so addAccessCertificate saves the signed copy. The label still shows
                    // the common name read from the pasted certificate.
                    if (!isSigned) {
                        X509Certificate downloadedX = sceneController.updateSignedCertificate(x.getPublicKey());
                        if (downloadedX != null) {
                            x = downloadedX;
                            isSigned = sceneController.x509CertificateIsSignedBoolean(x);
                            String xStr = sceneController.getPublicKeyPEMStr(x);
                            public_certificate.setText(xStr);
                        }
                    }
                    if (isSigned) {
                        common_name.setText(commonName + " (Identity verified)");
                        common_name.getStyleClass().removeAll(new String[]{"error"});
                        common_name.getStyleClass().add("success");
                    } else {
                        common_name.setText(commonName + " (NOT verified)");
                        common_name.getStyleClass().removeAll(new String[]{"success"});
                        common_name.getStyleClass().add("error");
                    }

                    // The cast selects the String overload of handleError for the null argument.
                    handleError((String) null);
                    addAccessCertificateButton.setDisable(false);
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    protected String getPublicCert() throws Exception {
        return public_certificate.getText();
    }

    /**
     * Returns null here, so addAccessCertificate passes a null identifier to addPublicKeyPem.
     * Because the method is protected, a subclass can override it.
     */
    protected String getPublicKeyIdentifier(String pemEncodedCert) throws Exception {
        return null;
    }

    @FXML protected void addAccessCertificate() {
        try {
            // Reads the text area at click time; the save does not re-run checkCertificate, so
            // text edited after a check is saved as it stands.
            final String pemEncodedCert = getPublicCert();

            final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            handleWarning("Saving...");

            // The identifier is computed on the JavaFX thread before the worker starts, so the
            // thread captures only final values.
            final String publicKeyIdentifier = getPublicKeyIdentifier(pemEncodedCert);

            new Thread(() -> {
                try {
                    zalrotroAPI.addPublicKeyPem(pemEncodedCert, publicKeyIdentifier);
                    Platform.runLater(() -> {
                        try {
                            handleSuccess("Saved");
                            // The text area is cleared only after a successful save; on failure
                            // the pasted text stays for another try.
                            public_certificate.setText(null);
                        } catch (Exception e) {
                            handleError(e);
                        }
                    });
                } catch (final Exception e) {
                    Platform.runLater(() -> handleError(e));
                }
            }).start();



        } catch (Exception e) {
            handleError(e);
        }
    }

}
