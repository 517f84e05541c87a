/*
 * Backs the business message list page: it loads messages from the business files the scene
 * controller holds, checks each message's signatures, shows one titled pane per message
 * identifier, and lets the user write, sign, save and send new messages with attached files.
 * loadPage must run before displayPageE, because displayPageE calls updateReportE, which clears
 * the pane map that loadPage creates. updateReportE reads recipient certificates on a worker
 * thread and then builds panes on the JavaFX thread. The edit pane's save and add-file buttons
 * lead into buildBusinessMessageAndSaveFiles and addMessageFile. A background thread fetches new
 * files every 60 seconds while this page is shown, and a support flow polls for a certificate and
 * sends the file to its holder only when its public key is on an approved list and the certificate
 * is signed.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.BusinessMessageFile;
import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.MessageDeclaration;
import au.com.zalrotro.trn.MessageHashedSection;
import au.com.zalrotro.trn.SignedFile;
import au.com.zalrotro.widget.ZalrotroLabelOnly;

import java.io.File;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Subclasses can narrow the list through checkMessageFilter, tag new messages through
 * getMessageType, and act after a successful refresh through postSuccessUpdateReportAction. The
 * base versions accept every message, use the type general and do nothing.
 */
public class BusinessMessageListController extends ZalrotroAbstractController {
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;
    /**
     * Set from the API in loadPage. When it is null, displayPageE shows a missing-info text
     * instead of the preferred name.
     */
    protected Business business;

    @FXML protected VBox businessmessagesvbox;

    @FXML protected BusinessMessageEditTitledPane businessMessageEditTitledPane;

    /**
     * A namespace-aware factory and a single builder are reused for every DOM document this
     * controller creates: recipient lists, SignedInfo documents for signature checks, and the
     * round-trip copies made when a message is saved.
     */
    protected DocumentBuilderFactory docFactory;
    protected DocumentBuilder docBuilder;

    /**
     * Holds Base64 certificate text accepted for support access. certIsApproved parses each entry
     * and compares only its public key, so any certificate carrying the same key matches.
     */
    private Set<String> approvedSupportCerts;

    /**
     * Holds the pending 60-second refresh thread. A non-null value stops updateIn60 from starting
     * another one, and the thread sets the field back to null itself before scheduling the next
     * round.
     */
    protected Thread downloadThread;

    @FXML protected Hyperlink videosLink;
    @FXML protected ZalrotroLabelOnly support_reference;

    /**
     * Maps a business message identifier to its pane, so a message found in several business files
     * gets only one pane. Created in loadPage and cleared at the start of each updateReportE.
     */
    private Map<String, BusinessMessageTitledPane> businessMessageTitledPanes;

    /**
     * Creating the builder can throw a parser configuration error, which propagates out of the
     * constructor before the approved set is filled.
     */
    public BusinessMessageListController() throws Exception {
        super();
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
        // Being a set, it ignores a repeated entry. Iteration order does not affect
        // certIsApproved, because any single match returns true.
        approvedSupportCerts = new HashSet<>();
        approvedSupportCerts.add("MIICzzCCAbegAwIBAgIVAKfAm94O9avK3jbrekrACPP3mDJwMA0GCSqGSIb3DQEBCwUAMCExHzAdBgNVBAMMFkdsZW4gU3RlcGhlbiBIYXNzZWxtYW4wHhcNMTgwNzE3MDAwMDAwWhcNMjMwNzE3MDAwMDAwWjAhMR8wHQYDVQQDDBZHbGVuIFN0ZXBoZW4gSGFzc2VsbWFuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsW38ftSe/wY/3czkxdpj8P6QCrXtT4Iykwn6Cm7+oEKkcSBk8EtVWYcm/kS9lzhMK80cOLPsagDy99t//LmVGkfWzB4vktXEKzhSI8O23yZfihix2cABx+4g4jKcogXZ0nwFs+5yuOEiSJyji+1Uuq/cBK73Xk7A9H1iFeTrj6gFFFCvxAqwYza43Biu6l6RbsaKAgXENMYTF+MLp9CU7hR+fqAelpXA48xf0hRV/8W0y56kfumjpIisA157XgrGmmI/wVf0bbneTfplFDJ+tf0hjlRHkVUSO7W3vHmBDqDQI/TtFXPVqeAXvIVmDfvA3YATma/LyWCkgKuAnYIJKwIDAQABMA0GCSqGSIb3DQEBCwUAA4IBAQCteKRHWo6Ev4XMBfyJq7q1jiZNQqiazi/oi6ZsvcpdgMDP1Zr7YG4T3N71HNBjhzj9OVoN1Ne9Whgf6RNMBF8y13vNoI71dqo87GicR4qCE0ICzUKCl00RLR0KG/gO2aIeXYWQ6Ro1qmFVgCcccYOCw1/ydlbpiHRIAD0+nKcXgsoGbbkMjZSS6IWahGSTsebkHfB46lirsH3znnu8oY6yWwq3XtjbwmwYYBKVtPiCK3fV+5SoUTVFLWMt2VRwtywJ98sL2YFL6iX+CrMAMDxdcgNl4sUjv1PHGXKK9vj4/yRMClqDDb+YPVzq8e3u5lB6lyag26LFXB1B2Ati5Wm3");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUBQ5vs4ePQCQVQwWVHcEthnmmsP8wDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOZaSn/r1b31kNmUw+/+k7cAAuqxzIZ5QrlsE1EveRRB8mkFwPPakMwYCP5Op8ArMxJtB5WB3TVVH+Zn69IVxgrlR6wC582kxrsMf3slPIadBigHbo90M96PkmnJZ/YqHQATEQC6gsFw60pKohOxX9phpwWIWTb46nlnIKrs3wJAWIJUVEKKpNb95mcKeLPoyPDEsh00g4USBJM5Z4WyPuhoiQljCIQuuZ4LZ/puEPOcA6HkGU8atl8um+Sr9JQB9cSDwmYIs0MgoRYDD/Io9UYA7Zzqbl3PfKKAvNK4PgDxY1m8AjcGYzCXA54nKfxy6ct1+QpQzQI0Nk4qycTqifECAwEAATANBgkqhkiG9w0BAQsFAAOCAQEABKPc+j9DOdSdgPTFZTJpcROgN3wmhy8q6WAjsMw2UiYh5OZjCcuUmRMjs79j5TXlv/dSSs3+PaWvLOmowiRP7Qh1Ts2VeERdUhR8M0pB4pjvXMK/yVGCRBVGT1HFybMdrDV1UubUv9Ge8VbUTSNjAzunsC+5QYRKycK78MuUa7cI0aiP0+Q9Go9Mz+P8lu82N8IVbXEVFi2yGMekOfIqV6WuaJSqvWH0pmXSqdKef/1Cil7WlmbUvTD/9tPF3Tu51Ynd2DjTWsicLYRSAWqWURyZ+yzmIdeUxEwEbmkFxA6YUMxPY/cWWAYw5ISyATZdhipm84EMRbtoaX3eGVhHAg==");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUGdLTAb71IDtYGfPcntXxMxgLlZ0wDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMHrSucWtqlx0hhFF/tclby8B7tnCSoieLqkm2z0feOIHYfTW6oGbTeK+SggQxre4S8zFDeT1rhNKkyOvKLuEPSHUP1N5ZSDrrVT2hnIa4U8N7Nrn2pmfpP4ZA3ZmifAFIcTRbTWyCeXhLfifMxYXcxBl3MTfubmHJ2NIUlQJGgCLfzR0rYoCyytySG7vEjoJRkrWXTd8hs9j7LA/4n4FrgrBVR4aiou2EeCN2HasRDqQQPIDGWuHCVeynNRv438tT92JX2Rk/Xy+IkIzMnmXSe6GJ06MjqStUvO0CqoN5pGhVVJf6galWG+nRrQMo8iNhbIQN1rPWKHzJHGwkMKuZ8CAwEAATANBgkqhkiG9w0BAQsFAAOCAQEARMMsXxmjEn3ex705s5fwftthOZUCO8lerOW3v1GEL4bHbBSO/eyTfppeauqWLZibYbo30zeHFhuzf428COX9hSqBnq6V2Zsm93PYimJM4u0d92jK0LTqUsDarFMdjWkB2llRhnrHrTIICRD2X/CEFpyCIUzvz7dcka7lUf7RzI5syFMD6KVlbsOiyyIIK9xr/50CtU7ynq1sJaa0bTHJv9XcMLkF53huZeWBUlEVea1u4hjQkpHp2VJn/NFuzef68YldsEP5VhIjaommOztMVU+MxuxvvihTlxWCRqSY8NO4w4JlLQHpsSthIBOtVBRwxMcPcUYtUaMi6g1SUeinlg==");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUFKcof/USZt5V0JaCqITR58L6OugwDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAJUc7D1240O8Llbygq/OIwlUD6t0zwVAJ1OGcBDwCiWtobv2T+WQd9zoW3eRs1Axo7Yo7y2MIKZSMzt52DNsycD+NAiDyH4PpfqlFK0szccCLrVipGGI5xRgO/PeDwNMvquHoL2NyT5+bUtDogOObcdvx5SjJT1qKeIWY8xZR946/2oWeaSl4yHZwU5du/AbzEOhoYxKtLIxktSaxqDgiqt6Z2YgzukK9mj+U1fYgto1pTgYzA7XlpLxlT655+8GZ0xodnAMhu6lryYV23bBA5uOEl9EI8C/7YjmfJThYmcu6WX3aOnjCkChXlfLwArNTCVTzrroNSWFWpxY/nrL/QcCAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAlH2mp/4kbmCrApka73/AZlpXEUafyZ1UXrUh1xHH6cS3eA5ys9vST+FlvRpOswSkafFpATuVyrxTVyrjO/04vXeh5uk/3uDyYAgS7XJJCmdLmcqTQXMmMjfnjmHLat/U9TbKY6cE7F6lYJjpA5y8DgciyUeyQMazOW9Y6+3i9ppnNyDqVmB5vLSWU1IP4QneqMsJZpGhdI0+STXgRjUjBOA+P769RovJWThOPToSszIgzrXC0h3GYwUBuO9iBpdBVdzBWAUhlkMdda5ExRWMYcuhtT4OIrTPxCktou0/cM7Cu/nfh0+6vCAtsVrEI1UNJF2TypZeg5ToVTXYEZ9fSw==");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAKND8l62x+cdAhfmq3SprMqg5RaXMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDmP4TutbyQ7rKtsI3z6Sfhq1WVoRv2h6vmWgeeMcy6sNsHggsOy9XSdmNFdHSoyDSmRbfEvJsP9g+mMCMXMMjrCl7R+R0XGPBzG5XRfM89olbc2mnaJkrrkPUHKzNzJ9dJyX+KQm4ENTvl8UI1Y1i2MMXkia1NXXjBl2+ByJjq5gqTefl2VsjBEm2KSjxg43dSNCdWKk+eUZkafg2+8dXee+xirObHntFXYCw31o+OyFzW+S+FHAm5LtOLXt2EL/NagZUCAR86rwZCBY6jaknNM+6xLN2kibX/TvxAm46eIEgZ/+xlWANPtA7Pg4Gob4x7YqK3qhkexGUgs3rbF7BzAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAEBHWf7SPm0cn1QdUzvPS0wCoWe/I7CFJeaIUiXs9J6pRIbrsCjmLU9BZQZhFwvwGOKU8q7BYlHjGHe2BXjO8nA7nnNeO2q2mJeXXo1sdDE1WWg+BX5/FLO/+uWB2XkUxo8BWeLcS9h1VS0BYzPi+B61uddJLe0YYns3w3Nt9DONQVA8BY8aQqPs1hQeAMRKtMnDdSl1BGvBRG/LT327pNOK4KQTYmvQiT2YPlX9sIEwvxPXzml3oS/wdhPc/7v/RaF2tluRFKd5qKe+/gmFFelFtKZf5gB/ys2mpMasmhsZSCkR7zMVfu7lUwOjWhnk/k9vrLb9MzLYa0NziVO5OQQ=");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAJ/r3+NIeHQnW/6k/pn5wez96fnHMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDFurlbY1aJD8MPCpNmMAvaOyvVjbwLAxsqeTDD9KDpPP7ndD/yam75vm4y1vdcUnxAOoM+7psWGDXxgoG7M0VznTdRce7hjJzw0b0Ls2xhJiHHlC+v3PHWI5bjfTazQEuUB6ojouCXzOhOtcyywQnLTi/0TY/ZFw55VquOomrq7Dk0AkfH2sw7UUNcgrfnm/r2B/jSr+0IlhxjYOClzs4AACb+RMBXMNNUceo9eFR13DGw12YHWgBvfZS4JQie0AlIcGw8MGcAkoT9g4lfElfeiCj8n38F91C2Xe9f7qEzvQWb7mCQspw6SdHKcfX2CiJSvdwGjtLiog792C8g/t+bAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAF2acNYBTQxYR6GC4EPF9DqLlXAkYHCSsdbecPNJt8+VbrU39Tt8ApxliycEwvsvxUtlYsFKnFYUR9efvnc6BH8b4uF/n0JZOTmxE8J2IleCMQHiBXL+9JBed/o/3nkGtsax7pCeTQdFStDbMCBFYcCVC1pTelLdXVEA8U++SpEQeullSjxcyh5JN3huqKlpjyueacIqnR0ONucvk/JyjD6lEqeJDkzcZ1la8nIRZuFMNSQSwR1clapPtBlzOrXHJlrshNspLcsgwYcS4xG9FBndRg59RDCoOCbIFTAyTdpw0aENj7QwQaqiIXa7nkukBErF0kE4mJUHC85y3u/Qih0=");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUKO/kBVyP+9yi+yIZR//VpZqwvlUwDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAIqtygkbis/S2dIXDAjnI1Xmn7AhqUGLJ2aoABQSV8K0kux/MQFTnxoAgu7MltyseGldmOCN07e0BU2Z9G1QrTrJfE1YdtgDU407XhTAiTlVrOZWxox+ovejFcU64MqNiontSsKO263PaA5beZTQIznQfeU2BzobZx3nd8bKNXQ97vyH/jkQGSBY5jm5kLctcqSj4TYAIpioUdFdJULB76+85W/FyJN6aXiWZHGWPNAvw20SxBdCvK2x5cAWi33PAci7zfzwjsYJytve8i0jce6bvkPtgbUr6WPzcb76nCzxm0inli2g1zH1bhpU9AVU2MEKEjx0di0FO8Iuaa77dU0CAwEAATANBgkqhkiG9w0BAQsFAAOCAQEALQgO8jF7sa7vssh2heyMRuFp55suT63H32vTQczGBhHM0049slx1/GlOdQcvE78S3BD0Imnrco4CpLu1v/y+2Mpm33YmjQAonWFw6aoHIMRxBCXZcJGjud6iUDAk/V+q2+kUKCbKIxWkUujLoeFPUu/4kScVk+L0IvckarxfLO1D3O1PmyLiLlElxTCECu6x/TOcgfNb88CQ+DaGsoAzsb+XxkobgIl1/CcaAO1gp3a3df+HRqTvdDhVpG0AuCfLaOrNwwlQkPPmSMRSwlYC/4zAESwT19MJHRIb99dbQ0zUpdGGTmNL1qgfFr5xOgGfiBZZyGBCOYpkS/t3Vy/TKw==");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUOMKjbnEtJLfRqJG2JOjXjuNeskEwDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALL818QZ0Z3KI560Q6VoIjA2iG7zNOv/N/fX7sfVgNJTrL0yUow9Uty/sTZ/vN4kAa4SvLdir/wGOhlUrrlx0gb8y5O5lF+/otcT9XMqdD9gNkaw08seU26Oskkck3Up2b2FuAgHmDJGvJwndD84BL2OpQ4SwW4jeDft4sto/g1A+7cNzAlckbHfYrViPo5q1mUNc/pGg7dgsc/cAsH4phRoXyJ4YMvx3GBu6Xwa3Lm/i7r/dR1w6kz1f3we9/0SNdz66QWVuqpYcl/UY3aygGQN00Y0T4aoZZLQQwtYSTPoQn28VVMA4CprE1ggF9zIGcSyRhewK0r1hHCIUZWFo0UCAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAc8ePEq0JwdvaMCByCKWt3ig/5cNoejiNLQ2AYMlpXVoiN4XTtaFzEvyLYbppUQXwMpwKU96QlXrOC7yvAF03rCUX24SjyUVy4jpzcOniVI/NW7nqjPlKvi7DMW5ryZNQXBTkRjo5+JvNCwL5rWD5E+5tmgK9zyE5lh3H1xISTAkzqAc/QLIahF5KtV9zhtcvy4fCBEkpKBeybBAWNYy8MrBnFC8egWn35kYSV92v9Doh++RVZNxQw3KEX1xEkRurekXuOi1CiIaIRT/CpWGmsWg4Vf3TOt1y05lnHAM/JUsSPoOlhLTI41TOyN4woioytuU054z8EtX1JWhXX2dy7Q==");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAKgX1mGjfrKoCY+aqxGC0H5BpP2uMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCvzwYt3M/HNhEpkvzxguEjOb2+zMU+Dv3/ulkEms8pP3/k4lNcrSMvdEBiXDUwgGC27DKiwDswrDJiC/MCeuclPyTydb2ZHk2KaBFn8df2eJ4y5psQavYmPrCiQiJSYTSIFoSHgbwJ0t+vfHgG3Sb2xXplTRUs7Tte7iKrZjGVfEWlpbwOQ0/ooCnfoUQm0ntakgLG26WTLkR3WZmpWNK5vp1Iqa2DQ4W6+wKGApLYK5siV+It/j6rFP7uckcZ0qecdDNfCZiJQ/vUVOYiiXHxxdHW/fnLrpeD07P51EBZM6JJmzl/B5KMV035nBBg2DGEGLFnUM429nT1qPcjf+M9AgMBAAEwDQYJKoZIhvcNAQELBQADggEBAE0eDe+qL/JgPpLKgxdbG+djRZpm+pfIuFU1egLLyhioFuRXMCU3pp9cZR+62HOpmceYMKaEL3/RWzFEDbw2/cooIn5MXoGQkGToVYYq2QhPQjce52FT5u9zdOyy+qlpD2/ai+YxUnOzC3Mwfsh+AoKtK/xW9cRljbH1VdCaOdIjXTqxNRDT5zrbV2Cf2FM+OV/eOABBp4Todttzwd1s4OXrFmEjciiaf/7WQJ+yZ/TT8zTiT/tLm58Cn2AxAmZjqkGiO03VaiAFbpBEHglX+wxHQDIAids51+ZrDCi2JO1C9ZhSuPCtM61lcKMT+ZVagcrfop7JMomlU4c+ejBfgZg=");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUPxZQXnbnwtfVchno6ruhQxSGGaIwDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMfH2EaBYqZsbZqKawOOSl/MAN/BTFlm9Usr8E4gfvWHtrG+0bbbg2Cujb0EKPQPAp11F9tmxK1IdM1oixsFArzIt9LVPwlbv/H2Ovg7LqR+vIyuT10Bzbv4LpXvRUGj/uoT/uH2puqi1+K7wt9Ms/hMxKkSjH9WvCaNsmhSZMtjlxuhBZEIALP8ZxMzP7YyQO5k9+lAjZSw5rdld8wHxL1pKBrGp2tquisWJnzelNCj3OssrL0DK1rJNq+iZDLd3oJiC2bM38GxCP4AcgXV48P1MZv6g4hRkC3CxJJ1esiyyNEDnerN9s9yJzrZYN4/wVA/Rw5Mgc7j+JgWYaux9e8CAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAsZ2yJSz2xkS9Wsl58sEBpVEmPiyF54GCHfMUS4M/Lg+MmS+00B3DWKPiPCU/U8yRALn+9c37Dx67GnS6+8++Goi3RWHDLzQOKnDJEQbGfmg2+G4Ifo5KvVBbGwdqCSBRW45tyVW1OBDQug58I7KG3c+9UdvLe3++tu2JRiPTK3yyH2ZiMk5NyedBKX6ve1vQwIUSBuvcsMUymI35Ibd/n2n+60NTotG+UH8Jpk47d9TNfgS8ft1wyGaCL6+n4zU9zs9WZAFj7SU00foyxDwee10pwDlxj3CkPvxhmP/NMb9f9KcSgLU8CpuXSagAs24driMD/1flazf3wloxp9cOag==");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUWLCeOoVH0yNaImH18l5veVF7YDgwDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALsO6JRi4lJQiG2Xf75cFrsPdQLB/6Vlq9eQBFUaYzjP9Zrp5tbzOIVh0eOW+PO1wZEGuY0eUCo1mQc2uxw0NTJovr1QxFHzQbNeBhLGl42ssfusVfOtNhVuc5EjQ9zQYjqOVnGmgFThsXpeL60jEnBR3tkXUJkC2DDuIzHyNP16E6CKpcVPTXomIV+zIf46EtV6Khe+BPJw18LeGaEcdNEJhpFi/5h3tk/ltM57fVTz7rwduhZX3N1DA8vaLFPEj+nGT+FZr3wzAj7mmKV8knhI8v4v01hYGJE8H2Qu9E2MSF9ja2n227n/VGI88qrPAm+3A4cL7GYbo6TKP3tcHj0CAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAGRbfz4Jbhz+WQ3biCNY9XcWAsOwG6s3mKogukwUOLJZIMBOtCta5WZhqjrVT3dGT6EIKb7jmTWX0Qh0UgfmIVmsBH0I2VmrL1wPCqD+EiA+zwaC35lOgpV3Io9kYHn2FiuvGy21A8JNi0UWLFmIaqUrYxAYfZvyAUUH9s2G63Fptv/er749nbrkNpSxzPSR/Q1d6PrKPJumA5n4XJXU7/JD5BCjZHNP4JSmjWJNFTz4Gr39yTio/Y+2hYjfPrXAjdY0FmU/p1nuLhImzWKDr0D/kwmfixQg4Ru2vCDqETR42BogicZ5rjpHuJt+KNgaEQauDQe5zq3nhIKBbGKHZTw==");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUIfZM5l7iPPQby9ODouK+wOf2Mp0wDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOl5PoiIbiuf84t8FJGrhyu8XnSv0GmNQwRnW2rcW4n3+r4WJ6NcljaA2Ke25Q9ZlBj6CiuDKUccQmksCKn/xmHTpXDr0dK1LDwXoWOf+f4zrxjQyRzpWeuF8bpm2nMRJ3/XOiV97ySvS2+OLUQjyXOLn+LM45fwowfrnFC6u0NZ0bBP+yWc6wyQ6SGgoF0cFse5wQuzqwnG+Hptur9lEGFcf/vdZ695F4MYU8lopdNEiBOCsd5sRa8Vf5E2Yyzgkvc/MXnlG6N8e4IakB7S7nKWKxZVexC+8WosX1QIJYTKn7nI4St/4tW3KbnMwpPvE9muEiSk0ac2JDPKGu/lEQkCAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAfc9MaaAQS2ymJDoKytxQclQovYJsNOe1XS2BQYFMIQaalOGxEb1gOavbwu9fVR9NMQS5rAmLrsWL1cr4wxXN7LxsmorsKpy1cDrxUVd2KUAsDkdjvO0iH+U/kZiSfBNxWULK6Gb/geu5Fol0Pif6zhvkYVM7vFBbaKwsY986r/BCT5DDSXIkx8h8S9EZZ4EkCNy0KZUQpQXQHO+zVMszof8JAPsI0F2VDBD4OZBCwllGNOe1gIaKbUBe9Q0m64tWOIeRi8b5+rd835ch70XL6V2h23xtSvQ8lMmnDhPJRmS4GKw2SS1HCGKtTb5ch8LyrzcD0F6ho/7X2pscAL+HOQ==");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAO46grXtKFvXSZKC2dXK/kTeUk2XMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC5I4PSSWN8wdtZfgqmQ7OLXESBtpX1h7hJRidm80tLbABNR94gaZ3bck3mvo1NuBTJoY9lFB/1CUPHjciPGo+fzpLJOKyoKafOmKT0PbDDBNFXf4/N80fheh+BKLdyI8j9wCEOlnV5DXr7g1a9EBWxsduFlhCTwjp25GeQib2sVPQsUmXZbbj4zgm9efBKPPVb0sBRnbppZ8Y+1Z7eBwn31+sjT1lzTC1lfVPhSqtgbPfkhjcEUNut7IBcgswm1APAH76mtAx3MhzK6RKGBahXBO720IszTPI6P8s6AhTId6ukK40YB6zGJhjCYAbMevudjGAkEDNblUVMamukex9JAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAChrv4CG5lJeRMuqNT/9QZIe3Zpgn4onz7LQBEdLQzb8+Fhpg2oyw664EksIEbUsrN43spg6GmJQ4kNe3QkHYiz3Ab1NRjA9k32vGmcrFHT9Iio9K9/v0wpTv92HpV3faZr8mRg4CyABEtmL32tI0QjD/WXESVutfZ7dDYTGqQiqKCydo/FE4mQ5YmtWwOXjf4QnmNprUHbh9GN9OO5hSOTums5Ag/yOrUbfrwF5EUh0B4yYAZHoSd1QRCaDDLqVfxYX0nTt8kgPJnkqAdHkHT/L8oXzpeJneXrz6xo+nqgRQ2YQZb2E8CYtuq09vxhykPSgfM9XTwZoKhTzlwfkzbM=");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAOOfdlvuLl1QKOV1RRnGUGgqK+4xMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCnHPbUZMJAcKKiIQxBWYkVN3TWws/r3K8C9/JxrGJU9feOY2zVMxuwyUxWxsIY4mpoTGuZW/XBbkyn1Gzm3TMs6f7a1sHA/hj3i8IlALJxaLvfqkNO6g1xyiZUx4Lk3x2+Qa6m2ZzGJtG1Eg6Dl3h5EXPmOzNmTJ1c+L4C85txdS75/FkMuwI6eUvqBgZ5SYFsQpms/poseohbq4v1xOrj3y04Jjqn34XLTzeNTskdPMX0+mnzHDsUOg6jUdkilIJ23ElC+MNBrUQPQZjFj0dlucIl/IBdaqvUilzKUkF0HYCTkiTbfH0zWsp5HRoDSiH0MBmMPLSZzr3hdBBzdmkRAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAH6tGSNIlh0kMRN9o+hL8UtR9E5Yaojd3JLMOgaZcEhylOlkBXGLT2YlU1j1ZDMO9DbjPrSLI9lMgDEqR4iOVO9uruVOVirhtwJLHY5NnHdi43ZoWAfysX8rX5W3BmfNycpkUPxLgX0ttE+G8rWLbu6OY8j9G7UxQvgvvw7ImRGRadYUsZ+mV8qhia0DYNIPGNRGlJRXvr/pYPIBXa9EpjLdC3/kQkd3CwLCXDhGNcmMs+vOwhw4jyDYhD4Kv1wNke1w74EiALE73VGQB7SxgVuNAhPp006waM8ojTw5xuxyNrMvLQk+F+JFpnKZ9w6D2semqmpxztV8yLPsJsH/RDg=");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUJY2VvMLf1pfBFybi9BgTDfmJpH0wDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAJyslgJJ8PPGrhM0jlgTCGPCRGehp5yUVO59S3NDJhfPEALHcmL7LI9JquPsNcpz/zZHy9RD9CzTqeErF3tFn/vDySrJu2SRQ2Y3CQH1+BUQnhOgrNJ0z/TLF+7hxXqdIQyCu2p1XjMrk7MJeClInSiXvTAH+kJixdPWamVoaUqx68Hj8Am+hf9a6HIq9Y/mvd+qyyDtYRRT/St8xngibDypY08xNG4+ITl3eKcsUHY4ocPHiLhDlqTUWCrRHgKRgZsipgWv9+RKMlpA4XHeIp3JggZzXdWHcJr1T4A+2UxYmh/6msh/lhoQv9PRZG6pu7jTAu/zTNJL+vWp55FlPcECAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAES6P9/bh4uyDVLZLEY/EXr1UC/44/8Yq/18RY4Z2zyiQyPJn2gT6WM7bBlPZ17+2P49LtJ4YO5P5GFIh6a/LYq1uhBb8geu+qB+e3gMxGX1lBXOL9srT0xceOX6RDoQnV8WlPiYeHXrylz/RUIhg8k1585qFiFo6aZGBC4fHWtCpoqvy3XMeH4RiRrEL2t32dFeTpm1yvKpyBNfj8sv8Ha1dmYTRPGKcO8bGRJFShoqkTktmscQeZank33cssE9mzFXdQioPOo6Fl57qtfc88rW2ppCHIKcfD3QHnQ40joFyWwdHLB4Lm9/kE2XL/oV9aMBvQpMseEISvS7c2gkM8w==");
        approvedSupportCerts.add("MIICvjCCAaagAwIBAgIUWz11C5eKMTnOqvnM/hqfY7xIa34wDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wHhcNMjQwNjIzMDAwMDAwWhcNMjkwNjIzMDAwMDAwWjAZMRcwFQYDVQQDDA5HbGVuIEhhc3NlbG1hbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMSKoLptXuM0Zda6pHDoHI0s6tizoYMjCkbvWIhxQ/juqZ66CYcKd9Kz4o/qA9LxAiZvcaKyk2D4g7Qt5S9HVIWKlZQROPLbR6w+PpGo5O4KztiOVdXXV4hPs4tGoj+02VUGZr1ACWYMnk89PVvrIORbA4KavinFj1cMkC63rlMj95KvWCtdzKPmvKChCa/JwkrBDIj/Iu1cfCR4okO6Bbvn2/fQuO7gCmaEBGHSkCBskmbL0URI/6l7RnNb75C1A9xMGH7Jg7jfr2jPy6qINoHgFhYHX0+DhoWHuHzgYn2vIEeDVVNm6NW3sza6wh5VWhxxguZTWGYKUVqqShk3XacCAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAqRnej21WrRUfbuhNOBUF2++lpI0qWsLco+idwrhoOUV36rmwtgcWRQL7GYc+wPwFdosSBEotengZ+lkNbJAY1X54Yo7P+sxyhr/BPf99+hVkhA3TQmvrS2MS0K3LMefaF+lHmh/eWtP7AIuaIivJzRngUka/jetG7LrmBZSd8dM3tfI7Gh7RYm50vFt28M0NOWQJdyQZfc6i4Z/wtHIODYBSo2wRvfewmtWjg3OJpC5+861ibpEyT11omVo1UMGHxAnT2dPbUCOjKKVf+mYIsNx/Hq6ktxzLpeLt7ksUEwxWtTs/Ak4QffE78xV/PfQfc8oM6cuI/M08kNqhPWxG6A==");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAKHoW6/XSC+VY3x3qsHOxmKBCkleMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCshtvYv0hrm0U9+e9lhzRx0H/GVr3dqil1v8WA4RJecm6OwSO+lhJf7yQ+u9cFH/6cDHe5KoZrHsS6CLgkuXjZsdpzihDWf8/x895kGpv5ALJwtPMD4deTLAjjh2WMVJZ+oZZaJgO3wwAkCuqEnadsBA7LObGvqRimljyKC10evRMuZVWvaL8VV/dIy12u7feB/x/18Og7296Wcn4oKUNdBBl3J3eQkaDrrA9yOtKCFxu9y/axOePl2+tU/FUdTiRCywRx4uKBt5wmPqbROwaproKG0blcM1vI93VHWUlDtaYcxBTBWsjk14D2pIIMB+FCuWt9tOshSU1zSs3Ky6SJAgMBAAEwDQYJKoZIhvcNAQELBQADggEBACb/392hh4UG8uBI3rMwpf4FgQpLKy1Jq9xT5/uJ5wRE0VSEo3Ppdn+9v4XluHoO3FHxNWxroMxv8XLUFNFUe4CoeIZmGkeCTKhda+vvupacY0YHz4ZlxR9GXWfbXuraHFxSznAKwy1UAqFP2446izg/Xc5ahKm9qQoEhepeMEXM0HPjVUDanvfgpbAeHr9+sp9qVNcu3RZNXdBKWJesFwQ2eQhYXzMnp16Kw1nqeIamNNCkYt+bRlLhKzdyImJIOq5gCNttdlhxt2BnKeTWmh7Rr9L8JfbOcyPIHB32HRRzc2GSwB2yjlbXTCGxamJFtQd8dUScgNMOrfEFOc5r15k=");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAP0sinw+Qtsvg+dNnWyE31as/c1DMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCPFkmg21vbAAr949y1vtJZqREAJXqe2YyVWnvaooX2SvhZah2NeE7YEOTnJQw465rhCgAQFcxUBVi0Sx5pAc/tXFTQVyGZes3/uHe++1dscFSOLvrJC/oqcXo9ndKJGIt8g4KqEhbFRBGU+EOBfbd0qZy61g/fl5xF243hApyqlumogmqaW7HNO2ArTD02C7y+KaFJ1Rb0qWXT/cq9LHhD7t2XK/qAdRE0horgjC1zZCZR4Vh1E8Uf2OnbhU4pGVkOhRyBotOQblA74rbZR0/KoDQ2YDKRIWRnQJEvGr1e6THMDQPI/yYwxrXc2CkrR5mNfv/Irmba56YuVZKZQwVfAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAFu0WVmcPt7tPhuiZB+ZMMOVAFfQwjsF8YEZ8VEPAy9DUmDNo5qaU5LybzXs/nlJnOnYiG0SbX0761Z6Yf38YZTMkW2/rXTwSLqUO9jOqndtuzPViRy+nqWKy2q+3h185rNnUzAytpm1cPmOsbXjUOxxkooAXYjafVo+5fWDm56WZ+LJVJuIblhJ3Q1zKJLwEcu17ZcyXcO6RdyU0taewYvulMvZJkncRmQLQT+hyqxLcLCYeDKkRt/NvUk2qyVkErsvuVTwfRSuztq5GdMvtn5q0Yb3lj6+dPMUt8Kdx4cUlVi3jChRqUFRv99OC2uGGNph4jv5KWGWybaFXOxrxkI=");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAPZHuLf14I6tVZBzwJASpXp7YOgUMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDACb+xxOgPqKPboy8q00vWeZImrZ/Sx/2W1LTrR2d803thX1Xb70A2S5rW2lPZXfrGOq6ZpA1DLNSQGjFRO6gtilCG8gYGRQR70/maaKqLrGXk7iSFA8hQvQHF6wX15Zp3fMeZsQ6LTB8zB23k64uk2rk4O+FquWmxrf3jiBEoWUH5uWWzGITUEQT0CeLlINRGuY9qr/dX65Cb0Z36zoCIabG7lbJAu881lqp0npa47eku/0DVwXITUJ7eTQdpvmqhc51gq2+EXFKUXHXUZwg8wWEAf4kCH0UidMVfavtnU+KiyQcTJFWVB5tunynLhSU0DTdUkDJdSK6p24+Nb+eZAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAJKZKaGDxHJ95aAMUk5CxWiX+jki/DxfkdZGv5MzHb4rIl0ApL5Hwhh9RkQ05TmBFHo616kYWUWdFGT6gsXwCkuNnmfq0UZn7JgmCMT1by7esAZ04TfH+S4Vv/xe7or20sBkDmDm9lgUlA9tslhgoSF3bE8prwtzFzdncCo2r9r65wxhC9Udh56Cngwabozb8PE5kJ3PEJFrulKQrZUekXCFe4lKnhrMSVaPoMBAK4Al258SEIYs2vKCPGdchGqm3W4I7eIrxKqyoYmWNgg+MkohQbxSpSUmxv9uLY/XSJo8Pb0gJwl8vyKPNpp8bhdoP47aiw4PLMZLaIYPwA0hCQ8=");
        approvedSupportCerts.add("MIICvzCCAaegAwIBAgIVAJaSo/RYJEkTqDwE40Vr7rehAYCAMA0GCSqGSIb3DQEBCwUAMBkxFzAVBgNVBAMMDkdsZW4gSGFzc2VsbWFuMB4XDTI0MDYyMzAwMDAwMFoXDTI5MDYyMzAwMDAwMFowGTEXMBUGA1UEAwwOR2xlbiBIYXNzZWxtYW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDYsJroFtKGeJDnq9WbJTjaNzeeY+KEEbdpg5KsS4NE0HW5Lm5gdQ7pd6N2u8Ae5xfDpATqgS2eF/qTBFiVVBX7xAneKVrgAYFNTquP1nhrpq3NtTF7NLVFBiyCsJ0LSLWdObp49XVt/0OspjDa5M/+oUdlatbn6EjUv/77AXiG4ACqdXy7P3rRjPbeikW8DWbsGRYx9lwRPPO9O24fxumKYyrqk/AAyuCINaKnKxiKYv3dR82LgC5oTovwXPASt/ebbZaHxvV1/K0+ksSLB5uF0DseOT+hkcHNWyOgJfYEkSXOARr3XKeGQprwDLF4oghqsmkU2E3RJfrSQrApkdMDAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAJ3m5R6s0WG/XU7SLOKf1+htW2VuCgyVnfL4tN5a2QTEYxDC+Cbx+m9sq1ZFqFAl2TE0iEdB9ZPnvILq9oUEwIw0YOEw1dDNPhen2b49h/4wisVhxyOGiNLukkjtnSS2DIoNJrWdkhlNqTot3MR4kRhMjcpgzU2lALkorlo/a7ccSkUHOCaTEqgdmM0kUNYbwJNOCEQ52ZgGkTn+rEGWIqEuXKqEc05NmIS6u9XuIwkRaGV4jvjS8t9IIi3aHyw1nUdARyyDhqaf6V6i3zTGeG7x7a9hLXO2jT0kDv2KQTk3A38Ju1PREPM3yAtVgE+U2DCFpNAPLpBQtjpqnFTTvtg=");
    }

    /**
     * Returns true when the candidate's encoded public key equals, byte for byte, the encoded
     * public key of any entry in approvedSupportCerts. A null certificate, a missing key or an
     * empty encoding throws instead of returning false. Entries that parse to null, or that have
     * no key or an empty encoding, are skipped. Every call parses each approved string again, and
     * the loop stops at the first match.
     */
    private boolean certIsApproved(X509Certificate checkX509) throws Exception {
        if (checkX509 == null) {
            throw new Exception("Error, certificate invalid");
        }

        PublicKey checkPK = checkX509.getPublicKey();
        if (checkPK == null) {
            throw new Exception("Error, certificate invalid");
        }
        byte[] checkBytes = checkPK.getEncoded();
        if ((checkBytes == null) || (checkBytes.length == 0)) {
            throw new Exception("Error, certificate invalid");
        }

        for (String appCert : approvedSupportCerts) {
            if (appCert != null) {
                X509Certificate appX509 = ZalrotroFile.readX509Certificate(appCert);
                if (appX509 != null) {
                    PublicKey appPK = appX509.getPublicKey();
                    if (appPK != null) {
                        byte[] appBytes = appPK.getEncoded();
                        if ((appBytes != null) && (appBytes.length > 0)) {
                            if (Arrays.equals(appBytes, checkBytes)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Connects the edit pane's Save button to saveBusinessMessage and its add-file button to
        // addMessageFile. The pane starts with autosend and autoattach set to true, so a saved
        // message is sent straight away unless the user changes that.
        if (businessMessageEditTitledPane != null) {
            businessMessageEditTitledPane.setSaveButtonListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    saveBusinessMessage();
                }
            });
            businessMessageEditTitledPane.setAddFileButtonListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    addMessageFile();
                }
            });
            businessMessageEditTitledPane.setAutosendValue("true");
            businessMessageEditTitledPane.setAutoattachValue("true");
        }
    }

    /**
     * Both navigation handlers pass failures from displayPage to handleError instead of letting
     * them propagate to the FXML event handler.
     */
    @FXML public void gotoBusinessMasterFile() {
        try {
            sceneController.displayPage("BusinessMasterFile.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // The support text starts without a ticket number. generateSupportReference later rewrites
        // it with the ticket appended.
        support_reference.setZalrotroElementValue("Software version: 3.0.67, Support ticket: ");

        updateReportE();

        // Registering this controller lets the scene controller reach it, and updateIn60 starts
        // the periodic refresh. The null check on downloadThread keeps a repeated display from
        // starting a second timer while one is pending.
        sceneController.setBusinessMessageListController(this);
        updateIn60();
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The pane map is created here, so this method must run before displayPageE and
        // updateReportE, which clear and fill the map.
        super.loadPage(sceneController, params);
        this.businessMessageTitledPanes = new HashMap<>();
        // super.loadPage is expected to set sceneController. A null value stops loading, because
        // every later step reaches the API through it.
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
    }

    /**
     * Starts one background thread that sleeps 60000 ms (60 seconds), clears downloadThread, and
     * then, only while BusinessMessageList.fxml is the page on show, downloads new files and
     * schedules the next round. Clearing the field before the recursive call is what lets
     * updateIn60 create the next thread, and leaving the page ends the chain. An interrupt from
     * stopDownloadThread during the sleep lands in the catch and goes to handleError.
     */
    public void updateIn60() {
        if (downloadThread == null) {
            downloadThread = new Thread(() -> {
                try {
                    Thread.sleep(60000);
                    downloadThread = null;
                    if (sceneController.isOnPage("BusinessMessageList.fxml")) {
                        sceneController.downloadNewFiles();
                        updateIn60();
                    }
                } catch (Exception e) {
                    handleError(e);
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Can be called from a non-JavaFX thread. The refresh is queued with Platform.runLater, so
     * updateReportE, which changes the scene graph, runs on the JavaFX thread.
     */
    public void updatePage() {
        try {
            Platform.runLater(() -> {
                try {
                    updateReportE();
                } catch (Exception e1) {
                    handleError(e1);
                }
            });
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Interrupts the pending refresh and clears the field, so a later updateIn60 can start a new
     * thread. When nothing is pending it does nothing.
     */
    public void stopDownloadThread() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    /**
     * Puts the link text on the clipboard in two formats, plain text and an HTML anchor, so a
     * paste target that accepts either one receives the link.
     */
    @FXML public void copyVideoUrl() {
        handleSuccess("Link copied. Please paste into your web browser.");
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(videosLink.getText());
        content.putHtml("<a href=\"" + videosLink.getText() + "\">" + videosLink.getText() + "</a>");
        clipboard.setContent(content);
    }

    /**
     * HostServices can be absent. In that case no browser is opened and the user is told to copy
     * the link by hand.
     */
    @FXML public void openVideosPage() {
        HostServices hostServices = sceneController.getHostServices();
        if (hostServices == null) {
            handleError("Error, unable to open link. Right click the link and select Copy.");
            return;
        }
        hostServices.showDocument(videosLink.getText());
    }

    /**
     * Grants a support holder access in three steps: it saves a backup copy of the business file
     * through saveBackupZalrotroFileAPI, adds the holder's certificate to that copy, and sends the
     * copy, addressed only to that certificate, under the support reference. A
     * PreviouslyCompleteException from addPublicKeyPem is printed and otherwise ignored, so the
     * send still happens. Any other failure propagates to the polling loop in
     * generateSupportReference.
     */
    public void generateSupportReferenceGrantAccess(String name, String cert, X509Certificate x509, String supportReference) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.saveBackupZalrotroFileAPI(false, true, null, null, false);
        try {
            zalrotroAPI.addPublicKeyPem(cert, null);
        } catch (PreviouslyCompleteException e) {
            e.printStackTrace();
        }
        Document recipients = buildRecipientDocument(cert, x509);
        sceneController.sendFile(zalrotroAPI, recipients, supportReference);
        handleSuccess("File sent to " + name);
    }

    /**
     * Requests a support ticket, shows it in the support label, and then polls for the support
     * certificate on a worker thread, every 10 seconds for at most 20 attempts (about 200 seconds
     * in all). The first non-empty certificate decides the outcome: its public key must be
     * approved and it must be signed, otherwise an exception ends the polling. A WaitException is
     * only reported, and polling goes on with the next attempt.
     */
    @FXML public void generateSupportReference() {
        if (sceneController != null) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String supportReference = sceneController.generateSupportReference();
                            // The label is updated through Platform.runLater because this code
                            // runs on the worker thread, not the JavaFX thread.
                            Platform.runLater(() -> support_reference.setZalrotroElementValue("Software version: 3.0.67, Support ticket: " + supportReference));

                            // Poll for the support certificate
                            for (int i = 0; i < 20; i++) {
                                // The sleep comes before each request, so the first check happens
                                // 10 seconds after the ticket is issued.
                                Thread.sleep(10000);

                                try {
                                    String cert = sceneController.getSupportCert(supportReference);
                                    if ((cert != null) && (!cert.isEmpty())) {
                                        X509Certificate x509 = sceneController.getUpdatedCertificate(cert);
                                        // Approval is checked before the signature, so an unknown
                                        // certificate is rejected with its common name in the
                                        // error text. That name is read without verification and
                                        // is used only for display and the success message.
                                        if (certIsApproved(x509)) {
                                            boolean isSigned = sceneController.x509CertificateIsSignedBoolean(x509);
                                            if (!isSigned) {
                                                throw new Exception("Error, requesting support certificate is not verified");
                                            }
                                            String name = sceneController.getX509CertificateCommonNameUnverified(x509);
                                            generateSupportReferenceGrantAccess(name, cert, x509, supportReference);
                                            return;
                                        } else {
                                            throw new Exception("Error, certificate is not approved for " + sceneController.getX509CertificateCommonNameUnverified(x509));
                                        }
                                    }
                                } catch (WaitException e) {
                                    handleError(e);
                                }
                            }
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                }).start();
            } catch (Exception e) {
                handleError(e);
            }

            // This runs on the JavaFX thread right after the worker starts, not when the support
            // flow finishes. Failures from restarting the lock timeout are ignored.
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Sends the current business file to the certificates selected in the edit pane. When none is
     * selected, buildRecipientDocument throws, the error reaches handleError, and nothing is sent.
     * The lock timeout is restarted whether or not the send succeeded.
     */
    @FXML public void sendFile() {

        try {
            Document document = buildRecipientDocument();
            sceneController.sendFile(document);
            handleSuccess("File sent");
        } catch (Exception e) {
            handleError(e);
        }

        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Builds the recipient document as a chain of elements in the zalrotro namespace: gx:zalrotro,
     * then gx:business, then gx:zalrotroCertificateList, with the gx prefix declared on the root.
     * Each selected pair contributes only its certificate; the display name held in the pair's
     * value is not written. A null or empty selection throws, and signMessage catches that and
     * saves without recipients.
     */
    protected Document buildRecipientDocument() throws Exception {
        Document document = docBuilder.newDocument();
        Element rootel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        rootel.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(rootel);

        Element businessel = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        rootel.appendChild(businessel);

        Element gclel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotroCertificateList");
        businessel.appendChild(gclel);

        boolean hasrecipient = false;
        List<Pair<ZalrotroCertificate, String>> certs = businessMessageEditTitledPane.getSelectedCertificates();
        if (certs != null) {
            for (Pair<ZalrotroCertificate, String> gcp : certs) {
                ZalrotroCertificate gc = gcp.getKey();
                gc.appendToElement(document, gclel);
                hasrecipient = true;
            }
        }
        if (!hasrecipient) {
            throw new Exception("Error, no recipients for the file");
        }

        return document;
    }

    /**
     * Uses the same element chain as the selection-based builder, but with exactly one
     * gx:zalrotroCertificate that holds the public key identifier computed from x509 and the
     * certificate text unchanged. It addresses a file to a single support certificate and never
     * throws for a missing recipient.
     */
    protected Document buildRecipientDocument(String cert, X509Certificate x509) throws Exception {
        Document document = docBuilder.newDocument();
        Element rootel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        rootel.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(rootel);

        Element businessel = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        rootel.appendChild(businessel);

        Element gclel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotroCertificateList");
        businessel.appendChild(gclel);

        Element gcel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotroCertificate");
        gclel.appendChild(gcel);

        Element pkiel = document.createElementNS("http://www.zalrotro.com.au/", "gx:publicKeyIdentifier");
        gcel.appendChild(pkiel);
        pkiel.setTextContent(sceneController.calculatePublicKeyIdentifier(x509));

        Element certel = document.createElementNS("http://www.zalrotro.com.au/", "gx:publicCertificate");
        gcel.appendChild(certel);
        certel.setTextContent(cert);

        return document;
    }

    /**
     * PDF and CSV export are not offered for this list. Each of the three export hooks only
     * reports that.
     */
    @Override
    public void pdfCurrentPage() {
        handleError("Saving PDF file not supported on this page");
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        handleError("Saving PDF file not supported on this page");
    }

    @Override
    public void csvCurrentPage() {
        handleError("Saving csv file not supported on this page");
    }

    @FXML private Label nomessageslabel;

    /**
     * Shows the empty-list label only when no BusinessMessageTitledPane is among the vbox
     * children. Setting managed to false as well as invisible keeps the hidden label from taking
     * layout space.
     */
    private void setNoMessagesMessage() {
        boolean hasmessage = false;
        for (Node n : businessmessagesvbox.getChildren()) {
            if (n instanceof BusinessMessageTitledPane) {
                hasmessage = true;
                break;
            }
        }
        if (hasmessage) {
            nomessageslabel.setVisible(false);
            nomessageslabel.setManaged(false);
        } else {
            nomessageslabel.setManaged(true);
            nomessageslabel.setVisible(true);
        }
    }

    /**
     * Returns the pane for the message's identifier, creating it if needed. Returns null when the
     * message or its identifier is null, or when creation fails. An existing pane only gains the
     * message's source file name, unless usedFileNames already holds that name. A new pane is
     * appended when last is true. When last is false it is inserted before the first message pane,
     * which puts a newly saved message at the top while any non-pane children stay in front. The
     * signature and identity checks run once, when the pane is created.
     */
    public BusinessMessageTitledPane addOrUpdateBusinessMessageTitledPane(BusinessMessage businessMessage, boolean last, String currentfilename, Set<String> usedFileNames) {
        if (businessMessage == null) {
            return null;
        }

        String messageIdentifier = businessMessage.getBusinessMessageIdentifier();
        if (messageIdentifier == null) {
            return null;
        }

        BusinessMessageTitledPane bmtp = businessMessageTitledPanes.get(messageIdentifier);
        if (bmtp != null) {
            String fn = businessMessage.getSourceBusinessFileName();
            // A null usedFileNames, as saveBusinessMessage passes, means every duplicate adds its
            // file name. Example: message M is seen first from f1 and then from f2. The second
            // call finds the pane and adds f2, because only f1 is in the set.
            if (usedFileNames == null || !usedFileNames.contains(fn)) {
                bmtp.addSourceBusinessFile(fn);
            }
            return bmtp;
        }

        try {
            bmtp = new BusinessMessageTitledPane();
            bmtp.getZalrotroController().initialize();
            if (!last) {
                ObservableList<Node> children = businessmessagesvbox.getChildren();
                int index;
                // The loop stops at the first pane. With no panes, index ends at children.size(),
                // so the insert amounts to an append.
                for (index = 0; index < children.size(); index++) {
                    Node n = children.get(index);
                    if (n instanceof BusinessMessageTitledPane) {
                        break;
                    }
                }
                businessmessagesvbox.getChildren().add(index, bmtp);
            } else {
                businessmessagesvbox.getChildren().add(bmtp);
            }
            bmtp.setBusinessMessageListController(this);

            // Both checks run before the pane is filled, so the pane can show their results.
            // Neither throws; each returns false on any error.
            boolean signatureValid = verifyMessageSignature(businessMessage);
            boolean idVerified = verifyMessageCertSigned(businessMessage);

            bmtp.setBusinessMessageElement(businessMessage, currentfilename, signatureValid);
            bmtp.setSignatureVerified(signatureValid, idVerified);
            // Registering the pane in the map makes later messages with the same identifier take
            // the update branch above instead of creating a new pane.
            businessMessageTitledPanes.put(messageIdentifier, bmtp);
            return bmtp;
        } catch (Exception e) {
            handleError(e);
        }
        return null;
    }

    /**
     * Hook for subclasses. The base list keeps every message.
     */
    protected boolean checkMessageFilter(BusinessMessage bm) {
        return true;
    }

    /**
     * Merges the messages of every business returned by getBusinessMessages into one list, keeping
     * those that pass checkMessageFilter. Returns null when there is no data or no business, which
     * updateReportE treats as an empty page. A business with no messages is represented by a
     * made-up message that carries a fresh identifier, the business file name and the business
     * update time, so the file still appears as a link.
     */
    protected ArrayList<BusinessMessage> buildMessageArrayList() throws Exception {
        ZalrotroTrnXBRL zalrotroTrnXBRL = sceneController.getBusinessMessages();
        if (zalrotroTrnXBRL == null) {
            return null;
        }

        ArrayList<Business> bs = zalrotroTrnXBRL.getBusinessArrayList();
        if ((bs == null) || (bs.size() == 0)) {
            return null;
        }

        ArrayList<BusinessMessage> al = new ArrayList<>();

        for (Business b : bs) {
            ArrayList<BusinessMessage> bal = b.getBusinessMessageArrayList();
            boolean hasmessage = false;

            if ((bal != null) && (!bal.isEmpty())) {
                for (BusinessMessage bm : bal) {
                    if (checkMessageFilter(bm)) {
                        al.add(bm);
                    }
                    // hasmessage is set for every message found, whether it passed the filter or
                    // not, so a business whose messages were all filtered out gets no link entry.
                    hasmessage = true;
                }
            }

            if (!hasmessage) {
                // just a link to the business file
                BusinessMessage linkBM = new BusinessMessage();
                linkBM.assignUUIDToBusinessMessageIdentifier();
                linkBM.setMessageText("No message, just a link to the business file.");
                linkBM.setSourceBusinessFileName(b.getBusinessFileName());
                linkBM.setBusinessMessageTime(b.getUpdateTime());
                // The link entry takes this controller's message type, so a subclass's link
                // entries carry that subclass's type.
                linkBM.setMessageType(getMessageType());
                al.add(linkBM);
            }
        }

        return al;
    }

    /**
     * Refreshes the page in three steps. First it clears the vbox and the pane map on the calling
     * thread, which has to be the JavaFX thread because this changes the scene graph. Then a
     * worker thread reads the file's recipient certificates and labels them. Finally the panes are
     * built and shown on the JavaFX thread. The file name is read up front, so the worker and the
     * sort below use the file that was open when the refresh began.
     */
    protected void updateReportE() throws Exception {
        businessmessagesvbox.getChildren().clear();
        businessMessageTitledPanes.clear();

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        String filename = zalrotroAPI.getFileName();

        new Thread(() -> {
            try {
                ZalrotroTrnXBRL fileAccessTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();

                ArrayList<Pair<ZalrotroCertificate, String>> certpairs = new ArrayList<>();
                if (fileAccessTrnXBRL != null) {
                    Business business = fileAccessTrnXBRL.getBusiness();
                    if (business != null) {
                        ZalrotroCertificateList gcl = business.getZalrotroCertificateList();
                        if (gcl != null) {
                            // Each recipient certificate gets a display label for the edit pane's
                            // certificate list.
                            for (ZalrotroCertificate item : gcl.getZalrotroCertificateList()) {
                                String cn = null;
                                try {
                                    X509Certificate x = null;
                                    try {
                                        // The updated certificate is preferred. If fetching it
                                        // fails, the PEM saved in the file is parsed instead.
                                        x = sceneController.getUpdatedCertificate(item.getPublicCertificate());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // use the saved cert
                                        x = sceneController.readX509CertificatePEM(item.getPublicCertificate());
                                    }
                                    boolean isset = false;
                                    cn = sceneController.getX509CertificateCommonNameUnverified(x);
                                    // A common name is accepted only when it is non-empty and does
                                    // not already contain the word verified in any letter case. A
                                    // name that does contain it is labelled Invalid instead of
                                    // receiving a second status tag. Otherwise the suffix follows
                                    // x509CertificateIsSignedBoolean: a signed certificate with
                                    // common name N is shown as N (Identity verified), an unsigned
                                    // one as N (NOT verified).
                                    if ((cn != null) && (!cn.isEmpty()) && (!cn.toLowerCase().contains("verified"))) {
                                        boolean isSigned = sceneController.x509CertificateIsSignedBoolean(x);
                                        if (isSigned) {
                                            cn = cn + " (Identity verified)";
                                        } else {
                                            cn = cn + " (NOT verified)";
                                        }
                                        isset = true;
                                    }
                                    if (!isset) {
                                        cn = "Invalid";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure while reading or checking a certificate labels it
                                    // Invalid rather than dropping it, so the recipient list keeps
                                    // every certificate entry.
                                    cn = "Invalid";
                                }
                                certpairs.add(new Pair<>(item, cn));
                            }
                        }
                    }
                }
                String fromName = sceneController.getFASIdentityFullName();

                // UI work resumes on the JavaFX thread, where the message list is built, sorted
                // and turned into panes.
                Platform.runLater(() -> {
                    try {
                        ArrayList<BusinessMessage> al = buildMessageArrayList();
                        if (al != null) {
                            // The lambda takes its parameters in reverse order, so every
                            // comparison below sorts newest first. Timestamps are compared as
                            // text, which matches time order for the fixed-width UTC format that
                            // buildBusinessMessageAndSaveFiles writes. Messages without a time go
                            // after those that have one. Ties fall to the identifier and then to
                            // toString, both also descending.
                            al.sort((bm2, bm1) -> {
                                String t1 = bm1.getBusinessMessageTime();
                                String t2 = bm2.getBusinessMessageTime();
                                if ((t1 != null) && (!t1.isEmpty())) {
                                    if ((t2 == null) || (t2.isEmpty())) {
                                        return 1;
                                    }

                                    int res = t1.compareTo(t2);
                                    if (res != 0) {
                                        return res;
                                    }
                                } else if ((t2 != null) && (!t2.isEmpty())) {
                                    return -1;
                                }

                                String i1 = bm1.getBusinessMessageIdentifier();
                                String i2 = bm2.getBusinessMessageIdentifier();

                                String bm1sf = bm1.getSourceBusinessFileName();
                                // The identifier is prefixed 0_ for messages from the open file
                                // and 1_ otherwise. Example: with file A open and two messages at
                                // the same time, identifier x from A and y from B give the keys
                                // 0_x and 1_y. 1_y sorts first because the order is descending.
                                if ((bm1sf != null) && (bm1sf.equals(filename))) {
                                    i1 = "0_" + i1;
                                } else {
                                    i1 = "1_" + i1;
                                }

                                String bm2sf = bm2.getSourceBusinessFileName();
                                if ((bm2sf != null) && (bm2sf.equals(filename))) {
                                    i2 = "0_" + i2;
                                } else {
                                    i2 = "1_" + i2;
                                }

                                if ((i1 != null) && (!i1.isEmpty())) {
                                    if ((i2 == null) || (i2.isEmpty())) {
                                        return 1;
                                    }

                                    int res = i1.compareTo(i2);
                                    if (res != 0) {
                                        return res;
                                    }
                                } else if ((i2 != null) && (!i2.isEmpty())) {
                                    return -1;
                                }

                                // now compare toString
                                return bm1.toString().compareTo(bm2.toString());
                            });

                            // Collects the source file of each message handled so far. A name is
                            // added only after its call, so the current message's own file is not
                            // yet in the set when its pane is looked up.
                            Set<String> usedFileNames = new HashSet<>();
                            for (BusinessMessage bm : al) {
                                try {
                                    addOrUpdateBusinessMessageTitledPane(bm, true, filename, usedFileNames);
                                    usedFileNames.add(bm.getSourceBusinessFileName());
                                } catch (Exception e1) {
                                    handleError(e1);
                                }
                            } // for each bm
                        }
                        // These run even when the list is null, so the empty label, recipient list
                        // and sender name are set on every refresh that reaches this point.
                        setNoMessagesMessage();
                        businessMessageEditTitledPane.setCertificateList(certpairs);
                        businessMessageEditTitledPane.setFromName(fromName);
                        handleSuccess("Loaded");
                        postSuccessUpdateReportAction();
                    } catch (Exception e1) {
                        handleError(e1);
                    }
                });
            } catch (Exception e) {
                // Errors from the worker are handed back to the JavaFX thread before they are
                // shown.
                Platform.runLater(() -> handleError(e));
            }
        }).start();
    }

    /**
     * Called only after a refresh on the JavaFX thread completes without an exception. The base
     * version does nothing.
     */
    protected void postSuccessUpdateReportAction() {
        // override
    }

    public String getX509CertificateCommonName(X509Certificate cert) throws Exception {
        return sceneController.getX509CertificateCommonNameUnverified(cert);
    }

    /**
     * Reads the common name without verifying the certificate. This overload parses PEM first and
     * throws when that gives null.
     */
    public String getX509CertificateCommonName(String certString) throws Exception {
        X509Certificate cert = sceneController.readX509CertificatePEM(certString);
        if (cert == null) {
            throw new Exception("Unable to read cert");
        }
        return sceneController.getX509CertificateCommonNameUnverified(cert);
    }

    /**
     * Computes the legacy message checksum. Time, sender name, message text and declaration text
     * are joined with no separators, hashed with SHA-1 and Base64 encoded on one line. A null
     * field is appended as the text null, and getBytes uses the platform default charset, so the
     * result depends on both. buildBusinessMessageAndSaveFiles stores this value, and
     * verifyMessageSignature recomputes it for comparison.
     */
    public String calcMessageDigest(BusinessMessage businessMessage) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(businessMessage.getBusinessMessageTime());
        sb.append(businessMessage.getMessageFromName());
        sb.append(businessMessage.getMessageText());
        sb.append(businessMessage.getDeclarationText());

        MessageDigest md = ZalrotroAUSKey.calcDigestBytes(sb.toString().getBytes(), "SHA-1");

        Base64 b64oneline = new Base64();
        return b64oneline.encodeAsString(md.digest());
    }

    /**
     * Checks the sender's identity: it fetches the updated form of the certificate saved with the
     * message and returns whether that certificate is signed. Any failure, including a missing
     * certificate, gives false.
     */
    protected boolean verifyMessageCertSigned(BusinessMessage businessMessage) {
        try {
            String savedCert = businessMessage.getMessageFromCertificate();
            X509Certificate x = sceneController.getUpdatedCertificate(savedCert);
            return sceneController.x509CertificateIsSignedBoolean(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a message in one of two formats. With a hashed section, the SignedInfo document is
     * rebuilt, digested with SHA-256 and checked against the saved signature and certificate; then
     * the SHA-1 digest of the canonical hashed section must equal the saved digest. Without a
     * hashed section, the legacy path is used. Any missing value or exception returns false.
     */
    protected boolean verifyMessageSignature(BusinessMessage businessMessage) {
        boolean passed = false;
        try {
            MessageHashedSection mhs = businessMessage.getMessageHashedSection();
            if (mhs != null) {
                String signingCert = businessMessage.getMessageFromCertificate();
                String savedSignature = businessMessage.getMessageSignature();
                if ((signingCert != null) && (!signingCert.isEmpty()) && (savedSignature != null) && (!savedSignature.isEmpty())) {
                    Document signedInfoElementDoc = docBuilder.newDocument();
                    businessMessage.appendSoapSignedInfo(signedInfoElementDoc, null);
                    DigestInfo dii = sceneController.calcDigestSHA256(signedInfoElementDoc.getDocumentElement());
                    if (sceneController.verifySignature(dii.getEncoded(), savedSignature, signingCert)) {
                        // The signature check alone does not set passed. The hashed section is
                        // also digested again and compared with the saved digest, and both
                        // conditions must hold for true.
                        Document messageHashedSectionElementDoc = businessMessage.buildMessageHashedSectionC14nDocument();
                        if (messageHashedSectionElementDoc != null) {
                            MessageDigest mhsd = sceneController.calculateSHA1Digest(messageHashedSectionElementDoc.getDocumentElement());
                            Base64 b64oneline = new Base64();
                            String calcedDigest = b64oneline.encodeAsString(mhsd.digest());

                            String savedDigest = businessMessage.getMessageHashedSectionDigest();
                            if ((calcedDigest != null) && (calcedDigest.equals(savedDigest))) {
                                passed = true;
                            } else {
                                passed = false;
                            }
                        } else {
                            passed = false;
                        }
                    } else {
                        passed = false;
                    }
                } else {
                    passed = false;
                }
            } else {
                // Legacy format: the stored checksum is recomputed and compared first, then a
                // signature over that checksum and the file digests is checked.
                String savedSigChecksum = businessMessage.getMessageDigest();

                String sigChecksum = calcMessageDigest(businessMessage);
                Base64 b64oneline = new Base64();

                // When the recomputed checksum differs from the saved one, passed keeps its
                // initial false and no signature check runs.
                if ((savedSigChecksum != null) && (sigChecksum != null) && (sigChecksum.equals(savedSigChecksum))) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(savedSigChecksum);

                    // Sorting reorders the message's own file list to match
                    // buildBusinessMessageAndSaveFiles, which also sorts before joining the
                    // digests. File contents are not hashed again here; only the saved file
                    // digests are used.
                    businessMessage.sortBusinessMessageFile();

                    for (int j = 0; j < businessMessage.getBusinessMessageFileCount(); j++) {
                        BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(j);
                        String savedFileChecksum = bmf.getMessageFileDigest();

                        sb.append(savedFileChecksum);
                    }

                    String savedSignature = businessMessage.getMessageFromSignature();
                    String savedCert = businessMessage.getMessageFromCertificate();

                    if ((savedSignature != null) && (savedCert != null)) {
                        // The joined Base64 text itself, not a hash of it, is wrapped in a
                        // DigestInfo tagged with the SHA-1 algorithm identifier. Its encoding is
                        // passed to checkSignatureValue along with the saved signature and
                        // certificate.
                        ASN1ObjectIdentifier sha1ObjectIdentifier = new ASN1ObjectIdentifier("1.3.14.3.2.26");
                        AlgorithmIdentifier sha1AlgoIdentifier = new AlgorithmIdentifier(sha1ObjectIdentifier, null);

                        DigestInfo di = new DigestInfo(sha1AlgoIdentifier, sb.toString().getBytes());
                        passed = ZalrotroAUSKey.checkSignatureValue(di.getEncoded(), savedSignature, savedCert);
                    } else {
                        passed = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            passed = false;
        }

        return passed;
    }

    /**
     * Gets the destination file on the calling thread first, then downloads on a worker thread.
     * The started message appears at once, and the worker reports completion or an error when the
     * download ends. A failure while choosing the destination stops before any thread starts.
     */
    public void openMessageAttachment(String filename, String originalFilename, String businessFileName, String checksum) {
        try {
            File saveToFile = sceneController.writeOpenOtherFile(originalFilename);
            new Thread(() -> {
                try {
                    sceneController.openBusinessMessageFile(filename, businessFileName, checksum, saveToFile);
                    handleSuccess("Attached file download complete");
                } catch (Exception e1) {
                    handleError(e1);
                }
            }).start();
            handleSuccess("Attached file download started");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Switches to another business file and then shows this same page again, so the list is
     * rebuilt from the newly opened file. setIndexMaxFile runs between the open and the redisplay.
     */
    public void openBusinessFile(String filename){
        try {
            sceneController.openZalrotroFileAPI(filename);
            sceneController.setIndexMaxFile();
            sceneController.displayPage("BusinessMessageList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Changes the status on the given message object and saves it. The message is written to a
     * fresh DOM document and loaded into a blank message in a new container, which is then saved
     * without recipients. The message on screen keeps the new status even if the save fails
     * afterwards.
     */
    public void setMessageStatus(BusinessMessage businessMessage, String value) {
        try {
            if (businessMessage == null) {
                throw new Exception("Error, business message not selected");
            }

            businessMessage.setMessageStatus(value);
            ZalrotroTrnXBRL mx = new ZalrotroTrnXBRL();
            mx.initBusiness();
            Business b = mx.getBusiness();
            if (b == null) {
                throw new Exception("Error, unable to save message");
            }
            BusinessMessage saveBM = b.addBlankBusinessMessage();
            Document doc = docBuilder.newDocument();
            businessMessage.appendToElement(doc);
            saveBM.loadDocumentElement(doc, doc.getDocumentElement());
            sceneController.saveBusinessMessage(mx, null);
            handleSuccess("Saved message status");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The signature digest covers only the signature's date-time string: the SHA-1 of its bytes,
     * Base64 encoded. signMessage stores it, and verifyMessageSignatureSignature recomputes it to
     * compare.
     */
    public String calcSignatureDigest(BusinessMessageSignature bms) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(bms.getMessageSignatureDateTime());

        MessageDigest md = sceneController.calculateSHA1DigestBytes(sb.toString().getBytes());
        Base64 b64oneline = new Base64();
        return b64oneline.encodeAsString(md.digest());
    }

    /**
     * Adds the current user's signature to an existing message and saves it. Returns the saved
     * result, or null after reporting an error. The password is checked again first. The signed
     * text is the message digest, then each file digest in the current order, then the digest of a
     * fresh UTC timestamp. A declaration is added only when no existing declaration carries this
     * user's key.
     */
    public ZalrotroTrnXBRL signMessage(BusinessMessage businessMessage, String passwordString) {
        try {
            if ((passwordString != null) && (!passwordString.isEmpty())) {
                boolean correct = sceneController.reverifyPassword(passwordString.toCharArray());
                if (!correct) {
                    throw new Exception("Error, the entered password is not correct");
                }

                String messageDigest = businessMessage.getMessageDigest();

                StringBuilder digestSB = new StringBuilder();
                digestSB.append(messageDigest);

                for (int i = 0; i < businessMessage.getBusinessMessageFileCount(); i++) {
                    BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(i);
                    digestSB.append(bmf.getMessageFileDigest());
                }

                BusinessMessageSignature bms = new BusinessMessageSignature();

                bms.setMessageSignatureCertificate(sceneController.getBase64PublicKeyOneLine());
                Date date = new Date();
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(date);
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String created_timestamp = isoFormat.format(date);
                bms.setMessageSignatureDateTime(created_timestamp);
                String digestString = calcSignatureDigest(bms);
                bms.setMessageSignatureDigest(digestString);
                digestSB.append(digestString);

                byte[] digestBytes = digestSB.toString().getBytes();

                String cipherString = null;
                // Only digest text shorter than 245 bytes is signed; longer text leaves the
                // signature null, and the null is still stored. For a message built here, with
                // 28-character SHA-1 Base64 digests, n files take (n + 2) × 28 bytes. So up to 6
                // files (224 bytes) are signed, and 7 files (252 bytes) get no signature.
                if (digestBytes.length < 245) {
                    cipherString = sceneController.createSignatureBase64OneLine(digestBytes);
                }

                bms.setMessageSignatureSignature(cipherString);

                businessMessage.addBusinessMessageSignature(bms);

                // The signed message is copied by writing it to a DOM document and loading it into
                // a blank message in a new container, so only this one message is saved.
                ZalrotroTrnXBRL mx = new ZalrotroTrnXBRL();
                mx.initBusiness();
                Business b = mx.getBusiness();
                if (b == null) {
                    throw new Exception("Error, unable to save message");
                }
                BusinessMessage saveBM = b.addBlankBusinessMessage();
                Document doc = docBuilder.newDocument();
                businessMessage.appendToElement(doc);
                saveBM.loadDocumentElement(doc, doc.getDocumentElement());

                // alreadySigned looks at the declarations on the original message. When a new
                // declaration is needed, it is added to the copy that gets saved.
                boolean alreadySigned = false;
                for (int i = 0; i < businessMessage.getMessageDeclarationCount(); i++) {
                    MessageDeclaration md = businessMessage.getMessageDeclaration(i);
                    String decCert = md.getDeclarationCertificate();
                    if ((decCert != null) && (sceneController.publicKeyIsMine(decCert))) {
                        alreadySigned = true;
                        break;
                    }
                }

                if (!alreadySigned) {
                    MessageDeclaration messageDeclaration = saveBM.addMessageDeclaration();
                    messageDeclaration.assignUUIDToDeclarationIdentifier();
                    messageDeclaration.setDeclarationTime(created_timestamp);
                    messageDeclaration.setDeclarationCertificate(sceneController.getBase64PublicKeyOneLine());
                    messageDeclaration.setDeclarationPublicKeyIdentifier(sceneController.getMyPublicKeyIdentifier());

                    Base64 b64oneline = new Base64();
                    // The declaration is built in a fixed order: the time-section digest first,
                    // then the SignedInfo document, its SHA-256 DigestInfo, and the signature over
                    // it. verifyMessageDeclaration rebuilds the same documents from the saved
                    // fields, trying the false form of the time section first.
                    Document declarationTimeDoc = businessMessage.buildMessageDeclarationTimeSectionC14nDocument(messageDeclaration, false);
                    MessageDigest md = sceneController.calculateSHA1Digest(declarationTimeDoc.getDocumentElement());
                    messageDeclaration.setDeclarationTimeDigest(b64oneline.encodeAsString(md.digest()));
                    Document declarationSignedInfoDoc = docBuilder.newDocument();
                    businessMessage.appendDeclarationSoapSignedInfo(declarationSignedInfoDoc, null, messageDeclaration);
                    DigestInfo dii = sceneController.calcDigestSHA256(declarationSignedInfoDoc.getDocumentElement());
                    messageDeclaration.setDeclarationSignatureDigest(b64oneline.encodeAsString(dii.getEncoded()));
                    String signatureValue = sceneController.calcBase64NodeSignatureValueSHA256(dii);
                    messageDeclaration.setDeclarationSignature(signatureValue);
                }

                // With no selected recipients, buildRecipientDocument throws. The exception is
                // printed and recipients stays null for the save.
                Document recipients = null;
                try {
                    recipients = buildRecipientDocument();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ZalrotroTrnXBRL resultXBRL = sceneController.saveBusinessMessage(mx, recipients);

                return resultXBRL;
            } else {
                // A null or empty password ends here, before the message is changed.
                throw new Exception("Error, you must re-enter your FAS identity password to sign a message");
            }
        } catch (Exception e) {
            handleError(e);
        }
        return null;
    }

    /**
     * Identity check for a signature: the certificate is refreshed through getUpdatedCertificate
     * and counts as verified only when it is signed. Any error gives false.
     */
    public boolean verifyMessageSignatureIdentity(BusinessMessageSignature bms) {
        try {
            X509Certificate x = sceneController.getUpdatedCertificate(bms.getMessageSignatureCertificate());
            return sceneController.x509CertificateIsSignedBoolean(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same identity check as above, applied to a declaration's certificate.
     */
    public boolean verifyMessageSignatureIdentity(MessageDeclaration bms) {
        try {
            X509Certificate x = sceneController.getUpdatedCertificate(bms.getDeclarationCertificate());
            return sceneController.x509CertificateIsSignedBoolean(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the saved certificate's public key with the user's own key, without refreshing the
     * certificate. Any failure, such as an unreadable certificate, returns false.
     */
    public boolean isMySignature(BusinessMessageSignature bms) {
        try {
            X509Certificate x = sceneController.getSavedX509Certificate(bms.getMessageSignatureCertificate());
            return sceneController.publicKeyIsMine(x.getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same ownership test as above, applied to a declaration's certificate.
     */
    public boolean isMySignature(MessageDeclaration bms) {
        try {
            X509Certificate x = sceneController.getSavedX509Certificate(bms.getDeclarationCertificate());
            return sceneController.publicKeyIsMine(x.getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a declaration in three stages that must all pass: the declaration's SignedInfo
     * signature against its own certificate, the message's hashed-section digest, and the
     * declaration time digest. The time digest is tried first with the false form of the time
     * section and, if that does not match, with the true form, so either form passes. A message
     * without a hashed section always gives false, as does any exception.
     */
    public boolean verifyMessageDeclaration(BusinessMessage businessMessage, MessageDeclaration messageDeclaration) {
        try {
            boolean passed = false;
            MessageHashedSection mhs = businessMessage.getMessageHashedSection();
            if (mhs != null) {
                String signingCert = messageDeclaration.getDeclarationCertificate();
                String savedSignature = messageDeclaration.getDeclarationSignature();
                if ((signingCert != null) && (!signingCert.isEmpty()) && (savedSignature != null) && (!savedSignature.isEmpty())) {
                    Document signedInfoElementDoc = docBuilder.newDocument();
                    businessMessage.appendDeclarationSoapSignedInfo(signedInfoElementDoc, null, messageDeclaration);
                    DigestInfo dii = sceneController.calcDigestSHA256(signedInfoElementDoc.getDocumentElement());
                    if (sceneController.verifySignature(dii.getEncoded(), savedSignature, signingCert)) {
                        Document messageHashedSectionElementDoc = businessMessage.buildMessageHashedSectionC14nDocument();
                        if (messageHashedSectionElementDoc != null) {
                            MessageDigest mhsd = sceneController.calculateSHA1Digest(messageHashedSectionElementDoc.getDocumentElement());
                            Base64 b64oneline = new Base64();
                            String calcedDigest = b64oneline.encodeAsString(mhsd.digest());

                            String savedDigest = businessMessage.getMessageHashedSectionDigest();
                            if ((calcedDigest != null) && (calcedDigest.equals(savedDigest))) {
                                String decSavedDigest = messageDeclaration.getDeclarationTimeDigest();
                                if (decSavedDigest == null) {
                                    passed = false;
                                } else {
                                    Document timedoc = businessMessage.buildMessageDeclarationTimeSectionC14nDocument(messageDeclaration, false);
                                    if (timedoc != null) {
                                        MessageDigest md = sceneController.calculateSHA1Digest(timedoc.getDocumentElement());
                                        String decCalcedDigest = b64oneline.encodeAsString(md.digest());

                                        if ((decCalcedDigest != null) && (decCalcedDigest.equals(decSavedDigest))) {
                                            passed = true;
                                        } else {
                                            // retry with the alternate form of the time section
                                            timedoc = businessMessage.buildMessageDeclarationTimeSectionC14nDocument(messageDeclaration, true);
                                            if (timedoc != null) {
                                                md = sceneController.calculateSHA1Digest(timedoc.getDocumentElement());
                                                decCalcedDigest = b64oneline.encodeAsString(md.digest());

                                                if ((decCalcedDigest != null) && (decCalcedDigest.equals(decSavedDigest))) {
                                                    passed = true;
                                                } else {
                                                    passed = false;
                                                }
                                            }
                                        }
                                    } else {
                                        passed = false;
                                    }
                                }
                            } else {
                                passed = false;
                            }
                        } else {
                            passed = false;
                        }
                    } else {
                        passed = false;
                    }
                } else {
                    passed = false;
                }
            }
            return passed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the text that signMessage signed: the message digest, then each file digest in the
     * message's current order, then the signature's time digest. The time digest is first
     * recomputed from the stored date-time and must match the stored value. Only then is the whole
     * text wrapped in a SHA-1 DigestInfo and checked against the stored signature and certificate.
     * Any mismatch, missing value or exception returns false.
     */
    public boolean verifyMessageSignatureSignature(BusinessMessage businessMessage, BusinessMessageSignature bms) {
        try {
            String messageDigest = businessMessage.getMessageDigest();

            StringBuilder digestSB = new StringBuilder();
            digestSB.append(messageDigest);

            for (int i = 0; i < businessMessage.getBusinessMessageFileCount(); i++) {
                BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(i);
                digestSB.append(bmf.getMessageFileDigest());
            }

            String calcedDigestString = calcSignatureDigest(bms);
            String savedDigestString = bms.getMessageSignatureDigest();
            if ((calcedDigestString != null) && (savedDigestString != null) && (savedDigestString.equals(calcedDigestString))) {
                digestSB.append(savedDigestString);

                String savedSignature = bms.getMessageSignatureSignature();
                String savedCert = bms.getMessageSignatureCertificate();

                if ((savedSignature != null) && (savedCert != null)) {
                    ASN1ObjectIdentifier sha1ObjectIdentifier = new ASN1ObjectIdentifier("1.3.14.3.2.26");
                    AlgorithmIdentifier sha1AlgoIdentifier = new AlgorithmIdentifier(sha1ObjectIdentifier, null);

                    DigestInfo di = new DigestInfo(sha1AlgoIdentifier, digestSB.toString().getBytes());
                    return sceneController.verifySignature(di.getEncoded(), savedSignature, savedCert);
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hook for subclasses. The value is stamped on new messages and on link entries.
     */
    protected String getMessageType() {
        return "general";
    }

    /**
     * Builds a new message from the edit pane into a fresh single-business container and saves
     * each attached file through the API. The steps follow a fixed order: the timestamp is set
     * before the legacy digest, because calcMessageDigest includes it; files are added to the
     * hashed section before that section is digested; the hashed-section digest is stored before
     * the SignedInfo is built and signed with SHA-256; and the legacy signature comes last, over
     * the message digest and the sorted file digests. verifyMessageSignature checks both
     * signatures by rebuilding them the same way.
     */
    protected ZalrotroTrnXBRL buildBusinessMessageAndSaveFiles(ZalrotroAPI zalrotroAPI) throws Exception {
        ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
        zalrotroTrnXBRL.initBusiness();
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save message");
        }
        BusinessMessage bm = b.addBlankBusinessMessage();
        if (bm == null) {
            throw new Exception("Error, unable to create business message");
        }
        bm.setMessageStatus(businessMessageEditTitledPane.getMessageStatus());
        bm.setMessageFromName(businessMessageEditTitledPane.getFromName());
        bm.setMessageText(businessMessageEditTitledPane.getMessageText());
        bm.setDeclarationText(businessMessageEditTitledPane.getDeclarationText());
        bm.setMessageType(getMessageType());

        Date date = new Date();
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.setTime(date);
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String created_timestamp = isoFormat.format(date);
        bm.setBusinessMessageTime(created_timestamp);
        // The legacy digest reads the sender name, texts and time set above, so those setters must
        // stay before this line.
        bm.setMessageDigest(calcMessageDigest(bm));

        MessageHashedSection mhs = bm.getOrAddMessageHashedSection();
        mhs.setSignedCreateTime(created_timestamp);
        mhs.setSignedMessageText(businessMessageEditTitledPane.getMessageText());
        mhs.setSignedDeclarationText(businessMessageEditTitledPane.getDeclarationText());

        // The identifier is assigned before the wsu id, which is built from it. For example,
        // identifier X gives si_X.
        bm.assignUUIDToBusinessMessageIdentifier();
        mhs.setWsuId("si_" + bm.getBusinessMessageIdentifier());

        // messageFiles is a HashMap, so files come out in no fixed order; the sort before the
        // legacy signature makes that signature independent of the order. Each file is saved
        // first, so the stored name returned by the API goes into both the file entry and the
        // hashed section.
        if (messageFiles != null) {
            for (File f : messageFiles.values()) {
                String filename = zalrotroAPI.saveBusinessMessageFile(f);

                MessageDigest md = sceneController.calculateSHA1Digest(f);

                BusinessMessageFile bf = new BusinessMessageFile();
                Base64 b64oneline = new Base64();
                String digest = b64oneline.encodeAsString(md.digest());
                bf.setMessageFileDigest(digest);
                bf.setMessageFileName(filename);
                bf.setMessageFileOriginalName(f.getName());
                bf.assignUUIDToMessageFileIdentifier();
                bm.addBusinessMessageFile(bf);

                SignedFile signedFile = mhs.addSignedFile(filename, f.getName(), digest);
                signedFile.assignUUIDToSignedFileIdentifier();
            }
        }

        // When the hashed section cannot be built, no hashed digest, SOAP signature or certificate
        // is set here. The certificate is still set below together with the legacy signature.
        Document signedMessageInfoElementDoc = bm.buildMessageHashedSectionC14nDocument();

        if (signedMessageInfoElementDoc != null) {
            MessageDigest signedInfoDigest = sceneController.calculateSHA1Digest(signedMessageInfoElementDoc.getDocumentElement());
            Base64 b64oneline = new Base64();
            String digest = b64oneline.encodeAsString(signedInfoDigest.digest());
            bm.setMessageHashedSectionDigest(digest);

            Document signatureSignedInfoDocument = docBuilder.newDocument();
            bm.appendSoapSignedInfo(signatureSignedInfoDocument, null);
            DigestInfo dii = sceneController.calcDigestSHA256(signatureSignedInfoDocument.getDocumentElement());
            String signatureValue = sceneController.calcBase64NodeSignatureValueSHA256(dii);
            bm.setMessageSignature(signatureValue);
            String b64FromCert = sceneController.getBase64PublicKeyOneLine();
            bm.setMessageFromCertificate(b64FromCert);
        }

        bm.sortBusinessMessageFile();
        String messageDigest = bm.getMessageDigest();

        StringBuilder digestSB = new StringBuilder();
        digestSB.append(messageDigest);

        for (int i = 0; i < bm.getBusinessMessageFileCount(); i++) {
            BusinessMessageFile bmf = bm.getBusinessMessageFile(i);
            digestSB.append(bmf.getMessageFileDigest());
        }

        byte[] digestBytes = digestSB.toString().getBytes();

        String cipherString = null;
        // With 28-character SHA-1 Base64 digests, the message digest plus n file digests takes (n
        // + 1) × 28 bytes. So up to 7 files (224 bytes) get a legacy signature, and 8 files (252
        // bytes) leave it null.
        if (digestBytes.length < 245) {
            cipherString = sceneController.createSignatureBase64OneLine(digestBytes);
        }

        bm.setMessageFromCertificate(sceneController.getBase64PublicKeyOneLine());
        bm.setMessageFromSignature(cipherString);

        ASN1ObjectIdentifier sha1ObjectIdentifier = new ASN1ObjectIdentifier("1.3.14.3.2.26");
        AlgorithmIdentifier sha1AlgoIdentifier = new AlgorithmIdentifier(sha1ObjectIdentifier, null);

        DigestInfo di = new DigestInfo(sha1AlgoIdentifier, digestBytes);

        if ((cipherString != null)) {
            sceneController.verifySignature(di.getEncoded(), cipherString, sceneController.getBase64PublicKeyOneLine());
        }
        return zalrotroTrnXBRL;
    }

    /**
     * Saves a new message. The password must be entered again and be correct, and it is cleared
     * from the pane before any file work starts. The message is built, saved into the current file
     * and shown at the top of the list, and then the editor and attachment map are reset. When
     * autosend is true, the whole file is then sent to the selected recipients through sendFile.
     */
    protected void saveBusinessMessage() {
        try {
            String passwordString = businessMessageEditTitledPane.getPassword();
            if ((passwordString == null) || (passwordString.isEmpty())) {
                throw new Exception("Error, you must re-enter your FAS identity password to save a message");
            }
            boolean correct = sceneController.reverifyPassword(passwordString.toCharArray());
            if (!correct) {
                throw new Exception("Error, the entered password is not correct");
            }
            businessMessageEditTitledPane.clearPassword();

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            // The autosend value is read before the editor is cleared, so the setting in force at
            // save time decides whether the file is sent.
            String autosendStr = businessMessageEditTitledPane.getAutosendValue();

            ZalrotroTrnXBRL zalrotroTrnXBRL = buildBusinessMessageAndSaveFiles(zalrotroAPI);

            handleError((String) null);

            sceneController.saveBusinessMessageToCurrentFile(zalrotroTrnXBRL);
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b != null) {
                // The message built above is read back as the first message in the container and
                // inserted with last set to false and no set of used file names.
                BusinessMessage bm = b.getBusinessMessage(0);
                if (bm != null) {
                    addOrUpdateBusinessMessageTitledPane(bm, false, bm.getSourceBusinessFileName(), null);
                    clearBusinessMessage();
                }
            }

            if ((autosendStr != null) && (autosendStr.equals("true"))) {
                sendFile();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Holds the attachments for the message being written, keyed by absolute path so the same file
     * cannot be added twice. Replaced with a new map whenever the editor is cleared.
     */
    protected HashMap<String, File> messageFiles = new HashMap<>();

    /**
     * Resets the attachment map and the edit pane, then restarts the lock timeout, ignoring any
     * failure from it.
     */
    @FXML private void clearBusinessMessage() {
        messageFiles = new HashMap<>();
        businessMessageEditTitledPane.clearBusinessMessage();

        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
                // ignore
            }
        }

        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Lets the user pick a file to attach. The business file itself is rejected, as is a path that
     * is already attached. An accepted file gets an editor row whose delete button removes both
     * the row and the map entry under the same absolute path. A cancelled pick is reported as no
     * file selected, and the lock timeout is restarted in every case.
     */
    private void addMessageFile() {
        try {
            File f = sceneController.readOpenOtherFile(null);
            if (f != null) {
                if (sceneController.isZalrotroAPIFile(f)) {
                    throw new Exception("Error, do not attach your MyBusiness.fas file, the whole file is sent with the message.");
                }
                if (messageFiles.containsKey(f.getAbsolutePath())) {
                    throw new Exception("Error, file: " + f.getAbsolutePath() + " is already attached");
                }

                BusinessMessageFileEditHBox bf = new BusinessMessageFileEditHBox();
                bf.setMessageFileName(f.getAbsolutePath());
                bf.setDeleteListener(actionEvent -> {
                    messageFiles.remove(f.getAbsolutePath());
                    businessMessageEditTitledPane.deleteFileSectionNode(bf);
                });
                messageFiles.put(f.getAbsolutePath(), f);

                businessMessageEditTitledPane.addFileSectionNode(bf);

                handleSuccess("File added to message: " + f.getName());
            } else {
                handleError("No file selected");
            }
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
