/*
 * Extends the shared certificate-access form so access can be granted either by a pasted
 * certificate or by a web user id, but not both. When only an id is given, the embedded webcert is
 * used as the certificate and is paired with an identifier made from the web user prefix and the
 * id. checkCertificate checks that choice and then either enables the add button directly for an
 * id or passes a certificate to the parent's check. addAccessCertificate repeats the same
 * validation, stores the certificate and identifier through the API on a background thread and
 * returns the outcome to the FX thread.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;

import javafx.application.Platform;
import javafx.fxml.FXML;

public class FileAccessAddCertificateController extends au.com.zalrotro.fas3desktop.FileAccessAddCertificateController {
    @FXML
    protected ZalrotroLabelZeroDecimalNumber webUserId;

    public FileAccessAddCertificateController() throws Exception {}

    /**
     * Base64 certificate body used whenever the certificate field is empty; getPublicKeyIdentifier
     * recognises it by string equality to decide that a web user id is required.
     */
    private String webcert = "MIIF9TCCA92gAwIBAgIJAP+c1wZVhUO0MA0GCSqGSIb3DQEBCwUAMIGQMQswCQYDVQQGEwJBVTEYMBYGA1UECAwPTmV3IFNvdXRoIFdhbGVzMQ4wDAYDVQQHDAVFcmluYTEYMBYGA1UECgwPQkFTIE9mZiBQdHkgTHRkMRowGAYDVQQDDBF3d3cuYmFzb2ZmLmNvbS5hdTEhMB8GCSqGSIb3DQEJARYSZ2xlbkBiYXNvZmYuY29tLmF1MB4XDTE3MTEyOTIyMjk1NVoXDTE4MTEyOTIyMjk1NVowgZAxCzAJBgNVBAYTAkFVMRgwFgYDVQQIDA9OZXcgU291dGggV2FsZXMxDjAMBgNVBAcMBUVyaW5hMRgwFgYDVQQKDA9CQVMgT2ZmIFB0eSBMdGQxGjAYBgNVBAMMEXd3dy5iYXNvZmYuY29tLmF1MSEwHwYJKoZIhvcNAQkBFhJnbGVuQGJhc29mZi5jb20uYXUwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQC3OymkzcyrIuC0pvIRMHrxWDJNcD1o2bLrL4bUOGyM+fqNHdfXpvyz7R0jqGcEu7wMmy55m1GItTkAasxiVyfKKjt3PNeh5Tv4kOjf188oGYF0FpDWQnBkM4ah45EvP3yuzRNSDXrxj1TeJJQslzMez2z6RkksGJ5lEZJlWR3iC2EkI5z0MyUetz5wT4r8b76HUZgqF4MW/2Tkp3M4dwwWxjVgnXJXtsTtT0hSZET4VnQIqgiSv/JRGeFVu9vCTdeRGZ6GHObCrbTGPA7NxMeAs5QDj+DaPSa75jnWfPr8UYxdP4OykQdZE7YOdBBrF6S54ldmkaA4YInCkYOGyJkWx89CiCJ5Snw6KvrSOe4u2p1oMgwFAVrfiOnaOsg4ATB/eb+mPXlARFdNX6+BDV2tJyMh4Lrv4jkOgNvkm9QBi10n6Q+F8fUKFU+uKXOZA/VbLrMfruS/slK+FhiUj8lI+Ax0tjjCYl/2o8ZSFI3nKRPNb3tsXpq5T8TsI6kk3dZAQsSTL5O0jhEN+NTqAA+jybzQYZ620dfpKrx+/TYe018hFAe/cl3viXcQ/GdOTh3j46eh522dbyinCa235SaFXTt95d/prt8tM/k2yr0cZc6Lx4IfwxKTAFAHSO6JGQnuizpiT+nAIDTHDsmgQFzWCQFcjDmgHp5cU+lOMa5atQIDAQABo1AwTjAdBgNVHQ4EFgQU3cwtvS3e8JrtoKNxeFdIe+B/peMwHwYDVR0jBBgwFoAU3cwtvS3e8JrtoKNxeFdIe+B/peMwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQsFAAOCAgEAYU+I51heNxfKwbKj5g2pDfpgRRZUXkcY0iDhQWD7H1ZPYwnd2mptPqY8Gg9z782ug3Cc8TQOvtDd9LDaPiG4d2JcIbJr4Y4XrVGoJxlZiU4aKQSuGpy04pzIafc4rZyNJPQO23t+X6ilTa7d40bnXN/VUdZmqccz6x8sBCQ6HnEW8ep4gqeFjloblWC1CKOUDvo/+ZxTLYb21JKmqoRQ6Wr/W7ENLIa7KTD8CKexdq+h0EqMpaaJVVdl0sE+z+1gAc2p8+ZbkVqZHSsIhoNwUs54zbKVfEPX97jdbNNWE8crAVfpFSNaG5G7fdzs+CFAZSW3VQO9ft6NPvZgIrYWTDN8fOnwj+gpYGm/Sx7Cem09lPz3TdADuQCqwtJgc0lQyhOTUwTTQslTvZOFu6wdOzCEqIQsMUjaDp8HlyzGB/9/xkthqwn4QqmHVeupJV8k7h91CsiYfX1P528MwKMuCJUaNgrj91h+2Ky2Hu5xww3/1YEkG+GtZVQe1PY5f6hXm0FrASN5n5nWmu9YOZdqi/EirFT/W8XPhS3e5/ymHJGbIXb1kj2apzHlQXGAt/hmZJ1TZLLAg5GNORE7+yMSDnjb715rovMfrVexW+YuQRASfFKPS9acm74JsT3foroldVLIlRML+greLEdemnrmmExOePiNP2cySPPi+v0gDk0=";

    /**
     * Exactly one of the certificate text and the web user id must be present; having both or
     * neither raises an error that is shown to the user.
     */
    @FXML
    protected void checkCertificate() {
        String pemEncodedCert = this.public_certificate.getText();
        try {
            String userid;
            if (pemEncodedCert != null && !pemEncodedCert.isEmpty()) {
                userid = this.webUserId.getZalrotroElementValue();
                if (userid != null && !userid.isEmpty()) {
                    throw new Exception("Enter either a web user id or a certificate but not both");
                }
            } else {
                userid = this.webUserId.getZalrotroElementValue();
                if (userid == null || userid.isEmpty()) {
                    throw new Exception("Either a web user id or a certificate should be entered");
                }

                pemEncodedCert = this.webcert;
            }

            // Reaching here with a non-empty id means the id path, because the case with both
            // present has already thrown. An id cannot be validated, so the add button is enabled
            // with a cautionary message.
            if (userid != null && !userid.isEmpty()) {
                this.handleSuccess("Adding a web user id, cannot be validated. Double check the id number is the users correct id number");
                this.addAccessCertificateButton.setDisable(false);
            } else {
                super.checkCertificate();
            }
        } catch (Exception e) {
            this.handleError(e);
        }

    }

    /**
     * A null or empty certificate field falls back to webcert, so the result is the pasted text or
     * the embedded certificate.
     */
    protected String getPublicCert() throws Exception {
        String pemEncodedCert = this.public_certificate.getText();
        if (pemEncodedCert == null || pemEncodedCert.isEmpty()) {
            pemEncodedCert = this.webcert;
        }

        return pemEncodedCert;
    }

    /**
     * A user's own certificate (non-empty and not equal to webcert) has no identifier and gives
     * null. Otherwise the id field is required, and an id of 42 gives the web user prefix followed
     * by ":42".
     */
    protected String getPublicKeyIdentifier(String pemEncodedCert) throws Exception {
        if (pemEncodedCert != null && !pemEncodedCert.isEmpty() && !pemEncodedCert.equals(this.webcert)) {
            return null;
        } else {
            String id = this.webUserId.getZalrotroElementValue();
            if (id != null && !id.isEmpty()) {
                return "www.webuser.example:" + id;
            } else {
                throw new Exception("Error, ID number required is adding access for a www.webuser.example user.");
            }
        }
    }

    /**
     * Repeats checkCertificate's validation rather than relying on it having run before the button
     * was pressed.
     */
    @FXML
    protected void addAccessCertificate() {
        String pemEncodedCert = this.public_certificate.getText();
        try {
            String userid;
            if (pemEncodedCert != null && !pemEncodedCert.isEmpty()) {
                userid = this.webUserId.getZalrotroElementValue();
                if (userid != null && !userid.isEmpty()) {
                    throw new Exception("Enter either a web user id or a certificate but not both");
                }
            } else {
                userid = this.webUserId.getZalrotroElementValue();
                if (userid == null || userid.isEmpty()) {
                    throw new Exception("Either a web user id or a certificate should be entered");
                }

                pemEncodedCert = this.webcert;
            }

            // A non-empty userid takes the web user form. Otherwise the identifier comes from
            // getPublicKeyIdentifier, which gives null for a user's own certificate.
            String publicKeyIdentifier = null;
            if (userid != null && !userid.isEmpty()) {
                publicKeyIdentifier = "www.webuser.example:" + userid;
            } else {
                publicKeyIdentifier = this.getPublicKeyIdentifier(pemEncodedCert);
            }

            // The API is fetched on the FX thread before the worker thread starts.
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            this.handleWarning("Saving...");
            // The locals were reassigned above, so these final copies are what the lambda can
            // capture.
            String finalPKI = publicKeyIdentifier;
            String finalPemEncodedCert = pemEncodedCert;
            (new Thread(() -> {
                try {
                    zalrotroAPI.addPublicKeyPem(finalPemEncodedCert, finalPKI);
                    Platform.runLater(() -> {
                        try {
                            this.handleSuccess("Saved");
                            // Clearing both fields after a successful save resets the form for the
                            // next entry.
                            this.public_certificate.setText(null);
                            this.webUserId.setZalrotroElementValue(null);
                            this.handleSuccess("Saved");
                        } catch (Exception e2) {
                            this.handleError(e2);
                        }

                    });
                } catch (Exception e1) {
                    Platform.runLater(() -> {
                        this.handleError(e1);
                    });
                }

            })).start();
        } catch (Exception e) {
            this.handleError(e);
        }

        // Restarted when the save is started, not when the background save finishes.
        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }
}
