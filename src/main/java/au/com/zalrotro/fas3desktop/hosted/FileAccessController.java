/*
 * Lists file access entries, showing web user entries by their identifier marked as not verified
 * instead of the parent's usual display name.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.ZalrotroCertificate;

import java.security.cert.X509Certificate;

public class FileAccessController extends au.com.zalrotro.fas3desktop.FileAccessController {
    /**
     * Reads the common name without verifying the certificate; only the web user name switches to
     * the identifier form, and any error is reported and shows "Unknown".
     */
    protected String getDisplayName(ZalrotroCertificate gc) {
        try {
            String pubcertstr = gc.getPublicCertificate();
            X509Certificate x = this.sceneController.getSavedX509Certificate(pubcertstr);
            String cn = this.sceneController.getX509CertificateCommonNameUnverified(x);
            return cn != null && cn.equals("www.webuser.example") ? gc.getPublicKeyIdentifier() + " (NOT verified)" : super.getDisplayName(gc);
        } catch (Exception e) {
            this.handleError(e);
            return "Unknown";
        }
    }
}
