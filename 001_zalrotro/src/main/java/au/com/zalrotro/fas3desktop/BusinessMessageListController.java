/*
 * Drives a JavaFX page that lists the signed messages held in business files and lets the user
 * compose, sign, save and send new ones. loadPage captures the current Business, and displayPageE
 * fills the header and calls updateReportE. updateReportE loads messages and recipient
 * certificates on a background thread, then on the FX thread adds one pane per message, newest
 * first, with its signature checks. saveBusinessMessage builds a message from the editor and the
 * attached files, digests and signs it, saves it into the current file and optionally calls
 * sendFile. The digest rules in calcMessageDigest and calcSignatureDigest and the concatenation
 * order of digests are shared by signing and verification, and messageFiles is shared by
 * addMessageFile, its delete listeners, saveBusinessMessage and clearBusinessMessage.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.BusinessMessageFile;
import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.io.File;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessMessageListController extends ZalrotroAbstractController {

    /**
     * Header link that displayPageE fills with the identity's full name from the scene controller.
     */
    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;

    /**
     * Set by loadPage from the API at load time; only the header reads it, and updateReportE uses
     * its own local Business values.
     */
    protected Business business;
    /**
     * Holds one BusinessMessageTitledPane per listed message; updateReportE clears all its
     * children before each reload.
     */
    @FXML
    protected VBox businessmessagesvbox;
    /**
     * Compose editor; initialize tolerates null, but the save, send and reload paths call it
     * without a check.
     */
    @FXML
    protected BusinessMessageEditTitledPane businessMessageEditTitledPane;

    /**
     * Namespace awareness is required so the createElementNS and setAttributeNS calls in sendFile
     * produce prefixed, namespaced elements.
     */
    protected DocumentBuilderFactory docFactory;
    /**
     * Reused to create fresh empty Documents for sendFile, setMessageStatus and signMessage.
     */
    protected DocumentBuilder docBuilder;

    /**
     * Shown by setNoMessagesMessage only while the vbox contains no message pane.
     */
    @FXML
    private Label nomessageslabel;



    /**
     * Builds the XML parser once per controller; a configuration failure propagates and the
     * controller is not created.
     */
    public BusinessMessageListController() throws Exception {

        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();

    }


    /**
     * Wires the editor's save and add-file buttons to this controller after the base
     * initialization.
     */
    public void initialize() {
        super.initialize();


        // Without the editor pane, no listeners are wired and autosend keeps its default.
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

            // saveBusinessMessage compares this value with "true", so saving also sends the file
            // unless the user changes it.
            businessMessageEditTitledPane.setAutosendValue("true");

        }

    }


    /**
     * Navigation failures are reported through handleError instead of propagating to the FXML
     * caller.
     */
    @FXML
    public void gotoBusinessMasterFile() {
        try {
            sceneController.displayPage("BusinessMasterFile.fxml" , null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml" , null);
        } catch (Exception e) {
            handleError(e);
        }
    }


    /**
     * The base class runs first, then the header is filled, then updateReportE starts the
     * asynchronous reload and returns at once.
     */
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }


        updateReportE();
    }

    /**
     * Fails when the base class did not leave a scene controller, because every later step reads
     * the API through it.
     */
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();

    } // loadPage()



    /**
     * Builds a namespaced XML document of a business element holding the certificates of the
     * selected recipients and hands it to the scene controller to send. With two selected
     * certificates, two entries are appended under the certificate list; with none, nothing is
     * sent and an error is shown.
     */
    @FXML
    public void sendFile() {
        try {
            Document document = docBuilder.newDocument();

            Element rootel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            // Declares the gx prefix explicitly on the root element through the reserved xmlns
            // namespace.
            rootel.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx", "http://www.zalrotro.com.au/");
            document.appendChild(rootel);

            Element businessel = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            rootel.appendChild(businessel);

            Element gclel = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotroCertificateList");
            businessel.appendChild(gclel);

            // Becomes true once at least one selected certificate has been appended.
            boolean hasrecipient = false;

            // The String half of each pair is the display label set by updateReportE and is not
            // used here.
            List<Pair<ZalrotroCertificate, String>> certs = businessMessageEditTitledPane.getSelectedCertificates();
            if (certs != null) {
                for (Pair<ZalrotroCertificate, String> gcp : certs) {
                    ZalrotroCertificate gc = gcp.getKey();
                    gc.appendToElement(document, gclel);
                    hasrecipient = true;
                }
            }

            if (!hasrecipient) throw new Exception("Error, no recipients for the file");


            sceneController.sendFile(document);


            handleSuccess("File sent");
        } catch (Exception e) {
            handleError(e);
        }

    }


    /**
     * This page offers no PDF or CSV export; these three handlers only report an error.
     */
    public void pdfCurrentPage() {
        handleError("Saving PDF file not supported on this page");
    }

    public void pdfCurrentPageWithBlanks() {
        handleError("Saving PDF file not supported on this page");
    }


    public void csvCurrentPage() {
        handleError("Saving csv file not supported on this page");
    }


    /**
     * Shows the empty-list label when no BusinessMessageTitledPane is among the vbox children;
     * setManaged(false) also removes its layout space.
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

    // at the top
    public BusinessMessageTitledPane addBusinessMessageTitledPane(boolean last) {
        try {
            BusinessMessageTitledPane sw = new BusinessMessageTitledPane();
            // The pane's own controller must be initialized before the pane is placed and filled.
            sw.getZalrotroController().initialize();

            if (!last) {
                ObservableList<Node> children = businessmessagesvbox.getChildren();

                int index = 0;
                // Stops at the first message pane; with none present, index ends at
                // children.size() and the insert appends after any other nodes.
                for (index = 0; index < children.size(); index++) {
                    Node n = children.get(index);
                    if (n instanceof BusinessMessageTitledPane) {
                        break;
                    }
                }

                businessmessagesvbox.getChildren().add(index, sw);
                return sw;
            } else {
                businessmessagesvbox.getChildren().add(sw);
                return sw;
            }
        } catch (Exception e) {
            handleError(e);
        }

        return null;
    }


    /**
     * Clears the list synchronously, then loads data off the FX thread; every UI change goes
     * through Platform.runLater. The file name is read before the thread starts and is passed to
     * every pane.
     */
    protected void updateReportE() throws Exception {
        businessmessagesvbox.getChildren().clear();

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        String filename = zalrotroAPI.getFileName();


        new Thread(() -> {
            try {
                final ZalrotroTrnXBRL zalrotroTrnXBRL = sceneController.getBusinessMessages();

                final ZalrotroTrnXBRL fileAccessTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();

                // Pairs each recipient certificate with a display label for the editor's recipient
                // chooser.
                ArrayList<Pair<ZalrotroCertificate,String>> certpairs = new ArrayList<Pair<ZalrotroCertificate, String>>();
                if (fileAccessTrnXBRL != null) {

                    Business business = fileAccessTrnXBRL.getBusiness();
                    if (business != null) {
                        ZalrotroCertificateList gcl = business.getZalrotroCertificateList();
                        if (gcl != null) {
                            for (ZalrotroCertificate item : gcl.getZalrotroCertificateList()) {



                                // The label is the certificate common name plus a verification
                                // suffix, or "Invalid". A name "ABC" on a signed certificate gives
                                // "ABC (Identity verified)"; a null or empty name, or one
                                // containing "verified" in any case, gives "Invalid".
                                String cn = null;
                                try {
                                    X509Certificate x = sceneController.getSavedX509Certificate(item.getPublicCertificate());

                                    boolean isset = false;

                                    cn = sceneController.getX509CertificateCommonNameUnverified(x);
                                    if (cn != null && !cn.isEmpty() && !cn.toLowerCase().contains("verified")) {
                                        boolean isSigned = sceneController.x509CertificateIsSignedBoolean(x);
                                        if (isSigned) {
                                            cn += " (Identity verified)";
                                        } else {
                                            cn += " (NOT verified)";
                                        }
                                        isset = true;
                                    }




                                    if (!isset) {
                                        cn = "Invalid";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cn = "Invalid";
                                }
                                certpairs.add(new Pair(item, cn));
                            }
                        }

                    } // if (business != null)
                }





                // Read on the background thread and applied to the editor on the FX thread.
                String fromName = sceneController.getFASIdentityFullName();

                Platform.runLater(() -> {
                    try {
                        if (zalrotroTrnXBRL != null) {
                            ArrayList<Business> bs = zalrotroTrnXBRL.getBusinessArrayList();
                            if (bs != null) {
                                

                                // Gathers the messages of every business in the result into one
                                // list before sorting.
                                ArrayList<BusinessMessage> al = new ArrayList<BusinessMessage>();
                                for (Business b : bs) {
                                    ArrayList<BusinessMessage> bal = b.getBusinessMessageArrayList();
                                    if (bal != null && !bal.isEmpty()) {
                                        al.addAll(bal);
                                    } else {
                                        // add a message, just to include the name of the source bussiness file and some other values for the link
                                        BusinessMessage linkBM = new BusinessMessage();
                                        linkBM.assignUUIDToBusinessMessageIdentifier();
                                        linkBM.setMessageText("No message, just a link to the business file.");
                                        linkBM.setSourceBusinessFileName(b.getBusinessFileName());
                                        linkBM.setBusinessMessageTime(b.getUpdateTime());

                                        al.add(linkBM);
                                    }
                                }


                                // sort them by time
                                al.sort((bm1, bm2) -> {
                                    String t1 = bm1.getBusinessMessageTime();
                                    String t2 = bm2.getBusinessMessageTime();
                                    if (t1 == null || t1.isEmpty()) {
                                        if (t2 == null || t2.isEmpty()) {
                                            // fall through to compare by identifier
                                        } else {
                                            return -1;
                                        }
                                    } else if (t2 == null || t2.isEmpty()) {
                                        return 1;
                                    } else {
                                        int res = t1.compareTo(t2);
                                        if (res != 0) return res;
                                        // fall through to compare by identifier
                                    }

                                    String i1 = bm1.getBusinessMessageIdentifier();
                                    String i2 = bm2.getBusinessMessageIdentifier();

                                    if (i1 == null || i1.isEmpty()) {
                                        if (i2 == null || i2.isEmpty()) {
                                            // fall through to compare by string
                                        } else {
                                            return -1;
                                        }
                                    } else if (i2 == null || i2.isEmpty()) {
                                        return 1;
                                    } else {
                                        int res = i1.compareTo(i2);
                                        if (res != 0) return res;
                                        // fall through to compare by string
                                    }

                                    return bm1.toString().compareTo(bm2.toString());
                                });



                                // Each pane goes on top, so the ascending sort shows the newest
                                // message first.
                                for (BusinessMessage bm : al) {
                                    BusinessMessageTitledPane bmtp = addBusinessMessageTitledPane(false);
                                    bmtp.setBusinessMessageListController(this);
                                    bmtp.setBusinessMessageElement(bm, filename);

                                    // Both checks run on the FX thread; each returns false instead
                                    // of throwing.
                                    boolean signatureValid = verifyMessageSignature(bm);
                                    boolean idVerified = verifyMessageCertSigned(bm);
                                    bmtp.setSignatureVerified(signatureValid, idVerified);
                                } // for (BusinessMessage bm : al)
                            } // if (bs != null)
                        } // if (zalrotroTrnXBRL != null)

                        // Runs even when no messages were loaded, so the empty-list label reflects
                        // the cleared vbox.
                        setNoMessagesMessage();

                        businessMessageEditTitledPane.setCertificateList(certpairs);
                        businessMessageEditTitledPane.setFromName(fromName);

                        handleSuccess("Loaded");
                    } catch (Exception e1) {
                        handleError(e1);
                    }
                });
            } catch (Exception e) {
                Platform.runLater(() -> {
                    handleError(e);
                });
            }
        }).start();
    }


    /**
     * Returns the certificate's common name without checking who signed the certificate.
     */
    public String getX509CertificateCommonName(X509Certificate cert) throws Exception {
        return sceneController.getX509CertificateCommonNameUnverified(cert);
    }

    /**
     * Parses a PEM string first and fails when it cannot be read.
     */
    public String getX509CertificateCommonName(String certString) throws Exception {
        X509Certificate cert = sceneController.readX509CertificatePEM(certString);
        if (cert == null) throw new Exception("Unable to read cert");
        return sceneController.getX509CertificateCommonNameUnverified(cert);
    }


    /**
     * Concatenates time, sender name, text and declaration with no separators, takes SHA-1 of the
     * default-charset bytes and returns it as unchunked Base64. A null field appends "null": time
     * "T", sender "A", text "hi" and no declaration hash "TAhinull". saveBusinessMessage stores
     * this value and verifyMessageSignature recomputes it, so both sides must keep the same fields
     * and order.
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
     * True only when the sender certificate stored in the message can be read and is signed; any
     * failure yields false.
     */
    protected boolean verifyMessageCertSigned(BusinessMessage businessMessage) {

        try {
            String savedCert = businessMessage.getMessageFromCertificate();

            X509Certificate x = sceneController.getSavedX509Certificate(savedCert);

            return sceneController.x509CertificateIsSignedBoolean(x);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

    }


    /**
     * First recomputes the message digest and requires it to equal the stored one. Then it
     * concatenates that digest with each stored file digest in sorted file order, wraps the string
     * bytes in a SHA-1 DigestInfo and checks the sender signature against it with the sender
     * certificate. File digests are taken as stored; file contents are not rehashed here.
     */
    protected boolean verifyMessageSignature(BusinessMessage businessMessage) {
        boolean passed = false;

        try {
            String savedSigChecksum = businessMessage.getMessageDigest();
            String sigChecksum = calcMessageDigest(businessMessage);
            Base64 base64 = new Base64();

            if (savedSigChecksum != null && sigChecksum != null && sigChecksum.equals(savedSigChecksum)) {

                // Important!!! must add all the files
                StringBuilder sb = new StringBuilder();
                sb.append(savedSigChecksum);


                // Sorts the message's own file list in place, giving the same order
                // saveBusinessMessage used before signing.
                businessMessage.sortBusinessMessageFile();

                for (int j = 0; j < businessMessage.getBusinessMessageFileCount(); j++) {
                    BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(j);

                    String savedFileChecksum = bmf.getMessageFileDigest();

                    sb.append(savedFileChecksum);
                }





                String savedSignature = businessMessage.getMessageFromSignature();
                String savedCert = businessMessage.getMessageFromCertificate();

                // A message without a signature or certificate fails verification.
                if (savedSignature == null || savedCert == null) {
                    passed = false;
                } else {

                    DERObjectIdentifier sha1ObjectIdentifier = new DERObjectIdentifier("1.3.14.3.2.26"); // SHA-1
                    AlgorithmIdentifier sha1AlgoIdentifier = new AlgorithmIdentifier(sha1ObjectIdentifier, null);
                    DigestInfo di = new DigestInfo(sha1AlgoIdentifier, sb.toString().getBytes());



                    passed = ZalrotroAUSKey.checkSignatureValue(di.getEncoded(), savedSignature, savedCert);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

            passed = false;
        }

        return passed;
    }



    /**
     * Asks the scene controller for a destination named after the original attachment name, then
     * has it extract the stored file from the given business file with the recorded checksum.
     */
    public void openMessageAttachment(String filename, String originalFilename, String businessFileName, String checksum) {
        try {
            File saveToFile = sceneController.writeOpenOtherFile(originalFilename);

            sceneController.openBusinessMessageFile(filename, businessFileName, checksum, saveToFile);

        } catch (Exception e) {
            handleError(e);
        }
    }


    /**
     * Opens another business file version, applies setIndexMaxFile, then reloads this page so the
     * list comes from the newly opened file.
     */
    public void openBusinessFile(String filename) {
        try {
            sceneController.openZalrotroFileAPI(filename);
            sceneController.setIndexMaxFile();

            sceneController.displayPage("BusinessMessageList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }


    /**
     * Changes the status on the given message, then saves a copy: the message is written into a
     * fresh DOM and loaded into a blank message of a new business, which is passed to
     * saveBusinessMessage.
     */
    public void setMessageStatus(BusinessMessage businessMessage, String value) {
        try {
            if (businessMessage == null) throw new Exception("Error, business message not selected");

            businessMessage.setMessageStatus(value);

            ZalrotroTrnXBRL mx = new ZalrotroTrnXBRL();
            mx.initBusiness();
            Business b = mx.getBusiness();
            if (b == null) throw new Exception("Error, unable to save message");

            BusinessMessage saveBM = b.addBlankBusinessMessage();

            Document doc = docBuilder.newDocument();
            businessMessage.appendToElement(doc);
            saveBM.loadDocumentElement(doc, doc.getDocumentElement());


            sceneController.saveBusinessMessage(mx);


            handleSuccess("Saved message status");
        } catch (Exception e) {
            handleError(e);
        }
    }


    /**
     * Hashes only the signature's date-time with SHA-1 and returns unchunked Base64, so the date
     * must be set before calling it.
     */
    public String calcSignatureDigest(BusinessMessageSignature bms) throws Exception {



        StringBuilder sb = new StringBuilder();
        sb.append(bms.getMessageSignatureDateTime());

        MessageDigest md = sceneController.calculateSHA1DigestBytes(sb.toString().getBytes());

        Base64 b64oneline = new Base64();
        return b64oneline.encodeAsString(md.digest());

    }


    /**
     *
     * @param businessMessage
     * Returns the result of saving the signed message if successful, else null
     */
    public ZalrotroTrnXBRL signMessage(BusinessMessage businessMessage, String passwordString) {
        try {

            if (passwordString == null || passwordString.isEmpty()) throw new Exception("Error, you must re-enter your FAS identity password to sign a message");


            boolean correct = sceneController.reverifyPassword(passwordString.toCharArray());

            if (!correct) throw new Exception("Error, the entered password is not correct");


            String sourceFileName = businessMessage.getSourceBusinessFileName();


            if (sourceFileName == null || sourceFileName.isEmpty()) {
                // ok
            } else {

                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                String filename = zalrotroAPI.getFileName();
                if (filename != null && !sourceFileName.equals(filename)) {
                    throw new Exception("Error, you can only sign a message in the currently open file. Click on the link at the left of the message to open that file (version of your business file). Also don't forget to switch back to the current file version afterwards");
                }

            }

            // The stored message digest is used as is; it is not recomputed before signing.
            String messageDigest = businessMessage.getMessageDigest();


            StringBuilder digestSB = new StringBuilder();

            digestSB.append(messageDigest);

            for (int i = 0; i < businessMessage.getBusinessMessageFileCount(); i++) {
                BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(i);
                digestSB.append(bmf.getMessageFileDigest());
            }

            // create signature block
            BusinessMessageSignature bms = new BusinessMessageSignature();
            bms.setMessageSignatureCertificate(sceneController.getBase64PublicKeyOneLine());

            Date date = new Date();
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);
            // Millisecond UTC timestamp; calcSignatureDigest hashes exactly this string.
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String created_timestamp = isoFormat.format(date);
            bms.setMessageSignatureDateTime(created_timestamp);

            // Must follow the date assignment above, since the digest covers only that date.
            String digestString = calcSignatureDigest(bms);

            bms.setMessageSignatureDigest(digestString);

            // Appending this digest last matches the order verifyMessageSignatureSignature
            // rebuilds.
            digestSB.append(digestString);

            byte[] digestBytes = digestSB.toString().getBytes();
            String cipherString = sceneController.createSignatureBase64OneLine(digestBytes);


            bms.setMessageSignatureSignature(cipherString);

            // Added to the in-memory message before the DOM copy below, so the saved copy carries
            // the new signature.
            businessMessage.addBusinessMessageSignature(bms);

            // save by adding message into business file:


            ZalrotroTrnXBRL mx = new ZalrotroTrnXBRL();
            mx.initBusiness();
            Business b = mx.getBusiness();
            if (b == null) throw new Exception("Error, unable to save message");

            BusinessMessage saveBM = b.addBlankBusinessMessage();

            Document doc = docBuilder.newDocument();
            businessMessage.appendToElement(doc);
            saveBM.loadDocumentElement(doc, doc.getDocumentElement());


            return sceneController.saveBusinessMessage(mx);


        } catch (Exception e) {
            handleError(e);
        }

        return null;
    }



    /**
     * True only when the signer certificate can be read and is signed; any failure gives false.
     */
    public boolean verifyMessageSignatureIdentity(BusinessMessageSignature bms) {

        try {
            X509Certificate x = sceneController.getSavedX509Certificate(bms.getMessageSignatureCertificate());
            return sceneController.x509CertificateIsSignedBoolean(x);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Compares the signer certificate's public key with the user's own key; an unreadable
     * certificate gives false.
     */
    public boolean isMySignature(BusinessMessageSignature bms) {

        try {
            X509Certificate x = sceneController.getSavedX509Certificate(bms.getMessageSignatureCertificate());
            return sceneController.publicKeyIsMine(x.getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Rebuilds the string signMessage signed: message digest, file digests in list order, then the
     * signature digest. The date digest is recomputed and must equal the stored one before the
     * stored value is appended. The bytes are wrapped in a SHA-1 DigestInfo and checked against
     * the stored signature and certificate.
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


            if (calcedDigestString == null || savedDigestString == null || !savedDigestString.equals(calcedDigestString)) return false;


            digestSB.append(savedDigestString);


            String savedSignature = bms.getMessageSignatureSignature();
            String savedCert = bms.getMessageSignatureCertificate();

            if (savedSignature == null || savedCert == null) {
                return false;
            } else {

                DERObjectIdentifier sha1ObjectIdentifier = new DERObjectIdentifier("1.3.14.3.2.26"); // SHA-1
                AlgorithmIdentifier sha1AlgoIdentifier = new AlgorithmIdentifier(sha1ObjectIdentifier, null);
                DigestInfo di = new DigestInfo(sha1AlgoIdentifier, digestSB.toString().getBytes());


                return sceneController.verifySignature(di.getEncoded(), savedSignature, savedCert);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Creates, signs and saves a new message from the editor fields and attached files, then adds
     * its pane, clears the editor and sends the file when autosend is "true". The password is
     * cleared from the editor only after it verifies.
     */
    protected void saveBusinessMessage()
    {
        try
        {
            String passwordString = businessMessageEditTitledPane.getPassword();
            if (passwordString == null || passwordString.isEmpty()) throw new Exception("Error, you must re-enter your FAS identity password to save a message");


            boolean correct = sceneController.reverifyPassword(passwordString.toCharArray());

            if (!correct) throw new Exception("Error, the entered password is not correct");


            businessMessageEditTitledPane.clearPassword();


            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            String filenameAPI = zalrotroAPI.getFileName();

            ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
            zalrotroTrnXBRL.initBusiness();
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, unable to save message");


            BusinessMessage bm = b.addBlankBusinessMessage();
            if (bm != null) {

                bm.setMessageStatus(businessMessageEditTitledPane.getMessageStatus());
                bm.setMessageFromName(businessMessageEditTitledPane.getFromName());
                bm.setMessageText(businessMessageEditTitledPane.getMessageText());
                bm.setDeclarationText(businessMessageEditTitledPane.getDeclarationText());

                // Each attachment is stored through the API under a returned name, and its content
                // SHA-1 is kept as unchunked Base64 together with the stored name and original
                // name.
                if (messageFiles != null) {
                    for (File f : messageFiles.values()) {
                        String filename = zalrotroAPI.saveBusinessMessageFile(f);

                        MessageDigest md = sceneController.calculateSHA1Digest(f);

                        BusinessMessageFile bf = new BusinessMessageFile();

                        Base64 b64oneline = new Base64();
                        bf.setMessageFileDigest(b64oneline.encodeAsString(md.digest()));

                        bf.setMessageFileName(filename);
                        bf.setMessageFileOriginalName(f.getName());
                        bm.addBusinessMessageFile(bf);
                    }
                }

                Date date = new Date();
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(date);
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String created_timestamp = isoFormat.format(date);
                // The time is set before the digest below, because calcMessageDigest includes it.
                bm.setBusinessMessageTime(created_timestamp);



                bm.setMessageDigest(calcMessageDigest(bm));

                // HashMap iteration gives no defined file order, so the files are sorted before
                // the signed string is built; verifyMessageSignature sorts the same way.
                bm.sortBusinessMessageFile();





                String messageDigest = bm.getMessageDigest();

                // The signed string is the message digest followed by each file digest, with no
                // separators.
                StringBuilder digestSB = new StringBuilder();

                digestSB.append(messageDigest);

                for (int i = 0; i < bm.getBusinessMessageFileCount(); i++) {
                    BusinessMessageFile bmf = bm.getBusinessMessageFile(i);
                    digestSB.append(bmf.getMessageFileDigest());
                }

                byte[] digestBytes = digestSB.toString().getBytes();
                String cipherString = sceneController.createSignatureBase64OneLine(digestBytes);


                bm.setMessageFromCertificate(sceneController.getBase64PublicKeyOneLine());
                bm.setMessageFromSignature(cipherString);




                // for testing, TMP
                DERObjectIdentifier sha1ObjectIdentifier = new DERObjectIdentifier("1.3.14.3.2.26"); // SHA-1
                AlgorithmIdentifier sha1AlgoIdentifier = new AlgorithmIdentifier(sha1ObjectIdentifier, null);
                DigestInfo di = new DigestInfo(sha1AlgoIdentifier, digestBytes);
                boolean verifytest = sceneController.verifySignature(di.getEncoded(), cipherString, sceneController.getBase64PublicKeyOneLine());
                // test end

                sceneController.saveBusinessMessageToCurrentFile(zalrotroTrnXBRL);

                BusinessMessageTitledPane bmtp = addBusinessMessageTitledPane(false);

                bmtp.setBusinessMessageListController(this);
                bmtp.setBusinessMessageElement(bm, filenameAPI);


                // Resets the attachment map and the editor so the next message starts empty.
                clearBusinessMessage();


            }

            handleError((String) null);


            // Any value other than "true", including null, skips sending.
            String autosendStr = businessMessageEditTitledPane.getAutosendValue();
            if (autosendStr != null && autosendStr.equals("true")) {
                sendFile();
            }


        } catch (Exception e)
        {
            handleError(e);
        }
    } // saveBusinessMessage()

    /**
     * Attachments for the message being composed, keyed by absolute path so the same file cannot
     * be attached twice.
     */
    protected HashMap<String, File> messageFiles = new HashMap<String, File>();

    /**
     * Replaces the map instead of clearing it; the editor pane clears its own fields.
     */
    @FXML
    private void clearBusinessMessage() {
        messageFiles = new HashMap<String, File>();

        businessMessageEditTitledPane.clearBusinessMessage();
    } // clearBusinessMessage()



    /**
     * Lets the user pick a file and attaches it to the message being composed. Picking the open
     * business file or a path already attached raises an error, and cancelling shows "No file
     * selected".
     */
    private void addMessageFile() {
        try {
            File f = sceneController.readOpenOtherFile(null);


            if (f != null) {


                if (sceneController.isZalrotroAPIFile(f)) {
                    throw new Exception("Error, do not attach your MyBusiness.fas file, the whole file is sent with the message.");
                }




                if (messageFiles.containsKey(f.getAbsolutePath()))
                    throw new Exception("Error, file: " + f.getAbsolutePath() + " is already attached");


                BusinessMessageFileEditHBox bf = new BusinessMessageFileEditHBox();
                bf.setMessageFileName(f.getAbsolutePath());

                // The listener reads the messageFiles field when clicked, so it removes the path
                // from whichever map is current at that moment, then removes its row.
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


    } // addMessageFile()


}
