/*
 * Shows one access certificate picked on the file-access list and reports whether its identity is
 * verified. loadPage fills the header labels, loads the certificate-file object and takes
 * publicKeyIdentifier from the page parameters. displayPageE then finds the list entry with that
 * identifier, puts its PEM text in the text area, and calls checkCertificate. That step parses the
 * text, tries to fetch a signed replacement for an unsigned certificate, and sets the common-name
 * label with a success or error style. displayPageE dereferences zalrotroTrnXBRL, so loadPage must
 * have set it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class FileAccessViewCertificateController extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    protected TextArea public_certificate;

    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    @FXML
    protected Label common_name;

    protected X509Certificate presetX509;
    protected String publicKeyIdentifier;

    public FileAccessViewCertificateController() throws Exception {
        super();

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
     * Returns the stored public certificate string unchanged when present; otherwise strips the
     * PEM header, footer and line breaks from the PEM form. Returns null when neither is present.
     */
    public String getPublicKeyDerStr(ZalrotroCertificate gc) {
        String publicKeyDer = gc.getPublicCertificate();

        if (publicKeyDer != null && !publicKeyDer.isEmpty()) {
            return publicKeyDer;
        }
        publicKeyDer = gc.getPemEncodedPublicCertificate();

        if (publicKeyDer != null && !publicKeyDer.isEmpty()) {
            publicKeyDer = publicKeyDer.replace("-----BEGIN CERTIFICATE-----\n", "");
            publicKeyDer = publicKeyDer.replace("-----END CERTIFICATE-----", "");
            publicKeyDer = publicKeyDer.replaceAll("\n", "");
            publicKeyDer = publicKeyDer.replaceAll("\r", "");
            publicKeyDer = publicKeyDer.trim();
            return publicKeyDer;
        }

        return null;
    }

    /**
     * Strips line breaks, base64-decodes the rest and parses it as X.509 certificates, returning
     * the public key of the first one. Empty input or input with no certificate throws.
     */
    private PublicKey readPublicKey(String publicKeyStr) throws Exception {
        if (publicKeyStr == null || publicKeyStr.isEmpty()) {
            throw new Exception("Error, public key string is empty cannot read public key.");
        }

        String tmpString = publicKeyStr.replaceAll("\n", "");

        tmpString = tmpString.replaceAll("\r", "");

        byte [] pubcertbytes = Base64.getDecoder().decode(tmpString);

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream bis = new ByteArrayInputStream(pubcertbytes);

        Collection<X509Certificate> certCollection = (Collection<X509Certificate>) cf.generateCertificates(bis);
        Iterator<X509Certificate> certIterator = certCollection.iterator();


        if (certIterator.hasNext()) {
            X509Certificate firstCert = certIterator.next();

            return firstCert.getPublicKey();
        }

        throw new Exception("Error, cannot extract public key from provided string.");
    }

    private void checkCertificate() {
        // Cleared first so that an early return or a failure does not leave the previous result on
        // screen.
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

                // Applies the same name rule as the list page: an empty name, or one containing
                // "verified", is treated as invalid.
                if (commonName != null && !commonName.isEmpty() && !commonName.toLowerCase().contains("verified")) {
                    boolean isSigned = sceneController.x509CertificateIsSignedBoolean(x);

                    // For an unsigned certificate, the scene controller is asked for a signed one
                    // with the same public key. If one comes back, it replaces the parsed
                    // certificate, its signature is checked again, and the text area shows its
                    // PEM. The displayed name still comes from the original certificate.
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
                        common_name.getStyleClass().removeAll("error");
                        common_name.getStyleClass().add("success");
                    } else {
                        common_name.setText(commonName + " (NOT verified)");
                        common_name.getStyleClass().removeAll("success");
                        common_name.getStyleClass().add("error");
                    }

                    // A null message clears any error left from an earlier check.
                    handleError((String) null);
                } else {
                    common_name.setText("Invalid certificate");
                    common_name.getStyleClass().removeAll("success");
                    common_name.getStyleClass().add("error");

                    handleError("Invalid certificate");
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params );

        try {
            if (this.sceneController == null) {
                throw new Exception("Scene controller is required");
            }

            // Clears any message left on the form from before.
            handleSuccess((String) null);

            usersName.setText(this.sceneController.getFASIdentityFullName());

            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

            Business business = zalrotroAPI.getBusiness();

            if (business == null) {
                businessName.setText("Business master file info is missing");
            } else {
                businessName.setText(business.getBusinessPreferredName());
            }

            zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();

            // Reset on every load; with no parameters it stays null, and displayPageE then matches
            // no entry.
            publicKeyIdentifier = null;
            if (params != null) {
                publicKeyIdentifier = params.get("publicKeyIdentifier");
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        Business b = zalrotroTrnXBRL.getBusiness();

        if (b == null) {
            throw new Exception("Error, certificate list corruption.");
        }


        ZalrotroCertificateList gcl = b.getZalrotroCertificateList();

        if (gcl == null) {
            throw new Exception("Error, certificate list corruption.");
        }

        // Linear scan where the first matching entry wins; the break stops it from being
        // overwritten by a later duplicate.
        for (int i = 0; i < gcl.getZalrotroCertificateCount(); i++) {
            ZalrotroCertificate gclgc = gcl.getZalrotroCertificate(i);

            String gcpkstr = gclgc.getPublicKeyIdentifier();

            // Entries stored without an identifier get one computed from their saved certificate,
            // the same way the list page builds the identifier it passes here.
            if (gcpkstr == null) {
                X509Certificate x = sceneController.getSavedX509Certificate(gclgc.getPublicCertificate());
                gcpkstr = sceneController.calculatePublicKeyIdentifier(x);
            }

            if (gcpkstr != null && gcpkstr.equals(publicKeyIdentifier)) {
                setPublicCertificate(gclgc.getPemEncodedPublicCertificate(), publicKeyIdentifier);
                break;
            }
        }

        // Runs even when no entry matched, so it then checks whatever text the area already holds.
        checkCertificate();
    }

    /**
     * Only the PEM text is set here; checkCertificate reads it back from the text area.
     */
    public void setPublicCertificate(String pubCertStr, String publicKeyIdentifier) {
        public_certificate.setText(pubCertStr);
    }
}
