/*
 * Shows an access certificate, replacing web user certificates with their identifier marked as not
 * verified.
 */
package au.com.zalrotro.fas3desktop.hosted;

import java.security.cert.X509Certificate;

public class FileAccessViewCertificateController extends au.com.zalrotro.fas3desktop.FileAccessViewCertificateController {
    public FileAccessViewCertificateController() throws Exception {
    }

    /**
     * A null common name throws at equals and falls to the catch, which reports the error and
     * shows the raw certificate text.
     */
    public void setPublicCertificate(String pubCertStr, String publicKeyIdentifier) {
        try {
            X509Certificate x = this.sceneController.getSavedX509Certificate(pubCertStr);
            String cn = this.sceneController.getX509CertificateCommonNameUnverified(x);
            if (cn.equals("www.webuser.example")) {
                this.public_certificate.setText(publicKeyIdentifier + " (NOT verified)");
            } else {
                this.public_certificate.setText(pubCertStr);
            }
        } catch (Exception e) {
            this.handleError(e);
            this.public_certificate.setText(pubCertStr);
        }

    }
}
